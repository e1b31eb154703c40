package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SpawnerConfig;

/**
 * Map node whose draw order changes while the game runs slowed down (Game.timeScale below 1): it
 * then takes the attribute "slowMoDrawOrder", and its map draw order again afterwards.
 */
public class SlowMoDrawOrder extends GameObject {
    public float normalDrawOrder;
    public float slowMoDrawOrder;

    public SlowMoDrawOrder(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        normalDrawOrder = drawOrder;
        slowMoDrawOrder = Float.parseFloat(entityMapInfo.attributes.getOrDefault("slowMoDrawOrder", "" + drawOrder));
    }

    @Override
    public void update() {
        drawOrder = Game.timeScale < 1 ? slowMoDrawOrder : normalDrawOrder;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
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
    public void resetGameObject() {
    }
}
