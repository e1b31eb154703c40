package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.collisions.CollisionSpine;

/** Where a screen's skeleton box is drawn, so a test taps it where a player would. */
final class SkeletonTaps {

    private SkeletonTaps() {
    }

    /** The middle of the named bounding box, in window pixels; call it on the render thread. */
    static int[] boxCentre(CollisionSpine collision, String name) {
        for (int i = 0; i < collision.polygons.getBoundingBoxes().size; i++) {
            BoundingBoxAttachment box = collision.polygons.getBoundingBoxes().get(i);
            if (!box.getName().equals(name)) continue;
            FloatArray v = collision.polygons.getPolygons().get(i);
            float x = 0, y = 0;
            for (int j = 0; j < v.size; j += 2) {
                x += v.get(j);
                y += v.get(j + 1);
            }
            return new int[]{(int) (x / (v.size / 2)), (int) (y / (v.size / 2))};
        }
        throw new AssertionError("no " + name);
    }
}
