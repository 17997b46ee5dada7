/*
 * Shows a checkout screen for one book. initContent reads the order values passed as Intent string
 * extras, fills the price, discount, coupon, balance and final-price rows, and loads the cover
 * image. Tapping the pay row either submits a zero-price order straight through PayPresenter or
 * opens PayDialogFragment with the same values as arguments. Outcomes arrive through the PayView
 * callbacks, the dialog's PayCallback or the inner PayWHReceiver's broadcasts, and are reported
 * with a ConfirmOrderDialog, a toast or a sticky EventBusPay. Amounts stay strings throughout and
 * are parsed as floats only when compared with zero.
 */
package com.gardavio.eng100.ixritix.pro.sample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.EventBusPay;

import app.config.ApiUrls;
import app.ui.dialog.ConfirmOrderDialog;
import app.mvp.view.PayView;
import app.util.AppUtils;
import app.util.EventTracker;
import app.util.ToastUtil;
import app.crypto.codec.AliPayHelper;
import app.cookiebar.CookieActionListener;
import app.practice.presenter.PayPresenter;

import org.greenrobot.eventbus.EventBus;
import app.permission.glide.GlideApi;

/**
 * Implements PayView so the PayPresenter attached in initPresenters can report loading state and
 * order outcomes back here; userId, deviceId, activity and statusBarConfig are inherited from
 * BaseActivity.
 */
public class PayOrderActivity extends BaseActivity implements PayView {
    private PayPresenter orderPresenter;

    private ConstraintLayout backLayout;
    private TextView toolbarTitleText;
    private RoundedImageView bookImage;
    private TextView bookTitleText;
    private TextView unitPriceText;
    private TextView priceText;
    private ConstraintLayout priceLayout;
    private TextView unitOriginalPriceText;
    private TextView originalPriceText;
    private ConstraintLayout originalPriceLayout;
    private TextView couponUnitText;
    private TextView couponMoneyText;
    private ConstraintLayout couponLayout;
    private TextView lastPriceText;
    private ConstraintLayout lastPriceLayout;
    private ConstraintLayout userBalanceLayout;
    private TextView userBalanceText;
    private LinearLayout payLayout;

    /**
     * All four amounts are the raw strings from the Intent and are forwarded unchanged to the
     * dialog or presenter; only payPrice may be rewritten, to "0.00", in initContent.
     */
    private String price;//原价
    private String couponValue;//优惠卷面值
    private String payPrice;//实付金额
    private String discountPrice;//折扣后价格

    private ConfirmOrderDialog resultDialog;
    private PayDialogFragment payDialog;

    /**
     * Only the value "2" matters: onBackPressed then replaces the exit animation with a fade.
     */
    private String from;
    private String userBalance;//用户余额

    /**
     * Read from the Intent in initContent; bookCode and bookTitle also feed the tracking calls
     * through the static getters below.
     */
    private String bookCode;
    private String bookTitle;
    private String bookImageUrl;
    private String couponId;
    private String userCouponId;

    /**
     * 显示支付框
     */
    private void showPayDialog() {
        // A new fragment is created on every call and replaces the payDialog reference, so
        // removePayDialog can only remove the most recent one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        payDialog = new PayDialogFragment();
        // Keys mirror the Intent extras read in initContent, plus the user id and device token
        // inherited from BaseActivity.
        Bundle args = new Bundle();
        args.putString("BookCode", bookCode);
        args.putString("BookTitle", bookTitle);
        args.putString("PayPrice", payPrice);
        args.putString("Price", price);
        args.putString("DiscountPrice", discountPrice);
        args.putString("UserCouponID", userCouponId);
        args.putString("CouponID", couponId);
        args.putString("CouponValue", couponValue);
        args.putString("UCode", userId);
        args.putString("DeviceToken", deviceId);
        args.putString("UserBalance", userBalance);
        payDialog.setArguments(args);
        ft.add(payDialog, "payDialog");
        // The synchronous commit means the fragment is already added when the listener is set
        // below; the state-loss variant avoids an exception if the activity state has already been
        // saved.
        ft.commitNowAllowingStateLoss();
        // On success the dialog is removed before a sticky EventBusPay(0) is posted; on failure
        // the dialog is left in place and only a sticky -1 is posted.
        payDialog.setOnPayListener(new PayDialogFragment.PayCallback() {
            @Override
            public void onPaySuccess() {
                closePayDialog(PayOrderActivity.this);
                EventBus.getDefault().postSticky(new EventBusPay(0));
            }

            @Override
            public void onPayFailed() {
                EventBus.getDefault().postSticky(new EventBusPay(-1));
            }
        });
    }

    /**
     * Static wrappers take the activity explicitly and forward to its private members.
     */
    public static void closePayDialog(PayOrderActivity activity) {
        activity.removePayDialog();
    }

    private void removePayDialog() {
        // payDialog is null until showPayDialog has run, in which case nothing happens; this
        // removal is committed asynchronously, unlike the add.
        if (payDialog != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(payDialog);
            ft.commitAllowingStateLoss();
        }
    }

    public static void showPayResult(PayOrderActivity activity, int resultType, String hint) {
        activity.showPayResultDialog(resultType, hint);
    }

    /**
     * Builds a fresh ConfirmOrderDialog each time; resultType 0 means success and any other value
     * failure. The branch runs when the user presses the dialog's action, not when it is shown:
     * success posts 0 and leaves through onBackPressed, which then also posts -2, while failure
     * posts -1 and stays on this screen.
     */
    private void showPayResultDialog(final int resultType, String hint) {
        resultDialog = new ConfirmOrderDialog(activity, new CookieActionListener() {
            @Override
            public void onActionClick() {
                if (resultType == 0) {//支付成功
                    EventBus.getDefault().postSticky(new EventBusPay(0));
                    //支付成功时，直接返回
                    onBackPressed();
                } else {
                    //支付失败
                    EventBus.getDefault().postSticky(new EventBusPay(-1));
                }
            }
        });
        resultDialog.setMessage(hint);
        resultDialog.show();
    }

    @Override
    public void initPresenters() {
        // Tokens the presenter with this class's fully qualified name, then attaches it with this
        // activity as its PayView.
        orderPresenter = new PayPresenter(activity);
        orderPresenter.setToken(getClass().getName());
        attachPresenter(orderPresenter, this);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_order;
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void showOrderResult(String orderSN, String couponCode) {
        showPayResultDialog(0, "购买成功");
        EventBus.getDefault().postSticky(new EventBusPay(-1));
        //事件埋点-支付（微信）
        EventTracker.trackEventPairs("9254d95900894205a8a18b5b29e892fe", "BookCode", bookCode, "BookName", bookTitle, "PayType", "微信支付");
    }

    @Override
    public void initViews() {
        // These views are written to by initContent, so they must be bound first; the pay and back
        // rows send taps to onClick on this activity.
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarTitleText = (TextView) findViewById(R.id.toolbarTitle);
        bookTitleText = (TextView) findViewById(R.id.item_book_title);
        bookImage = (RoundedImageView) findViewById(R.id.item_img_book);

        unitPriceText = (TextView) findViewById(R.id.tvUnitPrice);
        priceText = (TextView) findViewById(R.id.tvPrice);

        unitOriginalPriceText = (TextView) findViewById(R.id.tvUnitOriginalPrice);
        originalPriceText = (TextView) findViewById(R.id.tvOriginalPrice);

        couponUnitText = (TextView) findViewById(R.id.tvCouponUnit);
        couponMoneyText = (TextView) findViewById(R.id.tvCouponMoney);

        payLayout = (LinearLayout) findViewById(R.id.llPayFor);

        priceLayout = (ConstraintLayout) findViewById(R.id.consPrice);
        originalPriceLayout = (ConstraintLayout) findViewById(R.id.consOriginalPrice);
        couponLayout = (ConstraintLayout) findViewById(R.id.consCouponUnit);
        lastPriceLayout = (ConstraintLayout) findViewById(R.id.consLastprice);
        lastPriceText = (TextView) findViewById(R.id.tvLastPrice);
        userBalanceText = (TextView) findViewById(R.id.tvUserBalancePrice);
        userBalanceLayout = (ConstraintLayout) findViewById(R.id.consUserBalance);

        payLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void showOrderError(String msg) {
        // Order errors only raise a toast; no result dialog or EventBusPay is produced.
        ToastUtil.showToast(msg);
    }

    @Override
    public void initContent() {
        // A missing extra leaves its field null; the title, price, balance and final-price blocks
        // below check for empty and then either leave their row as laid out or hide it.
        Intent intent = getIntent();
        if (intent != null) {
            bookCode = intent.getStringExtra("BookCode");
            bookTitle = intent.getStringExtra("BookTitle");
            bookImageUrl = intent.getStringExtra("BookImage");
            payPrice = intent.getStringExtra("PayPrice");
            price = intent.getStringExtra("Price");
            couponValue = intent.getStringExtra("CouponValue");
            userCouponId = intent.getStringExtra("UserCouponID");
            couponId = intent.getStringExtra("CouponID");
            discountPrice = intent.getStringExtra("DiscountPrice");
            userBalance = intent.getStringExtra("UserBalance");
            from = intent.getStringExtra("From");
        }

        toolbarTitleText.setText("支付");

        if (!TextUtils.isEmpty(bookTitle)) {
            bookTitleText.setText(bookTitle);
        }

        // Loads the cover through the application context as an untransformed bitmap, caching both
        // source and decoded data on disk, and draws it with rounded corners once ready; the URL
        // is the extra joined to the API base URL.
        GlideApi.withContext(AppUtils.getAppContext())
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(ApiUrls.withBaseUrl(bookImageUrl))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        getBookImage(PayOrderActivity.this).setRoundedBitmap(resource,0,15);
                    }
                });

        // The discounted row is hidden when the two strings are equal, e.g. "39.00" and "39.00";
        // because this is string equality, "39" and "39.00" count as different and both rows stay
        // visible.
        if (!TextUtils.isEmpty(price)) {
            priceText.setText(price);
            if (!TextUtils.isEmpty(discountPrice)) {
                if (price.equals(discountPrice)) {
                    originalPriceLayout.setVisibility(View.GONE);
                } else {
                    originalPriceText.setText(discountPrice);
                }
            }
        }

        // The balance row is shown only when a non-empty balance was passed.
        if (!TextUtils.isEmpty(userBalance)) {
            userBalanceText.setText(userBalance);
            userBalanceLayout.setVisibility(View.VISIBLE);
        } else {
            userBalanceLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(payPrice)) {
            // The trim check keeps a blank coupon such as " " away from Float.valueOf. A value of
            // zero or less greys the coupon row and then hides it; a positive value, e.g. "5",
            // shows "-￥5" in the yellow text colour.
            if (!TextUtils.isEmpty(couponValue) && !TextUtils.isEmpty(couponValue.trim())) {
                if (Float.valueOf(couponValue) <= 0) {
                    couponUnitText.setText("￥");
                    couponUnitText.setTextColor(Color.parseColor("#dbdbdb"));
                    couponMoneyText.setTextColor(Color.parseColor("#dbdbdb"));
                    couponMoneyText.setText("0.00");
                    couponLayout.setVisibility(View.GONE);
                } else {
                    couponUnitText.setText("-￥");
                    couponMoneyText.setText(couponValue);
                    couponUnitText.setTextColor(AppUtils.getColor(R.color.item_yellow_text_color_daylight));
                    couponMoneyText.setTextColor(AppUtils.getColor(R.color.item_yellow_text_color_daylight));
                    // With a positive coupon the paid amount can reach zero or below, e.g.
                    // payPrice "-2" with coupon "5"; it is then clamped to "0.00", which also
                    // sends the pay tap down the zero-price path in onClick.
                    if (Float.valueOf(payPrice) <= 0) {
                        payPrice = "0.00";
                    }
                }
            }
            // The final price is shown whenever payPrice is non-empty, with or without a coupon.
            lastPriceText.setText(payPrice);
        }

    }

    @Override
    public void showPayFailure(String msg) {
        showPayResultDialog(1, "支付失败");
        EventBus.getDefault().postSticky(new EventBusPay(0));
    }

    /**
     * Left empty: this screen takes its data from the Intent extras read in initContent.
     */
    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void onBackPressed() {
        // Every exit, including the one after a successful result dialog, posts a sticky -2 before
        // finishing.
        EventBus.getDefault().postSticky(new EventBusPay(-2));
        super.onBackPressed();
        // Called after super so the fade overrides the default exit animation for screens opened
        // with From set to "2".
        if ("2".equals(from)) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Non-static so it can reach the enclosing activity; it handles two action strings, one per
     * payment channel, and turns each into a result dialog through showPayResult.
     */
    public class PayWHReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action.equals("com.gardavio.eng100.teacher.WEIXI_PAY_ACTION")) {//微信支付结果
                Bundle bundle = intent.getExtras();
                if (bundle != null){
                    // A missing result extra defaults to 0 and is treated as success; values other
                    // than 0 and 1 show nothing.
                    int result = bundle.getInt("result", 0);
                    if (result == 0){
                        showPayResult(PayOrderActivity.this, 0,"支付成功");
                        //事件埋点-支付（微信）
                        EventTracker.trackEventPairs("9254d95900894205a8a18b5b29e892fe", "BookCode", getBookCode(PayOrderActivity.this), "BookName", getBookTitle(PayOrderActivity.this), "PayType", "微信支付");
                    } else if (result == 1) {
                        //支付失败
                        showPayResult(PayOrderActivity.this, 1, "支付失败");
                    }
                }

            } else if (action.equals("com.gardavio.eng100.teacher.PAY_ALIPAY_FINISH_ACTION")) {//支付宝支付结果
                Bundle bundle = intent.getExtras();
                if (bundle != null){
                    // AliPayHelper.release runs before the status is read, whatever the outcome.
                    PayResult payResult = bundle.getParcelable("result");
                    //释放对象
                    AliPayHelper.release();
                    // Any status other than "9000" and "8000" takes the failure branch; "8000"
                    // also uses resultType 1, so pressing its dialog posts -1 just as a failure
                    // does.
                    String resultStatus = payResult.getResultStatus();
                    //判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        showPayResult(PayOrderActivity.this, 0, "支付成功");
                        //事件埋点-支付（支付宝）
                        EventTracker.trackEventPairs("9254d95900894205a8a18b5b29e892fe", "BookCode", getBookCode(PayOrderActivity.this), "BookName", getBookTitle(PayOrderActivity.this), "PayType", "支付宝支付");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        //支付结果确认中
                        showPayResult(PayOrderActivity.this, 1, "支付结果确认中");
                    } else {
                        //支付失败
                        showPayResult(PayOrderActivity.this, 1, "支付失败");
                    }
                }
            }
        }
    }

    /**
     * Static accessors used by the receiver's tracking calls.
     */
    public static String getBookCode(PayOrderActivity activity){
        return activity.bookCode;
    }

    public static String getBookTitle(PayOrderActivity activity){
        return activity.bookTitle;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view; only the back and pay rows are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.llPayFor:
                //0元购直接下单
                if (Float.valueOf(payPrice) <= 0) {
                    // Zero-price orders skip the dialog and go straight to the presenter with the
                    // literal "4" and the device id.
                    orderPresenter.submitPay(userId, bookCode, price, payPrice, userCouponId, couponId, couponValue, "4", deviceId);
                } else {
                    //显示支付框
                    showPayDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        // The PayView loading calls map onto the inherited showLoading2 and hideLoading2.
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {

    }

    /**
     * Used from the Glide callback to reach the image view once the bitmap is ready.
     */
    public static RoundedImageView getBookImage(PayOrderActivity activity) {
        return activity.bookImage;
    }
}
