/*
 * Timed text label entity. A "setText" switch event sets the string, and a "textTime" event sets
 * and restarts the countdown. While isShown is true, paint draws the text and update advances the
 * timer; once the timer reports completion, the entity flags itself for removal.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.platform.Bitmap;

public class FloatingText extends Entity {
    public CountdownTimer timer;
    public String text;
    public boolean isDeallocating = false;
    public boolean isShown;

    public FloatingText(GameObjectData gameObjectData) {
        // The timer starts with zero duration until a textTime event gives it one.
        super(343, gameObjectData);
        this.timer = new CountdownTimer(0.0f);
        updateBounds(gameObjectData);
    }

    /**
     * bounds holds offsets from position in the order left, top, right, bottom, so it needs at
     * least four entries; e.g. position (100, 50) with bounds {-10, -5, 10, 5} gives left 90,
     * right 110, top 45, bottom 55.
     */
    public final void updateBounds(GameObjectData gameObjectData) {
        float x = this.position.x;
        float[] bounds = gameObjectData.bounds;
        this.left = x + bounds[0];
        this.right = x + bounds[2];
        float y = this.position.y;
        this.top = y + bounds[1];
        this.bottom = y + bounds[3];
    }

    @Override
    public void _deallocateClass() {
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;
        CountdownTimer countdownTimer = this.timer;
        if (countdownTimer != null) {
            countdownTimer.clearActiveFlag();
        }
        this.timer = null;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int stateId) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 sourceSwitch, String eventName, String value) {
        if (eventName.equalsIgnoreCase("setText")) {
            this.text = value;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (this.isShown) {
            // Draws in screen space by subtracting the camera point, 20 units below the entity's
            // y, at scale 3.
            Bitmap.drawDebugTextScaled(polygonSpriteBatch, this.text, this.position.x - point.x, this.position.y + 20.0f - point.y, 3.0f);
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // The timer is advanced only while the text is shown, so hidden text never expires.
        if (this.isShown && this.timer.advanceOne()) {
            setRemove(true);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sourceSwitch, String eventName, float value) {
        if (eventName.equalsIgnoreCase("activate")) {
        }
        if (eventName.equalsIgnoreCase("textTime")) {
            // Each textTime event gives the text a fresh lifetime in seconds, because the timer
            // restarts after the duration is set.
            this.timer.setDurationSeconds(value);
            this.timer.restart();
        }
    }
}
