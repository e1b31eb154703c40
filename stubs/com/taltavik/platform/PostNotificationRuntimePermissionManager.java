/*
 * Stand-in for the Android 13 notification-permission prompt. The desktop has no such
 * permission: the condition is kept and no prompt is ever shown.
 */
package com.taltavik.platform;

public class PostNotificationRuntimePermissionManager {
    public static String permissionCondition;

    public static void setPermissionCondition(String condition) {
        permissionCondition = condition;
    }

    public static void checkPermission(int levelNumber) {
    }
}
