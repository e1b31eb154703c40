/*
 * Wraps a timeline particle effect as a game object. It can track a Spine bone, draw above an
 * owner entity, and remove itself when its effect completes. create builds a new instance, copies
 * the owner's volume, and runs setup, which loads the effect from its image folder and hands the
 * timeline an AABB collider; create can also add the instance to the PolygonMap. Each update moves
 * the effect with its bone or its x velocity, places the timeline, and offsets by SimpleObject's
 * velocity. Destruction returns the instance to the shared pool. On a new instance, a missing
 * effect leaves the animation null, so the next update removes the object.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;

public class ParticleFX extends GameObject {
    /**
     * onDestroy returns instances to this shared pool; create allocates new instances rather than
     * taking them from it.
     */
    public static ObjectPool pool;

    /**
     * When set, update copies the bone's world position every frame, so bone must be non-null.
     */
    public boolean followBone;
    public GameEntity owner;
    public String effectName;
    public Bone bone;

    public CollisionAABB aabbCollision;

    /**
     * Scales the fallback bounds: with the default of 1, they form a 20 by 20 square around the
     * position.
     */
    public float boundsRadius = 1;
    /**
     * When set, particleEffectComplete removes this effect.
     */
    public boolean removeOnComplete;
    public boolean marked = false;

    public ParticleFX() {
        super(354);
        initialize();
    }

    public void initialize() {}

    /**
     * Most arguments pass straight to setup. addToStage decides whether the effect is registered
     * in PolygonMap, while addToPolygonMap is only forwarded. gameObject is cleared after setup.
     */
    public static ParticleFX create(String effect, float x, float y, boolean followBone, int drawOrder, float rotation, float scale, boolean vfxDefaultScale, float r, float g, float b, float alpha, Bone bone, GameEntity owner, boolean isOptionalPicture, boolean addToPolygonMap, boolean addToStage) {
        ParticleFX p = new ParticleFX();
        p.volume = (owner == null) ? 1 : owner.volume;
        p.setup(effect, x, y, followBone, drawOrder, rotation, scale, vfxDefaultScale, r, g, b, alpha, bone, owner, isOptionalPicture, addToPolygonMap);

        p.gameObject = null;

        if (addToStage) {
            PolygonMap.getInstance().addEntity(p);
        }
        return p;
    }

    public final void setup(String effect, float x, float y, boolean followBone, int drawOrder, float rotation, float scale, boolean vfxDefaultScale, float r, float g, float b, float alpha, Bone bone, GameEntity owner, boolean isOptionalPicture, boolean addToPolygonMap) {
        // A bone's world position overrides x and y as the starting point.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0, 0);

        this.followBone = followBone;
        this.bone = bone;
        setScale(scale);
        this.rotation = rotation;
        this.owner = owner;

        // Draws one layer above the owner. Without an owner the given drawOrder is used.
        this.drawOrder = (owner == null) ? drawOrder : owner.drawOrder + 1;
        ParticleFX vfx = this;

        vfx.effectName = effect;
        // Assets are looked up in a folder named after the effect. For example, "smoke" loads from
        // Images/GameObjects/particleEffects/smoke/.
        String basePath = "Images/GameObjects/particleEffects/" + effect + "/";
        try {

                vfx.animation = new TimelineFXAnimation(basePath,effect, vfx);


                ((TimelineFXAnimation)vfx.animation.animation).resume();

                vfx.aabbCollision = new CollisionAABB(null);
                ((TimelineFXAnimation)vfx.animation.animation).setCollider(vfx.aabbCollision);



        } catch (RuntimeException e) {

            // A RuntimeException during loading leaves the animation as it was, which is null for
            // a new instance. The failure is logged at level 4, and if logging itself fails, only
            // the stack trace is printed.
            try {
                Debug.logWithLevel("ParticleFX Effect Missing: " + effect + " From  " + owner, (short) 4);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Tint, bounds, volume and the remove flag are set whether or not loading succeeded.
        vfx.tintColor.set(r, g, b, alpha);
        vfx.updateObjectBounds();

        vfx.setVolume();
        vfx.setRemove(false);
        // isGUIEntity is true for any view type other than 500 and 524.
        isGUIEntity = GameManager.currentView.viewType != 500 && GameManager.currentView.viewType != 524;


    }

    public void seekTimeline(float seek) {
            if (animation != null && ((TimelineFXAnimation)animation.animation) != null) ((TimelineFXAnimation)animation.animation).setScale(seek);
    }

    public void setRemoveOnComplete() {
            removeOnComplete = true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect soundRect) {
        return soundRect.contains(position);
    }

    public void stopTimeline() {
        if (animation != null && ((TimelineFXAnimation)animation.animation) != null) ((TimelineFXAnimation)animation.animation).pause();
    }

    @Override
    public void updateObjectBounds() {
        // Without a collider, or with an empty one, the bounds fall back to a square of half-size
        // 10 * boundsRadius around the position.
        if (aabbCollision == null || aabbCollision.isEmpty()) {
            left = position.x - 10 * boundsRadius;
            right = position.x + 10 * boundsRadius;
            top = position.y - 10 * boundsRadius;
            bottom = position.y + 10 * boundsRadius;
        } else {
            left = aabbCollision.getLeft();
            right = aabbCollision.getRight();
            top = aabbCollision.getTop();
            bottom = aabbCollision.getBottom();


            // Any axis wider than 800 is replaced by an 800 span centered on the position. For
            // example, a collider 1200 wide at x=0 becomes left -400 and right 400.
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        }
    }

    @Override
    public void delayedUpdate() {}

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public void update() {

        if (followBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Only the x velocity is applied; y changes only through the bone or the camera offset.
        position.x += (velocity.x * deltaTime);

        // A missing animation marks the object for removal. The timeline is placed before the
        // camera offset below is applied, so it receives the position without this frame's offset.
        if (animation != null) {
            ((TimelineFXAnimation)animation.animation).setPosition(position.x,position.y);
            animation.update();
        } else {
            setRemove(true);
        }
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().velocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().velocity.y * deltaTime;
        }
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    @Override
    public void onDestroy() {
        // Hands this instance back to the shared pool for reuse.
        pool.recycle(this);
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Guards against reentry while the owner and the superclass are deallocated.
        if (deallocating) return;
        deallocating = true;

        if (owner != null) {
            owner._deallocateClass();
        }
        owner = null;
        bone = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        // Drawing is skipped only when an owner exists and its showTimelineVFX is off. The
        // collider is painted together with the timeline.
        if (owner == null || owner.showTimelineVFX) {
            if (animation != null && ((TimelineFXAnimation)animation.animation) != null) {

                ((TimelineFXAnimation)animation.animation).draw(spriteBatch, cameraPosition);
            }
            if(aabbCollision!=null)  aabbCollision.paint(spriteBatch, cameraPosition);
        }
    }

    @Override
    public void animationStateComplete(int animIndex) {

    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {

    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        super.particleEffectComplete(particleEffect);
        if (removeOnComplete) removeVFX();
        // With an owner, the completion is forwarded to the owner's game object.
        if (owner != null && owner.gameObject != null) owner.gameObject.particleEffectComplete(particleEffect);
    }

    public final void removeVFX() {
        setRemove(true);
    }

    @Override
    public String toString() {
        // Formats as [ClassName :: name: effectName].
        return "[" + getClass().getSimpleName() + " :: " + name + ": " + effectName + "]";
    }
}
