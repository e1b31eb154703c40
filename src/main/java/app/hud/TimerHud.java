/*
 * Draws the in-level timer panel from the objective panel skeleton and switches its animation as
 * the wave timer runs down. Each update centres the skeleton and copies the wave timer's seconds.
 * It starts the non-looping hurry-up animation with a "Last N secs" message once the value reaches
 * the threshold while the timer or blank animation is showing. When hurry-up completes, it replays
 * while seconds remain, otherwise an end animation is picked from the boss-wave, bonus and
 * boss-customer state. render draws the skeleton, seconds, message and, during the bonus clear,
 * the pending coins.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

import app.flow.GameFlow;

import debug.DebugLog;

import tutorial.LevelObjectives;

import engine.GameUtils;
import engine.SkeletonListener;

public class TimerHud implements SkeletonListener {

    /**
     * Resolved from fixed names; blankAnimId is shared by all instances.
     */
    public static final int blankAnimId = GameUtils.getAnimationId("blank");
    public int hurryUpAnimId, timerAnimId;
    public int timeOutAnimId = GameUtils.getAnimationId("timeOut");
    public int objectiveClearAnimId = GameUtils.getAnimationId("objectiveClear");
    public int objectiveClearBossAnimId = GameUtils.getAnimationId("objectiveClear_boss");
    public int objectiveClearBonusAnimId = GameUtils.getAnimationId("objectiveClear_bonus");

    public Renderer animator;
    public Bone hudTimeBone, timeRemainingBone, coinCountBone;
    /**
     * secondsLeft is refreshed on each update; hurryUpThreshold is read once, at construction.
     */
    public int secondsLeft, hurryUpThreshold;
    public String message;
    /**
     * While true, update and render return at once; only reset clears it.
     */
    public boolean hidden;

    public TimerHud() {
        GameAssets.initObjectivePanel();
        this.animator = new Renderer(this, GameAssets.objectivePanelSkeleton);

        initAnimIds();
        // Special wave levels open on the blank animation, others on the timer animation.
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelId())) {
            animator.playAnimation(blankAnimId, -1);
        } else {
            animator.playAnimation(timerAnimId, -1);
        }
        animator.skeleton.setPosition(GameManager.screenWidth  / 2, GameManager.screenHeight  / 2);
        hudTimeBone = animator.skeleton.findBone("hud_time");
        timeRemainingBone = animator.skeleton.findBone("timeRemaining");
        coinCountBone = animator.skeleton.findBone("coinCount");
        animator.update();
        animator.update();

        hurryUpThreshold = LevelObjectives.getCurrentObjective().getHurryUpSeconds();
    }

    private void initAnimIds() {
        // With both the loading and bonus checks true, the names become loading_timer_bonusLevel
        // and loading_hurryUp_bonusLevel; with both false, timer and hurryUp.
        String normalMode = LevelObjectives.canShowObjectivesOnLoading() ? "loading_" : "";
        String postfix = LevelObjectives.isOnBonusLevel() ? "_bonusLevel" : "";
        timerAnimId = GameUtils.getAnimationId(normalMode + "timer" + postfix);
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelId())) {
            // Special wave levels ignore the prefix and suffix.
            hurryUpAnimId = GameUtils.getAnimationId("hurryUp_SL");
        } else {
            hurryUpAnimId = GameUtils.getAnimationId(normalMode + "hurryUp" + postfix);
        }
    }

    public void dispose() {
        Renderer animator = this.animator;
        if (animator != null) {
            animator.dispose();
        }
        this.animator = null;
        // After dispose, animator is null, so update and render must not be called.
        hudTimeBone = null;
    }

    @Override
    public void animationEventOfSkeleton(int id, float trackTime, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == hurryUpAnimId) {
            setMessage("");
            // Time left replays hurry-up; at zero or below the end animation runs instead.
            if (secondsLeft > 0) {
                animator.setAnimation(hurryUpAnimId, false);
            } else {
                playEndAnimation();
            }
        }
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        if (hidden) return;

        Renderer.drawSkeleton(spriteBatch, animator.skeleton);
        // The seconds count is hidden while the blank animation is current.
        if (animator.currentAnimation != blankAnimId) {
            drawSecondsLeft(spriteBatch, hudTimeBone);
        }
        GameConfig.whiteFont2.drawText(spriteBatch, message, timeRemainingBone);

        if (DebugLog.timerDebug) {
            Bitmap.drawTextCentered(spriteBatch, "timer anim:" + GameUtils.getAnimationName(animator.currentAnimation), GameManager.screenWidth * .1f, GameManager.screenHeight * .6f, Point.DEFAULT);
        }

        // Coins are shown only during the bonus-level clear animation.
        if (animator.currentAnimation == objectiveClearBonusAnimId) {
            GameConfig.rewardFont.drawValue(spriteBatch, "" + CoinManager.getPendingCoins(), coinCountBone);
        }
    }

    public void drawSecondsLeft(PolygonSpriteBatch spriteBatch, Bone bone) {
        GameConfig.levelClearFont.drawValue(spriteBatch, "" + secondsLeft, bone);
    }

    public void reset() {
        hidden = false;
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelId())) {
            animator.playAnimation(blankAnimId, -1);
        } else {
            animator.playAnimation(timerAnimId, -1);
        }
    }

    public void setMessage(String str) {
        message = str;
    }

    public void playEndAnimation() {
        // Only a boss wave leads to a clear animation; bonus is checked before boss-customer. Any
        // other state shows timeOut.
        if (GameFlow.isBossWave()) {
            if (LevelObjectives.isOnBonusLevel()) {
                animator.setAnimation(objectiveClearBonusAnimId, false);
            } else if (LevelObjectives.isBossCustomerLevel(LevelManager.getCurrentLevel().getLevelId())) {
                animator.setAnimation(objectiveClearBossAnimId, false);
            } else {
                animator.setAnimation(objectiveClearAnimId, false);
            }
        } else {
            animator.setAnimation(timeOutAnimId, false);
        }
    }

    public void update() {
        if (hidden) return;

        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();

        if (GameFlow.getWaveTimer() != null) {
            secondsLeft = GameFlow.getWaveTimer().getElapsedSeconds();
        } else {
            // A missing wave timer counts as zero seconds, which meets any threshold of zero or
            // more.
            secondsLeft = 0;
        }
        // Hurry-up starts only from the timer or blank animation, so it is set once rather than
        // every frame. Example: threshold 10 and 10 seconds left set the message "Last 10 secs".
        if (secondsLeft <= hurryUpThreshold && (animator.currentAnimation == timerAnimId || animator.currentAnimation == blankAnimId)) {
            setMessage("Last " + hurryUpThreshold + " secs");
            animator.setAnimation(hurryUpAnimId, false);
        }
    }
}
