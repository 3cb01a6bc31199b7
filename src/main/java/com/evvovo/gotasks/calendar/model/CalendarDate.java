/*
 * Holds one calendar day as three final ints, with the month counted 1..12. Two objects are equal
 * when year, month and day all match, and toString gives the zero-padded key that the mark data
 * map uses.
 */
package com.evvovo.gotasks.calendar.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day; the month runs 1..12 and toString() gives yyyy-MM-dd.
 */
public class CalendarDate {

    public final int year;
    public final int month;
    public final int day;

    /**
     * 今天
     */
    public CalendarDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to keep the 1..12 range that the other
        // constructor and toString expect.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate)) return false;
        CalendarDate d = (CalendarDate) o;
        return year == d.year && month == d.month && day == d.day;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal dates always give equal hashes,
        // which HashMap and HashSet keys need.
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII on every device, so the keys stay the same whatever the
        // user's locale.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
