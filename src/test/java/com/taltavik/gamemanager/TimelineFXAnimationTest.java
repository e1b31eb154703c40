package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.VfxInfo;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

/** Pausing a particle animation stops its effect; resuming starts it again. */
class TimelineFXAnimationTest {

    /** Records the calls; made without a constructor, as the real ones load the native effect. */
    static class Effect extends ParticleEffect {
        String calls;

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

    @Test
    void pauseStopsTheEffectAndResumeRestartsIt() throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Effect effect = (Effect) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Effect.class);
        effect.calls = "";
        TimelineFXAnimation animation = new TimelineFXAnimation("fx", "default", new VfxInfo("fx"));
        animation.particleEffect = effect;
        animation.pause();
        assertEquals(" stop", effect.calls);
        animation.resume();
        assertEquals(" stop restart", effect.calls);
    }
}
