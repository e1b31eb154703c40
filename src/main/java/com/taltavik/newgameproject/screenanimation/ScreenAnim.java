package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A full-screen transition run in numbered states (0 in, 1 held, 2 out, 3 done in the
 * subclasses). setState stores the state before onStateChange runs, so the hook can read it.
 */
public abstract class ScreenAnim {
    public int type;
    public int state;
    public boolean finished;

    public void init() {
        state = 0;
        finished = false;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        onStateChange(state);
    }

    /** Draws the animation until it is finished. */
    public void draw(PolygonSpriteBatch batch) {
        if (finished) return;
        paint(batch);
    }

    public void deallocate() {
        finished = true;
    }

    public abstract void start();

    public abstract void update();

    public abstract void paint(PolygonSpriteBatch batch);

    public abstract void onStateChange(int state);

    public abstract void dispose();
}
