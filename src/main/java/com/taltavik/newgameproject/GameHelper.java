/*
 * Abstract holder whose only member is a static init method with an empty body.
 */
package com.taltavik.newgameproject;

public abstract class GameHelper {

    public static void init() {
    }
}
