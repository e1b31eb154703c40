/*
 * Abstract GameScreen subclass, built with 0 and null, carrying five public static boolean flags,
 * one copy for the whole program, each false until assigned.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameScreen;

public abstract class GameFlags extends GameScreen {
    public static boolean debugMode;
    public static boolean paused;
    public static boolean soundMuted;
    public static boolean initialized;
    public static boolean tutorialShown;

    protected GameFlags() {
        super(0, null);
    }
}
