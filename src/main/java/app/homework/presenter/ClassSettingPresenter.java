/*
 * Sends class edits, status changes and deletion requests for one class through ClassApi, and
 * reports the results to a HomeworkModifyView. Each public method first checks the network. When
 * the network is down it shows a fixed error and makes no request; otherwise it calls a private
 * method that issues one request. Every request callback follows the same sequence: onStart shows
 * loading, onSuccess parses the body into BaseInfo and treats code "0000" as success, onError
 * shows a fixed message, and onFinish hides loading. getToken() from the base presenter is passed
 * as the first argument of every ClassApi call, ahead of the caller's own token.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.classes.api.ClassApi;
import app.homework.view.HomeworkModifyView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

public class ClassSettingPresenter extends BaseActivityPresenter<HomeworkModifyView> {

    /**
     * One ClassApi instance is created in the constructor and shared by all three requests.
     */
    private final ClassApi model;

    public ClassSettingPresenter(AppCompatActivity activity) {
        super(activity);
        model = new ClassApi();
    }

    /**
     * Forwards to saveClassItem. There, value becomes name, type becomes otherName and cmd becomes
     * info; what only decides which of the first two is echoed to the view on success.
     */
    public void updateClassItem(int what, String token, String id, String value, String type, String cmd) {
        if (NetworkUtils.isNetworkAvailable()) {
            saveClassItem(what, token, id, value, type, cmd);
        } else {
            // getView() can return null, so every view call in this class is guarded and skipped
            // when there is no view.
            if (getView() != null) {
                getView().showModifyError("请检查网络！");
            }
        }
    }

    /**
     * status is the requested state. On every failure path the view receives the opposite value:
     * "-1" maps to "1", and anything else (for example "1" or "0") maps to "-1".
     */
    public void toggleClassState(String token, String id, String cmd, final String status) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestToggleState(token, id, cmd, status);
        } else {
            if (getView() != null) {
                getView().showModifyError("请检查网络！");
                if ("-1".equals(status)) {
                    getView().showModifyState("1");
                } else {
                    getView().showModifyState("-1");
                }
            }
        }
    }

    /**
     * Forwards to requestClassInfo, which issues the deleteClass request; on success the server
     * message is passed to showModifySuccess.
     */
    public void queryClassInfo(String token, String id, String cmd) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestClassInfo(token, id, cmd);
        } else {
            if (getView() != null) {
                getView().showModifyError("请检查网络！");
            }
        }
    }

    /**
     * 删除班级
     */
    private void requestClassInfo(String token, String id, String cmd) {
        // deleteClass takes cmd (the device token) before id (the class code).
        model.deleteClass(getToken(), token, cmd, id, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Only code "0000" counts as success; any other code shows the server's msg as an
                // error.
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showModifySuccess(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showModifyError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showModifyError("访问错误");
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
     * 修改班级状态
     */
    private void requestToggleState(String token, String id, String cmd, final String status) {
        // Arguments go in the order id, cmd, status; the same final status is used later to choose
        // the view state.
        model.updateClassStatus(getToken(), token, id, cmd, status, new StringCallback() {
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
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // On success the view is set to the requested status. For example, requesting "-1"
                // and receiving "0000" calls showModifyState("-1"), while any other code shows msg
                // and then showModifyState("1").
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showModifyState(status);
                    }
                } else {
                    if (getView() != null) {
                        getView().showModifyError(msg);
                        if ("-1".equals(status)) {
                            getView().showModifyState("1");
                        } else {
                            getView().showModifyState("-1");
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showModifyError("访问错误");
                    // A transport error applies the same fallback as a rejected response: an error
                    // message followed by the opposite state.
                    if ("-1".equals(status)) {
                        getView().showModifyState("1");
                    } else {
                        getView().showModifyState("-1");
                    }
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after either onSuccess or onError, so loading is hidden once
                // per request whatever the outcome.
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * 保存班级信息
     */
    private void saveClassItem(int what, String token, String id, final String name, final String otherName, String info) {
        // updateClass takes otherName before name, which is the reverse of this method's own
        // parameter order.
        model.updateClass(getToken(), token, id, otherName, name, info, new StringCallback() {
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
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // what == 1 echoes otherName (the caller's type), and what == 2 echoes
                        // name (the caller's value); any other what gets no view update even on
                        // success. Example: updateClassItem(2, t, id, "A", "x", c) succeeds and
                        // calls showModifyItem(2, "A").
                        if (what == 1) {
                            getView().showModifyItem(what, otherName);
                        } else if (what == 2) {
                            getView().showModifyItem(what, name);
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().showModifyError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // This failure message is different from the one used by the other two
                    // requests.
                    getView().showModifyError("更新失败");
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


}
