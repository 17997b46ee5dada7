/*
 * Sends a homework update for one student in one class to the server and reports the outcome to a
 * ReviewView. requestAction checks connectivity first and returns early with a fixed prompt when
 * offline. Otherwise it passes the session token and every argument to HomeWorkUpdateApi. The
 * callback shows loading on start, hides it on finish, and routes the server message to
 * showReviewMessage or showReviewError depending on the response code.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.classes.api.HomeWorkUpdateApi;
import app.ui.dialog.BaseActivityPresenter;
import app.homework.view.ReviewView;
import app.util.JsonUtils;
import app.util.NetworkUtils;

public class ActionPresenter extends BaseActivityPresenter<ReviewView> {

    /**
     * Created once in the constructor and reused for every update this presenter sends.
     */
    private final HomeWorkUpdateApi model;

    public void requestAction(String item, String classId, String sdate, String workStage, String studentId, boolean released) {
        // The offline check runs before any request is built, so in that case no loading indicator
        // appears and no callback fires.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().showReviewError("请检查网络");
            }
            return;
        }
        model.updateHomeWork(getToken(), item, classId, sdate, workStage, studentId, released, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only the code and msg of the parsed envelope are read here; its data part is not
                // used.
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // Both branches show the server's msg. Only "0000" selects showReviewMessage; any
                // other code, including a null one, selects showReviewError.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showReviewMessage(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showReviewError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showReviewError("请检查网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            // Loading is shown here and hidden in onFinish, which the callback runs after either
            // success or error.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }
        });
    }


    public ActionPresenter(AppCompatActivity activity) {
        super(activity);
        this.model = new HomeWorkUpdateApi();
    }
}
