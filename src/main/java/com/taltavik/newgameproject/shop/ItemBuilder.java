/*
 * Keeps a queue of item names with finish times in milliseconds and unlocks them through
 * InformationCenter.unlockItem once due. initAndReadBuildingQueue must run first, to rebuild the
 * queue from Storage; update then runs repeatedly, unlocking and removing due entries and
 * rewriting storage only when something changed.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Items under construction: each name is unlocked in InformationCenter once its finish time
 * (System.currentTimeMillis) has passed. The queue is kept in Storage as "name:time,name:time".
 */
public class ItemBuilder {
    public static final String STORAGE_KEY = "buildingQueue";
    public static DictionaryKeyValue<String, Long> buildingQueue = new DictionaryKeyValue<String, Long>();

    public static void initAndReadBuildingQueue() {
        buildingQueue = new DictionaryKeyValue<String, Long>();
        String saved = Storage.getString(STORAGE_KEY, "");
        if (saved.equals("")) return;
        for (String entry : saved.split(",")) {
            // The last colon is used so a name that itself holds a colon survives: "a:b:1700"
            // gives name "a:b" and time 1700. Entries with no colon or an empty name are skipped,
            // and a time that is not a number throws NumberFormatException.
            int colon = entry.lastIndexOf(':');
            if (colon > 0) {
                buildingQueue.put(entry.substring(0, colon), Long.parseLong(entry.substring(colon + 1)));
            }
        }
    }

    /**
     * Unlocks and drops every item whose time has come, then saves the rest.
     */
    public static void update() {
        if (buildingQueue == null || buildingQueue.size() == 0) return;
        long now = System.currentTimeMillis();
        // The keys are copied first so entries can be removed inside the loop.
        Object[] names = buildingQueue.keyArray();
        boolean changed = false;
        for (Object name : names) {
            // A finish time equal to now counts as due.
            if (buildingQueue.get((String) name) <= now) {
                buildingQueue.remove((String) name);
                InformationCenter.unlockItem((String) name);
                changed = true;
            }
        }
        if (changed) save();
    }

    /**
     * Only the in-memory queue is cleared; storage keeps the old queue until the next save.
     */
    public static void reset() {
        buildingQueue = new DictionaryKeyValue<String, Long>();
    }

    private static void save() {
        StringBuilder sb = new StringBuilder();
        for (Object name : buildingQueue.keyArray()) {
            // A comma goes before every entry but the first, so an empty queue saves "".
            if (sb.length() > 0) sb.append(',');
            sb.append(name).append(':').append(buildingQueue.get((String) name));
        }
        Storage.saveString(STORAGE_KEY, sb.toString());
    }
}
