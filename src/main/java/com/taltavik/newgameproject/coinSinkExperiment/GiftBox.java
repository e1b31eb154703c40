/*
 * Runs one gift bubble entity. Creating it picks a gift-box power-up for the current level, hides
 * it at scale zero and bumps the shared static counters. setPositionAndPlay places it, starts the
 * bubble animation and reveals it. While idle, update eases its scale toward 1 and keeps it on a
 * parent bone if one is set. playCollectEffect spawns the pickup effect and calls attachToButton,
 * which sets it flying toward the gameplay view's gift box button. On arrival it hands the picked
 * power-up to that button, makes the button active and marks itself for removal.
 */
package com.taltavik.newgameproject.coinSinkExperiment;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GiftBox extends GameEntity {

    /**
     * Each constructor call and _initStatic reset this to zero.
     */
    public static int creationCounter = 0;
    /**
     * Set by each constructor. Cleared by _initStatic and by ScreenGiftBoxPopup once a reward has
     * been handled.
     */
    public static boolean giftBoxActive = false;
    public static int liveCount = 0;

    /**
     * Field initializers run before the constructor body, so the pick uses the level current at
     * creation time. It is null when no configured range covers that level.
     */
    public final String pickedPowerUp = CoinSinkExperimentInfo.pickGiftBoxPowerUpForLevel();
    public int bubbleTableId = PlatformService.getStringId("giftBubbleTable");

    public float targetX;
    public float targetY;
    public boolean isFlying;
    public GiftBoxButton targetButton;
    public float flyProgress;

    public GiftBox() {
        BitmapCacher.loadGiftBubbleAssets();
        this.animation = new SkeletonAnimation(this, BitmapCacher.giftBubbleResources);

        // Hidden and at scale zero, so paint draws nothing until setPositionAndPlay. The idle
        // branch of update then grows the scale toward 1.
        this.hide = true;
        giftBoxActive = true;
        liveCount = liveCount +1;
        creationCounter = 0;
        setScale(0);
    }

    /**
     * Puts the three statics back to the values a freshly loaded class holds.
     */
    public static void _initStatic() {
        giftBoxActive = false;
        liveCount = 0;
        creationCounter = 0;
    }

    public void playCollectEffect()
    {
        VFX.createVFX(VFX.POWER_UP_TAKEN, position.x, position.y, false, 1, this);
        attachToButton();
    }

    // Detaches from the parent bone and starts flying towards the gift box button
    public final void attachToButton() {

        // parentBone must be cleared too, or update would keep snapping the position back to the
        // bone while it flies.
        breakFromParent();
        this.parentBone = null;
        this.hide = false;

        GiftBoxButton button = ViewGameplay.getInstance().giftBoxButton;
        this.isFlying = true;
        this.targetButton = button;
        storeButtonTarget(button);

        // A draw order of 100 puts the flying box above entities with a lower order.
        this.drawOrder = 100f;
        this.baseDrawOrder = 100f;
    }

    public void renderSkeleton(PolygonSpriteBatch polygonSpriteBatch,  Point cameraPoint)
    {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch,  animation.spineSkeleton.skeleton, cameraPoint);
    }

    public final void storeButtonTarget(GiftBoxButton button) {

        // The button is positioned in screen space, so its position is converted to game space to
        // match this entity's position.
        targetX = Utility.screenToGameX(button.position.x);
        targetY = Utility.screenToGameY(button.position.y);
    }

    public void setPositionAndPlay(float x, float y) {
        position.set(x, y);
        animation.setAnimation(bubbleTableId, false, -1);
        this.hide = false;
    }

    @Override
    public void resetEntity() {
        // no-op
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,  Point cameraPoint) {
        if (this.hide) {
            return;
        }
        SpineSkeleton.drawAtPoint(polygonSpriteBatch,  animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void update() {

        if(isFlying)
        {
            // The target is recomputed each frame, so the box still homes in if the button or the
            // view moves.
            storeButtonTarget(targetButton);

            // flyProgress grows by 0.001 per frame, so the lerp factor rises and the approach
            // speeds up. For example, after 100 frames the factor is 0.1.
            position.x = Utility.lerp(position.x, targetX, flyProgress);
            position.y = Utility.lerp(position.y, targetY, flyProgress);

            float scale = Utility.lerp(getScaleX(), 1.5f, 0.05f);
            setScale(scale);

            flyProgress += 0.001f;

            animation.spineSkeleton.skeleton.getRootBone().setScale(scale);

            // Arrival means within 2 units on both axes. The power-up passed on is the one picked
            // at construction.
            if (Math.abs(position.x - targetX) < 2f && Math.abs(position.y - targetY) < 2f) {
                targetButton.activatePowerUp(pickedPowerUp);
                // Clearing isInactive lets the button render and accept taps.
                targetButton.isInactive = false;
                setRemove(true);
            }

        }
        else
        {
            float scale = Utility.lerp(getScaleX(), 1f, 0.1f);
            setScale(scale);
        }

        // While attached to a bone, the bone's world position overrides any movement above.
        if (this.parentBone != null) {

            this.position.x = this.parentBone.getWorldX();
            this.position.y = this.parentBone.getWorldY();

        }

        // The root bone scale is kept in step with the entity scale before the animation advances.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        this.animation.update();
    }

    @Override
    public void delayedUpdate() {
        // no-op
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // no-op
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // no-op
    }


}
