/*
 * Spawns debris images from the bones of a Spine animation. registerBones resolves a
 * comma-separated list of bone names once and caches the bones under that same string, and
 * spawnDebris later uses that key to create one Debris per bone at the bone's world position,
 * scale and rotation with a random velocity. The constructor sets up the shared Debris pool.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class DebrisManager {
    public DictionaryKeyValue bonesByKey;
    public BulletData bulletData;

    public DebrisManager() {
        bonesByKey = new DictionaryKeyValue();
        Debris.initPool();
        bulletData = new BulletData();
    }

    public void registerBones(String boneNames, Animation animation) {
        // The full string, not each name, is the cache key, so spawnDebris must be given the
        // identical string.
        String[] debrisBoneNames = Utility.splitBy(boneNames, ",");

        int step = 1;

        if (!shouldUseAllBones()) step = 2;

        // With step 1 every name is resolved; a step of 2 keeps only the first half of the names.
        Bone[] bones = new Bone[debrisBoneNames.length / step];

        for (int i = 0; i < bones.length; i++) {
            bones[i] = animation.spineSkeleton.skeleton.findBone(debrisBoneNames[i]);
        }
        bonesByKey.put(boneNames, bones);
    }

    public void spawnDebris(String key, Animation animation) {
        Bone[] bones = (Bone[]) bonesByKey.get(key);
        for (Bone bone : bones) {
            // The slot with the bone's name supplies the attachment whose name picks the debris
            // image.
            String attName = animation.spineSkeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();

            // Every "skeleton" in the skeleton path becomes "debris/"; e.g. "a/skeleton" with
            // attachment "rock" gives "a/debris/rock".
            String debrisName = animation.spineSkeleton.skeletonPath.replace("skeleton", "debris/") + attName;
            // The single BulletData is reused for every piece, so it is rewritten before each
            // spawn.
            bulletData.set(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getWorldScaleX(), bone.getWorldScaleY(), bone.getWorldRotationX());
            Debris.spawn(debrisName, bulletData);
        }
    }

    public float randomOffset() {
        // Random value from -3 to 3 used for each velocity axis.
        return (float) (PlatformService.getRandomRange(-3, 3));
    }

    public final boolean shouldUseAllBones() {
        return true;
    }
}
