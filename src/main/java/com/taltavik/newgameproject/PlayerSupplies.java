/*
 * Tracks a supply map per player, keyed by the player's UID. initialize must run first to create
 * the registry and the default map; updateSupplies adds a player only when no entry exists, and
 * deallocate empties both maps.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerSupplies {
    public static DictionaryKeyValue playerSupplies;
    public static DictionaryKeyValue defaultSupplies;

    public static void prepareSupplies(Player player) {
        assignSupplies(player);
    }

    // Assigns supplies to playerSupplies; the first player gets the default supplies
    public static void assignSupplies(Player player) {
        DictionaryKeyValue playerSupplyList;
        // When the registry is empty the player gets defaultSupplies instead of a new map; each
        // later player gets a fresh empty one.
        if (playerSupplies.size() == 0) {
            playerSupplies.put(player.UID, defaultSupplies);
            return;
        }
        playerSupplyList = createSupplyMap();
        playerSupplies.put(player.UID, playerSupplyList);
    }

    public static DictionaryKeyValue createSupplyMap() {
        return new DictionaryKeyValue();
    }

    public static void initialize() {
        playerSupplies = new DictionaryKeyValue();
        defaultSupplies = createSupplyMap();
    }

    public static void deallocate() {
        if (playerSupplies != null) {
            playerSupplies.clear();
        }
        if (playerSupplies != null) {
            defaultSupplies.clear();
        }

    }

    // Updates supplies for a specific player; one who already holds supplies keeps them
    public static void updateSupplies(Player player) {
        if (!playerSupplies.containsKey(player.UID))
            prepareSupplies(player);
    }

}
