/*
 * Scores a listening-practice answer set and sends it to the server through ListenSpecialApi,
 * reporting progress and results to a ListenSpecialSubmitView. submitQuestion stores the unit
 * code, then prepareAndSubmit builds a wrong-question list, a right rate and a URL-encoded JSON
 * copy of the question bean on an io thread. It hands these to the main thread as one JSON string.
 * An empty userCode leads to submitResult (saveAnswer); any other userCode leads to uploadRecord
 * (saveHomeWorkData), which deletes the local answer once the server accepts it. The remaining
 * public methods build summary JSON strings, map a question index to its group, normalize
 * comma-separated answers and post an EventBus action.
 */
package app.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.answer.db.LocalDataCleaner;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.NumberFormatter;
import app.util.TextFormatUtil;
import app.listen.special.api.ListenSpecialApi;
import listen.special.view.ListenSpecialSubmitView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

public class ListenSpecialPresenter extends BaseActivityPresenter<ListenSpecialSubmitView> {

    /**
     * One API instance carries both upload paths, saveAnswer and saveHomeWorkData.
     */
    private final ListenSpecialApi repository = new ListenSpecialApi();
    /**
     * Written by submitQuestion and read later by submitResult's request, so it holds the unit of
     * the most recent submitQuestion call when the request is built.
     */
    private String unitCode;
    private boolean submitting;

    public ListenSpecialPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Sends a homework record with saveHomeWorkData and reports through the record callbacks. If
     * answerCode is not empty, it names the locally stored answer that is deleted after the server
     * accepts the record.
     */
    private void uploadRecord(final String answerCode, final String userCode, String json, String rightRate, String errorList,String errorCorrectList, String musicFileName) {
        repository.saveHomeWorkData(
                getToken(),
                userCode,
                json,
                "0",
                "0",
                rightRate,
                errorList,errorCorrectList,musicFileName
                , new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null) {
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply body is parsed into BaseInfo. Only code "0000" counts as
                        // success; any other code passes the server's own msg to showRecordError.
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        baseInfo.getData();
                        if ("0000".equals(code)) {
                            // Local data is removed only on success, so a rejected or failed
                            // upload leaves the stored answer in place.
                            if (!TextUtils.isEmpty(answerCode)) {
                                LocalDataCleaner dataCleaner = new LocalDataCleaner(AppUtils.getAppContext());
                                dataCleaner.deleteAnswerByCode(answerCode);
                            }
                            if (getView() != null) {
                                getView().showRecordSuccess(msg);
                            }
                        } else {
                            if (getView() != null) {
                                getView().showRecordError(msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showRecordError("访问失败！");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            getView().hideLoading();
                        }
                    }
                });
    }

    /**
     * Sends the score with saveAnswer under the unitCode field set by submitQuestion. Unlike
     * uploadRecord it passes no user code and no wrong-question list, and it reports through the
     * submit callbacks rather than the record ones.
     */
    private void submitResult(String json, String rightRate, String errorCorrectList, String musicFileName) {
        repository.saveAnswer(
                getToken(),
                unitCode,
                rightRate,
                json,
                errorCorrectList,
                musicFileName,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null) {
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String msg = baseInfo.getMsg();
                        String code = baseInfo.getCode();
                        if ("0000".equals(code)) {
                            if (getView() != null) {
                                getView().showSubmitSuccess(msg);
                            }
                        } else {
                            if (getView() != null) {
                                getView().showSubmitError(msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showSubmitError("请检查网络");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            getView().hideLoading();
                        }
                    }
                });
    }

    /**
     * Compares two comma-separated answer strings item by item. Example: right "A,B,C" and user
     * "A, ,D" give CorrectCount 1, NoAnswerCount 1 (the " " trims to empty) and WrongCount 1, and
     * the rate rounds to "33". userAnswer must split into at least as many items as rightAnswer,
     * or indexing throws. split drops trailing empty items, so a blank answer must be written as a
     * space, as normalizeCommas produces.
     */
    public String buildCompareResult(String rightAnswer, String userAnswer, String title) {
        String[] rightArray = rightAnswer.split(",");
        String[] userArray = userAnswer.split(",");
        int correctCount = 0;
        int noAnswerCount = 0;
        int wrongCount = 0;
        for (int i = 0; i < rightArray.length; i++) {
            String rightStr = rightArray[i];
            String userStr = userArray[i];
            if (rightStr.equals(userStr)) {
                correctCount++;
            } else {
                if (TextUtils.isEmpty(userStr.trim())) {
                    noAnswerCount++;
                } else {
                    if (rightStr.equals(userStr)) {
                        correctCount++;
                    } else {
                        wrongCount++;
                    }
                }
            }
        }
        // Title is inserted without quotes, so the caller must pass text that is already valid
        // JSON, such as a quoted string. An empty rightAnswer still splits to one item, so the
        // divisor is never zero.
        String json = "{\n" +
                "    \"CorrectCount\": " + correctCount + ",\n" +
                "    \"Title\": " + title + ",\n" +
                "    \"NoAnswerCount\": " + noAnswerCount + ",\n" +
                "    \"WrongCount\": " + wrongCount + ",\n" +
                "    \"CorrectRate\":" + new DecimalFormat("#").format((correctCount * 1.0f / rightArray.length) * 100) + "}";
        return json;
    }

    /**
     * Counts answers across every question of every topic. Example: 4 questions with 2 right, 1
     * wrong and 1 empty gives NoAnswerCount 1 and a rate of 50 formatted to two decimals. Unlike
     * buildCompareResult, the title is quoted here. With no questions the rate is 0f/0, which is
     * NaN before formatting.
     */
    public String buildQuestionSummary(List<ListenSpecialQuestion.TopicListBean> topicList, String title) {
        int questionCount = 0;
        int correctCount = 0;
        int noAnswerCount = 0;
        int wrongCount = 0;
        for (ListenSpecialQuestion.TopicListBean topicListBean : topicList) {
            List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questionList = topicListBean.getQuestionList();
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean : questionList) {
                final String answer = questionListBean.getRightAnswer();
                final String userAnswer = questionListBean.getUserAnswer();
                questionCount++;
                // An empty user answer matches neither branch, so it is counted only through the
                // subtraction below.
                if (!TextUtils.isEmpty(userAnswer) && answer.equals(userAnswer)) {
                    correctCount++;
                } else if (!TextUtils.isEmpty(userAnswer) && !answer.equals(userAnswer)) {
                    wrongCount++;
                }
            }
        }
        noAnswerCount = questionCount - correctCount - wrongCount;

        String json = "{\n" +
                "    \"CorrectCount\": " + correctCount + ",\n" +
                "    \"Title\": \"" + title + "\",\n" +
                "    \"NoAnswerCount\": " + noAnswerCount + ",\n" +
                "    \"WrongCount\": " + wrongCount + ",\n" +
                "    \"CorrectRate\":" + NumberFormatter.formatTwoDecimals((correctCount * 1.0f / questionCount) * 100) + "}";

        return json;
    }

    /**
     * 返回第 questionPosition 题所在大题的序号（从1开始），找不到时返回题目总数减一
     */
    public int findQuestionPosition(int questionPosition, List<ListenSpecialQuestion.TopicListBean> topicList) {
        int page = 0;
        int index = 0;
        for (ListenSpecialQuestion.TopicListBean topicListBean : topicList) {
            page++;
            List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questionList = topicListBean.getQuestionList();
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean : questionList) {
                if (questionPosition == index) {
                    return page;
                }
                index++;
            }
        }
        index--;
        return index;
    }

    /**
     * 将逗号分隔的答案串规整为每项一个字符，空项以空格占位
     */
    public String normalizeCommas(String strCurrent) {
        StringBuilder builder = new StringBuilder();
        int commaCount = 0;
        for (int i = 0; i < strCurrent.length(); i++) {
            String c = strCurrent.substring(i, i + 1);
            if (",".equals(c)) {
                commaCount++;
                if (i == 0) {
                    builder.append(" ");
                    builder.append(",");
                } else {
                    String lastChar = strCurrent.substring(i - 1, i);
                    if (",".equals(lastChar)) {
                        builder.append(" ");
                    } else {
                        builder.append(lastChar);
                    }
                    builder.append(",");
                }
            }
        }
        if (commaCount < 19) {
            builder.append(" ");
        } else if (commaCount > 19) {
            builder.delete(builder.length() - 1, builder.length());
        }
        // The last item has no comma after it, so it is added here; a trailing comma is added as a
        // space.
        final String string = strCurrent.substring(strCurrent.length() - 1, strCurrent.length());
        if (",".equals(string)) {
            builder.append(" ");
        } else {
            builder.append(string);
        }
        return builder.toString();
    }

    /**
     * 提交答案
     * @param questionAnswerCode
     * @param userCode
     * @param bean
     */
    public void submitQuestion(String questionAnswerCode,String userCode, ListenSpecialQuestion bean,String errorCorrectList,String musicFileName) {
        // unitCode is stored before the asynchronous work starts, because submitResult reads it
        // only once scoring has finished. A second call made before then replaces it.
        unitCode = bean.getUnitCode();
        prepareAndSubmit(questionAnswerCode,userCode, bean,errorCorrectList,musicFileName);
    }

    /**
     * Scoring and encoding run on Schedulers.io(), and the result is handled on the Android main
     * thread, where the view and network calls are made.
     */
    private void prepareAndSubmit(String answerCode,String userCode,ListenSpecialQuestion bean,String errorCorrectList,String musicFileName) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    StringBuilder builder = new StringBuilder("[");
                    int correctCount = 0;
                    int wrongCount = 0;
                    List<ListenSpecialQuestion.TopicListBean> topicList = bean.getTopicList();
                    Iterator<ListenSpecialQuestion.TopicListBean> iterator = topicList.iterator();
                    while (iterator.hasNext()) {
                        ListenSpecialQuestion.TopicListBean topicListBean = iterator.next();
                        List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questions = topicListBean.getQuestionList();
                        for (ListenSpecialQuestion.TopicListBean.QuestionListBean question : questions) {
                            final String rightAnswer = question.getRightAnswer();
                            final String userAnswer = question.getUserAnswer();
                            // Here an empty answer counts as wrong, unlike in
                            // buildQuestionSummary. Each such question is added to the error list
                            // as an object holding its QuestionCode, SpecialItemID and
                            // SpecialCateID, followed by a comma.
                            if (TextUtils.isEmpty(userAnswer) || !rightAnswer.equals(userAnswer)) {
                                wrongCount++;
                                String questionStr = "{\"QuestionCode\":\"" + question.getQuestionCode()+ "\",\"SpecialItemID\":\"" + question.getSpecialItemID() + "\",\"SpecialCateID\":\"" + question.getSpecialCateID() + "\"}" + ",";
                                builder.append(questionStr);
                            } else {
                                correctCount++;
                            }
                        }
                    }
                    // 去掉最后一个逗号，保留开头的 "["
                    if (builder.length() > 1) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    // When no question is wrong, only "[" remains, and the list becomes "[]".
                    String errorList = builder.append("]").toString();
                    // The right rate is a float percentage turned into text. For example, 3 right
                    // and 1 wrong give "75.0", and a bean with no questions gives "NaN".
                    String rightRate = ((100.0F * (float) correctCount / (float) (correctCount + wrongCount)) * 1.0F) + "";
                    String json = JsonUtils.toJson(bean);
                    // The bean JSON and the error list are URL-encoded so that their quotes cannot
                    // break the wrapper string built on the next line.
                    String urlEncodeMsg = TextFormatUtil.urlEncode(json);
                    String errorUrlEncodeMsg = TextFormatUtil.urlEncode(errorList);
                    // All three values are packed into one string, so a single onNext carries
                    // them. onNext parses them back into a map.
                    json = "{\"Json\":\"" + urlEncodeMsg + "\",\"RightRate\":\"" + rightRate + "\",\"ErrorList\":\"" + errorUrlEncodeMsg + "\"}";
                    emitter.onNext(json);
                } catch (Exception e) {
                    // Any failure while scoring goes to onError, which shows a fixed parse-error
                    // message. No request is sent.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String s) {
                        Map<String, String> mapList = JsonUtils.parseStringMap(s);
                        String rightRate = mapList.get("RightRate");
                        String urlEncodeMsg = mapList.get("Json");
                        String errorList = mapList.get("ErrorList");
                        // An empty userCode selects saveAnswer through submitResult; any other
                        // value uploads a homework record with the answer code. The network is
                        // checked first in both branches, and when offline no request is sent and
                        // showSubmitError is called.
                        if (TextUtils.isEmpty(userCode)) {
                            boolean networkAvailable = NetworkUtils.isNetworkAvailable();
                            if (networkAvailable) {
                                submitResult(urlEncodeMsg, rightRate, errorCorrectList, musicFileName);
                            } else {
                                submitting = false;
                                if (getView() != null) {
                                    getView().showSubmitError("请检查网络！");
                                }
                            }
                        } else {
                            boolean networkAvailable = NetworkUtils.isNetworkAvailable();
                            if (networkAvailable) {
                                uploadRecord(answerCode,userCode, urlEncodeMsg, rightRate, errorList, errorCorrectList, musicFileName);
                            } else {
                                submitting = false;
                                if (getView() != null) {
                                    getView().showSubmitError("请检查网络！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showSubmitError("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Wraps the fragment and action type in an EventBusAction1 and posts it on the default
     * EventBus. Whichever subscribers are registered decide what the type means.
     */
    public void postFragmentAction(Fragment fragment, int actionType) {
        EventBusAction1 action = new EventBusAction1();
        action.setFragment(fragment);
        action.setType(actionType);
        EventBus.getDefault().post(action);
    }
}
