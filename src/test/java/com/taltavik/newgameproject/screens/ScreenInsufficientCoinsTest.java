package com.taltavik.newgameproject.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.liveevents.ScreenLiveEventIntro;
import com.taltavik.newgameproject.liveevents.ScreenLiveEventQuitWarning;
import com.taltavik.newgameproject.liveevents.ScreenRaceLiveEvent;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * Insufficient coins (426), as the live event's coin entry fee opens it (level 2, built once level
 * 1's clear reached the events' start level; the race asks 50 coins, the player has 20): watch ad
 * runs the rewarded path with the ad stand-in, the coins left are spent, none are made up, and the
 * race is joined. (Closing it is LiveEventFlowTest's.)
 */
class ScreenInsufficientCoinsTest {

    @Test
    void theEntryFeeOpensItAndWatchAdJoinsWithNoCoinsMadeUp() throws Exception {
        GameRunner.start();
        try {
            waitForLevel();
            // Level 1 cleared: the live events' start level is reached, so level 2 is built with
            // the event screens (createGameplayScreens).
            clearLevel();
            GameRunner.onRenderThread(() -> {
                LevelInfo.selectLevel(1);
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("level 2", 60, () -> GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber() == 2));
            waitForLevel();
            // a player who has rated the game: no rate-me popup over this level clear
            GameRunner.onRenderThread(() -> {
                Storage.saveString("rateApp", "rated");
                return null;
            });
            clearLevel();
            // the events the next level's start opens, on the level clear
            GameRunner.onRenderThread(() -> {
                GamePlayInfo.startLiveEvents();
                if (GamePlayInfo.screenLiveEventQuitWarning == null)
                    GamePlayInfo.screenLiveEventQuitWarning = new ScreenLiveEventQuitWarning(GamePlayInfo.getGameView());
                GamePlayInfo.setLiveEventScreen(GamePlayInfo.getCurrentScreen());
                ScoreManager.addTotalCoins(20 - ScoreManager.getTotalCoins());
                return null;
            });
            waitForIntro();

            ScreenInsufficientCoins coins = GameRunner.onRenderThread(() -> GamePlayInfo.screenInsufficientCoins);
            join(coins);
            tapBox(coins, "watchAd_box");
            GameRunner.waitFor("the race joined", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.screenStack.peekLast() instanceof ScreenRaceLiveEvent));
            assertEquals(0, (int) GameRunner.onRenderThread(ScoreManager::getTotalCoins), "the coins left are spent, none made up");
        } finally {
            GameRunner.stop();
        }
    }

    private static void join(ScreenInsufficientCoins coins) {
        GameRunner.tap(360, 640 + 190);
        GameRunner.waitFor("not enough coins", 20, () -> GameRunner.onRenderThread(
                () -> GamePlayInfo.getCurrentScreen() == coins && coins.skeleton.currentAnimation == coins.idleId));
    }

    private static void clearLevel() {
        GameRunner.onRenderThread(() -> {
            GamePlayInfo.getPlayer().endLevel();
            return null;
        });
        GameRunner.waitFor("the level clear", 30, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLevelClear));
    }

    private static void waitForIntro() {
        GameRunner.waitFor("the race intro", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenLiveEventIntro intro = GamePlayInfo.liveEventPanel.introScreen;
            return GamePlayInfo.liveEventPanel.isTopScreen(intro) && intro.introSkeleton.currentAnimation == intro.popupIdleAnimId;
        }));
    }

    private static void waitForLevel() {
        GameRunner.waitFor("gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
        GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));
    }

    private static void tapBox(ScreenInsufficientCoins coins, String name) {
        int[] p = GameRunner.onRenderThread(() -> GameRunner.boxCentre(coins.collision, name));
        GameRunner.tap(p[0], p[1]);
    }
}
