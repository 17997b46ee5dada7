/*
 * Produces score data for an AudioView. fetchAnswerRecord loads a saved answer record through
 * AnswerRequest using the same pattern as the other presenters: loading is shown on start and
 * hidden on finish, "0000" means success, and the server's message or a fixed failure text is
 * shown otherwise. buildScoreReport tallies a QuestionInfo's answers on an io thread into a JSON
 * text that reaches showAudioPath on the main thread. The report counts correct, wrong and
 * unanswered questions overall, and gives separate counts and full marks for the first two
 * sections only.
 */
package app.homework.answer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;

import app.listen.request.AnswerRequest;
import app.ixritix.view.AudioView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class ScorePresenter extends BaseActivityPresenter<AudioView> {
    /**
     * Used only by requestAnswerRecord.
     */
    private final AnswerRequest scoreRepository;

    public ScorePresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        scoreRepository = new AnswerRequest();
    }

    /**
     * On success the envelope's data field is read as a string map; AnswerInfo is URL-decoded and
     * shown with AnswerDate through showProgressText.
     */
    private void requestAnswerRecord(String activeCode, String QPID, String UserCode) {
        scoreRepository.getAnswerInfo(getToken(), activeCode, QPID, UserCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo info = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = info.getCode();
                String msg = info.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        Map<String, String> stringMap = JsonUtils.parseStringMap(info.getData());

                        String ansInfo = stringMap.get("AnswerInfo");
                        String ansTime = stringMap.get("AnswerDate");
                        String decodeString = TextFormatUtil.urlDecode(ansInfo);
                        getView().showProgressText(decodeString, ansTime);
                    }
                } else {
                    if (getView() != null) {
                        getView().showMessage(msg);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("访问失败！");
                }
            }
        });
    }

    /**
     * Offline calls are dropped without telling the view.
     */
    public void fetchAnswerRecord(String activeCode, String QPID, String UserCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestAnswerRecord(activeCode, QPID, UserCode);
        }
    }

    /**
     * The tally runs inside an Observable on the io scheduler, reading questionInfo and paperTitle
     * from the enclosing call; either the report or the error reaches the view on the main thread.
     */
    public void buildScoreReport(QuestionInfo questionInfo, String paperTitle){
        Observable<String> linkFotText = Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    List<QuestionInfo.SectionBean> section = questionInfo.getSection();
                    // nCount counts correct answers, nWrongCount counts answered but wrong ones,
                    // and nAllCount counts every question, so the unanswered count is derived
                    // later as the remainder. The single_sec counters hold question counts for
                    // sections 0 and 1, and all_single_count and all_listen_group_count hold their
                    // correct counts.
                    int nCount = 0,nAllCount = 0, nWrongCount = 0;
                    int all_single_count = 0;
                    int all_listen_group_count = 0;
                    int single_sec1_count = 0;
                    int single_sec2_count = 0;
                    float sec1_score = 0,sec2_score = 0;
                    for (int i = 0; i < section.size(); i++) {
                        QuestionInfo.SectionBean sectionBean = section.get(i);
                        // FullMark arrives as text and is parsed as a float; a non-numeric value
                        // throws NumberFormatException, which the catch below turns into onError.
                        float nFullMark = Float.valueOf(sectionBean.getFullMark());
                        List<QuestionInfo.SectionBean.DataBean> data = sectionBean.getData();
                        // Only indexes 0 and 1 get separate marks and counts; any later section
                        // still adds to the overall totals.
                        if(i == 0){
                            sec1_score = nFullMark;
                        }else if(i == 1){
                            sec2_score = nFullMark;
                        }
                        for (QuestionInfo.SectionBean.DataBean dataBean : data) {
                            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataBean.getQuestionList();
                            for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean : questionList) {
                                String answer = questionListBean.getRightAnswer();
                                if(i == 0){
                                    single_sec1_count ++;
                                } else if (i == 1) {
                                    single_sec2_count ++;
                                }
                                nAllCount ++;
                                String uAnswer = questionListBean.getUserAnswer();
                                // An empty or null user answer is neither correct nor wrong, so it
                                // ends up in NoAnswerCount. The comparison with the right answer
                                // is exact, so a difference in case or spacing counts as wrong.
                                if (!TextUtils.isEmpty(uAnswer)) {
                                    if (answer.equals(uAnswer)) {
                                        nCount++;

                                        if(i == 0){
                                            all_single_count ++;
                                        } else if (i == 1) {
                                            all_listen_group_count ++;
                                        }
                                    } else {
                                        nWrongCount++;
                                    }
                                }
                            }
                        }
                    }
                    DecimalFormat df = new DecimalFormat("#");
                    // The "#" pattern formats a whole number with no decimals; for example, 7
                    // correct of 9 gives 77.77… and is written as 78.
                    String correctRate = df.format(nCount * 1.0f / nAllCount * 100);

                    // 转义标题中的反斜杠和引号，保证生成的 JSON 有效
                    String title = paperTitle == null ? null
                            : paperTitle.replace("\\", "\\\\").replace("\"", "\\\"");
                    // The JSON is assembled by hand. Numbers are written raw, so full marks appear
                    // as values such as 60.0, and a null title ends up as the text null inside
                    // quotes. For example, 10 questions with 6 correct and 3 wrong give
                    // NoAnswerCount 10 − 6 − 3 = 1.
                    String sReport = "{\n"
                            + "    \"CorrectCount\": " + nCount + ",\n"
                            + "    \"Title\": \"" + title + "\",\n"
                            + "    \"NoAnswerCount\": " + (nAllCount - nCount - nWrongCount) + ",\n"//未作答题目数量
                            + "    \"WrongCount\": " + nWrongCount + ",\n"
                            + "    \"CorrectRate\":" + correctRate + ","
                            + "   \"SectionOneFullMark\":" + sec1_score + ","
                            + "   \"SectionTwoFullMark\":" + sec2_score + ","
                            + "   \"SectionOneQCount\":" + single_sec1_count + ","
                            + "   \"SectionTwoQCount\":" + single_sec2_count + ","
                            + "   \"SectionOneQCorrect\":" + all_single_count + ","
                            + "   \"SectionTwoQCorrect\":" + all_listen_group_count + "}";

                    emitter.onNext(sReport);
                }catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        });

        linkFotText.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                if (getView() != null) {
                    // The report text is handed to the view through showAudioPath.
                    getView().showAudioPath(s);

                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure during the tally, such as a null section list, shows a generic error
                // message instead of a report.
                e.printStackTrace();
                if (getView() != null) {
                    getView().showMessage("程序异常");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
