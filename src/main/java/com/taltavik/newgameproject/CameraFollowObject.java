/*
 * An entity that either keeps a fixed offset from the camera centre or moves by its own velocity.
 * In follow mode it registers with LevelManager as an updatable. The first update without camera
 * scaling records the camera size and the offset between camera centre and object. After that,
 * update and onCameraUpdate place it at the centre minus that offset, scaled by how much the
 * camera has grown or shrunk. Otherwise update integrates velocity each frame, and switch events
 * set or clear that velocity. The static instance holds the most recently constructed object.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import collision.BoxCollision;
import level.LevelManager;
import app.level.Updatable;

public class CameraFollowObject extends Entity implements Updatable {

    /**
     * Replaced by each constructor call; _deallocateStatic releases it and _initStatic clears it.
     */
    public static CameraFollowObject instance;
    /**
     * Camera centre minus position at capture time, per axis. The initial sizes stay 0 until
     * captureCameraOffsets records them.
     */
    public float offsetY;
    public float initialCameraHeight;
    public boolean followCamera;
    public float offsetX, initialCameraWidth;
    /**
     * Guards _deallocateClass against re-entry while it is running.
     */
    public boolean isDeallocating = false;
    /**
     * Set by the first non-zero speedY switch and zeroed by removeSpeed.
     */
    public Point extraVelocity;

    public CameraFollowObject(GameObjectData objectData) {
        super(9999, objectData);
        velocity = new Point(0, 0);
        extraVelocity = new Point(0, 0);
        movementSpeed = 0;
        instance = this;

        // A missing followCamera attribute defaults to "false". Any text that Boolean.parseBoolean
        // does not read as true also means free movement.
        followCamera = Boolean.parseBoolean((String) objectData.attributes.i("followCamera", "false"));
        collision = new BoxCollision(this, objectData.bounds);

        if (followCamera) {
            // Only follow-mode objects are registered as updatables.
            LevelManager.addUpdatable(this);
        }
    }

    public static CameraFollowObject getInstance() {
        return instance;
    }

    public final void captureCameraOffsets() {
        // Zero marks an axis as not yet captured, so each axis is captured once. For example, a
        // camera centre y of 500 and a position y of 420 give offsetY 80.
        if (initialCameraHeight == 0) {
            initialCameraHeight = LevelManager.getCameraHeight();
            offsetY = LevelManager.getCameraCenterY() - position.y;
        }
        if (initialCameraWidth == 0) {
            initialCameraWidth = LevelManager.getCameraWidth();
            offsetX = LevelManager.getCameraCenterX() - position.x;
        }
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static void _initStatic() {
        instance = null;
    }

    @Override
    public void _deallocateClass() {
        // Returns on re-entry so extraVelocity is released at most once per call chain. The flag
        // is cleared after super has finished.
        if (isDeallocating) return;
        isDeallocating = true;
        if(extraVelocity != null) {
            extraVelocity.release();
        }
        extraVelocity = null;
        super._deallocateClass();
        isDeallocating = false;
    }


    @Override
    public boolean shouldUpdateObject(GameRect cameraRect) {
        // Always updated and treated as visible, whatever the camera rectangle.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(GameRect cameraRect) {
        return true;
    }

    @Override
    public void onCameraUpdate() {
        if(followCamera) {
            // Example: a captured width of 800, offsetX 100 and a current width of 1200 give a
            // scale of 1.5, so position.x becomes centre x minus 150. The object keeps the same
            // relative spot on screen.
            float scaleWidth =  LevelManager.getCameraWidth() / initialCameraWidth;
            float newOffsetX = offsetX * scaleWidth;
            if (position == null) {
                position = new Point();
            }
            position.x = LevelManager.getCameraCenterX() - newOffsetX;

            float scaleHeight = LevelManager.getCameraHeight() / initialCameraHeight;
            float newOffsetY = offsetY * scaleHeight;
            position.y = LevelManager.getCameraCenterY() - newOffsetY;


            // Bounds are a 100 by 100 box around the new position.
            top = position.y - 50;
            bottom = position.y + 50;
            left = position.x - 50;
            right = position.x + 50;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 toSwitch, String value, float duration) {
        // For "speedY" the duration argument is used as the vertical speed. extraVelocity.y takes
        // it only while it is still zero, so it keeps the first value.
        if (value.equals("speedY")) {

            velocity.y = duration;
            if(extraVelocity.y == 0) {
                extraVelocity.y = duration;
            }

        }
        if (value.equals("removeSpeed")) {
            velocity.setZero();
            extraVelocity.setZero();
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.l(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawPosition(polygonSpriteBatch, point);
        drawString(polygonSpriteBatch, "simpleObj:" + (velocity.isZero() ? "stopped" : "moving"), 0, point);
    }

    @Override
    public void update() {
        if(followCamera) {
            // With scaling enabled, update leaves the position alone and onCameraUpdate places the
            // object.
            if(!LevelManager.isScalingEnabled()) {
                captureCameraOffsets();
                float scaleWidth = LevelManager.getCameraWidth() / initialCameraWidth;
                float newOffsetX = offsetX * scaleWidth;
                position.x = LevelManager.getCameraCenterX() - newOffsetX;

                float scaleHeight = LevelManager.getCameraHeight() / initialCameraHeight;
                float newOffsetY = offsetY * scaleHeight;
                position.y = LevelManager.getCameraCenterY() - newOffsetY;

            }
        } else {
            // In free mode the position advances by velocity times deltaTime; for example,
            // velocity.y 60 and deltaTime 0.5 move it 30 units.
            position.x += velocity.x * deltaTime;
            position.y += velocity.y * deltaTime;
        }

        collision.o();
    }



    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {

    }


}
