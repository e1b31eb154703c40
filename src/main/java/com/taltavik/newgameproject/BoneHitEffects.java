/*
 * Collects, once at construction, the owner's bones whose data name contains "hit" in any case
 * (for example "Hit_Arm" or "arm_hit2"), in skeleton order. _deallocateClass empties and drops the
 * list.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.ArrayList;

/**
 * The bones of a non-human enemy that show hit effects: every bone whose name contains "hit".
 */
public class BoneHitEffects {
    public GameEntity owner;
    public ArrayList hitBones = new ArrayList();

    public BoneHitEffects(GameEntity owner, Array bones) {
        this.owner = owner;
        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);
            if (bone.getData().getName().toLowerCase().contains("hit")) {
                hitBones.add(bone);
            }
        }
    }

    public void _deallocateClass() {
        if (hitBones != null) {
            hitBones.clear();
        }
        // hitBones is nulled after clearing, so any later use of it must check for null.
        hitBones = null;
        owner = null;
    }
}
