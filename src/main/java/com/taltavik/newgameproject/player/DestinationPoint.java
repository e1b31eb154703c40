package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;

/**
 * A place the player was sent to by a tap, queued in Player.destinationPoints and added to the
 * map so that its pin shows there. On arrival the player turns to face facingX and acts on
 * targetEntity (a table, container, dustbin, ...), and the point removes itself.
 */
public class DestinationPoint extends GameObject {
    public float facingX;
    public float desiredHeading;
    public GameEntity targetEntity;

    public DestinationPoint() {
        super(-98);
        name = "destinationPoint";
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        if (remove) targetEntity = null;
    }

    /** The pin marker centred on (x, y) in screen space, until the point is removed. */
    public void paint(PolygonSpriteBatch batch, float x, float y) {
        if (shouldRemove() || BitmapCacher.pinBitmap == null) return;
        Bitmap.drawBitmap(batch, BitmapCacher.pinBitmap, x - BitmapCacher.pinBitmap.getWidth() / 2f, y - BitmapCacher.pinBitmap.getHeight() / 2f);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        paint(batch, position.x - cameraPoint.x, position.y - cameraPoint.y);
    }

    @Override
    public void update() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
