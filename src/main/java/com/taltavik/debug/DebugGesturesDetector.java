package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * The "Gestures" debug panel: shows the touch being made (where it went down and where it is) and
 * names the last finished gesture, a tap or a swipe with its direction, as the game's input would
 * read it; each gesture is also logged.
 */
public class DebugGesturesDetector extends DebugView {
    /** A release closer than this to the press counts as a tap. */
    public static final int TAP_DISTANCE = 20;

    public static DebugGesturesDetector instance;
    public boolean touching;
    public int downX, downY, currentX, currentY;
    public String lastGesture = "";

    public static DebugGesturesDetector getInstance() {
        if (instance == null) {
            instance = new DebugGesturesDetector();
        }
        return instance;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        touching = true;
        downX = currentX = x;
        downY = currentY = y;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        currentX = x;
        currentY = y;
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (!touching) {
            return;
        }
        touching = false;
        int dx = x - downX, dy = y - downY;
        if (dx * dx + dy * dy < TAP_DISTANCE * TAP_DISTANCE) {
            lastGesture = "tap at " + x + ", " + y;
        } else if (Math.abs(dx) > Math.abs(dy)) {
            lastGesture = "swipe " + (dx > 0 ? "right" : "left") + " " + Math.abs(dx);
        } else {
            lastGesture = "swipe " + (dy > 0 ? "down" : "up") + " " + Math.abs(dy);
        }
        Debug.log("Gesture: " + lastGesture);
    }

    @Override
    public void onSwipe(int type, int angle) {
        lastGesture = "platform swipe " + type + " at " + angle + " degrees";
        Debug.log("Gesture: " + lastGesture);
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        if (touching) {
            Bitmap.drawLine(gl, downX, downY, currentX, currentY, 3, 0, 255, 255, 255);
            Bitmap.drawRect(gl, downX - 5, downY - 5, 10, 10, 0, 255, 255, 255, 2);
        }
        Bitmap.drawString(gl, lastGesture, 10, 60, 0, 255, 255, 255);
    }
}
