/*
 * Scores a learner's answers to a question set and builds JSON payloads from them by string
 * concatenation. It stores each result as a local AnswerRecord, uploads it through
 * SaveAnswerRequest and reports loading, messages and results to a ResultView. Scoring and payload
 * building run on the RxJava io scheduler, and the observers continue on the main thread, where
 * the HTTP calls are started. submitAnswer sends a homework upload through saveAnswerData when a
 * workId is present and a practice upload through submitAnswerCode when it is not.
 * uploadSavedAnswers and uploadRecordHistory group stored records into one array per answer type
 * and tag each array with a one-character type suffix. A reply code of "0000" triggers local
 * deletion or sync marking, while any other reply only shows a message.
 */
package app.homework.answer;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalDataCleaner;
import app.answer.db.LocalRecordStore;
import app.answer.db.TeacherRecordUpdater;
import app.config.PrefKeys;
import app.db.update.model.AnswerRecord;
import app.listen.api.ListenApi;
import app.listen.request.SaveAnswerRequest;
import app.ixritix.view.ResultView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.DeviceInfo;
import app.util.EventTracker;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;


import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;
import org.reactivestreams.Publisher;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.Flowable;

/**
 * Presenter for a ResultView held by BaseActivityPresenter. Every getView() call in this class is
 * null-checked before use, because results can arrive after the screen is gone.
 */
public class AnswerRecordPresenter extends BaseActivityPresenter<ResultView> {
    /**
     * One request helper is created per presenter, and every upload method here sends through it,
     * passing getToken() on each call.
     */
    private final SaveAnswerRequest httpClient;
    /**
     * Public and mutable, but within this class only flattenQuestions writes it.
     */
    public int pageIndex = 0;


    public AnswerRecordPresenter(AppCompatActivity activity) {
        super(activity);
        httpClient = new SaveAnswerRequest();
    }

    /**
     * Scores one attempt, saves it as a record and uploads it. An empty or null workId selects the
     * practice payload and submitAnswerCode; any other value selects the homework payload and
     * saveAnswerData. reserved is not read. questionInfo is changed in place, because each
     * question receives the learner's answer before the object is serialised.
     */
    public void submitAnswer(String workId, String answerSource, String bookCode, String reserved, String answerType,
                             String answerCode, String userCode, String devicetoken, String questionCode, final QuestionInfo questionInfo, List<SampleQuestionInfo.TableBean> allAnswers) {
        // The Disposable is not stored, so the chain runs to its end even after the screen goes
        // away. The null checks on getView cover that case.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                try {
                    // The flattened answers are matched to the nested questions by the running
                    // index rightIdx, not by code. They must therefore follow the same section,
                    // data and question order, and there must be at least as many of them. A
                    // shorter list makes get throw, and the catch turns that into onError.
                    List<SampleQuestionInfo.TableBean.QuestionListBean> allAnswer = flattenQuestions(allAnswers);


                    // errCodeJson collects one object per wrong answer. The other two builders
                    // collect every right answer and every user answer, comma-joined in question
                    // order.
                    StringBuilder errCodeJson = new StringBuilder("[");
                    List<QuestionInfo.SectionBean> sectionList = questionInfo.getSection();
                    StringBuilder rightAnswerBuilder = new StringBuilder("");
                    StringBuilder userAnswerBuilder = new StringBuilder("");
                    // rightIdx is both the position in allAnswer and, after the loops finish, the
                    // total number of questions.
                    int rightCnt = 0, rightIdx = 0;


                    for (QuestionInfo.SectionBean tableBean : sectionList) {
                        List<QuestionInfo.SectionBean.DataBean> tableDataList = tableBean.getData();
                        for (QuestionInfo.SectionBean.DataBean dataBean : tableDataList) {
                            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> answerList = dataBean.getQuestionList();
                            for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean : answerList) {
                                // This local shadows the questionInfo parameter only inside the
                                // loop. The serialisation further down uses the parameter.
                                SampleQuestionInfo.TableBean.QuestionListBean questionInfo = allAnswer.get(rightIdx);
                                String selectedAnswer = questionInfo.getSelectorAnswer();
                                String rightAnswer = questionListBean.getRightAnswer();
                                // The answer is written into the question before comparing, so the
                                // serialised QuestionInfo and userAnswerBuilder both carry the
                                // learner's choices.
                                questionListBean.setUserAnswer(selectedAnswer);

                                // rightAnswer must be non-null here. A null selected answer counts
                                // as wrong. Each wrong question appends an object with
                                // QuestionCode, SpecialItemID and SpecialCateID, followed by a
                                // comma.
                                if (rightAnswer.equals(selectedAnswer)) {
                                    rightCnt++;
                                } else {
                                    errCodeJson.append("{\"QuestionCode\":\"").append(questionListBean.getQuestionCode())
                                            .append("\",\"SpecialItemID\":\"").append(questionListBean.getSpecialItemID())
                                            .append("\",\"SpecialCateID\":\"").append(questionListBean.getSpecialCateID()).append("\"},");
                                }

                                rightAnswerBuilder.append(questionListBean.getRightAnswer()).append(",");
                                userAnswerBuilder.append(questionListBean.getUserAnswer()).append(",");
                                rightIdx++;
                            }
                        }
                    }

                    // Strips the trailing comma, so "A,C,B," becomes "A,C,B". errCodeJson starts
                    // as "[" and is trimmed only when at least one object was added, so with no
                    // mistakes it ends as "[]".
                    if (rightAnswerBuilder.length() > 0)
                        rightAnswerBuilder.deleteCharAt(rightAnswerBuilder.length() - 1);
                    if (userAnswerBuilder.length() > 0)
                        userAnswerBuilder.deleteCharAt(userAnswerBuilder.length() - 1);
                    if (errCodeJson.length() > 1) errCodeJson.deleteCharAt(errCodeJson.length() - 1);
                    errCodeJson.append("]");

                    // The pattern "#" prints whole numbers and rounds half-even. For example, 2
                    // right of 3 gives 66.67 and becomes "67", and 7 of 10 gives "70". With no
                    // questions rightIdx is 0, and the float division yields NaN instead of
                    // throwing.
                    DecimalFormat df = new DecimalFormat("#");
                    float rate = rightCnt * 1.0f / rightIdx * 100.0f; //正确率
                    // Each correct answer is worth 1.5 points, turned into text by
                    // String.valueOf(double). For example, 7 correct gives "10.5" and 8 correct
                    // gives "12.0".
                    double scoreF = rightCnt * 1.5;
                    int starCnt = calcStars(rightCnt);

                    String score = String.valueOf(scoreF);
                    String rightRate = df.format(rate);
                    // quest and errCode pass through TextFormatUtil.urlEncode before being placed
                    // inside the outer JSON strings. The other values are inserted as they are.
                    String quest = TextFormatUtil.urlEncode(JsonUtils.toJson(questionInfo));
                    String errCode = TextFormatUtil.urlEncode(errCodeJson.toString());
                    // Homework payload: the encoded question set, score, right rate, star count
                    // and encoded error list.
                    String jUp = "{\"Result\":\"" + quest + "\",\"Score\":\"" + score + "\",\"RightRate\":\"" + rightRate
                            + "\",\"Star\":\"" + starCnt + "\",\"ErrorCode\":\"" + errCode + "\"}";


                    // Practice payload: the codes, the comma-joined right and user answers and the
                    // current time under AnswerDate. The score is stored under Mark instead of
                    // Score, and the error list under ErrorQuestion.
                    String jLoc = "{\"AnswerCode\":\"" + answerCode + "\",\"BookCode\":\"" + bookCode + "\",\"Mark\":\"" + score
                            + "\",\"RightRate\":\"" + rightRate + "\",\"QuestionCode\":\"" + questionCode + "\",\"UCode\":\"" + userCode
                            + "\",\"RightAnswer\":\"" + rightAnswerBuilder.toString() + "\",\"UserAnswer\":\""
                            + userAnswerBuilder.toString() + "\",\"AnswerDate\":\"" + DateUtil.getCurrentDateTime()
                            + "\",\"AnswerInfo\":\"" + quest + "\",\"ErrorQuestion\":\"" + errCode + "\"}";
                    // Only one of the two strings is emitted. The observer tests workId the same
                    // way to know which keys to read back.
                    if (TextUtils.isEmpty(workId)) {
                        emitter.onNext(jLoc);
                    } else {
                        emitter.onNext(jUp);
                    }
                } catch (Exception e) {
                    // Any failure while scoring, such as a short answer list or a null right
                    // answer, is sent to onError, which hides the loading view.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                // Loading is shown as soon as the chain is subscribed, before scoring starts on
                // the io thread.
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onNext(@NonNull String jsonStr) {
                if (TextUtils.isEmpty(workId)) {
                    // Values are read back from the emitted JSON by key, so a key renamed in the
                    // practice payload must be renamed here too.
                    Map<String, String> info = JsonUtils.parseStringMap(jsonStr);
                    String userAnswer = info.get("UserAnswer");
                    String rightAnswer = info.get("RightAnswer");
                    String mark = info.get("Mark");
                    String rightRate = info.get("RightRate");
                    String answerInfo = info.get("AnswerInfo");
                    String answerDate = info.get("AnswerDate");
                    String errorList = info.get("ErrorQuestion");



                    // Practice record: WorkId is empty, the whole payload is kept as Json, and
                    // Version is "1". No star count is stored.
                    AnswerRecord record = new AnswerRecord();
                    record.setWorkId("");
                    record.setUserCode(userCode);
                    record.setQCode(questionCode);
                    record.setAnswerSource(answerSource);
                    record.setBookCode(bookCode);
                    record.setAnswerType(answerType);
                    record.setAnswerCode(answerCode);
                    record.setUserAnswer(userAnswer);
                    record.setRightAnswer(rightAnswer);
                    record.setRightRate(rightRate);
                    record.setMark(mark);
                    record.setJson(jsonStr);
                    record.setAnswerInfo(answerInfo);
                    record.setAnswerDate(answerDate);
                    record.setErrorList(errorList);
                    record.setVersion("1");
                    // The record is saved before any upload is tried, so it is kept whether or not
                    // the network is available.
                    ListenApi.saveRecord(record);
                    if (NetworkUtils.isNetworkAvailable()) {
                        // submitAnswerCode receives a URL-encoded JSON array, so the single object
                        // is wrapped first: "{...}" becomes "[{...}]".
                        String result = "[".concat(jsonStr).concat("]");
                        result = TextFormatUtil.urlEncode(result);
                        submitAnswerCode(answerType, answerCode, result, userCode, devicetoken);
                    } else {
                        // Offline: no request callback will hide loading, so it is hidden here
                        // along with the check-network message.
                        if (getView() != null) {
                            getView().showSummary("请检查网络！");
                            getView().hideLoading();
                        }
                    }
                } else {

                    // Homework branch: reads the keys of the homework payload. Result holds the
                    // URL-encoded question set.
                    Map<String, String> info = JsonUtils.parseStringMap(jsonStr);
                    String result = info.get("Result");
                    String mark = info.get("Score");
                    String rightRate = info.get("RightRate");
                    String star = info.get("Star");
                    String errorlist = info.get("ErrorCode");


                    // The homework record carries workId and the star count. It has no user
                    // answer, right answer or date, because the homework payload has none.
                    AnswerRecord record = new AnswerRecord();
                    record.setWorkId(workId);
                    record.setUserCode(userCode);
                    record.setQCode(questionCode);
                    record.setBookCode(bookCode);
                    record.setAnswerSource(answerSource);
                    record.setAnswerType(answerType);
                    record.setAnswerCode(answerCode);
                    record.setRightRate(rightRate);
                    record.setMark(mark);
                    record.setStar(star);
                    record.setAnswerInfo(result);
                    record.setJson(jsonStr);
                    record.setErrorList(errorlist);
                    record.setVersion("1");
                    ListenApi.saveRecord(record);
                    if (NetworkUtils.isNetworkAvailable()) {
                        // saveAnswerData shows loading again in onStart and hides it in onFinish.
                        // On a "0000" reply it deletes local data by answerCode.
                        saveAnswerData(answerCode, workId, result, mark, star, rightRate, errorlist, userCode, devicetoken);
                    } else {
                        if (getView() != null) {
                            getView().showSummary("请检查网络");
                            getView().hideLoading();
                        }
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                // Only the loading view is cleared; no message is shown for a scoring failure.
                if (getView() != null) getView().hideLoading();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Opens a LocalRecordStore on the application context for each call and saves the single
     * record through it.
     */
    private void saveAnswer(AnswerRecord record) {
        new LocalRecordStore(AppUtils.getAppContext()).saveAnswer(record);
    }

    /**
     * @deprecated
     * 保存答题记录到本地数据库
     */
    @Deprecated
    public void saveAnswerLocally(String answerCode, String userCode, String questionCode, String unitCode, String title, String bookCode,
                                  String moduleCode, String bookVersion,
                                  String mark, String rightRate, List<SampleQuestionInfo.TableBean> allAnswers) {
        // The tables are wrapped in a new SampleQuestionInfo, the same type that
        // uploadRecordHistory parses stored record JSON into.
        SampleQuestionInfo questionInfo = new SampleQuestionInfo();
        questionInfo.setTable(allAnswers);
        String jsonStr = JsonUtils.toJson(questionInfo);

        // A new store is opened on the application context for each call. All eleven values are
        // passed by position, so their order must match saveQuestionRecord.
        new LocalRecordStore(AppUtils.getAppContext())
                .saveQuestionRecord(
                        answerCode,
                        userCode,
                        questionCode,
                        unitCode,
                        title,
                        bookCode,
                        moduleCode,
                        bookVersion,
                        mark,
                        rightRate,
                        jsonStr
                );
    }

    /**
     * 上传本地保存的作业答案
     */
    public void uploadSavedAnswers(String userCode, String devicecode) {

        // On the io thread, reads the user's stored answers and turns them into at most two
        // arrays, one per answer type.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                List<AnswerRecord> records = new AnswerRecordDao(AppUtils.getAppContext())
                        .listAnswers(userCode, "1");
                StringBuilder builder1 = new StringBuilder("[");
                StringBuilder builder2 = new StringBuilder("[");
                for (AnswerRecord record : records) {
                    String version = record.getVersion();
                    // Records with an empty version or version "1" are included; any other version
                    // is skipped.
                    if (TextUtils.isEmpty(version) || "1".equals(version)) {


                        // Type "1" goes to the first array. Every other type, including empty or
                        // null, goes to the second, which is uploaded as type "2".
                        if ("1".equals(record.getAnswerType())) {
                            builder1.append("{");
                            // Stored values are copied in without escaping, so a value containing
                            // a double quote would end its JSON string early.
                            builder1.append("\"AnswerCode\":\"").append(record.getAnswerCode()).append("\",");
                            builder1.append("\"BookCode\":\"").append(record.getBookCode()).append("\",");
                            builder1.append("\"Mark\":\"").append(record.getMark()).append("\",");
                            builder1.append("\"RightRate\":\"").append(record.getRightRate()).append("\",");
                            builder1.append("\"QuestionCode\":\"").append(record.getQCode()).append("\",");
                            builder1.append("\"UCode\":\"").append(record.getUserCode()).append("\",");
                            builder1.append("\"RightAnswer\":\"").append(record.getRightAnswer()).append("\",");
                            builder1.append("\"UserAnswer\":\"").append(record.getUserAnswer()).append("\",");
                            builder1.append("\"AnswerDate\":\"").append(record.getAnswerDate()).append("\",");
                            builder1.append("\"AnswerInfo\":\"").append(record.getAnswerInfo()).append("\",");
                            builder1.append("\"ErrorQuestion\":\"").append(record.getErrorList()).append("\"},");
                        } else {
                            builder2.append("{");
                            builder2.append("\"AnswerCode\":\"").append(record.getAnswerCode()).append("\",");
                            builder2.append("\"BookCode\":\"").append(record.getBookCode()).append("\",");
                            builder2.append("\"Mark\":\"").append(record.getMark()).append("\",");
                            builder2.append("\"RightRate\":\"").append(record.getRightRate()).append("\",");
                            builder2.append("\"QuestionCode\":\"").append(record.getQCode()).append("\",");
                            builder2.append("\"UCode\":\"").append(record.getUserCode()).append("\",");
                            builder2.append("\"RightAnswer\":\"").append(record.getRightAnswer()).append("\",");
                            builder2.append("\"UserAnswer\":\"").append(record.getUserAnswer()).append("\",");
                            builder2.append("\"AnswerDate\":\"").append(record.getAnswerDate()).append("\",");
                            builder2.append("\"AnswerInfo\":\"").append(record.getAnswerInfo()).append("\",");
                            builder2.append("\"ErrorQuestion\":\"").append(record.getErrorList()).append("\"},");
                        }
                    }
                }
                // each batch ends with its answer type after the closing bracket
                if (builder1.length() > 1) {
                    // Drops the comma after the last object and closes the array with the type
                    // suffix, so "[{a},{b}," becomes "[{a},{b}]1".
                    builder1.deleteCharAt(builder1.length() - 1);
                    builder1.append("]1");
                    emitter.onNext(builder1.toString());
                }
                // An unused array is still just "[" with length 1 and is not emitted. A user with
                // no matching records therefore causes no request.
                if (builder2.length() > 1) {
                    builder2.deleteCharAt(builder2.length() - 1);
                    builder2.append("]2");
                    emitter.onNext(builder2.toString());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull String result) {
                // Splits the one-character type suffix from the array. For example, "[{...}]2"
                // gives type "2" and json "[{...}]".
                String type = result.substring(result.length() - 1);
                String json = result.substring(0, result.length() - 1);
                if (NetworkUtils.isNetworkAvailable()) {
                    json = TextFormatUtil.urlEncode(json);
                    // answerCode is empty, so on success submitAnswerCode deletes nothing locally
                    // and calls showResult with empty codes.
                    submitAnswerCode(type, "", json, userCode, devicecode);
                } else {
                    if (getView() != null) {
                        // Each array checks the network on its own, so with two arrays offline the
                        // message can appear twice.
                        getView().showSummary("请检查网络");
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                // An exception while reading records or building the arrays shows a generic
                // access-failed message.
                if (getView() != null) getView().showSummary("访问失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uploads one homework result. answerCode is not sent; it is used only to delete local data
     * after a "0000" reply. Loading follows the request through onStart and onFinish, which OkGo
     * calls around onSuccess or onError.
     */
    public void saveAnswerData(String answerCode, String workId, String result, String mark, String star, String rightRate, String errorList,
                               String userCode, String devicetoken) {
        httpClient.saveHomeWork(getToken(), workId, result, mark, star, rightRate, errorList, userCode, devicetoken, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is parsed as BaseInfo. Code decides success, Msg is shown on
                        // failure, and Data holds a JSON object with the server's AnswerCode and
                        // UserRank.
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        String resultData = baseInfo.getData();
                        if ("0000".equals(code)) {
                            Map<String, String> info = JsonUtils.parseStringMap(resultData);
                            String resAnswerCode = info.get("AnswerCode");
                            String resRank = info.get("UserRank");
                            LocalDataCleaner dataCleaner = new LocalDataCleaner(AppUtils.getAppContext());
                            // Local data is deleted by the caller's answerCode, while the view
                            // receives the AnswerCode returned by the server.
                            dataCleaner.deleteAnswerDbByCode(answerCode);
                            if (getView() != null) {
                                getView().showResult(resAnswerCode, resRank);
                            }
                        } else {
                            if (getView() != null) {
                                getView().showSummary(msg);
                            }
                        }

                    } else {
                        // A response with a non-success HTTP status shows a busy message and then
                        // sends a diagnostic event.
                        if (getView() != null) getView().showSummary("系统繁忙，请稍后再试！");


                        // The event map holds the endpoint, status code, exception, body, request
                        // parameters and device and app details. devicetoken and param are masked
                        // as "***". This inner try/catch keeps a reporting failure from reaching
                        // the outer catch and showing a second message.
                        try {
                            Map map = new HashMap<>();
                            map.put("接口地址", "/HomeWork/SaveAnswerData/");
                            map.put("请求码", response.code() + "");
                            map.put("错误信息", response.getException());
                            map.put("isSuccessfull", response.isSuccessful());
                            map.put("Body", response.body());
                            StringBuilder builder = new StringBuilder();
                            builder.append("ucode=").append(userCode);
                            builder.append("&devicetoken=***");
                            builder.append("&param=***");
                            builder.append("&workid=").append(workId);
                            builder.append("&mark=").append(mark);
                            builder.append("&errorlist=").append(errorList);
                            builder.append("&star=").append(star);
                            builder.append("&rightrate=").append(rightRate);
                            builder.append("&answerdata=").append(result);
                            builder.append("&version=1");
                            map.put("参数", builder.toString());

                            map.put("手机型号", DeviceInfo.getModel());
                            map.put("手机厂商", DeviceInfo.getBrand());
                            map.put("手机系统", DeviceInfo.getDeviceSummary());
                            map.put("APP版本", DeviceInfo.getAppVersionName());
                            // The first argument is an event identifier, passed to EventTracker as
                            // it is.
                            EventTracker.trackEventObject("cd27a9b470124dbf99de89694b1b6d62", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // An exception while parsing the body or the Data map ends here and shows the
                    // busy message.
                    e.printStackTrace();
                    if (getView() != null) getView().showSummary("系统繁忙，请稍后再试！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Failures that OkGo reports through onError show an access-failed message.
                // Loading is still hidden in onFinish.
                if (getView() != null) getView().showSummary("访问失败！");
            }
        });
    }

    /**
     * Uploads a URL-encoded JSON array of practice records as the given answer type. submitAnswer
     * calls it for a new attempt and uploadSavedAnswers for stored arrays. On "0000" it deletes
     * local data only when answerCode is non-empty, then calls showResult with that code and an
     * empty rank.
     */
    public void submitAnswerCode(String answerType, String answerCode, String result, String userCode, String devicetoken) {
        httpClient.saveAnswer(getToken(), userCode, devicetoken, answerType, result, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        if ("0000".equals(code)) {
                            //删除已保存在本地的数据
                            LocalDataCleaner dataCleaner = new LocalDataCleaner(AppUtils.getAppContext());
                            if (!TextUtils.isEmpty(answerCode)) {
                                dataCleaner.deleteAnswerDbByCode(answerCode);
                            }
                            if (getView() != null) {
                                getView().showResult(answerCode, "");
                            }
                        } else {
                            if (getView() != null) {
                                getView().showSummary(msg);
                            }
                        }
                    } else {
                        // Unlike saveAnswerData, a non-success HTTP status here only shows the
                        // message; no diagnostic event is sent.
                        if (getView() != null) getView().showSummary("系统繁忙，请稍后重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) getView().showSummary("系统繁忙，请稍后重试！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) getView().showSummary("访问失败！");
            }
        });
    }

    @NonNull
    public List<SampleQuestionInfo.TableBean.QuestionListBean> flattenQuestions(List<SampleQuestionInfo.TableBean> allAnswers) {
        // Flowable.fromIterable is used with no scheduler and runs synchronously, so the list is
        // fully filled before the method returns.
        final List<SampleQuestionInfo.TableBean.QuestionListBean> questions = new ArrayList<>();
        // A one-element array lets the anonymous consumer advance the table counter.
        final int[] tableIndex = {0};
        Flowable.fromIterable(allAnswers).flatMap(new Function<SampleQuestionInfo.TableBean, Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>>>() {
            @Override
            public Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>> apply
                    (SampleQuestionInfo.TableBean tableBean) throws Exception {
                // fromArray with a single argument emits the whole question list as one item. The
                // consumer therefore sees one list per table, in table order.
                return Flowable.fromArray(tableBean.getQuestionList());
            }
        }).subscribe(new Consumer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
            @Override
            public void accept
                    (List<SampleQuestionInfo.TableBean.QuestionListBean> questionList)
                    throws Exception {
                for (SampleQuestionInfo.TableBean.QuestionListBean questionBean : questionList) {
                    // Tags each question with its table index. Tables with 3 and 2 questions give
                    // 5 entries with pagers 0, 0, 0, 1, 1. Any earlier pager value is overwritten.
                    questionBean.setPager(tableIndex[0]);
                }
                questions.addAll(questionList);
                tableIndex[0]++;
            }
        });
        // pageIndex is a shared field and is kept at 0. Tables are numbered by a local counter.
        pageIndex = 0;
        return questions;
    }

    /**
     * Deprecated upload of one attempt. Builds a single-object JSON array with a whole-percentage
     * Mark and passes it to submitAnswerDetail without URL encoding.
     */
    @Deprecated
    public void submitRecords(String answerCode, String userCode, String bookCode, String
            questionCode, String answerType, String answerSource, final List<SampleQuestionInfo.TableBean> allAnswers) {
        // Flattening runs on the calling thread, before the io work starts.
        final List<SampleQuestionInfo.TableBean.QuestionListBean> questions =
                flattenQuestions(allAnswers);

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) {
                try {
                    String uCode = userCode;
                    String date = TextFormatUtil.nowDateTime();
                    int rightCnt = 0;
                    String r_answer = "";
                    String u_answer = "";
                    for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questions) {
                        String right = questionListBean.getRightAnswer();
                        String s_answer = questionListBean.getSelectorAnswer();

                        // Correctness comes from the bean's isCorrect flag, not from comparing the
                        // two answer strings. right and s_answer must be non-null, because concat
                        // is called on them.
                        boolean isRight = questionListBean.isCorrect();
                        // Each step appends the answer and a comma, then trims spaces at the ends
                        // of the growing string. Answers A and B give "A,B,".
                        r_answer = (r_answer.concat(right.concat(","))).trim();
                        u_answer = (u_answer.concat(s_answer.concat(","))).trim();
                        if (isRight) {
                            rightCnt++;
                        }
                    }
                    DecimalFormat df = new DecimalFormat("#");
                    // Mark is a whole percentage: 3 of 4 correct gives 75.0, which becomes "75".
                    String mark = df.format(rightCnt * 1.0f / questions.size() * 100);
                    // Removes the final comma. With no questions the string is empty, so
                    // substring(0, -1) throws and the catch sends onError, and nothing is
                    // uploaded.
                    String footer = r_answer.substring(0, r_answer.length() - 1);
                    String footer1 = u_answer.substring(0, u_answer.length() - 1);
                    StringBuilder builder = new StringBuilder();
                    builder.append("[").append("{");

                    builder.append("\"AnswerCode\":\"").append(answerCode).append("\",");
                    builder.append("\"BookCode\":\"").append(bookCode).append("\",");
                    builder.append("\"Mark\":\"").append(mark).append("\",");
                    builder.append("\"QuestionCode\":\"").append(questionCode).append("\",");
                    builder.append("\"UCode\":\"").append(uCode).append("\",");

                    builder.append("\"RightAnswer\":\"").append(footer).append("\",");
                    builder.append("\"UserAnswer\":\"").append(footer1).append("\",");
                    // AnswerDate is the time of this call from TextFormatUtil.nowDateTime, not a
                    // stored date.
                    builder.append("\"AnswerDate\":\"").append(date).append("\"}").append("]");
                    String jsonAnswer = builder.toString();


                    String logText = "提交答题记录:" + jsonAnswer;
                    emitter.onNext(jsonAnswer);
                    emitter.onComplete();
                } catch (
                        Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            @Override
            public void onNext(@NonNull String json) {
                submitAnswerDetail(userCode, answerSource, answerType, json);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 保存答题记录并判断是否可以提交答案
     *
     * @deprecated
     */
    @Deprecated
    public void checkAndSubmit(final String answerCode, final String userCode, final String answerSource, final String
            questionCode, final String unitCode, final String title, String bookCode,
                               String moduleCode, String bookVersion, final String answerType,
                               String reserved, final QuestionInfo questionInfo,
                               final List<SampleQuestionInfo.TableBean> allAnswers) {

        // Scores on the io thread, saves the attempt locally, removes the cached entry for
        // questionCode, and then emits whether the network is up.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    List<SampleQuestionInfo.TableBean.QuestionListBean> answers =
                            flattenQuestions(allAnswers);
                    int rightCnt = 0;
                    for (int i = 0, len = answers.size(); i < len; i++) {
                        SampleQuestionInfo.TableBean.QuestionListBean bean = answers.get(i);
                        String selectedAnswer = bean.getSelectorAnswer();
                        String rightAnswer = bean.getRightAnswer();
                        // Scoring here compares the strings, so a null rightAnswer throws and goes
                        // to onError.
                        if (rightAnswer.equals(selectedAnswer)) {
                            rightCnt++;
                        }
                    }

                    DecimalFormat df = new DecimalFormat("#");
                    // An empty answer list gives 0/0, which is NaN in float arithmetic, not an
                    // exception.
                    float rate = rightCnt * 1.0f / answers.size();
                    String mark = df.format(rate * 100);
                    saveAnswerLocally(answerCode, userCode, questionCode, unitCode, title, bookCode, moduleCode, bookVersion, answerType, mark, allAnswers);

                    // The cached preference is removed only after the local save returns. If the
                    // save throws, the catch skips this step and the cache entry stays.
                    SharedPrefsUtils.removePreference(PrefKeys.ENG100_CACHE_DIR, questionCode);
                    boolean netAvaliable = NetworkUtils.isNetworkAvailable();
                    emitter.onNext(netAvaliable);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            @Override
            public void onNext(@NonNull Boolean canUpload) {
                // Upload starts only if the network was available at check time; otherwise only
                // the local save has happened.
                if (canUpload) {
                    submitRecords(answerCode, userCode, bookCode, questionCode, answerType, answerSource, allAnswers);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * @deprecated
     * 提交答题记录
     */
    @Deprecated
    public void submitAnswerDetail(String userCode, String answerSource, String answerType, String result) {
        // The result string is sent as built, without URL encoding, together with answerSource and
        // answerType.
        httpClient.saveAnswerWithType(getToken(), userCode, answerSource, answerType, result, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
                // showResult with empty codes is called from onFinish, so the view receives it
                // after both success and failure.
                if (getView() != null) getView().showResult("", "");
            }

            @Override
            public void onSuccess(Response<String> response) {

                // Only the Code field of the reply is read; the HTTP status is not checked
                // separately.
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    // Only a "0000" reply marks the sent records as synced, each by its AnswerCode,
                    // so failed uploads are retried by uploadRecordHistory.
                    new TeacherRecordUpdater(AppUtils.getAppContext()).markSentSynced(result);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    @Deprecated
    public void submitLocalRecord(String answerCode, String answerSource, String userCode, String answerType, String result) {
        // Same request as submitAnswerDetail. On "0000" it passes userCode and state "1" to
        // updateSyncState instead of marking records from the sent payload. answerCode is not
        // read.
        httpClient.saveAnswerWithType(getToken(), userCode, answerSource, answerType, result, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
                if (getView() != null) getView().showResult("", "");
            }

            @Override
            public void onSuccess(Response<String> response) {

                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    new TeacherRecordUpdater(AppUtils.getAppContext()).updateSyncState(userCode, "1");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    @Deprecated
    public void uploadRecordHistory(String userCode, String answerSource) {
        // A user code of "0" uploads nothing; the method returns before any database work.
        if ("0".equals(userCode))
        {
            return;
        }

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) {
                try {
                    String type = "0";
                    List<RecordInfo> records = new AnswerRecordDao(AppUtils.getAppContext())
                            .listUnsyncedRecords(userCode, type);
                    // A null or empty list emits nothing, so no request is made.
                    if (records != null && records.size() > 0) {
                        StringBuilder builder1 = new StringBuilder();
                        StringBuilder builder2 = new StringBuilder();
                        builder1.append("[");
                        builder2.append("[");
                        for (RecordInfo recordBean : records) {
                            // Each record's stored JSON is parsed and rescored from its questions,
                            // so Mark and RightRate are recomputed here, not read from the record.
                            SampleQuestionInfo questionInfo = JsonUtils.fromJson(recordBean.getJson(), SampleQuestionInfo.class);
                            List<SampleQuestionInfo.TableBean> allAnswers = questionInfo.getTable();
                            final List<SampleQuestionInfo.TableBean.QuestionListBean> questions =
                                    flattenQuestions(allAnswers);
                            int rightCnt1 = 0;
                            String date = recordBean.getDate();
                            String uCode = recordBean.getUCode();
                            String answerCode2 = recordBean.getRecordCode();
                            String bookCode = recordBean.getBookCode();
                            String questionCode = recordBean.getQCode();
                            String r_answer = "";
                            String u_answer = "";
                            for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questions) {
                                String answer = questionListBean.getRightAnswer();
                                String sanswer = questionListBean.getSelectorAnswer();
                                boolean isRight = questionListBean.isCorrect();
                                r_answer = (r_answer.concat(answer.concat(","))).trim();
                                u_answer = (u_answer.concat(sanswer.concat(","))).trim();
                                if (isRight) {
                                    rightCnt1++;
                                }
                            } DecimalFormat df = new DecimalFormat("#");
                            float rate = rightCnt1 * 1.0f / questions.size();
                            // The score uses float here: 5 correct gives 7.5f, shown as "7.5", and
                            // 4 correct gives "6.0".
                            float scoreF = rightCnt1 * 1.5f;
                            String score = String.valueOf(scoreF);
                            // Whole percentage with half-even rounding: 5 of 8 correct gives 62.5,
                            // which becomes "62".
                            String rightRate = df.format(rate * 100);
                            // An empty question list makes substring(0, -1) throw. Emitting
                            // happens only after the loop, so the catch sends onError and none of
                            // this call's records are uploaded.
                            String footer = r_answer.substring(0, r_answer.length() - 1);
                            String footer1 = u_answer.substring(0, u_answer.length() - 1);

                            String answerType = recordBean.getAnswerType();
                            // Empty or "1" types go to the first array and "2" to the second. Any
                            // other type is left out of both.
                            if (TextUtils.isEmpty(answerType) || "1".equals(answerType)) {
                                builder1.append("{");
                                builder1.append("\"AnswerCode\":\"").append(answerCode2).append("\",");
                                builder1.append("\"BookCode\":\"").append(bookCode).append("\",");
                                builder1.append("\"Mark\":\"").append(score).append("\",");
                                builder1.append("\"RightRate\":\"").append(rightRate).append("\",");
                                builder1.append("\"QuestionCode\":\"").append(questionCode).append("\",");
                                builder1.append("\"UCode\":\"").append(uCode).append("\",");
                                builder1.append("\"RightAnswer\":\"").append(footer).append("\",");
                                builder1.append("\"UserAnswer\":\"").append(footer1).append("\",");
                                builder1.append("\"AnswerDate\":\"").append(date).append("\"},");


                            } else if ("2".equals(answerType)) {
                                builder2.append("{");
                                builder2.append("\"AnswerCode\":\"").append(answerCode2).append("\",");
                                builder2.append("\"BookCode\":\"").append(bookCode).append("\",");
                                builder2.append("\"Mark\":\"").append(score).append("\",");
                                builder2.append("\"RightRate\":\"").append(rightRate).append("\",");
                                builder2.append("\"QuestionCode\":\"").append(questionCode).append("\",");
                                builder2.append("\"UCode\":\"").append(uCode).append("\",");
                                builder2.append("\"RightAnswer\":\"").append(footer).append("\",");
                                builder2.append("\"UserAnswer\":\"").append(footer1).append("\",");
                                builder2.append("\"AnswerDate\":\"").append(date).append("\"},");
                            }
                        }

                        // Uses the same suffix format as uploadSavedAnswers. An unused array stays
                        // "[" and is skipped.
                        if (builder1.length() > 1) {
                            builder1.deleteCharAt(builder1.length() - 1);
                            builder1.append("]1");
                            emitter.onNext(builder1.toString());
                        }
                        if (builder2.length() > 1) {
                            builder2.deleteCharAt(builder2.length() - 1);
                            builder2.append("]2");
                            emitter.onNext(builder2.toString());
                        }

                        emitter.onComplete();
                    }
                    if (records != null) {
                        // Clearing runs whether or not anything was emitted.
                        records.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            @Override
            public void onNext(@NonNull String result) {
                // The type suffix is split off as in uploadSavedAnswers. Each array gets its own
                // request and its own showResult call from onFinish.
                String type = result.substring(result.length() - 1);
                String json = result.substring(0, result.length() - 1);
                submitAnswerDetail(userCode, answerSource, type, json);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void removeCachedAnswer(String userCode) {
        // Asks LocalDataCleaner to delete the answers stored for this user code.
        new LocalDataCleaner(AppUtils.getAppContext()).deleteAnswersByUser(userCode);
    }

    /**
     * Maps the number of correct answers to 0 to 5 stars: 0 gives 0, 1 to 3 give 1, 4 to 8 give 2,
     * 9 to 12 give 3, 13 to 16 give 4, and 17 or more give 5. The bands use the raw count, not the
     * rate, so 10 of 10 and 10 of 20 both earn 3 stars.
     */
    private int calcStars(int rightCnt) {
        int starCnt;
        if (rightCnt == 0) {
            starCnt = 0;
        } else if (rightCnt > 0 && rightCnt <= 3) {
            starCnt = 1;
        } else if (rightCnt > 3 && rightCnt <= 8) {
            starCnt = 2;
        } else if (rightCnt > 8 && rightCnt <= 12) {
            starCnt = 3;
        } else if (rightCnt > 12 && rightCnt <= 16) {
            starCnt = 4;
        } else {
            starCnt = 5;
        }
        return starCnt;
    }
}
