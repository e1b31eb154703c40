/*
 * Builds an explosive from a spawner's settings and the shared config, then waits for damage. The
 * constructor loads the CSV config if needed and reads per-object overrides. Each takeDamage call
 * subtracts from HP until it reaches zero, and then explode damages nearby objects and marks this
 * one for removal. loadConfig must run before the defaults are read, because the static config is
 * shared by every instance.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.GameObjectConfig;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Map object that blows up once its HP runs out: a big blast at its place, its damage to every
 * entity on screen within its radius, then it is removed. Map attributes HP, damage and radius
 * override the shared config.
 */
public class ExplosiveObject extends GameObject {
    public static final int BLAST = PlatformService.getId("inAirExplosionBIG");
    public static GameObjectConfig config;
    public float radius;
    public boolean exploded;

    public ExplosiveObject(int id, SpawnerConfig info) {
        super(id, info);
        loadConfig();
        // When the map gives no HP, the config's HP is used but raised to at least 1, so a config
        // HP of 0 still needs one hit. A map attribute is used as written. Values are parsed as
        // floats, so a non-numeric attribute throws NumberFormatException.
        currentHP = maxHP = Float.parseFloat((String) info.attributes.get("HP", "" + Math.max(1, config.HP)));
        damage = Float.parseFloat((String) info.attributes.get("damage", "" + config.damage));
        radius = Float.parseFloat((String) info.attributes.get("radius", "" + config.radius));
        if (info.attachedAnimationPath != null) {
            animation = new SkeletonAnimation(this, PolygonMap.getInstance().loadSkeleton(info.attachedAnimationPath, info.mapPath));
        }
        collision = new CollisionAABB(this, info.bounds);
        targetable = true;
    }

    public static void loadConfig() {
        // Only the first construction after a reset reads the CSV. Later instances reuse the same
        // config object.
        if (config == null) {
            config = new GameObjectConfig("Configs/GameObjects/explosiveObject.csv");
        }
    }

    public static void _initStatic() {
        config = null;
    }

    public static void resetStatic() {
        config = null;
    }

    /**
     * Unlike _initStatic and resetStatic, this releases the config before it drops the reference.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    @Override
    public void takeDamage(GameEntity source, float amount) {
        // explode sets exploded before its damage loop. So when a nearby explosive blows up and
        // its blast reaches this object again, the call returns here and this object does not
        // explode twice.
        if (exploded) return;
        currentHP -= amount;
        if (currentHP <= 0) {
            explode();
        }
    }

    public void explode() {
        exploded = true;
        VFX.createVFX(BLAST, position.x, position.y, false, 1, 0, getScaleX(), this);
        ArrayList entities = PolygonMap.getInstance().getEntitiesOnScreen();
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            // Only on-screen GameObjects other than this one are tested. The distance check
            // includes the edge: with radius 100, an entity exactly 100 away is damaged.
            if (entity != this && entity instanceof GameObject && Utility.pointDistance(position, entity.position) <= radius) {
                ((GameObject) entity).takeDamage(this, damage);
            }
        }
        setRemove(true);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (animation != null) {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
        }
    }

    @Override
    public void update() {
        if (animation != null) {
            animation.update();
        }
        if (collision != null) {
            collision.update();
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }
}
