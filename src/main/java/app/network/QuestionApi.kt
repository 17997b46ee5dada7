/*
 * Fetches question-paper data by POST through OkGo and creates file downloads through OkDownload.
 * Both use paths joined to the base URL by withBaseUrl. The data request sends the same user code,
 * clear and encrypted device token, and version "1" as the other API classes, and it never uses
 * the cache.
 */
package app.network

import app.ui.dialog.UrlPrefixedBase
import app.util.DesCipherUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import java.io.File

/**
 * 试卷数据封装
 */
class QuestionApi : UrlPrefixedBase() {
    /**
     * Unlike the other paths, this one has no trailing slash.
     */
    var questionUrl = "/OralQuestionPaper/GetQuestionData"

    /**
     * OkDownload.request keys the task by tag, and the listener is registered on it. downLoadUrl
     * is joined to the base URL like every other path here. The task is returned without being
     * started.
     */
    fun downloadFile(tag: String, downLoadUrl: String?, listener: DownloadListener?): DownloadTask? {
        return OkDownload.request(
            tag,
            OkGo.get<File>(withBaseUrl(downLoadUrl))
        ).register(listener)
    }

    /**
     * 获取试卷数据
     */
    fun fetchQuestionData(
        tag: String,
        questionCode: String?,
        ucode: String?,
        deviceToken: String?,
        callback: Callback<String?>
    ) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        // The paper is identified by questionpapercode, which is set from the questionCode
        // argument.
        params.put("questionpapercode", questionCode)
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        params.toString()
        val post = OkGo.post<String>(withBaseUrl(questionUrl))
        post
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }
}
