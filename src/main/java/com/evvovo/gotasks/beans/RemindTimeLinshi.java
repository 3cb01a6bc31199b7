/*
 * Holds the same data as RemindTime, except that the hour is also a String.
 */
package com.evvovo.gotasks.beans;

public class RemindTimeLinshi {
    public long date;
    public String hour;
    public String minute;
}
