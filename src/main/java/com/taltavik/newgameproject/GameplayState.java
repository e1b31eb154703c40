package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Whether a level is being played: the gameplay view is showing and no screen (pause, game over,
 * popups) is open over it.
 */
public class GameplayState {

    public static boolean isActive() {
        ViewGameplay view = ViewGameplay.instance;
        return view != null && GameManager.currentView == view && view.getCurrentScreen() == null;
    }
}
