/*
 * Orders tasks ascending by chooseDatetime, breaking ties by createTime ascending. Only the sign
 * of the difference is returned, so the result is always -1, 0 or 1.
 */
package com.evvovo.gotasks.utils;

import com.evvovo.gotasks.beans.TaskBean;

import java.util.Comparator;

public class CreateTimeComparator implements Comparator<TaskBean> {

    @Override
    public int compare(TaskBean o1, TaskBean o2) {
         long chooseTime1=o1.chooseDatetime;
         long chooseTime2=o2.chooseDatetime;
        if(o1.chooseDatetime ==o2.chooseDatetime){
            chooseTime1=o1.createTime;
            chooseTime2=o2.createTime;
        }
        long data = chooseTime1 - chooseTime2;
        if (data > 0) {
            return 1;
        } else if (data < 0) {
            return -1;
        }
        return 0;
    }
}
