/*
 * View contract adding a loading indicator and a retry view on top of View2.
 */
package app.common.widget.listener;

import app.mvp.view.View2;

public interface BaseView extends View2 {
    void showLoading();

    void hideLoading();

    void showRetryView();
}
