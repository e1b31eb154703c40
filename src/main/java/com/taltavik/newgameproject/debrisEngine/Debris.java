/*
 * Pooled debris piece: an image that is thrown with a velocity, falls under gravity, lands on the
 * collision polygons and is removed five seconds after landing. initPool must run before spawn;
 * spawn takes an instance from the pool, loads its image, applies the position, velocity, scale
 * and rotation from a BulletData and adds it to the entity list. Each update moves it, snaps it to
 * the ground and counts its life only while grounded, and onDestroy returns it to the pool for
 * reuse.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import collision.ColliderShape;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject {

    ////////////// OBJECT POOLING ////////////////////
    public static ObjectPool pool;

    ////////////// ATTRIBUTES ////////////////////
    public Bitmap image;
    /**
     * Counts time spent on the ground; restarted by initDebris on each reuse.
     */
    public Timer lifeTimer;

    protected Debris() {
        super(0);
        lifeTimer = new Timer(5f);
    }

    //////////////////// SPAWN /////////////////////
    public static Debris spawn(String imagePath, BulletData data) {
        // Returns null when the pool has nothing to give, so callers must allow for a null result.
        Debris debris = ((Debris) pool.obtain(Debris.class));

        if (debris == null) {
            Debug.logWithLevel("Debris Pool Empty", (short) 2);
        } else {
            debris.initDebris(imagePath, data);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), debris, debris.name, null);
        }

        return debris;
    }

    //////////////////// INIT /////////////////////
    public static void initPool() {
        // Runs only once. If the ObjectPool constructor throws, pool stays null and a later call
        // retries. If preallocate throws, the pool is kept and never refilled.
        if (pool == null) {
            try {
                pool = new ObjectPool();

                // Fills the pool with 100 instances up front.
                pool.preallocate(Debris.class, 100);

            } catch (Exception e) {
                Debug.logInfo("Error creating Debris Pool");

                if (Game.isDebugMode) {
                    e.printStackTrace();
                }
            }
        }

    }

    public final void initDebris(String path, BulletData data) {
        // Packing is turned off only for this load and reset straight after, so other bitmaps keep
        // the default.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        image = new Bitmap(path);
        Bitmap.resetPacking();

        lifeTimer.setDuration(5f);
        lifeTimer.start();

        // Clears state left from the previous use of this pooled instance before it is reused.
        isOnGround = false;
        setRemove(false);
        applyBulletData(data);
    }

    public final void applyBulletData(BulletData data) {
        // Each reuse gets the same falling limits, whatever the previous use set.
        maxVelocityY = 10;
        gravity = .2f;

        position.set(data.posX, data.posY);
        velocity.set(data.velocityX, data.velocityY);
        setScale(data.scaleX, data.scaleY);
        rotation = data.rotation;
    }

    //////////////////// UPDATE /////////////////////

    public void snapToGround() {
        float x = position.x;
        // Probes half the image height from the centre along y, using the last ground polygon as a
        // hint.
        float y = position.y + image.getHeight() / 2;
        ColliderShape groundPoly = PolygonMap.getInstance().findCollisionPolyAll(x, y, belowCollisionPoly);

        if (groundPoly != null) {
            float[] groundYs = groundPoly.getYIntersections(x);
            // Of all heights where the polygon crosses this x, the one nearest the probe is used.
            float groundY = Utility.nearestValue(groundYs, y);

            // Places the centre half a height from the ground, rounded up; e.g. ground 300.4 with
            // height 20 gives 291.
            position.y = (float) Math.ceil(groundY - image.getHeight() / 2);

            isOnGround = true;
            belowCollisionPoly = groundPoly;
        } else {
            isOnGround = false;
        }
    }

    @Override
    public void onDestroy() {
        pool.recycle(this);
    }

    @Override
    public void resetGameObject() {

    }

    //////////////////// DRAW /////////////////////
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        // Draws the image centred on position and rotated about its own centre, offset by the
        // camera.
        Bitmap.drawBitmapRotated(polyBatch, image, position.x - image.getWidth() / 2 - cameraPoint.x, position.y - image.getHeight() / 2 - cameraPoint.y, image.getWidth() / 2, image.getHeight() / 2, rotation, getScaleX(), getScaleY());
    }

    @Override
    public void update() {
        GameObjectUtils.applyHorizontalMovement(this);
        GameObjectUtils.applyGravity(this);
        snapToGround();

        // While grounded the piece stops dead; the life timer only advances on grounded frames, so
        // a piece in the air never expires.
        if (isOnGround) {
            velocity.reset();
            if (lifeTimer.advance(deltaTime)) {
                lifeTimer.stop();
                setRemove(true);
            }
        }
    }


    @Override
    public void animationEvent(int trackIndex, float value, String name) {

    }

    @Override
    public void animationStateComplete(int animation) {

    }

    @Override
    public void delayedUpdate() {

    }
}
