/*
 * A game object that draws a frame-animated beam from a Spine bone to a cafe table, with a VFX
 * connector at each end. The constructor starts the looping animation for the given type and
 * variant, records both endpoints and creates the end effect. Each update refreshes both endpoints
 * from the bone and table and moves the effects to match. When track 0 completes, or GamePlayInfo
 * has no cafe table, the beam and both effects are marked for removal.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;

public class Laser extends GameObject {

    public Point tablePosition, bonePosition;
    public VFX endVfx, startVfx;
    public CafeTable targetTable;
    public int variant;
    public CafeTable table;
    public Bone bone;

    public Laser(int type, Bone b, CafeTable t, int variant) {
        super(1);
        this.variant = variant;
        this.type = type;

        BitmapCacher.loadLaserMagicianFrames();
        animation = new FrameAnimation(this);
        animation.addAnimation(BitmapCacher.laserMagicianFrames, 600);
        animation.setAnimation(type, true, variant);

        bonePosition = new Point(b.getWorldX(), b.getWorldY());
        tablePosition = new Point(t.position);


        drawOrder = 999;
        baseDrawOrder = 999;

        bone = b;
        table = t;
        // Only the table-end effect is made here; startVfx stays null until createStartEffect, and
        // paint and update skip it while null.
        endVfx = VFX.createVFX(getConnectorType(), tablePosition, false, -1, this);
    }

    public void createStartEffect() {
        startVfx = VFX.createVFX(getConnectorType(), bonePosition, false, -1, this);
    }
    public final int getConnectorType() {
        return VFX.LASER_CONNECTOR_MAGICIAN;
    }

    /**
     * Stores a second table, but update and paint follow only the table passed to the constructor.
     */
    public void setTargetTable(CafeTable t) {
        targetTable = t;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Completion on any other track leaves the beam alive.
        if (trackIndex == 0) {
            setRemove(true);
            if(endVfx!=null)endVfx.setRemove(true);
            if(startVfx!=null)startVfx.setRemove(true);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTrackTime, String EventName) {

    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        // Rotation is recomputed on every paint, so the beam keeps pointing from the bone to the
        // table as either one moves.
        rotation = (float) Utility.angleBetweenDegrees(bonePosition.x, bonePosition.y, tablePosition.x, tablePosition.y);
        Bitmap frame = animation.frames[animation.currentAnimation][animation.currentFrame].image;
        // The distance is divided by the X scale because the draw call applies that scale again: a
        // 200-unit gap at scale 2 gives w = 100, which draws 200 units long.
        int w = (int) (Utility.distance(bonePosition.x, bonePosition.y, tablePosition.x, tablePosition.y) * (1f / getScaleX()));
        int h = frame.getHeight();

        Bitmap laserLine = frame;
        // Lowering y by half the frame height and setting the origin at half height centres the
        // beam on the line between the two points.
        Bitmap.drawRotated(polygonSpriteBatch, laserLine, bonePosition.x, bonePosition.y - laserLine.getHeight() / 2f,
                -1, -1, w, h, 0, laserLine.getHeight() / 2f,  rotation, getScaleX(), getScaleY(), cameraOffset);

        if (endVfx != null) {
            endVfx.paint(polygonSpriteBatch, cameraOffset);
        }
        if (startVfx != null) {
            startVfx.paint(polygonSpriteBatch, cameraOffset);
        }
    }

    @Override
    public void update() {
        // Removal is only flagged, and the rest of this update still runs.
        if (GamePlayInfo.getCafeTable() == null) {
            setRemove(true);
            if(endVfx!=null)endVfx.setRemove(true);
            if(startVfx!=null)startVfx.setRemove(true);
        }
        // Endpoints are refreshed before the effects copy them, so each effect sits on this
        // frame's positions.
        tablePosition.copyFrom(table.position);

        bonePosition.set(bone.getWorldX(), bone.getWorldY());
        if (endVfx != null) {
            endVfx.position.copyFrom(tablePosition);
            endVfx.update();
        }
        if (startVfx != null) {
            startVfx.position.copyFrom(bonePosition);
            startVfx.update();
        }

        animation.update();
    }
    

    @Override
    public void delayedUpdate() {

    }
}
