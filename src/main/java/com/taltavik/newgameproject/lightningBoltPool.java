package com.taltavik.newgameproject;

import java.util.ArrayList;

/**
 * Spare lightning bolts kept for reuse by the chain lightning. deallocateStatic drops them.
 */
public class lightningBoltPool {
    public static ArrayList spareBolts = new ArrayList();

    public static void deallocateStatic() {
        spareBolts.clear();
    }
}
