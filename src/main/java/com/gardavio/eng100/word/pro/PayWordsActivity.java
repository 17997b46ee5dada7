/*
 * Drives the purchase screen for a word book. Once user info is ready it loads dictionary info: a
 * book whose paid flag is "1" is shown as activated, and any other starts a fetch of its PayInfo.
 * The pay button opens PayWordDialog with the user, device, book code and PayInfo as arguments. A
 * successful payment updates the local record, removes the dialog and switches to the activated
 * state. The activation button opens ActivationCodeDialog, whose code goes to
 * PayPresenter.submitBookPay, and showDictionaryVersion then closes that dialog and also shows the
 * activated state.
 */
package com.gardavio.eng100.word.pro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.view.ArcView;

import androidx.fragment.app.FragmentTransaction;

import app.answer.db.TeacherRecordUpdater;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.download.service.PayPresenter;
import app.word.ui.view.DictionaryView;
import app.word.ui.ActivationCodeDialog;

public class PayWordsActivity extends BaseActivity implements DictionaryView{

    private ConstraintLayout toolbarLayout;
    private View toolbar,toolbarLine;
    private ImageView backIcon,payPriceIcon;
    private TextView titleText,payPriceText;

    private RelativeLayout payButtonLayout;

    private Button activationButton;
    private ArcView arcHeaderView;


    /**
     * Holds the most recently created pay dialog, which the success listener removes.
     */
    private PayWordDialog payDialog;
    private ActivationCodeDialog activationPresenter;

    private PayPresenter payPresenter;

    private String bookCode;
    /**
     * Null until showPayInfo stores it. While it is null the pay button fetches pay info instead
     * of opening the dialog.
     */
    private PayInfo payInfo = null;
    /**
     * Raw paid flag from DictionaryInfo; only "1" counts as paid.
     */
    private String isPay;

    /**
     * These static accessors give the anonymous listeners explicit access to this activity's
     * state. userId and deviceId are inherited fields, not declared here.
     */
    public static PayInfo getPayInfo(PayWordsActivity activity) {
        return activity.payInfo;
    }

    public static String getBookCode(PayWordsActivity activity) {
        return activity.bookCode;
    }

    /**
     * Stores the book code and returns the same value.
     */
    public static String setBookCode(PayWordsActivity activity, String bookCode) {
        activity.bookCode = bookCode;
        return bookCode;
    }

    public static String getUserCode(PayWordsActivity activity) {
        return activity.userId;
    }

    public static String getDeviceId(PayWordsActivity activity) {
        return activity.deviceId;
    }

    public static PayPresenter getPayPresenter(PayWordsActivity activity) {
        return activity.payPresenter;
    }

    /**
     * Returns the same value as getUserCode.
     */
    public static String getUserCodeFor(PayWordsActivity activity) {
        return activity.userId;
    }

    public static PayWordDialog getPayDialog(PayWordsActivity activity) {
        return activity.payDialog;
    }

    public static void refreshActivated(PayWordsActivity activity) {
        activity.showActivatedState();
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void initPresenters() {
        payPresenter = new PayPresenter(activity);
        // The token is the simple class name; the pay dialog creates its own presenter instance.
        payPresenter.setToken(getClass().getSimpleName());
        attachPresenter(payPresenter, this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showDictionaryInfo(DictionaryInfo dictionaryInfo) {
        // Records the paid flag and book code. For an unpaid book with no network, only a toast is
        // shown and nothing is fetched.
        this.isPay = dictionaryInfo.getIsPay();
        this.bookCode = dictionaryInfo.getBookCode();
        if ("1".equals(isPay)) {
            showActivatedState();
        } else {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkPrompt));
                return;
            }
            payPresenter.fetchPayInfo(userId, bookCode, deviceId);
        }
    }

    @Override
    public void onUserInfoReady() {
        // Starts the load chain: dictionary info first, then, for an unpaid book, its pay info.
        payPresenter.loadDictionaryInfo(userId);
    }

    @Override
    public void onUserInfoLoaded() {

    }



    @Override
    public void showOrderResult(String orderId, String imgUrl) {

    }

    @Override
    public void showOrderError(String message) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showDictionaryError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
        // Shows the price on the pay button and enables it. The dialog opens here only if pay info
        // was already stored before this call; on the first result the info is just stored, and a
        // later tap on the pay button opens the dialog. Example: price "30" gives "30 购买".
        payPriceText.setText(payInfo.getPrice() + " 购买");
        payButtonLayout.setEnabled(true);
        if (this.payInfo != null) {
            showPayDialog();
        }
        this.payInfo = payInfo;
    }

    @Override
    public void showPayFailure(String message) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_words;
    }

    @Override
    public void initViews() {
        toolbarLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        backIcon = (ImageView) findViewById(R.id.toolbarImageBack);
        titleText = (TextView) findViewById(R.id.toolbarTitle);

        activationButton = (Button) findViewById(R.id.btnActivation);
        toolbarLayout.setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        arcHeaderView = (ArcView) findViewById(R.id.arcHeaderView);

        payButtonLayout = (RelativeLayout) findViewById(R.id.btnPay);
        payPriceIcon = (ImageView) findViewById(R.id.imagePayPrice);
        payPriceText = (TextView) findViewById(R.id.tvPayPrice);
        payButtonLayout.setOnClickListener(this);

        activationButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar)
                .transparentStatusBar()
                .init();
        titleText.setText("");
        toolbarLayout.setVisibility(View.VISIBLE);
        backIcon.setImageResource(R.drawable.vector_drawable_white_back);
        toolbar.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbarLine.setVisibility(View.GONE);

        arcHeaderView.setOrientation(ArcView.ORIENTATION.TOP);
        arcHeaderView.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Arc height and control-point height both use the same y60 dimension.
        arcHeaderView.setmArcHeight(AppUtils.getDimensionPixelSize(R.dimen.y60));  //弧高
        arcHeaderView.setmControlHeight(AppUtils.getDimensionPixelSize(R.dimen.y60));  //控制点所处的高度
    }

    /**
     * Adds the activation code dialog as a fragment. commitAllowingStateLoss lets the transaction
     * run even after state is saved, but then the dialog is not restored.
     */
    private void showActivationDialog() {
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        // 4097: fragment open transition
        ft2.setTransition(4097);

        activationPresenter = new ActivationCodeDialog();
        activationPresenter.setListener(new ActivationCodeDialog.ActivationListener() {
            @Override
            public void onCodeSubmitted(String activeCode) {

                // If dictionary info gave no book code, the one from the pay info is used.
                if (payInfo != null && TextUtils.isEmpty(bookCode)) {
                    bookCode = payInfo.getBookCode();
                }
                payPresenter.submitBookPay(activeCode, bookCode, userId, deviceId);
            }
        });

        // Unlike the pay dialog, the activation dialog gets no book code; this activity passes the
        // code to submitBookPay itself.
        Bundle bundle = new Bundle();
        bundle.putString("ucode",userId);
        bundle.putString("devicetoken", deviceId);

        activationPresenter.setArguments(bundle);
        ft2.add(activationPresenter, "activationWordDialog");
        ft2.commitAllowingStateLoss();
    }



    /**
     * Creates a new PayWordDialog on each call and keeps the latest one in payDialog.
     */
    private void showPayDialog() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(4097);
        payDialog = new PayWordDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ucode",userId);
        bundle.putString("devicetoken", deviceId);
        bundle.putString("bookCode", bookCode);
        bundle.putParcelable("payinfo", payInfo);
        payDialog.setArguments(bundle);
        fragmentTransaction.add(payDialog, "payWordDialog");
        fragmentTransaction.commitAllowingStateLoss();

        // The listener is set after the commit is queued. This works because the dialog reads the
        // listener only when its tip is confirmed.
        payDialog.setOnPayListener(new PayWordDialog.PayResultListener() {
            @Override
            public void onPaySuccess() {
                //修改激活状态
                new TeacherRecordUpdater(AppUtils.getAppContext())
                        .updatePayWord(PayWordsActivity.getUserCodeFor(PayWordsActivity.this), "1");

                // By this point the local record already marks this user's purchase as "1". The
                // latest pay dialog is removed, then the screen switches to the activated state.
                if (PayWordsActivity.getPayDialog(PayWordsActivity.this) != null) {
                    FragmentTransaction ft = PayWordsActivity.this.getSupportFragmentManager().beginTransaction();
                    ft.remove(PayWordsActivity.getPayDialog(PayWordsActivity.this));
                    ft.commitAllowingStateLoss();
                }
                PayWordsActivity.refreshActivated(PayWordsActivity.this);
            }

            // A failed payment leaves the pay dialog open and the screen unchanged.
            @Override
            public void onPayFailed() {

            }
        });
    }

    private void showActivatedState() {
        // Turns the pay button into a disabled grey "已激活" label and hides the activation button
        // and price icon, so neither purchase path can be started again from this screen.
        payButtonLayout.setPadding(0,0,0,0);
        payButtonLayout.setGravity(Gravity.CENTER);
        payPriceText.setText("已激活");
        activationButton.setVisibility(View.GONE);
        payButtonLayout.setEnabled(false);
        payPriceText.setTextColor(AppUtils.getColor(R.color.text_color_aaa));
        payPriceIcon.setVisibility(View.GONE);
        payButtonLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_grey));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnPay) {
            // The network check comes first, so an offline tap neither fetches pay info nor opens
            // the dialog.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkPrompt));
                return;
            }
            if (payInfo == null) {
                payPresenter.fetchPayInfo(userId, bookCode, deviceId);
            } else {
                showPayDialog();
            }
        } else if (id == R.id.btnActivation) {
            showActivationDialog();
        }
    }

    @Override
    public void showDictionaryVersion(String message) {
        // Closes the activation dialog if one was ever created, then switches to the activated
        // state whatever message arrives.
        if (activationPresenter != null) {
            activationPresenter.dismiss();
        }
        ToastUtil.showToast(message);

        showActivatedState();
    }
}
