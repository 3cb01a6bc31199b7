/*
 * Plain data holder for one search result row, carrying task, project and tag fields in a single
 * type. The itemType field tells which kind of row an instance is, using one of the three type
 * constants; it defaults to type_task.
 */
package com.evvovo.gotasks.beans;

import java.util.ArrayList;
import java.util.List;

public class SearchBean {
    public String tasksId;
    public String projectuuid;
    public String taskNotes;
    public long reminderTime;
    public String reminderTimeStr;
    public long chooseDatetime;

    public String proId;

    public int isCompleted;
    public long completedTime;
    public String name;

    public String tagId;

    public long createTime;
    public long editTime;

    public String proName;

    public int isDelete;

    public String projectColorStr;
    public int percentage = 0;

    public int isChooseTime;

    public boolean selected = false;

    public boolean down = false;

    /**
     * Completion records start as an empty list, while tagAry stays null until something assigns
     * it.
     */
    public List<CompletedBean> comBeanList = new ArrayList<>();

    public List<TagBean> tagAry;

    //下次提醒
    public long nextShowTime = 0;

    //重复提醒
    public int isRepeat = 0;
    /**
     * Repeat settings start as an interval of one with type Day and no end; repeatEndCount starts
     * at 1 and repeatEndType at Date.
     */
    public int frequenc = 1;
    public String showRepeatStr = "";
    public int isCustomRepeat = 0;
    public String selectTypeAll = "Day";
    public List<Integer> weekArry = new ArrayList<>();
    public List<Integer> monthArry = new ArrayList<>();
    public int isLastMonthRepeat = 0;
    public int isRepeatEnd = 0;
    public int repeatEndCount = 1;
    public String repeatEndType = "Date";
    public long repeatEndTime = 0;
    public String repeatEndStr = "";

    public int completedTask = 0;
    public int allTask = 0;

    public static int type_task = 701;
    public static int type_pro = 702;
    public static int type_tag = 703;

    /**
     * This field is package-private, so code in other packages reads and changes it only through
     * getItemType and setItemType.
     */
    int itemType = type_task;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

}
