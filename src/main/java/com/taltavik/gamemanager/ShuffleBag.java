/*
 * Draws items at random without replacement. bag starts as a copy of items, each next call removes
 * one, and an empty bag is refilled from items when refillWhenEmpty allows. Items queued by
 * addItems are served first, in the order added, before any random draw.
 */
package com.taltavik.gamemanager;

import util.GameUtils;
import util.ObjectList;

public class ShuffleBag {
    public Object[] items;
    public boolean refillWhenEmpty;
    public Object lastItem;
    public ObjectList bag;
    public ObjectList pending;
    public boolean busy = false;

    public ShuffleBag(Object[] newItems) {
        this(newItems, true);
    }

    public ShuffleBag(Object[] newItems, boolean refillWhenEmpty) {
        this.items = newItems;
        this.refillWhenEmpty = refillWhenEmpty;
        this.pending = new ObjectList();
        refill();

    }

    public void addItems(Object[] newItems) {
        for (int i = 0; i < newItems.length; i++) {
            if (newItems[i] != null)
                this.pending.add(newItems[i]);
        }
    }

    public Object next() {
        // A queued item is also removed from the bag if it is there. On this path the bag is
        // refilled once empty whatever refillWhenEmpty says, and lastItem is not updated.
        if (this.pending.size() > 0) {
            Object item = this.pending.get(0);
            this.pending.removeValue(item);
            this.bag.removeValue(item);
            if (this.bag.size() == 0) {
                refill();
            }
            return item;
        } else if (this.bag.size() == 0) {
            // Reached when the bag ran out with refillWhenEmpty false, or when items was empty.
            return null;
        } else {
            int index = GameUtils.random(this.bag.size());
            Object candidate = this.bag.get(index);
            // avoid handing out the same item twice in a row
            if (candidate == this.lastItem && this.bag.size() > 1) {
                if (index == 0) {
                    index = 1;
                } else {
                    index--;
                }
                candidate = this.bag.get(index);
            }
            this.bag.removeIndex(index);
            if (this.bag.size() == 0 && this.refillWhenEmpty) {
                refill();
            }
            this.lastItem = candidate;
            return this.lastItem;
        }
    }

    public final void refill() {
        if (this.bag == null) {
            this.bag = new ObjectList(this.items.length);
        }
        for (int i = 0; i < this.items.length; i++) {
            this.bag.add(this.items[i]);
        }
    }

    @Override
    public String toString() {
        return this.bag.toString();
    }
}
