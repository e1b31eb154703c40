/*
 * Keeps track of dynamic in-app offers pushed by the config SDK and decides which of them are
 * shown as popups on the current screen. clientsByProductId records every client ever created by
 * product id, and activeClients holds only those shown now. The class registers an instance of
 * itself as the SDK listener, so onProductUpdated creates and registers clients and activates the
 * ones that should show. The game calls render, which runs updateClients first, along with
 * handleTouchInput and isPointInAnyPopUp. All state is static and shared between the SDK callbacks
 * and the game-side calls.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {
    public static ArrayList activeClients;
    public static DictionaryKeyValue clientsByProductId;
    public static String currentSpot;
    public static boolean inTouchCheck;
    public static int lastScreenId;
    public static ArrayList queue;

    /**
     * Returns true only when some active client's containsPoint accepts the point. It returns
     * false while ad skipping is on, while an overlay is open, or when anything throws.
     */
    public static boolean isPointInAnyPopUp(int x, int y) {
        try {
            if (Game.isSkipAdsEnabled) {
                return false;
            }
            if (GameManager.currentView != null && GameManager.currentView.getOverlayStack().getCount() >= 1) {
                return false;
            }
            Iterator it = activeClients.iterator();
            while (it.hasNext()) {
                if (((DynamicIAPClient) it.next()).containsPoint(x, y)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void render(PolygonSpriteBatch batch) {
        if (Game.isSkipAdsEnabled) {
            return;
        }
        if (GameManager.currentView != null && GameManager.currentView.getOverlayStack().getCount() >= 1) {
            return;
        }
        if (isPopUpBlocked()) {
            return;
        }
        // Runs before painting so that a screen change clears the old popups and purchased offers
        // are dropped before they are drawn.
        updateClients();
        if (activeClients.isEmpty()) {
            return;
        }
        Iterator it = activeClients.iterator();
        while (it.hasNext()) {
            DynamicIAPClient client = (DynamicIAPClient) it.next();
            DynamicIAPClient.currentView.getOverlayStack();
            client.paint(batch);
        }
        // Drawing is done in a second pass so that every client's paintOverlay output lands on top
        // of every client's body drawn by the first pass.
        Iterator it2 = activeClients.iterator();
        while (it2.hasNext()) {
            DynamicIAPClient client = (DynamicIAPClient) it2.next();
            DynamicIAPClient.currentView.getOverlayStack();
            client.paintOverlay(batch);
        }
    }

    /**
     * Syncs activeClients with the current view. A view id of -1 clears everything, and any other
     * new id drops the previous screen's popups.
     */
    public static void updateClients() {
        if (isPopUpBlocked()) {
            return;
        }
        int viewId = GameManager.currentView.getViewId();
        if (viewId != -1) {
            if (lastScreenId != viewId) {
                lastScreenId = viewId;
                // Cleared clients come back only through later onProductUpdated calls.
                activeClients.clear();
            }
            // onProductUpdated compares this spot with a product's "spot" extras when deciding
            // whether to show it.
            currentSpot = getSpotForView(viewId);
            if (currentSpot == null || activeClients.isEmpty()) {
                return;
            }
            Iterator it = activeClients.iterator();
            while (it.hasNext()) {
                DynamicIAPClient client = (DynamicIAPClient) it.next();
                try {
                    // A failing update is only logged, and the client is still checked for removal
                    // below.
                    client.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Purchased products are no longer shown.
                if (client.getProduct(true) != null && client.getProduct(true).state == DynamicIAPProduct.State.PURCHASED) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping over the list.
                    it.remove();
                }
            }
            return;
        }
        activeSpot = null;
        activeViewId = -1;
        activeClients.clear();
    }

    /**
     * Collects the product ids of clients with the POPUP display type and looks them up through
     * IAP. Any purchase attached to a returned product is consumed, and a failure on one product
     * does not stop the rest.
     */
    public static void prefetchPopUpProducts() {
        Object[] keys = clientsByProductId.keyArray();
        ArrayList productIds = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            if (((DynamicIAPClient) clientsByProductId.get(keys[i])).product.displayType == DynamicIAPProduct.DisplayType.POPUP) {
                productIds.add(((DynamicIAPClient) clientsByProductId.get(keys[i])).product.productId);
            }
        }
        IAPProduct[] products = IAP.getProducts((String[]) productIds.toArray(new String[0]));
        for (IAPProduct iAPProduct : products) {
            try {
                IAPPurchase purchase = iAPProduct.purchase;
                if (purchase != null) {
                    IAP.consume(purchase);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPopUpBlocked() {
        // Blocked while an overlay is on the stack or the view id is -999. GameManager.currentView
        // must be non-null here.
        return (GameManager.currentView.getOverlayStack() != null && GameManager.currentView.getOverlayStack().getCount() > 0) || GameManager.currentView.getViewId() == -999;
    }

    /**
     * Restores the same static state as the static initializer and registers a fresh listener
     * instance.
     */
    public static void reset() {
        queue = new ArrayList();
        activeClients = new ArrayList();
        clientsByProductId = new DictionaryKeyValue();
        currentSpot = null;
        inTouchCheck = false;
        lastScreenId = -1;
        setListener(new DynamicConfigClient());
    }

    /**
     * Back key over a popup: drops the popups shown on this screen.
     */
    public static void close() {
        if (activeClients != null) activeClients.clear();
    }

    /**
     * SCROLLING offers never count as showing. Any Throwable is swallowed and reported as false.
     */
    public static boolean isAnyPopUpShowing() {
        try {
            if (activeClients != null) {
                for (int i = 0; i < activeClients.size(); i++) {
                    DynamicIAPClient dynamicIAPClient = (DynamicIAPClient) activeClients.get(i);
                    if (dynamicIAPClient != null && dynamicIAPClient.product != null && dynamicIAPClient.product.displayType != DynamicIAPProduct.DisplayType.SCROLLING && dynamicIAPClient.product.state == DynamicIAPProduct.State.SHOWING) {
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return false;
    }

    public static void refreshClients() {
        if (activeClients != null) {
            for (int i = 0; i < activeClients.size(); i++) {
                ((DynamicIAPClient) activeClients.get(i)).refresh(true);
            }
        }
    }

    /**
     * Clients are asked in list order, and the first whose onTouch returns true consumes the
     * touch, so later clients never see it.
     */
    public static boolean handleTouchInput(int x, int y) {
        try {
            if (isPopUpBlocked()) {
                return false;
            }
            if (Game.isSkipAdsEnabled) {
                return false;
            }
            if (GameManager.currentView != null && GameManager.currentView.getOverlayStack().getCount() >= 1) {
                return false;
            }
            // Ignores a touch that arrives while another one is still being handled.
            if (inTouchCheck) {
                inTouchCheck = false;
                return false;
            }
            Iterator it = activeClients.iterator();
            while (it.hasNext()) {
                DynamicIAPClient client = (DynamicIAPClient) it.next();
                // The flag stays set for the duration of each onTouch call and is cleared on every
                // normal return path.
                inTouchCheck = true;
                if (client.onTouch(x, y)) {
                    inTouchCheck = false;
                    return true;
                }
            }
            inTouchCheck = false;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static {
        // Runs on first use of the class so the static lists exist before any SDK callback or
        // render call.
        activeClients = new ArrayList();
        clientsByProductId = new DictionaryKeyValue();
        inTouchCheck = false;
        lastScreenId = -1;
        // The client is the SDK's listener from its first use on, not only after the debug clear.
        queue = new ArrayList();
        setListener(new DynamicConfigClient());
    }

    @Override // com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager.DynamicConfigListener
    public void onConfigReceived(JSONObject config) {
    }

    @Override // com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager.DynamicConfigListener
    public void onProductUpdated(DynamicIAPProduct product, boolean isFirstTime) {
        try {
            // A product whose only content is removeAds is marked PURCHASED once ads are already
            // bought, so updateClients removes it from the active list.
            if (product == null || product.contents.size() != 1 || !product.contents.containsKey("removeAds") || !Game.isAdsPurchased) {
            } else {
                product.state = DynamicIAPProduct.State.PURCHASED;
            }
        } catch (Throwable th) {
        }
        try {
            // For a product already registered, its client is activated at most once, and the
            // impression value is refreshed while the client is showing.
            if (clientsByProductId.containsKey(product.productId)) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(product.productId);
                if (client.shouldShow() && !activeClients.contains(client)) {
                    sendImpressionEvent(product);
                    activeClients.add(client);
                }
                if (client.product.state == DynamicIAPProduct.State.SHOWING) {
                    client.impressionValue = product.impressionValue;
                }
            } else if (!isFirstTime && !clientsByProductId.containsKey(product.productId)) {
                DynamicIAPClient client = product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION ? new DynamicSubClient(product) : new DynamicIAPClient(product);
                if (client.shouldShow()) {
                    sendImpressionEvent(product);
                    activeClients.add(client);
                }
                clientsByProductId.put(product.productId, client);
            } else {
                DynamicIAPClient client = product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION ? new DynamicSubClient(product) : new DynamicIAPClient(product);
                clientsByProductId.put(product.productId, client);
                if (product.extras == null || product.extras.get("spot") == null) {
                    return;
                }
                String[] spots = (String[]) product.extras.get("spot");
                for (String spot : spots) {
                    if (spot.equals(currentSpot)) {
                        if (client.shouldShow()) {
                            sendImpressionEvent(product);
                            activeClients.add(client);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager.DynamicConfigListener
    public void onPurchaseComplete(DynamicIAPProduct product, String orderId) {
        if (product != null) {
            Object[] keys = clientsByProductId.keyArray();
            for (int i = 0; i < keys.length; i++) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(keys[i]);
                if (client.product.productId.equals(product.productId)) {
                    client.onPurchased(orderId);
                    if (product instanceof DynamicSubProduct) {
                        client.onSubscribed(orderId);
                    }
                }
            }
        }
    }

    @Override // com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager.DynamicConfigListener
    public void onProductHidden(DynamicIAPProduct product) {
    }

    @Override // com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager.DynamicConfigListener
    public void onError(String errorMessage) {
    }

    @Override // com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager.DynamicConfigListener
    public boolean verifyPurchase(final DynamicIAPProduct product, final IAPPurchase purchase) {
        // Attaches the purchase to the product and asks the platform to refresh purchase state
        // before returning false.
        product.setPurchase(purchase);
        PlatformService.refreshPurchaseState();
        return false;
    }

    public void sendImpressionEvent(DynamicIAPProduct product) {
        DictionaryKeyValue dic;
        // SHOWING offers log an IMPRESSION flagged isAutoImpression and MINIMIZED ones log a
        // sticker impression. Other states log nothing.
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            dic = new DictionaryKeyValue();
            dic.put("isAutoImpression", "true");
            product.logEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId, dic);
        } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {
            product.logSimpleEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.productId);
        }
    }

    /**
     * Shows a titled message dialog after a delay, waiting out the splash view first. Because run
     * sleeps, calling it on the render thread would stall rendering, so the dialog itself is
     * posted to the libGDX application thread.
     */
    static class DelayedDialogTask implements Runnable {
        public int delayMillis;
        public String title;
        public String message;

        @Override
        public void run() {
            int waitingMs = 3000;
            // Polls once a second for at most three seconds. If the view is still SplashView at
            // every check, waitingMs falls from 3000 to 0 and no dialog is shown.
            while (GameManager.currentView != null && GameManager.currentView.viewName.equalsIgnoreCase("SplashView") && waitingMs > 0) {
                waitingMs -= 1000;
                PlatformService.sleep(1000);
            }
            // The counter, not the view, decides here, so a splash that ends during the third
            // sleep still cancels the dialog.
            if (waitingMs <= 0) {
                return;
            }
            PlatformService.sleep(this.delayMillis);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Dialog id 101 is shown with a single "OK" button.
                    PlatformService.showDialog(101, DelayedDialogTask.this.title, DelayedDialogTask.this.message, new String[]{"OK"});
                }
            });
        }
    }
}
