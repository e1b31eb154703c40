package com.taltavik.platform;

import com.taltavik.gamemanager.Button;

/**
 * Told when a GUI button is pressed or released; returns whether it consumed the touch.
 * Callers call onGUIObjectPressed/Released, which hand on to onPressed/onReleased for
 * listeners that implement those names instead.
 */
public interface GUIObjectEventListener {
    default boolean onGUIObjectPressed(Button button) {
        return onPressed(button);
    }

    default boolean onGUIObjectReleased(Button button) {
        return onReleased(button);
    }

    /** Not consumed unless a listener says so. */
    default boolean onPressed(Button button) {
        return false;
    }

    default boolean onReleased(Button button) {
        return false;
    }
}
