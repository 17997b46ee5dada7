/*
 * Checks the server's audio package version against the one saved in shared preferences and tells
 * a DownloadProgressView whether a newer package exists and is already downloaded. checkDownload
 * sends the request through UserInfoRequest. Its success callback parses the JSON body inside a
 * RequestHelper emitter and normalizes both version strings. It then looks up the OkDownload task
 * for the saved version and posts one showDownloadState call to the UI thread. A failed request
 * gets showDownloadError instead.
 */
package app.download.service;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import app.common.util.rx.BaseObserver;
import app.common.util.rx.EmitterAction;
import app.common.util.rx.RequestHelper;
import app.network.request2.UserInfoRequest;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.SharedPrefsUtils;
import app.word.constant.PrefKeys;
import app.word.ui.view.DownloadProgressView;

import io.reactivex.ObservableEmitter;

import java.util.Map;

public class AudioVersionPresenter extends BaseActivityPresenter<DownloadProgressView> {
    private final UserInfoRequest model = new UserInfoRequest();

    public AudioVersionPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * position is not used in the check; it is handed back unchanged as the last argument of
     * showDownloadState.
     */
    public void checkDownload(String key, String userName, int position) {
        model.getAudioVersion(getToken(), key, userName, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The view may be null by the time a response arrives, so every view call in this
                // class sits behind a null check.
                if (getView() != null) {
                    getView().showDownloadError();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                final String body = response.body();
                RequestHelper.subscribeActivity(new EmitterAction<String>() {
                    @Override
                    public void emit(ObservableEmitter<String> emitter) {
                        // The reply is read as a flat string map; Version, DownLoadUrl and
                        // FileSize are forwarded to the view, with FileSize going into the
                        // localVersion argument.
                        Map<String, String> map = JsonUtils.parseStringMap(body);
                        String version = map.get("Version");
                        String downloadUrl = map.get("DownLoadUrl");
                        String localVersion = map.get("FileSize");
                        //本地音频文件版本
                        String savedVersion = SharedPrefsUtils
                                .getStringPreference(
                                        PrefKeys.sharedName,
                                        PrefKeys.audioFileVersionKey
                                );
                        // An absent or empty saved value counts as version "0", so on a first
                        // install the server version is compared against "0".
                        String versionCode = savedVersion;
                        if (TextUtils.isEmpty(versionCode)) {
                            versionCode = "0";
                        }
                        // A saved value like V_2.3.1 first loses the prefix to become 2.3.1, then
                        // everything from its last dot is cut, leaving 2.3.
                        if (versionCode.contains("V_")) {
                            versionCode = versionCode.replaceAll("V_", "");
                            versionCode = versionCode.substring(0, versionCode.lastIndexOf("."));
                        }
                        // The server version is cut at its last dot the same way, so 2.4.0 becomes
                        // 2.4 before it is compared with the saved value.
                        String webDataVersion = version.substring(0, version.lastIndexOf("."));

                        OkDownload okDownload = OkDownload.getInstance();
                        // The task tag uses the raw saved preference string, not the normalized
                        // versionCode, so only a task whose tag ends with that exact string is
                        // found.
                        DownloadTask task = okDownload.getTask(AudioDownloadPresenter.downloadTag + savedVersion);

                        String localDataVersion = webDataVersion + "----" + versionCode;
                        // isDownload is true only when the server version is newer and the task
                        // has reached Progress.FINISH or beyond; both other paths pass false.
                        if (AppUtils.isVersionGreater(webDataVersion, versionCode)
                        ) {
                            if (task != null && task.progress.status >= Progress.FINISH) {
                                // View updates are posted with runOnUiThread so they reach the
                                // view on the main thread, whatever thread emit runs on.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().showDownloadState(version, localVersion, downloadUrl, true, position);
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().showDownloadState(version, localVersion, downloadUrl, false, position);
                                        }
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().showDownloadState(version, localVersion, downloadUrl, false, position);
                                    }
                                }
                            });
                        }

                    }
                }, new BaseObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        super.onNext(value);
                    }
                }, getActivity());
            }
        });
    }

}
