/*
 * Slides an image-door screen animation diagonally into place, holds it for half a second, then
 * can slide it back. update moves currentX and currentY 6 units per frame with clamping.
 * onStateChange sets positions on entering states 0 and 1. States run 0, then 1 after the delay,
 * and 2 leads to 3 once the start position is reached.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;

public class ScreenAnimImageDoor extends ScreenAnim {
    public float currentX,currentY;
    public  float initialX,targetX;
    public  float initialY,targetY;
    public boolean disposed = false;
    public Timer delayTimer;

    public ScreenAnimImageDoor() {
        this.init();
        this.type = 0;
    }

    /**
     * disposed blocks re-entrant calls during teardown and is cleared at the end, so a later
     * deallocate runs again.
     */
    @Override
    public void deallocate() {
        if (disposed)
            return;

        disposed = true;

        if (delayTimer != null)
            delayTimer.clearFinished();
        delayTimer = null;

        super.deallocate();

        disposed = false;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void start() {
        setState(0);
        this.finished = false;
        // A fresh 0.5-second delay timer is created on each start, which deallocate later clears.
        this.delayTimer = new Timer(0.5f);
        delayTimer.start();
    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch) {
        lerpEased(initialX, targetX, currentX);
        lerpEased(initialY, targetY, currentY);
    }

    @Override
    public void onStateChange(int state) {
        switch (state) {
            case 0:
                initPositions();
                break;
            case 1:
                resetStartX();
                break;
        }
    }

    @Override
    public void update() {
        switch (this.getState()) {
            case 0:
                // Each coordinate is clamped at its target, so the exact equality check below can
                // succeed even when the distance is not a multiple of 6.
                currentX += 6;
                if(currentX > targetX)
                    currentX = targetX;

                currentY -= 6;
                if(currentY < targetY)
                    currentY = targetY;

                // once in place, wait for the delay before moving on
                if(currentX == targetX && currentY == targetY){
                    // tickFrame is only advanced once both axes have arrived, so the half-second
                    // hold counts from arrival.
                    if (this.delayTimer.tickFrame())
                        setState(1);
                }
                break;
            case 2:
                currentX -= 6;
                if(currentX < initialX)
                    currentX = initialX;

                currentY += 6;
                if(currentY > initialY)
                    currentY = initialY;

                // State 2 retraces the path: X goes back to initialX, which is 0 after
                // resetStartX, and Y climbs back to initialY.
                if(currentX == initialX && currentY == initialY)
                    setState(3);
                break;
        }
    }

    /**
     * Orders the bounds so start and end can come in either order, for example 100 and 0 give min
     * 0 and max 100. It then scales the smoothstep fraction of current back onto that range.
     */
    public final float lerpEased(float start, float end, float current) {
        float min = start < end ? start : end;
        float max = min == start ? end : start;
        float range = max - min;
        float easedAmount = Utility.smoothstep(min, max, current);
        return min + easedAmount * range;
    }

    public final void initPositions() {
        targetX = 0;
        currentX = initialX;
        // Y starts at GameManager.screenHeight and moves down 6 per frame toward targetY.
        currentY = initialY = GameManager.screenHeight;
    }

    /**
     * Called on entering state 1, so the return slide in state 2 ends at X 0.
     */
    public final void resetStartX() {
        initialX = 0;
    }

}
