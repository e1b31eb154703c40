/*
 * Shows the level objective panel as a timed intro before gameplay. Activation, also reached
 * through onEnter, derives enter, idle and exit animation names from the objective type and plays
 * enter. The enter completion loops idle and starts a timer sized to the idle duration. When
 * update sees the timer fire it stops it and plays exit, and the exit completion resumes gameplay.
 * Render draws the level time and objective progress at two skeleton bones over the gameplay map.
 */
package com.taltavik.newgameproject.LevelObjectives;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.cafe.LevelObjective;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenLevelObjective extends Screen {

    public LevelObjective objective;
    public SpineSkeleton skeleton;
    public int blankAnim = PlatformService.stringToId("blank");
    public Bone timeCountBone, objectiveGoalBone;
    public int enterAnim, idleAnim, exitAnim;
    public Timer timer;

    public ScreenLevelObjective(int id, GameView gameView, String name) {
        super(id, gameView, name);
        loadSkeleton();
    }

    @Override
    public void onKeyEvent(int keyCode, int event, int shift) {

    }

    @Override
    public void activate() {
        // Animation ids are recomputed on every activation from the objective fetched at
        // construction.
        loadAnimationIds();
        skeleton.setAnimationLoop(enterAnim, false);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void deactivate() {
    }

    /** A pushed screen is entered through onEnter; the panel's enter animation starts here. */
    @Override
    public void onEnter() { activate(); }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }

    @Override
    public void update() {
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        // Stopping the timer keeps the exit animation from being set again on later frames.
        if (timer.tickFrame()) {
            timer.stop();
            skeleton.setAnimationLoop(exitAnim, false);
        }
    }

    @Override
    public void render(PolygonSpriteBatch aSpriteBatch) {
        SpineSkeleton.drawAtOrigin(aSpriteBatch, skeleton.skeleton);
        // The time text uses the objective captured in loadSkeleton, while the progress text
        // re-reads the current objective each frame.
        Game.levelClearFont.drawVerticallyCenteredAtBone(aSpriteBatch, objective.getLevelTimeForCurrentLevel() + " secs", timeCountBone);
        Game.levelClearFont.drawVerticallyCenteredAtBone(aSpriteBatch, LevelObjectivesInfo.getCurrentObjective().getObjectiveProgress(), objectiveGoalBone);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    public boolean requestExit() {
        // Always allows leaving this screen.
        return true;
    }

    public void onViewEntered(int prevGVId) {

    }

    public void onViewExited(int nextGVId) {

    }

    @Override
    public void pause() {

    }

    public void onCommand(String str) {

    }

    @Override
    public void onDialogResult(int command, int data, String[] args) {

    }

    /**
     * Runs from the constructor, so objective and timer exist before activate builds animation
     * names from objective.objectiveType. The skeleton stays on blank until activate plays the
     * enter animation.
     */
    public void loadSkeleton() {
        BitmapCacher.loadObjectivePanel();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.objectivePanelSkeleton);
        this.skeleton.setAnimation(blankAnim, -1);
        this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timeCountBone = this.skeleton.skeleton.findBone("timeCount");
        objectiveGoalBone = this.skeleton.skeleton.findBone("objectiveGoal");

        this.skeleton.update();
        this.skeleton.update();
        objective = LevelObjectivesInfo.getCurrentObjective();
        // The timer covers the idle animation duration and is started only when the enter
        // animation completes.
        timer = new Timer(LevelObjectivesInfo.getIdleAnimationDuration());
    }

    public final void loadAnimationIds() {
        enterAnim = PlatformService.stringToId(objective.objectiveType + "_enter");
        idleAnim = PlatformService.stringToId(objective.objectiveType + "_idle");
        exitAnim = PlatformService.stringToId(objective.objectiveType + "_exit");
    }

    @Override
    public void deallocate() {
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
        timeCountBone = null;
    }

    @Override
    public void animationComplete(int aAnimID) {
        // Completions of any other animation are ignored.
        if (aAnimID == enterAnim) {
            skeleton.setAnimationLoop(idleAnim, true);
            timer.start();
        } else if (aAnimID == exitAnim) {
            GamePlayInfo.resumeGameplay();
        }

    }
}
