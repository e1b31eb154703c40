/*
 * Keeps one shared confetti effect behind the static instance: arrays of particle points, x and y
 * positions, rotations and frame animations, plus a target object and an active flag.
 * deallocateInstance releases those arrays and disposes each animation before dropping the
 * instance. clearInstance only drops the reference and leaves the object's contents to whoever
 * still holds it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ConfettiGenerator {
    public static ConfettiGenerator instance=null;
    public Point[] particles;
    public float[] positionsX;
    public float[] positionsY;
    public FrameAnimation[] animations;
    public GameObject target;
    public boolean active;

    public float[] rotations;

    public static void deallocateInstance() {
        if(instance!=null) instance.releaseResources();
        instance = null;
    }

    public static void clearInstance() {
        if(instance!=null) instance = null;
    }

    public void releaseResources(){
        if(particles!=null) {
            for (int i=0; i < particles.length;i++)
            {
                particles[i]=null;
            }
        }
        particles=null;

        if(positionsX!=null)positionsX=null;
        if(positionsY!=null)positionsY=null;
        if(rotations!=null)rotations=null;
        if(animations != null) {
            for (int i=0; i < animations.length;i++)
            {
                // FrameAnimation.dispose clears its durations and runs the parent dispose, so the
                // frames are released, not just unreferenced.
                animations[i].dispose();
                animations[i]=null;
            }
        }
        animations=null;

        if(target!=null)
        target=null;

        // After release the generator reads as inactive even if a caller still holds it.
        active = false;
    }

    /**
     * Every override has an empty body, so this can stand wherever a GameObject is required
     * without painting, updating or reacting to animation callbacks.
     */
    static class EmptyGameObject extends GameObject {
        @Override
        public void animationEvent(int stateId, float time, String eventName) {

        }

        @Override
        public void animationStateComplete(int stateId) {

        }

        @Override
        public void delayedUpdate() {

        }

        @Override
        public void paint(PolygonSpriteBatch batch, Point point) {

        }

        @Override
        public void resetGameObject() {

        }

        @Override
        public void update() {

        }

        protected EmptyGameObject() {
            super(0);
        }
    }
}
