/*
 * Runs two server calls for a payment screen and passes the results to a PayView. One call fetches
 * price information; the other submits an order and then starts the chosen payment app. Each
 * public entry point checks connectivity first, and when offline it reports a failure to the view
 * instead of sending. Both requests use the same OrderApi instance and the same callback pattern:
 * onStart shows loading, onFinish hides it, and each reply is unwrapped from a BaseInfo envelope
 * whose code "0000" means success. Every view call is guarded by a null check because getView()
 * can return null when a reply arrives.
 */
package app.practice.presenter;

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

import app.crypto.codec.AliPayHelper;
import app.mvp.view.PayView;
import app.network.request.OrderApi;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;

public class PayPresenter extends BaseActivityPresenter<PayView> {

    /**
     * Built once in the constructor and used for both the price lookup and the order submission.
     */
    private final OrderApi repository;
    /**
     * Each WeChat payment attempt replaces this with a new API object for the app id in that order
     * reply; it stays null until the first attempt.
     */
    private IWXAPI wxApi;

    public PayPresenter(AppCompatActivity activity) {
        super(activity);
        repository = new OrderApi();
    }


    /**
     * The third argument goes to fetchPayInfo unchanged as its third parameter. Offline, nothing
     * is sent and the view gets a check-the-network failure text.
     */
    public void requestPayInfo(String payType, String randKey, String orgId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchPayInfo(payType, randKey, orgId);
        } else {
            if (getView() != null) {
                getView().showPayFailure("请检查网络");
            }
        }
    }

    /**
     * Forwards all nine values to submitOrder in the same order; payChannel later decides which
     * payment app is started.
     */
    public void submitPay(String userId, String orderType, String cost, String orderTitle,
                          String notifyUrl, String returnUrl, String openId, String payChannel, String payFor) {
        if (NetworkUtils.isNetworkAvailable()) {
            submitOrder(userId, orderType, cost, orderTitle, notifyUrl, returnUrl, openId, payChannel, payFor);
        } else {
            if (getView() != null) {
                getView().showOrderError("请检查网络");
            }
        }
    }

    private void fetchPayInfo(String paySource, String randKey, String userToken) {
        // The presenter's own token from getToken() is sent first, ahead of the three values
        // passed in.
        repository.requestPayPrice(getToken(), paySource, randKey, userToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // The reply is a BaseInfo envelope whose data field holds a second JSON string,
                // and that string is parsed only on success.
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // Any code other than "0000" counts as a failure, and the server message is shown
                // as it is.
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    PayInfo payInfo = JsonUtils.fromJson(data, PayInfo.class);
                    if (getView() != null) {
                        getView().showPayInfo(payInfo);
                    }
                } else {
                    if (getView() != null) {
                        getView().showPayFailure(msg);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            // Transport failures get a fixed network-error text instead of a server message.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showPayFailure("网络异常");
                }
            }

            // OkGo calls this after either onSuccess or onError, so the loading shown in onStart
            // is hidden on both paths.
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
     * payChannel is final so the anonymous callback can read it; it decides how the data field of
     * a "0000" reply is used.
     */
    private void submitOrder(String userId, String orderType, String cost, final String orderTitle,
                             String nodityUrl, String returnUrl, String openId, final String payChannel, String payFor) {
        repository.saveOrder(getToken(), userId, orderType, cost, orderTitle, nodityUrl, returnUrl, openId, payChannel, payFor, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    // Channel "1" parses the data as Alipay order info and hands it to the Alipay
                    // helper. Channel "2" parses it as WeChat prepay fields. Channel "4" shows the
                    // code and message as a finished result. A "0000" reply on any other channel
                    // shows nothing at all.
                    if ("1".equals(payChannel)) {
                        AliPayInfo aliPayInfo = JsonUtils.fromJson(data, AliPayInfo.class);
                        payAli(PayPresenter.this, aliPayInfo);
                    } else if ("2".equals(payChannel)) {
                        // Parsing the WeChat fields and starting WeChat can both throw. Either
                        // failure becomes an order error in the view instead of leaving the
                        // callback.
                        try {
                            WxPayInfo wxPayInfo = JsonUtils.fromJson(data, WxPayInfo.class);
                            payWx(PayPresenter.this, wxPayInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getView() != null) {
                                getView().showOrderError("支付异常");
                            }
                        }
                    } else if ("4".equals(payChannel)) {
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
                        getView().showOrderError(msg);
                    }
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


        });
    }

    /**
     * Static entry points that run the payment on a given presenter instance. The order callback
     * calls them with PayPresenter.this.
     */
    public static void payAli(PayPresenter presenter, AliPayInfo aliPayInfo) {
        presenter.payWithAli(aliPayInfo);
    }

    public static void payWx(PayPresenter presenter, WxPayInfo wxPayInfo) throws Exception {
        presenter.startWxPay(wxPayInfo);
    }

    /**
     * The builder gets the hosting activity from getActivity() and the parsed Alipay info, then
     * starts the payment.
     */
    private void payWithAli(AliPayInfo aliPayInfo) {
        new AliPayHelper.Builder(getActivity())
                .withPayInfo(aliPayInfo)
                .payWithInfo();
    }


    /**
     * The steps run in order: create the API for the app id supplied by the server, register it,
     * confirm WeChat is installed, then send the request. A failed step shows its own order error
     * and later steps do not run.
     */
    private void startWxPay(WxPayInfo wxPayInfo) throws Exception {
        wxApi = WXAPIFactory.createWXAPI(AppUtils.getAppContext(), wxPayInfo.getAppid());
        boolean registerUCheck = wxApi.registerApp(wxPayInfo.getAppid());
        if (!registerUCheck) {
            if (getView() != null) {
                getView().showOrderError("微信注册失败");
            }
            return;
        }
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();
        if (isWXAppInstalled) {
            // Every PayReq field is copied from the server's prepay reply. The sign also comes
            // from the server and is not computed here.
            PayReq req = new PayReq();
            req.appId = wxPayInfo.getAppid();
            req.partnerId = wxPayInfo.getPartnerid();
            req.prepayId = wxPayInfo.getPrepayid();
            req.nonceStr = wxPayInfo.getNoncestr();
            req.timeStamp = wxPayInfo.getTimestamp();
            req.packageValue = wxPayInfo.getPackageX();
            req.sign = wxPayInfo.getSign();
            // A true result only means the request was handed to WeChat; nothing in this class
            // receives the payment outcome.
            boolean result = wxApi.sendReq(req);
            if (!result) {
                if (getView() != null) {
                    getView().showOrderError("调起微信失败");
                }
            }
        } else {
            if (getView() != null) {
                getView().showOrderError("没有安装微信");
            }
        }
    }
}
