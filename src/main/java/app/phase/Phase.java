/*
 * Base for phases: start calls onActivate, update and draw forward to onUpdate and onDraw until
 * finish marks the phase done, and setState stores the new state before notifying onStateChanged.
 * unlock only clears the locked flag.
 */
package app.phase;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Phase {

    public int state;
    public boolean locked =false;
    public boolean finished;

    public void unlock() {
        if (!locked) return;
        locked = false;
    }

    public void start() {
        onActivate();
    }

    public int getState() {
        return state;
    }

    public void update() {
        if (finished) return;
        onUpdate();
    }

    public void draw(PolygonSpriteBatch batch) {
        if (finished) return;
        onDraw(batch);
    }

    public void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }

    /**
     * onBegin runs before finished is set, so it still sees the phase as active.
     */
    public void finish() {
        this.onBegin();
        finished = true;
    }

    public abstract void onUpdate();

    public abstract void onDraw(PolygonSpriteBatch batch);

    public abstract void onStateChanged(int state);

    public abstract void onActivate();
    public abstract void onBegin();
}
