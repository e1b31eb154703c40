/*
 * Stand-in for the riextensions cloud sync helpers: only the status line is read.
 */
package com.taltavik.riextensions.cloudsync2;

public class CloudSyncUtils {
    public static String statusMessage = "cloud sync unavailable";
}
