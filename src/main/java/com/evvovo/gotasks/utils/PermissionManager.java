/*
 * Static wrappers around EasyPermissions: one reports whether every listed permission is already
 * granted, the other asks for them with a rationale text and a request code for the result.
 */
package com.evvovo.gotasks.utils;

import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionManager {

    /**
     * 检查是否有权限
     */
    public static boolean checkPermission(Activity context, String[] perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    /**
     * 请求权限
     */
    public static void requestPermission(Activity context, String permDesc, int requestCode, String[] perms) {
            EasyPermissions.requestPermissions(context, permDesc, requestCode, perms);
    }
}
