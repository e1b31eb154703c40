package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import collision.ColliderShape;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Base of the pooled Spine bullets (CustomBullet for enemies, PlayerCustomBullet for the
 * player). It moves by its velocity, stops on terrain and leaves once it is off screen.
 */
public abstract class Bullet extends GameObject {
    public GameEntity owner;
    public boolean isPlayerBullet;
    public boolean destroyable = true;
    public boolean drawSkeletonDirectly;
    public boolean collisionCleared;
    public Bone bloodBone;

    // Hit state, cleared by initialize and resetState.
    public GameEntity hitEntity;
    public int hitCount;
    public boolean hasCollided;
    public boolean suppressImpactEffect;
    public Point impactPoint = new Point();
    /**
     * Distance travelled since the bullet was set up (x and y).
     */
    public Point bulletState = new Point();
    public ColliderShape lastTerrainPoly;

    public Bullet() {
        super(0);
        bullet = this;
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }

    /**
     * Deallocates every pooled instance of cls and disposes the pool.
     */
    public static void releasePool(ObjectPool pool, Class cls) {
        if (pool == null) return;
        ArrayList list = (ArrayList) pool.pools.get(cls);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) ((GameEntity) list.get(i))._deallocateClass();
            }
            list.clear();
        }
        pool.dispose();
    }

    public static void onPoolEmpty(String name) {
        Debug.logWithLevel(name + " Pool Empty", (short) 2);
    }

    public void initialize() {
        resetState();
        velocity.reset();
        rotation = 0;
        hide = false;
    }

    public void resetState() {
        hitEntity = null;
        hitCount = 0;
        hasCollided = false;
        suppressImpactEffect = false;
        lastTerrainPoly = null;
        bulletState.set(0, 0);
    }

    /**
     * Places the bullet from the data: position, direction (velocity), scale and angle.
     */
    public void initBulletData(BulletData data) {
        position.set(data.posX, data.posY);
        velocity.set(data.velocityX, data.velocityY);
        setScale(data.scaleX, data.scaleY);
        rotation = data.rotation;
    }

    public void completeBulletData(BulletData data) {
        if (data.attachedBone == null) {
            // Points the skeleton along the direction of travel when none was given.
            if (data.rotation == 0 && (velocity.x != 0 || velocity.y != 0)) {
                rotation = (float) Utility.angleBetweenPoints(Point.ZERO, velocity) - 180;
            }
        }
        updateObjectBounds();
    }

    public void updateMovement() {
        BulletUtils.moveBullet(this, 1.0f);
    }

    /**
     * Adds this frame's move (from the position saved by updateEntity) to the travelled distance and tests the bullet against the terrain.
     */
    public void updateBulletState() {
        bulletState.x += Math.abs(position.x - oldX);
        bulletState.y += Math.abs(position.y - oldY);
        if (hasCollided || collisionCleared) return;
        ColliderShape poly = PolygonMap.getInstance().findCollisionPolyAll(position.x, position.y, lastTerrainPoly);
        if (poly != null && !poly.ignoresBullets && !(isPlayerBullet ? poly.ignoresPlayer : poly.ignoresEnemyBullets)) {
            lastTerrainPoly = poly;
            impactPoint.set(position.x, position.y);
            onHitTerrain();
            destroyBullet();
        }
    }

    public void onHitTerrain() {
        hasCollided = true;
    }

    /**
     * Reverses the velocity on the axis that leads into the terrain poly under the bullet.
     */
    public void handleBounce() {
        PolygonMap map = PolygonMap.getInstance();
        if (map.findCollisionPolyAll(position.x + velocity.x * deltaTime, position.y, null) != null) velocity.x = -velocity.x;
        if (map.findCollisionPolyAll(position.x, position.y + velocity.y * deltaTime, null) != null) velocity.y = -velocity.y;
    }

    public void postUpdate() {
        if (collision != null) collision.update();
        updateObjectBounds();
    }

    public void removeIfOffScreen() {
        if (!Utility.entityOverlapsRect(this, PolygonMap.bulletRemoveRect)) destroyBullet();
    }

    public void destroyBullet() {
        setRemove(true);
    }

    public void clearCollision() {
        collision = null;
    }

    public void recycle() {
        resetState();
        setRemove(true);
    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        drawBullet(polygonSpriteBatch, cameraPoint);
        drawBounds(polygonSpriteBatch, cameraPoint);
    }

    public void drawBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (Debug.showBounds && collision != null) collision.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        paintBullet(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void update() {
        updateMovement();
        updateBulletState();
        postUpdate();
        removeIfOffScreen();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
        resetState();
    }
}
