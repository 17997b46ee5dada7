/*
 * Screen callbacks that report a share submission result and show toasts.
 */
package app.game.listener;

import app.common.widget.listener.BaseView;

public interface ShareSubmitView extends BaseView {

    void onSubmitDone(boolean success);

    void showToast(String msg);
}
