/*
 * Edits a class's name and sends it through ClassSettingPresenter. initContent reads the class id,
 * name, grade and code from the intent and shows the name without a trailing "班", limiting input
 * to 7 characters with the invalid-character and emoji filters. The finish button adds back
 * exactly one "班" and calls updateClassItem with type 2. When the presenter answers through
 * showModifyItem, the returned text becomes the class name, and one second later a sticky
 * GradeClassEvent for page 3 is posted before the screen goes back. Failures only show a toast.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.GradeClassEvent;

import app.util.KeyboardUtils;
import app.util.TextInputFilters;
import app.homework.presenter.ClassSettingPresenter;
import app.homework.view.HomeworkModifyView;

import org.greenrobot.eventbus.EventBus;

public class EditPageActivity extends BaseActivity implements HomeworkModifyView {
    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitleView;
    private ConstraintLayout backButtonLayout;
    private LinearLayout editContainer;
    private EditText classNameEdit;
    private Button finishButton;

    private String classId;
    private String className;
    private String gradeStr;
    private String classCode;

    /**
     * Its token is this class's name.
     */
    private ClassSettingPresenter presenter;

    @Override
    public void initPresenters() {
        presenter = new ClassSettingPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_page;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        editContainer = findViewById(R.id.llEditContainer);
        classNameEdit = findViewById(R.id.editClassName);
        finishButton = findViewById(R.id.btnFinishUpdate);

        backButtonLayout.setOnClickListener(this);
        editContainer.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (null != intent) {
            classId = intent.getStringExtra("ID");
            className = intent.getStringExtra("ClassStr");
            gradeStr = intent.getStringExtra("GradeStr");
            classCode = intent.getStringExtra("ClassCode");
        }

        toolbarTitleView.setText("班级名称");
        // The suffix is hidden while editing. For example, "一班" shows "一" in the field, and a name
        // without the suffix is shown as is.
        if (className.endsWith("班")) {
            String className_show = className.substring(0, className.length() - 1);
            classNameEdit.setText(className_show);
        } else {
            classNameEdit.setText(className);
        }
        // The 7-character cap applies to the text without the suffix, so the name sent on finish
        // is at most 8 characters once "班" is added back.
        classNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7),
                TextInputFilters.createInvalidCharFilter(),
                TextInputFilters.createEmojiFilter()});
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

    @Override
    public void showModifyItem(int type, String tips) {
        // The presenter's text replaces the name read from the intent, and the event below carries
        // this new value.
        className = tips;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GradeClassEvent event = new GradeClassEvent();
                event.setClassCode(classCode);
                event.setClassStr(className);
                event.setGradeStr(gradeStr);
                // Posted sticky, so a subscriber that registers after this screen closes still
                // receives the grade, class name, code and page 3.
                event.setPage(3);
                EventBus.getDefault().postSticky(event);
                onBackPressed();
            }
        }, 1000);
    }

    @Override
    public void showModifyState(String errMsg) {

    }

    @Override
    public void showModifySuccess(String result) {

    }

    /**
     * Only a toast is shown. The screen stays open with the typed text, so the user can edit and
     * send again.
     */
    @Override
    public void showModifyError(String errMsg) {
        showToast2(errMsg);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llEditContainer) {
            // Tapping anywhere in the container shows the keyboard and makes the field focusable,
            // so touches inside it can focus it.
            KeyboardUtils.showKeyboard(activity, classNameEdit);
            classNameEdit.setFocusable(true);
            classNameEdit.setFocusableInTouchMode(true);
        } else if (id == R.id.btnFinishUpdate) {
            // 教师修改班级信息
            String classStr = classNameEdit.getText().toString();
            // Strips one trailing "班" and then always appends one, so "二班" and "二" both become
            // "二班". An empty field becomes just "班".
            if (classStr.endsWith("班")) {
                classStr = classStr.substring(0, classStr.length() - 1);
            }
            classStr += "班";
            presenter.updateClassItem(2, userId, deviceId, classStr, gradeStr, classCode);
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }
}
