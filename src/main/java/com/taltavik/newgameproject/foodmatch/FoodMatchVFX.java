/*
 * Pooled Spine effect entities for the food-match screen. initVFXPool fills a static pool with 20
 * instances; createVFX takes one, resets its position, tint, animation and flags, and adds it to
 * ScreenFoodMatch. Each effect plays its animation id, can follow a bone and drift by velocity,
 * and flags itself for removal when its animation completes; onDestroy then puts it back in the
 * pool. Only one BOARD_FULL effect can be created at a time, tracked in a static field that is
 * cleared on destroy and on pool reset.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.SpineSkeleton;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.cafe.IGeneralListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;

public class FoodMatchVFX extends GameEntity {

    /**
     * Ids come from PlatformService.getId by name; the same id is stored as the entity type and
     * passed to setAnimation as the animation to play.
     */
    public static final int BOARD_FULL = PlatformService.getId("boardFull");
    public static final int COIN_BURST = PlatformService.getId("coinBurst");
    public static int FOOD_SPAWN_VFX = PlatformService.getId("foodSpawn");
    public static int FOOD_MATCH_VFX = PlatformService.getId("matchFood");
    public static int ORDER_TICK_VFX = PlatformService.getId("orderTick");

    public static final int TRAIL_1 = PlatformService.getId("trail1");
    public static final int TRAIL_2 = PlatformService.getId("trail2");
    public static final int TRAIL_3 = PlatformService.getId("trail3");
    public static final int TRAIL_4 = PlatformService.getId("trail4");
    public static final int TRAIL_5 = PlatformService.getId("trail5");

    public static final int COIN_MINUS = PlatformService.getId("coinMinus");

    /**
     * Holds the BOARD_FULL effect on screen; while it is non-null, createVFX refuses to make
     * another.
     */
    private static FoodMatchVFX boardFullVFX;

    /**
     * Shared by every instance; it is null until initVFXPool runs and again after either
     * deallocation method.
     */
    public static ObjectPool pool;
    private SkeletonAnimation vfxAnimation;
    private Bone bone;
    private boolean moveWithBone;
    private Bone textBone;
    private String textToShowStr;
    private IGeneralListener completeListener;

    private boolean flipX;

    /**
     * Builds the skeleton once per pooled object; later reuse only resets state through the
     * private initialize.
     */
    public FoodMatchVFX() {
        super(422);
        this.initialize();
    }

    /**
     * Places the effect at a screen point with default settings: track 1, no rotation, scale 1, no
     * flip, opaque white tint and no bone.
     */
    public static FoodMatchVFX createVFX(int vfxId, float x, float y, GameEntity owner) {
        return createVFX(vfxId, x, y, false, 1, 0f, 1f, false, 1f, 1f, 1f, 1f, null, owner, true, false);
    }

    /**
     * Starts at the bone's world position; the effect keeps following the bone each frame only
     * when moveWithBone is true.
     */
    public static FoodMatchVFX createVFX(int vfxId, Bone _bone, boolean moveWithBone, int trackNo, GameEntity owner) {
        return createVFX(vfxId, 0f, 0f, moveWithBone, trackNo, 0f, 1f, false, 1f, 1f, 1f, 1f, _bone, owner, true, false);
    }

    /**
     * Disposes the skeleton of every pooled instance, empties each per-class list, disposes the
     * pool and nulls it; with no pool it only sets the field to null.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] array = pool.pools.valueArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList objectLists = (ArrayList) array[i];
                for (int j = 0; j < objectLists.size(); j++) {
                    if (objectLists.get(j) != null) {
                        ((FoodMatchVFX) objectLists.get(j))._deallocateClass();
                    }
                }
                objectLists.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static FoodMatchVFX createVFX(int vfxId, float _x, float _y, boolean moveWithBone, int trackNo, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone _bone, GameEntity owner, boolean isGUI, boolean isBlackColor) {
        // Callers must handle null, which is returned here while a BOARD_FULL effect is showing,
        // and also when the pool is empty.
        if (vfxId == BOARD_FULL && boardFullVFX != null) return null;

        // Requires initVFXPool to have run, because pool is used here without a null check.
        FoodMatchVFX vfx = (FoodMatchVFX) pool.obtain(FoodMatchVFX.class);

        if (vfx == null) {
            Debug.logInfo("VFX Pool Empty");
            return null;
        }

        vfx.initialize(vfxId, _x, _y, moveWithBone, trackNo, rotation, scale, flipX, r, g, b, a, _bone, owner, isGUI, isBlackColor);
        vfx.gameObject = null;

        if (vfxId == BOARD_FULL)
            boardFullVFX = vfx;

        // Registering with the screen is what makes the effect get updated and painted.
        ScreenFoodMatch.instance.addEntity(vfx);

        return vfx;

    }

    /**
     * boardFullVFX is cleared first so that a stale reference cannot block a new BOARD_FULL effect
     * after the pool is rebuilt.
     */
    public static void deallocateVFXPool() {
        boardFullVFX = null;
        Bullet.releasePool(pool, FoodMatchVFX.class);
        pool = null;

    }

    public static void initVFXPool() {
        try {
            boardFullVFX = null;
            pool = new ObjectPool();

            // Each of the 20 preallocated instances builds its skeleton in the constructor.
            pool.preallocate(FoodMatchVFX.class, 20);

        } catch (Exception e) {
            Debug.logInfo("Error creating Specail VFX Pool");
            if (Game.isVerboseLogging)
                e.printStackTrace();

        }
    }

    /**
     * Caches the "text" bone, which paint uses as the anchor for any string set with setText.
     */
    public void initialize() {

        vfxAnimation = new SkeletonAnimation(this, ScreenFoodMatch.matchVfxResources);
        textBone = vfxAnimation.spineSkeleton.skeleton.findBone("text");
    }

    private void initialize(int vfxId, float _x, float _y, boolean moveWithBone, int trackNo, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone _bone, GameEntity owner, boolean isGUI, boolean isBlackColor) {

        // A bone's world position takes precedence over the _x and _y arguments.
        if (_bone != null) {
            position.x = _bone.getWorldX();
            position.y = _bone.getWorldY();
        } else {
            position.x = _x;
            position.y = _y;
        }
        velocity.set(0.0f, 0.0f);

        // Every per-use field is reset here because a recycled instance still carries text,
        // listener and bone from its previous use.
        this.textToShowStr = null;
        this.moveWithBone = moveWithBone;
        this.bone = _bone;
        this.type = vfxId;
        this.setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;

        this.completeListener = null;

        animation = vfxAnimation;
        // Returning to the setup pose stops bone transforms left by the previous effect from
        // carrying into the new animation.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(vfxId, true, trackNo);
        tintColor.set(r, g, b, a);
        animation.spineSkeleton.skeleton.setColor(tintColor);
        updateObjectBounds();
        setVolume();
        animation.update();
        animation.update();
        // Clears the removal flag that removeVFX set when this instance last finished.
        setRemove(false);

        // VFX on screens 500 and 524 are not drawn as GUI entities
        int id = GameManager.currentView.viewType;
        isGUIEntity = !(id == 500 || id == 524);
    }


    @Override
    public void animationEvent(int index, float trackTime, String eventName) {

    }


    private void removeVFX() {
        this.setRemove(true);

    }

    @Override
    public void _deallocateClass() {

        this.bone = null;
        if (vfxAnimation != null)
            vfxAnimation.dispose();
        vfxAnimation = null;
        super._deallocateClass();
    }

    @Override
    public void animationStateComplete(int index) {
        removeVFX();
        if (completeListener != null)
            completeListener.onComplete(null);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean shouldUpdateObject(Rect gameCamera) {
        return true;
    }


    @Override
    public void onDestroy() {
        // Clearing the singleton here lets the next BOARD_FULL request succeed; the instance then
        // returns to the pool.
        if (boardFullVFX == this)
            boardFullVFX = null;
        pool.recycle(this);

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPostion) {
        // Text is drawn after the skeleton so it sits on top, centred on the cached text bone.
        SpineSkeleton.drawSkeleton(polyBatch, animation.spineSkeleton.skeleton, cameraPostion);

        if (textToShowStr != null) {
            Game.defaultFont.drawCenteredAtBone(polyBatch, textToShowStr, textBone);
        }
    }

    public boolean onCollision(GameEntity entity) {

        return false;
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect gameRect) {
        return true;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0.0f, 0.0f);

    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect gameRect) {
        // Sound depends on the real position, while areObjectBoundsInsideRect always reports true
        // so the effect is never culled.
        return gameRect.contains(position);
    }

    @Override
    public void setDrawOrderAccToBottom() {
    }

    /**
     * The listener is cleared on every reuse, so set it after createVFX returns.
     */
    public void setOnCompleteListener(IGeneralListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setText(String text) {
        this.textToShowStr = text;
    }


    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public void update() {
        // When following a bone, position is reset to the bone every frame, so velocity adds only
        // one frame's offset: with velocity.x 100 and deltaTime 0.016 the effect sits 1.6 units
        // ahead of the bone, and the offset does not build up.
        if (moveWithBone) {


            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        animation.spineSkeleton.skeleton.setFlipX(flipX);
        // Entity scale is written to the root bone every frame, so changing it with setScale takes
        // effect on the next update.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        // Moves the effect against SimpleObject's initialVelocity: with initialVelocity.x 50 and
        // deltaTime 0.02, x drops by 1 each frame.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().initialVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().initialVelocity.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // Uses a fixed 20 by 20 box centred on position; at (100, 200) this gives left 90, right
        // 110, top 190 and bottom 210.
        left = position.x - 10.0f;
        right = position.x + 10.0f;
        top = position.y - 10.0f;
        bottom = position.y + 10.0f;
    }
}
