/*
 * Tests Game.applyRemoteConfig inside a windowless libGDX app. Before each test, setup puts three
 * shared remote values in place, and each test then adds its own keys. Each test then runs one
 * apply on a new Game and reads back the static settings and lookups Game exposes. Game's settings
 * are static, so a value survives into later tests unless a setup line replaces it. Setup also
 * sets isRemoteConfigLoaded, so the apply skips its first-session branch; the last test clears
 * that flag to cover the branch.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Game.applyRemoteConfig: remote-config values parsed into the game's settings. */
class GameTest {

    static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        // One windowless libGDX application serves the whole class. Storage.init runs after the
        // application is created, and the application is exited once all tests are done.
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    @BeforeEach
    void remoteValues() {
        // A new dictionary each time, so keys put in by one test never reach the next one.
        Game.remoteConfigValues = new DictionaryKeyValue();
        // Level ranges written as "levelA-B" map to a reward. Level 15 falls in 11-20, so the
        // first test expects 300.
        Game.remoteConfigValues.put("fixedCoinRewards", "{\"level1-10\": 200, \"level11-20\": 300}");
        Game.remoteConfigValues.put("enableFixedCoinRewardOnLevelClear", "true");
        // Costs nest one level deeper: a level range maps to a cost for each booster name, here
        // only for levels 1 to 5.
        Game.remoteConfigValues.put("quickShopBoosterCosts", "{\"level1-5\": {\"fastCook\": 50, \"doubleWait\": 70}}");
        // skips the recorder set-up, which only the first apply of a session runs
        Game.isRemoteConfigLoaded = true;
    }

    @Test
    void remoteValuesBecomeTheGamesSettings() {
        Game.remoteConfigValues.put("foodCostMultiplier", "{\"level1-10\": 1.5}");
        Game.remoteConfigValues.put("fastCookSpeedMultiplier", "3");
        Game.remoteConfigValues.put("minRandomLevel", "12");
        new Game().applyRemoteConfig();

        assertTrue(Game.isFixedCoinRewardEnabled);
        assertEquals(300, Game.getFixedCoinReward(15));
        // Level 25 lies in neither range, so the lookup gives the default of 155.
        assertEquals(155, Game.getFixedCoinReward(25), "no range: the default");
        assertEquals(50, Game.getQuickShopBoosterCost(5, "fastCook"));
        // A booster missing from the range (assistant at level 5) and a level outside every range
        // (level 6) both give 150.
        assertEquals(150, Game.getQuickShopBoosterCost(5, "assistant"));
        assertEquals(150, Game.getQuickShopBoosterCost(6, "fastCook"));
        // The range's upper bound is inclusive: level 10 still gets 1.5, and level 11 falls back
        // to 1.0.
        assertEquals(1.5f, Game.foodCostMultiplierRange.getValueForLevel(10));
        assertEquals(1.0f, Game.foodCostMultiplierRange.getValueForLevel(11));
        assertEquals(3f, Game.fastCookSpeedMultiplier);
        assertEquals(12, Game.minRandomLevel);
    }

    @Test
    void aMalformedGuardedValueDoesNotStopTheValuesAfterIt() {
        // Each of these three values is unparseable. fixedCoinRewardsMap is nulled, so getting 200
        // back proves the map was rebuilt after the bad keys were read.
        Game.remoteConfigValues.put("newTutorial", "{");
        Game.remoteConfigValues.put("maxNoOfFoodsPerCustomerLevelRanges", "{");
        Game.remoteConfigValues.put("minRandomLevel", "many");
        Game.fixedCoinRewardsMap = null;
        new Game().applyRemoteConfig();

        assertEquals(200, Game.getFixedCoinReward(1));
        assertEquals(50, Game.getQuickShopBoosterCost(1, "fastCook"));
    }

    @Test
    void aDisabledRecorderDoesNotStopTheFirstApply() {
        // This is the first apply of a session with the recorder turned off. The values must still
        // be read, and the loaded flag must be set afterwards.
        Game.isRemoteConfigLoaded = false;
        Game.isRecorderDisabled = true;
        Game.remoteConfigValues.put("minRandomLevel", "13");
        new Game().applyRemoteConfig();

        assertEquals(13, Game.minRandomLevel);
        assertTrue(Game.isRemoteConfigLoaded);
    }
}
