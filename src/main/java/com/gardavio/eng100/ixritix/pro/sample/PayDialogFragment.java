/*
 * The arguments supply the book, the user and the price, taken from a PayInfo parcel when present
 * and from separate string extras otherwise. Pressing pay chooses the payment type from the price
 * and the radio buttons and passes everything to PayPresenter. Outcomes arrive two ways: presenter
 * callbacks for the order itself, and broadcasts for WeChat and Alipay results. The broadcasts are
 * caught by a receiver registered in setupViews and removed in onDestroyView. Every outcome goes
 * through showTipDialog, and PayCallback hears it only when the user taps that dialog's action.
 */
package com.gardavio.eng100.ixritix.pro.sample;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;


import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;
import com.gardavio.eng100.ixritix.R;

import app.cookiebar.CookieActionListener;
import app.crypto.codec.AliPayHelper;
import app.mvp.view.PayView;
import app.practice.presenter.PayPresenter;
import app.ui.dialog.AppDialogFragment;
import app.ui.dialog.ConfirmOrderDialog;

/**
 * Bottom dialog that pays a book's order by WeChat or Alipay ("4" when nothing is left to pay) and
 * reports the outcome through {@link PayCallback}.
 */
public class PayDialogFragment extends AppDialogFragment implements PayView {

    /**
     * Called from the tip dialog's action, not at the moment the payment result arrives.
     */
    public interface PayCallback {
        void onPaySuccess();

        void onPayFailed();
    }

    private TextView titleText, priceText;
    private RadioButton wxRadio, zfbRadio;
    private Button payButton;

    /**
     * All taken as text from the arguments; the price is parsed only when paying.
     */
    private String bookCode, bookTitle, price, payPrice, userCouponId, couponId, couponValue, userCode, deviceToken;
    private PayPresenter payPresenter;
    private PayReceiver payReceiver;
    private PayCallback payCallback;

    public void setOnPayListener(PayCallback callback) {
        this.payCallback = callback;
    }

    @Override
    public void initPresenters() {
        payPresenter = new PayPresenter(activity);
        payPresenter.setToken(getClass().getName());
        attachPresenter(payPresenter, this);
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        // An empty ColorDrawable is transparent, so the layout's own background shows instead of
        // the window default.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setContentView(R.layout.dialog_pay_book);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        // Anchored to the bottom edge at full width, using the bottom animation style.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void bindViews(Dialog dialog) {
        titleText = (TextView) dialog.findViewById(R.id.tvPayBookTitle);
        priceText = (TextView) dialog.findViewById(R.id.tvPayPrice);
        wxRadio = (RadioButton) dialog.findViewById(R.id.rbPayWx);
        zfbRadio = (RadioButton) dialog.findViewById(R.id.rbPayZfb);
        payButton = (Button) dialog.findViewById(R.id.btnPayOrder);
        // Sends the pay click to this class's onClick.
        payButton.setOnClickListener(this);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // The arguments must be set before the dialog shows; a null bundle throws here.
        Bundle bundle = getArguments();
        bookCode = bundle.getString("BookCode");
        bookTitle = bundle.getString("BookTitle");
        userCode = bundle.getString("UCode");
        deviceToken = bundle.getString("DeviceToken");
        PayInfo payInfo = bundle.getParcelable("PayInfo");
        // A PayInfo parcel takes precedence; the loose string extras are read only when it is
        // absent.
        if (payInfo != null) {
            price = payInfo.getPrice();
            payPrice = payInfo.getPayPrice();
            userCouponId = payInfo.getUserCouponID();
            couponId = payInfo.getCouponID();
            couponValue = payInfo.getCouponValue();
        } else {
            price = bundle.getString("Price");
            payPrice = bundle.getString("PayPrice");
            userCouponId = bundle.getString("UserCouponID");
            couponId = bundle.getString("CouponID");
            couponValue = bundle.getString("CouponValue");
        }
        titleText.setText(bookTitle);
        // Shows the amount to pay, not the list price.
        priceText.setText("￥" + payPrice);
        payButton.setText("￥" + payPrice + " / 确认支付");

        payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardavio.eng100.teacher.PAY_ALIPAY_FINISH_ACTION");
        intentFilter.addAction("com.gardavio.eng100.teacher.WEIXI_PAY_ACTION");
        // Registered on the host activity, so onDestroyView must unregister it. These action
        // strings must match the ones the pay flows broadcast.
        activity.registerReceiver(payReceiver, intentFilter);
    }

    @Override
    public void doBackgroundWork() {
    }

    @Override
    public void onTaskFinished() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnPayOrder) {
            // An empty price stops here with a message, before the parse below.
            if (TextUtils.isEmpty(payPrice)) {
                activity.showMessage(null, "订单获取价格为空！");
                return;
            }
            // 1 支付宝, 2 微信, 4 无需支付
            String type;
            // Zero or negative amounts skip both gateways: "0.00" gives type 4 whichever radio is
            // checked. Text that is not a number makes Float.valueOf throw NumberFormatException.
            if (Float.valueOf(payPrice) <= 0) {
                type = "4";
            } else if (zfbRadio.isChecked()) {
                type = "1";
            } else {
                // WeChat is chosen whenever Alipay is not checked, including when neither radio
                // is.
                type = "2";
            }
            // The coupon fields are passed through unchanged and may be null when the arguments
            // lack them.
            payPresenter.submitPay(userCode, bookCode, price, payPrice, userCouponId, couponId, couponValue, type, deviceToken);
        }
    }

    /**
     * The callback fires only when the user taps the dialog's action; with no callback set, the
     * tap does nothing further here.
     */
    private void showTipDialog(final boolean success, String tip) {
        ConfirmOrderDialog tipDialog = new ConfirmOrderDialog(activity, new CookieActionListener() {
            @Override
            public void onActionClick() {
                if (payCallback == null) return;
                if (success) {
                    payCallback.onPaySuccess();
                } else {
                    payCallback.onPayFailed();
                }
            }
        });
        tipDialog.setMessage(tip);
        tipDialog.show();
    }

    @Override
    public void showOrderResult(String orderNumber, String type) {
        // A reported order counts as a purchase and shows the success tip.
        showTipDialog(true, "购买成功");
    }

    @Override
    public void showOrderError(String msg) {
        // Order errors only show a message; PayCallback is not called.
        activity.showMessage(null, msg);
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
    }

    @Override
    public void showPayFailure(String errorMsg) {
        showTipDialog(false, errorMsg);
    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showRetryView() {
    }

    /**
     * Non-static inner class, so it can reach the fragment's fields and showTipDialog.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Broadcasts with no action or no extras are ignored.
            if (TextUtils.isEmpty(action) || bundle == null) return;
            if (action.equals("com.gardavio.eng100.teacher.WEIXI_PAY_ACTION")) {
                // WeChat reports 0 for success; a missing result reads as -1 and counts as
                // failure.
                if (bundle.getInt("result", -1) == 0) {
                    showTipDialog(true, "支付成功");
                } else {
                    showTipDialog(false, "支付失败");
                }
            } else if (action.equals("com.gardavio.eng100.teacher.PAY_ALIPAY_FINISH_ACTION")) {
                PayResult payResult = bundle.getParcelable("result");
                // Releases the Alipay helper on every Alipay broadcast, before the result is
                // checked.
                AliPayHelper.release();
                if (payResult != null && TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    showTipDialog(true, "支付成功");
                } else if (payResult != null && TextUtils.equals(payResult.getResultStatus(), "8000")) {
                    showTipDialog(false, "支付结果确认中");
                } else {
                    showTipDialog(false, "支付失败");
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a second onDestroyView harmless, since unregistering a
        // receiver twice throws IllegalArgumentException.
        if (payReceiver != null) {
            activity.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }
}
