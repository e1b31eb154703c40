/*
 * Game object that draws a text string near its position and flags itself for removal once a timer
 * runs out. Switch events supply the text ("setText") and set and start the timer ("textTime").
 * update and paint do nothing while visible is false, and nothing in this class sets visible.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.platform.Bitmap;

public class HelpText extends GameObject {
    public boolean isDeallocating = false;
    public Timer textTimer;
    public String text;
    public boolean visible;

    public HelpText(SpawnerConfig e) {
        super(343, e);
        textTimer = new Timer(0);
        updateBounds(e);

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * bounds holds offsets from position in the order left, top, right, bottom.
     */
    public final void updateBounds(SpawnerConfig e) {
        left = position.x + e.bounds[0];
        right = position.x + e.bounds[2];
        top = position.y + e.bounds[1];
        bottom = position.y + e.bounds[3];
    }

    /**
     * The flag makes a nested call return at once; the timer is cleared and dropped before the
     * superclass runs.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        if (textTimer != null) {
            textTimer.clearFinished();
        }
        textTimer = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 genericSwitch, String functionName, String value) {
        if (functionName.equalsIgnoreCase("setText")) {
            text = value;
        }
    }

    @Override
    public void animationEvent(int id, float pivotX, String event) {
    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        if (!visible) {
            return;
        }
        Bitmap.drawString(polyBatch, text, this.position.x - cameraOffset.x, (this.position.y + 20.0f) - cameraOffset.y, 3.0f);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 genericSwitch, String functionName, float value) {
        if (functionName.equalsIgnoreCase("activate")) {

        }
        // Resets the duration and starts the timer, which update then ticks each frame.
        if (functionName.equalsIgnoreCase("textTime")) {
            textTimer.setDuration(value);
            textTimer.start();
        }
    }

    @Override
    public void update() {
        if (!visible) {
            return;
        }

        // When tickFrame reports the timer finished, the object is flagged for removal rather than
        // removed here.
        if (textTimer.tickFrame()) {
            setRemove(true);
        }

    }
}
