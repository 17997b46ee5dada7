/*
 * Callbacks for reporting that an action finished and for showing a tip string.
 */
package app.homework.view;

import app.common.widget.listener.BaseView;

public interface ActionResultView extends BaseView {

    void onActionDone();

    void showActionMessage(String tip);

}
