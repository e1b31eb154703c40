package com.taltavik.newgameproject;

/**
 * interface to deal with sound callbacks.
 */
public interface SoundCallBack {
    /**
     * Called per sound event with the chunk index, real time and video time.
     */
    void onSoundEvent(int chunkIndex, long realTime, float videoTime);
}
