package psy.brian.com.psychologist.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. The server sends dates as "yyyy-MM-dd HH:mm:ss"; formatDate and formatNow
 * write the day part "yyyy-MM-dd", and parseDate/parseCalendar read both forms, so a stored
 * formatDate/formatNow value can be read back.
 */
public class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Today as "yyyy-MM-dd". */
    public static String formatNow() {
        return formatDate(new Date());
    }

    /** The day of date as "yyyy-MM-dd"; "" for null. */
    public static String formatDate(Date date) {
        return date == null ? "" : format(DATE, date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /** Date and time as "yyyy-MM-dd HH:mm:ss". */
    public static String formatMillis(long millis) {
        return format(DATE_TIME, new Date(millis));
    }

    public static String formatTime(long millis) {
        return formatMillis(millis);
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && format(DATE, a).equals(format(DATE, b));
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". Empty or unreadable text gives the current
     * time, as callers use the result without a null check.
     */
    public static Date parseDate(String text) {
        if (!TextUtils.isEmpty(text)) {
            for (String pattern : new String[]{DATE_TIME, DATE}) {
                try {
                    return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date();
    }

    public static Calendar parseCalendar(String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(text));
        return calendar;
    }

    /** Whole calendar days from start to end (negative if end is earlier). */
    public static int getDayInterval(Date start, Date end) {
        Calendar s = startOfDay(start);
        Calendar e = startOfDay(end);
        // Rounding absorbs a daylight-saving hour between the two midnights.
        return (int) Math.round((e.getTimeInMillis() - s.getTimeInMillis()) / 86400000d);
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
