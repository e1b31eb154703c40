/*
 * A GameEntity with fixed ID 377, name "AboveGUI" and draw order 25 whose update, painting, child
 * handling and animation callbacks are all empty. getInstance creates it lazily, and every
 * constructor call stores the new object as instance. setParentInvalid makes the entity its own
 * parent, so a later setParentName renames this same entity to "InvalidParent".
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

public class AboveGUIEntitiy extends GameEntity {
    public boolean isDeallocating = false;

    public static GameEntity instance;

    public AboveGUIEntitiy() {
        ID = 377;
        name = "AboveGUI";
        instance = this;
        position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
        drawOrder = 25;
    }

    public static GameEntity getInstance() {
        if (instance == null) {
            instance = new AboveGUIEntitiy();
        }
        return instance;
    }

    @Override
    public void setParentInvalid() {
        this.parent = this;
    }

    @Override
    public void setParentName(DictionaryKeyValue map) {
        this.parent.name = "InvalidParent";
        parentNameFromMap = "InvalidParent";
    }

    @Override
    public void update() {
    }

    @Override
    public void saveOldParameters() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void updateChildren() {
    }

    @Override
    public void addChild(GameEntity e) {
    }

    @Override
    public void removeAllChildren() {
    }

    @Override
    public void removeChild(GameEntity e) {
    }

    @Override
    public void breakFromParent() {
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: if the base deallocation calls back into this method, the
        // nested call returns at once.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
    }

    @Override
    public void animationEvent(int trackIndex, float eventIndex, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
