/*
 * Fetches question papers with POST requests that skip OkGo's cache. Both requests send ucode,
 * questionpapercode, devicetoken and param, which is the device token encrypted by
 * DesCipherUtil.encryptString. requestQuestionData uses version "2" and the written-paper path.
 * loadQuestionPaper uses version "1" and the oral-paper path.
 */
package homework.network

import app.ui.dialog.UrlPrefixedBase
import app.util.DesCipherUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams

/**
 * 试卷请求
 */
class QuestionPaperRequest : UrlPrefixedBase() {

    val questionDataPath = "/QuestionPaper/GetQuestionData/"

    //口语试卷路径
    var oralQuestionDataPath = "/OralQuestionPaper/GetQuestionData"

    /**
     * The paper code doubles as the OkGo tag, so all pending requests for one paper share a tag
     * and can be cancelled together.
     */
    fun requestQuestionData(uCode: String?, qCode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", uCode)
        params.put("questionpapercode", qCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "2")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(questionDataPath))
                .tag(qCode)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }

    /**
     * oralQuestionDataPath is a var read on each call, so a new value applies to every later
     * request. Unlike the other paths, it has no trailing slash.
     */
    fun loadQuestionPaper(tag: String, questionCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("questionpapercode", questionCode)
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        params.toString()
        OkGo.post<String>(withBaseUrl(oralQuestionDataPath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }

}
