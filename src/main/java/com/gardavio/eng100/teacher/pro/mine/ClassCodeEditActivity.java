/*
 * Lets a teacher enter a class code or an activation code and submits it through ProfilePresenter.
 * initContent reads a prefilled class code, a book code and the "from" mode from the intent, and
 * onUserInfoReady puts the class code into the input. A save tap disables the button and calls the
 * presenter with type 5. Each presenter callback enables the button again, and the success
 * callbacks update the local teacher record, post an EventBus event and close the screen.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventActivateCode;
import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;

import app.answer.db.TeacherRecordUpdater;
import app.util.KeyboardUtils;
import app.util.AppUtils;
import teacher.presenter.ProfilePresenter;
import g.s.a.e.b.d.order.ReviewView;

import org.greenrobot.eventbus.EventBus;

public class ClassCodeEditActivity extends BaseActivity implements ReviewView {
    public ConstraintLayout toolbarLayout;
    public ConstraintLayout backLayout;
    public TextView titleView;

    public EditText codeEdit;
    public Button saveButton;

    // 0: 输入班级码,1:激活激活码
    private int fromType;

    private ProfilePresenter classCodePresenter;

    private String classCode;
    /**
     * The book code from the intent is used only in activation mode (fromType 1), where it is
     * passed to joinActivityBook.
     */
    private String bookCode;

    @Override
    public void initPresenters() {
        classCodePresenter = new ProfilePresenter(activity);
        classCodePresenter.setToken(getClass().getName());
        attachPresenter(classCodePresenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // With no class code in the intent, the input stays empty.
        if (!TextUtils.isEmpty(classCode)) {
            codeEdit.setText(classCode);
        }
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);

        codeEdit = findViewById(R.id.editClassCode);
        saveButton = findViewById(R.id.btnActionSave);

        backLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        backLayout.setVisibility(View.VISIBLE);
        titleView.setText("班级码/激活码");

        setupStatusBarTranslucent(true);

        Intent intent = getIntent();
        if (intent != null) {
            String code = intent.getStringExtra("ClassCode");
            String bCode = intent.getStringExtra("BookCode");

            if (!TextUtils.isEmpty(code)) {
                classCode = code;
            }

            if (!TextUtils.isEmpty(bCode)) {
                bookCode = bCode;
            }

            // When the "from" extra is missing, the mode defaults to 0, class-code entry.
            fromType = intent.getIntExtra("from", 0);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void initConfig() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_class_code;
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onBackPressed() {
        // Every exit passes through here, the success callbacks included, so the soft keyboard is
        // always hidden from the input before the screen closes.
        KeyboardUtils.hideKeyboard(activity, codeEdit);
        super.onBackPressed();
    }

    @Override
    public void showSaved(int type) {
        // Only type 5, the value onClick sends to the presenter, stores the code and posts the
        // event; for any other type the button is just enabled again.
        if (type == 5) {
            String sCode = codeEdit.getText().toString().trim();

            // 更新用户本地班级码信息
            TeacherRecordUpdater updater = new TeacherRecordUpdater(AppUtils.getAppContext());
            // userId comes from the base activity. The stored code is the trimmed text of the
            // input, not a value returned by the server.
            updater.updateClassCode(userId, sCode);

            EventBusDateSource source = new EventBusDateSource();
            source.setType(type);
            source.setSourceStr(sCode);
            EventBus.getDefault().post(source);
            onBackPressed();
        }

        saveButton.setEnabled(true);
    }

    @Override
    public void showJoinSucceeded(String msg) {
        EventBus.getDefault().post(new EventActivateCode());
        saveButton.setEnabled(true);
        onBackPressed();
    }

    @Override
    public void showJoinFailed(String msg) {
        showMessage(null, msg);
        saveButton.setEnabled(true);
    }

    @Override
    public void showSaveFailed(int type, String msg) {
        showMessage(null, msg);
        saveButton.setEnabled(true);
    }

    @Override
    public void showClassCodeSaved(String schoolName, String grade, String classStr) {
        String sCode = codeEdit.getText().toString().trim();

        // 更新用户本地班级码信息
        TeacherRecordUpdater updater = new TeacherRecordUpdater(AppUtils.getAppContext());
        // The school, class and grade from the server reply are written to the same local record
        // as the code.
        updater.updateClassCode(userId, sCode);
        updater.updateSchoolName(userId, schoolName);
        updater.updateClassStr(userId, classStr);
        updater.updateGrade(userId, grade);

        // Class-code mode sends the new school, grade and class to subscribers as an
        // EventBusDateSource of type 5. Activation mode posts only EventActivateCode, and any
        // other mode posts nothing.
        if (fromType == 0) {
            EventBusDateSource source = new EventBusDateSource();
            source.setType(5);
            source.setSourceStr(sCode);
            source.setParam(schoolName);
            source.setParam1(grade);
            source.setParam2(classStr);
            EventBus.getDefault().post(source);
        } else if (fromType == 1) {
            EventBus.getDefault().post(new EventActivateCode());
        }
        saveButton.setEnabled(true);

        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.btnActionSave) {
            // The button stays disabled until a presenter callback or the empty-input check
            // enables it again, so a second tap cannot send a duplicate request.
            saveButton.setEnabled(false);

            String sCode = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(sCode)) {
                saveButton.setEnabled(true);

                showMessage(null, "请输入班级码/激活码");
                return;
            }

            // If fromType is neither 0 nor 1, no request is sent and the button stays disabled.
            if (fromType == 0) {
                classCodePresenter.saveClassCode(5, userId, deviceId, sCode);
            } else if (fromType == 1) {
                classCodePresenter.joinActivityBook(5, userId, deviceId, bookCode, sCode);
            }
        } else if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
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
    public void showRetryView() {

    }
}
