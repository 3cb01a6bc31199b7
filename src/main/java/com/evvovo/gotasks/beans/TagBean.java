/*
 * Tag record with int delete and sync flags and a UI selected flag.
 */
package com.evvovo.gotasks.beans;

public class TagBean {

    public String taguuid;

    public String tagName;
    public long createTime;
    public long editTime;
    public int isDelete;

    public int needSync = 0;

    public boolean selected = false;
}
