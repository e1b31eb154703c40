/*
 * Stand-in for the riextensions host state (ExtensionManager: the Android activity and what the
 * SDK learnt at start-up). On the desktop there is no activity, TV or test device; the JSON
 * configs start empty until a backend response fills backendResponse.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.interfaces.AudioFocusListener;

import org.json.JSONObject;

import java.util.ArrayList;

public class ExtensionManager {
    public static Object mainActivity;
    public static JSONObject backendResponse;
    public static JSONObject configData = new JSONObject();
    public static JSONObject configJson = new JSONObject();
    public static ArrayList dynamicConfigs = new ArrayList();
    public static int launchCount;
    public static int versionCode;
    public static String countryCode = "";
    public static String deviceUniqueId = "";
    public static boolean isTV;
    public static boolean isTestDevice;
    public static boolean debugMode;

    public static Object getActivity() {
        return mainActivity;
    }

    public static void onMusicEnabled(Object unused) {
    }

    /** The desktop has no other audio user, so focus is granted at once (AUDIOFOCUS_GAIN = 1). */
    public static void requestAudioFocus(AudioFocusListener listener) {
        listener.onAudioFocusChange(1);
    }
}
