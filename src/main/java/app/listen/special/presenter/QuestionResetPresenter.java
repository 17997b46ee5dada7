/*
 * Resets a listen-special unit's answers for the play screen. resetQuestion checks NetworkUtils:
 * offline, it shows a message through showPlayUrl; online, it sends
 * ListenSpecialApi.resetQuestion. The request shows loading on start and hides it on finish. A
 * "0000" code sets the view to playing, while any other code, or a request error, is passed to
 * showPlayUrl as text.
 */
package app.listen.special.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.listen.special.api.ListenSpecialApi;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import listen.special.view.ListenSpecialPlayView;

public class QuestionResetPresenter extends BaseActivityPresenter<ListenSpecialPlayView> {
    private final ListenSpecialApi questionApi = new ListenSpecialApi();

    public QuestionResetPresenter(AppCompatActivity activity) {
        super(activity);
    }


    private void requestResetQuestion(String unitCode,String ucode, String deviceToken) {
        // The presenter's getToken value tags the request, and the API sends it with NO_CACHE, so
        // a failure never falls back to a stored reply.
        questionApi.resetQuestion(getToken(),unitCode,ucode,deviceToken,new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ListenSpecialPlayView view = getView();
                if (view != null) {
                    view.showPlayUrl("请检查网络");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ListenSpecialPlayView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                ListenSpecialPlayView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The body is read as BaseInfo, and only its code and msg are used here.
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);

                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();

                // Playback is switched on only after the server confirms the reset; otherwise the
                // server's msg is shown instead.
                if ("0000".equals(code)) {

                    ListenSpecialPlayView view = getView();
                    if(view != null) {
                        view.setPlaying(true);
                    }
                } else {

                    ListenSpecialPlayView view = getView();
                    if(view != null) {
                        view.showPlayUrl(msg);
                    }
                }
            }
        });
    }

    public void resetQuestion(String unitcode, String ucode, String deviceToken) {
        // The network check comes first, so offline no request is sent and no loading indicator
        // appears.
        if(NetworkUtils.isNetworkAvailable()) {

            requestResetQuestion(unitcode,ucode,deviceToken);
        } else {
            ListenSpecialPlayView view = getView();
            if(view != null) {

                view.showPlayUrl("请检查网络！");
            }
        }
    }
}
