/*
 * Sends form POSTs to two order endpoints under the base URL. Each attaches the user and book
 * codes, the plain device token and a DesCipherUtil-derived copy of it, and is tagged with the
 * caller's tag.
 */
package app.network.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

/**
 * Book order requests: the price of a book for the user, and saving an order for a pay channel.
 */
public class OrderApi extends UrlPrefixedBase {
    private String orderPricePath = "/SOrder/GetOrderPrice/";
    private String saveOrderPath = "/SOrder/SaveOrder/";

    public void requestPayPrice(String tag, String userCode, String bookCode, String deviceToken, Callback callback) {
        // The token is sent twice, as it stands and as this derived param.
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode);
        params.put("bookcode", bookCode);
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        // NO_CACHE means each call goes to the network and no stored body reaches the callback.
        OkGo.<String>post(withBaseUrl(orderPricePath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Prices, coupon fields and the pay channel are forwarded as given; nothing is checked or
     * computed here, so the caller owns those values.
     */
    public void saveOrder(String tag, String userCode, String bookCode, String price, String payPrice, String userCouponId,
                          String couponId, String couponValue, String payChannel, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode);
        params.put("bookcode", bookCode);
        params.put("price", price);
        params.put("payprice", payPrice);
        params.put("usercouponid", userCouponId);
        params.put("couponid", couponId);
        params.put("couponvalue", couponValue);
        params.put("paychannel", payChannel);
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        OkGo.<String>post(withBaseUrl(saveOrderPath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }
}
