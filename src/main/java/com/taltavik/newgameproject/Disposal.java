package com.taltavik.newgameproject;

import com.taltavik.platform.SpriteFrame;

/**
 * Disposes sprite frames that are not kept in a cache, and counts how many arrays it disposed
 * since the last reset.
 */
public class Disposal {

    public static int disposedFrameArrays;

    public static void disposeSpriteFrames(SpriteFrame[] frames) {
        SpriteFrame.disposeFrames(frames);
        disposedFrameArrays++;
    }

    public static void deallocateStatic() {
        disposedFrameArrays = 0;
    }

    public static void reset() {
        disposedFrameArrays = 0;
    }
}
