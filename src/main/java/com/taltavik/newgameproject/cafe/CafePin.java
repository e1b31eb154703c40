/*
 * Chains a pin skeleton's animations: when "enter1" completes, it loops "idle1", and when "exit1"
 * completes, it loops "blank".
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafePin implements AnimationEventListener {

    public SpineSkeleton skeleton;

    /**
     * Ids are resolved by name once, when the class is initialised.
     */
    public static int idleAnimId = PlatformService.getAnimationId("idle" + "1");
    public static int enterAnimId = PlatformService.getAnimationId("enter" + "1");
    public static int exitAnimId = PlatformService.getAnimationId("exit" + "1");
    public static int blankAnimId = PlatformService.getAnimationId("blank");

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // The completed track index is compared against animation ids to decide which looping
        // animation follows.
        if (trackIndex == enterAnimId) {
            skeleton.setAnimationLoop(idleAnimId, true);
        } else if (trackIndex == exitAnimId) {
            skeleton.setAnimationLoop(blankAnimId, true);
        }
    }
}
