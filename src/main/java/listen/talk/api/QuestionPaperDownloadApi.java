/*
 * Builds a GET download request for a question paper and hands it to OkDownload as a task
 * registered with the caller's listener. The task key is ucode followed by qCode, e.g. "u1" and
 * "p9" give "u1p9", the same form TalkSampleAdapter rebuilds to find the task again.
 */
package listen.talk.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

import java.io.File;

/**
 * description: 开口说样卷下载
 */
public class QuestionPaperDownloadApi extends UrlPrefixedBase {

    public DownloadTask downloadPaper(
            String url, String qCode, String ucode, String devicetoken, DownloadListener listener) {
        final String param = DesCipherUtil.encryptString(devicetoken);

        String taskKey = ucode.concat(qCode);
        Request<File, ? extends Request> request = OkGo.get(withBaseUrl(url));
        final HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("questionpapercode", qCode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);
        request.params(httpParams);

        return OkDownload.request(taskKey, request).register(listener);
    }
}
