/*
 * Tests ScoreManager and PlayerWallet over Storage in a windowless app. Each test clears the
 * preferences and the cache, then loads the wallet and the session, so the statics match empty
 * storage. Writes go through Storage's cache, and flushCache puts them in the preferences file.
 * One test reads that file back directly, as a new run would.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The coin balance (earned, spent, kept on disk for the next run) and the level's coin goal. */
class ScoreManagerTest {

    private static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    @BeforeEach
    void freshInstall() {
        Storage.prefs.clear();
        Storage.cache.clear();
        PlayerWallet.loadWallet();
        ScoreManager.loadSession();
    }

    @Test
    void coinsEarnedAndSpentReachTheDiskAndComeBackOnTheNextRun() {
        assertEquals(0, ScoreManager.getTotalCoins());
        ScoreManager.addTotalCoins(120);
        ScoreManager.removeTotalCoins(50);
        assertEquals(70, ScoreManager.getTotalCoins());
        Storage.flushCache();

        // Read the file back as a new run would.
        Preferences onDisk = new HeadlessPreferences("com.taltavik.CafeStory", ".prefs/");
        assertEquals("70", onDisk.getString("TotalCoinsCollected"));
        // The balance is 120 - 50 = 70, while the lifetime total keeps the full 120 earned.
        assertEquals("120", onDisk.getString("coinsLifeTime"), "spending leaves the lifetime total");

        // Both statics are zeroed first, so the values reloaded after this must come from storage.
        ScoreManager.totalCoins = 0;
        PlayerWallet.lifetimeCoins = 0;
        ScoreManager.loadSession();
        PlayerWallet.loadWallet();
        assertEquals(70, ScoreManager.getTotalCoins());
        assertEquals(120, PlayerWallet.lifetimeCoins);
    }

    @Test
    void aLevelResetKeepsTheBalanceButClearsTheLevelsCounts() {
        ScoreManager.addTotalCoins(40);
        ScoreManager.addBonusScore(15);
        ScoreManager.onCustomerFinished();
        ScoreManager.incrementRetryCount();
        // resetLevel zeroes the bonus score, the collected count and the retry count, and leaves
        // the 40 total coins.
        ScoreManager.resetLevel();
        assertEquals(40, ScoreManager.getTotalCoins());
        assertEquals(0, ScoreManager.getBonusScore());
        assertEquals(0, ScoreManager.getCollectedCount());
        assertEquals(0, ScoreManager.getRetryCount());
    }

    @Test
    void theLevelsCoinGoalIsItsPriceGoalOrAShareOfWhatItsCustomersOrder() {
        LevelInfo.reset();
        LevelInfo.initialize(1);
        LevelInfo.selectLevel(0);
        // As the customers' orders add up.
        ScoreManager.levelBaseScore = 480;
        ScoreManager.computeTargetScore();
        // With no percent set, the target is the level's priceGoal.
        assertEquals(LevelInfo.getCurrentLevel().priceGoal, ScoreManager.getTargetScore(), "no share set: the fixed goal");
        LevelInfo.getCurrentLevel().setPriceGoalPercent(75);
        ScoreManager.computeTargetScore();
        // 75% of the base score 480 is 360.
        assertEquals(360, ScoreManager.getTargetScore());
    }
}
