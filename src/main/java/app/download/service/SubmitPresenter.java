/*
 * Sends an error report through ErrorReportRequest and reports the outcome to a SubmitView.
 * Without a network, submitForm shows an error and returns at once, so no loading indicator
 * appears. Otherwise OkGo calls onStart, which shows loading. It then calls onSuccess or onError,
 * and finally onFinish, which hides loading.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.network.request2.ErrorReportRequest;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.word.ui.view.SubmitView;

public class SubmitPresenter extends BaseActivityPresenter<SubmitView> {
    private final ErrorReportRequest model = new ErrorReportRequest();

    public SubmitPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void submitForm(String title, String content, int status, String path, String url, String userName) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().showSubmitError("请检查网络！");
            }
            return;
        }

        // postError takes the arguments in a different order from submitForm: content comes after
        // userName.
        model.postError(getToken(), title, status, path, url, userName, content, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A transport failure shows the same network message as the offline path.
                if (getView() != null) {
                    getView().showSubmitError("请检查网络！");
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
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The body is parsed into BaseInfo. Code "0000" counts as success. The server's
                // msg is shown either way, through showSubmitSuccess or showSubmitError.
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String message = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showSubmitSuccess(message);
                    }
                } else {
                    if (getView() != null) {
                        getView().showSubmitError(message);
                    }
                }
            }
        });
    }

}
