/*
 * Uploads answer data through two OkGo POST requests that send version "2" and never answer from
 * OkGo's cache. Both send ucode, devicetoken and param, which is the encrypted device token. The
 * raw answer JSON is URL-encoded before it is added. saveAnswerWithMarks targets the homework path
 * and also pulls score fields out of the JSON. saveAnswer targets the answer path and sends the
 * data as it is.
 */
package homework.network

import app.ui.dialog.UrlPrefixedBase
import app.util.DesCipherUtil
import app.util.JsonUtils
import app.util.TextFormatUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams

/**
 * 保存答案
 */
class AnswerSaveRequest : UrlPrefixedBase() {


    val answerSavePath = "/Answer/SaveAnswerData/"
    val homeWorkSavePath = "/HomeWork/SaveAnswerData/"


    //保存答案
    fun saveAnswerWithMarks(tag: String, workID: String, ucode: String, deviceToken: String, data: String, callback: Callback<String>) {
        // data must parse as a JSON object with string values. A missing Star, UserMark or
        // RightRate key yields null for that field.
        val dataMap = JsonUtils.parseStringMap(data)
        val star = dataMap["Star"]
        val mark = dataMap["UserMark"]
        val rightRate = dataMap["RightRate"]
        // The error list is always sent as an empty JSON array, URL-encoded like the answer data.
        val errorList = "[]"
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workID)
        params.put("errorlist", TextFormatUtil.urlEncode(errorList))
        params.put("mark", mark)
        params.put("star", star)
        params.put("rightrate", rightRate)
        // The whole JSON is sent again, after the score fields were copied out of it.
        params.put("answerdata", TextFormatUtil.urlEncode(data))
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "2")
        // NO_CACHE makes OkGo always go to the network and never answer from its cache.
        OkGo.post<String>(withBaseUrl(homeWorkSavePath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(callback)
    }

    /**
     * Sends the data unparsed under the "data" key, with no workid or score fields.
     */
    fun saveAnswer(tag: String, ucode: String, deviceToken: String, data: String, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("data", TextFormatUtil.urlEncode(data))
        params.put("version", "2")
        OkGo.post<String>(withBaseUrl(answerSavePath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }
}
