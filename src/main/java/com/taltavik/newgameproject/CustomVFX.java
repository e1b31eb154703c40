/*
 * A VFX placed on the map. The constructor resolves the animation id from "vfx" (or the entity's
 * own name) and the loop count, and registers the object in activeEffects. The first update starts
 * the effect and keeps it in the effect field, so it is created only once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * A VFX placed on the map: once the map is up it plays the animation named by the attribute
 * "vfx" at its position, "loops" times (-1, the default, for ever).
 */
public class CustomVFX extends GameObject {
    public static ArrayList activeEffects = new ArrayList();

    public int vfxId;
    public int loops;
    public VFX effect;

    public CustomVFX(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        // With no "vfx" attribute, the map entity's name is used as the animation name.
        vfxId = PlatformService.stringToId(entityMapInfo.attributes.getOrDefault("vfx", entityMapInfo.name));
        // -1 is passed on to createVFX as loop for ever; a non-integer value throws here.
        loops = Integer.parseInt(entityMapInfo.attributes.getOrDefault("loops", "-1"));
        activeEffects.add(this);
    }

    /**
     * _initStatic replaces the list. After _deallocateStatic it must run before another CustomVFX
     * is built, since the constructor adds to the list.
     */
    public static void _initStatic() {
        activeEffects = new ArrayList();
    }

    public static void _deallocateStatic() {
        if (activeEffects != null) activeEffects.clear();
        activeEffects = null;
    }

    @Override
    public void update() {
        // The effect is created in update rather than in the constructor. If createVFX returns
        // null, the next update tries again.
        if (effect == null) {
            effect = VFX.createVFX(vfxId, position.x, position.y, false, loops, this);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void animationStateComplete(int animIndex) {
    }

    @Override
    public void resetGameObject() {
    }
}
