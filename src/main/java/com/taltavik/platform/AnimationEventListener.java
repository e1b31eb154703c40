package com.taltavik.platform;

/**
 * Receives the callbacks of a spine skeleton: an animation event, an animation that completed,
 * and an animation that was interrupted.
 */
public interface AnimationEventListener {
    void animationEventOfSkeleton(int animationId, float time, String eventName);

    void animationStateCompleteOfSkeleton(int animationId);

    void animationInterruptedOfSkeleton(int animationId, int loopCount);
}
