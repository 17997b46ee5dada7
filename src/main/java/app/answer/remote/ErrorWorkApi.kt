/*
 * Sends the error-work and user-data requests: a homework's error data and info, the user's data
 * for a book, error question details by special item and question type, and saves of homework
 * answers and error answers. Each method builds an HttpParams form with the user code, the device
 * token in clear and as the DesCipherUtil-encrypted param, a version and its own fields. It then
 * posts asynchronously to withBaseUrl(path) with the caller's tag and Callback. Reads other than
 * fetchErrorQuestionData fall back to a cached response when the network fails, and saves never
 * cache.
 */
package app.answer.remote

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams

import app.ui.dialog.UrlPrefixedBase
import app.util.DesCipherUtil
import app.util.JsonUtils
import app.util.TextFormatUtil

class ErrorWorkApi : UrlPrefixedBase() {
    private val userDataPath = "/ExcellentCourse/GetUserData"
    private val errorQuestionPath = "/ExcellentCourse/GetErrorQuestionData/"
    private val saveErrorAnswerPath = "/ExcellentCourse/SaveErrorAnswerData"
    private val errorWorkInfoPath = "/HomeWork/GetErrorWorkInfo/"
    private val errorWorkDataPath = "/HomeWork/GetErrorWorkData/"
    /**
     * This is the same path as CourseApi.homeworkSavePath, so saveWorkAnswer and
     * CourseApi.saveHomeworkAnswer post to one endpoint with the same field names.
     */
    private val homeworkSavePath = "/HomeWork/SaveAnswerData/"

    /**
     * 错题作业 - 获取错题资料列表
     */
    fun fetchErrorWorkData(tag: String?, ucode: String?, workID: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("workid", workID)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        // REQUEST_FAILED_READ_CACHE goes to the network first and uses the cached response for
        // this request only if that attempt fails.
        OkGo.post<String>(withBaseUrl(errorWorkDataPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 错题作业 - 获取错题信息
     */
    fun fetchErrorWorkInfo(tag: String?, ucode: String?, workID: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("workid", workID)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(errorWorkInfoPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 获取用户信息
     */
    fun fetchUserData(tag: String?, ucode: String?, bookCode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(userDataPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 获取错题具体信息
     */
    fun fetchErrorQuestionData(tag: String?, ucode: String?, bookCode: String?, specialItemID: String?, questionType: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        params.put("specialitemid", specialItemID)
        params.put("questiontype", questionType)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        // This read uses NO_CACHE, unlike the other reads in this class, so a failure reaches the
        // callback as an error rather than as earlier data.
        OkGo.post<String>(withBaseUrl(errorQuestionPath)).tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 保存班级作业答案
     */
    fun saveWorkAnswer(tag: String?, workID: String?, data: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        // data arrives URL-encoded and is decoded only to read Star, UserMark and RightRate; the
        // encoded text is what goes out as answerdata. For example, an encoded
        // {"Star":"2","UserMark":"60","RightRate":"0.6"} gives star 2, mark 60 and rightrate 0.6,
        // while answerdata stays encoded.
        val map = JsonUtils.parseStringMap(TextFormatUtil.urlDecode(data))
        val star = map["Star"]
        val mark = map["UserMark"]
        val rightRate = map["RightRate"]
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workID)
        // errorlist is always an encoded empty JSON array.
        params.put("errorlist", TextFormatUtil.urlEncode("[]"))
        params.put("mark", mark)
        params.put("star", star)
        params.put("rightrate", rightRate)
        params.put("answerdata", data)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        // version 2 matches CourseApi.saveHomeworkAnswer; every other call in this class sends 1.
        params.put("version", "2")
        OkGo.post<String>(withBaseUrl(homeworkSavePath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 保存错题
     */
    fun saveErrorAnswer(tag: String?, bookCode: String?, data: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        // data is sent as given, without the urlEncode that CourseApi.saveAnswerData applies to
        // its data.
        params.put("data", data)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(saveErrorAnswerPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params).execute(callback)
    }
}
