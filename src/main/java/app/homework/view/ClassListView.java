/*
 * Callbacks for a class list screen: the list rows, a HomeworkReturnData result, and error, note
 * and warning text.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkReturnData;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface ClassListView extends BaseView {

    void showListError(String msg);

    void showReturnData(HomeworkReturnData data);

    void showClassListItems(List<ClassListBean.TableBean> table);

    /**
     * Takes a warning and a tip together, unlike the single-string message methods.
     */
    void showListMessage(String warning, String tip);

    void showListNote(String note);

    void showListWarning(String warning);

}
