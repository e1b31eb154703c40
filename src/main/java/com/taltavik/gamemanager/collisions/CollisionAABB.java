package com.taltavik.gamemanager.collisions;

import collision.BoundingBox;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * Axis-aligned box. With map bounds {left, top, right, bottom} it is that box relative to the
 * owner's position; with a size it is that box centred on the owner's position; otherwise it
 * follows the owner's left/top/right/bottom. Without an owner it keeps the bounds written into it.
 */
public class CollisionAABB extends Collision {
    public float left, top, right, bottom;
    public GameEntity owner;
    public float width, height;
    public float[] offsets;

    public CollisionAABB(GameEntity owner) {
        this.owner = owner;
        update();
    }

    public CollisionAABB(GameEntity owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        update();
    }

    public CollisionAABB(GameEntity owner, float[] offsets) {
        this.owner = owner;
        this.offsets = offsets;
        update();
    }

    @Override
    public void update() {
        if (owner == null) {
            syncBounds();
            return;
        }
        if (offsets != null) {
            left = owner.position.x + offsets[0];
            top = owner.position.y + offsets[1];
            right = owner.position.x + offsets[2];
            bottom = owner.position.y + offsets[3];
        } else if (width != 0 || height != 0) {
            left = owner.position.x - Math.abs(width) / 2;
            right = owner.position.x + Math.abs(width) / 2;
            top = owner.position.y - Math.abs(height) / 2;
            bottom = owner.position.y + Math.abs(height) / 2;
        } else {
            left = owner.left;
            top = owner.top;
            right = owner.right;
            bottom = owner.bottom;
        }
        syncBounds();
    }

    /** The box as the BoundingBox that ColliderShape tests against. */
    public void syncBounds() {
        if (bounds == null) bounds = new BoundingBox();
        bounds.minX = left;
        bounds.minY = top;
        bounds.maxX = right;
        bounds.maxY = bottom;
    }

    public boolean isEmpty() {
        return right <= left || bottom <= top;
    }

    @Override
    public float getMinX() {
        return left;
    }

    @Override
    public float getMaxX() {
        return right;
    }

    @Override
    public float getMinY() {
        return top;
    }

    @Override
    public float getMaxY() {
        return bottom;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point offset) {
        // Like ColliderShape.draw, only while colliders are drawn for debugging.
        if (!com.taltavik.debug.Debug.drawColliders) return;
        Bitmap.drawRectFloat(batch, left - offset.x, top - offset.y, right - left, bottom - top, 0, 255, 0, 255, 2);
    }

    @Override
    public void dispose() {
        owner = null;
        super.dispose();
    }
}
