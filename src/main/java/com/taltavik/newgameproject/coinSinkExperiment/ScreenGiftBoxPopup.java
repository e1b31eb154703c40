/*
 * Runs the modal popup that offers a gift box power-up in exchange for a rewarded ad. Animation
 * completions drive its flow: enter leads to idle. In idle, a tap on "watchAd_box" or "close_box"
 * plays a click animation. When that finishes, the watch-ad click requests a rewarded ad and the
 * close click plays exit. When exit finishes, the gameplay view's screen is cleared. The ad
 * callback only sets pendingReward. The next update grants the power-up from pendingButton,
 * deactivates that button, plays exit and clears GiftBox.giftBoxActive.
 */
package com.taltavik.newgameproject.coinSinkExperiment;

import com.taltavik.newgameproject.views.GamePlayInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.player.PowerUpButtons;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapping;

public class ScreenGiftBoxPopup extends Screen implements AdEventListener {

    public static final int watchAdClickEvent = PlatformService.getStringId("giftbox_watchAdClick");
    public static final int closeClickEvent = PlatformService.getStringId("giftbox_closeClick");
    public static final int enterEvent = PlatformService.getStringId("giftbox_enter");
    public static final int idleEvent = PlatformService.getStringId("giftbox_idle");
    public static final int exitEvent = PlatformService.getStringId("giftbox_exit");


    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public GiftBoxButton pendingButton;
    /**
     * This is set by the ad callback and consumed in update, so the reward is applied during the
     * screen's update rather than inside the callback.
     */
    public boolean pendingReward = false;

    public ScreenGiftBoxPopup(int id, GameView gameView, String name) {
        super(id, gameView, name);
        this.initialize();
    }

    @Override
    public void onRewardEarned() {
        pendingReward = true;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == watchAdClickEvent) {
            skeleton.setAnimation(idleEvent, -1);
            // pendingButton must already be set here. This screen is passed as the listener, so
            // onRewardEarned receives the result.
            Game.showRewardedAd(pendingButton.currentPowerUp, this, "GiftBox-" + pendingButton.currentPowerUp);
        } else if (animationId == enterEvent) {
            skeleton.setAnimation(idleEvent, -1);
        } else if (animationId == closeClickEvent) {
            playExitAnimation();
        } else if (animationId == exitEvent) {
            // Clearing the screen is the only way this popup closes itself.
            ViewGameplay.getInstance().setScreen(null);
        }
    }
    public void setPendingButton(GiftBoxButton button) {
        pendingButton = button;
    }

    public void onAnimationEvent(String eventName) {}

    @Override
    public void initialize() {

        BitmapCacher.loadGiftBoxPopupAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.giftBoxPopupResources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimationLoop(enterEvent, true);

        // The skeleton is centred on the screen. update re-centres it each frame.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);

        skeleton.update();
        skeleton.update();
    }

    @Override
    public void show() {
        InputMapping.setEnabled(true);
        // Drops any reward flag left over from a previous showing.
        pendingReward = false;
        skeleton.setAnimation(enterEvent, 1);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void hide() {}

    @Override
    public void update() {

        if (pendingReward) {
            if (pendingButton != null) {
                applyPowerUpReward();
                // Deactivating the button hides it and blocks further taps until another gift box
                // reaches it.
                pendingButton.isInactive = true;
                pendingButton = null;
                playExitAnimation();
            }
            // Cleared even when no button was pending, so the flag never stays raised after a
            // reward.
            GiftBox.giftBoxActive = false;
            pendingReward = false;
        }

        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.update();
        skeleton.update();
    }

    // Adds the rewarded power-up to stock, or activates one right away when no power-up is active
    public final void applyPowerUpReward() {

        int countToGive = CoinSinkExperimentInfo.getGiftBoxPowerUpToGiveCount();

        // If a power-up is already active, the whole count goes to stock. Otherwise one is
        // activated at once and the rest is stocked. For example, a count of 3 activates one and
        // adds 2, while a count of 1 activates one and adds nothing.
        if (GamePlayInfo.hasActivePowerUps()) {
            PowerUp.addPowerUpCount(pendingButton.currentPowerUp, countToGive);

            PowerUpButtons button = GamePlayInfo.findPowerUpButton(pendingButton.currentPowerUp);
            if (button != null) {
                button.update();
                button.update();
                button.select();
            }
        } else {

            PowerUpButtons button = GamePlayInfo.findPowerUpButton(pendingButton.currentPowerUp);
            PowerUp.activatePowerUp(pendingButton.currentPowerUp);
            SoundManager.playSoundEffect(230, false);

            if(button!=null)
            {
                button.select();
            }

            countToGive -= 1;
            if (countToGive > 0) {

                PowerUp.addPowerUpCount(pendingButton.currentPowerUp, countToGive);

                if(button!=null)
                {
                    button.update();
                    button.update();
                }
            }

            if(button!=null)
            {
                button.update();
            }

        }

    }

    private void playExitAnimation() {
        skeleton.setAnimation(exitEvent, 1);
    }

    public void onAnimationInterrupted(int trackIndex, int loopCount, String[] previousAndCurrentAnimation) {}

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        HUDManager.render(polygonSpriteBatch);
        // The HUD is drawn first and then dimmed by a translucent black rect. The rect extends 150
        // units past the top and bottom edges of the screen.
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 200);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
        if (Debug.debugMode) {

            if(pendingButton!=null)
                Bitmap.drawText(polygonSpriteBatch, "powerUp: " + pendingButton.currentPowerUp, GameManager.screenWidth * 0.5f, GameManager.screenHeight*0.85f, Point.ZERO);

            Bitmap.drawText(polygonSpriteBatch, "anim: " + PlatformService.getStringFromId(skeleton.currentAnimation), GameManager.screenWidth *0.5f, GameManager.screenHeight*0.9f, Point.ZERO);
        }
    }

    @Override
    public void pointerPressed(int screenX, int screenY, int pointer) {}

    @Override
    public void pointerDragged(int screenX, int screenY, int pointer) {}

    @Override
    public void pointerReleased(int screenX, int screenY, int pointer) {

        // Taps count only during idle, so taps during the enter, click or exit animations cannot
        // trigger a second ad request or close.
        if(skeleton.currentAnimation == idleEvent)
        {
            // Screen coordinates are passed straight in because the popup skeleton is drawn in
            // screen space at the origin.
            String boxName = collision.getTouchedBox(screenX, screenY);
            if (boxName.equals("watchAd_box")) {
                skeleton.setAnimation(watchAdClickEvent, 1);
            }
            if (boxName.equals("close_box")) {
                skeleton.setAnimation(closeClickEvent, 1);
            }
        }
    }

    @Override
    public void pause() {}

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {

        // The map is painted behind the popup only if a PolygonMap instance exists.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paint(polygonSpriteBatch);
        }
    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void deallocate() {
    }
}
