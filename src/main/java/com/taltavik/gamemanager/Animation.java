package com.taltavik.gamemanager;

import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Base of an entity's animation: frame sets (FrameAnimation), a spine skeleton
 * (SkeletonAnimation), a 3D model (Model3DAnimation) or a particle effect (TimelineFXAnimation).
 * The owner is held as entity, or as gameObject by the 3D animation. The per-frame step is
 * called update, updateFrame or applyTransform by the subclasses; each hands on to the next,
 * in a ring, so whichever one a subclass overrides runs.
 */
public class Animation {
    public SpriteFrame[][] frames;
    public int currentAnimation;
    public int currentFrame;
    public int loopCount;
    public int repeatCount;
    public GameEntity entity;
    public GameEntity gameObject;
    public Animation animation;
    public SpineSkeleton spineSkeleton;
    public Model3D modelAnimator;
    private int stepHops;

    public void addAnimation(SpriteFrame[] frameSet, int timeLength) {
    }

    /**
     * Restarts when the id changes, or when the same id is requested with restart set; otherwise
     * the current animation keeps playing. A spine skeleton plays it with the given loop count.
     */
    public void setAnimation(int id, boolean restart, int loops) {
        if (currentAnimation != id || restart) {
            loopCount = loops;
            currentFrame = 0;
            if (spineSkeleton != null) spineSkeleton.setAnimation(id, loops);
        }
        currentAnimation = id;
    }

    public void play(int id, boolean restart, int loops) {
        setAnimation(id, restart, loops);
    }

    public void setAnimFrame(int id, boolean restart, int loops) {
        setAnimation(id, restart, loops);
    }

    public void setLoopCount(int loops) {
        loopCount = loops;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void update() { if (step()) { updateFrame(); stepHops--; } }
    public void updateFrame() { if (step()) { applyTransform(); stepHops--; } }
    public void applyTransform() { if (step()) { update(); stepHops--; } }

    private boolean step() {
        if (stepHops >= 2) return false;
        stepHops++;
        return true;
    }

    public void update(int every) {
        update();
    }

    public void update(boolean forward) {
        update();
    }

    public void updateFrames(int every) {
        update(every);
    }

    public void nextAnimFrame(int speed) {
        update();
    }

    /** Size of the current frame; a skeleton gives the size of its setup pose. */
    public int getFrameWidth() {
        if (frames != null && frames[currentAnimation] != null) return frames[currentAnimation][currentFrame].trimWidth;
        return spineSkeleton != null ? (int) spineSkeleton.skeleton.getData().getWidth() : 0;
    }

    public int getFrameHeight() {
        if (frames != null && frames[currentAnimation] != null) return frames[currentAnimation][currentFrame].trimHeight;
        return spineSkeleton != null ? (int) spineSkeleton.skeleton.getData().getHeight() : 0;
    }

    public int getWidth() {
        return getFrameWidth();
    }

    public int getHeight() {
        return getFrameHeight();
    }

    /** Drops the references only; nothing is disposed. */
    public void deallocate() {
        frames = null;
        entity = null;
        gameObject = null;
        animation = null;
    }

    public void _deallocateClass() {
        deallocate();
    }

    /** Disposes the skeleton and drops everything. */
    public void dispose() {
        if (spineSkeleton != null) spineSkeleton.dispose();
        spineSkeleton = null;
        modelAnimator = null;
        deallocate();
    }

    public void releaseResources() {
        dispose();
    }
}
