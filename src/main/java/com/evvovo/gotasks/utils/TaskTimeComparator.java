/*
 * Sorts tasks by chooseDatetime, ascending. A task whose value is 0 is compared as a fixed
 * constant. A nonzero value that equals its own UIUtils.getDayStart result is replaced with
 * UIUtils.getDayEndHS for that value.
 */
package com.evvovo.gotasks.utils;

import com.evvovo.gotasks.beans.TaskBean;

import java.util.Comparator;

public class TaskTimeComparator implements Comparator<TaskBean> {
    @Override
    public int compare(TaskBean o1, TaskBean o2) {
        long chooseDatetime1 =  o1.chooseDatetime;
        long chooseDatetime2 =  o2.chooseDatetime;
        if(chooseDatetime1 == 0) chooseDatetime1 = 3502823400L;
        if(chooseDatetime2 == 0) chooseDatetime2 = 3502823400L;

        // The original field is tested, not the adjusted local, so a 0 value keeps the constant.
        if(o1.chooseDatetime != 0 && o1.chooseDatetime == UIUtils.getDayStart(o1.chooseDatetime))
        chooseDatetime1 = UIUtils.getDayEndHS(o1.chooseDatetime);
        if(o2.chooseDatetime != 0 && o2.chooseDatetime == UIUtils.getDayStart(o2.chooseDatetime))
            chooseDatetime2 = UIUtils.getDayEndHS(o2.chooseDatetime);
        // Only the sign of the long difference is returned, so casting it to int can't overflow.
        long diff = chooseDatetime1 - chooseDatetime2;
        if (diff > 0){
            return 1;
        }else if (diff < 0){
            return -1;
        }
        return 0;
    }
}
