/*
 * Waits on a short timer, then fades the screen to black and switches to view 506. onShow starts a
 * Timer of 2 with fading off, so at first nothing but the polygon map from renderGui is drawn.
 * When the timer reports finished it is stopped and fading starts from alpha 0. On each later
 * update where it does not report finished, alpha climbs by 2 up to 255, and the update that finds
 * 255 changes the view.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen {
    public Timer fadeTimer;
    public int alpha;
    public boolean fading;

    protected ScreenFadeOut() {
        super(0,null);
    }



    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Nothing is drawn before the timer ends, leaving the view below fully visible.
        if (fading ) {

            Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        }
    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void update() {
        updateFade();
    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] args) {

    }

    public final void updateFade() {
        if (fadeTimer.hasFinished()) {
            fadeTimer.stop();
            fading = true;
            // Resets the ramp to 0 on each update where the timer reports finished.
            alpha = 0;
        } else {
            if (fading) {
                if (alpha == 255 ) {
                    Game.changeViewTo(506);
                    return;
                }
                // From 0, steps of 2 reach 254 after 127 updates; the next step gives 256, which
                // is clamped to 255, and the following update changes the view.
                alpha+=2;
                if (alpha > 255)
                {
                    alpha = 255;
                }

            }
        }
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onButtonClicked(int buttonId) {

    }

    @Override
    public void onShow() {
        fadeTimer =null;
        fading =false;

        fadeTimer = new Timer(2);
        fadeTimer.start();

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void onKeyReleased(int keyCode) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderGui( PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }
}
