/*
 * Builds InputFilters that strip unwanted characters from text as it is typed into a field. One
 * filter removes the punctuation and whitespace matched by INVALID_CHARS. The other removes the
 * characters that isEmoji flags, using containsEmoji and removeEmoji.
 */
package app.util;

import android.text.InputFilter;

import java.util.regex.Pattern;

/**
 * Input filters for names typed by the user.
 */
public class TextInputFilters {

    private static final Pattern INVALID_CHARS = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"\\s]");

    /** Drops punctuation and spaces. */
    public static InputFilter createInvalidCharFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            String cleaned = INVALID_CHARS.matcher(text).replaceAll("");
            // Under the InputFilter contract, null accepts the typed text unchanged, and a string
            // replaces it. For example, typing "a b" inserts "ab".
            return cleaned.equals(text) ? null : cleaned;
        };
    }

    /** Drops emoji and other characters outside the basic plane. */
    public static InputFilter createEmojiFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            CharSequence text = source.subSequence(start, end);
            // Only the typed range source[start, end) is examined; text already in dest is left
            // alone.
            return containsEmoji(text.toString()) ? removeEmoji(text.toString()) : null;
        };
    }

    public static boolean containsEmoji(String text) {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++) {
            if (isEmoji(text.charAt(i)))
                return true;
        }
        return false;
    }

    private static String removeEmoji(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isEmoji(c))
                builder.append(c);
        }
        return builder.toString();
    }

    private static boolean isEmoji(char c) {
        // Surrogate halves cover every character outside the basic plane. Dropping each half one
        // by one removes both halves of a pair, so no lone surrogate is left behind. The U+2600 to
        // U+27BF range is also rejected.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF);
    }
}
