/*
 * Frame animation made of sequences of SpriteFrames with per-frame durations in milliseconds.
 * addAnimation and addBitmapAnimation append sequences, setAnimation selects one, and each update
 * advances at most one frame by wall-clock time scaled by the owner's deltaTime. Loops are counted
 * down, and the owner is told when the last loop ends.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class FrameAnimation extends Animation {
    public int[][] frameDurations;
    public boolean releasing = false;
    public long lastFrameTime;

    public FrameAnimation(GameEntity owner) {
        // Starts with one empty slot, so the first sequence added fills index 0 without growing
        // the matrix.
        frames = new SpriteFrame[1][];

        frameDurations = new int[1][];
        lastFrameTime = System.currentTimeMillis();
        // A loop count of -1 is decremented away from zero at each wrap and never reaches zero in
        // normal play, so the animation loops without end.
        loopCount = -1;

        this.entity = owner;
    }

    @Override
    public void dispose() {
        if (!releasing) {
            releasing = true;
            frameDurations = null;
            super.dispose();
            releasing = false;
        }
    }

    @Override
    public void addAnimation(SpriteFrame[] frameSet, int timeLength) {
        // The matrices grow only once the last slot is filled, and frames and durations grow
        // together so their indices stay aligned.
        if (frames[frames.length - 1] != null) {
            frames = Utility.growFrameMatrix(frames, 1);
            frameDurations = Utility.growIntMatrix(frameDurations, 1);
        }

        frames[frames.length - 1] = frameSet;

        int[] frameStack = new int[frameSet.length];
        for (int i = 0; i < frameSet.length; i++) {
            // Integer division splits the time evenly: 1000 ms over 3 frames gives 333 ms each,
            // 999 ms in all.
            frameStack[i] = (timeLength / frameSet.length);
        }

        this.frameDurations[frameDurations.length - 1] = frameStack;
    }

    @Override
    public int getFrameHeight() {
        return frames[currentAnimation][currentFrame].trimHeight;
    }

    @Override
    public int getFrameWidth() {
        return frames[currentAnimation][currentFrame].trimWidth;
    }

    /**
     * Unlike dispose, this only drops references and releases nothing.
     */
    @Override
    public void deallocate() {
        frames = null;
        entity = null;
        frameDurations = null;
    }

    @Override
    public void setAnimation(int animNo, boolean reverseAnim, int loops) {
        // Reduces to: restart when animNo differs or reverseAnim is true. Reselecting the same
        // animation with reverseAnim false keeps the current frame and loop count and ignores
        // loops.
        if ((currentAnimation == animNo && reverseAnim) || currentAnimation != animNo) {
            currentFrame = 0;
            loopCount = loops;
            lastFrameTime = System.currentTimeMillis();
        }
        currentAnimation = animNo;
    }

    @Override
    public void setLoopCount(int loops) {
        loopCount = loops;
    }

    @Override
    public void updateFrame() {
        if (loopCount == 0)
            return;

        long time = System.currentTimeMillis();
        float dt = entity == null ? 1.0F : entity.deltaTime;
        int duration = frameDurations[currentAnimation][currentFrame];
        // A duration of -1 holds the frame. Otherwise the frame moves on once elapsed time exceeds
        // duration / dt: 100 ms at dt 2 advances after 50 ms. With dt 0 the product is infinite or
        // NaN, so the frame never advances.
        if (duration != -1 && time - lastFrameTime > duration * (1.0F / dt)) {
            currentFrame++;
            // The timer restarts at now, so a long stall advances one frame, not several.
            lastFrameTime = time;

            if (currentFrame >= frames[currentAnimation].length) {
                currentFrame = 0;
                // Once the count hits 0 the owner is told, and the early return above halts
                // further updates.
                loopCount--;
                if (entity != null && loopCount == 0)
                    entity.animationStateComplete(currentAnimation);
            }
        }
    }

    @Override
    public void update(int every) {
        updateFrame();
    }

    @Override
    public void update(boolean forward) {
        updateFrame();
    }

    public void addBitmapAnimation(Bitmap[] bitmaps, int timeLength) {
        if (frames[frames.length - 1] != null) {
            frames = Utility.growFrameMatrix(frames, 1);
            frameDurations = Utility.growIntMatrix(frameDurations, 1);
        }

        frames[frames.length - 1] = toSpriteFrames(bitmaps);

        int[] frameStack = new int[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            frameStack[i] = (timeLength / bitmaps.length);
        }

        this.frameDurations[frameDurations.length - 1] = frameStack;
    }

    /**
     * Each bitmap becomes a frame trimmed to its full size at offset 0,0.
     */
    public final SpriteFrame[] toSpriteFrames(Bitmap[] bitmapArray) {
        SpriteFrame[] spriteFrames = new SpriteFrame[bitmapArray.length];
        for (int i = 0; i < bitmapArray.length; i++) {
            spriteFrames[i] = new SpriteFrame();
            spriteFrames[i].image = bitmapArray[i];
            spriteFrames[i].trimX = 0;
            spriteFrames[i].trimY = 0;
            spriteFrames[i].trimWidth = bitmapArray[i].getWidth();
            spriteFrames[i].trimHeight = bitmapArray[i].getHeight();
        }

        return spriteFrames;
    }
}
