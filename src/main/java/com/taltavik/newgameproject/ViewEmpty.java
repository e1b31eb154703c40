/*
 * An empty placeholder view of type 560 with one behaviour: it jumps to level id 500 when the
 * pointer-up handler receives an x of 150. Key presses reach the same check, because keyPressed
 * passes the key code in as x.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

public class ViewEmpty extends GameView{


    public ViewEmpty(){
        super("ViewEmpty");
        viewType = 560; // type for this view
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

    /** A key pressed reaches the key handling written under onPointerUp. */
    @Override
    public void keyPressed(int keyCode, int unicode) {
        // The key code goes in as x, so key code 150 triggers the level switch; unicode arrives as
        // y, which onPointerUp ignores.
        onPointerUp(keyCode, unicode);
    }

    @Override
    public void onPointerUp(int x, int y) {



        if (x == 150) {

            // Selects the level just below the highest selectable one before switching to id 500,
            // e.g. a maximum of 10 selects 9.
            LevelInfo.selectLevel(LevelInfo.getMaxSelectableLevel()-1);

            Game.setCurrentLevelId(500);
        }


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
