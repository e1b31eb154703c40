/*
 * Tests SkinRewardManager's saved state against a small JSON config with three rewards,
 * player_chef2, cust_cat and player_chef3 at indices 0 to 2, alongside settings keys. Before each
 * test, Storage's preferences and cache are emptied and the config is replaced, so each test
 * starts as a fresh install. load() then reads into static state, from Storage, the
 * comma-separated unlock and purchase strings, the equipped index and the recent-unlock counter.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Skin rewards: saved unlock and purchase status, the equipped skin, recently unlocked badges, what coins afford. */
class SkinRewardManagerTest {

    static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    @BeforeEach
    void freshInstall() {
        // Both are emptied so that no value saved by an earlier test is read back.
        Storage.prefs.clear();
        Storage.cache.clear();
        SkinRewardManager.enabled = true;
        // Only the cat has a path, and that path is the value addUnlockedPaths returns.
        SkinRewardManager.config = new JsonReader().parse("""
                {"enabled": true, "watchAdCoins": 300,
                 "player_chef2": {"cost": 300},
                 "cust_cat": {"cost": 200, "path": "customers/cat"},
                 "player_chef3": {"cost": 500},
                 "defaultCustomerSpawnList": {"level 1,5": "cat,dog", "level 6,9": ""}}
                """);
    }

    @Test
    void savedStatusesAreRestoredByPositionAndOnlyAPurchasedPlayerSkinIsWorn() {
        // The string has four entries for three rewards: the space is accepted and the extra 99 is
        // dropped, giving {300, 0, 0}. An unlocked slot holds the reward's cost, and "300" marks
        // slot 0 as purchased.
        Storage.saveString("rewardUnlockStatus", "300, 0,0,99");
        Storage.saveString("rewardPurchasedStatus", "300");
        Storage.saveString("currentRewardSkinIndex", "0");
        SkinRewardManager.load();

        assertEquals(3, SkinRewardManager.getRewardCount(), "settings keys are no rewards");
        assertArrayEquals(new int[]{300, 0, 0}, SkinRewardManager.unlockStatus);
        assertTrue(SkinRewardManager.isPurchased(0));
        assertFalse(SkinRewardManager.isUnlocked(1));
        // Equipped index 0 is a purchased player skin, so its key becomes the worn skin.
        assertEquals("player_chef2", PlayerProfile.waitressSkin);

        Storage.saveString("currentRewardSkinIndex", "2");
        SkinRewardManager.load();
        assertEquals(PlayerProfile.defaultPlayerName, PlayerProfile.waitressSkin, "not bought");
    }

    @Test
    void unlockedCustomersStayMarkedRecentForOneMoreCheck() {
        SkinRewardManager.load();
        // Each unlock writes the reward's cost into its slot: slot 1 gets 200, slot 2 gets 500,
        // and slot 0 stays 0.
        SkinRewardManager.unlockReward(1);
        SkinRewardManager.unlockReward(2);
        SkinRewardManager.saveUnlockStatus();
        assertEquals("0,200,500", Storage.getString("rewardUnlockStatus", ""));
        // Both rewards are unlocked, yet only the cat's path is added, because player_chef3 has no
        // path.
        ArrayList<String> paths = SkinRewardManager.addUnlockedPaths(new ArrayList<>());
        assertEquals(1, paths.size());
        assertEquals("customers/cat", paths.get(0));

        SkinRewardManager.load();
        assertEquals(1, SkinRewardManager.getRecentlyUnlockedNames().size(), "player skins get no badge");
        // The first decrement keeps the cat listed; the second empties the list and stores "---".
        SkinRewardManager.decrementRecentlyUnlocked();
        assertTrue(SkinRewardManager.getRecentlyUnlockedNames().contains("customers/cat"));
        SkinRewardManager.decrementRecentlyUnlocked();
        assertEquals(0, SkinRewardManager.getRecentlyUnlockedNames().size());
        assertEquals("---", Storage.getString("recentlyUnlockedCust", ""));
    }

    @Test
    void coinsAreChargedInListOrderAgainstWhatIsLeftAfterUnlocks() {
        Storage.saveString("rewardUnlockStatus", "300,0,0");
        SkinRewardManager.load();
        ScoreManager.totalCoins = 1000;
        // 700 left after the unlock: the cat (200) fits, then chef3 (500) exactly
        assertEquals(2, SkinRewardManager.getAffordableCount());

        ArrayList<String> named = new ArrayList<>();
        named.add("player_chef3");
        // Passing null counts only the unlocked chef2 at 300. Naming chef3 adds its 500, because
        // 1000 coins still leave at least 500 after the 300, giving 800.
        assertEquals(300, SkinRewardManager.getAffordableCost(null), "only the unlocked player skin");
        assertEquals(800, SkinRewardManager.getAffordableCost(named));
        // With 700 coins, only 400 remain after the 300, which is less than 500.
        ScoreManager.totalCoins = 700;
        assertEquals(300, SkinRewardManager.getAffordableCost(named), "chef3 no longer fits");
    }

    @Test
    void levelRewardsComeFromTheRangeHoldingTheCurrentLevel() {
        SkinRewardManager.load();
        // Level(4) falls in the "level 1,5" range, whose list is cat,dog. Level(6) falls in "level
        // 6,9", whose empty string gives no names.
        LevelInfo.currentLevel = new Level(4);
        ArrayList<String> names = SkinRewardManager.getLevelRewardNames();
        assertEquals(2, names.size());
        assertEquals("dog", names.get(1));
        LevelInfo.currentLevel = new Level(6);
        assertEquals(0, SkinRewardManager.getLevelRewardNames().size());
    }
}
