/*
 * Drives LevelObjectivesInfo through the shared config. Objectives.load swaps in a fresh remote
 * value and reloads, while Objectives.play only changes the current level, so a test that calls
 * play after load reads the new level under the config already loaded. The tests check objective
 * choice, per-level range settings, pass thresholds, special-wave animations and customer sets,
 * and how a later config replaces an earlier one. clearChoices resets the two static switches a
 * test may set, so they do not carry into the next test.
 */
package com.taltavik.newgameproject.cafe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The level objectives: which levels have them, which one a level gets, its stars and special waves. */
class LevelObjectivesInfoTest {

    @BeforeAll
    static void startGdx() {
        Objectives.startGdx();
    }

    @AfterEach
    void clearChoices() {
        LevelObjectivesInfo.preferredObjectiveType = null;
        LevelObjectivesInfo.onlyEnableForNewUsers = false;
    }

    @Test
    void loadPicksTheObjectiveWhoseEndingMatchesTheLevelWithItsRangeSettings() {
        // Level 15 ends in 5, matching earnCoins' applyOnLevelsThatEndWith, and it falls inside
        // every "level 1-20" range, which gives stars of 90, 50 and 20.
        Objectives.load(15);
        LevelObjective objective = LevelObjectivesInfo.getCurrentObjective();
        assertEquals("earnCoins", objective.objectiveType);
        assertEquals(3, LevelObjectivesInfo.getNoOfCustomerWaves());
        assertEquals(90, objective.getThreeStarPercentForCurrentLevel());
        assertEquals(50, objective.getTwoStarPercentForCurrentLevel());
        assertEquals(20, objective.getOneStarPercentForCurrentLevel());
        // The 1-20 levelTime "120-90-5" yields a time of 90, a ratio of 90 / 120 = 0.75 and a
        // count of 5.
        assertEquals(90, objective.getLevelTimeForCurrentLevel());
        assertEquals(0.75f, objective.getLevelTimeRatioForCurrentLevel());
        assertEquals(5, objective.getLevelTimeCountForCurrentLevel());
        // Only singleCustomer and tripleCustomer are configured for 1-20, so doubleCustomer gets
        // the expected default of 2. Level 35 lies in no range.
        assertEquals(4, LevelObjectivesInfo.getLevelMultiplier("tripleCustomer", 15));
        assertEquals(2, LevelObjectivesInfo.getLevelMultiplier("doubleCustomer", 15));
        assertEquals(1, LevelObjectivesInfo.getLevelMultiplier("singleCustomer", 15));
        assertEquals(2, LevelObjectivesInfo.getLevelMultiplier("singleCustomer", 35), "no range: default");

        // play keeps the loaded earnCoins objective and moves to level 25, which is in the "level
        // 21-40" levelTime range. The count of 10 appears nowhere in the config.
        Objectives.play(25);
        assertEquals(60, objective.getLevelTimeForCurrentLevel(), "a single number is the whole time");
        assertEquals(1f, objective.getLevelTimeRatioForCurrentLevel());
        assertEquals(10, objective.getLevelTimeCountForCurrentLevel());
        assertEquals(100, objective.getThreeStarPercentForCurrentLevel(), "outside every range: 40/60/100");
        assertEquals(40, objective.getOneStarPercentForCurrentLevel());
    }

    @Test
    void levelsOutsideTheEnabledRangesOrOldInstallsHaveNoObjective() {
        // Level 150 sits in the "level 101-200": false range.
        Objectives.load(150);
        assertNull(LevelObjectivesInfo.getCurrentObjective());
        assertEquals(-1, LevelObjectivesInfo.getNoOfCustomerWaves());
        assertEquals("---", LevelObjectivesInfo.getCurrentObjectiveLabel());
        assertFalse(LevelObjectivesInfo.isEnabledForLevel(250), "in no range");
        assertTrue(LevelObjectivesInfo.isEnabledForLevel(100));

        // With onlyEnableForNewUsers on, whether level 100 is enabled turns on newUserCutoff
        // alone: 252 disables it and 253 enables it.
        LevelObjectivesInfo.onlyEnableForNewUsers = true;
        LevelObjectivesInfo.newUserCutoff = 252;
        assertFalse(LevelObjectivesInfo.isEnabledForLevel(100));
        LevelObjectivesInfo.newUserCutoff = 253;
        assertTrue(LevelObjectivesInfo.isEnabledForLevel(100));
    }

    @Test
    void preferredTypeWinsAndTheLastRandomTypeIsNotPickedAgain() {
        Objectives.load(15);
        // The preferred type wins at level 15, even though earnCoins matches that level.
        LevelObjectivesInfo.preferredObjectiveType = "serveDishes";
        LevelObjectivesInfo.selectCurrentObjective();
        assertEquals("serveDishes", LevelObjectivesInfo.getCurrentObjective().objectiveType);

        LevelObjectivesInfo.preferredObjectiveType = null;
        // At level 12 earnCoins is excluded, which leaves serveCustomers and serveDishes. After
        // updateCurrentObjectiveName records the first pick, the next selection must take the
        // other type, and the test expects currentObjectiveName to be cleared by then.
        Objectives.play(12);
        LevelObjectivesInfo.selectCurrentObjective();
        String first = LevelObjectivesInfo.getCurrentObjective().objectiveType;
        assertNotEquals("earnCoins", first, "12 does not end in 5");
        LevelObjectivesInfo.updateCurrentObjectiveName();
        LevelObjectivesInfo.selectCurrentObjective();
        String second = LevelObjectivesInfo.getCurrentObjective().objectiveType;
        assertNotEquals(first, second);
        assertNotEquals("earnCoins", second);
        assertNull(LevelObjectivesInfo.currentObjectiveName);
    }

    @Test
    void levelPassesOnTheRoundedUpPercentOrTheObjectivesOneStarPercent() {
        Objectives.load(15);
        // The pass percent is bonusScore / targetScore * 100: 81 of 200 is 40.5, and 40 of 200 is
        // exactly 20.
        ScoreManager.targetScore = 200;
        ScoreManager.bonusScore = 81;
        assertTrue(LevelObjectivesInfo.isLevelPassedThreshold(), "40.5% rounds up to 41");
        ScoreManager.bonusScore = 40;
        assertTrue(LevelObjectivesInfo.isLevelPassedThreshold(), "20% meets the objective's one star");
        ScoreManager.bonusScore = 39;
        assertFalse(LevelObjectivesInfo.isLevelPassedThreshold());

        Objectives.load(150);
        ScoreManager.bonusScore = 40;
        assertFalse(LevelObjectivesInfo.isLevelPassedThreshold(), "no objective: only above 40%");
    }

    @Test
    void specialWaveLevelsTakeSequenceThenLoopAnimsAndCustomersInTurn() {
        Objectives.load(25);
        assertTrue(LevelObjectivesInfo.isSpecialWaveForLevel(25));
        assertFalse(LevelObjectivesInfo.isSpecialWaveForLevel(26));
        assertFalse(LevelObjectivesInfo.isSpecialWaveForLevel(15), "before the range");
        assertFalse(LevelObjectivesInfo.isSpecialWaveForLevel(105), "objectives off");

        // Special levels 25 and 35 take animSequence a1 and a2 in order. From 45 on, animLoop l1,
        // l2 repeats, so 65 returns to l1.
        assertEquals("a1", LevelObjectivesInfo.getWaveEventAnimName(25));
        assertEquals("a2", LevelObjectivesInfo.getWaveEventAnimName(35));
        assertEquals("l1", LevelObjectivesInfo.getWaveEventAnimName(45));
        assertEquals("l2", LevelObjectivesInfo.getWaveEventAnimName(55));
        assertEquals("l1", LevelObjectivesInfo.getWaveEventAnimName(65));
        // a1 is listed in animInAPK and gets the bundled image path. a2 is not listed and gets the
        // server-assets path.
        assertEquals("Images/GameObjects/waveEventAnims/a1", LevelObjectivesInfo.getWaveEventAnimPath(25));
        assertEquals("waveEventAnimServerAssets/a2", LevelObjectivesInfo.getWaveEventAnimPath(35));
        // Level 55 uses l2, the one entry in blankAnimsList.
        assertTrue(LevelObjectivesInfo.isBlankAnim(55));

        // Customer sets alternate set1, set2, set1 over special levels 25, 35 and 45.
        assertEquals("set1", LevelObjectivesInfo.getSpecialWaveCustomer(25).setName);
        assertEquals("set2", LevelObjectivesInfo.getSpecialWaveCustomer(35).setName);
        assertEquals("set1", LevelObjectivesInfo.getSpecialWaveCustomer(45).setName);
        assertTrue(LevelObjectivesInfo.isSpecialWaveLevel(25), "set1 ends in a boss");
        assertFalse(LevelObjectivesInfo.isSpecialWaveLevel(35), "set2 ends in a mini boss");
    }

    @Test
    void withAnEmptyLoopListEverySequenceAnimIsPreloaded() {
        Objectives.load(25);
        // With a three-entry sequence and no loop, levels 35 and 45 map to a2 and a3. Neither is
        // in animInAPK, so each gets a server-assets path in the level-keyed map.
        LevelObjectivesInfo.animSequence = new String[]{"a1", "a2", "a3"};
        LevelObjectivesInfo.animLoop = new String[0];
        DictionaryKeyValue<Integer, ArrayList<String>> assets = LevelObjectivesInfo.addWaveEventAnimAssets(new DictionaryKeyValue<>());
        assertEquals("waveEventAnimServerAssets/a2", assets.get(35).get(0));
        assertEquals("waveEventAnimServerAssets/a3", assets.get(45).get(0));
    }

    @Test
    void multipleWavesMatchTheLastDigitInsideTheRange() {
        // Level 17 ends in 7, one of "2,7", and lies in 10-30. Level 15 ends in 5, and 37 is out
        // of range.
        Objectives.load(17);
        assertArrayEquals(new String[]{"3", "4"}, LevelObjectivesInfo.getNormalWaveForLevel());
        Objectives.play(15);
        assertNull(LevelObjectivesInfo.getNormalWaveForLevel());
        Objectives.play(37);
        assertNull(LevelObjectivesInfo.getNormalWaveForLevel(), "outside 10-30");
        assertNull(LevelObjectivesInfo.getBossWaveForLevel(), "no boss section");
    }

    @Test
    void aLaterConfigWithMultipleWavesSwitchedOffClearsThem() {
        Objectives.load(17);
        // The replace matches only the "enable": true that is followed by "set1", which is the one
        // inside multipleWaves_normal. specialWaves keeps its own enable, since that one is
        // followed by levelsEndsWith.
        Game.remoteConfigValues.put("levelObjectives", Objectives.CONFIG.replace("\"enable\": true,\n    \"set1\"", "\"enable\": false,\n    \"set1\""));
        LevelObjectivesInfo.loadObjectives(false);
        assertNull(LevelObjectivesInfo.getNormalWaveForLevel());
    }

    @Test
    void withoutARemoteValueTheBundledObjectivesAreLoaded() {
        Objectives.play(1);
        // An empty dictionary has no "levelObjectives" key, so no remote value is present.
        Game.remoteConfigValues = new DictionaryKeyValue();
        LevelObjectivesInfo.loadObjectives(false);
        assertTrue(LevelObjectivesInfo.objectives.size() > 0, "jsonFiles/cafe/levelObjectives.json");
        assertTrue(LevelObjectivesInfo.objectives.get(0).objectiveType != null, "objectives are keyed by their type");
    }

    @Test
    void aLaterConfigWithoutSpecialWavesOrWaveSetsClearsThem() {
        Objectives.load(25);
        // This config has a single objective with no level-ending filter and no specialWaves or
        // multipleWaves_normal sections, so the earlier special and multiple waves must not
        // survive the reload.
        Game.remoteConfigValues.put("levelObjectives",
                "{\"enableObjectives\": {\"level 1-100\": true}, \"objectives\": {\"serveCustomers\": {}}}");
        LevelObjectivesInfo.loadObjectives(false);
        assertEquals("serveCustomers", LevelObjectivesInfo.getCurrentObjective().objectiveType);
        assertFalse(LevelObjectivesInfo.isSpecialWaveForLevel(25));
        assertNull(LevelObjectivesInfo.getNormalWaveForLevel());
        assertEquals("BossCustomer10", LevelObjectivesInfo.bossCustomers[9], "default boss customers");
    }
}
