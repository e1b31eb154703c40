/*
 * Adds the shared behaviour of map objects built on GameEntity: a spine animation, an optional
 * additive animation and a collision shape, which it frees, resets and measures.
 * updateObjectBounds derives left, right, top and bottom from the animation size, or else from the
 * collision size. shouldUpdateObject tests those bounds, the path, the parent and the timeline
 * manager's entity against the camera rectangle. Damage arrives as external event 10 and passes
 * through the final takeDamage(enemy) to the overridable takeDamage(enemy, damage). spawnDebris
 * needs generateDebris to run first, since only generateDebris creates the DebrisManager.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.debrisEngine.DebrisManager;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

public abstract class GameObject extends GameEntity {
    public int facingDirection = 1;
    public boolean isSolidBody;
    public boolean canPlayerIgnore;
    public float movementAngle;
    public float rangeY;
    public int standloop;
    public int attackloop;
    public boolean isImmune;
    public int movingDirection = 1;
    public float range;
    public boolean platform_ignorePlayer;

    protected boolean canPlayerRide;

    public boolean platform_canBeSkipped;
    public Animation additiveAnimation;
    public boolean canMoveForward;
    public boolean collidedWithAirstrike;
    public float jumpSpeedX;
    public float jumpSpeedY;
    public float maxVelocityY;
    public float gravity;

    /**
     * Re-entry guard for _deallocateClass: while it is set, a nested call made during the frees
     * returns at once. It is cleared afterwards so the object can be freed again later.
     */
    boolean blockDeallocation = false;
    private DebrisManager debrisManager;

    public GameObject(int type) {
        super();
        gameObject = this;
        facingDirection = 1;
        ID = type;
    }

    public GameObject(int type, SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
        // Mirroring is kept out of the scale: the sign of scale[0], as Utility.signInt gives it,
        // becomes facingDirection, and setScale gets the magnitudes. Scale (-2, 3) stores 2 and 3
        // and takes the facing from -2.
        facingDirection = Utility.signInt(entityMapInfo.scale[0]);
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        gameObject = this;
        ID = type;
    }

    @Override
    public void _deallocateClass() {
        if(blockDeallocation) return;

        blockDeallocation = true;

        if (animation != null) {
            animation._deallocateClass();
        }
        animation = null;

        if (additiveAnimation != null) {
            additiveAnimation._deallocateClass();
        }
        additiveAnimation = null;

        if (collision != null) {
            collision._deallocateClass();
        }
        collision = null;
        // super runs after the parts are freed and nulled, while blockDeallocation is still set.
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect map) {
        // This is an overlap test, not a containment test, with y growing downward (top < bottom).
        // Any shared area counts, but edges that only touch, such as right == map.left, do not.
        if (left < map.right && right > map.left && top < map.bottom && bottom > map.top)
            return true;
        return false;
    }


    @Override
    public void clearCollisions() {
        // Empties the spine bounding-box list in place; the collision and its polygons object
        // stay.
        if (collision != null && collision.spineAABB != null)
            collision.spineAABB.spineCollision.polygons.getBoundingBoxes().clear();
    }

    public void clickGameObject(final float x,final float y){
        onClick(x,y);
    }


    @Override
    public void createBubblesObj() {
        // No bubbles for GUI entities, outside LevelInfo state 11, or when getBoneForBubbles
        // yields null, which findBone gives when there is no skeleton or no "bubbles" bone.
        if (isGUIEntity || !LevelInfo.isState11() || getBoneForBubbles() == null) return;
        BubbleGenerator bubbleGenerator = new BubbleGenerator(this, getBoneForBubbles());
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), bubbleGenerator, null);
    }

    @Override
    public void deallocateGameObject() {
        // Unlike _deallocateClass, this calls deallocate on the parts but keeps the references and
        // takes no re-entry guard.
        if (animation != null) {
            animation.deallocate();
        }

        if (collision != null) {
            collision.deallocate();
        }

        if (additiveAnimation != null) {
            additiveAnimation.deallocate();
        }
    }

    public void drawString(PolygonSpriteBatch spriteBatch, String message, int y, Point windowOffset) {
        // y is a vertical offset from the object's position, where the text is drawn.
        Bitmap.drawTextAt(spriteBatch, message, position.x, position.y + y, windowOffset);
    }


    /**
     * Needs animation with a spine skeleton. A second call passes the same bone names to
     * registerBones again on the existing manager.
     */
    public void generateDebris() {
        // Scans the skeleton's event data and registers the getString() bone of every entry whose getName()
        // contains "debris". The manager is created on the first match only, so objects without
        // such events keep it null and spawnDebris does nothing.
        Iterator iterator = animation.spineSkeleton.skeleton.getData().getEvents().iterator();
        while (iterator.hasNext()) {
            EventData eventData = (EventData) iterator.next();

            if (eventData.getName().contains("debris")) {
                String boneName = eventData.getString() ;
                if(debrisManager == null) debrisManager = new DebrisManager();
                debrisManager.registerBones(boneName,animation);
            }
        }

    }

    //fetch the desired bone. can also be overidden
    public Bone getBoneForBubbles() {
        return findBone("bubbles");
    }


    @Override
    public boolean isCollisionWith(Collision c) {
        if (collision != null) {
            return collision.isCollision(c);
        }
        return false;
    }

    /**
     * Hidden objects are never hit. collision must be non-null here, unlike isCollisionWith, which
     * returns false without one.
     */
    public boolean isCollisionWithPoint(float x, float y) {
        if (hide)
            return false;
        return collision.isPointInside(x, y);
    }

    public boolean isPathInMap(Rect map) {
        // Passes the map edges in the order left, right, top, bottom; pathWay must be non-null.
        if (pathWay.overlaps(map.left, map.right, map.top, map.bottom))
            return true;
        return false;
    }

    @Override
    public void onExternalEvent(int eventType, GameEntity sender) {
        // The base handling runs first for every event type; only type 10 adds damage here.
        super.onExternalEvent(eventType, sender);

        switch (eventType) {

            // the sender deals its damage
            case 10:
                takeDamage(sender);
                break;
        }
    }


    /**
     * Empty hook reached through clickGameObject; subclasses override it to react to a tap at (x,
     * y).
     */
    public void onClick(final float x,final float y){}

    @Override
    public void printSkeletonSounds() {
        if (animation != null && animation.spineSkeleton != null) {
            animation.spineSkeleton.logLoopedSounds();
        }
    }

    @Override
    public void resetAnimations() {
        // Rewinds only the main animation's frame counter; the additive animation is left as it
        // is.
        if (animation != null)
            animation.currentFrame = 0;
    }

    @Override
    public void resetEntity() {
        resetGameObject();
    }

    public abstract void resetGameObject();

    @Override
    public boolean shouldUpdateObject(final Rect cameraBounds) {
        // Objects that belong to a wave update every frame, wherever the camera is.
        if (parentWave != null)
            return true;
        boolean isUpdateRequired = false;
        boolean pathWithinBounds = false;

        // parent must be non-null, and a parent with ID -1 counts as no parent. The path is tested
        // only when the parent does not already force an update.
        isUpdateRequired = parent.ID != -1 ? parent.shouldUpdateObject(cameraBounds) : false;
        if (!isUpdateRequired && pathWay != null)
            pathWithinBounds = isPathInMap(cameraBounds);
        final boolean insideTimeLineManager = currentEntityTimeLineManager == null ? false : currentEntityTimeLineManager.entity.shouldUpdateObject(cameraBounds);

        // One reason is enough: an object outside the camera whose path overlaps the camera still
        // updates.
        return isUpdateRequired || pathWithinBounds || insideTimeLineManager || areObjectBoundsInsideRect(cameraBounds);
    }

    public void spawnDebris (String boneName){
        // Does nothing unless generateDebris found a debris event and created the manager.
        if(debrisManager != null){
            debrisManager.spawnDebris(boneName,animation);
        }
    }

    public final void takeDamage(GameEntity enemy) {
        // Uses the sender's own damage value, so event 10 hits with enemy.damage.
        takeDamage(enemy, enemy.damage);
    }

    /**
     * Empty here: damage has no effect unless a subclass overrides this overload.
     */
    public void takeDamage(GameEntity enemy, float damage) {
    }

    public void updateAnimAndCollOnReset() {
        // Both animation and collision must be non-null.
        animation.update();
        collision.update();
    }

    @Override
    public void updateFromParent(float deltaScaleX, float deltaScaleY, float deltaAngle, float absoluteAddX, float absoluteAddY) {
        // Pure translation, with only absoluteAddX or absoluteAddY non-zero, is skipped too. The
        // base update and the collision refresh run only when scale or angle changed.
        if (deltaAngle == 0 && deltaScaleY == 0 && deltaScaleX == 0) {
            return;
        }
        super.updateFromParent(deltaScaleX, deltaScaleY, deltaAngle, absoluteAddX, absoluteAddY);
        if (collision != null) {
            collision.update();
        }
    }

    //updates the bounds from the animation, or else from the collision
    @Override
    public void updateObjectBounds() {
        if (animation != null) {
            // Bounds extend half the scaled size on each side of position: x 100, width 40 and
            // scale 2 give left 60 and right 140. With neither animation nor collision, the old
            // bounds stay.
            left = position.x - animation.getWidth() * getScaleX() / 2;
            right = position.x + animation.getWidth() * getScaleX() / 2;
            top = position.y - animation.getHeight() * getScaleY() / 2;
            bottom = position.y + animation.getHeight() * getScaleY() / 2;

        } else if (collision != null) {
            left = position.x - collision.getWidth() * getScaleX() / 2;
            right = position.x + collision.getWidth() * getScaleX() / 2;
            top = position.y - collision.getHeight() * getScaleY() / 2;
            bottom = position.y + collision.getHeight() * getScaleY() / 2;

        }

    }

    public final Bone findBone(String boneName) {
        if (animation == null || animation.spineSkeleton == null) {
            return null;
        }
        return animation.spineSkeleton.skeleton.findBone(boneName);

    }

    public boolean allowTakeDamageFromKnife() {
        // Knife damage is allowed by default; a subclass can return false to refuse it.
        return true;
    }
}
