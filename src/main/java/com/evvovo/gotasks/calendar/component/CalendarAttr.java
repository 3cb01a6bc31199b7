package com.evvovo.gotasks.calendar.component;

/**
 * Holder of the calendar's enums.
 */
public final class CalendarAttr {

    private CalendarAttr() {
    }

    /**
     * The weekday of the first column. The order Sunday..Saturday follows Calendar.SUNDAY..SATURDAY.
     */
    public enum WeekArrayType {
        Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
    }

    /**
     * 周视图或月视图
     */
    public enum CalendarType {
        WEEK, MONTH
    }
}
