/*
 * Pooled sprite-frame visual effects: the createVFX overloads fill in defaults and funnel into one
 * of two full factories, which take an instance from a shared ObjectPool, initialize it from
 * per-type tables, and register it in the PolygonMap entity list. Each effect is keyed by an int
 * type that is the hash of a normalized sprite path; initVFXPool must run first to build the pool
 * and the duration, rotation and scale tables, and loadSpriteFrame must have cached that type's
 * frames or no animation is attached. Each frame, update moves the effect (optionally pinned to a
 * Spine bone) and paint draws the current frame. When the animation finishes, the caller is
 * notified and the effect is marked for removal; onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;
import com.taltavik.debug.Debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class SpriteVFX extends GameEntity {
    /**
     * Animation durations keyed by sprite-path hash; getAnimationTime reads it and falls back to
     * 600 for unlisted types.
     */
    public static DictionaryKeyValue animTime;
    /**
     * Types listed here keep rotation 0 when no rotation is passed; every other type gets a random
     * angle in initialize.
     */
    public static DictionaryKeyValue regularRotation;
    /**
     * Per-type scale multiplier, applied on top of the scale argument in initialize.
     */
    public static DictionaryKeyValue scaleTable;
    /**
     * Per-type position offsets, stored as ints and added to the spawn point. They are created
     * eagerly, unlike the tables built in initVFXPool.
     */
    private static DictionaryKeyValue offsetArrY = new DictionaryKeyValue();
    private static DictionaryKeyValue offsetArrX = new DictionaryKeyValue();

    public static ObjectPool pool;
    /**
     * Cache of loaded SpriteFrame arrays keyed by path hash, filled by loadSpriteFrame and read by
     * initialize.
     */
    public static DictionaryKeyValue spriteFramesLoaded;
    private Bone bone;
    /**
     * Set when the effect should follow the bone's world position each update; bone must then be
     * non-null.
     */
    private float offset;
    private float offsetX;
    private float offsetY;
    private boolean moveWithBone;
    public int loopCount;
    public boolean isImpVFX = false;

    private boolean flipX;
    private GameEntity caller;
    private boolean shouldAddToAboveGUIDrawList = false;

    public static SpriteVFX createVFX(int type,float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale,boolean flipX, float r, float g, float b, float a, GameEntity caller) {
        return createVFX(type,x, y, moveWithBone, loopCount, rotation, scale,flipX, r, g, b, a,null,caller,-1);
    }

    public static SpriteVFX createVFX(int type,float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, int r, int g, int b, int a, GameEntity caller) {
        // Converts 0–255 channel values to the 0–1 floats that tintColor uses. For example, 128
        // becomes 128/255 ≈ 0.502.
        return createVFX(type,x, y, moveWithBone, loopCount, rotation, scale, false, r/255f, g/255f, b/255f, a/255f,caller);
    }

    public static SpriteVFX createVFX(int type,float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Color color, GameEntity caller) {
        return createVFX(type,x, y, moveWithBone,loopCount, rotation, scale, false, color.r, color.g, color.b, color.a,caller);
    }

    public static SpriteVFX createVFX(int type,float x, float y, int loopCount, GameEntity caller) {
        return createVFX(type,x, y,false, loopCount, 0, 1f, false, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type,float x, float y, int loopCount, float scale, GameEntity caller) {
        return createVFX(type,x, y,false, loopCount, 0, scale, false, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type,Point position, boolean moveWithBone, int loopCount, GameEntity caller) {
        return createVFX(type,position.x, position.y,moveWithBone, loopCount, 0, 1, false, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type,Point position, boolean moveWithBone, int loopCount, float rotation, float scale, GameEntity caller) {
        return createVFX(type,position.x, position.y,moveWithBone, loopCount, rotation, scale, false, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type,Point position, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(type,position.x, position.y,moveWithBone, loopCount, rotation, scale, flipX, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type,float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale,boolean flipX, GameEntity caller) {
        return createVFX(type,x, y, moveWithBone, loopCount, rotation, scale,flipX, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type,float x, float y, boolean moveWithBone, int loopCount, GameEntity caller) {
        return createVFX(type,x, y, moveWithBone, loopCount, 0, 1f, false, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type,float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, GameEntity caller) {
        return createVFX(type,x, y, moveWithBone, loopCount, rotation, scale, false, 1f, 1f, 1f, 1f,caller);
    }

    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, GameEntity caller) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1f, false, 1f, 1f, 1f, 1f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, GameEntity caller) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1f, flipX, 1f, 1f, 1f, 1f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, float scale, GameEntity caller) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, scale, false, 1f, 1f, 1f, 1f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, GameEntity caller, int animDuration) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1f, false, 1f, 1f, 1f, 1f, bone, caller, animDuration);
    }

    /**
     * Resolves the duration passed to FrameAnimation. Any value other than -1 wins outright.
     * Otherwise the hash is looked up directly, then as "Images/Sprites/" plus the hash's string
     * form, and finally 600 is used.
     */
    private int getAnimationTime(int hash,int customAnimDuration){
        if(customAnimDuration==-1){
            if(animTime.get(hash) != null){
                return (int) animTime.get(hash);
            }else if(animTime.get(PlatformService.getHash("Images/Sprites/"+PlatformService.hashToString(hash))) != null){
                return (int) animTime.get(PlatformService.getHash("Images/Sprites/"+PlatformService.hashToString(hash)));
            }else{
                return 600;
            }
        }else{
            return customAnimDuration;
        }
    }

    /**
     * Returns 0 when the type has no entry. The stored value is cast to int before widening to
     * float.
     */
    private float getOffsetX(int hash){
        float offsetVar = 0f;
        if(offsetArrX != null){
            if(offsetArrX.get(hash) != null ){
                offsetVar = (int)offsetArrX.get(hash);
            }
        }
        return offsetVar;
    }

    private float getOffsetY(int hash){
        float offsetVar = 0;
        if(offsetArrY != null){
            if(offsetArrY.get(hash) != null ){
                offsetVar = (int)offsetArrY.get(hash);
            }
        }
        return offsetVar;
    }

    /**
     * Full factory used by most overloads; the draw order is copied from the caller, or 0 when
     * there is no caller.
     */
    public static SpriteVFX createVFX(int type,float x,float y,boolean moveWithBone,int loopCount,float rotation,float scale,boolean flipX,float r,float g,float b,float a,Bone bone,GameEntity caller,int animDuration) {
        // obtain can yield null when the pool has no instance to hand out; the null is passed
        // back, so callers must check the result.
        SpriteVFX vfx = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if(vfx == null){
            Debug.log("Sprite Pool Empty");
            return null;
        }
        vfx.initialize(type, x, y, moveWithBone,loopCount, rotation, scale, flipX, r, g, b, a,bone,caller,animDuration,caller != null ? caller.drawOrder : 0f);
        // The effect is not bound to a map game object; it exists only as an entity in the list
        // below.
        vfx.gameObject = null;
        // Registers the effect under a unique "vfx"-prefixed name so it is updated and painted
        // with the other entities.
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, "vfx" + PlatformService.getUniqueId());
        return vfx;
    }

    /**
     * Same as the factory above, but the draw order is given explicitly instead of taken from the
     * caller.
     */
    public static SpriteVFX createVFX(int type,float x,float y,boolean moveWithBone,int loopCount,float rotation,float scale,boolean flipX,float r,float g,float b,float a,Bone bone,GameEntity caller,int animDuration,float drawOrder) {
        SpriteVFX vfx = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if(vfx == null){
            Debug.log("Sprite Pool Empty");
            return null;
        }
        vfx.initialize(type, x, y, moveWithBone,loopCount, rotation, scale, flipX, r, g, b, a,bone,caller,animDuration,drawOrder);
        vfx.gameObject = null;
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, "vfx" + PlatformService.getUniqueId());
        return vfx;
    }

    /**
     * Re-entry guard for _deallocateClass, since deallocating the caller may lead back into this
     * effect.
     */
    boolean blockDeallocation = false;

    public static SpriteVFX createVFX(int type, float x, float y, int loopCount, float scale,int animationTime) {
        return createVFX(type,x, y, false, loopCount, 0, scale,false, 1f, 1f, 1f, 1f,null,null,animationTime);
    }

    /**
     * Tears down everything static. Each pooled effect gets _deallocateClass, each pool list is
     * cleared, the pool is disposed and the frame cache is emptied. Afterwards the pool is null,
     * so initVFXPool must run again before any createVFX.
     */
    public static void _deallocateStatic() {

        if (pool != null) {
            // The pool lists are copied to an array so they can be read by index.
            Object[] poolLists = pool.pools.toArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = ((ArrayList) poolLists[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((SpriteVFX) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }

        if (spriteFramesLoaded != null) {
            spriteFramesLoaded.clear();
        }
        pool = null;
    }

    public SpriteVFX() {
        // Base entity constructed with a fixed id; the pool calls this constructor when it
        // preallocates or grows.
        super(433);
        initialize();
    }

    /**
     * Builds the pool and lookup tables only once, while pool is null; later calls do nothing.
     * Five instances are preallocated. Any exception is logged, and the stack trace is printed
     * only in debug mode.
     */
    public static void initVFXPool(){
        try {
            if (pool == null) {
                pool = new ObjectPool();
                LoadingTimeTracker.genLoadTimer.logElapsed("-- loading start --");
                if (PlatformService.checkThreshold(1.5f)) {
                    pool.preallocate(SpriteVFX.class, 5);
                } else {
                    pool.preallocate(SpriteVFX.class, 5);
                }
                spriteFramesLoaded = new DictionaryKeyValue();
                animTime = new DictionaryKeyValue();
                regularRotation = new DictionaryKeyValue();
                scaleTable = new DictionaryKeyValue();

                // regular blast anims
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/medium/medium1")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/medium/medium2")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/medium/medium3")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/big/big1")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 700);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 700);

                // fire_smoke is spawned 55 units above the requested y, for example y = 300 gives
                // position.y = 245.
                offsetArrX.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 0);
                offsetArrY.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), -55);

                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1);
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1);
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1);
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/burstConfetti/1")), 0);
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/burstConfetti/2")), 0);
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/burstConfetti/3")), 0);

                scaleTable.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1f);
                scaleTable.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/medium/medium1")), 1f);
                scaleTable.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/medium/medium2")), 1f);
                scaleTable.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/medium/medium3")), 1f);
                scaleTable.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/big/big1")), 1f);
                scaleTable.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1f);
                scaleTable.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1f);

                // smoke anims
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smokeSlow1/smokeSlow1")), 600);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smokeSlow2/smokeSlow2")), 600);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smokeSlow3/smokeSlow3")), 600);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smokeSlow4/smokeSlow4")), 600);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/smokeSlow5/smokeSlow5")), 600);

                // more rotations
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/confetti/2")), 0);
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 0);
                regularRotation.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 0);

                // more animTimes
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/confetti/2")), 1600);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 1500);
                animTime.put(PlatformService.getHash(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 1500);
            }
        }catch (Exception e){
            Debug.log("Error creating VFX Pool");
            if (Debug.debugMode)
                e.printStackTrace();
        }
    }

    /**
     * Loads a sprite's frames once and caches them under the hash of the normalized path; that
     * hash is the type value createVFX expects.
     */
    public static void loadSpriteFrame(String animName){

        animName = Utility.normalizePath(animName);

        int hash = PlatformService.getHash(animName);
        // Nothing is loaded if initVFXPool has not created the cache yet. On an IOException
        // nothing is stored, so a later call tries again.
        if (spriteFramesLoaded != null && spriteFramesLoaded.get(hash) == null){
            try {
                spriteFramesLoaded.put(hash, SpriteFrame.loadFrames(animName));
            } catch (IOException e) {
                if(Debug.debugMode){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Releases the pool through ObjectPool's own helper; unlike _deallocateStatic, the frame cache
     * is left untouched.
     */
    public static void deallocateVFXPool(){
        ObjectPool.deallocatePool(pool, SpriteVFX.class);
        pool = null;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Only flags the entity; the entity system later removes it, which reaches onDestroy and
     * recycles it.
     */
    private void removeVFX(){
        setRemove(true);
    }

    @Override
    public void _deallocateClass() {
        // Returns early if a deallocation of this instance is already in progress, so mutual
        // caller/effect deallocation cannot recurse.
        if(blockDeallocation){
            return;
        }
        blockDeallocation = true;

        // Deallocating an effect also deallocates the entity that spawned it.
        if(caller != null){
            caller._deallocateClass();
        }

        caller = null;
        bone = null;

        if (animation != null) {
            animation.deallocate();
        }

        animation = null;
        this.animation = null;

        // The guard is cleared only after the base class finishes, so the pooled instance can be
        // deallocated again later.
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void initialize(){
    }

    @Override
    public void deallocate() {
        caller = null;
    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        return true;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0,0);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the shared pool for reuse by createVFX; this requires pool to
        // still exist.
        pool.recycle(this);
    }

    @Override
    public void paint(PolygonSpriteBatch gameView, Point cameraPos) {

        // on the first paint the effect is handed to the above-GUI draw list instead
        if(shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding){
            GamePlayInfo.addEntity(this);
            ignoreGUIListFlagAfterAdding = true;
        }else {
            ignoreGUIListFlagAfterAdding = false;

            if (animation != null) {
                SpriteFrame srcFrame = animation.frames[animation.currentAnimation][animation.currentFrame];
                // Converts the centre position to the frame's top-left corner in screen space by
                // removing half the frame size and the camera offset.
                float gameObjectDestRect_x = position.x - animation.getFrameWidth() / 2 - cameraPos.x;
                float gameObjectDestRect_y = position.y - animation.getFrameHeight() / 2  - cameraPos.y;

                // Pivots at the frame centre and negates rotation. Tint channels are scaled from
                // 0–1 to 0–255, for example 0.5 becomes 127.
                Bitmap.drawTransformedBitmap(gameView, srcFrame,
                        gameObjectDestRect_x, gameObjectDestRect_y,
                        animation.getFrameWidth() / 2, animation.getFrameHeight() / 2,
                        getScaleX(), getScaleY(), -rotation,
                        (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255));
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    /**
     * Fires when the frame animation has finished its loops; the caller is told first, then the
     * effect is marked for removal.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if(caller != null){
            caller.onSpriteVFXComplete(this, trackIndex);
        }
        removeVFX();
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    public void setVelocity(float x, float y) {
        this.velocity.x = x;
        this.velocity.y = y;
    }

    @Override
    public void update() {

        // Pinning to the bone overwrites the position, so velocity only moves the effect when it
        // is not following a bone.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;

        if (animation != null) {
            animation.update();
        }

        // Subtracts that object's initial velocity each frame, so the effect drifts against its
        // motion; a velocity of (100, 0) with deltaTime 0.5 moves the effect 50 units left.
        if(SimpleObject.getInstance()!=null) {
            position.x -= SimpleObject.getInstance().initialVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().initialVelocity.y * deltaTime;
        }

    }

    public boolean onCollision(GameEntity collider){
        return false;
    }

    /**
     * A fixed 20×20 box around the position; the sprite's frame size is ignored.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect){
        return rect.contains(position);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect){
        // Always reports being inside, so visibility culling never skips the effect.
        return true;
    }

    /**
     * Resets every field a recycled instance may still carry, so no state from a previous use
     * remains.
     */
    private void initialize(int type,float x, float y,boolean moveWithBone, int loopCount,float rotation,float scale,boolean flipX, float r, float g, float b, float a,Bone bone,GameEntity caller,int animDuration,float drawOrder){
        // With a bone, the x/y arguments are ignored and the bone's current world position plus
        // the type's offset is used.
        if(bone != null){
            position.x = bone.getWorldX() + getOffsetX(type);
            position.y = bone.getWorldY() + getOffsetY(type);
        }else{
            position.x = x + getOffsetX(type);
            position.y = y + getOffsetY(type);
        }

        velocity.set(0,0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = type;

        // A non-zero rotation argument is kept. A zero rotation stays zero for types in
        // regularRotation, and any other type gets a random angle from randomInt(360).
        Integer regRotation = (Integer) regularRotation.get(type);
        if(rotation != 0){
            this.rotation = rotation;
        }else if(regRotation != null ){
            this.rotation = rotation;
        }else{
            this.rotation = PlatformService.randomInt(360);
        }

        // The table multiplier scales the argument, for example an entry of 1f with scale 2 gives
        // 2, and a missing entry falls back to 1.
        Float _scale = (Float) scaleTable.get(type);
        scale = (_scale != null?_scale:1f)*scale;
        setScale(scale);
        this.flipX = flipX;
        this.caller = caller;
        this.drawOrder = drawOrder;

        // Flipping negates the X scale after the base scale is set, for example 2 becomes -2,
        // which mirrors the drawn frame.
        if(this.flipX){
            setScale(getScaleX()*-1f,getScaleY());
        }

        // Frames must be cached by loadSpriteFrame under this same type hash; otherwise only a log
        // line is written and no new animation is created.
        SpriteFrame[] frames = (SpriteFrame[]) spriteFramesLoaded.get(type);
        if(frames == null){
            Debug.log("SPRITE NOT LOADED: "+PlatformService.hashToString(type));
        }else {
            animation = new FrameAnimation(this);
            animation.addAnimation((SpriteFrame[]) spriteFramesLoaded.get(type), getAnimationTime(type, animDuration));
            // Track 0 runs with the given loop count; animationStateComplete fires once the loops
            // are done.
            animation.setAnimation(0, true, loopCount);
        }

        tintColor.set(r, g, b, a);
        updateObjectBounds();
        setVolume();
        // Clears the removal flag that removeVFX set during the instance's previous use.
        setRemove(false);

        // Treated as a GUI entity unless the current view type is 500 or 524.
        isGUIEntity = !(GameManager.currentView.viewType == 500 || GameManager.currentView.viewType == 524);
        this.loopCount = loopCount;
        drawOnGuiLayer = false;

        // Enables the above-GUI hand-off in paint only when the caller's ID is 377.
        shouldAddToAboveGUIDrawList = (caller != null && caller.ID == 377);


    }




}
