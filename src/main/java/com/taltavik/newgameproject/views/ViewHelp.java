/*
 * A view registered under type 504 that draws nothing and handles no input except pointer release.
 * Every other callback is empty, so touches, keys, notifications and frame updates do nothing
 * here; releasing the pointer switches the game to view 505.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;

/**
 * Help view (id 504). It holds no content of its own: a tap goes back to the level select.
 */
public class ViewHelp extends GameView {

    public ViewHelp() {
        super("ViewHelp");
        // The id is set after the super call.
        viewType = 504;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onKeyEvent(int id, int keyCode, int action) {
    }

    @Override
    public void onTouchDown(int x, int y, int pointerid) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointerid) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onFrameUpdate() {
    }

    @Override
    public void onNotification(int notificationID, String data) {
    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onPointerDown(int x, int y) {
    }

    /**
     * Only the release acts, so a press alone, or a drag, leaves the view showing.
     */
    @Override
    public void onPointerUp(int x, int y) {
        Game.changeViewTo(505);
    }

    @Override
    public void onPointerDragged(int x, int y) {
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float version) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }
}
