/*
 * Holds the FoodOrders the player carries and places them on three named bones of the player's
 * skeleton. updatePositions puts a single item on the center bone and two items on the left and
 * right bones. Capacity comes from the static stage: the constructor sets it to 1, and
 * updatePositions raises it to 2 once QuickShop reports player4FoodId done.
 */
package app.ability;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import tutorial.FoodOrder;
import tutorial.QuickShop;
import util.ObjectList;

/**
 * Helper that keeps the left/middle/right bone references in one place and exposes
 * convenient helpers for moving and painting FoodOrder items.
 */
public class ItemTray {
    /**
     * Shared capacity that isNotFull checks against; it starts at 2, but each new tray lowers it
     * to 1.
     */
    public static int stage = 2;
    public Bone leftBone;
    public Bone rightBone;
    public Bone centerBone;
    public ObjectList items;

    public ItemTray(Player player, String leftName, String midName, String rightName) {
        leftBone = player.animation.spine.skeleton.findBone(leftName);
        rightBone = player.animation.spine.skeleton.findBone(rightName);
        centerBone = player.animation.spine.skeleton.findBone(midName);
        items = new ObjectList();
        ItemTray.stage = 1;
    }

    public void add(FoodOrder item) {
        items.add(item);
    }

    public int count() {
        return items.size();
    }

    public ObjectList getItems() {
        return items;
    }

    /**
     * Checks identity; containsName instead matches any order with the same food name.
     */
    public boolean contains(FoodOrder item) {
        for (int i = 0; i < items.size(); i++) {
            if ((FoodOrder) items.get(i) == item) return true;
        }
        return false;
    }

    public boolean containsName(String name) {
        for (int i = 0; i < items.size(); i++) {
            if (((FoodOrder) items.get(i)).food.name.equals(name)) return true;
        }
        return false;
    }

    public boolean isNotFull() {
        return count() < ItemTray.stage;
    }

    /**
     * True when any item reports isDone; an empty tray gives false.
     */
    public boolean isAnyAnimating() {
        for (int i = 0; i < items.size(); i++) {
            FoodOrder item = (FoodOrder) items.get(i);
            if (item.isDone()) return true;
        }
        return false;
    }

    public void paintAll(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        for (int i = 0; i < items.size(); i++) {
            ((FoodOrder) items.get(i)).drawFood(polygonSpriteBatch, point);
        }

    }

    /**
     * Marks the order removed as well as dropping it from the list.
     */
    public void remove(FoodOrder item) {
        item.setRemove(true);
        items.remove(item);
    }

    public void updatePositions() {
        if (stage == 1 && QuickShop.isItemDone(QuickShop.player4FoodId)) {
            stage = 2;
        }
        // With more than two items, none are repositioned.
        if (items.size() == 1) ((FoodOrder) items.get(0)).position.set(centerBone.getWorldX(), centerBone.getWorldY());
        if (items.size() == 2) {
            ((FoodOrder) items.get(0)).position.set(leftBone.getWorldX(), leftBone.getWorldY());
            ((FoodOrder) items.get(1)).position.set(rightBone.getWorldX(), rightBone.getWorldY());
        }
    }
}
