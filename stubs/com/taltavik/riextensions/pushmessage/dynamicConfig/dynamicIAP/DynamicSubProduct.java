/*
 * Stand-in for the riextensions server-driven subscription offer: its plans by key and a
 * purchase call that buys nothing on the desktop.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.DictionaryKeyValue;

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
        if (Gdx.app != null) Gdx.app.log("DynamicSubProduct", "no store on desktop, not bought: " + productId);
    }
}
