/*
 * Shows a live event's lose popup built from that event's lostEvent skeleton, with a message
 * picked by whether the event's time has run out. setLiveEvent must be called before onEnter,
 * because onEnter rebuilds the skeleton, collision and text from liveEvent each time the popup is
 * shown. The animations run in a chain driven by onAnimationComplete: enter, then a looping idle,
 * then okPress (after a tap on the OK box), then exit. Back and tap-advance jump from idle
 * straight to exit. When exit finishes, the popup tells the matching event screen and then removes
 * itself.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Popup shown when the player has lost a live event or the event has timed out.
 */
public class ScreenLiveEventLosePopup extends Screen {

    /** Popup skeleton (enter / idle / exit, plus okPress). */
    public SpineSkeleton popupSkeleton;
    /** Hit-test volumes for the OK button. */
    public CollisionSpine collision;

    /** Message shown in the popup body. */
    public TextBlock messageTextBlock;
    /** Parent panel, used to notify the event screen and to close this popup. */
    public final LiveEventPanel panel;

    /**
     * These IDs are computed once when the class loads. They are compared both with the skeleton's
     * currentAnimation and with the animId passed to onAnimationComplete.
     */
    public static final int enterAnimId = PlatformService.stringToId("enter");
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int exitAnimId = PlatformService.stringToId("exit");
    public static final int okPressAnimId = PlatformService.stringToId("okPress");

    /**
     * The same factor scales the skeleton's root bone and the message text, so both stay in
     * proportion. It comes from the event's "eventLosePopup" scale and defaults to 1.
     */
    public float messageScale = 1f;

    public ScreenLiveEventLosePopup(int id, GameView gameView, LiveEventPanel panel, String name) {
        super(id, gameView, name);
        this.panel = panel;
    }

    //<editor-fold desc="Rendering">
    @Override
    public void update() {
        // The scale and the centre are set again on every frame, so the popup follows any change
        // in screen size. The collision is refreshed after the skeleton update so that hit volumes
        // match the pose being drawn.
        popupSkeleton.skeleton.getRootBone().setScale(messageScale);
        popupSkeleton.skeleton.setX(GameManager.screenWidth/2);
        popupSkeleton.skeleton.setY(GameManager.screenHeight/2);
        popupSkeleton.update();
        collision.refresh();
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, popupSkeleton.skeleton);
        collision.draw(polygonSpriteBatch, Point.ORIGIN);
        messageTextBlock.renderTexts(polygonSpriteBatch, messageScale);
        if (Debug.topLevelDebug) {
            Bitmap.drawString(polygonSpriteBatch, PlatformService.idToString(popupSkeleton.currentAnimation),
                    GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f);
        }
    }

    @Override public void onTouchDown(int pointerIndex, int x, int y) {}
    @Override
    public void onTouchUp(int pointerIndex, int x, int y) {
        // Taps count only during idle, so okPress cannot start while the popup is entering or
        // exiting, and it cannot restart itself.
        if (popupSkeleton.currentAnimation != idleAnimId) return;
        if (collision.getNameAt(x, y).equals("ok_box")) {
            popupSkeleton.setAnimationLoop(okPressAnimId, false);
        }
    }

    @Override public void onKeyEvent(int keyCode, int type, int timeStamp) {}
    public void onTextInput(final String text) {}
    @Override public void onExternalCommand(int cmd, int wParam, String[] lParam) {}
    //</editor-fold>

    //<editor-fold desc="Setup / lifecycle">
    /** Builds the popup skeleton and its message text block. */
    public void loadPopup() {
        // This reads liveEvent, so setLiveEvent must have been called first.
        messageScale = liveEvent.data.overallScale.getOrDefault("eventLosePopup", 1.0f);

        SkeletonResources skeleton = BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/lostEvent_skeleton");
        popupSkeleton = new SpineSkeleton(this, skeleton);
        collision = new CollisionSpine(popupSkeleton.skeleton);
        popupSkeleton.skeleton.setX(GameManager.screenWidth/2);
        popupSkeleton.skeleton.setY(GameManager.screenHeight/2);
        popupSkeleton.update();
        popupSkeleton.update();
        // The skeleton is posed before this refresh, so the OK box's hit volume is in place before
        // the first frame.
        collision.refresh();

        // A remaining time of zero or less picks the timed-out text. Any positive time picks the
        // lose text.
        if(liveEvent.getTimeRemaining() <= 0){
            messageTextBlock = new TextBlock(liveEvent, "eventScreen_eventTimedOut", popupSkeleton);
        } else {
            messageTextBlock = new TextBlock(liveEvent, "eventScreen_eventLoseScreen", popupSkeleton);
        }
    }

    @Override
    public boolean hasBackdrop() {
        return true;
    }

    @Override
    public void onEnter() {
        loadPopup();
        popupSkeleton.setAnimationLoop(enterAnimId, false);
        popupSkeleton.update();
        popupSkeleton.update();
        LiveEventAnalytics.sendFailedEvent(liveEvent);
    }

    @Override
    public void onExit() {

    }

    public void setLiveEvent(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
    }

    @Override
    public void deallocate() {
        if (popupSkeleton != null) popupSkeleton.dispose();
        popupSkeleton  = null;
        if(collision != null) collision.deallocate();
        collision  = null;
    }
    //</editor-fold>

    //<editor-fold desc="Input / completion">
    /** The event this popup reports on. */
    public LiveEvent liveEvent;

    @Override
    public void onAnimationComplete(int animId) {
        // okPress does not close the popup itself. It leads to exit, and only the completion of
        // exit does the hand-off.
        if (animId == enterAnimId) {
            popupSkeleton.setAnimationLoop(idleAnimId, true);
        } else if (animId == okPressAnimId) {
            popupSkeleton.setAnimationLoop(exitAnimId, false);
        } else if (animId == exitAnimId) {
            // The event type decides which panel screen is told that the popup has closed. Any
            // other type skips this step but still closes the popup.
            if("RaceEvent".equals(liveEvent.data.eventType)) {
                panel.raceScreen.playExitAnimation();
            }
            else if("PuzzleEvent".equals(liveEvent.data.eventType)) {
                panel.puzzleScreen.refreshExitAnimation();
            }
            else if("TaskEvent".equals(liveEvent.data.eventType)) {
                panel.taskScreen.advanceStage();
            }
            // If this popup is the active screen, the view pops it directly. Otherwise the panel
            // is asked to do the pop.
            if(view.isScreenActive(this) ){
                view.popScreen();
            } else {
                panel.requestPop();
            }
        }
    }
    //</editor-fold>

    @Override
    public void onFocusChanged(int gainFocus) {
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onBackPressed() {
        // Back skips okPress and goes straight to exit, so the outcome is the same as pressing OK.
        if(popupSkeleton.currentAnimation == idleAnimId)
            popupSkeleton.setAnimationLoop(exitAnimId, false);
    }

    public void onTapAdvance() {
        if(popupSkeleton.currentAnimation == idleAnimId)
            popupSkeleton.setAnimationLoop(exitAnimId, false);
    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }

}
