/*
 * Placeholder entity whose overrides are empty or point at itself, with ID -1, the name "Invalid"
 * and a position at Float.MAX_VALUE on both axes. One shared copy lives in the static instance
 * field: getInstance creates it on demand and _deallocateStatic tears it down, after which the
 * next getInstance builds a new one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import util.ObjectMap;

public class NullGameObject extends GameEntity {
    public static GameEntity instance;
    public boolean isDeallocating = false;

    public static void _deallocateStatic() {
        GameEntity gameEntity = instance;
        if (gameEntity != null) {
            gameEntity._deallocateClass();
        }
        // Clearing the static field means later getInstance calls get a fresh object rather than a
        // deallocated one.
        instance = null;
    }

    public static GameEntity getInstance() {
        if (instance == null) {
            instance = new NullGameObject();
        }
        return instance;
    }

    @Override
    public void _deallocateClass() {
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public void addChild(GameEntity gameEntity) {
    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int stateId) {
    }

    @Override
    public void breakFromParent() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    @Override
    public void removeAllChildren() {
    }

    @Override
    public void removeChild(GameEntity gameEntity) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void saveOldParameters() {
    }

    @Override
    public void setParentInvalid() {
        // After this, setParentName writes "InvalidParent" into this object's own name.
        this.parent = this;
    }

    @Override
    public void setParentName(ObjectMap objectMap) {
        this.parent.name = "InvalidParent";
        this.parentNameFromMap = "InvalidParent";
    }

    @Override
    public void update() {
    }

    @Override
    public void updateChildren() {
    }

    public NullGameObject() {
        this.ID = -1;
        this.name = "Invalid";
        // The constructor sets the static field itself, so any direct construction replaces the
        // shared copy.
        instance = this;
        this.position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
    }
}
