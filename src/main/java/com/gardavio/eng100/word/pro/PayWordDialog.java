/*
 * Shows a bottom-sheet purchase dialog for a word book. It reads the user code, device token, book
 * code and PayInfo from its arguments, fills in the price and coupon views, and submits an order
 * through PayPresenter when the pay button is tapped. Presenter results come back through the
 * DictionaryView callbacks. WeChat and Alipay results arrive as broadcasts caught by
 * PayWHReceiver, which is registered in setupViews and unregistered in onDestroyView. Both paths
 * end in showTipDialog, whose confirm button calls the PayResultListener the host set with
 * setOnPayListener.
 */
package com.gardavio.eng100.word.pro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.os.Build;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;
import com.gardavio.eng100.base.view.NestMutiRadioGroup;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.DictionaryInfo;

import app.ui.dialog.AppDialogFragment;
import app.ui.dialog.ConfirmOrderDialog;
import app.util.AppUtils;
import app.crypto.codec.AliPayHelper;
import app.cookiebar.CookieActionListener;
import app.download.service.PayPresenter;
import app.word.ui.view.DictionaryView;

/**
 * Views are looked up in bindViews and filled in setupViews, so setupViews relies on the view
 * fields already being set.
 */
public class PayWordDialog extends AppDialogFragment implements DictionaryView{

    private ConstraintLayout containerLayout, orderContainer;

    private TextView sampleTitle,priceText,unitOriginalPriceText,originalPriceText;
    private ImageView wxIcon,zfbIcon,couponIcon,arrowIcon;
    private TextView wxText,zfbText,couponUnitText,couponMoneyText;
    private NestMutiRadioGroup payTypeGroup;
    private RelativeLayout wxLayout,zfbLayout,couponLayout;
    private AppCompatRadioButton wxRadio,zfbRadio;
    private Button payButton;

    private String deviceToken;
    private String userCode;
    private ConfirmOrderDialog tipDialog;
    private PayPresenter payPresenter;
    /**
     * Kept so onDestroyView can unregister it; it is null again after that.
     */
    private PayWHReceiver payReceiver;
    /**
     * Comes from the arguments. setupViews may overwrite its pay price with "0.00", and onClick
     * reads that pay price to choose the order type.
     */
    private PayInfo payInfo;
    /**
     * Read only when a tip dialog's action is clicked, never when the tip is shown.
     */
    private PayResultListener payListener;
    private String bookCode;

    /**
     * These static accessors let the anonymous listener and the inner receiver reach the listener
     * and the tip dialog through an explicit instance.
     */
    public static PayResultListener getPayListener(PayWordDialog activity) {
        return activity.payListener;
    }

    /**
     * Routes a receiver result to showTipDialog: type 0 means success, and any other value means
     * failure.
     */
    public static void dispatchPayResult(PayWordDialog activity, int type, String message) {
        activity.showTipDialog(type, message);
    }

    public interface PayResultListener {
        void onPaySuccess();
        void onPayFailed();
    }

    /**
     * Each call builds a new confirm dialog and replaces the tipDialog reference. On click, type 0
     * calls onPaySuccess and every other type calls onPayFailed. A null listener makes the click
     * do nothing.
     */
    private  void showTipDialog(final int type,String tip){
        tipDialog = new ConfirmOrderDialog(activity, new CookieActionListener() {
            @Override
            public void onActionClick() {
                if (type == 0 ) {
                    if (PayWordDialog.getPayListener(PayWordDialog.this) != null) {
                        //购买成功
                        PayWordDialog.getPayListener(PayWordDialog.this).onPaySuccess();
                    }
                }else {
                    //购买失败
                    if (PayWordDialog.getPayListener(PayWordDialog.this) != null) {
                        PayWordDialog.getPayListener(PayWordDialog.this).onPayFailed();
                    }
                }
            }
        });
        tipDialog.setMessage(tip);
        tipDialog.show();
    }

    @Override
    public void showDictionaryInfo(DictionaryInfo dictionaryInfo) {

    }

    @Override
    public void doBackgroundWork() {

    }

    /**
     * Both arguments are ignored. The success tip is shown with type 0, so confirming it calls
     * onPaySuccess.
     */
    @Override
    public void showOrderResult(String uCode, String weixinKey) {
        showTipDialog(0,"购买成功");
    }

    /**
     * Order errors only show a message and never reach the pay listener.
     */
    @Override
    public void showOrderError(String errorMessage) {
        activity.showMessage(null,errorMessage);
    }

    @Override
    public void showRetryView() {

    }

    /**
     * In this dialog a PayInfo callback shows the failure tip with type 1, and the passed PayInfo
     * is not stored.
     */
    @Override
    public void showPayInfo(PayInfo payInfo) {
        showTipDialog(1,"支付失败");
    }

    @Override
    public void showPayFailure(String paytype) {

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // The dialog must be created with an arguments bundle holding "ucode", "devicetoken",
        // "payinfo" and "bookCode"; a null bundle throws here.
        Bundle bundle=getArguments();
        userCode = bundle.getString("ucode");
        deviceToken = bundle.getString("devicetoken");
        payInfo = bundle.getParcelable("payinfo");
        bookCode = bundle.getString("bookCode");
        // Price views are filled only when payInfo is present and its pay price is non-empty;
        // otherwise the layout keeps its defaults.
        if (payInfo != null) {
            String defPrice = payInfo.getPayPrice(); //减免后价格
            String price = payInfo.getPrice(); //原价
            String couponAmount = payInfo.getCouponValue();
            String discountValue = payInfo.getDiscountPrice();

            if (!TextUtils.isEmpty(defPrice)) {
                // The large price label shows the discount value, while the pay price is what goes
                // on the button.
                priceText.setText(discountValue);

                // Everything below, including the button text and the free-order layout, runs only
                // when a non-blank coupon value is present. Float.valueOf throws
                // NumberFormatException for a non-numeric string.
                if (!TextUtils.isEmpty(couponAmount) && !TextUtils.isEmpty(couponAmount.trim())) {
                    float couponPrice = Float.valueOf(couponAmount);
                    // A zero or negative coupon hides the coupon row and resets it to the grey
                    // zero state.
                    if (couponPrice <= 0) {
                        couponLayout.setVisibility(View.GONE);
                        couponIcon.setImageResource(R.drawable.ic_coupon_normal);
                        couponUnitText.setText("￥");
                        couponUnitText.setTextColor(Color.parseColor("#dbdbdb"));
                        couponMoneyText.setTextColor(Color.parseColor("#dbdbdb"));
                        couponMoneyText.setText("0.00");
                    } else {
                        couponIcon.setImageResource(R.drawable.ic_coupon_have);
                        couponUnitText.setText("-￥");
                        couponMoneyText.setText(couponAmount);
                        couponUnitText.setTextColor(AppUtils.getColor(R.color.item_yellow_text_color_daylight));
                        couponMoneyText.setTextColor(AppUtils.getColor(R.color.item_yellow_text_color_daylight));
                        // A coupon can bring the pay price to zero or below. It is then clamped to
                        // "0.00" both in payInfo, which onClick reads later, and in the local
                        // copy. Example: pay price "-2" with coupon "5" becomes "0.00".
                        if (Float.valueOf(defPrice) <= 0) {
                            payInfo.setPayPrice("0.00");
                            defPrice = "0.00";
                        }
                    }

                    // Example: pay price "19.90" gives "￥19.90 / 确认支付".
                    payButton.setText("￥" + defPrice + " / 确认支付");//拼接价格
                    // A free order shrinks both containers, hides the pay type choice and relabels
                    // the button. requestLayout is needed because the heights were changed
                    // directly on the existing LayoutParams.
                    if (Float.valueOf(defPrice) <= 0) {
                        //修改布局高度
                        containerLayout.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.y165);
                        orderContainer.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.y125);
                        payTypeGroup.setVisibility(View.GONE);
                        containerLayout.requestLayout();
                        orderContainer.requestLayout();

                        payButton.setText("确认");
                    }
                }
            }
        }
        // Listens for the two payment result actions on the host activity's context. From API 33
        // the receiver is registered as not exported, so other apps cannot deliver to it.
        payReceiver = new PayWHReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardavio.eng100.teacher.PAY_ALIPAY_FINISH_ACTION");
        intentFilter.addAction("com.gardavio.eng100.teacher.WEIXI_PAY_ACTION");
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); else activity.registerReceiver(payReceiver, intentFilter);
    }

    @Override
    public void bindViews(Dialog dialog) {
        containerLayout = (ConstraintLayout) dialog.findViewById(R.id.consContainer);
        orderContainer = (ConstraintLayout) dialog.findViewById(R.id.consOrderContainer);

        sampleTitle = (TextView) dialog.findViewById(R.id.tv_sample_title);
        priceText = (TextView) dialog.findViewById(R.id.tvPrice);
        unitOriginalPriceText = (TextView) dialog.findViewById(R.id.tvUnitOriginalPrice);
        originalPriceText = (TextView) dialog.findViewById(R.id.tvOriginalPrice);

        payTypeGroup = (NestMutiRadioGroup) dialog.findViewById(R.id.rg_container);
        wxLayout = (RelativeLayout) dialog.findViewById(R.id.rlwx);
        wxIcon = (ImageView) dialog.findViewById(R.id.image_wx);
        wxText = (TextView) dialog.findViewById(R.id.tv_wx);
        wxRadio = (AppCompatRadioButton) dialog.findViewById(R.id.rb_wx);
        zfbLayout = (RelativeLayout) dialog.findViewById(R.id.rlZfb);
        zfbIcon = (ImageView) dialog.findViewById(R.id.image_zfb);
        zfbText = (TextView) dialog.findViewById(R.id.tv_zfb);
        zfbRadio = (AppCompatRadioButton) dialog.findViewById(R.id.rb_zfb);
        couponIcon = (ImageView) dialog.findViewById(R.id.image_coupon);
        couponUnitText = (TextView) dialog.findViewById(R.id.tvCouponUnit);
        couponMoneyText = (TextView) dialog.findViewById(R.id.tvCouponMoney);

        arrowIcon = (ImageView) dialog.findViewById(R.id.imageView);
        couponLayout = (RelativeLayout) dialog.findViewById(R.id.rlCoupon);



        payButton = (Button) dialog.findViewById(R.id.btnPay);

        // The dialog itself handles clicks on the pay button and on both pay type rows, all in
        // onClick.
        payButton.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
    }

    @Override
    public Dialog createDialog() {
        // Builds a full-width dialog with no title, anchored to the bottom of the screen. It has a
        // transparent background and the bottom animation style, and a touch outside dismisses it.
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pay_word);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Tapping a row checks its radio button.
        if (id == R.id.rlwx) {
            wxRadio.setChecked(true);
        } else if (id == R.id.rlZfb) {
            zfbRadio.setChecked(true);
        } else if (id == R.id.btnPay) {

            // Both guards show a message and stop before any order is submitted.
            if (payInfo == null) {
                activity.showMessage(null,"订单信息为空！");
                return;
            }
            String defPrice = payInfo.getPayPrice(); //减免后价格
            if (TextUtils.isEmpty(defPrice)) {
                activity.showMessage(null, "订单获取价格为空！");
                return;
            }

            // type: 1 支付宝, 2 微信, 4 免费兑换
            String type = "1";
            // A pay price of zero or below becomes a free exchange whichever radio is checked.
            // Otherwise Alipay is used only if its radio is checked, and WeChat in every other
            // case. Example: "12.00" with neither radio checked sends type "2".
            if (Float.valueOf(defPrice) <= 0) {
                type = "4";
            } else {
                if (zfbRadio.isChecked()) {
                    type = "1";
                } else {
                    type = "2";
                }
            }

            payPresenter.submitPayOrder(userCode, bookCode, payInfo, type, deviceToken);
        }
    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void showDictionaryVersion(String message) {

    }


    public class PayWHReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) return;
            if (action.equals("com.gardavio.eng100.teacher.WEIXI_PAY_ACTION")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A missing result extra defaults to 0 and so counts as success. Values other
                    // than 0 and 1 produce no tip.
                    int payResult = bundle.getInt("result", 0);
                    if (payResult == 0) {
                        dispatchPayResult(PayWordDialog.this, 0, "支付成功");
                    } else if (payResult == 1) {
                        dispatchPayResult(PayWordDialog.this, 1, "支付失败");
                    }
                }
            } else if (action.equals("com.gardavio.eng100.teacher.PAY_ALIPAY_FINISH_ACTION")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    // Alipay delivers a PayResult parcelable under "result". AliPayHelper is
                    // released before its status is read.
                    PayResult payResult = bundle.getParcelable("result");

                    AliPayHelper.release();

                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success here. "8000" gets its own message but
                    // is still sent as type 1, so confirming that tip calls onPayFailed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        dispatchPayResult(PayWordDialog.this, 0, "支付成功");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            dispatchPayResult(PayWordDialog.this, 1, "支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                             dispatchPayResult(PayWordDialog.this, 1, "支付失败");

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same activity the receiver was registered on. Clearing the field
        // prevents a second unregister if onDestroyView runs again.
        super.onDestroyView();
        if (payReceiver != null) {
            activity.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    @Override
    public void initPresenters() {
        // The presenter's token is the fully qualified class name, and attachPresenter binds this
        // dialog as its view.
        payPresenter = new PayPresenter(activity);
        payPresenter.setToken(getClass().getName());
        attachPresenter(payPresenter, this);
    }

    @Override
    public void showLoading() {
        // Loading is shown on the host activity, not inside the dialog.
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showDictionaryError(String message) {

    }

    /**
     * Can be called after the dialog has been added, because showTipDialog reads the listener only
     * when the tip's action is clicked.
     */
    public void setOnPayListener(PayResultListener listener) {
        this.payListener = listener;
    }
}
