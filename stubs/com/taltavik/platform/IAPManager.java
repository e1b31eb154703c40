/*
 * Stand-in for the game's billing manager (Google Play Billing on Android). It answers unpaid:
 * remove-ads is not bought unless a test sets removeAdsPurchased, and purchase() buys nothing,
 * so the listener is never told of a purchase.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.IAPPurchaseListener;

public class IAPManager {
    public static boolean removeAdsPurchased;

    public static void init() {
    }

    public static boolean isRemoveAdsPurchased() {
        return removeAdsPurchased;
    }

    public static void purchase(String sku, IAPPurchaseListener listener, boolean consumable) {
        if (Gdx.app != null) Gdx.app.log("IAPManager", "no store on desktop, not bought: " + sku);
    }
}
