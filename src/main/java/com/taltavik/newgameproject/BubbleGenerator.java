/*
 * Spawns a bubble VFX at its position each time its timer runs out, then restarts the timer. The
 * map constructor reads the "interval" and "vfx" attributes. The bone constructor uses a fixed 1
 * second and "bubble", and through the bone field it makes update move the generator to the bone's
 * world position before each spawn check.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;

/**
 * Releases a bubble VFX from its position every "interval" seconds (default 1).
 */
public class BubbleGenerator extends GameObject {
    public Timer spawnTimer;
    public int bubbleVfxId;

    public BubbleGenerator(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        // A non-numeric "interval" makes parseFloat throw here, during map load.
        spawnTimer = new Timer(Float.parseFloat(entityMapInfo.attributes.getOrDefault("interval", "1")));
        bubbleVfxId = PlatformService.stringToId(entityMapInfo.attributes.getOrDefault("vfx", "bubble"));
        spawnTimer.start();
    }

    /** A generator riding on an entity's bubble bone (GameObject.createBubblesObj). */
    public Bone bone;

    public BubbleGenerator(GameObject owner, Bone bone) {
        super(-1);
        this.bone = bone;
        // The generator is placed at the bone at once, so the position is right from construction,
        // before any update.
        position.set(bone.getWorldX(), bone.getWorldY());
        spawnTimer = new Timer(1);
        bubbleVfxId = PlatformService.stringToId("bubble");
        spawnTimer.start();
    }

    @Override
    public void update() {
        // The generator follows the bone before the timer check, so a bubble appears where the
        // bone is in this frame.
        if (bone != null) position.set(bone.getWorldX(), bone.getWorldY());
        if (spawnTimer.tickFrame()) {
            VFX.createVFX(bubbleVfxId, position.x, position.y, false, 1, this);
            // The timer is restarted after each spawn; with interval 1, a bubble comes about once
            // per second.
            spawnTimer.startWithReset(true);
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
