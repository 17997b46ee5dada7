package app.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import e.i.e.e0.c;

public final class DrawableTintUtil {
    public static void tintDrawable( Drawable drawable, int colorRes) {
        Drawable wrapped = c.r( drawable);
        c.o(wrapped, ColorStateList.valueOf(AppUtils2.getColor2(colorRes)));
    }
}
