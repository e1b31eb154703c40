/*
 * Tests OfflineLevelWallet's static state in a windowless app. CONFIG turns the wallet on, caps it
 * at 5, adds 2 for each online level and starts at level 2; all its values are strings. Before
 * each test, remote config, the wallet and its count are emptied. play(level) sets
 * LevelInfo.currentLevel, which addOfflineLevels and consumeOfflineLevel read when deciding
 * whether to act. The count is stored under "numberOfOfflineLevelsInWallet", and loadWalletCount
 * reads it back.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The offline wallet: levels earned by playing online, spent one a level when offline. */
class OfflineLevelWalletTest {

    static final String CONFIG = "{\"enabled\":\"true\",\"maxOfflineLevelCount\":\"5\","
            + "\"OfflineLevelCountIncrementPerOnlinePlayedLevel\":\"2\",\"show_after_level\":\"2\"}";

    @BeforeAll
    static void startGdx() {
        // Reuses a libGDX app already running in this JVM; otherwise starts a windowless one.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @BeforeEach
    void emptyWallet() {
        Game.remoteConfigValues = new DictionaryKeyValue();
        OfflineLevelWallet.resetWallet();
        // The static count is also zeroed after resetWallet.
        OfflineLevelWallet.walletCount = 0;
    }

    private static void play(int level) {
        // Takes a one-based level number and builds the zero-based Level: play(3) gives Level(2).
        LevelInfo.currentLevel = new Level(level - 1);
    }

    @Test
    void onlineLevelsFillTheWalletUpToItsCapAndOfflineLevelsSpendIt() {
        OfflineLevelWallet.loadConfig(CONFIG);
        play(3);
        OfflineLevelWallet.addOfflineLevels();
        // Two adds of 2 give 4. A third add would give 6, which is held to the cap of 5. One spend
        // then stores "4".
        OfflineLevelWallet.addOfflineLevels();
        assertEquals(4, OfflineLevelWallet.getWalletCount());
        OfflineLevelWallet.addOfflineLevels();
        assertEquals(5, OfflineLevelWallet.getWalletCount(), "capped at maxOfflineLevelCount");
        OfflineLevelWallet.consumeOfflineLevel();
        assertEquals("4", Storage.getString("numberOfOfflineLevelsInWallet", ""));

        OfflineLevelWallet.walletCount = 0;
        // The count is zeroed first, so the 4 must come from storage.
        OfflineLevelWallet.loadWalletCount();
        assertEquals(4, OfflineLevelWallet.getWalletCount());
        // Six spends from 4 stop at 0.
        for (int i = 0; i < 6; i++) OfflineLevelWallet.consumeOfflineLevel();
        assertEquals(0, OfflineLevelWallet.getWalletCount(), "never below zero");
    }

    @Test
    void earningStartsAtShowAfterLevelSpendingAboveItAndADisabledWalletStaysStill() {
        OfflineLevelWallet.loadConfig(CONFIG);
        play(1);
        OfflineLevelWallet.addOfflineLevels();
        // Level 1 is below show_after_level, so nothing is earned.
        assertEquals(0, OfflineLevelWallet.getWalletCount());
        play(2);
        OfflineLevelWallet.addOfflineLevels();
        OfflineLevelWallet.consumeOfflineLevel();
        // At level 2 the add gives 2 and the spend does nothing.
        assertEquals(2, OfflineLevelWallet.getWalletCount(), "level 2 earns but does not spend");

        OfflineLevelWallet.enabled = false;
        play(3);
        OfflineLevelWallet.addOfflineLevels();
        OfflineLevelWallet.consumeOfflineLevel();
        // With the wallet disabled, neither the add nor the spend at level 3 changes the 2.
        assertEquals(2, OfflineLevelWallet.getWalletCount());
    }

    @Test
    void theRemoteConfigIsSavedAndUsedAgainWhenTheRemoteValueIsMissing() {
        Game.remoteConfigValues.put(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, CONFIG);
        // false: only the live remote value is used, with no fallback to a saved copy.
        OfflineLevelWallet.loadRemoteConfig(false);
        assertTrue(OfflineLevelWallet.enabled);

        Game.remoteConfigValues = new DictionaryKeyValue();
        OfflineLevelWallet.resetWallet();
        // The remote value is gone, so false leaves the wallet off. true falls back to the saved
        // copy and restores maxCount 5 from it.
        OfflineLevelWallet.loadRemoteConfig(false);
        assertFalse(OfflineLevelWallet.enabled, "the saved copy only when asked");
        OfflineLevelWallet.loadRemoteConfig(true);
        assertTrue(OfflineLevelWallet.enabled);
        assertEquals(5, OfflineLevelWallet.maxCount);

        OfflineLevelWallet.resetWallet();
        Game.remoteConfigValues.put(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, "{\"maxOfflineLevelCount\":\"9\"}");
        // A config without "enabled" leaves the wallet off, even with the fallback allowed.
        OfflineLevelWallet.loadRemoteConfig(true);
        assertFalse(OfflineLevelWallet.enabled, "a config without enabled is refused");
    }
}
