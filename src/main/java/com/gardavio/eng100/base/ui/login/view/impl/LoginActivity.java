/*
 * Drives a phone-and-code login screen that implements the presenter's RegisterView callbacks,
 * with layout fields bound in initViews and listeners wired in initContent. A login tap or the
 * editor action passes the agreement check and a phone-state permission request, then calls the
 * presenter. The presenter's callbacks then either show an error and re-enable the login button,
 * start a 60-second resend countdown, or on success post a login event and leave the screen. A
 * keyboard listener nudges the top image up while the soft keyboard is open, tracked by a shared
 * boolean.
 */
package com.gardavio.eng100.base.ui.login.view.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.CertificationPromptActivity;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.view.KeyboardRelativeLayout;

import app.config.ApiUrls;
import app.answer.db.AnswerRecordDao;
import app.ui.dialog.DoubleButtonDialog;
import app.account.presenter.LoginPresenter;
import app.account.view.RegisterView;
import app.account.view.dialog.ApplyDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity
        extends BaseActivity
        implements RegisterView {

    /**
     * Registers one listener that moves the top image up by a negative top margin while the
     * keyboard is visible and restores a zero margin when it hides. The layoutShifted flag makes
     * each direction apply only once per change, so repeated callbacks with the same visibility do
     * not re-request layout.
     */
    private void setupKeyboardListener() {
        keyboardLayout.setKeyboardListener(activity, new KeyboardRelativeLayout.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean visible, int h) {
                // The margin is the negated x40 dimension in pixels, so the image is pulled upward
                // by that amount and its constraint-linked views follow.
                if (visible) {
                    // 键盘打开时，往上移动布局
                    if (layoutShifted) {
                        layoutShifted = false;
                        if (topImageView != null) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topImageView.getLayoutParams();
                            params.topMargin = -AppUtils.getDimensionPixelSize(R.dimen.x40);
                            topImageView.requestLayout();
                        }
                    }
                } else {
                    // 键盘隐藏时，恢复布局
                    if (!layoutShifted) {
                        layoutShifted = true;
                        if (topImageView != null) {
                            ConstraintLayout.LayoutParams para3 = (ConstraintLayout.LayoutParams) topImageView.getLayoutParams();
                            para3.topMargin = 0;
                            topImageView.requestLayout();
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求权限并发起登录
     */
    @SuppressLint("CheckResult")
    private void requestPermissionAndLogin() {
        // Login is refused until the agreement box is checked; the permission request and the
        // presenter are not reached.
        if (!agreementCheckBox.isChecked()) {
            showMessage(null, "请先阅读并同意使用服务协议和隐私政策");
            return;
        }
        // Requests READ_PHONE_STATE with request code 3. Both callbacks run the same login, so a
        // denied permission still lets the user log in; only the device values read may differ.
        PermissionHelper.requestMissingPermissions(
                activity, 3,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        deviceId = AppUtils.getDeviceIdentifier();
                        uDeviceToken = AppUtils.getPushToken();
                        String deviceToken = "deviceToken:" + deviceId + ",udeviceToken:" + uDeviceToken;
                        // The button stays disabled until a presenter callback (error, tip or code
                        // sent) re-enables it, which blocks repeated submissions while a request
                        // is pending.
                        loginButton.setEnabled(false);
                        // Sends the raw text of both fields plus the device identifier and push
                        // token; the two trailing "1" arguments are passed unchanged.
                        presenter.performLogin(
                                mobileEdit.getText().toString(),
                                securityEdit.getText().toString(),
                                deviceId, uDeviceToken, "1", "1"
                        );
                    }

                    @Override
                    public void onDenied() {
                        // Same steps as onSuccess, so permission denial does not block login.
                        deviceId = AppUtils.getDeviceIdentifier();
                        uDeviceToken = AppUtils.getPushToken();
                        String deviceToken = "deviceToken:" + deviceId + ",udeviceToken:" + uDeviceToken;
                        loginButton.setEnabled(false);
                        presenter.performLogin(
                                mobileEdit.getText().toString(),
                                securityEdit.getText().toString(),
                                deviceId, uDeviceToken, "1", "1"
                        );
                    }
                },
                Manifest.permission.READ_PHONE_STATE
        );
    }

    private ImageView topImageView;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.statusBarDarkFont(true).init();
    }

    public KeyboardRelativeLayout keyboardLayout;
    public EditText mobileEdit;
    public EditText securityEdit;
    public TextView inviteText;
    public Button loginButton;
    public LinearLayout agreementLayout;
    public AppCompatCheckBox agreementCheckBox;
    private DoubleButtonDialog certificationDialog;
    public TextView agreementText;
    public TextView privacyText;
    /**
     * Holds at most one resend countdown; showLoginError cancels it before replacing it, and
     * onDestroy stops it.
     */
    private CodeCountDownTimer countDownTimer;
    private ApplyDialog captchaDialog;

    private String uDeviceToken;
    private LoginPresenter presenter;
    private String toPageName;
    /**
     * True while the top image has its normal zero margin, that is, the keyboard-hidden layout;
     * false while it is shifted up.
     */
    private boolean layoutShifted = true; // 用于跟踪布局位置
    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initPresenters() {
        presenter = new LoginPresenter(this);
        // The activity's class name is handed to the presenter as its token before the presenter
        // is attached.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void initViews() {
        keyboardLayout = findViewById(R.id.rlContainer);
        mobileEdit = findViewById(R.id.edit_mobile);
        loginButton = findViewById(R.id.loginBtn);
        topImageView = findViewById(R.id.imageLoginTop);
        securityEdit = findViewById(R.id.edit_security);
        inviteText = findViewById(R.id.tvActionInvite);
        agreementLayout = findViewById(R.id.llRegistrationAgreement);
        agreementCheckBox = findViewById(R.id.cbRegistrationAgreement);
        agreementText = findViewById(R.id.tvRegistrationAgreement);
        privacyText = findViewById(R.id.tvRegistratioPrivacyPrivacy);

        // All four clickable views share this activity's onClick, which tells them apart by view
        // id.
        loginButton.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The target page name is read once here; it decides the route after a successful
            // login and is copied into the coupon event.
            toPageName = intent.getStringExtra("toPageName");
        }
        securityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Submitting from the code field, either by that action id or by IME_NULL (as for
                // a hardware Enter key), runs the same path as tapping the login button.
                if (actionId == R.id.edit_password
                        || actionId == EditorInfo.IME_NULL) {
                    requestPermissionAndLogin();
                    return true;
                }
                return false;
            }
        });
        setupKeyboardListener();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onUserInfoReady() {
        // Refreshes only the push token; the device identifier is read again at login time.
        uDeviceToken = AppUtils.getPushToken();
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showHint(String msg) {
        // 温馨提示
        showMessage(null, msg);
    }

    @Override
    public void showRequestError(String msg) {
        // Re-enabling here undoes the disable from the login request; an open code-confirmation
        // dialog is also closed so it does not linger after a failed request.
        loginButton.setEnabled(true);
        showMessage(null, msg);
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
    }

    @Override
    public void showMobileError(UserState state) {
        showMessage(null, state.getStateValue());
        loginButton.setEnabled(true);
        switch (state) {
            case MOBILE_EMPTY:
            case MOBILE_IRREGULARITY:
            case MOBILE_NOT_ELEVEN:
            case MOBILE_NOT_EXIST:
                break;
        }
    }

    @Override
    public void showPasswordError(UserState state) {
        showMessage(null, state.getStateValue());
        loginButton.setEnabled(true);
        switch (state) {
            case PASSWORD_EMPTY:
            case PASSWORD_ERROR:
                break;
        }
    }

    @Override
    public void showLoginError(String msg) {
        loginButton.setEnabled(true);
        // The phone field stays locked for the countdown so the number cannot change while a code
        // is pending; CodeCountDownTimer.onFinish unlocks it.
        mobileEdit.setEnabled(false); // 禁用手机号
        showMessage(null, msg);
        // Any running timer is cancelled first, otherwise two timers would both write to the
        // resend label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60 * 1000 ms total with 1000 ms ticks gives one label update per second for a minute.
        countDownTimer = new CodeCountDownTimer(inviteText, 60 * 1000, 1000);
        countDownTimer.start();
    }

    @Override
    public void showTip(String message) {
        loginButton.setEnabled(true);
        showMessage(null, message);
        // Success path: a login event is broadcast on the default EventBus so other screens can
        // refresh.
        EventBus.getDefault().post(EventBusType.LGOIN);

        AnswerRecordDao recordDao = new AnswerRecordDao(AppUtils.getAppContext());
        String userCode = recordDao.getLoginUserCode();
        // The analytics sign-in uses the user code stored locally by AnswerRecordDao for the
        // logged-in user.
        MobclickAgent.onProfileSignIn(userCode);

        // The Handler binds to the calling thread's looper, so the navigation below runs on that
        // thread about 1000 ms after the message is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the caller asked for that main activity (by full or simple name), it is opened
                // through a VIEW intent with a deep-link URI; any other target just finishes.
                if ("com.gardavio.eng100.teacher.pro.main.view.MainActivity".equals(toPageName) || "MainActivity".equals(toPageName)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    String ts = "exampleapp://app.example:8888/main";
                    Uri content_url = Uri.parse(ts);
                    intent.setData(content_url);
                    startActivity(intent);
                    LoginActivity.this.finish();
                } else {
                    LoginActivity.this.finish();
                }
            }
        }, 1000);
    }

    @Override
    public void showCodeSent(String message) {
        showMessage(null, message);
        loginButton.setEnabled(true);
        // A new dialog is built on each call; its apply action asks the presenter to redo the
        // device change for the current phone number with the stored device values.
        captchaDialog = new ApplyDialog(this, new ApplyDialog.ApplyListener() {
            @Override
            public void onApply() {

                presenter.replayChangeDevice(mobileEdit.getText().toString(), deviceId, uDeviceToken);
            }
        });
        captchaDialog.show();
    }

    @Override
    public void showCountdown(String msg) {
        // Adds the two-button dialog through a fragment transaction under the tag
        // "backwindowdialog"; the bundle keys set its title, body, button labels and the
        // highlighted right button.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        certificationDialog = new DoubleButtonDialog();
        Bundle b = new Bundle();
        b.putString("Title", "提示");
        b.putString("Content", "你还没有认证教师资格，请先认证。");
        b.putString("ActionLeft", "取消");
        b.putString("ActionRight", "去认证");
        b.putString("BtnHightLight", "Right");
        b.putInt("ShowBtn", 0);
        certificationDialog.setArguments(b);
        ft.add(certificationDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
        // The listener's onStop opens the certification prompt screen; onStart takes no action.
        certificationDialog.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStart() {

            }
            @Override
            public void onStop() {
                Intent intent = new Intent(activity, CertificationPromptActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showAlertImage(String url) {
        if (!TextUtils.isEmpty(url)) {

            // 显示优惠券弹框
            EventActionCoupon event = new EventActionCoupon();
            event.couponDialogImgUrl = url;
            event.fromPageName = getClass().getSimpleName();
            event.toPageName = toPageName;
            // Posted as sticky so a subscriber that registers later still receives the latest
            // coupon event.
            EventBus.getDefault().postSticky(event);
        }
    }

    @Override
    public void onBackPressed() {
        // If statusCallback reports the back press as handled, nothing else runs.
        if (statusCallback != null && statusCallback.isBackHandled()) return;

        // With no fragment back stack the activity handles back normally; otherwise only the top
        // fragment entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Whichever input field holds focus has its keyboard hidden before the click is handled.
        View focus = getCurrentFocus();
        if (focus == mobileEdit) {
            KeyboardUtils.hideKeyboard(activity, mobileEdit);
        } else if (focus == securityEdit) {
            KeyboardUtils.hideKeyboard(activity, securityEdit);
        }

        int id = view.getId();
        // The resend text asks the presenter for a login code for the number typed so far, with no
        // check made here.
        if (id == R.id.tvActionInvite) {
            String phone = mobileEdit.getText().toString();
            presenter.sendLoginCode(phone);
        } else if (id == R.id.tvRegistrationAgreement) {
            // Both agreement links open the same web screen, differing only in the id query
            // parameter and the title.
            String url = ApiUrls.withBaseUrl("/AgreeMent/Index/?id=1");
            Intent intent = new Intent(activity, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "使用服务协议");
            startActivity(intent);
        } else if (id == R.id.tvRegistratioPrivacyPrivacy) {
            String url = ApiUrls.withBaseUrl("/AgreeMent/Index/?id=2");
            Intent intent = new Intent(activity, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        } else if (id == R.id.loginBtn) {
            requestPermissionAndLogin();
        }
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            // onFinish is called directly so the resend text, phone field and label are restored,
            // then cancel stops any further ticks.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Counts down the resend delay, disabling the outer inviteText at construction and re-enabling
     * it and the phone field when finished.
     */
    public class CodeCountDownTimer extends CountDownTimer {
        private TextView resendText;

        public CodeCountDownTimer(TextView resend, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.resendText = resend;
            // This disables the activity's inviteText field, not the resend view passed in; in
            // this activity both refer to the same view.
            if (null != inviteText) {
                inviteText.setEnabled(false);//倒计时时重新获取不可用
            }
        }

        @Override
        public void onFinish() {
            // The null check is on inviteText, while the label reset writes to resendText, so both
            // must be set before finish runs.
            if (null != inviteText) {
                inviteText.setEnabled(true);//重新获取可用
                mobileEdit.setEnabled(true); // 启用手机号
                resendText.setText("发送验证码");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != resendText) {
                StringBuilder ssb = new StringBuilder();
                // Integer division truncates, so 45200 ms left shows "45秒后重试".
                ssb.append(String.valueOf(millisUntilFinished / 1000)).append("秒后重试");
                resendText.setText(ssb.toString());
            }
        }
    }
}
