/*
 * Static helpers move ground enemies each frame against the PolygonMap collision world. They
 * handle gravity, ground snapping with slope rotation and hazard damage, front probing that
 * decides turning around, aiming angles and drawing. updatePhysics runs applyGravity and then
 * snapToGroundIf; updateDirection runs handleSideCollision and then either reverses the enemy or
 * moves it. The calls communicate through fields on the enemy: isOnGround, canMoveForward, and the
 * cached belowCollisionPoly and sideCollisionPoly, which are fed back to findCollisionPolyCached.
 * Enemies riding a parent with ID 111, or a carrying or detachable parent, skip parts of this
 * logic.
 */
package com.taltavik.newgameproject.enemies;

import app.enemy.BaseEnemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import collision.ColliderShape;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class EnemyUtils {

    public static void applyGravity(BaseEnemy enemy) {

        // An enemy on parent 111 or a carrying parent gets no gravity. One on a detachable parent
        // or parent 9991 breaks away and then falls.
        if (enemy.parent.ID == 111 || Constants.isCarryingParent(enemy.parent.ID)) return;
        if (Constants.isDetachableParent(enemy.parent.ID) || (enemy.parent.ID == 9991)) {
            enemy.breakFromParent();
        }

        if (!enemy.isOnGround) {
            // Position y grows toward the ground, as the bottom probe at y + height/2 in
            // snapToGround shows. Velocity gains gravity times deltaTime, is capped at
            // maxVelocityY, and then moves the enemy.
            enemy.velocity.y += enemy.gravity * enemy.deltaTime;
            if (enemy.velocity.y > enemy.maxVelocityY) {
                enemy.velocity.y = enemy.maxVelocityY;
            }

            enemy.position.y += enemy.velocity.y * enemy.deltaTime;

        }
    }

    public static void updatePhysics(BaseEnemy enemy, boolean isRotating) {
        applyGravity(enemy);
        snapToGroundIf(enemy, isRotating);
    }

    public static boolean isWallAhead(BaseEnemy enemy) //Checking ahead collidable polygons
    {
        PolygonMap p = PolygonMap.getInstance();
        // The three probes sit at the front edge, at the feet (half height below centre) and 0.1
        // and 0.25 heights below them. Any hit returns true, and handleSideCollision stores the
        // result as canMoveForward.
        ColliderShape poly = p.findCollisionPolyMasked(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() / 2,ColliderShape.FLAG_IGNORE_ENEMY|ColliderShape.FLAG_IGNORE_ENEMY_SIDE);
        if(Constants.isDetachableParent(enemy.parent.ID) || Constants.isCarryingParent(enemy.parent.ID)) {
            // On a carrying or detachable parent that has a collider, only the parent's collider
            // is tested, so the enemy turns at the parent's edge.
            if (((GameObject) enemy.parent).collision != null)
            {
                return ((GameObject) enemy.parent).collision.isInside(
                        enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f,
                        enemy.position.y + enemy.collision.getHeight() / 2);
            }
        }
        return poly != null ||
                //checking collisionPoly in upper bottom right and left
                PolygonMap.getInstance().findCollisionPolyMasked(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() * 0.6f, ColliderShape.FLAG_IGNORE_ENEMY|ColliderShape.FLAG_IGNORE_ENEMY_SIDE) != null
                ||
                PolygonMap.getInstance().findCollisionPolyMasked(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() * 0.75f, ColliderShape.FLAG_IGNORE_ENEMY|ColliderShape.FLAG_IGNORE_ENEMY_SIDE) != null;
    }

    public static void handleSideCollision(BaseEnemy enemy) {
        // The probe point is half a width plus this frame's travel ahead in the moving direction,
        // at centre height.
        float x = enemy.position.x + (enemy.collision.getWidth() / 2 + (enemy.velocity.x * enemy.deltaTime))* enemy.movingDirection;
        float y = enemy.position.y;
        ColliderShape poly = PolygonMap.getInstance().findCollisionPolyCached(x, y, ColliderShape.FLAG_IGNORE_ENEMY, enemy.sideCollisionPoly);
        
        if (poly == null) {
            // With no side hit, the front probe decides only for grounded, living enemies that do
            // not ignore ledges; all others may keep moving.
            enemy.canMoveForward = enemy.isOnGround && enemy.currentHP > 0 && !enemy.ignoresLedges() ? isWallAhead(enemy) : true;
            return;
        }

        // The hit is cached for the next lookup.
        enemy.sideCollisionPoly = poly;
        // A death collider makes the enemy face its offset x and take 999 damage, and it is still
        // handled as a wall afterwards.
        if(poly.deathCollider) {
            enemy.facingDirection = (poly.offset[0] > enemy.position.x) ? 1 : -1;
            enemy.takeDamage(null, 999);

        }

        if (poly.hurtNoCollisionCollider) {
            enemy.canMoveForward = true;
            enemy.takeDamage(null, poly.damage);
            return;
        }

        // Intersections come in (x, angle) pairs. The loop picks the x nearest to the predicted
        // front edge.
        float[] collsionPolyPoints = poly.getHorizontalIntersections(enemy.position.y);
        int nearPointIndex = 0;
        for (int i = 2; i < collsionPolyPoints.length; i += 2) {
            if (Math.abs((enemy.position.x + (enemy.movingDirection * enemy.collision.getWidth()) / 2+(enemy.movingDirection*enemy.velocity.x*enemy.deltaTime)) - collsionPolyPoints[nearPointIndex])
                    >
                    Math.abs(((enemy.position.x + (enemy.movingDirection * enemy.collision.getWidth() / 2)) +(enemy.movingDirection*enemy.velocity.x*enemy.deltaTime)) - collsionPolyPoints[i])) {
                nearPointIndex = i;
            }
        }

        float Angle= collsionPolyPoints[nearPointIndex + 1] ;
        float multipliedAngle=  Angle * enemy.movingDirection;
        // When angle times direction lies strictly between -60 and 0, the enemy stops in place.
        // Otherwise its front edge is pushed back to the intersection; for example, x 500 with
        // width 40 while moving right puts the centre at 480.
        if (multipliedAngle < 0  && multipliedAngle > -60)
        {
            enemy.canMoveForward = false;
            enemy.velocity.x = 0;
            return;
        }
        
        enemy.position.x = (collsionPolyPoints[nearPointIndex]) + (-enemy.movingDirection * enemy.collision.getWidth() / 2);
        enemy.canMoveForward = false;
    }

    public static float angleToPlayer(BaseEnemy enemy, float posX, float posY) {
        return (float) Utility.angleBetweenDegrees(posX, posY, ViewGameplay.getPlayer().position.x, ViewGameplay.getPlayer().position.y);
    }

    public static float angleToBone(BaseEnemy enemy, Bone bone) {
        // A missing bone is reported and -1 is returned instead of an angle.
        if (bone == null) {
            GameError.showError("Bone Not found for enemy " + enemy);
            return -1;
        }
        return angleToPlayer(enemy, bone.getWorldX(), bone.getWorldY());
    }

    public static void drawEnemy(BaseEnemy enemy, PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, enemy.animation.spineSkeleton.skeleton, cameraPoint);
        if (enemy.tintColor != null) {
            // The tint is set after this frame's draw, so it shows from the next call.
            enemy.animation.spineSkeleton.skeleton.setColor(enemy.tintColor);
        }
        if(enemy.collision!=null)
        {
            enemy.collision.paint(polygonSpriteBatch, cameraPoint);
        }
    }

    public static void updateDirection(BaseEnemy enemy) {
        handleSideCollision(enemy);

        // A blocked enemy reverses both directions and does not move this frame.
        if (!enemy.canMoveForward) {
            enemy.movingDirection = -enemy.movingDirection;
            enemy.facingDirection = -enemy.facingDirection;
        } else
        {
            moveForward(enemy);
        }
    }

    public static void snapToGroundWithRotation(BaseEnemy enemy) {
	    snapToGround(enemy, enemy.collision.getHeight(), true);
    }

	public static void snapToGround(BaseEnemy enemy, float height, boolean isRotating) {

        float x = enemy.position.x;
        // The probe sits at the enemy's bottom edge, half its height below the centre.
        float y = enemy.position.y + height / 2; //to check bottom collision based on enemy height

        // Riding such a parent counts as grounded and skips both the hazard checks and the
        // snapping.
        if((Constants.isDetachableParent(enemy.parent.ID) || Constants.isCarryingParent(enemy.parent.ID)) && ((GameObject) enemy.parent).collision != null)
        {
            enemy.isOnGround = true;
            return;
        }

        DictionaryKeyValue cellEntities = PolygonMap.getInstance().getCellEntities(x,y);


            if (cellEntities != null && cellEntities.size() > 0) {
            Iterator iterator = cellEntities.keyIterator();

            while(iterator.hasNext()) {
                ColliderShape collision = (ColliderShape) cellEntities.get(iterator.next());

                // Hazard colliders in the cell damage the enemy only if the bottom point lies
                // inside them. Enemies with hasCustomHazardResponse receive the collider itself
                // through takeColliderDamage.
                if (collision.hurtNoCollisionCollider || collision.hurtCollider) {
                	if (collision.contains(x,y)) {
                        if (enemy.hasCustomHazardResponse) {
                            enemy.takeColliderDamage(collision, collision.damage);
                        } else {
                            enemy.takeDamage(null,collision.damage);
                        }

               }
                }
            }
        }

        ColliderShape poly = PolygonMap.getInstance().findCollisionPolyCached(x, y, ColliderShape.FLAG_IGNORE_ENEMY, enemy.belowCollisionPoly); //At the bottom of the sprite
        if (poly != null) {
            enemy.belowCollisionPoly = poly;
            // A death collider below sets the moving direction toward it and the facing direction
            // away from it, deals 9999 damage, and returns without snapping.
            if (poly.deathCollider) {
                int direction = (poly.offset[0] > enemy.position.x) ? 1 : -1;
                enemy.movingDirection = direction;
                enemy.facingDirection =-1*direction;
                enemy.takeDamage(null, 9999);
                return;
            }

		    if (poly.shock) //Bottom Hazards
		    {
                if (enemy.hasCustomHazardResponse) {
                    enemy.takeColliderDamage(poly, poly.damage);
                } else {
                    enemy.takeDamage(null,poly.damage);
                }
            } else if (poly.hurtCollider || poly.hurtNoCollisionCollider) //Top Hazards that can harm from below
            {

                if (enemy.hasCustomHazardResponse) {
                    enemy.takeColliderDamage(poly, poly.damage);
                } else {
                    enemy.takeDamage(null,poly.damage);
                }
                // Pass-through hazards leave the enemy airborne so it keeps falling.
                if (poly.hurtNoCollisionCollider) {
                    enemy.isOnGround = false;
                    return;
                }
            } else if (poly.owner != null) {
                // When the ground has an owner and ignoresBottom, the enemy becomes the owner's
                // child; an enemy currently on parent 111 is first dropped through
                // onFallFromParent.
                if (poly.ignoresBottom && enemy.parent != null && enemy.parent.ID == 111) {
                    enemy.onFallFromParent();
                }

                if(poly.ignoresBottom) {
                    poly.owner.addChild(enemy);
                }

            }

	        // Intersections come in (y, angle) pairs. The loop picks the surface y nearest the
	        // enemy's centre.
	        float[] collsionPolyPoints = poly.angledIntersections(x);
	        float polyHeightFromEnemy = Math.abs(enemy.position.y - collsionPolyPoints[0]);

	        int nearPointIndex = 0;
	        for (int i = 2; i < collsionPolyPoints.length; i += 2) {

	            float tmpPolyHeight = Math.abs(enemy.position.y - collsionPolyPoints[i]);
	        	
	            if (tmpPolyHeight < polyHeightFromEnemy) {
	                nearPointIndex = i;
	                polyHeightFromEnemy = tmpPolyHeight;
	            }
	        }

	        float angle;
	        // An angle of 90 counts as flat. Otherwise the angle is scaled by -movingDirection and
	        // slopeRotationFactor; for example, 20 degrees moving right with factor 1 gives -20.
	        if(collsionPolyPoints[nearPointIndex + 1] == 90){
	            angle = 0;
            }else{
                angle = collsionPolyPoints[nearPointIndex + 1] * -enemy.movingDirection * enemy.slopeRotationFactor;
            }

	        if (Math.abs(enemy.rotation - angle) > 180)
	            angle = angle - 360;

            // A surface steeper than 70 degrees is not snapped to and isOnGround stays unchanged,
            // and an attacking enemy with hasCustomHazardResponse bounces its x velocity.
            if(Math.abs(angle) > 70){
                if(enemy.hasCustomHazardResponse && enemy.isAttacking()){
                    enemy.velocity.x = -enemy.velocity.x;
                }
                return;
            }


            if (isRotating) {
                // A lerp factor of 0.4 covers 40% of the gap each frame; for example, going from 0
                // toward -20 gives -8.
                enemy.rotation = Utility.lerp(enemy.rotation, angle,0.4f);
            }
	
	        // The centre is placed half a height above the surface, rounded up to a whole unit.
	        enemy.position.y = (float) Math.ceil(collsionPolyPoints[nearPointIndex] - (height / 2));
            enemy.isOnGround = true;
        } else {
            enemy.isOnGround = false;
        }
	}

	public static void snapToGroundIf(BaseEnemy enemy,boolean isRotating){
		snapToGround(enemy, enemy.collision.getHeight(), isRotating);
    }
	
	public static void moveForward(BaseEnemy enemy) {
		// velocity.x acts as a speed, and movingDirection supplies the sign of the movement.
		enemy.position.x += enemy.movingDirection * enemy.velocity.x * enemy.deltaTime;
	}
}
