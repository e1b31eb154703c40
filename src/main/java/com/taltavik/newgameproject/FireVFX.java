/*
 * Pooled Spine fire effect entity, placed at a point or on a bone, drawn through
 * AdditiveObjectManager and handed back to the pool after its animation completes. initFireVFXPool
 * must run before any createFireVFX call. Every overload ends in the full createFireVFX, which
 * takes an instance from the static pool, initializes it and adds it to the entity list. Animation
 * events and completion are forwarded to the owner passed in as caller. Completion also marks the
 * entity for removal, and onDestroy recycles it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.debug.Debug;
import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;

public class FireVFX extends GameEntity {

    /**
     * Shared by all instances; null until initFireVFXPool runs, and null again after
     * deallocatePool or _deallocateStatic.
     */
    public static ObjectPool pool;

    public static final int INSTANT_COOK_TRAIL_1 = PlatformService.getId("instantCookFire");

    private Bone bone;
    private boolean moveWithBone;
    private boolean flipX;
    /**
     * Slot in AdditiveObjectManager that receives this entity when it is painted; every overload
     * except the full one and the one taking VFXManagerIndex passes 1.
     */
    private int VFXManagerIndex;
    /**
     * The owner given at creation; it gets the event and completion callbacks and is deallocated
     * along with this entity.
     */
    private GameEntity caller;
    /**
     * Guard against re-entering _deallocateClass.
     */
    boolean blockDeallocation = false;


    public FireVFX() {
        super(424);
        animation = new SkeletonAnimation(this, BitmapCacher.fireVfxSkeleton);
    }

    /**
     * Deallocates static variables.
     */
    public static void _deallocateStatic() {
        // Each pooled list is walked and every non-null instance deallocated before the list is
        // cleared and the pool disposed.
        if (pool != null) {
            Object[] poolList = pool.pools.values();
            ArrayList list;
            for (int i = 0; i < pool.pools.size(); i++) {
                list = (ArrayList) poolList[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null)
                        ((FireVFX) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    public static FireVFX createFireVFX(int animation, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, int VFXManagerIndex,Bone bone, GameEntity owner) {
        // A null pool throws a NullPointerException here. An empty pool logs and returns null, so
        // callers must handle null.
        FireVFX vfx = (FireVFX) pool.obtain(FireVFX.class);
        if (vfx == null) {
            Debug.log("Fire VFX Pool is Empty");
            return null;
        }
        vfx.initialize(animation, x, y, moveWithBone, trackIndex, rotation, scale, flipX, tintR, tintG, tintB, tintA, VFXManagerIndex,bone, owner);
        // The entity is listed only after initialize, so it never appears in the list with state
        // left over from its previous use.
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, null);
        return vfx;
    }

    public static void deallocatePool() {
        ObjectPool.deallocatePool(FireVFX.pool, FireVFX.class);
        FireVFX.pool = null;
    }

    public static void initFireVFXPool() {
        try {
            FireVFX.pool = new ObjectPool();
            // Ten instances are created up front; a failure is logged, with the stack trace
            // printed only under verbose logging.
            FireVFX.pool.preallocate(FireVFX.class, 10);
        } catch (Exception ex) {
            Debug.error("Error creating Fire VFX Pool");
            if (Game.isVerboseLogging)
                ex.printStackTrace();
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag breaks a loop: if the caller's deallocation leads back here, the nested call
        // returns at once. It is cleared at the end so that a recycled instance can be deallocated
        // again.
        if (blockDeallocation) return;
        blockDeallocation = true;

        if (caller != null) caller._deallocateClass();
        caller = null;

        bone = null;

        super._deallocateClass();

        blockDeallocation=false;

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventData) {
        if (caller != null) {
            caller.onFireVFXEvent(this, trackIndex, time, eventData);
        }

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (caller != null) {
            caller.onFireVFXComplete(this, trackIndex);
        }
        // The caller is notified before removal is requested, while this entity still holds its
        // state.
        removeFireVFX();

    }

    public void initialize() {
    }

    @Override
    public void deallocate() {
        // Releases animation and collision only when they are present, and drops the caller so a
        // pooled instance holds no owner.
        if (animation != null) {
            animation.dispose();
        }
        if(collision != null){
            collision.dispose();
        }
        caller=null;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool instead of freeing it; initialize resets it the
        // next time it is obtained.
        pool.recycle(this);
    }

    /**
     * Both bounds checks return true, so the effect is updated and treated as inside any screen
     * rectangle.
     */
    @Override
    public boolean shouldUpdateObject(Rect screenBoundsRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect screenBoundsRect) {
        return true;
    }

    public boolean onCollision(GameEntity collidedWith) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (hide)
            return;
        // Nothing is drawn here; unless hidden, the entity is queued in its AdditiveObjectManager
        // slot each frame.
        AdditiveObjectManager.addEntityToManager(VFXManagerIndex, this);
    }

    public void removeFireVFX() {
        setRemove(true);
    }

    @Override
    public void update() {
        // moveWithBone needs a non-null bone; the position is copied from the bone's world
        // coordinates every frame.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Flip and the entity's scale are pushed to the skeleton root before animation.update(),
        // so a setScale change shows on the next update.
        animation.spineSkeleton.skeleton.setFlipX(flipX);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    private void initialize(int animation, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, int VFXManagerIndex,Bone bone, GameEntity owner) {
        // A bone overrides x and y, which is why the bone overload passes 0, 0.
        if(bone!=null){
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        }else{
            this.position.x = x;
            this.position.y = y;
        }
        this.moveWithBone = moveWithBone;
        this.animation.setAnimation(animation, true, trackIndex);
        this.rotation = rotation;
        this.setScale(scale);
        this.flipX = flipX;
        // A new Color is made on each use, so pooled instances never share a tint object.
        this.tintColor = new Color(tintR, tintG, tintB, tintA);
        this.animation.spineSkeleton.skeleton.setColor(this.tintColor);
        this.bone=bone;
        this.caller = owner;
        // owner must be non-null; the effect sorts one step above its owner's draw order.
        drawOrder = owner.drawOrder + 1;
        this.VFXManagerIndex = VFXManagerIndex;
        // The skeleton is updated before createFireVFX lists the entity, so its first paint
        // already shows the new animation, tint and position.
        this.animation.update();
        this.animation.update();
        // Clears the remove flag that removeFireVFX set during this instance's previous use.
        this.setRemove(false);
    }

    /**
     * The short overloads fill in rotation 0, scale 1, no flip, an opaque white tint, manager slot
     * 1 and no bone, except for any of these values they take as parameters.
     */
    public static FireVFX createFireVFX(int animation, float x, float y, int trackIndex, GameEntity owner) {
        return createFireVFX(animation, x, y, false, trackIndex, 0, 1, false,1, 1, 1, 1, 1,null, owner);
    }
    public static FireVFX createFireVFX(int animation, float x, float y, int trackIndex,int VFXManagerIndex, GameEntity owner) {
        return createFireVFX(animation, x, y, false, trackIndex, 0, 1, false,1, 1, 1, 1,VFXManagerIndex,null, owner);
    }

    public static FireVFX createFireVFX(int animation, Point position, boolean moveWithBone, int trackIndex, GameEntity owner) {
        return createFireVFX(animation, position.x,position.y, moveWithBone, trackIndex, 0, 1, false,1, 1, 1, 1,1, null,owner);
    }

    public static FireVFX createFireVFX(int animation, Bone bone, boolean moveWithBone, int trackIndex, GameEntity owner) {
        return createFireVFX(animation, 0,0, moveWithBone, trackIndex, 0, 1, false,1, 1, 1, 1,1, bone,owner);
    }

    public static FireVFX createFireVFX(int animation, Point position, boolean moveWithBone, int trackIndex, float rotation, float scale, GameEntity owner) {
        return createFireVFX(animation, position.x, position.y, moveWithBone,trackIndex, rotation, scale, false,1,1,1,1,1,null, owner);
    }public static FireVFX createFireVFX(int animation, Point position, boolean moveWithBone, int trackIndex, float rotation, float scale,boolean flipX, GameEntity owner) {
        return createFireVFX(animation, position.x, position.y, moveWithBone,trackIndex, rotation, scale, flipX,1,1,1,1,1, null,owner);
    }

    public static FireVFX createFireVFX(int animation, float x, float y, boolean moveWithBone, int trackIndex, GameEntity owner) {
        return createFireVFX(animation, x,y, moveWithBone, trackIndex, 0, 1, false,1, 1, 1, 1,1, null,owner);
    }

    public static FireVFX createFireVFX(int animation, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, GameEntity owner) {
        return createFireVFX(animation, x,y, moveWithBone,trackIndex, rotation, scale, false,1,1,1,1,1, null,owner);
    }

    /**
     * Tint here is 0 to 255 per channel and is divided by 255; for example, 255, 128, 0, 255
     * becomes 1, about 0.502, 0, 1. In this overload trackIndex comes before moveWithBone.
     */
    public static FireVFX createFireVFX(int animation, float x, float y, int trackIndex, boolean moveWithBone, float rotation, float scale, int tintR,int tintG,int tintB,int tintA, GameEntity owner) {
        return createFireVFX(animation, x, y, moveWithBone, trackIndex, rotation, scale, false, tintR / 255f, tintG / 255f, tintB / 255f, tintA / 255f,1, null,owner);
    }

    /**
     * The Color channels are passed through unchanged, already in the 0 to 1 range.
     */
    public static FireVFX createFireVFX(int animation, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, Color tintColor, GameEntity owner) {
        return createFireVFX(animation, x, y, moveWithBone, trackIndex, rotation, scale, false,tintColor.r,tintColor.g,tintColor.b,tintColor.a,1, null,owner);
    }
}
