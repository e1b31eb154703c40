package com.taltavik.newgameproject.coinSinkExperiment;

import com.taltavik.newgameproject.views.GamePlayInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.QuickShopItem;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.player.PowerUpButtons;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapping;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Screen class for rewarded ads that grant players power-ups and quickshop purchases.
 * Handles player interaction, ad playback, and updating game state when rewards are earned.
 */
public class ScreenRewardAdForPowerUpsAndQuickShop extends Screen implements AdEventListener {

    public int watchAdAnimation, closeAnimation, enterAnimation, idleAnimation, hideAnimation;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public PowerUpButtons selectedPowerUp;
    public QuickShopItem selectedShopItem;
    public boolean boosterCountVisible;
    public Bone boosterCountBone, boosterNameBone;
    public String rewardedAdsReason;

    // Set once the rewarded ad has finished; the reward is granted on the next update
    public boolean purchasePending= false;

    /**
     * Constructor for ScreenRewardAdForPowerUpsAndQuickShop.
     */
    public ScreenRewardAdForPowerUpsAndQuickShop(int id, GameView view, String name) {
        // The constructor loads assets and builds the skeleton at once. The animation fields are
        // set in onShow, once the selection is known.
        super(id, view, name);
        initScreen();
    }

    /**
     * Renders the screen elements including UI and animations.
     */
    @Override
    public void render(PolygonSpriteBatch batch) {
        HUDManager.render(batch);
        // The black overlay with alpha 200 covers the HUD painted just above it. It starts 150
        // above the screen and is 300 taller than the screen, so it reaches past both edges.
        Bitmap.drawPixelRect(batch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 200);
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);

        // With a reward count of 1 the count slot is cleared and no number is drawn. Any other
        // count shows the slot with the number at the boosterCount bone.
        if (boosterCountVisible) {
            int boosterCount = CoinSinkExperimentInfo.rewardAdPowerUpCount;
            if (boosterCount == 1) {
                skeleton.skeleton.setAttachment("boosterCount", null);
            } else {
                skeleton.skeleton.setAttachment("boosterCount", "boosterCount");
                Game.font5Asset.drawCenteredAtBone(batch, "" + boosterCount, boosterCountBone);
            }
        }

        if (selectedPowerUp != null) Game.defaultFont.drawCenteredAtBone(batch, selectedPowerUp.abilityName, boosterNameBone);
        collision.paint(batch, Point.ORIGIN);
    }

    /**
     * No resources are released here.
     */
    @Override
    public void deallocate() {}

    /**
     * Handles touch down events (not implemented).
     */
    @Override
    public void onTouchDown(int x, int y, int pointer) {}

    /**
     * Handles touch up events to interact with UI elements.
     */
    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // Taps count only while idle, so a tap during the enter, close or watch-ad animation
        // cannot start a second action.
        if (skeleton.currentAnimation != idleAnimation) return;
        String box = collision.getBoxNameAt(x, y);
        // A tap only starts the animation. The ad itself is requested from onAnimationEvent when
        // this animation fires its event.
        if (box.equals("watchAd_box")) skeleton.setAnimation(watchAdAnimation, 1);
        if (box.equals("close_box")) skeleton.setAnimation(closeAnimation, 1);
    }

    /**
     * Handles drag events on the screen.
     */
    @Override
    public void onTouchDragged(int x, int y, int pointer) {}

    /**
     * Handles device back button press.
     */
    @Override
    public void onBack() {
        // Back press disabled
    }

    /**
     * Updates the screen state and applies rewards if purchase is pending.
     */
    @Override
    public void update() {
        // The reward is granted here in the update loop, not inside the ad callback that sets the
        // flag.
        if (purchasePending) {
            // Handle power-up reward
            if (selectedPowerUp != null) {
                // If both selections are set, the power-up is granted first. consumePowerUp also
                // closes the screen.
                consumePowerUp();
                selectedPowerUp = null;
            }

            // Handle shop item reward
            if (selectedShopItem != null) {
                QuickShop.consumeItem(selectedShopItem.itemType); QuickShop.applyPurchasedItems();
                SoundManager.playSoundEffect(153, false);
                // This closes the screen straight away, without the hide animation.
                ViewGameplay.getInstance().setScreen(null);
                QuickShop.updateLayout();
                selectedShopItem = null;
            }

            // Reset flag after processing
            purchasePending = false;
        }

        updateFreeBoosterLabel();
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.update();
        skeleton.update();
    }

    /**
     * Handles in-game messages (not implemented).
     */
    @Override
    public void onMessage(String msg) {}

    /**
     * Handles data events (not implemented).
     */
    @Override
    public void onDataEvent(int command, int data, String[] args) {}

    /**
     * Grants the selected power-up: activates one now when possible and stores the rest.
     */
    public final void consumePowerUp() {
        // If the player is busy, nothing is activated and the full count is stored. Otherwise, when
        // the power-up can be used, one unit is kept back for activation here. Example: a count of 3
        // with the player free stores 2.
        if (!GamePlayInfo.hasActivePowerUps()) {
            boolean used = PowerUp.canUse(selectedPowerUp.abilityName);
            if (used) {
                SoundManager.playSoundEffect(230, false);
                selectedPowerUp.select();
                selectedPowerUp.update();
            }

            int remaining = CoinSinkExperimentInfo.rewardAdPowerUpCount - (used ? 1 : 0);
            // A count of 1 or less gives a remainder of 0 or below, so nothing is stored.
            if (remaining > 0) PowerUp.addPowerUpCount(selectedPowerUp.abilityName, remaining);
        } else {
            PowerUp.addPowerUpCount(selectedPowerUp.abilityName, CoinSinkExperimentInfo.rewardAdPowerUpCount);
        }
        // The screen closes on every path, whether or not anything was activated.
        ViewGameplay.getInstance().setScreen(null);
    }

    /**
     * Updates the free booster label on the screen.
     */
    public final void updateFreeBoosterLabel() {
        if (selectedPowerUp != null) skeleton.skeleton.setAttachment("freeBooster", selectedPowerUp.abilityName);
        else skeleton.skeleton.setAttachment("freeBooster", null);
    }

    @Override
    public void onAdFailed() {}

    @Override
    public void onAdShown() {}

    /**
     * Marks the reward to be granted on the next update.
     */
    @Override
    public void onRewardEarned() {
        // The grant waits for the next update(). onShow clears this flag, so a flag left from an
        // earlier showing grants nothing.
        purchasePending = true;
    }

    /**
     * Handles animation events for the screen.
     */
    @Override
    public void onAnimationEvent(int animationId) {
        if (animationId == watchAdAnimation) {
            // The panel returns to idle before the ad starts, so taps work again when the ad is
            // dismissed.
            skeleton.setAnimation(idleAnimation, -1);
            // A selected power-up takes priority over a shop item. With neither selected, no ad is
            // requested.
            if (selectedPowerUp != null) Game.showRewardedAd(selectedPowerUp.abilityName, this, "GamePlayHud-" + selectedPowerUp.abilityName);
            else if (selectedShopItem != null) Game.showRewardedAd(selectedShopItem.itemKey, this, "GamePlayHud-" + selectedShopItem.itemKey);
        } else if (animationId == enterAnimation) {
            skeleton.setAnimation(idleAnimation, -1);
        } else if (animationId == closeAnimation) {
            skeleton.setAnimation(hideAnimation, 1);
        } else if (animationId == hideAnimation) {
            // Both selections are cleared before closing, so a later pending flag cannot grant
            // anything.
            selectedPowerUp = null;
            selectedShopItem = null;
            ViewGameplay.getInstance().setScreen(null);
        }
    }

    /**
     * Called when the screen is displayed.
     */
    @Override
    public void onShow() {
        InputMapping.setMenuMode(true);

        // Reset the pending reward flag
        purchasePending = false;

        // A selected power-up uses the booster set of animations, a shop item the shop set
        String set = selectedPowerUp != null ? "booster_" : "shop_";
        watchAdAnimation = PlatformService.getAnimationId(set + "watchAdClick");
        closeAnimation = PlatformService.getAnimationId(set + "closeClick");
        enterAnimation = PlatformService.getAnimationId(set + "enter");
        idleAnimation = PlatformService.getAnimationId(set + "idle");
        hideAnimation = PlatformService.getAnimationId(set + "exit");

        // Reset animation to enter
        skeleton.setAnimation(enterAnimation, 1);
        // Two updates apply the enter animation to the skeleton before the next render.
        skeleton.update();
        skeleton.update();
    }

    /**
     * Logs a GameView analytics event for this screen.
     */
    public void onAdAnalytics() {
        // Any failure while building or logging the event is printed and swallowed, so analytics
        // cannot interrupt the ad flow.
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("ViewName", GameManager.currentView.viewName);
            data.put("ScreenName", screenName);
            data.put("currency", ScoreManager.getTotalCoins() + "");

            // The reason is only sent when one was set. onHide clears it after each showing.
            if (rewardedAdsReason != null)
                data.put("rewardedAdsReason", rewardedAdsReason);
            data.put("level", LevelInfo.getCurrentLevel().getLevelName());
            AnalyticsManager.logEvent("GameView", data, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the rewarded ad reason.
     */
    @Override
    public void onHide() {
        rewardedAdsReason = null;
    }


    /**
     * Initializes the screen components and assets.
     */
    public void initScreen() {
        BitmapCacher.loadRewardAdScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.rewardAdScreenResources);
        boosterCountBone = skeleton.skeleton.findBone("boosterCount");
        boosterNameBone = skeleton.skeleton.findBone("boosterName");
        collision = new CollisionSpine(skeleton.skeleton);
        // The animation ids are still unset here, so nothing plays yet. onShow sets them and
        // starts a single play of the enter animation each time the screen appears.
        skeleton.setAnimationLoop(enterAnimation, true);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        skeleton.update();
    }

    /**
     * Renders the polygon map if available.
     */
    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    /**
     * Called at the end of a spine animation (no action implemented).
     */
    @Override
    public void onAnimationEnd(int animationId) {}

    /**
     * Called at the start of a spine animation (no action implemented).
     */
    public void onAnimationStart(int animationIndex) {}
}
