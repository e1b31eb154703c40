/*
 * Wraps a TimelineFXAnimation in a map entity. create sets the position, bone link, looping,
 * scale, draw order and tint, builds the effect, sizes the bounds and adds the entity to the map
 * if one exists. Each update follows the bone when linked, pushes position and rotation into the
 * effect, advances it and recomputes the bounds. stopEffect pauses the effect and removes the
 * entity only when autoRemove is set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.platform.PlatformService;

/**
 * A timeline (particle) effect placed in the level, entity id 354: spine events and VFXSpec make
 * one at a point or on a bone, like VFX does for skeleton effects. It is removed once the effect
 * has stopped and, with autoRemove, when it is done.
 */
public class VfxInfo extends GameEntity {
    public TimelineFXAnimation effect;
    public String effectName;
    public Bone bone;
    public boolean moveWithBone;
    public GameEntity caller;
    public boolean autoRemove;
    public boolean looping;
    public float effectRotation;
    /** Scales the 20 x 20 bounds used to decide whether the effect is on screen. */
    public float boundsMultiplier = 1;

    public VfxInfo(String effectName) {
        ID = 354;
        this.effectName = effectName;
        // The unique id keeps names distinct when several effects share one effect name.
        name = "vfxInfo" + PlatformService.getUniqueId();
    }

    public static VfxInfo create(String effectName, float x, float y, boolean moveWithBone, int loopCount, float scale, float drawOrder,
                                 boolean autoRemove, float r, float g, float b, float a, Bone bone, GameEntity caller,
                                 boolean flipX, boolean attachToBack, boolean looping) {
        VfxInfo vfx = new VfxInfo(effectName);
        if (bone != null) {
            // A bone overrides x and y, which are then ignored.
            vfx.position.set(bone.getWorldX(), bone.getWorldY());
        } else {
            vfx.position.set(x, y);
        }
        vfx.bone = bone;
        // Following the bone requires a bone, so update can read it without a null check.
        vfx.moveWithBone = moveWithBone && bone != null;
        vfx.caller = caller;
        vfx.autoRemove = autoRemove;
        // A negative loopCount means loop for ever, even if looping is false.
        vfx.looping = looping || loopCount < 0;
        vfx.setScale(scale);
        vfx.drawOrder = drawOrder;
        // Colour arguments run from 0 to 255 and are scaled to 0 to 1: 255 gives 1.0, and 128
        // gives about 0.502.
        vfx.tintColor.set(r / 255f, g / 255f, b / 255f, a / 255f);
        vfx.effect = new TimelineFXAnimation(effectName, effectName, vfx);
        vfx.effect.setLooping(vfx.looping);
        // Bounds are set before the entity joins the map, so it is never listed without them.
        vfx.updateObjectBounds();
        // Without a map the entity is built but not added, and the caller must add it.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().addEntity(vfx);
        }
        return vfx;
    }

    public void start() {
        effect.resume();
    }

    public void stopEffect() {
        effect.pause();
        effect.stopSounds();
        // Without autoRemove, the paused entity stays on the map and can be resumed with start.
        if (autoRemove) setRemove(true);
    }

    /** Puts the effect back where the entity is, at its rotation. */
    public void refresh() {
        effect.setPosition(position.x, position.y);
        effect.setRotation(effectRotation);
    }

    public void setEffectRotation(float rotation) {
        effectRotation = rotation;
    }

    @Override
    public void update() {
        if (moveWithBone) position.set(bone.getWorldX(), bone.getWorldY());
        // The position goes into the effect before effect.update, so the effect advances at this
        // frame's position.
        refresh();
        effect.update();
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        // A multiplier of 1 gives a 20 by 20 box, and 2.5 gives 50 by 50; top is the smaller y.
        left = position.x - 10 * boundsMultiplier;
        right = position.x + 10 * boundsMultiplier;
        top = position.y - 10 * boundsMultiplier;
        bottom = position.y + 10 * boundsMultiplier;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        effect.draw(batch, cameraPosition);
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
    public void _deallocateClass() {
        // The effect is released before the base class cleanup, then nulled.
        if (effect != null) effect.deallocate();
        effect = null;
        super._deallocateClass();
    }
}
