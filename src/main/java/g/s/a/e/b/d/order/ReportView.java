package g.s.a.e.b.d.order;

import app.home.view.HomeView;

/**
 * Adds only a report-result callback on top of HomeView.
 */
public interface ReportView extends HomeView {
    void showReportResult(String tag);
}
