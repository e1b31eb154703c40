package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;

/**
 * An extra Spine skeleton drawn on an offer, following one bone of the offer's skeleton and
 * playing its own animation in a loop.
 */
public class SkeletonsToAttach {
    public SpineSkeleton parent;
    public SkeletonToAttachInfo info;
    public SpineSkeleton skeleton;
    public Bone bone;

    /**
     * boneOwner is the skeleton whose bone (info.boneName) the attached skeleton follows.
     */
    public SkeletonsToAttach(SpineSkeleton parent, SkeletonToAttachInfo info, SpineSkeleton boneOwner) {
        this.parent = parent;
        this.info = info;
        TextureAtlas atlas = new TextureAtlas(new FileHandle(info.atlasFile));
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(info.scale);
        skeleton = new SpineSkeleton(null, atlas, json.readSkeletonData(new FileHandle(info.jsonFile)));
        skeleton.eventsDisabled = true;
        skeleton.setAnimationNameLoop(info.animation, true);
        bone = boneOwner.skeleton.findBone(info.boneName);
    }

    public void update() {
        skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        skeleton.update();
    }

    public void draw(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
    }
}
