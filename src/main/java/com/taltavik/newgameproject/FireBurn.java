package com.taltavik.newgameproject;

import java.util.ArrayList;

/**
 * Burn marks left by fire effects, kept for the level. The static cleanup lists start and drop
 * them with each game.
 */
public class FireBurn {
    public static ArrayList activeBurns;

    public static void _initStatic() {
        activeBurns = new ArrayList();
    }

    public static void _deallocateStatic() {
        if (activeBurns != null) activeBurns.clear();
        activeBurns = null;
    }
}
