/*
 * Validates feedback text and sends it to the server through OpinionApi, reporting the outcome to
 * a ReportView. submitFeedback is the public entry point. It checks the text locally, normalizes
 * the phone number and checks connectivity, and only then calls postFeedback. The OkGo callback in
 * postFeedback brackets the request with showLoading and hideLoading. Local validation failures go
 * to showReportResult, while offline, transport and server failures go to showError.
 */
package teacher.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.study.sample.api.OpinionApi;
import g.s.a.e.b.d.order.ReportView;

public class FeedbackPresenter extends BaseActivityPresenter<ReportView> {
    private final OpinionApi model;

    public FeedbackPresenter(AppCompatActivity context) {
        super(context);
        model = new OpinionApi();
    }

    /**
     * 提交反馈
     *
     * @param userKey     用户名
     * @param body        反馈内容
     * @param phoneNumber 电话号码
     * @param qq          qq
     */
    private void postFeedback(String userKey, String body, String phoneNumber, String qq) {
        // OkGo calls onStart, then onSuccess or onError, then onFinish, so hideLoading runs after
        // either outcome.
        model.addOpinion(getToken(), userKey, body, phoneNumber, qq, new StringCallback() {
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
                // Only a code equal to "0000" takes the success branch. Any other code, including
                // a null one, sends the server's msg to showError.
                if ("0000".equals(code)) {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().onSuccess(msg);
                    }
                } else if (getView() != null) {
                    getView().showError(baseInfo.getMsg());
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
        });
    }

    /**
     * 校验并提交反馈信息
     *
     * @param userKey     用户名
     * @param body        反馈内容
     * @param phoneNumber 电话号码
     * @param qq          qq号
     */
    public void submitFeedback(String userKey, String body, String phoneNumber, String qq) {
        if (TextUtils.isEmpty(body)) {
            if (getView() != null)
                getView().showReportResult("反馈问题和意见内容不能为空!");
            return;
        } else if (body.length() <= 10) {
            if (getView() != null)
                getView().showReportResult("反馈问题和意见内容必须超过10个字!");
            return;
        }

        // A null or empty phone number becomes an empty string, but qq is passed on unchanged,
        // null included.
        if (TextUtils.isEmpty(phoneNumber))
            phoneNumber = "";

        // The platform prefix is added after validation, so it never counts toward the length
        // limit.
        if (NetworkUtils.isNetworkAvailable())
            postFeedback(userKey, "Android平台：" + body, phoneNumber, qq);
        else {
            if (getView() != null) {
                getView().showError("请设置网络！");
            }
        }
    }
}
