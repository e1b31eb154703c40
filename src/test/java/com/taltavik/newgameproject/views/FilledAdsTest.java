package com.taltavik.newgameproject.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.taltavik.GameRunner;
import com.taltavik.newgameproject.Game;

import org.junit.jupiter.api.Test;

/**
 * With the ad stand-in's setting ads.fill=middle (only the middle placement filled): the splash
 * goes on to level 1; at its level clear the interstitial shows first and the level-clear screen
 * comes when it closes.
 */
class FilledAdsTest {

    @Test
    void theLevelClearShowsAfterItsInterstitial() throws Exception {
        System.setProperty("ads.fill", "middle");
        GameRunner.start();
        try {
            GameRunner.waitForLevelOne();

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
