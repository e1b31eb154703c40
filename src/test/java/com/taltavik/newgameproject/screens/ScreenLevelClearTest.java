/*
 * Checks ScreenLevelClear.calculateStarRating against static game state only, with no window. The
 * per-test setup gives levels 1 to 10 an objective whose one-star threshold is 20 percent, and it
 * sets a 200-coin target. The stars helper then overwrites the current level and the earned bonus
 * before each call. Each case depends on that setup and on fields the previous call left behind.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.LevelObjective;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The stars a cleared level earns, which also decide between level clear and time-out. */
class ScreenLevelClearTest {

    @BeforeAll
    static void startGdx() {
        // Gdx.app is static, so the null check reuses a backend that another test in the same JVM
        // has already created.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    /** Level 5 has an objective whose one star needs 20%; level 50 has none. */
    @BeforeEach
    void objectives() {
        // The range key {1, 10} switches objectives on for levels 1 to 10, which is why level 5
        // has one and level 50 does not.
        LevelObjectivesInfo.enableByLevel = new DictionaryKeyValue<>();
        LevelObjectivesInfo.enableByLevel.put(new int[]{1, 10}, true);
        LevelObjectivesInfo.onlyEnableForNewUsers = false;
        LevelObjectivesInfo.objectives = null;
        // The parsed root's first child is the earnCoins entry. Against the 200 target, 20 percent
        // is 40 coins, so 40 earns one star and 39 earns none.
        LevelObjectivesInfo.currentObjective = new LevelObjective(
                new JsonReader().parse("{\"earnCoins\": {\"LevelClear1StarPercent\": {\"level 1-10\": 20}}}").child);
        // With target and total both at 200, bonusScore alone sets the share. For example, 121 of
        // 200 is 60.5 percent, which is above 60 and earns two stars.
        ScoreManager.targetScore = 200;
        ScoreManager.totalCoins = 200;
        GamePlayInfo.forceLevelClearing = false;
    }

    private static int stars(int level, int earned) {
        // The helper passes level - 1, so stars(5, 40) builds Level(4).
        LevelInfo.currentLevel = new Level(level - 1);
        ScoreManager.bonusScore = earned;
        return ScreenLevelClear.calculateStarRating();
    }

    @Test
    void starsFollowTheShareOfTheGoalEarned() {
        assertEquals(3, stars(50, 200));
        assertEquals(2, stars(50, 121), "60.5% rounds up past 60");
        assertEquals(1, stars(50, 120), "60% is not above 60");
        assertEquals(0, stars(50, 80));
        assertEquals(1, stars(5, 40), "the objective's one-star percent");
        assertEquals(0, stars(5, 39));
    }

    @Test
    void coinsBroughtIntoTheLevelDoNotLowerItsStars() {
        ScoreManager.totalCoins = 1200;
        // 1200 total with 200 earned means 1000 were held before the level. Only the 200 earned
        // against the 200 target counts, which is 100 percent and three stars.
        assertEquals(3, stars(50, 200), "the whole goal earned, with 1000 coins saved before");
    }
}
