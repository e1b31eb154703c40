/*
 * Defers a view dispatch until GameConfig reports readiness, then runs it on the libGDX render
 * thread. runWhenReady starts at most one background thread, which polls every 100 ms, posts
 * dispatchSafely through Gdx.app.postRunnable and clears dispatching afterwards. dispatch either
 * routes a gameplay view by GameConfig.unusedFlag, or creates or resumes a view for the given
 * code.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.GameGDX;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.flow.GameplayView;
import app.screens.ScreenNextLevelTransition;
import core.GameUtils;

public abstract class SafeDispatch {
    public static Thread pendingThread;
    public static boolean dispatching;

    public static synchronized void runWhenReady(final int code) {
        // A live pending thread or an unfinished dispatch makes new requests return at once, so
        // they are dropped rather than queued.
        if (pendingThread != null && pendingThread.isAlive()) return;
        if (dispatching) return;
        dispatching = true;

        pendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until adReadyFlag is true and unusedFlagD3 is false; a failing sleep is
                // printed and polling continues.
                while (!GameConfig.adReadyFlag || GameConfig.unusedFlagD3) {
                    try {
                        GameUtils.sleep(100);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        dispatchSafely(code);
                        // Cleared only after dispatchSafely returns; its catch keeps an Exception
                        // from dispatch from leaving the flag set.
                        dispatching = false;
                    }
                });
            }
        });

        pendingThread.start();
    }

    public static synchronized void dispatchSafely(int code) {
        try {
            dispatch(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatch(int code) {
        GameCanvas view = GameManager.currentCanvas;

        // For gameplay views the code argument is ignored: the flag is acted on for 52, 53 or 522
        // and set back to 50 in every case.
        if (view instanceof GameplayView || view instanceof GameplayScreen) {
            switch (GameConfig.unusedFlag) {
                case 52:
                    GameFlow.showGameOverScreen();
                    break;
                case 53:
                    GameFlow.showLevelClearScreen();
                    break;
                case 522:
                    ScreenNextLevelTransition.scheduleFinish();
                    break;
            }
            GameConfig.unusedFlag = 50;
            return;
        }

        // Outside gameplay views, flag 54 is reset the same way and no view is created or resumed.
        if (GameConfig.unusedFlag == 54) {
            GameConfig.unusedFlag = 50;
            return;
        }

        if (view == null) {
            // Code 500 is skipped while GameGDX reports loading as active; otherwise a missing
            // view is created for the code.
            if (code == 500 && GameGDX.instance.loadingActive) return;
            GameConfig.createViewForId(code);
        } else {
            view.onResume();
        }
    }

}
