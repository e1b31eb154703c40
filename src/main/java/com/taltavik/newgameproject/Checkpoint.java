/*
 * A level checkpoint entity whose axis-aligned box, built from the spawner bounds, collides under
 * the "onlyWithPlayer" rule. Once every map object exists, onCreatedAllObjects reads the
 * comma-separated switch list from the map attributes into a CheckpointInfo with the current
 * position, so checkpointData stays null until then. Painting draws just the collision box, debug
 * painting prints the activated flag, and updateObjectBounds copies the box edges into the entity
 * bounds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.DictionaryKeyValue;

public class Checkpoint extends GameEntity {
    public boolean activated;
    public CheckpointInfo checkpointData;
    public boolean deallocating = false;

    public Checkpoint(SpawnerConfig gameObjectData) {
        super(358, gameObjectData);

        collision = new CollisionAABB(this, gameObjectData.bounds);
        collision.setCollisionRule("onlyWithPlayer");
    }

    public void animationEvent(int trackIndex, float value, String name) {

    }

    public void animationStateComplete(int animIndex) {

    }

    public void deallocate() {

    }

    /**
     * Splitting "gateA,gateB" yields two names, and a missing key yields an empty array, so
     * checkpointData is never null after this call. The position is copied as two floats at call
     * time and does not follow later moves.
     */
    public final void loadCheckpointData(DictionaryKeyValue objectMap) {
        String switchData = (String) objectMap.get("checkpointSwitchToActivate");

        if (switchData != null) {
            String switchArray[] = switchData.split(",");
            checkpointData = new CheckpointInfo(switchArray, position.x, position.y);
        } else {
            checkpointData = new CheckpointInfo(new String[0], position.x, position.y);
        }
    }

    public void delayedUpdate() {

    }

    public void onSwitchEvent(Switch_v2 sw, String type, float value) {
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.paint(polygonSpriteBatch, point);
    }

    public void resetGameObject() {

    }

    public void update() {

    }

    public void _deallocateClass() {
        // Guards against re-entry: if the parent teardown calls back here, the nested call returns
        // at once. The flag is cleared afterwards so that a later call runs again.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        loadCheckpointData(entityMapInfo.attributes);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        com.taltavik.platform.Bitmap.drawTextAt(polygonSpriteBatch, "checkpoint: " + activated, position.x, position.y, point);
    }

    public boolean shouldUpdateObject(Rect gameRect) {
        return super.shouldUpdateObject(gameRect);
    }

    public void updateObjectBounds() {
        left = collision.getLeft();

        right = collision.getRight();

        top = collision.getTop();

        bottom = collision.getBottom();
    }
}
