package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.jupiter.api.Test;

/**
 * Level 1 played by taps, as far as the flow works: the spawner seats the first customer at a
 * table that has appeared, a tap on a food container sends the player there, the food is taken
 * into a hand, and the seated customer waves and orders.
 */
class LevelOneTest {

    @Test
    void seatedCustomersOrderAndATappedFoodContainerPutsItsFoodInThePlayersHand() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("level 1's gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
            GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));

            // Level 1 spawns its customers to the tables and seats them (state 2) once a table's
            // spawn animation ends; the table then takes taps again.
            GameRunner.waitFor("a customer seated", 30, () -> GameRunner.onRenderThread(() -> {
                CafeCustomer first = (CafeCustomer) CafeCustomer.allCustomers.get(0);
                return first.state == 2 && first.table != null && !first.table.isBusy;
            }));

            // The camera shows the 720x1280 map whole, so map points are window pixels.
            int[] tap = GameRunner.onRenderThread(() -> {
                GameObject box = (GameObject) PolygonMap.entityMap.get("CafeFoodContainer_cupcake");
                return new int[]{(int) ((box.collision.getMinX() + box.collision.getMaxX()) / 2),
                        (int) ((box.collision.getMinY() + box.collision.getMaxY()) / 2)};
            });
            GameRunner.tap(tap[0], tap[1]);

            GameRunner.waitFor("the cupcake in hand", 20, () -> GameRunner.onRenderThread(() -> {
                Player player = GamePlayInfo.getPlayer();
                return player.leftHand.orders.size() + player.rightHand.orders.size() > 0;
            }));
            Player player = GameRunner.onRenderThread(GamePlayInfo::getPlayer);
            CafeFoodOrder food = (CafeFoodOrder) GameRunner.onRenderThread(() -> player.leftHand.orders.get(0));
            assertEquals("cupcake", food.info.name);
            assertEquals(0, (int) GameRunner.onRenderThread(() -> player.rightHand.orders.size()), "one food, one hand");

            // The wave at the table fires the order event (22) of the customer's skeleton.
            GameRunner.waitFor("the first customer's order", 30, () -> GameRunner.onRenderThread(
                    () -> ((CafeCustomer) CafeCustomer.allCustomers.get(0)).state == 3));
        } finally {
            GameRunner.stop();
        }
    }
}
