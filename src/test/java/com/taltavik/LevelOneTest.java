package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeDrinkContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.player.Player;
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
                int[] tap = GameRunner.onRenderThread(LevelOneTest::nextTap);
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

    /**
     * Where a player taps next, in window pixels (the camera shows the 720x1280 map whole): a
     * held food that a taken order wants goes to its table, a table whose customers wave gets its
     * order taken, and else a food that a taken order wants is fetched from its container.
     */
    private static int[] nextTap() {
        Player player = GamePlayInfo.getPlayer();
        if (player.isLevelEnded()) return null;
        // In the first level of a fresh install the tutorial hand points; only its target takes taps.
        TutorialHand hand = TutorialHand.getInstance();
        if (hand != null && hand.hasTarget() && hand.target.collision != null) return centre(hand.target);
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.allTables.get(i);
            for (int c = 0; c < table.customers.size(); c++) {
                CafeCustomer customer = (CafeCustomer) table.customers.get(c);
                for (int o = 0; o < customer.foodOrders.size(); o++) {
                    CafeFoodOrder order = (CafeFoodOrder) customer.foodOrders.get(o);
                    if (order.state == 7 && (player.leftHand.containsDish(order.info.name) || player.rightHand.containsDish(order.info.name))) {
                        return centre(table);
                    }
                }
            }
        }
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.allTables.get(i);
            for (int c = 0; c < table.customers.size(); c++) {
                CafeCustomer customer = (CafeCustomer) table.customers.get(c);
                if (customer.state == 3 && !table.isBusy) return centre(table);
            }
        }
        if (player.leftHand.getOrderCount() + player.rightHand.getOrderCount() > 0) return null;
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.allTables.get(i);
            for (int c = 0; c < table.customers.size(); c++) {
                CafeCustomer customer = (CafeCustomer) table.customers.get(c);
                for (int o = 0; o < customer.foodOrders.size(); o++) {
                    CafeFoodOrder order = (CafeFoodOrder) customer.foodOrders.get(o);
                    if (order.state != 7) continue;
                    GameEntity food = (GameEntity) PolygonMap.entityMap.get("CafeFoodContainer_" + order.info.name);
                    if (food != null) return centre(food);
                    CafeDrinkContainer drink = (CafeDrinkContainer) PolygonMap.entityMap.get("CafeDrinkContainer_" + order.info.name);
                    if (drink != null && drink.getReadySlot() != null) return centre(drink);
                }
            }
        }
        return null;
    }

    private static int[] centre(GameEntity entity) {
        return new int[]{(int) ((entity.collision.getMinX() + entity.collision.getMaxX()) / 2),
                (int) ((entity.collision.getMinY() + entity.collision.getMaxY()) / 2)};
    }
}
