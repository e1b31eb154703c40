package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.jupiter.api.Test;

/**
 * Level 1 played to its clear by taps alone, as a player does it: where the tutorial hand points
 * its target is tapped, else a tap on a table whose
 * customers wave takes their order, a tap on the container of an ordered food fetches it, and a
 * tap on the table serves it. The level ends when its customers are served, the level-clear
 * screen shows, and the coins the customers paid are on the player's wallet.
 */
class LevelOneTest {

    @Test
    void levelOnePlayedByTapsReachesTheLevelClearWithTheCoinsCredited() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("level 1's gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
            GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().screenStack.size() == 0 && PolygonMap.getInstance() != null));
            int coinsBefore = GameRunner.onRenderThread(ScoreManager::getTotalCoins);

            long end = System.currentTimeMillis() + 240_000;
            while (!GameRunner.onRenderThread(LevelOneTest::levelClearShown)) {
                assertTrue(System.currentTimeMillis() < end, "level 1 did not reach its clear");
                int[] tap = GameRunner.onRenderThread(GameRunner::nextTap);
                if (tap == null) {
                    Thread.sleep(300);
                    continue;
                }
                GameRunner.tap(tap[0], tap[1]);
                // The player walks there; the next tap waits until the player stands still.
                Thread.sleep(400);
                GameRunner.waitFor("the player to arrive", 20, () -> GameRunner.onRenderThread(
                        () -> GamePlayInfo.getPlayer().destinationPoints.size() == 0));
                Thread.sleep(300);
            }
            int coinsAfter = GameRunner.onRenderThread(ScoreManager::getTotalCoins);
            assertTrue(coinsAfter > coinsBefore, "coins credited: " + coinsBefore + " -> " + coinsAfter);
        } finally {
            GameRunner.stop();
        }
    }

    private static boolean levelClearShown() {
        return ViewGameplay.getInstance() != null
                && ViewGameplay.getInstance().screenStack.contains(GamePlayInfo.getScreenLevelClear());
    }
}
