/*
 * Runs the quiz flow of a TestListView over a shared QuestionRequest: it fetches a page of
 * questions, saves an answer result and fetches the user's stage result. Each public method checks
 * connectivity first and otherwise only toasts. Each private loader attaches callbacks that show
 * loading in onStart and hide it in onFinish. On a "0000" code, the answer and user-result flows
 * read named fields out of the data string with Gson's JsonParser. The question flow instead
 * URL-decodes the body, saves it to a temporary file and maps the data array to GameTestBean
 * objects.
 */
package app.game.presenter;

import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.game.bean.GameTestBean;

import app.activity.api.QuestionRequest;
import app.game.listener.TestListView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;

import java.util.List;

public class GameTestPresenter extends BaseActivityPresenter<TestListView> {

    /**
     * Request helper shared by the three flows; every call carries the token from getToken().
     */
    private final QuestionRequest model = new QuestionRequest();

    public GameTestPresenter(AppCompatActivity view) {
        super(view);
    }

    /**
     * All seven values are forwarded in order to saveAnswer; the city argument is called cityId in
     * the loader but is the same value.
     */
    public void requestTestResult(String userId, String cityCode, String actCode, String questionId, String type,
                                  String accuracy, String prizeCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadTestResult(userId, cityCode, actCode, questionId, type, accuracy, prizeCode);
        } else {
            getView().showToast("请检查网络！");
        }
    }


    private void loadTestResult(String userId, String cityId, String actCode, String questionId, String type, String accuracy, String prizeCode) {
        model.saveAnswer(getToken(), userId, cityId, actCode, questionId, type, accuracy, prizeCode, new StringCallback() {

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

                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        JsonParser parser = new JsonParser();
                        // The data string must be a JSON object; an array or a primitive makes
                        // this cast throw ClassCastException, which the catch turns into the
                        // generic error toast.
                        JsonObject object = (JsonObject) parser.parse(data);
                        // JsonObject.get returns null for an absent key, so a reply missing Mark,
                        // Level or IsPassed throws NullPointerException on the getAs call and ends
                        // in the catch; {"Mark":"90","Level":"A","IsPassed":true} yields
                        // showPlayState("90", "A", true).
                        String accuracy = object.get("Mark").getAsString();
                        String level = object.get("Level").getAsString();
                        boolean isEncouragePass = object.get("IsPassed").getAsBoolean();
                        if (getView() != null) {
                            getView().showPlayState(accuracy, level, isEncouragePass);
                        }
                    } else {
                        String msg = baseInfo.getMsg();
                        getView().showToast(msg);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    getView().showToast("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showToast("请检查网络");
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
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
     * Fetches the user's recorded result for one question within an activity.
     */
    public void requestUserInfo(String userId, String cityCode, String actCode, String questionId) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadUserInfo(userId, cityCode, actCode, questionId);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void loadUserInfo(String userId, String cityCode, String actCode, String questionId) {
        model.fetchUserResult(getToken(), userId, cityCode, actCode, questionId, new StringCallback() {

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

                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        JsonParser parser = new JsonParser();
                        // Reads four string fields and passes StageMark and StageTime to the view
                        // as scoreStatus and examTime; a missing field aborts through the catch
                        // before the view is touched.
                        JsonObject object = (JsonObject) parser.parse(data);
                        String realName = object.get("RealName").getAsString();
                        String headPic = object.get("HeadPic").getAsString();
                        String scoreStatus = object.get("StageMark").getAsString();
                        String examTime = object.get("StageTime").getAsString();
                        if (getView() != null) {
                            getView().showTestInfo(realName, headPic, scoreStatus, examTime);
                        }
                    } else {
                        String msg = baseInfo.getMsg();
                        if (getView() != null) {
                            getView().showToast(msg);
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (getView() != null) {
                        getView().showToast("程序异常");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showToast("请检查网络");
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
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
     * index and size are handed to fetchQuestionData unchanged, so any paging arithmetic is done
     * by the caller.
     */
    public void requestQuestions(String userId, String cityCode, int index, int size, String type) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadQuestions(userId, cityCode, index, size, type);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void loadQuestions(String userId, String cityCode, int index, int size, String type) {
        model.fetchQuestionData(getToken(), userId, cityCode, index, size, type, new StringCallback() {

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

                try {
                    // The decoded text is written to GetQuestionData.txt in the app's private
                    // temporary directory before the code is checked. This happens for every
                    // response, error codes included.
                    String resultData = TextFormatUtil.urlDecode(body);
                    FileUtils.writeGbkFile(System.getProperty("java.io.tmpdir")
                            + "/GetQuestionData.txt", resultData);
                    // Parsing uses the decoded text, not the raw body, so the file and the parsed
                    // envelope hold the same string.
                    BaseInfo baseInfo = JsonUtils.fromJson(resultData, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        // The questions come from the envelope's array field (getDataArr), not
                        // from the string data field that the other two flows read.
                        List<GameTestBean> questions = JsonUtils.fromJsonArray(baseInfo.getDataArr(), GameTestBean.class);
                        // This return comes after parsing, so when the view is gone the decode,
                        // file write and parse above still run and only the display is skipped.
                        if (getView() == null) {
                            return;
                        }
                        // A null list and an empty list are both treated as having no questions:
                        // with zero items the view gets showRetryView instead of an empty
                        // showTests call.
                        if (questions != null && questions.size() > 0) {
                            getView().showTests(questions);
                        } else {
                            getView().showRetryView();
                        }
                    } else {
                        String msg = baseInfo.getMsg();
                        if (getView() != null) {
                            getView().showToast(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (getView() != null) {
                        getView().showToast("程序异常");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showToast("请检查网络");
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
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
}
