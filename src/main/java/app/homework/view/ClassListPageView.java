/*
 * Adds no methods of its own; ListView2 parameterised with ClassListBean rows defines the whole
 * contract.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.ClassListBean;

import app.mvp.view.ListView2;

public interface ClassListPageView extends ListView2<ClassListBean.TableBean> {
}
