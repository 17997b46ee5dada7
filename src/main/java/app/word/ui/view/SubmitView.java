/*
 * Submission results for SubmitPresenter, which passes either the server message or a network
 * message as text.
 */
package app.word.ui.view;

import app.common.widget.listener.BaseView;

public interface SubmitView extends BaseView {

    void showSubmitError(String message);

    void showSubmitSuccess(String message);
}
