/*
 * Shows a centred dialog where a teacher types a new class name for the grade passed in the
 * arguments and submits it through ClassListPresenter. The host calls bindViews before setupViews,
 * because setupViews writes to the title and edit views that bindViews looks up. On confirm,
 * onClick checks the name, builds a ClassBean.TableBean and sends it with checkClass. The
 * presenter answers through the ClassView callbacks. showClassItem reports success to
 * CreateListener and closes the dialog; showClassTip and showError report failure.
 */
package app.homework.main;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassBean;

import app.ui.dialog.AppDialogFragment;
import app.common.widget.listener.Lifecycle2;
import app.homework.presenter.ClassListPresenter;
import app.homework.view.ClassView;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.TextInputFilters;
import app.util.ToastUtil;

import java.util.List;

public class ClassCreateDialog extends AppDialogFragment implements ClassView {
    private EditText nameEdit;
    private ClassListPresenter presenter;
    private TextView cancelView, determineView, titleView;
    private CreateListener createListener;
    private Lifecycle2 actionListener;
    /**
     * grade, userCode and deviceToken come only from the fragment arguments; grade stays 0 if no
     * arguments were set.
     */
    private int grade;private String tempText, deviceToken, userCode;
    @Override
    public void setupViews(Bundle inState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            grade = arguments.getInt("Grade");
            userCode = arguments.getString("UserCode");
            deviceToken = arguments.getString("DeviceToken");
        }
        // Any grade other than 1, 2 or 3, including 0 from missing arguments, keeps the same label
        // as case 1.
        String sGrade = "高一";
        switch (grade) {
            case 1:
                sGrade = "高一";
                break;
            case 2:
                sGrade = "高二";
                break;
            case 3:
                sGrade = "高三";
                break;
        }
        // titleView is null until bindViews has run, so calling this first would throw a
        // NullPointerException.
        titleView.setText(sGrade);
        // setFilters replaces the whole filter array, so if it runs after bindViews it drops the
        // filter AppUtils.setInputFilter installed. The 7-character limit applies to the typed
        // text only.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.
                LengthFilter(7), TextInputFilters.createInvalidCharFilter(), TextInputFilters.createEmojiFilter()});
    }

    @Override
    public void bindViews(Dialog dialogContent) {
        cancelView = dialogContent.findViewById(R.id.tvActionCancel);
        determineView = dialogContent.findViewById(R.id.tvActionDetermine);
        titleView = dialogContent.findViewById(R.id.tvDialogClassTitle);
        nameEdit = dialogContent.findViewById(R.id.editNewClass);
        cancelView.setOnClickListener(this);determineView.setOnClickListener(this);
        AppUtils.setInputFilter(nameEdit);
    }

    @Override
    public Dialog createDialog() {
        // The window gets an empty ColorDrawable background so the style's default frame does not
        // show behind the layout.
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_new_class_fragment);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator; //添加动画
        lp.gravity = Gravity.CENTER;
        // WRAP_CONTENT width together with CENTER gravity sizes the dialog to its layout instead
        // of the full screen width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    @Override
    public void showClassList(List<ClassBean.TableBean> tbList) {
    }
    @Override
    public void showClassId(String classCode) {
    }
    @Override
    public void showClassName(String result) {
    }
    @Override
    public void showClassItem(ClassBean.TableBean bean) {
        // The listener gets the stored class string with its trailing 班, not the raw text that was
        // typed.
        if (createListener != null) {
            createListener.onSuccess(bean.getClassStr());
        }
        // The keyboard is hidden before dismiss so it does not stay open over the screen
        // underneath.
        if (nameEdit != null) KeyboardUtils.hideKeyboard(activity, nameEdit);
        dismiss();
    }
    @Override
    public void showClassTip(String tipText) {
        // A tip is shown as a toast and also passed on as a failure, while showError only notifies
        // the listener.
        ToastUtil.showToast(tipText);
        if (createListener != null) {
            createListener.onFailure(tipText);
        }
    }
    @Override
    public void showError(String errorText) {
        if (createListener != null) {
            createListener.onFailure(errorText);
        }
    }
    @Override
    public void showRetryView() {
    }
    @Override
    public void showLoading() {
        activity.showLoading2();
    }
    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.tvActionDetermine) {
            // onStart fires before any validation, so the listener also sees it for an empty or
            // duplicate name that never reaches the presenter.
            if (actionListener != null)
                actionListener.onStart();
            String sName = nameEdit.getText().toString();
            if (TextUtils.isEmpty(sName)) {
                showClassTip("班级名称不能为空！");
                return;
            }
            String className = sName.endsWith("班") ?
                    sName.substring(0, sName.length() - 1) : sName;
            ClassBean.TableBean bean = new ClassBean.TableBean();
            bean.setGrade(grade);
            bean.setStatus(1);
            bean.setClassStr(className.concat("班"));
            // Uniqueness is only checked when a listener is set; without one, the name goes
            // straight to the presenter.
            if (createListener != null && !createListener.isNameUnique(bean)) {
                showClassTip("班级名称已存在！");
                return;
            }
            // The result comes back through showClassItem on success, or showClassTip or
            // showError.
            presenter.checkClass(userCode, bean, deviceToken);

        } else if (resId == R.id.tvActionCancel) {
            if (actionListener != null)
                actionListener.onStop();
            dismiss();
        }
    }
    @Override
    public void initPresenters() {
        presenter = new ClassListPresenter(activity);
        // The presenter token is the dialog's class name, which keys this presenter's requests to
        // this dialog.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }
    @Override
    public void doBackgroundWork() {
    }
    @Override
    public void onTaskFinished() {
    }
    public void setOnActionEventListener(
            Lifecycle2 listener) {
        actionListener = listener;
    }
    public void setOnCreateNewClassStatusListener(
            CreateListener listener) {
        createListener = listener;
    }
    /**
     * 操作回调。
     */
    public interface CreateListener {
        //班级名称是否可用。
        boolean isNameUnique(ClassBean.TableBean tbBean);
        //成功。
        void onSuccess(String newClass);
        //错误返回。
        void onFailure(String errorMsg);
    }


}
