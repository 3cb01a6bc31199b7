package com.evvovo.gotasks.utils;

import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Date, name and small view helpers. Every time is in epoch seconds in the default time zone, and
 * a day end is 23:59:59 of that day, so day ends from any of these methods compare with ==.
 * Nothing is shared between calls, so worker threads and the main thread may call at once.
 */
public class UIUtils {

    /**
     * Request codes of the daily summary alarms, one per weekday, index 0 to 6 = Sunday to
     * Saturday (DAY_OF_WEEK - 1).
     */
    public static final int[] notyId = {7001, 7002, 7003, 7004, 7005, 7006, 7007};

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
    private static final String[] WEEKDAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday"};

    private static Calendar cal(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        return c;
    }

    /**
     * Sets c's clock time and returns it in seconds.
     */
    private static long at(Calendar c, int hour, int minute, int second) {
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * weekStart "1" to "7" is a Calendar day constant (Sunday to Saturday); anything else means
     * Monday.
     */
    private static int firstDay(String weekStart) {
        return weekStart != null && weekStart.matches("[1-7]") ? Integer.parseInt(weekStart) : Calendar.MONDAY;
    }

    /**
     * English names, so "MMM dd, yyyy HH:mm" text parses back with StringTotimeStamp. Bad input
     * gives "".
     */
    public static String timeStampToString(String seconds, String format) {
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(Long.parseLong(seconds) * 1000L));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The 12-hour form ("hh:mm a" gives "09:05 AM"); timeStampToString already uses English.
     */
    public static String timeStampToStringAM(String seconds, String format) {
        return timeStampToString(seconds, format);
    }

    /**
     * Lenient, and ignores trailing text, so "2022-11-4 9:5" parses as "yyyy-MM-dd HH:mm" and as
     * "yyyy-MM-dd". Text that does not parse gives 0.
     */
    public static long StringTotimeStamp(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(text).getTime() / 1000L;
        } catch (Exception e) {
            return 0;
        }
    }

    public static Date timeStampToDate(long seconds) {
        return new Date(seconds * 1000L);
    }

    /**
     * Month is 1 to 12.
     */
    public static CalendarDate timeStampToCD(long seconds) {
        Calendar c = cal(seconds);
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Day end of a "yyyy-M-d" date, or 0 if it does not parse.
     */
    public static long getDayEndStr(String date) {
        long t = StringTotimeStamp(date, "yyyy-MM-dd");
        return t == 0 ? 0 : getDayEnd(t);
    }

    public static long getDayStart(long seconds) {
        return at(cal(seconds), 0, 0, 0);
    }

    public static long getDayEnd(long seconds) {
        return at(cal(seconds), 23, 59, 59);
    }

    /**
     * Sort key of an all-day task: after every timed task of that day, before the next day.
     */
    public static long getDayEndHS(long seconds) {
        return getDayEnd(seconds);
    }

    /**
     * The same clock time one calendar day later.
     */
    public static long getTommor(long seconds) {
        Calendar c = cal(seconds);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * Now, in seconds, cut to the whole minute ("No Seconds"), so a time set for this minute is
     * not yet past.
     */
    public static long getCurTimeNoS() {
        return System.currentTimeMillis() / 60000L * 60L;
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 = Sunday to 7 = Saturday.
     */
    public static int getWeekOfLong(long seconds) {
        return cal(seconds).get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfLong(long seconds) {
        return cal(seconds).get(Calendar.DAY_OF_MONTH);
    }

    public static int getYears(long seconds) {
        return cal(seconds).get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonths(long seconds) {
        return cal(seconds).get(Calendar.MONTH) + 1;
    }

    public static int getHour(long seconds) {
        return cal(seconds).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long seconds) {
        return cal(seconds).get(Calendar.MINUTE);
    }

    /**
     * Number of days in the month, 28 to 31.
     */
    public static int getMonthDays(long seconds) {
        return cal(seconds).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 00:00 of the month's first day.
     */
    public static long getMonthFirstDay(long seconds) {
        Calendar c = cal(seconds);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return at(c, 0, 0, 0);
    }

    /**
     * 00:00 of the month's last day.
     */
    public static long getMonthLastDay(long seconds) {
        Calendar c = cal(seconds);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return at(c, 0, 0, 0);
    }

    /**
     * Day end of the last day of the month n - 1 months after this one. Callers pass frequenc + 1,
     * so an every-month rule (frequenc 1) moves to the very next month.
     */
    public static long getNextMonthLastDay(long seconds, int n) {
        Calendar c = cal(seconds);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, n - 1);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return at(c, 23, 59, 59);
    }

    /**
     * Keeps the clock time; a missing day goes to the month's last (Jan 31 + 1 = Feb 28 or 29).
     */
    public static long getAfterMonth(long seconds, int months) {
        Calendar c = cal(seconds);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * Keeps the clock time; Feb 29 + 1 year = Feb 28.
     */
    public static long getAfterYear(long seconds, int years) {
        Calendar c = cal(seconds);
        c.add(Calendar.YEAR, years);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * 00:00 of the first day of the week holding seconds, weeks starting on weekStart.
     */
    public static long getWeekBegin(long seconds, String weekStart) {
        Calendar c = cal(seconds);
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - firstDay(weekStart) + 7) % 7));
        return at(c, 0, 0, 0);
    }

    /**
     * 00:00 of the last day of that week.
     */
    public static long getLastDayOfWeekStamp(long seconds, String weekStart) {
        Calendar c = cal(getWeekBegin(seconds, weekStart));
        c.add(Calendar.DAY_OF_MONTH, 6);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * Week of the year, weeks starting on weekStart, so one calendar row shares one number.
     */
    public static int getWeekShu(long seconds, String weekStart) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(firstDay(weekStart));
        c.setMinimalDaysInFirstWeek(1);
        c.setTimeInMillis(seconds * 1000L);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Calendar months from start's month to other's; the day is ignored (Jan 31 to Feb 1 is 1).
     */
    public static int betweenMonths(long start, long other) {
        return (getYears(other) - getYears(start)) * 12 + getMonths(other) - getMonths(start);
    }

    /**
     * Whole weeks between the weeks of start and other, modulo frequenc; 0 means other's week is
     * an active week of an every-frequenc-weeks rule. Weeks start on MyApplication's weekStart.
     */
    public static long canShowWeeks(long start, long other, int frequenc) {
        String weekStart = MyApplication.getInstance().weekStart;
        long days = Math.round((getWeekBegin(other, weekStart) - getWeekBegin(start, weekStart)) / 86400.0);
        return days / 7 % Math.max(frequenc, 1);
    }

    /**
     * True if a completion that is not deleted falls on the day of seconds.
     */
    public static boolean findCom(List<CompletedBean> completions, long seconds) {
        if (completions == null) return false;
        long dayEnd = getDayEnd(seconds);
        for (int i = 0; i < completions.size(); i++) {
            if (completions.get(i).isDelete == 0 && getDayEnd(completions.get(i).completeTimeStamp) == dayEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the repeat series day by day from the day end of chooseDatetime, which is always the
     * first occurrence, and returns the first occurrence that findCom does not find completed, as
     * a day end. If the series ends first (past repeatEndTime, an unknown rule, or no match within
     * 40000 days), it returns the last occurrence. Monthly and Yearly occurrences fall on the
     * start's day, or on the month's last day when the month is shorter. from is always 0, and
     * repeatEndCount is already turned into repeatEndTime by the editors, so neither bounds the
     * walk.
     */
    public static long getNextManZuTime(long from, long chooseDatetime, long repeatEndTime, boolean isCustomRepeat,
                                        String showRepeatStr, boolean isRepeatEnd, String selectTypeAll,
                                        List<Integer> weekArry, List<Integer> monthArry, boolean isLastMonthRepeat,
                                        int frequenc, int repeatEndCount, List<CompletedBean> comBeanList,
                                        String weekStart) {
        if (chooseDatetime <= 0) return 0;
        Set<Long> done = new HashSet<>();
        if (comBeanList != null) {
            for (int i = 0; i < comBeanList.size(); i++) {
                if (comBeanList.get(i).isDelete == 0) done.add(getDayEnd(comBeanList.get(i).completeTimeStamp));
            }
        }
        String rule = String.valueOf(isCustomRepeat ? selectTypeAll : showRepeatStr);
        int every = Math.max(frequenc, 1);
        Calendar c = cal(chooseDatetime);
        long occ = at(c, 23, 59, 59);
        int year0 = c.get(Calendar.YEAR), month0 = c.get(Calendar.MONTH), day0 = c.get(Calendar.DAY_OF_MONTH);
        // Days from the first day of the start's week to the start, so (i + weekOffset) / 7 is
        // the week index of the day i days after the start.
        int weekOffset = (c.get(Calendar.DAY_OF_WEEK) - firstDay(weekStart) + 7) % 7;
        for (int i = 1; i <= 40000 && done.contains(occ); i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            long day = c.getTimeInMillis() / 1000L;
            if (isRepeatEnd && day > repeatEndTime) break;
            int week = c.get(Calendar.DAY_OF_WEEK), date = c.get(Calendar.DAY_OF_MONTH);
            int monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            int months = (c.get(Calendar.YEAR) - year0) * 12 + c.get(Calendar.MONTH) - month0;
            boolean hit;
            switch (rule) {
                case "Daily":
                    hit = true;
                    break;
                case "Weekdays":
                    hit = week != Calendar.SUNDAY && week != Calendar.SATURDAY;
                    break;
                case "Weekly":
                    hit = i % 7 == 0;
                    break;
                case "Every weekend":
                    hit = week == Calendar.SUNDAY || week == Calendar.SATURDAY;
                    break;
                case "Monthly":
                    hit = date == Math.min(day0, monthDays);
                    break;
                case "Yearly":
                    hit = months % 12 == 0 && date == Math.min(day0, monthDays);
                    break;
                case "Day":
                    hit = i % every == 0;
                    break;
                case "Week":
                    hit = weekArry.contains(week) && (i + weekOffset) / 7 % every == 0;
                    break;
                case "Month":
                    // Without last-day mode only listed day numbers match, so 31 is not hit in a
                    // 30-day month.
                    hit = months % every == 0 && (monthArry.contains(date)
                            || isLastMonthRepeat && date == monthDays && !monthArry.contains(monthDays));
                    break;
                default:
                    return occ;
            }
            if (hit) occ = day;
        }
        return occ;
    }

    /**
     * "Jan" to "Dec" for 1 to 12, else "".
     */
    public static String getMonthStr(int month) {
        return month >= 1 && month <= 12 ? MONTHS[month - 1].substring(0, 3) : "";
    }

    /**
     * "January" to "December" for 1 to 12, else "".
     */
    public static String getMonthStrLong(int month) {
        return month >= 1 && month <= 12 ? MONTHS[month - 1] : "";
    }

    /**
     * "Sunday" to "Saturday" for Calendar.DAY_OF_WEEK 1 to 7, else "".
     */
    public static String weekdayStrL(int dayOfWeek) {
        return dayOfWeek >= 1 && dayOfWeek <= 7 ? WEEKDAYS[dayOfWeek - 1] : "";
    }

    /**
     * Alarm request code and notification id of a key. String.hashCode is fixed by the Java spec,
     * so an alarm set in one run is cancelled in another.
     */
    public static int getReminderId(String key) {
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Analytics hook. No analytics library is in the build, so it only logs the event name.
     */
    public static void logEvent(Context context, String eventName) {
        Log.d("logEvent", "" + eventName);
    }

    /**
     * Drops line breaks and blank lines before and after the note, so a note of only Enter
     * presses becomes "". The text between is kept.
     */
    public static String replaceEnterKey(String text) {
        return text == null ? "" : text.replaceAll("^\\s*\\n|\\n\\s*$", "");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * Adds a filter that drops whitespace from typed or pasted text. Filters already set, such as
     * maxLength, stay.
     */
    public static void setNoSpace(EditText editText) {
        InputFilter[] filters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
        filters[filters.length - 1] = (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            String kept = typed.replaceAll("\\s", "");
            return kept.equals(typed) ? null : kept;
        };
        editText.setFilters(filters);
    }

    /**
     * Gives every NumberPicker spinner inside a TimePicker or DatePicker a fixed width and side
     * margins, so the spinners fit the dialog.
     */
    public static void resizePicker(ViewGroup picker) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof NumberPicker && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                params.width = dp2Px(child.getContext(), 60);
                params.setMargins(dp2Px(child.getContext(), 5), 0, dp2Px(child.getContext(), 5), 0);
                child.setLayoutParams(params);
            } else if (child instanceof ViewGroup) {
                resizePicker((ViewGroup) child);
            }
        }
    }

    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * versionName from the manifest, or "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
