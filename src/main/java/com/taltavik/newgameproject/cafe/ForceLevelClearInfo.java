/*
 * Holds static settings for a forced level-clear mode, which init loads from a remote config
 * string or, when that is disabled, empty or fails, from a bundled JSON file. Each per-level
 * setting is a map from a two-element [min, max] level range to a value. The getters read the
 * current level number, scan the map's keys and return the value of the first range that contains
 * it, or a fixed default. Each parse method replaces its whole map, so a later init keeps an old
 * map only for sections missing from the new JSON.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class ForceLevelClearInfo {
    /**
     * Each map stays null until init finds its section, and until then the matching getter returns
     * its default.
     */
    public static DictionaryKeyValue<int[], Integer> timers, threeStarPercents;
    public static boolean limitPrimaryCustomersInQueue = false;
    public static DictionaryKeyValue<int[], Integer> primaryCustomersQueueCaps;
    public static float waitTimeMultiplier = 1.0f;

    public static boolean autoSitForForceLevelClear = false, autoOrderForForceLevelClear = false;
    public static DictionaryKeyValue<int[], Float> customerMoveSpeeds;
    public static DictionaryKeyValue<int[], float[]> customerSpawnIntervals;


    /**
     * Both bounds are inclusive, so a key [11, 20] matches level 11, level 20 and every level
     * between; where ranges overlap, the first key the iterator yields wins.
     */
    public static float getMovementSpeedForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (customerMoveSpeeds == null) return 0.01f; // Default value

        Iterator iterator = customerMoveSpeeds.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            Float value = customerMoveSpeeds.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return value;
            }
        }

        return 0.01f;
    }

    /**
     * Returns the stored {min, max} array itself, or null when nothing is configured or no range
     * matches, so callers must handle null.
     */
    public static float[] getSpawnIntervalForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (customerSpawnIntervals == null) return null;

        Iterator iterator = customerSpawnIntervals.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            float[] value = customerSpawnIntervals.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return value;
            }
        }

        return null;
    }

    /**
     * Falls back to 100 both when the section was never loaded and when no range covers the
     * current level.
     */
    public static int get3StarCompletionPercentage() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (threeStarPercents == null) return 100; // Default values

        Iterator iterator = threeStarPercents.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int value = threeStarPercents.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return value;
            }
        }

        return 100; // Default values
    }

    /**
     * Falls back to 9999 in both cases, the same as when the section is never loaded.
     */
    public static int getTimerForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (timers == null) return 9999; // Default time

        Iterator iterator = timers.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int value = timers.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return value;
            }
        }
        return 9999; // Default time if no match found
    }

    /**
     * Falls back to 999 both when no caps are loaded and when no range covers the level.
     */
    public static int getPrimaryCustomerQueueCapForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (primaryCustomersQueueCaps == null) return 999; // Default queue cap

        Iterator iterator = primaryCustomersQueueCaps.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int value = primaryCustomersQueueCaps.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return value;
            }
        }
        return 999; // Default queue cap if no match found
    }


    public static void init() {
        String levelObjectiveSections = null;

        // A failed remote lookup is printed and treated like a missing string, which sends init to
        // the bundled file.
        try {
            levelObjectiveSections = Game.getRemoteConfigString("forceLevelClear");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonValue value = null;
        // The remote string is parsed as the settings object itself, while the bundled file wraps
        // it under "forceLevelClear", so both paths yield the same shape.
        if (!Game.isRemoteConfigDisabled && levelObjectiveSections != null && !levelObjectiveSections.equals("")) {
            value = new JsonReader().parse(levelObjectiveSections);
        } else {
            value = new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/cafe/forceLevelClear.json")).get("forceLevelClear");
        }

        // Parse timers and 3-star percentages for each level
        JsonValue timer = value.get("forceLevelClearTimer");
        // A missing section leaves its existing map untouched: null on the first run, or the
        // previous run's map later.
        if (timer != null) {
            parseForceLevelClearTimer(timer);
        }
        JsonValue ThreeStar = value.get("forceLevelClear3StarPercent");
        if (ThreeStar != null) {
            parseForceLevelClearCompletionPercent(ThreeStar);
        }

        // Check if we should limit primary customers in queue
        limitPrimaryCustomersInQueue = value.getBoolean("limitPrimaryCustomersInQueue", limitPrimaryCustomersInQueue);
        // The cap map is read whether or not the limit flag is true.
        JsonValue primary = value.get("limitPrimaryCustomersInQueueCap");
        if (primary != null) {
            parselimitPrimaryCustomersInQueueCap(primary);
        }


        // Each scalar passes its current value as the default, so a missing key keeps what the
        // field already holds, such as 1.0f for the multiplier on the first run.
        waitTimeMultiplier = value.getFloat("forceLevelClearWaitTimeMultiplier", waitTimeMultiplier);
        autoSitForForceLevelClear = value.getBoolean("forceLevelClearAutoSitCustomer", autoSitForForceLevelClear);
        autoOrderForForceLevelClear = value.getBoolean("forceLevelClearAutoOrderCustomer", autoOrderForForceLevelClear);

        //Parse customer move speed for each level
        JsonValue moveSpeed = value.get("customerMoveSpeed");
        if (moveSpeed != null) {
            parseCustomerMovementSpeed(moveSpeed);
        }

        //Parse customer spawn interval for each level
        JsonValue spawnInterval = value.get("customerSpawnIntervalTime");
        if (spawnInterval != null) {
            parseCustomerSpawnInterval(spawnInterval);
        }
    }

    /**
     * Each child's name is a level key such as "level5-9"; removing "level" and trimming leaves
     * "5-9" for Utility.parseRange, and the child's value is the speed.
     */
    public static void parseCustomerMovementSpeed(JsonValue customerMovementSpeedData) {
        customerMoveSpeeds = new DictionaryKeyValue<>();

        for (JsonValue speedData : customerMovementSpeedData) {
            String levelRangeStr = speedData.name();
            float speed = speedData.asFloat();

            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);

            customerMoveSpeeds.put(levelRange, speed);
        }
    }

    /**
     * Each value must be two numbers joined by a dash: "2.5-4" becomes {2.5, 4.0}, and a value
     * with no dash leaves no second part to read.
     */
    public static void parseCustomerSpawnInterval(JsonValue customerSpawnIntervalData) {
        customerSpawnIntervals = new DictionaryKeyValue<>();

        for (JsonValue intervalData : customerSpawnIntervalData) {
            String levelRangeStr = intervalData.name();
            String rangeStr = intervalData.asString();

            String[] parts = rangeStr.split("-");
            float minInterval = Float.parseFloat(parts[0]);
            float maxInterval = Float.parseFloat(parts[1]);

            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);

            customerSpawnIntervals.put(levelRange, new float[]{minInterval, maxInterval});
        }
    }

    /**
     * Each child's name is a level range and its value is an integer percent.
     */
    public static void parseForceLevelClearCompletionPercent(JsonValue percentData) {
        threeStarPercents = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue percentEntry : percentData) {
            String levelRangeStr = percentEntry.name();
            int requiredPercent = percentEntry.asInt();
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);
            threeStarPercents.put(levelRange, requiredPercent);
        }
    }

    /**
     * Each child's name is a level range and its value is an integer time.
     */
    public static void parseForceLevelClearTimer(JsonValue timerData) {

        timers = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue timerEntry : timerData) {
            String levelRangeStr = timerEntry.name();
            int requiredTimer = timerEntry.asInt();
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);
            timers.put(levelRange, requiredTimer);
        }
    }

    /**
     * Each child's name is a level range and its value is an integer cap.
     */
    public static void parselimitPrimaryCustomersInQueueCap(JsonValue queueCapData) {
        primaryCustomersQueueCaps = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue queueCapEntry : queueCapData) {
            String levelRangeStr = queueCapEntry.name();
            int queueCap = queueCapEntry.asInt();
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);
            primaryCustomersQueueCaps.put(levelRange, queueCap);
        }
    }
}
