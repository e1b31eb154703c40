/*
 * Stand-in for the riextensions server-driven IAP offer: the offer's look (files, scales,
 * positions), its state and its analytics events. The stand-in DynamicConfigManager makes them
 * from the shipped offers file.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAPPurchase;

import java.io.File;

public class DynamicIAPProduct {
    public enum State { SHOWING, MINIMIZED, PURCHASED }

    public enum DisplayType { POPUP, SUBSCRIPTION, SCROLLING }

    public enum EVENTS { IMPRESSION, STICKER_IMPRESSION, DISMISS }

    public String productId;
    public String name;
    public State state;
    public DisplayType displayType;
    public String initialState;
    public String animation;
    public DictionaryKeyValue extras;
    /** What buying grants: item id -> amount as text (e.g. "coins" -> "500"). */
    public DictionaryKeyValue contents;
    public DictionaryKeyValue skeletonsToAttach;
    public DictionaryKeyValue buttonXByView;
    public DictionaryKeyValue buttonYByView;
    public DictionaryKeyValue buttonScaleByView;
    public int impressionValue;
    public int chances;
    public long remainingTime;
    public float posX, posY;
    public float popupScale, timerScale, skeletonScale;
    public float buttonScale, buttonSkeletonScale, buttonImageScale, buttonTimerScale;
    public File atlasFile, skeletonJsonFile, skeletonBinaryFile;
    public File buttonAtlasFile, buttonJsonFile, buttonBinaryFile, buttonImageFile;
    public String buttonTimerBoneName;
    public IAPPurchase purchase;

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }

    public DictionaryKeyValue getReward(String productId) {
        return contents;
    }

    public void logEvent(EVENTS event, String productId, DictionaryKeyValue params) {
        params.put("productId", productId);
        AnalyticsManager.logEvent(event.name(), params, false);
    }

    public void logEvent(EVENTS event, String productId) {
        logEvent(event, productId, new DictionaryKeyValue());
    }

    public void logSimpleEvent(EVENTS event, String productId) {
        logEvent(event, productId);
    }
}
