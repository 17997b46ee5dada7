/*
 * Runs the class-settings screen: it shows the grade, class name and class code passed in the
 * launching intent, then lets the teacher change the grade, toggle the class's sync status, open
 * other class screens, or start deletion. Changes go through ClassSettingPresenter, and its
 * results come back through the HomeworkModifyView callbacks at the bottom. Each successful change
 * updates the local fields and views, then posts sticky EventBus events so the previous pages can
 * refresh. Renames made on another screen arrive as a sticky GradeClassEvent with page 3, which is
 * relayed back up as page 2.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.kyleduo.switchbutton.SwitchButton;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassBeanEvent;
import com.wh.teacher.homework.bean.GradeBean;
import com.wh.teacher.homework.bean.GradeClassEvent;
import com.wh.teacher.homework.bean.HomeworkEventBus;

import app.ui.dialog.DoubleButtonDialog;
import app.ui.dialog.SelectListDialog;
import app.common.widget.listener.Lifecycle2;
import app.homework.presenter.ClassSettingPresenter;
import app.homework.view.HomeworkModifyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 班级设置
 */
public class EditGradeClassActivity extends BaseActivity implements HomeworkModifyView {


    private ConstraintLayout backLayout;
    //保存动同步状态
    private String status;
    //年级
    private String gradeStr;
    //分组名
    private String classStr;
    //跳转传递的内容
    private String classCode, classId, shareInfo, schoolName;

    private TextView toolbarTitle;
    private RelativeLayout classCodeLayout, classNameLayout, gradeNameLayout, inviteStuLayout, manageStuLayout;
    private TextView classNameView, classCodeView, gradeView;
    private LinearLayout bottomDeleteLayout;
    private SwitchButton switchButton;
    private ClassSettingPresenter presenter;
    private DoubleButtonDialog windowDialog;
    private SelectListDialog<GradeBean> gradeDialog;
    /**
     * The grade choices for the picker; initContent appends three fixed grades, and the picker's
     * selected index maps straight into this list.
     */
    private List<GradeBean> gradeList = new ArrayList<>();


    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Binds the status-bar setup to the toolbar view so the title bar is laid out against the
        // status bar.
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        classCodeLayout = findViewById(R.id.rlClassCode);
        classNameLayout = findViewById(R.id.rlClassName);
        gradeNameLayout = findViewById(R.id.rlGradeName);
        classNameView = findViewById(R.id.tvClassName);
        classCodeView = findViewById(R.id.tvClassCode);
        gradeView = findViewById(R.id.tvGrade);
        inviteStuLayout = findViewById(R.id.rlInviteStu);
        manageStuLayout = findViewById(R.id.rlManageStu);
        bottomDeleteLayout = findViewById(R.id.llBottomDelete);
        switchButton = findViewById(R.id.switchButton);

        backLayout.setOnClickListener(this);
        bottomDeleteLayout.setOnClickListener(this);
        classNameLayout.setOnClickListener(this);
        gradeNameLayout.setOnClickListener(this);
        inviteStuLayout.setOnClickListener(this);
        manageStuLayout.setOnClickListener(this);
        // The checked-change listener does nothing; the status change is driven by the click
        // listener set just below, which goes through onClick.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        switchButton.setOnClickListener(this);

    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            classId = intent.getStringExtra("ID");
            classCode = intent.getStringExtra("ClassCode");
            classStr = intent.getStringExtra("ClassStr");
            gradeStr = intent.getStringExtra("GradeStr");
            schoolName = intent.getStringExtra("SchoolName");
            shareInfo = intent.getStringExtra("ShareInfo");
            status = intent.getStringExtra("Status");
        }
        //初始化toolbar内容
        toolbarTitle.setText("班级管理");
        // Only the exact string "-1" means off; any other value, null included, shows the switch
        // as on. For example, a missing "Status" extra leaves status null, so the switch starts
        // checked.
        if ("-1".equals(status)) {
            switchButton.setChecked(false);
        } else {
            switchButton.setChecked(true);
        }
        //和需要赋值的内容
        gradeView.setText(gradeStr);
        classNameView.setText(classStr);
        classCodeView.setText(classCode);

        //年级列表
        GradeBean gradeBean1 = new GradeBean();
        gradeBean1.setGrade("高一");
        GradeBean gradeBean2 = new GradeBean();
        gradeBean2.setGrade("高二");
        GradeBean gradeBean3 = new GradeBean();
        gradeBean3.setGrade("高三");
        gradeList.add(gradeBean1);
        gradeList.add(gradeBean2);
        gradeList.add(gradeBean3);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_grade_class;
    }


    @Override
    public void initPresenters() {
        // The presenter is given this class's name as its token before it is attached to the
        // activity's lifecycle.
        presenter = new ClassSettingPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }


    /**
     * 获得选择的位置
     */
    private int getSelectedGradePosition() {
        // Finds the list index of the grade currently shown, so the picker opens on it. "高二" gives
        // 1; a grade not in the list, or empty text, falls through to 0.
        String gradeStr = gradeView.getText().toString();
        for (int i = 0; i < gradeList.size(); i++) {
            if (gradeStr.equals(gradeList.get(i).getGrade())) {
                return i;
            }
        }
        return 0;
    }

    //弹窗
    private void openWindowDialog(Lifecycle2 lifecycle2) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        windowDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "删除提示");
        bundle.putString("Content", "确定要删除此班级吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        windowDialog.setArguments(bundle);
        ft.add(windowDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The dialog is added synchronously, so it exists before the action listener is attached
        // on the next line.
        ft.commitNowAllowingStateLoss();
        windowDialog.setOnActionEventListener(lifecycle2);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();

        } else if (id == R.id.rlClassName) {
            Intent intent = new Intent(EditGradeClassActivity.this, EditPageActivity.class);
            intent.putExtra("ID", classId);
            intent.putExtra("ClassStr", classStr);
            intent.putExtra("GradeStr", gradeStr);
            intent.putExtra("ClassCode", classCode);
            startActivity(intent);

        } else if (id == R.id.rlGradeName) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            gradeDialog = new SelectListDialog<>();
            Bundle bundle = new Bundle();
            // The list goes into the arguments as a Parcelable list, so the dialog shows the same
            // entries in the same order, and its positions index gradeList directly.
            bundle.putParcelableArrayList("DataList", (ArrayList<? extends Parcelable>) gradeList);
            bundle.putInt("Position", getSelectedGradePosition());
            bundle.putString("Title", "切换年级");
            gradeDialog.setArguments(bundle);
            gradeDialog.setOnChangeListener(new SelectListDialog.OnSelectListener() {
                @Override
                public void onSelected(int position) {
                    // The 1 passed as the first argument is the same value showModifyItem checks
                    // before applying a grade change.
                    final String result = gradeList.get(position).getGrade();
                    //修改年级
                    presenter.updateClassItem(1, userId, deviceId, classStr, result, classCode);
                }

                @Override
                public void onItemBound(SelectListDialog.SelectAdapter.ItemViewHolder holder) {
                    // Each row is labelled with its GradeBean's grade name.
                    String Position = ((GradeBean) holder.getItem()).getGrade();
                    holder.titleView.setText(Position);
                }
            });
            ft.add(gradeDialog, gradeDialog.getClass().getName());
            // commitAllowingStateLoss lets the dialog be added even if the activity state was
            // already saved, and it is committed asynchronously.
            ft.commitAllowingStateLoss();

        } else if (id == R.id.switchButton) {
            // The local status is flipped before the request, so "-1" becomes "1" and anything
            // else becomes "-1". showModifyState later overwrites it with the value reported back.
            if ("-1".equals(status)) {
                status = "1";
            } else {
                status = "-1";
            }
            presenter.toggleClassState(userId, deviceId, classCode, status);

        } else if (id == R.id.rlInviteStu) {
            // Passes the class code, the names, the school and the share info so the invite screen
            // can describe the class.
            Intent intent = new Intent(activity, InviteStudentActivity.class);
            intent.putExtra("ClassCode", classCode);
            intent.putExtra("ClassStr", classStr);
            intent.putExtra("GradeStr", gradeStr);
            intent.putExtra("ShareInfo", shareInfo);
            intent.putExtra("SchoolName", schoolName);

            startActivity(intent);

        } else if (id == R.id.rlManageStu) {
            Intent intent = new Intent(activity, StudentManagerActivity.class);
            intent.putExtra("ClassCode", classCode);
            startActivity(intent);

        } else if (id == R.id.llBottomDelete) {
            openWindowDialog(new Lifecycle2() {
                @Override
                public void onStop() {
                    // When the confirm dialog reports onStop, the presenter is asked to query this
                    // class's info by user, class code and device.
                    presenter.queryClassInfo(userId, classCode, deviceId);

                }

                @Override
                public void onStart() {

                }

            });
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventGradeClassInfo(GradeClassEvent eventInfo) {
        // Only page 3 events are handled here. The event is removed from the sticky store first so
        // it is not delivered again when a subscriber registers.
        if (eventInfo.getPage() == 3) {
            EventBus.getDefault().removeStickyEvent(eventInfo);
            classStr = eventInfo.getClassStr();
            gradeStr = eventInfo.getGradeStr();
            classNameView.setText(classStr);
            gradeView.setText(gradeStr);

            //发通知给上一个页面
            eventInfo.setGradeStr(gradeStr);
            eventInfo.setClassStr(classStr);
            // The same event object is reused and re-marked as page 2 before being posted again,
            // which also keeps this subscriber from handling its own repost.
            eventInfo.setPage(2);
            eventInfo.setStatus(status);
            EventBus.getDefault().postSticky(eventInfo);
            HomeworkEventBus homeworkEventBus = new HomeworkEventBus(1);
            // The HomeworkEventBus with 1 is posted alongside the class update, as in every other
            // change path in this screen.
            EventBus.getDefault().postSticky(homeworkEventBus);
        }
    }


    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void showModifySuccess(String content) {
        // After the toast, ClassBeanEvents 3 and 4 and a HomeworkEventBus with 1 are posted
        // sticky, so pages created or registered later still receive them.
        showToast2(content);

        ClassBeanEvent classBeanEvent = new ClassBeanEvent(3);
        EventBus.getDefault().postSticky(classBeanEvent);
        ClassBeanEvent classBeanEvent2 = new ClassBeanEvent(4);
        EventBus.getDefault().postSticky(classBeanEvent2);

        final HomeworkEventBus homeworkEventBus = new HomeworkEventBus(1);
        EventBus.getDefault().postSticky(homeworkEventBus);

        // The screen closes half a second later, after the toast has been shown and the events
        // posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 500);
    }

    @Override
    public void showModifyItem(int position, String content) {
        // Only position 1 (the grade change requested from the picker) is handled; other positions
        // are ignored.
        if (position == 1) {
            gradeStr = content;
            gradeView.setText(gradeStr);
            // gradeDialog is set whenever the grade row is tapped, which is where the position-1
            // update is requested.
            gradeDialog.dismiss();

            // A fresh GradeClassEvent carries the new grade, the current class name and status to
            // the previous page as page 2, followed by ClassBeanEvent 1 and HomeworkEventBus 1.
            GradeClassEvent event = new GradeClassEvent();
            event.setGradeStr(gradeStr);
            event.setClassStr(classStr);
            event.setPage(2);
            event.setStatus(status);
            EventBus.getDefault().postSticky(event);
            ClassBeanEvent classBeanEvent = new ClassBeanEvent(1);
            EventBus.getDefault().postSticky(classBeanEvent);
            HomeworkEventBus homeworkEventBus = new HomeworkEventBus(1);
            EventBus.getDefault().postSticky(homeworkEventBus);
        }
    }

    @Override
    public void showModifyState(String status) {
        // The status reported back becomes the source of truth, and the switch follows the same
        // "-1 means off" rule as initContent.
        this.status = status;
        if ("-1".equals(status)) {
            switchButton.setChecked(false);
        } else {
            switchButton.setChecked(true);
        }
        //发通知给上一个页面
        GradeClassEvent event = new GradeClassEvent();
        event.setGradeStr(gradeStr);
        event.setClassStr(classStr);
        event.setStatus(status);
        event.setPage(2);
        EventBus.getDefault().postSticky(event);
        ClassBeanEvent classBeanEvent = new ClassBeanEvent(1);
        EventBus.getDefault().postSticky(classBeanEvent);
        HomeworkEventBus homeworkEventBus = new HomeworkEventBus(1);
        EventBus.getDefault().postSticky(homeworkEventBus);

    }

    @Override
    public void showModifyError(String content) {
        // Errors are only toasted. The local status flipped in onClick keeps its new value, and
        // the switch is not reset here.
        showToast2(content);
    }
}
