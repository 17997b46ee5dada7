/*
 * Drives the logout flow between a view and LogOutModel. It refuses to send when there is no
 * network, then maps the request's lifecycle onto the view: loading is shown at start, hidden in
 * onFinish, and the server reply becomes a success or error message. Every view call is guarded by
 * a null check because the reply may arrive after the view is gone.
 */
package app.logout.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.logout.model.LogOutModel;
import app.logout.view.LogOutView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

public class LogOutPresenter extends BaseActivityPresenter<LogOutView> {
    private final LogOutModel model;

    public LogOutPresenter(AppCompatActivity context) {
        super(context);
        this.model = new LogOutModel();
    }

    public void logOut(String userCode, String deviceToken) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().showError("请检查网络！");
            }
            return;
        }

        // The request is tagged with getToken(), so OkGo can find and cancel it by that tag.
        model.requestLogOut(getToken(), userCode, deviceToken, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showError("请检查网络！");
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
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(),
                        BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // Only the code "0000" counts as success; any other code shows the server's own
                // msg as an error, e.g. a reply with code "1001" and msg "expired" shows
                // "expired".
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showSuccess(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showError(msg);
                    }
                }
            }
        });
    }
}
