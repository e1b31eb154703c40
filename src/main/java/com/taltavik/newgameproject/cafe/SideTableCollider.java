/*
 * Side-table object that draws its skeleton at the origin, draws its collision shape relative to
 * the given point, and each frame advances the animation and then the collision.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.SpineSkeleton;

public class SideTableCollider extends GameObject {

    public static SideTableCollider instance;
    protected SideTableCollider() {
        super(0);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The skeleton ignores the point offset, while the collision outline uses it.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void update() {
        // The animation advances before the collision update on every frame.
        animation.update();
        collision.update();

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }
}
