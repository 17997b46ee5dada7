/*
 * Drives one screen that either registers a new account or resets a password, chosen by the "Type"
 * argument, and receives the AccountView callbacks that its presenter reports back through. The
 * host calls onViewInflated to bind views and click listeners, initListeners to read the arguments
 * and set up the mode, and initPresenters to create and attach the AccountPresenter; clicks then
 * route through onClick to the presenter. The register button is disabled while a request is
 * pending, and each view callback re-enables it. On success a sticky EventBus event is posted and
 * the screen closes after one second, while a successful code request starts a 60-second countdown
 * on the send-code text.
 */
package app.account.view.dialog;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.umeng.message.IUmengCallback;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.LoginEchoEvent;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.view.KeyboardRelativeLayout;

import app.config.ApiUrls;
import app.ui.dialog.AppFragment;
import app.account.presenter.AccountPresenter;
import app.account.view.AccountView;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

public class RegisterFragment extends AppFragment implements AccountView {

    /**
     * 类型：0注册，1重置密码
     */
    private int type;

    /**
     * Created in initPresenters; every submit and code request goes through it, so initPresenters
     * must have run before any click is handled.
     */
    private AccountPresenter presenter;

    /**
     * Read from the "toPageName" argument and used only as the destination in the coupon event
     * posted by showAlertImage.
     */
    private String targetPageName;
    /**
     * Kept so onDestroyView can cancel it; a new timer replaces it on every successful code send.
     */
    private VerifyCodeTimer countDownTimer;

    /**
     * Mirrors the logo's current visibility so the keyboard listener only touches the view on a
     * real shown-to-hidden or hidden-to-shown change.
     */
    private boolean logoVisible = true;

    /**
     * Starts null; set asynchronously in onDataLoaded once the push agent enables, and read again
     * from AppUtils just before registering.
     */
    private String deviceToken;

    //region 组件
    public KeyboardRelativeLayout keyboardLayout;
    public ConstraintLayout toolbarLayout;
    public TextView toolbarTitle;
    public ConstraintLayout backButtonLayout;
    public ImageView logoImage;
    // region 用户名
    public TextInputLayout mobileLayout;
    public TextInputEditText mobileEdit;
    public TextView phoneFlagText;
    // end 用户名

    // region 验证码
    public TextInputLayout securityLayout;
    public TextInputEditText securityEdit;
    public TextView inviteText;
    // end 验证码

    // region 密码
    public TextInputLayout passwordLayout;
    public TextInputEditText passwordEdit;
    // end 密码

    // region 协议
    public AppCompatCheckBox agreementCheckBox;
    public TextView agreementText;
    // end 协议
    public Button registerButton;
    // end 组件

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * Every setup method dereferences these fields without null checks, so this must run before
     * initListeners. All four clickable views share onClick, which dispatches on the view id.
     */
    @Override
    public void onViewInflated(View view) {
        /* 组件初始 */
        keyboardLayout = view.findViewById(R.id.rlContainer);

        toolbarLayout = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        backButtonLayout = view.findViewById(R.id.cons_toolbar_Back);

        logoImage = view.findViewById(R.id.image_register_logo);
        mobileLayout = view.findViewById(R.id.input_layout_mobile);
        mobileEdit = view.findViewById(R.id.edit_mobile);

        securityLayout = view.findViewById(R.id.input_layout_security);
        securityEdit = view.findViewById(R.id.edit_security);

        passwordLayout = view.findViewById(R.id.input_layout_password);
        passwordEdit = view.findViewById(R.id.edit_password);

        agreementCheckBox = view.findViewById(R.id.cbRegistrationAgreement);
        agreementText = view.findViewById(R.id.tvRegistrationAgreement);

        registerButton = view.findViewById(R.id.registerBtn);

        phoneFlagText = view.findViewById(R.id.tv_phone_flag);
        inviteText = view.findViewById(R.id.tvActionInvite);

        registerButton.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // With no arguments or no "Type" key the mode stays 0 (register); any other value is
        // treated as password reset throughout the class.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("Type", 0);
            targetPageName = args.getString("toPageName");
        }
        updateToolbarForMode();

        setupInputFields();
        setupKeyboardListener();

        // Only registration requires the agreement; in reset mode it is hidden and resetPassword
        // never checks it.
        if (type == 0) {
            agreementCheckBox.setVisibility(View.VISIBLE);
            agreementText.setVisibility(View.VISIBLE);
        } else {
            agreementCheckBox.setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and button label for the current mode, so type must already be read from the
     * arguments.
     */
    private void updateToolbarForMode() {
        toolbarLayout.setVisibility(View.VISIBLE);
        backButtonLayout.setVisibility(View.VISIBLE);
        if (type == 0) {
            toolbarTitle.setText("注册");
            registerButton.setText("注册");
        } else {
            toolbarTitle.setText("找回密码");
            registerButton.setText("确定");
        }
    }

    @Override
    public void onDataLoaded() {
        // The token is captured only when enabling succeeds; on failure deviceToken keeps its
        // previous value.
        AppUtils.getPushAgent().enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                deviceToken = AppUtils.getPushToken();
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void showRetryView() {

    }

    // Hides the logo while the soft keyboard is shown
    private void setupKeyboardListener() {
        // Hides the logo while the keyboard is showing and shows it again when the keyboard
        // closes, so the form has more room.
        keyboardLayout.setKeyboardListener(activity, new KeyboardRelativeLayout.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShowing, int keyboardHeight) {
                if (isShowing) {
                    if (logoVisible) {
                        logoVisible = false;
                        if (logoImage != null) {
                            logoImage.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (!logoVisible) {
                        logoVisible = true;
                        if (logoImage != null) {
                            logoImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private void setupInputFields() {
        // Clear user name SetHint
        mobileLayout.setCounterEnabled(false);
        mobileLayout.setErrorEnabled(false);
        mobileLayout.setHintEnabled(false);

        securityLayout.setHintEnabled(false);

        passwordLayout.setPasswordVisibilityToggleEnabled(true);
        passwordLayout.setPasswordVisibilityToggleDrawable(R.drawable.selector_password_watch);
        passwordLayout.setHintEnabled(false);

        // Done on the password field only hides the keyboard and does not submit; returning true
        // consumes that action, and every other action falls through to default handling.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (passwordEdit != null) {
                        KeyboardUtils.hideKeyboard(activity, passwordEdit);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initPresenters() {
        presenter = new AccountPresenter(activity);
        // The presenter is tagged with this class's full name before it is attached.
        presenter.setToken(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    private void registerAccount() {
        String userName = mobileEdit.getText().toString();
        String securityCode = securityEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Disabled first so repeated taps cannot send twice; each early return below re-enables
        // it, and on the presenter path a later AccountView callback does.
        registerButton.setEnabled(false);

        if (!agreementCheckBox.isChecked()) {
            registerButton.setEnabled(true);
            showMessage(null, "请同意《使用协议》");
            return;
        }

        // Registration goes ahead only with a non-empty localIp; the two trailing arguments are
        // always empty strings here.
        if (!TextUtils.isEmpty(localIp)) {
            presenter.register(userName, securityCode, password, localIp, deviceToken, "", "");
        } else {
            registerButton.setEnabled(true);
            showMessage(null, "您没有通过获取电话权限，无法正常注册！");
        }
    }

    /**
     * Unlike registerAccount, this applies no agreement or localIp check and sends whatever
     * localIp currently holds; the button stays disabled until a presenter callback re-enables it.
     */
    private void resetPassword() {
        String userName = mobileEdit.getText().toString();
        String securityCode = securityEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        registerButton.setEnabled(false);
        presenter.resetPassword(userName, securityCode, password, localIp);
    }

    // region AccountView

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showMobileError(UserState state) {
        showMessage(null, state.getStateValue());
        // Only MOBILE_EMPTY and MOBILE_IRREGULARITY re-enable the button; any other state shows
        // its message and leaves the button as it was. An irregular number also clears the field's
        // composing text.
        switch (state) {
            case MOBILE_EMPTY:
                registerButton.setEnabled(true);
                break;
            case MOBILE_IRREGULARITY:
                registerButton.setEnabled(true);
                mobileEdit.clearComposingText();
                break;
            default:
                break;
        }
    }

    @Override
    public void showPasswordError(UserState state) {
        registerButton.setEnabled(true);
        showMessage(null, state.getStateValue());
    }

    @Override
    public void showVerificationState(UserState state) {
        registerButton.setEnabled(true);
        showMessage(null, state.getStateValue());
        // Every verification state re-enables the button, but only VERIFICATION_SEND_SUCCESS
        // starts a countdown of 60000 ms ticking every 1000 ms, which keeps the send-code text
        // disabled until it ends.
        if (UserState.VERIFICATION_SEND_SUCCESS.equals(state)) {
            countDownTimer = new VerifyCodeTimer(inviteText, 60000, 1000);
            countDownTimer.start();
        }
    }

    @Override
    public void showPasswordState(UserState state) {
        // Re-enables the button and shows no message.
        registerButton.setEnabled(true);
    }

    @Override
    public void showSuccessMessage(String msg) {
        registerButton.setEnabled(true);
        showMessage(null, msg);
        // Register mode posts the LGOIN constant; reset mode posts the entered mobile and new
        // password as a LoginEchoEvent. Both are sticky, so subscribers registered later still
        // receive them.
        if (type == 0) {
            EventBus.getDefault().postSticky(EventBusType.LGOIN);
        } else {
            String mobile = mobileEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            LoginEchoEvent loginEchoEvent = new LoginEchoEvent(mobile, password);
            EventBus.getDefault().postSticky(loginEchoEvent);
        }
        // After 1000 ms register mode finishes the whole activity, while reset mode only goes back
        // one step.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    activity.finish();
                } else {
                    activity.onBackPressed();
                }
            }
        }, 1000);

    }

    @Override
    public void showErrorMessage(String msg) {
        registerButton.setEnabled(true);
        showMessage(null, msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden before going back so it does not stay open over the previous
        // screen.
        if (id == R.id.cons_toolbar_Back) {
            if (passwordEdit != null) {
                KeyboardUtils.hideKeyboard(activity, passwordEdit);
            }
            activity.onBackPressed();
        } else if (id == R.id.tvRegistrationAgreement) {
            // Opens the agreement page in LoadWebActivity, passing the URL built from the base
            // address and the page title.
            String url = ApiUrls.withBaseUrl("/System/AgreeMent");
            Intent intent = new Intent(activity, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "使用协议");
            startActivity(intent);
        } else if (id == R.id.tvActionInvite) {
            // Sends only the mobile text; the countdown starts later, and only if the presenter
            // reports VERIFICATION_SEND_SUCCESS.
            String mobile = mobileEdit.getText().toString();
            presenter.requestEncryptionParams(mobile);
        } else if (id == R.id.registerBtn) {
            // Both callbacks take the same path, so submission goes ahead whether READ_PHONE_STATE
            // is granted or denied. In register mode localIp and deviceToken are refreshed first,
            // because registerAccount checks localIp.
            PermissionHelper.requestMissingPermissions(activity, 3, new PermissionHelper.PermissionCallback() {
                @Override
                public void onDenied() {
                    if (type == 0) {
                        localIp = AppUtils.getDeviceIdentifier();
                        deviceToken = AppUtils.getPushToken();
                        registerAccount();
                    } else {
                        resetPassword();
                    }
                }

                @Override
                public void onSuccess() {
                    if (type == 0) {
                        localIp = AppUtils.getDeviceIdentifier();
                        deviceToken = AppUtils.getPushToken();
                        registerAccount();
                    } else {
                        resetPassword();
                    }
                }
            }, Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    public void showAlertImage(String url) {
        // A null or empty url posts nothing; otherwise a sticky coupon event names this class's
        // simple name as the source and targetPageName as the destination.
        if (!TextUtils.isEmpty(url)) {
            EventActionCoupon eventActionCoupon = new EventActionCoupon();
            eventActionCoupon.fromPageName = this.getClass().getSimpleName();
            eventActionCoupon.toPageName = targetPageName;
            eventActionCoupon.couponDialogImgUrl = url;
            EventBus.getDefault().postSticky(eventActionCoupon);
        }
    }

    /**
     * Countdown that shows the remaining seconds on a TextView and keeps the fragment's send-code
     * text disabled until it finishes.
     */
    public class VerifyCodeTimer extends CountDownTimer {

        private TextView inviteText;

        /**
         * Disables the fragment's inviteText rather than the text passed in; in this file they are
         * the same view, since showVerificationState passes inviteText.
         */
        public VerifyCodeTimer(TextView text, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.inviteText = text;
            if (RegisterFragment.this.inviteText != null) {
                RegisterFragment.this.inviteText.setEnabled(false);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (inviteText != null) {
                // Integer division truncates, so 4500 ms remaining shows "4" followed by the retry
                // suffix.
                inviteText.setText(String.valueOf(millisUntilFinished / 1000)
                        .concat("秒后重试"));
            }
        }

        @Override
        public void onFinish() {
            // Re-enables the fragment's send-code text and resets the passed view's label to the
            // send-code prompt.
            if (RegisterFragment.this.inviteText != null) {
                RegisterFragment.this.inviteText.setEnabled(true);
                inviteText.setText("发送验证码");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops later ticks from writing to views that are being torn down; nulling
        // lets a rebuilt view start with no timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
