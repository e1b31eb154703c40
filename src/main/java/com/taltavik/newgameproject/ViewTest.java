/*
 * A test view that covers the screen in yellow in its overlay and switches to level id 500 on a
 * touch. All its other handlers are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

class ViewTest extends GameView{


    /**
     * Unlike ViewEmpty, this constructor does not set viewType, so the view keeps whatever value
     * the superclass assigns.
     */
    public ViewTest(){
        super("ViewTest");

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
        // Only pointer ids below 70 cause the switch, e.g. id 0 switches and id 70 does not; x and
        // y play no part.
        if (pointerid<70)
            Game.setCurrentLevelId(500);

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
    public void onPointerDown(int pointerX, int pointerY) {

    }

    @Override
    public void onPointerUp(int pointerX, int pointerY) {

    }

    @Override
    public void onPointerDragged(int pointerX, int pointerY) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g, float scale) {

        // The rectangle spans 0,0 to screenWidth by screenHeight in opaque yellow (RGBA 255, 255, 0,
        // 255).
        Bitmap.drawPixelRectInt(g, 0,0, GameManager.screenWidth, GameManager.screenHeight,255,255,0,255);


    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }
}
