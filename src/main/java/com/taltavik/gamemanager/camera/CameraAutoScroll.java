package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.SpawnerConfig;

/**
 * Map object the camera follows while it moves on at a steady speed (attributes "speedX" and
 * "speedY", units per second), so the view scrolls by itself.
 */
public class CameraAutoScroll extends GameObject {
    public float speedX, speedY;

    public CameraAutoScroll(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        speedX = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speedX", "0"));
        speedY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speedY", "0"));
        CameraController.setPlayer(this);
    }

    @Override
    public void update() {
        if (CameraController.isLocked()) return;
        position.x += speedX * deltaTime;
        position.y += speedY * deltaTime;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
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
