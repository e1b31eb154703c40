/*
 * Shows a line of text set on the map at its position. The constructor reads "message" once, and
 * paint draws it every frame in screen coordinates; the object does nothing else.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * A line of tutorial text placed on the map (attribute "message"), drawn at its position.
 */
public class TutorialMessage extends GameObject {
    public String message;

    public TutorialMessage(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        // A missing "message" gives an empty string, which is drawn as empty text.
        message = entityMapInfo.attributes.getOrDefault("message", "");
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Subtracting the camera point turns the map position into screen coordinates, so the text
        // scrolls with the map.
        Bitmap.drawDebugText(polygonSpriteBatch, message, position.x - cameraPoint.x, position.y - cameraPoint.y);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void animationStateComplete(int animIndex) {
    }

    @Override
    public void resetGameObject() {
    }
}
