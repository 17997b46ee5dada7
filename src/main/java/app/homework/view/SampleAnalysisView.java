/*
 * Callbacks for a sample analysis screen: a summary, sample rows, per-student analysis rows, and
 * tip, note and error text.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.SampleAnalysisBean;
import com.wh.teacher.homework.bean.StuAnalysisBean;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface SampleAnalysisView extends BaseView {

    void showSampleError(String msg);

    /**
     * The scores and the submission count are passed as strings, not numbers.
     */
    void showSampleSummary(String name, String totalScore, String avgScore, String submitNumber);

    void showSampleMessage(String tip);

    void showSampleNote(String note);

    void showSampleItems(List<SampleAnalysisBean.TableBean> table);

    void showStuAnalysisList(List<StuAnalysisBean.TableBean> table);

}
