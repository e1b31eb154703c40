/*
 * Shows one reward icon as its own Spine skeleton pinned to a bone of the streak panel, with an
 * "x" amount label drawn at its tier bone. It loops a ticked idle once the streak count has passed
 * its level within the current window, and a plain idle otherwise. The panel calls updateLayout
 * each frame to copy the anchor bone's world position and scale, and calls tryPop when a reward is
 * due. When the pop finishes, the popup switches to the ticked loop and calls the panel back to
 * claim the reward.
 */
package com.taltavik.newgameproject.StreakRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class RewardPopUpSmall implements AnimationEventListener {
    public static final int idleAnimation = PlatformService.getAnimationId("idle");
    public static final int idlePopAnimation = PlatformService.getAnimationId("idle_pop");
    public static final int idleTickAnimation = PlatformService.getAnimationId("idle_tick");
    public SpineSkeleton skeleton;
    public int level;
    public String rewardId;
    public StreakRewardPanel panel;
    public final Bone anchor;
    public Bone amountBone;
    public float scale = 1;
    public int amount;

    public RewardPopUpSmall(Bone bone, StreakRewardPanel panel, int level, String rewardId) {
        BitmapCacher.loadRewardPopUpAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.rewardPopUpSkeletonResources);
        // The level is relative to the current ten-level window, so the offset is added back
        // before comparing; e.g. offset 10, level 3 and streak 14 give 13 < 14 and the ticked
        // loop.
        if (StreakRewardsInfo.getLevelOffset() + level < StreakRewardsInfo.getStreakCount()) {
            skeleton.setAnimationLoop(idleTickAnimation, true);
        } else {
            skeleton.setAnimationLoop(idleAnimation, true);
        }
        this.level = level;
        this.rewardId = rewardId;
        this.panel = panel;
        this.anchor = bone;
        amountBone = skeleton.skeleton.findBone("tier");
        refreshAmount();

    }

    /**
     * Only the popup whose reward id equals the given name plays the pop; a null name matches
     * nothing and returns false.
     */
    public boolean tryPop(String rewardName) {
        if (rewardId.equals(rewardName)) {
            skeleton.setAnimation(idlePopAnimation, 1);
            return true;
        }
        return false;
    }

    @Override
    public void animationEventOfSkeleton(int event, float time, String stringValue) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animation, int track) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        if (animation == idlePopAnimation) {
            skeleton.setAnimationLoop(idleTickAnimation, true);
            panel.checkPendingReward();
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        // The label follows the anchor's world X scale but not the extra scale field.
        Game.font5Asset.drawCenteredAtBoneScaled(polygonSpriteBatch, "x" + amount, amountBone, anchor.getWorldScaleX());
    }

    public void updateState() {
        if (level + StreakRewardsInfo.getLevelOffset() < StreakRewardsInfo.getStreakCount()) {
            skeleton.setAnimationLoop(idleTickAnimation, true);
        } else {
            skeleton.setAnimationLoop(idleAnimation, true);
        }
        skeleton.update();
    }

    public void updateLayout() {
        skeleton.skeleton.setPosition(anchor.getWorldX(), anchor.getWorldY());
        skeleton.skeleton.getRootBone().setScale(anchor.getWorldScaleX() * scale);

        // The slot attachment is set again on every layout pass, so a changed rewardId shows from
        // the next update.
        skeleton.skeleton.setAttachment("streak/streak1", "popUpRewards/" + rewardId);
        skeleton.update();
    }

    public void refreshAmount() {
        // Integer division of the max streak by ten, e.g. a max of 20 gives x2 and a max of 25
        // also gives x2.
        amount = StreakRewardsInfo.getRewardInterval();
    }
}
