/*
 * Payment screen contract: callbacks for the order result or error, and for payment info or
 * failure.
 */
package app.mvp.view;

import app.common.widget.listener.BaseView;

import com.gardavio.eng100.base.bean.PayInfo;

/**
 * 支付View
 */
public interface PayView extends BaseView {

    void showOrderResult(String orderNumber, String type);

    void showOrderError(String msg);

    void showPayInfo(PayInfo payInfo);

    void showPayFailure(String errorMsg);
}
