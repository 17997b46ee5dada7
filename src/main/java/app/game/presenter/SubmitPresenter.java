/*
 * Sends a share submission for a test and reports the result to the view. submit checks
 * connectivity first and shows a toast when offline. doSubmit posts the fields through the share
 * request, showing loading on start and hiding it on finish. It then parses the body as BaseInfo
 * and calls onSubmitDone(true) for code "0000" or shows the server message otherwise.
 */
package app.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.activity.api.ShareRequest;
import app.game.listener.ShareSubmitView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

public class SubmitPresenter extends BaseActivityPresenter<ShareSubmitView> {

    /**
     * Request helper created once per presenter and reused for each submission.
     */
    private final ShareRequest model;

    public SubmitPresenter(AppCompatActivity activity) {
        super(activity);
        model = new ShareRequest();
    }

    /**
     * Only the network check happens here; no field is validated, so empty strings are sent as
     * given.
     */
    public void submit(String testId, String user_code, String school_code, String classTeacher,
                       String city_code, String number) {
        if (NetworkUtils.isNetworkAvailable()) {
            doSubmit(testId, user_code, school_code, classTeacher, city_code, number);
        } else {
            getView().showToast("请检查网络！");
        }
    }

    private void doSubmit(String testId, String user_code, String school_code,
                          String classTeacher, String city_code, String number) {

        // getToken() comes from BaseActivityPresenter and is sent ahead of the six form values in
        // this order.
        model.shareBack(getToken(), testId, user_code, school_code, classTeacher, city_code,
                number, new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // HTTP failures use the same toast text as the offline case, so the user
                        // sees one message for both.
                        super.onError(response);
                        if (getView() != null) {
                            getView().showToast("请检查网络");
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
                        String jsonStr = response.body();
                        try {
                            // Parsing runs inside this callback; a body that cannot be parsed, or
                            // a null result, lands in the catch and shows the generic error toast.
                            BaseInfo result = JsonUtils.fromJson(jsonStr, BaseInfo.class);
                            String code = result.getCode();
                            if ("0000".equals(code)) {
                                getView().onSubmitDone(true);
                            } else {
                                String msg = result.getMsg();
                                getView().showToast(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getView().showToast("程序异常");
                        }
                    }
                });
    }
}
