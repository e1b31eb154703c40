/*
 * Stand-in for the riextensions analytics SDK (AnalyticsManager): no event leaves the machine;
 * each event is only written to the log. The parameters may be any map the callers build.
 */
package com.taltavik.riextensions.analytics;

import com.badlogic.gdx.Gdx;
public class AnalyticsManager {

    /** Whether the SDK holds the view; the stand-in never does, so the camera stays with the game. */
    public static boolean active;

    public static void logEvent(String name, Object params, boolean flush) {
        if (Gdx.app != null) Gdx.app.debug("Analytics", name + " " + params);
    }

    public static void logCustomEvent(String name, Object params, boolean flush) {
        logEvent(name, params, flush);
    }
}
