/*
 * A test view that does nothing but vibrate the device when one of two keys is pressed. Every
 * other input, lifecycle and drawing callback is empty or forwards to an empty one, so the view
 * draws and updates nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;

class ViewVibrateTest extends GameView {

    ViewVibrateTest() {
        super("ViewVibrateTest");
    }

    @Override
    public void keyPressed(int input, int type) {
        // test keys: one long weak vibration, one short strong vibration
        if (input == 109) {
            // Any other key is ignored, and only presses act, as the release and repeat handlers
            // are empty.
            PlatformService.vibrate(0.2f, 0.2f, 5000);
        } else if (input == 108) {
            PlatformService.vibrate(0.9f, 0.9f, 200);
        }
    }

    @Override
    public void keyReleased(int x, int y) {

    }

    public void keyRepeated(int x, int y) {

    }

    @Override
    public void onNotification(int notificationID, String data) {

    }

    @Override
    public void resume() {

    }

    /**
     * alpha is ignored and nothing is drawn.
     */
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onExternalCommand(int eventType, int eventID, String[] information) {
    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {

    }

    @Override
    public void pointerDragged(int x, int y, int type) {
    }

    @Override
    public void pointerReleased(int x, int y, int type) {
    }

    @Override
    public void pointerPressed(int x, int y, int type) {
    }

    // The view steps of GameView hand on to the ones above.
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        paint(polygonSpriteBatch);
    }

    @Override
    public void onFrameUpdate() {
        update();
    }

    @Override
    public void onShow() {
    }
}
