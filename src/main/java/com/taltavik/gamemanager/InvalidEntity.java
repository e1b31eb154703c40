/*
 * Do-nothing sentinel entity with ID -1, placed at Float.MAX_VALUE on both axes so that it sits
 * far outside any grid or camera area. Its update, paint and child-management overrides are empty.
 * getInstance creates it lazily, and _deallocateStatic tears it down so that the next getInstance
 * builds a fresh one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

public class InvalidEntity extends GameEntity {


    public static GameEntity instance;
    public boolean isDeallocating = false;

    /**
     * Every construction overwrites the static instance, so calling new directly replaces the
     * shared one.
     */
    public InvalidEntity() {
        this.ID = -1;
        this.name = "Invalid";
        instance = this;
        this.position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static GameEntity getInstance() {
        if (instance == null) {
            instance = new InvalidEntity();
        }
        return instance;
    }

    @Override
    public void updateChildren() {
    }

    @Override
    public void update() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void saveOldParameters() {
    }

    @Override
    public void addChild(GameEntity _child) {
    }

    @Override
    public void removeAllChildren() {
    }

    @Override
    public void removeChild(GameEntity _child) {
    }

    @Override
    public void breakFromParent() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int id, float pivotX, String event) {
    }

    @Override
    public void animationStateComplete(int id) {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset) {
    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Makes the entity its own parent, so after this call parent is not null and setParentName
     * renames this object itself.
     */
    @Override
    public void setParentInvalid(){
        parent = this;
    }
    @Override
    public void setParentName(DictionaryKeyValue map){
        parent.name = "InvalidParent";
        parentNameFromMap = "InvalidParent";
    }

}
