package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.guns.Gun;

/**
 * The guns and melee weapons by name, kept in Gun's shared cache.
 */
public class GunAndMeleeItems {

    /**
     * Null when no weapon of that name is registered.
     */
    public static Gun getGun(String name) {
        return Gun.cache == null ? null : (Gun) Gun.cache.get(name);
    }

    public static void reset() {
        Gun.resetState();
    }
}
