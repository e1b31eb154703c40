package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

/**
 * The "Speed Controller" debug panel: a bar at the top centre showing the game's time scale
 * (Game.timeScale). A tap on its left half halves the speed, on its right half doubles it,
 * between 1/8 and 8 times.
 */
public class DebugSpeedController extends DebugView {
    public static final float MIN_SPEED = 0.125f, MAX_SPEED = 8;
    public static final int WIDTH = 240, HEIGHT = 40, TOP = 10;

    public static DebugSpeedController instance;

    public static DebugSpeedController getInstance() {
        if (instance == null) {
            instance = new DebugSpeedController();
        }
        return instance;
    }

    public void setSpeed(float speed) {
        Game.timeScale = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
    }

    public int getLeft() {
        return GameManager.screenWidth / 2 - WIDTH / 2;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        int left = getLeft();
        if (x < left || x > left + WIDTH || y < TOP || y > TOP + HEIGHT) {
            return;
        }
        setSpeed(x < left + WIDTH / 2 ? Game.timeScale / 2 : Game.timeScale * 2);
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        int left = getLeft();
        Bitmap.drawRect(gl, left, TOP, WIDTH, HEIGHT, 255, 255, 255, 255, 2);
        Bitmap.drawString(gl, "-", left + 10, TOP + 10, 255, 255, 255, 255);
        Bitmap.drawString(gl, "speed x" + Game.timeScale, left + WIDTH / 2 - 50, TOP + 10, 255, 255, 0, 255);
        Bitmap.drawString(gl, "+", left + WIDTH - 20, TOP + 10, 255, 255, 255, 255);
    }
}
