/*
 * Scenery that only moves: each update shifts it along x. It has no drawing or animation handling
 * of its own.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * A vehicle of the scenery that drives along x at the attribute "speed" (units per second).
 */
public class DecorationTruck extends GameObject {
    public float speed;

    public DecorationTruck(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        // The default "0" leaves the truck standing still.
        speed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", "0"));
    }

    @Override
    public void update() {
        // facingDirection gives the sign: speed 120, facing -1 and deltaTime 0.5 move it 60 units
        // toward smaller x.
        position.x += speed * facingDirection * deltaTime;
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
