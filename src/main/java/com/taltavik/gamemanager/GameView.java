/*
 * Serves as the base for a screen-level view: it tracks overlay screens, sub-views and a pending
 * view change, and runs the per-frame housekeeping. Input, drawing and freeing arrive under
 * several names that forward to one another, so a subclass may override any one of them, and hop
 * limits each forwarding ring to one pass. endFrame updates sound, shop items, the debug display,
 * the view's own onFrameUpdate and music, then performs any view change requested through
 * setPendingScreenId. setScreen only records a requested screen, while popScreen and
 * getCurrentScreen work on screenStack.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class GameView implements GameViewInterface {
    public int viewType;
    public String viewName;

    public ArrayList subGameViews = new ArrayList();
    public boolean clearingSubViews = false;
    /**
     * Ring of three: onTouchDown, pointerPressed, onPointerPressed. Whichever is called first
     * forwards to the next, that one forwards once more, and the third one reached stops.
     */
    public void onTouchDown(int x, int y, int pointerid) { if (hop(DOWN, 3)) { pointerPressed(x, y, pointerid); hops[DOWN]--; } }

    public void onTouchUp(int x, int y, int pointerid) { if (hop(UP, 3)) { pointerReleased(x, y, pointerid); hops[UP]--; } }

    public abstract void render(PolygonSpriteBatch spriteBatch);

    // render for GUI
    public void renderGui(PolygonSpriteBatch spriteBatch){

    }

    abstract public void onFrameUpdate();

    abstract public void onShow();

    abstract public void onHide();

    /**
     * FREE ring: onDispose, deallocate, dispose, then back to onDispose, stopped after one round
     * by hop.
     */
    public void onDispose() { if (hop(FREE, 3)) { deallocate(); hops[FREE]--; } }

    abstract public void onNotification(int notificationID, String data);

    public void onKeyEvent (int id, int keyCode, int action){};

    public abstract void onExternalCommand(final int command, final int data, final String[] aData);

    /**
     * Two-name ring with paintOverlay: renderOverlay forwards once, and paintOverlay finds the
     * counter at its limit and returns, so neither loops.
     */
    public void renderOverlay(PolygonSpriteBatch spriteBatch, float dt) { if (hop(OVERLAY, 2)) { paintOverlay(spriteBatch, dt); hops[OVERLAY]--; } }

    public void deallocate() { if (hop(FREE, 3)) { dispose(); hops[FREE]--; } }

    public static void reset() {
    }

    public void onBackPressed() {

    }

    public void render3D(ModelBatch batch){

    }

    // The names GameManager drives a view by, each handing on to the step above. Keys use the
    // Android actions: 0 down, 1 up.
    public void update() {
        // update ends the frame directly; endFrame is final, so every view keeps its ordering.
        endFrame();
    }

    public void paint(PolygonSpriteBatch spriteBatch, float dt) {
        renderOverlay(spriteBatch, dt);
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        render(spriteBatch);
    }

    public void paint3D(ModelBatch batch) {
        render3D(batch);
    }

    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // The GUI pass draws the normal render output first, then the GUI layer over it.
        render(spriteBatch);
        renderGui(spriteBatch);
    }

    public void pointerPressed(int x, int y, int pointer) { if (hop(DOWN, 3)) { onPointerPressed(x, y, pointer); hops[DOWN]--; } }
    public void onPointerPressed(int pointer, int x, int y) { if (hop(DOWN, 3)) { onTouchDown(pointer, x, y); hops[DOWN]--; } }
    public void pointerReleased(int x, int y, int pointer) { if (hop(UP, 3)) { onPointerReleased(x, y, pointer); hops[UP]--; } }
    public void onPointerReleased(int pointer, int x, int y) { if (hop(UP, 3)) { onTouchUp(pointer, x, y); hops[UP]--; } }
    public void paintOverlay(PolygonSpriteBatch spriteBatch, float dt) { if (hop(OVERLAY, 2)) { renderOverlay(spriteBatch, dt); hops[OVERLAY]--; } }

    /** A screen asked for by the game; it is shown like setScreen. */
    public void requestScreen(Screen screen) {
        setScreen(screen);
    }

    public void pointerDragged(int x, int y, int pointer) {
        // GameManager hands on (pointer, x, y) in these three places.
        onPointerDragged(y, pointer);
    }

    public void onHover(int x, int y) {
        onPointerMoved(x, y);
    }

    public void onKeyDown(int keyCode, int unicode) {
        keyPressed(keyCode, unicode);
    }

    public void onKeyUp(int keyCode, int unicode) {
        keyReleased(keyCode, unicode);
    }

    public void keyPressed(int keyCode, int unicode) {
        onKeyEvent(0, keyCode, 0);
    }

    public void keyReleased(int keyCode, int unicode) {
        onKeyEvent(0, keyCode, 1);
    }

    public void onBack() {
        onBackPressed();
    }

    public void onBackKey(int keyCode, String message) {
        onBack();
    }

    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        // Maps the result onto the external-command hook: request code as command, result code as
        // data.
        onExternalCommand(requestCode, resultCode, data);
    }

    public void onControllerConnected() {
    }

    public void onSwipe(int type, int angle) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void dispose() { if (hop(FREE, 3)) { onDispose(); hops[FREE]--; } }

    /**
     * Touch, overlay and freeing are called and overridden under several names; each name hands
     * on to the next of its group, in a ring, so the one a view overrides runs. hops counts the
     * steps taken so that a ring stops after one round.
     */
    private static final int DOWN = 0, UP = 1, OVERLAY = 2, FREE = 3;
    /**
     * One counter per group for this instance. Each forwarder increments it before passing on and
     * decrements it after, so the counter is back at 0 once a call has unwound.
     */
    private final int[] hops = new int[4];

    private boolean hop(int group, int names) {
        // With names = 3, counts 0 and 1 pass and 2 stops. The call that enters the ring and the
        // next one both forward; the third returns without forwarding.
        if (hops[group] >= names - 1) return false;
        hops[group]++;
        return true;
    }

    public void showScreen(Screen screen) {
        setScreen(screen);
    }

    public void closeScreen() {
        popScreen();
    }

    public boolean screenChanged = false;
    public ArrayList screenStack;
    public Screen currentScreen; //The screen that is selected to be shown
    public boolean exitRequested = false;

    /**
     * -999 means no view change is pending.
     */
    public int pendingScreenId = -999;

    public GameView(String viewName) {
        this.viewName = viewName;
        // Building a view makes it Game.currentView at once, before the subclass constructor body
        // runs.
        Game.currentView = this;

        // An empty name skips analytics.
        if(!viewName.equals("")) {
            //Track analytics here
            trackViewAnalytics(viewName, "NA");
        }
    }

    public int getStateCode() {
        return -1;
    }

    public int getDefaultStateCode() {
        return -1;
    }

    public void onPointerDown(int pointerX, int pointerY) {

    }

    public void onPointerUp(int pointerX, int pointerY) {

    }

    public void onPointerDragged(int pointerX, int pointerY) {

    }

    public void onPointerMoved(int pointerX, int pointerY) {

    }

    public void onGameStart() {

    }

    public void onEventStarted(String eventName) {

    }

    public void onEventEnded(String eventName) {

    }

    public void requestExit() {
        exitRequested = true;
    }

    public void setScreen(Screen iss) {
        if (currentScreen != null) {
            if (currentScreen == iss) //Or the screen exists in screenStack already dont add it again
            {
                return;
            }

            // Both duplicate checks apply only once a screen is set; with currentScreen null, any
            // screen is accepted. screenStack must exist when they run.
            if (screenStack.contains(iss)) {
                return;
            }
        }

        // Only records the request: screenChanged is raised, and the screen is not pushed onto
        // screenStack here.
        screenChanged = true;
        currentScreen = iss;
    }

    public Screen getCurrentScreen() {
        // Reads the top of screenStack, which can differ from the currentScreen field that
        // setScreen sets.
        if (screenStack.size() > 0) {
            return (Screen) screenStack.peekLast();
        } else {
            return null;
        }
    }

    public void setPendingScreenId(int pendingScreenId) {
        this.pendingScreenId = pendingScreenId;
    }

    public final void endFrame() {
        Sound.update();
        ItemBuilder.update();

        if(Debug.topLevelDebug) {
            DebugScreenDisplay.getInstance().update();
        }
        // The view's own update runs after sound, shop items and the debug display, and before
        // music.
        onFrameUpdate();

        MusicManager.update();

        if (pendingScreenId != -999) {
            // The view change comes last so this view finishes its frame first. The id is reset
            // afterwards, so each request switches views once.
            Game.changeViewTo(pendingScreenId);
            pendingScreenId = -999;
        }
    }

    public void trackViewAnalytics(String viewName, String screenName) {
        // Any exception is printed and swallowed, so an analytics failure cannot abort the
        // constructor.
        try {
            DictionaryKeyValue<String, Object> analyticsData = new DictionaryKeyValue<>();
            analyticsData.put("ViewName", viewName);
            analyticsData.put("ScreenName", screenName);
            analyticsData.put("currency", "" + ScoreManager.getTotalCoins());

            AnalyticsManager.logEvent("GameView", analyticsData, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSubGameView(final GuiSubGameView subGameView) {
        subGameViews.add(subGameView);
    }

    public void removeSubGameView(final GuiSubGameView subGameViewInterface) {
        subGameViews.remove(subGameViewInterface);
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void clearSubViews() {
        //step 1: check if the subviews is already cleared.
        if(clearingSubViews) return;

        //step 2:  set clearing to true.So that the function is not called again.
        clearingSubViews = true;

        //step 3:  clear all the subviews.
        if (subGameViews != null) {
            subGameViews.clear();
        }

        //step 4:  again set clearing to false, so when game is returns again we can clear it's subviews again.
        clearingSubViews = false;
    }

    public boolean isScreenActive(final Screen screen) {
        // A screen is active when it is on the stack, or when setScreen requested it and
        // screenChanged is still set.
        if (screenStack.contains(screen)) return true;
        if (screenChanged && screen == currentScreen) return true;
        return false;
    }

    public ArrayList getSubViews() {
        return subGameViews;
    }

    public int getViewId() {
        return viewType;
    }

    private static final ArrayList NO_SCREENS = new ArrayList();

    /**
     * The screens shown over this view, the top one last; none for a view without screens.
     */
    public ArrayList getOverlayStack() {
        // A view with no stack gets a shared empty list instead of null.
        return screenStack != null ? screenStack : NO_SCREENS;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }


    public void popScreen() {
        if (screenStack.size() == 0) {
            return;
        }
        Screen currentScreen = (Screen) screenStack.peekLast();
        // The top screen is deactivated, the one below it activated, then the top removed. Stack
        // [A, B] becomes [A], with B deactivated and A activated.
        currentScreen.deactivate();

        if (screenStack.size() > 1) {
            int currentScreenId = screenStack.indexOf(currentScreen);
            Screen previousScreen = ((Screen) screenStack.get(currentScreenId - 1)); //Tell the previous screen it is being used
            previousScreen.activate();
        }
        screenStack.removeLast();
        // currentScreen follows the new top only if it pointed at the popped screen, and it
        // becomes null when the stack empties.
        if (this.currentScreen == currentScreen) {
            this.currentScreen = screenStack.size() > 0 ? (Screen) screenStack.peekLast() : null;
        }
    }
}
