package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * Spine animation of an entity. The skeleton reports its events and completions to the entity,
 * and each update places it at the entity's position before advancing it.
 */
public class SkeletonAnimation extends Animation {

    public SkeletonAnimation(GameEntity owner, SkeletonResources resources) {
        entity = owner;
        gameObject = owner;
        animation = this;
        spineSkeleton = new SpineSkeleton(owner, resources);
        spineSkeleton.entity = owner;
    }

    /** Wraps a skeleton the caller has already made. */
    public SkeletonAnimation(GameEntity owner, SpineSkeleton skeleton) {
        entity = owner;
        gameObject = owner;
        animation = this;
        spineSkeleton = skeleton;
        spineSkeleton.entity = owner;
    }

    @Override
    public void update() {
        updateAt(entity.position.x, entity.position.y, 0);
    }

    @Override
    public void update(int every) {
        updateAt(entity.position.x, entity.position.y, every);
    }

    /**
     * Places the skeleton at x, y and advances it; with every above 0 time advances only on one
     * call in every + 1 (SpineSkeleton.updateEvery).
     */
    public void updateAt(float x, float y, int every) {
        spineSkeleton.skeleton.setPosition(x, y);
        if (every > 0) {
            spineSkeleton.updateEvery(every);
        } else {
            spineSkeleton.update();
        }
    }
}
