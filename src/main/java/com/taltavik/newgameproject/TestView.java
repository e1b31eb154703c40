/*
 * A diagnostic view whose only drawing fills the whole screen with opaque yellow in paint. Its
 * only input handling switches to view id 500 when a touch is released. All other callbacks,
 * including update and render, do nothing, and it does not set screenId itself.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.platform.Bitmap;

public class TestView extends ScreenManager {

    public TestView() {
        super("ViewTest");

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float alpha) {
        // Covers from (0,0) to screenWidth by screenHeight, in RGBA 255,255,0,255.
        Bitmap.drawPixelAt(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 255, 255, 0, 255);
    }

    @Override
    public void paint3D(ModelBatch batch) {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onKeyUp(int key, int unicode) {

    }

    @Override
    public void onKeyDown(int key, int unicode) {

    }

    @Override
    public void update2() {
    }

    @Override
    public void update() {
    }

    @Override
    public void onBackKey(int key, String value) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void unload() {

    }

    @Override
    public void onTouchDown(int x, int y, int index) {

    }

    @Override
    public void onTouchUp(int x, int y, int index) {
        // The test is on the pointer index, not the touch position, so every release by pointers 0
        // to 69 switches view wherever it lands.
        if (index < 70) {
            GameConfig.applyViewId(500);
        }
    }

    @Override
    public void onTouchDrag(int x, int y, int index) {

    }

    @Override
    public void onCommand(int nodeId, int commandId, String[] commandParams) {

    }

    @Override
    public void onHover(int x, int y) {

    }
}
