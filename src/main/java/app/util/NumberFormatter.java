/*
 * Turns score and rate values into display text or rounded integers. The string overloads treat
 * null or empty input as zero.
 */
package app.util;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number formatting for scores and rates.
 */
public class NumberFormatter {

    public static String format(double value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        // DecimalFormat defaults to HALF_EVEN; with HALF_UP the pattern "0" turns 2.5 into "3"
        // instead of "2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** At most two decimals: 85.5 -> "85.5", 90 -> "90". */
    public static String formatTwoDecimals(double value) {
        return format(value, "0.##");
    }

    public static String formatTwoDecimals(String value) {
        // Non-numeric text is not caught, so Double.parseDouble throws NumberFormatException.
        if (TextUtils.isEmpty(value))
            return "0";
        return formatTwoDecimals(Double.parseDouble(value));
    }

    /** At most one decimal: 85.25 -> "85.3". */
    public static String formatDecimalString(String value) {
        if (TextUtils.isEmpty(value))
            return "0";
        return TextFormatUtil.formatDecimal(value);
    }

    public static String formatDecimalString(double value) {
        return formatDecimalString(String.valueOf(value));
    }

    /** "85.6" -> 86 */
    public static int parseToInt(String value) {
        if (TextUtils.isEmpty(value))
            return 0;
        // Math.round rounds halves toward positive infinity, so "-2.5" gives -2. The long result
        // is then cast to int.
        return (int) Math.round(Double.parseDouble(value));
    }

    public static String parseToIntString(String value) {
        return String.valueOf(parseToInt(value));
    }
}
