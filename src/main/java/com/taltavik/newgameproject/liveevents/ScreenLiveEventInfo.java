/*
 * Plays the event's info skeleton through its enter, idle and exit animations, and closes itself
 * when exit completes. A tap or back press during idle starts the exit, and deactivate starts it
 * as well. The first time the screen is shown for an event, closing it also queues the event's own
 * screen on the panel. setLiveEvent must be called before onShow, which reads the event.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Loads and displays the information screen for a Live Event.
 */
public class ScreenLiveEventInfo extends Screen {
    public final LiveEventPanel panel;
    public LiveEvent liveEvent;
    public SpineSkeleton skeleton;
    /**
     * True for the showing in which the tutorial flag was still unset; cleared once the event
     * screen has been queued.
     */
    public boolean needsStart;

    public ScreenLiveEventInfo(int id, GameView parent, LiveEventPanel panel, String name) {
        super(id, parent,name);
        this.panel = panel;
    }

    // Skeleton animations
    public static final int enterAnimId = PlatformService.getAnimationId("infoEnter");
    public static final int idleAnimId = PlatformService.getAnimationId("infoIdle");
    public static final int exitAnimId = PlatformService.getAnimationId("infoExit");


    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        if (Debug.topLevelDebug)
            Bitmap.drawString(spriteBatch, PlatformService.getAnimationName(skeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f);
    }

    @Override
    public void onAnimationComplete(int animationResumeID) {
        // Enter plays once and hands over to a looping idle.
        if (animationResumeID == enterAnimId) {
            skeleton.setAnimationLoop(idleAnimId, true);
        } else if (animationResumeID == exitAnimId) {
            // The screen may have been pushed on the game view or on the panel's stack, and it is
            // removed from whichever holds it; the panel does so on its next processPendingScreen.
            if(view.isScreenActive(this))
                view.popScreen();
            else
                panel.requestPop();

            if (needsStart) {
                needsStart = false;
                // Same choice as LiveEventPanel.showEventScreen; an unknown type queues nothing.
                String eventType = liveEvent.data.eventType;
                if ("RaceEvent".equals(eventType)) {
                    panel.raceScreen.setLiveEvent(liveEvent);
                    panel.queueScreen(panel.raceScreen);
                }
                else if("PuzzleEvent".equals(eventType)) {
                    panel.puzzleScreen.setLiveEvent(liveEvent);
                    panel.queueScreen(panel.puzzleScreen);
                }
                else if("TaskEvent".equals(eventType)) {
                    panel.taskScreen.setEvent(liveEvent);
                    panel.queueScreen(panel.taskScreen);
                }
            }
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int type, int x, int y) {
        // Acts only during idle, so taps while entering or exiting do nothing and the exit cannot
        // restart.
        if (skeleton.currentAnimation == idleAnimId) {
            skeleton.setAnimationLoop(exitAnimId, false);
        }
    }

    @Override
    public void onShow() {
        // The tutorial is marked shown at once, so only this first showing starts the event when
        // it closes.
        needsStart = !liveEvent.infoScreenTutorialShown;
        if (needsStart) {
            liveEvent.setInfoTutorialShown();
        }
        // A new skeleton is built on every show, and enter starts from the first frame.
        createSkeleton();
        skeleton.setAnimationLoop(enterAnimId, false);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void deactivate() {
        // Starts the exit animation rather than removing the screen; the pop follows when the
        // animation completes in onAnimationComplete.
        skeleton.setAnimationLoop(exitAnimId, false);
    }


    @Override
    public void update() {
        // Re-centred every frame so the skeleton follows changes in screen size.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int id, String attachedInfo[]) {

    }

    public void onTick(int frames) {

    }

    public void onAfterTick(int frames) {

    }

    @Override
    public void onBackPressed() {
        if (skeleton.currentAnimation == idleAnimId) {
            skeleton.setAnimationLoop(exitAnimId, false);
        }
    }
    public void createSkeleton() {
        // Loaded from the event's own asset folder, so each event supplies its own info_skeleton.
        SkeletonResources skeletonResources = BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/info_skeleton");
        skeleton = new SpineSkeleton(this, skeletonResources);

        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        skeleton.update();
    }

    public void setLiveEvent(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
        GamePlayInfo.drawPolygonMap(spriteBatch);
    }

    @Override
    public void deallocate() {
        if(skeleton != null)
            skeleton.dispose();

        skeleton = null;
    }
}
