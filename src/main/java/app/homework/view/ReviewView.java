/*
 * Callbacks for showing a review error or a review message.
 */
package app.homework.view;

import app.common.widget.listener.BaseView;

public interface ReviewView extends BaseView {

    void showReviewError(String msg);

    void showReviewMessage(String tip);

}
