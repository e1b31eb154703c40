package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Loads each particle pack once and makes running copies of it. Effects made for an entity are
 * drawn by that entity; the others are updated and drawn here (paintAll).
 */
public class ParticleEffectManager {
    public static ParticleEffectManager instance;
    /** Effects running without an owner entity. */
    public static ArrayList active = new ArrayList();
    public DictionaryKeyValue baseEffects = new DictionaryKeyValue();

    public static ParticleEffectManager getInstance() {
        if (instance == null) instance = new ParticleEffectManager();
        return instance;
    }

    public ParticleEffect loadEffect(String packFolder) {
        ParticleEffect base = (ParticleEffect) baseEffects.get(packFolder);
        if (base == null) {
            base = new ParticleEffect(packFolder, 0);
            baseEffects.put(packFolder, base);
        }
        return base;
    }

    /**
     * A running copy of the pack at x, y, started on effectName when one is given. With a bone it
     * follows the bone; the owner is told when it ends and draws it, otherwise the manager does.
     * The paint takes one scale, scaleX, as DecorationTimelineFX gives it.
     */
    public static ParticleEffect createEffect(String packFolder, String effectName, float x, float y, float paintX, int idleMinutes,
                                              float scaleX, float scaleY, Bone bone, boolean followBone, GameEntity owner) {
        ParticleEffect effect = ParticleEffectPool.obtain(getInstance().loadEffect(packFolder));
        effect.setPosition(x, y);
        effect.setPaintY(scaleX);
        if (bone != null) {
            effect.followBone = bone;
            effect.followingBone = followBone;
        }
        if (idleMinutes > 0) effect.setIdleTimeLimit(idleMinutes);
        if (owner != null) {
            effect.addListener(owner);
        } else {
            active.add(effect);
        }
        if (effectName != null) effect.start2(effectName);
        return effect;
    }

    public static void update() {
        for (int i = 0; i < active.size(); i++) {
            ((ParticleEffect) active.get(i)).update();
        }
    }

    public static void paintAll(PolygonSpriteBatch batch, Point cameraPosition) {
        for (int i = 0; i < active.size(); i++) {
            ((ParticleEffect) active.get(i)).paint(batch, cameraPosition);
        }
    }

    public static void resetStatic() {
        instance = null;
        active = new ArrayList();
        ParticleEffectPool.clear();
    }

    public static void deallocateStatic() {
        if (instance != null) {
            Object[] effects = instance.baseEffects.valueArray();
            for (Object effect : effects) ((ParticleEffect) effect).deallocate();
        }
        resetStatic();
    }
}
