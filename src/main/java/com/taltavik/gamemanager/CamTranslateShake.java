/*
 * Shakes the world camera vertically for durationMs milliseconds with an amplitude that fades
 * toward zero, then moves the camera back. update does work only while active. On each timer tick
 * the direction flips, the camera moves by the lerped amplitude, and that move is added to
 * offsetTotal, which is undone in one translate when time runs out. timer and startTime must be
 * set before the shake is activated.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.taltavik.platform.PlatformService;

public class CamTranslateShake {
    public boolean active;
    public long startTime;
    public int durationMs;
    public float amplitude;
    public int direction = -1;

    public float offsetTotal = 0;

    public Timer timer;
    public static boolean isShaking;

    public final void applyShake(OrthographicCamera worldCamera) {
        if (timer.tickFrame()) {
            //getting elapsed time
            int elapsed= (int) (PlatformService.currentTimeMillis()-startTime);
            float progress = (float) elapsed / (float) durationMs;
            if (elapsed < durationMs) {
                //determining direction
                direction *= -1;
                float shakeAmount = direction * Utility.lerp(amplitude, 0, progress);

                // Rounds to two decimals, so 3.14159 becomes 3.14.
                shakeAmount = (float)(Math.round(shakeAmount * 100)) / 100;

                offsetTotal += shakeAmount;
                translateCamera(0, shakeAmount, worldCamera);
            } else {
                restoreCamera(0, -offsetTotal, worldCamera);
                timer.stop();
                active = false;
                isShaking = false;
            }
        }
    }

    /**
     * must only update camera.
     */
    public void restoreCamera(float x, float y, OrthographicCamera worldCamera) {
        worldCamera.translate(x, y);
        worldCamera.update(false);
    }

    /**
     * must only update camera.
     */
    public void translateCamera(float x, float y, OrthographicCamera worldCamera) {
        // No camera update happens here; the move is picked up by the update at the start of the
        // next Camera2D.refresh.
        worldCamera.translate(x, y);

    }

    public void update(OrthographicCamera worldCamera) {
        if (active) {
            applyShake(worldCamera);
        }
    }
}
