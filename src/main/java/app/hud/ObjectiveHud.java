/*
 * Shows the objective panel as a screen over the drawn level: the panel skeleton plays a
 * level-specific enter animation, loops an idle animation while a countdown runs, then plays an
 * exit animation, after which GameFlow.refreshLevel is called. The constructor sets up the
 * renderer, bone handles, objective and countdown through initAnimator. update2 resolves the
 * animation ids and starts the enter animation, and onAnimationComplete and start drive the rest.
 * load releases the renderer, so initAnimator must run again before anything else uses animator.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Renderer;

import app.flow.GameFlow;

import tutorial.LevelConfig;
import tutorial.LevelObjectives;

import engine.GameUtils;

public class ObjectiveHud extends GameScreen {

    public int blankAnimId = GameUtils.getAnimationId("blank");
    public int enterAnimId, idleAnimId, exitAnimId;

    public LevelConfig levelInfo;
    public Renderer animator;
    public Bone timeCountBone, objectiveGoalBone;
    /**
     * Counts the idle phase; it is restarted when the enter animation ends.
     */
    public CountdownTimer animState;

    public ObjectiveHud(int i, ScreenManager screenManager, String str) {
        super(i, screenManager, str);
        initAnimator();
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void start() {
        // Screen size is read on every call, so the panel stays centred.
        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();

        // Once advanceOne returns true, the timer is stopped and the non-looping exit animation
        // starts.
        if (animState.advanceOne()) {
            animState.stop();
            animator.setAnimation(exitAnimId, false);
        }
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int str, int i, String[] strArr) {
    }

    public void initAnimator() {
        GameAssets.initObjectivePanel();
        animator = new Renderer(this, GameAssets.objectivePanelSkeleton);
        animator.playAnimation(blankAnimId, -1);
        animator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timeCountBone = animator.skeleton.findBone("timeCount");
        objectiveGoalBone = animator.skeleton.findBone("objectiveGoal");
        animator.update();
        animator.update();

        levelInfo = LevelObjectives.getCurrentObjective();
        animState = new CountdownTimer(LevelObjectives.getIdleAnimationDuration());
    }

    public final void loadAnimIds() {
        // Names follow the objective name plus a suffix: an objective named L1 looks up L1_enter,
        // L1_idle and L1_exit. levelInfo must already be set.
        enterAnimId = GameUtils.getAnimationId(levelInfo.name + "_enter");
        idleAnimId = GameUtils.getAnimationId(levelInfo.name + "_idle");
        exitAnimId = GameUtils.getAnimationId(levelInfo.name + "_exit");
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enterAnimId) {
            // Enter plays once, then idle loops and the countdown restarts.
            animator.setAnimation(idleAnimId, true);
            animState.restart();
        } else if (animId == exitAnimId) {
            GameFlow.refreshLevel();
        }
    }

    @Override
    public void load() {
        Renderer animator = this.animator;
        if (animator != null) {
            animator.dispose();
        }
        // Cleared references mean start, update2 and renderOverlay need initAnimator first.
        this.animator = null;
        timeCountBone = null;
    }

    @Override
    public void update2() {
        loadAnimIds();
        animator.setAnimation(enterAnimId, false);

        animator.update();
        animator.update();
    }

    @Override
    public void unload() {
    }

    @Override
    public void onKey(int i) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        GameFlow.drawLevel(spriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        Renderer.drawSkeleton(spriteBatch, animator.skeleton);
        // The time limit comes from the cached levelInfo, while the objective text is fetched
        // again each frame.
        GameConfig.levelClearFont.drawText(spriteBatch, levelInfo.getTimeLimit() + " secs", timeCountBone);
        GameConfig.levelClearFont.drawText(spriteBatch, LevelObjectives.getCurrentObjective().getObjectiveText(), objectiveGoalBone);
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
    }

    @Override
    public void onTouchUp(int i, int i2, int i3) {
    }

    @Override
    public void onTouchDrag(int i, int i2, int i3) {
    }

}
