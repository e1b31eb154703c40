/*
 * Shows a full-screen Spine popup when the game needs an internet connection, offering a try-again
 * button and a remove-ads button, both found by collision-box name. A tap starts a one-shot button
 * animation, and the real action runs when onAnimationComplete hands that animation to
 * onAnimationEvent: going back to idle, opening a purchase, or popping the screen. update starts
 * the exit animation once ads are disabled or bought, and the exit animation's end pops the
 * screen. onEnter restarts the entry animation and picks which text attachment update draws.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen {

    public static final int entryAnimation = PlatformService.getAnimationId("entry");
    public static final int exitAnimation = PlatformService.getAnimationId("exit");
    public static final int idleAnimation = PlatformService.getAnimationId("idle");
    public static final int tryAgainClick1Animation = PlatformService.getAnimationId("tryAgainClick1");
    public static final int tryAgainClick2Animation = PlatformService.getAnimationId("tryAgainClick2");
    public static final int noAdClickAnimation = PlatformService.getAnimationId("noAdClick");

    /**
     * Started in the constructor with a value of 2f; no other shown method reads it.
     */
    public Timer timer = new Timer(2f);
    /**
     * Attachment name for the skeleton's "text" slot: onEnter sets "text", or "text2" when an ad
     * blocker is active. update applies it every frame, so it is only meaningful after onEnter has
     * run.
     */
    public String textKey;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone tryAgainBone, noAdBone;

    public ScreenNoInternet(int id, GameView view) {
        super(id, view);
        screenName = "ScreenNoInternet";
        // The skeleton scale comes from the "quitScreenScale" entry in BitmapCacher.scaleConfig,
        // read as a string and parsed to a float, with "1.0" as the default when the key is
        // missing.
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault("quitScreenScale", "1.0"))));
        collision = new CollisionSpine(skeleton.skeleton);
        // Placed once at half of GameManager.screenWidth and GameManager.screenHeight. Nothing later
        // moves it.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        // One-shot entry animation; its completion switches to the looping idle animation in
        // onAnimationEvent.
        skeleton.setAnimationLoop(entryAnimation, false);

        timer.start();

        SoundManager.loadGuiSounds();

        // The two button bones are cached so update can move them when no remove-ads SKU is set.
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");


    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Dims the screen with black at alpha 100, covering 20% beyond each edge. For a 1000-wide
        // screen the rectangle runs from x = -200 with width 1400, to x = 1200.
        Bitmap.drawPixelRect(polygonSpriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        String collisionID = collision.getCollidedBoxName(x, y);
        // The connection is checked at tap time. Offline plays click animation 2, which only
        // returns to idle. Online plays click animation 1, whose completion closes the popup.
        if (collisionID.equals("tryAgain_box")) {
            if (!GameGDX.instance.platform.isInternetAvailable()) {
                // Skipping the restart while the same click animation is already playing stops
                // repeated taps from replaying it and its sound.
                if (skeleton.currentAnimation != tryAgainClick2Animation) {
                    SoundManager.playSoundEffect(152, false);
                    skeleton.setAnimationLoop(tryAgainClick2Animation, false);
                }
            } else {
                if (skeleton.currentAnimation != tryAgainClick1Animation) {
                    skeleton.setAnimationLoop(tryAgainClick1Animation, false);
                }
            }
        } else if (collisionID.equals("noAd_box")) {
            if (skeleton.currentAnimation != noAdClickAnimation) {
                skeleton.setAnimationLoop(noAdClickAnimation, false);
            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void update() {

        // Runs every frame; the currentAnimation check keeps the exit animation from being
        // restarted each frame, so it can reach its end and pop the screen.
        if (AdManager.isAdsDisabled() || Game.isAdsPurchased) {
            if (skeleton.currentAnimation != exitAnimation) {
                skeleton.setAnimationLoop(exitAnimation, false);
            }
        }

        skeleton.update();
        collision.update();
        String str = OfflineLevelWallet.removeAdsSku;
        // With no usable remove-ads SKU (null, "NA" in any case, or empty), the noAd bone is
        // pushed far outside the view and the tryAgain bone is set to x 0. This repeats every
        // frame after skeleton.update.
        if (str == null || str.equalsIgnoreCase("NA") || OfflineLevelWallet.removeAdsSku.equals("")) {
            noAdBone.setPosition(-99999, 9999999);
            tryAgainBone.setX(0.0f);
        }
        skeleton.skeleton.setAttachment("text", textKey);
    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] args) {

    }

    public final void logImpression() {
        // Any exception, including one from reading the current level, is swallowed, so a failed
        // impression event never stops the popup from showing.
        try {
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            dkv.put("level", LevelInfo.getCurrentLevel().getLevelName());
            dkv.put("unlockedLevel", "" + LevelInfo.lastUnlockedLevel);
            dkv.put("isAdBlockerDetected", "" + OfflineLevelWallet.isAdBlockerActive());
            AnalyticsManager.logEvent("forcedInternetPopUp_impression", dkv, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void deallocate() {

    }

    /** An animation has ended: the next step is chosen in onAnimationEvent. */
    @Override
    public void onAnimationComplete(int animationId) {
        onAnimationEvent(animationId);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // Entry end starts the idle loop; both try-again ends and the no-ads end also return to
        // idle, except try-again 1.
        if (animationId == entryAnimation) {
            skeleton.setAnimationLoop(idleAnimation, true);
        } else if (animationId == tryAgainClick1Animation) {
            // Try-again succeeded online: sounds are paused, the ad-blocker state is rechecked,
            // the screen is popped, and then the exit animation is started.
            SoundManager.pauseAll();
            OfflineLevelWallet.checkAdBlocker();
            gameView.popScreen();
            skeleton.setAnimationLoop(exitAnimation, false);
        } else if (animationId == tryAgainClick2Animation) {
            skeleton.setAnimationLoop(idleAnimation, true);
        } else if (animationId == noAdClickAnimation) {
            skeleton.setAnimationLoop(idleAnimation, true);
            // Returns to idle first, so when offline only the alert shows (id 1010, a single "OK"
            // button) and no purchase starts.
            if (!PlatformService.isInternetConnected()) {
                IAP.showAlert(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                return;
            }

            // The SKU defaults to "remove_ads". It is replaced by the "remove_ads_sku" field of
            // the JSON remote-config string; a missing key or bad JSON leaves the default.
            String removeAdsSku = "remove_ads";
            try {
                removeAdsSku = new JSONObject(Game.getRemoteConfigString(ExtensionConstants.remoteConfigKey)).getString("remove_ads_sku");
            } catch (Exception ignored) {
            }

            IAPManager.purchase(removeAdsSku, new IAPPurchaseListener() {
                @Override
                public void onPurchased(String str) {
                    // On a successful purchase, Game.removeAds runs. If that makes
                    // AdManager.isAdsDisabled or Game.isAdsPurchased true, the next update starts
                    // the exit animation.
                    Game.removeAds();

                }
            }, false);
        } else if (animationId == exitAnimation) {
            SoundManager.pauseAll();
            gameView.popScreen();
        }
    }

    @Override
    public void onEnter() {
        logImpression();
        // Releases all sounds before the entry animation; the constructor already loaded the GUI
        // sounds, including effect 152 used by the offline try-again tap.
        SoundManager.releaseAll();
        skeleton.setAnimationLoop(entryAnimation, false);
        textKey = "text";
        if (OfflineLevelWallet.isAdBlockerActive()) {
            textKey = "text2";
        }
    }

    @Override
    public void onHide() {

    }

    public void onPause(int i) {

    }

    public void onResume(int i) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }
}
