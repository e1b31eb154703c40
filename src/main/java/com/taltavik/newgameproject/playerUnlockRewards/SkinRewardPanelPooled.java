/*
 * Lets a scrolling list of reward slots share a static pool of twenty panel animations. Each slot
 * keeps its index and position. update takes an animation from the pool when the slot's y is
 * within the screen band plus a 200-unit margin, and gives it back when the slot leaves. On
 * acquire the animation is set up, placed and reloaded; while visible it is repositioned and
 * reloaded on each update. ensurePool loads assets and builds the pool once. releasePool disposes
 * every pooled skeleton and drops the pool, so ensurePool must run again before slots acquire.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GUIObjectEventListener;

public class SkinRewardPanelPooled implements AnimationEventListener, GUIObjectEventListener {
    public static ArrayList<SkinRewardPanelAnimation> pool;
    public int index;
    public Point point;
    public final ScreenPlayerSelect screen;
    public boolean active;
    public SkinRewardPanelAnimation animation;
    public boolean pointerOver;

    public static void releasePool() {
        try {
            for (int i = 0; i < pool.size(); i++) {
                pool.get(i).deallocate();
            }
            pool.clear();
        } catch (Exception e) {

        }
        pool = null;
    }

    public static void ensurePool() {
        BitmapCacher.loadSkinRewardAssets();
        if (pool == null) {
            pool = new ArrayList<>();
            // At most twenty slots can hold an animation at once, since acquire takes from this
            // pool without checking its size.
            for (int i = 0; i < 20; i++) {
                pool.add(new SkinRewardPanelAnimation(BitmapCacher.skinRewardPanelResources));
            }
        }
    }

    public SkinRewardPanelPooled(ScreenPlayerSelect screen, int index, Point point) {
        SkinRewardPanelPooled.ensurePool();
        this.point = point;
        this.index = index;
        this.screen = screen;
    }


    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public boolean onGUIObjectPressed(Button guiObject) {
        return false;
    }


    @Override
    public boolean onGUIObjectReleased(Button guiObject) {
        return false;
    }

    public void setState(SkinRewardPanelAnimation.states state) {
        animation.setState(state);
    }

    public void handleClick(int mouseXInGame, int mouseYInGame) {
        try {
            // Exceptions are swallowed, including the one from an inactive slot with no animation;
            // the hover result is dropped.
            animation.handleClick(mouseXInGame, mouseYInGame);
        } catch (Exception e) {

        }
    }

    public SkinRewardPanelAnimation.states getState() {
        if (animation == null) return SkinRewardPanelAnimation.states.undefined;
        return animation.state;
    }

    /**
     * Disposes the bound skeleton without returning it to the pool.
     */
    public void deallocate() {
        try {
            if (animation != null) {
                animation.deallocate();
            }
            animation = null;
            point = null;
        } catch (Exception e) {

        }
    }


    public final boolean isInBounds(Point point) {
        // Uses only y. Example: offsetY 0 and screenHeight 1280 give a visible band of -200 < y <
        // 1480.
        return point.y > GameManager.offsetY - 200 && point.y < (GameManager.screenHeight - GameManager.offsetY) + 200;
    }

    public boolean isEventFired() {
        if (animation == null) return false;
        return animation.isEventFired();
    }

    public boolean isAnimationDone() {
        // Unlike isEventFired, this needs a bound animation, so call it only while active.
        return animation.isAnimationDone();
    }

    public void acquire() {
        active = true;
        // Removing the taken animation keeps any other slot from binding the same one.
        animation = pool.get(0);
        pool.remove(0);
        bindAnimation();
    }

    public void release() {
        active = false;
        if (animation != null) {
            // Flags are cleared so the next slot starts clean; the contains check stops a double
            // add, and the next setup restarts the skeleton.
            animation.resetFlags();
            if (!pool.contains(animation))
                pool.add(animation);
        }
        animation = null;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (animation != null) {
            animation.render(polygonSpriteBatch,Game.defaultFont);
        }
    }

    public void resetAnimation(){
        if(animation!=null){
            animation.resetFlags();
        }
    }

    //acquire() takes an animation from the pool and makes this object active
    //release() returns the animation to the pool and makes this object inactive

    public final void bindAnimation() {
        // setup must come first, because reload reads the rewardInfo, screen and state that setup
        // assigns.
        animation.setup(index, screen);
        animation.setPosition(point.x, point.y);
        animation.reload();
    }

    public void update() {
        if (isInBounds(point)) {
            if (!active) {
                acquire();
            }
            // pointerOver here only means the slot is inside the visible band.
            pointerOver = true;
            animation.setPosition(point.x, point.y);
            animation.reload();
        }
        else {
            if (active) release();
            pointerOver = false;
        }
    }

}
