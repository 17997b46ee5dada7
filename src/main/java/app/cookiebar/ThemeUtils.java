package app.cookiebar;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;

/**
 *  Get theme attribute color user customized
 */
public class ThemeUtils {
    /**
     *  Get color kept in theme attribute
     */
    public static int getThemeColor(Context context, @AttrRes int colorAttr) {
        // The default 0 is a fully transparent color, so an unset attribute yields transparent.
        return getThemeColorOrDefault(context, colorAttr, 0);
    }

    /**
     *  Get color kept in theme attribute or default
     */
    public static int getThemeColorOrDefault(Context context, @AttrRes int colorAttr, int defaultColor) {
        int color;
        // A single attribute is requested, so its value sits at index 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{colorAttr});
        try {
            color = a.getColor(0, defaultColor);
        } finally {
            // Recycled in finally so the array is returned even if getColor throws.
            a.recycle();
        }
        return color;
    }
}
