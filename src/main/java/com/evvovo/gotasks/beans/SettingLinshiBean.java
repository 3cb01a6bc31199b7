/*
 * Has the same fields as SettingFireBean but uses RemindTimeLinshi, and its nested time and
 * weekday list start as null.
 */
package com.evvovo.gotasks.beans;

import java.util.List;

public class SettingLinshiBean {
    public boolean kReminderUser;
    public RemindTimeLinshi kReminderUserTime;
    public List<Integer> kReminderUserTimeWeekDay;
    public boolean kIsShowWeekInCalendar;
    public String kWeekStartAt;
    public String kFirstHomePage;
    public String kBadgeCount;
    public long editTime;
}
