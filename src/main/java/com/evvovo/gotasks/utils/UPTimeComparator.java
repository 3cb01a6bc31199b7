package com.evvovo.gotasks.utils;

import com.evvovo.gotasks.beans.CompletedBean;

import java.util.Comparator;

/**
 * Orders completions by completeTimeStamp ascending. Equal stamps give 0, so a stable sort keeps
 * their database order.
 */
public class UPTimeComparator implements Comparator<CompletedBean> {

    @Override
    public int compare(CompletedBean o1, CompletedBean o2) {
        return Long.compare(o1.completeTimeStamp, o2.completeTimeStamp);
    }
}
