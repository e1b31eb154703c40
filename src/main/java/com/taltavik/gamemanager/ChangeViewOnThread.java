/*
 * Delays a view change until Game's ad flags settle, then performs it on the libGDX render thread.
 * scheduleViewChange allows at most one background thread at a time. That thread polls every 100
 * ms until Game.isAdEventReturned is true and Game.isRewardAdReady is false, then posts
 * changeViewSafely through Gdx.app.postRunnable and clears isPending. changeViewInternal uses the
 * current view and Game.maxRetryCount to decide whether to show a gameplay screen, create a view,
 * or forward a back press.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenNextLevelTransition;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ChangeViewOnThread {

    public static Thread pendingThread;

    public static boolean isPending;

    public static synchronized void scheduleViewChange(final int viewId) {
        if (pendingThread != null && pendingThread.isAlive()) {
            return ;
        }

        // isPending stays true until the posted runnable has run, which covers the gap after the
        // thread ends and before the render thread performs the change.
        if(isPending)
            return ;

        isPending = true;
        pendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Game.isAdEventReturned || Game.isRewardAdReady) {
                    try {
                        PlatformService.sleep(100);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // changeViewSafely catches Exceptions, so isPending is reset even when the
                        // change throws one.
                        changeViewSafely(viewId);
                        isPending = false;
                    }
                });
            }
        });

        pendingThread.start();
    }

    public static synchronized void changeViewSafely(int viewId) {
        try {
            changeViewInternal(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void changeViewInternal(int viewId) {
        // In gameplay views, the numeric code in maxRetryCount picks the action, and the code is
        // reset to 50 afterwards even when no case matched.
        if (GameManager.currentView instanceof ViewGameplay || GameManager.currentView instanceof ViewGameplay2) {
            switch (Game.maxRetryCount) {
                case 52:
                    GamePlayInfo.showGameOverScreen();
                    break;
                case 53:
                    GamePlayInfo.showLevelClearWithAd();
                    break;
                case 522:
                    ScreenNextLevelTransition.resumeOnMainThread();
                    break;
            }
            Game.maxRetryCount = 50;
        } else {
            // Outside gameplay, code 54 only resets the code, and no view is created or closed.
            if (Game.maxRetryCount == 54) {
                Game.maxRetryCount = 50;
            } else if (GameManager.currentView == null) {
                // View 500 is not created while the game is paused.
                if (viewId == 500 && GameGDX.instance.paused) return;
                Game.createViewById(viewId);
            } else {
                GameManager.currentView.onBackPressed();
            }
        }
    }
}
