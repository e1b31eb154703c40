/*
 * Shows a "closed" sign as a Spine skeleton that is drawn relative to the given point unless
 * hidden, and that only advances its animation each frame.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ClosedSign extends GameObject {

    /**
     * Looked up by name once, when the class is initialised.
     */
    public final static int appearAnimId = PlatformService.getAnimationId("appear");

    protected ClosedSign() {
        super(0);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // A hidden sign skips drawing, but update still advances its animation.
        if (hide) return;

        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    /**
     * Animation events and completions need no response from this sign.
     */
    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {  }

    @Override
    public void resetGameObject() {
    }
}
