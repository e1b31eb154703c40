/*
 * Moves a GameObject vertically under gravity, settles it onto a collision polygon beneath it, and
 * advances it horizontally. updatePhysics runs applyGravity and then snapToGround. Both read and
 * write the object's position, velocity, isOnGround and belowCollisionPoly, so gravity builds up
 * only while the object is airborne, and a ground hit sets isOnGround, which turns gravity off on
 * the next call.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import collision.ColliderShape;

public class GameObjectUtils {
    
    public static void applyGravity(GameObject g) {
        // Gravity is skipped while the object is grounded, or while its parent's ID is 111.
        if (!g.isOnGround && (g.parent == null || g.parent.ID != 111)) {
            g.velocity.y += g.gravity * g.deltaTime;
            // Only speed in the positive y direction is capped.
            if (g.velocity.y > g.maxVelocityY) {
                g.velocity.y = g.maxVelocityY;
            }
            // Position moves by the velocity after it has been updated and clamped.
            g.position.y += g.velocity.y * g.deltaTime;
        }
    }
    
    public static void updatePhysics(GameObject g) {
        applyGravity(g);
        snapToGround(g);
    }
    
    public static ColliderShape snapToGround(GameObject g) {
        Point position = g.position;
        Collision collision = g.collision;
        float x = position.x;
        // The probe point sits half the collider height beyond the object's centre.
        float y = position.y + collision.getHeight() / 2.0f;
        ColliderShape poly = PolygonMap.getInstance().findCollisionPolyCached(x, y, ColliderShape.FLAG_IGNORE_ENEMY, g.belowCollisionPoly);
        if (poly != null) {
            // Picks the polygon's intersection at x that lies nearest to the probe y.
            float surfaceY = Utility.nearestValue(poly.getYIntersections(x), y);
            // Puts the centre half a height from the surface, rounded up: surfaceY 100.3 with
            // height 20 gives 90.3, which becomes 91.
            g.position.y = (float) Math.ceil(surfaceY - (g.collision.getHeight() / 2.0f));
            g.isOnGround = true;
            g.belowCollisionPoly = poly;
            return poly;
        }
        // belowCollisionPoly keeps its last hit, so the next lookup still receives it.
        g.isOnGround = false;
        return null;
    }

    public static ColliderShape snapToSide(GameObject g, int direction) {
        Point position = g.position;
        float x = position.x;
        Collision collision = g.collision;
        // With no collider, the height falls back to the scaled top-to-bottom bounds.
        float CollisionHeight = (collision == null ? (g.bottom - g.top) * g.getScaleY() : collision.getHeight());
        ColliderShape poly = PolygonMap.getInstance().findCollisionPolyCached(x, position.y + CollisionHeight / 2.0f, direction, g.belowCollisionPoly);
        if (poly != null) {
            g.sideCollisionPoly = poly;
            float[] ys = poly.getYValuesAt(x);
            int index = 0;
            float y  = Math.abs(g.position.y - ys[0]);
            // Pick the intersection closest to the current position
            for (int i = 2; i < ys.length ; i = i + 2) {
                float currentY = Math.abs(g.position.y - ys[i]);
                if (currentY < y) {
                    y = currentY;
                    index = i;
                }
            }
            // Uses the same rounded-up placement as snapToGround, but belowCollisionPoly is left
            // unchanged.
            g.position.y = (float) Math.ceil(ys[index] - (CollisionHeight / 2.0f));
            g.isOnGround = true;
            return poly;
        }
        g.isOnGround = false;
        return null;
    }
    
    public static void applyHorizontalMovement(GameObject g) {
        // The sign of movingDirection sets which way x moves.
        g.position.x += g.movingDirection * g.velocity.x * g.deltaTime;
    }
    
    
}
