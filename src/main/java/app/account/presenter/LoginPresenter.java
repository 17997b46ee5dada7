/*
 * Drives the teacher login flow for a RegisterView. It checks input and connectivity, calls
 * LoginApi, parses each JSON reply into BaseInfo and maps the returned code to a view update. A
 * password login needs two requests in order: prepareLogin first fetches a key and IV, encrypts
 * the password with them, and only then calls performLogin. A successful login reply is parsed
 * again on an RxJava io thread, where the user is saved to LocalRecordStore and a sync flag is set
 * in shared preferences, before the result is shown on the main thread. sendLoginCode and
 * replayChangeDevice are standalone single requests.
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

import app.account.view.RegisterView;
import app.answer.db.LocalRecordStore;
import app.config.PrefKeys;
import app.net.auth.LoginApi;
import app.util.DesCipherUtil;
import app.util.JsonUtils;
import app.util.AppUtils;
import app.util.EventTracker;
import app.util.SharedPrefsUtils;
import app.util.NetworkUtils;

import java.util.HashMap;

/**
 * Callbacks fetch the view through getView() each time and mostly check it for null, because
 * replies arrive after the calling method has returned.
 */
public class LoginPresenter extends CredentialPresenter<RegisterView>
{
    /**
     * A single LoginApi is created in the constructor and shared by every request this presenter
     * sends.
     */
    private final LoginApi loginApi;
    /**
     * Holds the KEY and IV from the latest successful key-code reply; each success in prepareLogin
     * replaces it with a new map.
     */
    private HashMap cryptoParams;

    public LoginPresenter(AppCompatActivity activity)
    {
        super(activity);
        loginApi = new LoginApi();
    }

    /**
     * Posts the mobile and both device tokens to the change-device endpoint, with getToken() as
     * the request tag. An invalid number stops the call before the network check runs. The
     * server's message goes to showRequestError for every reply code, and a transport error shows
     * the network prompt instead.
     */
    public void replayChangeDevice(String mobile, String devicetoken, String udevicetoken) {

        if (!validateMobile(mobile, getView()))
            return;
        if(!NetworkUtils.isNetworkAvailable()){
            getView().showRequestError("请检查网络");
            return;
        }
        loginApi.requestReplayChangeDevice(getToken(), mobile, devicetoken, udevicetoken, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView()!=null)
                    getView().showRequestError("请检查网络");

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String requestStr = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(requestStr,BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();

                if ("0000".equals(code)) {
                    getView().showRequestError(msg);
                } else {
                    getView().showRequestError(msg);//fail
                }
            }
        });
    }

    /*发送登录驗證獲取*/
    public void sendLoginCode(String mobile) {

        // Connectivity is checked before the number here, which is the reverse of the other entry
        // points. Without a network the user therefore sees the connect prompt even when the
        // number is invalid.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null)
                getView().showRequestError("请连接网络！");
            return;
        }
        if (!validateMobile(mobile, getView()))
            return;

        // onStart shows the loading state and onFinish hides it again at the end of the request.
        loginApi.requestLoginCode(getToken(), mobile, new StringCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null)
                    getView().hideLoading();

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
                String requestStr = response.body();
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(requestStr, BaseInfo.class);
                    String code = baseInfo.getCode();
                    // There are three outcomes. "0000" passes the message to showLoginError,
                    // codeExisting ("2001") starts the view's countdown with the message, and any
                    // other code shows the message as a hint.
                    if ("0000".equals(code)) {
                        if (getView() != null)
                            getView().showLoginError(baseInfo.getMsg());
                    } else if (codeExisting.equals(code)) {
                        if (getView() != null)
                            getView().showCountdown(baseInfo.getMsg());
                    } else {
                        if (getView() != null)
                        getView().showHint(baseInfo.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null)
                        getView().showHint( UserState.VERIFICATION_SEND_FAIL.getStateValue());
                }

            }
        });

    }

    /*获取键码*/
    public void prepareLogin(final String mobile, final String password, final String devicetoken, final String udevicetoken, final String thirdtype, final String openlogincode) {
        // This is the first step of a password login. Both the mobile and the password must pass
        // validation, and a network must be available, before the key-code request is sent.
        if (!validateMobile(mobile, getView ()))
            return;
        if(!validatePassword(password, getView()))
            return;

        if(!NetworkUtils.isNetworkAvailable()){
            getView().showRequestError("请检查网络");

            return;
        }

        // Asks the server for a key and IV tied to this mobile. The password leaves the device
        // only after this reply arrives, and only in encrypted form.
        loginApi.requestKeyCode(getToken(), mobile, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            if(getView()!=null)
                getView().showRequestError("请检查网络");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (getView() != null)
                    getView().hideLoading();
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
                String requestStr = response.body();
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(requestStr, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                       // The data field is itself a JSON string, so it is parsed a second time
                       // into ResultInfo to get the key and IV.
                       ResultInfo resultInfo = JsonUtils.fromJson(baseInfo.getData(), ResultInfo.class);
                        cryptoParams = new HashMap();
                        cryptoParams.put("KEY", resultInfo.getKey());
                        cryptoParams.put("IV", resultInfo.getIV());
                        String randkeyCode = resultInfo.getKey();
                        String IV = resultInfo.getIV();
                       // Encrypts the plain password with the server's key and IV. The result
                       // becomes performLogin's password argument, which LoginApi posts as
                       // checkcode.
                       String newpassword = DesCipherUtil.encryptStringWithKey(password, randkeyCode, IV);
                        String asdkasdf = "mobile:"+mobile;

                        asdkasdf+=",key:"+randkeyCode;
                        asdkasdf+=",IV:"+IV;
                        asdkasdf+=",password:"+newpassword;
                        // Chains directly into the second step. performLogin repeats the mobile
                        // and network checks and manages its own loading state.
                        performLogin(mobile, newpassword, devicetoken, udevicetoken, thirdtype, openlogincode);
                        //返回成功
                    } else {
                        if (getView() != null)
                            getView().showRequestError(msg);//fail
                    }
                } catch (Exception e) {
                    // Any failure while parsing or encrypting shows a generic program-error
                    // message.
                    e.printStackTrace();
                    getView().showRequestError("程序异常");
                }
            }
        });
    }



    /**
     * Reply codes with special handling; the success code "0000" is compared inline.
     * codeDeviceLimit ("2012") routes performLogin's reply to showCodeSent, codeExisting ("2001")
     * drives the countdown in sendLoginCode, and codeLoginBlocked ("2013") shows its message as an
     * error.
     */
    public final String codeDeviceLimit = "2012";
    public final String codeExisting = "2001";
    public final String codeLoginBlocked="2013";

    /**
     * Re-parses a successful login body off the main thread. subscribeOn(io) runs the parsing and
     * the LocalRecordStore writes on an io thread, and observeOn(mainThread) delivers the result
     * so that view calls run on the UI thread. The shown caller reaches here only after seeing
     * "0000", and the code is checked again before anything is saved.
     */
    private void handleLoginResponse(final String response)
    {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<BaseInfo>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<BaseInfo> subscriber) throws Exception {

                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(response, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        UserInfo resultInfo = JsonUtils.fromJson(baseInfo.getData(), UserInfo.class);
                        // The word-data sync flag is set before any user record is written.
                        SharedPrefsUtils.putBooleanPreference( PrefKeys.ENG100_CACHE_DIR,PrefKeys.WORD_DATA_SYNC, true);
                        // A new store is opened on the app context for each login. The same
                        // UserInfo is then saved as the teacher, word-user and login record.
                        LocalRecordStore localRecordStore = new LocalRecordStore(AppUtils
                                .getAppContext());
                        /*保存用户信息*/

                        localRecordStore.saveTeacher(resultInfo);
                        localRecordStore.saveWordUser(resultInfo);
                        localRecordStore.saveLogin(resultInfo);

                    }
                    // The BaseInfo is emitted whatever its code, so the observer decides what the
                    // view shows. Any parse or save exception goes to onError instead.
                    subscriber.onNext(baseInfo);

                    subscriber.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseInfo>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(BaseInfo value) {
                        String code = value.getCode();
                        String msg = value.getMsg();
                        // On success, an alert flag first shows the alert image and then the
                        // message is shown as a tip, so both can appear for one login.
                        if ("0000".equals(code)) {
                            if (value.isAlert()) {/* 选择公告*/
                                String alertImg = value.getAlertImg();
                                if (getView() != null)
                                    getView().showAlertImage(alertImg);
                            }
                            if (getView() != null)
                            getView().showTip(msg);

                        } else {
                            if (getView() != null)
                                getView().showRequestError(msg);//fail
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null)
                            getView().showRequestError("请检查网络");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 登录，成功后保存用户信息
     *
     * @param mobile
     * @param password
     * @param mobiletoken
     */
    public void performLogin(String mobile, String password, String mobiletoken,final String udevicetoken,final String thirdtype,final String openlogincode) {
        // This is the second step of a login and can also be called directly. password is the
        // credential the caller supplies (from prepareLogin, the encrypted password), and LoginApi
        // posts it as checkcode. An empty value stops with the empty-verification-code message.
        if (!validateMobile(mobile, getView ()))
            return;
        if (TextUtils.isEmpty(password)) {
            if (getView() != null)
                getView().showRequestError("验证码不能为空");
            return;
        }
        if(!NetworkUtils.isNetworkAvailable()){
            if (getView() != null)
                getView().showRequestError("请检查网络");
            return;
        }

        // mobiletoken is sent as the devicetoken field. udevicetoken, thirdtype and openlogincode
        // are passed through unchanged.
        loginApi.requestLogin(getToken(), mobile, password, mobiletoken,udevicetoken,thirdtype,openlogincode, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                if(getView()!=null)
                    getView().showRequestError("访问失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (getView() != null)
                    getView().hideLoading();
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
                String requestStr = response.body();
                try {

                    BaseInfo baseInfo = JsonUtils.fromJson(requestStr, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    // On success the raw body goes to handleLoginResponse and a login event is
                    // recorded. handleLoginResponse returns at once while saving continues on the
                    // io thread, so the event is tracked before the save finishes.
                    if ("0000".equals(code)) {
                        handleLoginResponse(requestStr);
                        //登陆成功
                        EventTracker.trackEventPairs("e3e65eb824714438bd6b8f850d0441f4","Type", "登录");
                    } else if (codeDeviceLimit.equals(code)) {
                        // codeDeviceLimit sends the message to showCodeSent. codeLoginBlocked and
                        // every other non-success code show the message through showRequestError.
                        if (getView() != null)

                            getView().showCodeSent(msg);
                    } else if (codeLoginBlocked.equals(code)) {
                        if(getView() != null)
                            getView().showRequestError(msg);
                    } else {
                        if (getView() != null)
                            getView().showRequestError(msg);//fail
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed shows the fixed login-failed message.
                    e.printStackTrace();
                    if (getView() != null)
                        getView().showRequestError("登录失败");
                }

            }
        });
    }
}
