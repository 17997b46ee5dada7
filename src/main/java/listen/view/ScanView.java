/*
 * Screen contract for a scan: a result string on success or an error message otherwise.
 */
package listen.view;

import app.common.widget.listener.BaseView;

public interface ScanView extends BaseView {
    void showScanResult(String result);

    void showScanError(String msg);
}
