/*
 * Builds and sends the course, question and answer requests, and creates a file download task.
 * Each fetch or save method fills an OkGo HttpParams form with the user code, the device token, a
 * version number and its own fields. It then posts the form asynchronously to a path that
 * withBaseUrl from UrlPrefixedBase joins onto the base URL, and the reply reaches the caller's
 * Callback. Course, part, special, question-list and homework-answer reads use
 * REQUEST_FAILED_READ_CACHE, while answer info, question data and both saves use NO_CACHE. No
 * state is kept between calls, so the methods can be called in any order.
 */
package app.answer.remote

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask

import app.ui.dialog.UrlPrefixedBase
import app.util.AppUtils
import app.util.DesCipherUtil
import app.util.JsonUtils
import app.util.TextFormatUtil

class CourseApi : UrlPrefixedBase() {
    /**
     * Paths are relative and only become URLs through withBaseUrl. Some end in a slash and some do
     * not, and each is sent exactly as written.
     */
    private val courseInfoPath = "/ExcellentCourse/GetCourseInfo"
    private val partInfoPath = "/ExcellentCourse/GetPartInfo"
    private val specialDataPath = "/ExcellentCourse/GetSpecialData"
    private val questionListPath = "/ExcellentCourse/GetQuestionListData"
    private val questionDataPath = "/ExcellentCourse/GetQuestionData"
    private val saveAnswerPath = "/ExcellentCourse/SaveAnswerData"
    private val answerInfoPath = "/Answer/GetAnswerInfo/"
    private val paperQuestionPath = "/QuestionPaper/GetQuestionData/"
    /**
     * homeworkSavePath and homeworkAnswerPath are public, unlike the other paths. ErrorWorkApi
     * keeps its own private copy of the same save path.
     */
    val homeworkSavePath = "/HomeWork/SaveAnswerData/"
    val homeworkAnswerPath = "/HomeWork/GetAnswerInfo/"

    /**
     * 创建下载任务
     */
    fun createDownloadTask(downLoadUrl: String?, tag: String?, listener: DownloadListener?): DownloadTask? {
        // The download address goes through withBaseUrl like every request path, then is wrapped
        // in a plain GET.
        val uploadUrl = withBaseUrl(downLoadUrl)
        // OkDownload ties the task to the given tag and the listener is registered on it. Nothing
        // here calls start, so the caller must start the returned task itself.
        return OkDownload.request(tag, OkGo.get(uploadUrl))
            .register(listener)
    }

    /**
     * 获取答题卡信息
     */
    fun fetchAnswerInfo(tag: String, ucode: String?, answerCode: String?, deviceToken: String?, callback: Callback<String>) {
        // The device token travels twice: in clear as devicetoken and, after
        // DesCipherUtil.encryptString, as param. Every request method in this class and in
        // ErrorWorkApi repeats this pair.
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        // version is the string 1 for every request in this class except saveHomeworkAnswer, which
        // sends 2.
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        // execute returns at once and the result arrives on the callback. With NO_CACHE, a failed
        // request reaches the callback as an error and no earlier answer card is replayed.
        OkGo.post<String>(withBaseUrl(answerInfoPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 获取课程信息
     */
    fun fetchCourseInfo(tag: String?, bookCode: String?, bookCate: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        params.put("bookcate", bookCate)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        // REQUEST_FAILED_READ_CACHE tries the network first and hands the callback the cached
        // response for this request only when that attempt fails.
        OkGo.post<String>(withBaseUrl(courseInfoPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * 获取专题信息
     */
    fun fetchPartInfo(tag: String?, bookCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(partInfoPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 获取问题详情
     */
    fun fetchQuestionData(tag: String?, qCode: String?, bookCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        // The question code goes under the key qpcode, the same key saveAnswerData uses.
        params.put("qpcode", qCode)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(questionDataPath)).tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 获取试题列表信息
     */
    fun fetchQuestionList(tag: String?, partid: Int?, partsign: Int?, specialid: String?, bookCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        // partid and partsign are forced non-null with !!, so a null for either throws
        // NullPointerException before any request is queued.
        params.put("partid", partid!!)
        params.put("partsign", partsign!!)
        params.put("specialid", specialid)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(questionListPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 获取专题的资料列表信息
     */
    fun fetchSpecialData(tag: String?, partid: Int?, partSign: Int?, bookCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("bookcode", bookCode)
        // Same !! rule as fetchQuestionList: a null partid or partSign throws before posting.
        params.put("partid", partid!!)
        params.put("partsign", partSign!!)
        params.put("version", "1")
        params.put("param", param)
        params.toString()
        OkGo.post<String>(withBaseUrl(specialDataPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 获取作业的作答答案
     */
    fun fetchHomeworkAnswer(tag: String?, answerCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        // The callback is nullable only in this method and is passed to execute unchanged.
        OkGo.post<String>(withBaseUrl(homeworkAnswerPath)).tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 保存练习册答案
     */
    fun saveAnswerData(tag: String, ucode: String?, qCode: String?, data: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("qpcode", qCode)
        // data is URL-encoded by TextFormatUtil before it goes into the form, while every other
        // field is sent as given.
        params.put("data", TextFormatUtil.urlEncode(data))
        params.put("version", "1")
        // The full parameter text is written to logResult.txt through AppUtils.logToFile before
        // the post, so each save leaves a local trace.
        AppUtils.logToFile("logResult.txt", params.toString())
        OkGo.post<String>(withBaseUrl(saveAnswerPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params).execute(callback)
    }

    /**
     * 保存作业答案
     */
    fun saveHomeworkAnswer(tag: String, workID: String, ucode: String, deviceToken: String, data: String, callback: Callback<String>) {
        // data is parsed as a JSON string map to lift Star, UserMark and RightRate into their own
        // fields, while the whole text is still sent as answerdata. For example,
        // {"Star":"3","UserMark":"85","RightRate":"0.85"} yields star 3, mark 85 and rightrate
        // 0.85.
        val map = JsonUtils.parseStringMap(data)
        val star = map["Star"]
        val mark = map["UserMark"]
        val rightRate = map["RightRate"]
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workID)
        // errorlist is always an encoded empty JSON array; no error list is built from the
        // answers.
        params.put("errorlist", TextFormatUtil.urlEncode("[]"))
        params.put("mark", mark)
        params.put("star", star)
        params.put("rightrate", rightRate)
        // Here raw data is URL-encoded for answerdata, whereas ErrorWorkApi.saveWorkAnswer takes
        // data already encoded and sends it unchanged.
        params.put("answerdata", TextFormatUtil.urlEncode(data))
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "2")
        OkGo.post<String>(withBaseUrl(homeworkSavePath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }
}
