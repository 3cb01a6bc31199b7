/*
 * Settings record with boolean flags and the reminder time nested in a RemindTime; the nested time
 * and weekday list start non-null, and the list starts empty.
 */
package com.evvovo.gotasks.beans;

import java.util.ArrayList;
import java.util.List;

public class SettingFireBean {
    public boolean kReminderUser;
    public RemindTime kReminderUserTime = new RemindTime();
    public List<Integer> kReminderUserTimeWeekDay = new ArrayList<>();
    public boolean kIsShowWeekInCalendar;
    public String kWeekStartAt;
    public String kFirstHomePage;
    public String kBadgeCount;
    public long editTime;
}
