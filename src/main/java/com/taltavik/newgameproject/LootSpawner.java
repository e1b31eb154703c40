package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;

/**
 * Drops an enemy's loot (animation event 404): a coin burst where it stands.
 */
public class LootSpawner {

    public static CoinBurst spawnAt(Point position) {
        return CoinBurst.spawn(position.x, position.y);
    }
}
