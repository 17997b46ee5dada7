/*
 * Callbacks for a detail screen: a summary line, a student list, an item-point bean, and status,
 * title, note and error strings.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.ClassDetailItemPointBean;
import com.wh.teacher.homework.bean.ClassDetailStudentBean;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface ClassDetailView extends BaseView {

    /**
     * The two numbers arrive as strings alongside the title, so the implementation handles any
     * formatting.
     */
    void showDetailSummary(String title, String number1, String number2);

    void showDetailMessage(String msg);

    void showStudentList(List<ClassDetailStudentBean.TableBean> table);

    void showDetailError(String msg);

    void showDetailStatus(String status);

    void showDetailTitle(String title);

    void showDetailNote(String note);

    void showItemPoint(ClassDetailItemPointBean bean);

}
