/*
 * Pooled Spine effect objects play one animation from the shared VFX skeleton at a point,
 * optionally following a caller entity or a bone, and report events and completion back to that
 * caller. initAdditiveVFXPool builds the static pool, and deallocatePool or _deallocateStatic
 * tears it down. Each createAdditiveVFX overload obtains an instance from the pool, configures it
 * through one of two private initialize methods and adds it to the PolygonMap entity list. The
 * 16-argument path draws the effect directly, one above its caller, while the 17-argument path
 * with an explicit drawOrder queues it each frame into an AdditiveObjectManager chosen by batch
 * index. When its animation completes, the effect flags itself for removal, and onDestroy returns
 * it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AdditiveVFX extends GameObject {

    /**
     * Animation ids resolved by name through PlatformService.idFor, for passing as animationID to
     * the factories.
     */
    public static final int POWER_UP_BREAK = PlatformService.idFor("_powerUpBrk");
    public static final int RANK_UP_BAR_EFFECT = PlatformService.idFor("rankUP_effect");
    public static final int PLAYER_LASER_MUZZLE = PlatformService.idFor("playerLaser_muzzle");
    public static final int RESPAWN_VFX = PlatformService.idFor("_respawn");
    public static final int BOX = PlatformService.idFor("_boxOpen");
    public static final int VIP_BOX = PlatformService.idFor("_boxOpenVIP");
    public static final int CARD_LEGENDARY = PlatformService.idFor("_cardLegendary");
    public static final int CARD_COMMON = PlatformService.idFor("_cardCom");
    public static final int CARD_EPIC = PlatformService.idFor("_cardEpic");
    public static final int CARD_RARE = PlatformService.idFor("_cardRare");

    /**
     * Null until initAdditiveVFXPool runs and after either teardown; every factory dereferences
     * it, so it must be initialized first.
     */
    public static ObjectPool pool;
    /**
     * Position of the target manager in AdditiveObjectManager.instances; paint reads it only when
     * useAdditiveAnim is true.
     */
    public int VFXManagerIndex;
    public boolean useAdditiveAnim;
    /**
     * Set while _deallocateClass runs so that a nested call returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * Entity that owns the effect; it receives animation callbacks, supplies the draw order and,
     * with moveWithEntity, the position.
     */
    private GameEntity caller;
    private boolean moveWithEntity;
    private boolean flipX;
    private Bone bone;
    private boolean moveWithBone;

    /**
     * Each pooled instance gets its own SkeletonAnimation over BitmapCacher.vfxSkeleton, played at
     * twice normal speed.
     */
    public AdditiveVFX() {
        super(423);
        framesToSkip = 1;
        animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        animation.spineSkeleton.setTimeScale(2);

    }

    /**
     * Deallocates every pooled effect in every per-class list, empties the lists and disposes the
     * pool, leaving pool null even when it already was null.
     */
    public static void _deallocateStatic() {
        if (pool != null) {

            Object[] array = pool.pools.valueArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<AdditiveVFX> temp = (ArrayList<AdditiveVFX>) array[i];
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j) != null) {
                        temp.get(j)._deallocateClass();
                    }
                }
                temp.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    public static void _initStatic() {
        pool = null;
    }

    /**
     * Main factory; it returns null when the pool has nothing to hand out, so callers must check.
     * caller must be non-null because its name and drawOrder are read.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int loopCount, float rotation,
                                                float scale, boolean flipX, float cR, float cG, float cB, float cA, int additiveVFXBatchIndex, GameEntity caller, boolean moveWithBone, Bone bone) {

        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (vfx == null) {
            Debug.logInfo("Additive VFX Pool Empty");
            return null;
        }

        vfx.initialize(animationID, x, y, moveWithEntity, loopCount, rotation, scale, flipX, cR, cG, cB, cA, additiveVFXBatchIndex, caller, moveWithBone, bone);
        vfx.name = "Caller-" + caller.name;

        //Add to Entity List
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, null);
        return vfx;
    }

    /**
     * The shorter overloads fill in defaults: rotation 0, scale 1, no flip, opaque white tint (1,
     * 1, 1, 1), batch index 1 and no bone. Position comes from x and y, from a Point, or is 0, 0
     * when a bone supplies it.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, int loopCount, GameEntity caller) {
        return createAdditiveVFX(animationID, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, float scale, int loopCount, GameEntity caller) {
        return createAdditiveVFX(animationID, x, y, false, loopCount, 0, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int loopCount, GameEntity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int loopCount, float rotation, float scale, GameEntity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, loopCount, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int loopCount, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, loopCount, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int loopCount, GameEntity caller) {
        return createAdditiveVFX(animationID, x, y, moveWithEntity, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int loopCount, float rotation, float scale, GameEntity caller) {
        return createAdditiveVFX(animationID, x, y, moveWithEntity, loopCount, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);

    }

    /**
     * With a non-null bone the 0, 0 position is ignored, because initialize takes the bone's world
     * position instead.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, boolean moveWithEntity, int loopCount, float rotation, float scale, GameEntity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, moveWithEntity, loopCount, rotation, scale, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);

    }

    public static AdditiveVFX createAdditiveVFX(int animationID, int loopCount, GameEntity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);

    }

    public static AdditiveVFX createAdditiveVFX(int animationID, int loopCount, boolean flipX, GameEntity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, false, loopCount, 0, 1, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);

    }

    /**
     * scaleX is passed on as the single scale argument.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, int loopCount, float scaleX, boolean flipX, GameEntity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, false, loopCount, 0, scaleX, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    /**
     * Use this to create additive VFX with custom tint color
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int loopCount, float rotation, float scale, Color tintColour, GameEntity caller) {
        // The colour's r, g, b and a fields are passed as cR, cG, cB and cA, in that order.
        return createAdditiveVFX(animationID, x, y, moveWithEntity, loopCount, rotation, scale, false, tintColour.r, tintColour.g, tintColour.b, tintColour.a, 1, caller, false, null);
    }

    /**
     * Releases pooled instances through Bullet.releasePool, then drops the pool reference.
     */
    public static void deallocatePool() {
        Bullet.releasePool(pool, AdditiveVFX.class);
        pool = null;
    }

    /**
     * Preallocates eight instances; on failure the error is logged and not rethrown.
     */
    public static void initAdditiveVFXPool() {
        try {
            pool = new ObjectPool();
            pool.preallocate(AdditiveVFX.class, 8);
        } catch (Exception e) {
            Debug.logInfo("Error creating Additive VFX Pool");
            if (Game.isVerboseLogging) e.printStackTrace();
        }
    }

    /**
     * Also deallocates the caller; blockDeallocation makes a nested call during that chain return
     * at once instead of recursing back and forth.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (caller != null) caller._deallocateClass();
        caller = null;
        bone = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTrackTime, String name) {
        if (caller != null)
            caller.onAdditiveVFXEvent(this, trackIndex, normalizedTrackTime, name);
    }

    /**
     * Notifies the caller before flagging the effect for removal, so the caller's handler still
     * sees the effect in its current state.
     */
    @Override
    public void animationStateComplete(int animationID) {
        if (caller != null)
            caller.onAdditiveVFXComplete(this, animationID);
        removeAdditiveVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect otherRect) {
        return true;
    }

    /**
     * Drops the caller and bone references, disposes the Spine resources if present, and
     * deallocates animation and collision when they exist.
     */
    @Override
    public void deallocate() {
        bone = null;
        caller = null;
        if (animation != null && animation.spineSkeleton != null && animation.spineSkeleton.resources != null) {
            animation.spineSkeleton.resources.dispose();

        }
        if (animation != null)
            animation.deallocate();
        if (collision != null)
            collision.deallocate();

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        //INTENTIONALLY BLANK
    }

    /**
     * Returns this instance to the pool for reuse by a later createAdditiveVFX call.
     */
    @Override
    public void onDestroy() {
        pool.recycle(this);

    }

    public boolean onCollision(GameObject other) {
        return false;
    }

    /**
     * Batched effects do not draw here; they enqueue themselves into the chosen manager, which
     * draws and clears its queue on its own paint, so the enqueue must repeat every frame.
     */
    @Override
    public void paint(PolygonSpriteBatch pbp, Point cameraPos) {
        if (useAdditiveAnim) {
            AdditiveObjectManager.addEntityToManager(VFXManagerIndex, this);
        } else {
            SpineSkeleton.drawAtPoint(pbp, animation.spineSkeleton.skeleton, cameraPos);

        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect camRect) {
        return true;
    }

    public void removeAdditiveVFX() {
        setRemove(true);
    }

    /**
     * Bone following runs after entity following, so when both flags are set the bone position
     * wins; moveWithEntity needs a non-null caller and moveWithBone a non-null bone. Flip and
     * root-bone scale are reapplied every frame before the animation advances.
     */
    @Override
    public void update() {
        if (moveWithEntity) {
            position.x = caller.position.x;
            position.y = caller.position.y;
        }
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        animation.spineSkeleton.skeleton.setFlipX(flipX);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    /**
     * Resets every field a pooled instance may carry over from its last use.
     */
    private void initialize(int animationID, float x, float y, boolean moveWithEntity,
                            int loopCount, float rotation, float scale, boolean flipX, float cR, float cG, float cB, float cA, int additiveVFXBatchIndex, GameEntity caller
            , boolean moveWithBone, Bone bone) {

        // A bone, when given, overrides x and y as the start position.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        this.moveWithEntity = moveWithEntity;
        this.velocity.set(0, 0);
        this.rotation = rotation;

        // The setup pose clears any pose left from a previous animation before the new one plays;
        // the immediate update applies the first frame before the first paint.
        animation.spineSkeleton.skeleton.setToSetupPose();
        this.animation.play(animationID, true, loopCount);
        this.animation.update();
        setScale(scale);

        this.flipX = flipX;

        this.tintColor.set(cR, cG, cB, cA);
        this.animation.spineSkeleton.skeleton.setColor(tintColor);

        this.caller = caller;
        // Drawn one step above its caller: with a caller drawOrder of 5, the effect gets 6.
        this.drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = additiveVFXBatchIndex;
        // This path always draws directly, so paint does not use the batch index stored above.
        this.useAdditiveAnim = false;
        setRemove(false);
        this.moveWithBone = moveWithBone;
        this.bone = bone;

    }

    /**
     * Variant with an explicit drawOrder that routes through the batching initialize, so the
     * AdditiveObjectManager at additiveVFXBatchIndex draws the effect.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int loopCount, float rotation,
                                                float scale, boolean flipX, float cR, float cG, float cB, float cA, int additiveVFXBatchIndex, GameEntity caller, boolean moveWithBone, Bone bone, int drawOrder) {

        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (vfx == null) {
            Debug.logInfo("Additive VFX Pool Empty");
            return null;
        }

        vfx.initialize(animationID, x, y, moveWithEntity, loopCount, rotation, scale, flipX, cR, cG, cB, cA, additiveVFXBatchIndex, caller, moveWithBone, bone, drawOrder);
        vfx.name = "Caller-" + caller.name;

        //Add to Entity List
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, null);
        return vfx;
    }

    private void initialize(int animationID, float x, float y, boolean moveWithEntity,
                            int loopCount, float rotation, float scale, boolean flipX, float cR, float cG, float cB, float cA, int additiveVFXBatchIndex, GameEntity caller
            , boolean moveWithBone, Bone bone, int drawOrder) {

        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        this.moveWithEntity = moveWithEntity;
        this.velocity.set(0, 0);
        this.rotation = rotation;

        animation.spineSkeleton.skeleton.setToSetupPose();
        this.animation.play(animationID, true, loopCount);
        this.animation.update();
        setScale(scale);

        this.flipX = flipX;

        this.tintColor.set(cR, cG, cB, cA);
        this.animation.spineSkeleton.skeleton.setColor(tintColor);

        this.caller = caller;
        // Here only baseDrawOrder follows the caller (the caller's value plus one), while
        // drawOrder comes from the argument.
        this.baseDrawOrder = caller.baseDrawOrder + 1;
        this.drawOrder = drawOrder;
        this.VFXManagerIndex = additiveVFXBatchIndex;
        setRemove(false);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        // Switches paint to the manager queue, so a manager must exist at VFXManagerIndex by the
        // time paint runs.
        this.useAdditiveAnim = true;

    }

    /**
     * Though these two overloads take a batch index, they go through the 16-argument factory, so
     * the effect draws directly and the index is only stored.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, int loopCount, int additiveVFXBatchIndex, GameEntity caller) {
        return createAdditiveVFX(animationID, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, additiveVFXBatchIndex, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int loopCount, float rotation, float scale, boolean flipX, int additiveVFXBatchIndex, GameEntity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, loopCount, rotation, scale, flipX, 1, 1, 1, 1, additiveVFXBatchIndex, caller, false, null);
    }
}
