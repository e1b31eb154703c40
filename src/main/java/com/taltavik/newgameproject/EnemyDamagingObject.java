package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GameEntity;

/**
 * A map object that hurts what touches it, by the attribute "damage" (default 10) per hit.
 */
public class EnemyDamagingObject extends GameObject {
    public static float defaultDamage = 10f;

    public float damage;

    public EnemyDamagingObject(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", "" + defaultDamage));
    }

    public static void _deallocateStatic() {
        defaultDamage = 10f;
    }

    /**
     * The object that ran into this one loses damage hit points.
     */
    public void onCollision(GameEntity other) {
        if (other != null) other.currentHP -= damage;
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
