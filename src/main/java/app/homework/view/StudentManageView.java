/*
 * A ListView2 over StudentManageBean rows, plus showStudentPosition, which StudentManagePresenter
 * calls with the submitted position.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.StudentManageBean;

import app.mvp.view.ListView2;

public interface StudentManageView extends ListView2<StudentManageBean.TableBean> {

    void showStudentPosition(int what);

}
