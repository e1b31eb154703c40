package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;

class ViewTrailTest$1 extends GameEntity {
    public float direction;

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void update() {
        // x is pinned to half of textX. direction defaults to 0, so y does not move until
        // direction is set.
        position.x = GameManager.textX / 2;
        position.y += velocity.y * direction;
        // direction flips once y leaves the range 0 to frameCounter, which bounces the entity
        // between the edges.
        if (position.y > GameManager.frameCounter || position.y < 0) {
            direction *= -1;
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {

    }
}
