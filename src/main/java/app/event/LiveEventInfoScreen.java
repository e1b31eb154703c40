/*
 * Shows a live event's info animation as an overlay on top of the level. update2 loads the
 * skeleton from the event's folder, plays the enter animation and decides whether this exit should
 * lead into the event's main screen. After enter it loops idle until a drag, onShow or unload
 * starts the exit animation. When exit completes, the screen removes itself and may queue the
 * race, puzzle or task screen on the ScreenHolder. load disposes the animator and nulls it, so
 * update2 must run again before start, onShow, onTouchDrag, unload or renderOverlay, which all
 * dereference it.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import debug.DebugLog;
import util.GameUtils;

public class LiveEventInfoScreen extends GameScreen {

    /**
     * Animation ids are resolved by name once, when the class is loaded, and are compared against
     * animator.currentAnimId and completed animation types.
     */
    public final static int enterAnim = GameUtils.getAnimId("infoEnter");
    public final static int idleAnim = GameUtils.getAnimId("infoIdle");
    public final static int exitAnim = GameUtils.getAnimId("infoExit");
    public final ScreenHolder manager;
    public Renderer animator;
    public LiveEvent event;
    public boolean switchAfterExit;

    public LiveEventInfoScreen(int nextScreenID, GameCanvas gameContext, ScreenHolder manager, String layoutTag){
        super(nextScreenID, gameContext,layoutTag);
        this.manager = manager;
    }

    @Override
    public void start() {
        // Re-centres the skeleton on the screen; for a 1080x1920 screen it is placed at (540,
        // 960).
        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();
    }

    @Override
    public void onMessage(String msg){

    }

    @Override
    public void onCommand(int command, int arg, String[] args) {

    }

    public void loadSkeleton() {
        // event must already be set through setEvent, since the skeleton path is built from its
        // config folder.
        SkeletonLoader skeletonLoader = GameAssets.getSkeleton(event.config.getFolder() + "/info_skeleton");

        animator = new Renderer(this, skeletonLoader);
        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();
        animator.update();
    }

    public void setEvent(LiveEvent liveEvent) {
        this.event = liveEvent;
    }

    @Override
    public void onAnimationComplete(int animationType) {
        // Enter hands over to a looping idle, so the screen waits on idle until something triggers
        // the exit animation.
        if (animationType == enterAnim) {
            animator.setAnimation(idleAnim, true);
        } else if (animationType == exitAnim) {
            // The pop goes to the game context if it is showing this screen there; otherwise the
            // ScreenHolder is asked to pop on its next applyPendingScreen.
            if(controller.isShowing(this)) controller.popScreen();
            else manager.requestPop();
            if(switchAfterExit) {
                // Cleared before queueing so a later exit does not queue the event screen a second
                // time.
                switchAfterExit = false;
                // Same mapping as ScreenHolder.showEventScreen; an event type other than these
                // three queues nothing.
                if("RaceEvent".equals(event.config.eventType)){
                    manager.raceScreen.setRacer(event);
                    manager.queueScreen(manager.raceScreen);
                }else if("PuzzleEvent".equals(event.config.eventType)){
                    manager.puzzleScreen.setRace(event);
                    manager.queueScreen(manager.puzzleScreen);
                }else if("TaskEvent".equals(event.config.eventType)){
                    manager.taskScreen.setProgress(event);
                    manager.queueScreen(manager.taskScreen);
                }
            }
        }
    }

    @Override
    public void load() {
        if(animator != null) animator.dispose();
        animator = null;
    }

    @Override
    public void update2(){
        // The exit leads into the event screen only while the event's infoScreenTutorialShown flag
        // is false, and markInfoShown is called in that same case.
        switchAfterExit = !event.infoScreenTutorialShown;
        if(switchAfterExit) event.markInfoShown();
        loadSkeleton();
        animator.setAnimation(enterAnim, false);
        animator.update();
        animator.update();
    }

    @Override
    public void unload() {
        // Unloading does not tear down here; it starts the exit animation, and onAnimationComplete
        // performs the pop.
        animator.setAnimation(exitAnim, false);
    }

    @Override
    public void onKey(int key){

    }

    @Override
    public void onShow() {
        // Exit starts only from idle, so the enter animation is not cut short and a running exit
        // is not restarted.
        if(animator.currentAnimId == idleAnim)
            animator.setAnimation(exitAnim, false);
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        GameFlow.drawLevel(spriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch){
        Renderer.drawSkeleton(polygonSpriteBatch, animator.skeleton);
        if(DebugLog.showDebugButtons) {
            // Debug label naming the current animation, drawn centred at 90% of the screen height.
            Bitmap.drawDebugText(polygonSpriteBatch, GameUtils.getAnimName(animator.currentAnimId),  GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f);
        }
    }

    @Override
    public void onTouchDown(int x, int y, int pointer){

    }

    @Override
    public void onTouchUp(int x, int y, int pointer){

    }

    @Override
    public void onTouchDrag(int x, int y, int pointer){
        // A drag dismisses the screen, but only while idle, for the same reason as in onShow.
        if(animator.currentAnimId == idleAnim)
            animator.setAnimation(exitAnim, false);
    }
}
