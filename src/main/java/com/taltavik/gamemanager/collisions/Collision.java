package com.taltavik.gamemanager.collisions;

import collision.BoundingBox;
import collision.ColliderShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;

/**
 * Base of an entity's collision: spine bounding boxes (CollisionSpine, CollisionSpineAABB), an
 * axis-aligned box (CollisionAABB) or a map polygon (collision.ColliderShape). Subclasses give
 * the extent and the point test; the rest is worked out from them here.
 */
public abstract class Collision {
    /** The id the next shape takes; shapes number themselves from it. */
    public static int nextId;
    public String name;
    public int id;
    /** Where the last collision test hit. */
    public float hitX, hitY;
    public boolean disabled;
    public int collisionMask;
    /** The layer, type, tag or rule the collision belongs to, e.g. "enemyLayer" or "playerBullet". */
    public String layer;
    /** The spine boxes behind this collision, when it has them; spineAABB is the collision itself then. */
    public CollisionSpine spineCollision, spineAreas;
    public CollisionSpineAABB spineAABB;
    /**
     * What the shape is made of, for the polygon test in ColliderShape.collidesWith: spine
     * boxes, a map polygon, a box, or another collision to ask instead. One is set.
     */
    public CollisionSpine polygonHolder;
    public ColliderShape collider;
    public BoundingBox bounds;
    public Collision compound;
    private int paintHops;

    public abstract float getMinX();

    public abstract float getMaxX();

    public abstract float getMinY();

    public abstract float getMaxY();

    public abstract boolean containsPoint(float x, float y);

    public void update() {
    }

    public float getLeft() {
        return getMinX();
    }

    public float getRight() {
        return getMaxX();
    }

    public float getTop() {
        return getMinY();
    }

    public float getBottom() {
        return getMaxY();
    }

    public float getWidth() {
        return getMaxX() - getMinX();
    }

    public float getHeight() {
        return getMaxY() - getMinY();
    }

    public boolean isInside(float x, float y) {
        return containsPoint(x, y);
    }

    public boolean isPointInside(float x, float y) {
        return containsPoint(x, y);
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    /** True when the extents overlap; the centre of the overlap is kept as the hit point. */
    public boolean collidesWith(Collision other) {
        CollisionManager.checksThisFrame++;
        if (disabled || other.disabled) return false;
        float l = Math.max(getMinX(), other.getMinX()), r = Math.min(getMaxX(), other.getMaxX());
        float t = Math.max(getMinY(), other.getMinY()), b = Math.min(getMaxY(), other.getMaxY());
        if (l > r || t > b) return false;
        hitX = (l + r) / 2;
        hitY = (t + b) / 2;
        return true;
    }

    public boolean isCollision(Collision other) {
        return collidesWith(other);
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public void setCollisionType(String type) {
        setLayer(type);
    }

    public void setCollisionTag(String tag) {
        setLayer(tag);
    }

    public void setCollisionRule(String rule) {
        setLayer(rule);
    }

    /**
     * Debug drawing shifted by the offset. The callers use paint, draw, render or drawDebug; each
     * hands on to the next, in a ring, so the one a subclass overrides runs.
     */
    public void paint(PolygonSpriteBatch batch, Point offset) { if (paintHop()) { draw(batch, offset); paintHops--; } }
    public void draw(PolygonSpriteBatch batch, Point offset) { if (paintHop()) { render(batch, offset); paintHops--; } }
    public void render(PolygonSpriteBatch batch, Point offset) { if (paintHop()) { drawDebug(batch, offset); paintHops--; } }
    public void drawDebug(PolygonSpriteBatch batch, Point offset) { if (paintHop()) { paint(batch, offset); paintHops--; } }

    private boolean paintHop() {
        if (paintHops >= 3) return false;
        paintHops++;
        return true;
    }

    public void dispose() {
        polygonHolder = null;
        collider = null;
        compound = null;
        spineCollision = null;
        spineAreas = null;
        spineAABB = null;
    }

    public void deallocate() {
        dispose();
    }

    public void _deallocateClass() {
        deallocate();
    }

    public static void deallocateStatic() {
        CollisionManager.deallocate();
    }

    public static void clearStatic() {
        CollisionManager.deallocate();
    }
}
