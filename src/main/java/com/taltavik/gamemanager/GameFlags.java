package com.taltavik.gamemanager;

import core.SkeletonListener;

public abstract class GameFlags implements SkeletonListener {

    /**
     * While true, CameraManager.setZoom stores the zoom but leaves the camera unchanged.
     */
    public static boolean paused = false;
}
