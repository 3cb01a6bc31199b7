/*
 * Orders tasks by nextShowTime ascending, breaking ties by createTime ascending. For example,
 * equal nextShowTime 500 with createTime 10 and 20 gives -1, so the older task comes first.
 */
package com.evvovo.gotasks.utils.statusBar;

import com.evvovo.gotasks.beans.TaskBean;

import java.util.Comparator;

public class NextShowTimeComparator implements Comparator<TaskBean> {

    @Override
    public int compare(TaskBean taskBean, TaskBean taskBean2) {
        long  t1 = taskBean.nextShowTime;
        long  t2 = taskBean2.nextShowTime;
        if (taskBean.nextShowTime == taskBean2.nextShowTime){
            t1 = taskBean.createTime;
            t2 = taskBean2.createTime;
        }
        if (t1 - t2 > 0){
            return 1;
        }else if (t1 - t2 <0){
            return -1;
        }else {
            return 0;
        }
    }
}
