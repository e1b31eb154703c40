/*
 * Checks FMRestaurantInfo on a hand-built restaurant: how two equal foods merge along a group's
 * chain, how price multipliers and difficulty sets are looked up, which foods a difficulty set can
 * spawn, and how progress is saved to Storage. A headless libGDX application is started before
 * Storage.init, so that storage is ready for the saving test.
 */
package com.taltavik.newgameproject.foodmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A food-match restaurant: the merge chains, difficulty sets, weighted spawns and saved progress. */
class FMRestaurantInfoTest {

    static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        // The adapter does nothing; the application exists only to give Storage a libGDX backend.
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    /**
     * Each array is one food group in merge order, so bun→burger→double_burger and tea→latte;
     * gridState "[]" is an empty board, and priceMultipliers starts empty.
     */
    static FMRestaurantInfo restaurant(String id, int target) {
        FMRestaurantInfo info = new FMRestaurantInfo();
        info.restaurantId = id;
        info.customersTarget = target;
        info.gridState = "[]";
        info.foodEntries = new ArrayList();
        info.foodEntries.add(new String[]{"bun", "burger", "double_burger"});
        info.foodEntries.add(new String[]{"tea", "latte"});
        info.priceMultipliers = new ArrayList();
        return info;
    }

    /**
     * The varargs are read in pairs of alias index and weight, so difficulty(6, 10, 1, 3, 3, 1)
     * gives {1: 3, 3: 1} for levels 6 to 10; an odd count makes the loop read past the end and
     * throw.
     */
    static FMDifficultySet difficulty(int from, int to, int... aliasAndWeight) {
        FMDifficultySet set = new FMDifficultySet();
        set.range = new int[]{from, to};
        set.values = new DictionaryKeyValue();
        for (int i = 0; i < aliasAndWeight.length; i += 2) set.values.put(aliasAndWeight[i], aliasAndWeight[i + 1]);
        return set;
    }

    @Test
    void twoEqualFoodsMergeIntoTheNextFoodOfTheirGroup() {
        FMRestaurantInfo info = restaurant("r1", 3);
        assertEquals("burger", info.getNextAlias("bun"));
        assertEquals("double_burger", info.getNextAlias("burger"));
        assertNull(info.getNextAlias("double_burger"), "the last food of a group merges no further");
        assertNull(info.getNextAlias("pizza"));
        // Alias indexes count from 1 within a group, so double_burger, the third food, is 3.
        assertEquals(3, info.getAliasIndex("double_burger"));
        // An alias maps back to the first food of its group.
        assertEquals("tea", info.getFoodNameByAlias("latte"));

        // With no multipliers every food gets 1.0.
        assertEquals(1.0f, info.getPriceMultiplier("latte"));
        info.priceMultipliers.add(1.5f);
        info.priceMultipliers.add(2.5f);
        // latte has alias index 2 and gets the second multiplier, 2.5; a food in no group still
        // gets 1.0.
        assertEquals(2.5f, info.getPriceMultiplier("latte"));
        assertEquals(1.0f, info.getPriceMultiplier("pizza"));
    }

    @Test
    void generatorSpawnsOnlyWeightedFoodsOfTheLevelsDifficulty() {
        FMRestaurantInfo info = restaurant("r1", 3);
        FMDifficultySet early = difficulty(1, 5, 1, 1);
        FMDifficultySet late = difficulty(6, 10, 1, 3, 3, 1);
        info.difficultySets = new ArrayList();
        info.difficultySets.add(early);
        info.difficultySets.add(late);
        // Ranges include both ends: level 10 is in 6–10 and level 5 in 1–5.
        assertSame(late, info.getDifficultySet(10));
        assertSame(early, info.getDifficultySet(5));
        assertSame(early, info.getDifficultySet(40), "no range matches: the first set");

        // Picks are random, so 60 draws check only that each pick belongs to the allowed set:
        // alias 1 gives bun or tea and alias 3 gives double_burger.
        for (int i = 0; i < 60; i++) {
            // the tea group has no third food, so its weight-3 entry is skipped
            assertTrue(Set.of("bun", "double_burger", "tea").contains(info.pickFoodForDifficulty(late)));
        }
    }

    @Test
    void progressIsSavedUnlessSavingIsSuspended() {
        FMRestaurantInfo info = restaurant("r1", 3);
        // Resets progress first, so a value saved by an earlier test cannot pass the check.
        info.resetProgress();
        info.setCustomersServed(2);
        // Progress is stored under the restaurant id as key-value pairs split by "qxz".
        DictionaryKeyValue saved = DictionaryKeyValue.parseWithSeparator(Storage.getString("foodMatch_r1_data", ""), "qxz");
        assertEquals("2", saved.get("noOfCustomersServed"));
        assertEquals("false", saved.get("restaurantCleared"));
        assertEquals("[]", saved.get("gridState"));

        // With saving suspended, setting the count leaves the stored value at 2.
        info.suspendSave = true;
        info.setCustomersServed(3);
        saved = DictionaryKeyValue.parseWithSeparator(Storage.getString("foodMatch_r1_data", ""), "qxz");
        assertEquals("2", saved.get("noOfCustomersServed"));
    }
}
