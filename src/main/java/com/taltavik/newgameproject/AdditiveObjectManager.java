/*
 * Collects Spine skeletons registered during a frame and draws them together at this manager's
 * draw order. Managers live in the static instances list, kept ascending by drawOrder at
 * construction, and callers such as AdditiveVFX.paint pick one by its index there through
 * addEntityToManager. paint draws every queued entity skeleton, then every queued raw skeleton,
 * restores the batch blend functions and empties both queues. Anything to be drawn must therefore
 * be queued again each frame before the manager paints.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AdditiveObjectManager extends GameObject {

    /**
     * Shared by all managers and reset by _initStatic; indexes passed to addEntityToManager are
     * positions in this sorted list.
     */
    public static ArrayList<AdditiveObjectManager> instances = new ArrayList<>();
    public ArrayList<GameEntity> spineEntities;
    public ArrayList<SpineSkeleton> skeletons;

    public AdditiveObjectManager(SpawnerConfig additiveObjectManagerEntityMap) {
        super(426, additiveObjectManagerEntityMap);
        initialize();

        //order insert
        for (int i = 0; i < instances.size(); i++) {
            if (this.drawOrder < instances.get(i).drawOrder) {
                instances.insertAt(i, this);
                break;
            }
        }
        //fallBack
        if (!instances.contains(this))
            instances.add(this);

        updateObjectBounds();

    }

    /**
     * index is a position in instances, not an id; the entity's skeleton is drawn on that
     * manager's next paint.
     */
    public static void addEntityToManager(int index, GameEntity entity) {
        instances.get(index).spineEntities.add(entity);
    }

    public static void _initStatic() {
        instances = new ArrayList<>();
    }

    public void initialize() {

        spineEntities = new ArrayList<>();
        skeletons = new ArrayList<>();

    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTrackTime, String name) {
    }

    @Override
    public void animationStateComplete(int animationID) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect otherRect) {
        return true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cinematic) {
        super.onCinematicEvent(eventName, parameters, cinematic);
        // Changing drawOrder here or in onSwitchEvent does not reorder instances, so index lookups
        // stay stable.
        if (eventName.equalsIgnoreCase("drawOrder")) {
            this.drawOrder = Float.parseFloat(parameters[0]);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 mySwitch, String eventName, float deltaTime) {
        // The switch passes the new draw order through the deltaTime argument.
        if (eventName.equalsIgnoreCase("drawOrder")) {
            this.drawOrder = deltaTime;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pbp, Point cameraPos) {
        // Blend functions are captured before drawing and set back afterward, so painters after
        // this one see the batch state it had on entry.
        int src = pbp.getBlendSrcFunc();
        int dst = pbp.getBlendDstFunc();
        for (int i = 0; i < spineEntities.size(); i++) {
            SpineSkeleton.drawAtPointFlagged(pbp, spineEntities.get(i).gameObject.animation.spineSkeleton.skeleton, cameraPos, true);
        }
        for (int i = 0; i < skeletons.size(); i++) {
            SpineSkeleton.drawAtPointFlagged(pbp, skeletons.get(i).skeleton, cameraPos, true);
        }

        pbp.setBlendFunction(src, dst);
        spineEntities.clear();
        skeletons.clear();

    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Returning false here and in shouldUpdateGridCell keeps the manager out of grid cells, while
     * shouldUpdateObject and areObjectBoundsInsideRect always return true.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect camRect) {
        return true;
    }

    @Override
    public void update() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a 20 by 20 box centred on position; with position (100, 50) they span 90 to
        // 110 horizontally and 40 to 60 vertically.
        Point p = position;
        float offset = 10;
        left = p.x - offset;
        right = p.x + offset;
        top = p.y - offset;
        bottom = p.y + offset;
    }


}
