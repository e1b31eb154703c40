/*
 * Draws the on-screen gift bubble button that carries a power-up. It starts inactive, so render
 * draws nothing and isTouched rejects every tap. activatePowerUp shows the given power-up in the
 * "abilities" slot and loops the bubble animation. updateBob has to run to place the skeleton and
 * refresh the collision boxes that isTouched tests. A tap hands this button to ViewGameplay's gift
 * box popup.
 */
package com.taltavik.newgameproject.coinSinkExperiment;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GiftBoxButton implements AnimationEventListener {

    public static int giftBubbleId = PlatformService.getStringId("giftBubble");
    public String currentPowerUp;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * This is the resting scale. updateBob adds currentBobAmount times bobOffset on top of it.
     */
    public float baseScale = 1f;

    public Point position;
    public float bobOffset = 0f;
    public float bobAmount = 0.5f;
    public float bobAngle = 0f;
    public float bobSpeed = 10f;
    public boolean isBobbing = false;

    public Color tint = new Color();
    public float currentBobAmount = 1f;

    /**
     * True from construction until GiftBox delivers a power-up. ScreenGiftBoxPopup sets it true
     * again after granting the reward.
     */
    public boolean isInactive;

    public GiftBoxButton(Point position) {
        BitmapCacher.loadGiftBubbleAssets();

        skeleton = new SpineSkeleton(this, BitmapCacher.giftBubbleResources);
        collision = new CollisionSpine(skeleton.skeleton);

        this.position = position;
        isInactive = true;
    }

    public boolean isTouched(float worldX, float worldY) {

        if (isInactive) return false;

        // Taps are also refused while the quick shop is open.
        if(QuickShop.isOpen())
        {
            return false;
        }

        String boxName = collision.getTouchedBox(worldX, worldY);
        // An empty box name means no collision box lies under the point.
        if (boxName.equals("")) return false;
        return true;
    }

    public void onTapped() {
        ViewGameplay.getInstance().showGiftBoxPopup(this);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        if (isInactive) {
            return;
        }

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
    }

    public void activatePowerUp(String powerUp) {
        currentPowerUp = powerUp;
        // The attachment is looked up by the power-up name itself.
        skeleton.skeleton.setAttachment("abilities", powerUp);
        skeleton.setAnimationLoop(giftBubbleId, true);

        skeleton.update();
        skeleton.update();

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    /**
     * Setting isBobbing plays one bob. The angle grows by bobSpeed per call, so with 10 it reaches
     * 180 after 18 calls. The next call passes 180, resets the angle and offset and stops bobbing.
     */
    public void updateBob() {

        if (isBobbing) {

            currentBobAmount = bobAmount;

            bobAngle += bobSpeed;

            if (bobAngle > 180f) {
                bobAngle = 0f;
                isBobbing = false;
                bobOffset = 0f;
            }

            bobOffset = Utility.sinDegrees(bobAngle);
        }

        // This runs even when not bobbing, so the skeleton and its collision boxes always follow
        // position.
        skeleton.skeleton.getRootBone().setScale(baseScale + (currentBobAmount * bobOffset));
        skeleton.skeleton.setPosition(position.x, position.y);

        skeleton.update();
        collision.update();
    }
}
