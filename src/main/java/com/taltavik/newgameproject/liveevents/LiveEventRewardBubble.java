/*
 * Shows a pop-up bubble of reward icons anchored to a bone of another skeleton. The bubble
 * skeleton loops a blank animation during which nothing is drawn. playBubbleAnim plays the bubble
 * animation once, and the completion callback switches back to blank, so each call shows the
 * bubble for one play. Each icon sits on a rewardIcon bone of the bubble and follows it when
 * setScale moves the bubble.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LiveEventRewardBubble implements AnimationEventListener {
    public ArrayList icons;
    public Bone parentBone;

    public int bubbleAnimId;
    public int blankAnimId = PlatformService.getAnimationId("blank");

    public SpineSkeleton skeleton;

    public LiveEventRewardBubble(Bone parentBone, String[] rewardTypes) {
        this.parentBone = parentBone;
        BitmapCacher.loadRewardBubble();
        BitmapCacher.loadPackBoosters();

        skeleton = new SpineSkeleton(this, BitmapCacher.rewardBubbleSkeleton);
        skeleton.skeleton.setPosition(parentBone.getWorldX(), parentBone.getWorldY());

        // Both updates apply the blank pose so the rewardIcon bones have world positions before
        // the icons below read them.
        skeleton.setAnimationLoop(blankAnimId, true);
        skeleton.update();
        skeleton.update();

        // The animation name follows the reward count, e.g. three rewards select bubble3.
        bubbleAnimId = PlatformService.getAnimationId("bubble" + rewardTypes.length);
        icons = new ArrayList();
        for (int i = 0; i < rewardTypes.length; i++) {
            // Each entry is type-amount, e.g. coins-50, and entry i is placed on bone
            // rewardIcon(i+1).
            String[] bits = rewardTypes[i].split("-");
            String rewardType = bits[0];
            int rewardAmount = Integer.parseInt(bits[1]);
            Bone bone = skeleton.skeleton.findBone("rewardIcon" + (i + 1));
            // Passing 100 as the level makes the icon's idle animation the type followed by
            // 100_idle, e.g. coins100_idle.
            LiveEventRewardIcon rewardIcon = new LiveEventRewardIcon(rewardType, bone, rewardAmount, true, BitmapCacher.packBoostersSkeleton, 100);
            rewardIcon.setFont(Game.brownFont, 1);
            icons.add(rewardIcon);
        }
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        if (skeleton.currentAnimation == blankAnimId) return;
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);

        for (int i = 0; i < icons.size(); i++) {
            ((LiveEventRewardIcon)icons.get(i)).render(spriteBatch);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationResumeID) {
        if (animationResumeID == bubbleAnimId) {
            skeleton.setAnimationLoop(blankAnimId, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {
    }

    public void playBubbleAnim() {
        // Ignored while the bubble is already showing, so repeated calls do not restart it.
        if (skeleton.currentAnimation == blankAnimId) {
            skeleton.setAnimationLoop(bubbleAnimId, false);
            skeleton.update();
            skeleton.update();
        }
    }

    public void setScale(float scale) {
        // The scale combines the parent bone's world scale with the given factor; after the update
        // each icon reads its anchor bone's new world position and scale.
        skeleton.skeleton.getRootBone().setScale(parentBone.getWorldScaleX() * scale);
        skeleton.skeleton.setPosition(parentBone.getWorldX(), parentBone.getWorldY());
        skeleton.update();
        for (int i = 0; i < icons.size(); i++) {
            LiveEventRewardIcon icon = ((LiveEventRewardIcon)icons.get(i));
            icon.setIconScale(icon.anchorBone.getWorldScaleX());
            icon.setTransform(icon.anchorBone.getWorldX(), icon.anchorBone.getWorldY(), icon.iconScale);
        }
    }

    /**
     * Frees the skeleton and every icon; render and setScale must not run afterwards.
     */
    public void deallocate() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        for (int i = 0; i < icons.size(); i++) {
            ((LiveEventRewardIcon)icons.get(i)).deallocate();
        }
        icons = null;
        parentBone = null;
    }
}
