/*
 * A view that draws and updates nothing and ignores touch, hover, back and command input. Its one
 * behaviour is on key release: key code 150 selects the level one below
 * LevelManager.getMaxSelectableLevel() and then applies view id 500. The constructor sets its own
 * screenId to 560.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.ScreenManager;

public class EmptyView extends ScreenManager {
    public EmptyView() {
        super("ViewEmpty");
        screenId = 560;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void update2() {
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float alpha) {
    }

    @Override
    public void paint3D(ModelBatch batch) {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void unload() {

    }

    @Override
    public void onKeyUp(int key, int unicode) {
        if (key == 150) {
            // With a maximum selectable level of 5, level 4 is selected before the view changes.
            int levelToSelect = LevelManager.getMaxSelectableLevel() - 1;
            LevelManager.selectLevel(levelToSelect);
            GameConfig.applyViewId(500);
        }

    }

    @Override
    public void onKeyDown(int key, int unicode) {
    }

    @Override
    public void onTouchDown(int x, int y, int index) {
    }

    @Override
    public void onTouchUp(int x, int y, int index) {

    }

    @Override
    public void onTouchDrag(int x, int y, int index) {

    }

    @Override
    public void onBackKey(int key, String value) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onHover(int x, int y) {
    }

    @Override
    public void onCommand(int nodeId, int commandId, String[] commandParams) {
    }
}
