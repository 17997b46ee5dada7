/*
 * Drives the homework result screen. resetAnswer and loadAnswerInfo first check NetworkUtils; when
 * offline they show a fixed message and send nothing. Otherwise each request shows loading on
 * start and hides it on finish. On success it parses the body as BaseInfo, acts only when the code
 * equals "0000", and otherwise shows the server's msg. Every callback re-reads getView and skips
 * UI work when it returns null, since a reply can arrive after the view is gone.
 */
package app.listen.special.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.listen.special.api.HomeWorkAnswerApi;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;
import listen.special.view.ListenSpecialResultView;

import java.util.Map;

public class HomeWorkAnswerPresenter extends BaseActivityPresenter<ListenSpecialResultView> {
    /**
     * The API object keeps only fixed paths, so one instance serves every call this presenter
     * makes.
     */
    private final HomeWorkAnswerApi answerApi = new HomeWorkAnswerApi();

    public HomeWorkAnswerPresenter(AppCompatActivity activity) {
        super(activity);
    }

    private void requestResetAnswer(String id, String ucode, String devicetoken) {
        // The presenter's getToken value becomes the OkGo tag for this request.
        answerApi.resetAnswer(getToken(), id, ucode, devicetoken, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // A network or HTTP failure shows a warning; OkGo still calls onFinish afterwards,
                // which hides the loading indicator.
                super.onError(response);
                ListenSpecialResultView view = getView();
                if (view != null) {
                    view.showWarning("访问出错！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ListenSpecialResultView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                ListenSpecialResultView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);

                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // Only a code of "0000" enables submit; any other code shows the server's msg as a
                // warning and leaves submit as it was.
                if ("0000".equals(code)){
                    ListenSpecialResultView view = getView();
                    if(view != null) {
                        view.setSubmitEnabled(true);
                    }
                }else{
                    ListenSpecialResultView view = getView();
                    if(view != null) {
                        view.showWarning(msg);
                    }
                }
            }
        });
    }

    // 获取作答结果
    private void requestAnswerInfo(String ucode, String answercode, String deviceToken) {
        // Tagged the same way as the reset request, so both requests from this presenter share one
        // tag.
        answerApi.getAnswerInfo(getToken(), ucode, answercode, deviceToken, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ListenSpecialResultView view = getView();
                if (view != null) {
                    // Failures here are shown as a tip, not a warning, unlike the reset request.
                    view.showTip("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ListenSpecialResultView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                ListenSpecialResultView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);

                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // On "0000" the data field is parsed into a string map. AnswerInfo is URL-decoded
                // through TextFormatUtil before display, while AnswerDate passes through
                // unchanged. With no view attached, the data is not parsed at all.
                if ("0000".equals(code)){
                    ListenSpecialResultView view = getView();
                    if(view != null) {
                        Map<String, String> answerMap = JsonUtils.parseStringMap(baseInfo.getData());

                        String answerInfo = answerMap.get("AnswerInfo");
                        String answerDate = answerMap.get("AnswerDate");
                        answerInfo = TextFormatUtil.urlDecode(answerInfo);
                        view.showResult(answerInfo, answerDate);
                    }
                }else{
                    ListenSpecialResultView view = getView();
                    if(view != null) {
                        view.showTip(msg);
                    }
                }
            }
        });
    }

    public void resetAnswer(String id, String ucode, String deviceToken) {
        // Offline, the reset warns and sends no request, so no loading indicator is shown.
        if(NetworkUtils.isNetworkAvailable()) {
            requestResetAnswer(id, ucode, deviceToken);
        } else {
            ListenSpecialResultView view = getView();
            if(view != null) {
                view.showWarning("请检查网络！");
            }
        }
    }

    public void loadAnswerInfo(String ucode, String answercode, String deviceToken) {
        // Offline, this shows a tip rather than a warning, matching how answer-info failures are
        // reported on this screen.
        if(NetworkUtils.isNetworkAvailable()) {
            requestAnswerInfo(ucode, answercode, deviceToken);
        } else {
            ListenSpecialResultView view = getView();
            if(view != null) {
                view.showTip("请检查网络！");
            }
        }
    }
}
