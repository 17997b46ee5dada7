/*
 * Reads ranking lists from the answer service: one for a given student and question, and a
 * personal ranking for a student alone. Both post the student code, the device token and its
 * encrypted form as multipart form data. Neither uses a stored reply, so each call either reflects
 * the server's current ranking or reports failure to the callback.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class RankingApi extends UrlPrefixedBase {

    private String rankingPath = "/Answer/RankingList/";
    private String personalRankingPath = "/Answer/PerRankingList/";

    public void fetchRankingList(String cancelTag, String stuCode, String questionCode,
                                 String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("stucode", stuCode, new boolean[0]);
        params.put("questioncode", questionCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        // isMultipart(true) forces a multipart body even though every part here is plain text.
        OkGo.<String>post(withBaseUrl(rankingPath))
                .tag(cancelTag)
                .isMultipart(true)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Unlike fetchRankingList, no question code is sent; the form holds only stucode, devicetoken
     * and param.
     */
    public void fetchPersonalRanking(String cancelTag, String stuCode, String deviceToken,
                                     Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("stucode", stuCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(personalRankingPath))
                .tag(cancelTag)
                .isMultipart(true)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }
}
