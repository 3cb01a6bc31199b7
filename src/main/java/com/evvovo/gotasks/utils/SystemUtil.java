package com.evvovo.gotasks.utils;

import android.os.Build;

/**
 * Device facts for the feedback email.
 */
public class SystemUtil {

    /**
     * Android release, e.g. "13".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
