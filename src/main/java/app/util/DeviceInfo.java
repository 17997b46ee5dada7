/*
 * Static queries for device model, OS build, app version, memory, storage and telephony values,
 * plus a few window and system UI tweaks. Shell reads of CPU, kernel, memory and disk text all go
 * through runCommand, which is synchronized and merges stderr into the text it returns.
 * hasExecutePermission and runCommand share closeAndDestroy for cleanup. The public static info
 * buffer is shared state: collectProperties replaces it, while appendProperty keeps adding to it.
 * Failures are mostly printed and replaced by fallback values such as 0, -1, an empty string or a
 * fixed label.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static holder of device, app and storage queries; the private constructor means it is never
 * instantiated. Most methods read through AppUtils.getAppContext().
 */
public class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getModel() {
        return Build.MODEL;
    }


    /**
     * Shared accumulator that appendProperty fills with "description:value " pairs. Its output
     * grows across calls until collectProperties swaps in a new buffer.
     */
    public static StringBuffer info;

    private static String collectProperties() {
        info = new StringBuffer();
        // Each key is read from the Java system properties and written after its label and a
        // colon, so the returned text ends with a trailing space.
        appendProperty("java.vendor.url", "java.vendor.url");
        appendProperty("java.class.path", "java.class.path");

        return info.toString();
    }

    /**
     * 获取设备总运行内存
     *
     * @return 格式化后的String型数值
     */
    public static String getTotalMemoryText() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        // totalMem is read only on API 16 and later; older devices format 0 bytes.
        long totalMemBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? memoryInfo.totalMem : 0;
        return formatFileSize(totalMemBytes);
    }

    /**
     * 获取Android版本
     *
     * @return Android版本号字符串
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取App版本号
     * @return appVersionName
     */
    public static String getAppVersionName() {
        try {
            PackageManager pm = AppUtils.getAppContext().getPackageManager();
            // Flags of 0 request no extra package data, since only the version fields are read. A
            // NameNotFoundException for the app's own package falls back to the fixed label below.
            PackageInfo packageInfo = pm.getPackageInfo(AppUtils.getAppContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "版本号未知";
    }
    /**
     * 获取App版本号
     * @return appVersionCode
     */
    public static int getAppVersionCode(){
        try {
            PackageManager pm = AppUtils.getAppContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppUtils.getAppContext().getPackageName(), 0);
            // 0 is the value returned when the package lookup fails.
            int versionCode = packageInfo.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取app版本名
     *
     * @return app版本名
     */
    public static String getVersionNameSafe() {
        try {
            PackageManager packageManager = AppUtils.getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(AppUtils.getAppContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "未知版本号";
        }
    }


    @TargetApi(17)
    public static boolean hasNavigationBar(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics needs API 17. It measures the whole display, while getMetrics measures
        // only the area available to the app.
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Any gap in either dimension counts as a navigation bar: real 1080x1920 against 1080x1794
        // leaves 126 pixels, so the result is true.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }


    public static void disableHiddenApiWarning() {
        try {
            // Two independent try blocks, so a failure while looking up the PackageParser$Package
            // constructor taking a String does not stop the second step.
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(
                    new Class[]{String.class});
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 标记隐藏API警告已显示，避免弹出警告
        try {
            Class vmRuntimeClass = Class.forName("android.app.ActivityThread");
            Method getVMRuntimeMethod = vmRuntimeClass.getDeclaredMethod("currentActivityThread");
            getVMRuntimeMethod.setAccessible(true);
            // Invoking the static currentActivityThread with a null receiver returns the process's
            // ActivityThread. Its mHiddenApiWarningShown field is then set to true on that
            // instance.
            Object vmRuntime = getVMRuntimeMethod.invoke(null);
            Field mInitialApplication = vmRuntimeClass.getDeclaredField("mHiddenApiWarningShown");
            mInitialApplication.setAccessible(true);
            mInitialApplication.setBoolean(vmRuntime, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideSystemUi(Activity activity) {
        // The immersive flag exists only from API 19, so older devices are left unchanged.
        // Combined with HIDE_NAVIGATION, it keeps the navigation bar hidden until the user swipes
        // it in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); //隐藏虚拟导航
        }
    }

    /**
     * The buffer is created lazily, so this works before collectProperties has run. A missing
     * property appends the text "null".
     */
    public static String appendProperty(String description, String key) {
        if (info == null) {
            info = new StringBuffer();
        }
        info.append(description).append(":");
        info.append(System.getProperty(key)).append(" ");
        return info.toString();
    }

    private static boolean hasExecutePermission(String filePath) {
        java.lang.Process p = null;
        BufferedReader in = null;
        try {
            String cmd = "ls -l " + filePath;
            // Runs ls -l and checks the fourth character of the first output line, the owner
            // execute slot of a mode string such as "-rwsr-xr-x". An "s" or "x" there returns
            // true; any other character, a short or missing line, or an IOException returns false.
            p = Runtime.getRuntime().exec(cmd);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeAndDestroy(in, p);
        }
        return false;
    }

    /** Closes the command's output reader and ends its process; either may be null. */
    private static void closeAndDestroy(Closeable in, Process process) {
        if (in != null) {
            try {
                // A close failure is only printed, so the process below is still destroyed.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (process != null) {
            process.destroy();
        }
    }

    public static boolean isRooted() {
        String su = "/system/bin/su";
        // Each path counts only if it both exists and shows an owner-executable mode; only these
        // two fixed locations are checked.
        if ((new File(su).exists()) && hasExecutePermission(su)) {
            return true;
        }

        su = "/system/xbin/su";
        if ((new File(su).exists()) && hasExecutePermission(su)) {
            return true;
        }

        return false;
    }

    public static boolean isServiceRunning(String serviceClassName) {
        ActivityManager manager = (ActivityManager) AppUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 30 running services and compares fully qualified class names
        // exactly, so a short class name never matches.
        ArrayList<ActivityManager.RunningServiceInfo> runningServiceInfoList = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(30);
        for (int i = 0; i < runningServiceInfoList.size(); i++) {
            if (runningServiceInfoList.get(i).service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet(Context ctx) {
        // The mask keeps only the screen size bits. LARGE and the larger XLARGE pass the >= check;
        // NORMAL and SMALL do not.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 检查某个Activity是否在栈顶，即：是否是当前Activity */
    public static boolean isTopActivity(String activityClassName) {
        if (TextUtils.isEmpty(activityClassName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) AppUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first entry returned by getRunningTasks(1) is checked, comparing the full class
        // name of its top activity.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ActivityManager.RunningTaskInfo info = list.get(0);

            ComponentName cn = info.topActivity;
            return activityClassName.equals(cn.getClassName());
        }

        return false;
    }


    /**
     * synchronized makes all shell reads in this class run one at a time. The command runs only
     * when workdirectory is non-null; a null directory returns an empty string without starting a
     * process.
     */
    private static synchronized String runCommand(String[] command, String workdirectory) {
        String result = "";
        InputStream in = null;
        Process process = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            if (workdirectory != null) {
                builder.directory(new File(workdirectory));
                // stderr is merged into stdout, so any error text from the command appears in the
                // returned string.
                builder.redirectErrorStream(true);
                process = builder.start();

                in = process.getInputStream();
                byte[] re = new byte[1024];
                int len;
                while ((len = in.read(re)) != -1) {
                    // Output is read in 1024-byte chunks, each decoded with the platform default
                    // charset. If reading fails midway, the text gathered so far is returned.
                    result = result + new String(re, 0, len);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAndDestroy(in, process);
        }

        return result;
    }

    public static boolean hasSoftKeys(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if(id > 0){
            context.getResources().getBoolean(id);
        }
        boolean hasSoftwareKeys = false;
        try {
            // SystemProperties is reached by reflection. hasSoftwareKeys becomes true only when
            // qemu.hw.mainkeys is exactly "0"; any other value, an empty one, or a reflection
            // failure leaves it false.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get",String.class);
            String hasNav = (String)method.invoke(systemPropertiesClass,"qemu.hw.mainkeys");
            if(!"1".equals(hasNav) && "0".equals(hasNav)){
                hasSoftwareKeys = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  hasSoftwareKeys;
    }


    public static String getCpuInfo() {
        String[] arrayOfString = null;
        String cmd = "/system/bin/cat";
        String filePath = "/proc/cpuinfo";
        arrayOfString = new String[] {cmd, filePath};

        String path = "/system/bin/";
        String result = null;

        try {
            // runCommand catches its own exceptions, so a failed cat gives empty or partial text
            // rather than null.
            result = runCommand(arrayOfString, path);
            String ret = "result=" + result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String getDiskusage() {
        final String command = "/system/bin/df";
        final String arrays[] = { command };
        final String path = "/system/bin/";
        String result = null;
        try {

            // Same runCommand path as getCpuInfo, returning df's listing together with any error
            // output.
            result = runCommand(arrays, path);
            String ret = "result=" + result;
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return result;
    }

    public static String getNetCfg() {
        String[] arrays = null;
        final String command = "/system/bin/netcfg";

        arrays = new String[] { command };
        String result = null;

        final String path = "/system/bin/";

        try {

            result = runCommand(arrays, path);

        } catch (Exception ex) {
            String ret = "ex=" + ex.toString();
            result = null;
        }
        return result;
    }

    public static String getKernel_Version() {
        String[] arrayOfString = null;

        String cmd = "/system/bin/cat";
        String filePath = "/proc/version";

        arrayOfString = new String[] { cmd, filePath };

        String path = "system/bin/";

        String result = null;

        try {

            result = runCommand(arrayOfString, path);

        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    public static String formatFileSize(long size) {
        // Android's Formatter turns the byte count into short, locale-aware text with a size unit,
        // using the app context.
        return Formatter.formatFileSize(AppUtils.getAppContext(), size);
    }

    public static String getDeviceSummary() {
        StringBuilder buf = new StringBuilder();
        buf.append(Build.MODEL);
        // Produces "model,sdkInt,release", joined by commas with no spaces.
        buf.append(",").append(Build.VERSION.SDK_INT);
        buf.append(",").append(Build.VERSION.RELEASE);

        return buf.toString();
    }

    /**** 获取SD卡相关信息 ****/
    @SuppressWarnings("deprecation")
    public static long getExternalAvailableBytes() {
        String state = Environment.getExternalStorageState();
        long freebuff = 0;
        // Unmounted external storage reports 0. The block size and count are held as long before
        // multiplying, so 4096-byte blocks times 1,000,000 available blocks gives 4,096,000,000
        // without int overflow.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSize();
            long bCount = sf.getBlockCount();
            long availBlocks = sf.getAvailableBlocks();
            freebuff = (bSize * availBlocks);
        }
        return freebuff;
    }

    @SuppressWarnings("deprecation")
    public static long getExternalTotalBytes() {
        String state = Environment.getExternalStorageState();
        long totalbuff = 0;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSize();
            long bCount = sf.getBlockCount();
            long availBlocks = sf.getAvailableBlocks();
            // Total is block size times total block count, or 0 when external storage is not
            // mounted.
            totalbuff = (bSize * bCount);
        }
        return totalbuff;
    }

    @SuppressWarnings("deprecation")
    public static long getRootAvailableBytes() {
        // Measures the partition returned by getRootDirectory; no mount state check is made here.
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());
        long bSize = sf.getBlockSize();
        long bCount = sf.getBlockCount();
        long availBlocks = sf.getAvailableBlocks();
        return bSize * availBlocks;
    }

    @SuppressWarnings("deprecation")
    public static long getRootTotalBytes() {
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());
        long bSize = sf.getBlockSize();
        long bCount = sf.getBlockCount();
        long availBlocks = sf.getAvailableBlocks();
        return bSize * bCount;
    }
    public static String getBrand(){
        return Build.BRAND;
    }
    /**
     *
     * 返回手机当前软件版本号
     */
    @SuppressLint("MissingPermission")
    public static String getSoftwareVersion() {
        String softwareVersion = "";
        try {
            // 软件版本号
            TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The empty string is returned only when an exception is thrown; otherwise
            // TelephonyManager's value is passed through as is.
            softwareVersion = telephonyManager.getDeviceSoftwareVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return softwareVersion;
    }
    public static String getScreenInfo() {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        // Uses the app context's resource metrics, which cover the app's display area rather than
        // the full real screen that hasNavigationBar reads.
        DisplayMetrics dm = AppUtils.getAppContext().getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        float dens = dm.density;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        // All values are joined into a single line of labelled values separated by spaces.
        String imfo = "The absolute width: " + String.valueOf(width) + "pixels ";
        imfo += "The absolute heightin: " + String.valueOf(height) + "pixels ";
        imfo += "The logical density of the display. : " + String.valueOf(dens) + " ";
        imfo += "X dimension : " + String.valueOf(xdpi) + "pixels per inch ";
        imfo += "Y dimension : " + String.valueOf(ydpi) + "pixels per inch ";

        return imfo;
    }
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String Imeil = "";
        try {
            if (context != null) {
                TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyManager != null) {
                    // An empty string is returned for a null context, a missing TelephonyManager,
                    // or any exception thrown by getDeviceId.
                    Imeil = mTelephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Imeil;
    }
    public static String getMemoryDetails() throws NullPointerException {

        StringBuffer sb = new StringBuffer();
        ActivityManager activityManager = (ActivityManager) AppUtils.getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        sb.append(" Total Available Memory :");
        // Shifting right by 10 divides by 1024, and by 20 divides by 1,048,576: 2,147,483,648
        // bytes available prints 2097152k and 2048M.
        sb.append(info.availMem >> 10).append("k");

        sb.append(" Total Available Memory :");
        sb.append(info.availMem >> 20).append("M");

        sb.append(" In low memory situation:").append(info.lowMemory);


        String[] arrayOfString = null;

        String cmd = "/system/bin/cat";
        String filePath = "/proc/meminfo";

        arrayOfString = new String[] { cmd, filePath };

        String path = "/system/bin/";
        String result = null;

        try {
            // The /proc/meminfo text is appended after the summary. result stays null only if
            // runCommand throws, and then prints as "null".
            result = runCommand(arrayOfString, path);
        } catch (Exception e) {
            String ret = "ex=" + e.toString();
            result = null;
        }
        return sb.toString() + " " + result;
    }
    public static int getNavigationBarHeight() {
        return getSystemDimenPixelSize("navigation_bar_height");
    }
    public static int getStatusBarHeight(Context ctx) {
        return getSystemDimenPixelSize("status_bar_height");
    }
    /**
     * Reads the internal R$dimen field with the given name by reflection to get a resource id,
     * then resolves it to pixels through the app's resources. -1 signals any failure, such as an
     * unknown name, so it stays distinct from a real 0-pixel size.
     */
    public static int getSystemDimenPixelSize(String name) {
        int realSize = 0;

        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField(name).get(object).toString());
            realSize = AppUtils.getAppContext().getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            realSize = -1;
        }
        return realSize;
    }
    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    public static String getLanguage(){
        // Returns the language code of the default locale, for example "zh" or "en".
        return Locale.getDefault().getLanguage();
    }
    public static int getNetworkType(){
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns one of TelephonyManager's NETWORK_TYPE constants; unlike the other telephony
        // reads, this call has no try block.
        return tm.getNetworkType();
    }
    /**
     * 得到SIM卡序列号
     */
    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber() {
        String simSerialNumber = "";
        try{
            TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Empty string on exception; otherwise the manager's value is returned unchanged.
            simSerialNumber = telephonyManager.getSimSerialNumber();

        }catch (Exception e){
            e.printStackTrace();
        }
        return simSerialNumber;
    }

    public static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) AppUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        // Always returns a non-null MemoryInfo. If the service is unavailable, its fields are left
        // unfilled.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }

        return memoryInfo;
    }

    public static String getAvailableMemoryText() {
        return formatFileSize(getMemoryInfo().availMem);
    }

    /**
     * 判断设备是否缺少实体返回键或Home键
     */
    public boolean lacksHardwareKeys() {
        // True when either the Back or the Home key is missing from the device's key map.
        boolean lacksBack = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean lacksHome = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return lacksBack || lacksHome;
    }
}
