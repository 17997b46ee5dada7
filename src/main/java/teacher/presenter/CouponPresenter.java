/*
 * Loads a list of CouponInfo.TableBean rows for a class id and category name and shows it on a
 * ListView2. loadCoupons checks connectivity. requestCoupons sends the filters through CouponApi
 * with loading shown around the call. parseCoupons then decodes the body on an io thread and hands
 * the result to the view on the main thread. Callbacks check getView() first, so one that arrives
 * after the view is gone does nothing.
 */
package teacher.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.CouponInfo;

import app.mvp.view.ListView2;
import app.study.sample.api.CouponApi;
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

public class CouponPresenter extends BaseActivityPresenter<ListView2<CouponInfo.TableBean>> {
    /**
     * Created once in the constructor and reused for every requestCoupons call.
     */
    private final CouponApi couponModel;

    public CouponPresenter(AppCompatActivity context) {
        super(context);
        couponModel = new CouponApi();
    }

    /**
     * The filters go to fetchCoupons with the session token. Loading is shown on start and hidden on
     * finish, whatever the outcome.
     */
    private void requestCoupons(String classId, String categoryName) {
        couponModel.fetchCoupons(getToken(),classId, categoryName,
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
                        parseCoupons(data);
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
     * A code of "0000" emits the table through onNext only, with no onComplete. Any other code
     * stores the server message in msg and completes. A thrown exception goes to onError,
     * including the getCode call throwing if fromJson returned null. So the observer sees one of
     * onNext, onComplete or onError for each call.
     */
    private void parseCoupons(String data) {
        // This buffer is local to this call, so parallel parses don't share it. It is written on
        // the io thread before onComplete is emitted and read later in the observer's onComplete
        // on the main thread.
        StringBuilder msg=new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<CouponInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CouponInfo.TableBean>> emitter) {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(data, BaseInfo.class);
                    // The envelope is decoded first, and its data field is decoded a second time
                    // into CouponInfo.
                    if ("0000".equals(baseInfo.getCode())) {
                        CouponInfo table_ = JsonUtils.fromJson(baseInfo.getData(), CouponInfo.class);
                        List<CouponInfo.TableBean> tables = table_.getTable();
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
                .subscribe(new Observer<List<CouponInfo.TableBean>>() {


                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    // An empty table shows the retry view instead of the list. For example, 0 rows
                    // calls showRetryView and 3 rows calls showList, so showList is never handed
                    // an empty list here.
                    @Override
                    public void onNext(List<CouponInfo.TableBean> records) {
                        if (getView()==null)
                            return;
                        if (records.size() > 0) {
                            getView().showList(records);
                        } else {
                            getView().showRetryView();
                        }
                    }

                    // This is reached only when decoding throws, so it shows the fixed parse
                    // message rather than the network one from requestCoupons.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView()!=null)
                            getView().showListError("Json解析出错");
                    }

                    // This runs only after a code other than "0000". An empty server message shows
                    // nothing and leaves the view as it was.
                    @Override
                    public void onComplete() {
                        if (getView()!=null&&!TextUtils.isEmpty(msg.toString())) {
                            getView().showListError(msg.toString());
                        }
                    }
                });
    }

    /**
     * The view must be attached when offline, because that branch calls getView() without a null
     * check.
     */
    public void loadCoupons(String classId, String categoryName) {
        if (NetworkUtils.isNetworkAvailable()) {
            // When offline, no request is made and showNoNetwork is called instead.
            requestCoupons(classId, categoryName);
        } else {
            getView().showNoNetwork();
        }
    }
}
