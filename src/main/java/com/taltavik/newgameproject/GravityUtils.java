/*
 * Vertical physics for an Entity. While the entity is airborne and its parent's ID is not 111,
 * gravity adds to velocity.y, capped at maxVelocityY, and moves position.y. snapToGround then
 * rests the bottom of the collision box on the nearest ground intersection.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import collision.ColliderShape;

public abstract class GravityUtils {


    public static void applyGravity(Entity i) {
        if (!i.isOnGround && !(i.parent != null && i.parent.ID == 111)) {
            i.velocity.y += i.gravity * i.deltaTime;
            if (i.velocity.y > i.maxVelocityY) i.velocity.y = i.maxVelocityY;
            i.position.y += i.velocity.y * i.deltaTime;
        }
    }
    public static void updatePhysics(Entity i){
        applyGravity(i);
        snapToGround(i);
    }




    public static ColliderShape snapToGround(Entity i){
        float x= i.position.x;
        // The probe point is the bottom edge of the collision box, half its height below the
        // centre because y grows downward; the snapped position is rounded up with Math.ceil.
        float y=i.position.y+i.collision.getHeight()/2f;
        ColliderShape nextCollider=  MapLoader.getInstance().findNextCollider(x, y, ColliderShape.FLAG_IGNORE_ENEMY, i.belowCollisionPoly);
        if (nextCollider != null) {
            float tempY = GameMathUtils.nearestValue(nextCollider.intersectionsAt(x), y);
            i.position.y = (float) Math.ceil(tempY - i.collision.getHeight()/2f);
            i.isOnGround = true;
            i.belowCollisionPoly = nextCollider;
            return nextCollider;
        } else
            i.isOnGround = false;
        return null;

    }
}
