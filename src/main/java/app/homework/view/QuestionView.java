/*
 * Callbacks for question screens: module rows, question rows and tab rows, plus error, warning and
 * note text.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.ModuleBean;
import com.wh.teacher.homework.bean.QuestionBean;
import com.wh.teacher.homework.bean.QuestionTabs;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface QuestionView extends BaseView {

    void showQuestionError(String msg);

    void showModules(List<ModuleBean.TableBean> table);

    void showQuestions(List<QuestionBean.TableBean> table);

    void showQuestionWarning(String tip);

    void showQuestionNote(String note);

    /**
     * Receives tab rows rather than whole beans, like the other two list methods.
     */
    void showQuestionTabs(List<QuestionTabs.TableBean> table);

}
