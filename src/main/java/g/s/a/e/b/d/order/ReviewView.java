package g.s.a.e.b.d.order;

import app.common.widget.listener.BaseView;

/**
 * Review callbacks; submit, status, count and detail each have their own method.
 */
public interface ReviewView extends BaseView {
    void showReviewSubmitted(String typeCode, String sScore, String tag);

    void showReviewStatus(int code, String tag);

    void showReviewCount(int count);

    void showReviewDetail(String data);

    void showReviewError(String msg);
}
