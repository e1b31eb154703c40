package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Sound;

/**
 * Checks the mode and sfx setting when it runs rather than when it was queued.
 */
class SoundManager$2 implements Runnable {
    public int soundId;
    public boolean looping;
    public SoundCallBack callBack;

    @Override
    public void run() {
        boolean isStateSwitching = GamePlayInfo.isSpecialMode();

        long instanceId = -1;
        if (SoundManager.getSounds() != null && !isStateSwitching) {

            if (PlayerProfile.isSfxEnabled()) {
                Sound sound = SoundManager.getSound(soundId);
                if (sound != null) {
                    instanceId = sound.playWithLoop(looping);
                }
            }
        }

        // The id stays -1 if anything blocked playback. The callback receives it either way, on
        // the application thread.
        final long finalInstanceId = instanceId;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if(callBack != null)callBack.onSoundEvent(soundId,finalInstanceId, -1.0f);
            }
        });
    }
}
