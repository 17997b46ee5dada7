/*
 * Drives a purchase screen for a DictionaryView: it checks connectivity, then uses OrderRequest to
 * fetch a price, save an order or activate a book, and reports each outcome to the view attached
 * through BaseActivityPresenter. Each network call shows loading in onStart and hides it in
 * onFinish. Every view call is guarded with a null check because the view may be detached by the
 * time a callback runs. A saved order's data is parsed according to payType and passed either to
 * AliPayHelper or to the WeChat SDK through launchWxPay. loadDictionaryInfo reads the user's pay
 * flag and book code from the local AnswerRecordDao on an io thread and delivers them on the main
 * thread.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.base.bean.AliPayInfo;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.bean.WxPayInfo;
import com.gardavio.eng100.word.bean.DictionaryInfo;

import app.answer.db.AnswerRecordDao;
import app.answer.db.TeacherRecordUpdater;
import app.common.util.rx.BaseObserver;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.AppUtils;
import app.crypto.codec.AliPayHelper;
import app.util.NetworkUtils;
import app.network.request2.OrderRequest;
import app.word.ui.view.DictionaryView;

import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import java.util.Map;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PayPresenter extends BaseActivityPresenter<DictionaryView>  {

    /**
     * Created once in the constructor and shared by the price, order and activation requests; the
     * current token is fetched fresh for each call.
     */
    private OrderRequest payApi;

    /**
     * Null until the first WeChat payment; launchWxPay replaces it on every call with an instance
     * created for the app id in that order's response.
     */
    private IWXAPI wxApi;

    public PayPresenter(AppCompatActivity activity) {
        super(activity);
        payApi = new OrderRequest();
    }

    /**
     * Entry point for the price query. When offline, nothing is sent and showOrderError is called
     * directly, so showLoading is never called on this path.
     */
    public void fetchPayInfo(String bookCode, String userCode, String cardNo) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestPayInfo(bookCode, userCode, cardNo);
        } else {
            if (getView() != null)
                getView().showOrderError("请检查网络");
        }
    }

    /**
     * Offline failures here go to showPayFailure, unlike fetchPayInfo and submitBookPay, which use
     * showOrderError. payInfo must be non-null because requestPayOrder reads its price and coupon
     * fields before sending anything.
     */
    public void submitPayOrder(String userCode, String tel, PayInfo payInfo, String payType, String cardNo) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestPayOrder(userCode, tel, payInfo, payType, cardNo);
        } else {
            if (getView() != null)
                getView().showPayFailure("请检查网络");
        }
    }

    /**
     * Reads the pay flag and book code for userCode from the local record DAO inside
     * Observable.create, runs that on Schedulers.io and observes on the main thread, so the view
     * is only touched on the UI thread. A single DictionaryInfo is emitted.
     */
    public void loadDictionaryInfo(final String userCode) {
        Observable.create(new ObservableOnSubscribe<DictionaryInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DictionaryInfo> emitter) {
                try {
                    AnswerRecordDao recordDao = new AnswerRecordDao(AppUtils.getAppContext());
                    //读取是否收费词典和bookCode
                    String isPayword = recordDao.getIsPayWord(userCode);
                    String bookCode = recordDao.getBookCodeByUser(userCode);
                    String message = "BookCode:" + bookCode + ",isPayword:" + isPayword;
                    DictionaryInfo dictionaryInfo = new DictionaryInfo();
                    dictionaryInfo.setIsPay(isPayword);
                    dictionaryInfo.setBookCode(bookCode);
                    emitter.onNext(dictionaryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The observer below only prints the stack trace, so a failed read gives the
                    // view no callback at all.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<DictionaryInfo>() {
                    @Override
                    public void onNext(DictionaryInfo dictionaryInfo) {
                        if (getView() != null) {
                            getView().showDictionaryInfo(dictionaryInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * 激活书
     */
    public void submitBookPay(String userCode, String tel, String bookCode, String cardNo) {
        // Offline handling matches fetchPayInfo: showOrderError is called and no request is made.
        if (NetworkUtils.isNetworkAvailable()) {
            requestBookPay(userCode, tel, bookCode, cardNo);
        } else {
            if (getView() != null)
                getView().showOrderError("请检查网络");
        }
    }

    /**
     * Unlike the other two requests, the response is parsed into a flat string map rather than
     * into BaseInfo. A Code of "0000" counts as success. On success, the pay flag for bookCode is
     * written as "1" through TeacherRecordUpdater before the view shows the server's Msg. Any
     * other code sends that Msg to showDictionaryError.
     */
    private void requestBookPay(String userCode, String tel, final String bookCode, final String cardNo) {
        payApi.activateBook(getToken(), userCode, tel, bookCode, cardNo, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Transport failures get a fixed network-error text, while server rejections
                    // in onSuccess carry the server's own Msg.
                    getView().showDictionaryError("网络异常");
                }
            }

            // OkGo calls onFinish after either onSuccess or onError, so this hideLoading pairs
            // with the showLoading in onStart whichever way the request ends.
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
                String result = response.body();
                // If the body has no "Code" key, code is null and "0000".equals(null) is false, so
                // the error branch runs with whatever Msg holds, possibly null.
                Map<String, String> map = JsonUtils.parseStringMap(response.body());
                String code = map.get("Code");
                String msg = map.get("Msg");
                //激活成功
                if ("0000".equals(code)) {
                    new TeacherRecordUpdater(getActivity()).updatePayWord(bookCode, "1");
                    if (getView() != null) {
                        getView().showDictionaryVersion(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showDictionaryError(msg);
                    }
                }
            }
        });
    }

    /**
     * The response is an envelope whose data field is itself a JSON string. It is parsed a second
     * time into PayInfo only when the code is "0000"; otherwise the envelope's Msg goes to
     * showOrderError.
     */
    private void requestPayInfo(String bookCode, String userCode, String cardNo) {
        payApi.getPrice(getToken(), bookCode, userCode, cardNo, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showOrderError("网络异常");
                }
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
                String result = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    PayInfo payInfo = JsonUtils.fromJson(baseInfo.getData(), PayInfo.class);
                    if (getView() != null) {
                        getView().showPayInfo(payInfo);
                    }
                } else {
                    if (getView() != null) {
                        getView().showOrderError(msg);
                    }
                }
            }
        });
    }

    /**
     * Sends the price, the pay price and the coupon fields read from payInfo, along with payType
     * and cardNo. The user coupon id is passed in the couponNumber position.
     */
    private void requestPayOrder(String userCode, String tel, PayInfo payInfo, final String payType, String cardNo) {
        String price = payInfo.getPrice();
        String payPrice = payInfo.getPayPrice();
        String couponNumber = payInfo.getUserCouponID();
        String couponID = payInfo.getCouponID();
        String couponValue = payInfo.getCouponValue();
        payApi.saveOrder(getToken(), userCode, tel, price, payPrice, couponNumber, couponID, couponValue, payType, cardNo, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showPayFailure("网络异常");
                }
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
                String result = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    // The branch depends on the payType this request was sent with, not on
                    // anything in the response. For example, payType "2" with code "0000" parses
                    // data as WxPayInfo and calls launchWxPay. Any payType other than "1", "2" or
                    // "4" with a success code reaches no view method, and the screen only sees
                    // hideLoading from onFinish.
                    if ("1".equals(payType)) {
                        AliPayInfo aliPayInfo = JsonUtils.fromJson(data, AliPayInfo.class);
                        payWithAliPay(aliPayInfo);
                    } else if ("2".equals(payType)) {
                        // Only this branch catches exceptions here, because launchWxPay declares
                        // throws Exception; the "1" branch relies on the catch inside
                        // payWithAliPay.
                        try {
                            WxPayInfo wxPayInfo = JsonUtils.fromJson(data, WxPayInfo.class);
                            launchWxPay(wxPayInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getView() != null) {
                                getView().showPayFailure("支付异常");
                            }
                        }
                    } else if ("4".equals(payType)) {
                        String msg = baseInfo.getMsg();
                        if (getView() != null) {
                            getView().showOrderResult(code, msg);
                        }
                    }
                } else if ("1000".equals(code)) {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showOrderResult(code, msg);
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showPayFailure(msg);
                    }
                }

            }
        });
    }

    /**
     * 微信接口调用
     */
    private void launchWxPay(WxPayInfo payInfo) throws Exception {
        // Runs three steps in order: register the app id, check that the WeChat app is installed,
        // then send the request. Each failed step reports its own message and stops before the
        // next. A true result from sendReq only means the request was handed to the WeChat app,
        // not that the payment succeeded.
        wxApi = WXAPIFactory.createWXAPI(AppUtils.getAppContext(), payInfo.getAppid());
        boolean register = wxApi.registerApp(payInfo.getAppid());
        if (!register) {
            if (getView() != null) {
                getView().showPayFailure("微信注册失败");
            }
            return;
        }
        boolean installStatus = wxApi.isWXAppInstalled();
        if (!installStatus) {
            if (getView() != null) {
                getView().showPayFailure("没有安装微信");
            }
            return;
        }
        // Every PayReq field is copied unchanged from the server response, including the sign;
        // nothing is computed locally.
        PayReq request = new PayReq();
        request.appId = payInfo.getAppid();
        request.partnerId = payInfo.getPartnerid();
        request.prepayId = payInfo.getPrepayid();
        request.nonceStr = payInfo.getNoncestr();
        request.timeStamp = payInfo.getTimestamp();
        request.packageValue = payInfo.getPackageX();
        request.sign = payInfo.getSign();
        boolean payResult = wxApi.sendReq(request);
        if (!payResult) {
            if (getView() != null) {
                getView().showPayFailure("调起微信失败");
            }
        }
    }

    // 支付宝支付
    private void payWithAliPay(AliPayInfo payInfo) {
        // Skipped silently when the activity is gone. Exceptions are only printed, so a failure
        // here reaches the view as nothing more than the hideLoading from onFinish.
        try {
            if (getActivity() != null) {
                new AliPayHelper.Builder(getActivity())
                        .withPayInfo(payInfo)
                        .payWithInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
