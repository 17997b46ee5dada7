/*
 * Builds three uncached POSTs for buying and unlocking books: activating a book with a code,
 * looking up a price, and saving an order. Each one sends the user code, the device token and the
 * token encrypted by DesCipherUtil as "param", along with the fields its endpoint needs. The
 * caller's tag and callback are passed straight to OkGo, and the response reaches the caller only
 * through that callback.
 */
package app.network.request2;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class OrderRequest extends UrlPrefixedBase {

    // 创建订单
    private String saveOrderPath = "/Word/SaveOrder/";
    // 获取价格
    private String getPricePath = "/Word/GetPrice/";
    // 激活产品（书籍）
    private String activateBookPath = "/Word/ActivateBook/";

    /**
     * Sends the activation code and book code with the common fields. The version here is the
     * string "1".
     */
    public void activateBook(String tag, String activateCode, String bookCode, String userCode, String deviceToken,
                             Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("activatecode", activateCode);
        httpParams.put("bookcode", bookCode);
        httpParams.put("version", "1");

        httpParams.toString();

        OkGo.<String>post(withBaseUrl(activateBookPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }

    /**
     * Only the book code is added to the common fields, and no version is sent.
     */
    public void getPrice(String tag, String userCode, String bookCode, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("bookcode", bookCode);
        httpParams.toString();

        OkGo.<String>post(withBaseUrl(getPricePath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }

    /**
     * All amounts and codes are strings and are posted exactly as given. No version field is sent.
     */
    public void saveOrder(String tag, String userCode, String bookCode, String bookPrice, String payPrice,
                          String buyNum, String certCode, String adviserCode, String payCate, String deviceToken,
                          Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("bookcode", bookCode);
        httpParams.put("bookprice", bookPrice);
        httpParams.put("payprice", payPrice);
        httpParams.put("paycate", payCate);
        httpParams.put("usercouponid", buyNum);
        httpParams.put("couponid", certCode);
        httpParams.put("couponvalue", adviserCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);

        httpParams.toString();

        OkGo.<String>post(withBaseUrl(saveOrderPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }
}
