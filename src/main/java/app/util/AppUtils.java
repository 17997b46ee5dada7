/*
 * Static helpers that reach the running application through App.getInstance for resources, unit
 * conversion, main-thread posting and system screens (store page, settings, APK install). They
 * build file paths under folders from AppDirectories and keep identifiers, the push token, a saved
 * version and folder modification times in shared preferences through SharedPrefsUtils. Paths
 * nest: getStorageDirPath is the base for the common, Subject, item and audio paths. Each folder
 * check compares a folder's current lastModified with a value stored earlier by saveLastModified
 * under the exact same path string. Methods that read App.getInstance need that instance to exist
 * first.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gardavio.eng100.base.app.App;
import com.umeng.message.PushAgent;
import com.gardavio.eng100.base.R;

import app.config.AppDirectories;
import app.config.PrefKeys;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AppUtils {

	/**
	 * Returns a new random UUID on each call; nothing is stored.
	 */
	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/** 根据 Build 信息生成伪设备标识 */
	public static String buildDeviceId() {
		// Each Build field adds the last decimal digit of its length, so the result is "35" plus
		// 13 digits; for example, a MODEL of 7 characters adds 7 and a BOARD of 12 characters adds
		// 2.
		String m_szDevIDShort = "35"
				+ (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);
		String serial = null;
		try {
			// SERIAL is read by reflection; a missing field, a failed access or a null value
			// (toString on null throws) all go to the catch branch.
			serial = android.os.Build.class
					.getField("SERIAL").get(null)
					.toString();
			// The two int hash codes are widened to long and become the high and low halves of the
			// UUID, so the same Build values and serial give the same string on every call.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
					.toString();

		} catch (Exception exception) {
			// The low half is a fixed constant here, so devices with the same Build digit string
			// get the same id on this path.
			return new UUID(m_szDevIDShort.hashCode(), -905839116)
					.toString();
		}
	}

	/** 获取头像的path */
	public static String getHeaderImagePath(String fileName) {
		// For example, fileName "abc" gives IMAGE_DIR_PATH + "/abc_header.jpeg" where the
		// separator is "/"; a null fileName throws before any path is built.
		String result = AppDirectories.IMAGE_DIR_PATH
				.concat(File.separator)
				.concat(fileName.concat("_header.jpeg"));
		return result;
	}

	public static void openMarket(Activity act) {
		// The market: URI names this app's own package, taken from the application context.
		Uri uri = Uri.parse("market://details?id="
				+ getAppContext().getPackageName());// 要跳转的app包名;
		Intent in = new Intent(Intent.ACTION_VIEW, uri);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no installed app handles market URIs, the exception is logged and no screen opens.
		try {
			act.startActivity(in);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void openWirelessSettings(Activity activity) {
		// There is no catch here, so an ActivityNotFoundException reaches the caller.
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(intent);
	}

	public static void openAppDetails(Activity activity) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The SDK level decides between the public details action with a package: URI and the
		// explicit Settings component used on older releases.
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", activity.getPackageName(),
					null);
			intent.setData(uri);
		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.setting.InstalledAppDetails");
			// The older screen reads the package name from this extra rather than from the intent
			// data.
			intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
		}
		activity.startActivity(intent);
	}

	/**
	 * 安装
	 * 
	 * @param context
	 * @param apkPath
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The read grant lets the installer open the content URI built below.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// 设置intent的data和Type属性。
		File file = new File(apkPath);
		// When the file does not exist, the method returns without starting anything.
		if(file.exists()) {
			if (android.os.Build.VERSION.SDK_INT >= 24) {// 7.0
				Uri contentUri = FileProvider.getUriForFile(context,
						"com.gardavio.eng100.teacher", file);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.parse("file://" + apkPath),
						"application/vnd.android.package-archive");
			}
			// 跳转
			context.startActivity(intent);
		}
	}

	/** 判断之前保存的版本是否比该版本新 */
	public static boolean isSavedVersionNewer(String version) {

		// The version is read from the same preference file and key that saveUpdateVersion writes
		// and getSavedVersion reads.
		String savedVersion = SharedPrefsUtils.getStringPreference(
				PrefKeys.ENG100_CACHE_DIR,
				PrefKeys.ALERT_AGREEMENT_VERSION);
		// A null or empty saved value returns true, so a first run counts as the saved version
		// being newer.
		if (TextUtils.isEmpty(savedVersion)) {
			return true;
		} else {
			// Every lowercase and uppercase "v" is removed from both strings; "v1.2" becomes
			// "1.2", and isVersionGreater(saved, given) then decides.
			String a = savedVersion.replace("v", "").replace("V", "");
			String b = version.replace("v", "").replace("V", "");
			boolean isGreater = isVersionGreater(a, b);
			return isGreater;
		}
	}

	/** 两个字符串都非空且相等 */
	public static boolean isEqualNotEmpty(String first, String second) {
		// Returns false when either value is null or empty, even if both are empty.
		return !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second) && first.equals(second);
	}

	/** The main-thread handler. */
	public static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * getApp and getAppContext return the same App instance under different types.
	 */
	public static Application getApp() {
		return App.getInstance();
	}

	public static Context getAppContext() {
		return App.getInstance();
	}

	public static Handler getMainHandler() {
		// The handler from App is preferred when it is non-null; otherwise the field bound to the
		// main looper is used.
		return App.getMainHandler() != null ? App.getMainHandler() : handler;
	}

	public static void runOnUiThread(Runnable runnable) {
		// On the main thread the runnable runs before this method returns; from any other thread
		// it is queued and may run after the caller has moved on.
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			getMainHandler().post(runnable);
	}

	public static int getColor(int colorRes) {
		return ContextCompat.getColor(getAppContext(), colorRes);
	}

	public static int getDimensionPixelSize(int dimenRes) {
		return getAppContext().getResources().getDimensionPixelSize(dimenRes);
	}

	public static float getDimension(int dimenRes) {
		return getAppContext().getResources().getDimension(dimenRes);
	}

	public static Drawable getDrawable(int drawableRes) {
		return ContextCompat.getDrawable(getAppContext(), drawableRes);
	}

	public static String getString(int stringRes) {
		return getAppContext().getString(stringRes);
	}

	public static String[] getStringArray(int arrayRes) {
		return getAppContext().getResources().getStringArray(arrayRes);
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
		return (int) (dp * getAppContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float pxToDp(float px) {
		// No rounding is done; the float result may be fractional.
		return px / getAppContext().getResources().getDisplayMetrics().density;
	}

	public static float spToPx(float sp) {
		// scaledDensity includes the user's font-size setting, so the result changes with that
		// setting.
		return sp * getAppContext().getResources().getDisplayMetrics().scaledDensity;
	}

	public static float pxToSp(float px) {
		return px / getAppContext().getResources().getDisplayMetrics().scaledDensity;
	}

	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when the platform has no such dimension, and DeviceInfo is used
		// instead.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : DeviceInfo.getStatusBarHeight(context);
	}

	public static void setInputFilter(EditText editText) {
		// setFilters replaces the whole filter array, so any filter set earlier, such as a length
		// limit, is dropped.
		editText.setFilters(new InputFilter[]{TextInputFilters.createInvalidCharFilter(),
				TextInputFilters.createEmojiFilter()});
	}

	public static void logToFile(String fileName, String msg) {
		// The log folder and file name are joined with a literal "/" and written through
		// FileUtils.writeGbkFile.
		FileUtils.writeGbkFile(AppDirectories.LOG_DIR_PATH + "/" + fileName,
				msg);
	}

	/** 检测手机中的SD卡容量是否足够 : 20兆是否足够下载 */
	public static boolean hasEnoughStorage(String path) {
		long availableBytes = getAvailableBytes(path);
		// Bytes are turned into MiB; 20,971,520 bytes is exactly 20.0 and counts as enough.
		double v = availableBytes / 1024.0 / 1024.0;
		Object o = String.valueOf(v);

		// The test is "20 MiB or more", so only values below 20 return false.
		boolean hasEnoughStorage = !(v < 20);
		if (!hasEnoughStorage) {
			return false;
		}
		return true;
	}

	public static void saveUpdateVersion(String version) {
		// Writes the key that isSavedVersionNewer and getSavedVersion read.
		SharedPrefsUtils.putStringPreference(
				PrefKeys.ENG100_CACHE_DIR,
				PrefKeys.ALERT_AGREEMENT_VERSION, version);
	}

	/**
	 * 判断 version1 是否大于 vesion2 （结 合是否大于这个判断 
	 * ，需要保证 vesion1 和vesion2 同为数字类型，否则报错，如果小于 
	 * vesion2，返回 false）
	 */
	public static boolean isVersionGreater(String version1, String vesion2) {
		if (TextUtils.equals(version1, "") || TextUtils.equals(vesion2, "")) {
			return false;
		}
		// Parts are split on literal dots, and each part must parse as an int or a
		// NumberFormatException reaches the caller.
		String[] version1array = version1.split("\\.");
		String[] version2array = vesion2.split("\\.");
		// With equal part counts the first differing part decides; "1.2.3" against "1.2.4" returns
		// false at the third part, and fully equal versions fall through to false.
		if (version1array.length == version2array.length) {// 数组长度相同
			for (int index = 0; index < version1array.length; index++) {
				int i = Integer.parseInt(version1array[index]);
				int i1 = Integer.parseInt(version2array[index]);
				if (i > i1) {
					return true;
				} else if (i < i1) {
					return false;
				} else if (i == i1) {
					int tmp1 = Integer.parseInt(version1array[index]);
					int tmp2 = Integer.parseInt(version2array[index]);
				}
			}
		} else if (version1array.length > version2array.length) {// 1>2
			for (int index = 0; index < version2array.length; index++) {
				int i = Integer.parseInt(version1array[index]);
				int i1 = Integer.parseInt(version2array[index]);
				if (i > i1) {
					return true;
				} else if (i < i1) {
					return false;
				} else if (i == i1
						&& version2array.length != 1
						&& (index == version2array.length - 1)) {
					for (int indexOfVersion1 = index + 1; indexOfVersion1 < version1array.length; indexOfVersion1++) {
						int intV = Integer.parseInt(version1array[indexOfVersion1]);
						if (intV != 0) {
							return true;
						}
						if (indexOfVersion1 == version1array.length - 1) {
							return false;
						}
					}
					return true;
				}
			}
		} else if (version1array.length < version2array.length) {// 1<2
			// When version1 has fewer parts and they all match, the result is false; "1.2" against
			// "1.2.5" and against "1.2.0" both give false.
			for (int index = 0; index < version1array.length; index++) {
				int i = Integer.parseInt(version1array[index]);
				int i1 = Integer.parseInt(version2array[index]);
				if (i > i1) {
					return true;
				} else if (i < i1) {
					return false;
				} else if (i == i1
						&& version1array.length != 1
						&& (index == version1array.length - 1)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return false;

	}

	/** 获取之前存的“最新版本号”,以便比较 */
	public static String getSavedVersion() {
		// Returns null or empty when saveUpdateVersion has never been called.
		return SharedPrefsUtils.getStringPreference(
				PrefKeys.ENG100_CACHE_DIR,
				PrefKeys.ALERT_AGREEMENT_VERSION);
	}

	public static String getAppName() {
		// The label is the application label from the manifest, resolved through the package
		// manager.
		return getAppContext().getApplicationInfo()
				.loadLabel(getAppContext().getPackageManager()).toString();
	}

	/**
	 * 获取上传文件夹下该用户的路径
	 * 
	 * @param uuid
	 * @return
	 */
	public static String getStorageDirPath(String uuid) {
		// For example, uuid "u1" gives LISTEN_UPLOAD_PATH + "/u1"; the common, Subject and audio
		// paths below all start here.
		String result = AppDirectories.LISTEN_UPLOAD_PATH
				.concat(File.separator).concat(uuid);
		return result;
	}

	/** 读取 UMENG_CHANNEL 渠道名 */
	public static String getChannelName(Context context) {
		// Returns null when the context is null, when the app has no meta-data, or when the
		// package lookup fails.
		if (context == null) {
			return null;
		}
		String channelName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						// String.valueOf turns a missing key's null into the text "null", and a
						// numeric meta-data value into its decimal text.
						channelName = String.valueOf(applicationInfo.metaData.get("UMENG_CHANNEL"));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}

	/**
	 * 班级编号解析为年纪，班级
	 * @param classCode 班级编号
	 */
	public static String getGradeFromCode(String classCode) {
		String grade_name = "";// 高一 高二 高三
		String className = "";// 班级 如：（1） （12）

		// Only the last four characters are used: two for the grade and two for the class, so
		// "20190112" gives "01" and "12". A code shorter than four characters throws.
		String substring = classCode.substring(classCode.length() - 4, classCode.length());
		String grade = substring.substring(0, substring.length() - 2);
		className = substring.substring(grade.length(), substring.length());

		// Only "01", "02" and "03" name a grade; any other pair leaves the grade empty, so the
		// result is just the bracketed class.
		switch (grade) {
			case "01" :// 高一
				grade_name = "高一";
				break;
			case "02" :// 高二
				grade_name = "高二";
				break;
			case "03" :// 高三
				grade_name = "高三";
				break;
			default :
				break;
		}

		// Only one leading zero is removed: "03" becomes "(3)", and "00" becomes "(0)".
		if (className.startsWith("0")) {// 移除班级编号前面的 0 如：01 --> 1
			className = className.substring(1, className.length());
		}
		className = "(" + className + ")";
		return grade_name.concat(className);
	}

	/**
	 * 获取教师上传公用文件的路径
	 */
	public static String getCommonDir(String uuid) {
		// For example, uuid "u1" gives ".../u1/common" with no trailing separator; that form is
		// the preference key used by isCommonDirModified.
		String result = getStorageDirPath(uuid).concat(
				File.separator).concat("common");
		return result;
	}

	public static String getCommonDirWithSeparator(String uuid) {
		String result = getCommonDir(uuid).concat(File.separator);
		return result;
	}

	/**
	 * 教师 headImg 占位 图片的获取。
	 */
	@DrawableRes
	public static int getDefaultHeadRes(int gender) {
		int defRes;
		// Only 0 selects the girl placeholder; every other value, including unknown ones, selects
		// the boy placeholder.
		if (gender == 0) { // 女生
			defRes = R.mipmap.girl_head;
		} else {
			defRes = R.mipmap.boy_head;
		}
		return defRes;
	}

	/**
	 * 若已存在则取存入SharedPref ,否则，获取友盟的 token<成功后同时保存到SharedPref>
	 * 
	 * @return 用于推送用户的 DeviceToken
	 */
	public static String getPushToken() {
		// The token stored in preferences wins; only when it is null or empty is PushAgent asked
		// for its registration id.
		String pushToken = SharedPrefsUtils.getStringPreference(
				PrefKeys.SYSTEM_SHARED_NAME,
				PrefKeys.DEVICE_TOKEN_KEY);
		if (TextUtils.isEmpty(pushToken)) {
			PushAgent pushAgent = getPushAgent();
			String deviceToken = pushAgent.getRegistrationId();
			// Only a non-empty id is stored, so an empty result is returned as is and the next
			// call asks PushAgent again.
			if (!TextUtils.isEmpty(deviceToken)) {
				SharedPrefsUtils
						.putStringPreference(
								PrefKeys.SYSTEM_SHARED_NAME,
								PrefKeys.DEVICE_TOKEN_KEY,
								deviceToken);
				return deviceToken;
			}
			return deviceToken;
		} else {
			return pushToken;
		}

	}

	/** 用于apk路径，渠道为num */
	public static String getApkFileName(String remoteVersion, String channel) {
		// Version "2.1.0" with channel "7" gives the fixed prefix followed by "2.1.0.7.apk".
		String result = "eng100-teacher-".concat(remoteVersion).concat(".")
				.concat(channel).concat(".apk");
		return result;
	}

	public static String getApkDir() {
		// The trailing separator lets getApkPath append the file name directly.
		String result = AppDirectories.APK_DIR_PATH
				.concat(File.separator);
		return result;
	}

	/** 用于apk路径，渠道为string */
	public static String getApkPath(String remoteVersion, String strChannel) {
		String apkName = getApkFileName(remoteVersion, strChannel);
		String apkDir = getApkDir();
		String apkPath = apkDir.concat(apkName);
		return apkPath;
	}

	public static String getPackageFileName(String remoteVersion, String strChannel) {
		// Same naming as getApkFileName but with a ".wh" extension.
		String result = "eng100-teacher-".concat(remoteVersion).concat(".")
				.concat(strChannel).concat(".wh");
		return result;
	}

	/**
	 * IMEI
	 * 手机唯一标识的获取，先读本地缓存，没有则重新获取
	 */
	public static String getDeviceIdentifier() {
		// 读取本地,没有则获取
		String imeiId = SharedPrefsUtils.getStringPreference(
				PrefKeys.SYSTEM_SHARED_NAME, PrefKeys.IMEI_ID_KEY);
		// A cached id is returned first; a non-empty id from DeviceInfo is stored before being
		// returned.
		if (TextUtils.isEmpty(imeiId)) {
			String deviceId = DeviceInfo.getDeviceId(getAppContext());
			if (!TextUtils.isEmpty(deviceId)) {
				SharedPrefsUtils.putStringPreference(
						PrefKeys.SYSTEM_SHARED_NAME,
						PrefKeys.IMEI_ID_KEY, deviceId);
				return deviceId;
			} else {
				//获取为空，生成自己一份数据
				return buildDeviceId();
			}
		} else {
			return imeiId;
		}

	}

	/**
	 * UP id
	 */
	public static String loadDeviceId() {
		// 读取公用配置SP,没有则生成
		String uPid = SharedPrefsUtils.getStringPreference(
				PrefKeys.SYSTEM_SHARED_NAME, PrefKeys.UP_ID_KEY);

		// buildDeviceId always returns a UUID string, so the id is stored on the first call and
		// later calls read it back.
		if (TextUtils.isEmpty(uPid)) {
			uPid = AppUtils.buildDeviceId();
			if (!TextUtils.isEmpty(uPid)) {
				SharedPrefsUtils.putStringPreference(
						PrefKeys.SYSTEM_SHARED_NAME,
						PrefKeys.UP_ID_KEY, uPid);
			}
		}
		return uPid;
	}

	/**
	 * 检测未开启网络时的提示
	 */
	public static String getNoNetworkPrompt() {
		// Reads the localized prompt from string resources through the application context.
		return getString(R.string.NoNetWorkPrompt);
	}

	/**
	 * 在音频文件夹下的音频文件路径
	 */
	public static String getAudioPath(String uuid, String audioId) {
		// Audio files sit directly in the user folder: uuid "u1" and id "a7" give ".../u1/a7.mp3".
		String result = getStorageDirPath(uuid).concat(File
				.separator).concat(audioId.concat(".mp3"));
		return result;
	}

	/**
	 * 获取当前应用的 PackageInfo，获取失败返回 null
	 */
	public static PackageInfo getPackageInfo() {
		PackageManager pm = getAppContext().getPackageManager();
		PackageInfo info = null;
		try {
			// Flags 0 ask for the basic package fields only; on NameNotFoundException the error is
			// logged and null is returned.
			info = pm.getPackageInfo(getAppContext()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * pushAgent 获取的公共方法
	 */
	public static PushAgent getPushAgent() {
		// Each call asks PushAgent.getInstance with the application context.
		PushAgent pushAgent = PushAgent.getInstance(getAppContext());
		return pushAgent;
	}

	/** 获取存在 目录下的具体文件夹名 */
	public static String getSubjectItemPath(String parentName, String itemName) {
		// getSubjectDir already ends with a separator, so the item name is appended directly:
		// ".../u1/Subject/item".
		String result = getSubjectDir(parentName).concat(itemName);
		return result;
	}


	/**  用于试题文件夹下面的文件夹的 【*文件夹名】 */
	public static String getSubjectItemDir(String parentName, String itemName) {
		// The extra trailing separator lets callers append child names directly.
		String result = getSubjectItemPath(parentName, itemName).concat(
				File.separator);
		return result;
	}

	/**  用于获取手机磁盘可用空间 */
	public static long getAvailableBytes(String path) {
		StatFs sf = new StatFs(path);
		long blockSize;
		long availCount;
		long size;
		// From API 18 the long getters are used; on older levels the int results are widened on
		// assignment, so the product is computed in long and cannot overflow int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availCount = sf.getAvailableBlocksLong();
			blockSize = sf.getBlockSizeLong();
			size = availCount * blockSize;
		} else {
			availCount = sf.getAvailableBlocks();
			blockSize = sf.getBlockSize();
			size = availCount * blockSize;
		}
		String.valueOf(size);
		return size;
	}

	/**
	 * 获取 Subject 文件夹
	 * @param parentName
	 * @return
	 */
	public static String getSubjectDir(String parentName) {
		// For example, parentName "u1" gives ".../u1/Subject/" with a trailing separator.
		String result = getStorageDirPath(parentName)
				.concat(File.separator)
				.concat("Subject")
				.concat(File.separator);
		return result;
	}

	/**  SharedPre 本地存储的取出 ， 检测 saveLastModified 保存值 */
	public static boolean isLastModifiedSame(String path, long lastModified) {
		// A path never saved reads back as 0, which does not match an existing folder's
		// modification time.
		long savedLastModified = getSavedLastModified(path);
		String aa = "isLastModifySame：修改时间的地址："
				.concat(path).concat("查看修改时间：").concat(String.valueOf(savedLastModified));
		return lastModified == savedLastModified;
	}


	/**  检测试题目录的修改时间是否与保存值相同 */
	public static boolean isQuestionDirModified(String parentName, String itemName) {
		// The item path has no trailing separator and must match the key passed to
		// saveLastModified for the check to succeed.
		String questionDirPath = getSubjectItemPath(parentName,
				itemName);
		File file = new File(questionDirPath);
		long lastModify = 0;
		// A folder that does not exist gives false, the same result as a changed folder.
		boolean result = false;
		if (file.exists()) {
			lastModify = file.lastModified();
			String aa = "isQuestionDirLastModifySame"
					.concat("：获取时间的地址：").concat(questionDirPath)
					.concat("，修改时间：").concat(String.valueOf(lastModify));
			result = isLastModifiedSame(questionDirPath, lastModify);
		}

		return result;
	}

	/**
	 * 手机用户试题文件查询 - MD5检测前置操作
	 */
	public static boolean checkQuestionDir(String parentName, String itemName) {
		// Returns true only when the folder exists and its current modification time equals the
		// stored one.
		boolean modifiedSame = isQuestionDirModified(parentName, itemName);
		return modifiedSame;
	}

	/**
	 * 检测用户公用目录
	 */
	public static boolean checkCommonDir(String uuid) {
		// Returns true only when the common folder exists and its modification time matches the
		// stored value.
		boolean modifiedSame = isCommonDirModified(uuid);
		return modifiedSame;
	}

	/**
	 * 检测用户公用目录的修改时间是否与保存值相同
	 */
	public static boolean isCommonDirModified(String uuid) {
		// The key is the common path without a trailing separator, as built by getCommonDir.
		String questionDirPath = getCommonDir(uuid);
		File file = new File(questionDirPath);
		long lastModify = 0;
		boolean result = false;
		if (file.exists()) {
			lastModify = file.lastModified();
			String aa = "isCommonDirLastModifySame"
					.concat("：修改时间的地址：").concat(questionDirPath)
					.concat("获取修改时间：").concat(String.valueOf(lastModify));
			result = isLastModifiedSame(questionDirPath, lastModify);
		}

		return result;
	}

	/**
	 * 存入本地文件夹的最新修改时间
	 */
	public static void saveLastModified (String key, long modified){
		// All folder times share one preference file, keyed by the exact path string, so saves and
		// checks must use the same path form.
		SharedPrefsUtils.putLongPreference (
				PrefKeys.AUDIO_DIR_MODIFY_TIME, key, modified);
	}

	/**
	 * 获取 本地文件夹的 最新修改时间
	 * 使用在 isLastModifiedSame 方法中
	 */
	public static long getSavedLastModified (String key){
		// The default of 0 marks a path that has never been saved.
		return SharedPrefsUtils.getLongPreference (PrefKeys.AUDIO_DIR_MODIFY_TIME, key, 0L);
	}

	/**
	 * 保存头像图片
	 */
	public static void saveHeaderImage(Bitmap bitmap, String fileName) {
		// The target path comes from getHeaderImagePath, so the file lands in the image folder as
		// "<fileName>_header.jpeg".
		String filePath = AppUtils.getHeaderImagePath(fileName);
		File headFile = new File(filePath);
		File parentDir = headFile.getParentFile();
		// The image folder is created when missing; the result of mkdirs is not checked.
		if (!parentDir.exists()) {
			parentDir.mkdirs(); // 创建文件夹
		}
		try {
			if (headFile.exists()) {
				FileUtils
						.deleteFile(headFile.getName());
			}
			// An IOException from writing the bitmap is logged and not passed to the caller.
			FileUtils.saveBitmap(bitmap, headFile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 屏幕亮度恢复 */
	public static void restoreOrientation(Activity mActivity) {
		//获取缓存中护眼模式的状态
		boolean isEyeShieldOpen = SharedPrefsUtils.getBooleanPreference(
				PrefKeys.SETTINGS_CACHE,
				PrefKeys.EYE_SHIELD_OPEN_STATUS, false);
		//获取系统亮度
		int systemLight = BrightnessUtil.getSystemBrightness(mActivity);
		//缓存中是开着的话,获取缓存中的优先级较高
		if (isEyeShieldOpen) {
			// When eye-shield mode is stored as on, its saved brightness wins, falling back to the
			// system brightness when none is saved; an unset flag counts as off.
			int lockScreen_value = SharedPrefsUtils.getIntPreference(
					PrefKeys.SETTINGS_CACHE,
					PrefKeys.EYE_SHIELD_LIGHT_VALUE, systemLight);
			BrightnessUtil.setWindowBrightness(mActivity, lockScreen_value);
		} else {
			// With eye-shield off, the window brightness is set back to the current system
			// brightness.
			BrightnessUtil.setWindowBrightness(mActivity, systemLight);
		}
	}

}
