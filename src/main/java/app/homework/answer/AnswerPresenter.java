/*
 * Runs the answer-sheet network calls for an IxriTixView. Each public Online method checks
 * connectivity and then starts one private request through the shared HomeWorkRequest. Its
 * StringCallback shows the loading indicator on start, hides it on finish and maps the reply onto
 * the view. Replies are parsed as BaseInfo envelopes, and only code "0000" counts as success. Any
 * other code passes the server's message to the view, and transport errors show a fixed failure
 * text. Every view call is guarded by a null check, so callbacks that arrive after the view is
 * gone do nothing.
 */
package app.homework.answer;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.listen.request.HomeWorkRequest;
import app.ixritix.view.IxriTixView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;

import java.util.Map;

/**
 * Description:答卷的处理逻辑
 */
public class AnswerPresenter extends BaseActivityPresenter<IxriTixView> {
    /**
     * Created once in the constructor and shared by all three requests of this presenter.
     */
    private final HomeWorkRequest answerRepository;

    public AnswerPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        answerRepository = new HomeWorkRequest();

    }

    /**
     * Fetches a saved answer record. On success the envelope's data field is read as a flat string
     * map, its AnswerInfo value is URL-decoded, and the result is shown through showProgressText
     * together with AnswerDate.
     */
    private void loadAnswer(String activeCode, String QPID, String UserCode) {
        answerRepository.getAnswerInfo(getToken(), activeCode, QPID, UserCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo info = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = info.getCode();
                String msg = info.getMsg();
                // Only the literal code "0000" is success; any other value, including a null code,
                // takes the else branch and shows the server's msg.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // The data map is only parsed when a view is attached, so a detached
                        // presenter skips the work entirely.
                        Map<String, String> stringMap = JsonUtils.parseStringMap(info.getData());

                        String ansInfo = stringMap.get("AnswerInfo");
                        String ansTime = stringMap.get("AnswerDate");
                        // AnswerInfo arrives URL-encoded in the reply and must be decoded before
                        // it is displayed.
                        String decodeString = TextFormatUtil.urlDecode(ansInfo);
                        getView().showProgressText(decodeString, ansTime);
                    }
                } else {
                    if (getView() != null) {
                        getView().showMessage(msg);
                    }
                }
            }

            // Loading is shown when the request starts and hidden again in onFinish, which OkGo
            // calls after either onSuccess or onError, so the indicator clears in both cases.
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
     * Sends one section, identified by activeTaskID, through getSpecialItem. Unlike the other two
     * requests, both server-side and transport failures are reported through showHomeworkError.
     */
    private void submitSection(String activeCode, String QPID,
                               int activeTaskID, String UserCode) {
        answerRepository.getSpecialItem(getToken(), activeCode, QPID, activeTaskID, UserCode,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo info = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String code = info.getCode();
                        String msg = info.getMsg();
                        if ("0000".equals(code)) {
                            if (getView() != null) {
                                String data = info.getData();
                            }
                        } else {
                            if (getView() != null) {
                                getView().showHomeworkError(msg);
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
                            getView().showHomeworkError("访问失败！");
                        }
                    }
                });
    }

    //保存答案
    private void saveAnswer(String activeCode, String QPID, String UserCode) {
        // Saves the answers through resetHomeWork. Success switches the view's loading state on
        // with setLoading(true), and failures are written into the title text rather than shown as
        // a message.
        answerRepository.resetHomeWork(getToken(), activeCode, QPID, UserCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo info = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = info.getCode();
                String msg = info.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().setLoading(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().setTitleText(msg);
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
                    getView().setTitleText("访问出错！");
                }
            }
        });
    }

    /**
     * Public save entry: when offline no request is sent, and the title shows a network-check
     * prompt instead.
     */
    public void saveAnswerOnline(String activeCode, String QPID, String UserCode){
        if (NetworkUtils.isNetworkAvailable()) {
            saveAnswer(activeCode, QPID, UserCode);
        } else {
            if (getView() != null) {
                getView().setTitleText("请检查网络！");
            }
        }
    }

    /**
     * Unlike saveAnswerOnline, an offline call here is dropped without any feedback to the view.
     */
    public void submitSectionOnline(String activeCode, String QPID,
                                    int activeTaskID, String UserCode){
        if (NetworkUtils.isNetworkAvailable()) {
            submitSection(activeCode, QPID, activeTaskID, UserCode);
        }
    }

    /**
     * Offline calls do nothing, so the view keeps whatever it showed before.
     */
    public void loadAnswerOnline(String activeCode, String QPID, String UserCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadAnswer(activeCode, QPID, UserCode);
        }
    }
}
