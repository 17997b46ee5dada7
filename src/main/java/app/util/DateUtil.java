/*
 * Parses and formats date strings, renders millisecond durations as clock text, and shifts dates
 * by whole days. formatChineseDate, formatMonthDay and formatIsoDate only choose an output pattern
 * and hand off to convertDateString. That method guesses the input pattern from its separators,
 * falls back to reading epoch milliseconds, and returns the input unchanged on failure. Every call
 * builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {


    /**
     * 根字符串获取格式化的中文日期
     *
     * 输入 "2017-05-26"
     *
     * 输出 "2017年05月26日"
     */
    public static String formatChineseDate(String dateString) {
        // 目标格式
        String newPattern = "y年MM月dd日";
        return convertDateString(dateString, newPattern);
    }


    /**
     * 转换并格式化时间字符串
     *
     * @param dateString
     *            时间字符串
     * @param newPattern
     *            期望输出的格式字符串
     * @return 失败则返回传入的字符串
     */
    public static String convertDateString(String dateString, String newPattern) {
        // Pattern choice, traced: a dashed date gets y-M-d, and one that also has ":" gets the
        // time pattern. Any text with "/" is read as y/M/d HH:mm:ss, so a slash date without a
        // time fails and comes back unchanged. Text with neither separator gets the empty pattern.
        String oldPattern;

        // 判断传入的日期中是否带"-"或"/"
        if (dateString.contains("-")) {
            if (dateString.contains(":")) {
                oldPattern = "y-M-d HH:mm:ss";
            } else {
                oldPattern = "y-M-d";
            }
        } else if (dateString.contains("/")) {
            oldPattern = "y/M/d HH:mm:ss";
        } else {
            oldPattern = "";
        }

        SimpleDateFormat oldDateFormat = new SimpleDateFormat(oldPattern, Locale.CHINA);

        try {
            // An empty pattern means the text is read as epoch milliseconds; non-numeric text
            // throws NumberFormatException and lands in the catch below.
            Date date;
            // 如果传入字符串中不包含"-"或"/"则玩砸, new SimpleDateFormat().parse()会抛异常
            if (TextUtils.isEmpty(oldPattern)) {
                // 尝试按long解析
                long dateLong = Long.valueOf(dateString);
                date = new Date(dateLong);
            } else {
                date = oldDateFormat.parse(dateString);
            }
            return new SimpleDateFormat(newPattern, Locale.CHINA).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }


    /**
     * 格式化毫秒数为 分秒毫秒显示
     *
     * @param millis
     *            毫秒数
     */
    public static String formatTimeMillis(long millis) {


        // 1分钟 = 60秒 = 60000毫秒
        long mimute = millis / (60 * 1000);
        // 减去分钟后剩余的毫秒
        long time = millis % (60 * 1000);
        // Example: 125043 ms is 2 minutes with 5043 left, which is 5 seconds and 43 ms, printed
        // "02:05.043"; minutes are never folded into hours.
        long second = time / 1000;
        long millisecond = time % 1000;

        StringBuilder sb = new StringBuilder();
        if (mimute <= 9) {
            sb.append("0" + String.valueOf(mimute) + ":");
        } else {
            sb.append(String.valueOf(mimute) + ":");
        }

        if (second <= 9) {
            sb.append("0" + String.valueOf(second));
        } else {
            sb.append(String.valueOf(second));
        }

        // Milliseconds are padded to three digits by magnitude: 5 gives ".005", 50 gives ".050"
        // and 500 gives ".500".
        if (millisecond / 10 == 0) {
            sb.append(".00" + String.valueOf(millisecond));
        } else if (millisecond / 100 == 0) {
            sb.append(".0" + String.valueOf(millisecond));
        } else if (millisecond / 1000 == 0) {
            sb.append("." + String.valueOf(millisecond));
        }
        return sb.toString();

    }


    /**
     * 获取date的月份日  值为 "MM月dd日"
     */
    public static String formatMonthDay(String dateString) {
        // 目标格式
        String newPattern = "MM月dd日";
        return convertDateString(dateString, newPattern);
    }


    /**
     * 格式化一个毫秒数为时分秒显示。
     *
     * @return HH:mm:ss 或者 mm:ss
     */
    public static String formatElapsed(long millis) {

        // Example: 3723000 ms is 1 hour with 123000 left, which gives 2 minutes with 3000 left,
        // which gives 3 seconds: "01:02:03". Any sub-second remainder is dropped.
        long hour = millis / (60 * 60 * 1000);
        // 减去小时后剩余的毫秒
        long time = millis % (60 * 60 * 1000);

        long minute = time / (1000 * 60);
        time = time % (1000 * 60);

        long second = time / 1000;


        StringBuilder sb = new StringBuilder();

        // The hour field appears only once at least one hour has passed, so 59000 ms prints
        // "00:59".
        if(hour > 0){
            if(hour <= 9){
                sb.append("0" + String.valueOf(hour)+":");
            }else{
                sb.append(String.valueOf(hour) + ":");
            }

        }
        if(minute <= 9){
            sb.append("0" + String.valueOf(minute) +":");
        }else{
            sb.append(String.valueOf(minute) + ":");
        }
        if(second <= 9){
            sb.append("0" + String.valueOf(second));
        }else{
            sb.append(String.valueOf(second));
        }

        return sb.toString();
    }


    /**
     * 转换日期字符串为 简单日期格式（"yyyy-MM-dd"）
     */
    public static String formatIsoDate(String inputDateString) {
        String newPattern = "yyyy-MM-dd";
        return convertDateString(inputDateString, newPattern);
    }

    /** 把毫秒转为 "0:59" 格式. 输入 59263 输出 0:59  */
    public static String formatMinuteSecond(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("m:ss", Locale.CHINESE);
        // Only the minute-of-hour and seconds fields of the absolute value are printed, so whole
        // hours never show and a negative input prints the same as its positive.
        return sdf.format(new Date(Math.abs(millis)));
    }

    /** 把毫秒转为整数秒 */
    public static String formatSecondsRounded(long millis) {
        // 1500 ms becomes the float text "1.5", which is handed to NumberFormatter.parseToInt; its
        // int result is what gets returned as text.
        return String.valueOf(NumberFormatter.parseToInt(String.valueOf( (millis / 1000F) )));
    }

    /*
     * 获取当前系统时间
     */
    public static String getCurrentDateTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so no Date
        // object is built.
        return sdf.format(System.currentTimeMillis());

    }


    /*
     * 获取当前日期
     */
    public static String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return sdf.format(System.currentTimeMillis());

    }

    //日期相加
    public static Date addDays(Date time, int days)
    {

        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // Calendar is lenient by default, so day 30 plus 5 sets DATE to 35, which rolls into the
        // next month; negative days move back the same way.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + days );
        return cal.getTime();
    }

    //日期相减
    public static Date subtractDays(Date time, int days){


        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - days );
        return cal.getTime();
        
    }

    /**
     * 根据时间字符串获取当月日期
     */
    public static int getDayOfMonth(String inputString) {
        // 0 marks failure, returned when the text does not match yyyy-MM-dd HH:mm:ss; real days of
        // the month start at 1.
        int dayOfMonth = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = sdf.parse(inputString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dayOfMonth = calendar.get(Calendar.DATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayOfMonth;
    }

    /** 获取当前时间的N天后的时间*/
    public static String getDateAfterDays(int days)
    {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Date   date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // add() carries across month ends, so 3 days after the 30th of a 31-day month is the 2nd;
        // this formatter uses the default locale.
        c.add(Calendar.DATE, days);
        return  sdf.format(c.getTime());
    }

    /**
     * 通过日期偏移获取另一个日期
     * @param dateStr 源日期
     * @param pattern 源日期格式
     * @param days 要偏移的天数
     */
    public static String shiftDate(String dateStr,String pattern,int days)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // This parse overload returns null on a mismatch instead of throwing, so dateStr must
        // match pattern before setTime. The result is written back in that same pattern.
        Date dstDate = format.parse(dateStr,new ParsePosition(0));
        Calendar c = Calendar.getInstance();
        c.setTime(dstDate);
        c.add(Calendar.DATE, days);
        return  format.format(c.getTime());
    }

    /** 根据日期获取星期几
     * @param dateStr 源日期
     * @param pattern 源日期格式
     */

    public static String getWeekdayName(String dateStr,String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        try {
            // On a parse failure the exception is only printed and the calendar keeps the current
            // time, so the weekday of the call time is returned.
            calendar.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch appends a
        // name.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdayName = "";
        if (dayOfWeek == 1) {
            weekdayName += "星期日";
        }
        if (dayOfWeek == 2) {
            weekdayName += "星期一";
        }
        if (dayOfWeek == 3) {
            weekdayName += "星期二";
        }
        if (dayOfWeek == 4) {
            weekdayName += "星期三";
        }
        if (dayOfWeek == 5) {
            weekdayName += "星期四";
        }
        if (dayOfWeek == 6) {
            weekdayName += "星期五";
        }
        if (dayOfWeek == 7) {
            weekdayName += "星期六";
        }
        return weekdayName;
    }


        //日期转星期几 示例

        public static void printWeekdayDemo(String[] args){
            String result = getWeekdayName("2019/6/4 14:43:43","y/M/d HH:mm:ss");
            System.out.println(result);
        }
}
