/*
 * Turns products delivered by the dynamic config manager into in-app purchase popups and keeps the
 * on-screen list of them up to date. Each product becomes an IapPopup or SubscriptionPopup that is
 * cached by product id in popupsById. Popups that can show for the current spot also go into
 * popups, which renderPopups draws and canShowAt and isAnyPopupAt hit-test. refreshPopups runs at
 * the start of each render, empties popups on a screen change and drops purchased entries. All
 * state is static, and reset rebuilds it and registers a fresh instance as the config listener.
 */
package app.iap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import collections.ObjectMap;

import offers.ProductConfig;

import store.DeviceConfig;
import store.ProductDetails;
import store.StoreProductInfo;

import util.GameUtils;

public class DynamicPopupManager
extends DynamicConfigManager
implements DynamicConfigManager.Listener {
    public static ArrayList pending;
    /**
     * Popups currently drawn and hit-tested, in list order; every entry added here is also stored
     * in popupsById.
     */
    public static ArrayList popups;
    public static ObjectMap popupsById;
    /**
     * Screen id seen by the last refreshPopups; -1 means no screen yet, so the first real id
     * triggers a session reset.
     */
    public static int configIndex;
    /**
     * Spot of the current screen, matched against a popup product's "spot" list in
     * onProductReceived; null until refreshPopups finds one.
     */
    public static String currentSpot;
    public static boolean processing;

    @Override
    public void onMessage(String name) {
    }

    @Override
    public void onConfigReceived(JSONObject config) {
    }

    @Override
    public boolean onProductDetails(DynamicIAPProduct product, StoreProductInfo skuDetails) {
        product.setStoreInfo(skuDetails);
        GameUtils.refresh();
        return false;
    }

    /**
     * Sends a tap at game coordinates to popups in list order and returns true as soon as one
     * handleTap consumes it; returns false when blocked, when ads are removed, when a dialog is
     * open or on any exception.
     */
    public static boolean canShowAt(int gameX, int gameY) {
        try {
            if (DynamicPopupManager.isBlocked()) {
                return false;
            }
            if (GameConfig.adsRemoved) {
                return false;
            }
            ScreenManager canvas = GameManager.currentCanvas;
            if (canvas != null && canvas.getDialogStack().getCount() >= 1) {
                return false;
            }
            // When processing is already set, the popup loop is skipped.
            if (!processing) {
                Iterator iterator = popups.iterator();
                while (iterator.hasNext()) {
                    IapPopup popup = (IapPopup)iterator.next();
                    // guards against re-entry while a popup handles the tap
                    processing = true;
                    if (popup.handleTap(gameX, gameY)) {
                        processing = false;
                        return true;
                    }
                }
            }
            // Reached when no popup consumed the tap, so the flag is cleared before reporting
            // false.
            processing = false;
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * SHOWING products log IMPRESSION with isAutoImpression set, MINIMIZED ones log
     * STICKER_IMPRESSION, and any other state logs nothing.
     */
    public void trackImpression(DynamicIAPProduct product) {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            ObjectMap params = new ObjectMap();
            params.put("isAutoImpression", "true");
            product.logEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, product.id, params);
        } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {
            product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.id);
        }
    }

    @Override
    public void onProductReceived(DynamicIAPProduct product, boolean forPopup) {
        try {
            // A product whose only reward is removeAds is marked PURCHASED once removeAds was
            // already bought; any error in this check is swallowed.
            if (product != null && product.rewards.size() == 1 && product.rewards.containsKey("removeAds") && GameConfig.removeAdsPurchased) {
                product.state = DynamicIAPProduct.State.PURCHASED;
            }
        }
        catch (Throwable t) {
        }
        try {
            // A known id reuses its cached popup, a new product that is not for a popup shows
            // straight away if it can, and a new popup product shows only when its spot list
            // contains currentSpot.
            if (popupsById.containsKey(product.id)) {
                IapPopup popup = (IapPopup)popupsById.get(product.id);
                // The contains check stops a repeated delivery of the same product from adding the
                // popup twice.
                if (popup.canShow() && !popups.contains(popup)) {
                    this.trackImpression(product);
                    popups.add(popup);
                }
                if (popup.product.state == DynamicIAPProduct.State.SHOWING) {
                    popup.targetAlpha = product.alpha;
                }
            } else if (!forPopup && !popupsById.containsKey(product.id)) {
                IapPopup icon = product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION ? new SubscriptionPopup(product) : new IapPopup(product);
                if (icon.canShow()) {
                    this.trackImpression(product);
                    popups.add(icon);
                }
                // Cached even when it cannot show yet, so a later delivery of the same id takes
                // the first branch.
                popupsById.put(product.id, icon);
            } else {
                IapPopup icon = product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION ? new SubscriptionPopup(product) : new IapPopup(product);
                // Cached before the spot check, so a later delivery of this id takes the first
                // branch, which checks only canShow and ignores spots.
                popupsById.put(product.id, icon);
                ObjectMap properties = product.properties;
                // Without a spot property the popup is cached but not shown; with spots {"a","b"}
                // and currentSpot "b", the popup is added on the second pass.
                if (properties != null && properties.get("spot") != null) {
                    String[] spots = (String[])product.properties.get("spot");
                    for (int i = 0; i < spots.length; ++i) {
                        if (spots[i].equals(currentSpot)) {
                            if (icon.canShow()) {
                                this.trackImpression(product);
                                popups.add(icon);
                            }
                            return;
                        }
                    }
                    return;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws all minimized forms first and all full forms second, so any full popup sits above
     * every minimized one; renderState is reset before each call.
     */
    public static void renderPopups(PolygonSpriteBatch batch) {
        if (GameConfig.adsRemoved) {
            return;
        }
        ScreenManager canvas = GameManager.currentCanvas;
        if (canvas != null && canvas.getDialogStack().getCount() >= 1) {
            return;
        }
        if (DynamicPopupManager.isBlocked()) {
            return;
        }
        // Refreshing first makes a screen change or a purchase removal take effect in this frame.
        DynamicPopupManager.refreshPopups();
        if (!popups.isEmpty()) {
            Iterator iterator = popups.iterator();
            while (iterator.hasNext()) {
                IapPopup popup = (IapPopup)iterator.next();
                IapPopup.renderState.reset();
                popup.renderMinimized(batch);
            }
            iterator = popups.iterator();
            while (iterator.hasNext()) {
                IapPopup popup = (IapPopup)iterator.next();
                IapPopup.renderState.reset();
                popup.render(batch);
            }
        }
    }

    public static void refreshPopups() {
        if (DynamicPopupManager.isBlocked()) {
            return;
        }
        int index = GameManager.currentCanvas.getScreenId();
        if (index != -1) {
            // A screen change resets the IAP session and empties popups, but popupsById is kept,
            // so cached popups can return through onProductReceived.
            if (configIndex != index) {
                configIndex = index;
                DynamicIAPHelper.resetSession();
                popups.clear();
            }
            // currentSpot is reassigned on every call, and popups are updated only when the new
            // spot is not null.
            if ((currentSpot = DynamicConfigManager.getSpot(index)) != null && !popups.isEmpty()) {
                Iterator iterator = popups.iterator();
                while (iterator.hasNext()) {
                    IapPopup popup = (IapPopup)iterator.next();
                    try {
                        popup.update();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Purchased popups are removed after their update through the iterator, which
                    // keeps the traversal valid.
                    if (popup.getProductForFlag(true) == null || popup.getProductForFlag(true).state != DynamicIAPProduct.State.PURCHASED) continue;
                    iterator.remove();
                }
            }
        } else {
            // Screen id -1 clears the active spot and screen and forgets configIndex, so the next
            // real screen counts as a change.
            DynamicConfigManager.activeSpot = null;
            DynamicConfigManager.activeScreenId = -1;
            configIndex = -1;
            popups.clear();
        }
    }

    /**
     * Pure hit test: unlike canShowAt it never calls handleTap and does not check isBlocked.
     */
    public static boolean isAnyPopupAt(int gameX, int gameY) {
        try {
            if (GameConfig.adsRemoved) {
                return false;
            }
            ScreenManager canvas = GameManager.currentCanvas;
            if (canvas != null && canvas.getDialogStack().getCount() >= 1) {
                return false;
            }
            Iterator iterator = popups.iterator();
            while (iterator.hasNext()) {
                IapPopup popup = (IapPopup)iterator.next();
                if (!popup.canHandleTap(gameX, gameY)) continue;
                return true;
            }
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onProductsCleared() {
        popups.clear();
        popupsById.clear();
    }

    /**
     * Collects the ids of cached POPUP-type products, fetches their device product details and
     * loads assets for each detail that has store info; a failure on one entry does not stop the
     * rest.
     */
    public static void preloadPopupAssets() {
        Object[] arrayOfProducts = popupsById.keys();
        ArrayList<String> assetsNames = new ArrayList<String>();
        for (int i = 0; i < arrayOfProducts.length; ++i) {
            if (((IapPopup)popupsById.get(arrayOfProducts[i])).product.displayType != DynamicIAPProduct.DisplayType.POPUP) continue;
            assetsNames.add(((IapPopup)popupsById.get(arrayOfProducts[i])).product.id);
        }
        ProductDetails[] details = DeviceConfig.getProductDetails(assetsNames.toArray(new String[0]));
        for (int i = 0; i < details.length; ++i) {
            try {
                StoreProductInfo info = details[i].info;
                if (info == null) continue;
                DeviceConfig.loadAssets(info);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while any dialog is open or while the screen id is -999.
     */
    public static boolean isBlocked() {
        return GameManager.currentCanvas.getDialogStack() != null && GameManager.currentCanvas.getDialogStack().getCount() > 0 || GameManager.currentCanvas.getScreenId() == -999;
    }

    @Override
    public void onProductRemoved(DynamicIAPProduct product) {
    }

    /**
     * Replaces the collections instead of clearing them and registers a new listener, so any
     * reference to the old lists stops seeing changes.
     */
    public static void reset() {
        pending = new ArrayList();
        popups = new ArrayList();
        popupsById = new ObjectMap();
        currentSpot = null;
        processing = false;
        configIndex = -1;
        DynamicConfigManager.setListener(new DynamicPopupManager());
    }

    /**
     * True when any listed popup that is not SCROLLING is in SHOWING state; any exception yields
     * false.
     */
    public static boolean hasVisiblePopup() {
        try {
            if (popups != null) {
                for (int i = 0; i < popups.size(); ++i) {
                    IapPopup ip = (IapPopup)popups.get(i);
                    if (ip == null || ip.product == null || ip.product.displayType == DynamicIAPProduct.DisplayType.SCROLLING || ip.product.state != DynamicIAPProduct.State.SHOWING) continue;
                    return true;
                }
            }
        }
        catch (Throwable throwable) {
        }
        return false;
    }

    public static void hideAll() {
        if (popups != null) {
            for (int i = 0; i < popups.size(); ++i) {
                ((IapPopup)popups.get(i)).minimize(true);
            }
        }
    }

    /**
     * Notifies every cached popup whose product id matches the purchased one, and also fires
     * onCustomEvent when the product is a ProductConfig.
     */
    @Override
    public void onPurchaseSuccess(DynamicIAPProduct product, String publicKey) {
        if (product != null) {
            Object[] arrayOfProducts = popupsById.keys();
            for (int i = 0; i < arrayOfProducts.length; ++i) {
                IapPopup ip = (IapPopup)popupsById.get(arrayOfProducts[i]);
                if (!ip.product.id.equals(product.id)) continue;
                ip.onPurchased(publicKey);
                if (!(product instanceof ProductConfig)) continue;
                ip.onCustomEvent(publicKey);
            }
        }
    }

    static {
        // Makes popups and popupsById usable before reset runs; pending stays null until reset.
        popups = new ArrayList();
        popupsById = new ObjectMap();
        processing = false;
        configIndex = -1;
    }
}
