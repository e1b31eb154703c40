package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.Collision;
import trail.TrailRenderer;
import trail.TrailConfig;
import trail.TrailAssets;

/**
 * Trail test view. Every entity, trail and collision field must be assigned before a frame update
 * or overlay paint, since the constructor sets none of them.
 */
public class ViewTrailTest extends GameView {

    public GameEntity trailOwner;
    public GameEntity bouncingEntity;
    public Collision collision;
    public TrailRenderer fireTrail;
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
    public void onKeyEvent(int i, int i1, int i2) {

    }

    @Override
    public void onTouchDown(int i, int i1, int i2) {

    }

    @Override
    public void onTouchUp(int i, int i1, int i2) {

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
    public void onNotification(int i, String s) {

    }

    @Override
    public void onExternalCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPointerDown(int i, int i1) {

    }

    @Override
    public void onPointerUp(int i, int i1) {
        // Pointer-up x values 158, 170, 159 and 160 act as buttons. Fire progress steps by 0.1 and
        // wraps to 0.1 past 1, for example 0.95 to 1.05 to 0.1.
        if (i == 158) {
            fireTrail.progress += 0.1;
            if (fireTrail.progress > 1)
                fireTrail.progress = 0.1f;

            bouncingEntity.velocity.y += 1;

        }

        if (i == 170) {
            float progress = fireTrail.progress;
            // The trail type cycles from 2 through 5, so 5 becomes 6 and then 2. A fresh trail is
            // obtained and keeps the old progress.
            trailType += 1;
            if (trailType > 5) {
                trailType = 2;
            }

            fireTrail = TrailAssets.getTrail(new TrailConfig("fireTrail", trailOwner, trailType, 0, null, 8, 255), trailOwner);
            fireTrail.progress = progress;

            bouncingEntity.velocity.y -= 1;
        }


        if (i == 159) {
            // Glow progress steps by 0.01 and wraps to 0 once it passes 1.
            glowTrail.progress+= 0.01;
            if (glowTrail.progress > 1)
                glowTrail.progress = 0;
        }

        if (i == 160) {
            // Stepping down clamps at 0 instead of wrapping.
            glowTrail.progress -= 0.01;
            if (glowTrail.progress < 0)
                glowTrail.progress = 0;
        }
    }

    @Override
    public void onPointerDragged(int i, int i1) {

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
}
