/*
 * Tints a drawable with one colour, obtained by passing colorRes to AppUtils.getColor, applied
 * through a wrapped copy and used for every drawable state.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableTintUtil {
    public static void tintDrawable( Drawable drawable, int colorRes) {
        Drawable wrapped = DrawableCompat.wrap( drawable);
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(AppUtils.getColor(colorRes)));
    }
}
