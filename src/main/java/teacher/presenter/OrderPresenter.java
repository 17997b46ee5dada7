/*
 * Loads a user's order list and requests payment details for one order, reporting to an OrderView.
 * fetchOrders checks connectivity, then requestOrders calls OrderApi and hands the response body
 * to parseOrders. parseOrders decodes the JSON on an RxJava io thread and delivers the table to
 * the view on the main thread. requestPay checks connectivity first, then fetches the order price
 * and passes the decoded PayInfo to showPayResult together with the caller's payType. Each network
 * callback shows loading in onStart and hides it in onFinish.
 */
package teacher.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.teacher.bean.OrderInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.study.sample.api.OrderApi;
import g.s.a.e.b.d.order.OrderView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class OrderPresenter extends BaseActivityPresenter<OrderView> {
    private final OrderApi model;

    public OrderPresenter(AppCompatActivity context) {
        super(context);
        model = new OrderApi();
    }

    /**
     * 请求订单
     *
     * @param userKey 用户名
     */
    private void requestOrders(String userKey, final String status) {
        model.fetchUserData(getToken(), userKey, status, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The body is not decoded in this callback but passed to parseOrders, which moves
                // JSON decoding onto the io scheduler.
                String body = response.body();
                parseOrders(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Only transport failures are reported here; server error codes are reported
                    // by parseOrders.
                    getView().showListError("请检查网络");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * 解析数据的方法
     *
     * @param json 需要解析的json数据
     */
    private void parseOrders(String json) {
        // A new builder per call carries the server message from the io thread, where subscribe
        // writes it, to onComplete on the main thread.
        StringBuilder messages = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<OrderInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<OrderInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // A "0000" code emits exactly one list and never completes. Any other code
                    // completes with no item, so onComplete runs only in the error-code case.
                    if ("0000".equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        OrderInfo orderInfo = JsonUtils.fromJson(data, OrderInfo.class);
                        emitter.onNext(orderInfo.getTable());
                    } else {
                        String msg = baseInfo.getMsg();
                        messages.append(msg);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<OrderInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<OrderInfo.TableBean> tableBeanList) {
                        if (getView() != null) {
                            getView().showList(tableBeanList);
                            // An empty list is still passed to showList first, and then
                            // showRetryView is called.
                            if (tableBeanList.size() == 0) {
                                getView().showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showListError("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // When the server gave a non-"0000" code with an empty message, nothing is
                        // shown.
                        if (getView() != null && !TextUtils.isEmpty(messages.toString())) {
                            getView().showListError(messages.toString());
                        }
                    }
                });
    }

    /**
     * 请求支付
     *
     * @param payType   选择的支付类型
     * @param userKey   用户名
     * @param orderCode 订单号
     * @param rechargId 充值ID
     */
    public void requestPay(final int payType, String userKey, String orderCode, String rechargId) {

        // When offline, the method returns before any request starts, so no loading indicator
        // appears.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null)
                getView().showOrderError("请连接网络！");
            return;
        }

        // payType is not sent to the server. The callback captures it and hands it back to
        // showPayResult along with the PayInfo.
        model.fetchOrderPrice(getToken(), userKey, orderCode, rechargId, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                // Unlike the order list, this response is decoded directly in the OkGo callback
                // rather than on an RxJava scheduler.
                if ("0000".equals(baseInfo.getCode())) {
                    String data = baseInfo.getData();
                    PayInfo payInfo = JsonUtils.fromJson(data, PayInfo.class);
                    if (getView() != null) {
                        getView().showPayResult(payType, payInfo);
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null)
                        getView().showOrderError(msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showOrderError("网络错误");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * 获取订单列表数据
     *
     * @param userKey 用户名
     */
    public void fetchOrders(String userKey, String status) {
        // Offline, no request is made and only showNoNetwork is called, with no message.
        if (NetworkUtils.isNetworkAvailable())
            requestOrders(userKey, status);
        else {
            if (getView() != null)
                getView().showNoNetwork();
        }
    }
}
