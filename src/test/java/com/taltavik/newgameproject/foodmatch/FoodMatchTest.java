package com.taltavik.newgameproject.foodmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.liveevents.ScreenLiveEventIntro;
import com.taltavik.newgameproject.screens.RateMePopUp;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import server.GameServer;

/**
 * The food-match minigame on the level-range path from a fresh install, as a player meets it: the
 * shipped minigames config makes level 3 on the first food-match level, so when level 2's level
 * clear continues, the board of the restaurant "diner" opens over level 3's cafe. The first visit
 * runs the tutorial (the hand's two cupcakes merge for the first customer, then one tap on the free
 * generator and a merge for the second; each completed order pays the restaurant's reward), then the
 * generator costs coins, too few coins bring the not-enough-coins popup, and the next order is
 * served by merging until it completes and pays; progress is saved, close goes back to the cafe
 * through the transition, and the next visit (after the next level clear) goes on from the saved
 * board.
 */
class FoodMatchTest {

    static final int COST = 10, REWARD = 30;

    @Test
    void aVisitPlaysTheTutorialAndAnOrderToItsRewardAndTheNextVisitGoesOnFromTheSavedBoard() throws Exception {
        GameServer server = new GameServer(0, new File("../../stubs/server/bundles"),
                Files.createTempDirectory("uploads").toFile());
        server.start();
        System.setProperty("server.url", server.url());
        try {
            GameRunner.startLevelRange(new JSONObject());

            // Levels 1 and 2 end; level clear's continue leads on, and level 3 opens the board.
            clearLevelAndContinue(1, 180, null);
            clearLevelAndContinue(2, 60, null);
            ScreenFoodMatch fm = waitForBoard();
            assertEquals(3, (int) GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber()));
            assertEquals("diner", Storage.getString("currentFoodMatchRestaurant", "---"));
            int coins = coins();

            // Tutorial, first step: the hand's two cupcakes merge into the cupcake the first
            // customer ordered; served, the order completes and pays the restaurant's reward.
            assertTrue(GameRunner.onRenderThread(() -> fm.tutorial.active));
            assertEquals("cupcake_2", GameRunner.onRenderThread(() -> orderedFoods(fm).get(0)));
            drag(fm.findSlotAt(0, 0), fm.findSlotAt(0, 2));
            GameRunner.waitFor("the tutorial's first popup", 30, () -> GameRunner.onRenderThread(fm.tutorial::isPopupActive));
            assertEquals(coins + REWARD, coins());
            GameRunner.tap(360, 640);

            // Second step: the hand points at the free generator; its first tap deals the
            // cupcakes at which the hand shows a merge, and the merged cupcake serves the second
            // customer.
            GameRunner.waitFor("the hand on the generator", 30, () -> GameRunner.onRenderThread(
                    () -> fm.tutorial.hand.skeleton.currentAnimation == FMTutorialHand.idleAnimation));
            tapGenerator(fm);
            GameRunner.waitFor("the hand on a merge after one tap", 10, () -> GameRunner.onRenderThread(() -> fm.tutorial.swipeMergeShown));
            long end = System.currentTimeMillis() + 60_000;
            while (!GameRunner.onRenderThread(fm.tutorial::isPopupActive)) {
                assertTrue(System.currentTimeMillis() < end, "the tutorial's second step did not end");
                if (GameRunner.onRenderThread(() -> fm.tutorial.swipeMergeShown)) {
                    ArrayList pair = GameRunner.onRenderThread(fm::findMergeCandidates);
                    if (pair.size() == 2) drag((FMSlotCard) pair.get(0), (FMSlotCard) pair.get(1));
                }
                Thread.sleep(1200);
            }
            assertEquals(coins + 2 * REWARD, coins(), "the generator is free in the tutorial");
            GameRunner.tap(360, 640);
            GameRunner.waitFor("the tutorial's end", 10, () -> Storage.getString("foodMatchTutorialShown", "").equals("true"));
            assertEquals("2", saved().get("noOfCustomersServed"));

            // Now each tap on the generator spends the cost and deals three foods, until the coins
            // run short: then the not-enough-coins popup comes, and its close goes back to the board.
            GameRunner.waitFor("the next two customers at their orders", 20, () -> GameRunner.onRenderThread(() -> ordering(fm) == 2));
            Thread.sleep(500);
            while (coins() >= COST) {
                int before = GameRunner.onRenderThread(fm::countOccupiedSlots);
                int coinsBefore = coins();
                tapGenerator(fm);
                GameRunner.waitFor("three foods", 10, () -> GameRunner.onRenderThread(fm::countOccupiedSlots) == before + 3);
                assertEquals(coinsBefore - COST, coins());
                Thread.sleep(400);
            }
            ViewGameplay2 view = GameRunner.onRenderThread(ViewGameplay2::getInstance);
            tapGenerator(fm);
            GameRunner.waitFor("the not-enough-coins popup", 10, () -> GameRunner.onRenderThread(
                    () -> view.getCurrentScreen() == GamePlayInfo.screenFoodMatchNotEnoughCoins));
            Thread.sleep(1500);
            int[] close = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenFoodMatchNotEnoughCoins.collision, "closeBox"));
            GameRunner.tap(close[0], close[1]);
            GameRunner.waitFor("the board again", 10, () -> GameRunner.onRenderThread(() -> view.getCurrentScreen() == fm));

            // The coins a player earns in the cafe; the order of the next two customers is served
            // by merging (and the generator) until it completes and pays.
            GameRunner.onRenderThread(() -> {
                ScoreManager.addTotalCoins(300);
                return null;
            });
            end = System.currentTimeMillis() + 120_000;
            int beforeReward = -1;
            while (beforeReward < 0) {
                assertTrue(System.currentTimeMillis() < end, "the order was not served");
                playOneMove(fm);
                // The coins as the last customer is served, before the order-complete popup pays.
                for (int i = 0; i < 20 && beforeReward < 0; i++) {
                    beforeReward = GameRunner.onRenderThread(() -> fm.restaurantInfo.getCustomersServed() < 4 ? -1 : ScoreManager.getTotalCoins());
                    Thread.sleep(50);
                }
            }
            int paid = beforeReward;
            GameRunner.waitFor("the order's reward", 20, () -> coins() == paid + REWARD);
            assertEquals("4", saved().get("noOfCustomersServed"));
            assertEquals("false", saved().get("restaurantCleared"));
            GameRunner.waitFor("the order-complete popup to go", 20, () -> GameRunner.onRenderThread(() -> view.getCurrentScreen() == fm));
            GameRunner.waitFor("the board saved", 10, () -> savedBoard().equals(GameRunner.onRenderThread(() -> board(fm))));

            // Close goes back to the cafe through the transition.
            int[] closeBox = GameRunner.onRenderThread(() -> GameRunner.boxCentre(fm.bgCollision, "closeBox"));
            GameRunner.tap(closeBox[0], closeBox[1]);
            GameRunner.waitFor("the transition", 10, () -> GameRunner.onRenderThread(
                    () -> view.screenStack.contains(GamePlayInfo.screenFoodMatchToGameTransition)));
            GameRunner.waitFor("the cafe", 20, () -> GameRunner.onRenderThread(() -> view.screenStack.size() == 0));
            Map<String, String> board = savedBoard();
            int served = Integer.parseInt((String) saved().get("noOfCustomersServed"));
            assertTrue(board.size() > 0);

            // The next visit: level 4 as the level select opens it (with the offline level that
            // clearing level 3 online earns, as SpecialWaveBossTest keeps), its level clear's
            // continue, and level 5 opens the board where the saved one left off.
            GameRunner.onRenderThread(() -> {
                Storage.saveString("numberOfOfflineLevelsInWallet", "3");
                OfflineLevelWallet.loadWalletCount();
                LevelInfo.selectLevel(3);
                Game.setCurrentLevelId(500);
                return null;
            });
            clearLevelAndContinue(4, 90, view);
            GameRunner.waitFor("the board again", 60, () -> GameRunner.onRenderThread(
                    () -> ScreenFoodMatch.instance != null && ViewGameplay2.getInstance().getCurrentScreen() == ScreenFoodMatch.instance));
            ScreenFoodMatch next = ScreenFoodMatch.instance;
            assertEquals(board, GameRunner.onRenderThread(() -> board(next)));
            assertEquals(served, (int) GameRunner.onRenderThread(() -> next.restaurantInfo.getCustomersServed()));
            assertEquals(5, (int) GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber()));
            assertFalse(GameRunner.onRenderThread(() -> next.tutorial.active));
        } finally {
            GameRunner.stop();
            server.stop();
        }
    }

    /**
     * Waits for the level in an empty gameplay view (other than before, when the level opens a
     * new one), ends it and taps level clear's continue.
     */
    static void clearLevelAndContinue(int level, int timeoutSeconds, ViewGameplay2 before) throws Exception {
        GameRunner.waitFor("level " + level, timeoutSeconds, () -> GameRunner.onRenderThread(
                () -> GameManager.currentView instanceof ViewGameplay2 && GameManager.currentView != before
                        && ViewGameplay2.getInstance().screenStack.size() == 0
                        && LevelInfo.getCurrentLevel().getLevelNumber() == level));
        Thread.sleep(3000);
        ViewGameplay2 view = GameRunner.onRenderThread(ViewGameplay2::getInstance);
        GameRunner.onRenderThread(() -> {
            GamePlayInfo.getPlayer().endLevel();
            return null;
        });
        GameRunner.waitFor("level " + level + "'s level clear", 30, () -> GameRunner.onRenderThread(
                () -> view.getCurrentScreen() == GamePlayInfo.screenLevelClear));
        Thread.sleep(1500);
        // From level 2 the rate-me prompt and a live event's intro may come over the level clear:
        // submit with no stars closes the prompt, and the intro's close leaves it.
        for (int i = 0; i < 4; i++) {
            RateMePopUp rate = GamePlayInfo.screenLevelClear.rateMePopUp;
            if (rate != null && rate.shouldShow) {
                GameRunner.tap((int) rate.submitButton.x, (int) rate.submitButton.y);
                GameRunner.waitFor("the rate-me prompt to close", 5, () -> !rate.shouldShow);
            } else if (GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel != null && GamePlayInfo.liveEventPanel.introScreen != null
                    && GamePlayInfo.liveEventPanel.isTopScreen(GamePlayInfo.liveEventPanel.introScreen))) {
                ScreenLiveEventIntro intro = GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.introScreen);
                GameRunner.waitFor("the live event's intro", 20, () -> GameRunner.onRenderThread(
                        () -> intro.introSkeleton.currentAnimation == intro.popupIdleAnimId));
                int[] close = GameRunner.onRenderThread(() -> GameRunner.boxCentre(intro.introCollision, "close_box"));
                GameRunner.tap(close[0], close[1]);
                GameRunner.waitFor("the intro closed", 20, () -> GameRunner.onRenderThread(
                        () -> GamePlayInfo.liveEventPanel.screenStack.peekLast() == null));
            } else {
                break;
            }
            Thread.sleep(500);
        }
        int[] resume = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenLevelClear.collision, "resume_box"));
        GameRunner.tap(resume[0], resume[1]);
    }

    /** The food-match board on top of the gameplay view, its first customers at their orders. */
    static ScreenFoodMatch waitForBoard() {
        GameRunner.waitFor("the food-match board", 60, () -> GameRunner.onRenderThread(
                () -> GamePlayInfo.screenFoodMatch != null
                        && ViewGameplay2.getInstance().getCurrentScreen() == GamePlayInfo.screenFoodMatch
                        && GamePlayInfo.screenFoodMatch.customerSpawner != null
                        && orderedFoods(GamePlayInfo.screenFoodMatch).size() > 0));
        ScreenFoodMatch fm = GameRunner.onRenderThread(() -> GamePlayInfo.screenFoodMatch);
        assertNotNull(fm);
        assertSame(fm, ScreenFoodMatch.instance);
        return fm;
    }

    static int coins() {
        return GameRunner.onRenderThread(ScoreManager::getTotalCoins);
    }

    static DictionaryKeyValue saved() {
        return DictionaryKeyValue.parseWithSeparator(Storage.getString("foodMatch_diner_data", ""), "qxz");
    }

    /** The saved grid as "row-column" to food, read back as the board does. */
    static Map<String, String> savedBoard() {
        String grid = ((String) saved().get("gridState")).replace("[", "{").replace("]", "}").replace("@", "=");
        DictionaryKeyValue cells = DictionaryKeyValue.parseComma(grid);
        Map<String, String> board = new HashMap<>();
        for (Object key : cells.keyArray()) board.put((String) key, (String) cells.get(key));
        return board;
    }

    /** The foods on the board as "row-column" to food (render thread). */
    static Map<String, String> board(ScreenFoodMatch fm) {
        Map<String, String> board = new HashMap<>();
        for (int i = 0; i < fm.slotCards.size(); i++) {
            FMSlotCard slot = (FMSlotCard) fm.slotCards.get(i);
            if (slot.getFoodCard() != null) board.put(slot.row + "-" + slot.column, slot.getFoodCard().foodName);
        }
        return board;
    }

    /** How many customers wait at their orders with their bubbles open (render thread). */
    static int ordering(ScreenFoodMatch fm) {
        int count = 0;
        for (int i = 0; i < fm.customerSpawner.activeCustomers.size(); i++) {
            FMCustomer customer = (FMCustomer) fm.customerSpawner.activeCustomers.get(i);
            if (customer.isAtOrder() && customer.orderBubble.animation.currentAnimation == FMOrderBubble.idleAnimation) count++;
        }
        return count;
    }

    /** The foods the customers at their orders still wait for (render thread). */
    static java.util.List<String> orderedFoods(ScreenFoodMatch fm) {
        java.util.List<String> foods = new java.util.ArrayList<>();
        for (int i = 0; i < fm.customerSpawner.activeCustomers.size(); i++) {
            FMCustomer customer = (FMCustomer) fm.customerSpawner.activeCustomers.get(i);
            if (!customer.isAtOrder() || customer.orderBubble.animation.currentAnimation != FMOrderBubble.idleAnimation) continue;
            for (int j = 0; j < customer.orderBubble.foodOrders.size(); j++) {
                FMFoodOrder order = (FMFoodOrder) customer.orderBubble.foodOrders.get(j);
                if (!order.ticked) foods.add(order.foodName);
            }
        }
        return foods;
    }

    /**
     * One move of a player serving the orders: merge two equal foods that lead to an ordered one,
     * else take foods from the generator while there is room, else merge any two equal foods.
     */
    static void playOneMove(ScreenFoodMatch fm) {
        FMSlotCard[] useful = GameRunner.onRenderThread(() -> findPair(fm, true));
        if (useful != null) {
            drag(useful[0], useful[1]);
            return;
        }
        boolean room = GameRunner.onRenderThread(() -> !fm.isBoardNearlyFull());
        if (room && coins() >= COST) {
            tapGenerator(fm);
            return;
        }
        FMSlotCard[] any = GameRunner.onRenderThread(() -> findPair(fm, false));
        if (any != null) drag(any[0], any[1]);
    }

    /** Two slots with the same food; when useful, one whose merge leads towards an ordered food. */
    static FMSlotCard[] findPair(ScreenFoodMatch fm, boolean useful) {
        FMRestaurantInfo info = fm.restaurantInfo;
        java.util.List<String> ordered = orderedFoods(fm);
        for (int a = 0; a < fm.slotCards.size(); a++) {
            FMSlotCard first = (FMSlotCard) fm.slotCards.get(a);
            if (first.getFoodCard() == null) continue;
            String food = first.getFoodCard().foodName;
            String merged = info.getNextAlias(food);
            if (useful) {
                boolean leads = false;
                for (String want : ordered) {
                    leads |= merged != null && !ordered.contains(food) && info.findGroupIndex(want) == info.findGroupIndex(food)
                            && info.getAliasIndex(want) > info.getAliasIndex(food);
                }
                if (!leads) continue;
            }
            for (int b = a + 1; b < fm.slotCards.size(); b++) {
                FMSlotCard second = (FMSlotCard) fm.slotCards.get(b);
                if (second.getFoodCard() != null && second.getFoodCard().foodName.equals(food)) {
                    return new FMSlotCard[]{first, second};
                }
            }
        }
        return null;
    }

    static void tapGenerator(ScreenFoodMatch fm) {
        int[] box = GameRunner.onRenderThread(() -> GameRunner.boxCentre(fm.bgCollision, "foodGeneratorBox"));
        GameRunner.tap(box[0], box[1]);
    }

    /** A finger drags the food of one slot onto another; halfway the food follows it. */
    static void drag(FMSlotCard from, FMSlotCard to) {
        int x1 = (int) from.position.x, y1 = (int) from.position.y;
        int x2 = (int) to.position.x, y2 = (int) to.position.y;
        GameRunner.onRenderThread(() -> GameGDX.instance.touchDown(x1, y1, 0, 0));
        GameRunner.onRenderThread(() -> GameGDX.instance.touchDragged((x1 + x2) / 2, (y1 + y2) / 2, 0));
        // The view hands the drag to the board: the held food follows the finger.
        assertEquals((x1 + x2) / 2, GameRunner.onRenderThread(() -> from.getFoodCard().followPoint.x), 2);
        assertEquals((y1 + y2) / 2, GameRunner.onRenderThread(() -> from.getFoodCard().followPoint.y), 2);
        GameRunner.onRenderThread(() -> GameGDX.instance.touchDragged(x2, y2, 0));
        GameRunner.onRenderThread(() -> GameGDX.instance.touchUp(x2, y2, 0, 0));
    }
}
