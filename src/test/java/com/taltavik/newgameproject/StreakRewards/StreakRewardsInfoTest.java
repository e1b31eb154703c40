/*
 * Checks the static streak-reward state against an inline config. config() rewrites the config,
 * resets the streak counters and the current level, then calls loadConfig. Each test then sets
 * streakCount or records claims before reading values back. Every field these tests touch is
 * static, so the reset before each test keeps one test's claims and threshold out of the next.
 */
package com.taltavik.newgameproject.StreakRewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Streak rewards: which reward a streak reaches, the ten-level blocks, and the tier a repeated claim uses. */
class StreakRewardsInfoTest {

    @BeforeEach
    void config() {
        // Streak positions "1", "3" and "5" name rewards, while "2" and "4" name none. Tier "2"
        // carries only three of tier "1"'s keys, which the claim test relies on.
        StreakRewardsInfo.config = new JSONObject("""
                {"startFromLevel": 3, "1": "fastSpeed", "3": "streakCoinBonus", "5": "assistant", "levelClearWatchAdCoins": 150,
                 "tiers": {"1": {"fastSpeedMultiplier": "1.5", "superServeCoolDownTimer": 30, "streakCoinBonus": 200, "fastSpeedVfx": "a",
                                 "fastCookSpeed": "1.2", "doubleWaitTimeMultiplier": "0.8", "specialTable": "unlock,autoSit"},
                           "2": {"fastSpeedMultiplier": "3", "superServeCoolDownTimer": 10, "streakCoinBonus": 400}}}
                """);
        StreakRewardsInfo.claimCounts = null;
        StreakRewardsInfo.streakCount = 0;
        StreakRewardsInfo.levelOffset = 0;
        StreakRewardsInfo.nextThreshold = 10;
        // Level takes a zero-based index, as Objectives.play also passes level - 1, so this is
        // level 3, the first level that startFromLevel 3 enables. loadConfig runs after this
        // because enabled depends on the current level.
        LevelInfo.currentLevel = new Level(2);
        StreakRewardsInfo.loadConfig();
    }

    @Test
    void rewardsRepeatInBlocksOfTenStreaks() {
        assertTrue(StreakRewardsInfo.enabled);
        assertEquals(150, StreakRewardsInfo.levelClearWatchAdCoins);
        assertEquals("fastSpeed", StreakRewardsInfo.getRewardName(1));
        assertNull(StreakRewardsInfo.getRewardName(2));
        StreakRewardsInfo.streakCount = 3;
        assertTrue(StreakRewardsInfo.isCoinBonusTier());

        // Streak 11 lies past the threshold of 10. After advanceThreshold the block ends at 20 and
        // positions count from 11, so 11 maps to key "1" and the coin bonus at key "3" is 13 - 11
        // = 2 streaks away.
        StreakRewardsInfo.streakCount = 11;
        StreakRewardsInfo.advanceThreshold();
        assertEquals(20, StreakRewardsInfo.getMaxStreak());
        assertEquals("fastSpeed", StreakRewardsInfo.getRewardName(11));
        assertEquals(2, StreakRewardsInfo.getStreaksUntilCoinBonus(), "coin bonus again at 13");
    }

    @Test
    void streaksAreOffBelowTheStartLevel() {
        LevelInfo.currentLevel = new Level(1);
        StreakRewardsInfo.loadConfig();
        assertFalse(StreakRewardsInfo.enabled);
        assertEquals(0, StreakRewardsInfo.getLevels().size());
    }

    @Test
    void eachClaimMovesAPowerUpToTheNextTierUpToTheLast() {
        StreakRewardsInfo.recordClaim("fastSpeed");
        assertEquals(1.5f, StreakRewardsInfo.getFastSpeedMultiplier());
        assertTrue(StreakRewardsInfo.getTier("fastSpeed").autoSit);
        // Tiers stop at "2", so the third claim still reads tier 2's multiplier "3".
        StreakRewardsInfo.recordClaim("fastSpeed");
        StreakRewardsInfo.recordClaim("fastSpeed");
        assertEquals(3, StreakRewardsInfo.getClaimCount("fastSpeed"));
        assertEquals(3f, StreakRewardsInfo.getFastSpeedMultiplier(), "past the last tier the last applies");
        // Tier 2 has no fastCookSpeed, and the expected 2 is neither tier 1's 1.2 nor any value in
        // the config.
        assertEquals(2f, StreakRewardsInfo.getTierForLevel(2).fastCookSpeed, "keys after a missing one keep their defaults");

        // No streakCoinBonus claim is recorded here, so counting the pending one lands on tier 1
        // and its 200 rather than tier 2's 400.
        StreakRewardsInfo.streakCount = 3;
        assertEquals(200, StreakRewardsInfo.getCoinBonus(), "the claim about to happen counts");
        assertTrue(StreakRewardsInfo.hasCoinBonus());
        assertEquals(1, StreakRewardsInfo.getActivePowerUps().size());
    }
}
