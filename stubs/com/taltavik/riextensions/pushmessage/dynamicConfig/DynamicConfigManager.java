/*
 * Stand-in for the riextensions server-driven offers (dynamic config push). No offer server is
 * reached: the offers are the server's config shipped in android/assets/dynamic_config_offers.json
 * ("spots": view id -> offer spot; "products": the offers, each with its art files, the spots it
 * shows on and, for a subscription, its plans). As the SDK does, the offers of a view's spot are
 * handed to the listener when that view comes up. Buying goes to the billing stand-in (IAP).
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class DynamicConfigManager {
    public static final String OFFERS_FILE = "dynamic_config_offers.json";

    public static String activeSpot;
    public static int activeViewId = -1;
    /** Offer spot name by view id. */
    public static DictionaryKeyValue spotsByView = new DictionaryKeyValue();
    public static DynamicConfigListener listener;
    /** The offers of the shipped config, read once. */
    public static ArrayList<DynamicIAPProduct> products;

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
        activeViewId = -1;
    }

    /**
     * The spot of the view; when the view is a new one, its spot's offers are handed to the
     * listener, as the SDK does on a screen change.
     */
    public static String getSpotForView(int viewId) {
        loadOffers();
        String spot = (String) spotsByView.get(viewId);
        if (viewId != activeViewId) {
            activeViewId = viewId;
            activeSpot = spot;
            if (spot != null && listener != null) {
                for (DynamicIAPProduct product : products) {
                    String[] spots = (String[]) product.extras.get("spot");
                    for (String s : spots) {
                        if (s.equals(spot)) listener.onProductUpdated(product, false);
                    }
                }
            }
        }
        return spot;
    }

    public static void parseConfig(JSONObject config) {
        if (listener != null) listener.onConfigReceived(config);
    }

    /** Reads the shipped offers once; a missing file means no offers. */
    public static synchronized void loadOffers() {
        if (products != null) return;
        products = new ArrayList<>();
        FileHandle file = Gdx.files.internal(OFFERS_FILE);
        if (!file.exists()) return;
        JSONObject config = new JSONObject(file.readString("UTF-8"));
        JSONObject spots = config.getJSONObject("spots");
        for (String viewId : spots.keySet()) spotsByView.put(Integer.parseInt(viewId), spots.getString(viewId));
        JSONArray list = config.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) products.add(readProduct(list.getJSONObject(i)));
    }

    static DynamicIAPProduct readProduct(JSONObject json) {
        DynamicIAPProduct.DisplayType type = DynamicIAPProduct.DisplayType.valueOf(json.getString("displayType"));
        DynamicIAPProduct product = type == DynamicIAPProduct.DisplayType.SUBSCRIPTION ? new DynamicSubProduct() : new DynamicIAPProduct();
        product.productId = json.getString("productId");
        product.name = json.getString("name");
        product.displayType = type;
        product.initialState = json.getString("initialState");
        product.state = product.initialState.equalsIgnoreCase("minimized") ? DynamicIAPProduct.State.MINIMIZED : DynamicIAPProduct.State.SHOWING;
        product.animation = json.getString("animation");
        product.posX = (float) json.getDouble("posX");
        product.posY = (float) json.getDouble("posY");
        product.popupScale = (float) json.optDouble("popupScale", 1);
        product.timerScale = (float) json.optDouble("timerScale", 1);
        product.skeletonScale = (float) json.optDouble("skeletonScale", 1);
        product.buttonScale = (float) json.optDouble("buttonScale", 1);
        product.buttonSkeletonScale = (float) json.optDouble("buttonSkeletonScale", 1);
        product.buttonImageScale = (float) json.optDouble("buttonImageScale", 1);
        product.buttonTimerScale = (float) json.optDouble("buttonTimerScale", 1);
        product.atlasFile = new File(json.optString("atlas"));
        product.skeletonJsonFile = new File(json.optString("skeletonJson"));
        product.skeletonBinaryFile = new File(json.optString("skeletonBinary"));
        product.buttonAtlasFile = new File(json.optString("buttonAtlas"));
        product.buttonJsonFile = new File(json.optString("buttonJson"));
        product.buttonBinaryFile = new File(json.optString("buttonBinary"));
        product.buttonImageFile = new File(json.optString("buttonImage"));
        product.buttonTimerBoneName = json.optString("buttonTimerBone", null);
        product.remainingTime = json.optLong("remainingTime");
        product.chances = json.optInt("chances");
        product.impressionValue = json.optInt("impressionValue");

        product.extras = new DictionaryKeyValue();
        JSONArray spots = json.getJSONArray("spot");
        String[] spotNames = new String[spots.length()];
        for (int i = 0; i < spotNames.length; i++) spotNames[i] = spots.getString(i);
        product.extras.put("spot", spotNames);
        product.contents = strings(json.optJSONObject("contents"));
        product.skeletonsToAttach = new DictionaryKeyValue();
        product.buttonXByView = new DictionaryKeyValue();
        product.buttonYByView = new DictionaryKeyValue();
        product.buttonScaleByView = new DictionaryKeyValue();
        JSONObject positions = json.optJSONObject("buttonPositions");
        if (positions != null) {
            for (String viewId : positions.keySet()) {
                JSONObject at = positions.getJSONObject(viewId);
                product.buttonXByView.put(Integer.parseInt(viewId), (float) at.getDouble("x"));
                product.buttonYByView.put(Integer.parseInt(viewId), (float) at.getDouble("y"));
                product.buttonScaleByView.put(Integer.parseInt(viewId), (float) at.optDouble("scale", 1));
            }
        }

        if (product instanceof DynamicSubProduct) {
            DynamicSubProduct sub = (DynamicSubProduct) product;
            sub.defaultSelection = json.optString("defaultSelection", null);
            JSONObject plans = json.getJSONObject("subscriptions");
            for (String key : plans.keySet()) {
                JSONObject plan = plans.getJSONObject(key);
                SubData data = new SubData();
                data.productId = plan.getString("productId");
                data.title = plan.getString("title");
                data.level = plan.optInt("level");
                data.rewards = strings(plan.optJSONObject("rewards"));
                data.validity = strings(plan.optJSONObject("validity"));
                JSONObject bones = plan.optJSONObject("boneInfo");
                if (bones != null) {
                    for (String bone : bones.keySet()) {
                        SubData.BoneInfo info = new SubData.BoneInfo();
                        info.text = bones.getJSONObject(bone).getString("text");
                        info.scale = (float) bones.getJSONObject(bone).optDouble("scale", 1);
                        data.boneInfo.put(bone, info);
                    }
                }
                sub.subscriptions.put(key, data);
            }
        }
        return product;
    }

    /** The object's values as text, as the offer's reward maps hold them. */
    static DictionaryKeyValue strings(JSONObject json) {
        DictionaryKeyValue map = new DictionaryKeyValue();
        if (json != null) for (String key : json.keySet()) map.put(key, String.valueOf(json.get(key)));
        return map;
    }
}
