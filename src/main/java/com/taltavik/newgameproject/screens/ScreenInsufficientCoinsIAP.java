/*
 * Shows a Spine-animated insufficient-coins popup with watch-ad, close and buy buttons. It follows
 * the same animation-driven flow as the coin screen: enter leads to a looping idle, and a tap
 * during idle plays a click animation. When that click animation completes, it opens the rewarded
 * ad, plays exit, or, for buy, returns to idle and reports an offline purchase failure. An earned
 * reward or an expired timer only plays exit; no coins are spent and the caller is not notified.
 * The caller must be assigned before any ad, reward or logging path runs, and onExit clears it.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenInsufficientCoinsIAP extends Screen implements AdEventListener {
    /**
     * Supplies the exit timer and the name used for ads and analytics.
     */
    public IScreenInsufficientCoinsCaller caller;
    public CollisionSpine collision;
    public int watchAdId;
    public int closeId;
    public int buyId;
    public int enterId;
    public int idleId;
    public int exitId;
    public SpineSkeleton skeleton;
    public boolean exitPending = false;
    public String buttonText;
    public Bone coinCountBone;
    /**
     * Adopted from the caller on reward and reset in onEnter; while it runs, taps and back presses
     * are ignored.
     */
    public Timer timer;

    /**
     * Base Constructor for screen.
     */
    protected ScreenInsufficientCoinsIAP() {
        // Passes screen tag 0 and a null parent and builds no skeleton, so skeleton and collision
        // must be assigned before paint, update or input.
        super(0, null);
    }

    /**
     * Fixed animation names with no variant that depends on the coin total.
     */
    private void loadStateIds() {
        watchAdId = PlatformService.getAnimationId("watchAds_click");
        closeId = PlatformService.getAnimationId("close_click");
        buyId = PlatformService.getAnimationId("buyButton_click");
        enterId = PlatformService.getAnimationId("enter");
        idleId = PlatformService.getAnimationId("idle");
        exitId = PlatformService.getAnimationId("exit");
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        HUDManager.coinHud.render(spriteBatch);
        paintOverlay(spriteBatch);
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        // Draws buttonText, which onEnter sets to Buy, centred on coinCountBone.
        Game.purpleFont.drawCenteredAtBone(spriteBatch, "" + buttonText, coinCountBone);
        collision.paint(spriteBatch, Point.ZERO);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // taps are only handled while idle and no exit timer is running
        if (skeleton.currentAnimation != idleId) return;
        if (timer != null && timer.isRunning()) {
            return;
        }

        // The else-if chain plays at most one click animation per tap, and boxes with other names
        // are ignored.
        String boxName = collision.getCollidedBoxName(x, y);
        if (boxName.equals("watchAd_box")) {
            skeleton.setAnimation(watchAdId, 1);
        } else if (boxName.equals("close_box")) {
            skeleton.setAnimation(closeId, 1);
        } else if (boxName.equals("buy_box")) {
            skeleton.setAnimation(buyId, 1);
        }

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void update() {
        // Stopping the timer on expiry ensures the exit is triggered only once.
        if (timer != null && timer.tickFrame()) {
            timer.stop();
            exitPending = true;
        }
        if (exitPending) {
            // Unlike the coin screen, this only starts the exit animation.
            skeleton.setAnimation(exitId, 1);
            exitPending = false;
        }
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.update();
        skeleton.update();
    }

    // only the offline case is reported here
    public void showPurchaseError(){
        if(!PlatformService.isNetworkAvailable()) {
            IAP.showAlertDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"},
                    null);
        }
    }

    public void onKeyEvent(String keyEvent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onRewardEarned() {
        // With a timer, exit waits for the timer to expire; without one, exit starts on the next
        // update.
        Timer exitTimer = caller.getTimer();
        if (exitTimer != null) {
            timer = exitTimer;
            exitTimer.start();
        } else {
            exitPending = true;
        }
    }

    @Override
    public void animationStateComplete(int animationID) {
        if (animationID == watchAdId) {
            skeleton.setAnimation(idleId, -1);
            // The ad opens with this screen as listener and the caller's name as reason.
            Game.showRewardedAd("ScreenRewardAd", this, caller.getName());
        } else if (animationID == enterId) {
            skeleton.setAnimation(idleId, -1);
        } else if (animationID == closeId) {
            skeleton.setAnimation(exitId, 1);
        } else if (animationID == buyId) {
            // Buy returns to the looping idle, so the popup stays open after the error check.
            skeleton.setAnimation(idleId, -1);
            showPurchaseError();
        }else if (animationID == exitId) {
            // Passing null to showScreen removes the popup once exit finishes.
            GamePlayInfo.showScreen(null);
        }

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onEnter() {
        // Reloads ids and clears the timer and pending exit, so state from an earlier visit does
        // not carry over.
        loadStateIds();
        timer = null;
        exitPending = false;
        skeleton.setAnimation(enterId, 1);
        // The skeleton is advanced twice after setting enter, so the enter pose is applied before
        // the first paint.
        skeleton.update();
        skeleton.update();
        buttonText = "Buy";
    }

    /**
     * Logs a GameView analytics event with the view, screen, level, coin total and caller name,
     * printing and swallowing any exception, such as from a null caller.
     */
    public void logScreenView() {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("ViewName", GameManager.currentView.viewName);
            data.put("ScreenName", screenName);
            data.put("level", LevelInfo.getCurrentLevel().getLevelName());
            data.put("currency", ""+ScoreManager.getTotalCoins());
            data.put("rewardedAdsReason", caller.getName());
            AnalyticsManager.logEvent("GameView", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExit() {
        // Afterwards the caller must be assigned again before ad, reward or logging paths run.
        caller = null;
    }

    public void onRewardGranted(int rewardType) {

    }

    public void onAdFailed(int failReasonCode) {

    }

    @Override
    public void onBackPressed() {
        // Back is honoured only in idle with no running timer, and then plays exit once.
        if (skeleton.currentAnimation != idleId) return;
        if (timer != null && timer.isRunning()) return;

        skeleton.setAnimationLoop(exitId, false);
    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        // Draws the gameplay map behind the popup.
        GamePlayInfo.drawPolygonMap(spriteBatch);
    }
}
