/*
 * Acts as an unpainted trigger that watches its children. Depending on the triggerCondition
 * attribute, it fires when all children are gone or when fewer remain than at start; it then
 * activates its linked switch and removes itself. The starting child count is taken in
 * onCreatedAllObjects. The basket can ride a parent bone, or follow its parent's motion through
 * updateFromParent, reinserting itself into the map grid after each move. removeChildrenOnDie
 * decides whether its remaining children are removed along with it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;

public class RewardBasket extends GameObject {
    public int triggerMode; // 1-> all objects destroyed, 2-> destroy n objects(children)

    /**
     * Stays 0 until onCreatedAllObjects runs. Because a list size is never below 0, mode 2 cannot
     * fire before then.
     */
    public int childCountAtStart;
    public boolean removeChildrenOnDie;

    public boolean deallocating = false;
    public Switch_v2 switchObject;
    public Point anchorPoint;

    public RewardBasket(int id, SpawnerConfig mapInfo) {
        super(id, mapInfo);
        initialize();
        readTriggerSettings(mapInfo);
        setBoundsFromInfo(mapInfo);

    }

    public void initialize() {

    }

    private void setBoundsFromInfo(SpawnerConfig mapInfo) {
        // bounds holds offsets from the position in the order left, top, right, bottom.
        left = position.x + mapInfo.bounds[0];
        right = position.x + mapInfo.bounds[2];
        top = position.y + mapInfo.bounds[1];
        bottom = position.y + mapInfo.bounds[3];
    }

    public final void readTriggerSettings(SpawnerConfig mapInfo) {
        // An unrecognized condition leaves triggerMode at 0, which never satisfies the trigger.
        String triggerCondition = mapInfo.attributes.getOrDefault("triggerCondition", "zeroChildren");
        if (triggerCondition.equals("zeroChildren")) {
            triggerMode = 1;
        } else if (triggerCondition.equals("reduceChildren")) {
            triggerMode = 2;
        }
        // Boolean.parseBoolean gives true only for "true", ignoring case, so any other value turns
        // child removal off.
        this.removeChildrenOnDie = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }

    public final boolean isTriggerSatisfied() {
        // For example, with three children at start, mode 2 fires as soon as two remain, while
        // mode 1 waits for zero.
        return (triggerMode == 1 && childrenList.size() == 0) || (triggerMode == 2 && childrenList.size() < childCountAtStart);
    }

    @Override
    public void _deallocateClass() {
        // The guard blocks reentry while the switch, the anchor point and the superclass are
        // deallocated in that order.
        if (deallocating) return;
        deallocating = true;
        if (switchObject != null) {
            switchObject._deallocateClass();
        }
        switchObject = null;

        if (anchorPoint != null) {
            anchorPoint.deallocate();
        }
        anchorPoint = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        childCountAtStart = childrenList.size();
    }

    @Override
    public void removeChildrenOnSelfRemove() {
        if (removeChildrenOnDie) {
            super.removeChildrenOnSelfRemove();
        }
    }

    @Override
    public void update() {
        // Following a parent bone overrides position, rotation and scale every frame.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            rotation = parentBone.getRotation();
            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }

        // The basket is marked for removal whether or not a switch is linked; a missing switch
        // only shows an error.
        if (isTriggerSatisfied()) {
            //set switch on
            if (switchObject == null) {
                GameError.showError(name + ": Switch Missing", 1);
            } else {
                switchObject.activate();
            }
            setRemove(true);
        }
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float parentCosine, float parentSine) {
        // With no delta there is no change, so the grid and the children are left untouched.
        if (deltaRotation == 0 && deltaY == 0 && deltaX == 0) {
            return;
        }
        saveOldParameters();

        //1. Apply delta
        position.x += deltaX;
        position.y += deltaY;

        //2. Rotate around parent's position
        float targetX = Utility.rotateXWithSinCos(parent.position.x, parent.position.y, position.x, position.y, parentCosine, parentSine);
        float targetY = Utility.combineCoordinateY(parent.position.x, parent.position.y, position.x, position.y, parentCosine, parentSine);

        //3. Apply Deltas
        position.x += targetX - position.x;
        position.y += targetY - position.y;

        //4. Add rotation delta
        rotation += deltaRotation;

        // Reinserts the basket into the PolygonMap grid so that lookups see its new position. This
        // is skipped when there is no map or no gameObject.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.insertEntity(this);
        }

        //Update children position's
        updateChildren();
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
    }

    @Override
    public void animationStateComplete(int animIndex) {

    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {

    }

}
