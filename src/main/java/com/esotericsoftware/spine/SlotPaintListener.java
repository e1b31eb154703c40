package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;

/**
 * Paints at a slot's place in a skeleton's draw order. The stock Spine runtime has no such hook;
 * SpineSkeleton.setSlotPaintListener registers one and SpineSkeleton's draw calls it after the
 * slots up to and including that slot are drawn.
 */
public interface SlotPaintListener {
    void paintSlot(Slot slot, PolygonSpriteBatch polygonSpriteBatch, Point point);
}
