/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it
 * gathers app version, the logged-in user's mobile number, OS, memory, storage, network and screen
 * details plus the stack trace into an insertion-ordered map. It writes that map to a log file,
 * then sends the user to the home screen and kills the process from a new thread. init must run
 * before any crash so that the context and the previous default handler are set. uploadLog
 * separately posts the saved file with device identifiers and deletes it once the server accepts
 * it.
 */
package app.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.bean.UserInfo;

import app.config.AppDirectories;
import app.config.ApiUrls;
import app.answer.db.AnswerRecordDao;
import app.util.AppUtils;
import app.util.DesCipherUtil;
import app.util.DeviceInfo;
import app.util.FileUtils;
import app.util.NetworkUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 捕获未捕获异常类，实现UncaughtExceptionHandler接口
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //系统默认的UncaughtExceptionHandler
    private Thread.UncaughtExceptionHandler defaultHandler;
    //自定义的CrashHandler
    private static CrashHandler instance;
    //程序的Context对象
    private Context context;
    //存储设备信息和异常信息
    private Map<String, String> infos = new LinkedHashMap<>();
    //用于格式化日期
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
    private String logFileName = "/engLog.txt";
    /**
     * Path appended to the API base URL to form the endpoint that uploadLog posts the log file to.
     */
    private String logDir = "/System/AddErrorLog/";
    /**
     * Read once in the constructor and reused by every upload, both as plain text and in encrypted
     * form.
     */
    private String deviceToken = "";

    /**
     * 私有构造
     */
    private CrashHandler() {
        deviceToken = AppUtils.getDeviceIdentifier();
    }

    /**
     * 获取CrashHandler实例，单例模式
     */
    public static CrashHandler getInstance() {
        // Created lazily on first call; every later call returns the same object, so all code
        // shares one infos map and one saved context.
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Kept for the whole process lifetime; collectDeviceInfo reads package data through it and
        // restartApp starts the home activity with it.
        this.context = context;
        // The previous handler is captured before being replaced, so the catch path in
        // handleException can still pass the crash on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     */
    private void handleException(Throwable ex) {

        // Any failure here is printed and the crash goes to the previous default handler, so the
        // handler never throws. If collecting fails, saveLog and restartApp are both skipped.
        try {
            // Device keys are collected before the stack trace, so they come first in the
            // LinkedHashMap. On a later crash, re-putting an existing key overwrites its value but
            // keeps its original position.
            collectDeviceInfo(context);
            StringWriter info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            // The trace is rendered into a StringWriter through a PrintWriter so it can be stored
            // as one text value.
            ex.printStackTrace(printWriter);
            String exceptionMsg = "错误信息---------" + info.toString();
            // This key is inserted after all device keys, so the stack trace becomes the last line
            // of the saved file.
            infos.put("异常信息", info.toString());
            // Saving runs synchronously before restartApp, whose thread kills the process, so the
            // file is fully written by then.
            saveLog();
            restartApp();
        } catch (Exception e) {
            e.printStackTrace();
            if (defaultHandler != null) {
                // Passes the original throwable, not the secondary exception, on to the handler
                // that was installed before init.
                defaultHandler.uncaughtException(Thread.currentThread(), ex);
            } else {
                // With no earlier handler to defer to, the process is ended directly.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    private void restartApp() {
        // The kill happens on a new thread rather than the crashing one. Looper.prepare gives that
        // thread a message queue, which some framework calls require on a non-main thread.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                //优美退出程序
                MobclickAgent.onKillProcess(AppUtils.getAppContext());
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                // non-Activity context such as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                android.os.Process.killProcess(android.os.Process.myPid());
                Looper.loop();
            }
        }.start();
    }

    /**
     * Joins entries in insertion order as "key:value" lines, each ending in a newline; an empty
     * map yields an empty string. For example, entries date=X and versionCode=12 produce
     * "date:X\nversionCode:12\n".
     */
    private String formatInfos() {
        String res = "";
        Set<Map.Entry<String, String>> entries = infos.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            res += entry.getKey() + ":" + entry.getValue() + "\n";
        }
        return res;
    }

    /**
     * 保存错误信息到文件中
     */
    private void saveLog() throws Exception {
        //如果LOG_DIR目录不存在
        AppDirectories.getInstance();
        // The directory chain is created if missing, so the write below has a parent directory to
        // write into.
        File dir = new File(AppDirectories.LOG_DIR_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String content = formatInfos();
        FileUtils.writeGbkFile(AppDirectories.ENG_LOG_FILE_PATH, content);
    }

    /**
     * Returns without sending anything if no saved log file exists at the fixed log path.
     */
    private void uploadLog() {
        String logFileName = AppDirectories.ENG_LOG_FILE_PATH;
        final File logFile = new File(logFileName);
        if (!logFile.exists()) {
            String msg = "Log日志不存在" + logFileName;
            return;
        }
        String msg = "Log日志存在" + logFileName;

        // The token is sent twice: encrypted as param and plain as devicetoken.
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams logParams = new HttpParams();
        logParams.put("ucode", "0", new boolean[0]);
        logParams.put("cate", "1", new boolean[0]);
        logParams.put("devicetoken", deviceToken, new boolean[0]);
        logParams.put("param", param, new boolean[0]);
        // Attaching a File object makes this a file upload, with the saved log sent under the name
        // logfile.
        logParams.put("logfile", logFile);

        // The class-name tag lets OkGo cancel this request by tag. NO_CACHE makes every call go to
        // the server instead of being answered from a cache.
        OkGo.<String>post(ApiUrls.withBaseUrl(logDir))
                .tag(getClass().getName())
                .cacheMode(CacheMode.NO_CACHE)
                .params(logParams)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        super.uploadProgress(progress);
                        String result = "" + progress.fraction;
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The local file is deleted only after a successful response, so a failed
                        // upload leaves it for another attempt. The app then goes home and the
                        // process ends, as in restartApp but without the analytics flush.
                        FileUtils.deletePath(logFile.getPath());
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Errors are not reported any further, and the log file stays on disk.
                        Throwable throwable = response.getException();
                    }
                });
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) throws Exception {
        String date = dateFormat.format(new Date());
        infos.put("date", date);
        PackageManager pm = ctx.getPackageManager();
        // If the package cannot be found, PackageManager throws NameNotFoundException, which
        // propagates to the catch in handleException.
        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            // A null or empty versionName is stored as the literal text "null", so the key is
            // always present when package info exists.
            String versionName = TextUtils.isEmpty(pi.versionName) ? "null" : pi.versionName;
            String versionCode = pi.versionCode + "";
            infos.put("packageName", pi.packageName);
            infos.put("versionName", versionName);
            infos.put("versionCode", versionCode);
            AnswerRecordDao recordsDao = new AnswerRecordDao(AppUtils.getAppContext());
            String ucode = recordsDao.getLoginUserCode();
            // An empty code or "0" means no user is logged in; in that case, and when no UserInfo
            // is found, the mobile key is left out.
            if (!TextUtils.isEmpty(ucode) && !"0".equals(ucode)) {
                UserInfo userInfo = recordsDao.getUserInfoByCode(ucode);
                if (userInfo != null) {
                    String mobile = userInfo.getMobile();
                    infos.put("mobile", mobile);
                }

            }
        }
        String osVersion = DeviceInfo.getOsVersion();
        infos.put("手机安卓系统版本", osVersion);
        String brand = DeviceInfo.getBrand();
        infos.put("手机厂商", brand);
        String model = DeviceInfo.getModel();
        infos.put("手机型号", model);
        String deviceSummary = DeviceInfo.getDeviceSummary();
        infos.put("手机系统基本信息", deviceSummary);
        //获取内存

        ActivityManager.MemoryInfo memoryInfo = DeviceInfo.getMemoryInfo();
        // totalMem is read only on API 16 and above, because that MemoryInfo field first appears
        // at that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String totalMem = DeviceInfo.formatFileSize(memoryInfo.totalMem);
            infos.put("手机总内存", totalMem);
        }
        String availMem = DeviceInfo.formatFileSize(memoryInfo.availMem);
        infos.put("手机剩余内存", availMem);
        String threshold = DeviceInfo.formatFileSize(memoryInfo.threshold);
        infos.put("手机内存阈值", threshold);
        // These three values describe this app's Java heap: the maximum it may grow to, the amount
        // currently taken, and the unused part of what is taken.
        String maxMemory = DeviceInfo.formatFileSize(Runtime.getRuntime().maxMemory());
        infos.put("应用程序最大可用内存", maxMemory);
        String totalMemory = DeviceInfo.formatFileSize(Runtime.getRuntime().totalMemory());
        infos.put("应用程序已获取的内存", totalMemory);
        String freeMemory = DeviceInfo.formatFileSize(Runtime.getRuntime().freeMemory());
        infos.put("应用程序已获得内存中未使用内存", freeMemory);
        String totalBytesExternal = DeviceInfo.formatFileSize(DeviceInfo.getExternalTotalBytes());
        infos.put("外部存储总大小", totalBytesExternal);
        String availableBytesExternal = DeviceInfo.formatFileSize(DeviceInfo.getExternalAvailableBytes());
        infos.put("外部存储可用大小", availableBytesExternal);
        String totalBytesRoot = DeviceInfo.formatFileSize(DeviceInfo.getRootTotalBytes());
        infos.put("内部存储总大小", totalBytesRoot);
        String availableBytesRoot = DeviceInfo.formatFileSize(DeviceInfo.getRootAvailableBytes());
        infos.put("内部存储可用大小", availableBytesRoot);

        String operatorName = NetworkUtils.getOperatorName(AppUtils.getAppContext());
        infos.put("电话网络运营商", operatorName);

        int netType = NetworkUtils.getNetworkType(AppUtils.getAppContext());
        // Codes 0 to 4 map to no connection, Wi-Fi, 2G, 3G and 4G; any other code is labelled as
        // mobile data.
        switch (netType) {
            case 1:
                infos.put("网络类型", "wifi连接");
                break;
            case 2:
                infos.put("网络类型", "2G");
                break;
            case 3:
                infos.put("网络类型", "3G");
                break;
            case 4:
                infos.put("网络类型", "4G");
                break;
            case 0:
                infos.put("网络类型", "没有网络连接");
                break;
            default:
                infos.put("网络类型", "手机流量");
                break;
        }

        boolean rooted = DeviceInfo.isRooted();
        // Stored as the text "true" or "false".
        infos.put("手机Rooted", String.valueOf(rooted));

        String screenInfo = DeviceInfo.getScreenInfo();
        infos.put("屏幕尺寸信息", screenInfo);
    }
}
