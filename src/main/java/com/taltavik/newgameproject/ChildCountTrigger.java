package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import debug.ErrorReporter;

/**
 * Activates its linked switch and removes itself once its child count meets the configured
 * condition.
 */
public class ChildCountTrigger extends Entity {
    public int triggerMode;
    public Switch_v2 linkedSwitch;
    public boolean removeChildren;
    // The number of children once all objects were created.
    public int initialChildCount;
    public Point savedOffset;

    public ChildCountTrigger(int id, GameObjectData objectData) {
        super(id, objectData);

        // Initializes this entity.
        initialize();

        // Reads the parameters of this entity.
        readParameters(objectData);

        // Updates the bounds of this entity.
        updateBounds(objectData);
    }

    // Updates the bounds of this entity.
    private void updateBounds(GameObjectData objectData) {
        float x = position.x;
        left = x + objectData.bounds[0];
        right = x + objectData.bounds[2];

        float y = position.y;
        top = y + objectData.bounds[1];
        bottom = y + objectData.bounds[3];
    }

    // Initializes this entity.
    public void initialize() {

    }

    public final void readParameters(GameObjectData objectData) {
        String triggerCondition = (String) objectData.attributes.get("triggerCondition", "zeroChildren");

        // Any other value leaves triggerMode at 0, and the trigger never fires.
        if (triggerCondition.equals("zeroChildren")) triggerMode = 1;
        else if (triggerCondition.equals("reduceChildren")) triggerMode = 2;

        // Any text other than "true" (ignoring case) turns child removal off.
        removeChildren = Boolean.parseBoolean((String) objectData.attributes.get("removeChildrenOnDie", "true"));
    }

    /**
     * Checks whether this node is in a triggered state.
     *
     * @return TRUE if this node is triggered. False otherwise.
     */
    public final boolean isTriggered() {
        // Mode 2 compares against the count taken in onCreatedAllObjects; before that the count is
        // 0, so it cannot fire. Mode 1 fires on the first update if there were never any children.
        return (triggerMode == 1 && childrenList.size() == 0) // no children left
                || (triggerMode == 2 && childrenList.size() < initialChildCount); // some of the children are destroyed
    }

    // Paints this entity.
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {

    }

    // Reset the game object.
    public void resetGameObject() {

    }

    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        // The guard stops re-entry when the linked switch's deallocation leads back here.
        if (deallocating) return;
        deallocating = true;
        if (linkedSwitch != null) {
            linkedSwitch._deallocateClass();
        }
        linkedSwitch = null;
        if (savedOffset != null) {
            savedOffset.dispose();
            savedOffset = null;
        }
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // This snapshot is the baseline for the reduceChildren condition.
        initialChildCount = childrenList.size();
    }

    /**
     * Removes the children of this entity when this entity removes itself based on whether the option is enabled.
     */
    @Override
    public void removeChildrenOnSelfRemove() {
        if (removeChildren) {
            super.removeChildrenOnSelfRemove();
        }
    }

    /**
     * Updates this entity.
     */
    @Override
    public void update() {
        // Updates the properties based on the parent entity's bone.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getRotation();

            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }

        if (isTriggered()) {
            // A missing switch is reported, but the trigger still removes itself, so the report
            // happens only once.
            if (linkedSwitch == null) {
                ErrorReporter.report(name + ": Switch Missing",1);
            } else linkedSwitch.activate();
            setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateFromParent(float x, float y, float r, float parentX, float parentY) {
        // With no movement and no rotation from the parent, nothing is recomputed.
        if (r != 0 || y != 0 || x != 0) {
            saveOldParameters();
            position.x += x;
            position.y += y;

            float positionX = GameMathUtils.blendX(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);
            float positionY = GameMathUtils.blendY(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);

            // This is the same as assigning the blended position.
            position.x += positionX - position.x;
            position.y += positionY - position.y;

            rotation += r;

            // The spatial grid is updated only for entities that are registered in the map.
            if (MapLoader.getInstance() != null && gameObject != null) {
                MapLoader.getInstance().spatialGrid.updateEntity(this);
            }

            updateChildren();
        }
    }
}
