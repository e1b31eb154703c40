/*
 * Holds one reward read from a config child: its JSON key is the name, cost is required, path is
 * null when absent, and a name containing "player" marks a player skin.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.utils.JsonValue;

public class SkinRewardInfo {
    public final String name;
    public final int cost;
    public final int index;
    public final boolean isPlayer;
    public final String path;

    public SkinRewardInfo(int index, JsonValue json) {
        name = json.name;
        this.index = index;
        cost = json.get("cost").asInt();
        isPlayer = name.contains("player");
        path = json.getString("path", null);
    }
}
