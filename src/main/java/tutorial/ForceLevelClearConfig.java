/*
 * Holds static tuning values keyed by level ranges and loads them from JSON. The source is the
 * remote "forceLevelClear" string when it is available and remote config is on; otherwise it is
 * the "forceLevelClear" child of the bundled cafe JSON file. loadForceLevelClear fills the fields:
 * each parse method builds a fresh map from int-range keys to values, and scalar fields keep their
 * current value when their key is missing. The getters check the current level count against those
 * ranges on each call. They return a fixed fallback when a map was never loaded or no range
 * contains the level, so loadForceLevelClear must run before lookups mean anything.
 */
package tutorial;

import app.bundles.AssetBundleManager;
import collections.KeyIterator;
import collections.KeyValueMap;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;

// Level-range based settings for forced level clears, read from the remote config or the bundled JSON file.
public abstract class ForceLevelClearConfig {

    /**
     * Starts at 1.0 and is reloaded with its own current value as the default, so it keeps its
     * last value when the key is absent.
     */
    public static float waitTimeMultiplier = 1.0f;
    public static boolean autoSitCustomer;
    public static boolean autoOrderCustomer;
    /**
     * Each map here is keyed by the int[] from GameMathUtils.parseIntRange. The getters read
     * element 0 as the lowest and element 1 as the highest level, both inclusive, and each map is
     * null until its section is parsed.
     */
    public static KeyValueMap forceLevelClearTimers;
    public static KeyValueMap threeStarPercents;
    public static KeyValueMap moveSpeeds;
    public static KeyValueMap spawnIntervals;
    public static boolean limitPrimaryCustomersInQueue;
    public static KeyValueMap queueCaps;

    /**
     * Entry names look like "levelA-B": the word "level" is removed and the rest trimmed before
     * range parsing, and the entry's number becomes the value for that range. Every call replaces
     * the map instead of merging into it.
     */
    public static void parseCustomerMoveSpeed(JsonValue customerMoveSpeedSet) {
        moveSpeeds = new KeyValueMap();
        JsonValue.JsonIterator iterator = customerMoveSpeedSet.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            float speed = next.asFloat();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            moveSpeeds.put(levelIntervals,speed);
        }
    }

    public static void parseCustomerSpawnInterval(JsonValue spawnIntervalSet){
        spawnIntervals = new KeyValueMap();

        JsonValue.JsonIterator iterator = spawnIntervalSet.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            String levelSet = next.name();
            float[] spawnInterval = null;
            // The value must be "min-max". Splitting on "-" and Float.parseFloat's tolerance of
            // surrounding spaces turn "1 - 2" into {1.0, 2.0}. Fewer than two parts throws, parts
            // after the second are ignored, and a negative number cannot be written because its
            // sign also splits.
            String statIntervalString = next.asString(); // 1 - 2
            String[] strings = statIntervalString.split("-");
            float min = Float.parseFloat(strings[0]);
            float max = Float.parseFloat(strings[1]);
            spawnInterval = new float[]{min, max};

            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());

            spawnIntervals.put(levelIntervals, spawnInterval);
        }
    }

    public static void parseThreeStarPercent(JsonValue percentSet) {
        threeStarPercents = new KeyValueMap();
        JsonValue.JsonIterator iterator = percentSet.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            int percentage = next.asInt();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            threeStarPercents.put(levelIntervals,percentage);
        }
    }

    public static void parseForceLevelClearTimer(JsonValue timerSet) {
        forceLevelClearTimers = new KeyValueMap();
        JsonValue.JsonIterator iterator = timerSet.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            int timer = next.asInt();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            forceLevelClearTimers.put(levelIntervals,timer);


        }
    }

    /**
     * The parameter shares the field's name, so the field is reached through the class name.
     */
    public static void parseQueueCap(JsonValue queueCaps) {
        ForceLevelClearConfig.queueCaps = new KeyValueMap();
        JsonValue.JsonIterator iterator = queueCaps.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            String levelSet = next.name();
            int queueCap = next.asInt();
            int[] levelIntervals = GameMathUtils.parseIntRange(levelSet.replace("level","").trim());
            ForceLevelClearConfig.queueCaps.put(levelIntervals,queueCap);


        }
    }

    /**
     * Returns the customerMoveSpeed value whose range contains the current level count. For
     * example, level 7 against key {5, 10} passes both bound checks and returns that speed. The
     * fallback is 0.01 when the map was never parsed or no range matches. The level is read before
     * the null check, so a current level must exist even then. With overlapping ranges, the first
     * key the iterator yields wins.
     */
    public static float getWaitTimeMultiplier() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (moveSpeeds == null)
            return 0.01f;

        KeyIterator it = moveSpeeds.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            Float speed = (Float) moveSpeeds.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return speed;
        }

        return 0.01f;
    }

    /**
     * Same range lookup, but the fallback is null, so callers must handle a missing interval.
     */
    public static float[] getCustomerSpawnIntervalRange() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (spawnIntervals == null)
            return null;

        KeyIterator it = spawnIntervals.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            float [] interval = (float[])spawnIntervals.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return interval;
        }

        return null;
    }

    /**
     * Same range lookup, with 100 as the fallback.
     */
    public static int getThreeStarPercent() {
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
     * Same range lookup for the forced clear timer, with 9999 as the fallback.
     */
    public static int getForceLevelClearTimer() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        if (forceLevelClearTimers == null)
            return 9999;

        KeyIterator it = forceLevelClearTimers.keys();
        while (it.hasNext()) {
            int[] b = (int[]) it.next();
            int timer = (int)forceLevelClearTimers.get(b);

            if (currentLevel<b[0] || currentLevel>b[1]) continue;
            return timer;
        }

        return 9999;
    }

    /**
     * Same range lookup, with 999 as the fallback.
     */
    public static int getQueueCap() {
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

    public static void loadForceLevelClear() {
        JsonValue jsonReader = null;
        String fetchConfigJsonContent = null;
        try {
            // A failed fetch is printed and leaves the content null, which sends loading to the
            // bundled file below.
            fetchConfigJsonContent = GameConfig.getRemoteString("forceLevelClear");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fetchConfigJsonContent != null && !fetchConfigJsonContent.equals("") && !GameConfig.remoteConfigDisabled) {
            jsonReader = new com.badlogic.gdx.utils.JsonReader().parse(fetchConfigJsonContent);
        } else {
            // The bundled file wraps the settings in a "forceLevelClear" object, while the remote
            // string is the settings object itself, hence the extra get.
            jsonReader = new com.badlogic.gdx.utils.JsonReader().parse(AssetBundleManager.resolveAssetFile("jsonFiles/cafe/forceLevelClear.json")).get("forceLevelClear");
        }

        // A section absent from the JSON skips its parser. The map from an earlier load, or null
        // on the first load, stays in place, and the getters return from it or fall back.
        JsonValue timerSets = jsonReader.get("forceLevelClearTimer");
        if (timerSets != null)
            parseForceLevelClearTimer(timerSets);

        JsonValue percentSets = jsonReader.get("forceLevelClear3StarPercent");
        if (percentSets != null) {
            parseThreeStarPercent(percentSets);
        }

        // Passing the current value as the default keeps it whenever the key is missing.
        limitPrimaryCustomersInQueue = jsonReader.getBoolean("limitPrimaryCustomersInQueue",limitPrimaryCustomersInQueue);

        JsonValue queueCapSets = jsonReader.get("limitPrimaryCustomersInQueueCap");
        if (queueCapSets != null) {
            parseQueueCap(queueCapSets);
        }

        waitTimeMultiplier = jsonReader.getFloat("forceLevelClearWaitTimeMultiplier",waitTimeMultiplier);
        autoSitCustomer = jsonReader.getBoolean("forceLevelClearAutoSitCustomer", autoSitCustomer);
        autoOrderCustomer = jsonReader.getBoolean("forceLevelClearAutoOrderCustomer", autoOrderCustomer);

        //parse move speed sets
        JsonValue customerMoveSpeedSets = jsonReader.get("customerMoveSpeed");
        if (customerMoveSpeedSets != null) {
            parseCustomerMoveSpeed(customerMoveSpeedSets);
        }

        //parse spawn interval sets

        JsonValue spawnIntervalSets = jsonReader.get("customerSpawnIntervalTime");
        if (spawnIntervalSets != null) {
            parseCustomerSpawnInterval(spawnIntervalSets);
        }
    }

}
