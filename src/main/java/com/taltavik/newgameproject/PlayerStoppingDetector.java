/*
 * Watches the active camera node's tracker for stop and move transitions. On a stop, it activates
 * a Timer(10) and shows the direction pointer; on a move, it records the camera x and deactivates
 * the timer. update is meant to run every frame and does nothing while the camera is locked or not
 * ready.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;

public class PlayerStoppingDetector {

    public boolean wasStopped = false;

    public float cameraXAtStop;

    public Timer stopTimer;
    public DirectionPointer directionPointer;

    public PlayerStoppingDetector() {
        this.stopTimer = new Timer(10);
    }

    public void update() {
        if(CameraController.isLocked()){
            return;
        }
        if(!CameraController.isReady()){
            return;
        }
        updateCameraState();
        checkCameraDrift();
    }

    public final void updateCameraState() {
        // Tracker state 1 counts as stopped. Only a change from the previous call triggers
        // onMoving or onStopped.
        boolean isStopped = (CameraController.getActiveNode().tracker.state == 1);
        if (wasStopped && !isStopped) {
            onMoving();
        } else if (!wasStopped && isStopped) {
            onStopped();
        }
        wasStopped = isStopped;
    }

    public final void checkCameraDrift() {
        // Once the camera is 1000 or more from the recorded x, the record moves to the current x.
        // For example, going from 0 to 1200 re-records at 1200.
        float drift = Math.abs(CameraController.getPositionX() - cameraXAtStop);
        if (drift < 1000) {
            return;
        }
        recordCameraX();
    }

    public final void onStopped() {
        stopTimer.activate();
        if (directionPointer != null) {
            directionPointer.show();
        }
    }

    public final void onMoving() {

        recordCameraX();
        stopTimer.deactivate();
    }



    // ===== Helpers =====
    public final void recordCameraX() {
        cameraXAtStop = CameraController.getPositionX();
    }
}
