/*
 * Holds the global paused flag that CameraManager.setZoom checks before touching the camera.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;

public abstract class GameFlags implements AnimationEventListener {

    public static boolean paused = false;
}
