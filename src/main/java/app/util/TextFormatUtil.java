/*
 * Collects static text helpers: converting between Chinese numerals and ints, URL encoding and
 * decoding that fall back to the input, formatting and parsing dates and durations, normalising
 * punctuation, looking up star signs and simple character checks. formatDateString and
 * parseDateToMillis pick the input date pattern by the same separator rules. No state is shared
 * between calls, and every SimpleDateFormat is created per call.
 */
package app.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字处理工具类
 */
public class TextFormatUtil {

    /**
     * 将中文格式的数字转换成具体的阿拉伯数字
     * @param chineseStr 中文数字
     * @return 阿拉伯数字
     */
    public static int chineseNumberToInt(String chineseStr) {

        // A digit maps to its index plus one. currentNum holds the section being built and result
        // holds completed sections, and a digit that follows a unit flushes currentNum into
        // result. Tracing 三百二十五: 三 sets 3, 百 makes 300, 二 flushes 300 and sets 2, 十 makes 20, 五
        // flushes 20 and sets 5, and the last character adds 5, giving 325. Characters in neither
        // list, such as 零, are skipped.
        char[] numberChars = new char[]{
                '一', '二', '三', '四', '五', '六',
                '七', '八', '九'};

        char[] units = new char[]{'十', '百', '千', '万', '亿'};

        int result = 0;
        // Starting at 1 lets a leading 十 count as ten, so 十二 gives 12.
        int currentNum = 1;
        int numOfUnit = 0;

        // 循环遍历每个符号，判断是数字还是单位
        for (int i = 0; i < chineseStr.length(); i++) {
            char tempChar = chineseStr.charAt(i);

            boolean isFound = false;
            for (int j = 0; j < numberChars.length; j++) {
                if (tempChar == numberChars[j]) {
                    if (numOfUnit != 0) {
                        result += currentNum;
                        currentNum = 0;
                        numOfUnit = 0;
                    }
                    currentNum = j + 1;
                    isFound = true;
                    break;
                }
            }


            // 加完前面的，再基于单位处理倍数作用
            if (!isFound) {
                for (int m = 0; m < units.length; m++) {
                    if (tempChar == units[m]) {
                        switch (m) {
                            case 0:
                                currentNum *= 10;
                                break;
                            case 1:
                                currentNum *= 100;
                                break;
                            case 2:
                                currentNum *= 1000;
                                break;
                            case 3:
                                // 万 scales everything below the last 亿 group. For 三万五千, 3 becomes
                                // 30000 and result keeps only its 亿 part, then 五千 adds 5000 for
                                // 35000.
                                currentNum = (result % 100000000 + currentNum) * 10000;
                                result -= result % 100000000;
                                break;
                            case 4:
                                // 亿 folds everything before it into the multiplied value and
                                // clears result.
                                currentNum = (result + currentNum) * 100000000;
                                result = 0;
                                break;
                            default:
                                break;
                        }
                        numOfUnit++;
                    }
                }
            }

            // The final character adds the pending value; an empty string returns 0.
            if (i == chineseStr.length()- 1) {
                result += currentNum;
                currentNum = 0;
            }
        }
        return result;
    }

    /**
     * Returns the input unchanged when it is null or empty, decodes to empty, or has malformed
     * escapes.
     */
    public static String urlDecode(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String urlDecodeValue = URLDecoder.decode(url, "UTF-8");
                if (!TextUtils.isEmpty(urlDecodeValue)) {
                    return urlDecodeValue;
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns the input unchanged when it is null or empty; spaces become '+' in the result.
     */
    public static String urlEncode(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String urlEncodeValue = URLEncoder.encode(url, "UTF-8");
                if (!TextUtils.isEmpty(urlEncodeValue)) {
                    return urlEncodeValue;
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String formatDateTime(long time) {
        // A time of 0 is treated as unset and yields an empty string.
        if (time == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date(time));
    }

    public static String formatDate(long time, String format) {
        if (time == 0) {
            return "";
        }
        // format is any SimpleDateFormat pattern, and an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        return formatter.format(new Date(time));
    }

    public static String formatChineseDate(String inputTime) {
        return formatDateString(inputTime, "y年MM月dd日");
    }

    /**
     * 将日期字符串转换成指定的显示格式
     * @param dateStr 日期字符串
     * @param timeFormat  目标日期展示格式
     */
    public static String formatDateString(String dateStr, String timeFormat) {

        // The input pattern is chosen from separators. '-' with ':' means date and time, '-' alone
        // means a date, and '/' means date and time. Otherwise the pattern stays empty and the
        // string is read as epoch milliseconds.
        String dateFormat = "";
        if (dateStr.contains("-")) {

            if (dateStr.contains(":"))
                dateFormat = "y-M-d H:mm:ss";
            else
                dateFormat = "y-M-d";
        } else if (dateStr.contains("/")) {
            dateFormat = "y/M/d H:mm:ss";
        }
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.CHINA);

        try {
            Date date;
            if (TextUtils.isEmpty(dateFormat)) {
                long valueOfLong = Long.valueOf(dateStr);
                date = new Date(valueOfLong);
            } else {
                date = df.parse(dateStr);
            }
            // The parsing formatter is reused for output by switching its pattern. Any parse or
            // number failure returns dateStr unchanged.
            df.applyPattern(timeFormat);
            return df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * 把毫秒格式化为时分秒
     */
    public static String formatHms(long seconds) {
        String result;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
        // The value is milliseconds with its sign dropped, read in UTC, so 3909000 gives 01:05:09.
        // Hours wrap after a full day.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        result = mDateFormat.format(new Date(Math.abs(seconds)));
        return result;
    }

    /**
     * 把毫秒格式化为分秒
     */
    public static String formatMinSec(long seconds) {
        String result;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
        // Only minutes and seconds appear, taken from the instant in the default time zone.
        result = mDateFormat.format(new Date(Math.abs(seconds)));
        return result;
    }

    /**
     * 把毫秒格式化为分秒(简单格式）
     */
    public static String formatMinSecShort(long seconds) {
        String result;
        // Same as formatMinSec but without a leading zero on minutes.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("m:ss", Locale.CHINESE);
        result = mDateFormat.format(new Date(Math.abs(seconds)));
        return result;
    }

    /**
     * 全角转换成半角标点符号
     */
    public static String normalizePunctuation(String str) {
        if (str == null || "".equals(str)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Full-width forms U+FF01–U+FF5E sit 0xFEE0 above their ASCII counterparts, so 'Ａ'
            // (U+FF21) becomes 'A'.
            if (chars[i] >= 0xff01 && chars[i] <= 0xff5e) {
                chars[i] = (char) (chars[i] - 0xfee0); //全角字符变为半角字符
            } else if (chars[i] == 0x3000) { //空格转换
                chars[i] = (char) 0x0020;
            } else if (chars[i] == 0x3002) { // 。
                chars[i] = (char) 0x002e;
            } else if (chars[i] == 0x2018 || chars[i] == 0x2019) { // ‘ ’转换成 '
                chars[i] = (char) 0x0027;
            } else if (chars[i] == 0x0060) { // ` 转换成 '
                chars[i] = (char) 0x0027;
            } else if (chars[i] == 0x201a) { // ‚ 转换成逗号
                chars[i] = (char) 0x002c;
            }
            sb.append(chars[i]);
        }

        // 将“--”替换成“—”
        str = new String(chars);
        // Runs of two or three hyphens become one em dash. Four hyphens give an em dash followed
        // by one hyphen, because matching is greedy and left to right.
        Pattern pattern = Pattern.compile("[-]{2,3}");
        Matcher matcher = pattern.matcher(str);
        str = matcher.replaceAll("—");
        return str;
    }

    /**
     * 根据生日获取星座
     */
    public static String getConstellation(int month, int day) {
        String[] constellationArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        // month is 1–12. The result starts as the sign that begins in that month and falls back to
        // the previous sign before the edge day. For month 3, day 15 is below 21 and gives index
        // 2, while day 21 gives index 3. 摩羯座 is repeated at index 12 so late December lands on it.
        String constellation = constellationArr[month];
        if (day < constellationEdgeDay[month - 1]) {
            constellation = constellationArr[month - 1];
        }
        return constellation;
    }

    /**
     * 获取当前时间
     */
    public static String nowDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        // DateFormat.format accepts the long as a Number of milliseconds.
        return format.format(System.currentTimeMillis());
    }

    /**
     * 获取当前日期
     */
    public static String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return format.format(System.currentTimeMillis());
    }

    /**
     * 获取随机uuid
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 判断字符串是否包含中文
     */
    public static boolean containsChinese(String content) {
        // Matches the CJK Unified Ideographs range U+4E00–U+9FA5; one match is enough.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(content);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是字母（英文）字符串
     *   * 即26个字母
     */
    public static boolean isAlphabetic(String str) {
        // The '*' quantifier lets an empty string pass.
        return str.matches("^[a-zA-Z]*");
    }

    public static void printSample(String[] args) {

        String str = "示例应用 • 示例营";
        // Spaces are removed before normalising; the bullet is not in the mapping and stays.
        str = normalizePunctuation(str.replaceAll(" ", ""));

        System.out.println(str);
    }

    /**
     * 将日期时间转换为时间戳
     */
    public static long parseDateToMillis(String dateTime) {

        // Same pattern choice as formatDateString but with no epoch-millisecond fallback, so any
        // string that fails to parse returns 0.
        String dateFormat = "";
        if (dateTime.contains("-")) {
            if (dateTime.contains(":")) {
                dateFormat = "y-M-d H:mm:ss";
            } else {
                dateFormat = "y-M-d";
            }
        } else if (dateTime.contains("/")) {
            dateFormat = "y/M/d H:mm:ss";
        }
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.CHINA);

        long millis = 0;
        try {
            Date date = df.parse(dateTime);
            millis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return millis;
    }

    /**
     * 将数字类型的数据转换为保留最多一位小数的展示值
     */
    public static String formatDecimal(String number) {

        double srcDourble = Double.parseDouble(number);

        // Keeps at most one decimal place, rounded half-even by DecimalFormat: "3.14" gives "3.1"
        // and "5.0" gives "5". A non-numeric string throws NumberFormatException.
        DecimalFormat df = new DecimalFormat("0.#");
        String resultStr = df.format(srcDourble);

        return resultStr;
    }

    /**
     * 将数字转换成中文
     */
    public static String toChineseNumber(int num){
        // Handles 1 to 5 digits by recursing on the remainder, and 6 or more digits return "". 0
        // gives "" because digitToChinese maps 0 to empty.
        int m = num;

        String ws = m + "";
        String chineseNumbers = "";
        if (ws.length() == 1){
            chineseNumbers += digitToChinese(m);
        } else if (ws.length() == 2){
            // A leading 1 in two digits is dropped, so 15 gives 十五, while 20 gives 二十.
            if (ws.substring(0, 1).equals("1")) chineseNumbers += "十";
            else chineseNumbers += digitToChinese(m / 10) + "十";
            chineseNumbers += toChineseNumber(m % 10);
        } else if (ws.length() == 3) {
            chineseNumbers += digitToChinese(m / 100) + "百";
            m = m % 100;
            // A gap in the tens adds 零 and a teen remainder adds 一: 105 gives 一百零五 and 115 gives
            // 一百一十五.
            if (m != 0 && (m + "").length() < 2)
                chineseNumbers += "零";
            else if (m >= 10 && m < 20)
                chineseNumbers += "一";

            chineseNumbers += toChineseNumber(m);
        } else if (ws.length() == 4) {
            chineseNumbers += digitToChinese(m / 1000) + "千";
            m = m % 1000;
            // A remainder shorter than three digits adds 零, so 1050 gives 一千零五十.
            if (m != 0 && (m + "").length() < 3)
                chineseNumbers += "零";
            chineseNumbers += toChineseNumber(m);
        } else if (ws.length() == 5) {
            // 10000 gives 一萬, since a zero remainder adds nothing.
            chineseNumbers += digitToChinese(m / 10000) + "萬";
            m = m % 10000;
            if (m != 0 && (m + "").length() < 4)
                chineseNumbers += "零";
            chineseNumbers += toChineseNumber(m);
        } else {
            return "";
        }
        return chineseNumbers;
    }

    /**
     * Digits outside 1–9 map to an empty string.
     */
    private static String digitToChinese(int num){
        String cNum = "";
        switch (num) {
            case 1: cNum = "一"; break;
            case 2: cNum = "二"; break;
            case 3: cNum = "三"; break;
            case 4: cNum = "四"; break;
            case 5: cNum = "五"; break;
            case 6: cNum = "六"; break;
            case 7: cNum = "七"; break;
            case 8: cNum = "八"; break;
            case 9: cNum = "九"; break;
            case 0: cNum = ""; break;
            default: cNum = "";
        }
        return cNum;
    }
}
