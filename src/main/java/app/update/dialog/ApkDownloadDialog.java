/*
 * Runs the APK download for an update inside a dialog that the back key cannot close while the
 * download is in progress. onTaskFinished reads the version details from the fragment arguments.
 * It then drops any stale OkDownload task whose APK file is gone and calls startDownload. The
 * DownloadListener registered there updates the progress bar, reports each outcome through
 * EventTracker, and on success renames the file and either installs it or sends the user to the
 * unknown-sources setting. onActivityResult installs once that settings screen returns, and
 * onDestroy pauses the task and unregisters the listener.
 */
package app.update.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.teacher.R;

import app.config.AppDirectories;
import app.config.PrefKeys;
import app.ui.dialog.AppDialogFragment;
import app.util.AppUtils;
import app.util.EventTracker;
import app.util.FileUtils;
import app.util.SharedPrefsUtils;
import app.util.ToastUtil;

import java.io.File;

public class ApkDownloadDialog extends AppDialogFragment {

    /**
     * Request code for the unknown-app-sources settings screen; onActivityResult only acts on a
     * result carrying this value.
     */
    private static final int INSTALL_PERMISSION_REQUEST_CODE = 1001;

    private String apkUrl;
    private String versionName;
    private String versionCode;
    private String versionDescription;
    /**
     * Full path of the downloaded APK, built from versionName and versionCode; the existence check
     * and every install call use it.
     */
    private String apkFilePath;

    /**
     * Public and null-checked in the download callbacks, because progress can arrive before
     * bindViews has run or after the views are gone.
     */
    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * Key of the OkDownload task, also used as the final file name after the rename in onFinish.
     */
    private String taskKey;
    private String fileName;
    private String downloadFolder;
    /**
     * Held so that onDestroy can pause the task and detach the listener.
     */
    private DownloadTask downloadTask;

    @Override
    public void initPresenters() {

    }

    @Override
    public void bindViews(Dialog dialog) {
        // The layout must contain both ids; the callbacks call progressText without a null check.
        progressBar = dialog.findViewById(R.id.downloadProgress);
        progressText = dialog.findViewById(R.id.tvProgress);

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

    }

    /**
     * Setup runs here, not in setupViews, so the arguments are read and the download starts from
     * this callback.
     */
    @Override
    public void onTaskFinished() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            apkUrl = bundle.getString("ApkUrl");
            versionName = bundle.getString("VersionName");
            versionCode = bundle.getString("VersionCode");
            versionDescription = bundle.getString("VersionDescript");
            apkFilePath = AppUtils.getApkPath(versionName, versionCode);
        }

        // Returning true for KEYCODE_BACK consumes the key so the dialog stays open during the
        // download; onError clears this listener to allow closing again.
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

        // Progress is shown on a 0–100 scale to match the percentage computed in onProgress.
        progressBar.setMax(100);

        // taskKey and fileName come from separate helpers: the download is saved as fileName and
        // renamed to taskKey once it finishes.
        taskKey = AppUtils.getApkFileName(versionName, versionCode);
        fileName = AppUtils.getPackageFileName(versionName, versionCode);
        downloadFolder = AppUtils.getApkDir();
        // Creates the APK directory, with any missing parents, before OkDownload writes into it.
        File file = new File(downloadFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        // 本地安装包不存在时，移除旧的下载任务以便重新下载
        DownloadTask dTask = OkDownload.getInstance().getTask(taskKey);
        File apkFile = new File(apkFilePath);
        // A task whose APK file no longer exists is removed, so the request built in startDownload
        // does not resume a record whose file is gone.
        if (!apkFile.exists()) {
            if (dTask != null) {
                dTask.remove(true);
            }
        }
        startDownload();
    }

    private void startDownload() {
        // OkDownload.request binds the GET request to taskKey. save() persists the task and
        // register attaches a listener tagged with apkUrl, the same tag onDestroy passes to
        // unRegister.
        GetRequest<File> request = OkGo.<File>get(apkUrl);
        downloadTask = OkDownload.request(taskKey, request);
        downloadTask.folder(AppDirectories.APK_DIR_PATH.concat(File.separator))
                .fileName(fileName)
                .folder(downloadFolder)
                .save()
                .register(new DownloadListener(apkUrl) {

                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onProgress(Progress progress) {
                        String logMessage = "正在下载：" + progress.fraction;
                        // fraction runs from 0 to 1 and the cast truncates, so a fraction of 0.457
                        // becomes 45 and shows as "45%".
                        int progressCount = (int) (progress.fraction * 100);
                        if (progressBar != null) {
                            progressBar.setProgress(progressCount);
                            progressText.setText(progressCount + "%");
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        String logMessage = "下载出错：" + progress.exception.getMessage();
                        // The tracking call sits in a try block so a failure while reporting
                        // cannot stop the failure text and the close rules below from being
                        // applied.
                        try {
                            if (progress.exception != null) {
                                String errorMessage = progress.exception.getMessage();
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    // The event carries the exception message when one exists and
                                    // is non-empty; otherwise it carries the plain download-error
                                    // label.
                                    EventTracker.trackEventPairs("bc5dbb609cb145618d9e1e5200f7d742",
                                            "update_status", "apk下载出错-".concat(errorMessage));
                                } else {
                                    EventTracker.trackEventPairs("bc5dbb609cb145618d9e1e5200f7d742",
                                            "update_status", "apk下载出错");
                                }
                            } else {
                                EventTracker.trackEventPairs("bc5dbb609cb145618d9e1e5200f7d742",
                                        "update_status", "apk下载出错");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 下载失败：显示失败，并允许返回键和点击外部关闭弹窗
                        progressText.setText("下载失败");
                        // Removing the key listener lets the back key close the dialog again, and
                        // outside touches are allowed too, so the user is not stuck after a
                        // failure.
                        getDialog().setOnKeyListener(null);
                        getDialog().setCanceledOnTouchOutside(true);
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        String logMessage = "下载完成：" + file.getPath();
                        EventTracker.trackEventPairs("bc5dbb609cb145618d9e1e5200f7d742", "update_status", "apk下载成功");

                        // Forces a full bar on completion, because the last onProgress can report
                        // a truncated value below 100.
                        if (progressBar != null) {
                            progressBar.setProgress(100);
                            progressText.setText("100%");
                        }

                        if (file.exists()) {
                            // This local shadows the field and holds the running app's own version
                            // name, not the downloaded one; it is stored under LAST_VERSION_NAME
                            // before the install starts.
                            String versionName = AppUtils.getPackageInfo().versionName;
                            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.LAST_VERSION_NAME, versionName);
                            // The downloaded file is renamed from fileName to taskKey inside the
                            // same folder; install only proceeds if the rename returns an existing
                            // file.
                            File renameFile = FileUtils.renameFile(file.getParent(), file.getName(), taskKey);
                            if (renameFile != null && renameFile.exists()) {
                                // From Android 8.0 (API 26) the app needs the per-app permission
                                // to install packages. Without it, the user goes to the settings
                                // screen and installation resumes in onActivityResult.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (activity.getPackageManager().canRequestPackageInstalls()) {
                                        EventTracker.trackEventPairs("bc5dbb609cb145618d9e1e5200f7d742", "update_status", "安装更新");
                                        AppUtils.installApk(activity, apkFilePath);
                                        getDialog().cancel();
                                    } else {
                                        EventTracker.trackEventPairs("bc5dbb609cb145618d9e1e5200f7d742", "update_status", "跳至权限设置");
                                        // Records that the user was sent to the install-permission
                                        // setting.
                                        SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.ACROSS_INSTALL_APK_PERMISSION, true);
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                        startActivityForResult(intent, INSTALL_PERMISSION_REQUEST_CODE);
                                        ToastUtil.showToast("请打开\"听力百分百\"未知应用安装权限，才可以正常安装更新apk！");
                                    }
                                } else {
                                    EventTracker.trackEventPairs("bc5dbb609cb145618d9e1e5200f7d742", "update_status", "安装更新");
                                    AppUtils.installApk(activity, apkFilePath);
                                    getDialog().cancel();
                                }
                            }
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                });

        // A task already in FINISH or ERROR state must be restarted from scratch; any other state,
        // such as new, paused or waiting, is started or resumed with start().
        if (downloadTask.progress.status == Progress.FINISH || downloadTask.progress.status == Progress.ERROR) {
            downloadTask.restart();
        } else {
            downloadTask.start();
        }
    }

    @Override
    public Dialog createDialog() {
        // The window background is replaced with an empty ColorDrawable, and the title feature is
        // requested before setContentView, as Dialog requires.
        Dialog dialog = new Dialog(activity, com.gardavio.eng100.word.R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_apk_download_layout);
        // Outside touches do not close the dialog until onError allows it.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;               //设置窗口弹出动画
        params.gravity = Gravity.CENTER;                                           //窗口居中
        // The width follows the content and the window is centered.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PERMISSION_REQUEST_CODE) {
            // The install is attempted whenever the settings screen returns with this request
            // code, whatever resultCode it carries. The dialog is then cancelled if still showing
            // and the fragment dismissed.
            AppUtils.installApk(activity, apkFilePath);
            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().cancel();
            }
            dismiss();
        }

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onDestroy() {
        // Pausing keeps the task record for a later resume, and unregistering by apkUrl stops
        // callbacks from reaching this fragment's released views.
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask.unRegister(apkUrl);
        }
        super.onDestroy();
    }
}
