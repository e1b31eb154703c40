/*
 * Stand-in for the riextensions remote config (Firebase Remote Config on Android). Nothing is
 * fetched: the values are the game's bundled defaults, read from the plain JSON object in
 * android/assets/remote_config_defaults.json (key -> value; objects and arrays are kept as their
 * JSON text). A backend response may replace them through loadFromBackend.
 */
package com.taltavik.riextensions.remoteConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;

import org.json.JSONObject;

import java.util.ArrayList;

public class RemoteConfigManager {
    public static final String DEFAULTS_FILE = "remote_config_defaults.json";

    public enum RemoteConfigState {
        DEFAULTS, FETCHED
    }

    public static int popupInterval = 1;
    private static final DictionaryKeyValue values = new DictionaryKeyValue();
    private static final ArrayList<RemoteConfigListener> listeners = new ArrayList<>();
    private static RemoteConfigState state;

    /** Reads the bundled defaults once; a missing file leaves the config empty. */
    private static synchronized void loadDefaults() {
        if (state != null) return;
        FileHandle file = Gdx.files.internal(DEFAULTS_FILE);
        if (file.exists()) putAll(new JSONObject(file.readString("UTF-8")));
        state = RemoteConfigState.DEFAULTS;
    }

    private static void putAll(JSONObject json) {
        for (String key : json.keySet()) values.put(key, String.valueOf(json.get(key)));
    }

    /** The listener is told on the next frame that the config is ready, as after a fetch. */
    public static void addListener(final RemoteConfigListener listener) {
        listeners.add(listener);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                loadDefaults();
                listener.onRemoteConfigInitialized(state);
            }
        });
    }

    public static boolean isReady() {
        loadDefaults();
        return true;
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        loadDefaults();
        return (String) values.getOrDefault(key, defaultValue);
    }

    public static String getValue(String key) {
        return getString(key);
    }

    public static DictionaryKeyValue getAllValues() {
        loadDefaults();
        return values.copy();
    }

    /** Takes the "remote_config"."params" object of the backend response, when it has one. */
    public static void loadFromBackend() {
        loadDefaults();
        if (ExtensionManager.backendResponse != null && ExtensionManager.backendResponse.has("remote_config")) {
            putAll(ExtensionManager.backendResponse.getJSONObject("remote_config").getJSONObject("params"));
            state = RemoteConfigState.FETCHED;
        }
    }

    public static void applyConfig() {
        for (RemoteConfigListener listener : new ArrayList<>(listeners)) listener.onRemoteConfigStateChanged(state);
    }
}
