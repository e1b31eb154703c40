/*
 * Tests how power-up counts are stored, reloaded and used to show the buttons, on a headless app
 * and Storage started once. Counts live in the static map PowerUp.powerUpCounts, and each add is
 * also saved as powerUp_<name>. GamePlayInfo.loadPowerUpCounts rebuilds the map from Storage when
 * carryForwardPowerUpToNextSession is set, and leaves it null when that flag is not set. With
 * unlimitedPowerUps set, it gives a count of 999.
 */
package com.taltavik.newgameproject.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Power-up counts: saved as powerUp_<name>, carried into the next session, and what unlocks the buttons. */
class PowerUpTest {

    @BeforeAll
    static void startGdx() {
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @AfterEach
    void reset() {
        // The map and both flags are static, so they are reset after each test. Storage is not
        // reset, so saved counts remain from one test to the next.
        PowerUp.powerUpCounts = null;
        Game.carryForwardPowerUpToNextSession = false;
        Game.unlimitedPowerUps = false;
    }

    @Test
    void countsAreSavedAndLoadedInTheNextSessionWhenCarriedForward() {
        PowerUp.addPowerUpCount("fastSpeed", 2);
        PowerUp.addPowerUpCount("fastSpeed", 1);
        // Adds accumulate: 2 then 1 leaves 3, which is saved as the string "3".
        assertEquals("3", Storage.getString("powerUp_fastSpeed", ""));

        // Dropping the map leaves Storage as the only source of counts, as in a new session.
        PowerUp.powerUpCounts = null;
        Game.carryForwardPowerUpToNextSession = true;
        GamePlayInfo.loadPowerUpCounts();
        assertEquals(3, PowerUp.powerUpCounts.get("fastSpeed"));
        assertNull(PowerUp.powerUpCounts.get("doubleMoney"), "no count saved: left out");

        PowerUp.powerUpCounts = null;
        Game.carryForwardPowerUpToNextSession = false;
        GamePlayInfo.loadPowerUpCounts();
        assertNull(PowerUp.powerUpCounts, "not carried forward");
        Game.unlimitedPowerUps = true;
        GamePlayInfo.loadPowerUpCounts();
        assertEquals(999, PowerUp.powerUpCounts.get("assistant"));
    }

    @Test
    void buttonsShowWithAPositiveCountOrFromLevelThirty() {
        LevelInfo.currentLevel = new Level(28);
        assertFalse(GamePlayInfo.hasActivePowerUps());
        PowerUp.addPowerUpCount("instantCook", 1);
        assertTrue(GamePlayInfo.hasActivePowerUps());
        // Taking 1 from a count of 1 leaves 0, which shows no buttons at level 28.
        PowerUp.addPowerUpCount("instantCook", -1);
        assertFalse(GamePlayInfo.hasActivePowerUps(), "a spent count is zero");
        // Level 29 reaches the level threshold, so the buttons show even though no count is left.
        LevelInfo.currentLevel = new Level(29);
        assertTrue(GamePlayInfo.hasActivePowerUps());
    }

    @Test
    void aRandomPowerUpIsAlwaysOneOfTheFour() {
        // Rolls run from 1 to the total weight, 100: every roll, the top one too, names a power-up.
        for (int i = 0; i < 2000; i++)
            assertNotNull(PowerUp.pickRandomPowerUp());
    }
}
