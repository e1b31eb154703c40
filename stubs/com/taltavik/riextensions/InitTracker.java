/*
 * Stand-in for the riextensions start-up step tracker: steps are timed into the log only.
 */
package com.taltavik.riextensions;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

public class InitTracker {
    public enum status { success, failed }

    private static final HashMap<String, Long> started = new HashMap<>();

    public static void begin(String step) {
        started.put(step, System.currentTimeMillis());
    }

    public static void finish(String step, status result) {
        Long start = started.remove(step);
        if (Gdx.app != null && start != null)
            Gdx.app.debug("InitTracker", step + " " + result + " in " + (System.currentTimeMillis() - start) + " ms");
    }
}
