package app.startup;

import android.text.TextUtils;

import com.gardavio.eng100.base.app.App;
import com.lzy.okgo.OkGo;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

import app.config.PrefKeys;
import app.util.SharedPrefsUtils;

/**
 * Start-up work that may only run after the user accepted the agreement (SplashActivity): the
 * HTTP client, Umeng analytics and share, and the push registration. (Routing is started with the
 * process, by AppInitializer.)
 */
public class AppBootstrap {
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    private static final String UMENG_CHANNEL = "teacher";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    private static boolean initialized;

    public static synchronized void startInitialization() {
        if (initialized) {
            return;
        }
        initialized = true;
        App app = App.getInstance();
        OkGo.getInstance().init(app);
        UMConfigure.init(app, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
        // The registration id is the push token that login and the start check send as udevicetoken.
        PushAgent.getInstance(app).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                if (!TextUtils.isEmpty(deviceToken)) {
                    SharedPrefsUtils.putStringPreference(PrefKeys.SYSTEM_SHARED_NAME, PrefKeys.DEVICE_TOKEN_KEY, deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }
}
