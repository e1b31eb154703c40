package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.Sound;

/**
 * Captures all values at queue time. It does not recheck the sfx setting or the mode when it runs.
 */
class SoundManager$4 implements Runnable {
    public final Sound sound;
    public final float volume;
    public final boolean looping;
    public final String name;
    public final SoundCallBack callBack;
    public final int soundId;

    public SoundManager$4(Sound sound, float volume, boolean looping, String name, SoundCallBack callBack, int soundId) {
        this.sound = sound;
        this.volume = volume;
        this.looping = looping;
        this.name = name;
        this.callBack = callBack;
        this.soundId = soundId;
    }

    @Override
    public void run() {
        long instanceId = -1;
        if (sound != null) {
            instanceId = sound.playAtVolume(volume, looping, name);
        }

        // Posted even when sound is null, so the callback still gets its single event with -1.
        Gdx.app.postRunnable(new SoundManager$4$1(this, instanceId));
    }

}
