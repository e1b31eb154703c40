package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;

/**
 * The box around the spine bounding boxes of an entity's skeleton: the entity's collision is
 * this box, and spineCollision keeps the single boxes for tests by name.
 */
public class CollisionSpineAABB extends CollisionAABB {

    public CollisionSpineAABB(Skeleton skeleton, GameEntity owner) {
        super(owner);
        spineCollision = spineAreas = polygonHolder = new CollisionSpine(skeleton);
        spineAABB = this;
        bounds = null;
        update();
    }

    @Override
    public void update() {
        if (spineCollision == null) return;
        spineCollision.update();
        left = spineCollision.getMinX();
        right = spineCollision.getMaxX();
        top = spineCollision.getMinY();
        bottom = spineCollision.getMaxY();
    }

    @Override
    public void dispose() {
        if (spineCollision != null) spineCollision.dispose();
        super.dispose();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return spineCollision != null && spineCollision.containsPoint(x, y);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point offset) {
        super.paint(batch, offset);
        if (spineCollision != null) spineCollision.paint(batch, offset);
    }
}
