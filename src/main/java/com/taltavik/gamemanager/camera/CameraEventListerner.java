package com.taltavik.gamemanager.camera;

/**
 * An object that keeps its place on screen while the camera moves or zooms. CameraController
 * calls it after each camera update.
 */
public interface CameraEventListerner {
    void updateFollowCamera();
}
