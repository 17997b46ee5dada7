/*
 * Scores a finished set of answers, keeps it on the device and posts it to the server, and later
 * resends what was kept. submitQuestions scores on an io thread and builds a practice payload
 * (empty workId) or a homework payload. On the main thread it saves an AnswerRecord and calls
 * postSampleAnswer or postHomeworkAnswer, which delete the stored copy when the server answers
 * "0000". syncPendingRecords replays a user's stored records through two helper presenters,
 * choosing by workId, bookType and version. The deprecated methods form an older chain
 * (submitSampleResult → uploadSampleRecord → uploadAnswerRecord → uploadErrorRecord) plus
 * uploadAllRecords, which batches unsynced records by answer type; all of them share
 * flattenQuestionList and its pageIndex counter.
 */
package app.answer.submit;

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
import com.wh.tlbfb.qv.question.presenter.SubmitQuestionResultPresenter;

import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalDataCleaner;
import app.answer.db.LocalRecordStore;
import app.answer.db.TeacherRecordUpdater;
import app.config.PrefKeys;
import app.db.update.model.AnswerRecord;
import app.homework.answer.AnswerRecordPresenter;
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

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;

/**
 * Each request brackets its work with showLoading/hideLoading on the ResultView and reports
 * outcomes through showResult or showSummary.
 */
public class AnswerSubmitPresenter extends BaseActivityPresenter<ResultView> {

    /**
     * Helper presenter used only by syncPendingRecords, for records whose version is "2"; it is
     * detached together with this presenter.
     */
    private final SubmitQuestionResultPresenter submitPresenter;
    /**
     * Helper presenter used only by syncPendingRecords, for records whose version is not "2". That
     * includes every record submitQuestions stores, since it sets version "1".
     */
    private final AnswerRecordPresenter recordPresenter;
    /**
     * Counter written by flattenQuestionList: each table's questions get its current value as
     * their pager, then it is incremented; it is set back to 0 when flattening ends, so every call
     * numbers tables from 0.
     */
    public int pageIndex = 0;

    /**
     * Request helper shared by every network call in this presenter; each call passes getToken()
     * and its own StringCallback.
     */
    private final SaveAnswerRequest answerRepository = new SaveAnswerRequest();

    /**
     * Both helper presenters are bound to the same activity as this presenter.
     */
    public AnswerSubmitPresenter(AppCompatActivity activity) {
        super(activity);
        submitPresenter = new SubmitQuestionResultPresenter(activity);
        recordPresenter = new AnswerRecordPresenter(activity);
    }

    /**
     * 作业提交答案
     *
     * @param answerCode
     * @param work
     * @param result
     * @param score
     * @param star
     * @param rightRate
     * @param errorList
     * @param uCode
     * @param deviceToken
     */
    private void postHomeworkAnswer(final String answerCode, String work, String result, final String score,
                                    String star, final String rightRate, String errorList, String uCode, String deviceToken) {

        // Posts one homework result. answerCode is not sent; it is kept only to delete the stored
        // copy once the server accepts the work, score, star, right rate and error list.
        answerRepository.saveHomeWork(getToken(), work, result, score, star, rightRate, errorList, uCode, deviceToken, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // The view can be detached while the request runs, so every view call first checks
                // getView().
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The raw body is written to the log file before any parsing, so replies that
                    // fail to parse are recorded as well.
                    AppUtils.logToFile("homeworksaveSampleRecord.txt", response.body());
                    if (response.isSuccessful()) {
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        String data = baseInfo.getData();
                        // Only code "0000" counts as accepted. Any other code shows the server's
                        // msg and leaves the local record in place.
                        if ("0000".equals(code)) {
                            // data is itself a JSON object; its AnswerCode and UserRank values go
                            // to showResult unchanged, and a missing key gives null.
                            Map<String, String> maps = JsonUtils.parseStringMap(data);
                            String resultAnswerCode = maps.get("AnswerCode");
                            String eccorect = maps.get("UserRank");
                            LocalDataCleaner localRecordDao = new LocalDataCleaner(AppUtils.getAppContext());
                            // Deletion uses the answerCode generated by the caller, not the
                            // AnswerCode in the reply, so it matches the record that
                            // submitQuestions saved under that code.
                            localRecordDao.deleteAnswerByCode(answerCode);
                            if (getView() != null)
                                getView().showResult(resultAnswerCode, eccorect);
                        } else {
                            if (getView() != null)
                                getView().showSummary(msg);
                        }
                    } else {
                        // A non-successful HTTP response shows a busy message and reports the
                        // request to EventTracker. The report has its own try, so a failure while
                        // building it cannot replace the message already shown.
                        if (getView() != null)
                            getView().showSummary("系统繁忙，请稍后再试！");
                        try {
                            Map<String, Object> maps = new HashMap<>();
                            maps.put("接口地址", "/HomeWork/SaveAnswerData/");
                            maps.put("请求码", response.code() + "");
                            maps.put("错误信息", response.getException());
                            maps.put("isSuccessfull", response.isSuccessful());
                            maps.put("Body", response.body());

                            // the device token and its derived parameter are credentials and are not reported
                            String path = "ucode=" + uCode + "&devicetoken=***&param=***&workid=" + work
                                    + "&mark=" + score + "&errorlist=" + errorList + "&star=" + star + "&rightrate=" + rightRate + "&answerdata=" +
                                    result + "&version=1";
                            maps.put("参数", path);
                            maps.put("手机型号", DeviceInfo.getModel());
                            maps.put("手机厂商", DeviceInfo.getBrand());
                            maps.put("手机系统", DeviceInfo.getDeviceSummary());
                            maps.put("APP版本", DeviceInfo.getAppVersionName());

                            // The same fixed event id is used by postSampleAnswer; the 接口地址 entry
                            // tells the two endpoints apart.
                            EventTracker.trackEventObject("cd27a9b470124dbf99de89694b1b6d62", maps);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or handling the reply ends here and shows
                    // the same busy message as an HTTP failure.
                    e.printStackTrace();
                    if (getView() != null)
                        getView().showSummary("系统繁忙，请稍后再试！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Request failures reported by OkGo arrive here instead of onSuccess and show a
                // generic failure message; the stored record is left as it is.
                super.onError(response);
                if (getView() != null)
                    getView().showSummary("访问失败！");
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onError, so the loading indicator opened in onStart is
                // closed either way.
                super.onFinish();
                if (getView() != null)
                    getView().hideLoading();
            }
        });
    }

    /**
     * 提交答案
     *
     * @param answertype
     * @param answercode
     * @param result
     * @param uCode
     * @param deviceToken
     */
    private void postSampleAnswer(String answertype, final String answercode, final String result, String uCode, final String deviceToken) {
        // Posts a practice batch; result is the URL-encoded JSON array built in submitQuestions.
        // Unlike the homework path, success calls no view method, so the view only sees
        // hideLoading.
        answerRepository.saveAnswer(getToken(), uCode, deviceToken, answertype, result, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();

                // Logged before parsing, as in the homework path.
                AppUtils.logToFile("saveSampleRecord.txt", body);

                try {
                    if (response.isSuccessful()) {
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        // On "0000" the stored copy is removed by answercode; an empty answercode
                        // skips the deletion and the record stays.
                        if ("0000".equals(code)) {
                            LocalDataCleaner localRecordDao = new LocalDataCleaner(AppUtils.getAppContext());
                            if (!TextUtils.isEmpty(answercode)) {
                                localRecordDao.deleteAnswerByCode(answercode);
                            }
                        } else {
                            if (getView() != null)
                                getView().showSummary(msg);
                        }
                    } else {
                        // An HTTP failure shows the busy message and sends the same kind of
                        // EventTracker report as the homework path, with this endpoint's
                        // parameters.
                        if (getView() != null)
                            getView().showSummary("系统繁忙，请稍后重试！");

                        try {
                            Map<String, Object> maps = new HashMap<>();
                            maps.put("接口地址", "/Answer/SaveAnswerData/");
                            maps.put("请求码", response.code() + "");
                            maps.put("错误信息", response.getException());
                            maps.put("isSuccessfull", response.isSuccessful());
                            maps.put("Body", response.body());

                            // the device token and its derived parameter are credentials and are not reported
                            String path = "ucode=" + uCode + "&devicetoken=***&param=***"
                                    + "&data=" + result + "&answertype=" + answertype;
                            maps.put("参数", path);
                            maps.put("手机型号", DeviceInfo.getModel());
                            maps.put("手机厂商", DeviceInfo.getBrand());
                            maps.put("手机系统", DeviceInfo.getDeviceSummary());
                            maps.put("APP版本", DeviceInfo.getAppVersionName());

                            EventTracker.trackEventObject("cd27a9b470124dbf99de89694b1b6d62", maps);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null)
                        getView().showSummary("系统繁忙，请稍后重试！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null)
                    getView().showSummary("访问失败！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null)
                    getView().hideLoading();
            }
        });
    }

    /**
     * Stores the record through LocalRecordStore. Callers do this before any network check, so the
     * answer is kept even when there is no network or the post fails.
     */
    private void saveLocalRecord(AnswerRecord answerRecord) {
        LocalRecordStore localRecordDao = new LocalRecordStore(AppUtils.getAppContext());
        localRecordDao.saveAnswer(answerRecord);
    }

    /**
     * Deletes every cached answer of the given user at once, unlike the single-code deletes after
     * a successful post.
     */
    public void removeCachedAnswer(String uCode) {
        LocalDataCleaner localRecordDao = new LocalDataCleaner(AppUtils.getAppContext());
        localRecordDao.deleteAnswersByUser(uCode);
    }

    /**
     * Works in two stages: the io-thread stage scores and builds one JSON string, and the
     * main-thread stage saves the record and posts it. An empty workId selects the practice path
     * and anything else the homework path; both stages repeat that test, so they always agree.
     */
    public void submitQuestions(final String workId, final String bookCode, String bookType, final String answerType, final String answerCode, final String uCode, final String deviceToken,
                                final String questionCode, final QuestionInfo questionInfo, final List<SampleQuestionInfo.TableBean> tableList) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // The user's selections are flattened in table order; position n in this list
                    // must be the same question as the n-th question reached by walking
                    // questionInfo's sections.
                    List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = flattenQuestionList(tableList);

                    // Collects wrong questions as a JSON array of {QuestionCode, SpecialItemID,
                    // SpecialCateID} objects.
                    StringBuilder correctQText = new StringBuilder("[");
                    List<QuestionInfo.SectionBean> sectionBeans = questionInfo.getSection();

                    StringBuilder correctAnswerBuilder = new StringBuilder("");
                    StringBuilder userAnswerBuilder = new StringBuilder("");

                    int correctNum = 0;
                    int position = 0;
                    // Each question is paired with the flattened entry at the same position. If
                    // the flattened list is shorter, get throws, the catch below prints it, and
                    // nothing is emitted, so no record is saved or sent.
                    for (QuestionInfo.SectionBean sectionBean : sectionBeans) {
                        List<QuestionInfo.SectionBean.DataBean> dataBeans = sectionBean.getData();
                        for (QuestionInfo.SectionBean.DataBean dataBean : dataBeans) {
                            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionListBean = dataBean.getQuestionList();
                            for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean1 : questionListBean) {
                                SampleQuestionInfo.TableBean.QuestionListBean questionListBean2 = questionListBeans.get(position);
                                String selectorAnswer = questionListBean2.getSelectorAnswer();
                                String rightAnswer = questionListBean1.getRightAnswer();
                                // The selection is copied into questionInfo, so the serialized
                                // Result below carries both the right answer and the user's answer
                                // for every question.
                                questionListBean1.setUserAnswer(selectorAnswer);
                                // Exact string equality; a null rightAnswer throws here and ends
                                // the submission through the catch.
                                if (rightAnswer.equals(selectorAnswer)) {
                                    correctNum++;
                                } else {
                                    correctQText.append("{\"QuestionCode\":\"" + questionListBean1.getQuestionCode() + "\",\"SpecialItemID\":\"" + questionListBean1.getSpecialItemID() + "\",\"SpecialCateID\":\"" + questionListBean1.getSpecialCateID() + "\"}" + ",");
                                }
                                // Both lists get one entry per question, right or wrong, so they
                                // stay aligned, e.g. right "A,B,C" against user "A,C,C".
                                correctAnswerBuilder.append(questionListBean1.getRightAnswer() + ",");
                                userAnswerBuilder.append(questionListBean1.getUserAnswer() + ",");
                                position++;
                            }
                        }
                    }
                    // Trailing commas are removed; with no questions the builders are empty and
                    // stay empty.
                    if (correctAnswerBuilder.length() > 0) {
                        correctAnswerBuilder.deleteCharAt(correctAnswerBuilder.length() - 1);
                    }
                    if (userAnswerBuilder.length() > 0) {
                        userAnswerBuilder.deleteCharAt(userAnswerBuilder.length() - 1);
                    }
                    // Length 1 means only "[" was written because every answer was right, so the
                    // array ends up as "[]".
                    if (correctQText.length() > 1) {
                        correctQText.deleteCharAt(correctQText.length() - 1);
                    }
                    correctQText.append("]");
                    // Pattern "#" prints a whole number with half-even rounding: 2 of 3 right
                    // gives 66.67, printed as "67".
                    DecimalFormat format = new DecimalFormat("#");
                    // position now equals the number of questions. For 8 questions with 6 right:
                    // percent 75.0, score 6 × 1.5 = 9.0 (sent as "9.0"), star "2" from
                    // countStarLevel, and rightRate "75".
                    float precent = 1.0f * correctNum / position * 100;
                    double score = correctNum * 1.5;
                    String star = countStarLevel(correctNum) + "";
                    String korrectNumber = score + "";
                    String rightRate = format.format(precent);
                    // The whole questionInfo, now holding user answers, is serialized and
                    // URL-encoded; this string is Result on the homework path and AnswerInfo on
                    // the practice path.
                    String result = TextFormatUtil.urlEncode(JsonUtils.toJson(questionInfo));

                    // Homework payload: only the fields the homework request needs; ErrorCode is
                    // the URL-encoded wrong-question array.
                    String dataStr = "{\"Result\":\"" + result + "\",\"Score\":\"" + korrectNumber + "\",\"RightRate\":\"" + rightRate + "\",\"Star\":\"" + star + "\",\"ErrorCode\":\"" + TextFormatUtil.urlEncode(correctQText.toString()) + "\"}";
                    // Practice payload: adds identifiers, the joined answer lists and the current
                    // time. The answer lists are not encoded, so their commas stay literal inside
                    // the JSON strings.
                    String localStr = "{\"AnswerCode\":\"" + answerCode + "\",\"BookCode\":\"" + bookCode + "\",\"Mark\":\"" + korrectNumber + "\",\"RightRate\":\"" + rightRate + "\",\"QuestionCode\":\"" + questionCode + "\",\"UCode\":\"" + uCode +
                            "\",\"RightAnswer\":\"" + correctAnswerBuilder.toString() + "\",\"UserAnswer\":\"" + userAnswerBuilder.toString() + "\",\"AnswerDate\":\"" + DateUtil.getCurrentDateTime() + "\",\"AnswerInfo\":\"" + result + "\",\"ErrorQuestion\":\"" + TextFormatUtil.urlEncode(correctQText.toString()) + "\"}";
                    if (TextUtils.isEmpty(workId)) {
                        emitter.onNext(localStr);
                    } else {
                        emitter.onNext(dataStr);
                    }
                } catch (Exception ex) {
                    // Errors are only printed. emitter.onError is not called, so the observer
                    // receives neither an item nor an error for a failed scoring.
                    ex.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String json) {
                // Practice path: the JSON built above is parsed back into a map to fill the record
                // fields.
                if (TextUtils.isEmpty(workId)) {
                    Map<String, String> localData = JsonUtils.parseStringMap(json);
                    String userAnswer = localData.get("UserAnswer");
                    String rightAnswer = localData.get("RightAnswer");
                    String mark = localData.get("Mark");
                    String rigthrate = localData.get("RightRate");
                    String answerInfo = localData.get("AnswerInfo");
                    String answerDate = localData.get("AnswerDate");
                    String errorCode = localData.get("ErrorQuestion");

                    AnswerRecord answerRecord = new AnswerRecord();
                    // An empty workId marks the record as practice, which is the test
                    // syncPendingRecords uses when it resends.
                    answerRecord.setWorkId("");
                    answerRecord.setUserCode(uCode);
                    answerRecord.setBookCode(bookCode);
                    answerRecord.setAnswerType(answerType);
                    answerRecord.setAnswerCode(answerCode);
                    answerRecord.setUserAnswer(userAnswer);
                    answerRecord.setRightAnswer(rightAnswer);
                    answerRecord.setRightRate(rigthrate);
                    answerRecord.setMark(mark);
                    // The unwrapped object is stored as AnswerData. syncPendingRecords wraps it in
                    // brackets itself, which matches the wrapping done before the first send
                    // below.
                    answerRecord.setAnswerData(json);
                    answerRecord.setQCode(questionCode);
                    answerRecord.setAnswerInfo(answerInfo);
                    answerRecord.setAnswerDate(answerDate);
                    answerRecord.setErrorList(errorCode);
                    // Version "1" makes syncPendingRecords resend this record through
                    // recordPresenter.
                    answerRecord.setVersion("1");
                    saveLocalRecord(answerRecord);

                    // Checked only after saving, so without network the record stays stored and a
                    // message is shown.
                    if (NetworkUtils.isNetworkAvailable()) {
                        // The server takes an array, so the single object is wrapped before
                        // URL-encoding, e.g. {…} becomes [{…}].
                        json = "[" + json + "]";
                        String result = TextFormatUtil.urlEncode(json);
                        postSampleAnswer(answerType, answerCode, result, uCode, deviceToken);
                    } else {
                        if (getView() != null)
                            getView().showSummary("请检查网络！");
                    }
                } else {
                    // Homework path: the record keeps Star and the encoded Result but no answer
                    // lists or date.
                    Map<String, String> dataMap = JsonUtils.parseStringMap(json);
                    String result = dataMap.get("Result");
                    String score = dataMap.get("Score");
                    String rightRate = dataMap.get("RightRate");
                    String star = dataMap.get("Star");
                    String errorCode = dataMap.get("ErrorCode");

                    AnswerRecord answerRecord = new AnswerRecord();
                    answerRecord.setWorkId(workId);
                    answerRecord.setUserCode(uCode);
                    answerRecord.setBookCode(bookCode);
                    answerRecord.setAnswerType(answerType);
                    answerRecord.setAnswerCode(answerCode);
                    answerRecord.setRightRate(rightRate);
                    answerRecord.setMark(score);
                    answerRecord.setStar(star);
                    // Result was URL-encoded in the io stage and is sent unchanged, so it is not
                    // encoded a second time.
                    answerRecord.setAnswerInfo(result);
                    answerRecord.setAnswerData(json);
                    answerRecord.setErrorList(errorCode);
                    answerRecord.setVersion("1");
                    saveLocalRecord(answerRecord);

                    if (NetworkUtils.isNetworkAvailable()) {
                        // answerCode is passed only so the stored record can be deleted when the
                        // server returns "0000".
                        postHomeworkAnswer(answerCode, workId, result, score, star, rightRate, errorCode, uCode, deviceToken);
                    } else {
                        if (getView() != null)
                            getView().showSummary("请检查网络");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Concatenates the question lists of all tables in table order and stamps each question with
     * its table's index as pager; tables of 3 and 2 questions give five entries paged 0,0,0,1,1.
     * The Flowable has no scheduler, so it runs on the calling thread and has finished before the
     * list is returned.
     */
    @NonNull
    public List<SampleQuestionInfo.TableBean.QuestionListBean> flattenQuestionList(List<SampleQuestionInfo.TableBean> sampletableList) {
        final List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = new ArrayList<>();
        Flowable.fromIterable(sampletableList)
                .flatMap(new Function<SampleQuestionInfo.TableBean, Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>>>() {
                    @Override
                    public Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>> apply(SampleQuestionInfo.TableBean tableBean) throws Exception {
                        // Each table yields its whole question list as a single item, so the
                        // consumer is called once per table.
                        return Flowable.fromArray(new List[]{tableBean.getQuestionList()});
                    }
                })
                .subscribe(new Consumer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
                    @Override
                    public void accept(List<SampleQuestionInfo.TableBean.QuestionListBean> questionlistBean) throws Exception {
                        for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionlistBean) {
                            questionListBean.setPager(pageIndex);
                        }
                        // The beans themselves are added, so the pager written above is also
                        // visible through the lists inside sampletableList.
                        questionListBeans.addAll(questionlistBean);
                        pageIndex++;
                    }
                });

        // Reset so the next call numbers tables from 0 again.
        pageIndex = 0;
        return questionListBeans;
    }

    /**
     * Maps a count of correct answers to 0–5 stars: 0→0, 1–3→1, 4–8→2, 9–12→3, 13–16→4, 17 or
     * more→5; for example, 10 right gives 3. A negative count matches no range and falls through
     * to 5.
     */
    private int countStarLevel(int correctNum) {
        if (correctNum == 0) {
            return 0;
        } else if (correctNum > 0 && correctNum <= 3) {
            return 1;
        } else if (correctNum > 3 && correctNum <= 8) {
            return 2;
        } else if (correctNum > 8 && correctNum <= 12) {
            return 3;
        } else if (correctNum > 12 && correctNum <= 16) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * 上传答题记录
     *
     * @param answerCode
     * @param uCode
     * @param bookcode
     * @param qcode
     * @param answerType
     * @param deviceToken
     * @param tableList
     */
    @Deprecated
    public void uploadAnswerRecord(final String answerCode, final String uCode, final String bookcode, final String qcode, final String answerType, final String deviceToken, final List<SampleQuestionInfo.TableBean> tableList) {
        // Flattening runs on the calling thread before subscription. Scoring below uses each
        // bean's isCorrect flag instead of comparing answers.
        final List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = flattenQuestionList(tableList);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {

                    String ucode = uCode;
                    String answerC = answerCode;

                    String date = TextFormatUtil.nowDateTime();

                    String rightanswer = "";
                    String selectedanswer = "";
                    boolean iscorrect = false;
                    int correctNum = 0;

                    for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionListBeans) {
                        String rightAnswer = questionListBean.getRightAnswer();
                        String selectedAnswer = questionListBean.getSelectorAnswer();
                        iscorrect = questionListBean.isCorrect();
                        // Each answer is appended with a comma; trim only strips whitespace at the
                        // ends of the growing string.
                        rightanswer = rightanswer.concat(rightAnswer.concat(",")).trim();
                        selectedanswer = selectedanswer.concat(selectedAnswer.concat(",")).trim();
                        if (iscorrect) {
                            correctNum++;
                        }
                    }

                    DecimalFormat format = new DecimalFormat("#");
                    // Here mark is the rounded percentage, e.g. 3 of 4 correct gives "75", not the
                    // 1.5-per-answer score that submitQuestions sends.
                    float precent = 1.0f * correctNum / questionListBeans.size() * 100;
                    String mark = format.format(precent);

                    int rightansweline = rightanswer.length();
                    int selectedandswerlength = selectedanswer.length();

                    // Drops the trailing comma. With an empty question list the length is 0,
                    // substring throws, and the catch passes the exception to onError, so nothing
                    // is uploaded.
                    String correctanswer = rightanswer.substring(0, rightansweline - 1);
                    String selectanswer = selectedanswer.substring(0, selectedandswerlength - 1);

                    // Sent as a one-element array; AnswerDate comes from
                    // TextFormatUtil.nowDateTime.
                    String data = "[{\"AnswerCode\":\"" + answerC + "\",\"BookCode\":\"" + bookcode + "\",\"Mark\":\"" + mark + "\",\"QuestionCode\":\"" + qcode + "\",\"UCode\":\"" + ucode + "\",\"RightAnswer\":\"" + correctanswer + "\",\"UserAnswer\":\"" + selectanswer + "\",\"AnswerDate\":\"" + date + "\"" + "}]";
                    emitter.onNext(data);
                    emitter.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String string) {
                // The built array is posted with answerType as the type; success marks its
                // AnswerCode as synced.
                uploadErrorRecord(uCode, deviceToken, answerType, string);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 保存离线作业答案
     */
    @Deprecated
    public void uploadSampleRecord(String answerCode, String uCode, String qcode, String unit, String listentype, String bookcode, String errorlist, String answerdata, String answertype, String mark, List<SampleQuestionInfo.TableBean> tableList) {
        // The tables are wrapped in a SampleQuestionInfo, so the stored JSON has the shape that
        // uploadAllRecords parses back with fromJson.
        SampleQuestionInfo questionInfo = new SampleQuestionInfo();
        questionInfo.setTable(tableList);
        String json = JsonUtils.toJson(questionInfo);
        LocalRecordStore localRecordDao = new LocalRecordStore(AppUtils.getAppContext());
        // mark is the percentage computed by submitSampleResult; the wrapped table JSON is stored
        // with the answer fields.
        localRecordDao.saveQuestionRecord(answerCode, uCode, qcode, unit, listentype, bookcode, errorlist, answerdata, answertype, mark, json);
    }

    /**
     * 把本地答题记录同步到服务器
     *
     * @param uCode
     * @param deviceToken
     */
    public void syncPendingRecords(final String uCode, final String deviceToken) {
        // Replays every stored answer record of uCode on an io thread; each call only starts a
        // request through a helper presenter. Nothing is emitted, so only an exception thrown by
        // the loop reaches the observer.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
                // Nothing in this loop removes or marks a record after handing it on.
                List<AnswerRecord> records = answerRecordDao.listAnswersByUser(uCode);
                for (AnswerRecord item : records) {
                    String workId = item.getWorkId();
                    String answerType = item.getAnswerType();
                    String version = item.getVersion();
                    String answerData = item.getAnswerData();
                    String answerCode = item.getAnswerCode();
                    String bookType = item.getBookType();
                    // A non-empty workId marks a homework record. An empty bookType, "1" or "2" is
                    // handled; "4" is matched but does nothing; any other value is skipped.
                    if (!TextUtils.isEmpty(workId)) {
                        if (TextUtils.isEmpty(bookType) || "1".equals(bookType) || "2".equals(bookType)) {
                            // Version "2" records carry a ready payload in answerData and are
                            // skipped when it is empty. Other versions are rebuilt from the
                            // separate fields that submitQuestions stores.
                            if ("2".equals(version)) {
                                if (!TextUtils.isEmpty(answerData)) {
                                    submitPresenter.submitHomeworkResult(uCode, workId, answerData, deviceToken);
                                }
                            } else {
                                String answerInfo = item.getAnswerInfo();
                                String mark = item.getMark();
                                String star = item.getStar();
                                String rightRate = item.getRightRate();
                                String errorCode = item.getErrorList();
                                recordPresenter.saveAnswerData(answerCode, workId, answerInfo, mark, star, rightRate, errorCode, uCode, deviceToken);
                            }
                        } else if ("4".equals(bookType)) {

                        }
                    } else {
                        if (TextUtils.isEmpty(bookType) || "1".equals(bookType) || "2".equals(bookType)) {
                            if ("2".equals(version)) {
                                // Practice answerData is stored as a single object, so it is
                                // wrapped in brackets here, as submitQuestions does before its
                                // first send.
                                answerData = "[" + answerData + "]";
                                submitPresenter.submitQuestionResult(uCode, deviceToken, answerData);
                            } else {
                                answerData = "[" + answerData + "]";
                                // Records with a version other than "2" are also URL-encoded,
                                // which gives the same form that postSampleAnswer sends.
                                String result = TextFormatUtil.urlEncode(answerData);
                                recordPresenter.submitAnswerCode(answerType, answerCode, result, uCode, deviceToken);
                            }
                        } else if ("4".equals(bookType)) {

                        }
                    }
                    item.toString();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {

            }

            @Override
            public void onError(Throwable e) {
                // Reached when reading or looping over the records throws; the view shows a
                // failure message.
                e.printStackTrace();
                if (getView() != null)
                    getView().showSummary("访问失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Older flow that scores by comparing answers and stores the record and its tables locally. It
     * then clears the cached question and uploads only when the network is available. The
     * parameters are copied into final locals so the anonymous classes can read them.
     */
    @Deprecated
    public void submitSampleResult(String answerCode, String uCode, String deviceToken, String qcode, String unit, String listentype, String bookcode, String errorlist, String answerdata, String answertype, String strMap, QuestionInfo questionInfo, final List<SampleQuestionInfo.TableBean> tableList) {
        final String answerC = answerCode;
        final String ucode = uCode;
        final String qcodee = qcode;
        final String unitt = unit;
        final String listentypee = listentype;
        final String bookcodee = bookcode;
        final String errorlistt = errorlist;
        final String answerdataa = answerdata;
        final String answertypee = answertype;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = flattenQuestionList(tableList);

                    // score counts exact matches; mark becomes the rounded percentage, e.g. 5 of 8
                    // gives 62.5, printed as "62" under half-even rounding.
                    int score = 0;
                    for (int i = 0; i < questionListBeans.size(); i++) {
                        SampleQuestionInfo.TableBean.QuestionListBean question = questionListBeans.get(i);
                        String selected = question.getSelectorAnswer();
                        String answer = question.getRightAnswer();
                        if (answer.equals(selected)) {
                            score++;
                        }
                    }

                    DecimalFormat format = new DecimalFormat("#");
                    float precent = 1.0f * score / questionListBeans.size() * 100;
                    String mark = format.format(precent);
                    // Storing happens before the network check, so the record exists even when
                    // nothing is sent.
                    uploadSampleRecord(answerC, ucode, qcodee, unitt, listentypee, bookcodee, errorlistt, answerdataa, answertypee, mark, tableList);

                    // 清除该试题的本地缓存
                    SharedPrefsUtils.removePreference(PrefKeys.ENG100_CACHE_DIR, qcodee);

                    // Network availability is read on the io thread and emitted; the main-thread
                    // observer uploads only when it is true.
                    emitter.onNext(NetworkUtils.isNetworkAvailable());
                    emitter.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean value) {
                if (value) {
                    // uploadAnswerRecord flattens tableList again; the pager values are rewritten
                    // with the same numbers.
                    uploadAnswerRecord(answerC, ucode, bookcodee, qcodee, answertypee, deviceToken, tableList);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * On code "0000", each record of the uploaded batch is marked synced by its AnswerCode.
     * showResult("", "") in onFinish runs whatever the outcome.
     */
    @Deprecated
    public void uploadErrorRecord(String uCode, String deviceToken, String answertype, String data) {
        // Used for single records from uploadAnswerRecord and for batches from uploadAllRecords;
        // data is posted as given, with answertype as its type.
        answerRepository.saveAnswerWithType(getToken(), uCode, deviceToken, answertype, data, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // Any code other than "0000" leaves the local records unchanged.
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    new TeacherRecordUpdater(AppUtils.getAppContext()).markSentSynced(data);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A failed request shows nothing beyond what onFinish does.
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null)
                    getView().hideLoading();
                if (getView() != null)
                    getView().showResult("", "");
            }
        });
    }

    /**
     * 上传错误记录
     *
     * @param uCode
     * @param deviceToken
     * @param json
     */
    @Deprecated
    public void uploadBookRecord(String uCode, String deviceToken, String code, String flag, String json) {

        // Copied to resultCode because onSuccess declares its own local named code, which hides
        // this parameter inside the callback.
        final String resultCode = code;
        // flag is sent as the answer type and json as the data.
        answerRepository.saveAnswerWithType(getToken(), uCode, deviceToken, flag, json, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    // The record identified by resultCode gets sync state "1" only on "0000".
                    new TeacherRecordUpdater(AppUtils.getAppContext()).updateSyncState(resultCode, "1");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null)
                    getView().hideLoading();
                if (getView() != null)
                    getView().showResult("", "");
            }
        });
    }

    @Deprecated
    public void uploadAllRecords(final String uCode, final String deviceToken) {
        // A uCode of "0" skips the whole upload.
        if (!"0".equals(uCode)) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    List<RecordInfo> recordInfoList = null;
                    try {
                        AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
                        // Reads this user's records whose sync state is "0".
                        recordInfoList = answerRecordDao.listUnsyncedRecords(uCode, "0");
                        if (recordInfoList != null && recordInfoList.size() > 0) {
                            StringBuilder post1 = new StringBuilder();
                            StringBuilder post2 = new StringBuilder();
                            post1.append("[");
                            post2.append("[");
                            for (RecordInfo info : recordInfoList) {
                                // info.getJson() holds the SampleQuestionInfo written by
                                // uploadSampleRecord; it is flattened and scored like a fresh
                                // submission.
                                SampleQuestionInfo sampleQuestionInfo = JsonUtils.fromJson(info.getJson(), SampleQuestionInfo.class);
                                List<SampleQuestionInfo.TableBean> sampletableList = sampleQuestionInfo.getTable();

                                List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = flattenQuestionList(sampletableList);
                                String uuCode = info.getUCode();
                                String ucode = uuCode;
                                String questionCode = info.getQCode();

                                String date = info.getDate();

                                String rightanswer = "";
                                String selectedanswer = "";
                                boolean iscorrect = false;
                                int correctNum = 0;

                                for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionListBeans) {
                                    String rightAnswer = questionListBean.getRightAnswer();
                                    String selectedAnswer = questionListBean.getSelectorAnswer();
                                    iscorrect = questionListBean.isCorrect();
                                    rightanswer = rightanswer.concat(rightAnswer.concat(",")).trim();
                                    selectedanswer = selectedanswer.concat(selectedAnswer.concat(",")).trim();
                                    if (iscorrect) {
                                        correctNum++;
                                    }
                                }

                                DecimalFormat format = new DecimalFormat("#");
                                float precent = 1.0f * correctNum / questionListBeans.size() * 100;
                                // Two measures per record: mark is 1.5 per correct answer as a
                                // float string (6 right gives "9.0"), and rightRate is the rounded
                                // percentage ("75" for 6 of 8).
                                float sc = correctNum * 1.5f;
                                String mark = String.valueOf(sc);
                                String rightRate = format.format(precent);

                                // Removes the trailing comma. A record with no questions makes
                                // substring throw, which abandons the whole batch and goes to
                                // onError.
                                String correctanswer = rightanswer.substring(0, rightanswer.length() - 1);
                                String selectanswer = selectedanswer.substring(0, selectedanswer.length() - 1);

                                String answerType = info.getAnswerType();
                                String bookCode = info.getBookCode();
                                // Answer type empty or "1" goes to the first batch and "2" to the
                                // second; any other type is left out of both.
                                if (!TextUtils.isEmpty(answerType) && !"1".equals(answerType)) {
                                    if ("2".equals(answerType)) {
                                        post2.append("{\"AnswerCode\":\"" + info.getRecordCode() + "\",\"BookCode\":\"" + bookCode + "\",\"Mark\":\"" + mark + "\",\"RightRate\":\"" + rightRate + "\",\"QuestionCode\":\"" + questionCode + "\",\"UCode\":\"" + ucode + "\",\"RightAnswer\":\"" + correctanswer + "\",\"UserAnswer\":\"" + selectanswer + "\",\"AnswerDate\":\"" + date + "\"" + "},");
                                    }
                                } else {
                                    post1.append("{\"AnswerCode\":\"" + info.getRecordCode() + "\",\"BookCode\":\"" + bookCode + "\",\"Mark\":\"" + mark + "\",\"RightRate\":\"" + rightRate + "\",\"QuestionCode\":\"" + questionCode + "\",\"UCode\":\"" + ucode + "\",\"RightAnswer\":\"" + correctanswer + "\",\"UserAnswer\":\"" + selectanswer + "\",\"AnswerDate\":\"" + date + "\"" + "},");
                                }
                            }
                            // Length above 1 means at least one object follows "[". The last comma
                            // is dropped and the type digit is appended after "]", e.g.
                            // "[{…},{…}]1".
                            if (post1.length() > 1) {
                                post1.deleteCharAt(post1.length() - 1);
                                post1.append("]1");
                                emitter.onNext(post1.toString());
                            }
                            if (post2.length() > 1) {
                                post2.deleteCharAt(post2.length() - 1);
                                post2.append("]2");
                                emitter.onNext(post2.toString());
                            }
                            // Reached only when records were found; an empty list emits nothing
                            // and never completes.
                            emitter.onComplete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        emitter.onError(ex);
                    } finally {
                        // The list is cleared whether the batch succeeded or failed.
                        if (recordInfoList != null) {
                            recordInfoList.clear();
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String value) {
                    // the last character is the answer type, the rest is the payload
                    String flag = value.substring(value.length() - 1);
                    // The payload keeps its brackets: "[{…}]2" gives flag "2" and data "[{…}]".
                    value = value.substring(0, value.length() - 1);
                    // Each batch is posted on its own, so up to two uploads run, one per answer
                    // type.
                    uploadErrorRecord(uCode, deviceToken, flag, value);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    @Override
    public void detachView() {
        // The two helper presenters created in the constructor are detached along with this one.
        super.detachView();
        if (recordPresenter != null)
            recordPresenter.detachView();
        if (submitPresenter != null)
            submitPresenter.detachView();
    }
}
