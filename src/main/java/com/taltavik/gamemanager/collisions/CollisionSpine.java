/*
 * Turns the bounding-box attachments of a Spine skeleton into a collision shape. update poses the
 * boxes through SkeletonBounds, scales them about the skeleton's position by the setScale factors
 * and keeps the min and max corners of the boxes it covers. The point tests first reject anything
 * outside those corners, then test each polygon. A boxName limits every loop to boxes of that
 * name, which is how getBoundingBox makes a one-box collision over the same skeleton. All results
 * reflect the pose at the last update, so update should run after the skeleton moves and before
 * testing.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * Collision made of the bounding-box attachments of a spine skeleton. update() reads the boxes
 * in their current pose (scaled by setScale about the skeleton's position); the boxes are then
 * tested by name. getBoundingBox(name) gives a collision of that one box.
 */
public class CollisionSpine extends Collision {
    public Skeleton skeleton;
    /**
     * getBoundingBoxes and getPolygons share an index, so box i is outlined by polygon i in every
     * loop here.
     */
    public SkeletonBounds polygons = new SkeletonBounds();
    /** The one box this collision stands for, or null for all of them. */
    public String boxName;
    public Color color = Color.GREEN;
    public float scaleX = 1, scaleY = 1;
    /**
     * Corners of the covered boxes as of the last update; all zero when no box matched.
     */
    private float minX, minY, maxX, maxY;

    public CollisionSpine(Skeleton skeleton) {
        this.skeleton = skeleton;
        // Points the inherited spineCollision and polygonHolder fields at this object, so code
        // reading them reaches the boxes directly.
        spineCollision = polygonHolder = this;
        update();
    }

    public CollisionSpine(Skeleton skeleton, String boxName) {
        this.skeleton = skeleton;
        this.boxName = boxName;
        this.name = boxName;
        spineCollision = polygonHolder = this;
        update();
    }

    @Override
    public void update() {
        if (skeleton == null) return;
        // Recomputes the world-space polygons from the current pose; since the vertices are
        // rebuilt on each call, the in-place scaling below applies once per update and does not
        // compound.
        polygons.update(skeleton, true);
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        Array<BoundingBoxAttachment> boxes = polygons.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++) {
            if (boxName != null && !boxName.equals(boxes.get(i).getName())) continue;
            float[] v = polygons.getPolygons().get(i).items;
            int n = polygons.getPolygons().get(i).size;
            for (int j = 0; j < n; j += 2) {
                if (scaleX != 1 || scaleY != 1) {
                    // Scales each vertex about the skeleton origin: with the skeleton at x 100, a
                    // vertex at 140 and scaleX 0.5 becomes 100 + 40 * 0.5 = 120.
                    v[j] = skeleton.getX() + (v[j] - skeleton.getX()) * scaleX;
                    v[j + 1] = skeleton.getY() + (v[j + 1] - skeleton.getY()) * scaleY;
                }
                minX = Math.min(minX, v[j]);
                maxX = Math.max(maxX, v[j]);
                minY = Math.min(minY, v[j + 1]);
                maxY = Math.max(maxY, v[j + 1]);
            }
        }
        // When no box passed the name filter the extremes were never touched and min stays above
        // max; the bounds then collapse to 0, 0, 0, 0 instead of keeping the sentinels.
        if (minX > maxX) minX = maxX = minY = maxY = 0;
    }

    /**
     * refresh, updateBounds and updateBoxes are other names for update.
     */
    public void refresh() {
        update();
    }

    public void updateBounds() {
        update();
    }

    public void updateBoxes() {
        update();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    /** Name of the first box holding the point, or "" when none does. */
    public String getBoxNameAt(float x, float y) {
        // Cheap reject against the corners from the last update before any polygon test; the first
        // containing polygon in slot order wins, and the point is kept in hitX, hitY.
        if (skeleton == null || x < minX || x > maxX || y < minY || y > maxY) return "";
        Array<BoundingBoxAttachment> boxes = polygons.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++) {
            if (boxName != null && !boxName.equals(boxes.get(i).getName())) continue;
            if (polygons.containsPoint(polygons.getPolygons().get(i), x, y)) {
                hitX = x;
                hitY = y;
                return boxes.get(i).getName();
            }
        }
        return "";
    }

    /** Names of all boxes holding the point, in slot order; empty when none does. */
    public com.taltavik.platform.ArrayList<String> getNamesAt(float x, float y) {
        com.taltavik.platform.ArrayList<String> names = new com.taltavik.platform.ArrayList<>();
        if (skeleton == null || x < minX || x > maxX || y < minY || y > maxY) return names;
        Array<BoundingBoxAttachment> boxes = polygons.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++) {
            if (boxName != null && !boxName.equals(boxes.get(i).getName())) continue;
            if (polygons.containsPoint(polygons.getPolygons().get(i), x, y)) names.add(boxes.get(i).getName());
        }
        return names;
    }

    /**
     * Each of these lookups, down to checkCollision, answers with getBoxNameAt unchanged.
     */
    public String getCollidedBox(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String getCollidingBoxName(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String getCollidedBoxName(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String getNameAt(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String getCollisionName(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String getCollidingBox(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String getTouchedBox(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String hitTest(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String checkCollision(float x, float y) {
        return getBoxNameAt(x, y);
    }

    /** Name of the bone whose slot holds the box at the point, or "". */
    public String getBoneNameAt(float x, float y) {
        String box = getBoxNameAt(x, y);
        if (box.isEmpty()) return "";
        // Finds the slot whose current attachment has the box's name and reports the name of that
        // slot's bone; a box not attached in any slot gives "".
        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() != null && box.equals(slot.getAttachment().getName())) {
                return slot.getBone().getData().getName();
            }
        }
        return "";
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return !getBoxNameAt(x, y).isEmpty();
    }

    /** A collision of the one named box, reading the same skeleton. */
    public CollisionSpine getBoundingBox(String name) {
        // The constructor already updated once, before the scale was copied, so the second update
        // is what applies this collision's scale to the new box.
        CollisionSpine box = new CollisionSpine(skeleton, name);
        box.setScale(scaleX, scaleY);
        box.update();
        return box;
    }

    public CollisionSpine findArea(String name) {
        return getBoundingBox(name);
    }

    /** Outlines of the boxes in the collision's colour, shifted by the offset, while colliders are drawn for debugging. */
    @Override
    public void paint(PolygonSpriteBatch batch, Point offset) {
        // Draws nothing unless the debug collider flag is on.
        if (!com.taltavik.debug.Debug.drawColliders) return;
        Array<BoundingBoxAttachment> boxes = polygons.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++) {
            if (boxName != null && !boxName.equals(boxes.get(i).getName())) continue;
            FloatArray p = polygons.getPolygons().get(i);
            for (int j = 0; j < p.size; j += 2) {
                // k wraps to 0 on the last vertex, closing each outline; lines are 2 wide, and the
                // colour's 0 to 1 channels become 0 to 255.
                int k = (j + 2) % p.size;
                Bitmap.drawLineOffset(batch, p.get(j), p.get(j + 1), p.get(k), p.get(k + 1), 2,
                        (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), offset);
            }
        }
    }

    @Override
    public void dispose() {
        // With the skeleton gone, update returns at once and the point tests answer empty.
        skeleton = null;
        super.dispose();
    }
}
