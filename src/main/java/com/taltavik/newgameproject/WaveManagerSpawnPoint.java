package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;

/**
 * A map point where waves spawn their entities. A wave picks among the enabled points of its
 * WaveManager. With the attribute followCamera the point keeps its offset from the camera centre;
 * the map moves all points once a frame through updateAll.
 */
public class WaveManagerSpawnPoint extends GameObject {
    public static ArrayList allSpawnPoints = new ArrayList();

    public boolean spawnEnabled;
    public boolean followCamera;
    public float offsetX, offsetY;

    public WaveManagerSpawnPoint(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        spawnEnabled = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("spawnEnabled", "true"));
        followCamera = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCamera", "false"));
        offsetX = CameraController.getCenterX() - position.x;
        offsetY = CameraController.getCenterY() - position.y;
        allSpawnPoints.add(this);
    }

    public static void updateAll() {
        for (int i = 0; i < allSpawnPoints.size(); i++) {
            ((WaveManagerSpawnPoint) allSpawnPoints.get(i)).update();
        }
    }

    @Override
    public void update() {
        if (followCamera && !CameraController.isLocked()) {
            position.x = CameraController.getCenterX() - offsetX;
            position.y = CameraController.getCenterY() - offsetY;
        }
    }

    /**
     * "spawnEnabled" with 1 or 0 switches the point on or off.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventID, float value) {
        if (eventID.equalsIgnoreCase("spawnEnabled")) {
            spawnEnabled = value == 1f;
        }
    }

    @Override
    public void _deallocateClass() {
        allSpawnPoints.remove(this);
        super._deallocateClass();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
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
