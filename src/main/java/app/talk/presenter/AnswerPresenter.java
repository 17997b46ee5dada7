/*
 * Wraps two HomeWorkApi requests for one answer, identified by id, taskId and qcode, behind a
 * network check: submitAnswer sends resetAnswer and loadAnswer sends getAnswerInfo. Each request's
 * callback shows loading on start, hides it on finish, and parses the body as a BaseInfo whose
 * code "0000" alone counts as success. Every view call is guarded because the view may be absent
 * when a response arrives. Submit outcomes go to setRecording or showPrompt, while load outcomes
 * go to showRecordInfo or showPlayUrl.
 */
package app.talk.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;
import listen.talk.api.HomeWorkApi;
import app.listen.talk.callback.ListenControlView;

import java.util.Map;

public class AnswerPresenter extends BaseActivityPresenter<ListenControlView> {

    private final HomeWorkApi api;

    public AnswerPresenter(AppCompatActivity activity) {
        super(activity);
        api = new HomeWorkApi();
    }

    /**
     * Offline, no request is made and only the network prompt is shown. With a connection the
     * reset request starts, and its outcome arrives later through the callback built in
     * sendAnswer.
     */
    public void submitAnswer(String id, String taskId, String qcode) {
        if (NetworkUtils.isNetworkAvailable()) {
            sendAnswer(id, taskId, qcode);
        } else {
            if (getView() != null) {
                getView().showPrompt("请检查网络！");
            }
        }
    }

    /**
     * Unlike submitAnswer, the offline message goes to showPlayUrl, the same view method that
     * receives this request's server and transport failures.
     */
    public void loadAnswer(String id, String taskId, String qcode) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestAnswer(id, taskId, qcode);
        } else {
            if (getView() != null) {
                getView().showPlayUrl("请检查网络！");
            }
        }
    }

    private void sendAnswer(String id, String taskId, String qcode) {
        // The reset outcome reaches the view only in two ways: setRecording(true) on success, or a
        // prompt holding either the server message or a fixed error text.
        api.resetAnswer(getToken(), id, taskId, qcode, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            // OkGo runs onFinish after onSuccess or onError, so the loading indicator raised in
            // onStart is hidden on both paths.
            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // The constant comes first, so a null code is treated like any other non-success
                // code and shows the server's msg.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().setRecording(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().showPrompt(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showPrompt("访问出错！");
                }
            }
        });
    }

    private void requestAnswer(String id, String taskId, String qcode) {
        api.getAnswerInfo(getToken(), id, taskId, qcode, new StringCallback() {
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
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // The data field is read as a flat string map only when a view is
                        // attached, and four of its keys feed showRecordInfo.
                        Map<String, String> maps = JsonUtils.parseStringMap(baseInfo.getData());
                        String answerStr = maps.get("AnswerInfo");
                        String answerDate = maps.get("AnswerDate");
                        String playUrl = maps.get("QuestionAudioPath");
                        String configFileName = maps.get("ConfigFileName");
                        // Only AnswerInfo is URL-decoded. The date, audio path and config file
                        // name are passed on as received.
                        answerStr = TextFormatUtil.urlDecode(answerStr);
                        getView().showRecordInfo(answerStr, answerDate, playUrl, configFileName);
                    }
                } else {
                    if (getView() != null) {
                        getView().showPlayUrl(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showPlayUrl("访问失败！");
                }
            }
        });
    }


}
