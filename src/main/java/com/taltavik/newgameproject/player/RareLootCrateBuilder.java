package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's rare loot crates: initialize reads back the count that
 * PlayerProfile.saveRareLootCrates stored, none when nothing was stored.
 */
public class RareLootCrateBuilder {

    public static void initialize() {
        PlayerProfile.rareLootCrates = Integer.parseInt(Storage.getString("rareLootCrate", "0"));
    }
}
