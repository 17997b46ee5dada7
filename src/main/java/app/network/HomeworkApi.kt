/*
 * Sends homework requests by POST through OkGo to paths that withBaseUrl from UrlPrefixedBase
 * joins onto a base URL. Each method builds the same form: the user code, one target id, the raw
 * device token, a fixed version "1", and the device token encrypted by DesCipherUtil as "param".
 * The response goes to the caller's Callback. The tag lets the caller match or cancel the request.
 * The two fetches may fall back to a cached response, but the reset never does.
 */
package app.network

import app.ui.dialog.UrlPrefixedBase
import app.util.DesCipherUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams

/**
 * Homework相关操作
 * 1。重新答题操作
 * 2。获取答案数据
 * 3。获取答案信息
 */
class HomeworkApi : UrlPrefixedBase() {

    /**
     * Relative paths with a trailing slash, joined to the base URL by withBaseUrl on each call.
     */
    private val homeworkAnswerInfoUrl = "/HomeWork/GetAnswerInfo/"
    private val answerDataUrl = "/OralAnswer/GetAnswerData/"
    private val resetAnswerUrl = "/HomeWork/ResetAnswer/"

    /**
     * 获取答案信息
     */
    fun fetchHomeworkAnswerInfo(
        tag: String?,
        answerCode: String?,
        ucode: String?,
        deviceToken: String?,
        callback: Callback<String?>?
    ) {
        // The token is sent twice: in clear as devicetoken and encrypted as param.
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        // With REQUEST_FAILED_READ_CACHE, OkGo tries the network first and returns a cached copy
        // only when the request fails.
        OkGo.post<String>(withBaseUrl(homeworkAnswerInfoUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * 获取答案数据
     */
    fun fetchOralAnswerData(
        tag: String?,
        answerCode: String?,
        ucode: String?,
        deviceToken: String?,
        callback: Callback<String?>?
    ) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        OkGo.post<String>(withBaseUrl(answerDataUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * Keyed by a work id, where the two fetches above take an answer code.
     */
    fun resetAnswer(
        tag: String?,
        workID: String?,
        ucode: String?,
        deviceToken: String?,
        callback: Callback<String?>?
    ) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workID)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        // NO_CACHE means a failed reset reports the error and never replays an earlier cached
        // success.
        OkGo.post<String>(withBaseUrl(resetAnswerUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

}
