/*
 * Lets a payment view receive loaded pay info, order creation results, and prepay or order failure
 * messages.
 */
package app.ixritix.callback;

import com.gardavio.eng100.base.bean.PayInfo;

import app.common.widget.listener.BaseView;

public interface PaymentCallback extends BaseView {
    void onPayInfoLoaded(PayInfo info);

    void onPrepayFailed(String errMsg);

    void onOrderCreated(String orderId, String vipId);

    void onOrderFailed(String errMsg);
}
