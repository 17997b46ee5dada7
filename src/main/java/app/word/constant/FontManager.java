package app.word.constant;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * Applies fonts bundled in the app's assets to text views, loading each one through the
 * application context. Every getter and setter goes through loadTypeface, which reads the asset
 * file again on each call rather than keeping a Typeface.
 */
public final class FontManager {
    /**
     * These paths are public and not final; reassigning one changes what every later call loads.
     */
    public static String PHONETIC_FONT_PATH = "fonts/kingsoft phonetic.ttf";
    public static String ITALIC_FONT_PATH = "fonts/Times-New-Roman-Italic.ttf";
    public static String SERIF_FONT_PATH = "fonts/LinLibertine_R.ttf";

    public static Typeface getPhoneticTypeface() {
        return loadTypeface(PHONETIC_FONT_PATH);
    }

    public static Typeface getItalicTypeface() {
        return loadTypeface(ITALIC_FONT_PATH);
    }

    /**
     * The path is relative to the assets root, e.g. "fonts/LinLibertine_R.ttf" for the serif font.
     */
    public static Typeface loadTypeface(String assetsPath) {
        Context appContext = AppUtils.getAppContext();
        return Typeface.createFromAsset(appContext.getAssets(), assetsPath);
    }

    public static void setPhoneticFont(TextView textView) {
        Typeface typeface = loadTypeface(PHONETIC_FONT_PATH);
        textView.setTypeface(typeface);
    }

    public static void setItalicFont(TextView textView) {
        Typeface typeface = loadTypeface(ITALIC_FONT_PATH);
        textView.setTypeface(typeface);
    }

    public static void setSerifFont(TextView textView) {
        Typeface typeface = loadTypeface(SERIF_FONT_PATH);
        textView.setTypeface(typeface);
    }
}
