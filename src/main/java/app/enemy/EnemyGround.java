/*
 * Static helpers for ground enemies: measuring from the enemy to a point or skeleton bone, drawing
 * its skeleton and collision shape, and keeping it seated on the terrain below. alignToSlope does
 * the main work. It probes a point offset half the collision height from the enemy's position and
 * applies damage from hurt zones there. It then finds the collider underneath, reacts to its kind,
 * and either snaps the enemy onto the chosen surface or marks it airborne. snapToGround is the
 * common entry, passing the collision height with rotation easing on.
 */
package app.enemy;

import Debug.DebugLog2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.platform.Renderer;

import collision.ColliderShape;
import util.ObjectIterator;
import util.ObjectMap;

public abstract class EnemyGround {

    /**
     * Returns GameMathUtils.negatedAngle from the given point to the entity's position;
     * distanceFromBone feeds it a bone's world coordinates.
     */
    public static float distanceFrom(BaseEnemy base, float x, float y) {
        return (float) GameMathUtils.negatedAngle(x,y,base.entity.position.x,base.entity.position.y);
    }

    /**
     * Logs and returns -1 when the bone is null, so callers must treat a negative result as a
     * missing bone rather than as a measurement.
     */
    public static float distanceFromBone(BaseEnemy base, Bone bone) {
        if (bone == null) {
            DebugLog2.log("Bone Not found for enemy "+base);
            return -1;
        }
        return distanceFrom(base,bone.getWorldX(),bone.getWorldY());
    }

    /**
     * Draws the skeleton, applies the tint when one is set, then draws the collision shape on top
     * when the enemy has one.
     */
    public static void drawEnemy(BaseEnemy base, PolygonSpriteBatch g, Point collider) {
        Renderer.drawSkeleton(g, base.animation.spine.skeleton, collider);
        if(base.tintColor != null){
            base.animation.spine.skeleton.setTint(base.tintColor);
        }
        if (base.collision != null) base.collision.draw(g, collider);
    }

    /**
     * Requires base.collision to be non-null, since its height is read directly.
     */
    public static void snapToGround(BaseEnemy base) {
        EnemyGround.alignToSlope(base, base.collision.getHeight(), true);
    }



    /**
     * Will align enemy to slope if exists
     *
     * @param base     - Enemy Base Obj to align
     * @param height   - height of the enemy's collision
     * @param saveMe   - whether the rotation is eased towards the slope angle
     */
    public static void alignToSlope(BaseEnemy base, float height, boolean saveMe) {
        // The final snap subtracts this same half-height offset, so the probe point ends up
        // exactly on the surface.
        Point pos = base.position;
        float tryGripX = pos.x;
        float tryGripY = pos.y + height / 2;
        ColliderShape rampColl;
        // Riding a platform or slope entity that has its own collision counts as grounded, and
        // damage, collider lookup and rotation are all skipped.
        if (ObjectTypes.isPlatformType(base.parent.ID) || ObjectTypes.isSlopeType(base.parent.ID)) {
            GameEntity parent = (GameEntity) base.parent;
            if (parent.collision != null) {
                base.isOnGround = true;
                return;
            }
        }

        // Every hurt zone in this grid cell that contains the probe point deals its damage; with
        // slidingDamage the collider-aware damage call is used instead of the plain one.
        ObjectMap do_DamageZones = MapLoader.getInstance().getGridEntities(tryGripX, tryGripY);
        if (do_DamageZones != null && do_DamageZones.size() > 0) {
            ObjectIterator iterator = do_DamageZones.keyIterator();
            while (iterator.hasNext()) {
                ColliderShape currentZone = (ColliderShape) do_DamageZones.get(iterator.next());
                if ((currentZone.hurtNoCollisionCollider || currentZone.hurtCollider) && currentZone.containsPointInPolygon(tryGripX, tryGripY)) {
                    if (base.slidingDamage) {
                        base.takeColliderDamage(currentZone, currentZone.damage);
                    } else {
                        base.takeDamage(null, currentZone.damage);
                    }
                }
            }
        }


        // The previously found collider is passed in and then replaced by the new result, so it
        // carries over from call to call.
        if ((rampColl = MapLoader.getInstance().findNextCollider(tryGripX, tryGripY, ColliderShape.FLAG_IGNORE_ENEMY, base.belowCollisionPoly)) != null) {
            base.belowCollisionPoly = rampColl;
            if (rampColl.deathCollider) {
                // A death collider turns the enemy to move toward the collider's first offset x
                // and face the other way, then deals 9999 damage and returns without
                // repositioning.
                base.movingDirection = rampColl.offset[0] > base.position.x ? 1 : -1;
                base.facingDirection = -base.movingDirection;
                base.takeDamage(null, 9999);
                return;
            } else if (rampColl.shock) {
                if (base.slidingDamage) {
                    base.takeColliderDamage(rampColl, rampColl.damage);
                } else {
                    base.takeDamage(null, rampColl.damage);
                }
            } else if (rampColl.hurtCollider || rampColl.hurtNoCollisionCollider) {
                if (base.slidingDamage) {
                    base.takeColliderDamage(rampColl, rampColl.damage);
                } else {
                    base.takeDamage(null, rampColl.damage);
                }
                // Hurt colliders without collision deal their damage and leave the enemy airborne,
                // so it passes through them.
                if (rampColl.hurtNoCollisionCollider) {
                    base.isOnGround = false;
                    return;
                }
            } else if (rampColl.ignoresBottom && rampColl.attachEntities) {
                // A one-way collider that attaches entities adopts the enemy as a child of its
                // owner, after onFallFromParent when the current parent has ID 111.
                if (base.parent != null && base.parent.ID == 111) {
                    base.onFallFromParent();
                }
                rampColl.owner.addChild(base);
            }

            // Intersections come in pairs of surface y and slope angle; the loop keeps the pair
            // whose y is nearest the enemy. With position.y 100 and pairs at 80 and 130, the
            // differences are 20 and 30, so index 0 is kept.
            float[] interSections = rampColl.angledIntersections(tryGripX);
            int below = 0;
            float deltaH = Math.abs(base.position.y - interSections[below]);
            for (int i = 2; i < interSections.length; i += 2) {
                float modDiff = Math.abs(base.position.y - interSections[i]);
                if (modDiff < deltaH) {
                    deltaH = modDiff;
                    below = i;
                }
            }

            // An angle of 90 gives no tilt; otherwise the angle is signed against the moving
            // direction and scaled, so slopeScale 1, movingDirection 1 and angle 20 give -20.
            float slopeAngle = interSections[below + 1];
            float expectedRotation;
            if (slopeAngle == 90) {
                expectedRotation = 0;
            } else {
                expectedRotation = base.slopeScale * (-base.movingDirection * slopeAngle);
            }

            // Keeps the target near the current rotation: rotation -10 and target 200 differ by
            // 210, so the target becomes -160.
            if (Math.abs(base.rotation - expectedRotation) > 180) {
                expectedRotation -= 360;
            }

            // Surfaces steeper than 70 degrees are not climbed, and position, rotation and
            // isOnGround stay as they were. A sliding-damage enemy in its attack animation also
            // has its horizontal velocity reversed.
            if (Math.abs(expectedRotation) > 70) {
                if (base.slidingDamage && base.isInAttackAnim()) {
                    base.velocity.x = -base.velocity.x;
                }
                return;
            }

            // With saveMe the rotation eases toward the target by factor 0.4 per call instead of
            // jumping there.
            if (saveMe) {
                base.rotation = GameMathUtils.lerp(base.rotation, expectedRotation, 0.4f);
            }

            // Rounds up so the enemy rests on whole units.
            base.position.y = (float) Math.ceil(interSections[below] - height / 2);
            base.isOnGround = true;
        } else {
            base.isOnGround = false;
        }
    }
}
