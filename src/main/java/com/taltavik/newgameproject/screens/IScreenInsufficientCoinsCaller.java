/*
 * Lets a caller report prompt permission, a timer, a name, and coin shortfall.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Timer;

public interface IScreenInsufficientCoinsCaller{

    boolean canShowPrompt();

    Timer getTimer();

    String getName();

    void onCoinsInsufficient();
}
