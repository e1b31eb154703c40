package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffectPool;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VfxInfo;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

/** Pausing a particle animation stops its effect; resuming starts it again. */
class TimelineFXAnimationTest {

    /** Records the calls; made without a constructor, as the real ones load the native effect. */
    static class Effect extends ParticleEffect {
        /**
         * Each call appends its own word, so the string shows both which calls happened and their
         * order.
         */
        String calls;

        /**
         * This constructor never runs in these tests, because effect() allocates instances without
         * calling any constructor.
         */
        Effect() {
            super((ParticleEffect) null, 0);
        }

        @Override
        public void restart() {
            calls += " restart";
        }

        @Override
        public void stopEmission() {
            calls += " stop";
        }
    }

    /**
     * Reads the JDK's Unsafe singleton by reflection and allocates an Effect with
     * allocateInstance, which skips every constructor. Any field it needs therefore starts as
     * null, which is why calls, folderPath and position are set by hand.
     */
    static Effect effect() throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Effect effect = (Effect) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Effect.class);
        effect.calls = "";
        effect.folderPath = "fx";
        effect.position = new Point();
        return effect;
    }

    @Test
    void pauseStopsTheEffectAndResumeRestartsIt() throws Exception {
        Effect effect = effect();
        TimelineFXAnimation animation = new TimelineFXAnimation("fx", "default", new VfxInfo("fx"));
        animation.particleEffect = effect;
        animation.pause();
        assertEquals(" stop", effect.calls);
        animation.resume();
        assertEquals(" stop restart", effect.calls);
    }

    @Test
    void theEffectOfAScaledEntityIsPaintedAtItsScale() throws Exception {
        // One effect is registered under "fx" in the manager's base effects and another is freed
        // into the pool before the animation is built.
        ParticleEffectManager.getInstance().baseEffects.put("fx", effect());
        ParticleEffectPool.free(effect());
        VfxInfo vfx = new VfxInfo("fx");
        vfx.setScale(2);
        Game.isSecondAdPending = true;
        try {
            assertEquals(2, new TimelineFXAnimation("fx", null, vfx).particleEffect.paintY);
        } finally {
            Game.isSecondAdPending = false;
            ParticleEffectManager.resetStatic();
        }
    }
}
