/*
 * Shows a black full-screen overlay with centered white text while game time is paused. On show
 * the overlay is opaque, a Timer of 9 starts and Game.timeScale drops to 0, and while the timer
 * runs the text alpha rises by 3 per update. Once the timer reports finished it is stopped and
 * timerDone is set. On later updates where it does not report finished, the overlay and text fade
 * out by 2 per update until alpha hits 0. The screen then closes itself, and onHide restores
 * timeScale to 1.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

public class ScreenFadeIn extends Screen {
     public String[] lines;
     public GameFont textFont;
     public int alpha;
     public int textAlpha;
     public boolean timerDone;
     public Timer fadeTimer;

    protected ScreenFadeIn() {
        super(0,null);
    }



    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        drawLines(polygonSpriteBatch);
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


    public final void drawLines(PolygonSpriteBatch polygonSpriteBatch) {
        float x = GameManager.screenWidth/2;
        float y = GameManager.screenHeight*0.4f;

        for (int i=0; i < lines.length; i++) {
            // Each line is centered horizontally on its own measured width.
            float lineX = x - textFont.getWidth(lines[i]) /2;
            float lineY = y - textFont.getHeight()/2;
            textFont.drawColored(lines[i], polygonSpriteBatch, lineX, lineY,255,255,255,textAlpha, 1);
            // Steps down by the font height plus a 20-pixel gap for each line.
            y += textFont.getHeight() +20;
        }

    }

    public final void updateFade() {
        // When hasFinished reports true the timer is stopped and timerDone is set; the fade-out
        // branch runs only on an update where it then reports false.
        if (fadeTimer.hasFinished()) {
            fadeTimer.stop();
            timerDone = true;
        } else {
            if (timerDone) {
            if (alpha == 0 ) {
                ControllerManager.closeScreen();
                return;
            }
            // From 255, steps of 2 reach 1 after 127 updates; the next step gives -1, which is
            // clamped to 0, and the update after that closes the screen.
            alpha-=2;
            if (alpha <0)
            {
                alpha = 0;

            }
            // The text follows the overlay's alpha during the fade-out.
            textAlpha = alpha;
        }


        }
        //text
        if (fadeTimer.isRunning()) {
            // From 0 the text reaches full opacity after 85 updates (85 × 3 = 255).
            textAlpha = textAlpha + 3;
            if (textAlpha > 255) {
                textAlpha = 255;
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
        timerDone = false;
        alpha = 255;
        fadeTimer = new Timer(9);
        fadeTimer.start();
        // Pauses game time for as long as the screen is shown; onHide sets it back to 1.
        Game.timeScale = 0;

    }

    @Override
    public void onHide() {
        Game.timeScale = 1;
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

    }
}
