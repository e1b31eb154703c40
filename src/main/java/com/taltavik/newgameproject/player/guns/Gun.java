/*
 * Abstract base for guns. It holds a name and two static state codes, ready (1) and firing (2),
 * plus a static cache that both static methods drop. toString shows the subclass's simple name
 * with that name.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SoundEventListener;

public abstract class Gun implements SoundEventListener {
    public static int stateReady = 1, stateFiring = 2;
    public String name;

    public static DictionaryKeyValue cache;

    public static void clearCache() {
        cache = null;
    }

    /**
     * Puts the state codes back to 1 and 2 in case they were changed.
     */
    public static void resetState() {
        stateFiring = 2;
        stateReady = 1;
        cache = null;
    }

    @Override
    public void onSoundEvent() {

    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + "]";
    }
}
