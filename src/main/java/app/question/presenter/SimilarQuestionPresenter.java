/*
 * Connects SimilarQuestionView to QuestionApi for fetching similar questions, submitting answers
 * to them and loading answer-card tables. Each public request method checks
 * NetworkUtils.isNetworkAvailable first and, if it passes, calls a private method that builds a
 * StringCallback and passes it to QuestionApi with getToken() as the request tag. The callbacks
 * share one pattern: show loading on start, parse the body into BaseInfo, treat code 0000 as
 * success, show a fixed error text on a transport error, and hide loading on finish. Every view
 * call is guarded by a null check on getView(), since the response can arrive when no view is
 * attached.
 */
package app.question.presenter;

import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.CommonQuestionInfo;
import com.gardavio.eng100.ixritix.bean.CommonQuestionType;

import app.question.api.QuestionApi;
import app.question.view.SimilarQuestionView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.io.File;
import java.util.List;

/**
 * <pre>
 *     desc   : 相似试题
 * </pre>
 */
public class SimilarQuestionPresenter extends BaseActivityPresenter<SimilarQuestionView> {

    /**
     * Created once in the constructor and shared by all four request paths, so it holds no
     * per-request state.
     */
    private final QuestionApi questionApi;

    /**
     * The activity goes to BaseActivityPresenter; the view is not known here and is read later
     * through getView().
     */
    public SimilarQuestionPresenter(AppCompatActivity context) {
        super(context);
        questionApi = new QuestionApi();
    }

    /**
     * 保存相似错题
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param questionCode  题code
     * @param workId        workid
     * @param callType      相似试题来源(1:考试，其他:练习)
     * @param mark          相似试题答题分
     * @param rightRate     相似试题答题正确率
     * @param answerData    相似试题答题明细
     * @param devicetoken   设备码
     */
    private void submitSimilarAnswer(String ucode,
                              String answerCode,
                              String questionCode,
                              String workId,
                              int callType,
                              String mark,
                              String rightRate,
                              String answerData,
                              String devicetoken) {
        // OkGo calls onStart before sending, then onSuccess or onError, then onFinish in either
        // case, so the loading shown in onStart is hidden again however the request ends.
        StringCallback callback = new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The body is the raw JSON envelope; its code, msg and data fields decide what the
                // view is told.
                String json = response.body();
                FileUtils.writeGbkFile(Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator)
                        .concat("com.gardavio.eng100.teacher/")
                        .concat("getSimilarQuestion.txt"), json);
                BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                // Only the exact string 0000 counts as success; any other code, including a
                // missing one, sends the server's message to showSubmitError.
                if ("0000".equals(baseInfo.getCode())) {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showSubmitSuccess(msg);
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showSubmitError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A transport or HTTP failure has no parsed envelope, so a fixed text is shown
                // instead of a server message.
                super.onError(response);
                if (getView() != null) {
                    getView().showSubmitError("访问错误!");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        };
        // Sends through saveSimilarAnswer; the callback above is the only place the outcome is
        // handled.
        questionApi.saveSimilarAnswer(getToken(), ucode, answerCode, questionCode, workId, callType, mark, rightRate, answerData, devicetoken, callback);
    }

    /**
     * 获取相似试题
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param questionCode  题code
     * @param workId        workid
     * @param callType      相似试题来源(1:考试，其他:练习)
     * @param deviceToken   设备码
     */
    private void fetchSimilarQuestion(String ucode,
                               String answerCode,
                               String questionCode,
                               String workId,
                               int callType,
                               String deviceToken) {
        // Same start, error and finish handling as the submit callback, but results and errors go
        // to the similar-question view methods.
        StringCallback callback = new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                FileUtils.writeGbkFile(System.getProperty("java.io.tmpdir").concat(File.separator)
                        .concat("getSimilarQuestion.txt"), json);
                BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                // On success the data field is itself a JSON string, parsed a second time into
                // CommonQuestionInfo; that parse runs only when a view is present to receive it.
                if ("0000".equals(baseInfo.getCode())) {
                    String data = baseInfo.getData();
                    if (getView() != null) {
                        CommonQuestionInfo similarQuestionInfo = JsonUtils.fromJson(data, CommonQuestionInfo.class);
                        getView().showSimilarQuestion(similarQuestionInfo);
                    }
                } else {
                    // A non-0000 code, for example an error code from the server, passes the
                    // server's msg to showSimilarError unchanged.
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showSimilarError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showSimilarError("访问错误!");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        };
        questionApi.getSimilarQuestion(getToken(), ucode, answerCode, questionCode, workId, callType, deviceToken, callback);
    }

    /**
     * 得到答题卡信息
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param calltype      1:card  其他:review
     * @param devicetoken   设备码
     */
    private void fetchHomeworkSpecialItem(String ucode, String answerCode, int calltype, String devicetoken) {
        // Answer-card callback: on success only the table list is passed on, and every failure
        // goes to showHomeworkError.
        StringCallback callback = new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                // Code and message are read before branching; the message is used only on the
                // failure path.
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // The data string is parsed into CommonQuestionType, and only its table
                        // list reaches the view; the rest of the bean is not used.
                        CommonQuestionType bean = JsonUtils.fromJson(baseInfo.getData(), CommonQuestionType.class);
                        List<CommonQuestionType.TableBean> tableDtos = bean.getTable();
                        getView().showTable(tableDtos);
                    }
                } else {
                    if (getView() != null) {
                        getView().showHomeworkError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // The transport failure text differs from the offline prompt used in
                    // requestAnswerSpecialItem, so the two cases can be told apart on screen.
                    getView().showHomeworkError("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        };
        questionApi.getAnswerSpecialItem(getToken(), ucode, answerCode, calltype, devicetoken, callback);
    }

    /**
     * 得到答题卡信息
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param calltype      1:card  其他:review
     * @param devicetoken   设备码
     */
    private void fetchAnswerSpecialItem(String ucode, String answerCode, int calltype, String devicetoken) {
        // Same callback shape and view methods as fetchHomeworkSpecialItem, so both answer-card
        // requests end in showTable or showHomeworkError.
        StringCallback callback = new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        CommonQuestionType bean = JsonUtils.fromJson(baseInfo.getData(), CommonQuestionType.class);
                        List<CommonQuestionType.TableBean> tableDtos = bean.getTable();
                        getView().showTable(tableDtos);
                    }
                } else {
                    if (getView() != null) {
                        getView().showHomeworkError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showHomeworkError("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        };
        questionApi.getHomeworkSpecialItem(getToken(), ucode, answerCode, calltype, devicetoken, callback);
    }

    /**
     * 获取相似错题
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param questionCode  题code
     * @param workId        workid
     * @param callType      相似试题来源(1:考试，其他:练习)
     * @param deviceToken   设备码
     */
    public void requestSimilarQuestion(String ucode,
                                String answerCode,
                                String questionCode,
                                String workId,
                                int callType,
                                String deviceToken) {
        // With no network no request is made and no loading is shown; the view gets only a fixed
        // prompt through showSimilarError.
        if (NetworkUtils.isNetworkAvailable()) {
            fetchSimilarQuestion(ucode, answerCode, questionCode, workId, callType, deviceToken);
        } else {
            if (getView() != null) {
                getView().showSimilarError("请检查网络");
            }
        }
    }

    /**
     * 提交相似错题
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param questionCode  题code
     * @param workId        workid
     * @param callType      相似试题来源(1:考试，其他:练习)
     * @param mark          相似试题答题分
     * @param rightRate     相似试题答题正确率
     * @param answerData    相似试题答题明细
     * @param devicetoken   设备码
     */
    public void requestSubmitSimilarAnswer(String ucode,
                                     String answerCode,
                                     String questionCode,
                                     String workId,
                                     int callType,
                                     String mark,
                                     String rightRate,
                                     String answerData,
                                     String devicetoken) {
        // Offline submission is reported through showSubmitError, the same method a failed save
        // uses, so the view handles both alike.
        if (NetworkUtils.isNetworkAvailable()) {
            submitSimilarAnswer(ucode, answerCode, questionCode, workId, callType, mark, rightRate, answerData, devicetoken);
        } else {
            if (getView() != null) {
                getView().showSubmitError("请检查网络");
            }
        }
    }

    /**
     * 得到答题卡信息，无网络时不提示
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param calltype      1:card  其他:review
     * @param devicetoken   设备码
     */
    public void requestHomeworkSpecialItem(String ucode,
                                           String answerCode,
                                           int calltype,
                                           String devicetoken
    ) {
        // Unlike the other request methods, an unavailable network here returns silently with no
        // view call, as its summary states.
        if (NetworkUtils.isNetworkAvailable()) {
            fetchHomeworkSpecialItem(ucode, answerCode, calltype, devicetoken);
        }
    }

    /**
     * 得到答题卡信息
     * @param ucode         ucode
     * @param answerCode    作业code
     * @param calltype      1:card  其他:review
     * @param devicetoken   设备码
     */
    public void requestAnswerSpecialItem(String ucode,
                                         String answerCode,
                                         int calltype,
                                         String devicetoken) {
        // When offline, the prompt goes to showHomeworkError, the same method used for a failed
        // answer-card load.
        if (NetworkUtils.isNetworkAvailable()) {
            fetchAnswerSpecialItem(ucode, answerCode, calltype, devicetoken);
        } else {
            if (getView() != null) {
                getView().showHomeworkError("请检查网络！");
            }
        }
    }
}
