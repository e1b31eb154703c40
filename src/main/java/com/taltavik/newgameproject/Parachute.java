/*
 * Models a falling parachute object. It falls under gravity, snaps and tilts onto the ground
 * polygon below it, and plays a landing or end animation. It removes itself when either of those
 * animations finishes. The constructor loads the shared config before applying spawner attributes,
 * because any attribute missing from the spawner falls back to that config. Each update applies
 * gravity, aligns to the ground only while the parachute has no children, and offsets it by the
 * SimpleObject velocity once the fly animation is no longer current. The config and the image are
 * static and shared by all parachutes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import collision.ColliderShape;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class Parachute extends GameObject {
    /**
     * Shared by every instance. loadConfig loads it once, _initStatic clears it, and
     * _deallocateStatic releases it.
     */
    public static GameObjectConfig config;
    public static Bitmap image;

    public Parachute(SpawnerConfig eInfo) {
        super(111, eInfo);

        loadConfig();
        applyConfig(eInfo.attributes);

        setupAnimationAndCollision();
    }

    /**
     * Chooses the collider by Game.isLowEndMode: either a box around the object or a collider that
     * follows the Spine skeleton's shape.
     */
    public void setupAnimationAndCollision() {
        animation.setAnimation(Constants.PARACHUTE.FLY, false, -1);

        if (Game.isLowEndMode) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        }
        animation.update();
        animation.update();
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // The flag blocks a second entry while super._deallocateClass runs, so a cycle that calls
        // back here returns at once.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }


    public void loadConfig() {
        if (config != null)
            return;

        config = new GameObjectConfig("Configs/GameObjects/parachute.csv");
    }

    private void applyConfig(DictionaryKeyValue dictionary) {
        // A spawner attribute overrides the config value. Its string must parse as a float, or
        // Float.parseFloat throws NumberFormatException.
        gravity = dictionary.containsKey("gravity") ? Float.parseFloat((String) dictionary.get("gravity")) : config.gravity;
        maxVelocityY = dictionary.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) dictionary.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
    }


    @Override
    public void updateObjectBounds() {

        float w, h;


        // The bounds are asymmetric. For example, width 100 and height 40 at scale 1 around (0,0)
        // give left -50, right 50, bottom 20 and top -160, so the top reaches four heights above
        // the center.
        w = animation.getWidth() * getScaleX();
        h = animation.getHeight() * getScaleY();

        right = position.x + w / 2;
        left = position.x - w / 2;
        bottom = position.y + (h / 2);
        top = position.y - (h * 4);
    }

    // Snaps the object onto the nearest polygon below it and tilts it to the slope.
    public static void alignToGround(GameObject go) {
        float xPos = go.position.x;
        // Probes half the collider height below the center, which is the object's lower edge, and
        // ignores polygons flagged FLAG_IGNORE_ENEMY.
        float yPos = go.position.y + go.collision.getHeight() / 2;
        ColliderShape poly = PolygonMap.getInstance().findCollisionPolyMasked(xPos, yPos, ColliderShape.FLAG_IGNORE_ENEMY);

        if (poly != null) {
            // The array holds pairs: each even index is an intersection y, and the odd index after
            // it is the surface angle there. The loop picks the pair whose y is nearest the
            // object's current y.
            float polyPoints[] = poly.getIntersectionsAtX(xPos);
            int best = 0;
            float dist = Math.abs(go.position.y - polyPoints[0]);
            for (int i = 2; i < polyPoints.length; i += 2) {
                float d2 = Math.abs(go.position.y - polyPoints[i]);
                if (d2 < dist) {
                    dist = d2;
                    best = i;
                }
            }

            float angle = polyPoints[best + 1];
            // An angle of exactly 90 is flattened to 0. Any other angle is multiplied by the
            // negated facing direction, so a facing of -1 keeps its sign and a facing of 1 flips
            // it.
            if (angle == 90) angle = 0;
            else angle *= -go.movingDirection;

            float diff = Math.abs(go.rotation - angle);
            // When the gap exceeds 180 degrees, the target is shifted a full turn toward the
            // current rotation before easing.
            if (diff > 180) {
                // For example, rotation 170 and target -170 differ by 340, so the target becomes
                // 190. The lerp then moves 170 to 178 instead of swinging back across 0.
                angle += go.rotation > angle ? 360 : -360;
            }

            // Each call eases the rotation 40 percent of the remaining way toward the target.
            go.rotation = Utility.lerp(go.rotation, angle, 0.4f);
            // Subtracting half the collider height from the intersection puts the collider's lower
            // edge on the ground. Math.ceil rounds the result up to a whole value.
            go.position.y = (float) Math.ceil(polyPoints[best] - go.collision.getHeight() / 2);

            go.isOnGround = true;
        } else {
            go.isOnGround = false;
        }
    }

    /**
     * Moves the object opposite to SimpleObject's velocity, scaled by deltaTime. It does nothing
     * when no instance exists.
     */
    private void compensateCameraMotion() {


        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().velocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().velocity.y * deltaTime;
        }

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        GameObjectUtils.applyGravity(this);
        // Ground alignment here, and the collider update below, are skipped while any children are
        // attached.
        if (childrenList == null || childrenList.size() == 0) {
            alignToGround(this);
        }

        // When a children list exists and the object is on the ground, the landing animation is
        // set. Its completion removes the parachute.
        if (childrenList != null && isOnGround) {
            playLandAnimation();
        }

        // Camera compensation starts only once the current animation is no longer FLY, that is,
        // after LAND or END has been set.
        if (animation.currentAnimation != Constants.PARACHUTE.FLY)
            compensateCameraMotion();

        animation.update();


        if (childrenList == null || childrenList.size() == 0) {
            collision.update();
        }

    }

    @Override
    public void resetGameObject() {

    }



    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        if (tintColor != null) {
            animation.spineSkeleton.skeleton.setColor(tintColor);
        }

        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraPosition);

        if (collision != null) {
            collision.paint(polyBatch, cameraPosition);
        }
    }

    @Override
    public void animationStateComplete(int animIndex) {
        // END and LAND are both set to play once, so finishing either one marks the object for
        // removal.
        if (animIndex == Constants.PARACHUTE.END || animIndex == Constants.PARACHUTE.LAND) {
            setRemove(true);
        }
    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {

    }

    public void playEndAnimation() {
        animation.setAnimation(Constants.PARACHUTE.END, false, 1);
    }

    public final void playLandAnimation() {
        animation.setAnimation(Constants.PARACHUTE.LAND, false, 1);
    }

    @Override
    public void deallocate() {
        // The image is static, so disposing it here affects every parachute. It is then set to
        // null, so a later call does nothing.
        if (image != null)
            image.dispose();

        image = null;
    }


    /**
     * Clears the shared config so that the next constructor loads it again.
     */
    public static void _initStatic() {
        config = null;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }


}
