/*
 * Covers an achievement from first progress to claim. Reaching the target makes a reward due, and
 * progress is saved to Storage under "achievement_<key>_..." names. A claim pays coins, raises the
 * level and the target, and saves the new state. The tests also cover carrying the surplus into
 * the next level, the disabled flag, and the achievements screen leaving the stack when its exit
 * animation ends.
 */
package com.taltavik.newgameproject.Achievements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.ViewEmpty;
import com.taltavik.platform.ArrayList;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An achievement: when its reward falls due, what a claim pays, how the next target grows, what is saved. */
class AchievementTest {

    /**
     * One headless application for the class, needed before Storage.init can run.
     */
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

    /**
     * Runs before each test. Saved achievement values from an earlier test would otherwise be
     * loaded into the new one, so both the stored preferences and their cache are cleared. The
     * current level and the coin total are also reset.
     */
    @BeforeEach
    void freshInstall() {
        Storage.prefs.clear();
        Storage.cache.clear();
        LevelInfo.currentLevel = new Level(0);
        ScoreManager.totalCoins = 0;
    }

    /**
     * Targets grow by valueGrowth per level: 10 at level 0 and 15 at level 1. The reward is 50
     * plus 25 per level, capped at 100.
     */
    static Achievement serveAchievement() {
        Achievement a = new Achievement();
        a.achievementKey = "serve";
        a.baseTarget = 10;
        a.valueGrowth = 5;
        a.targetValue = a.computeTarget();
        a.reward = a.new AchievementReward();
        a.reward.rewardId = "coins";
        a.reward.baseAmount = 50;
        a.reward.amountPerLevel = 25;
        a.reward.maxAmount = 100;
        return a;
    }

    @Test
    void reachingTheTargetMakesARewardDueAndClaimingPaysItAndRaisesTheTarget() {
        Achievement a = serveAchievement();
        // 6 is short of the target of 10. The value is still saved at once, as the float string
        // "6.0".
        a.addValue(6);
        assertFalse(a.hasUnclaimedReward);
        assertEquals("6.0", Storage.getString("achievement_serve_currentValue", ""));
        // 12 reaches 10, so the reward falls due and the flag is saved as "true".
        a.addValue(6);
        assertTrue(a.hasUnclaimedReward);
        assertEquals("true", Storage.getString("achievement_serve_hasUnclaimedReward", ""));
        a.addValue(5);
        assertEquals(17, a.currentValue, "values keep counting while the reward waits");

        // The claim pays the level-0 amount of 50, moves to level 1 and raises the target to 15.
        // The 17 already counted is kept, so the new target is met at once.
        a.claim();
        assertEquals(50, ScoreManager.getTotalCoins());
        assertFalse(a.hasUnclaimedReward);
        assertEquals(1, a.level);
        assertEquals(15, a.targetValue);
        assertEquals("1", Storage.getString("achievement_serve_currentLevelIndex", ""));
        assertEquals("false", Storage.getString("achievement_serve_hasUnclaimedReward", ""));
        assertTrue(a.reachedTarget(), "17 of 15");

        assertEquals("coins-75", a.reward.buildRewardKey(1));
        // 50 + 25 × 3 = 125, which the cap lowers to 100.
        assertEquals("coins-100", a.reward.buildRewardKey(3), "capped at maxAmount");
    }

    @Test
    void consumingTheTargetCarriesTheSurplusIntoTheNextLevel() {
        Achievement a = serveAchievement();
        a.consumeOnClaim = true;
        // With consumeOnClaim set, the target of 10 is taken out of the 13 when the reward falls
        // due, leaving 3.
        a.addValue(13);
        assertTrue(a.hasUnclaimedReward);
        assertEquals(3, a.currentValue);
        a.claim();
        assertEquals(3, a.currentValue);
        // After the claim the target is 15, and the carried 3 is not enough.
        assertFalse(a.reachedTarget());
        a.disabled = true;
        a.addValue(20);
        assertFalse(a.hasUnclaimedReward, "a disabled achievement never falls due");
    }

    @Test
    void theEndOfTheExitAnimationClosesTheAchievementsScreen() {
        ScreenAchievements screen = new ScreenAchievements();
        screen.gameView = new ViewEmpty();
        screen.gameView.screenStack = new ArrayList();
        screen.gameView.screenStack.add(screen);
        // The stack is expected to be empty afterwards, so finishing the exit animation removes
        // the screen itself.
        screen.animationComplete(ScreenAchievements.exitAnimationId);
        assertEquals(0, screen.gameView.screenStack.size());
    }
}
