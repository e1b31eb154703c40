package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.SpawnerConfig;

/**
 * An animated decoration with subType "moving": it travels along its map path at the "speed"
 * attribute while it animates.
 */
public class DecorationAnimationMoving extends DecorationAnimation {

    public DecorationAnimationMoving(SkeletonResources skeletonResources, SpawnerConfig entityMapInfo) {
        super(skeletonResources, entityMapInfo);
        movementSpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", "0"));
    }

    @Override
    public void update() {
        if (pathWay != null) followPathWay();
        super.update();
    }
}
