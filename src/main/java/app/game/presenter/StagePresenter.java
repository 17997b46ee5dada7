/*
 * Loads and submits stage progress for a StageView through one StageRequest. requestStages and
 * submitStage each refuse to start when offline, toasting instead; otherwise they launch a request
 * whose callbacks show loading in onStart and hide it in onFinish. A "0000" load passes the parsed
 * StageInfo list to showStages. A submission reports its outcome through showStageStatus, with the
 * server message in every case. The status passed back is the submitted status on success and -1
 * on any other code.
 */
package app.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.game.bean.StageInfo;

import app.activity.api.StageRequest;
import app.game.listener.StageView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.util.List;

public class StagePresenter extends BaseActivityPresenter<StageView> {

    /**
     * Request helper used by both flows; each call carries the token from getToken().
     */
    private final StageRequest model = new StageRequest();

    public StagePresenter(AppCompatActivity view) {
        super(view);
    }

    /**
     * The int type argument reaches the loader as position; the early return keeps the offline
     * path from starting a request.
     */
    public void requestStages(String userId, String cityCode, int type, String actCode) {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast("请检查网络环境！");
            return;
        }
        loadStages(userId, cityCode, type, actCode);
    }

    private void loadStages(String userId, String cityCode, int position, String actCode) {
        model.fetchUserPassInfo(getToken(), userId, cityCode, position, actCode, new StringCallback() {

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
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        // Stages come from the envelope's array field, and the list goes to
                        // showStages as returned by fromJsonArray, with no empty or null check
                        // before it.
                        List<StageInfo> stageInfos = JsonUtils.fromJsonArray(baseInfo.getDataArr(), StageInfo.class);
                        if (getView() != null) {
                            getView().showStages(stageInfos);
                        }
                    } else {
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
     * status is the outcome the caller wants recorded for the stage at position; it is sent to the
     * server and, because the callback captures it, also handed back to the view on success.
     */
    public void submitStage(String userId, String cityCode, int position, int status, String actCode) {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast("请检查网络环境！");
            return;
        }
        submitStageResult(userId, cityCode, position, status, actCode);
    }

    private void submitStageResult(String userId, String cityCode, int position, int status, String actCode) {
        model.fetchStageInfo(getToken(), userId, cityCode, position, status, actCode, new StringCallback() {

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
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        if (getView() != null) {
                            // Success echoes the caller's status, not any value from the response:
                            // submitStage(u, c, 3, 1, a) answered with "0000" calls
                            // showStageStatus(1, msg).
                            getView().showStageStatus(status, msg);
                        }
                    } else if ("10002".equals(code)) {
                        if (getView() != null) {
                            getView().showStageStatus(-1, msg);
                        }
                    } else {
                        if (getView() != null) {
                            getView().showStageStatus(-1, msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Guarded because the view may have been detached by the time a parse failure
                    // is caught.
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
