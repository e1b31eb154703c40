/*
 * Shakes an orthographic camera vertically while active. Each time the timer fires, applyShake
 * moves the camera by a shrinking amount of alternating sign and adds it to offset. Once
 * shakeDuration has elapsed, it moves the camera back by that total, stops the timer and clears
 * both flags.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import core.GameUtils;

public class CameraShaker {

    public boolean active;
    public float amplitude;
    public long startTime;
    public int sign = -1, shakeDuration;
    public CountdownTimer timer;
    public float offset = 0f;
    public static boolean shaking;

    public final void applyShake(OrthographicCamera camera) {
        if (timer.advanceOne()) {
            int elapsedFrames = (int)(GameUtils.getTimeMillis() - startTime);
            if (elapsedFrames < shakeDuration) {
                sign *= -1;
                // The magnitude comes from GameMathUtils.lerp between amplitude and 0 at
                // elapsed/shakeDuration, rounded to hundredths (3.14159 becomes 3.14).
                float current = sign * GameMathUtils.lerp(amplitude, 0, ((float) elapsedFrames / shakeDuration));
                float randomX = Math.round(current * 100) / 100f;
                offset += randomX;
                offsetCamera(0, randomX, camera);
            } else {
                resetCamera(0, -offset, camera);
                timer.stop();
                active = false; shaking = false;

            }
        }
    }

    public void resetCamera(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
        camera.update(false);
    }

    public void offsetCamera(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
    }

    public void update(OrthographicCamera camera) {
        if (active) applyShake(camera);
    }
}
