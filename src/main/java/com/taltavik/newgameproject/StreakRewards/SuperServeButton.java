/*
 * Runs the super-serve button and its full-screen effect. Releasing the button while its cooldown
 * timer exists and is not running plays the effect skeleton and activates the "superServe"
 * power-up. When the effect reports completion, the cooldown starts, the serve is applied to
 * customers and the button switches to its wait animations. While the timer runs, paint draws a
 * radial fill at the bar bone that eases toward the share of time left, and update switches the
 * button back to its active animations when tickFrame returns true. The button node, bones,
 * bitmaps, fill angle and glow flag are static, so all instances share them until deallocate
 * clears them.
 */
package com.taltavik.newgameproject.StreakRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class SuperServeButton implements AnimationEventListener {

    public static LevelNode skeletonButton;
    public static Bone barBone;
    public static Bone infiniteTimeBone;
    public static Bitmap buttonBitmap, fillBitmap;
    /**
     * Computed once when the class is initialised, so these reflect the screen size at that moment
     * and do not follow later resizes.
     */
    public static float buttonX = GameManager.screenWidth * 0.93f;
    public static float buttonY = GameManager.screenHeight * 0.6f;
    /**
     * Each state array gives LevelNode four animation names, and glowAnims reuses the active click
     * animation for its last two.
     */
    public static String[] activeAnims = {"superServeActive", "superServeActive", "superServeActive_click", "superServeActive_click"};
    public static String[] waitAnims = {"superServeWait", "superServeWait", "superServeWait_click", "superServeWait_click"};
    public static String[] glowAnims = {"superServeGlow", "superServeGlow", "superServeActive_click", "superServeActive_click"};
    public Timer timer;
    public int timeLimit;
    public static float buttonScale = 0.8f;
    public int idleAnimId = PlatformService.getAnimationId("idle");
    public static String showGlowVfxKey = "showGlowVfx";
    /**
     * Degrees of the radial cooldown fill, which paint keeps between 2 and 359.999.
     */
    public static float fillAngle;
    public static boolean glowVfxShown = false;

    public SpineSkeleton skeleton;
    public boolean clickPending;

    public SuperServeButton() {
        BitmapCacher.loadSuperServeButtonResources();

        // The button starts on the active animations, and its bar and infinite-time bones are
        // looked up from the node's own skeleton.
        skeletonButton = LevelNode.create(129, new SpineSkeleton(this, BitmapCacher.superServeButtonResources), buttonX, buttonY, activeAnims, createClickListener());
        barBone = skeletonButton.spineSkeleton.skeleton.findBone("barBone");
        infiniteTimeBone = skeletonButton.spineSkeleton.skeleton.findBone("infiniteTime");

        timeLimit = StreakRewardsInfo.getSuperServeCooldown();
        // The timer and the bar bitmaps exist only when the cooldown is non-negative and the
        // reward is claimed. Otherwise the timer stays null, so releases do nothing and
        // getRemainingTime returns -1, which keeps paint from drawing the bar.
        if (timeLimit >= 0 && StreakRewardsInfo.hasClaim("superServe")) {
            buttonBitmap = new Bitmap("Images/GUI/button.png");
            fillBitmap = new Bitmap("Images/GUI/fill.png");
            fillAngle = 2.0f;
            timer = new Timer(timeLimit);
        }

        // The effect scale comes from the "superServe" config entry as a string, and the default
        // "0.8f" parses because Float.parseFloat accepts a trailing float suffix.
        SkeletonResources effectResources = new SkeletonResources("Images/GUI/StreakRewards/superServeEffect_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault("superServe", "0.8f")));
        skeleton = new SpineSkeleton(this, effectResources);
        // The effect skeleton is primed on its idle animation at screen centre, but it is drawn
        // only while clickPending is set.
        skeleton.setAnimation(idleAnimId, 1);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skeleton.update();
        clickPending = false;
        // Restores the flag written by setGlowVfxShown, which stores it as "true" or "false".
        glowVfxShown = Boolean.parseBoolean(Storage.get(showGlowVfxKey, "false"));
    }

    public static void setGlowVfxShown(boolean shown) {
        glowVfxShown = shown;
        Storage.save(showGlowVfxKey, glowVfxShown + "");
    }

    public static void showActiveAnim() {
        skeletonButton.setAnimations(activeAnims);
        skeletonButton.setState(0);
        skeletonButton.update();
        skeletonButton.update();
    }

    public static void showWaitAnim() {
        // Resets the fill to its minimum so a new cooldown starts the bar from 2 degrees instead
        // of easing down from its last value.
        fillAngle = 2.0f;
        skeletonButton.setAnimations(waitAnims);
        skeletonButton.setState(0);
        skeletonButton.update();
        skeletonButton.update();
    }

    public static boolean isGlowVfxShown() {
        return glowVfxShown;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // A completion report whose track index equals idleAnimId counts as the end of the effect,
        // which clears the pending click so the button is drawn and touchable again.
        if (trackIndex == idleAnimId) {
            clickPending = false;
            onServeFinished();
        }
    }

    /**
     * Starts the cooldown before switching to the wait animations, so the next paint already sees
     * a running timer and draws the bar.
     */
    public final void onServeFinished() {
        timer.start();
        CafeCustomer.applySuperServe();
        showWaitAnim();
    }

    /**
     * Clears the shared static button state, so paint and update must not run on any instance
     * afterwards because skeletonButton is then null.
     */
    public void deallocate() {
        if (skeletonButton != null) {
            skeletonButton.deallocate();
        }
        skeletonButton = null;
        barBone = null;
        if (buttonBitmap != null) buttonBitmap.dispose();
        buttonBitmap = null;
        if (fillBitmap != null) fillBitmap.dispose();
        fillBitmap = null;
    }

    public final GUIObjectEventListener createClickListener() {
        return new GUIObjectEventListener() {
            @Override
            public boolean onPressed(Button button) {
                return false;
            }

            @Override
            public boolean onReleased(Button button) {
                // Acts only when the button is ready, meaning a timer exists and is not running.
                // Setting clickPending makes paint show only the effect and makes isTouchInside
                // reject touches until the effect completes.
                if (getTimer(SuperServeButton.this) != null && !getTimer(SuperServeButton.this).isRunning()) {
                    getSkeleton(SuperServeButton.this).setAnimation(getIdleAnimId(SuperServeButton.this), 1);
                    SuperServeButton.this.clickPending = true;
                    getSkeleton(SuperServeButton.this).update();

                    PowerUp.activatePowerUp("superServe");

                }
                return false;
            }
        };
    }

    /**
     * Returns -1 when there is no timer or it is stopped, and paint treats any negative value as
     * "do not draw the bar".
     */
    public final float getRemainingTime() {
        if (timer != null && timer.isRunning()) {
            return timer.getSeconds();
        } else {
            return -1;
        }
    }

    public boolean isTouchInside(int x, int y) {
        // Touches are ignored while the effect plays. A touch during cooldown still counts as
        // inside, but it also plays sound 152.
        if (clickPending) return false;
        boolean isActive = timer != null && timer.isRunning();
        if (skeletonButton != null && skeletonButton.checkTouch(x, y)) {
            if (isActive) {
                SoundManager.playSoundEffect(152, false);

            }
            return true;
        }
        return false;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, GameFont gameFont) {
        // While the effect plays, only the effect skeleton is drawn and the button itself is
        // skipped.
        if (clickPending) {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
            return;
        }
        else {
            float remainingTime = getRemainingTime();
            if (remainingTime >= 0) {
                // The target angle is the share of cooldown left, mapped onto the full circle. For
                // example, 30 s left of a 60 s limit gives a target of about 180°, and the angle
                // moves toward it by a factor of 0.1 per frame before being clamped.
                fillAngle = Utility.lerp(fillAngle, 359.999f * (remainingTime / timeLimit), 0.1f);
                if (fillAngle < 2) fillAngle = 2;
                if (fillAngle > 359.999f) fillAngle = 359.999f;

                // The bar background and the radial fill follow the bar bone's world position and
                // scale, multiplied by buttonScale.
                Bitmap.drawCentered(polygonSpriteBatch, buttonBitmap, barBone.getWorldX(), barBone.getWorldY(), barBone.getWorldScaleX() * buttonScale);
                Bitmap.drawRadial(polygonSpriteBatch, fillBitmap, barBone.getWorldX(), barBone.getWorldY(), fillAngle, 90, barBone.getWorldScaleX() * buttonScale);
            }
        }

        skeletonButton.paint(polygonSpriteBatch);
    }

    public void playGlowAnim() {
        // Glow is offered only when the cooldown is not running, and showing it clears the
        // persisted glow flag.
        if (timer.isRunning()) {
            return;
        }

        skeletonButton.setAnimations(glowAnims);
        skeletonButton.setState(0);
        skeletonButton.update();
        skeletonButton.update();
        if (isGlowVfxShown()) {
            setGlowVfxShown(false);
        }
    }

    public void update() {
        if (clickPending) {
            // Re-centred every frame so the effect tracks the current screen size while it plays.
            skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            skeleton.update();
        }

        // When tickFrame reports true, the button returns to its active animations and the timer
        // is stopped, so the next release can fire again.
        if (timer != null && timer.tickFrame()) {
            showActiveAnim();
            timer.stop();
        }

        // The root bone scale is reapplied before each update so the button stays at buttonScale.
        skeletonButton.spineSkeleton.skeleton.getRootBone().setScale(buttonScale);
        skeletonButton.update();

    }

    /**
     * Static accessors that the anonymous click listener uses to reach this instance's fields.
     */
    public static Timer getTimer(SuperServeButton superServeButton) {
        return superServeButton.timer;
    }

    public static int getIdleAnimId(SuperServeButton superServeButton) {
        return superServeButton.idleAnimId;
    }

    public static SpineSkeleton getSkeleton(SuperServeButton superServeButton) {
        return superServeButton.skeleton;
    }
}
