package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's common loot crates: initialize reads back the count that
 * PlayerProfile.saveCommonLootCrates stored, none when nothing was stored.
 */
public class CommonLootCrateBuilder {

    public static void initialize() {
        PlayerProfile.commonLootCrates = Integer.parseInt(Storage.getString("commonLootCrate", "0"));
    }
}
