/*
 * A render layer that draws, in one pass, the skeletons other objects have queued on it. Each new
 * layer is inserted into the static instances list in ascending drawOrder. addAnimatedChild finds
 * a layer by its index in that list and queues a game object on it. paint draws the queued
 * animation skeletons and then the bitmap renderers, restores the batch blend function and empties
 * both queues. Objects must therefore queue again every frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Renderer;
import cinematic.CinematicEvent;
import utils.ObjectList;

public class LayeredRenderObject extends Entity {
    /**
     * All layers, sorted by drawOrder when each is inserted. Later drawOrder changes do not move a
     * layer within the list.
     */
    public static ObjectList instances = new ObjectList();
    public ObjectList animationHolders;
    public ObjectList bitmapHolders;

    public LayeredRenderObject(GameObjectData objectData) {
        super(426, objectData);
        initialize();
        // Inserts before the first layer with a larger drawOrder, so equal values go after
        // existing ones. For example, orders [1, 3, 5] plus a new 3 give [1, 3, 3, 5], with the
        // new layer third.
        for (int i = 0; i < instances.size(); i++) {
            if (drawOrder < ((LayeredRenderObject) instances.get(i)).drawOrder) {
                instances.insert(i, this);
                break;
            }
        }
        // No larger drawOrder was found, so the layer goes to the end.
        if (!instances.contains(this)) {
            instances.add(this);
        }
        updateObjectBounds();
    }

    /**
     * counter is an index into the sorted instances list, not a drawOrder value.
     */
    public static void addAnimatedChild(int counter, GameObject entity) {
        LayeredRenderObject layeredRenderObject = (LayeredRenderObject) instances.get((counter));
        layeredRenderObject.animationHolders.add(entity);
    }

    public static void _initStatic() {
        // Replaces the list, dropping every layer registered before.
        instances = new ObjectList();
    }


    @Override
    public boolean shouldUpdateObject(GameRect cameraZone) {
        return true;
    }

    /**
     * Layers are kept out of grid cell tracking.
     */
    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public void initialize() {
        animationHolders = new ObjectList();
        bitmapHolders = new ObjectList();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onCinematicEvent(String channel, String[] data, CinematicEvent event) {
        super.onCinematicEvent(channel, data, event);
        if (channel.equalsIgnoreCase("drawOrder")) {
            // Only the first data entry is read, as the new drawOrder.
            drawOrder = Float.parseFloat(data[0]);
        }
    }

    @Override
    public void updateObjectBounds() {
        float offset = 10;
        left = position.x - offset;
        right = position.x + offset;
        top = position.y - offset;
        bottom = position.y + offset;
    }

    @Override
    public boolean areObjectBoundsInsideRect(GameRect zone) {
        return true;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void update() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 toSwitch, String key, float value) {
        if (key.equalsIgnoreCase("drawOrder")) {
            drawOrder = value;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        int i = 0;
        // Saved before the loops and restored after them, so whatever blend state paintAt leaves
        // does not carry over to later drawing.
        int previousBlendSrc = polygonSpriteBatch.getBlendSrcFunc();
        int previousBlendDest = polygonSpriteBatch.getBlendDstFunc();
        for (i = 0; i < animationHolders.size(); i++) {
            GameObject gameObject = (GameObject) animationHolders.get(i);
            // Each animation holder must carry a game object with a Spine animation skeleton.
            Renderer.paintAt(polygonSpriteBatch, gameObject.gameObject.animation.spineSkeleton.skeleton, point, true);
        }
        for (i = 0; i < bitmapHolders.size(); i++) {
            Renderer.paintAt(polygonSpriteBatch, ((Renderer) bitmapHolders.get(i)).skeleton, point, true);
        }
        polygonSpriteBatch.setBlendFunction(previousBlendSrc, previousBlendDest);
        // The queues are emptied after drawing, so items appear only in the frame they were queued
        // for.
        animationHolders.clear();
        bitmapHolders.clear();
    }

    @Override
    public void delayedUpdate() {
    }

}
