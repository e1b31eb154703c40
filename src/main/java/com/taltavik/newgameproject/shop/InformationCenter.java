package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * The shop's items by name. Every lookup of a name the shop does not hold answers as for an item
 * never bought: not found, type -1, nothing maxed out.
 */
public class InformationCenter {
    public static DictionaryKeyValue items = new DictionaryKeyValue();

    public static void init() {
        if (items == null) items = new DictionaryKeyValue();
    }

    /** Sets every item up and reads its saved state back. */
    public static void initShopItems() {
        Object[] all = items.valueArray();
        for (int i = 0; i < all.length; i++) {
            ((Information) all[i]).initialize();
            ((Information) all[i]).refresh();
        }
    }

    /** Reads every item's saved state back; with saveFirst the current state is stored first. */
    public static void refresh(boolean saveFirst) {
        Object[] all = items.valueArray();
        for (int i = 0; i < all.length; i++) {
            if (saveFirst) ((Information) all[i]).save();
            ((Information) all[i]).refresh();
        }
    }

    /** Drops the items; init builds an empty shop again. */
    public static void reset() {
        if (items != null) items.clear();
    }

    public static Information findItem(String name) {
        return items == null ? null : (Information) items.get(name);
    }

    public static boolean isProduct(String name) {
        return findItem(name) != null;
    }

    public static boolean isPurchased(String name) {
        Information item = findItem(name);
        return item != null && item.count > 0;
    }

    /** Adds one of the item and saves it. */
    public static void giveProduct(String name) {
        Information item = findItem(name);
        if (item == null) return;
        item.count++;
        item.save();
    }

    /** An unlock is owning at least one. */
    public static void unlockItem(String name) {
        Information item = findItem(name);
        if (item == null) return;
        if (item.count < 1) item.count = 1;
        item.save();
    }

    /** How many of the item a reward of the given kind gives: the count owned after it. */
    public static int getRewardAmount(int kind, String name) {
        Information item = findItem(name);
        return item == null ? 0 : item.count;
    }

    public static void equipItem(String name) {
        Information item = findItem(name);
        if (item == null) return;
        item.equipped = true;
        item.save();
    }

    public static void unequipItem(String name) {
        Information item = findItem(name);
        if (item == null) return;
        item.equipped = false;
        item.save();
    }

    public static int getItemType(String name) {
        Information item = findItem(name);
        return item == null ? -1 : item.type;
    }

    public static void setPriceMultiplier(String name, float multiplier) {
        Information item = findItem(name);
        if (item != null) item.priceMultiplier = multiplier;
    }

    public static boolean isMaxedOut(String name) {
        Information item = findItem(name);
        return item != null && item.count >= item.maxCount;
    }

    public static int getMaxCount(String name) {
        Information item = findItem(name);
        return item == null ? 0 : item.maxCount;
    }

    public static String getItemName(String name) {
        Information item = findItem(name);
        return item == null ? name : item.name;
    }
}
