/*
 * Wraps a single public message string in an object.
 */
package com.evvovo.gotasks.utils;

public class StringEvents {
    public String msg;

    public StringEvents(String msg) {
        this.msg = msg;
    }
}
