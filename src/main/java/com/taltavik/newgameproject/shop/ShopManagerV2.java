package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.PlatformService;

/**
 * Buys shop items with coins. A purchase spends the price and is then credited as the platform
 * would report it back through handlePurchaseResult.
 */
public class ShopManagerV2 {

    public static void purchase(String itemName, int price, int kind) {
        if (ScoreManager.getTotalCoins() < price) {
            PlatformService.showMessage("Sorry.", "Not enough coins.");
            return;
        }
        ScoreManager.removeTotalCoins(price);
        ScoreManager.sendCurrencySinkEvent(itemName, price, "shop");
        handlePurchaseResult(itemName, price, kind);
    }

    /** Credits a bought item: kind 2 unlocks it, the other kinds add one to its count. */
    public static void handlePurchaseResult(String itemName, int price, int kind) {
        if (kind == 2) {
            InformationCenter.unlockItem(itemName);
        } else {
            InformationCenter.giveProduct(itemName);
        }
    }
}
