/*
 * Places a Spine skeleton on the map as a decoration and keeps it animating. The constructor runs
 * onInit, sets the name, builds the animation from the "animToSet" attribute, then takes the size
 * from the skeleton data and the bounds from that size, so subclasses overriding these hooks see
 * that order. Each update pushes the entity's scale and rotation onto the root bone, advances the
 * animation and recomputes the bounds. After release drops the animation, update and paint do
 * nothing.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.platform.SpineSkeleton;

/**
 * An animated decoration of the map: a skeleton placed at its map position that plays the
 * animation named by its "animToSet" attribute ("name" loops, "name*count" plays count times).
 * Subclasses change how the animation is made (createAnimation) and applied (updateAnimation).
 */
public class DecorationAnimation extends GameEntity {
    public float width = 100, height = 100;
    public float offsetX, offsetY;

    public DecorationAnimation(SkeletonResources skeletonResources, SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
        onInit();
        initSkeleton(skeletonResources, entityMapInfo);
        createAnimation(skeletonResources);
        updateSize();
        updateObjectBounds();
    }

    /** Runs first in the constructor; subclasses prepare their own state here. */
    public void onInit() {
    }

    public void initSkeleton(SkeletonResources skeletonResources, SpawnerConfig entityMapInfo) {
        if (skeletonResources != null) name = entityMapInfo.name;
    }

    public void createAnimation(SkeletonResources skeletonResources) {
        if (skeletonResources == null) return;
        animation = new SkeletonAnimation(this, skeletonResources);
        // Falls back to "default" when the map gives no animToSet attribute.
        parseAnimToSet(entityMapInfo.attributes.getOrDefault("animToSet", "default"));
    }

    public void updateSize() {
        // Without a skeleton the 100 by 100 defaults stay.
        if (animation == null || animation.spineSkeleton == null) return;
        width = animation.spineSkeleton.skeleton.getData().getWidth();
        height = animation.spineSkeleton.skeleton.getData().getHeight();
    }

    /** Applies the entity's scale and rotation to the skeleton before it is advanced. */
    public void updateAnimation() {
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // Rotation is negated before it goes to the bone.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-rotation);
    }

    public void setPosition(float x, float y, float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        position.set(x, y);
    }

    public void release() {
        if (animation != null) animation.deallocate();
        animation = null;
    }

    @Override
    public void update() {
        // Returns while there is no animation, such as after release or when no skeleton resources
        // were given.
        if (animation == null) return;
        updateAnimation();
        animation.update();
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position: with x 50, width 100 and scaleX 2, left is -50 and right
        // 150.
        left = position.x - (getScaleX() * width) / 2;
        right = position.x + (getScaleX() * width) / 2;
        top = position.y - (getScaleY() * height) / 2;
        bottom = position.y + (getScaleY() * height) / 2;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (hide || animation == null) return;
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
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
        // Frees the animation before the base class tears down the entity.
        release();
        super._deallocateClass();
    }
}
