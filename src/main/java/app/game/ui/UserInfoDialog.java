/*
 * Shows a modal dialog for editing name, school, grade and gender. onTaskFinished prefills the
 * fields from the fragment arguments and sets input filters. The confirm action checks for emoji
 * and then submits through ProfilePresenter. When the presenter reports success, onSaveDone writes
 * a per-user preference flag and closes the dialog. The cancel action notifies the optional
 * listener and closes, and the back key finishes the hosting activity instead of closing the
 * dialog.
 */
package app.game.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.gardavio.eng100.game.R;

import app.game.listener.ProfileView;
import app.game.presenter.ProfilePresenter;
import app.ui.dialog.AppDialogFragment;
import app.common.widget.listener.Lifecycle2;
import app.util.SharedPrefsUtils;
import app.util.TextInputFilters;
import app.util.ToastUtil;

public class UserInfoDialog extends AppDialogFragment implements ProfileView {
	public TextView titleText;
	public TextView leftActionText;
	public TextView rightActionText;
	private ProfilePresenter presenter;
	private EditText userNameEdit;
	private EditText schoolNameEdit;
	private RadioGroup classGroup;
	private RadioGroup genderGroup;
	private AppCompatRadioButton classOneButton;
	private AppCompatRadioButton classTwoButton;
	private AppCompatRadioButton classThreeButton;
	private AppCompatRadioButton menButton;
	private AppCompatRadioButton womenButton;
	private Lifecycle2 actionListener;
	private String userCode;
	private String deviceToken;
	private String userName;
	/**
	 * Bundle.getInt returns 0 for a missing key, and the field defaults to 0 without arguments, so
	 * in both cases the women button is preselected.
	 */
	private int gender;
	private String schoolName;
	private String gradeName;
	private String activityCode;
	private String logTag = "RealQuestionDialog";

	@Override
	public void bindViews(Dialog dialog) {
		userNameEdit = dialog.findViewById(R.id.editUserName);
		schoolNameEdit = dialog.findViewById(R.id.editSchoolName);
		classGroup = dialog.findViewById(R.id.rgClass);
		classOneButton = dialog.findViewById(R.id.rbClassOne);
		classTwoButton = dialog.findViewById(R.id.rbClassTwo);
		classThreeButton = dialog.findViewById(R.id.rbClassThree);
		genderGroup = dialog.findViewById(R.id.rgGender);
		menButton = dialog.findViewById(R.id.rbMen);
		womenButton = dialog.findViewById(R.id.rbWomen);

		leftActionText = dialog.findViewById(R.id.tvActionLeft);
		rightActionText = dialog.findViewById(R.id.tvActionRight);

		// Both action views route to onClick, which tells them apart by view id.
		leftActionText.setOnClickListener(this);
		rightActionText.setOnClickListener(this);
	}

	@Override
	public void onTaskFinished() {
		Bundle args = getArguments();
		if (args != null) {
			userCode = args.getString("UserCode");
			deviceToken = args.getString("DeviceToken");
			userName = args.getString("UserName");
			gender = args.getInt("Gender");
			schoolName = args.getString("SchoolName");
			gradeName = args.getString("GradeName");
			activityCode = args.getString("ActivityCode");
		}
		//设置视图
		if (!TextUtils.isEmpty(userName)) {
			userNameEdit.setText(userName);
		}
		// Names are limited to 10 characters and school names to 20, and both filter out invalid
		// characters and emoji.
		InputFilter[] userNameFilters = {new InputFilter.LengthFilter(10),
				TextInputFilters.createInvalidCharFilter(),
				TextInputFilters.createEmojiFilter()};
		userNameEdit.setFilters(userNameFilters);
		if (!TextUtils.isEmpty(schoolName)) {
			schoolNameEdit.setText(schoolName);
		}
		InputFilter[] schoolFilters = {new InputFilter.LengthFilter(20),
				TextInputFilters.createInvalidCharFilter(),
				TextInputFilters.createEmojiFilter()};
		schoolNameEdit.setFilters(schoolFilters);
		// Any non-empty grade other than "高一" or "高二" checks the third button.
		if (!TextUtils.isEmpty(gradeName)) {
			if ("高一".equals(gradeName)) {
				classOneButton.setChecked(true);
			} else if ("高二".equals(gradeName)) {
				classTwoButton.setChecked(true);
			} else {
				classThreeButton.setChecked(true);
			}
		}
		// A negative gender leaves both buttons unchecked; 0 checks women and any positive value
		// checks men.
		if (gender >= 0) {
			if (gender == 0) {
				womenButton.setChecked(true);
			} else {
				menButton.setChecked(true);
			}
		}


		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key on ACTION_DOWN keeps the dialog from being cancelled by
				// back and finishes the host activity instead.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					UserInfoDialog.this.getActivity().finish();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public Dialog createDialog() {
		final Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
		Window alertWindow = dialog.getWindow();
		// A ColorDrawable with no color is transparent, so only the layout's own background shows.
		alertWindow.setBackgroundDrawable(new ColorDrawable());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_userinfo_input);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.style.Dialog_Bottom_Animator;
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		return dialog;
	}

	@Override
	public void doBackgroundWork() {

	}

	@Override
	public void showRetryView() {

	}

	@Override
	public void setupViews(Bundle savedInstanceState) {

	}

	@Override
	public void initPresenters() {
		// Attaching this view lets the presenter call back into showLoading, hideLoading,
		// showToast and onSaveDone.
		presenter = new ProfilePresenter(activity);
		attachPresenter(presenter, this);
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
	public void onSaveDone(boolean success) {
		if (success) {
			//更新本地数据
			SharedPrefsUtils.putBooleanPreference(GameConstants.gameNameKey, GameConstants.updateUserInfoKey.concat(userCode), false);
			if (getDialog() != null && getDialog().isShowing())
				getDialog().cancel();
			dismiss();
		}
	}

	@Override
	public void showToast(String msg) {
		activity.showMessage(null, msg);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.tvActionRight) {
			// With no gender checked, "0" is sent; with no grade checked, "高三" is sent.
			String genderStr = "0";
			if (genderGroup.getCheckedRadioButtonId() == R.id.rbMen) {
				genderStr = "1";
			} else if (genderGroup.getCheckedRadioButtonId() == R.id.rbWomen) {
				genderStr = "0";
			}
			String classStr;
			if (classGroup.getCheckedRadioButtonId() == R.id.rbClassOne) {
				classStr = "高一";
			} else if (classGroup.getCheckedRadioButtonId() == R.id.rbClassTwo) {
				classStr = "高二";
			} else {
				classStr = "高三";
			}
			// These locals shadow the fields and hold the current input; the fields keep the
			// prefilled values.
			String userName = userNameEdit.getText().toString();
			String schoolName = schoolNameEdit.getText().toString();
			// Returning here leaves the dialog open without submitting.
			if (TextInputFilters.containsEmoji(userName)) {
				ToastUtil.showToast("姓名不能包含特殊字符！");
				return;
			}
			if (TextInputFilters.containsEmoji(schoolName)) {
				ToastUtil.showToast("学校名称不能包含特殊字符！");
				return;
			}
			presenter.submitProfile(userCode, activityCode, userName, genderStr, schoolName, classStr, deviceToken);
			// onStart fires right after the submit call, not after the save result arrives.
			if (null != actionListener) {
				actionListener.onStart();
			}
		} else if (id == R.id.tvActionLeft) {
			if (null != actionListener) {
				actionListener.onStop();
			}
			if (getDialog() != null && getDialog().isShowing())
				getDialog().cancel();
			dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Optional; each use is null-checked, so the dialog works without a listener.
	 */
	public void setOnActionEventListener(Lifecycle2 listener) {
		this.actionListener = listener;

	}

}
