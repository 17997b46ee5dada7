/*
 * Callbacks for a homework screen: teacher books, classes, homework lists keyed by an int, a
 * position, and several message strings.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.wh.teacher.homework.bean.TeacherBookBean;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface HomeworkView extends BaseView {

    void showHomeworkTip(String tip);

    void showHomeworkNote(String note);

    void showHomeworkError(String msg);

    void showTeacherBooks(List<TeacherBookBean.TableBean> table);

    void showHomeworkClasses(List<ClassListBean.TableBean> table);

    void showHomeworkPosition(int what);

    /**
     * The int is passed together with the rows, so the implementation can tell which request a
     * list belongs to.
     */
    void showHomeworkList(int what, List<HomeworkBean.TableBean> table);

    void showHomeworkMessage(String msg);

}
