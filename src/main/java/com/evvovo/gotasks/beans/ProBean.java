/*
 * Plain data holder for a project, with its identity, color, name, timestamps and int delete and
 * sync flags, plus task counts and a UI selected flag.
 */
package com.evvovo.gotasks.beans;

public class ProBean {

    public String proId;

    public int completedTask = 0;
    public int allTask = 0;
    public int percentage = 0;

    public long createTime;
    public String projectColorStr;
    public String projectName;
    public long editTime;
    public int isDelete;

    public int needSync = 0;

    public boolean selected = false;
}
