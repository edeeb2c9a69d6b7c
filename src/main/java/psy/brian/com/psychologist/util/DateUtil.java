/*
 * Formats and parses dates for display and storage, mostly through per-thread SimpleDateFormat
 * instances kept in ThreadLocal fields, because a SimpleDateFormat is not thread-safe and each
 * thread builds its own on its first get(). The smart-time methods take epoch seconds and pick a
 * label by comparing the target with today's midnight, yesterday's midnight and the start of the
 * year, taking the unit words from string resources. formatPublishTime and getCompactPublishStr
 * work from a parsed string and compare yyyyMMdd day keys instead. parseDate reads back what
 * formatDate and formatMillis write, and getDayInterval counts days between local midnights.
 */
package psy.brian.com.psychologist.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;

/**
 * Several formats below are built with the default locale implicitly, hence the suppression.
 * The server sends dates as "yyyy-MM-dd HH:mm:ss"; formatDate and formatNow write the day part
 * "yyyy-MM-dd", and parseDate/parseCalendar read both forms, so a stored formatDate/formatNow value
 * can be read back.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * Each ThreadLocal below builds its formatter lazily for each thread with the default locale,
     * so callers call get() each time instead of keeping the instance and sharing it across
     * threads.
     */
    private static ThreadLocal<DateFormat> hourMinuteFormat = new ThreadLocal<DateFormat>(){
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
    };

    /**
     * Day key for same-day tests: two instants on the same local calendar day give equal
     * eight-digit strings, whatever their times.
     */
    private static ThreadLocal<DateFormat> compactDateFormat = new ThreadLocal<DateFormat>(){
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> monthDayFormat = new ThreadLocal<DateFormat>(){
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("MM-dd", Locale.getDefault());
        }
    };

    /**
     * Public, so other classes can share the same per-thread day formatter; parseDate also uses it
     * as its second pattern.
     */
    public static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>(){
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>(){
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> timestampFormat = new ThreadLocal<DateFormat>(){
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        }
    };


    /**
     * This yyyyMMdd key is what isSameDay, formatPublishTime and getCompactPublishStr compare to
     * decide whether two instants fall on the same local day.
     */
    public static String formatCompactDate(Date date){
        return compactDateFormat.get().format(date);
    }

    /**
     * Takes epoch seconds, not milliseconds, and 0 yields an empty string. A target after today's
     * 23:59 gets a full date with year, month and day words; after today's midnight it gets HH:mm;
     * after yesterday's midnight the yesterday word; after 1 January month and day without the
     * year; anything earlier the full date.
     */
    public static String formatSmartTime(long time){
        String text;
        if(time == 0){
            text = "";
        } else {
            Calendar targetCalendar = Calendar.getInstance();
            // Multiplied by 1000 to turn seconds into milliseconds, so 1,700,000,000 becomes
            // 1,700,000,000,000 ms.
            targetCalendar.setTimeInMillis(time * 1000);
            Date targetDate = targetCalendar.getTime();

            Calendar calendarToday = Calendar.getInstance();
            // Only hour and minute are set, so this boundary keeps the current second and
            // millisecond.
            calendarToday.set(Calendar.HOUR_OF_DAY, 23);
            calendarToday.set(Calendar.MINUTE, 59);

            if (calendarToday.before(targetCalendar)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy"+ISATApplication.getContext().getResources().getString(R.string.time_year)+"MM"+ISATApplication.getContext().getResources().getString(R.string.time_month)+"dd"+ISATApplication.getContext().getResources().getString(R.string.time_day));
                text = df.format(targetDate);
            } else {
                // 今天凌晨
                calendarToday.set(Calendar.HOUR_OF_DAY, 0);  //重设时间
                calendarToday.set(Calendar.MINUTE, 0);
                calendarToday.set(Calendar.SECOND, 0);
                calendarToday.set(Calendar.MILLISECOND, 0);

                // calendarToday now holds today's 00:00:00.000; the same object is moved back step
                // by step, so these tests depend on running in this order.
                if (calendarToday.before(targetCalendar)) {
                    SimpleDateFormat df = new SimpleDateFormat( "HH:mm");
                    text = df.format(targetDate);
                } else {
                    // Moves to yesterday's midnight; a target at 20:00 yesterday passes this test
                    // and gets the yesterday word.
                    calendarToday.add(Calendar.DATE, -1);
                    if (calendarToday.before(targetCalendar)) {
                        text= ISATApplication.getContext().getResources().getString(R.string.time_yesterday);
                    } else {
                        // Day 1 of month 0 gives 1 January of the year that yesterday's midnight
                        // belongs to, so on 1 January itself the boundary is 1 January of the
                        // previous year.
                        calendarToday.set(Calendar.DATE, 1);
                        calendarToday.set(Calendar.MONTH, 0);
                        if (calendarToday.before(targetCalendar)) {
                            SimpleDateFormat df = new SimpleDateFormat("M"+ISATApplication.getContext().getResources().getString(R.string.time_month)+"d"+ISATApplication.getContext().getResources().getString(R.string.time_day));
                            text = df.format(targetDate);
                        } else {
                            SimpleDateFormat df = new SimpleDateFormat( "yyyy"+ISATApplication.getContext().getResources().getString(R.string.time_year)+"MM"+ISATApplication.getContext().getResources().getString(R.string.time_month)+"dd"+ISATApplication.getContext().getResources().getString(R.string.time_day));
                            text = df.format(targetDate);
                        }
                    }
                }
            }
        }

        return text;
    }

    /**
     * Same ladder as formatSmartTime, but the future test compares with the current instant, so a
     * target later today still gets the full date, and the yesterday, this-year and older labels
     * also carry HH:mm. Example: a target at 09:15 yesterday gives the yesterday word, a space and
     * 09:15.
     */
    public static String formatSmartTimeFull(long time){
        String text;
        if(time == 0){
            text = "";
        } else {
            Calendar targetCalendar = Calendar.getInstance();
            targetCalendar.setTimeInMillis(time * 1000);
            Date targetDate = targetCalendar.getTime();

            Calendar calendarToday = Calendar.getInstance();
            if(!calendarToday.after(targetCalendar)){
                SimpleDateFormat df = new SimpleDateFormat("yyyy"+ISATApplication.getContext().getResources().getString(R.string.time_year)+"MM"+ISATApplication.getContext().getResources().getString(R.string.time_month)+"dd"+ISATApplication.getContext().getResources().getString(R.string.time_day));
                text = df.format(targetDate);
            } else {
                // 今天凌晨
                calendarToday.set(Calendar.HOUR_OF_DAY, 0);  //重设时间
                calendarToday.set(Calendar.MINUTE, 0);
                calendarToday.set(Calendar.SECOND, 0);
                calendarToday.set(Calendar.MILLISECOND, 0);

                if (calendarToday.before(targetCalendar)) {
                    SimpleDateFormat df = new SimpleDateFormat( "HH:mm");
                    text = df.format(targetDate);
                } else {
                    calendarToday.add(Calendar.DATE, -1);
                    if (calendarToday.before(targetCalendar)) {
                        SimpleDateFormat df = new SimpleDateFormat( "HH:mm");
                        String todayText = ISATApplication.getContext().getResources().getString(R.string.time_yesterday);
                        text = todayText + " " + df.format(targetDate);
                    } else {
                        calendarToday.set(Calendar.DATE, 1);
                        calendarToday.set(Calendar.MONTH, 0);
                        if (calendarToday.before(targetCalendar)) {
                            SimpleDateFormat df = new SimpleDateFormat("M"+ISATApplication.getContext().getResources().getString(R.string.time_month)+"d"+ISATApplication.getContext().getResources().getString(R.string.time_day)+" HH:mm");
                            text = df.format(targetDate);
                        } else {
                            SimpleDateFormat df = new SimpleDateFormat( "yyyy"+ISATApplication.getContext().getResources().getString(R.string.time_year)+"MM"+ISATApplication.getContext().getResources().getString(R.string.time_month)+"dd"+ISATApplication.getContext().getResources().getString(R.string.time_day)+" HH:mm");
                            text = df.format(targetDate);
                        }
                    }
                }
            }
        }

        return text;
    }

    /**
     * Returns an empty string for empty input and the input unchanged when parsing against format
     * fails, since publishText is set to it before the try. The SimpleDateFormat is built outside
     * the try, so an invalid pattern throws to the caller. With forXLand false a parsed time comes
     * back as yyyy-MM-dd HH:mm; otherwise it gets a label relative to now.
     */
    public static String formatPublishTime(String publishTime, boolean forXLand, String format) {
        String publishText = "";
        if (TextUtils.isEmpty(publishTime)) {
            return publishText;
        }
        // 解析失败时返回原字符串
        publishText = publishTime;

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        try {
            Date publishDate = sdf.parse(publishTime);
            if(forXLand) {
                Date nowTime = new Date();
                long publishStamp = publishDate.getTime();
                long nowStamp = nowTime.getTime();

                // Positive for past times; a publish time later than now on the same day makes
                // this negative, which falls into the first branch.
                long subStamp = nowStamp - publishStamp;

                if (formatCompactDate(publishDate).equals(formatCompactDate(nowTime))) {
                    if (subStamp < 60 * 1000) {
                        publishText = ISATApplication.getContext().getString(R.string.just);
                    } else if (subStamp < 60 * 60 * 1000) {
                        // Whole minutes, truncated: 150,000 ms gives 2.
                        long minute = subStamp / 60 / 1000;
                        publishText = ISATApplication.getContext().getString(R.string.minute_ago, String.valueOf(minute));
                    } else if (subStamp < 24 * 60 * 60 * 1000) {
                        // Characters other than ASCII letters are copied literally by
                        // SimpleDateFormat, so only HH:mm is filled in after the prefix.
                        SimpleDateFormat hourFormat = new SimpleDateFormat("今天HH:mm");
                        publishText = hourFormat.format(publishDate);
                    } else {
                        publishText = getCompactPublishStr(publishDate);
                    }
                } else {
                    // A different day goes to getCompactPublishStr, which picks yesterday, the day
                    // before, month-day or the full date.
                    publishText = getCompactPublishStr(publishDate);
                }
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                publishText = simpleDateFormat.format(publishDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publishText;
    }

    /**
     * Compares the publish day key with the keys of one and two days before now, each shown as a
     * literal prefix plus HH:mm. Older dates show MM-dd when their year matches that of the day
     * two days back, otherwise yyyy-MM-dd.
     */
    private static String getCompactPublishStr(Date publishDate) {
        SimpleDateFormat hourFormat;
        String publishText;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        if (formatCompactDate(publishDate).equals(formatCompactDate(calendar.getTime()))) {
            hourFormat = new SimpleDateFormat("昨天HH:mm");
            publishText = hourFormat.format(publishDate);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            if (formatCompactDate(publishDate).equals(formatCompactDate(calendar.getTime()))) {
                hourFormat = new SimpleDateFormat("前天HH:mm");
                publishText = hourFormat.format(publishDate);

            } else {
                // calendar sits two days before now here, so on the first two days of a year
                // nowYear is the previous year.
                int nowYear = calendar.get(Calendar.YEAR);
                // calendar is reused to read the publish date's year in the default time zone.
                calendar = Calendar.getInstance();
                calendar.setTime(publishDate);
                int dateYear = calendar.get(Calendar.YEAR);
                if (nowYear == dateYear) {
                    publishText = monthDayFormat.get().format(publishDate);
                } else {
                    SimpleDateFormat yearHourFormat = new SimpleDateFormat("yyyy-MM-dd");
                    publishText = yearHourFormat.format(publishDate);
                }
            }
        }
        return publishText;
    }

    /** Today as "yyyy-MM-dd". */
    public static String formatNow() {
        return formatDate(new Date());
    }

    /** The day of date as "yyyy-MM-dd"; "" for null. */
    public static String formatDate(Date date) {
        return date == null ? "" : dateFormat.get().format(date);
    }

    /**
     * Epoch milliseconds; the Date built here is never null, so this never returns the empty
     * string.
     */
    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /** Date and time as "yyyy-MM-dd HH:mm:ss". */
    public static String formatMillis(long millis) {
        return dateTimeFormat.get().format(new Date(millis));
    }

    /**
     * Returns the full yyyy-MM-dd HH:mm:ss text of formatMillis, not just the time of day.
     */
    public static String formatTime(long millis) {
        return formatMillis(millis);
    }

    /**
     * False when either argument is null; otherwise compares yyyyMMdd keys in the default time
     * zone, so 00:01 and 23:59 of one day match.
     */
    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && formatCompactDate(a).equals(formatCompactDate(b));
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". Empty or unreadable text gives the current
     * time, as callers use the result without a null check.
     */
    public static Date parseDate(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The date-time pattern is tried first because DateFormat.parse(String) may succeed on
            // a leading match without using the whole text; trying yyyy-MM-dd first would read a
            // date-time string as its date alone and drop the time. A date-only string fails the
            // first pattern and is read by the second, at midnight.
            for (DateFormat format : new DateFormat[]{dateTimeFormat.get(), dateFormat.get()}) {
                try {
                    // Trimmed, so spaces around the text don't make parsing fail.
                    return format.parse(text.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date();
    }

    /**
     * A Calendar in the default zone set to parseDate's result, so empty or unreadable text also
     * gives the current time here.
     */
    public static Calendar parseCalendar(String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(text));
        return calendar;
    }

    /** Whole calendar days from start to end (negative if end is earlier). */
    public static int getDayInterval(Date start, Date end) {
        // Both ends are truncated to local midnight first, so 23:00 on one day to 01:00 the next
        // counts as 1, and two times on the same day give 0.
        Calendar s = startOfDay(start);
        Calendar e = startOfDay(end);
        // Rounding absorbs a daylight-saving hour between the two midnights.
        return (int) Math.round((e.getTimeInMillis() - s.getTimeInMillis()) / 86400000d);
    }

    /**
     * Returns a new Calendar at 00:00:00.000 of date's day in the default zone; the argument
     * itself is left unchanged.
     */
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
