package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

/**
 * The on-screen side of one server-driven offer: a popup while the product is SHOWING and a
 * button (sticker) while it is MINIMIZED. Subclasses load the art (loadAssets) and draw the two
 * states (render, renderMinimized); DynamicConfigClient keeps the active clients.
 */
public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {
    /** The view the offers were opened over. */
    public static GameView currentView;
    /** Set whenever an offer opens or closes. */
    public static boolean stateChanged;

    public DynamicIAPProduct product;
    public boolean isSubscriptionClient;
    public int impressionValue;
    public Button button;
    public CollisionSpine collision;
    public GameFont timerFont;
    public String timerText;
    public Bone timerBone, buttonTimerBone;
    public boolean hideTimer;
    public ArrayList attachedSkeletons = new ArrayList();
    public float currentScale, targetScale, timerScale, buttonScale;

    public DynamicIAPClient(DynamicIAPProduct product) {
        this.product = product;
        currentView = GameManager.currentView;
    }

    public boolean assetsLoaded;

    /** Loads the offer's art; the plain offer has none of its own. */
    public void loadAssets() {
        targetScale = product.popupScale;
        timerScale = product.timerScale;
        buttonScale = product.buttonScale;
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    public DynamicIAPProduct getDisplayProduct(boolean max) {
        return product;
    }

    public DynamicIAPProduct getProduct(boolean max) {
        return getDisplayProduct(max);
    }

    /**
     * The art is loaded the first time the offer is asked whether it shows, once a subclass's
     * constructor has set its own fields (DynamicSubClient's plans).
     */
    public boolean shouldShow() {
        if (!assetsLoaded) {
            assetsLoaded = true;
            loadAssets();
        }
        return product.state == DynamicIAPProduct.State.SHOWING || product.state == DynamicIAPProduct.State.MINIMIZED;
    }

    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING)
            currentScale = targetScale;
        if (button != null)
            button.update();
    }

    /** The popup, drawn under the overlay: the plain offer shows its attached skeletons. */
    public void render(PolygonSpriteBatch batch) {
        if (product.state == DynamicIAPProduct.State.SHOWING)
            for (int i = 0; i < attachedSkeletons.size(); i++)
                ((SkeletonsToAttach) attachedSkeletons.get(i)).draw(batch);
    }

    /** The minimized button, drawn over everything. */
    public void renderMinimized(PolygonSpriteBatch batch) {
        if (product.state == DynamicIAPProduct.State.MINIMIZED && button != null)
            button.render(batch);
    }

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public void paintOverlay(PolygonSpriteBatch batch) {
        renderMinimized(batch);
    }

    public boolean hitTest(int x, int y) {
        return button != null && button.containsPoint(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED;
    }

    public boolean containsPoint(int x, int y) {
        return hitTest(x, y);
    }

    /** A tap on the minimized button opens the offer again. */
    public boolean onPointerDown(int x, int y) {
        if (hitTest(x, y)) {
            prepareToShow();
            resume(true);
            return true;
        }
        return false;
    }

    public boolean onTouch(int x, int y) {
        return onPointerDown(x, y);
    }

    /** The popup starts from nothing and grows to its scale. */
    public void prepareToShow() {
        currentScale = 0;
        targetScale = product.popupScale;
    }

    public void resume(boolean logImpression) {
        product.state = DynamicIAPProduct.State.SHOWING;
        targetScale = product.popupScale;
        stateChanged = true;
        if (logImpression)
            product.logSimpleEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId);
    }

    /** Puts the popup aside while another one shows; it is resumed from the queue. */
    public void suspend(boolean logDismiss) {
        product.state = DynamicIAPProduct.State.MINIMIZED;
        currentScale = 0;
        stateChanged = true;
        if (logDismiss)
            product.logSimpleEvent(DynamicIAPProduct.EVENTS.DISMISS, product.productId);
    }

    public void hide(boolean resetExtension) {
        suspend(true);
        if (resetExtension && DynamicConfigClient.queue.size() > 0) {
            ((DynamicIAPClient) DynamicConfigClient.queue.get(0)).resume(false);
            DynamicConfigClient.queue.remove(0);
        }
    }

    /** Reloads the art of the offer, e.g. after the product was updated. */
    public void refresh(boolean reload) {
        if (reload)
            loadAssets();
    }

    public void grantReward(String productId) {
        ConfirmationPopUp.applyRewards(product.getReward(productId), false, product.name);
    }

    public void onPurchased(String orderId) {
        product.state = DynamicIAPProduct.State.PURCHASED;
        if (!isSubscriptionClient)
            grantReward(product.productId);
        onPurchaseComplete(product.productId);
    }

    public void onSubscribed(String orderId) {
        grantReward(product.productId);
    }

    public void onPurchaseComplete(String productIdentifier) {
        hide(true);
    }

    /** Days and hours, hours and minutes, or minutes and seconds left, e.g. "2D:5H". */
    public String formatTimeLeft(long remainingTime) {
        long seconds = remainingTime / 1000;
        if (seconds >= 86400)
            return seconds / 86400 + "D:" + seconds % 86400 / 3600 + "H";
        if (seconds >= 3600)
            return seconds / 3600 + "h:" + seconds % 3600 / 60 + "m";
        return seconds / 60 + "m:" + seconds % 60 + "s";
    }

    public boolean onGuiPressed(Button guiObject) {
        return guiObject == button;
    }

    public boolean onGuiReleased(Button guiObject) {
        if (guiObject != button || product.state != DynamicIAPProduct.State.MINIMIZED)
            return false;
        prepareToShow();
        resume(true);
        return true;
    }

    @Override
    public boolean onPressed(Button guiObject) {
        return onGuiPressed(guiObject);
    }

    @Override
    public boolean onReleased(Button guiObject) {
        return onGuiReleased(guiObject);
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {
    }
}
