package com.taltavik.newgameproject.cafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * The quick shop in level 2, by taps on its button and items: with too few coins the button only
 * shows the cheapest price, with enough the shop opens, a drink booster is bought at the shipped
 * level price and doubles its container, and a tap outside closes the shop.
 */
class QuickShopPlayTest {

    @Test
    void theShopSpendsCoinsOnABoosterThatShowsInPlayAndRefusesWhenCoinsAreShort() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitForLevelOne();
            // Level 2, as the level select opens it: level 1's tutorial hand holds the shop's taps.
            GameRunner.onRenderThread(() -> {
                LevelInfo.selectLevel(1);
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("level 2's gameplay", 90, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.getInstance().screenStack != null
                            && LevelInfo.getCurrentLevel().getLevelNumber() == 2 && ViewGameplay.getInstance().screenStack.size() == 0
                            && QuickShop.skeleton != null));
            int[] button = GameRunner.onRenderThread(() -> new int[]{
                    (int) QuickShop.skeleton.skeleton.getX(), (int) QuickShop.skeleton.skeleton.getY()});

            // A fresh install has no coins: the button plays its no-money answer and stays shut.
            assertEquals(0, (int) GameRunner.onRenderThread(ScoreManager::getTotalCoins));
            GameRunner.tap(button[0], button[1]);
            GameRunner.waitFor("the no-money answer", 10, () -> GameRunner.onRenderThread(
                    () -> QuickShop.skeleton.currentAnimation == QuickShop.pressNoMoneyAnim));
            assertFalse(QuickShop.isOpen());
            assertEquals(20, (int) GameRunner.onRenderThread(QuickShop::getCheapestCost), "the shipped level 1-10 drink price");
            GameRunner.waitFor("the button back on idle", 10, () -> GameRunner.onRenderThread(
                    () -> QuickShop.skeleton.currentAnimation == QuickShop.idleAnim));

            // Coins as a served customer's coin stack pays them.
            GameRunner.onRenderThread(() -> {
                ScoreManager.addTotalCoins(120);
                return null;
            });
            GameRunner.tap(button[0], button[1]);
            GameRunner.waitFor("the shop open", 10, () -> GameRunner.onRenderThread(QuickShop::isOpen));
            GameRunner.waitFor("the button back on idle", 10, () -> GameRunner.onRenderThread(
                    () -> QuickShop.skeleton.currentAnimation == QuickShop.idleAnim));

            int coffee = PlatformService.stringToId("doubleCoffee");
            QuickShopItem item = GameRunner.onRenderThread(() -> {
                for (int i = 0; i < QuickShop.items.size(); i++) {
                    QuickShopItem it = (QuickShopItem) QuickShop.items.get(i);
                    if (it.itemType == coffee) return it;
                }
                return null;
            });
            assertEquals(20, item.price);
            int[] itemPoint = GameRunner.onRenderThread(() -> new int[]{
                    (int) item.skeleton.skeleton.getX(), (int) item.skeleton.skeleton.getY()});
            GameRunner.tap(itemPoint[0], itemPoint[1]);
            GameRunner.waitFor("the booster bought", 10, () -> GameRunner.onRenderThread(item::isUsed));
            assertEquals(100, (int) GameRunner.onRenderThread(ScoreManager::getTotalCoins));
            assertEquals("100", Storage.getString("TotalCoinsCollected", ""));

            // A tap away from the shop closes it, and play shows the doubled coffee container.
            GameRunner.tap(360, 700);
            GameRunner.waitFor("the shop closed", 10, () -> !GameRunner.onRenderThread(QuickShop::isOpen));
            CafeDrinkContainer container = GameRunner.onRenderThread(() -> CafeDrinkContainer.findByFoodName("coffee"));
            GameRunner.waitFor("the doubled container", 10, () -> GameRunner.onRenderThread(
                    () -> container.currentAnim == PlatformService.stringToId("coffeeContainer2") && container.targetCount == 2));
        } finally {
            GameRunner.stop();
        }
    }
}
