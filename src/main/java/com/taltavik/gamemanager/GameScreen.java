/*
 * Abstract base for a screen that holds an id, a name, a GameView controller and a TargetSelector
 * listener, and leaves loading, input, update and rendering to subclasses. Skeleton animation
 * callbacks arrive through AnimationEventListener and are passed on to the overridable
 * onAnimationEvent and onAnimationComplete hooks; interruptions are ignored. onEnter starts the
 * screen by calling the subclass's start. dispose frees the controller and then the listener under
 * a re-entry guard, and sendViewEvent reports the current view, screen, level and coin total to
 * analytics.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import ui.TargetSelector;

public abstract class GameScreen implements AnimationEventListener {
    public int screenId = 0;
    public String screenName;
    public TargetSelector listener;
    public GameView controller;

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void onEnter() {
        start();
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float loopCount, String eventType) {
        // The float loopCount is forwarded unchanged to the hook.
        onAnimationEvent(trackIndex, loopCount, eventType);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        onAnimationComplete(trackIndex);
    }

    public void dispose() {
        // Guards against re-entry: if controller or listener disposal calls back into this method,
        // the nested call returns at once.
        if (disposing) return;
        disposing = true;
        if (controller != null) controller.dispose();
        controller = null;
        if (listener != null) {
            listener.dispose();
        }
        listener = null;
        // Reset so dispose can run again; by then both fields are null, so a later call frees
        // nothing.
        disposing = false;
    }

    public void onAnimationEvent(int trackIndex, float loopCount, String eventType) {

    }

    public void onAnimationComplete(int trackIndex) {

    }

    /**
     * The name defaults to the id as text, so id 3 gives screenName "3".
     */
    public GameScreen(int basicScreenId, GameView basicCanvas) {
        screenId = basicScreenId;
        screenName = "" + basicScreenId;
        controller = basicCanvas;
    }

    public GameScreen(int basicScreenId, GameView basicCanvas, String screenName) {
        screenId = basicScreenId;
        controller = basicCanvas;
        this.screenName = screenName;
    }

    public boolean disposing = false;

    /**
     * Called from onEnter, so subclasses put their entry logic here.
     */
    public abstract void start();

    public abstract void onMessage(String message);

    public abstract void onCommand(int type, int command, String[] params);

    public abstract void load();

    public abstract void update2();

    public abstract void unload();

    public abstract void onKey(int keyCode);

    public abstract void onShow();

    public abstract void render(PolygonSpriteBatch spriteBatch);

    public abstract void renderOverlay(PolygonSpriteBatch spriteBatch);

    public abstract void onTouchDown(int x, int y, int pointer);

    public abstract void onTouchUp(int x, int y, int pointer);

    public abstract void onTouchDrag(int x, int y, int pointer);

    public boolean isTransparent() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public void onResize(int w, int h) {

    }

    public void onBack() {

    }

    public void drawBackground(PolygonSpriteBatch g) {
        // Starts 500 units before the origin and adds 1000 to both extents, so the fill overhangs
        // the area bounded by GameManager.screenWidth and GameManager.screenHeight.
        Bitmap.drawPixelAt(g, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
    }

    public void drawOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public String toString() {
        // Uses only the id, not screenName.
        return "Screen: " + screenId;
    }

    public void sendViewEvent() {
        // Any exception, such as the NullPointerException from a null GameManager.currentView, is
        // printed and no event is logged.
        try {
            DictionaryKeyValue map = new DictionaryKeyValue();
            map.put("ViewName", GameManager.currentView.viewName);
            map.put("ScreenName", screenName);
            map.put("level", LevelInfo.getCurrentLevel().getName());
            // The coin total is sent as text.
            map.put("currency", "" + ScoreManager.getTotalCoins());

            AnalyticsManager.logEvent("GameView", map, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
