/*
 * Callbacks the presenter drives: one result method and one error method each for similar-question
 * loading, answer submission and the answer-card table.
 */
package app.question.view;

import com.gardavio.eng100.ixritix.bean.CommonQuestionInfo;
import com.gardavio.eng100.ixritix.bean.CommonQuestionType;

import app.common.widget.listener.BaseView;

import java.util.List;

/**
 * <pre>
 *     desc   : 相似试题
 * </pre>
 */
public interface SimilarQuestionView extends BaseView {

    void showSimilarQuestion(CommonQuestionInfo data);

    void showSimilarError(String msg);

    void showSubmitSuccess(String msg);

    void showSubmitError(String msg);

    void showTable(List<CommonQuestionType.TableBean> data);

    void showHomeworkError(String msg);
}
