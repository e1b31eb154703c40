package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.SpawnerConfig;

/**
 * A timeline effect decoration with subType "moving": the effect travels along its map path at
 * the "speed" attribute.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {

    public DecorationTimelineFXMoving(SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "0"));
    }

    @Override
    public void update() {
        if (pathWay != null) followPathWay();
        setPosition(position.x, position.y, offsetX, offsetY);
        super.update();
    }
}
