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
        viewType = 504;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onKeyEvent(int i, int i1, int i2) {
    }

    @Override
    public void onTouchDown(int i, int i1, int i2) {
    }

    @Override
    public void onTouchUp(int i, int i1, int i2) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onFrameUpdate() {
    }

    @Override
    public void onNotification(int i, String s) {
    }

    @Override
    public void onExternalCommand(int i, int i1, String[] strings) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onPointerDown(int x, int y) {
    }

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
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float v) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }
}
