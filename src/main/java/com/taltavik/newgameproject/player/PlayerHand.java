/*
 * Holds the food orders a player carries in one hand and pins them to skeleton bones: a lone order
 * to the single-slot bone, two orders to the first and second slot bones. Capacity is the static
 * maxOrders. Each constructor call sets it to 1, and updateOrderPositions raises it to 2 once a
 * QuickShop item is bought, so the value is shared by all hands.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.platform.ArrayList;

public class PlayerHand {
    public Bone secondSlotBone;
    public Bone singleSlotBone;
    public ArrayList orders;
    /**
     * The initializer value 2 is replaced by 1 when any hand is constructed.
     */
    public static int maxOrders = 2;
    public Bone firstSlotBone;

    public PlayerHand(Player owner, String firstBoneName, String singleBoneName, String secondBoneName) {
        this.firstSlotBone = owner.animation.spineSkeleton.skeleton.findBone(firstBoneName);
        this.secondSlotBone = owner.animation.spineSkeleton.skeleton.findBone(secondBoneName);
        this.singleSlotBone = owner.animation.spineSkeleton.skeleton.findBone(singleBoneName);
        this.orders = new ArrayList();
        maxOrders = 1;
    }

    /**
     * Appends without a capacity check; canAddOrder holds the limit test.
     */
    public void addOrder(CafeFoodOrder order) {
        this.orders.add(order);
    }

    public int getOrderCount() {
        return this.orders.size();
    }

    public ArrayList getOrders() {
        return this.orders;
    }

    /**
     * Matches by identity, unlike containsDish, which compares dish names.
     */
    public boolean containsOrder(CafeFoodOrder order) {
        for(int i = 0; i < this.orders.size(); ++i) {
            CafeFoodOrder held = (CafeFoodOrder)this.orders.get(i);
            if (held == order) {
                return true;
            }
        }

        return false;
    }

    public boolean containsDish(String dishName) {
        for(int i = 0; i < this.orders.size(); ++i) {
            CafeFoodOrder held = (CafeFoodOrder)this.orders.get(i);
            if (held.info.name.equals(dishName)) {
                return true;
            }
        }

        return false;
    }

    public boolean canAddOrder() {
        return this.getOrderCount() < maxOrders;
    }

    /** The hand holds as many orders as it may. */
    public boolean isFull() {
        return !canAddOrder();
    }

    public boolean hasCompletedOrder() {
        for(int i = 0; i < this.orders.size(); ++i) {
            CafeFoodOrder held = (CafeFoodOrder)this.orders.get(i);
            if (held.isDone()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws in list order, so a second order is drawn over the first.
     */
    public void paintOrders(PolygonSpriteBatch batch, Point cameraOffset) {
        for(int i = 0; i < this.orders.size(); ++i) {
            CafeFoodOrder order = (CafeFoodOrder)this.orders.get(i);
            order.drawSkeleton(batch, cameraOffset);
        }

    }

    /**
     * Flags the order for removal as well as dropping it from the hand.
     */
    public void removeOrder(CafeFoodOrder order) {
        order.setRemove(true);
        this.orders.remove(order);
    }

    /**
     * Also raises the capacity once the shop item is owned; with no orders or more than two, no
     * position is set.
     */
    public void updateOrderPositions() {
        if ((maxOrders == 1) && (QuickShop.isItemPurchased(QuickShop.player4FoodId))){
            maxOrders = 2;
        }

        if (this.orders.size() == 1) {
            ((CafeFoodOrder)this.orders.get(0)).position.set(this.singleSlotBone.getWorldX(), this.singleSlotBone.getWorldY());
        }

        if (this.orders.size() == 2) {
            ((CafeFoodOrder)this.orders.get(0)).position.set(this.firstSlotBone.getWorldX(), this.firstSlotBone.getWorldY());
            ((CafeFoodOrder)this.orders.get(1)).position.set(this.secondSlotBone.getWorldX(), this.secondSlotBone.getWorldY());
        }

    }
}
