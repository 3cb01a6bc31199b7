/*
 * Plain data holder for one completion record of a task, with public fields defaulting to empty
 * strings or zero.
 */
package com.evvovo.gotasks.beans;

public class CompletedBean {
    public String completedId = "";

    public long completeTimeStamp = 0;
    public String completeTimeStr = "";
    public long editTime = 0;
    public int isDelete = 0;
    public String taskuuid = "";

    public int needSync = 0;
}
