/*
 * Launch screen that runs a fixed start-up chain and then hands over to the main or login screen.
 * onUserInfoReady creates the agreement reporter and, unless App.skipSecurityCheck is set, runs
 * AppSecurity; success or a thrown exception continues to checkAgreementPrompt, while a reported
 * failure stops at a dialog that ends the app. checkAgreementPrompt either shows AgreementDialog
 * or directly starts AppBootstrap and calls routeByStoredToken, which reads the stored login code
 * into savedToken and chooses between an online login request, the main screen and the login
 * screen. The login response is parsed on an IO thread in handleLoginResponse and the outcome is
 * delivered on the main thread. The fields savedToken, deviceInfo, requestClient and reporter are
 * shared along this chain, so each must be set by an earlier step before a later one reads it.
 */
package com.gardavio.eng100.teacher.pro.splash.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AppSecurity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import app.answer.db.LocalDataCleaner;
import app.answer.db.LocalRecordStore;
import app.util.AppUtils;
import app.util.TextFormatUtil;
import app.util.ToastUtil;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.EventTracker;
import app.util.NetworkUtils;
import app.startup.AppBootstrap;
import app.config.AppDirectories;
import app.config.ApiUrls;
import app.config.PrefKeys;
import app.util.SharedPrefsUtils;
import app.ui.dialog.AgreementDialog;
import app.common.widget.listener.Lifecycle2;
import app.cookiebar.CookieActionListener;
import app.ui.dialog2.SecurityProxyDialog;
import app.answer.db.AnswerRecordDao;
import listen.api.TeacherApi;
import system.api.SystemApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：开场画面
 */

public class SplashActivity extends BaseActivity {
    /**
     * Created in routeByStoredToken; requestLogin depends on it being set first.
     */
    private TeacherApi requestClient;
    /** 启动页面的Handler */
    private Handler splashHandler;
    /** 保存的用户Token，默认为"0" */
    private String savedToken = "0";
    /** 协议弹窗 */
    private AgreementDialog agreementDialog;
    /** 设备信息 */
    private String deviceInfo = "";
    /** 协议记录提交 */
    private SystemApi reporter;
    /** 状态栏控制器 */
    private ImmersionBar immersionBar;
    /**
     * Filled in requestLogin and sent with the teacher info request.
     */
    private String pushToken;
    private String cachedAgreementVersion;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the launch theme is already in effect when the base class
        // builds the window.
        setTheme(R.style.startActivity_theme);
        super.onCreate(savedInstanceState);
        // 避免重新启动Activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // finish() only schedules closing; onCreate still returns normally afterwards.
            finish();
        }
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void onUserInfoReady() {
        // 初始化Api
        reporter = new SystemApi();
        // With skipSecurityCheck set the agreement check runs at once.
        if (!App.skipSecurityCheck) {
            final AppSecurity security = AppSecurity.getInstance(getApplicationContext());
            try {
                // Success continues to the agreement check; a reported failure shows a dialog
                // whose action calls finishApp, and no routing happens on that path.
                security.run(new AppSecurity.SecurityListener() {
                    @Override
                    public void onSuccess() {
                        // 安全检测通过，检查协议
                        runAgreementCheck();
                    }

                    @Override
                    public void onFailure(String cause) {
                        SecurityProxyDialog dialog = new SecurityProxyDialog(SplashActivity.this);
                        dialog.setMessage(cause);

                        dialog.setOnActionClickListener(new CookieActionListener() {
                            @Override
                            public void onActionClick() {
                                if (security != null) {
                                    security.finishApp();
                                }
                            }
                        });
                        dialog.show();

                        // 埋点
                        EventTracker.trackEventPairs("cc0bf806ea6b47198210bbb6f652cd03", "message", cause);
                    }
                });
            } catch (Exception e) {
                // If the check itself throws, start-up proceeds to the agreement check as if it
                // had passed.
                e.printStackTrace();
                // 安全检测异常，继续执行协议检查
                runAgreementCheck();
            }
        } else {
            runAgreementCheck();
        }
    }

    // 需要时显示协议弹窗，否则直接启动
    private void runAgreementCheck() {
        checkAgreementPrompt();
    }

    public void checkAgreementPrompt() {
        String content = AppUtils.getString(R.string.agreementContent);
        String title = AppUtils.getString(R.string.agreementTitle);
        String proVersion = AppUtils.getString(R.string.agreementVersion);
        String agreementStr = TextFormatUtil.urlDecode(content);
        // Version the user last agreed to, or empty if none has been saved.
        String savedVersion = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.ALERT_AGREEMENT_VERSION);
        // An empty saved version always shows the dialog; otherwise it is shown only when
        // isVersionGreater reports the bundled version above the saved one.
        if (TextUtils.isEmpty(savedVersion) || AppUtils.isVersionGreater(proVersion, savedVersion)) {
            // 弹出协议提示
            showAgreementDialog(proVersion, title, agreementStr);
        } else {
            // Both branches start AppBootstrap before routing, so initialization runs only once
            // the agreement has been accepted now or before.
            AppBootstrap.startInitialization();
            // 登录信息检测
            routeByStoredToken();
        }
    }

    /**
     * Builds the dialog with Title and Content arguments and adds it in a fragment transaction.
     */
    private void showAgreementDialog(final String version, String title, String content) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        agreementDialog = new AgreementDialog();
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Content", content);
        agreementDialog.setArguments(args);

        ft.add(agreementDialog, "agreementPromptDialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss avoids an exception if the state was already saved, and because
        // the commit runs later on the main thread the listener below is attached before the
        // dialog appears.
        ft.commitAllowingStateLoss();
        // onStart continues start-up and onStop closes the screen.
        agreementDialog.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStart() {
                AppBootstrap.startInitialization();
                // 保存协议版本信息
                AppUtils.saveUpdateVersion(version);
                // 登录信息检测
                routeByStoredToken();

                // Clearing the field after dismissing means a repeated onStart will not touch an
                // already closed dialog.
                if (agreementDialog != null) {
                    agreementDialog.getDialog().cancel();
                    agreementDialog.dismissAllowingStateLoss();
                    agreementDialog = null;
                }
                // 提交同意协议记录
                submitAgreementRecord(version, savedToken, deviceInfo);
            }

            @Override
            public void onStop() {
                // 立即退出程序
                finish();
            }
        });
    }

    /**
     * Example: network up and a stored code "abc" calls requestLogin; network down with "abc"
     * opens the main screen offline; null, "" or "0" opens the login screen. "0" is also the
     * field's default, meaning no login.
     */
    private void routeByStoredToken() {
        // 初始化Api
        requestClient = new TeacherApi();
        try {
            AnswerRecordDao dataBaseHelper = new AnswerRecordDao(AppUtils.getAppContext());
            // 获取保存的用户信息
            savedToken = dataBaseHelper.getLoginUserCode();
            if (NetworkUtils.isNetworkAvailable() && savedToken != null && !TextUtils.isEmpty(savedToken) && !"0".equals(savedToken)) {
                // 网络可用且用户信息不为空
                requestLogin();
            } else if (savedToken != null && !TextUtils.isEmpty(savedToken) && !"0".equals(savedToken)) {
                // 网络不可用但有用户信息
                goToMainActivity();
            } else {
                // 无用户信息
                goToLoginActivity();
            }
        } catch (Exception e) {
            // Any database error routes to the login screen.
            e.printStackTrace();
            // 数据库异常跳出登录页面
            goToLoginActivity();
        }
    }

    // 申请登录网络请求
    public void requestLogin() {
        // Kept in fields; deviceInfo is also what the accept handler passes on to
        // submitAgreementRecord.
        deviceInfo = AppUtils.getDeviceIdentifier();
        pushToken = AppUtils.getPushToken();
        // The simple class name is passed as the request's first argument.
        requestClient.requestTeacherInfo(getClass().getSimpleName(), savedToken, pushToken, deviceInfo, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                handleLoginResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // When reached from routeByStoredToken the stored code has already passed this
                // test, so a failed request still opens the main screen.
                super.onError(response);
                if (savedToken != null && !TextUtils.isEmpty(savedToken) && !"0".equals(savedToken)) {
                    goToMainActivity();
                } else {
                    goToLoginActivity();
                }
            }
        });
    }

    // 处理登录接口返回
    private void handleLoginResponse(final String json) {
        // JSON parsing and database writes run on Schedulers.io() and the observer runs on the
        // main thread. "0000" saves the teacher and login records and may post a coupon event;
        // "2014" or "2001" clear stored logins and go to login; every other code still emits and
        // opens the main screen.
        Observable.create(new ObservableOnSubscribe<String>() {
                              @Override
                              public void subscribe(ObservableEmitter<String> e) throws Exception {
                                  try {
                                      BaseInfo result = JsonUtils.fromJson(json, BaseInfo.class);
                                      String resultCode = result.getCode();
                                      String msg = result.getMsg();
                                      if ("0000".equals(resultCode)) {
                                          UserInfo userInfo = JsonUtils.fromJson(result.getData(), UserInfo.class);
                                          LocalRecordStore store = new LocalRecordStore(AppUtils.getAppContext());
                                          // 保存教师数据
                                          store.saveTeacher(userInfo);
                                          // 保存登录信息
                                          store.saveLogin(userInfo);

                                          // 触发优惠券弹窗显示
                                          if (result.isAlert()) {
                                              EventActionCoupon event = new EventActionCoupon();
                                              event.couponDialogImgUrl = result.getAlertImg();
                                              event.fromPageName = getClass().getSimpleName();
                                              event.toPageName = MainActivity.class.getSimpleName();
                                              // Sticky, so EventBus keeps the event and delivers
                                              // it to a subscriber that registers later, after the
                                              // main screen starts.
                                              EventBus.getDefault().postSticky(event);
                                          }
                                      } else if ("2014".equals(resultCode) || "2001".equals(resultCode)) {
                                          // 清理本地数据后转到登录页
                                          LocalDataCleaner cleaner = new LocalDataCleaner(AppUtils.getAppContext());
                                          cleaner.deleteAllLogins();
                                          // 跳出登录界面
                                          goToLoginActivity();
                                          // Returning without emitting means the observer receives
                                          // neither onNext nor onError for these codes, so the
                                          // main screen is not opened.
                                          return;
                                      }
                                      // 进入主页面
                                      e.onNext(msg);
                                  } catch (Exception e1) {
                                      e1.printStackTrace();
                                      // Malformed JSON or a failed save ends here and is handled
                                      // by the observer's onError.
                                      e.onError(e1);
                                  }
                              }
                          }
                        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                               }

                               @Override
                               public void onNext(String msg) {
                                   goToMainActivity();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   e.printStackTrace();
                                   // Same fallback as a network error: a usable stored code opens
                                   // the main screen, otherwise login.
                                   if (savedToken != null && !TextUtils.isEmpty(savedToken) && !"0".equals(savedToken)) {
                                       goToMainActivity();
                                   } else {
                                       goToLoginActivity();
                                   }
                               }

                               @Override
                               public void onComplete() {
                               }
                           }

                );
    }

    /**
     * Both destinations first delete the parent of UPLOAD_BOOK_ROOT_PATH, e.g. a path /a/b removes
     * /a with everything under it.
     */
    private void goToMainActivity() {
        // 清理文件目录
        FileUtils.deletePath(new File(AppDirectories.UPLOAD_BOOK_ROOT_PATH).getParent());

        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void goToLoginActivity() {
        // 清理文件目录
        FileUtils.deletePath(new File(AppDirectories.UPLOAD_BOOK_ROOT_PATH).getParent());

        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // The login screen gets MainActivity's class name under "toPageName".
        intent.putExtra("toPageName", MainActivity.class.getName());
        startActivity(intent);
        finish();
    }

    @Override
    public void initPresenters() {
    }

    @Override
    public void setupStatusBar() {
        // Same full-screen setup as the intro screen; the navigation bar colour applies only on
        // API 26 and above.
        immersionBar = ImmersionBar.with(this).fullScreen(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Android 8.0 及以上
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    @Override
    public void initContent() {
        setupStatusBar();
        ImageView background = findViewById(R.id.imageBackground);
        TextView appTypeView = findViewById(R.id.tvAppType);
        String versionName = AppUtils.getPackageInfo().versionName;
        String packageName = AppUtils.getPackageInfo().packageName;
        // A non-default base URL marks a test build: the beta background is shown and, for
        // versionName 3.1 and package com.example.app, the label reads 测试版本 V3.1--com.example.app.
        if (ApiUrls.isBaseUrlNonDefault()) {
            // 测试版背景及标注
            background.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_beta_launch_bg));
            appTypeView.setText("测试版本 V".concat(versionName + "--").concat(packageName));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventApkInstall event) {
        // Splash页面无需处理
    }

    /**
     * Uses reporter, which onUserInfoReady creates, so this must run after that step; the
     * deviceInfo argument is replaced by a freshly read identifier.
     */
    public void submitAgreementRecord(String version, String token, String deviceInfo) {
        deviceInfo = AppUtils.getDeviceIdentifier();
        // 提交接受协议数据
        reporter.submitAgreed(getClass().toString(), token, deviceInfo, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo result = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String resultCode = result.getCode();
                "0000".equals(resultCode);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed submission only shows the no-network toast; start-up has already moved
                // on.
                ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkPrompt));
            }
        });
    }

    @Override
    public void onDestroy() {
        if (splashHandler != null) {
            // A null token removes every pending callback and message before the reference is
            // dropped.
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
        // Unregistering is guarded by isRegistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the Umeng analytics SDK can time this page's session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
