/*
 * Owns the game and UI orthographic cameras with their ExtendViewports, the zoom value and a
 * CameraShaker. Both cameras are y-down and centered on GameManager.width/height. Each viewport
 * keeps at least that world size while letting the height extend up to 1.35 times. setZoom stores
 * the zoom and applies its inverse to the game camera unless GameFlags.paused is set.
 * updateCameras refreshes the game camera and then lets the shaker move it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class CameraManager {

    public final float scaleBase = 1;

    public final float scale135 = 1.35f;
    public final float scale233 = 2.33f;
    public final float scale217 = 2.17f;
    public final float scale211 = 2.11f;
    public final float scale200 = 2.00f;
    public final float scale178 = 1.78f;
    public final float scale167 = 1.67f;
    public final float scale150 = 1.50f;
    public final float scale133 = 1.33f;
    public final float scale125 = 1.25f;

    public boolean cameraLocked = false;
    public float zoom = 1.0f;
    public float lastPosition = 0.0f;
    public OrthographicCamera gameCamera;
    public OrthographicCamera uiCamera;
    public Viewport gameViewport;
    public Viewport uiViewport;
    public CameraShaker shaker = null;

    public CameraManager()
    {
        gameCamera = new OrthographicCamera(GameManager.width, GameManager.height);
        gameCamera.setToOrtho(true);
        gameCamera.update(false);
        // Only the game camera gets a near/far range of -1000 to 1000. It is set after the first
        // update, so it reaches the matrices at the next update call.
        gameCamera.near = -1000;
        gameCamera.far = 1000;

        uiCamera = new OrthographicCamera(GameManager.width,GameManager.height);
        uiCamera.setToOrtho(true);
        uiCamera.update(false);

        // Extends only vertically: the minimum world is width by height, the maximum width equals
        // the minimum, and the maximum height is 1.35 times, e.g. 720 by 1280 may grow to 720 by
        // 1728.
        gameViewport = new ExtendViewport(GameManager.width,GameManager.height,GameManager.width,GameManager.height * scale135,gameCamera);
        uiViewport =  new ExtendViewport(GameManager.width,GameManager.height,GameManager.width,GameManager.height * scale135,uiCamera);

        gameCamera.position.set(GameManager.width/2,GameManager.height/2,0);
        uiCamera.position.set(GameManager.width/2,GameManager.height/2,0);

        shaker = new CameraShaker();
    }

    public void renderBatch(PolygonSpriteBatch polygonSpriteBatch) {

    }

    public static void onStart()
    {
    }

    public float getZoom()
    {
        return zoom;
    }

    public final void setZoomValue(float newZoom)
    {
        zoom = newZoom;
    }

    public void setZoom(float newValue)
    {
        // Equal values already applied to the camera return early, so repeated calls skip the camera update.
        if (getZoom() == newValue && gameCamera.zoom == 1.0F / newValue) {
            return;
        }

        setZoomValue(newValue);

        if (GameFlags.paused) {
            return;
        }

        // Camera zoom is the inverse: setZoom(2) gives camera.zoom 0.5, so half as much world is
        // visible. A call while paused only stores the value. Repeating it after unpausing still
        // updates the camera, because the early-return check also compares camera.zoom.
        gameCamera.zoom = 1.0F / newValue;
        gameCamera.update(false);
    }


    public void onEvent(int id, float data, int data1)
    {

    }

    public void onMessage(int type,int eventId,String args)
    {

    }

    public void translate(float position)
    {
        // Rotates the game camera by the change since the last call, with the sign inverted:
        // moving from 0 to 10 rotates by -10.
        float delta = lastPosition - (position);
        lastPosition = position;
        gameCamera.rotate(delta);
        gameCamera.update(false);
    }

    public void updateCameras()
    {
        gameCamera.update(false);
        // The shaker's translate is not followed by an update, so it takes effect at the update at
        // the top of the next call.
        shaker.update(gameCamera);
    }
}
