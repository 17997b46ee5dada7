/*
 * Callbacks for showing a list of classes or a single class, its name and id, a tip, or an error.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.ClassBean;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface ClassView extends BaseView {

    void showError(String msg);

    void showClassList(List<ClassBean.TableBean> table);

    void showClassItem(ClassBean.TableBean bean);

    void showClassName(String className);

    void showClassId(String classId);

    void showClassTip(String tip);

}
