/*
 * Stand-in for the riextensions server-driven offers (dynamic config push). No server sends
 * offers on the desktop: a backend response is handed to the listener as it is, and no product
 * is made from it, so no offer is shown.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.json.JSONObject;

public class DynamicConfigManager {
    public static String activeSpot;
    public static int activeViewId = -1;
    /** Offer spot name by view id. */
    public static DictionaryKeyValue spotsByView = new DictionaryKeyValue();
    public static DynamicConfigListener listener;

    public interface DynamicConfigListener {
        void onConfigReceived(JSONObject config);

        void onProductUpdated(DynamicIAPProduct product, boolean isFirstTime);

        void onPurchaseComplete(DynamicIAPProduct product, String orderId);

        void onProductHidden(DynamicIAPProduct product);

        void onError(String errorMessage);

        boolean verifyPurchase(DynamicIAPProduct product, IAPPurchase purchase);
    }

    public static void setListener(DynamicConfigListener configListener) {
        listener = configListener;
    }

    public static String getSpotForView(int viewId) {
        return (String) spotsByView.get(viewId);
    }

    public static void parseConfig(JSONObject config) {
        if (listener != null) listener.onConfigReceived(config);
    }
}
