/*
 * A flying icon entity that moves from a start point to an end point and removes itself on
 * arrival. launch sets up the flight, and update advances it each frame. In the interpolated mode,
 * which launch selects, it follows a curve. When falling is set, it moves as a ballistic fall that
 * ends within 20 units of the target.
 */
package app.minigame.match;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import trail.Trajectory;

public class CardFlight extends Entity {

    public float speed = 10;
    public Point startPos;
    public Point endPos;

    public boolean falling;

    public float progress;
    public float progressStep;
    public Interpolation interpolationX, interpolationY;


    public Bitmap image;

    public CardFlight(int a) {

        super(a);

        // The bitmaps are initialised before flyingIconBitmap is read.
        GameAssets.initRateUsBitmaps();
        image = GameAssets.flyingIconBitmap;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        Bitmap.drawBitmapCentered(polygonSpriteBatch, image, position.x, position.y, getScaleX());
    }

    @Override
    public void update() {
        if(falling) {
            // Ballistic mode: position moves by velocity times speed, and velocity.y grows by
            // speed × 0.1 each update, capped at 10.
            position.x += velocity.x * speed;
            position.y += velocity.y * speed;

            velocity.y += speed * 0.1f;
            if (velocity.y > 10) {
                velocity.y = 10;
            }


            if (GameMathUtils.distanceBetween(position, endPos) < 20) {
                onArrive();
                velocity.set(0, 0);
                speed = 0;
                setRemove(true);
            }
        } else {
            // Progress is clamped to the 0..1 range so the exact check against 1 below is reached.
            // With the 0.015 step from launch, it hits 1 on the 67th update.
            progress = GameMathUtils.clamp(0, 1, progress += progressStep);

            // X moves linearly while Y uses pow3In, starting slow and speeding up, which bends the
            // path.
            position.x = interpolationX.apply(startPos.x, endPos.x, progress);
            position.y = interpolationY.apply(startPos.y, endPos.y, progress);

            if (progress == 1) {
                onArrive();
                setRemove(true);
            }
        }
    }

    private void onArrive() {

    }


    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void animationEvent(int a, float b, String c) {

    }

    public void launch(Point a, Point b) {
        // launch resets all flight state, so it must run before the first update. interpolationX,
        // interpolationY and endPos are null until it does.
        startPos = new Point(a);
        position.set(a);
        endPos = new Point(b);

        speed = 2;
        // A launch velocity is solved and its x sign is forced toward the target. It is used only
        // if falling is later set, since launch leaves the interpolated mode on.
        velocity = Trajectory.solveLaunchVelocity(b.x, b.y, a.x, a.y, 2, 0.1f);
        if (b.x >= a.x) {
            velocity.x = Math.abs(velocity.x);
        } else {
            velocity.x = -Math.abs(velocity.x);
        }

        falling = false;
        progressStep = 0.015f;

        interpolationX = Interpolation.linear;
        interpolationY = Interpolation.pow3In;
    }
}
