/*
 * Runs the streak panel: a Spine skeleton with a progress bar, the streak count, up to ten reward
 * slots, a notification and one small popup per configured reward, all reading the shared
 * StreakRewardsInfo state. refreshPanel advances the window and sets the bar's start and end and
 * the reward due at the current streak. Once startFill is called, update grows the bar and, when
 * it is full, pops the matching popup or claims straight away. The popup's pop completion calls
 * checkPendingReward, which records the claim and plays the reward entry. Taps and animation
 * completions then step through click and exit until rewardsFinished ends the panel.
 */
package com.taltavik.newgameproject.StreakRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class StreakRewardPanel implements AnimationEventListener {
    public static final int notificationIdleAnimation = PlatformService.getAnimationId("notification_idle");
    public static final int notificationClickAnimation = PlatformService.getAnimationId("notification_click");
    public static final int notificationExitAnimation = PlatformService.getAnimationId("notification_exit");
    /**
     * Filled by loadAnimationIds; the reward exit id is built from currentStreakLevel, so it must
     * be reloaded whenever that level changes.
     */
    public int enterAnimation, idleAnimation;
    public int rewardEntryAnimation, rewardIdleAnimation, rewardClickAnimation, rewardExitAnimation;
    public int currentStreakLevel;
    /**
     * Set by a skeleton event so that a tap claims the reward even before the reward idle loop has
     * started.
     */
    public boolean pendingClaim;
    /**
     * Reward name due at the current streak, or null when that streak has none; cleared once
     * claimed.
     */
    public String pendingReward;
    public int rewardInterval;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone titleBone, countBone, maxBone, barBone;
    public Bone tier1Bone, tier2Bone, tier3Bone;
    public Bone notificationBone;
    public boolean popping;
    public float popProgress;
    public Bone popBone;
    /**
     * fillTimer runs from 0 to 1 in steps of 0.0125, about 80 updates, and drives the bar from
     * barFrom to barTo.
     */
    public float fillTimer, barDisplay;
    public boolean ready;
    public float barFrom, barTo;
    public boolean rewardsFinished;
    public ArrayList popUps = new ArrayList();
    public boolean showPreviousLevel;
    public GameFont font;
    public boolean fillStarted;

    public StreakRewardPanel() {
        BitmapCacher.loadStreakPanelAssets();
        BitmapCacher.loadRewardPopUpAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.streakPanelSkeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);

        barBone = skeleton.skeleton.findBone("bar1");
        notificationBone = skeleton.skeleton.findBone("notification");
        // The streak within the window is looked up among the configured levels; e.g. streak 13
        // with offset 10 looks for 3. If it is found at index i, the stored reward index becomes i
        // + 1; if not, the stored index is used as the level.
        int levelOnStart = (StreakRewardsInfo.getStreakCount() - StreakRewardsInfo.getLevelOffset());
        currentStreakLevel = StreakRewardsInfo.getLevels().indexOf(levelOnStart);
        if (currentStreakLevel == -1) {
            currentStreakLevel = StreakRewardsInfo.getRewardIndex();
        } else {
            StreakRewardsInfo.setRewardIndex(currentStreakLevel + 1);
        }
        loadAnimationIds();
        // The enter animation plays once; its completion switches to the idle loop, and claims are
        // ignored while it is current.
        skeleton.setAnimationLoop(enterAnimation, false);
        Object[] keyArr = StreakRewardsInfo.getRewardNames().keyArray();
        // Each reward key is a level number in string form and anchors its popup at the bone named
        // streak plus that number; an entry that fails to parse or build is printed and skipped.
        for (int i = 0; i < keyArr.length; i++) {
            try {
                int level = Integer.parseInt((String) keyArr[i]);
                String reward = (String) StreakRewardsInfo.getRewardNames().get((String) keyArr[i]);
                RewardPopUpSmall rewardPopupSmall = new RewardPopUpSmall(skeleton.skeleton.findBone("streak" + level), this, level, reward);
                popUps.add(rewardPopupSmall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        titleBone = skeleton.skeleton.findBone("text1");
        countBone = skeleton.skeleton.findBone("text2");
        maxBone = skeleton.skeleton.findBone("text3");
        tier1Bone = skeleton.skeleton.findBone("tier1");
        tier2Bone = skeleton.skeleton.findBone("tier2");
        tier3Bone = skeleton.skeleton.findBone("tier3");
        showPreviousLevel = true;
        font = Game.defaultFont;
    }

    /**
     * Claims the pending reward. The level index is found as in the constructor and moved one step
     * on, and the animation ids are reloaded so the exit uses the new level. The reward art and
     * text are then attached and the claim is recorded. With no pending reward, the panel is
     * marked finished instead.
     */
    private void claimPendingReward() {
        if (!StreakRewardsInfo.enabled) {
            return;
        }
        if (skeleton.currentAnimation == enterAnimation) {
            return;
        }
        if (pendingReward != null) {
            int levelOnClaim = (StreakRewardsInfo.getStreakCount() - StreakRewardsInfo.getLevelOffset());
            currentStreakLevel = StreakRewardsInfo.getLevels().indexOf(levelOnClaim);
            if (currentStreakLevel == -1) {
                currentStreakLevel = StreakRewardsInfo.getRewardIndex();
            }
            currentStreakLevel += 1;
            loadAnimationIds();
            skeleton.setAnimationLoop(rewardEntryAnimation, false);
            skeleton.skeleton.setAttachment("streak/reward", "reward/" + pendingReward);
            skeleton.skeleton.setAttachment("rewardText", "reward/text/" + pendingReward);
            StreakRewardsInfo.recordClaim(pendingReward);
            // The count is read after recordClaim, so a first claim of fastSpeed is logged as
            // fastSpeed_1.
            trackRewardUnlocked(pendingReward + "_" + StreakRewardsInfo.getClaimCount(pendingReward));
            pendingReward = null;
        } else {
            rewardsFinished = true;
        }
    }

    private void loadAnimationIds() {
        enterAnimation = PlatformService.getAnimationId("streak_enter");
        idleAnimation = PlatformService.getAnimationId("streak_idle");
        rewardIdleAnimation = PlatformService.getAnimationId("streak_rewardIdle");
        rewardEntryAnimation = PlatformService.getAnimationId("streak_rewardEntry");
        rewardExitAnimation = PlatformService.getAnimationId("streak" + currentStreakLevel + "_rewardExit");
        rewardClickAnimation = PlatformService.getAnimationId("streak_rewardClick");
    }

    public void refreshPanel() {
        if (!StreakRewardsInfo.enabled) {
            return;
        }
        // The threshold is advanced first, so the offset and max used below already reflect a
        // streak that passed it.
        StreakRewardsInfo.advanceThreshold();
        for (int i = 0; i < popUps.count(); i++) {
            try {
                RewardPopUpSmall popup = (RewardPopUpSmall) popUps.get(i);
                popup.updateState();
                popup.refreshAmount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int currentStreak = StreakRewardsInfo.getStreakCount();
        pendingReward = StreakRewardsInfo.getRewardName(currentStreak);


        // Bar fractions within the window: streak 14, offset 10 and max 20 give a start of 3/10 =
        // 0.3 and an end of 0.4.
        barDisplay = barFrom = (float) (currentStreak - StreakRewardsInfo.getLevelOffset() - 1) / ((StreakRewardsInfo.getMaxStreak() - StreakRewardsInfo.getLevelOffset()) * 1f);
        barTo = (float) (currentStreak - StreakRewardsInfo.getLevelOffset()) / ((StreakRewardsInfo.getMaxStreak() - StreakRewardsInfo.getLevelOffset()) * 1f);
        rewardInterval = StreakRewardsInfo.getRewardInterval();
        updateRewardSlots(false);
        // Start and end are clamped to 0..1 for the interpolation in update; e.g. streak 10 with
        // offset 10 gives a start of -0.1, clamped to 0.
        barFrom = Utility.clamp(0, 1, barFrom);
        barTo = Utility.clamp(0, 1, barTo);
        barBone.setScaleX(barDisplay);
        barBone.setScaleY(1);

        skeleton.update();
        skeleton.update();
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float time, String stringValue) {
        // reward pop out
        if (eventId == 89) {
            pendingClaim = true;
        }
        // reward slots reset
        if (eventId == 68) {
            updateRewardSlots(true);
        }
        // current level changes
        if (eventId == 22) {
            showPreviousLevel = false;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animation, int track) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        if (animation == enterAnimation) {
            skeleton.setAnimationLoop(idleAnimation, true);

        }
        // Completions chain the states. Reward entry loops reward idle, a click plays the exit
        // once, and the exit ends the panel and returns to idle. The notification goes from click
        // to idle to exit and back to the panel idle.
        if (animation == rewardEntryAnimation) {
            skeleton.setAnimationLoop(rewardIdleAnimation, true);
        } else if (animation == rewardClickAnimation) {
            skeleton.setAnimation(rewardExitAnimation, 1);
        } else if (animation == rewardExitAnimation) {
            rewardsFinished = true;
            skeleton.setAnimationLoop(idleAnimation, true);
        } else if (animation == notificationClickAnimation) {
            skeleton.setAnimation(notificationIdleAnimation, 10);
        } else if (animation == notificationIdleAnimation) {
            skeleton.setAnimation(notificationExitAnimation, 1);
        } else if (animation == notificationExitAnimation) {
            skeleton.setAnimationLoop(idleAnimation, true);
        }

    }

    /**
     * Analytics calls are wrapped so that an exception from logging is swallowed and the panel
     * keeps running.
     */
    public final void trackBarFilled() {
        try {
            DictionaryKeyValue discreteParameters = new DictionaryKeyValue();
            discreteParameters.put("barValue", StreakRewardsInfo.getStreakCount() + "/" + StreakRewardsInfo.getMaxStreak());
            AnalyticsManager.logEvent("streakRewardBarFilled", discreteParameters, false);
        } catch (Exception ignored) {
        }
    }

    public final void trackRewardUnlocked(String rewardName) {
        try {
            DictionaryKeyValue discreteParameters = new DictionaryKeyValue();
            discreteParameters.put("reward", rewardName);
            AnalyticsManager.logEvent("streakRewardUnlocked", discreteParameters, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by a popup when its pop animation completes.
     */
    public void checkPendingReward() {
        claimPendingReward();
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (!StreakRewardsInfo.enabled) {
            return;
        }
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        for (int i = 0; i < popUps.size(); i++) {
            ((RewardPopUpSmall) popUps.get(i)).render(polygonSpriteBatch);
        }
        font.drawCenteredAtBone(polygonSpriteBatch,  "Level Streak ", titleBone);
        int found = StreakRewardsInfo.getStreakCount();
        // The count shows one less than the streak until a skeleton event clears
        // showPreviousLevel, so e.g. 13 turns to 14 during the animation.
        found = showPreviousLevel ? found - 1 : found;
        font.drawCenteredAtBone(polygonSpriteBatch, found+"", countBone);
        font.drawCenteredAtBone(polygonSpriteBatch, "/ " + StreakRewardsInfo.getMaxStreak(), maxBone);
        // All three tier labels show the same interval.
        Game.font5Asset.drawCenteredAtBone(polygonSpriteBatch, "x" + rewardInterval, tier1Bone);
        Game.font5Asset.drawCenteredAtBone(polygonSpriteBatch, "x" + rewardInterval, tier2Bone);
        Game.font5Asset.drawCenteredAtBone(polygonSpriteBatch, "x" + rewardInterval, tier3Bone);
    }

    public void onTap(float x, float y) {
        if (!StreakRewardsInfo.enabled) {
            return;
        }
        // Taps are ignored until the bar fill has finished and set ready.
        if (!ready) {
            return;
        }
        if (popping) {
            return;
        }

        // A tap while the reward waits, or after the event that set pendingClaim, plays the click;
        // during the other reward animations taps are dropped.
        if (skeleton.currentAnimation == rewardIdleAnimation || pendingClaim) {

            pendingClaim = false;
            skeleton.setAnimation(rewardClickAnimation, 1);
            return;
        } else if (skeleton.currentAnimation == rewardEntryAnimation || skeleton.currentAnimation == rewardClickAnimation || skeleton.currentAnimation == rewardExitAnimation) {
            return;
        }

        String name = collision.getCollidedBoxName(x, y);
        // While the notification is shown, a tap anywhere closes it; otherwise only the
        // notification box opens it.
        if (skeleton.currentAnimation == notificationIdleAnimation || skeleton.currentAnimation == notificationClickAnimation) {
            skeleton.setAnimation(notificationExitAnimation, 1);
        } else if (name.equals("notification_box")) {
            skeleton.setAnimation(notificationClickAnimation, 1);
        }

    }

    public boolean isActive() {
        return !rewardsFinished && StreakRewardsInfo.enabled;
    }

    /**
     * Fills the panel slots from the rewards at steps 1 to 10 of the window, packing those that
     * exist into consecutive slots. getRewardName subtracts the offset it was given, so the lookup
     * key is just i. A step at or past the completed count shows its locked art, except that right
     * after a claim the step just reached shows unlocked; e.g. with 3 completed, step 3 is locked,
     * or unlocked when justClaimed.
     */
    public final void updateRewardSlots(boolean justClaimed) {
        int completedSlots = StreakRewardsInfo.getStreakCount() - StreakRewardsInfo.getLevelOffset();
        int slot = 1;
        for (int i = 1; i <= 10; i++) {
            String currentRewardName = StreakRewardsInfo.getRewardName(StreakRewardsInfo.getLevelOffset() + i);
            if (currentRewardName == null) {
                continue;
            }
            if (i >= completedSlots && (!justClaimed || i != completedSlots)) {
                skeleton.skeleton.setAttachment("streak/rewardPanel" + slot, "locked/" + currentRewardName);
            } else {
                skeleton.skeleton.setAttachment("streak/rewardPanel" + slot, currentRewardName);
            }
            skeleton.skeleton.setAttachment("streak/rewardPanelText_" + slot, "reward/text/" + currentRewardName);
            slot++;
        }

        if (justClaimed) {
            // After a claim, the large reward art is removed from the panel.
            skeleton.skeleton.setAttachment("streak/reward", null);
        }
    }

    public void startFill() {
        fillStarted = true;
    }

    public void update() {
        if (!StreakRewardsInfo.enabled) {
            return;
        }
        // Popups copy their anchor bones before the panel skeleton is updated this frame.
        for (int i = 0; i < popUps.size(); i++) {
            ((RewardPopUpSmall) popUps.get(i)).updateLayout();
        }
        skeleton.skeleton.setPosition(StreakRewardsInfo.panelX,  StreakRewardsInfo.panelY);
        skeleton.update();
        collision.update();
        // The fill-complete block runs only once, because ready is set right after it. It logs the
        // full bar, then pops the popup for the pending reward or, with none, claims at once,
        // which marks the panel finished.
        if (fillStarted) {
            if (fillTimer < 1f) {
                fillTimer += 0.0125f;
            } else {
                if (!ready) {
                    trackBarFilled();
                    if (pendingReward != null) {
                        for (int i = 0; i < popUps.size(); i++) {
                            ((RewardPopUpSmall) popUps.get(i)).tryPop(pendingReward);
                        }
                    } else {
                        claimPendingReward();
                    }
                }
                ready = true;
            }
        }
        // Linear blend, e.g. from 0.3 to 0.4 at a timer of 0.5 gives 0.35.
        barDisplay = Interpolation.linear.apply(barFrom, barTo, fillTimer);
        barBone.setScaleX(barDisplay);
        barBone.setScaleY(1);
        if (popping) {
            // About 1/12 per update, so the pop lasts 12 updates, scaling the bone from 0.9 to 1
            // on a swing-in curve before the exit plays.
            popProgress += 0.083333336f;
            if (popProgress >= 1f) {
                popProgress = 1f;
                popping = false;
                skeleton.setAnimationLoop(rewardExitAnimation, false);
            }
            popBone.setScale(Interpolation.swingIn.apply(0.9f, 1f, popProgress));
        }
    }
}
