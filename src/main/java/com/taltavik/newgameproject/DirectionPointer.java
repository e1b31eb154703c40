/*
 * An arrow placed on the map. show makes it visible and restarts its timer, update hides it once
 * the timer elapses, and paint draws it only while visible. The last pointer built is kept in
 * instance, which the static hooks clear.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;

/**
 * Arrow that shows the player the way on: show makes it appear at its map position for
 * showDuration seconds (attribute "duration", default 3).
 */
public class DirectionPointer extends GameObject {
    public static DirectionPointer instance;

    public boolean visible;
    public Timer showTimer;

    public DirectionPointer(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        showTimer = new Timer(Float.parseFloat(entityMapInfo.attributes.getOrDefault("duration", "3")));
        // A later pointer on the map replaces an earlier one here.
        instance = this;
    }

    public static void _initStatic() {
        instance = null;
    }

    public static void _deallocateStatic() {
        instance = null;
    }

    public void show() {
        visible = true;
        // Calling show again while visible restarts the full duration.
        showTimer.startWithReset(true);
    }

    @Override
    public void update() {
        if (visible && showTimer.tickFrame()) {
            // The timer is stopped as well as hidden, so it does not keep ticking until the next
            // show.
            showTimer.stop();
            visible = false;
        }
    }

    /**
     * A right-pointing arrow, 60 wide, centred on the position.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (!visible) return;
        // Map position minus camera position gives screen coordinates.
        float x = position.x - cameraPoint.x, y = position.y - cameraPoint.y;
        Bitmap.drawLine(polygonSpriteBatch, x - 30, y, x + 30, y, 6, 255, 255, 255, 255);
        // The two head strokes run from the tip at x + 30 back 20 units, and 20 units up or down.
        Bitmap.drawLine(polygonSpriteBatch, x + 30, y, x + 10, y - 20, 6, 255, 255, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, x + 30, y, x + 10, y + 20, 6, 255, 255, 255, 255);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void animationStateComplete(int animIndex) {
    }

    @Override
    public void resetGameObject() {
    }
}
