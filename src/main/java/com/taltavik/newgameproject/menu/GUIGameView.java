package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.ArrayList;

/**
 * A view built around one GUI screen, with sub views (dialogs) opened over it. The subclass
 * makes the screen in createScreen and sets the view up in initializeView; both run when the
 * view is shown.
 */
public abstract class GUIGameView extends GameView {
    public int viewId;
    public Screen screen;
    public ArrayList subViews;

    public GUIGameView(int viewId) {
        super("" + viewId);
        this.viewId = viewId;
        this.viewType = viewId;
        this.subViews = subGameViews;
    }

    public void createScreen() {
    }

    public void initializeView() {
        if (screen == null) createScreen();
    }

    public void onViewExit() {
    }

    /** Frees the screen; the view can be shown again and builds a new one. */
    public void releaseAssets() {
        if (screen != null) screen.deallocate();
        screen = null;
    }

    /** The adjust-controls screen over this view is done: it is taken off the stack. */
    public void closeAdjustControls() {
        popScreen();
    }

    public void onSubViewClosed(GuiSubGameView subGameView) {
        removeSubGameView(subGameView);
    }

    public void onDialogResult(int requestCode, int result, String[] data) {
    }

    public void onBackKey() {
    }

    public void onPause() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        if (screen != null) screen.paint(spriteBatch);
    }

    @Override
    public void onFrameUpdate() {
        if (screen != null) screen.onFrameUpdate();
    }

    @Override
    public void onShow() {
        initializeView();
    }

    @Override
    public void onHide() {
        onViewExit();
    }

    @Override
    public void onNotification(int notificationID, String data) {
        if (screen != null) screen.onNotification(data);
    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {
        onDialogResult(command, data, aData);
    }

    @Override
    public void onBackPressed() {
        onBackKey();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void deallocate() {
        releaseAssets();
        super.deallocate();
    }
}
