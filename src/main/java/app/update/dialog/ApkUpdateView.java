package app.update.dialog;

import app.common.widget.listener.BaseView;

public interface ApkUpdateView extends BaseView {

    void setDownloadState(boolean isDownloadApk);

    void showInstallDialog(String versionName, String versionCode, String apkUrl, String versionDescript);

    void showUpdateDialog(String versionName, String versionCode, String apkUrl, String versionDescript);

    void showCouponDialog(String couponImage, String versionName, String versionCode, String apkUrl);

    void showNotice(String title, String message);

    void showWarning(String message);

    void showErrorMessage(String errorMessage);

    void showMessage(String message);
}
