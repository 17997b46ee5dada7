/*
 * Posts form requests to three server paths, each joined to the base URL by the inherited
 * withBaseUrl. Every request sends ucode, devicetoken, version "1" and param, which is the device
 * token passed through DesCipherUtil.encryptString. The OkGo Callback receives the response as a
 * String. The caller's tag is attached to the request, so OkGo can cancel the request by that tag.
 * The two answer-info calls build identical parameters and differ only in the /Answer or /HomeWork
 * path.
 */
package homework.network

import app.ui.dialog.UrlPrefixedBase
import app.util.DesCipherUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams

/**
 * 答案请求
 */
class AnswerInfoRequest : UrlPrefixedBase() {
    /**
     * Used for answers that are not homework. The homework counterpart is the path below.
     */
    private val answerInfoPath = "/Answer/GetAnswerInfo/"
    private val homeWorkAnswerInfoPath = "/HomeWork/GetAnswerInfo/"
    private val resetAnswerPath = "/HomeWork/ResetAnswer/" //重置答案

    /**
     * REQUEST_FAILED_READ_CACHE makes OkGo try the network first. It falls back to a cached
     * response for the same request only when the network call fails.
     */
    fun requestHomeWorkAnswerInfo(tag: String?, answerCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        OkGo.post<String>(withBaseUrl(homeWorkAnswerInfoPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback)
    }

    /**
     * Sends the same parameters and uses the same cache fallback as requestHomeWorkAnswerInfo, but
     * posts to the /Answer path.
     */
    fun requestAnswerInfo(tag: String?, answerCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        OkGo.post<String>(withBaseUrl(answerInfoPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback)
    }

    /**
     * Identifies the work by workid rather than answercode. Unlike the info requests, it never
     * answers from the cache.
     */
    fun resetAnswer(tag: String?, workID: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workID)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(resetAnswerPath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }
}
