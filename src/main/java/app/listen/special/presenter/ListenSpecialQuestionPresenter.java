/*
 * Loads a listening question set, parses it off the main thread, numbers its questions and hands
 * it to the view, keeping the last good response in shared preferences for offline use.
 * loadQuestion picks the path: online it calls requestQuestion, whose OkGo callback passes each
 * body to parseQuestion; offline it asks handleCache to replay the stored body. parseQuestion
 * writes a network body back through handleCache once it parses as a success. handleCache stores a
 * non-empty body, and for an empty one it reads and reparses the stored copy, using
 * networkRequested to decide whether to report an empty cache.
 */
package app.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.config.PrefKeys;
import app.listen.special.api.ListenSpecialApi;
import listen.special.view.ListenSpecialDataView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ListenSpecialQuestionPresenter extends BaseActivityPresenter<ListenSpecialDataView> {

    private ListenSpecialApi api = new ListenSpecialApi();
    /**
     * Set by loadQuestion before either path runs; handleCache checks it so an empty cache is
     * reported only when no request is pending to answer the view.
     */
    private boolean networkRequested;

    public ListenSpecialQuestionPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * The online path does not show cached data first; the stored body is read only when no
     * network is available. Passing an empty string to handleCache means read, not write.
     */
    public void loadQuestion(String resCode, String sampleCode, String unitCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            networkRequested = true;
            requestQuestion(resCode, sampleCode, unitCode);
        } else {
            networkRequested = false;
            handleCache(resCode, "");
        }
    }

    private void requestQuestion(final String resCode, final String userinfo, final String unitCode) {
        api.getQuestions(getToken(), resCode, userinfo, unitCode, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                parseQuestion(resCode, 1, body);
            }

            // OkGo's cached response is parsed with the cache flag 1 like a live one, so it is
            // also stored once it parses as a success.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseQuestion(resCode, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showError("请检查网络");
                }
            }

            // Runs after onSuccess or onError, so the indicator opened in onStart is hidden on
            // both outcomes while parsing may still be running.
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
     * cache is 1 when cacheStr came from the network and must be stored, 0 when it was read from
     * preferences. The StringBuilder carries the server message from subscribe on the io thread to
     * onComplete on the main thread.
     */
    private void parseQuestion(String resCode, int cache, String cacheStr) {
        StringBuilder stringBuilder = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<ListenSpecialQuestion>() {
            @Override
            public void subscribe(ObservableEmitter<ListenSpecialQuestion> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(cacheStr, BaseInfo.class);
                    // Only a code equal to "0000" counts as success; any other code ends the
                    // stream with onComplete and no data.
                    if ("0000".equals(baseInfo.getCode())) {
                        ListenSpecialQuestion question = JsonUtils.fromJson(baseInfo.getData(), ListenSpecialQuestion.class);
                        // Numbering runs across all topics instead of restarting: topics with 3
                        // and 2 questions get sort numbers 1 to 3 and then 4 to 5.
                        int sort = 0;
                        for (ListenSpecialQuestion.TopicListBean topicListBean : question.getTopicList()) {
                            List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questions = topicListBean.getQuestionList();
                            for (ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean : questions) {
                                questionListBean.setSortNum(String.valueOf(++sort));
                            }
                        }
                        // The body is stored only after it parsed fully, so a malformed response
                        // does not replace the stored copy; this write runs on the io thread.
                        if (cache == 1) handleCache(resCode, cacheStr);
                        // No onComplete follows onNext, so the observer's onComplete fires only
                        // for a non-success code.
                        e.onNext(question);
                    } else {
                        String msg = baseInfo.getMsg();
                        stringBuilder.append(msg);
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure anywhere in parsing, such as a null topic or question list, ends
                    // here and the view gets the fixed parse-error message.
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListenSpecialQuestion>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ListenSpecialQuestion value) {
                        if (getView() != null) {
                            getView().showData(value);
                            if (value == null) getView().showRetryView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showError("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            getView().showError(stringBuilder.toString());
                        }
                    }
                });
    }

    /**
     * A non-empty body is saved under resCode plus the question key; an empty body triggers a read
     * of that entry and a reparse with cache 0. A stored value that is only whitespace counts as
     * missing.
     */
    private void handleCache(final String resCode, String body) {
        if (!TextUtils.isEmpty(body)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    resCode.concat(PrefKeys.LISTEN_SPECIAL_QUESTION_KEY),
                    body);
        } else {
            body = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    resCode.concat(PrefKeys.LISTEN_SPECIAL_QUESTION_KEY));
            if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(body.trim())) {
                parseQuestion(resCode, 0, body);
            } else {
                if (getView() != null && !networkRequested) {
                    getView().hideLoading4();
                }
            }
        }
    }

    /**
     * Returns the text from FileUtils.readGbkFile, or an empty string when reading throws
     * IOException, so a failed read looks like an empty file.
     */
    public String decodeText(String filename) {
        try {
            return FileUtils.readGbkFile(filename);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
