/*
 * Starts the whole game and waits for level 1. It then switches to level 3 on the render thread
 * and plays it with the game's own tap suggestions, one tap at a time. Each loop pass checks for
 * the clear screen, fails on a game-over screen or after five minutes, records the best count of
 * served boss orders, and captures the objective panel's text once. It taps only when no screen is
 * stacked, then waits for the player to reach the tapped point before the next tap. At the end the
 * panel text must equal the target score, and some boss orders and new coins must be seen.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * Level 3, the boss level, played by taps as a player does: its objective panel shows the level's
 * coin goal (the HUD's target), the tables' customers are served until the objective ends, the
 * warning brings the boss to its own table, and the boss's orders are fetched from the containers
 * and served by taps on the boss table; the boss pays and the level clears with the coins credited.
 */
class BossLevelClearTest {

    @Test
    void theBossServedByTapsClearsTheLevel() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitForLevelOne();
            // Level 3 as the level select opens it, with offline levels left in the wallet.
            GameRunner.onRenderThread(() -> {
                Storage.saveString("numberOfOfflineLevelsInWallet", "3");
                OfflineLevelWallet.loadWalletCount();
                LevelInfo.selectLevel(2);
                Game.setCurrentLevelId(500);
                return null;
            });
            // Level index 2 is level number 3. The wait also requires the objective timer to
            // exist, so play has actually begun before the first tap.
            GameRunner.waitFor("level 3", 120, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.getInstance().screenStack != null
                            && LevelInfo.getCurrentLevel().getLevelNumber() == 3 && GamePlayInfo.objectiveTimer != null));
            int coinsBefore = GameRunner.onRenderThread(ScoreManager::getTotalCoins);

            int bossServed = 0;
            String panelGoal = null;
            // The deadline is five minutes in milliseconds, checked on every pass of the loop.
            long end = System.currentTimeMillis() + 300_000;
            while (!GameRunner.onRenderThread(BossLevelClearTest::levelClearShown)) {
                assertTrue(System.currentTimeMillis() < end, "level 3 did not reach its clear");
                assertTrue(GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() != GamePlayInfo.screenGameOver), "level 3 failed");
                // The highest count seen is kept, so a lower reading later in the level cannot
                // lose an earlier success.
                bossServed = Math.max(bossServed, GameRunner.onRenderThread(BossLevelClearTest::bossOrdersServed));
                // The panel's progress text is captured only the first time the objective screen
                // is on the stack. Later passes leave it alone.
                if (panelGoal == null) panelGoal = GameRunner.onRenderThread(() -> ViewGameplay.getInstance().screenStack.contains(GamePlayInfo.screenLevelObjective)
                        ? LevelObjectivesInfo.getCurrentObjective().getObjectiveProgress() : null);
                // No tap is made while any screen is stacked, such as a panel or the warning. A
                // null result means "wait and look again" rather than "done".
                int[] tap = GameRunner.onRenderThread(() -> ViewGameplay.getInstance().screenStack.size() > 0 ? null : GameRunner.nextTap());
                if (tap == null) {
                    Thread.sleep(500);
                    continue;
                }
                GameRunner.tap(tap[0], tap[1]);
                Thread.sleep(400);
                // The player must reach its destination before the next tap, so taps never overlap
                // a walk in progress.
                GameRunner.waitFor("the player to arrive", 20, () -> GameRunner.onRenderThread(
                        () -> GamePlayInfo.getPlayer().destinationPoints.size() == 0));
                Thread.sleep(300);
            }
            assertEquals("" + GameRunner.onRenderThread(ScoreManager::getTargetScore), panelGoal, "the objective panel shows the level's coin goal");
            assertTrue(bossServed > 0, "the boss's orders were served at its table");
            int coinsAfter = GameRunner.onRenderThread(ScoreManager::getTotalCoins);
            assertTrue(coinsAfter > coinsBefore, "coins credited: " + coinsBefore + " -> " + coinsAfter);
        } finally {
            GameRunner.stop();
        }
    }

    private static boolean levelClearShown() {
        return ViewGameplay.getInstance().screenStack.contains(GamePlayInfo.getScreenLevelClear());
    }

    /**
     * Counts, across every customer, the orders of final customers whose state is 5. Customers
     * that have no order list are skipped.
     */
    private static int bossOrdersServed() {
        int served = 0;
        for (int i = 0; i < CafeCustomer.allCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) CafeCustomer.allCustomers.get(i);
            if (!customer.isFinalCustomer || customer.foodOrders == null) continue;
            for (int o = 0; o < customer.foodOrders.size(); o++) {
                if (((CafeFoodOrder) customer.foodOrders.get(o)).state == 5) served++;
            }
        }
        return served;
    }
}
