/*
 * Checks that the sound, music and vibration switches set through PlayerProfile read back the same
 * after loadProfile reloads them from Storage. The headless app and Storage are started once for
 * the class, so stored values carry over from one test to the next.
 */
package com.taltavik.newgameproject.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pause screen's sound and music switches, kept for the next start. */
class PlayerProfileTest {

    @BeforeAll
    static void startGdx() {
        // Gdx.app is static and may already be set by an earlier test class in the same run, so an
        // app is made only when none exists.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
        MusicManager.queueTrack(1f, "audio/victory.ogg", -1);
    }

    @Test
    void soundAndMusicSwitchedOffStayOffAfterTheProfileIsLoadedAgain() {
        PlayerProfile.setSfxEnabled(false);
        // With true as the second argument, the off switch is stored under storageMusic.
        PlayerProfile.setMusicEnabled(false, true, null);
        PlayerProfile.loadProfile();
        assertFalse(PlayerProfile.isSfxEnabled());
        assertFalse(PlayerProfile.isMusicEnabled());
        assertEquals("false", Storage.getString("storageMusic", ""));

        PlayerProfile.setSfxVolume(3f);
        assertEquals(1f, PlayerProfile.sfxVolume, "kept within 0..1");
        // False leaves the stored value alone, so the next load brings music back to the stored
        // off.
        PlayerProfile.setMusicEnabled(true, false, null);
        assertTrue(PlayerProfile.isMusicEnabled());
        PlayerProfile.loadProfile();
        assertTrue(PlayerProfile.isSfxEnabled());
        assertFalse(PlayerProfile.isMusicEnabled(), "a change that is not stored is gone after loading");
    }

    @Test
    void vibrationSwitchedOffStaysOffAfterTheProfileIsLoadedAgain() {
        PlayerProfile.setVibrationEnabled(false);
        PlayerProfile.vibrationEnabled = true; // a new start begins with the default
        PlayerProfile.loadProfile();
        assertFalse(PlayerProfile.vibrationEnabled);
        // Restores the default for later tests.
        PlayerProfile.setVibrationEnabled(true);
    }
}
