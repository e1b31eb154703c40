package com.taltavik.newgameproject.dynamicConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.junit.jupiter.api.Test;

/**
 * The server's subscription offer (shipped dynamic_config_offers.json) on the level-select map: its
 * sticker opens the popup, a plan is picked, buy asks the billing stand-in, which answers unpaid, so
 * nothing is granted and the popup stays as it was; close puts it back to the sticker.
 */
class DynamicOfferPopupTest {

    @Test
    void theOfferOpensFromItsStickerBuysNothingUnpaidAndCloses() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            // An ad that has not completed within 30 s sends the splash to the map (505).
            GameRunner.onRenderThread(() -> {
                Storage.saveString("AdComplete", "false");
                Storage.saveString("AdTime", String.valueOf(PlatformService.currentTimeMillis()));
                return null;
            });
            GameRunner.waitFor("the level-select map", 60, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
            GameRunner.waitFor("the offer's sticker", 30, () -> GameRunner.onRenderThread(
                    () -> DynamicConfigClient.activeClients.size() == 1 && ((DynamicIAPClient) DynamicConfigClient.activeClients.get(0)).button != null));
            DynamicSubClient offer = (DynamicSubClient) DynamicConfigClient.activeClients.get(0);
            assertEquals(DynamicIAPProduct.State.MINIMIZED, offer.product.state);
            int coins = GameRunner.onRenderThread(ScoreManager::getTotalCoins);

            // The start's subscription check found no purchase: nothing granted.
            assertEquals("", GameRunner.onRenderThread(() -> Storage.getString("dynamicSubPurchased", "")));

            GameRunner.tap((int) offer.button.getX(), (int) offer.button.getY());
            GameRunner.waitFor("the popup open", 10, () -> offer.product.state == DynamicIAPProduct.State.SHOWING);

            tapBox(offer, "weeklyBox", 170, 600);
            GameRunner.waitFor("the weekly plan picked", 10, () -> offer.selectedCard == offer.cardsByKey.get("weekly"));
            tapBox(offer, "buybuttonBox", 360, 930);
            GameRunner.onRenderThread(() -> null);
            GameRunner.onRenderThread(() -> null);
            assertEquals(DynamicIAPProduct.State.SHOWING, offer.product.state, "the popup stays open");
            assertFalse(offer.selectedCard.data.isActive, "the plan is not active");
            assertEquals(coins, (int) GameRunner.onRenderThread(ScoreManager::getTotalCoins), "no coins granted");
            assertEquals("", GameRunner.onRenderThread(() -> Storage.getString("dynamicSubPurchased", "")));

            tapBox(offer, "closeBox", 615, 305);
            GameRunner.waitFor("the popup closed to its sticker", 10, () -> offer.product.state == DynamicIAPProduct.State.MINIMIZED);
            assertSame(offer, DynamicConfigClient.activeClients.get(0));
        } finally {
            GameRunner.stop();
        }
    }

    /** Taps the point after checking that the offer's box there is the one named. */
    private static void tapBox(DynamicSubClient offer, String box, int x, int y) {
        assertEquals(box, GameRunner.onRenderThread(() -> offer.collision.getBoxNameAt(x, y)));
        GameRunner.tap(x, y);
    }
}
