package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import ui.TargetSelector;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;

/**
 * Base for the screens stacked inside a GameView (version A; GameScreen is the base on the other
 * side). The views call each step under one of several names (paint or render, pointerPressed or
 * onTouchDown, show or onShow ...) and screens override one of them: every name of a step hands
 * on to the next one of its group, in a ring, so whichever name a screen overrides is the one
 * that runs. hops counts the steps taken in a group so that a ring stops after one round.
 */
public abstract class Screen implements AnimationEventListener {
    public int id;
    public String screenName;
    public GameView view;
    public GameView gameView;
    public TargetSelector buttonSelector;

    private static final int RENDER = 0, BACKGROUND = 1, OVERLAY = 2, GUI = 3, UPDATE = 4, PREPARE = 5, SHOW = 6,
            LEAVE = 7, DOWN = 8, UP = 9, DRAG = 10, KEY_DOWN = 11, KEY_UP = 12, BACK = 13, COMPLETE = 14,
            EVENT = 15, PAUSE = 16, RESUME = 17, COMMAND = 18;
    private final int[] hops = new int[19];

    public Screen(int id, GameView view, String screenName) {
        this.id = id;
        this.view = view;
        this.gameView = view;
        this.screenName = screenName;
    }

    /** Without a name, the id is used as text. For example, id 5 gives "5". */
    public Screen(int id, GameView view) {
        this(id, view, "" + id);
    }

    /** True while the ring of group g, with n names, has a step left; takes the step. */
    private boolean hop(int g, int n) {
        if (hops[g] >= n - 1) return false;
        hops[g]++;
        return true;
    }

    private void back(int g) {
        hops[g]--;
    }

    // drawing
    public void render(PolygonSpriteBatch batch) { if (hop(RENDER, 3)) { paint(batch); back(RENDER); } }
    public void paint(PolygonSpriteBatch batch) { if (hop(RENDER, 3)) { renderBatch(batch); back(RENDER); } }
    public void renderBatch(PolygonSpriteBatch batch) { if (hop(RENDER, 3)) { render(batch); back(RENDER); } }

    public boolean shouldPaintBackground() { return true; }
    public boolean hasBackground() { return shouldPaintBackground(); }
    public boolean shouldShadeBackground() { return shouldPaintBackground(); }
    /** Popups over the live-event panel say true: their backdrop dims the screens below them. */
    public boolean hasBackdrop() { return false; }

    public void paintBackground(PolygonSpriteBatch batch) { if (hop(BACKGROUND, 3)) { renderBackground(batch); back(BACKGROUND); } }
    public void renderBackground(PolygonSpriteBatch batch) { if (hop(BACKGROUND, 3)) { renderBackgroundShade(batch); back(BACKGROUND); } }
    public void renderBackgroundShade(PolygonSpriteBatch batch) { if (hop(BACKGROUND, 3)) { paintBackground(batch); back(BACKGROUND); } }

    /** The backdrop: black at alpha 210, reaching 500 past every edge. */
    public void renderBackdrop(PolygonSpriteBatch batch) {
        Bitmap.drawPixelRect(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
    }

    public void paintOverlay(PolygonSpriteBatch batch) { if (hop(OVERLAY, 2)) { renderOverlay(batch); back(OVERLAY); } }
    public void renderOverlay(PolygonSpriteBatch batch) { if (hop(OVERLAY, 2)) { paintOverlay(batch); back(OVERLAY); } }

    public void renderGui(PolygonSpriteBatch batch) { if (hop(GUI, 2)) { paintGUI(batch); back(GUI); } }
    public void paintGUI(PolygonSpriteBatch batch) { if (hop(GUI, 2)) { renderGui(batch); back(GUI); } }

    // frame
    public void update() { if (hop(UPDATE, 2)) { onFrameUpdate(); back(UPDATE); } }
    public void onFrameUpdate() { if (hop(UPDATE, 2)) { update(); back(UPDATE); } }

    // life cycle: prepared, shown, left (popped, exited or hidden)
    public void load() { if (hop(PREPARE, 3)) { init(); back(PREPARE); } }
    public void init() { if (hop(PREPARE, 3)) { initialize(); back(PREPARE); } }
    public void initialize() { if (hop(PREPARE, 3)) { load(); back(PREPARE); } }

    public void show() { if (hop(SHOW, 3)) { onShow(); back(SHOW); } }
    public void onShow() { if (hop(SHOW, 3)) { onEnter(); back(SHOW); } }
    public void onEnter() { if (hop(SHOW, 3)) { show(); back(SHOW); } }

    /** Called when the screen becomes the top of its view's stack again. */
    public void activate() {
    }

    public void deactivate() { if (hop(LEAVE, 4)) { onExit(); back(LEAVE); } }
    public void onExit() { if (hop(LEAVE, 4)) { onHide(); back(LEAVE); } }
    public void onHide() { if (hop(LEAVE, 4)) { hide(); back(LEAVE); } }
    public void hide() { if (hop(LEAVE, 4)) { deactivate(); back(LEAVE); } }

    public void pause() { if (hop(PAUSE, 2)) { onPause(); back(PAUSE); } }
    public void onPause() { if (hop(PAUSE, 2)) { pause(); back(PAUSE); } }
    public void resume() { if (hop(RESUME, 2)) { onResume(); back(RESUME); } }
    public void onResume() { if (hop(RESUME, 2)) { resume(); back(RESUME); } }

    /** Frees what the screen holds. */
    public void deallocate() {
    }

    public void onDispose() {
    }

    // input: pointer first, then x and y
    public void pointerPressed(int pointer, int x, int y) { if (hop(DOWN, 2)) { onTouchDown(pointer, x, y); back(DOWN); } }
    public void onTouchDown(int pointer, int x, int y) { if (hop(DOWN, 2)) { pointerPressed(pointer, x, y); back(DOWN); } }
    public void pointerReleased(int pointer, int x, int y) { if (hop(UP, 2)) { onTouchUp(pointer, x, y); back(UP); } }
    public void onTouchUp(int pointer, int x, int y) { if (hop(UP, 2)) { pointerReleased(pointer, x, y); back(UP); } }
    public void pointerDragged(int pointer, int x, int y) { if (hop(DRAG, 3)) { onTouchDragged(pointer, x, y); back(DRAG); } }
    public void onTouchDragged(int pointer, int x, int y) { if (hop(DRAG, 3)) { onPointerDragged(pointer, x, y); back(DRAG); } }
    public void onPointerDragged(int pointer, int x, int y) { if (hop(DRAG, 3)) { pointerDragged(pointer, x, y); back(DRAG); } }

    public void onPointerMoved(int x, int y) {
    }

    public void keyPressed(int keyCode) { if (hop(KEY_DOWN, 2)) { onKeyPressed(keyCode); back(KEY_DOWN); } }
    public void onKeyPressed(int keyCode) { if (hop(KEY_DOWN, 2)) { keyPressed(keyCode); back(KEY_DOWN); } }
    public void keyReleased(int keyCode) { if (hop(KEY_UP, 2)) { onKeyReleased(keyCode); back(KEY_UP); } }
    public void onKeyReleased(int keyCode) { if (hop(KEY_UP, 2)) { keyReleased(keyCode); back(KEY_UP); } }

    public void onKeyEvent(int keyCode, int action, int source) {
    }

    public void onBackPressed() { if (hop(BACK, 3)) { onBack(); back(BACK); } }
    public void onBack() { if (hop(BACK, 3)) { backKeyPressed(); back(BACK); } }
    public void backKeyPressed() { if (hop(BACK, 3)) { onBackPressed(); back(BACK); } }

    // messages from the platform and the game
    // the same call under the names the screens use for it: a command or result with its data
    public void onExternalCommand(int command, int data, String[] args) { if (hop(COMMAND, 6)) { onCommand(command, data, args); back(COMMAND); } }
    public void onCommand(int command, int data, String[] args) { if (hop(COMMAND, 6)) { onResult(command, data, args); back(COMMAND); } }
    public void onResult(int command, int data, String[] args) { if (hop(COMMAND, 6)) { onDialogResult(command, data, args); back(COMMAND); } }
    public void onDialogResult(int command, int data, String[] args) { if (hop(COMMAND, 6)) { onActivityResult(command, data, args); back(COMMAND); } }
    public void onActivityResult(int command, int data, String[] args) { if (hop(COMMAND, 6)) { onDataEvent(command, data, args); back(COMMAND); } }
    public void onDataEvent(int command, int data, String[] args) { if (hop(COMMAND, 6)) { onExternalCommand(command, data, args); back(COMMAND); } }

    public void onButtonClicked(int buttonId) {
    }

    public void onNotification(String data) {
    }

    public void onMessage(String message) {
    }

    public void onEventStarted(String eventName) {
    }

    public void onEventEnded(String eventName) {
    }

    public void onFocusChanged(int gainFocus) {
    }

    public void onVisibilityChanged(int visibility) {
    }

    // spine callbacks of the skeletons the screen listens to
    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
        onAnimationEvent(animationId, time, eventName);
        onAnimationEvent(animationId);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        onAnimationComplete(animationId);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {
    }

    /** An animation event by id alone, for screens that do not need its time and name. */
    public void onAnimationEvent(int animationId) {
    }

    public void onAnimationEvent(int animationId, float time, String eventName) { if (hop(EVENT, 2)) { animationEvent(animationId, time, eventName); back(EVENT); } }
    public void animationEvent(int animationId, float time, String eventName) { if (hop(EVENT, 2)) { onAnimationEvent(animationId, time, eventName); back(EVENT); } }

    public void onAnimationComplete(int animationId) { if (hop(COMPLETE, 4)) { animationStateComplete(animationId); back(COMPLETE); } }
    public void animationStateComplete(int animationId) { if (hop(COMPLETE, 4)) { animationComplete(animationId); back(COMPLETE); } }
    public void animationComplete(int animationId) { if (hop(COMPLETE, 4)) { onAnimationEnd(animationId); back(COMPLETE); } }
    public void onAnimationEnd(int animationId) { if (hop(COMPLETE, 4)) { onAnimationComplete(animationId); back(COMPLETE); } }

    /** Dims everything behind a popup: black at alpha 210, 500 past every edge. */
    public void paintDarkOverlay(PolygonSpriteBatch batch) {
        Bitmap.drawPixelAt(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
    }

    // asked by a screen holder (LiveEventPanel) about the top screen: ready to leave / done with its step
    public boolean isReady() { return false; }
    public boolean isDone() { return false; }

    /** A tap passed on by a screen holder; its twin hands it to the drag handler. */
    /** A tap handed on by the live-event panel: the screens take it as a touch released. */
    public void handleTouch(int type, int x, int y) { pointerReleased(type, x, y); }

    /** Called on the screen below when the one above it is popped. */
    public void onReturn() { activate(); }

    /** Called when the screen is pushed: reports the screen view. */
    public void onActivate() {
        if (view != null) view.trackViewAnalytics(view.viewName, screenName);
    }

    @Override
    public String toString() {
        return screenName;
    }
}
