/*
 * Screen callbacks that report a profile save result and show toasts.
 */
package app.game.listener;

import app.common.widget.listener.BaseView;

public interface ProfileView extends BaseView {

    void onSaveDone(boolean success);

    void showToast(String msg);
}
