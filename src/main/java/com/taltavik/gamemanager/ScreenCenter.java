/*
 * Holds shared static screen data; init sets count to 5 and center to half the GameManager screen
 * dimensions.
 */
package com.taltavik.gamemanager;

public abstract class ScreenCenter {
    public static Point center;
    public static int count;
    public static boolean initialized;

    public static void init() {
        count = 5;
        center = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }
}
