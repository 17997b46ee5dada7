/*
 * Backs a sync service: it reports the user's last sync time and packs the user's sync files into
 * one zip before passing it on for upload. zipAndUpload asks StudyFileStore for the user's sync
 * records with the argument "1", maps each record's file name to a path, zips those files into a
 * temp file named from the user code, and on the main thread checks that the zip exists before
 * calling uploadIfOnline. Outcomes reach the SyncView as success or error messages, each sent only
 * when a view is attached.
 */
package app.download.service;

import android.app.Service;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.word.bean.SyncRecord;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.ui.dialog.BaseServicePresenter;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.util.NetworkUtils;
import app.common.util.rx.BaseObserver;
import app.zip.ZipUtils;
import app.word.constant.StudyFileStore;
import app.word.constant.WordPaths;
import app.network.request2.WordDataRequest;
import app.word.ui.view.SyncView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class SyncPresenter extends BaseServicePresenter<SyncView> {
    /**
     * Built once in the constructor and shared by every request this presenter sends.
     */
    private final WordDataRequest wordDataRequest;

    public SyncPresenter(Service service) {
        super(service);
        wordDataRequest = new WordDataRequest();
    }

    /**
     * Emits the stored last-sync time on the io scheduler, or an empty string when none is stored,
     * so showDictionary never receives null; an exception shows a generic system error instead.
     */
    public void loadBackupContent(String uCode){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    String time = StudyFileStore.getLastSyncTime(uCode);
                    emitter.onNext(TextUtils.isEmpty(time) ? "" : time);
                }catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(){

                    @Override
                    public void onNext(String s) {
                        if(getView() != null){
                            getView().showDictionary(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showError("系统错误！");
                        }
                    }
                });
    }

    /**
     * Sync records are reset only after the server reports success (code "0000"), on a separate
     * thread off the callback. A failed upload or any other code leaves them in place.
     */
    private void uploadRecords(String uCode, List<File> files, String syncTime) {
        wordDataRequest.importUserFile(getToken(), uCode, files, syncTime, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showError("网络异常！");
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                if (!"0000".equals(baseInfo.getCode())) {
                    if (getView() != null) {
                        getView().showError(baseInfo.getMsg());
                    }
                    return;
                }
                if (getView() != null) {
                    getView().showSuccess("同步成功！");
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StudyFileStore.resetSyncRecords(uCode);
                    }
                }).start();

            }
        });
    }

    public void uploadIfOnline(String uCode,String filteredRecords, String syncTime) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().showError("请连接网络！");
            }
        }
    }

    /**
     * Builds one File per listed record, in list order, and emits the zip path; a null or empty
     * list emits an empty string instead. The subscriber reads that empty string as nothing to
     * sync and reports success, and syncTime is passed through unchanged.
     */
    public void zipAndUpload(String uCode, String syncTime) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    List<SyncRecord> toSync = StudyFileStore.listSyncRecords(uCode, "1");
                    if (toSync != null && toSync.size() > 0) {
                        File[] fileArray = new File[toSync.size()];

                        for (int i = 0; i < toSync.size(); i++) {
                            SyncRecord record = toSync.get(i);
                            // Only the file name stored in each record is used; it is turned into
                            // a full path together with the user code by WordPaths.getFilePath.
                            String file = WordPaths.getFilePath(uCode, record.getFileName());
                            fileArray[i] = new File(file);
                        }
                        // The value returned by zipFiles is what the subscriber treats as the zip
                        // path; for user code "u1" the archive target is the temp file "u1.zip".
                        emitter.onNext(ZipUtils.zipFiles(fileArray, WordPaths.getTempFile(uCode.concat(".zip"))));
                    } else {
                        emitter.onNext("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onNext(String zipFile) {
                        if(!TextUtils.isEmpty(zipFile)){
                            File zip = new File(zipFile);
                            //检查文件是否存在
                            if(zip.exists()){
                                uploadIfOnline(uCode, zipFile, syncTime);
                            }else{
                                // A missing archive is reported both as a toast and through the
                                // view, and nothing is passed on for upload.
                                ToastUtil.showToast("压缩包不存在");
                                if (getView() != null) {
                                    getView().showError("压缩包不存在");
                                }
                            }
                        }else{
                            //没得同步，则显示同步成功
                            if (getView() != null) {
                                getView().showSuccess("不需要同步");
                            }
                        }
                    }

                    // Failures while listing records or zipping land here and show a generic
                    // system error; no upload step is reached.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showError("系统错误！");
                        }
                    }
                });
    }

}
