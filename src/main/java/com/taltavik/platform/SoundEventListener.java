package com.taltavik.platform;

/**
 * Told by Sound when an instance it plays has finished.
 */
public interface SoundEventListener {

    void onSoundEvent();

    /** Called by Sound once per finished instance; hands on to onSoundEvent. */
    default void onComplete() {
        onSoundEvent();
    }
}
