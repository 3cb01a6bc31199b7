/*
 * Settings record with reminder on/off, date, hour and minute as separate ints, reminder weekdays,
 * display options and a needSync flag.
 */
package com.evvovo.gotasks.beans;

import java.util.List;

public class SettingBean {
    public int remindUser;

    public long remindDate;

    public int remindHour;
    public int remindMinute;

    public String homepage;

    public long createTime;
    public long editTime;

    public int showWeekInCalendar;
    public String weekStart;
    public int needSync = 0;

    public List<Integer> remindTimeWeek;

    public String badge;
}
