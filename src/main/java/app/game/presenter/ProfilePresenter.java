/*
 * Validates and submits a user's profile, then stores the returned user locally. submitProfile
 * rejects an empty name, school or class, then a missing network, each with a toast. Otherwise it
 * posts the fields through the user-info request, whose callback shows the loading indicator on
 * start and hides it on finish. The raw success body goes to parseAndSaveUser, which parses and
 * saves on an IO thread and reports on the main thread through onSaveDone or a toast. Loading and
 * error callbacks check getView() for null because the screen may be gone when the reply arrives.
 */
package app.game.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;

import app.activity.api.UserInfoRequest;
import app.answer.db.LocalRecordStore;
import app.game.listener.ProfileView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

public class ProfilePresenter extends BaseActivityPresenter<ProfileView> {

    /**
     * Request helper used only by submitProfile and created once per presenter.
     */
    private final UserInfoRequest model;


    public ProfilePresenter(AppCompatActivity activity) {
        super(activity);
        this.model = new UserInfoRequest();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so for realName "" and
     * school_name "" only the name toast appears and nothing is sent.
     */
    public void submitProfile(String user_code, String user_mobile, String realName, String sex,
                              String school_name, String class_name, String imgUrl) {
        if (TextUtils.isEmpty(realName)) {
            getView().showToast("姓名不能为空！");
        } else if (TextUtils.isEmpty(school_name)) {
            getView().showToast("学校名不能为空！");
        } else if (TextUtils.isEmpty(class_name)) {
            getView().showToast("班级名不能为空！");
        } else if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast("请检查网络");
        } else {
            // realName and school_name are trimmed before sending, while the remaining arguments
            // go as given; getToken() comes from BaseActivityPresenter.
            model.saveUserInfo(getToken(), user_code, user_mobile, realName.trim(), sex,
                    school_name.trim(), class_name, imgUrl, new StringCallback() {
                        @Override
                        public void onCacheSuccess(Response<String> response) {
                            super.onCacheSuccess(response);
                        }

                        @Override
                        public void onError(Response<String> response) {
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
                            // The body is handed on unparsed, so this catch covers only errors
                            // thrown while setting up the Rx chain; parsing failures surface later
                            // in the observer's onError.
                            String jsonStr = response.body();
                            try {
                                parseAndSaveUser(jsonStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                                getView().showToast("程序异常");
                            }
                        }
                    });
        }
    }

    /**
     * Parsing and the local save run on Schedulers.io() and the result is delivered on the Android
     * main thread, so the database write stays off the UI thread.
     */
    private void parseAndSaveUser(String jsonStr) {
        Observable.create(new ObservableOnSubscribe<BaseInfo>() {
            @Override
            public void subscribe(ObservableEmitter<BaseInfo> subscriber) throws Exception {
                try {
                    // Any exception from parsing or saving is caught below and passed to onError,
                    // which shows the network message.
                    BaseInfo info = JsonUtils.fromJson(jsonStr, BaseInfo.class);
                    String code = info.getCode();
                    // The save runs inside the emitter body, before onNext; onSaveDone runs in the
                    // observer.
                    if ("0000".equals(code)) {
                        // The data field is itself a JSON string and is parsed a second time into
                        // UserInfo before being saved as the teacher record.
                        String content = info.getData();
                        UserInfo user = JsonUtils.fromJson(content, UserInfo.class);
                        new LocalRecordStore(AppUtils.getAppContext()).saveTeacher(user);
                    }
                    subscriber.onNext(info);
                    subscriber.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseInfo result) {
                        String code = result.getCode();
                        String msg = result.getMsg();
                        // Success is reported with onSaveDone; other codes show msg.
                        if (getView() == null) {
                            return;
                        }
                        if ("0000".equals(code)) {
                            getView().onSaveDone(true);
                        } else {
                            getView().showToast(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showToast("请检查网络");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
