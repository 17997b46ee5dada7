/*
 * Receives outcomes from ListenSpecialPresenter: the submit callbacks follow saveAnswer, offline
 * checks and parse failures, and the record callbacks follow saveHomeWorkData uploads.
 */
package listen.special.view;

import app.common.widget.listener.BaseView;

public interface ListenSpecialSubmitView extends BaseView {

    void showSubmitSuccess(String message);

    void showRecordSuccess(String msg);

    void showSubmitError(String message);

    void showRecordError(String errorMsg);
}
