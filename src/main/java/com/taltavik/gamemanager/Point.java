package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;

/**
 * Mutable 2D point (with an optional z used as draw depth). Positions, velocities and draw
 * offsets are all Points; the shared constants (ZERO and its aliases) are the zero offset.
 */
public class Point {
    public static final Point ZERO = new Point();
    public static final Point ORIGIN = ZERO, DEFAULT = ZERO, CENTER = ZERO, origin = ZERO, zero = ZERO, cameraOffset = ZERO, markerSize = ZERO;

    public float x, y, z;

    public Point() {
    }

    public Point(float x, float y) {
        set(x, y);
    }

    public Point(float x, float y, float z) {
        set(x, y, z);
    }

    public Point(Point p) {
        set(p);
    }

    /** The bone's world position. */
    public Point(Bone bone) {
        set(bone);
    }

    /** From {x, y[, z]}. */
    public Point(float[] values) {
        set(values[0], values[1], values.length > 2 ? values[2] : 0);
    }

    public Point(Float[] values) {
        set(values[0], values[1], values.length > 2 ? values[2] : 0);
    }

    public Point set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Point set(float x, float y, float z) {
        this.z = z;
        return set(x, y);
    }

    public Point set(Point p) {
        return set(p.x, p.y, p.z);
    }

    public Point set(Bone bone) {
        return set(bone.getWorldX(), bone.getWorldY());
    }

    public Point setFromBone(Bone bone) {
        return set(bone);
    }

    public Point copyFrom(Point p) {
        return set(p);
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }

    /** Back to the origin, ready to be used again. */
    public void reset() {
        set(0, 0, 0);
    }

    public void clear() {
        reset();
    }

    public void dispose() {
        reset();
    }

    public void deallocate() {
        reset();
    }

    public void release() {
        reset();
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
