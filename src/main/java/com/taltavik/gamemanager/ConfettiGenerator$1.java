package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A GameObject whose callbacks are all empty, so it can fill a GameObject slot without any
 * per-frame behaviour.
 */
class ConfettiGenerator$1 extends GameObject {
    @Override
    public void animationEvent(int stateId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateId) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

    }

    /**
     * Passes 0 to the GameObject constructor.
     */
    protected ConfettiGenerator$1() {
        super(0);
    }
}
