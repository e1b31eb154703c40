package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import collision.ColliderShape;
import com.taltavik.platform.Bitmap;

/**
 * Represents class {@link Entity} that acts as collider
 */
class ViewTrailTest$2 extends GameEntity{

    public ViewTrailTest owner;
    public float angleOffset;

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void update() {
        // The angle grows by 2 per update, while the position stays fixed at 400, 400.
        angleOffset += 2;
        position.x = 400;
        position.y = 400;
    }

    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        Bitmap.drawDot(g,position.x,position.y);
        float p1x=position.x, p1y=position.y;
        float p2x=position.x+800, p2y=position.y;
        float p1x_orig = p1x;
        float p1y_orig = p1y;
        float p2x_orig = p2x;
        float p2y_orig = p2y;


        // w is half the quad's thickness, so the collider band is 16 units wide.
        float w = 8;
        float angle = angleOffset;

        p1x = Utility.rotatedX(p1x_orig, p1y_orig, p2x_orig, p2y_orig, angle);
        p1y = Utility.rotatedY(p1x_orig, p1y_orig, p2x_orig, p2y_orig, angle);

        // the second end point stays at the entity position
        p2x = p1x_orig;
        p2y = p1y_orig;

        Bitmap.drawDot(g,p1x,p1y);

        // The angle comes from the slope between the entity position and the rotated end point.
        angle = (position.x == p1x && position.y == p1y) ? angle : Utility.atanDegrees((position.y-p1y)/(position.x-p1x));
        float sina = Utility.sinDegrees(angle);
        float cosa = Utility.cosDegrees(angle);

        float wsina = (w * sina);
        float wcosa = (w * cosa);

        // Points are made relative to the entity position. coords below holds that position as the
        // polygon origin.
        p1x -= position.x;
        p1y -= position.y;

        p2x -= position.x;
        p2y -= position.y;

        // The owner's collision polygon must have at least four points and two coords.
        ColliderShape collisionPoly = owner.collision.collider;
        // Each end is offset by (-w·sin, w·cos), which is perpendicular to the segment direction
        // (cos, sin). This gives the four corners of a quad around the segment.
        collisionPoly.vertices[0].x = p2x - wsina;
        collisionPoly.vertices[0].y = p2y + wcosa;
        collisionPoly.vertices[1].x = p2x + wsina;
        collisionPoly.vertices[1].y = p2y - wcosa;
        collisionPoly.vertices[2].x = p1x + wsina;
        collisionPoly.vertices[2].y = p1y - wcosa;
        collisionPoly.vertices[3].x = p1x - wsina;
        collisionPoly.vertices[3].y = p1y + wcosa;

        collisionPoly.offset[0] = position.x;
        collisionPoly.offset[1] = position.y;
    }
}
