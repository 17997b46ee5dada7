/*
 * Fetches StuRecordInfo.TableBean rows for a class id, category name and date name and shows them
 * on a ListView2. loadRecords checks connectivity and calls requestRecords. requestRecords sends
 * the filters with the session token through UserRecordApi.fetchUserRecord, showing loading on
 * start and hiding it on finish. parseRecords decodes the BaseInfo envelope and the nested
 * StuRecordInfo on an io thread and reports to the view on the main thread.
 */
package teacher.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.StuRecordInfo;

import app.mvp.view.ListView2;
import app.study.sample.api.UserRecordApi;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class StuRecordPresenter extends BaseActivityPresenter<ListView2<StuRecordInfo.TableBean>> {
    private final UserRecordApi recordModel;

    public StuRecordPresenter(AppCompatActivity context) {
        super(context);
        recordModel = new UserRecordApi();
    }

    /**
     * loadRecords still calls this despite the annotation, so removing it breaks that method. The
     * filters go to fetchUserRecord in the order received.
     */
    @Deprecated
    private void requestRecords(String classId, String categoryName, String dateName) {
        recordModel.fetchUserRecord(getToken(),classId, categoryName, dateName,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView()!=null)
                            getView().showLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView()!=null)
                            getView().hideLoading();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        parseRecords(data);
                    }

                    // A transport failure shows a fixed network message, and this callback does
                    // not parse the body.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView()!=null)
                            getView().showListError("请检查网络");
                    }
                });
    }

    /**
     * For code "0000" only onNext is emitted, so the observer's onComplete runs only for other
     * codes, when msg holds the server message. If fromJson returns null, the getCode call throws
     * inside the try and also reaches onError.
     */
    private void parseRecords(String data) {
        // This buffer is local to this call. It is written by the io-thread emitter and read in
        // onComplete on the main thread.
        StringBuilder msg=new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<StuRecordInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StuRecordInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(data, BaseInfo.class);
                    if ("0000".equals(baseInfo.getCode())) {
                        // The data field is decoded again as StuRecordInfo, and its table list is
                        // emitted as it is.
                        StuRecordInfo table_ = JsonUtils.fromJson(baseInfo.getData(), StuRecordInfo.class);
                        List<StuRecordInfo.TableBean> tables = table_.getTable();
                        emitter.onNext(tables);
                    } else {
                        msg.append(baseInfo.getMsg());
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StuRecordInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    // An empty list is still passed to showList, and then the retry view is shown.
                    // CouponPresenter, by contrast, skips showList for 0 rows.
                    @Override
                    public void onNext(List<StuRecordInfo.TableBean> records) {
                        if (getView()==null)
                            return;
                        getView().showList(records);
                        if (records.size() == 0) {
                            getView().showRetryView();
                        }
                    }

                    // Only decoding exceptions land here, hence the fixed parse message instead of
                    // the network one.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView()!=null)
                            getView().showListError("Json解析出错");
                    }

                    // This runs only after a code other than "0000". An empty server message shows
                    // nothing.
                    @Override
                    public void onComplete() {
                        if (getView()!=null&&!TextUtils.isEmpty(msg.toString())) {
                            getView().showListError(msg.toString());
                        }
                    }
                });
    }

    /**
     * Offline, the no-network view is shown only when a view is attached. Online, the request runs
     * either way and its callbacks check the view themselves.
     */
    public void loadRecords(String classId, String categoryName, String dateName) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestRecords(classId, categoryName, dateName);
        } else if (getView()!=null) {
            getView().showNoNetwork();
        }
    }
}
