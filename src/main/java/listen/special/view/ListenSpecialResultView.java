/*
 * View contract for a result screen: shows a title with its mark result, enables or disables
 * submitting, and shows tips and warnings.
 */
package listen.special.view;

import app.common.widget.listener.BaseView;

public interface ListenSpecialResultView extends BaseView {
    void showResult(String title, String markResult);

    void setSubmitEnabled(boolean isEnabled);

    void showTip(String message);

    void showWarning(String s);
}
