package com.taltavik.gamemanager.permanence;

import com.taltavik.platform.ArrayList;

/**
 * Splatter marks that stay on the map for the rest of a level. BitmapCacher's release of the level
 * assets drops them with reset.
 */
public class BloodSplatter {
    public static ArrayList splatters = new ArrayList();

    public static void reset() {
        splatters.clear();
    }
}
