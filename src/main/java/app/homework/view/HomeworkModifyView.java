/*
 * Callbacks driven by ClassSettingPresenter. In that code, showModifyState receives the requested
 * status or its opposite ("1" or "-1"), and showModifyItem receives what 1 or 2.
 */
package app.homework.view;

import app.common.widget.listener.BaseView;

public interface HomeworkModifyView extends BaseView {

    void showModifyError(String msg);

    void showModifyItem(int what, String mainItem);

    void showModifyState(String status);

    void showModifySuccess(String tip);

}
