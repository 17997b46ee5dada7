/*
 * Lets the user pick one of three grades, each opening the gallery screen with that grade number
 * and the current activity code. Once user info is ready, it asks the presenter to check and load
 * the activity, reads the stored user record, and may show a user-info dialog whose closing also
 * closes this screen. Presenter results either show a grey overlay with a prompt or hide it, and
 * always write the message into the countdown label.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.ui.BaseActivity;


import app.answer.db.AnswerRecordDao;
import app.common.widget.listener.Lifecycle2;
import app.game.listener.SubmitResultView;
import app.game.presenter.ActivityPresenter;
import app.game.ui.GameConstants;
import app.game.ui.UserInfoDialog;
import app.util.AppUtils;
import app.util.SharedPrefsUtils;

import com.gyf.immersionbar.ImmersionBar;
import androidx.fragment.app.FragmentTransaction;

public class GameGradeActivity extends BaseActivity implements SubmitResultView {

    private LinearLayout containerBackLayout;
    private TextView promptView;
    private RelativeLayout classOneLayout;
    private RelativeLayout classTwoLayout;
    private RelativeLayout classThreeLayout;
    private View greyBackgroundView;
    private TextView countDownView;
    private UserInfo userInfo;

    private ActivityPresenter presenter;
    private String activityCode;

    @Override
    public void initPresenters() {
        presenter = new ActivityPresenter(this);
        // Tags the presenter with this class's simple name, "GameGradeActivity".
        presenter.setToken(getClass().getSimpleName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_class;
    }

    @Override
    public void initViews() {
        containerBackLayout = findViewById(R.id.llContainerBack);
        promptView = findViewById(R.id.tvPromptMessageg);
        classOneLayout = findViewById(R.id.rlClassOne);
        classTwoLayout = findViewById(R.id.rlClassTwo);
        classThreeLayout = findViewById(R.id.rlClassThree);
        greyBackgroundView = findViewById(R.id.viewGreyBackground);
        countDownView = findViewById(R.id.tvDefaultCountDown);

        // All five views send clicks to this activity's onClick, which branches on the view id.
        classOneLayout.setOnClickListener(this);
        classTwoLayout.setOnClickListener(this);
        classThreeLayout.setOnClickListener(this);
        containerBackLayout.setOnClickListener(this);
        greyBackgroundView.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        statusBarConfig.barColor(R.color.translate).navigationBarColor(R.color.white).init();
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) containerBackLayout.getLayoutParams();
        // Moves the back row down by the status bar height so it is not drawn under the status
        // bar; requestLayout applies the changed params.
        lp.topMargin = ImmersionBar.getStatusBarHeight(this);
        containerBackLayout.requestLayout();

        Intent data = getIntent();
        // getStringExtra returns null when the extra is absent, so activityCode can stay null
        // until showResult supplies one.
        if (data != null)
            activityCode = data.getStringExtra("ActivityCode");
    }

    @Override
    public void onUserInfoReady() {

        // userId and deviceId are not declared here, so they come from BaseActivity.
        presenter.checkAndLoadActivity(userId, activityCode, deviceId);
        
        AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
        userInfo = dao.getUserInfoByCode(userId);

        // The flag is stored per user by appending userId to the key, and defaults to true, so the
        // dialog shows until something stores false for that user.
        boolean updateInfo = SharedPrefsUtils.getBooleanPreference(GameConstants.gameNameKey, GameConstants.updateUserInfoKey.concat(userId), true);
        if (updateInfo) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            UserInfoDialog userInfoDialog = new UserInfoDialog();
            Bundle bundle = new Bundle();
            bundle.putString("UserCode", userId);
            bundle.putString("DeviceToken", deviceId);
            bundle.putString("ActivityCode", activityCode);
            bundle.putString("UserName", userInfo.getRealName());
            bundle.putInt("Gender", userInfo.getGender());
            bundle.putString("SchoolName", userInfo.getSchoolName());
            bundle.putString("GradeName", userInfo.getGrade());
            userInfoDialog.setArguments(bundle);
            fragmentTransaction.add(userInfoDialog, "userInfoInputDialog");
            // commitAllowingStateLoss still commits after the activity's state is saved, but the
            // transaction can be lost if that state is later restored.
            fragmentTransaction.commitAllowingStateLoss();
            // A commit only schedules the transaction, so the listener is in place before the
            // dialog runs.
            userInfoDialog.setOnActionEventListener(new Lifecycle2() {

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    // When the dialog stops, this screen finishes as well.
                    finish();
                }
            });
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showResult(String code, String message, String pic, String activityCode) {
        // The activity code from the result replaces the one from the intent and is passed on by
        // later grade clicks.
        this.activityCode = activityCode;
        // "0" and "-1" show the overlay and prompt, "1" hides them, and any other code leaves
        // their visibility as it was.
        if ("0".equals(code)) {
            greyBackgroundView.setVisibility(View.VISIBLE);
            promptView.setVisibility(View.VISIBLE);
            promptView.setText(message);
        } else if ("1".equals(code)) {
            greyBackgroundView.setVisibility(View.GONE);
            promptView.setVisibility(View.GONE);
        } else if ("-1".equals(code)) {
            greyBackgroundView.setVisibility(View.VISIBLE);
            promptView.setVisibility(View.VISIBLE);
            promptView.setText(message);
        }
        // For the message "Ends soon" the label reads " Ends soon" followed by an ideographic
        // space (U+3000).
        countDownView.setText(" ".concat(message).concat("\u3000"));
        // Measuring with UNSPECIFIED specs lets the label size itself to the whole text.
        int specs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        countDownView.measure(specs, specs);
    }

    @Override
    public void showToast(String message) {
        showMessage(null, message);
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this method dispatches on the id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id == R.id.viewGreyBackground) {
            // The overlay only swallows clicks.
        } else {
            // Only the three grade layouts reach this branch, so Grade is always 1, 2 or 3.
            Intent intent = new Intent(this, GameGalleryActivity.class);
            if (id == R.id.rlClassOne) {
                intent.putExtra("Grade", 1);
            } else if (id == R.id.rlClassTwo) {
                intent.putExtra("Grade", 2);
            } else if (id == R.id.rlClassThree) {
                intent.putExtra("Grade", 3);
            }
            // activityCode may still be null if neither the intent nor a result has set it.
            intent.putExtra("ActivityCode", activityCode);
            startActivity(intent);
        }
    }

    @Override
    public void showLoading() {
        // Loading display is delegated to the base class's second loading variant.
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }
}
