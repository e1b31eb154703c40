package com.taltavik.debug;

import com.taltavik.platform.ArrayList;

/**
 * Errors the game finds in its own data while it runs (a missing level, a bad switch, an entity
 * in a wrong state). Each is logged at the ERROR level, kept in the list of errors, and shown for
 * a few seconds on the debug display.
 */
public class GameError {

    public static final int SHOW_MS = 5000;
    /** Every error reported since the start, oldest first. */
    public static ArrayList errors = new ArrayList();

    public static void report(String message) {
        errors.add(message);
        Debug.logError(message);
        DebugScreenDisplay.showMessage(message, SHOW_MS);
    }

    /** An object found in a wrong state, reported by what it prints as. */
    public static void report(Object object) { report("Error in: " + object); }

    /** level is the caller's severity code; every level is reported the same way. */
    public static void report(String message, int level) { report(message); }

    public static void showError(String message) { report(message); }
    public static void showError(String message, int level) { report(message); }
    public static void show(String message) { report(message); }
    public static void raise(String message) { report(message); }
    public static void logError(String message) { report(message); }
}
