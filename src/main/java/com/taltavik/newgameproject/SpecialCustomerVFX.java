/*
 * Plays a pooled Spine effect tied to a cafe customer, optionally following one of its bones.
 * initVFXPool asks a pool to preallocate 20 instances, each with its own SkeletonAnimation.
 * createVFX takes an instance, resets it for the requested animation, position, scale, tint and
 * draw order, and adds it to the map's entity list under a unique key. Each update moves it with
 * its bone and velocity, and against SimpleObject's initialVelocity when that instance exists.
 * When an animation state completes it flags itself for removal, and onDestroy returns it to the
 * pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;
import com.taltavik.debug.Debug;

public class SpecialCustomerVFX extends GameEntity
{
    private CafeCustomer cafeCustomer;
    public static ObjectPool pool;
    private SkeletonAnimation vfxAnimation;
    private boolean moveWithBone;
    private Bone bone;
    public float offsetY;
    private boolean flipX;

    //<editor-fold desc="Init">
    public SpecialCustomerVFX()
    {
        super(422);
        initialize();
    }
    public static void _deallocateStatic()
    {
        if(pool !=null)
        {
            // Each list in pool.pools is cast to hold SpecialCustomerVFX. Every entry is
            // deallocated and each list cleared before the pool itself is disposed.
            Object objects[] = pool.pools.toArray();
            for(int i = 0; i < pool.pools.size(); i++)
            {
                ArrayList objectList = (ArrayList) objects[i];
                for(int j =0; j < objectList.size(); j++)
                {
                    if(objectList.get(j)!=null)((SpecialCustomerVFX)objectList.get(j))._deallocateClass();
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public void initialize()
    {
        // Built once per instance and kept across pool cycles; the private initialize only resets
        // it.
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
    }
    private void initialize(int animationIndex, float x, float y, boolean moveWithBone, int trackIndex,float rotation, float scale, boolean flipX, float r, float g, float b, float alpha, Bone bone, CafeCustomer cafeCustomer, boolean freeze, boolean canInterrupt)
    {
        // A bone, when given, overrides the x and y arguments.
        if(bone!=null)
        {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }else
        {
            position.x = x;
            position.y = y;
        }
        velocity.set(0,0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = animationIndex;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;

        this.cafeCustomer = cafeCustomer;


        // cafeCustomer must be non-null here; the effect draws one step above the customer.
        baseDrawOrder = cafeCustomer.baseDrawOrder + 1;
        drawOrder = cafeCustomer.drawOrder + 1;
        animation = vfxAnimation;
        // The setup pose clears whatever pose a previous use left on the reused skeleton.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(animationIndex, true, trackIndex);
        tintColor.set(r, g, b, alpha);
        animation.spineSkeleton.skeleton.setColor(tintColor);
        updateObjectBounds();
        setVolume();
        animation.update();
        animation.update();
        setRemove(false);
        int currentCanvasId = GameManager.currentView.viewType;
        // Recomputed on every reuse from the view that is current at that moment.
        isGUIEntity = currentCanvasId != 500 && currentCanvasId != 524;

        // Cleared so that an offset set during a previous use does not carry over.
        offsetY = 0;
    }
    //</editor-fold>

    //<editor-fold desc="Vfx Pool Handling">
    public static SpecialCustomerVFX createVFX(int animationIndex, Bone bone, boolean moveWithBone, int trackIndex, CafeCustomer cafeCustomer)
    {
        // Defaults: position taken from the bone, no rotation, scale 1 and an opaque white tint.
        return createVFX(animationIndex, 0, 0, moveWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, bone, cafeCustomer, true, false);
    }
    public static SpecialCustomerVFX createVFX(int animationIndex, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX, float r, float g, float b, float alpha, Bone bone, CafeCustomer cafeCustomer, boolean freeze, boolean canInterrupt)
    {
        SpecialCustomerVFX vfx = (SpecialCustomerVFX) pool.obtain(SpecialCustomerVFX.class);
        // An empty pool yields null, so callers must check the result. pool itself must already
        // exist through initVFXPool.
        if(vfx == null)
        {
            Debug.log("VFX Pool Empty");
            return null;
        }else
        {
            vfx.initialize(animationIndex, x, y, moveWithBone, trackIndex, rotation, scale, flipX, r, g, b, alpha, bone, cafeCustomer, freeze, canInterrupt);
            // gameObject is set to null, so the entity has no linked game object.
            vfx.gameObject = null;
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, "vfx" + PlatformService.uniqueId());
            return vfx;
        }
    }
    public static void deallocateVFXPool()
    {
        ObjectPool.deallocatePool(pool, SpecialCustomerVFX.class);
        pool = null;
    }
    public static void initVFXPool()
    {

        try
        {
            pool = new ObjectPool();
            // A failure here is logged and swallowed, and createVFX then depends on whatever the
            // pool holds.
            pool.preallocate(SpecialCustomerVFX.class, 20);
        }catch (Exception e)
        {
            Debug.log("Error creating Specail VFX Pool");
            if(Game.isVerboseLogging)e.printStackTrace();
        }
    }
    boolean blockDeallocation = false;

    //</editor-fold>

    @Override
    public void _deallocateClass()
    {
        // Guards against re-entry, for example if deallocating cafeCustomer leads back here. This
        // path also deallocates the customer.
        if(blockDeallocation)return;

        blockDeallocation = true;

        if(cafeCustomer !=null)cafeCustomer._deallocateClass();
        cafeCustomer=null;

        bone = null;

        if(vfxAnimation !=null)vfxAnimation.dispose();
        vfxAnimation = null;

        super._deallocateClass();

        blockDeallocation = false;

    }

    @Override
    public void deallocate()
    {
        // Only drops the customer reference, without deallocating it the way _deallocateClass
        // does.
        cafeCustomer=null;
    }

    @Override
    public void resetGameObject()
    {
        velocity.set(0,0);
    }

    @Override
    public boolean shouldRemove()
    {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(Rect bounds)
    {
        // The effect is always updated and, through areObjectBoundsInsideRect, always counted as
        // inside. Only the sound check tests the actual position.
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell()
    {
        return false;
    }

    public boolean onCollision(GameEntity other)
    {
        return false;
    }

    @Override
    public void update()
    {
        if(moveWithBone)
        {
            // bone must be non-null when moveWithBone is set. The position is reset from the bone
            // each frame, so velocity shifts it only within that frame. Example: velocity.x 100
            // with deltaTime 0.016 adds 1.6, which is replaced on the next frame.
            position.x = bone.getWorldX();
            position.y = bone.getWorldY() + offsetY;
        }

        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;

        animation.spineSkeleton.skeleton.setFlipX(flipX);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        if(SimpleObject.getInstance() != null)
        {
            // While a SimpleObject instance exists, the effect moves opposite to its
            // initialVelocity.
            position.x -= SimpleObject.getInstance().initialVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().initialVelocity.y * deltaTime;
        }
    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos)
    {
        // A hidden customer hides its effect too; cafeCustomer must be non-null here.
        if(cafeCustomer.hide)return;
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void animationEvent(int trackIndex, float animationTime, String eventName)
    {

    }

    @Override
    public void animationStateComplete(int trackIndex)
    {
        // Completing any track ends the effect. It is flagged for removal, and onDestroy then
        // recycles it.
        removeVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect)
    {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect)
    {
        return rect.contains(position);
    }

    @Override
    public void updateObjectBounds()
    {
        // A fixed 20-by-20 box around the position, whatever the animation's size.
        left = position.x -10;
        right = position.x +10;
        top = position.y -10;
        bottom = position.y +10;
    }
    public void setVelocity(float x, float y)
    {
        velocity.x = x;
        velocity.y =y;
    }

    private void removeVFX()
    {
        setRemove(true);
    }

    @Override
    public void onDestroy()
    {

        // Requires the static pool to still exist when the entity is destroyed.
        pool.recycle(this);

    }
}
