/*
 * Describes one level goal built from a named JSON object. The constructor copies flags and
 * multipliers with defaults and parses three "min-max" probability ranges into final fields. It
 * then hands each optional range section to a parse method that builds a map keyed by the int[]
 * level range. The getters look up LevelManager's current level count against those ranges on
 * every call, and use fixed fallbacks when a section was absent or no range contains the level.
 * getObjectiveText picks its text by the object's name.
 */
package tutorial;

import collections.DynamicList;
import collections.KeyIterator;
import collections.KeyValueMap;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.LevelManager;

public class LevelConfig {

    /**
     * Assigned once in the constructor: both are 0 when the JSON gives "0-0" or omits the key,
     * otherwise the two numbers of the range.
     */
    public final float magicianProbabilityMin;
    public final float magicianProbabilityMax;

    public final float hideFoodProbabilityMin;
    public final float hideFoodProbabilityMax;

    public final float randomProbabilityMin;
    public final float randomProbabilityMax;

    /**
     * These maps stay null when their section is missing, and each getter tests for null to decide
     * on its fallback.
     */
    public KeyValueMap oneStarPercents;
    public KeyValueMap twoStarPercents;
    public KeyValueMap threeStarPercents;
    public KeyValueMap queueCaps;
    /**
     * Unlike the other maps, this one is never null after construction; an absent section leaves
     * it empty.
     */
    public KeyValueMap maxFoodsPerCustomer;
    public String name;
    public float playerSpeedX;
    public float playerSpeedY;
    public float playerSpeedXY;
    public boolean spawnAndAutoSitCustomer;
    public boolean autoSitCustomer;
    public boolean autoOrderCustomer;
    public boolean forceOneRoundOfCustomers;
    public int noOfCustomerWaves;
    public boolean showWaveAnimation;
    public String spawnCustomersAfterWaveStartDelayTime;
    public float middleSpawnDelayFor2ndWave;
    public boolean spawnCustomersAccToTables;
    public boolean customersSnapToQueue;
    public float chefCookSpeedMultiplier;
    public float customerCountMultiplier;
    public float baseCoinMultiplier;
    public boolean limitPrimaryCustomersInQueue;
    public float waitressMakingMachineMultiplier;
    public boolean use2RoundsFor2ndWave;
    /**
     * Holds the Integer values of the comma list "applyOnLevelsThatEndWith"; empty when the key is
     * missing or empty.
     */
    public DynamicList levelSet;
    public KeyValueMap levelTimes;
    public KeyValueMap levelTimeRatios;
    public KeyValueMap levelTimeCustomerCounts;
    public KeyValueMap customerMoveSpeeds;
    public KeyValueMap spawnIntervals;


    public LevelConfig(JsonValue rawdata) {
        // The object's key in its parent JSON becomes the name that getObjectiveText compares
        // against.
        name = rawdata.name;
        playerSpeedX = rawdata.getFloat("playerSpeedX",0.0f);
        playerSpeedY = rawdata.getFloat("playerSpeedY",0.0f);
        playerSpeedXY = rawdata.getFloat("playerSpeedXY",0.0f);
        spawnAndAutoSitCustomer = rawdata.getBoolean("spawnAndAutoSitCustomer", false);
        autoSitCustomer = rawdata.getBoolean("autoSitCustomer", false);
        autoOrderCustomer = rawdata.getBoolean("autoOrderCustomer", false);

        forceOneRoundOfCustomers = rawdata.getBoolean("forceOneRoundOfCustomers", false);
        noOfCustomerWaves = rawdata.getInt("noOfCustomerWaves",-1);
        showWaveAnimation = rawdata.getBoolean("showWaveAnimation",false);
        spawnCustomersAfterWaveStartDelayTime = rawdata.getString("spawnCustomersAfterWaveStartDelayTime","---");
        middleSpawnDelayFor2ndWave = rawdata.getFloat("middleSpawnDelayFor2ndWave",7);
        use2RoundsFor2ndWave = rawdata.getBoolean("use2RoundsFor2ndWave",true);
        spawnCustomersAccToTables = rawdata.getBoolean("spawnCustomersAccToTables", false);
        customersSnapToQueue = rawdata.getBoolean("customersSnapToQueue", false);
        chefCookSpeedMultiplier = rawdata.getFloat("chefCookSpeedMultiplier", 1.0f);
        customerCountMultiplier = rawdata.getFloat("customerCountMultiplier", 2.0f);
        baseCoinMultiplier = rawdata.getFloat("baseCoinMultiplier", 1.0f);

        waitressMakingMachineMultiplier = rawdata.getFloat("waitressMakingMachineMultiplier", 1.0f);

        String magicianProbabilityRange = rawdata.getString("magicianCustomerProbability", "0-0");
        // The "0-0" check only skips parsing, so another spelling such as "0.0-0.0" still parses
        // to zero. Each branch must assign both final fields for the constructor to compile.
        // Splitting on "-" turns "0.1-0.3" into min 0.1 and max 0.3, so negative values cannot be
        // written.
        if(!magicianProbabilityRange.equals("0-0")){
            String[] strings = magicianProbabilityRange.split("-");
            magicianProbabilityMin = Float.parseFloat(strings[0]);
            magicianProbabilityMax = Float.parseFloat(strings[1]);
        } else {
            magicianProbabilityMin = 0;
            magicianProbabilityMax = 0;
        }

        String hideFoodProbabilityRange = rawdata.getString("hideFoodCustomerProbability", "0-0");
        if(!hideFoodProbabilityRange.equals("0-0")){
            String[] strings = hideFoodProbabilityRange.split("-");
            hideFoodProbabilityMin = Float.parseFloat(strings[0]);
            hideFoodProbabilityMax = Float.parseFloat(strings[1]);
        } else {
            hideFoodProbabilityMin = 0;
            hideFoodProbabilityMax = 0;
        }

        String randomProbabilityRange = rawdata.getString("randomCustomerProbability", "0-0");
        if(!randomProbabilityRange.equals("0-0")){
            String[] strings = randomProbabilityRange.split("-");
            randomProbabilityMin = Float.parseFloat(strings[0]);
            randomProbabilityMax = Float.parseFloat(strings[1]);
        } else {
            randomProbabilityMin = 0;
            randomProbabilityMax = 0;
        }

        levelSet = new DynamicList();



        String str = rawdata.getString("applyOnLevelsThatEndWith","");
        if (!str.equals("")) {
            // Integer.parseInt rejects spaces, so "1,5" works while "1, 5" throws
            // NumberFormatException.
            String[] strings = str.split(",");
            for (int i = 0; i < strings.length; i++) {
                int level = Integer.parseInt(strings[i]);
                levelSet.add(level);
            }

        }

        // Each optional section is parsed only when present; parseLevelTime fills three maps from
        // this one section.
        JsonValue levelTimeSets = rawdata.get("levelTime");
        if (levelTimeSets != null)
            parseLevelTime(levelTimeSets);

        JsonValue customerMoveSpeedSets = rawdata.get("customerMoveSpeed");
        if (customerMoveSpeedSets != null)
            parseCustomerMoveSpeed(customerMoveSpeedSets);

        JsonValue maxNoOfFoodsPerCustomerSets = rawdata.get("maxNoOfFoodsPerCustomerLevelRanges");
        if (maxNoOfFoodsPerCustomerSets != null) {
            parseMaxFoodsPerCustomer(maxNoOfFoodsPerCustomerSets);
        } else {
            maxFoodsPerCustomer = new KeyValueMap();
        }

        //parse spawn interval sets

        JsonValue spawnIntervalSets = rawdata.get("customerSpawnIntervalTime");
        if (spawnIntervalSets != null) {
            parseSpawnInterval(spawnIntervalSets);
        }

        limitPrimaryCustomersInQueue = rawdata.getBoolean("limitPrimaryCustomersInQueue", false);

        JsonValue queueCapSets = rawdata.get("limitPrimaryCustomersInQueueCap");
        if (queueCapSets != null) {
            parseQueueCap(queueCapSets);
        }

        // The keys for these sections start with a capital L ("LevelClear…StarPercent").
        JsonValue forceLevelClear3StarPercent = rawdata.get("LevelClear3StarPercent");
        if (forceLevelClear3StarPercent != null) {
            parseThreeStarPercent(forceLevelClear3StarPercent);
        }

        JsonValue forceLevelClear2StarPercent = rawdata.get("LevelClear2StarPercent");
        if (forceLevelClear2StarPercent != null) {
            parseTwoStarPercent(forceLevelClear2StarPercent);
        }

        JsonValue forceLevelClear1StarPercent = rawdata.get("LevelClear1StarPercent");
        if (forceLevelClear1StarPercent != null) {
            parseOneStarPercent(forceLevelClear1StarPercent);
        }
    }

    /**
     * Names like "levelA-B" lose the word "level" and are trimmed before range parsing. A fresh
     * map replaces any earlier one.
     */
    public void parseCustomerMoveSpeed(JsonValue customerMoveSpeedSet) {
        customerMoveSpeeds = new KeyValueMap();
        JsonValue.JsonIterator iterator = customerMoveSpeedSet.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            float speed = next.asFloat();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            customerMoveSpeeds.put(levelIntervals,speed);
        }
    }

    /**
     * Returns the speed of the first range found that contains the current level. For example,
     * level 12 against key {10, 19} passes both checks and returns that speed. The fallback is
     * 0.01 when the map is null or no range matches. The level is read before the null check, so a
     * current level must exist even then.
     */
    public float getCustomerMoveSpeed() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (customerMoveSpeeds == null)
            return 0.01f;

        KeyIterator it = customerMoveSpeeds.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            Float speed = (Float) customerMoveSpeeds.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return speed;
        }

        return 0.01f;
    }

    public void parseSpawnInterval(JsonValue spawnInterval) {
        spawnIntervals = new KeyValueMap();

        JsonValue.JsonIterator iterator = spawnInterval.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            String levelSet = next.name();
            float[] spawnInterval2 = null;
            // "1 - 2" splits into "1 " and " 2", which Float.parseFloat reads as {1.0, 2.0}. Fewer
            // than two parts throws.
            String statIntervalString = next.asString(); //1 - 2
            String[] strings = statIntervalString.split("-");
            float min = Float.parseFloat(strings[0]);
            float max = Float.parseFloat(strings[1]);
            spawnInterval2 = new float[]{min, max};

            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            spawnIntervals.put(levelIntervals, spawnInterval2);
        }
    }

    /**
     * Falls back to null rather than a number, so callers must check for it.
     */
    public float[] getSpawnIntervalRange() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (spawnIntervals == null)
            return null;

        KeyIterator it = spawnIntervals.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            float []interval = (float[])spawnIntervals.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return interval;
        }

        return null;
    }

    public void parseTwoStarPercent(JsonValue percentSets) {
        twoStarPercents = new KeyValueMap();
        JsonValue.JsonIterator iterator = percentSets.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            int percentage = next.asInt();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            twoStarPercents.put(levelIntervals,percentage);
        }
    }

    public void parseOneStarPercent(JsonValue percentSets) {
        oneStarPercents = new KeyValueMap();
        JsonValue.JsonIterator iterator = percentSets.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            int percentage = next.asInt();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            oneStarPercents.put(levelIntervals,percentage);
        }
    }

    /**
     * Same range lookup, with 40 as the fallback.
     */
    public int getOneStarPercent() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (oneStarPercents == null)
            return 40;

        KeyIterator it = oneStarPercents.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            int percentage = (int)oneStarPercents.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return percentage;
        }

        return 40;
    }

    /**
     * Same range lookup, with 60 as the fallback.
     */
    public int getTwoStarPercent() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (twoStarPercents == null)
            return 60;

        KeyIterator it = twoStarPercents.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            int percentage = (int)twoStarPercents.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return percentage;
        }

        return 60;
    }

    public void parseThreeStarPercent(JsonValue percentSets) {
        threeStarPercents = new KeyValueMap();
        JsonValue.JsonIterator iterator = percentSets.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            int percentage = next.asInt();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            threeStarPercents.put(levelIntervals,percentage);
        }
    }

    /**
     * Same range lookup, with 100 as the fallback.
     */
    public int getThreeStarPercent() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (threeStarPercents == null)
            return 100;

        KeyIterator it = threeStarPercents.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            int percentage = (int)threeStarPercents.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return percentage;
        }

        return 100;
    }

    /**
     * Returns the minTime that parseLevelTime stored, not the first number of the entry; 60 when
     * unparsed or unmatched.
     */
    public int getLevelTime() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (levelTimes == null)
            return 60;

        KeyIterator it = levelTimes.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            int levelTime = (int)levelTimes.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return levelTime;
        }

        return 60;
    }

    /**
     * Same lookup over the min/max ratios, with 1.0 as the fallback.
     */
    public float getLevelTimeRatio() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (levelTimeRatios == null)
            return 1.0f;

        KeyIterator it = levelTimeRatios.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            float levelTimeRatio = (float)levelTimeRatios.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return levelTimeRatio;
        }

        return 1.0f;
    }

    /**
     * Same lookup, with 10 as the fallback, matching the count parseLevelTime uses when the third
     * part is missing.
     */
    public int getLevelTimeCustomerCount() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (levelTimeCustomerCounts == null)
            return 10;

        KeyIterator it = levelTimeCustomerCounts.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            int levelTimeCustomerCount = (int)levelTimeCustomerCounts.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return levelTimeCustomerCount;
        }

        return 10;
    }

    // values are "maxTime[-minTime[-customerCount]]"
    public void parseLevelTime(JsonValue levelTimeSets) {
        levelTimes = new KeyValueMap();
        levelTimeRatios = new KeyValueMap();
        levelTimeCustomerCounts = new KeyValueMap();

        JsonValue.JsonIterator iterator = levelTimeSets.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();

            // "90-60-12" gives maxTime 90, minTime 60, count 12 and ratio 60/90 ≈ 0.667. "90"
            // alone gives min = max = 90, ratio 1.0 and count 10.
            String[] strings = next.asString().split("-");
            int maxTime = Integer.parseInt(strings[0]);
            int minTime = strings.length>1? Integer.parseInt(strings[1]) : maxTime;
            int levelTimeCustomerCounts = strings.length>2? (int)Integer.parseInt(strings[2]) : 10;

            // The cast makes this a float division, so a maxTime of 0 yields Infinity or NaN
            // instead of throwing.
            float levelTimeRatios = (float)minTime/maxTime;
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            levelTimes.put(levelIntervals,minTime);
            // The locals above reuse the field names, so this. is needed to reach the maps.
            this.levelTimeRatios.put(levelIntervals,levelTimeRatios);
            this.levelTimeCustomerCounts.put(levelIntervals,levelTimeCustomerCounts);

        }
    }

    public void parseQueueCap(JsonValue queueCaps) {
        this.queueCaps = new KeyValueMap();
        JsonValue.JsonIterator iterator = queueCaps.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            int queueCap = next.asInt();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            this.queueCaps.put(levelIntervals,queueCap);


        }
    }

    /**
     * Same range lookup, with 999 as the fallback.
     */
    public int getQueueCap() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (queueCaps == null)
            return 999;

        KeyIterator it = queueCaps.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            int queueCap = (int)queueCaps.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return queueCap;
        }

        return 999;
    }

    /**
     * For the three known names, returns the coin target, the size of Customer.activeCustomers, or
     * Customer.countFoodItems() as text. Any other name gives an empty string, and name must be
     * non-null.
     */
    public String getObjectiveText() {
        if (name.equals("earnCoins"))
            return CoinManager.getCoinTarget()+"";
        else if (name.equals("serveCustomers"))
            return Customer.activeCustomers.size()+"";
        else if (name.equals("serveDishes"))
            return Customer.countFoodItems()+"";
        return "";
    }

    public final void parseMaxFoodsPerCustomer(JsonValue rawData) {
        maxFoodsPerCustomer = new KeyValueMap();
        JsonValue.JsonIterator iterator = rawData.iterator();
        while (iterator.hasNext()) {

            JsonValue next = iterator.next();

            int[] levelSet = GameMathUtils.parseIntRange(next.name().replace("level","").trim());
            // Index 0 holds the single, 1 the double and 2 the triple customer limit, each
            // defaulting to 2.
            int[] foods = new int[3];
            foods[0] = next.getInt("singleCustomer",2);
            foods[1] = next.getInt("doubleCustomer",2);
            foods[2] = next.getInt("tripleCustomer",2);

            maxFoodsPerCustomer.put(levelSet, foods);

        }
    }
}
