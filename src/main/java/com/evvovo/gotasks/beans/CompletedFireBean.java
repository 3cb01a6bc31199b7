/*
 * Carries the same completion fields as CompletedBean, but the delete flag is a boolean and there
 * is no needSync field.
 */
package com.evvovo.gotasks.beans;

public class CompletedFireBean {
    public String completedId = "";

    public long completeTimeStamp = 0;
    public String completeTimeStr = "";
    public long editTime = 0;
    public String taskuuid = "";
    public boolean isDelete;
}
