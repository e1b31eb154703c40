/*
 * Runs the whole game through GameRunner and waits for level one. Then, on the render thread, it
 * saves three offline levels to the wallet, selects index 2 (level 3) and sets the current level
 * id. It polls for up to 120 seconds until gameplay shows level 3 with no screen stacked over it,
 * the coin HUD's timer panel exists and the objective timer has passed two whole seconds. Then it
 * checks the panel against the timer. All game state is read inside onRenderThread calls, and
 * GameRunner.stop in finally ends the game even when an assertion fails.
 */
package com.taltavik.newgameproject.LevelObjectives;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * The HUD's timer panel on level 3, the first level with an objective and so a level timer: the
 * panel counts the level's time down, and hurry-up waits for the last seconds.
 */
class ObjectiveTimePanelTest {

    @Test
    void thePanelCountsTheTimeLeftDownAndHurryUpWaitsForTheLastSeconds() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitForLevelOne();
            GameRunner.onRenderThread(() -> {
                Storage.saveString("numberOfOfflineLevelsInWallet", "3");
                OfflineLevelWallet.loadWalletCount();
                LevelInfo.selectLevel(2);
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("level 3's timer past two seconds", 120, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay && LevelInfo.getCurrentLevel().getLevelNumber() == 3
                            && ViewGameplay.getInstance().screenStack.size() == 0 && HUDManager.coinHud.effects != null
                            && GamePlayInfo.objectiveTimer != null && GamePlayInfo.objectiveTimer.getWholeSeconds() >= 2));
            // Lets a few more frames run before the panel is read.
            Thread.sleep(200);
            GameRunner.onRenderThread(() -> {
                ObjectiveTimePanel panel = HUDManager.coinHud.effects;
                // Time left is the timer's duration minus its elapsed whole seconds. The panel may
                // differ from this by one second, since the two are read at different moments.
                int left = (int) GamePlayInfo.objectiveTimer.getDurationSeconds() - GamePlayInfo.objectiveTimer.getWholeSeconds();
                assertTrue(Math.abs(panel.remainingSeconds - left) <= 1, "time left " + panel.remainingSeconds + ", timer " + left);
                // The time left is still above the warning threshold, so the hurry-up animation
                // must not be the skeleton's current one.
                assertTrue(panel.remainingSeconds > panel.warningSeconds);
                assertNotEquals(panel.hurryUpAnim, panel.skeleton.currentAnimation, "no hurry-up yet");
                return null;
            });
        } finally {
            GameRunner.stop();
        }
    }
}
