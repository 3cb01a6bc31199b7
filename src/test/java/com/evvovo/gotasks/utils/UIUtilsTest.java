package com.evvovo.gotasks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvovo.gotasks.beans.CompletedBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The date rules the lists and reminders rest on, in a zone with DST (New York: 2024-03-10 has
 * 23 hours, 2024-11-03 has 25). Expectations come from java.time or are written out by hand.
 */
public class UIUtilsTest {

    private static final ZoneId NY = ZoneId.of("America/New_York");
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(NY));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static long at(String dateTime) {
        return LocalDateTime.parse(dateTime).atZone(NY).toEpochSecond();
    }

    private static long start(String date) {
        return at(date + "T00:00");
    }

    private static long end(String date) {
        return at(date + "T23:59:59");
    }

    @Test
    public void dayBoundsAndSteps() {
        for (String day : new String[]{"2024-01-31", "2024-03-10", "2024-11-03", "2024-12-31"}) {
            for (long t : new long[]{start(day), at(day + "T12:30"), end(day)}) {
                assertEquals(day, start(day), UIUtils.getDayStart(t));
                assertEquals(day, end(day), UIUtils.getDayEnd(t));
            }
            assertEquals(day, end(day), UIUtils.getDayEnd(UIUtils.getDayEnd(end(day))));
            String next = LocalDate.parse(day).plusDays(1).toString();
            assertEquals(day, at(next + "T12:30"), UIUtils.getTommor(at(day + "T12:30")));
        }
        // The DST days are 23 and 25 hours long, so no fixed 86400 gives these bounds.
        assertEquals(23 * 3600 - 1, UIUtils.getDayEnd(at("2024-03-10T12:00")) - UIUtils.getDayStart(at("2024-03-10T12:00")));
        assertEquals(25 * 3600 - 1, UIUtils.getDayEnd(at("2024-11-03T12:00")) - UIUtils.getDayStart(at("2024-11-03T12:00")));
        // The editors' end date: CalendarDate.toString() is unpadded.
        assertEquals(end("2024-03-05"), UIUtils.getDayEndStr("2024-3-5"));
        assertEquals(0, UIUtils.getDayEndStr("no date"));
    }

    @Test
    public void monthAndWeekSteps() {
        assertEquals(end("2024-02-29"), UIUtils.getAfterMonth(end("2024-01-31"), 1));
        assertEquals(end("2023-02-28"), UIUtils.getAfterMonth(end("2023-01-31"), 1));
        assertEquals(end("2024-03-31"), UIUtils.getAfterMonth(end("2024-01-31"), 2));
        assertEquals(end("2025-01-15"), UIUtils.getAfterMonth(end("2024-12-15"), 1));
        assertEquals(end("2024-03-15"), UIUtils.getAfterMonth(end("2024-02-15"), 1));
        assertEquals(end("2025-02-28"), UIUtils.getAfterYear(end("2024-02-29"), 1));
        assertEquals(end("2028-02-29"), UIUtils.getAfterYear(end("2024-02-29"), 4));
        // frequenc + 1: every month moves to the very next month, every 2 months skips one.
        assertEquals(end("2024-02-29"), UIUtils.getNextMonthLastDay(end("2024-01-31"), 2));
        assertEquals(end("2025-01-31"), UIUtils.getNextMonthLastDay(end("2024-11-30"), 3));
        assertEquals(start("2024-02-01"), UIUtils.getMonthFirstDay(end("2024-02-29")));
        assertEquals(start("2024-02-29"), UIUtils.getMonthLastDay(at("2024-02-10T08:00")));
        assertEquals(start("2024-12-31"), UIUtils.getMonthLastDay(start("2024-12-01")));
        assertEquals(28, UIUtils.getMonthDays(at("2023-02-10T08:00")));
        assertEquals(29, UIUtils.getMonthDays(at("2024-02-10T08:00")));
        assertEquals(1, UIUtils.betweenMonths(end("2024-01-31"), start("2024-02-01")));
        assertEquals(13, UIUtils.betweenMonths(end("2023-12-31"), start("2025-01-01")));

        // Calendar.DAY_OF_WEEK numbering: 1 = Sunday, 7 = Saturday.
        assertEquals(7, UIUtils.getWeekOfLong(end("2024-01-06")));
        assertEquals(1, UIUtils.getWeekOfLong(start("2024-01-07")));
        assertEquals(2, UIUtils.getWeekOfLong(at("2024-01-08T12:00")));
        // weekStart "1".."7" is a DAY_OF_WEEK; anything else is Monday. Weeks across a year end
        // and across the spring DST change.
        DayOfWeek[] byCalendar = {DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
                DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY};
        for (String ws : new String[]{"1", "2", "3", "4", "5", "6", "7", "0", null}) {
            DayOfWeek first = ws != null && ws.matches("[1-7]") ? byCalendar[Integer.parseInt(ws) - 1] : DayOfWeek.MONDAY;
            for (String day : new String[]{"2024-01-02", "2024-03-12"}) {
                LocalDate begin = LocalDate.parse(day).with(TemporalAdjusters.previousOrSame(first));
                long t = at(day + "T15:00");
                assertEquals(ws + " " + day, start(begin.toString()), UIUtils.getWeekBegin(t, ws));
                assertEquals(ws + " " + day, start(begin.plusDays(6).toString()), UIUtils.getLastDayOfWeekStamp(t, ws));
                assertEquals(ws + " " + day, UIUtils.getWeekShu(start(begin.toString()), ws),
                        UIUtils.getWeekShu(end(begin.plusDays(6).toString()), ws));
            }
        }
    }

    /** A repeat rule as a TaskBean holds it; no end unless endTime is set. */
    private static final class Series {
        final String start, rule;
        final boolean custom;
        int frequenc = 1, endCount = 1;
        List<Integer> week = new ArrayList<>(), month = new ArrayList<>();
        boolean lastDay;
        String weekStart = "2";
        long endTime;

        Series(String start, boolean custom, String rule) {
            this.start = start;
            this.custom = custom;
            this.rule = rule;
        }

        /** Days in done completed at 10:00; undone completed, then un-completed. */
        long next(List<String> done, String undone) {
            List<CompletedBean> list = new ArrayList<>();
            for (String day : done) list.add(completion(day, 0));
            if (undone != null) list.add(completion(undone, 1));
            return UIUtils.getNextManZuTime(0, at(start + "T09:00"), endTime, custom, custom ? "Custom" : rule,
                    endTime > 0, custom ? rule : "", week, month, lastDay, frequenc, endCount, list, weekStart);
        }
    }

    private static CompletedBean completion(String day, int isDelete) {
        CompletedBean bean = new CompletedBean();
        bean.completeTimeStamp = at(day + "T10:00");
        bean.isDelete = isDelete;
        return bean;
    }

    /** With the first k occurrences completed, the next open one is occurrence k, as a day end. */
    private static void assertWalk(Series s, String... occurrences) {
        for (int k = 0; k < occurrences.length; k++) {
            List<String> done = Arrays.asList(occurrences).subList(0, k);
            assertEquals(s.rule + " " + s.weekStart + " after " + done, end(occurrences[k]), s.next(done, occurrences[k]));
        }
    }

    @Test
    public void nextOpenOccurrenceForEachRepeatKind() {
        assertWalk(new Series("2024-03-09", false, "Daily"), "2024-03-09", "2024-03-10", "2024-03-11", "2024-03-12");
        assertWalk(new Series("2024-01-31", false, "Weekdays"), "2024-01-31", "2024-02-01", "2024-02-02", "2024-02-05");
        assertWalk(new Series("2024-10-30", false, "Weekly"), "2024-10-30", "2024-11-06", "2024-11-13");
        assertWalk(new Series("2024-01-31", false, "Every weekend"), "2024-01-31", "2024-02-03", "2024-02-04", "2024-02-10");
        // Month and year steps count from the start, so a 31st or Feb 29 comes back where it can.
        assertWalk(new Series("2024-01-31", false, "Monthly"), "2024-01-31", "2024-02-29", "2024-03-31", "2024-04-30", "2024-05-31");
        assertWalk(new Series("2024-02-29", false, "Yearly"), "2024-02-29", "2025-02-28", "2026-02-28", "2027-02-28", "2028-02-29");

        Series everyThreeDays = new Series("2024-12-30", true, "Day");
        everyThreeDays.frequenc = 3;
        assertWalk(everyThreeDays, "2024-12-30", "2025-01-02", "2025-01-05");
        // Every 2 weeks on Sunday and Wednesday, from Wednesday Jan 31: whether Sunday Feb 4 is
        // in the start's week depends on weekStart.
        Series sunWed = new Series("2024-01-31", true, "Week");
        sunWed.frequenc = 2;
        sunWed.week = Arrays.asList(1, 4);
        assertWalk(sunWed, "2024-01-31", "2024-02-04", "2024-02-14", "2024-02-18");
        sunWed.weekStart = "1";
        assertWalk(sunWed, "2024-01-31", "2024-02-11", "2024-02-14", "2024-02-25");
        // Without last-day mode a listed 31 is skipped in shorter months.
        Series on31 = new Series("2024-01-31", true, "Month");
        on31.month = Arrays.asList(31);
        assertWalk(on31, "2024-01-31", "2024-03-31", "2024-05-31", "2024-07-31");
        Series on15AndLast = new Series("2024-01-31", true, "Month");
        on15AndLast.frequenc = 2;
        on15AndLast.month = Arrays.asList(15);
        on15AndLast.lastDay = true;
        assertWalk(on15AndLast, "2024-01-31", "2024-03-15", "2024-03-31", "2024-05-15", "2024-05-31");
        on31.lastDay = true;
        assertWalk(on31, "2024-01-31", "2024-02-29", "2024-03-31", "2024-04-30");
    }

    @Test
    public void nextOccurrenceStopsAtTheEnd() {
        // An end date (Saturday Feb 3, day end as getDayEndStr stores it); a date-ended series keeps
        // TaskBean's repeatEndCount 1, which must not cut it. Once all are done, the last stays.
        Series weekdays = new Series("2024-01-31", false, "Weekdays");
        weekdays.endTime = end("2024-02-03");
        String[] days = {"2024-01-31", "2024-02-01", "2024-02-02"};
        assertWalk(weekdays, days);
        assertEquals(end("2024-02-02"), weekdays.next(Arrays.asList(days), null));

        // End counts, stored as NewTaskActivity.getRepeatEndTimeFromCount turns them into
        // repeatEndTime, with the count itself kept in repeatEndCount.
        Series weekly = new Series("2024-01-31", false, "Weekly");
        weekly.endCount = 3;
        weekly.endTime = end("2024-01-31") + 2 * 7 * 86400L;
        assertEquals(end("2024-02-14"), weekly.next(Arrays.asList("2024-01-31", "2024-02-07", "2024-02-14"), null));
        Series monthly = new Series("2024-01-31", false, "Monthly");
        monthly.endCount = 3;
        monthly.endTime = end("2024-03-31");  // getAfterMonth(start day end, 3 - 1)
        assertWalk(monthly, "2024-01-31", "2024-02-29", "2024-03-31");
        assertEquals(end("2024-03-31"), monthly.next(Arrays.asList("2024-01-31", "2024-02-29", "2024-03-31"), null));
        // Every 2 weeks on Sunday and Wednesday, 4 times: the editor stores Feb 18.
        Series sunWed = new Series("2024-01-31", true, "Week");
        sunWed.frequenc = 2;
        sunWed.week = Arrays.asList(1, 4);
        sunWed.endCount = 4;
        sunWed.endTime = end("2024-02-18");
        List<String> four = Arrays.asList("2024-01-31", "2024-02-04", "2024-02-14", "2024-02-18");
        assertEquals(end("2024-02-18"), sunWed.next(four, null));

        assertEquals(0, UIUtils.getNextManZuTime(0, 0, 0, false, "Daily", false, "", new ArrayList<>(),
                new ArrayList<>(), false, 1, 1, new ArrayList<>(), "2"));
    }

    @Test
    public void findComMatchesADayWithACompletionNotDeleted() {
        List<CompletedBean> list = new ArrayList<>(Arrays.asList(completion("2024-11-03", 0), completion("2024-11-05", 1)));
        assertTrue(UIUtils.findCom(list, end("2024-11-03")));
        assertTrue(UIUtils.findCom(list, start("2024-11-03")));
        assertFalse(UIUtils.findCom(list, start("2024-11-03") - 1));
        assertFalse(UIUtils.findCom(list, end("2024-11-03") + 1));
        assertFalse(UIUtils.findCom(list, end("2024-11-05")));
        list.add(completion("2024-11-05", 0));  // completed again after an undo
        assertTrue(UIUtils.findCom(list, end("2024-11-05")));
        assertFalse(UIUtils.findCom(new ArrayList<>(), end("2024-11-03")));
        assertFalse(UIUtils.findCom(null, end("2024-11-03")));
    }
}
