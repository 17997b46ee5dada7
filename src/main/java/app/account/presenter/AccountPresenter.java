/*
 * Drives the account screens: it asks for a verification code, then changes, resets or registers a
 * password, checking each input locally before a request goes out through AccountApi. A successful
 * code request stores a KEY and IV pair in encryptionParams. The three password actions refuse to
 * run until that pair exists, and they use it to encrypt the password with DesCipherUtil. Each
 * request shows the view's loading state in onStart and hides it in onFinish, and outcomes come
 * back as verification states or as success and error messages. Successful reset and registration
 * replies are handled again by handleResult on a background thread.
 */
package app.account.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.ResultInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.ui.login.view.UserState;

import app.account.view.AccountView;
import app.answer.db.LocalRecordStore;
import app.net.auth.AccountApi;
import app.util.AppUtils;
import app.util.DesCipherUtil;
import app.util.EventTracker;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * The view type is fixed to AccountView, so every callback can report verification state, messages
 * and an alert image.
 */
public class AccountPresenter extends CredentialPresenter<AccountView> {

    /**
     * A single AccountApi, created in the constructor and used for every request this presenter
     * sends.
     */
    private final AccountApi model;
    /**
     * Null until requestEncryptionParams gets a 0000 reply, and replaced by a new map on each such
     * reply, so the latest KEY and IV are the ones used. All three password actions stop with
     * VERIFICATION_ERROR while it is null.
     */
    private Map<String, String> encryptionParams;

    public AccountPresenter(AppCompatActivity context) {
        super(context);
        model = new AccountApi();
    }

    /**
     * Returns true and shows a connect-to-network message when no network is found, so the caller
     * can return at once.
     */
    private boolean isNetworkUnavailable(int type) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().showErrorMessage("请连接网络后，再试试！");
            }
            return true;
        }
        return false;
    }

    /**
     * Parses again, on an io thread, a reply that the caller already saw succeed, then delivers it
     * to the main thread. With type 0 (registration) the data payload is read as a UserInfo and
     * saved three ways into LocalRecordStore before emitting. Type 1 (reset) skips the saving.
     * Every code reaches onNext the same way, so the view shows the message for 6007 just as for
     * 0000.
     */
    private void handleResult(int type, String json) {
        Observable.create(new ObservableOnSubscribe<BaseInfo>() {
            @Override
            public void subscribe(ObservableEmitter<BaseInfo> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        if (type == 0) {
                            UserInfo userInfo = JsonUtils.fromJson(baseInfo.getData(), UserInfo.class);
                            LocalRecordStore store = new LocalRecordStore(AppUtils.getAppContext());
                            store.saveTeacher(userInfo);
                            store.saveWordUser(userInfo);
                            store.saveLogin(userInfo);
                        }
                        emitter.onNext(baseInfo);
                    } else if ("6007".equals(code)) {
                        emitter.onNext(baseInfo);
                    } else {
                        emitter.onNext(baseInfo);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BaseInfo baseInfo) {
                        String msg = baseInfo.getMsg();
                        // When the reply flags an alert, the alert image is shown before the
                        // success message.
                        if (baseInfo.isAlert() && getView() != null) {
                            getView().showAlertImage(baseInfo.getAlertImg());
                        }
                        if (getView() != null) {
                            getView().showSuccessMessage(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Must succeed before any password action. On 0000 the data payload is parsed as ResultInfo
     * and its key and IV are stored. Any other code, or an exception while parsing, reports
     * VERIFICATION_SEND_FAIL. The network and mobile-format checks run first, and no request is
     * sent if either fails.
     */
    public void requestEncryptionParams(String mobile) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) getView().showErrorMessage("请连接网络！");
            return;
        }
        if (!validateMobile(mobile, getView())) {
            return;
        }
        model.requestGetCode(getToken(), mobile, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // onFinish hides the loading indicator that onStart shows here, so every request
                // has a matching pair.
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    BaseInfo result = JsonUtils.fromJson(json, BaseInfo.class);
                    if ("0000".equals(result.getCode())) {
                        String s = result.getData();
                        ResultInfo resultInfo = JsonUtils.fromJson(s, ResultInfo.class);
                        // A fresh map is built each time, so a second code request overwrites the
                        // parameters from the first.
                        encryptionParams = new HashMap<>();
                        encryptionParams.put("KEY", resultInfo.getKey());
                        encryptionParams.put("IV", resultInfo.getIV());
                        if (getView() != null)
                            getView().showVerificationState(UserState.VERIFICATION_SEND_SUCCESS);
                    } else {
                        if (getView() != null)
                            getView().showVerificationState(UserState.VERIFICATION_SEND_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) getView().showVerificationState(UserState.VERIFICATION_SEND_FAIL);
                }
            }
        });
    }

    /**
     * namePosition is only passed to the network check. Checks run in order: network, mobile,
     * verification code, password, then encryption parameters. The first one that fails reports to
     * the view and returns, so nothing is sent.
     */
    public void changePassword(int namePosition, String userName, String cardId, String mobile, String password, String verificationCode) {
        if (isNetworkUnavailable(namePosition)) return;
        if (!validateMobile(mobile, getView())) {
            return;
        }
        String vCode = verificationCode;
        if (TextUtils.isEmpty(vCode)) {
            getView().showVerificationState(UserState.VERIFICATION_ERROR);
            return;
        }
        if (!validatePassword(password, getView())) {
            return;
        }
        if (encryptionParams == null) {
            if (getView() != null) {
                getView().showVerificationState(UserState.VERIFICATION_ERROR);
            }
            return;
        }
        // Only the encrypted form goes into the request, built from the KEY and IV of the last
        // successful code request.
        String password2 = DesCipherUtil.encryptStringWithKey(password, encryptionParams.get("KEY"), encryptionParams.get("IV"));
        model.requestSavePassword(getToken(), userName, cardId, password2, verificationCode, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                BaseInfo result = JsonUtils.fromJson(json, BaseInfo.class);
                String code = result.getCode();
                String msg = result.getMsg();
                // On 0000 the server message is shown as success; any other code shows the same
                // field as an error.
                if ("0000".equals(code)) {
                    if (getView() != null) getView().showSuccessMessage(msg);
                } else {
                    if (getView() != null) getView().showErrorMessage(msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A transport failure has no server message, so a fixed failure text is shown
                // instead.
                if (getView() != null) getView().showErrorMessage("修改失败！");
            }
        });
    }

    /**
     * Uses the same order of checks as changePassword, minus the network check. A 0000 reply goes
     * to handleResult with type 1, so no user data is saved. Other codes show the server message,
     * and a parse exception shows a fixed error text.
     */
    public void resetPassword(String mobile, String verificationCode, String password, String userName) {
        if (!validateMobile(mobile, getView())) {
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            getView().showVerificationState(UserState.VERIFICATION_ERROR);
            return;
        }
        if (!validatePassword(password, getView())) {
            return;
        }
        if (encryptionParams == null) {
            getView().showVerificationState(UserState.VERIFICATION_ERROR);
            return;
        }
        String key = encryptionParams.get("KEY");
        String iv = encryptionParams.get("IV");
        String encryptedPassword = DesCipherUtil.encryptStringWithKey(password, encryptionParams.get("KEY"), encryptionParams.get("IV"));
        model.requestForgetPassword(getToken(), mobile, verificationCode, encryptedPassword, userName, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    json = response.body();
                    BaseInfo result = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = result.getCode();
                    String msg = result.getMsg();
                    if ("0000".equals(code)) {
                        handleResult(1, json);
                    } else {
                        if (getView() != null) getView().showErrorMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) getView().showErrorMessage("忘记密码操作异常");
                }
            }
        });
    }

    /**
     * Follows the same checked, encrypted path as the other password actions. Both 0000 and 6007
     * go through handleResult with type 0, which saves the returned user as teacher, word user and
     * login record. Only 0000 also records the registration analytics event.
     */
    public void register(String mobile, String verificationCode, String password, String userName, String code, String bindName, String cardId) {
        if (!validateMobile(mobile, getView())) {
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            if (getView() != null) getView().showVerificationState(UserState.VERIFICATION_ERROR);
            return;
        }
        if (!validatePassword(password, getView())) {
            return;
        }
        if (encryptionParams == null) {
            if (getView() != null) getView().showVerificationState(UserState.VERIFICATION_ERROR);
            return;
        }
        String password2 = DesCipherUtil.encryptStringWithKey(password, encryptionParams.get("KEY"), encryptionParams.get("IV"));
        model.requestRegister(getToken(), mobile, verificationCode, password2, userName, code, bindName, cardId, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    json = response.body();
                    BaseInfo result = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = result.getCode();
                    String msg = result.getMsg();
                    if ("0000".equals(code)) {
                        handleResult(0, json);
                        // The event is tracked right after handleResult subscribes, which can be
                        // before its background save has finished.
                        EventTracker.trackEventPairs("e3e65eb824714438bd6b8f850d0441f4", "Type", "注册");
                    } else if ("6007".equals(code)) {
                        handleResult(0, json);
                    } else {
                        // Any other code shows the server's own message.
                        if (getView() != null) getView().showErrorMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) getView().showErrorMessage("注册异常");
                }
            }
        });
    }
}
