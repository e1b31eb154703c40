/*
 * Keeps finished particle effects per pack folder and hands them out again. obtain takes the most
 * recently freed one or makes a new copy of the base, and free stores an effect once and takes it
 * out of the manager's active list.
 */
package com.taltavik.gamemanager.particleEngine;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Finished effects by pack folder, handed out again instead of cloning a new native instance.
 */
public class ParticleEffectPool {
    public static DictionaryKeyValue freeEffects = new DictionaryKeyValue();

    public static ParticleEffect obtain(ParticleEffect base) {
        ArrayList free = (ArrayList) freeEffects.get(base.folderPath);
        if (free != null && free.size() > 0) {
            ParticleEffect effect = (ParticleEffect) free.peekLast();
            free.removeLast();
            return effect;
        }
        return new ParticleEffect(base, 0);
    }

    public static void free(ParticleEffect effect) {
        ArrayList free = (ArrayList) freeEffects.get(effect.folderPath);
        if (free == null) {
            free = new ArrayList();
            freeEffects.put(effect.folderPath, free);
        }
        // The contains check keeps an effect freed twice from being handed out twice.
        if (!free.contains(effect)) free.add(effect);
        // Taking it out of the active list stops the manager updating and drawing it.
        ParticleEffectManager.active.remove(effect);
    }

    public static void clear() {
        freeEffects = new DictionaryKeyValue();
    }
}
