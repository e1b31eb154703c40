/*
 * A game object that plays a Spine animation and reports its end to a target entity. update
 * advances the animation, and paint draws the skeleton unless the object is hidden. When the
 * animation state completes, the object marks itself completed, sends external event 615 to the
 * target and flags itself for removal. Deallocating the object also deallocates its target.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineSkeleton;

public class Watch extends GameObject {

    public boolean completed;
    public boolean deallocating;

    protected Watch() {
        super(0);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // The bounds checks always return true, so the object counts as inside every rect and is
        // always updated.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void _deallocateClass() {
        // While deallocation is running, any further call returns at once, so the target and the
        // superclass are released only once per pass.
        if(deallocating)
            return;
        deallocating = true;

        if(target != null)
            target._deallocateClass();
        target = null;

        super._deallocateClass();
        deallocating = false;
    }

    public GameEntity target;

    @Override
    public void animationStateComplete(int indx) {
        completed = true;
        if(target != null)
            target.onExternalEvent(615, this);
        this.setRemove(true);
    }
    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (!hide)
            SpineSkeleton.drawAtPoint(g,animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void update() {

        animation.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV, String property, float firingValue) {

    }



}
