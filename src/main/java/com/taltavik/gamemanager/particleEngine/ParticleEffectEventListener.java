package com.taltavik.gamemanager.particleEngine;

/**
 * Told when a particle effect it listens to stops emitting and when its last particle is gone.
 */
public interface ParticleEffectEventListener {
    void particleEffectComplete(ParticleEffect effect);

    void particleEffectEmissionComplete(ParticleEffect effect);
}
