/*
 * Declares the callbacks a presenter uses to drive the update UI: the download state, version
 * details, the two kinds of update prompt, and notices, warnings, errors and messages.
 */
package app.update.dialog;

import app.common.widget.listener.BaseView;

public interface ApkUpdateView extends BaseView {

    void setDownloadState(boolean isDownloadApk);

    void showOnlineVersion(String versionName, String versionCode, String apkUrl, String versionDescript);

    void showUpdateDialog(String versionName, String versionCode, String apkUrl, String versionDescript);

    /** The new version's APK is already downloaded. */
    void showDownloadedUpdateDialog(String versionName, String versionCode, String apkUrl, String versionDescript);

    void showNotice(String title, String message);

    void showWarning(String message);

    void showErrorMessage(String errorMessage);

    void showMessage(String message);
}
