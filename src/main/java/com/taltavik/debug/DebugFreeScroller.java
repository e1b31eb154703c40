package com.taltavik.debug;

/**
 * Flags of the debug free scroller. While enabled, the gameplay views pass no key input to the
 * player; while isActive (a drag is scrolling the camera), no touch input either.
 */
public class DebugFreeScroller {
    public static boolean enabled;
    public static boolean isActive;

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) isActive = false;
    }
}
