package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.Bitmap;

/**
 * The "Entity Selector" debug panel: a tap selects the map entity under it (the last one in the
 * map's list whose bounds hold the tapped world point, so the one drawn on top) and the panel
 * outlines it and shows its name, type, id, position and HP. A tap on empty ground clears it.
 */
public class DebugEntitySelector extends DebugView {
    public static DebugEntitySelector instance;
    public GameEntity selected;

    public static DebugEntitySelector getInstance() {
        if (instance == null) {
            instance = new DebugEntitySelector();
        }
        return instance;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        selected = null;
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.entities == null) {
            return;
        }
        float worldX = Debug.screenToWorldX(x);
        float worldY = Debug.screenToWorldY(y);
        for (int i = map.entities.size() - 1; i >= 0; i--) {
            GameEntity e = (GameEntity) map.entities.get(i);
            if (worldX >= e.left && worldX <= e.right && worldY >= e.top && worldY <= e.bottom) {
                selected = e;
                Debug.log("Entity Selector: " + e.name + " (" + e.ID + ")");
                return;
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        if (selected == null) {
            return;
        }
        float zoom = GameManager.screen.getZoom();
        int left = (int) ((selected.left - Debug.screenToWorldX(0)) * zoom);
        int top = (int) ((selected.top - Debug.screenToWorldY(0)) * zoom);
        int width = (int) ((selected.right - selected.left) * zoom);
        int height = (int) ((selected.bottom - selected.top) * zoom);
        Bitmap.drawRect(gl, left, top, width, height, 0, 255, 0, 255, 2);
        Bitmap.drawString(gl, selected.name + "  type " + selected.type + "  id " + selected.ID, left, top - 40, 0, 255, 0, 255);
        Bitmap.drawString(gl, "pos " + (int) selected.position.x + ", " + (int) selected.position.y + "  hp " + selected.currentHP + "/" + selected.maxHP, left, top - 20, 0, 255, 0, 255);
    }

    @Override
    public void deallocate() {
        selected = null;
    }
}
