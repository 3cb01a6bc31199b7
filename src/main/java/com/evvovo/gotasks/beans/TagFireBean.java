/*
 * Tag record whose delete flag is a boolean, with no sync field.
 */
package com.evvovo.gotasks.beans;

public class TagFireBean {
    public String taguuid;
    public String tagName;
    public long createTime;
    public long editTime;
    public boolean isDelete;

}
