/*
 * Posts a request for a question's special items to one of two server paths, depending on the
 * answer work type. The request sends ucode, devicetoken, version "1", answercode, calltype and
 * param, which is the device token encrypted by DesCipherUtil.encryptString. It skips OkGo's
 * cache, and the response reaches the caller's Callback as a String.
 */
package homework.network

import app.ui.dialog.UrlPrefixedBase
import app.util.DesCipherUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams

/**
 * 题目请求
 * 答案请求
 */
class SimilarQuestionRequest : UrlPrefixedBase() {

    private val similarQuestionPath = "/QuestionPaper/GetSimilarQuestion/"
    private val saveSimilarAnswerPath = "/Answer/SaveSimilarAnswer/"
    private val homeWorkSpecialItemPath = "/HomeWork/GetQuestionSpecialItem/"
    private val answerSpecialItemPath = "/Answer/GetQuestionSpecialItem/"


    //查询大小题
    fun requestSpecialItem(tag: String?,
                           answerWorkType: Int?,
                           ucode: String?,
                           answerCode: String?,
                           commonType: String?,
                           deviceToken: String?,
                           callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("answercode", answerCode)
        // The caller's commonType is sent under the key "calltype".
        params.put("calltype", commonType)
        params.put("param", param)
        // The answer path is the default. Only answerWorkType 2 selects the homework path. Values
        // of 1, null or anything else, such as 3, keep the answer path.
        var url = withBaseUrl(answerSpecialItemPath)
        if (answerWorkType != null && answerWorkType == 1) {
            url = withBaseUrl(answerSpecialItemPath)
        } else if (answerWorkType != null && answerWorkType == 2) {
            url = withBaseUrl(homeWorkSpecialItemPath)
        }

        params.toString()
        OkGo.post<String>(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }
}
