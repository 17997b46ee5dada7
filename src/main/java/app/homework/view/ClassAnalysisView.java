/*
 * Callbacks for displaying class-level and student-level analysis, a list of sample rows, and
 * several kinds of text message.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.ClassAnalysisBean;
import com.wh.teacher.homework.bean.SampleAnalysisBean;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface ClassAnalysisView extends BaseView {

    void showLoadError(String msg);

    void showClassAnalysis(ClassAnalysisBean bean);

    /**
     * Receives only the table rows of SampleAnalysisBean, whereas the two analysis methods receive
     * a whole ClassAnalysisBean.
     */
    void showSampleList(List<SampleAnalysisBean.TableBean> table);

    void showStudentAnalysis(ClassAnalysisBean bean);

    void showAnalysisMessage(String tip);

    void showAnalysisNote(String note);

    void showSubmitResult(String result);

    void showWarning(String warning);

}
