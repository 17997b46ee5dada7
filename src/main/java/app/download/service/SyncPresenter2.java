/*
 * Keeps local study files in step with the server and checks the word database version.
 * syncRecords gathers the files named by StudyFileStore sync records. uploadIfOnline and
 * uploadFiles then send them through WordDataRequest and reset the records after a successful
 * upload. checkUpdate compares the server database version with the one SqliteManager holds and
 * asks the view to offer an update when the server's is newer. loadDictionary reads the last sync
 * time for display. Every result reaches the SyncView through null-checked calls.
 */
package app.download.service;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.word.bean.SyncRecord;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.common.util.rx.BaseObserver;
import app.common.util.rx.EmitterAction;
import app.common.util.rx.RequestHelper;
import app.network.request2.WordDataRequest;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.word.constant.SqliteManager;
import app.word.constant.StudyFileStore;
import app.word.constant.WordPaths;
import app.word.ui.view.SyncView;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncPresenter2 extends BaseActivityPresenter<SyncView> {
    private final WordDataRequest model = new WordDataRequest();

    public SyncPresenter2(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * path is used both to list sync records and, through WordPaths.getFilePath, to build each
     * file's location; url is passed untouched to importUserFile.
     */
    public void syncRecords(String path, String url) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                List<SyncRecord> syncRecords = StudyFileStore.listSyncRecords(path, "1");
                List<File> files = new ArrayList<>();
                // A null or empty record list is treated like no records and produces an empty
                // file list rather than an error.
                if (syncRecords != null && syncRecords.size() > 0) {
                    for (int i = 0; i < syncRecords.size(); i++) {
                        String name = syncRecords.get(i).getFileName();
                        File file = new File(WordPaths.getFilePath(path, name));
                        // A file named by a record but missing on disk is skipped, so only
                        // existing files are uploaded.
                        if (file.exists()) {
                            files.add(file);
                        }
                    }
                }
                emitter.onNext(files);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new BaseObserver<List<File>>() {
            @Override
            public void onNext(List<File> files) {
                // Three records with one file deleted give two files and an upload; three records
                // with all files gone give an empty list and the no-sync message.
                if (files != null && files.size() > 0) {
                    uploadIfOnline(path, files, url);
                } else {
                    if (getView() != null) {
                        getView().showSuccess("不需要同步");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    getView().showError("系统错误！");
                }
            }
        }, getActivity());
    }

    private void uploadIfOnline(String path, List<File> files, String url) {
        // Connectivity is checked only after the file list is built, so an offline device still
        // scans its files before being told to connect.
        if (NetworkUtils.isNetworkAvailable()) {
            uploadFiles(path, files, url);
        } else {
            if (getView() != null) {
                getView().showError("请连接网络！");
            }
        }
    }

    private void uploadFiles(String path, List<File> files, String url) {
        model.importUserFile(
                getToken(),
                path,
                files,
                url,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showError("网络异常！");
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Records are reset only after a successful upload (code "0000"), so a
                        // failed or refused upload keeps them for the next attempt; the reset
                        // comes before the view reads the new last sync time.
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        if (!"0000".equals(baseInfo.getCode())) {
                            if (getView() != null) {
                                getView().showError(baseInfo.getMsg());
                            }
                            return;
                        }
                        StudyFileStore.resetSyncRecords(path);
                        if (getView() != null) {
                            getView().showSuccess("同步成功！");
                        }
                    }
                }
        );
    }

    /**
     * onStart shows loading and onFinish hides it, so loading clears after both success and
     * failure; a failed request shows nothing else.
     */
    public void checkUpdate(String key, String userName) {
        model.getDataBaseVersion(getToken(), key, userName, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                final String body = response.body();
                RequestHelper.subscribeActivity(new EmitterAction<String>() {
                    @Override
                    public void emit(ObservableEmitter<String> emitter) {
                        Map<String, String> map = JsonUtils.parseStringMap(body);
                        String version = map.get("Version");
                        String downloadUrl = map.get("DownLoadUrl");
                        // The local version comes from the word database through SqliteManager,
                        // not from shared preferences. It is normalized like the audio version:
                        // V_1.2.0 becomes 1.2.
                        SqliteManager sqliteManager = SqliteManager.getInstance(getActivity());
                        String versionName = sqliteManager.getVersionCode();
                        if (versionName.contains("V_")) {
                            versionName = versionName.replaceAll("V_", "");
                            versionName = versionName.substring(0, versionName.lastIndexOf("."));
                        }
                        // The server version loses its last dot-separated segment, so 1.3.0
                        // becomes 1.3, before it is compared.
                        String webDataVersion = version.substring(0, version.lastIndexOf("."));
                        String localDataVersion = webDataVersion + "----" + versionName;
                        // Nothing reaches the view when the server version is not newer; only the
                        // newer case posts showUpdate to the UI thread.
                        if (AppUtils.isVersionGreater(webDataVersion, versionName)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().showUpdate(version, downloadUrl);
                                    }
                                }
                            });
                        }
                        // A value is emitted after the check whichever branch ran; the observer
                        // does nothing with it beyond BaseObserver's own handling.
                        emitter.onNext("");
                    }
                }, new BaseObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                    }
                }, getActivity());
            }
        });
    }

    public void loadDictionary(String path) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                String dateTime = StudyFileStore.getLastSyncTime(path);
                // TextUtils.isEmpty also matches null, so on success the view gets a non-null
                // string, which is empty when no sync time is stored.
                if (TextUtils.isEmpty(dateTime)) {
                    dateTime = "";
                }
                emitter.onNext(dateTime);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new BaseObserver<String>() {
            @Override
            public void onNext(String timeStr) {
                if (getView() != null) {
                    getView().showDictionary(timeStr);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure reading the sync time shows the same generic system error as
                // syncRecords.
                e.printStackTrace();
                if (getView() != null) {
                    getView().showError("系统错误！");
                }
            }
        }, getActivity());
    }
}
