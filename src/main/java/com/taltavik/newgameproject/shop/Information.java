package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

/**
 * What the shop knows about one item: its name, its type, how many the player owns and whether
 * it is equipped. Both are kept in storage under the item's name.
 */
public abstract class Information {
    public String name;
    public int type;
    public int count;
    public int maxCount = Integer.MAX_VALUE;
    public boolean equipped;
    public float priceMultiplier = 1f;

    public Information(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public void initialize() {
        count = 0;
    }

    /** Reads the saved count back from storage. */
    public void refresh() {
        count = Integer.parseInt(Storage.getString(name, "" + count));
        equipped = Boolean.parseBoolean(Storage.getString(name + "_equipped", "" + equipped));
    }

    public void save() {
        Storage.save(name, "" + count);
        Storage.save(name + "_equipped", "" + equipped);
    }
}
