/*
 * Starts the game as a non-release build with the paused flag set, so the splash puts up its
 * cloud-sync debug overlay. The test then taps the overlay's buttons and checks coins, the last
 * unlocked level and its saved copy. The baselines are read on the render thread only after remote
 * config is ready and a level is chosen, so later loading does not shift them before the taps.
 */
package com.taltavik.newgameproject.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * The cloud-sync debug overlay, which the splash of a build that is not a release build shows
 * while the game is paused: Add Coins adds 100, Progress Level unlocks the next level, and the
 * sign-in buttons sign nobody in, so the overlay stays over the splash.
 */
class CloudSyncDebugScreenTest {

    @Test
    void theOverlayAddsCoinsUnlocksTheNextLevelAndSignsNobodyIn() throws Exception {
        // Both static flags are set before the game starts; the overlay needs a non-release build
        // and the paused flag.
        Game.isReleaseBuild = false;
        Game.isPaused = true;
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash with the overlay", 60, () -> GameManager.currentView instanceof ViewSplashBlocking
                    && ((ViewSplashBlocking) GameManager.currentView).adOverlay != null);
            ViewSplashBlocking splash = (ViewSplashBlocking) GameManager.currentView;
            GameRunner.waitFor("the splash done loading (its level chosen)", 60, () -> splash.remoteConfigReady && LevelInfo.currentLevel != null);
            CloudSyncDebugScreen overlay = splash.adOverlay;
            int coins = GameRunner.onRenderThread(ScoreManager::getTotalCoins);
            int unlocked = GameRunner.onRenderThread(() -> LevelInfo.lastUnlockedLevel);

            tap(overlay.addCoinsButton);
            // This polls until the total is exactly 100 above the baseline; for example, 250
            // becomes 350.
            GameRunner.waitFor("100 coins added", 10, () -> ScoreManager.getTotalCoins() == coins + 100);
            tap(overlay.progressLevelButton);
            GameRunner.waitFor("the next level unlocked", 10, () -> LevelInfo.lastUnlockedLevel == unlocked + 1);
            // The unlocked level is also saved under lastLevelUnlocked_NEW as a decimal string, so
            // the stored copy reads "2" when the baseline was 1.
            assertEquals(String.valueOf(unlocked + 1), GameRunner.onRenderThread(() -> Storage.getString("lastLevelUnlocked_NEW", "")));

            tap(overlay.googleLoginButton);
            tap(overlay.facebookLoginButton);
            // Running a no-op on the render thread blocks for one pass, so both sign-in taps have
            // been handled before the labels are read.
            GameRunner.onRenderThread(() -> null);
            // The labels stay the login captions because no sign-in succeeds.
            assertEquals("GOOGLE LOG IN", overlay.googleLoginButton.name);
            assertEquals("FB LOG IN", overlay.facebookLoginButton.name);
            assertSame(splash, GameManager.currentView, "the overlay holds the splash");
        } finally {
            GameRunner.stop();
        }
    }

    private static void tap(Button button) {
        GameRunner.tap((int) button.getX(), (int) button.getY());
    }
}
