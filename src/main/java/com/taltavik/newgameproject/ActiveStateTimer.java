/*
 * Tracks when the level's active node enters or leaves state 1 and manages a 10-second countdown
 * around those changes. Each update is skipped while scaling is enabled or the level is not ready.
 * Entering state 1 stops the timer and refreshes the listener. Leaving state 1 records the
 * camera's X and restarts the timer.
 */
package com.taltavik.newgameproject;

import level.LevelManager;
import com.taltavik.gamemanager.CountdownTimer;

public class ActiveStateTimer {
    public CountdownTimer timer;
    public boolean wasActive;
    public EventPanel listener;
    public float lastTime;

    public ActiveStateTimer() {
        wasActive = false;
        timer = new CountdownTimer(10.0f);
    }

    public void update() {
        if (LevelManager.isScalingEnabled() || !LevelManager.isReady())
            return;
        updateActiveState();
        checkTimeout();
    }

    public final void updateActiveState() {
        boolean isActive = LevelManager.getActiveNode().data.state == 1;
        if (wasActive && !isActive) {
            onDeactivated();
        } else if (!wasActive && isActive) {
            onActivated();
        }
        wasActive = isActive;
    }

    public final void checkTimeout() {
        // The recorded X follows the camera only in steps: with lastTime 200, a camera X of 1150
        // differs by 950 and is ignored, while 1200 reaches 1000 and is recorded.
        if (Math.abs(LevelManager.getCameraCenterX() - lastTime) < 1000) {
            return;
        }
        recordTime();
    }

    public final void onActivated() {
        timer.stop();
        if (listener != null) listener.refresh();
    }

    public final void onDeactivated() {
        recordTime();
        timer.restart();
    }

    public final void recordTime() {
        lastTime = LevelManager.getCameraCenterX();
    }
}
