/*
 * Owns the world and UI cameras: y-down orthographic cameras centred on a GameManager.screenWidth
 * by screenHeight area, each behind an ExtendViewport. zoom keeps the caller's zoom level, while
 * the world camera holds its inverse. rotation records the applied turn, so setRotation rotates
 * only by the difference. refresh updates the world camera and then lets the translate shake move
 * it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Camera2D {

    public final float aspectRatio100 = (1f);
    public final float aspectRatio135 = (1.35f);
    public final float aspectRatio233 = (2.33f);
    public final float aspectRatio217 = (2.17f);
    public final float aspectRatio211 = (2.11f);
    public final float aspectRatio200 = (2.0f);
    public final float aspectRatio178 = (1.78f);
    public final float aspectRatio167 = (1.67f);
    public final float aspectRatio150 = (1.5f);
    public final float aspectRatio133 = (1.33f);
    public final float aspectRatio125= (1.25f);

    public OrthographicCamera worldCamera;
    public OrthographicCamera uiCamera;

    public Viewport worldViewport;
    public Viewport uiViewport;

    public boolean isZoomFixed = false;
    public float zoom = 1;

    public CamTranslateShake shake;

    public Camera2D() {
        worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        worldCamera.setToOrtho(true);
        worldCamera.update(false);

        worldCamera.near = -1000;
        worldCamera.far = 1000;

        uiCamera = new OrthographicCamera( GameManager.screenWidth, GameManager.screenHeight);
        uiCamera.setToOrtho(true);
        uiCamera.update(false);

        // The minimum world is the screen size, and the maximum allows 1.35 times the height, so
        // taller screens show more world vertically before bars appear.
        worldViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * 1.35f, worldCamera);
        uiViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * 1.35f, uiCamera);

        worldCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        uiCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        shake = new CamTranslateShake();
    }

    public static void init() {
    }

    /** Current turn of the world camera, in degrees. */
    public float rotation;

    /** Turns the world camera to the given angle in degrees. */
    public void setRotation(float degrees) {
        // Rotates by the difference from the stored angle: with rotation 30, setRotation(45) turns
        // the camera by 15.
        worldCamera.rotate(degrees - rotation);
        rotation = degrees;
        worldCamera.update();
    }

    public float getZoom() {
        return zoom;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    public void setZoom(float zoom) {
        // Returns early when both the stored level and the camera already match; for example, a
        // zoom of 2 corresponds to a camera zoom of 0.5.
        if(getZoom()==zoom && worldCamera.zoom==1 / zoom)return;
        storeZoom(zoom);
        // While the skeleton shake runs, the level is only stored and is not applied to the
        // camera.
        if(CamShakeSpine.isShaking)return;
        worldCamera.zoom = 1 / zoom;
        worldCamera.update(false);
    }

    public void onGameEvent(int eventID, float x, int y) {

    }

    public void onNamedEvent(int eventID, int z, String eventName) {

    }

    public float lastX = 0;
    public void moveCamera(float x) {
        // Turns the camera by the change from the previous x: with lastX 0, moveCamera(10) rotates
        // by -10 and then stores 10.
        float d = lastX-x;
        lastX = x;

        worldCamera.rotate(d);
        worldCamera.update(false);
    }

    public final void storeZoom(float zoomLevel) {
        zoom = zoomLevel;
    }

    public void refresh() {
        worldCamera.update(false);

        // The shake runs after the update, so its translation is applied by the update in the next
        // call.
        shake.update(worldCamera);
    }
}
