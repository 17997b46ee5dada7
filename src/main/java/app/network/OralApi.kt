/*
 * Sends oral-practice requests by POST through OkGo: answer info, book data, question papers, and
 * two answer submissions. Every request carries the user code, the clear device token, the
 * DES-encrypted token as "param", and version "1". The two submit methods also URL-encode their
 * JSON payload and attach every local file from fileMap that exists. They write the text form to a
 * log file before the files are added.
 */
package app.network

import app.ui.dialog.UrlPrefixedBase
import app.util.AppUtils
import app.util.DesCipherUtil
import app.util.JsonUtils
import app.util.TextFormatUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import java.io.File

/**
 * Inherits withBaseUrl, which turns each relative path below into a full URL.
 */
class OralApi :UrlPrefixedBase() {

    /**
     * These four paths are var, so they can be changed on an instance. answerInfoUrl is fixed.
     */
    var saveAnswerUrl = "/OralAnswer/SaveAnswerData/"
    var homeworkSaveUrl = "/HomeWork/SaveAnswerData/"
    var bookDataUrl = "/OralBook/GetData/"
    var questionPaperUrl = "/OralQuestionPaper/GetData/"
    val answerInfoUrl = "/OralAnswer/GetAnswerInfo/"

    /**
     * Uses NO_CACHE, so answer info is always fetched fresh, unlike fetchBookData and
     * fetchQuestionPaper.
     */
    fun fetchAnswerInfo(
        tag: String,
        ucode: String,
        deviceToken: String,
        questionCode: String,
        answerType: String,
        callback: Callback<String?>
    ) {
        // Same token scheme as the other API classes: clear token as devicetoken, encrypted token
        // as param.
        val param = DesCipherUtil.encryptString(deviceToken)

        //参数键值对
        val params = HttpParams()
        params.put("questioncode", questionCode)
        params.put("answertype", answerType)
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")

        val post = OkGo.post<String>(withBaseUrl(answerInfoUrl))
        post
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

    fun fetchBookData(tag: String, ucode: String?, deviceToken: String?, callback: Callback<String?>) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")

        val url = withBaseUrl(bookDataUrl) + ":" + params.toString()
        val post = OkGo.post<String>(withBaseUrl(bookDataUrl))
        post
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * Identifies the paper by bookcode and may return a cached response if the network request
     * fails.
     */
    fun fetchQuestionPaper(
        tag: String,
        bookCode: String?,
        ucode: String?,
        deviceToken: String?,
        callback: Callback<String?>
    ) {
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("bookcode", bookCode)
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        params.toString()

        OkGo.post<String>(withBaseUrl(questionPaperUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 提交答案
     */
    fun saveAnswer(
        tag: String,
        ucode: String,
        deviceToken: String,
        answerType: String?,
        data: String,
        fileMap: Map<String, String>,
        callback: Callback<String?>
    ) {
        // Builds the text fields first. Files are added only after the log line below.
        val param = DesCipherUtil.encryptString(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        // The answer JSON is URL-encoded before it goes into the form.
        params.put("data", TextFormatUtil.urlEncode(data))
        params.put("version", "1")
        params.put("answertype", answerType)
        // Logs the text fields, including the device token and encoded data. No files are in the
        // log because they are added after this line.
        AppUtils.logToFile("提交答案.txt", params.toString())

        //多文件上传
        val iterator: Iterator<Map.Entry<String, String>> =
            fileMap.entries.iterator()
        // Each map key becomes the form field name for its file. A path with no file on disk is
        // skipped without notice, so an empty map, or one where no file exists, sends text fields
        // only.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val filePath = entry.value
            val file = File(filePath)
            if (file.exists()) {
                val entryInfo = "$key---$filePath"
                params.put(key, file)
            }
        }

        // Posts to the oral answer path, unlike submitHomework, which uses homeworkSaveUrl.
        val post = OkGo.post<String>(withBaseUrl(saveAnswerUrl))
        post
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * 作业提交答案
     */
    fun submitHomework(
        tag: String,
        ucode: String,
        workID: String,
        deviceToken: String,
        data: String,
        fileMap: Map<String, String>,
        callback: Callback<String?>
    ) {
        // Derives mark, star and right rate from the answer JSON itself, so the caller passes them
        // only once.
        val params = HttpParams()

        //将星级和分数带上
        val map: Map<String, String?> = JsonUtils.parseStringMap(data) as Map<String, String?>
        val star = map["Star"]
        val mark = map["UserMark"]
        val rightrate = map["RightRate"]
        // The error list is always the literal empty JSON array, URL-encoded below.
        val errorlist = "[]"

        val param = DesCipherUtil.encryptString(deviceToken)
        params.put("ucode", ucode); //用户id编码
        params.put("workid", workID); //作业ID
        params.put("errorlist", TextFormatUtil.urlEncode(errorlist)); //出错部位：[],为空就行了
        params.put("mark", mark) //得分
        params.put("star", star); //星级
        params.put("rightrate", rightrate); //正确率
        params.put("answerdata", TextFormatUtil.urlEncode(data)); //作业答案的json字符串
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        AppUtils.logToFile("作业提交答案.txt", params.toString())

        //多文件上传
        val iterator: Iterator<Map.Entry<String, String>> =
            fileMap.entries.iterator()
        // Same file attachment as saveAnswer: paths that do not exist are skipped.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val filePath = entry.value
            val file = File(filePath)
            if (file.exists()) {
                val entryInfo = "$key---$filePath"
                params.put(key, file)
            }
        }

        // Uses the homework save path and NO_CACHE, so a submission is never answered from cache.
        val post = OkGo.post<String>(withBaseUrl(homeworkSaveUrl))
        post
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

}
