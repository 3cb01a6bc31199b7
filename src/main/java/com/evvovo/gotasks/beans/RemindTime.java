/*
 * Holds a reminder date with the hour as an int and the minute as a String.
 */
package com.evvovo.gotasks.beans;

public class RemindTime {
    public long date;
    public int hour;
    public String minute;
}
