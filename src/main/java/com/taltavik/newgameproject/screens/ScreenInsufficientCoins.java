/*
 * Shows a Spine-animated popup when the player lacks coins, offering a rewarded ad or a close
 * button. Animation completions drive the flow: the enter animation leads to a looping idle, and a
 * tap during idle plays a click animation. When that click animation completes, it either opens
 * the rewarded ad or plays exit, and exit's completion clears the screen through GamePlayInfo. An
 * earned reward either starts the caller's timer or sets exitPending. On a later update, the
 * screen spends the remaining coins if the caller allows it, notifies the caller and plays exit.
 * The caller must be set before any ad, reward or logging path runs, and onExit sets it back to
 * null.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenInsufficientCoins extends Screen implements AdEventListener {
    /**
     * Supplies the exit timer, the spend decision and the name used for ads and analytics, and
     * receives onCoinsInsufficient.
     */
    public IScreenInsufficientCoinsCaller caller;
    public CollisionSpine collision;
    /**
     * Animation ids filled by loadStateIds on each enter, so they match the coin total at that
     * moment.
     */
    public int watchAdId;
    public int closeId;
    public int enterId;
    public int idleId;
    public int exitId;
    public SpineSkeleton skeleton;
    /**
     * Bone found by the name coinCount in initSpine; paint centres the coin label on it.
     */
    public Bone coinCountBone;
    /**
     * Set when a reward arrives without a timer or when the timer expires, and cleared by the same
     * update that handles it, so the exit sequence runs once per trigger.
     */
    public boolean exitPending = false;
    /**
     * Captured in onEnter, so spending coins later does not change the number shown.
     */
    public String coinText;
    /**
     * The caller's timer, adopted when a reward is earned and reset to null in onEnter; while it
     * runs, taps and back presses are ignored.
     */
    public Timer timer;

    /**
     * Base Constructor for screen.
     *
     * @param viewName  name of the view.
     * @param screenTag tag of screen representation.
     */
    public ScreenInsufficientCoins(int screenTag, GameView parent, String viewName) {
        super(screenTag, parent, viewName);
        // Built in the constructor so that skeleton and collision exist before any paint or
        // update.
        initSpine();
    }

    /**
     * Runs from onEnter, so with a total of 0 the _noCoins set is chosen, and with any other total
     * the plain set is chosen.
     */
    private void loadStateIds() {
        if (ScoreManager.getTotalCoins()==0) { // without any coins a separate set of animations is used
            watchAdId = PlatformService.getAnimationId("notEnoughCoins_watchAdClick_noCoins");
            closeId = PlatformService.getAnimationId("notEnoughCoins_closeClick_noCoins");
            enterId = PlatformService.getAnimationId("notEnoughCoins_enter_noCoins");
            idleId = PlatformService.getAnimationId("notEnoughCoins_idle_noCoins");
            exitId = PlatformService.getAnimationId("notEnoughCoins_exit_noCoins");
        } else {
            watchAdId = PlatformService.getAnimationId("notEnoughCoins_watchAdClick");
            closeId = PlatformService.getAnimationId("notEnoughCoins_closeClick");
            enterId = PlatformService.getAnimationId("notEnoughCoins_enter");
            idleId = PlatformService.getAnimationId("notEnoughCoins_idle");
            exitId = PlatformService.getAnimationId("notEnoughCoins_exit");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // The coin HUD is drawn first so the overlay covers it, then the popup skeleton, its coin
        // label and finally the collision boxes.
        HUDManager.coinHud.render(spriteBatch);
        paintOverlay(spriteBatch);
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        // Prefixes the captured total with a tilde, so 35 coins renders as ~35.
        Game.purpleFont.drawCenteredAtBone(spriteBatch, "~" + coinText, coinCountBone);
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

        // Each click animation plays once; animationStateComplete continues the flow when it ends,
        // and a tap outside both boxes does nothing.
        String boxName = collision.getCollidedBoxName(x, y);
        if (boxName.equals("watchAd_box")) {
            skeleton.setAnimation(watchAdId, 1);
        }
        if (boxName.equals("close_box")) {
            skeleton.setAnimation(closeId, 1);
        }

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void update() {
        // Stopping the timer once it reports expiry keeps it from triggering the exit again on
        // later frames.
        if (timer != null && timer.tickFrame()) {
            timer.stop();
            exitPending = true;
        }
        if (exitPending) {
            // the caller decides whether the remaining coins are spent
            if (caller.canShowPrompt()) {
                // Every coin held is spent, so 35 coins removes 35 and reports a sink of 35 tagged
                // with the screen name and the level index; with 0 coins nothing is removed or
                // reported.
                int coinsSpend = ScoreManager.getTotalCoins();
                if (coinsSpend > 0) {
                    ScoreManager.removeTotalCoins(coinsSpend);
                    ScoreManager.sendCurrencySinkEvent(screenName, coinsSpend, "" + LevelInfo.getCurrentLevel().getIndex());
                }
            }
            // The caller is notified whether or not coins were spent, and exit's completion then
            // clears the screen.
            caller.onCoinsInsufficient();
            skeleton.setAnimation(exitId, 1);
            exitPending = false;
        }
        // Recentred every frame so the popup follows the current screen size.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.update();
        skeleton.update();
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
        // With a timer, exit waits until update sees the timer expire; without one, exit starts on
        // the next update.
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
        // The watchAd click returns to idle, looping with count -1, and then opens the rewarded ad
        // with this screen as listener and the caller's name as reason.
        if (animationID == watchAdId) {
            skeleton.setAnimation(idleId, -1);
            Game.showRewardedAd("ScreenRewardAd", this, caller.getName());
        } else if (animationID == enterId) {
            skeleton.setAnimation(idleId, -1);
        } else if (animationID == closeId) {
            skeleton.setAnimation(exitId, 1);
        } else if (animationID == exitId) {
            // Passing null to showScreen removes the popup once exit finishes.
            GamePlayInfo.showScreen(null);
        }

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onEnter() {
        // Resets per-visit state so that a timer or pending exit left from an earlier visit cannot
        // end this one.
        loadStateIds();
        timer = null;
        exitPending = false;
        skeleton.setAnimation(enterId, 1);
        // The skeleton is advanced twice after setting enter, so the enter pose is applied before
        // the first paint.
        skeleton.update();
        skeleton.update();
        coinText = "" + ScoreManager.getTotalCoins();
    }

    /**
     * Sends a GameView analytics event with the view, screen, level name, coin total and caller
     * name; any exception, such as from a null caller, is printed and swallowed.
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
        // After this, the caller must be set again before the next visit uses ads, rewards or
        // logging.
        caller = null;
    }

    public void onRewardGranted(int rewardType) {

    }

    public void onAdFailed(int failReasonCode) {

    }

    @Override
    public void onBackPressed() {
        // Back is honoured only in idle with no running timer, and then plays exit once without
        // looping.
        if (skeleton.currentAnimation != idleId) return;
        if (timer != null && timer.isRunning()) return;

        skeleton.setAnimationLoop(exitId, false);
    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        GamePlayInfo.drawPolygonMap(spriteBatch);
    }

    public void initSpine() {
        // The skeleton data is loaded before the skeleton is built, and collision shares that
        // skeleton so its boxes follow the animation.
        BitmapCacher.loadNotEnoughCoinsScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.notEnoughCoinsSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.setAnimationLoop(enterId, true);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);

        coinCountBone = skeleton.skeleton.findBone("coinCount");

        skeleton.update();
        skeleton.update();

    }

    /**
     * Must be called before showing the screen, since update, ads and logging all dereference
     * caller.
     */
    public void setCaller(IScreenInsufficientCoinsCaller caller) {
        this.caller = caller;
    }
}
