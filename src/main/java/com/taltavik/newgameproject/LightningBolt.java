/*
 * Draws a bolt texture stretched between two game objects for a timed life, keeps a VFX at each
 * end following them, and damages the endpoints when destroyed. init sets endpoints, animation,
 * effect data and duration and starts the timer. Each update ticks the timer, ends the bolt when
 * an endpoint is missing or both are at 0 HP or below, then spawns or moves the end effects and
 * advances the animation. The effect completion callbacks clear a finished effect, so the next
 * update spawns a new one.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject {

    public VFXData vfxData;
    public int damage;
    public float damagePerFrame ;
    public int alpha ;
    public Timer lifeTimer;
    /**
     * Per bolt: init clears it, and the bolt hides only itself when it ends early.
     */
    public boolean hidden;

    public GameObject startObject ;
    public GameObject endObject ;

    public GameEntity startEffect;
    public GameEntity endEffect;

    public void updateEffects(){
        if(startObject == null || endObject == null){
            return;
        }

        if(startEffect == null){
            startEffect = VFXData.spawn(vfxData, startObject.position.x , startObject.position.y, false, -1, 0f, getScaleY(), false, this, false, null);
        } else {
            startEffect.position.x = startObject.position.x ; startEffect.position.y = startObject.position.y;
        }

        if(endEffect == null){
            endEffect = VFXData.spawn(vfxData, endObject.position.x , endObject.position.y, false, -1, 0f, getScaleY(), false, this, false, null);
        } else {
            endEffect.position.x = endObject.position.x ; endEffect.position.y = endObject.position.y;
        }

    }

    /**
     * Clears this bolt's hidden flag and restarts the timer. The animation comes from
     * BitmapCacher.customerSkeletonsByPath by path.
     */
    public void init(GameObject startObject , GameObject endObject , String path , VFXData vfxData , float duration , int damage){
        this.alpha = 255 ;
        hidden =false;
        setRemove(false);
        this.animation = (Animation) BitmapCacher.customerSkeletonsByPath.get(path);
        this.vfxData = vfxData ;
        this.lifeTimer.setDuration(duration);
        this.lifeTimer.start();
        this.startObject = startObject ;
        this.endObject = endObject ;
        this.damage = damage ;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point ppoint) {

        // The blend functions are read before drawing and restored afterwards, so the batch leaves
        // paint with the state it had on entry.
        final int r = polygonSpriteBatch.getBlendSrcFunc();
        final int g = polygonSpriteBatch.getBlendDstFunc();

        if(hidden){
            return;
        }

        Point point1 = startObject.position ;
        Point point2 = endObject.position ;

        Animation bolt = animation;
        // The draw width is the distance divided by scaleX, so after scaling the bolt spans the
        // full distance: points 200 apart with scaleX 2 draw width 100, scaled to 200. The origin
        // at half height and the matching y offset keep the bolt centred on the start point as it
        // rotates toward the end.
        Bitmap bitmap = bolt.frames[bolt.currentAnimation][bolt.currentFrame].image;

        // Stretch the bolt texture from the start object towards the end object.
        Bitmap.drawRotated(polygonSpriteBatch ,bitmap , point1.x, point1.y - bitmap.getHeight()/2f, 0, -1,(int)((1/ getScaleX()) * Utility.pointDistance(point1 , point2)) , bitmap.getHeight() , 0f ,bitmap.getHeight()/2 , (float) Utility.angleBetweenPoints(point1 , point2) , getScaleX() , getScaleY() ,ppoint , 0xFF , 0xFF,0xFF, 0xFF);
        polygonSpriteBatch.setBlendFunction(r , g);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point ppoint) {

        if(hidden){
            return;
        }

        drawBounds(polygonSpriteBatch , ppoint);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // Expiry only marks the bolt for removal; the rest of this update still runs.
        if(lifeTimer.tickFrame()){
            lifeTimer.stop();
            setRemove(true);
        }
        // With an endpoint gone, or both endpoints at 0 HP or below, the bolt hides and removes
        // itself; one endpoint dying is not enough.
        if(startObject == null || endObject == null){
            hidden = true;
            setRemove(true);
        } else if(startObject.currentHP <= 0 && endObject.currentHP <= 0){
            hidden = true;
            setRemove(true);
        }

        if(hidden){
            return;
        }
        updateEffects();

        animation.update();

        // Alpha falls by damagePerFrame on each visible update and stops at 0.
        alpha = (int)(alpha - damagePerFrame);
        if(alpha < 0){
            alpha  = 0;
        }

    }

    /**
     * Removes both effects, then damages the endpoints: an EnemyCustomAnim takes 6 - damage, so
     * damage 2 gives 4, and any other object takes a fixed 999. A Player start object is spared,
     * but a Player end object is not.
     */
    @Override
    public void onDestroy() {

        if(startEffect != null){
            startEffect.setRemove(true);
            startEffect = null;
        }

        if(endEffect != null){
            endEffect.setRemove(true);
            endEffect = null;
        }

        if(startObject != null && !(startObject instanceof Player)) {
            if (startObject instanceof EnemyCustomAnim) {
                startObject.takeDamage(this, 6 - damage);
            } else {
                startObject.takeDamage(this, 999);
            }
        }

        if(endObject != null) {
            if (endObject instanceof EnemyCustomAnim) {
                endObject.takeDamage(this, 6 - damage);
            } else {
                endObject.takeDamage(this, 999);
            }
        }
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int animID) {
        super.onAdditiveVFXComplete(additiveVFX, animID);

        // Only an effect belonging to this bolt is removed and cleared; updateEffects spawns a
        // replacement on the next visible update.
        if(additiveVFX.equals(startEffect)){
            startEffect.setRemove(true);
            startEffect = null;
        } else if(additiveVFX.equals(endEffect)){
            endEffect.setRemove(true);
            endEffect = null;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int animID) {
        super.onVFXComplete(vfx, animID);

        if(vfx.equals(startEffect)){
            startEffect.setRemove(true);
            startEffect = null;
        } else if(vfx.equals(endEffect)){
            endEffect.setRemove(true);
            endEffect = null;
        }
    }

    @Override
    public void _deallocateClass() {

        // The flag stops re-entry while the superclass deallocation runs and is cleared once it
        // returns.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();

        isDeallocating = false;
    }

    public boolean isDeallocating = false;

    protected LightningBolt() {
        super(0);
    }

}
