/*
 * Drives the game camera from a map-placed rectangle. Each update recomputes this object's edges,
 * either from the map bounds offsets or, when bound to a skeleton bone, from the screen size
 * scaled by the bone. It then eases the CameraController's current bounds toward those edges and
 * fits the camera to the result. Only objects with followEnabled do this, and getCurrentCamera
 * finds the first such object in the map's entity list. While following, the letterbox bars and
 * overlay alpha ease toward their targets, otherwise they ease back to zero, and paintOnGUI draws
 * the bars.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.Bitmap;

public class CameraObject extends GameObject {

    public boolean followEnabled; // whether this object currently drives the camera

    /**
     * The "active" Bounding Box for the GM Camera
     */
    public Rect bounds;
    public boolean deallocating = false;
    /**
     * Receives the CameraController's current bounds on each follow step and is overwritten every
     * time.
     */
    public Rect targetRect = new Rect();
    /**
     * The rect the camera is fitted to when disableManualControl stops following.
     */
    public Rect defaultRect = new Rect();
    /**
     * Holds a copy of the last eased rect passed to fitCameraTo.
     */
    public Rect lastRect = new Rect();
    /**
     * Target letterbox sizes as screen fractions, read from map attributes in the constructor.
     */
    public float letterBoxLeft, letterBoxRight, letterBoxTop, letterBoxBottom;

    // current letterbox sizes as a fraction of the screen, lerped towards the targets above
    public float letterLeft, letterRight, letterTop, letterBottom;
    /**
     * Eased toward 255 while following and toward 0 otherwise, at 1.5 times letterBoxLerpSpeed.
     */
    public float overlayAlpha = 0f;
    public float letterBoxLerpSpeed;

    /**
     * Lerp factor applied to every camera edge on each follow step; "default" in a cinematic event
     * or string switch event restores defaultLerpSpeed.
     */
    public float lerpSpeed = 0.1f, defaultLerpSpeed = 0.1f;

    /** The camera object now driving the camera (followEnabled), or null. */
    public static CameraObject getCurrentCamera() {
        // Returns null without a map instance; otherwise scans the entities in order and returns
        // the first following camera object, so list order decides which one is returned when
        // several follow.
        if (PolygonMap.getInstance() == null) return null;
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            Object e = PolygonMap.getInstance().entities.get(i);
            if (e instanceof CameraObject && ((CameraObject) e).followEnabled) return (CameraObject) e;
        }
        return null;
    }

    public CameraObject(SpawnerConfig entityMapInfo) {
        super(9000, entityMapInfo);
        setScale(1f,1f);
        // Edges are computed before bounds is built from them, so the active area starts equal to
        // this object's rect.
        updateBounds(entityMapInfo);
        //start the active area at this object's bounds
        bounds = new Rect(left, top, right - left, bottom - top);
        // A missing attribute falls back to the default string, while a malformed one makes
        // Float.parseFloat throw NumberFormatException and construction fails. With the defaults
        // the side bars are 0 and the top and bottom bars are 0.07 of the screen height, e.g. 70
        // pixels each on a 1000-pixel-tall screen.
        letterBoxLeft = Float.parseFloat(entityMapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));  // ratio of the screen
        letterBoxRight = Float.parseFloat(entityMapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        letterBoxTop = Float.parseFloat(entityMapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        letterBoxBottom = Float.parseFloat(entityMapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        letterBoxLerpSpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));

    }

    /**
     * With a parent bone, the rectangle is centred on position and sized GameManager.screenWidth by
     * GameManager.screenHeight times the current scale. Otherwise the map bounds [0..3] are left,
     * top, right and bottom offsets from position. Example: x 500, bounds[0] -200, bounds[2] 200,
     * scale 1 gives left 300 and right 700.
     */
    private void updateBounds(SpawnerConfig entityMapInfo) {
        float sx = getScaleX();
        float sy = getScaleY();
        if (parentBone != null) {
            left = position.x - (GameManager.screenWidth / 2) * sx;
            right = position.x + (GameManager.screenWidth / 2) * sx;
            top = position.y - (GameManager.screenHeight / 2) * sy;
            bottom = position.y + (GameManager.screenHeight / 2) * sy;
        } else {
            left = position.x + entityMapInfo.bounds[0] * sx;
            right = position.x + entityMapInfo.bounds[2] * sx;
            top = position.y + entityMapInfo.bounds[1] * sy;
            bottom = position.y + entityMapInfo.bounds[3] * sy;
        }
    }

    public final void lerpToZero() {
        // Called on each step that does not follow, so the bars and overlay shrink gradually
        // instead of vanishing in one frame.
        letterLeft = Utility.lerp(letterLeft, 0f, letterBoxLerpSpeed);
        letterRight = Utility.lerp(letterRight, 0f, letterBoxLerpSpeed);
        letterTop = Utility.lerp(letterTop, 0f, letterBoxLerpSpeed);
        letterBottom = Utility.lerp(letterBottom, 0f, letterBoxLerpSpeed);
        // The overlay factor is 1.5 times the bar factor: 0.075 with the default 0.05.
        overlayAlpha = Utility.lerp(overlayAlpha, 0f, letterBoxLerpSpeed * 1.5f);
    }

    public final void lerpToLetterBox() {
        letterLeft = Utility.lerp(letterLeft, letterBoxLeft, letterBoxLerpSpeed);
        letterRight = Utility.lerp(letterRight, letterBoxRight, letterBoxLerpSpeed);
        letterBottom = Utility.lerp(letterBottom, letterBoxBottom, letterBoxLerpSpeed);
        letterTop = Utility.lerp(letterTop, letterBoxTop, letterBoxLerpSpeed);
        overlayAlpha = Utility.lerp(overlayAlpha, 255f, letterBoxLerpSpeed * 1.5f);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: a nested call during super._deallocateClass returns at once,
        // and the flag is cleared afterwards so a later call runs in full.
        if (deallocating) return;
        deallocating = true;

        if (bounds != null) bounds.deallocate();
        bounds = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Clearing parentBone makes updateBounds fall back to the map bounds offsets and stops
        // update from copying bone transforms.
        parentBone = null;
    }

    @Override
    public void delayedUpdate() { }

    @Override
    public void deallocate() { }

    @Override
    public void onCinematicEvent(String propertyName, String[] args, Cinematic cinematic) {
        // Matching uses contains and checks in this order, so a name containing both
        // "manualControlOn" and "lerp" only enables manual control. For "lerp", args[1] must
        // exist; "default" in any case restores defaultLerpSpeed, and any other text must parse as
        // a float or NumberFormatException is thrown.
        if (propertyName.contains("manualControlOn")) {
            enableManualControl();
        } else if (propertyName.contains("manualControlOff")) {
            disableManualControl();
        } else if (propertyName.contains("lerp")) {
            if (args[1].equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
            } else {
                lerpSpeed = Float.parseFloat(args[1]);
            }
        }
    }

    @Override
    public void onCinematicStartEvent(Cinematic cinematic) {
    }

    @Override
    public void onCreatedAllObjects() {
        // Once every map object exists, the scale is reset to 1 and the edges are recomputed using
        // whatever parentBone is set at that point.
        setScale(1f,1f);
        updateBounds(entityMapInfo);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float eventValue) {
        if (eventName.contains("manualControlOn")) {
            enableManualControl();
        } else if (eventName.contains("manualControlOff")) {
            disableManualControl();
        } else if (eventName.contains("lerp")) {
            // The numeric variant takes the switch value directly as the new lerp factor and has
            // no "default" keyword.
            lerpSpeed = eventValue;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String switchName, String eventValue) {
        if (switchName.contains("manualControlOn")) {
            enableManualControl();
        } else if (switchName.contains("manualControlOff")) {
            disableManualControl();
        } else if (switchName.contains("lerp")) {
            if (eventValue.equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
            } else {
                lerpSpeed = Float.parseFloat(eventValue);
            }
        } else if (switchName.equals("setParentBone")) {
            // Unlike the other names this one needs an exact match. It looks up the bone named
            // eventValue in the parent's skeleton, after which update copies that bone's position,
            // scale and rotation and sizes the rect from the screen.
            parentBone = parent.animation.spineSkeleton.skeleton.findBone(eventValue);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) { }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        //camera object bounds
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, left - point.x, bottom - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, right - point.x, top - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, bottom - point.y, right - point.x, bottom - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - point.x, bottom - point.y, right - point.x, top - point.y, 3, 255, 255, 0, 255);
        // The eased active bounds are drawn over this object's own edges so the two can be
        // compared.
        bounds.drawDebug(polygonSpriteBatch, "CameraObject ", point, 255, 0, 0, 255, 6f);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {

        // Alpha is forced to 255 on every paint, so the bars draw at this value and only their
        // eased sizes animate.
        overlayAlpha = 255;
        //Letter box
        Bitmap.fillRect(spriteBatch, -100, -100, 100 + GameManager.screenWidth * letterLeft, 100 + GameManager.screenHeight, 0, 0, 0, (int) overlayAlpha); // left
        Bitmap.fillRect(spriteBatch, GameManager.screenWidth - GameManager.screenWidth * letterRight, -100, 100 + GameManager.screenWidth * letterRight, 200 + GameManager.screenHeight, 0, 0, 0, (int) overlayAlpha); //right

        // Each bar starts 100 pixels outside the screen so no edge is left uncovered. With
        // screenHeight 1000 and letterTop 0.07, the top bar spans y -100 to 70, and the bottom bar
        // starts at 930 with height 170, ending at 1100.
        Bitmap.fillRect(spriteBatch, -100, -100, 200 + GameManager.screenWidth, 100 + GameManager.screenHeight * letterTop, 0, 0, 0, (int) overlayAlpha); //top
        Bitmap.fillRect(spriteBatch, -100, GameManager.screenHeight - GameManager.screenHeight * letterBottom, 200 + GameManager.screenWidth, 100 + GameManager.screenHeight * letterBottom, 0, 0, 0, (int) overlayAlpha); //bottom

        // Drawn at 10% of the width and 90% of the height on every paint, whatever the letterbox
        // size.
        Bitmap.drawText(spriteBatch,"SKIP (6)", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);

    }

    @Override
    public void resetGameObject() { }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        return super.shouldUpdateObject(screenRect);
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void update() {
        // While a cinematic plays this method does nothing; updateAfterCinematicTimeLineUpdate
        // runs the same follow step, without the bone binding.
        if (isCinematicPlaying) {
            return;
        }

        //bind to parent bone
        if (parentBone != null) {
            // Bone transforms are copied before updateBounds so the rect uses the bone's current
            // world scale, e.g. bone scale 2 on a 1280-wide screen gives a 2560-wide rect.
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
            rotation = parentBone.getRotation();
        }
        updateBounds(entityMapInfo);

        if (CameraController.isReady() && followEnabled) {
            // Screen rotation is the negative of this object's rotation.
            GameManager.screen.setRotation(-rotation);

            //store the bounds provided by the CameraController
            CameraController.getBounds(targetRect);
            //lerp the same bounds to target CameraObject bounds
            float lerpLeft = Utility.lerp(targetRect.left, left, lerpSpeed);
            float lerpRight = Utility.lerp(targetRect.right, right, lerpSpeed);

            float lerpTop = Utility.lerp(targetRect.top, top, lerpSpeed);
            float lerpBottom = Utility.lerp(targetRect.bottom, bottom, lerpSpeed);

            //load bounds with the CameraObject bounds on the camera
            bounds.setX(lerpLeft);
            bounds.setY(lerpTop);
            // Rect stores an origin plus a size, so width and height come from the eased edges:
            // lerpLeft 10 and lerpRight 810 give width 800.
            bounds.setWidth(lerpRight - lerpLeft); //recalculate width
            bounds.setHeight(lerpBottom - lerpTop); //recalculate height

            // fitCameraTo receives the eased rect rather than this object's edges, so the camera
            // approaches the target over several steps at lerpSpeed.
            CameraController.fitCameraTo(bounds);
            lastRect.copyFrom(bounds);
            lerpToLetterBox();
        } else {
            // The letterbox shrinks whenever the controller is not ready or this object is not
            // following.
            lerpToZero();
        }

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Mirrors the follow step of update, but without the isCinematicPlaying check and without
        // copying parent bone transforms.
        updateBounds(entityMapInfo);
        if (CameraController.isReady() && followEnabled) {

            GameManager.screen.setRotation(-rotation);
            //store the bounds provided by the CameraController
            CameraController.getBounds(targetRect);
            //lerp the same bounds to target CameraObject bounds
            float lerpLeft = Utility.lerp(targetRect.left, left, lerpSpeed);
            float lerpRight = Utility.lerp(targetRect.right, right, lerpSpeed);
            float lerpTop = Utility.lerp(targetRect.top, top, lerpSpeed);
            float lerpBottom = Utility.lerp(targetRect.bottom, bottom, lerpSpeed);

            //load bounds with the CameraObject bounds on the camera
            bounds.setX(lerpLeft);
            bounds.setY(lerpTop);
            bounds.setWidth(lerpRight - lerpLeft); //recalculate width
            bounds.setHeight(lerpBottom - lerpTop); //recalculate height

            CameraController.fitCameraTo(bounds);
            lastRect.copyFrom(bounds);

            lerpToLetterBox();
        } else {
            lerpToZero();
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    @Override
    public void updateFromParent(float _px, float _py, float _angle, float _sx, float _sy) {
        // With a parent bone, the parent offsets passed in are zeroed before the base update,
        // since update takes the position from the bone's world coordinates.
        if (parentBone != null) {
            _px = 0;
            _py = 0;
        }
        super.updateFromParent(_px, _py, _angle, _sx, _sy);
    }

    @Override
    public void updateObjectBounds() {
        updateBounds(entityMapInfo);
    }


    public final void enableManualControl() {
    }


    public final void disableManualControl() {
        // Ends the follow branch of update, so the letterbox eases out on later steps. It also
        // fits the camera to defaultRect, clears freeCam and clears pending sounds.
        followEnabled = false;
        CameraController.fitCameraTo(defaultRect);
        CameraController.freeCam = false;
        GameManager.clearSoundPending();
    }
}
