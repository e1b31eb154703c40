/*
 * An end-to-end play test that runs the full game through GameRunner, waits past the splash and
 * level 1's loading, switches to level 4 and drives the assistant power-up with simulated taps.
 * Game objects are queried inside GameRunner.onRenderThread, while taps and waitFor polling happen
 * on the test thread with the given timeouts. pastaOrder and pastaCustomer rescan the live
 * customer list on every call, so they reflect whoever is seated at that moment.
 * helperServesThePasta is public and static and needs only a waiting pasta customer, so it can run
 * outside this test.
 */
package com.taltavik.newgameproject.player;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * The assistant power-up on level 4, whose chef cooks the pasta a customer orders: the player
 * only takes the order and calls the assistant; the chef cooks the dish onto his table, and the
 * assistant fetches it from there and serves it to the customer.
 */
public class PlayerAssistantPlayTest {

    /**
     * Returns the first pasta order found, scanning customers and then their orders in list order,
     * or null when none exists.
     */
    public static CafeFoodOrder pastaOrder() {
        for (int i = 0; i < CafeCustomer.allCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) CafeCustomer.allCustomers.get(i);
            // Skipping customers without a table or order list also keeps the inner loop off a
            // null list.
            if (customer.table == null || customer.foodOrders == null) continue;
            for (int o = 0; o < customer.foodOrders.size(); o++) {
                CafeFoodOrder order = (CafeFoodOrder) customer.foodOrders.get(o);
                if (order.info.name.equals("pasta")) return order;
            }
        }
        return null;
    }

    /**
     * Returns the seated customer whose orders hold the order pastaOrder finds, so both helpers
     * point at the same customer while the list is unchanged; pastaOrder is rescanned for each
     * customer checked.
     */
    public static CafeCustomer pastaCustomer() {
        for (int i = 0; i < CafeCustomer.allCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) CafeCustomer.allCustomers.get(i);
            if (customer.table != null && customer.foodOrders != null && customer.foodOrders.contains(pastaOrder())) return customer;
        }
        return null;
    }

    @Test
    void theAssistantFetchesTheChefsDishAndServesIt() throws Exception {
        GameRunner.start();
        try {
            // Waits until storage is initialised and a view is current, so the preference write
            // below can happen.
            GameRunner.waitFor("the splash", 60, () -> Storage.prefs != null && GameManager.currentView != null);
            GameRunner.onRenderThread(() -> {
                // Written on the render thread before gameplay starts; the later tap on the
                // assistant button depends on this stored value.
                Storage.saveString("powerUp_assistant", "1");
                return null;
            });
            GameRunner.waitFor("level 1's gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay
                    && ViewGameplay.getInstance() != null && ViewGameplay.getInstance().screenStack != null);
            // Loading counts as over once no screen is stacked on the gameplay and the customer
            // spawn timer has stopped.
            GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));
            // Level 4 as the level select opens it, with offline levels left in the wallet.
            GameRunner.onRenderThread(() -> {
                // The wallet count is saved and then reloaded into OfflineLevelWallet before
                // selectLevel(3), which the level-number check below expects to open level 4.
                Storage.saveString("numberOfOfflineLevelsInWallet", "3");
                OfflineLevelWallet.loadWalletCount();
                LevelInfo.selectLevel(3);
                Game.setCurrentLevelId(500);
                return null;
            });
            // Both pastaCustomer calls rescan the customers; the wait ends only once level 4 is in
            // play with nothing stacked on it and that customer has reached state 3.
            GameRunner.waitFor("the pasta customer waving for the order", 120, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.getInstance().screenStack != null
                            && LevelInfo.getCurrentLevel().getLevelNumber() == 4 && ViewGameplay.getInstance().screenStack.size() == 0
                            && pastaCustomer() != null && pastaCustomer().state == 3));

            helperServesThePasta();
        } finally {
            GameRunner.stop();
        }
    }

    /** The player takes the pasta customer's order, HELPER is tapped, and the assistant fetches the chef's pasta and serves it. */
    public static void helperServesThePasta() throws Exception {
        // The player takes the order at the pasta customer's table: the chef starts cooking.
        int[] table = GameRunner.onRenderThread(() -> {
            CafeTable t = pastaCustomer().table;
            // The tap point is the centre of the table's collision box, the average of its min and
            // max corners.
            return new int[]{(int) ((t.collision.getMinX() + t.collision.getMaxX()) / 2),
                    (int) ((t.collision.getMinY() + t.collision.getMaxY()) / 2)};
        });
        // The order is captured once, so the later waits follow this very order.
        CafeFoodOrder pasta = GameRunner.onRenderThread(PlayerAssistantPlayTest::pastaOrder);
        GameRunner.tap(table[0], table[1]);
        GameRunner.waitFor("the pasta order taken", 20, () -> GameRunner.onRenderThread(() -> pasta.state == 7));

        int[] helper = PowerUpButtonsPlayTest.buttonPoint("assistant");
        GameRunner.tap(helper[0], helper[1]);
        GameRunner.waitFor("the assistant", 10, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getPlayer().hasAssistant()));
        PlayerAssistant assistant = GameRunner.onRenderThread(() -> GamePlayInfo.getPlayer().assistant);

        // A one-element array lets the render-thread lambda record, across polls, that the
        // assistant held the pasta at least once; a plain local boolean cannot be assigned from
        // inside a lambda.
        boolean[] carried = new boolean[1];
        GameRunner.waitFor("the pasta served", 60, () -> GameRunner.onRenderThread(() -> {
            CafeFoodOrder held = assistant.getHeldOrder();
            if (held != null && held.info.name.equals("pasta")) carried[0] = true;
            // On every poll the player's own hands must be free of pasta, so the dish can only
            // reach the customer through the assistant.
            assertFalse(GamePlayInfo.getPlayer().leftHand.containsDish("pasta") || GamePlayInfo.getPlayer().rightHand.containsDish("pasta"));
            return pasta.state == 8;
        }));
        // Checked after the wait, because by the final poll the assistant may already have handed
        // the dish over.
        assertTrue(carried[0], "the assistant carried the pasta");
    }
}
