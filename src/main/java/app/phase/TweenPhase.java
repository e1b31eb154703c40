/*
 * Slides two coordinates by 6 per update: state 0 moves them toward fromY and toY and, once
 * fade.advanceOne() returns true, sets state 1; state 2 moves them toward fromX and toX and then
 * sets state 3. States 1 and 3 do nothing on update.
 */
package app.phase;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameManager;

public class TweenPhase extends Phase {
    public float fromX ;
    public float fromY;

    public float toX;
    public CountdownTimer fade;

    public boolean exiting = false;

    public float currentX;
    public float currentY;
    public float toY;

    /**
     * start runs onActivate, which sets state 0, resets positions and starts a 0.5 CountdownTimer,
     * before state is reassigned to 0 without a callback.
     */
    public TweenPhase( ) {
        super.start();
        state = 0;
    }

    @Override
    public void unlock() {
        // The exiting flag keeps unlock from re-entering itself while it stops and drops the fade
        // timer.
        if (exiting) return;
        exiting = true;

        CountdownTimer t = fade;
        if (t != null) t.clearActiveFlag();
        fade = null;

        super.unlock();
        exiting = false;
    }

    @Override
    public void onBegin() {}

    @Override
    public void onActivate() {
        setState(0);
        finished = false;
        fade = new CountdownTimer(0.5f);
        fade.restart();
    }

    @Override
    public void onUpdate() {
        int mode = getState();
        if (mode == 0) {
            rewind();
        } else if (mode == 2) {
            flatten();
        }
    }

    @Override
    public void onDraw(PolygonSpriteBatch batch) {
        easedLerp(fromX, fromY, currentX);
        easedLerp(toX, toY, currentY);
    }

    @Override
    public void onStateChanged(int newState) {
        if (newState == 0) {
            resetStart();
        } else if (newState == 1) {
            clearOffset();
        }
    }

    /**
     * Example: with fromY 0, currentX clamps to 0 at once, and currentY falls from a screenHeight
     * of 480 to a toY of 0 in 80 updates; advanceOne is only called once both coordinates have
     * arrived.
     */
    private void rewind() {
        currentX += 6;
        if (currentX > fromY) currentX = fromY;

        currentY -= 6;
        if (currentY < toY) currentY = toY;

        boolean reachedX = currentX == fromY;
        boolean reachedY = currentY == toY;
        if (reachedX && reachedY && fade.advanceOne()) {
            setState(1);
        }
    }

    private void flatten() {
        currentX -= 6;
        if (currentX < fromX) currentX = fromX;

        currentY += 6;
        if (currentY > toX) currentY = toX;

        boolean reachedX = currentX == fromX;
        boolean reachedY = currentY == toX;
        if (reachedX && reachedY) {
            setState(3);
        }
    }

    /**
     * Orders the pair so easing always runs from the lower value to the higher, so easedLerp(10,
     * 0, t) and easedLerp(0, 10, t) give the same result.
     */
    public final float easedLerp(float p0, float p1, float t) {
        float start = p0 < p1 ? p0 : p1;
        float end = start == p0 ? p1 : p0;
        float range = end - start;
        float ratio = GameMathUtils.smootherstep(start, end, t);
        return start + ratio * range;
    }

    public final void resetStart() {
        fromY = 0f;
        currentX = fromX;
        // toX and currentY both start at GameManager.screenHeight.
        currentY = toX = GameManager.screenHeight;
    }

    public final void clearOffset() {
        fromX = 0f;
    }
}
