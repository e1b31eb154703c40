/*
 * A test bed for trail rendering and a rotating collider. The constructor leaves the trail owner,
 * the bouncing entity, the collision and both trails unset, so these public fields must be
 * assigned before onFrameUpdate or renderOverlay runs. Each frame updates the owner, the bouncing
 * entity and the glow trail. The overlay paints the two entities and the collision at
 * Point.ORIGIN. Pointer-up x values of 158, 159, 160 and 170 act as commands that step trail
 * progress, switch the fire trail type and change the bouncing entity's speed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.platform.Bitmap;
import collision.ColliderShape;
import trail.TrailRenderer;
import trail.TrailConfig;
import trail.TrailAssets;

public class ViewTrailTest extends GameView {

    public GameEntity trailOwner;
    public GameEntity bouncingEntity;
    public Collision collision;
    public TrailRenderer fireTrail;
    /**
     * Starts at 0, and each command 170 steps it through 1, 2, 3, 4 and 5, then back to 2.
     */
    public int trailType;
    public TrailRenderer glowTrail;

    protected ViewTrailTest() {
        super(null);
    }


    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onKeyEvent(int id, int keyCode, int action) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerid) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointerid) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFrameUpdate() {
        trailOwner.update();
        bouncingEntity.update();
        glowTrail.update();
    }

    @Override
    public void onNotification(int notificationID, String data) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPointerDown(int pointerX, int pointerY) {

    }

    @Override
    public void onPointerUp(int pointerX, int pointerY) {
        if (pointerX == 158) {
            // The double step is narrowed back to float. Above 1 the value wraps to 0.1, not 0:
            // 0.95 becomes 1.05 and then 0.1.
            fireTrail.progress += 0.1;
            if (fireTrail.progress > 1)
                fireTrail.progress = 0.1f;

            bouncingEntity.velocity.y += 1;

        }

        if (pointerX == 170) {
            float progress = fireTrail.progress;
            trailType += 1;
            if (trailType > 5) {
                trailType = 2;
            }

            // Fetches a new trail for the new type with the same owner, then copies the saved
            // progress onto it.
            fireTrail = TrailAssets.getTrail(new TrailConfig("fireTrail", trailOwner, trailType, 0, null, 8, 255), trailOwner);
            fireTrail.progress = progress;

            bouncingEntity.velocity.y -= 1;
        }


        if (pointerX == 159) {
            // The glow trail wraps to 0 above 1, while command 160 below clamps it at 0 instead of
            // wrapping.
            glowTrail.progress+= 0.01;
            if (glowTrail.progress > 1)
                glowTrail.progress = 0;
        }

        if (pointerX == 160) {
            glowTrail.progress -= 0.01;
            if (glowTrail.progress < 0)
                glowTrail.progress = 0;
        }
    }

    @Override
    public void onPointerDragged(int pointerX, int pointerY) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g, float scale) {
        trailOwner.paint(g, Point.ORIGIN);
        bouncingEntity.paint(g, Point.ORIGIN);
        collision.paint(g, Point.ORIGIN);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    static class BouncingEntity extends GameEntity {
        public float direction;

        @Override
        public void delayedUpdate() {

        }

        @Override
        public void resetEntity() {

        }

        @Override
        public void animationEvent(int trackIndex, float value, String name) {

        }

        @Override
        public void animationStateComplete(int animIndex) {

        }

        @Override
        public void update() {
            // x is pinned to half of screenWidth. direction defaults to 0, so y does not move until
            // direction is set.
            position.x = GameManager.screenWidth / 2;
            position.y += velocity.y * direction;
            // direction flips once y leaves the range 0 to screenHeight, which bounces the entity
            // between the edges.
            if (position.y > GameManager.screenHeight || position.y < 0) {
                // For example, with velocity.y 5, direction 1 and screenHeight 600, y goes from
                // 598 to 603, direction becomes -1, and the next step brings y back to 598.
                direction *= -1;
            }
        }

        public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {

        }
    }

    /**
     * Represents class {@link Entity} that acts as collider
     */
    static class RotatingColliderEntity extends GameEntity{

        public ViewTrailTest owner;
        public float angleOffset;

        @Override
        public void delayedUpdate() {

        }

        @Override
        public void resetEntity() {

        }

        @Override
        public void animationEvent(int trackIndex, float value, String name) {

        }

        @Override
        public void animationStateComplete(int animIndex) {

        }

        @Override
        public void update() {
            // The angle grows by 2 degrees a frame, so a full turn takes 180 frames, while the
            // position stays fixed at 400, 400.
            angleOffset += 2;
            position.x = 400;
            position.y = 400;
        }

        public void paint(PolygonSpriteBatch g, Point cameraOffset) {
            Bitmap.drawDot(g,position.x,position.y);
            float p1x=position.x, p1y=position.y;
            // Builds a segment 800 long reaching right from the entity; the first end is then
            // rotated by angleOffset through Utility.rotatedX and rotatedY.
            float p2x=position.x+800, p2y=position.y;
            float p1x_orig = p1x;
            float p1y_orig = p1y;
            float p2x_orig = p2x;
            float p2y_orig = p2y;


            float w = 8;
            float angle = angleOffset;

            p1x = Utility.rotatedX(p1x_orig, p1y_orig, p2x_orig, p2y_orig, angle);
            p1y = Utility.rotatedY(p1x_orig, p1y_orig, p2x_orig, p2y_orig, angle);

            // the second end point stays at the entity position
            p2x = p1x_orig;
            p2y = p1y_orig;

            Bitmap.drawDot(g,p1x,p1y);

            // When the rotated end lands on the position, the old angle is kept and the 0/0 slope
            // is never computed; otherwise the angle comes from the slope between the two points.
            angle = (position.x == p1x && position.y == p1y) ? angle : Utility.atanDegrees((position.y-p1y)/(position.x-p1x));
            float sina = Utility.sinDegrees(angle);
            float cosa = Utility.cosDegrees(angle);

            float wsina = (w * sina);
            float wcosa = (w * cosa);

            // Both ends become relative to the entity, so the second end is 0, 0, and the collider
            // offset set below adds the position back.
            p1x -= position.x;
            p1y -= position.y;

            p2x -= position.x;
            p2y -= position.y;

            ColliderShape collisionPoly = owner.collision.collider;
            // The four vertices form a rectangle of half-width 8 around the segment. At angle 0
            // (sin 0, cos 1) they are (0, 8), (0, -8), (p1x, p1y - 8) and (p1x, p1y + 8). The
            // collider must hold at least four vertices.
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
}
