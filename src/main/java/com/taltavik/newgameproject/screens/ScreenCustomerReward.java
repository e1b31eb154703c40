/*
 * Shows a reward animation over the gameplay map and waits for a tap to dismiss it. loadResources,
 * called from the constructor, builds the skeleton and its collision once. The caller must then
 * call setPlaceAndRewardBar before the screen is entered, because onEnter builds the "player"
 * attachment name from place and onExit calls rewardBar.reset(). Control then runs through the
 * animation callbacks: enter, then a looping tap-to-claim state, then a tap that starts the exit
 * animation, and finally clearing the gameplay view's screen.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.Game;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.playerUnlockRewards.SkinSelectRewardBar;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenCustomerReward extends Screen implements AdEventListener {

    /**
     * Animation ids resolved by name in onEnter and compared against the skeleton's current or
     * completed animation to drive the enter, tap and exit sequence.
     */
    public int tapToClaimId;
    public int enterAnimId;
    public int exitAnimId;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public String place;
    public SkinSelectRewardBar rewardBar;

    public ScreenCustomerReward(int id, GameView gv, String name) {
        super(id, gv, name);
        loadResources();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Draw order matters: the overlay goes first so that the skeleton and the collision
        // drawing appear above it.
        paintOverlay(batch);
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
        collision.paint(batch, Point.ZERO);
        // In debug builds, prints the current animation name at 70% of screen height to show which
        // stage of the sequence is playing.
        if (Debug.enabled) Bitmap.drawString(batch, PlatformService.getAnimationName(skeleton.currentAnimation), (GameManager.screenWidth / 2), GameManager.screenHeight * 0.7f, Point.ZERO);
    }

    public void pointerMoved(int x, int y, int pointerId) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Taps count only during the tap-to-claim loop, so presses during the enter or exit
        // animation are ignored and the exit cannot be restarted.
        if (skeleton.currentAnimation == tapToClaimId)
            skeleton.setAnimation(exitAnimId, 1);

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void update() {
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().update();
        // The skeleton is re-centred every frame, so it follows changes in screen size.
        skeleton.skeleton.setX((GameManager.screenWidth / 2));
        skeleton.skeleton.setY((GameManager.screenHeight / 2));
        collision.update();
        skeleton.update();
    }

    public void onStringInput(String name) {

    }

    public void onGesture(int gestureId, int pointerId, String[] value) {

    }


    public void setPlaceAndRewardBar(String place, SkinSelectRewardBar rewardBar) {
        this.place = place;
        this.rewardBar = rewardBar;
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == enterAnimId)
            skeleton.setAnimation(tapToClaimId, -1);
        else if (id == exitAnimId) {
            ViewGameplay.getInstance().setScreen(null);
        }
    }

    @Override
    public void onEnter() {
        // Ids are looked up again on each entry. loadResources has already set enterAnimId, but it
        // set no tapToClaim or exit id.
        tapToClaimId = PlatformService.getAnimationId("tapToClaim");
        enterAnimId = PlatformService.getAnimationId("reward_enter");
        exitAnimId = PlatformService.getAnimationId("reward_exit");
        skeleton.setAnimation(enterAnimId, 1);
        skeleton.update();
        skeleton.update();
        // The attachment name is built from place, for example place "gold" gives "player/gold",
        // so place must be set before entering.
        skeleton.skeleton.setAttachment("player", "player/" + place);
    }

    /**
     * Builds one analytics view event from the current view name, screen name, coin total and
     * level index. Any exception is printed and swallowed, so a logging failure never stops the
     * screen.
     */
    public void logScreenView() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("ViewName", GameManager.currentView.viewName);
            dictionaryKeyValue.put("ScreenName", screenName);
            dictionaryKeyValue.put("currency", ScoreManager.getTotalCoins() + "");

            // place is optional here. It is null before the first setPlaceAndRewardBar call and after each exit.
            if (place != null)
                dictionaryKeyValue.put("place", place);
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getIndex());
            AnalyticsManager.logEvent("GameView", dictionaryKeyValue, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExit() {
        // Clearing place means a later view log omits it until setPlaceAndRewardBar sets it again.
        place = null;
        rewardBar.reset();
    }

    public void loadResources() {
        // The skeleton starts looping the enter animation right after construction, so it has a
        // valid pose even before onEnter sets the real sequence.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/coinRewardScreen/rewardScreen_skeleton", 1);
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        enterAnimId = PlatformService.getAnimationId("reward_enter");
        skeleton.setAnimationLoop(enterAnimId, true);
        skeleton.skeleton.setX((GameManager.screenWidth / 2));
        skeleton.skeleton.setY((GameManager.screenHeight / 2));
        skeleton.update();
        skeleton.update();
    }


    public void onScreenSelected(int screenId) {

    }


    public void onScreenDeselected(int screenId) {

    }


    @Override
    public void pause() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        // The map is drawn behind the reward only when a map instance exists.
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().paint(batch);
    }

    @Override
    public void deallocate() {

    }
}
