/*
 * Connects an ApkUpdateView screen to SystemApi for update checks, push-token binding, agreement
 * display and acceptance, and log upload. Each public method builds an OkGo StringCallback and
 * passes it to a SystemApi call tagged with getToken(). On success the callback parses the JSON
 * body and reports to the view, but only while a view is still attached. Where a result is judged,
 * a "code" field of "0000" takes the success path. checkUpdate compares the server's version with
 * the installed one and then either clears a download for the current version, offers an already
 * saved APK, or offers a fresh download.
 */
package app.answer.submit;

import android.content.pm.PackageInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.UpdateApp;

import app.config.AppDirectories;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;
import system.api.SystemApi;
import app.update.dialog.ApkUpdateView;

import java.io.File;
import java.util.Map;

public class SystemPresenter extends BaseActivityPresenter<ApkUpdateView> {

    /**
     * Holds no state of its own and is shared by every request this presenter sends.
     */
    private final SystemApi systemApi = new SystemApi();

    public SystemPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * When the body parses and a view is attached, the view first receives the online version,
     * then at most one of the two update dialogs.
     */
    public void checkUpdate(String ucode, String devicecode) {

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    UpdateApp updateApp = JsonUtils.fromJson(response.body(), UpdateApp.class);
                    // If the server leaves out version or versionCode, trim() throws, the catch
                    // below takes it, and no dialog is shown.
                    String newVersion = updateApp.getVersion().trim();
                    String newVersionCode = updateApp.getVersionCode().trim();
                    String description = updateApp.getVersionDescript();
                    String downloadUrl = updateApp.getPath();

                    if (getView() != null) {
                        getView().showOnlineVersion(newVersion, newVersionCode, downloadUrl, description);
                    }

                    PackageInfo versionInfo = AppUtils.getPackageInfo();

                    if (versionInfo != null) {
                        String versionName = versionInfo.versionName;
                        int versionCode = versionInfo.versionCode;

                        // Example: installed "2.1.0" and server "2.1.0" means the app is current,
                        // so any download task keyed by this version's APK path is removed
                        // together with its file via remove(true).
                        if (newVersion.equals(versionName)) {
                            String saveFilePath = AppUtils.getApkPath(versionName, versionCode + "");

                            DownloadTask task = OkDownload.getInstance().getTask(saveFilePath);
                            if (task != null) {
                                task.remove(true);
                            }

                        } else if (AppUtils.isVersionGreater(newVersion, versionName)) {

                            // Only a strictly newer server version gets here; an older one shows
                            // nothing. The path is built from the server's name and code, so an
                            // existing file means this update was already downloaded and the view
                            // is asked to install it instead.
                            String saveFilePath = AppUtils.getApkPath(newVersion, newVersionCode);

                            if (new File(saveFilePath).exists()) {
                                if (getView() != null) {
                                    getView().showDownloadedUpdateDialog(newVersion, newVersionCode, downloadUrl, description);
                                }

                            } else {

                                if (getView() != null) {
                                    getView().showUpdateDialog(newVersion, newVersionCode, downloadUrl, description);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or null failure ends here and is only printed, which leaves the
                    // view without an update prompt.
                    e.printStackTrace();
                }

            }
        };
        systemApi.fetchTeacherVersion(getToken(), ucode, devicecode, stringCallback);
    }

    /**
     * Reached only through bindDeviceToken after its network check; the server's msg goes to
     * showMessage for code "0000" and to showErrorMessage for any other code.
     */
    private void sendDeviceToken(String ucode, String umDeviceToken, String deviceToken) {

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showMessage(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showErrorMessage(msg);
                    }
                }
            }
        };
        systemApi.updateDeviceToken(getToken(), ucode, umDeviceToken, deviceToken, stringCallback);
    }

    /**
     * Returns silently when offline, whereas confirmAgreement warns the user in the same case.
     */
    public void loadAgreement(String ucode, String deviceToken) {
        if (!NetworkUtils.isNetworkAvailable())
            return;

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String data = baseInfo.getData();

                // The response's data field is itself a JSON string of key/value pairs, so it is
                // parsed a second time to read the title and content keys.
                Map<String, String> infoMap = JsonUtils.parseStringMap(data);

                String title = infoMap.get("AgreementTitle");
                String agreementContent = infoMap.get("AgreementContent");

                if (getView() != null) {
                    // The content arrives URL-encoded and is decoded here before being shown as
                    // the notice body.
                    String agreementHtml = TextFormatUtil.urlDecode(agreementContent);
                    getView().showNotice(title, agreementHtml);
                }
            }
        };
        systemApi.fetchLatestAgreement(getToken(), ucode, deviceToken, stringCallback);
    }

    /**
     * Does nothing when no log file exists at ENG_LOG_FILE_PATH.
     */
    public void uploadLog(String ucode, String deviceToken) {

        String path = AppDirectories.ENG_LOG_FILE_PATH;

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {

                // The file is deleted only after a successful upload, so after a failed upload it
                // stays in place for the next call.
                FileUtils.deletePath(file.getPath());
            }
        };
        systemApi.uploadErrorLog(getToken(), ucode, file, deviceToken, stringCallback);

    }

    public void bindDeviceToken(String ucode, String umDeviceToken, String deviceToken) {
        //设备信息
        if (NetworkUtils.isNetworkAvailable()) {
            // Offline, no request is made and the view gets the check-network message instead.
            sendDeviceToken(ucode, umDeviceToken, deviceToken);
        } else {

            if (getView() != null) {
                getView().showMessage("请检查网络！");
            }
        }
    }

    /**
     * Only code "0000" enables downloading through setDownloadState(true); any other code leaves
     * the state unchanged and shows no message.
     */
    public void confirmAgreement(String ucode, String deviceToken) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().showWarning("请检查网络！");
            }
            return;
        }
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();

                if ("0000".equals(code)) {
                    if (getView() != null) {

                        getView().setDownloadState(true);
                    }
                }
            }
        };
        systemApi.submitAgreed(getToken(), ucode, deviceToken, stringCallback);
    }
}
