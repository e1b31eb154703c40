/*
 * Drives a second Spine skeleton that follows a given root bone, and turns that skeleton's
 * animation events into effects spawned on the skeleton's own bones. The constructor gathers six
 * bone groups, A to F, by their numbered names. Each event string names an effect, a delay and a
 * set of bones, and becomes a BoneEffectEvent queued in events. Every update() moves the skeleton
 * to rootBone's world position, advances it, then ticks each queued event's timer with
 * owner.deltaTime. A firing timer spawns one bone's effect, or all of them when the duration is
 * zero.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.AnimationEventListener;

/**
 * The controller hands itself to the SpineSkeleton it builds and receives that skeleton's
 * callbacks through this interface; only the event callback has a body.
 */
public class BoneEffectController implements AnimationEventListener {

    public SpineSkeleton effectSkeleton;

    /**
     * Bone groups filled by collectBones, each kept in numeric name order; for example, bonesA
     * holds A1, A2 and A3 when the skeleton has no A4.
     */
    public ArrayList bonesA;
    public ArrayList bonesB;
    public ArrayList bonesC;
    public ArrayList bonesD;
    public ArrayList bonesE;
    public ArrayList bonesF;
    /**
     * The world position of this bone places the effect skeleton on each update, and its scaleX
     * multiplies the scale of every spawned effect.
     */
    public final Bone rootBone;
    public ArrayList events;
    /**
     * Supplies deltaTime for the event timers and is handed to every spawned effect.
     */
    public GameEntity owner;

    /**
     * The groups are filled here because the BoneEffectEvent constructor looks them up through
     * getBoneGroupByName.
     */
    public BoneEffectController(Bone rootBone, SkeletonResources animation, GameEntity owner) {
        effectSkeleton = new SpineSkeleton(this, animation);
        bonesA = collectBones("A", effectSkeleton.skeleton);
        bonesB = collectBones("B", effectSkeleton.skeleton);
        bonesC = collectBones("C", effectSkeleton.skeleton);
        bonesD = collectBones("D", effectSkeleton.skeleton);
        bonesE = collectBones("E", effectSkeleton.skeleton);
        bonesF = collectBones("F", effectSkeleton.skeleton);
        this.rootBone = rootBone;
        events = new ArrayList();
        this.owner = owner;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String data) {
        // Event data is pipe-separated, for example "additive|spark|0.1|B"; the BoneEffectEvent
        // constructor reads the fields by position.
        String[] dataArray = Utility.splitBy(data, "|");
        BoneEffectController.BoneEffectEvent e = new BoneEffectController.BoneEffectEvent(dataArray);
        // Events are appended here, and update() drops each one once all its bones have spawned.
        events.add(e);
    }

    public void playAnimation(String referenceName) {
        // The names tank4 and tank2, in any letter case, leave the skeleton untouched.
        if (referenceName.equalsIgnoreCase("tank4")||referenceName.equalsIgnoreCase("tank2")){
            return ;
        }
        // The update right after setting the animation poses the skeleton at once instead of
        // waiting for the next update() call.
        effectSkeleton.setAnimation(PlatformService.stringToId(referenceName), 1);
        effectSkeleton.update();
    }

    /**
     * Looks up context + 1, context + 2 and so on, and stops at the first missing name; with bones
     * C1, C2 and C4 the result is [C1, C2], and C4 is never reached.
     */
    public final ArrayList collectBones(String context, Skeleton skeleton) {
        ArrayList collectedBones = new ArrayList();
        int i = 1;
        Bone bone = skeleton.findBone(context + i);

        while (bone != null) {
            collectedBones.add(bone);
            i++;
            bone = skeleton.findBone(context + i);
        }
        return collectedBones;
    }

    /**
     * Returns null for any name other than the six single letters A to F.
     */
    public final ArrayList getBoneGroupByName(String groupName) {
        switch (groupName) {
            case "A":
                return bonesA;
            case "B":
                return bonesB;
            case "C":
                return bonesC;
            case "D":
                return bonesD;
            case "E":
                return bonesE;
            case "F":
                return bonesF;
            default:
                return null;
        }
    }

    public void update() {
        // The position is copied before effectSkeleton.update(), so the skeleton's bones are
        // computed at the root bone's current location.
        effectSkeleton.skeleton.setX(rootBone.getWorldX());
        effectSkeleton.skeleton.setY(rootBone.getWorldY());
        effectSkeleton.update();
        // A fresh list replaces events after the loop and keeps only events that still have
        // unspawned bones; an event with no target bones is dropped on its first pass.
        ArrayList remaining = new ArrayList();
        for (int i = 0, eventsSize = events.size(); i < eventsSize; ++i) {
            BoneEffectController.BoneEffectEvent e = (BoneEffectController.BoneEffectEvent) events.get(i);

            // trigger() runs only on frames where advance returns true.
            if (e.timer.advance(owner.deltaTime)) {
                e.trigger();
            }
            if (e.index < e.targetBones.size()) {
                remaining.add(e);
            }
        }
        events = remaining;

    }

    /**
     * Inner, non-static class that uses the enclosing controller's bone groups, rootBone and
     * owner; index counts the bones already spawned, from 0 up to targetBones.size().
     */
    public class BoneEffectEvent {

        public int index;

        public int repeatCount = 1;
        public boolean flipX = false;
        public int blendMode;
        public int effectId;
        public Timer timer;
        public ArrayList targetBones;

        public void trigger() {
            // A zero duration spawns all remaining bones at once; otherwise each firing spawns the
            // next bone, and the timer stops after the last one, so three bones need three
            // firings.
            if (timer.getDurationSeconds() == 0) {

                int length = this.targetBones.size();
                while (index < length) {
                    Bone bone = (Bone) this.targetBones.get(index);
                    spawnEffect(bone);
                    index++;
                }

                timer.stop();
            } else {
                if (this.targetBones.size() == 0) {
                    timer.stop();
                    return;
                }
                Bone bone = (Bone) this.targetBones.get(index);
                spawnEffect(bone);
                index++;
                if (index == this.targetBones.size()) {
                    timer.stop();
                }

            }

        }

        public BoneEffectEvent(String[] dataArray) {
            int i = 0;
            // Fields are read by position: 0 is the blend mode, 1 the effect name, 2 the timer
            // duration in seconds, and the bone list is always last. Five fields add a repeat
            // count at 3, and six add a repeat count at 3 and flipX at 4; for example,
            // "normal|smoke|0|2|true|A" gives repeatCount 2, flipX true and group A.
            if (dataArray.length == 5) {
                repeatCount = Integer.parseInt(dataArray[3]);
            } else if (dataArray.length == 6) {
                repeatCount = Integer.parseInt(dataArray[3]);
                flipX = Boolean.parseBoolean(dataArray[4]);
            }
            // Only the exact word additive selects blend mode 1; any other value gives 0.
            blendMode = (dataArray[i++].equals("additive") ? 1 : 0);
            effectId = PlatformService.getId(dataArray[i++]);
            timer = new Timer(Float.parseFloat(dataArray[i++]));
            timer.start();
            targetBones = new ArrayList();
            String boneIndexes = dataArray[dataArray.length - 1];
            // A single character such as "D" means the whole group. Anything else is a comma list
            // of bone names whose group comes from the first letter of the first name; for
            // example, "B2,B5" looks in bonesB for B2 and B5.
            if (!boneIndexes.contains(",") && boneIndexes.length() <= 1) {
                addBoneGroup(boneIndexes);
            } else {
                String[] bones = boneIndexes.split(",");
                String boneGroup = String.valueOf(bones[0].charAt(0));
                addBonesByName(getBoneGroupByName(boneGroup), bones);
            }
            index = 0;
        }

        public final void addBoneGroup(String boneIndexes) {

            ArrayList bone = getBoneGroupByName(boneIndexes);
            targetBones.addAll(bone);

        }

        /**
         * Target order follows the names in the string, not the group order. Names absent from the
         * group are skipped, and a repeated name adds its bone twice.
         */
        public final void addBonesByName(ArrayList bonesList, String[] boneIndexes) {

            for (String boneIndex : boneIndexes) {
                for (int i = 0, bonesListSize = bonesList.size(); i < bonesListSize; i++) {
                    Bone bone = (Bone) bonesList.get(i);
                    if (bone.getData().getName().equals(boneIndex)) {
                        targetBones.add(bone);
                        break;
                    }
                }
            }
        }

        public final void spawnEffect(Bone bone) {
            if (blendMode != 1) {
                // The effect scale is the bone's scaleX times rootBone's scaleX; for example, 0.5
                // and 2 give 1.
                VFX.createVFX(effectId, bone, flipX, repeatCount, bone.getScaleX()*rootBone.getScaleX(), owner);
            } else {
                AdditiveVFX.createAdditiveVFX(effectId, repeatCount, bone.getScaleX()*rootBone.getScaleX(), false, owner, flipX, bone);
            }
        }

    }
}
