package g.s.a.e.b.d.order;

import app.common.widget.listener.BaseView;

/**
 * Feedback callbacks: the validation message, the server's answer, and a network error.
 */
public interface ReportView extends BaseView {
    void showMessage(String msg);

    void onSuccess(String result);

    void showError(String msg);

    void showReportResult(String msg);
}
