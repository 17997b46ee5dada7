/*
 * Callback contract for a view that receives either a raw response body or a failure message.
 */
package com.learn.client.listen.home.index.view;

import app.common.widget.listener.BaseView;

public interface ResultView extends BaseView {

    void onFailure(String message);

    void onSuccess(String body);
}
