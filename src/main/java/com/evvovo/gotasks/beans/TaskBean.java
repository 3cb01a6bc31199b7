/*
 * Plain data holder for one task, including repeat settings, completion records and display state.
 * Flags such as isCompleted, isDelete and isRepeat are ints, where TaskFireBean uses booleans.
 * itemType selects one of four row kinds and defaults to type_nomal.
 */
package com.evvovo.gotasks.beans;

import java.util.ArrayList;
import java.util.List;

public class TaskBean {
    public String tasksId;

    public String projectuuid;

    public String taskName;
    public String taskNotes;

    public long reminderTime;
    public String reminderTimeStr;
    public long chooseDatetime;

    public int isCompleted;
    public long completedTime;

    public String projectName;

    public long createTime;
    public long editTime;

    public String projectColorStr;
    public int percentage = 0;

    public int isChooseTime;
    public int isDelete;

    public boolean selected = false;

    public boolean down = false;

    /**
     * Every new instance starts with notifyId 36 until code assigns another value.
     */
    public int notifyId = 36;

    public int needSync = 0;

    /**
     * Completion records start as an empty list, while tagAry stays null until assigned.
     */
    public List<CompletedBean> comBeanList = new ArrayList<>();

    public boolean clickAllCom = false;


    public List<TagBean> tagAry;

    public static int type_nomal = 201;
    public static int type_event = 202;
    public static int type_holiday = 203;
    public static int type_title = 204;
    /**
     * This field is package-private, so code in other packages uses getItemType and setItemType.
     */
    int itemType = type_nomal;

    //下次提醒
    public long nextShowTime = 0;

    //重复提醒
    public int isRepeat = 0;
    public int frequenc = 1;
    public String showRepeatStr = "";
    public int isCustomRepeat = 0;
    public String selectTypeAll = "Day";
    public List<Integer> weekArry = new ArrayList<>();
    public List<Integer> monthArry = new ArrayList<>();
    public int isLastMonthRepeat = 0;
    public int isRepeatEnd = 0;
    /**
     * This default of 1 differs from TaskFireBean, where repeatEndCount starts at 0.
     */
    public int repeatEndCount = 1;
    public String repeatEndType = "Date";
    public long repeatEndTime = 0;
    public String repeatEndStr = "";


    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
