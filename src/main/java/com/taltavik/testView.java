/*
 * View that makes a chain of Spine bones follow the touch point. Each touch-down or key event
 * pushes the position onto points[0], a trail of recent positions with the newest first, and then
 * places and rotates bones[0] entries from that trail. Each frame update advances the skeleton,
 * and the overlay draws it at the origin. points, bones, interval and skeleton are not assigned in
 * this class, so they must be set before the first event or frame.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class testView extends GameView implements AnimationEventListener {

    public Point[][] points;
    public Bone[][] bones;
    /**
     * Trail slots per bone: bone k takes trail point k * interval - 1. It must be positive because
     * it is used as a divisor.
     */
    public int interval;

    public SpineSkeleton skeleton;

    protected testView() {
        super(null);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onKeyEvent(int keycode, int x, int y) {
        shiftPoints(0, x, y);
        updateBones(0, x, y);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        shiftPoints(0, x, y);
        updateBones(0, x, y);
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDispose() {

    }

    /**
     * Incremented once per onFrameUpdate.
     */
    public int frameCounter;
    @Override
    public void onFrameUpdate() {
        skeleton.update();
        frameCounter++;
    }

    @Override
    public void onNotification(int code, String message) {

    }

    @Override
    public void onExternalCommand(int command, int value, String[] args) {

    }

    public final Bone getBone(int index, int index2) {
        return bones[index][index2];
    }

    /**
     * On the first call slot 0 is null, so every slot is filled with the new position and later
     * reads of older slots never meet null. Example with four slots [a, b, c, d]: a new point n
     * gives [n, a, b, c], and d is dropped.
     */
    public final void shiftPoints(int index, float newX, float newY) {
        if (points[index][0] == null) {
            for (int i = 0; i < points[index].length; i++) {
                points[index][i] = new Point(newX, newY);
            }
        }
        // shift every point one slot back and put the new one in front
        if (points[index].length - 1 >= 0)
            System.arraycopy(points[index], 0, points[index], 1, points[index].length - 1);
        points[index][0] = new Point(newX, newY);
    }

    /**
     * Needs at least two trail slots. Bone 1 first gets the angle from the newest point toward the
     * one before it. The loop then places every interval-th trail point as a bone offset from bone
     * 0's world position, with y negated, and rotates that bone along the segment from the point
     * before it. Example: interval 3 with nine slots sets bones 1, 2 and 3 from points 2, 5 and 8,
     * so bones[index] needs at least length / interval + 1 entries.
     */
    public final void updateBones(int index, float newX, float newY) {
        float dx1 = points[index][1].x - newX;
        float dy1 = points[index][1].y - newY;
        float angle = MathUtils.atan2(dy1, dx1);
        // radians to degrees, negated
        float angle1 = angle * -57.295776F;
        Bone bone1 = getBone(index, 1);
        bone1.setRotation(angle1);

        for (int i = 1; i <= points[index].length; i++) {
            float dX = points[index][i - 1].x - getBone(index, 0).getWorldX();
            float dY = -(points[index][i - 1].y - getBone(index, 0).getWorldY());

            if (i % interval == 0)
                getBone(index, i / interval).setPosition(dX, dY);

            if (i - 2 >= 0) {
                float dx = (points[index][i - 1].x - points[index][i - 2].x);
                float dy = (points[index][i - 1].y - points[index][i - 2].y);
                angle = MathUtils.atan2(dy, dx);
                angle = angle * 57.295776F;

                if (i % interval == 0)
                    getBone(index, i / interval).setRotation(-angle);
            }
        }
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onPointerDragged(int x, int y) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch, float gameTime) {
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void animationEventOfSkeleton(int id, float time, String Event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int track) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {

    }

    @Override
    public void deallocate() {

    }
}
