/*
 * Adds and removes events in the device calendar through the calendar content provider, keeping
 * new events in one calendar tied to a fixed local account. addEvent finds that calendar with
 * queryCalendarId and creates it through createCalendar when it is absent. It then inserts a daily
 * repeating event and a reminder row for that event. deleteEvent scans every event the provider
 * returns and deletes those with a matching title. Public methods return -1 on failure and 0 on
 * success, and the calendar permissions must be granted before they are called.
 */
package app.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarHelper {

    /**
     * Provider URIs for calendars, events and reminders; new rows are inserted at these same URIs.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";
    /**
     * Account name and type are what queryCalendarId matches on, so a calendar created here is
     * found again on later calls.
     */
    private static String calendarName = "exampleco";
    private static String accountName = "exampleco";
    private static String accountType = "exampleco";
    private static String calendarDisplayName = "示例应用";

    private static long createCalendar(Context context) {

        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, calendarName);
        value.put(Calendars.ACCOUNT_NAME, accountName);
        value.put(Calendars.ACCOUNT_TYPE, accountType);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        value.put(Calendars.VISIBLE, 1);
        value.put(Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        value.put(Calendars.SYNC_EVENTS, 1);
        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(Calendars.OWNER_ACCOUNT, accountName);
        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

        // Inserting a calendar is a sync-adapter operation, so the URI carries the sync-adapter
        // flag plus the same account name and type as the row values.
        Uri calendarUri = Uri.parse(calendarsUri);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns the new row id, parsed from the last path segment of the inserted URI, or -1 if
        // the provider returned nothing.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Returns -1 for a null context, when no calendar can be found or created, or when either
     * insert fails. remind is the number of minutes before the start at which the alert fires.
     */
    public static int addEvent(Context context, String title, String description, long beginTime, int remind) {

        if (context == null) {

            return -1;
        }
        int calId = getOrCreateCalendarId(context);
        if (calId < 0) {
            return -1;
        }

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(beginTime);
        // Start and end both equal beginTime in milliseconds, so the event has zero length.
        long start = mCalendar.getTime().getTime();
        long end = mCalendar.getTime().getTime();
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        event.put(Events.CALENDAR_ID, calId); // 插入账户
        event.put(Events.DTSTART, start);
        event.put(Events.DTEND, end);
        event.put(Events.HAS_ALARM, 1); // 设置有闹钟提醒
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); // 设置事件的时区(系统默认的时区)
        // Repeats every day from the start, with no end date.
        event.put(Events.RRULE, "FREQ=DAILY;INTERVAL=1"); // 设置重复事件

        Uri eventUri = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        if (eventUri == null)
            return -1;

        // 设置事件提醒方式为通知警报
        long id = ContentUris.parseId(eventUri);
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, id);
        reminders.put(CalendarContract.Reminders.MINUTES, remind);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        eventUri = context.getContentResolver().insert(Uri.parse(remindersUri), reminders);

        // If the reminder insert fails, the event row remains but -1 is returned.
        return eventUri == null ? -1 : 0;
    }

    private static int getOrCreateCalendarId(Context context) {

        int calendarId = queryCalendarId(context);

        if (calendarId >= 0) {
            return calendarId;
        } else {
            // After a successful create, the calendar is queried again rather than using the
            // inserted id, so the returned id always comes from the same lookup.
            return createCalendar(context) >= 0 ? queryCalendarId(context) : -1;
        }
    }

    private static int queryCalendarId(Context context) {

        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri),
                null, Calendars.ACCOUNT_NAME + " = ? AND " + Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{accountName, accountType}, null);
        if (userCursor == null) { // 查询返回空值
            return -1;
        }

        try {
            int count = userCursor.getCount();
            if (count <= 0) {
                return -1;
            } else {
                userCursor.moveToFirst();
                // Only the first matching row is used if several calendars share the account.
                return userCursor.getInt(userCursor.getColumnIndex(Calendars._ID));
            }
        } finally {
            if (userCursor != null)
                userCursor.close();
        }
    }

    /**
     * Matches titles exactly across all calendars, not only the one this class creates. A null or
     * empty title deletes nothing and returns 0.
     */
    public static int deleteEvent(Context context, String title) {

        if (context == null) {
            return -1;
        }

        Cursor eventCursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (eventCursor == null) { // 查询返回空值
            return -1;
        }

        try {
            if (eventCursor.getCount() > 0) {
                // 遍历所有事件，找到title跟需要查询的title一样的项
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String _title = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    if (!TextUtils.isEmpty(title) && title.equals(_title)) {
                        int id = eventCursor.getInt(eventCursor.getColumnIndex(Events._ID));// 取得id
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // Returns -1 at the first delete that removes no rows, and events already
                        // deleted stay deleted.
                        if (rows <= 0) { //事件删除失败
                            return -1;
                        }
                    }
                }
            }
        } finally {
            if (eventCursor != null)
                eventCursor.close();
        }
        // Also reached when no event matches.
        return 0;
    }
}
