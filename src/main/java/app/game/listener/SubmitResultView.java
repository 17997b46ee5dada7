/*
 * Screen callbacks that display a result's title, content, code and URL, and show toasts.
 */
package app.game.listener;

import app.common.widget.listener.BaseView;

public interface SubmitResultView extends BaseView {

    void showResult(String title, String content, String code, String url);

    void showToast(String msg);
}
