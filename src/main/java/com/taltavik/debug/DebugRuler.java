package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * The "Ruler" debug panel: a drag measures the screen distance from where it started to where
 * the pointer is, shown as a line with dx, dy and length. The last measure stays until the next
 * press.
 */
public class DebugRuler extends DebugView {
    public static DebugRuler instance;
    public boolean measuring;
    public int startX, startY, endX, endY;

    public static DebugRuler getInstance() {
        if (instance == null) {
            instance = new DebugRuler();
        }
        return instance;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        measuring = true;
        startX = endX = x;
        startY = endY = y;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (measuring) {
            endX = x;
            endY = y;
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (measuring) {
            endX = x;
            endY = y;
            measuring = false;
        }
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        if (startX == endX && startY == endY) {
            return;
        }
        int dx = endX - startX, dy = endY - startY;
        Bitmap.drawLine(gl, startX, startY, endX, endY, 2, 255, 255, 0, 255);
        Bitmap.drawString(gl, "dx " + dx + " dy " + dy + " len " + (int) Math.sqrt(dx * dx + dy * dy), endX + 10, endY, 255, 255, 0, 255);
    }
}
