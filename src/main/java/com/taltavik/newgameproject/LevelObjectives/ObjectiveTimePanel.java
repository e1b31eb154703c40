/*
 * Drives the in-level objective timer panel as a Spine skeleton centred on screen. Each update
 * copies the objective timer's seconds into remainingSeconds and, at or below warningSeconds,
 * switches to the hurry-up animation. Completion callbacks replay hurry-up while seconds remain,
 * and otherwise pick a clear or time-out animation through playEndAnimation. Setting disabled
 * turns both update and draw into no-ops.
 */
package com.taltavik.newgameproject.LevelObjectives;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ObjectiveTimePanel implements AnimationEventListener {
    public static final int blankAnim = PlatformService.stringToId("blank");
    public int timeOutAnim = PlatformService.stringToId("timeOut");
    /**
     * Only objectiveClearAnim is initialised by this declaration; timerAnim stays 0 until
     * loadAnimationIds assigns it, along with hurryUpAnim.
     */
    public int timerAnim, objectiveClearAnim = PlatformService.stringToId("objectiveClear");
    public int objectiveClearBossAnim = PlatformService.stringToId("objectiveClear_boss"), objectiveClearBonusAnim = PlatformService.stringToId("objectiveClear_bonus"), hurryUpAnim;
    /**
     * Holds the objective timer's getElapsedSeconds from the last update, or 0 when there is no
     * timer.
     */
    public int remainingSeconds;
    public String message;
    public SpineSkeleton skeleton;
    public Bone hudTimeBone, timeRemainingBone, coinCountBone;
    /**
     * Read once in the constructor from the current objective; the message shows it as "Last N
     * secs".
     */
    public int warningSeconds;
    public boolean disabled;

    public ObjectiveTimePanel() {
        BitmapCacher.loadObjectivePanel();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.objectivePanelSkeleton);
        // Must run before the animation choice below, since timerAnim is 0 until it is assigned
        // here.
        loadAnimationIds();
        // Levels without a visible timer start on the blank animation
        if (LevelObjectivesInfo.isBlankAnim(LevelInfo.getCurrentLevel().getId())) {
            skeleton.setAnimation(blankAnim, -1);
        } else {
            skeleton.setAnimation(timerAnim, -1);
        }
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        hudTimeBone = skeleton.skeleton.findBone("hud_time");
        timeRemainingBone = skeleton.skeleton.findBone("timeRemaining");
        coinCountBone = skeleton.skeleton.findBone("coinCount");
        skeleton.update();
        skeleton.update();
        this.warningSeconds = LevelObjectivesInfo.getCurrentObjective().getLevelTimeCountForCurrentLevel();
    }

    private void loadAnimationIds() {
        // Names are built from pieces: with objectives shown on loading on a bonus level the timer
        // becomes "loading_timer_bonusLevel", otherwise plain "timer".
        String prefix = LevelObjectivesInfo.shouldShowObjectivesOnLoading() ? "loading_" : "";
        String suffix = LevelObjectivesInfo.isBonusLevel() ? "_bonusLevel" : "";
        timerAnim = PlatformService.stringToId(prefix + "timer" + suffix);
        // Blank-anim levels use one fixed hurry-up animation and ignore the prefix and suffix.
        if(LevelObjectivesInfo.isBlankAnim(LevelInfo.getCurrentLevel().getId())){
            hurryUpAnim = PlatformService.stringToId("hurryUp_SL");
        } else{
            hurryUpAnim = PlatformService.stringToId(prefix + "hurryUp" + suffix);
        }
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (disabled) {
            return;
        }
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        // The count is hidden only on the blank animation; hurry-up and the end animations still
        // show remainingSeconds.
        if (skeleton.currentAnimation != blankAnim) {
            drawRemainingCount(polygonSpriteBatch, hudTimeBone);
        }
        Game.whiteFont2.drawVerticallyCenteredAtBone(polygonSpriteBatch, message, timeRemainingBone);

        if (Debug.enabled) {
            Bitmap.drawText(polygonSpriteBatch, "timer anim:" + PlatformService.idToString(skeleton.currentAnimation), GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.6f, Point.ZERO);
        }
        // The bonus score appears only while the bonus clear animation is current.
        if (skeleton.currentAnimation == objectiveClearBonusAnim)
            Game.rewardFont.drawCenteredAtBone(polygonSpriteBatch, "" + ScoreManager.getBonusScore(), coinCountBone);
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Each hurry-up pass clears the message, so "Last N secs" shows only during the first
        // pass; while seconds remain hurry-up restarts, and at 0 or below the end animation takes
        // over.
        if (animationId == hurryUpAnim) {
            setMessage("");
            if (remainingSeconds > 0) {
                skeleton.setAnimationLoop(hurryUpAnim, false);
            } else {
                playEndAnimation();
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

    }

    public void drawRemainingCount(PolygonSpriteBatch polygonSpriteBatch, Bone bone) {
        Game.levelClearFont.drawCenteredAtBone(polygonSpriteBatch, "" + remainingSeconds, bone);
    }

    /**
     * Returns to the constructor's starting animation, so update can trigger hurry-up again.
     */
    public void reset() {
        disabled = false;
        if (LevelObjectivesInfo.isBlankAnim(LevelInfo.getCurrentLevel().getId())) {
            skeleton.setAnimation(blankAnim, -1);
        } else {
            skeleton.setAnimation(timerAnim, -1);
        }
    }

    public void deallocate() {
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
        hudTimeBone = null;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void playEndAnimation() {
        // A completed objective takes priority over time-out; among clear animations a bonus level
        // beats a special wave level, which beats the plain clear.
        if (GamePlayInfo.isObjectiveComplete()) {
            if (LevelObjectivesInfo.isBonusLevel()) {
                skeleton.setAnimationLoop(objectiveClearBonusAnim, false);
            } else if (LevelObjectivesInfo.isSpecialWaveLevel(LevelInfo.getCurrentLevel().getId())) {
                skeleton.setAnimationLoop(objectiveClearBossAnim, false);
            } else {
                skeleton.setAnimationLoop(objectiveClearAnim, false);
            }
        } else {
            skeleton.setAnimationLoop(timeOutAnim, false);
        }
    }

    public void update() {
        if (disabled) {
            return;
        }
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        if (GamePlayInfo.getObjectiveTimer() != null) {
            remainingSeconds = GamePlayInfo.getObjectiveTimer().getElapsedSeconds();
        } else {
            remainingSeconds = 0;
        }
        // Start the hurry-up warning once the remaining time reaches the threshold
        if (remainingSeconds <= warningSeconds) {
            // This check makes the switch happen once: after hurry-up starts, later frames leave
            // it alone and repeats come from the completion callback. With warningSeconds 10 and
            // remainingSeconds 10 the message becomes "Last 10 secs" and hurry-up starts.
            if (skeleton.currentAnimation == timerAnim || skeleton.currentAnimation == blankAnim) {
                setMessage("Last " + warningSeconds + " secs");
                skeleton.setAnimationLoop(hurryUpAnim, false);
            }
        }
    }
}
