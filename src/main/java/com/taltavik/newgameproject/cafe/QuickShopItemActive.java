/*
 * An animation listener that ignores every callback and only holds the id of the "active"
 * animation, for code that plays it without reacting to its events.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;

public class QuickShopItemActive implements AnimationEventListener {

    public static final int activeAnim = PlatformService.getAnimationId("active");

    @Override
    public void animationEventOfSkeleton(int animId, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationIndex, int trackId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {

    }
}
