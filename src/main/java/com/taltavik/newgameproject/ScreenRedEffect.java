/*
 * Plays an animation on a chosen track of an assigned Spine skeleton. As that skeleton's animation
 * listener, it clears the playing flag when a state completes.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public int trackIndex;
    public boolean playing;

    public ScreenRedEffect() {


    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int event) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int state) {
        // The effect plays once: completion ends it and clears playing.
        playing = false;
    }

    public final void playEffect() {
        // skeleton must be assigned before this call, because the constructor leaves it null.
        this.skeleton.setAnimation(trackIndex, 1);
    }

    @Override
    public void animationEventOfSkeleton(int state, float event, String eventName) {

    }
}
