/*
 * Shows Toasts and Material Snackbars, using the app context or a given view. Only showSingleToast
 * uses the shared static toast field: it cancels the previous one before showing a long, centred
 * Toast, so repeated calls replace it rather than queue. The other methods create a fresh Toast or
 * Snackbar on each call.
 */
package app.util;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class ToastUtil {
    /**
     * The last Toast from showSingleToast, which is cancelled and replaced on the next call.
     */
    private static Toast toast;

    /**
     * 简单显示一个Toast
     */
    public static void showToast(CharSequence msg){
        Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 显示一个自定义时间的Toast
     * @param duration 可以是 Toast.LENGTH_SHORT,Toast.LENGTH_LONG
     */
    public static void showToastWithDuration(String msg, int duration){
        Toast.makeText(AppUtils.getAppContext(), msg, duration).show();
    }
    /**
     * 显示统一Toast
     */

    public static Toast showSingleToast(CharSequence msg) {

        if (toast != null) {

            toast.cancel();

            toast = null;

        }
        toast = Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_LONG);
        // Centred, and shifted 20 pixels upward by the negative y offset.
        toast.setGravity(Gravity.CENTER, 0, -20);
        toast.show();
        return toast;
    }

    /**
     * 显示短的snackbar
     */
    public static Snackbar showSnackbar(View source, String msg, String action){
        final Snackbar snackbar = Snackbar.make(source, msg, Snackbar.LENGTH_SHORT);
        snackbar.setAction(action, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The action only dismisses the bar; the returned Snackbar lets callers adjust it
                // further.
                snackbar.dismiss();
            }
        });
        snackbar.show();

        return snackbar;
    }

    /**
     * 显示短的snackbar, 并 添加监听器可进行action 自定义处理
     */
    public static Snackbar showSnackbarWithListener(View source, String msg, String action,
                                                    View.OnClickListener listener){
        Snackbar snackbar = Snackbar.make(source, msg, Snackbar.LENGTH_SHORT);
        // The caller's listener handles the action instead of a plain dismiss.
        snackbar.setAction(action, listener);
        snackbar.show();

        return snackbar;
    }

}
