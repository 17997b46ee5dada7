/*
 * Drives the comment and ranking screens of a GameView. Five public entry points each check
 * connectivity and then start one request through the shared CommentRequest. Every request's
 * callbacks follow the same sequence: show a loading state in onStart, turn the server envelope
 * into a view call in onSuccess, toast in onError and hide the loading state in onFinish. Only the
 * code "0000" takes the success path; any other code toasts the server's message. The two
 * comment-list fetches end in showMessage, the older-activity fetch in showMessageDetail, posting
 * a comment in showWarning and the rank fetch in showRank.
 */
package app.game.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;

import app.activity.api.CommentRequest;
import app.game.listener.GameView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

public class GameMessagePresenter extends BaseActivityPresenter<GameView> {

    /**
     * Single request helper shared by all five flows; the presenter adds the token from getToken()
     * to every call.
     */
    private final CommentRequest model = new CommentRequest();

    public GameMessagePresenter(AppCompatActivity view) {
        super(view);
    }

    /**
     * Entry point for the top comments of an activity; when offline it only toasts, through a
     * getView() call that expects the view to be attached.
     */
    public void requestMessages(String userId, String cityCode, String actCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadMessages(userId, cityCode, actCode);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void loadMessages(String userId, String cityCode, String actCode) {
        model.fetchTopComment(getToken(), userId, cityCode, actCode, new StringCallback() {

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
                    // The null check sits inside the try and returns before any parsing, so a
                    // response that arrives after the view is gone does no work and never reaches
                    // the catch's getView() call.
                    if (getView() == null) return;
                    BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(baseInfo.getCode())) {
                        // The data field holds a nested JSON string that is parsed a second time
                        // into a GameMessage; if it is malformed, the catch shows the generic
                        // error toast instead.
                        GameMessage messages = JsonUtils.fromJson(baseInfo.getData(), GameMessage.class);
                        getView().showMessage(messages);
                    } else {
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
                // OkGo calls onFinish after either onSuccess or onError, so the loading state from
                // onStart is cleared on every completed request.
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    public void submitMessage(String userId, String cityCode, String content, String actCode) {
        // TextUtils.isEmpty is true for both null and "", so either value is rejected before the
        // network check and no request is sent; whitespace-only content still passes.
        if (TextUtils.isEmpty(content)) {
            getView().showToast("内容不能为空");
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            publishMessage(userId, cityCode, content, actCode);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void publishMessage(String userId, String cityCode, String content, String actCode) {
        // Posts the comment, forwarding content unchanged alongside the same user, city and
        // activity values the fetches use.
        model.saveComment(getToken(), userId, cityCode, content, actCode, new StringCallback() {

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
                    if (getView() == null) return;
                    BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(baseInfo.getCode())) {
                        // A successful post is reported with showWarning and the data field is not
                        // read; this presenter does not reload the comment list itself after
                        // posting.
                        getView().showWarning("发布成功");
                    } else {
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
     * Same flow as requestMessages, but keyed by aoCode instead of an activity code; the result
     * reaches the view through the same showMessage call.
     */
    public void requestMessage(String userId, String cityCode, String aoCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadMessage(userId, cityCode, aoCode);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void loadMessage(String userId, String cityCode, String aoCode) {
        // fetchActivityComment takes aoCode in the position where fetchTopComment takes actCode.
        model.fetchActivityComment(getToken(), userId, cityCode, aoCode, new StringCallback() {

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
                    if (getView() == null) return;
                    BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(baseInfo.getCode())) {
                        GameMessage messages = JsonUtils.fromJson(baseInfo.getData(), GameMessage.class);
                        getView().showMessage(messages);
                    } else {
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
     * Takes both aoCode and actCode and forwards them in that order to fetchOldActivityComment.
     */
    public void requestMessageDetail(String userId, String cityCode, String aoCode, String actCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadMessageDetail(userId, cityCode, aoCode, actCode);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void loadMessageDetail(String userId, String cityCode, String aoCode, String actCode) {
        model.fetchOldActivityComment(getToken(), userId, cityCode, aoCode, actCode, new StringCallback() {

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
                    if (getView() == null) return;
                    BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(baseInfo.getCode())) {
                        GameMessage messages = JsonUtils.fromJson(baseInfo.getData(), GameMessage.class);
                        // Same GameMessage parsing as the list fetches, but the result goes to
                        // showMessageDetail, so the view can tell this result apart from the other
                        // two.
                        getView().showMessageDetail(messages);
                    } else {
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

    public void requestRank(String userId, String cityCode, String actCode, String questionId) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadRank(userId, cityCode, actCode, questionId);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void loadRank(String userId, String cityCode, String actCode, String questionId) {
        // Unlike the other flows, this callback has no early return for a missing view: parsing
        // always runs and each view call is guarded separately.
        model.fetchRankData(getToken(), userId, cityCode, actCode, questionId, new StringCallback() {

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
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(baseInfo.getCode())) {
                        GameRank data = JsonUtils.fromJson(baseInfo.getData(), GameRank.class);
                        // A "0000" reply whose data parses to null is reported as a load failure
                        // toast rather than passed on to showRank.
                        if (data != null) {

                            if (getView() != null) {
                                getView().showRank(data);
                            }
                        } else {
                            if (getView() != null) {
                                getView().showToast("加载失败");
                            }
                        }
                    } else {
                        if (getView() != null) {
                            getView().showToast(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Guarded here because no earlier check in this callback ensures the view is
                    // still attached when the catch runs.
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
