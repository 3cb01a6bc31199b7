/*
 * Task record with boolean flags where TaskBean uses ints, and tags held as TagSimpleBean entries.
 * Its repeat fields are named frequency, selectedType, weekAry and monthAry, rather than
 * TaskBean's frequenc, selectTypeAll, weekArry and monthArry. It has no sync, selection or
 * completion-list fields.
 */
package com.evvovo.gotasks.beans;

import java.util.ArrayList;
import java.util.List;

public class TaskFireBean {

    public String taskuuid;
    public String projectuuid;

    public String taskName;
    public String taskNotes;

    public long reminderTime;
    public String reminderTimeStr;
    public long chooseDatetime;

    public boolean isCompleted;
    public long completedTime;

    public String projectName;

    public long createTime;
    public long editTime;

    public String projectColorStr;

    public boolean isChooseTime;
    public boolean isDelete;

    public List<TagSimpleBean> tagAry;

    //重复提醒
    public boolean isRepeat = false;
    public int frequency = 1;
    /**
     * This starts as Daily, whereas TaskBean's showRepeatStr starts empty.
     */
    public String showRepeatStr = "Daily";
    public boolean isCustomRepeat = false;
    public String selectedType = "Day";
    public List<Integer> weekAry = new ArrayList<>();
    public List<Integer> monthAry = new ArrayList<>();
    public boolean isLastMonthRepeat = false;
    public boolean isRepeatEnd = false;
    public int repeatEndCount = 0;
    public String repeatEndType = "Date";
    public long repeatEndTime = 0;
    public String repeatEndStr = "";
}
