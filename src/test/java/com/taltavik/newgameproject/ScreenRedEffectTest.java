/*
 * Tests ScreenRedEffect with a Spine SkeletonData built in code. It holds one 0.1-second
 * "redScreen" animation with no timelines, so no asset files are loaded. After playEffect and
 * thirty hand-driven skeleton updates, the animation must be marked complete and the effect must
 * have stopped playing.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.junit.jupiter.api.Test;

/** The red screen effect plays its animation once. */
class ScreenRedEffectTest {

    @Test
    void theEffectEndsWhenItsAnimationCompletes() {
        // Creates the app and GameGDX, the latter with a new SkeletonRenderer, only when none
        // already exists in this JVM.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        if (GameGDX.instance == null) new GameGDX(null).skeletonRenderer = new SkeletonRenderer();
        SkeletonData data = new SkeletonData();
        data.getAnimations().add(new Animation("redScreen", new Array<>(), 0.1f));
        ScreenRedEffect effect = new ScreenRedEffect();
        effect.skeleton = new SpineSkeleton(effect, null, data);
        // The track id is looked up by the name of the animation added above.
        effect.trackIndex = PlatformService.getAnimationId("redScreen");
        effect.playEffect();
        // The skeleton is updated by hand, since no render loop runs here.
        for (int i = 0; i < 30; i++) effect.skeleton.update();
        assertTrue(effect.skeleton.animationComplete, "not restarted");
        assertFalse(effect.playing);
    }
}
