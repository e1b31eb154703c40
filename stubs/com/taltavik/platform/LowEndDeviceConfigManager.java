/*
 * Stand-in for the Android low-end-device settings (RAM/GPU class from the device and remote
 * config). A desktop is never treated as low-end, so nothing is changed.
 */
package com.taltavik.platform;

public class LowEndDeviceConfigManager {
    public static boolean isLowEndDevice;

    public static void init() {
        isLowEndDevice = false;
    }

    public static void loadRemoteConfig() {
    }
}
