/*
 * Shows a rationale dialog before asking for Android runtime permissions through RxPermissions.
 * After a denial it either shows a dialog that leads to the app's settings page or reports through
 * PermissionCallback. A type number from 1 to 7 selects both texts: the rationale shown before the
 * prompt and the longer settings message shown after a denial. Each denied permission's name is
 * written as a boolean preference under PrefKeys.ENG100_CACHE_DIR; requestMissingPermissions skips
 * names stored as true, and requestPermissions stores false. Each prompt's subscription is kept in
 * pendingRequests by activity until cancelPermissionRequest disposes and removes it.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.config.PrefKeys;
import app.ui.dialog.PermissionAboveDialog;
import app.ui.dialog.PermissionBehindDialog;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.Refreshable;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Permission helper
 */
public final class PermissionHelper {

    /**
     * requestPermissions reports a denial by showing the settings dialog and never calls onDenied.
     * requestMissingPermissions calls onDenied after a denied prompt, and also when it asks for
     * nothing because a permission is flagged; with every permission already granted and none
     * flagged it calls onSuccess.
     */
    public interface PermissionCallback {
        void onSuccess();

        void onDenied();
    }

    // type: 1 camera avatar, 2 album avatar, 3 phone state, 4 listening/speaking recording,
    // 5 word speech evaluation, 6 calendar reminder, 7 app update
    public static String getSettingsMessage(int type) {
        // Any type outside 1 to 7 keeps this initial value.
        String permsMsgSetting = "";

        if (type == 1) {
            permsMsgSetting = settingsPromptGroup1;
        } else if (type == 2) {
            permsMsgSetting = settingsPromptGroup2;
        } else if (type == 3) {
            permsMsgSetting = settingsPromptGroup3;
        } else if (type == 4) {
            permsMsgSetting = settingsPromptGroup4;
        } else if (type == 5) {
            permsMsgSetting = settingsPromptGroup5;
        } else if (type == 6) {
            permsMsgSetting = settingsPromptGroup6;
        } else if (type == 7) {
            permsMsgSetting = settingsPromptGroup7;
        }

        return permsMsgSetting;
    }

    /**
     * Uses the same type numbering as getSettingsMessage. The shorter text it returns goes
     * into the dialog shown before any permission is requested.
     */
    private static String resolveRationaleMessage(int type){
        String permsMsgRationale = "";
        if (type == 1) {
            permsMsgRationale = rationaleGroup1;
        } else if (type == 2) {
            permsMsgRationale = rationaleGroup2;
        } else if (type == 3) {
            permsMsgRationale = rationaleGroup3;
        } else if (type == 4) {
            permsMsgRationale = rationaleGroup4;
        } else if (type == 5) {
            permsMsgRationale = rationaleGroup5;
        } else if (type == 6) {
            permsMsgRationale = rationaleGroup6;
        } else if (type == 7) {
            permsMsgRationale = rationaleGroup7;
        }

        return permsMsgRationale;
    }

    /**
     * Holds one subscription per activity. A later request for the same activity replaces the
     * stored entry, so cancelPermissionRequest reaches only the latest one. Entries hold the
     * activity until removed.
     */
    public static Map<Activity, Disposable> pendingRequests = new ConcurrentHashMap<>();
    /**
     * These texts are static and not final, so other code can replace them at runtime. The
     * settings prompts below were built from the values present at class initialization and do not
     * follow later changes.
     */
    public static String rationaleGroup1 = "听力百分百\"相机设置头像功能\"需要您允许存储权限和相机权限才能使用。";
    public static String rationaleGroup2 = "听力百分百\"相册设置头像功能\"需要您允许存储权限才能使用。";
    public static String rationaleGroup3 = "听力百分百\"登录/注册功能\"需要允许电话权限获取设备唯一标识码，禁止不影响登录/注册功能。";
    public static String rationaleGroup4 = "听力百分百\"答听说题目\"需要允许录音/麦克风权限才能使用。";
    public static String rationaleGroup5 = "听力百分百\"单词语音评测\"需要允许录音/麦克风权限才能使用。";
    public static String rationaleGroup6 = "听力百分百\"日历学习提醒\"需要允许日历权限才能使用。";
    public static String rationaleGroup7 = "听力百分百\"更新应用\"需要允许存储权限才能使用。";

    /**
     * Each settings prompt is its rationale with a sentence appended that tells the user to tap
     * the grant button and enable the named permission. These lines must stay below the rationale
     * fields: static fields initialize in textual order, and if moved above they would concatenate
     * null into the text.
     */
    public static String settingsPromptGroup1 = rationaleGroup1 + "请点击\"去授权\"并设置存储和相机权限。";
    public static String settingsPromptGroup2 = rationaleGroup2 + "请点击\"去授权\"并设置存储权限。";
    public static String settingsPromptGroup3 = rationaleGroup3 + "请点击\"去授权\"并设置电话权限。";
    public static String settingsPromptGroup4 = rationaleGroup4 + "请点击\"去授权\"并设置录音/麦克风权限。";
    public static String settingsPromptGroup5 = rationaleGroup5 + "请点击\"去授权\"并设置录音/麦克风权限。";
    public static String settingsPromptGroup6 = rationaleGroup6 + "请点击\"去授权\"并设置日历权限。";
    public static String settingsPromptGroup7 = rationaleGroup7 + "请点击\"去授权\"并设置存储权限。";

    /**
     * Adds the settings dialog with the message under the "Content" argument.
     * commitAllowingStateLoss lets this run even after the activity has saved its state, at the
     * cost that the dialog can be dropped on restore.
     */
    public static void showPermissionDialog(FragmentActivity activity, String content) {
        androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        PermissionBehindDialog df = new PermissionBehindDialog();
        Bundle args = new Bundle();
        args.putString("Content", content);
        df.setArguments(args);
        ft.add(df, "permissionsDialog");
        ft.setTransition(4097);
        ft.commitAllowingStateLoss();

        // When the dialog calls onStart on this listener, the app's details page in system
        // settings opens so the user can grant permissions by hand. onStop does nothing.
        df.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStart() {
                AppUtils.openAppDetails(activity);
            }

            @Override
            public void onStop() {

            }
        });
    }

    /**
     * Checks every permission first. Once one is missing the flag stays true, and short-circuiting
     * skips the remaining checks. With none missing, or with an empty list, onSuccess runs at once
     * and no dialog appears.
     */
    public static void requestPermissions(FragmentActivity activity, int type, PermissionCallback callback, String... permissions) {
        boolean notAllGranted = false;
        for (String perm : permissions) {
            if (notAllGranted || androidx.core.content.ContextCompat.checkSelfPermission(AppUtils.getAppContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                notAllGranted = true;
            }
        }

        if (notAllGranted){
            androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            PermissionAboveDialog df = new PermissionAboveDialog();
            Bundle args = new Bundle();
            args.putString("Content", resolveRationaleMessage(type));
            df.setArguments(args);
            ft.add(df, "permissionsDialog");
            ft.setTransition(4097);
            ft.commitAllowingStateLoss();

            // The system prompt is requested only from onRefresh of the rationale dialog; if that
            // is never called, the callback never runs.
            df.setOnActionEventListener(new Refreshable() {
                @Override
                public void onRefresh() {
                    com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(activity);
                    List<String> permissionGranted = new ArrayList<>();
                    List<String> permissionResponded = new ArrayList<>();

                    // requestEach emits one result per name. Trace two names, the first granted
                    // and the second denied: after the first, granted and responded are both 1, so
                    // nothing happens; after the second, responded is 2, so the settings dialog
                    // opens. If both are granted, granted reaches 2 and onSuccess runs.
                    Disposable disposable = rxPermissions.requestEach(permissions)
                            .subscribe(permission -> {
                                permissionResponded.add(permission.name);
                                if (permission.granted) {
                                    // the permission is granted
                                    permissionGranted.add(permission.name);
                                    if (permissionGranted.size() == permissions.length) {
                                        if (callback != null)
                                            callback.onSuccess();
                                    } else if (permissionResponded.size() == permissions.length) {
                                        showPermissionDialog(activity, getSettingsMessage(type));
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    String msg = permission.name + " is denied. More info should be provided.";
                                    // Stores false for the denied name. requestMissingPermissions
                                    // treats false as not flagged, so it will still ask for that
                                    // permission.
                                    SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, permission.name, false);
                                    // The settings dialog appears once every result is in and at
                                    // least one of them was a denial.
                                    if (permissionResponded.size() == permissions.length) {
                                        showPermissionDialog(activity, getSettingsMessage(type));
                                    }
                                } else {
                                    String msg = permission.name + " is denied.";
                                    SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, permission.name, false);
                                    if (permissionResponded.size() == permissions.length) {
                                        showPermissionDialog(activity, getSettingsMessage(type));
                                    }
                                }
                            });
                    pendingRequests.put(activity, disposable);

                }
            });
        } else {
            if (callback != null)
                callback.onSuccess();
        }
    }

    /**
     * Only names whose stored preference is not true are considered, and the granted check runs on
     * those alone, so a flagged permission never triggers the dialog even when it is missing.
     * Example: with A flagged and B unflagged and missing, toRequest is [B] and the rationale
     * dialog shows.
     */
    public static void requestMissingPermissions(FragmentActivity activity, int type, PermissionCallback callback, String... permissions) {
        // Created before the dialog and captured by the listener below, unlike requestPermissions,
        // which creates it inside onRefresh.
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(activity);

        List<String> permissionsArray = Arrays.asList(permissions);
        boolean notAllGranted = false;
        List<String> toRequest = new ArrayList<>();
        for (String permission : permissionsArray) {
            if (!SharedPrefsUtils.getBooleanPreference(PrefKeys.ENG100_CACHE_DIR, permission, false)) { // 本地缓存其中有权限未授予也进行请求
                toRequest.add(permission);
                if (notAllGranted || androidx.core.content.ContextCompat.checkSelfPermission(AppUtils.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    notAllGranted = true;
                }
            }
        }

        // toRequest can hold names already granted. They are requested too, come back granted at
        // once, and count toward the totals below.
        if (toRequest.size() > 0 && notAllGranted) {
            androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            PermissionAboveDialog df = new PermissionAboveDialog();
            Bundle args = new Bundle();
            args.putString("Content", resolveRationaleMessage(type));
            df.setArguments(args);
            ft.add(df, "permissionsDialog");
            ft.setTransition(4097);
            ft.commitAllowingStateLoss();

            df.setOnActionEventListener(new Refreshable() {
                @Override
                public void onRefresh() {
                    String[] toRequestArray = new String[toRequest.size()];
                    List<String> permissionGranted = new ArrayList<>();
                    List<String> permissionDenied = new ArrayList<>();

                    toRequest.toArray(toRequestArray);
                    // Trace toRequest [B, C]: B granted leaves granted at 1 and the sum at 1, so
                    // nothing fires. C denied makes denied 1 and the sum 2, equal to the length,
                    // so onDenied runs. onSuccess runs only when all come back granted.
                    Disposable disposable = rxPermissions.requestEach(toRequestArray)
                            .subscribe(permission -> {
                                if (permission.granted) {
                                    // the permission is granted
                                    permissionGranted.add(permission.name);
                                    if (permissionGranted.size() == toRequestArray.length && callback != null)
                                        callback.onSuccess();
                                    else if ((permissionDenied.size() + permissionGranted.size()) == toRequestArray.length && callback != null)
                                        callback.onDenied();
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    permissionDenied.add(permission.name);
                                    String msg = permission.name + " is denied. More info should be provided.";
                                    // Stores true so the next requestMissingPermissions call
                                    // leaves this name out and does not prompt for it again.
                                    SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, permission.name, true);
                                    // onDenied runs once granted plus denied reach the number
                                    // asked and at least one of them was a denial.
                                    if ((permissionDenied.size() + permissionGranted.size()) == toRequestArray.length && callback != null)
                                        callback.onDenied();
                                } else {
                                    permissionDenied.add(permission.name);
                                    String msg = permission.name + " is denied.";
                                    SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, permission.name, true);
                                    if ((permissionDenied.size() + permissionGranted.size()) == toRequestArray.length && callback != null)
                                        callback.onDenied();
                                }
                            });
                    pendingRequests.put(activity, disposable);
                }
            });
        } else {
            // Reached when every permission is flagged, or when every unflagged one is already
            // granted. Neither shows a prompt: with none flagged, all are granted and onSuccess
            // runs; otherwise onDenied.
            if (callback != null && toRequest.size() == permissionsArray.size())
                callback.onSuccess();
            else if (callback != null)
                callback.onDenied();
        }
    }

    /**
     * Disposes the entry's disposable if it is still active and removes the entry in any case.
     * Exceptions are printed and not rethrown.
     */
    public static void cancelPermissionRequest(FragmentActivity activity) {
        try {
            // ConcurrentHashMap.get throws NullPointerException for a null key, so a null activity
            // ends in the catch below with nothing removed.
            Disposable disposable = pendingRequests.get(activity);
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            pendingRequests.remove(activity);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
