/*
 * Loads a user's profile and three counts and reports them to a ProfileView. loadCounts asks
 * TeacherApi for a string map holding StudentCount, ClassCount and WorkCount. The profile has two
 * sources. requestUserInfo fetches it from the server, and parseUserInfo decodes it on an io
 * thread and stores it in LocalRecordStore. loadUserInfo instead looks the user up in
 * AnswerRecordDao. fetchUserInfo picks the server when online and the local lookup when offline.
 * The requestOnMiss flag stops a server failure and a local miss from calling each other without
 * end.
 */
package teacher.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;

import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalRecordStore;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import listen.api.TeacherApi;
import g.s.a.e.b.d.order.ProfileView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class UserInfoPresenter extends BaseActivityPresenter<ProfileView> {
    /**
     * Created once in the constructor and shared by requestCounts and requestUserInfo.
     */
    private final TeacherApi userModel;

    public UserInfoPresenter(AppCompatActivity context) {
        super(context);
        userModel = new TeacherApi();
    }

    /**
     * Only onSuccess is overridden, so no loading is shown and this class makes no view call on a
     * transport failure. The body is decoded on the callback's thread rather than on an io thread.
     */
    private void requestCounts(String ucode, String deviceToken) {
        userModel.requestTeacherAdditionalInfo(getToken(), ucode, deviceToken,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        BaseInfo baseInfo = JsonUtils.fromJson(data, BaseInfo.class);
                        // For code "0000" the data field is read as a string map. Any other code
                        // passes the server message to showProfileError.
                        if ("0000".equals(baseInfo.getCode())) {
                            Map<String, String> infoData = JsonUtils.parseStringMap(baseInfo.getData());
                            if (getView() != null) {
                                // Map.get returns null for a missing key, so an absent count
                                // reaches showProfileUpdated as null. For example, data holding
                                // only StudentCount gives that value followed by null and null.
                                String StudentCount = infoData.get("StudentCount");
                                String ClassCount = infoData.get("ClassCount");
                                String WorkCount = infoData.get("WorkCount");
                                getView().showProfileUpdated(StudentCount, ClassCount, WorkCount);
                            }
                        } else {
                            if (getView() != null) {
                                String msg = baseInfo.getMsg();
                                getView().showProfileError(msg);
                            }
                        }
                    }
                });
    }

    /**
     * Both onSuccess and onCacheSuccess call this, so a cached response and a network response can
     * each run it and update the view twice.
     */
    private void parseUserInfo(String data) {
        StringBuilder msg = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<UserInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfo> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(data, BaseInfo.class);
                    // On a success code the parsed user is saved as both teacher and login record.
                    // On a non-success code, onComplete passes the server message to
                    // showProfileName. The success path never completes, so showProfileName is not
                    // called then.
                    if ("0000".equals(baseInfo.getCode())) {
                        UserInfo userInfo = JsonUtils.fromJson(baseInfo.getData(), UserInfo.class);
                        // Both saves happen on the io thread before onNext, so the stored record
                        // exists by the time showProfile runs.
                        LocalRecordStore localStore = new LocalRecordStore(AppUtils.getAppContext());
                        localStore.saveTeacher(userInfo);
                        localStore.saveLogin(userInfo);
                        emitter.onNext(userInfo);
                    } else {
                        msg.append(baseInfo.getMsg());
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }


                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (getView() != null)
                            getView().showProfile(userInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors here are logged and reported to the view.
                        e.printStackTrace();
                        if (getView() != null)
                            getView().showProfileName("获取用户数据失败");
                    }

                    // An empty server message still reaches showProfileName here, unlike the list
                    // presenters, which skip empty messages.
                    @Override
                    public void onComplete() {
                        if (getView() != null)
                            getView().showProfileName(msg.toString());
                    }
                });
    }

    /**
     * Offline, showProfileError gets a fixed network message only when a view is attached. Online,
     * there is no view call until a successful response arrives.
     */
    public void loadCounts(String ucode, String deviceToken) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestCounts(ucode, deviceToken);
        } else if (getView() != null) {
            getView().showProfileError("请检查网络！");
        }
    }

    /**
     * The public form allows a server request when the local lookup misses.
     */
    public void loadUserInfo(String loginToken, String userType, String mobile) {
        loadUserInfo(loginToken, userType, mobile, true);
    }

    /**
     * When requestOnMiss is true, a local miss emits nothing and calls requestUserInfo from the io
     * thread. The profile then arrives through parseUserInfo, and this observer gets no further
     * event. When it is false, a miss becomes an error and the fixed failure text is shown.
     */
    private void loadUserInfo(String loginToken, String userType, String mobile, boolean requestOnMiss) {
        Observable.create(new ObservableOnSubscribe<UserInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfo> emitter) throws Exception {
                try {
                    AnswerRecordDao recordDao = new AnswerRecordDao(AppUtils.getAppContext());
                    // The lookup key is loginToken, the same value fetchUserInfo receives as
                    // userId.
                    UserInfo userInfo = recordDao.getUserInfoByCode(loginToken);
                    if (userInfo != null) {
                        emitter.onNext(userInfo);
                    } else if (requestOnMiss) {
                        requestUserInfo(loginToken, userType, mobile);
                    } else {
                        emitter.onError(new Exception("no local user info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null)
                            getView().showProfileName("获取用户数据失败");
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (getView() != null)
                            getView().showProfile(userInfo);
                    }

                    // There is nothing to do here: a hit ends with onNext only, and the miss paths
                    // end in onError or emit nothing.
                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void requestUserInfo(String loginToken, String userType, String mobile) {
        // userType carries the device id (sent as devicetoken), mobile the push token (udevicetoken).
        userModel.requestTeacherInfo(getToken(), loginToken, mobile, userType,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        parseUserInfo(data);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        String data = response.body();
                        parseUserInfo(data);
                    }

                    // This falls back to the local record with requestOnMiss set to false, so a
                    // local miss ends in the failure text instead of another request.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadUserInfo(loginToken, userType, mobile, false);

                    }
                });
    }

    /**
     * A userId of "0" returns at once with no view call. Offline, the local lookup runs with
     * requestOnMiss true. For example, offline with no stored record, the lookup misses and
     * requestUserInfo is tried. If that request fails, loadUserInfo runs again with false and
     * shows the failure text.
     */
    public void fetchUserInfo(String userId, String userType, String mobile) {
        if ("0".equals(userId)) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            requestUserInfo(userId, userType, mobile);
        } else {
            loadUserInfo(userId, userType, mobile);
        }

    }
}
