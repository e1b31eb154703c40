package com.taltavik.newgameproject.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;

import org.junit.jupiter.api.Test;

/**
 * Game over (405, from level 2): a level lost as the code decides it (handleGameOver, no ad
 * loaded) shows the screen; retry plays a bonus mission as retryLevel does, exit goes to the map.
 */
class ScreenGameOverTest {

    @Test
    void aLostLevelShowsGameOverWhoseRetryReplaysTheLevelAndExitGoesToTheMap() throws Exception {
        GameRunner.start();
        try {
            waitForLevel();
            // Game over is built from level 2 on: level 2 is started as the map's level button does.
            GameRunner.onRenderThread(() -> {
                LevelInfo.selectLevel(1);
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("level 2", 60, () -> GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber() == 2));
            int level = waitForLevel();
            assertEquals(2, level);
            GameRunner.onRenderThread(() -> {
                GamePlayInfo.handleGameOver();
                return null;
            });
            waitForGameOver();
            // Retry, as GamePlayInfo.retryLevel does it once the remote config is in, plays a bonus
            // mission: a level drawn from the bonus pool, in a new gameplay view.
            Object lost = GameManager.currentView;
            tapBox("restart_box");
            GameRunner.waitFor("the retry's level", 60, () -> GameManager.currentView != lost && GameManager.currentView instanceof ViewGameplay);
            waitForLevel();
            assertTrue(GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().needsReset), "a bonus mission");

            GameRunner.onRenderThread(() -> {
                GamePlayInfo.handleGameOver();
                return null;
            });
            waitForGameOver();
            tapBox("exit_box");
            GameRunner.waitFor("the level-select map", 30, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
        } finally {
            GameRunner.stop();
        }
    }

    private static int waitForLevel() {
        GameRunner.waitFor("gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
        GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));
        return GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber());
    }

    private static void waitForGameOver() {
        GameRunner.waitFor("the game-over screen", 20, () -> GameRunner.onRenderThread(
                () -> ViewGameplay.getInstance().getCurrentScreen() == GamePlayInfo.screenGameOver
                        && GamePlayInfo.screenGameOver.collision != null));
    }

    /** Taps the middle of a bounding box of the game-over skeleton, where the window draws it. */
    static void tapBox(String name) {
        int[] p = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenGameOver.collision, name));
        GameRunner.tap(p[0], p[1]);
    }

}
