package app.util;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.gardavio.eng100.base.app.App;

/**
 * Context and resource helper of the whole app, backed by the Application instance.
 */
public class AppUtils2 {

    /** The main-thread handler (the Kotlin AppConfig alias reads it as a field). */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static Application getApp() {
        return App.getInstance();
    }

    public static Context getAppContext() {
        return App.getInstance();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Handler getMainHandler() {
        return App.getMainHandler() != null ? App.getMainHandler() : handler;
    }

    public static Context appContext() {
        return getAppContext();
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            getMainHandler().post(runnable);
    }

    public static int getColor2(int colorRes) {
        return ContextCompat.getColor(getAppContext(), colorRes);
    }

    public static int getColor(int colorRes) {
        return getColor2(colorRes);
    }

    public static int getDimensionPixelSize2(int dimenRes) {
        return getAppContext().getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return getDimensionPixelSize2(dimenRes);
    }

    public static int getDimenPx(int dimenRes) {
        return getDimensionPixelSize2(dimenRes);
    }

    public static float dimenFloat(int dimenRes) {
        return getDimension(dimenRes);
    }

    public static float getDimension(int dimenRes) {
        return getAppContext().getResources().getDimension(dimenRes);
    }

    public static Drawable getDrawable2(int drawableRes) {
        return ContextCompat.getDrawable(getAppContext(), drawableRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return getDrawable2(drawableRes);
    }

    public static String getString2(int stringRes) {
        return getAppContext().getString(stringRes);
    }

    public static String getString(int stringRes) {
        return getString2(stringRes);
    }

    public static String[] getStringArray2(int arrayRes) {
        return getAppContext().getResources().getStringArray(arrayRes);
    }

    public static String[] getStringArray(int arrayRes) {
        return getStringArray2(arrayRes);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static float pxToDp(float px) {
        return px / getAppContext().getResources().getDisplayMetrics().density;
    }

    public static float spToPx(float sp) {
        return sp * getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static float pxToSp(float px) {
        return px / getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : DeviceInfo.getStatusBarHeight(context);
    }

    public static void setInputFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{TextInputFilters.createInvalidCharFilter(),
                TextInputFilters.createEmojiFilter()});
    }
}
