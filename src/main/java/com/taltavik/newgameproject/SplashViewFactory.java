package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewSplashBlocking;

/**
 * Factory to create game splash view
 */
public abstract class SplashViewFactory {


    /**
     * Always builds a new blocking splash view on each call.
     */
    public static GameView createSplashView() {
        return new ViewSplashBlocking();
    }
}
