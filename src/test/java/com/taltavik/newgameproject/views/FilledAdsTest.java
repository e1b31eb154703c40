package com.taltavik.newgameproject.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.minigames.ViewMinigameMatch;
import com.taltavik.riextensions.admanager.AdManager;

import org.junit.jupiter.api.Test;

/**
 * With the ad stand-in's setting ads.fill on: the start ad shows over the splash's end, which
 * opens the card match; a level started from there comes after its level-start ad; at its level
 * clear the interstitial shows first and the level-clear screen comes when it closes.
 */
class FilledAdsTest {

    @Test
    void theLevelClearShowsAfterItsInterstitial() throws Exception {
        System.setProperty("ads.fill", "true");
        GameRunner.start();
        try {
            GameRunner.waitFor("the card match under the start ad", 60, () -> GameManager.currentView instanceof ViewMinigameMatch);
            GameRunner.waitFor("the start ad closed", 10, () -> !AdManager.isAdShowing());

            // The level the card match selected, started as the map's level button starts it: the
            // level-start ad, then the level.
            GameRunner.onRenderThread(() -> {
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("the level-start ad", 10, () -> Game.isAdShowing);
            GameRunner.waitFor("gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
            GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));

            GameRunner.onRenderThread(() -> {
                GamePlayInfo.getPlayer().endLevel();
                return null;
            });
            GameRunner.waitFor("the interstitial", 30, () -> Game.isAdShowing && Game.maxRetryCount == 53);
            assertNotSame(GamePlayInfo.screenLevelClear, GameRunner.onRenderThread(() -> ViewGameplay.getInstance().getCurrentScreen()),
                    "no level clear under the ad");
            GameRunner.waitFor("the level clear after the ad", 30, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().getCurrentScreen() == GamePlayInfo.screenLevelClear));
            assertEquals(50, Game.maxRetryCount);
        } finally {
            GameRunner.stop();
        }
    }
}
