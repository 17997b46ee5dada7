/*
 * Checks connectivity, then asks the server for an activity's open state and passes the outcome to
 * a SubmitResultView. The view gets a loading indicator while the request runs. On a "0000" code
 * it gets the four parsed fields; on any other code, a parse failure or a transport error it gets
 * a toast. The request's callbacks reach the view through getView() and skip it when that returns
 * null. The class also implements TestListView, but each of those overrides has an empty body, so
 * calls made through that interface change nothing.
 */
package app.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.game.bean.GameTestBean;

import app.activity.api.ActivityInfoRequest;
import app.game.listener.SubmitResultView;
import app.game.listener.TestListView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;

import java.util.List;
import java.util.Map;

public class ActivityPresenter extends BaseActivityPresenter<SubmitResultView> implements TestListView {

    /**
     * Request helper held by this presenter; each fetch goes through it with the token from
     * getToken().
     */
    private final ActivityInfoRequest model = new ActivityInfoRequest();

    public ActivityPresenter(AppCompatActivity view) {
        super(view);
    }

    /**
     * When offline only the toast is shown and no request is made; getView() is called here
     * without a null check, so the view must be attached when this runs.
     */
    public void checkAndLoadActivity(String userId, String cityCode, String actCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadActivity(userId, cityCode, actCode);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void loadActivity(String userId, String cityCode, String actCode) {
        model.fetchActivityInfo(getToken(), userId, cityCode, actCode, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The body is URL-decoded before JSON parsing; a body that fails to decode or
                // parse lands in the catch and shows the generic error toast.
                String decode = response.body();
                // Returning here drops a response that arrives after the view is gone, and it also
                // keeps the catch block's getView() call from running with a null view.
                if (getView() == null) {
                    return;
                }

                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(TextFormatUtil.urlDecode(decode), BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        // Data is a flat JSON object read as strings, and a missing key gives null
                        // for that argument, e.g. {"OpenStatus":"1","Days":"3"} leads to
                        // showResult("1", null, "3", null).
                        Map<String, String> map = JsonUtils.parseStringMap(baseInfo.getData());
                        String status = map.get("OpenStatus");
                        String msg = map.get("Message");
                        String resultDate = map.get("Days");
                        String activeCode = map.get("ActivityCode");
                        getView().showResult(status, msg, resultDate, activeCode);
                    } else {
                        String msg = baseInfo.getMsg();
                        getView().showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
                // OkGo calls onFinish after either onSuccess or onError, so the loading indicator
                // opened in onStart is closed on both paths.
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public void showTests(List<GameTestBean> tests) {
    }

    @Override
    public void showPlayState(String accuracy, String level, boolean isEncouragePass) {
    }

    @Override
    public void showTestInfo(String realName, String headPic, String scoreStatus, String examTime) {
    }

    @Override
    public void showRetryView() {
    }
}
