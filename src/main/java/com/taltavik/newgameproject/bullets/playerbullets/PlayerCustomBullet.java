/*
 * A pooled player bullet that draws its Spine skeleton, can spawn a small blast on terrain impact,
 * and also tears down its own effect animation. All instances share the static pool.
 * _deallocateStatic walks every pooled list, deallocates each bullet, empties the lists, disposes
 * the pool and nulls it. onDestroy hands the bullet back to the pool. recycle resets state only
 * when pendingReset is set, then releases the bullet through BulletUtils.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends Bullet {
    public boolean pendingReset;
    public Animation effectAnimation;
    public boolean deallocating;

    public static ObjectPool pool;
    public static void _deallocateStatic() {
        if(pool != null) {
            Object[] poolLists = pool.pools.valueArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bullets = (ArrayList) poolLists[i];
                for (int j = 0; j < bullets.size(); j++) {
                    // Empty slots in a pool list are skipped rather than deallocated.
                    if (bullets.get(j) != null) {
                        ((PlayerCustomBullet) bullets.get(j))._deallocateClass();
                    }
                }
                // Each list is emptied after its bullets are torn down, so it keeps no references
                // to deallocated bullets when the pool is disposed.
                bullets.clear();
            }
            pool.dispose();
        }

        pool = null;
    }
    public static void _initStatic() {
        pool = null;
    }

    @Override
    public void onHitTerrain() {
        // The collision is cleared and the bullet marked as collided before the blast check, so
        // this runs even when no effect is spawned.
        this.collision = null;
        this.hasCollided = true;
        // The blast appears only for a bullet that hit no entity, has no hits counted and has not
        // suppressed impact effects.
        if (this.hitEntity == null && !this.suppressImpactEffect && this.hitCount == 0) {
            // The blast is spawned at impactPoint and only while the bullet overlaps
            // PolygonMap.objectRemoveRect.
            if (Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
                VFX.createVFX(VFX.SMALL_BLAST, this.impactPoint.x, this.impactPoint.y, 1, this);
            }
        }
    }

    @Override
    public void drawBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: if the parent teardown calls back into this method, the nested call
        // returns at once instead of deallocating the effect twice.
        if (deallocating) return;
        deallocating = true;

        if (this.effectAnimation != null) this.effectAnimation.deallocate();
        this.effectAnimation = null;
        super._deallocateClass();
        // The flag is cleared afterwards so the same object can be deallocated again after reuse.
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void recycle() {
        if(pendingReset) {
            resetState();
        }
        BulletUtils.releaseBullet(this);
    }

    @Override
    public void onDestroy() {
        pool.recycle(this);
    }
}
