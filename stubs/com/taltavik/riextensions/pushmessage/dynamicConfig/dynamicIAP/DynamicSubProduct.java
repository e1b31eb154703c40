/*
 * Stand-in for the riextensions server-driven subscription offer: its plans by key and a
 * purchase call that asks the billing stand-in (IAP), which sells nothing: the SDK's listener is
 * told the purchase failed. Only a purchase a test put into IAP.products completes.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

public class DynamicSubProduct extends DynamicIAPProduct {
    public static boolean enabled;
    /** SubData by plan key ("weekly", "monthly", "annual"). */
    public DictionaryKeyValue subscriptions = new DictionaryKeyValue();
    public String defaultSelection;

    public SubData getPlan(String productId) {
        Object[] keys = subscriptions.keyArray();
        for (int i = 0; i < keys.length; i++) {
            SubData data = (SubData) subscriptions.get(keys[i]);
            if (data.productId.equals(productId)) return data;
        }
        return null;
    }

    @Override
    public DictionaryKeyValue getReward(String productId) {
        return getPlan(productId).rewards;
    }

    public DictionaryKeyValue getValidity(String productId) {
        return getPlan(productId).validity;
    }

    public void purchase(String productId, boolean consumable, String payload) {
        IAPProduct store = IAP.getProducts(new String[]{productId})[0];
        DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.listener;
        if (store != null && store.purchase != null) {
            if (listener != null) listener.onPurchaseComplete(this, store.purchase.orderId);
            return;
        }
        if (Gdx.app != null) Gdx.app.log("DynamicSubProduct", "not bought, the store answers unpaid: " + productId);
        if (listener != null) listener.onError("purchase of " + productId + " not completed");
    }
}
