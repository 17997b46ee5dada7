/*
 * Shows the new-version prompt with the version description and a top banner image, and blocks the
 * back key. Its button installs the APK when the file at apkFilePath already exists, checking the
 * install permission from Android 8.0 on. When the file is missing it checks free storage and the
 * network, then posts an EventApkInstall on the default EventBus with the version details and
 * closes. onActivityResult finishes the install after the user returns from the unknown-sources
 * settings screen.
 */
package app.update.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.teacher.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.config.AppDirectories;
import app.ui.dialog.AppDialogFragment;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.permission.glide.GlideApi;

import java.io.File;
import org.greenrobot.eventbus.EventBus;

public class ApkUpdateDialog extends AppDialogFragment {

    /**
     * Request code for the unknown-sources settings screen opened from onClick and matched in
     * onActivityResult.
     */
    private static final int UPDATE_PERMISSION_REQUEST_CODE = 1000;

    public TextView titleView;
    public TextView updateButton;
    public TextView reasonView;
    private ImageView topImageView;
    private LinearLayout buttonLayout;

    /**
     * Only picks the button label. onClick decides between installing and downloading by whether
     * the file exists.
     */
    private boolean isDownloadApk;
    private String apkUrl;
    private String versionName;
    private String versionDescription;
    private String versionCode;
    private String apkFilePath;


    @Override
    public void initPresenters() {

    }

    @Override
    public void bindViews(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvAppUpdateTitle);
        topImageView = dialog.findViewById(R.id.imageUpdateTop);
        reasonView = dialog.findViewById(R.id.tvAppUpdateReason);
        buttonLayout = dialog.findViewById(R.id.llBtnUpdateApk);
        updateButton = dialog.findViewById(R.id.tvBtnUpdate);

        // The click listener sits on the button's surrounding layout, so onClick switches on that
        // layout's id, not on updateButton.
        buttonLayout.setOnClickListener(this);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

    }

    @Override
    public void onTaskFinished() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isDownloadApk = bundle.getBoolean("isDownloadApk");
            versionName = bundle.getString("VersionName");
            versionCode = bundle.getString("VersionCode");
            apkUrl = bundle.getString("ApkUrl");
            versionDescription = bundle.getString("VersionDescript");
            // apkFilePath is derived from the same name and code helpers the download dialog uses,
            // so a file that dialog saved is found here by onClick.
            apkFilePath = AppUtils.getApkPath(versionName, versionCode);
        }


        titleView.setText("检测到有新版本");
        // With an empty or missing description, the layout's default reason text is kept.
        if (!TextUtils.isEmpty(versionDescription)) {
            reasonView.setText(versionDescription);
        }

        if (isDownloadApk) {
            updateButton.setText("立即安装");
        } else {
            updateButton.setText("立即更新");
        }

        // The banner is loaded through the application context with no disk cache. Only its top
        // corners are rounded, so it sits flush with the content below.
        GlideApi.withContext(AppUtils.getAppContext())
                .asBitmap()
                .dontTransform()
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(R.mipmap.update_apk_top_img)
                .optionalTransform(new RoundedCornersTransformation(AppUtils.getDimensionPixelSize(com.gardavio.eng100.base.R.dimen.x10), 0,
                        RoundedCornersTransformation.CornerType.TOP))
                .into(topImageView);

        // Returning true for the back key keeps the prompt open, so the user has to tap the update
        // button.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }
    }

    @Override
    public Dialog createDialog() {
        // Built the same way as the download dialog: no title, a plain background, centered,
        // content width, and no closing on outside touch.
        Dialog dialog = new Dialog(activity, com.gardavio.eng100.word.R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_apk_update);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;               //设置窗口弹出动画
        params.gravity = Gravity.CENTER;                                           //窗口居中
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_PERMISSION_REQUEST_CODE) {
            // Install is attempted on any return from the settings screen with this request code,
            // whatever resultCode it carries, and the dialog is then closed.
            AppUtils.installApk(activity, apkFilePath);
            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().cancel();
            }
            dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnUpdateApk:
                // An existing file at apkFilePath means the download already finished, so the APK
                // is installed without downloading again.
                File file = new File(apkFilePath);
                if (file.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (activity.getPackageManager().canRequestPackageInstalls()) {
                            AppUtils.installApk(activity, apkFilePath);
                            getDialog().cancel();
                        } else {
                            Intent intent = new Intent();
                            // The package URI opens the unknown-sources setting for this app only,
                            // rather than the full list of apps.
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            startActivityForResult(intent, UPDATE_PERMISSION_REQUEST_CODE);
                            activity.showMessage(null, "请打开\"听力百分百\"未知应用安装权限，才可以正常安装更新apk！");
                        }
                    } else {
                        AppUtils.installApk(activity, apkFilePath);
                        getDialog().cancel();
                    }
                } else {
                    // Free space is checked at LISTEN_DIR_PATH before a download is requested; if
                    // it is too low, a toast is shown and the dialog stays open.
                    if (!AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH)) {
                        ToastUtil.showToast("手机磁盘空间不足，无法下载应用！");
                        return;
                    }

                    if (NetworkUtils.isNetworkAvailable()) {
                        // The event carries the version details and a false download flag;
                        // whatever subscribes to EventApkInstall on the default bus starts the
                        // download.
                        EventApkInstall eventApkInstall = new EventApkInstall();
                        eventApkInstall.setDownloadApk(false);
                        eventApkInstall.setApkUrl(apkUrl);
                        eventApkInstall.setVersionName(versionName);
                        eventApkInstall.setVersionCode(versionCode);
                        eventApkInstall.setVersionDescript(versionDescription);
                        EventBus.getDefault().post(eventApkInstall);
                        getDialog().cancel();
                    } else {
                        ToastUtil.showSingleToast("请检查网络！");
                    }
                }

                break;
        }

    }

    @Override
    public void doBackgroundWork() {

    }

}
