/*
 * Animates a bar value from start toward target by linear interpolation, while max decides
 * completion separately. setValue fixes both the shown value and the interpolation start, and each
 * advance raises progress and recomputes value. finish sets progress to 1 first, so its single
 * advance lands exactly on target.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.math.Interpolation;

/**
 * Helper class created for bar animation
 */
public class BarRange {
    public float target;
    public float value;

    public int id;

    public float progress;

    public float start;

    public float max;

    public BarRange(int id, int target, int max) {
        this.id = id;
        this.target = target;
        this.max = max;
    }

    public int getIntValue() {
        return (int) value;
    }

    public float getValue() {
        return value;
    }

    public int getIntMax() {
        return (int) max;
    }

    public float getMax() {
        return max;
    }

    public int getId() {
        return id;
    }

    public boolean isComplete() {
        return value >= max;
    }

    public boolean isProgressDone() {
        return progress >= 1;
    }

    public void setValue(int newValue) {
        start = value = newValue;
    }

    public void finish() {
        progress = 1;
        updateToEnd();
    }

    public void updateToEnd() {
        advance(1);
    }

    public void advance(float secondsTaken) {
        // Each call adds (max/target) / (secondsTaken*60) to progress. Example: with max 100,
        // target 50 and secondsTaken 1, each call adds 2/60, so progress reaches 1 after 30 calls.
        progress = progress + (max * 1f / target) * (1f / (secondsTaken * 60));
        if (progress >= 1) {
            progress = 1;
        }
        value = Interpolation.linear.apply(start, target, progress);
    }

    public boolean hasTargetReached() {
        return target >= max;
    }
}
