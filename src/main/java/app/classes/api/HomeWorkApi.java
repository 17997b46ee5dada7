/*
 * Wraps the server's homework, question-bank, statistics and sharing endpoints, one method per
 * endpoint. Every method follows the same path. It derives param from the device token with
 * DesCipherUtil.encryptString and puts the caller's values into an OkGo HttpParams under the
 * server's field names. It then joins a path field with the inherited withBaseUrl and posts
 * asynchronously, tagged for cancellation. Most queries fall back to a cached response when the
 * network fails. Saves, deletes, sharing and question info use NO_CACHE. No method changes the
 * object's state, and the path fields are only read.
 */
package app.classes.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;
import app.util.TextFormatUtil;

/**
 * Requests that share a tag are cancelled together by tag. A screen that reuses one tag for
 * several of these calls therefore stops all of them at once.
 */
public class HomeWorkApi extends UrlPrefixedBase {
    /**
     * Paths are passed to withBaseUrl exactly as written. Most end in a slash, but the
     * GetWorkData, GetQuestionListData and ExcellentCourse paths below do not, and the slash stays
     * part of the requested URL.
     */
    private String workTypeUrl = "/HomeWork/GetWorkType/";
    private String workModuleUrl = "/HomeWork/GetWorkModule/";
    private String questionListUrl = "/HomeWork/GetQuestionList/";
    private String duplicateWorkUrl = "/HomeWork/GetDuplicateWork/";
    private String saveWorkUrl = "/HomeWork/SaveWorkData/";
    private String homeWorkUrl = "/HomeWork/GetHomeWork/";
    private String deleteWorkUrl = "/HomeWork/DeleteWork/";
    private String stuStatisticalUrl = "/HomeWork/GetStuStatisticalData/";
    private String questionStatUrl = "/HomeWork/GetQuestionStatData/";
    /**
     * These four statistics paths sit under /ClassCode/, not /HomeWork/, although they are sent
     * from here.
     */
    private String topicTypeStatUrl = "/ClassCode/GetTopicTypeStatisticData/";
    private String specialItemStatUrl = "/ClassCode/GetSpecialItemStatisticData/";
    private String classStatisticUrl = "/ClassCode/GetClassStatisticData/";
    private String studentStatisticUrl = "/ClassCode/GetStudentStatisticData/";
    private String shareDataUrl = "/HomeWork/GetShareData/";
    private String teacherBookUrl = "/Book/GetTeacherBook/";
    private String questionInfoUrl = "/HomeWork/GetQuestionInfo/";

    private String workDataUrl = "/homework/GetWorkData";
    private String questionListDataUrl = "/homework/GetQuestionListData";

    private String specialDataUrl = "/ExcellentCourse/GetSpecialData";
    private String excellentQuestionListUrl = "/ExcellentCourse/GetQuestionListData";

    private String errorWorkReportUrl = "/HomeWork/GetErrorWorkReportData/";

    /**
     * Loads work data for the user with only the user code, the token pair and a version, falling
     * back to a cached copy when the network request fails.
     */
    public void fetchWorkData(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        // Here version is put as the string "1", while other methods put the int 1. HttpParams
        // turns an int into its decimal text, so the form field carries the same digits either
        // way.
        params.put("version", "1");
        params.put("param", param);

        OkGo.<String>post(withBaseUrl(workDataUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Loads the teacher's books for the user with the same fields as fetchWorkData, and the
     * version is the int 1.
     */
    public void fetchTeacherBook(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.put("version", 1);

        OkGo.<String>post(withBaseUrl(teacherBookUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Per-student statistics for one work in one class: workid and classcode together pick the
     * target. On network failure the callback may receive a cached earlier response instead of an
     * error.
     */
    public void fetchStuStatistics(String tag, String workid, String classcode, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("workid", workid);
        params.put("classcode", classcode);
        params.put("param", param);
        params.put("version", 1);
        OkGo.<String>post(withBaseUrl(stuStatisticalUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Class-wide statistics keyed by classcode alone, with no work id.
     */
    public void fetchClassStatistics(String tag, String classcode, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("classcode", classcode);
        params.put("param", param);
        params.put("version", 1);
        OkGo.<String>post(withBaseUrl(classStatisticUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    //获取错误作业汇总数据
    public void fetchErrorWorkReport(String tag, String workid, String classcode, String ucode, String devicetoken, Callback callback) {
        // Sends the same fields as fetchStuStatistics, workid plus classcode, to the error-report
        // path, with cache fallback.
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("workid", workid);
        params.put("classcode", classcode);
        params.put("param", param);
        params.put("version", 1);

        String url = withBaseUrl(errorWorkReportUrl);

        url = url + "?" + params.toString();

        OkGo.<String>post(withBaseUrl(errorWorkReportUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * This is the only request wrapped in try/catch. An exception while deriving param or starting
     * the post is printed and swallowed, and the callback is then never called. Only this request
     * adds devicetype "android", and NO_CACHE sends every call to the network.
     */
    public void fetchQuestionInfo(String tag, String ucode, String devicetoken, String workId, Callback callback) {
        try {
            String param = DesCipherUtil.encryptString(devicetoken);

            HttpParams params = new HttpParams();
            params.put("param", param);
            params.put("workid", workId);
            params.put("ucode", ucode);
            params.put("version", 1);
            params.put("devicetoken", devicetoken);
            params.put("devicetype", "android");

            OkGo.<String>post(withBaseUrl(questionInfoUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * status goes as an int and lastsortid as given, and there is no version field. The class code
     * key is "classCode" with a capital C, unlike the lowercase keys the other requests use. Keys
     * reach the server exactly as spelled.
     */
    public void fetchHomeWorkList(String tag, String ucode, String devicetoken, int status, String classcode, String lastsortid, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(homeWorkUrl);
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("status", status);
        params.put("classCode", classcode);
        params.put("lastsortid", lastsortid);
        params.put("param", param);

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Question list for one book, identified by bookcode and booktype, with version "2" and cache
     * fallback.
     */
    public void fetchQuestionListData(String tag, String ucode, String bookcode, String booktype, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookcode);
        params.put("booktype", booktype);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.put("version", "2");

        OkGo.<String>post(withBaseUrl(questionListDataUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }


    /**
     * Every filter argument, from worktype to oralpart, is put as given, with version "2" and
     * cache fallback.
     */
    public void fetchQuestionList(String tag, String worktype, String bookcode, String specialcateid, String specialitemid, String oralpart, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(questionListUrl);

        params.put("ucode", ucode);

        params.put("worktype", worktype);

        params.put("bookcode", bookcode);
        params.put("specialcateid", specialcateid);
        params.put("specialitemid", specialitemid);
        params.put("oralpart", oralpart);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.put("version", "2");

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Per-question statistics for one work in one class, using the same fields as
     * fetchStuStatistics.
     */
    public void fetchQuestionStat(String tag, String workid,String classcode ,String ucode,String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("workid", workid);
        params.put("classcode",classcode);
        params.put("param", param);
        params.put("version", 1);

        OkGo.<String>post(withBaseUrl(questionStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * classCodes goes under the singular key "classcode" and is not passed through urlEncode,
     * unlike in saveWork. There is no version field, and NO_CACHE makes each call fetch fresh
     * share data.
     */
    public void fetchShareData(String tag, String ucode,   String devicetoken, String workid, String classCodes, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("param", param);
        params.put("workid", workid);
        params.put("ucode", ucode);
        params.put("classcode", classCodes);
        params.put("devicetoken", devicetoken);

        OkGo.<String>post(withBaseUrl(shareDataUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * fetchSpecialItemStat, fetchStudentStat and fetchTopicTypeStat send the same fields: ucode,
     * the token pair, classcode and version 1. They differ only in the path they post to.
     */
    public void fetchSpecialItemStat(String tag, String classcode, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("classcode", classcode);
        params.put("param", param);
        params.put("version", 1);

        OkGo.<String>post(withBaseUrl(specialItemStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    public void fetchStudentStat(String tag, String classcode, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("classcode", classcode);
        params.put("param", param);
        params.put("version", 1);

        OkGo.<String>post(withBaseUrl(studentStatisticUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    public void fetchTopicTypeStat(String tag, String classcode, String ucode, String devicetoken, Callback callback) {

        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("classcode", classcode);
        params.put("param", param);
        params.put("version", 1);

        OkGo.<String>post(withBaseUrl(topicTypeStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);

    }

    /**
     * Takes both grade, sent as an int, and typeid, while fetchWorkType below takes only grade.
     * Neither sends a version.
     */
    public void fetchWorkModule(String tag, int grade, String typeid, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(workModuleUrl);
        params.put("ucode", ucode);
        params.put("grade", grade);
        params.put("typeid", typeid);
        params.put("devicetoken", devicetoken);
        params.put("param", param);

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    public void fetchWorkType(String tag, int grade, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(workTypeUrl);
        params.put("ucode", ucode);
        params.put("grade", grade);
        params.put("devicetoken", devicetoken);
        params.put("param", param);

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Excellent-course question list: partid and partsign go as ints. specialid is the one field
     * that fetchExcellentSpecial does not send.
     */
    public void fetchExcellentQuestionList(String tag, String ucode, String bookcode, int partid, int partsign, String specialid, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookcode);
        params.put("partid", partid);
        params.put("partsign", partsign);
        params.put("specialid", specialid);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.put("version", "1");

        OkGo.<String>post(withBaseUrl(excellentQuestionListUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    public void fetchExcellentSpecial(String tag, String ucode, String bookcode, int partid, int partsign, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookcode);
        params.put("partid", partid);
        params.put("partsign", partsign);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.put("version", "1");

        OkGo.<String>post(withBaseUrl(specialDataUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * NO_CACHE means a delete is never answered from the cache. No version is sent.
     */
    public void deleteWork(String tag, String workid, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(deleteWorkUrl);
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("workid", workid);
        params.put("param", param);

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * workData and classCodes pass through TextFormatUtil.urlEncode before being put, so callers
     * hand in raw text. Encoding them beforehand would encode them twice. begindate and enddate go
     * as given, and NO_CACHE means a save is never answered from cache.
     */
    public void saveWork(String tag, String ucode, String devicetoken, String bookcode, String workData, String classCodes, String begindate, String enddate, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        workData = TextFormatUtil.urlEncode(workData);
        classCodes = TextFormatUtil.urlEncode(classCodes);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(saveWorkUrl);
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("workdata", workData);
        params.put("bookcode", bookcode);
        params.put("classcodes", classCodes);
        params.put("begindate", begindate);
        params.put("enddate", enddate);
        params.put("param", param);

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Encodes workData and classCodes the same way saveWork does, so both methods can be given the
     * same raw values. Unlike saveWork, it sends version "2" and may answer from cache when the
     * network fails.
     */
    public void fetchDuplicateWork(String tag, String ucode, String devicetoken, String workData, String classCodes, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        workData = TextFormatUtil.urlEncode(workData);
        classCodes = TextFormatUtil.urlEncode(classCodes);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(duplicateWorkUrl);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("workdata", workData);
        params.put("classcodes", classCodes);
        params.put("param", param);
        params.put("version", "2");

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }
}
