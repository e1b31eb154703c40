/*
 * Plays frame-based sprite animations: animations holds one row of Transform frames per animation,
 * and frameDurations holds a matching row of per-frame times in milliseconds. addAnimation and
 * addFrameSet grow both arrays together. update, also reached through tick, measures wall-clock
 * time since frameStartTime, stretches it by the game object's deltaTime and steps one frame at a
 * time. Wrapping past the last frame spends one loop and notifies the game object when loopCount
 * reaches 0. setAnimation picks the row and restarts the timing.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import core.Transform;

public class AnimationPlayer extends AnimationBase
{

    public int[][] frameDurations;
    public boolean disposing = false;

    public long frameStartTime;

    public AnimationPlayer(GameObject gameObject)
    {
        animations = new Transform[1][];
        frameDurations = new int[1][];
        frameStartTime = System.currentTimeMillis();
        // -1 means loop forever: update decrements the count on each wrap, so it only reaches 0
        // when it starts positive.
        loopCount = -1;
        this.gameObject = gameObject;
    }

    @Override
    public void dispose()
    {
        // A nested dispose during super.dispose() returns at once instead of repeating the
        // teardown.
        if(disposing) return;
        disposing = true;
        frameDurations = null;
        super.dispose();
        disposing = false;
    }


    @Override
    public void addAnimation(Transform[] frames, int duration)
    {
        // The first animation fills the empty slot the constructor made; later ones first extend
        // both arrays by one row, so index length-1 is a fresh slot.
        if (animations[animations.length-1] != null)
        {
            animations = GameMathUtils.growMeshRows(animations, 1);
            this.frameDurations = GameMathUtils.growIntMatrix(this.frameDurations, 1);
        }
        animations[animations.length-1] = frames;
        int[] newFrameDuration = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            // Integer split: 1000 ms over 3 frames gives 333 each and drops 1 ms. A duration of -1
            // on a single frame gives -1, which update treats as never advancing.
            newFrameDuration[i] = duration / frames.length;
        }
        frameDurations[frameDurations.length-1] = newFrameDuration;
    }


    @Override
    public void clearReferences()
    {
        animations = null;
        gameObject = null;
        frameDurations = null;
    }

    @Override
    public int getFrameHeight()
    {
        return animations[currentAnimation][currentFrame].height;
    }

    @Override
    public int getFrameWidth()
    {
        return animations[currentAnimation][currentFrame].width;
    }


    @Override
    public void setAnimation(int animationID, boolean bForceSet, int loopCount)
    {
        // Equivalent to "reset unless this animation is already set and bForceSet is false". In
        // that case the frame, loop count and timer are kept, and the loopCount argument is
        // ignored.
        if ((currentAnimation == animationID && bForceSet) || currentAnimation != animationID)
        {
            currentFrame = 0;
            this.loopCount = loopCount;
            frameStartTime = System.currentTimeMillis();
        }
        currentAnimation = animationID;
    }

    @Override
    public void update()
    {
        // A loop count of 0 freezes the animation on its current frame.
        if(loopCount == 0)return;

        long currentTime = System.currentTimeMillis();
        long elapsedTime = 1;

        float dT = 1;
        if(gameObject != null) {
            dT = gameObject.deltaTime;
        }

        int duration = frameDurations[currentAnimation][currentFrame];

        if (duration != -1) {
            elapsedTime = (long) (currentTime - frameStartTime);

            // deltaTime scales the threshold: dT 0.5 doubles a 100 ms frame to 200 ms, and dT 0
            // makes it infinite. At most one frame steps per call, and frameStartTime jumps to
            // now, so extra lag is not carried over.
            if ( elapsedTime > duration * (1/dT) ) {

                currentFrame++;
                frameStartTime = currentTime;
                if (currentFrame >= animations[currentAnimation].length) {

                    // After the final loop the frame is already back at 0 when
                    // animationStateComplete is called.
                    currentFrame = 0;
                    loopCount--;
                    if (gameObject != null && loopCount == 0) {

                        gameObject.animationStateComplete(currentAnimation);
                    }
                }
            }
        }
    }


    @Override
    public void tick(int i)
    {
        // The tick argument is ignored.
        update();
    }

    public void addFrameSet(Bitmap[] bitmapArry, int duration)
    {
        if (animations[animations.length-1] != null)
        {
            animations = GameMathUtils.growMeshRows(animations, 1);
            this.frameDurations = GameMathUtils.growIntMatrix(this.frameDurations, 1);
        }
        animations[animations.length-1] = buildFrames(bitmapArry);
        int[] newFrameDuration = new int[bitmapArry.length];
        for (int i = 0; i < bitmapArry.length; i++) {
            newFrameDuration[i] = duration / bitmapArry.length;
        }
        frameDurations[frameDurations.length-1] = newFrameDuration;
    }

    /**
     * Each frame sits at 0,0 with its bitmap's own size; a null entry in the array throws
     * NullPointerException.
     */
    public final Transform[] buildFrames(Bitmap[] bitmapArry) {
        Transform[] frames = new Transform[bitmapArry.length];
        for (int i = 0; i < bitmapArry.length; i ++) {
            Transform frame = new Transform();
            frames[i] = frame;
            frame.bitmap = bitmapArry[i];
            frame.x = 0;
            frame.y = 0;
            frame.width = bitmapArry[i].getWidth();
            frames[i].height = bitmapArry[i].getHeight();
        }
        return frames;
    }
}
