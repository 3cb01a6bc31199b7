/*
 * Orders tags ascending by createTime, so the earliest-created comes first. Only the sign of the
 * difference is returned: -1, 0 or 1.
 */
package com.evvovo.gotasks.utils;

import com.evvovo.gotasks.beans.TagBean;

import java.util.Comparator;

public class CreateTimeTagComparator implements Comparator<TagBean> {
    @Override
    public int compare(TagBean o1, TagBean o2) {
        long data = o1.createTime - o2.createTime;
        if (data > 0) {
            return 1;
        } else if (data < 0) {
            return -1;
        }
        return 0;
    }
}
