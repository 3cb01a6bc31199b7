/*
 * Holds a user's UID, email, register version and two timestamps.
 */
package com.evvovo.gotasks.beans;

public class UserBean {
    public String userUID;
    public String email;
    public String registerVersion;
    public long emailRegisterTime;
    public long editTime;
}
