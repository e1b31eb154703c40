/*
 * Shows one of two sequences, chosen in update2 by restaurantComplete. When it is true,
 * orderComplete plays once, then the screen closes and onCompleteListener fires. Otherwise the
 * unlock sequence runs: enter, then a looping idle that fires onUnlockListener. A drag on "ok_box"
 * plays the click, and its completion reveals the reward skeleton and starts reward_enter; event 4
 * of that animation grants coins. When reward_enter completes, the unlock exit plays, after which
 * FoodMatchManager completes the restaurant and the settings screen opens. The active merge
 * screen's restaurantIndex is both the coins granted and the amount drawn.
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.platform.Renderer;
import app.flow.GameFlow;
import collision.CollisionBoxFactory;
import analytics.Analytics;
import collections.ObjectMap;
import tutorial.Callback;
import util.GameUtils;

/**
 * Screen that is displayed when an order or a restaurant is completed.
 * Shows the completion or unlock animation, the reward overlay skeleton,
 * and the reward amount at the rewards bone.
 */
public class OrderCompleteScreen extends GameScreen {

    public Renderer mainSkeleton;
    public CollisionBoxFactory mainSkeletonView;
    public static int unlockRestaurantEnterAnim = GameUtils.animationId("unlockRestaurant_enter");
    public static int unlockRestaurantExitAnim = GameUtils.animationId("unlockRestaurant_exit");
    public static int unlockRestaurantIdleAnim = GameUtils.animationId("unlockRestaurant_idle");
    public static int unlockRestaurantOkClickAnim = GameUtils.animationId("unlockRestaurant_okClick");
    public static int rewardEnterAnim = GameUtils.animationId("reward_enter");    // reward popup enter animation
    public static int orderCompleteAnim = GameUtils.animationId("orderComplete");
    public Renderer rewardSkeleton;
    public CollisionBoxFactory rewardSkeletonView;
    public Bone rewardsBone;
    /**
     * True from the OK click's completion until the next update2. It gates drawing the reward
     * skeleton.
     */
    public boolean unlockPressed;
    /**
     * True between reward event 4 and the end of reward_enter. It gates drawing the amount.
     */
    public boolean showReward;

    /**
     * Either listener may be null; a null listener is skipped.
     */
    public Callback onCompleteListener, onUnlockListener;
    public boolean restaurantComplete;

    public OrderCompleteScreen(ScreenManager manager) {
        super(ObjectTypes.ORDER_COMPLETE_SCREEN, manager, "ScreenFMOrderComplete");

        mainSkeleton = new Renderer(this, GameFlow.mainMenu.unlockSkeleton);
        mainSkeletonView = new CollisionBoxFactory(mainSkeleton.root);
        mainSkeleton.root.setX(GameManager.screenWidth / 2);
        mainSkeleton.root.setY(GameManager.screenHeight / 2);
        mainSkeleton.updateSkeleton();
        mainSkeletonView.update();

        rewardSkeleton = new Renderer(this, GameFlow.mainMenu.unlockRewardSkeleton);
        rewardSkeletonView = new CollisionBoxFactory(rewardSkeleton.root);
        // Looked up once here; the reward amount is drawn at this bone's position.
        rewardsBone = rewardSkeleton.root.findBone("rewards");
    }

    @Override
    public void start() {
        // Refreshes the main menu underneath before the overlay positions itself.
        GameFlow.mainMenu.updateEntities();
        GameFlow.mainMenu.updateBarScale();
        GameFlow.mainMenu.gridPanelA.updateSkeleton();

        mainSkeleton.updateSkeleton();
        mainSkeletonView.update();
        // The reward skeleton is centred here rather than in the constructor, so every start
        // re-centres it.
        rewardSkeleton.root.setX(GameManager.screenWidth / 2);
        rewardSkeleton.root.setY(GameManager.screenHeight / 2);
        rewardSkeleton.updateSkeleton();
        rewardSkeletonView.update();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int sender, int command, String[] param) {

    }

    // event 4 of the reward animation grants the restaurant reward
    @Override
    public void onAnimationEvent(int id, float time, String name) {
        // Coins equal restaurantIndex: an index of 3 adds 3 coins and tracks them with the current
        // level id. Each firing of the event grants again.
        if (id == 4) {
            showReward = true;
            int reward = CafeMergeScreen.activeScreen.restaurantState.restaurantIndex;
            CoinManager.addCoins(reward);
            CoinManager.trackCoinsEarned("mergeRestaurantComplete", reward, LevelManager.getCurrentLevel().getLevelId());
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == orderCompleteAnim) {
            GameFlow.showScreen(null);
            if (onCompleteListener != null) onCompleteListener.onEvent(this);
        } else if (id == unlockRestaurantEnterAnim) {
            mainSkeleton.setAnimation(unlockRestaurantIdleAnim, true);
            if (onUnlockListener != null) onUnlockListener.onEvent(this);
        } else if (id == unlockRestaurantOkClickAnim) {
            unlockPressed = true;
            // This screen is the reward skeleton's listener too, so its completion returns here as
            // rewardEnterAnim.
            rewardSkeleton.setAnimation(rewardEnterAnim, false);
        } else if (id == rewardEnterAnim) {
            showReward = false;
            mainSkeleton.setAnimation(unlockRestaurantExitAnim, false);
        } else if (id == unlockRestaurantExitAnim) {
            // Advances the stored current restaurant, or resets the overriding one, before
            // leaving.
            FoodMatchManager.completeRestaurant(CafeMergeScreen.activeScreen.restaurantState);
            GameFlow.showScreen(GameFlow.settingsScreen);
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void update2() {
        // Both flags are reset on every showing, so the previous reward is not drawn.
        unlockPressed = false;
        showReward = false;
        if (restaurantComplete) mainSkeleton.setAnimation(orderCompleteAnim, false);
        else mainSkeleton.setAnimation(unlockRestaurantEnterAnim, false);
        mainSkeleton.updateSkeleton();
        mainSkeleton.updateSkeleton();
    }

    @Override
    public void unload() {

    }

    @Override
    public void onKey(int message) {

    }

    @Override
    public void onShow() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        Renderer.drawSkeleton(spriteBatch, mainSkeleton.root);
        mainSkeletonView.draw(spriteBatch, Point.ZERO);
        if (unlockPressed) {
            Renderer.drawSkeleton(spriteBatch, rewardSkeleton.root);
            rewardSkeletonView.draw(spriteBatch, Point.ZERO);
        }
        // The text is "~" followed by restaurantIndex, e.g. "~3".
        if (showReward)
            GameConfig.font.drawAtBone(spriteBatch, "~"+CafeMergeScreen.activeScreen.restaurantState.restaurantIndex, rewardsBone);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDrag(int pointer, int x, int y) {
        // Only the idle pose accepts input, so the OK click plays once per showing.
        if (mainSkeleton.currentAnimation == unlockRestaurantIdleAnim) {
            String text2 = mainSkeletonView.getNameAt(x, y);
            if (text2.equals("ok_box")) mainSkeleton.setAnimation(unlockRestaurantOkClickAnim, false);
        }
    }

    @Override
    public void sendViewEvent() {
        // Analytics failures are caught and printed, so they do not interrupt the screen.
        try {
            ObjectMap eventData = new ObjectMap();
            eventData.put("ViewName", GameManager.currentCanvas.VIEW_NAME);
            eventData.put("ScreenName", screenName);
            eventData.put("level", LevelManager.getCurrentLevel().getLevelCount());
            eventData.put("currency", CoinManager.getTotalCoins() + "");
            if (restaurantComplete) eventData.put("restaurantComplete", "false");
            else eventData.put("restaurantComplete", "true");
            Analytics.sendEvent("GameView", eventData, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
