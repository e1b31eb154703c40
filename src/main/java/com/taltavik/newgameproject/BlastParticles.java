/*
 * Drives the death blasts of an owner entity. start arms an auto-resetting interval timer, and
 * each update fires the small blast at a randomly chosen bone when the timer elapses.
 * spawnFinalBlast fires every final blast at the owner's position. reset stops the timer; release
 * also drops the owner and the bones, so a released instance does nothing on update.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;

/**
 * Blasts on a dying enemy. After start, a small blast goes off at a random bone every interval
 * seconds; spawnFinalBlast sets off the big ones at the enemy's position. The blast names from the
 * config (7-argument form) are turned into effect ids.
 */
public class BlastParticles {
    public GameEntity owner;
    public int[] blastIds;
    public int smallBlastId;
    public Array bones;
    public Timer intervalTimer;
    public boolean running;

    public BlastParticles(GameEntity owner, int[] blastIds, int smallBlastId, float interval, Array bones) {
        this.owner = owner;
        this.blastIds = blastIds;
        this.smallBlastId = smallBlastId;
        this.bones = bones;
        // interval is counted in the owner's deltaTime units. setAutoReset lets advance report
        // each period without a restart call.
        intervalTimer = new Timer(interval);
        intervalTimer.setAutoReset(true);
    }

    public BlastParticles(GameEntity owner, int[] blastIds, int smallBlastId, float interval, Array bones, String[] blastNames, String smallBlastName) {
        this(owner, blastIds, smallBlastId, interval, bones);
        // The ids passed in are replaced by one id per name, in the same order, so an empty names
        // array leaves no final blasts.
        this.blastIds = new int[blastNames.length];
        for (int i = 0; i < blastNames.length; i++) {
            this.blastIds[i] = PlatformService.getIdFromName(blastNames[i]);
        }
        // An empty small-blast name falls back to VFX.SMALL_BLAST.
        this.smallBlastId = smallBlastName.isEmpty() ? VFX.SMALL_BLAST : PlatformService.getIdFromName(smallBlastName);
    }

    public void start() {
        running = true;
        intervalTimer.start();
    }

    public void update() {
        // running is checked first, so the owner is never read after reset or release. An empty or
        // null bone list skips the blast.
        if (running && bones != null && bones.size > 0 && intervalTimer.advance(owner.deltaTime)) {
            Bone bone = (Bone) bones.get(PlatformService.randomIndex(bones.size));
            VFX.createVFX(smallBlastId, bone.getWorldX(), bone.getWorldY(), false, 1, 0, owner.getScaleX(), owner);
        }
    }

    public void spawnFinalBlast() {
        for (int id : blastIds) {
            VFX.createVFX(id, owner.position.x, owner.position.y, false, 1, 0, owner.getScaleX(), owner);
        }
    }

    public void reset() {
        running = false;
        intervalTimer.stop();
    }

    public void release() {
        reset();
        owner = null;
        bones = null;
    }
}
