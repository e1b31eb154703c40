/*
 * Spine-animated visual effects that are taken from a shared object pool and attached to an
 * entity. createVFX obtains an instance from the pool and calls the private initialize to set
 * position, animation, tint, scale and draw order. It then registers the instance in the map's
 * entity list. Each update optionally follows a bone, applies velocity, then offsets by the
 * SimpleObject instance's velocity. Animation events and completion are forwarded to the caller,
 * and completion marks the effect for removal; onDestroy returns it to the pool. initVFXPool must
 * run before any createVFX, because pool is dereferenced without a null check.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;

public class VFX extends GameEntity {
    /**
     * Built once per instance by the no-argument initialize, then reassigned to the inherited
     * animation on every pooled reuse. It is disposed and nulled by _deallocateClass.
     */
    private SkeletonAnimation vfxAnimation;
    /**
     * The Y offset added to the bone position while following a bone.
     */
    public float offsetY;
    /**
     * The entity that spawned this VFX and receives its animation events.
     */
    private GameEntity caller;
    /**
     * When true, update copies the bone's world position each frame, so a non-null bone is
     * required.
     */
    private boolean moveWithBone;
    /**
     * The bone this VFX is placed at and optionally follows.
     */
    private Bone bone;
    /**
     * Applied to the skeleton on every update, not just at initialization.
     */
    private boolean flipX;
    public boolean isImpVFX = false;

    /**
     * The pool of reusable VFX instances.
     */
    public static ObjectPool pool;

    /**
     * Animation ids are resolved once, when the class loads. They are passed as VfxID, which
     * becomes both the entity type and the animation started in initialize.
     */
    public static final int CUSTOMER_RANDOM_FOOD = PlatformService.getId("customer_randomFood");
    public static final int CUSTOMER_HIDE_FOOD = PlatformService.getId("customer_hideFood");
    public static final int CUSTOMER_ORDER = PlatformService.getId("customer_order");
    public static final int CUSTOMER_ENTRY_1 = PlatformService.getId("_customerEntry1");
    public static final int CUSTOMER_ENTRY_ROUNDS = PlatformService.getId("customerEnter_new");
    public static final int CUSTOMER_ENTRY_2 = PlatformService.getId("_customerEntry2");
    public static final int LASER_CONNECTOR_MAGICIAN = PlatformService.getId("laserConnector_magician");
    public static final int CUSTOMER_EXIT_1 = PlatformService.getId("_customerExit1");
    public static final int CUSTOMER_EXIT_2 = PlatformService.getId("_customerExit2");
    public static final int POWER_UP_TAKEN = PlatformService.getId("_powerupTaken");
    public static final int FIRST_ORDER_TAKEN = PlatformService.getId("_firstOrderTaken");
    public static final int PLAYER_FAST_RUN_1 = PlatformService.getId("_fastServeTrail1");
    public static final int PLAYER_FAST_RUN_2 = PlatformService.getId("_fastServeTrail2");
    public static final int PLAYER_FAST_RUN_3 = PlatformService.getId("_fastServeTrail3");
    public static final int PLAYER_FAST_RUN_4 = PlatformService.getId("_fastServeTrail4");
    public static final int PLAYER_FAST_RUN_5 = PlatformService.getId("_fastServeTrail5");
    public static final int INSTANT_COOK_FOOD = PlatformService.getId("_instantCookFoodVfx");
    public static final int FOOD_SERVED = PlatformService.getId("_foodServed");
    public static final int SPL_FOOD_SERVED = PlatformService.getId("specialCustomerFoodServe");
    public static final int DIE = PlatformService.getId("die_vfx");
    public static final int SMALL_BLAST = PlatformService.getId("smallBlast");
    public static final int RANDOM_FOOD = PlatformService.getId("randomFood");
    public static final int COIN_IMPACT = PlatformService.getId("randomFood");

    /**
     * Each pooled instance gets its own skeleton animation here, not per use.
     */
    public VFX() {
        super(422);
        initialize();
    }

    /**
     * Every pooled instance is torn down through _deallocateClass before each list is cleared and
     * the pool disposed. This leaves pool null, so createVFX cannot be used until initVFXPool runs
     * again.
     */
    public static void _deallocateStatic() {
        if(pool != null) {
            Object[] pools = pool.pools.toArray();
            for(int i = 0; i < pool.pools.size(); i++) {
                ArrayList tempList = (ArrayList) pools[i];
                for(int j = 0; j < tempList.size(); j++) {
                    if (tempList.get(j) != null) {
                        ((VFX)tempList.get(j))._deallocateClass();
                    }
                }
                tempList.clear();
            }
            pool.dispose();
        }

        pool = null;
    }

    /**
     * Creates a VFX from the particular VFX ID object, along with all the other parameters.
     */
    public static VFX createVFX(int VfxID, float x, float y, boolean moveWithBone, int durability, float rotation, float scale, boolean flipX, float RC, float GC, float BC, float TC, Bone bone, GameEntity caller, boolean romAtachment, boolean attachToBack) {
        // Returns null when the pool yields nothing, so callers must check the result.
        VFX vfx = (VFX) pool.obtain(VFX.class);
        if (vfx == null) {
            Debug.print("VFX Pool Empty");
            return null;
        }

        // Every field that a previous use may have changed is reset here, because instances are
        // recycled.
        vfx.initialize(VfxID, x, y, moveWithBone, durability, rotation, scale, flipX, RC, GC, BC, TC, bone, caller, romAtachment, attachToBack);
        vfx.gameObject = null;
        // Each effect is registered under a fresh name, "vfx" plus a unique id, so recycled
        // instances do not collide.
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, "vfx" + PlatformService.getUniqueId());
        return vfx;
    }

    /**
     * The overloads below fill in defaults: white opaque tint (1,1,1,1), no flip and scale 1 where
     * omitted. Bone overloads pass position 0,0, because initialize takes the position from the
     * bone.
     */
    public static VFX createVFX(int VfxID, float x, float y, boolean moveWithBone, int durability, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(VfxID, x, y, moveWithBone, durability, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int VfxID, float x, float y, boolean moveWithBone, int durability, float rotation, float scale, GameEntity caller) {
        return createVFX(VfxID, x, y, moveWithBone, durability, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int VfxID, Bone bone, boolean moveWithBone, int durability, float scale, GameEntity caller) {
        return createVFX(VfxID, 0, 0, moveWithBone, durability, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int VfxID, float x, float y, boolean moveWithBone, int durability, float rotation, float scale, int RC, int GC, int BC, int TC, GameEntity caller) {
        // Channels in 0–255 are scaled to 0–1: 255 gives 1.0 and 128 gives about 0.502.
        return createVFX(VfxID, x, y, moveWithBone, durability, rotation, scale, false, (float) RC / 255f, (float) GC / 255f, (float) BC / 255f, (float) TC / 255f, caller);
    }

    public static VFX createVFX(int VfxID, float x, float y, boolean moveWithBone, int durability, float rotation, float scale, boolean flipX, float RC, float GC, float BC, float TC, GameEntity caller) {
        return createVFX(VfxID, x, y, moveWithBone, durability, rotation, scale, flipX, RC, GC, BC, TC, null, caller, true, false);
    }

    public static VFX createVFX(int VfxID, float x, float y, boolean moveWithBone, int durability, float rotation, float scale, Color color, GameEntity caller) {
        return createVFX(VfxID, x, y, moveWithBone, durability, rotation, scale, false, color.r, color.g, color.b, color.a, caller);
    }

    public static VFX createVFX(int VfxID, float x, float y, boolean moveWithBone, int durability, GameEntity caller) {
        return createVFX(VfxID, x, y, moveWithBone, durability, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int VfxID, Bone bone, boolean moveWithBone, int durability, GameEntity caller) {
        return createVFX(VfxID, 0, 0, moveWithBone, durability, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int VfxID, Bone bone, boolean moveWithBone, int durability, boolean flipX, GameEntity caller) {
        return createVFX(VfxID, 0, 0, moveWithBone, durability, 0, 1.0f, flipX, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int VfxID, Bone bone, boolean moveWithBone, int durability, GameEntity caller, boolean attachToBack) {
        return createVFX(VfxID, 0, 0, moveWithBone, durability, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, attachToBack);
    }

    public static VFX createVFX(int VfxID, Point position, boolean moveWithBone, int durability, float rotation, float scale, GameEntity caller) {
        return createVFX(VfxID, position.x, position.y, moveWithBone, durability, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int VfxID, Point position, boolean moveWithBone, int durability, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(VfxID, position.x, position.y, moveWithBone, durability, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int VfxID, Point position, boolean moveWithBone, int durability, GameEntity caller) {
        return createVFX(VfxID, position.x, position.y, moveWithBone, durability, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int VfxID, float x, float y, int durability, GameEntity caller) {
        return createVFX(VfxID, x, y, false, durability, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int VfxID, float x, float y, int durability, float scale, GameEntity caller) {
        return createVFX(VfxID, x, y, false, durability, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static void deallocateVFXPool() {
        // An alternative to _deallocateStatic that leaves the teardown to ObjectPool.
        ObjectPool.deallocatePool(pool, VFX.class);
        pool = null;
    }

    public static void initVFXPool() {
        try {
            // The pool is assigned before preallocation, so if preallocation throws, pool is left
            // non-null but may hold fewer than 25 instances.
            pool = new ObjectPool();
            pool.preallocate(VFX.class, 25);
        } catch (Exception e) {
            Debug.print("Error creating VFX Pool");
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares an empty VFX, that marks the animation, position, and layer for use.
     */
    private void initialize(int VfxID, float x, float y, boolean moveWithBone, int animationTrack, float rotation, float scale, boolean flipX, float RC, float GC, float BC, float TC, Bone bone, GameEntity caller, boolean romAtachment, boolean attachToBack) {
        // A bone overrides x and y for the starting position.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0, 0);

        drawOnGuiLayer = false;
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = VfxID;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;
        // caller must be non-null, because its draw order is read here. The effect always draws
        // one step after its caller.
        baseDrawOrder = caller.baseDrawOrder + 1;
        drawOrder = caller.drawOrder + 1;

        animation = vfxAnimation;
        animation.spineSkeleton.skeleton.setToSetupPose();
        // The durability argument arrives here as the animation track index.
        animation.setAnimation(VfxID, true, animationTrack);

        // Alpha comes from TC, so 0.5 draws the effect half transparent.
        tintColor.set(RC, GC, BC, TC);
        animation.spineSkeleton.skeleton.setColor(tintColor);

        updateObjectBounds();
        setVolume();
        animation.update();
        animation.update();
        setRemove(false);
        // Recomputed on every reuse from the view active at creation time.
        isGUIEntity = GameManager.currentView.viewType != 500 && GameManager.currentView.viewType != 524;
        offsetY = 0f; // Reset the bone offset on every init

    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    boolean blockDeallocation = false;
    public void _deallocateClass() {
        // The flag stops re-entry when the caller's teardown leads back to this instance. It also
        // deallocates the caller entity itself, not just this effect.
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (caller != null)
            caller._deallocateClass();
        caller = null;
        bone = null;
        if (vfxAnimation != null)
            vfxAnimation.dispose();
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Events are dropped once deallocate has cleared caller.
        if (caller != null) {
            caller.onVFXEvent(this, trackIndex, time, eventName);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The caller is notified before removal, so it can still read this effect's state.
        if (caller != null) {
            caller.onVFXComplete(this, trackIndex);
        }
        removeVFX();
    }

    /**
     * Checks whether the position of this VFX lies inside the given rect, for sound purposes.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect r) {
        // Only the centre point is tested, not the 20-unit bounding box.
        if (r.contains(position)) {
            return true;
        }
        return false;
    }

    public void deallocate() {
        // This only detaches the caller; the animation and the pool slot are left as they are.
        caller = null;
    }

	public void onDestroy() {
        // The instance goes back to the pool for a later createVFX instead of being discarded.
        pool.recycle(this);
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    public void update() {
        // offsetY is added only while following a bone; a fixed-position effect ignores it.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY() + offsetY;
        }
        // Velocity moves the effect on both axes, after any bone follow.
        position.x += velocity.x * deltaTime;
        // Velocity is applied after the bone copy, so a bone-following effect moves only by one
        // frame's velocity away from its bone.
        position.y += velocity.y * deltaTime;

        animation.spineSkeleton.skeleton.setFlipX(flipX);
        // The root bone carries the entity scale, so setScale changes take effect on the next
        // frame.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.update();

        // Example: an initialVelocity of 120 on X with deltaTime 0.5 shifts the effect 60 units to
        // the left, on top of its own velocity.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().initialVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().initialVelocity.y * deltaTime;
        }
    }

    public void updateObjectBounds() {
        // A fixed 20-by-20 box around the position, so (100,50) gives left 90, right 110, top 40
        // and bottom 60. In this class it is computed only at initialization.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    public void initialize() {
        // BitmapCacher.vfxSkeleton is shared data, while each SkeletonAnimation wraps it for this
        // instance.
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // With this and shouldUpdateObject always true, visibility checks never cull or pause an
        // effect.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {
        return true;
    }

    public boolean onCollision(GameEntity entity) {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Effects stay out of the spatial grid cells.
        return false;
    }
}
