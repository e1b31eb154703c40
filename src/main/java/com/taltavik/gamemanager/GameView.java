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
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Base for top-level views. Constructing one makes it Game.currentView, even before it is shown.
 */
public abstract class GameView implements GameViewInterface {
    public int viewType;
    public String viewName;

    public ArrayList subGameViews = new ArrayList();
    public boolean clearingSubViews = false;
    public abstract void onTouchDown(int x, int y, int pointerid);

    public abstract void onTouchUp(int x, int y, int pointerid);

    public abstract void render(PolygonSpriteBatch spriteBatch);

    // render for GUI
    public void renderGui(PolygonSpriteBatch spriteBatch){

    }

    abstract public void onFrameUpdate();

    abstract public void onShow();

    abstract public void onHide();

    public abstract void onDispose();

    abstract public void onNotification(int notificationID, String data);

    public void onKeyEvent (int id, int keyCode, int action){};

    public abstract void onExternalCommand(final int command, final int data, final String[] aData);

    public abstract void renderOverlay(PolygonSpriteBatch spriteBatch, float version);

    public abstract void deallocate();

    public static void reset() {
    }

    public void onBackPressed() {

    }

    public void render3D(ModelBatch batch){

    }

    public boolean screenChanged = false;
    public ArrayList screenStack;
    public Screen currentScreen; //The screen that is selected to be shown
    public boolean exitRequested = false;

    public int pendingScreenId = -999;

    public GameView(String viewName) {
        this.viewName = viewName;
        Game.currentView = this;

        // An empty view name skips analytics.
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

    /**
     * A screen that is already current or already on the stack is ignored. That check runs only
     * once currentScreen is set, and it then needs screenStack to be non-null.
     */
    public void setScreen(Screen iss) {
        if (currentScreen != null) {
            if (currentScreen == iss) //Or the screen exists in screenStack already dont add it again
            {
                return;
            }

            if (screenStack.contains(iss)) {
                return;
            }
        }

        screenChanged = true;
        currentScreen = iss;
    }

    public Screen getCurrentScreen() {
        // Returns the top of the stack, which can differ from currentScreen until a pending screen
        // is pushed.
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
            DebugScreenDisplay.update();
        }
        onFrameUpdate();

        MusicManager.updateFade();

        // -999 means no view change is pending. The change waits until after onFrameUpdate and the
        // music fade, so the view never switches mid-update. The reset keeps it from repeating.
        if (pendingScreenId != -999) {
            Game.changeViewTo(pendingScreenId);
            pendingScreenId = -999;
        }
    }

    public void trackViewAnalytics(String viewName, String screenName) {
        // Analytics failures are printed and swallowed, so they cannot break view construction.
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
        if (screenStack.contains(screen)) return true;
        // A screen that has been set but not yet pushed still counts as active while screenChanged
        // is true.
        if (screenChanged && screen == currentScreen) return true;
        return false;
    }

    public ArrayList getSubViews() {
        return subGameViews;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }


    /**
     * The top screen is deactivated and the one below it activated before the top is removed. With
     * the stack [A, B], B is deactivated, A is activated, and then B is popped.
     */
    public void popScreen() {
        if (screenStack.size() == 0) {
            return;
        }
        Screen currentScreen = (Screen) screenStack.peekLast();
        currentScreen.deactivate();

        if (screenStack.size() > 1) {
            // indexOf finds the first occurrence, so the screen treated as previous assumes the
            // top screen appears only once in the stack.
            int currentScreenId = screenStack.indexOf(currentScreen);
            Screen previousScreen = ((Screen) screenStack.get(currentScreenId - 1)); //Tell the previous screen it is being used
            previousScreen.activate();
        }
        screenStack.removeLast();
    }
}
