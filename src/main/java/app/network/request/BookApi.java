package app.network.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;
import listen.api.ScanApi;

/**
 * Paper lists of a book, the answer state of one paper, class statistics of a book's papers, and
 * the book behind a scanned code (SamplePresenter).
 */
public class BookApi extends UrlPrefixedBase {
    private String paperDataPath = "/QuestionPaper/GetData/";
    private String paperStatPath = "/QuestionPaper/GetStatData/";
    private String answerStatusPath = "/Answer/GetAnswerStatus/";

    private void post(String tag, String path, HttpParams params, String deviceToken, CacheMode cacheMode, Callback callback) {
        params.put("devicetoken", deviceToken);
        params.put("param", DesCipherUtil.encryptString(deviceToken));
        params.put("version", "1");
        OkGo.<String>post(withBaseUrl(path)).tag(tag).cacheMode(cacheMode).params(params).execute(callback);
    }

    /** The free sample papers of a book type (book code empty). */
    public void requestRealQuestion(String tag, String userCode, String bookType, String deviceToken, Callback callback) {
        HttpParams params = new HttpParams();
        params.put("ucode", userCode);
        params.put("booktype", bookType);
        post(tag, paperDataPath, params, deviceToken, CacheMode.NO_CACHE, callback);
    }

    /** The papers of one book. */
    public void requestData(String tag, String userCode, String bookCode, String deviceToken, Callback callback) {
        HttpParams params = new HttpParams();
        params.put("ucode", userCode);
        params.put("bookcode", bookCode);
        post(tag, paperDataPath, params, deviceToken, CacheMode.NO_CACHE, callback);
    }

    /** The papers of one book with the answer statistics of a class. */
    public void requestStatData(String tag, String userCode, String classCode, String bookCode, String answerType,
                                String deviceToken, Callback callback) {
        HttpParams params = new HttpParams();
        params.put("ucode", userCode);
        params.put("classcode", classCode);
        params.put("bookcode", bookCode);
        params.put("answertype", answerType);
        post(tag, paperStatPath, params, deviceToken, CacheMode.NO_CACHE, callback);
    }

    /** The book behind a scanned code; the code is the address to ask. */
    public void requestScan(String tag, String scanUrl, Callback callback) {
        new ScanApi().requestScan(tag, scanUrl, callback);
    }

    /** Whether the user has answered a paper, and the stored answer. */
    public void requestAnswerData(String tag, String userCode, String answerType, String qCode, String deviceToken,
                                  Callback callback) {
        HttpParams params = new HttpParams();
        params.put("ucode", userCode);
        params.put("answertype", answerType);
        params.put("qcode", qCode);
        post(tag, answerStatusPath, params, deviceToken, CacheMode.NO_CACHE, callback);
    }
}
