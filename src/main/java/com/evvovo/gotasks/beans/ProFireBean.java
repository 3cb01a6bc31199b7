/*
 * Project record whose delete flag is a boolean, with no task counts, sync or selection fields.
 */
package com.evvovo.gotasks.beans;

public class ProFireBean {
    public String projectuuid;
    public long createTime;
    public String projectColorStr;
    public String projectName;
    public long editTime;
    public boolean isDelete;
}
