package com.taltavik.platform;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.HashSet;

/**
 * Lighter settings for low-end devices: their images are packed at a smaller scale (and customer
 * images packed too), and the skeleton ids in the excluded set are left out of the runtime
 * packer. Other devices pack everything at full size.
 */
public class LowEndDeviceConfigManager {

    public static final float DEFAULT_LOW_END_SCALE = 0.5f;

    public static boolean lowEnd;
    public static float scale = 1f;
    public static boolean packCustomerImages;
    public static HashSet<String> excluded = new HashSet<String>();

    public static void init() {
        lowEnd = PlatformService.isLowEndDevice();
        scale = lowEnd ? DEFAULT_LOW_END_SCALE : 1f;
        packCustomerImages = lowEnd;
        excluded.clear();
    }

    /**
     * Remote config "lowEndImageScale" (a number) and "lowEndExcludedIds" (ids joined by commas)
     * replace the defaults on a low-end device.
     */
    public static void loadRemoteConfig() {
        if (!lowEnd) return;
        String remoteScale = RemoteConfigManager.getString("lowEndImageScale", "");
        if (!remoteScale.equals("")) scale = Float.parseFloat(remoteScale);
        String ids = RemoteConfigManager.getString("lowEndExcludedIds", "");
        excluded.clear();
        for (String id : ids.split(",")) {
            if (!id.trim().equals("")) excluded.add(id.trim());
        }
    }

    /** The scale the image at path is packed at. */
    public static float getScale(String path) {
        return scale;
    }

    public static boolean isExcluded(String id) {
        return excluded.contains(id);
    }
}
