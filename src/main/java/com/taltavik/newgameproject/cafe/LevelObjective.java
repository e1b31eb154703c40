package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * The LevelObjective class represents a specific objective within a level of the game.
 * It contains configuration properties for the level's rules and conditions.
 */
public class LevelObjective {

    /**
     * Rules for one objective type, read from a JSON object whose name becomes objectiveType.
     */
    public boolean autoSitCustomer, autoOrderCustomer, forceOneRoundOfCustomers, showWaveAnimation, use2RoundsFor2ndWave, spawnCustomersAccToTables, customersSnapToQueue;
    public int noOfCustomerWaves;
    public float middleSpawnDelayFor2ndWave;

    public String spawnCustomersAfterWaveStartDelayTime;

    public boolean spawnAndAutoSitCustomer;

    public String objectiveType;

    public DictionaryKeyValue<int[], Float> customerMoveSpeeds;
    public DictionaryKeyValue<int[], float[]> customerSpawnIntervals;
    public DictionaryKeyValue<int[], int[]> maxNoOfFoodsPerCustomer;
    public DictionaryKeyValue<int[], Integer> threeStarPercents, twoStarPercents, oneStarPercents;
    public DictionaryKeyValue<int[], Integer> levelTimeSeconds, levelTimeCounts;
    public DictionaryKeyValue<int[], Float> levelTimeRatios;

    public DictionaryKeyValue<int[], Integer> primaryCustomersQueueCaps;

    /* Multipliers */
    public float playerSpeedX, playerSpeedY, playerSpeedXY, chefCookSpeedMultiplier, customerCountMultiplier, baseCoinMultiplier, waitressMakingMachineMultiplier;

    /* Customer Probabilities */
    public final float magicianCustomerProbabilityMin, magicianCustomerProbabilityMax;
    public final float hideFoodCustomerProbabilityMin, hideFoodCustomerProbabilityMax;
    public final float randomCustomerProbabilityMin, randomCustomerProbabilityMax;

    /* Levels to apply this on*/
    public ArrayList applyOnLevelsEndingWith;

    /* Customer Limit Properties*/
    public boolean limitPrimaryCustomersInQueue;

    /**
     * The first range in key order that contains the current level wins. Returns 0.01 when there
     * is no map or no match.
     */
    public float getCustomerMoveSpeedForCurrentLevel() {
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
     * Returns {min, max}, or null when nothing was parsed or no range matches.
     */
    public float[] getCustomerSpawnIntervalForCurrentLevel(){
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
     * Retrieves the third "levelTime" value (default 10) for the current level.
     * It iterates through a dictionary of level ranges and their corresponding values,
     * returning the value for the level range that includes the current level.
     *
     * @return int representing the third level-time value for the current level.
     */
    public int getLevelTimeCountForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        // 10 is also the count that parseLevelTime stores when an entry has fewer than three
        // parts.
        if (levelTimeCounts == null) return 10;

        Iterator iterator = levelTimeCounts.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int timer = levelTimeCounts.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return timer;
            }
        }

        return 10;
    }   

    /**
     * Retrieves the 1-star percent for the current level.
     * It iterates through a dictionary of level ranges and their corresponding percent,
     * returning the percent for the level range that includes the current level.
     *
     * @return int representing the 1-star percentage for the current level.
     */
    public int getOneStarPercentForCurrentLevel(){
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        // Together with the 2-star and 3-star defaults, this gives 40/60/100 when nothing is
        // configured.
        if (oneStarPercents == null) return 40;

        Iterator iterator = oneStarPercents.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int percent = oneStarPercents.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return percent;
            }
        }

        return 40;
    }

    /**
     * Retrieves the 2-star percent for the current level.
     * It iterates through a dictionary of level ranges and their corresponding percent,
     * returning the percent for the level range that includes the current level.
     *
     * @return int representing the 2-star percentage for the current level.
     */
    public int getTwoStarPercentForCurrentLevel(){
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (twoStarPercents == null) return 60;

        Iterator iterator = twoStarPercents.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int percent = twoStarPercents.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return percent;
            }
        }

        return 60;
    }

    /**
     * Retrieves the 3-star percent for the current level.
     * It iterates through a dictionary of level ranges and their corresponding percent,
     * returning the percent for the level range that includes the current level.
     *
     * @return int representing the 3-star percentage for the current level.
     */
    public int getThreeStarPercentForCurrentLevel(){
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (threeStarPercents == null) return 100;

        Iterator iterator = threeStarPercents.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int percent = threeStarPercents.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return percent;
            }
        }

        return 100;
    }

    /**
     * Retrieves the timer for the current level.
     * It iterates through a dictionary of level ranges and their corresponding time,
     * returning the timer for the level range that includes the current level.
     *
     * @return int representing the timer for the current level.
     */
    public int getLevelTimeForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        // Defaults to 60 seconds.
        if (levelTimeSeconds == null) return 1 * 60;

        Iterator iterator = levelTimeSeconds.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int timer = levelTimeSeconds.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return timer;
            }
        }

        return 1 * 60;
    }

    /**
     * Retrieves the timer ratio for the current level.
     * It iterates through a dictionary of level ranges and their corresponding ratio,
     * returning the ratio for the level range that includes the current level.
     *
     * @return float representing the timer ratio for the current level.
     */
    public float getLevelTimeRatioForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        // 1.0 is also the ratio stored for single-number levelTime entries.
        if (levelTimeRatios == null) return 1.0f; // Default ratio

        Iterator iterator = levelTimeRatios.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            float ratio = levelTimeRatios.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return ratio;
            }
        }

        return 1.0f; // Default value if no match found
    }

    /**
     * Retrieves the cap for primary customers in the queue for the current level.
     * It iterates through a dictionary of level ranges and their corresponding caps,
     * returning the cap for the level range that includes the current level.
     *
     * @return int representing the cap for primary customers in the queue for the current level.
     */
    public int getPrimaryCustomerQueueCapForCurrentLevel() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (primaryCustomersQueueCaps == null) return 999; // Default queue cap

        Iterator iterator = primaryCustomersQueueCaps.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            int cap = primaryCustomersQueueCaps.get(range);
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                return cap;
            }
        }

        return 999; // Default queue cap if no match found
    }

    /**
     * The text the level objective panel shows at its objectiveGoal bone: for earnCoins the
     * level's coin goal, as the other version's panel shows it. Any other objective type yields
     * an empty string.
     */
    public String getObjectiveProgress() {
        if (objectiveType.equals("earnCoins")) {
            return "" + ScoreManager.getTargetScore();
        } else if (objectiveType.equals("serveCustomers")) {
            return "" + ScoreManager.hitCount;
        } else if (objectiveType.equals("serveDishes")) {
            return "" + CafeCustomer.getTotalOrderCount();
        }

        return "";
    }
    
    /**
     * Keys that are missing fall back to defaults. Most range maps stay null, which makes their
     * getters return defaults. maxNoOfFoodsPerCustomer is always non-null.
     */
    public LevelObjective(JsonValue object){
        // Read basic properties
        objectiveType = object.name;

        playerSpeedX = object.getFloat("playerSpeedX", 0f);
        playerSpeedY = object.getFloat("playerSpeedY", 0f);
        playerSpeedXY = object.getFloat("playerSpeedXY", 0f);
        spawnAndAutoSitCustomer = object.getBoolean("spawnAndAutoSitCustomer", false);
        autoSitCustomer = object.getBoolean("autoSitCustomer", false);
        autoOrderCustomer = object.getBoolean("autoOrderCustomer", false);
        forceOneRoundOfCustomers = object.getBoolean("forceOneRoundOfCustomers", false);
        noOfCustomerWaves = object.getInt("noOfCustomerWaves", -1);
        showWaveAnimation = object.getBoolean("showWaveAnimation", false);
        // "---" is the default when the delay-time key is absent.
        spawnCustomersAfterWaveStartDelayTime = object.getString("spawnCustomersAfterWaveStartDelayTime", "---");
        middleSpawnDelayFor2ndWave = object.getFloat("middleSpawnDelayFor2ndWave", 7f);
        use2RoundsFor2ndWave = object.getBoolean("use2RoundsFor2ndWave", true);
        spawnCustomersAccToTables = object.getBoolean("spawnCustomersAccToTables", false);
        customersSnapToQueue = object.getBoolean("customersSnapToQueue", false);
        chefCookSpeedMultiplier = object.getFloat("chefCookSpeedMultiplier", 1f);
        // Defaults to 2, not 1 like the other multipliers.
        customerCountMultiplier = object.getFloat("customerCountMultiplier", 2f);
        baseCoinMultiplier = object.getFloat("baseCoinMultiplier", 1f);
        waitressMakingMachineMultiplier = object.getFloat("waitressMakingMachineMultiplier", 1f);

        // Parse customer probability values
        String magicianProb = object.getString("magicianCustomerProbability", "0-0");
        // Only the exact string "0-0" skips parsing. Otherwise the value must be "min-max", for
        // example "0.1-0.3" gives min 0.1 and max 0.3. A missing dash throws. The final fields
        // must be assigned in both branches.
        if(!magicianProb.equals("0-0")) {
            String[] parts = magicianProb.split("-");
            magicianCustomerProbabilityMin = Float.parseFloat(parts[0]);
            magicianCustomerProbabilityMax = Float.parseFloat(parts[1]);
        } else {
            magicianCustomerProbabilityMin = 0f;
            magicianCustomerProbabilityMax = 0f;
        }

        String hideFoodProb = object.getString("hideFoodCustomerProbability", "0-0");
        if(!hideFoodProb.equals("0-0")) {
            String[] parts = hideFoodProb.split("-");
            hideFoodCustomerProbabilityMin = Float.parseFloat(parts[0]);
            hideFoodCustomerProbabilityMax = Float.parseFloat(parts[1]);
        } else {
            hideFoodCustomerProbabilityMin = 0f;
            hideFoodCustomerProbabilityMax = 0f;
        }

        String randomProb = object.getString("randomCustomerProbability", "0-0");
        if(!randomProb.equals("0-0")) {
            String[] parts = randomProb.split("-");
            randomCustomerProbabilityMin = Float.parseFloat(parts[0]);
            randomCustomerProbabilityMax = Float.parseFloat(parts[1]);
        } else {
            randomCustomerProbabilityMin = 0f;
            randomCustomerProbabilityMax = 0f;
        }

        // Parse "applyOnLevelsThatEndWith" string into a list of integers
        applyOnLevelsEndingWith = new ArrayList();
        // A comma list such as "3,7" gives [3, 7]. The parts are not trimmed, so "3, 7" makes
        // parseInt throw.
        String levelsString = object.getString("applyOnLevelsThatEndWith", "");
        if(!levelsString.equals("")) {
            String[] levelsNumbers = levelsString.split(",");
            for (int i = 0; i < levelsNumbers.length; i++) {
                int levelNum = Integer.parseInt(levelsNumbers[i]);
                applyOnLevelsEndingWith.add(levelNum);
            }
        }

        JsonValue levelTime = object.get("levelTime");
        if (levelTime != null) {
            parseLevelTime(levelTime);
        }

        JsonValue customerMovementSpeed = object.get("customerMoveSpeed");
        if (customerMovementSpeed != null) {
            parseCustomerMovementSpeed(customerMovementSpeed);
        }

        JsonValue foodPerCustomer = object.get("maxNoOfFoodsPerCustomerLevelRanges");
        if (foodPerCustomer != null) {
            parseMaxNoOfFoodsPerCustomer(foodPerCustomer);
        } else {
            // An empty map is set here so lookups on this field never hit null.
            maxNoOfFoodsPerCustomer = new DictionaryKeyValue<>();
        }

        JsonValue customerSpawnInterval = object.get("customerSpawnIntervalTime");
        if (customerSpawnInterval != null) {
            parseCustomerSpawnInterval(customerSpawnInterval);
        }

        // Defaults to false for each objective, unlike ForceLevelClearInfo, which keeps its prior
        // value.
        limitPrimaryCustomersInQueue = object.getBoolean("limitPrimaryCustomersInQueue", false);
        JsonValue primarycap = object.get("limitPrimaryCustomersInQueueCap");
        if (primarycap != null) {
            parsePrimaryCustomersQueueCap(primarycap);
        }

        JsonValue level3Star = object.get("LevelClear3StarPercent");
        if (level3Star != null) {
            parseThreeStarPercent(level3Star);
        }

        JsonValue level2Star = object.get("LevelClear2StarPercent");
        if (level2Star != null) {
            parseTwoStarPercent(level2Star);
        }

        JsonValue level1Star = object.get("LevelClear1StarPercent");
        if (level1Star != null) {
            parseOneStarPercent(level1Star);
        }
    }

    public void parseCustomerMovementSpeed(JsonValue customerMovementSpeedData) {
        customerMoveSpeeds = new DictionaryKeyValue<>();

        for (JsonValue speedData : customerMovementSpeedData) {
            String levelRangeStr = speedData.name();
            float speed = speedData.asFloat();

            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);

            customerMoveSpeeds.put(levelRange, speed);
        }
    }

    public void parseCustomerSpawnInterval(JsonValue customerSpawnIntervalData) {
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

    public void parseOneStarPercent(JsonValue percentData){
        oneStarPercents = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue percentEntry : percentData) {
            String levelRangeStr = percentEntry.name();
            int requiredPercent = percentEntry.asInt();
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);
            oneStarPercents.put(levelRange, requiredPercent);
        }
    }

    public void parseTwoStarPercent(JsonValue percentData){
        twoStarPercents = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue percentEntry : percentData) {
            String levelRangeStr = percentEntry.name();
            int requiredPercent = percentEntry.asInt();
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);
            twoStarPercents.put(levelRange, requiredPercent);
        }
    }

    public void parseThreeStarPercent(JsonValue percentData) {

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
     * Each value reads "total-time-count". time defaults to total, and count defaults to 10. The
     * stored ratio is time / total. For example, "120-90-5" gives 90 seconds, ratio 0.75 and count
     * 5, while "60" gives 60 seconds, ratio 1.0 and count 10.
     */
    public void parseLevelTime(JsonValue timerData) {
        levelTimeSeconds = new DictionaryKeyValue<>();
        levelTimeRatios = new DictionaryKeyValue<>();
        levelTimeCounts = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue timerEntry : timerData) {
            String levelRangeStr = timerEntry.name();
            String timeString = timerEntry.asString(); // Values separated by "-"
            String[] timeParts = timeString.split("-");

            int totalSeconds = Integer.parseInt(timeParts[0]);
            int firstRange = totalSeconds;
            if (timeParts.length > 1) {
                firstRange = Integer.parseInt(timeParts[1]);
            }

            int time = 10;
            if (timeParts.length > 2) {
                time = Integer.parseInt(timeParts[2]);
            }
            // Store the ratio for star percentage calculation
            float timeRatio = (float)firstRange / totalSeconds;

            // Parse the level range
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);

            // Store the parsed data
            levelTimeSeconds.put(levelRange, firstRange);
            levelTimeRatios.put(levelRange, timeRatio);
            levelTimeCounts.put(levelRange, time);

        }
    }

    public void parsePrimaryCustomersQueueCap(JsonValue queueCap) {
        primaryCustomersQueueCaps = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue capEntry : queueCap) {
            String levelRangeStr = capEntry.name();
            int queueCapValue = capEntry.asInt();
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);
            primaryCustomersQueueCaps.put(levelRange, queueCapValue);
        }

    }

    /**
     * Each range maps to an object with per-group limits rather than a single number. Every call
     * replaces the whole map.
     */
    public final void parseMaxNoOfFoodsPerCustomer(JsonValue noOfFood) {
        maxNoOfFoodsPerCustomer = new DictionaryKeyValue<>();

        // Process each level range entry
        for (JsonValue noOfEntry : noOfFood) {
            String levelRangeStr = noOfEntry.name();

            int[] foodLimits = new int[3]; //each level objective -->level how many food can be order by singleCustomer,doubleCustomers & tripleCustomers
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] levelRange = Utility.parseRange(levelRangeStr);
            // Parse the food limits
            foodLimits[0] = noOfEntry.getInt("singleCustomer",2); // Single customer (default 2)
            foodLimits[1] = noOfEntry.getInt("doubleCustomer",2); // Double customer (default 2)
            foodLimits[2] = noOfEntry.getInt("tripleCustomer",2); // Triple customer (default 2)

            // Store in dictionary
            maxNoOfFoodsPerCustomer.put(levelRange, foodLimits);
        }
    }

}
