/*
 * Runs the overlay shown over food-match gameplay when an order finishes, with each step driven by
 * Spine animation-complete callbacks. With isRestaurantComplete set, it plays orderComplete, then
 * closes itself and calls onCompleteListener. Otherwise it plays the unlock sequence, waits in
 * idle for a tap on ok_box, plays the reward animation, credits the restaurant's totalStages coins
 * on a track-4 animation event, and on exit selects the next restaurant and shows the
 * food-match-to-game transition. update keeps the gameplay screen underneath animating, and the
 * constructor needs GamePlayInfo.screenFoodMatch for its Spine resources.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.IGeneralListener;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenFMOrderComplete extends Screen {
    /**
     * Animation ids are derived from their names once and compared against currentAnimation and
     * callback ids.
     */
    public static int rewardEnterAnim = PlatformService.stringToId("reward_enter");
    public static int unlockEnterAnim = PlatformService.stringToId("unlockRestaurant_enter");
    public static int unlockExitAnim = PlatformService.stringToId("unlockRestaurant_exit");
    public static int unlockIdleAnim = PlatformService.stringToId("unlockRestaurant_idle");
    public static int unlockOkClickAnim = PlatformService.stringToId("unlockRestaurant_okClick");
    public static int orderCompleteAnim = PlatformService.stringToId("orderComplete");

    public SpineSkeleton skeleton;
    public SpineSkeleton rewardSkeleton;
    public CollisionSpine collision;
    public CollisionSpine rewardCollision;
    /**
     * Read in show to pick the order-complete or unlock sequence, so callers set it before the
     * screen is shown.
     */
    public boolean isRestaurantComplete;
    public IGeneralListener onCompleteListener;
    public IGeneralListener onUnlockListener;
    /**
     * The reward skeleton is drawn only after the ok-click animation finishes.
     */
    public boolean showUnlock;
    public boolean showCompleteText;
    /**
     * Anchor bone where the credited coin amount is drawn.
     */
    public Bone rewardsBone;


    public ScreenFMOrderComplete(GameView gameView) {
        super(Constants.SCREEN_FM_ORDER_COMPLETE, gameView, "ScreenFMOrderComplete");

        // This skeleton is centered once here, while rewardSkeleton is re-centered every update.
        skeleton = new SpineSkeleton(this, GamePlayInfo.screenFoodMatch.unlockResources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision.update();

        rewardSkeleton = new SpineSkeleton(this, GamePlayInfo.screenFoodMatch.rewardResources);
        rewardCollision = new CollisionSpine(rewardSkeleton.skeleton);
        rewardsBone = rewardSkeleton.skeleton.findBone("rewards");
    }

    @Override
    public void pointerPressed(int id, int x, int y) {   
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Taps count only while the unlock idle loop plays, so repeated taps during the click or
        // exit animations do nothing.
        if (skeleton.currentAnimation == unlockIdleAnim) {
            String name = collision.getBoxNameAt(x, y);
            if (name.equals("ok_box")) {
                skeleton.setAnimationLoop(unlockOkClickAnim, false);
            }
        }
    }

    @Override
    public void keyPressed(int buttonID) {

    }

    @Override
    public void update() {

        // Keeps the food-match scene behind the overlay animating while this screen is on top.
        GamePlayInfo.screenFoodMatch.updateEntities();
        GamePlayInfo.screenFoodMatch.updateBarScale();
        GamePlayInfo.screenFoodMatch.bgSpine.update();

        skeleton.update();
        collision.update();

        rewardSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        rewardSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        rewardSkeleton.update();
        rewardCollision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // The gameplay view paints its stacked screens in the GUI pass.
        paintGUI(spriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        collision.paint(spriteBatch, Point.ZERO);

        if (showUnlock) {
            SpineSkeleton.drawAtOrigin(spriteBatch, rewardSkeleton.skeleton);
            rewardCollision.paint(spriteBatch, Point.ZERO);
        }

        if (showCompleteText) {
            // Shows the same totalStages amount that animationEvent credits.
            String message = "~" + ScreenFoodMatch.instance.restaurantInfo.totalStages;
            Game.font2Asset.drawCenteredAtBone(spriteBatch, message, rewardsBone);
        }

    }

    @Override
    public void show() {
        // Cleared on every show, so a reused instance starts without the reward layer or the
        // amount text.
        showUnlock = false;
        showCompleteText = false;
        if (isRestaurantComplete) {
            skeleton.setAnimationLoop(orderCompleteAnim, false);
        } else {
            skeleton.setAnimationLoop(unlockEnterAnim, false);
        }
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void keyReleased(int buttonID) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void animationStateComplete(int animID) {

        // The overlay is closed before onCompleteListener runs.
        if (animID == orderCompleteAnim) {
            GamePlayInfo.showScreen(null);
            if (this.onCompleteListener != null) {
                this.onCompleteListener.onComplete(this);
            }

        } else if (animID == unlockEnterAnim) {
            // The idle loop begins here, and only then does pointerReleased accept the ok tap.
            skeleton.setAnimationLoop(unlockIdleAnim, true);
            if (this.onUnlockListener != null) {
                this.onUnlockListener.onComplete(this);
            }

        } else if (animID == unlockOkClickAnim) {
            showUnlock = true;
            rewardSkeleton.setAnimationLoop(rewardEnterAnim, false);
        } else if (animID == rewardEnterAnim) {
            // After the reward animation the amount text is hidden and the unlock panel exits.
            showCompleteText = false;
            skeleton.setAnimationLoop(unlockExitAnim, false);
        } else if (animID == unlockExitAnim) {
            // Saves the next restaurant (or resets the overridden one) before the transition back
            // to the game starts.
            FoodMatchInfo.selectRestaurant(ScreenFoodMatch.instance.restaurantInfo);
            GamePlayInfo.showScreen(GamePlayInfo.screenFoodMatchToGameTransition);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float eventTime, String eventLabel) {
        // Every track-4 event credits the coins and sends a currency-source event tagged with the
        // current level name, so each such event pays once more.
        if (trackIndex == 4) {
            showCompleteText = true;

            int totalStages = ScreenFoodMatch.instance.restaurantInfo.totalStages;
            ScoreManager.addTotalCoins(totalStages);
            ScoreManager.sendCurrencySourceEvent("mergeRestaurantComplete", totalStages, LevelInfo.getCurrentLevel().getLevelName());
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void onActivate() {
        // Analytics failures are caught and printed, so opening the screen does not depend on
        // logging.
        try {
            DictionaryKeyValue config = new DictionaryKeyValue();
            config.put("ViewName", GameManager.currentView.viewName);
            config.put("ScreenName", screenName);
            config.put("level", LevelInfo.getCurrentLevel().getLevelNumber());
            config.put("currency", "" + ScoreManager.getTotalCoins());
            if (this.isRestaurantComplete) {
                config.put("restaurantComplete", "false");
            } else {
                config.put("restaurantComplete", "true");
            }
            AnalyticsManager.logEvent("GameView", config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onExternalEvent(String json) {
    }

    @Override
    public void onDialogResult(int command, int data, String[] args) {
    }

    @Override
    public void deallocate() {

    }
}
