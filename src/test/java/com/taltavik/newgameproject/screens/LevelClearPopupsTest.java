/*
 * Drives a running game through level 1's clear screen and its popups. After loading ends, it
 * wraps the app logger in Recorder and ends the level with a 120-coin bonus. It then taps five
 * stars and submit, the watch-ad button, the congratulations dialog's Ok, and the save-progress
 * button and its close, checking state after each step. Game state is read and set inside
 * GameRunner.onRenderThread, while taps, waits and dialog presses run from the test thread.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/**
 * Level clear (404) of level 1 with 120 coins earned: the rate-me popup shows (remote rateMe for
 * level 1, any launch), five stars and submit reach the platform's rateApp and it stays away
 * after; the watch-ad button doubles the coins through the desktop's rewarded-ad path, and the
 * code's congratulations dialog shows the doubled total until its Ok; the
 * save-your-progress button opens that screen and its close returns.
 */
class LevelClearPopupsTest {

    @Test
    void rateMeFiveStarsReachRateAppAndWatchAdDoublesTheCoins() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
            // An empty screen stack and a stopped customer spawn timer mark the end of loading,
            // and the level is ended only after both hold.
            GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));
            // Recorder appends from whichever thread logs, while waitFor streams the list from the
            // test thread, so a copy-on-write list is used.
            List<String> log = new CopyOnWriteArrayList<>();
            ApplicationLogger logger = Gdx.app.getApplicationLogger();
            // The previous logger is kept as Recorder's next, so log output still reaches it.
            Gdx.app.setApplicationLogger(new Recorder(logger, log));
            GameRunner.onRenderThread(() -> {
                Game.rateMeValue = "1-any";
                ScoreManager.setBonusScore(120);
                GamePlayInfo.getPlayer().endLevel();
                return null;
            });
            GameRunner.waitFor("level clear", 30, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().getCurrentScreen() == GamePlayInfo.screenLevelClear));
            ScreenLevelClear clear = GameRunner.onRenderThread(() -> GamePlayInfo.screenLevelClear);
            assertEquals(120, (int) GameRunner.onRenderThread(ScoreManager::getTotalCoins), "the level's coins are credited");
            assertTrue(clear.rateMePopUp.shouldShow);
            // Showing the popup saves "1" under rateAppPrompt.
            assertEquals("1", GameRunner.onRenderThread(() -> Storage.getString("rateAppPrompt", "")));

            RateMePopUp rate = clear.rateMePopUp;
            // The tap lands 30 units off fiveStarPosition on both axes, so it falls on the fifth
            // star rather than at its reference point.
            GameRunner.tap((int) rate.fiveStarPosition.x + 30, (int) rate.fiveStarPosition.y + 30);
            GameRunner.waitFor("five stars", 5, () -> rate.selectedRating == 5);
            GameRunner.tap((int) rate.submitButton.x, (int) rate.submitButton.y);
            // The rateApp call shows only as a Recorder line starting with "rateApp: ", so the
            // test waits for one.
            GameRunner.waitFor("five stars reaching rateApp", 5, () -> log.stream().anyMatch(l -> l.startsWith("rateApp: ")));
            assertFalse(rate.shouldShow);
            assertEquals("rated", GameRunner.onRenderThread(() -> Storage.getString("rateApp", "")));
            // A popup built after rating reads the stored "rated" and does not show.
            assertFalse(GameRunner.onRenderThread(() -> new RateMePopUp().shouldShow), "rated: it does not come back");

            Thread.sleep(1000);
            // boxCentre turns the watchAds_box in clear.collision into a window point to tap.
            int[] p = GameRunner.onRenderThread(() -> GameRunner.boxCentre(clear.collision, "watchAds_box"));
            GameRunner.tap(p[0], p[1]);
            // The 120 credited at the clear doubles to 240, both in total coins and in the bonus
            // score the screen shows.
            GameRunner.waitFor("the doubled coins", 10, () -> GameRunner.onRenderThread(ScoreManager::getTotalCoins) == 240);
            assertEquals(240, (int) GameRunner.onRenderThread(ScoreManager::getBonusScore), "the screen shows the doubled total");
            JDialog congratulations = GameRunner.waitForDialog("Congratulations", null);
            // dialogShows gives the dialog's message and its option labels, which here are only
            // Ok.
            assertArrayEquals(new Object[]{"Congratulations!! You earned total 240 Coins", new Object[]{"Ok"}}, GameRunner.dialogShows(congratulations));
            GameRunner.press(congratulations, "Ok");

            // its save-your-progress button opens that screen over it; close comes back
            GameRunner.tap((int) clear.saveProgressButton.getX(), (int) clear.saveProgressButton.getY());
            // The cast gives access to the renderer and currentIdle fields that the wait reads.
            ScreenSaveYourProgress save = GameRunner.onRenderThread(() -> (ScreenSaveYourProgress) GamePlayInfo.getScreenSaveYourProgress());
            GameRunner.waitFor("save your progress", 20, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().getCurrentScreen() == save && save.renderer.currentAnimation == save.currentIdle));
            int[] close = GameRunner.onRenderThread(() -> GameRunner.boxCentre(save.hitBoxes, "close_box"));
            GameRunner.tap(close[0], close[1]);
            GameRunner.waitFor("the level clear again", 20, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().getCurrentScreen() == clear));
        } finally {
            // Stopping in finally shuts the game down even when an assertion fails.
            GameRunner.stop();
        }
    }

    /** Keeps the log lines ("tag: message") and hands them on. */
    static final class Recorder implements ApplicationLogger {
        final ApplicationLogger next;
        final List<String> lines;

        Recorder(ApplicationLogger next, List<String> lines) {
            this.next = next;
            this.lines = lines;
        }

        /**
         * Only log calls are recorded, as "tag: message"; error and debug calls are just passed on
         * to next.
         */
        public void log(String tag, String message) { lines.add(tag + ": " + message); next.log(tag, message); }
        public void log(String tag, String message, Throwable e) { lines.add(tag + ": " + message); next.log(tag, message, e); }
        public void error(String tag, String message) { next.error(tag, message); }
        public void error(String tag, String message, Throwable e) { next.error(tag, message, e); }
        public void debug(String tag, String message) { next.debug(tag, message); }
        public void debug(String tag, String message, Throwable e) { next.debug(tag, message, e); }
    }
}
