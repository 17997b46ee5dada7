/*
 * Edits one teacher profile field or changes the password, chosen by the integer "Type" argument:
 * 2 name, 5 class code, 6 school, 9 change password, 10 forgot password. onViewInflated binds
 * views and routes clicks here, initListeners sets the title and input rules for the type, and
 * initPresenters attaches a profile presenter for field saves and an account presenter for codes
 * and passwords. Presenter callbacks re-enable buttons, update the local teacher record, post an
 * EventBus event and leave the screen. A sixty-second countdown locks the code button after a code
 * is sent.
 */
package app.teacher.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.bean.eventbus.ShowHideKeyBordEvent;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.wh.tlbfb.qv.R;

import app.answer.db.TeacherRecordUpdater;
import app.ui.dialog.AppFragment;
import app.account.presenter.AccountPresenter;
import app.account.view.AccountView;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.TextInputFilters;
import app.util.ToastUtil;
import teacher.presenter.ProfilePresenter;
import g.s.a.e.b.d.order.ReviewView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class ModifyInfoFragment extends AppFragment implements ReviewView , AccountView {

    /**
     * Kind of edit this screen performs, read from "Type". It stays 0 without arguments, so no
     * branch in initListeners or onClick matches.
     */
    private int inputType;
    private ProfilePresenter settingsPresenter;
    /**
     * Value passed as "Content". It prefills the input, and saving is refused while the input
     * still equals it.
     */
    private String originalContent;
    private AccountPresenter modifyPresenter;
    /**
     * Countdown started after a code is sent. onDestroyView cancels it so it stops updating the
     * button once the view is gone.
     */
    private VerifyCodeTimer countDownTimer;
    /**
     * Set only when a code send succeeds. The password button refuses to submit until then, and
     * each new code request clears it first.
     */
    private boolean codeSent;
    public EditText securityEdit;
    public EditText pwdEdit;
    public TextView phoneText;
    public EditText inputEditText;
    public Button securityButton;
    public Button modifyButton;
    public Button modifyPwdButton;
    public RelativeLayout modifyPwdLayout;
    public TextView toolbarTitle;//修改页面标题
    public ConstraintLayout backButtonLayout;
    public ConstraintLayout toolbarLayout;

    @Override
    public void initListeners() {

        //显示返回按钮
        backButtonLayout.setVisibility(View.VISIBLE);
        //获取参数
        Bundle bundle = this.getArguments();
        // Stays empty for types without a branch below, which leaves the toolbar title blank.
        String title = "";
        if (bundle != null) {
            inputType = bundle.getInt("Type");
            originalContent = bundle.getString("Content");
        }

        if (!TextUtils.isEmpty(originalContent)) {
            inputEditText.setText(originalContent);
        }

        // Name: plain text, at most 10 characters, with the invalid-character and emoji filters
        // applied.
        if (inputType == 2) {//姓名
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            title = "姓名";
            inputEditText.setHint("最多可以输入十个字哦");
            inputEditText.setFilters(new InputFilter[]
                    {
                            new InputFilter.LengthFilter(10),
                            TextInputFilters.createInvalidCharFilter(),
                            TextInputFilters.createEmojiFilter()
                    }
            );
        } else if (inputType == 5) {//班级
            // Class code: numeric keyboard and at most 6 characters, without the character filters
            // used for the text fields.
            inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            title = "班级码";
            inputEditText.setHint("最多可以输入六位数字哦");
            inputEditText.setFilters(new InputFilter[]
                    {
                            new InputFilter.LengthFilter(6)
                    }
            );
        } else if (inputType == 6) {//学校

            // School: plain text, at most 20 characters, with the same two character filters as
            // the name.
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            title = "学校";
            inputEditText.setHint("最多可以输入二十个字哦");
            inputEditText.setFilters(new InputFilter[]
                    {
                            new InputFilter.LengthFilter(20),
                            TextInputFilters.createInvalidCharFilter(),
                            TextInputFilters.createEmojiFilter()
                    }
            );
        } else if (inputType == 9) {//修改密码

            // Change password shows the "Mobile" argument as a read-only phone. onClick later
            // reads that text for the code request and the password change. The single-field
            // editor and its button are hidden in favour of the password layout.
            String phone = bundle.getString("Mobile");//获取手机号
            phoneText.setText(phone);
            phoneText.setFocusable(false);
            phoneText.setInputType(InputType.TYPE_NULL);

            inputEditText.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
            modifyPwdLayout.setVisibility(View.VISIBLE);

            title = "修改密码";
        } else if (inputType == 10) {//忘记密码

            // Forgot password shows the same password layout but does not fill in the phone text
            // here.
            inputEditText.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
            modifyPwdLayout.setVisibility(View.VISIBLE);

            title = "忘记密码";
        }

        toolbarTitle.setText(title);

    }

    @Override
    public void initPresenters() {
        // Both presenters get this class name as token and report back through the ReviewView and
        // AccountView callbacks implemented below.
        settingsPresenter = new ProfilePresenter(activity);
        settingsPresenter.setToken(getClass().getName());
        attachPresenter(settingsPresenter, this);

        modifyPresenter = new AccountPresenter(activity);
        modifyPresenter.setToken(getClass().getName());
        attachPresenter(modifyPresenter, this);
    }

    @Override
    public void onViewInflated(View rootView) {//初始化Views

        toolbarTitle = rootView.findViewById(com.gardavio.eng100.teacher.R.id.toolbarTitle);
        toolbarLayout = rootView.findViewById(com.gardavio.eng100.teacher.R.id.toolbar);
        backButtonLayout = rootView.findViewById(com.gardavio.eng100.teacher.R.id.cons_toolbar_Back);
        modifyButton = rootView.findViewById(com.gardavio.eng100.teacher.R.id.btnModify);
        modifyPwdLayout = rootView.findViewById(com.gardavio.eng100.teacher.R.id.rlModifyPWD);
        securityButton = rootView.findViewById(com.gardavio.eng100.teacher.R.id.btnSecurity);
        modifyPwdButton = rootView.findViewById(com.gardavio.eng100.teacher.R.id.btnModifyPWD);
        inputEditText = rootView.findViewById(com.gardavio.eng100.teacher.R.id.editModify);
        pwdEdit = rootView.findViewById(com.gardavio.eng100.teacher.R.id.editPWD);
        securityEdit = rootView.findViewById(com.gardavio.eng100.teacher.R.id.editSecurity);
        phoneText = rootView.findViewById(com.gardavio.eng100.teacher.R.id.tvPhone);

        //按钮点击监听
        modifyButton.setOnClickListener(this);
        // This fragment handles all four clicks, and onClick dispatches them by view id.
        securityButton.setOnClickListener(this);
        modifyPwdButton.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {//布局id

        return com.gardavio.eng100.teacher.R.layout.fragment_modify_info;
    }

    @Override
    public void initData(Bundle bundle) {

    }


    @Override
    public void onClick(View v) {//点击事件
        super.onClick(v);
        int id = v.getId();

        if (id == com.gardavio.eng100.teacher.R.id.btnModify) {//保存修改

            // The checks run in order: empty, emoji, unchanged. Each one shows a message and
            // returns before the button is disabled, so the user can correct the input and retry.
            String content = inputEditText.getText().toString();

            //非空判断
            if (TextUtils.isEmpty(content)) {
                showMessage(null, "不能为空");
                return;
            }

            //特殊字符判断
            if (TextInputFilters.containsEmoji(content)) {
                ToastUtil.showToast("不能包含特殊字符！");
                return;
            }

            //避免重复保存
            if (content.equals(originalContent)) {
                showMessage(null, "没有更改，不许保存！");
                return;
            }

            // The button stays disabled until showSaved or showSaveFailed re-enables it, so a
            // second save cannot start while one is pending.
            modifyButton.setEnabled(false);
            //2：姓名，5：班级码，6：学校
            if (inputType == 5) {
                // inputType travels with the request. showSaved later branches on the same values
                // 2, 5 and 6.
                settingsPresenter.saveClassCode(inputType, deviceInfo, localIp, content);
            } else if (inputType == 2) {
                settingsPresenter.saveRealName(inputType, deviceInfo, localIp, content);
            } else if (inputType == 6) {
                settingsPresenter.updateSchool(inputType, deviceInfo, localIp, content);
            }
        } else if (id == com.gardavio.eng100.teacher.R.id.btnModifyPWD) {//修改密码

            // The password cannot be changed until showVerificationState has reported a successful
            // code send.
            if (!codeSent) {
                showMessage(null, "请先获取验证码！");
                return;
            }

            // The button is disabled before validation, so each failed check below re-enables it
            // before returning.
            modifyPwdButton.setEnabled(false);

            String code = securityEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            String phone = phoneText.getText().toString();
            if (TextUtils.isEmpty(code)) {
                modifyPwdButton.setEnabled(true);
                showMessage(null, "请填写验证码！");
                return;
            }

            if (TextUtils.isEmpty(pwd)) {
                modifyPwdButton.setEnabled(true);
                showMessage(null, "请填写新密码！");
                return;
            }

            // The normal drawable marks the button busy. The success and error callbacks restore
            // the focus drawable.
            modifyPwdButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_normal));

            // Sends the type, phone, new password and code. The result arrives through
            // showSuccessMessage, showErrorMessage or the error callbacks.
            modifyPresenter.changePassword(inputType, deviceInfo, localIp, phone, pwd, code);

        } else if (id == com.gardavio.eng100.teacher.R.id.btnSecurity) {//获取验证码

            // The flag is cleared before requesting, so an earlier success cannot authorise a
            // password change while a new request is pending or after it fails.
            codeSent = false;
            securityButton.setEnabled(false);
            String phone = phoneText.getText().toString();
            // The button stays disabled until showVerificationState or showMobileError re-enables
            // it.
            modifyPresenter.requestEncryptionParams(phone);
        } else if (id == com.gardavio.eng100.teacher.R.id.cons_toolbar_Back) {//返回按钮
            activity.onBackPressed();
        }
    }

    @Override
    public void showSaved(int count) {

        modifyButton.setEnabled(true);
        //2：姓名，5：班级码，6：学校
        if (count == 5 || count == 2 || count == 6) {
            EventBusDateSource dateSource = new EventBusDateSource();
            dateSource.setType(count);

            String content = inputEditText.getText().toString();
            dateSource.setSourceStr(content);

            // Mirrors the new value into the local teacher record under deviceInfo, using the
            // updater that matches the field.
            TeacherRecordUpdater recordUpdater = new TeacherRecordUpdater(AppUtils.getAppContext());
            //更新班级码
            if (count == 5) {
                recordUpdater.updateClassCode(deviceInfo, content);
            } else if (count == 2) {
                recordUpdater.updateRealName(deviceInfo, content);
            } else {
                recordUpdater.updateSchoolName(deviceInfo, content);
            }

            // Subscribers receive the field type and the new text.
            EventBus.getDefault().post(dateSource);

        } else {
            modifyPwdButton.setEnabled(true);
            securityButton.setEnabled(true);
            modifyPwdButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_focus));
        }

        // Leaves the screen in both branches, including the password one.
        activity.onBackPressed();
    }

    @Override
    public void showJoinSucceeded(String errorMessage) {

    }

    @Override
    public void showSaveFailed(int statusCode, String message) {
        // Re-enables all three buttons, whichever request failed, and then shows the returned
        // message.
        modifyButton.setEnabled(true);
        modifyPwdButton.setEnabled(true);
        securityButton.setEnabled(true);
        showMessage(null, message);
    }

    @Override
    public void showJoinFailed(String detail) {
    }

    @Override
    public void showClassCodeSaved(String subject, String paperType, String patternType) {
        // The class-code result carries three extra values. The event holds them as param, param1
        // and param2, and the local record stores them as school name, grade and class string
        // respectively.
        EventBusDateSource dateSource = new EventBusDateSource();
        dateSource.setType(inputType);

        String content = inputEditText.getText().toString();
        dateSource.setSourceStr(content);

        dateSource.setParam(subject);
        dateSource.setParam1(paperType);
        dateSource.setParam2(patternType);

        TeacherRecordUpdater recordUpdater = new TeacherRecordUpdater(AppUtils.getAppContext());
        //更新班级码
        recordUpdater.updateClassCode(deviceInfo, content);
        recordUpdater.updateSchoolName(deviceInfo, subject);
        //年级
        recordUpdater.updateGrade(deviceInfo, paperType);
        //课程类型
        recordUpdater.updateClassStr(deviceInfo, patternType);

        // The event is posted after the record is updated, and then the screen closes.
        EventBus.getDefault().post(dateSource);
        activity.onBackPressed();

    }

    @Override
    public void showAlertImage(String imageUrl) {

    }

    @Override
    public void showPasswordState(UserState state) {

    }

    @Override
    public void showVerificationState(UserState state) {//请求验证码结果
        // The state's text is shown after either case. Any other state leaves the button as it was
        // and only shows the text.
        String msg = state.getStateValue();

        switch (state) {
            case VERIFICATION_SEND_SUCCESS:

                codeSent = true;
                securityButton.setEnabled(false);
                securityButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_normal));
                // 60 * 1000 ms in total with 1000 ms ticks, so the button text counts down roughly
                // once a second until onFinish.
                countDownTimer = new VerifyCodeTimer(securityButton, 60 * 1000, 1000);
                countDownTimer.start();

                break;
            case VERIFICATION_SEND_FAIL:

                securityButton.setEnabled(true);
                securityButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_focus));

                break;
        }

        showMessage(null, msg);
    }

    @Override
    public void showMobileError(UserState userState) {
        // Phone errors free the code button so another number can be tried. Only
        // MOBILE_IRREGULARITY also clears composing text on the phone view.
        showMessage(userState, null);

        securityButton.setEnabled(true);

        modifyPwdButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_focus));

        switch (userState) {
            case MOBILE_IRREGULARITY:

                phoneText.clearComposingText();

                break;
        }
    }

    @Override
    public void showPasswordError(UserState userState) {
        showMessage(userState, null);
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void showSuccessMessage(String message) {

        // On success, the new password from the input is written to the local record before the
        // screen closes.
        showMessage(null, message);
        TeacherRecordUpdater recordUpdater = new TeacherRecordUpdater(AppUtils.getAppContext());
        recordUpdater.updatePassword(deviceInfo, pwdEdit.getText().toString());

        modifyPwdButton.setEnabled(true);
        securityButton.setEnabled(true);

        modifyPwdButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_focus));

        activity.onBackPressed();
    }

    @Override
    public void showErrorMessage(String message) {

        showMessage(null, message);
        // Restores both password buttons to their enabled, focused look so the user can try again.
        modifyPwdButton.setEnabled(true);
        securityButton.setEnabled(true);
        securityButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_focus));
        modifyPwdButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_focus));

    }

    @Override
    public void showLoading() {
        // Delegates to the host activity's loading indicator.
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void onDestroyView() {

        // The timer is cancelled before the view is destroyed, so no tick or finish callback
        // touches the released button. The reference is then nulled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShowHideKeyBord(ShowHideKeyBordEvent event) {
        // Ignores events that arrive before the password field has been bound.
        if (pwdEdit != null) {
            if (event.isHide()) {
                KeyboardUtils.hideKeyboard(activity, pwdEdit);
            } else {
                KeyboardUtils.showKeyboard(activity, pwdEdit);
            }
        }
    }

    //倒计时
    public class VerifyCodeTimer extends CountDownTimer {

        /**
         * Button whose text shows the countdown. onFinish also restyles securityButton directly,
         * which is this same button when the timer is created in showVerificationState.
         */
        private TextView codeButton;

        public VerifyCodeTimer(TextView button, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            codeButton = button;
        }

        @Override
        public void onFinish() {
            // After the full interval the button is enabled again and its label and focus drawable
            // are restored.
            if (codeButton != null) {
                codeButton.setEnabled(true);//重置按钮状态
                securityButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_round_corners_focus));
                codeButton.setText("发送验证码");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated by integer division. For example, 45500 ms left shows
            // 45 followed by the retry text.
            codeButton.setText(String.valueOf(millisUntilFinished / 1000).concat("秒后重试"));
        }
    }
}
