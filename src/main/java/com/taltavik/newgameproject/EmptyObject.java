package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * A named point of the map with nothing to show: switches, cameras and waves find it by name and
 * use its position.
 */
public class EmptyObject extends GameObject {

    public EmptyObject(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
    }

    @Override
    public void update() {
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
