/*
 * Hit-tests and outlines the map's decoration polygons using their parallax-shifted bounds.
 * onTouchDown turns the tap into world coordinates and stores the hit polygon in selected. render
 * reads selected to highlight and label it, and deallocate clears it.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.platform.Bitmap;

/**
 * The "Decorator" debug panel: outlines every decoration polygon of the map where it is drawn
 * (its bounds moved by its parallax), and a tap on one names it with its draw order and parallax
 * factor.
 */
public class DebugDecorator extends DebugView {
    public static DebugDecorator instance;
    public DecorationPolygon selected;

    public static DebugDecorator getInstance() {
        if (instance == null) {
            instance = new DebugDecorator();
        }
        return instance;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Cleared first, so a tap on empty space deselects.
        selected = null;
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.entities == null) {
            return;
        }
        float worldX = Debug.screenToWorldX(x);
        float worldY = Debug.screenToWorldY(y);
        // Scans from the end, so where bounds overlap, the decoration latest in map.entities is
        // picked.
        for (int i = map.entities.size() - 1; i >= 0; i--) {
            GameEntity e = (GameEntity) map.entities.get(i);
            // Bounds are inclusive on all four edges.
            if (e instanceof DecorationPolygon
                    && worldX >= e.getLeftWithParallax() && worldX <= e.getRightWithParallax()
                    && worldY >= e.getTopWithParallax() && worldY <= e.getBottomWithParallax()) {
                selected = (DecorationPolygon) e;
                Debug.log("Decorator: " + e.name + " drawOrder " + e.drawOrder + " parallax " + selected.parallaxFactor);
                return;
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.entities == null) {
            return;
        }
        float zoom = GameManager.screen.getZoom();
        for (int i = 0; i < map.entities.size(); i++) {
            GameEntity e = (GameEntity) map.entities.get(i);
            if (!(e instanceof DecorationPolygon)) {
                continue;
            }
            // World bounds become screen pixels by offsetting from the world point under the
            // screen origin and scaling by zoom: left 150, origin 100 and zoom 2 give 100.
            int left = (int) ((e.getLeftWithParallax() - Debug.screenToWorldX(0)) * zoom);
            int top = (int) ((e.getTopWithParallax() - Debug.screenToWorldY(0)) * zoom);
            int width = (int) ((e.getRightWithParallax() - e.getLeftWithParallax()) * zoom);
            int height = (int) ((e.getBottomWithParallax() - e.getTopWithParallax()) * zoom);
            boolean isSelected = e == selected;
            // The selected outline gets full green, turning it white, and 3 rather than 1 as the
            // last argument.
            Bitmap.drawRect(gl, left, top, width, height, 255, isSelected ? 255 : 0, 255, 255, isSelected ? 3 : 1);
            if (isSelected) {
                // The label is placed at the box's top minus 20.
                Bitmap.drawString(gl, e.name + "  drawOrder " + e.drawOrder + "  parallax " + selected.parallaxFactor, left, top - 20, 255, 255, 255, 255);
            }
        }
    }

    @Override
    public void deallocate() {
        // Called by DebugView.onDispose; drops the selection.
        selected = null;
    }
}
