/*
 * Builds per-level-range configuration from a JSON asset tree and picks the set that applies to a
 * given level. loadAssetValues takes the child named by the asset type and builds one
 * LevelRangeAssetValue for each entry whose name contains "level". Each constructor parses the
 * level range, the change interval for that type and the set entries, and reads extra fields for
 * the "misc" and "specialCustomer" types. findSetForLevel then scans that list, lays the sets of
 * the matching range end to end, and wraps the level back into the covered span when it runs past
 * the last set.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;

public class LevelRangeAssetValue {
    public final String type;

    /**
     * Bounds of the level range, taken from the asset name with "level" removed; findSetForLevel
     * treats both as inclusive.
     */
    public int minLevel;
    public int maxLevel;
    /**
     * Number of levels each pool entry lasts; types without an interval key get -1.
     */
    public int changeInterval;
    /**
     * One LevelRangeSet per set number, in JSON order, with a range entry expanded into
     * consecutive numbers.
     */
    public ArrayList sets;

    /**
     * Keeps 0.17 unless the type is "misc", which overwrites it from the asset.
     */
    public float waitressScale = 0.17F;
    public float chefOffsetX;
    public float chefOffsetY;
    public float chefScale;
    public float tableScale;
    public float chairScale;
    public float customerScaleMultiplier;
    public float containerScaleMultiplier;
    public float cameraRectScale;
    public float priceGoalPercent;
    public float tutorialIdleTime;
    public float customerWaitingTime;

    /**
     * Set only for "misc"; it stays -1 when the key is absent.
     */
    public int spawnLimitedCustomers;
    public boolean spawnAndAutoSitCustomers;
    public boolean autoOrderCustomers;
    public boolean autoSitCustomers;
    public boolean forceShowTables;
    public String setToUse;

    /**
     * Read for every type, and 0 when absent.
     */
    public final int customerCount;

    public LevelRangeAssetValue(JsonValue asset, String type) {
        this.type = type;
        // The first two entries of the parsed range become min and max.
        int[] levels = Utility.parseIntRange(asset.name.replace("level", "").trim());
        this.minLevel = levels[0];
        this.maxLevel = levels[1];

        //changeLevelInterval
        this.changeInterval = getChangeInterval(asset, type);

        this.sets = new ArrayList();

        //    "set1-2"
        JsonValue.JsonIterator setIter = asset.iterator();
        while (setIter.hasNext()) {
            JsonValue setJv = setIter.next();
            String setName = setJv.name;
            // Keeps keys containing "set" but drops those containing "ffset" (chefOffsetX,
            // chefOffsetY) and "setToUse", so those misc and specialCustomer keys are not parsed
            // as set numbers.
            if (setName.contains("set") && !setName.contains("ffset") && !setName.contains("setToUse")) {
                if (setName.contains("-")) {
                    //   "set1-2"
                    String[] setNameParsed = setName.replace("set", "").split("-");
                    int startSet = Integer.parseInt(setNameParsed[0]);
                    int endSet = Integer.parseInt(setNameParsed[1]);
                    // The range is inclusive: "set1-2" yields sets 1 and 2, both built from the
                    // same JSON value.
                    for (int i = startSet; i <= endSet; i++) {
                        // Sets are built before the misc fields below are read, so each
                        // LevelRangeSet gets this object while those fields still hold their
                        // defaults.
                        sets.add(new LevelRangeSet(i, setJv, type, this));
                    }
                } else {
                    //   singleSetConfig
                    //   "set52"
                    int parsedSet = Integer.parseInt(setName.replace("set", "").trim());
                    sets.add(new LevelRangeSet(parsedSet, setJv, type, this));
                }
            }
        }

        if (type.equals("misc")) {
            // These getters have no default, so libGDX throws if any of these keys is missing from
            // a misc asset.
            waitressScale = asset.getFloat("waitressScale");
            chefOffsetX = asset.getFloat("chefOffsetX");
            chefOffsetY = asset.getFloat("chefOffsetY");
            chefScale = asset.getFloat("chefScale");
            tableScale = asset.getFloat("tableScale");
            chairScale = asset.getFloat("chairScale");
            customerScaleMultiplier = asset.getFloat("customerScaleMultiplier");
            containerScaleMultiplier = asset.getFloat("containerScaleMultiplier");
            cameraRectScale = asset.getFloat("cameraRectScale");
            RIGamePlayRecorder.recordCamScale(cameraRectScale);
            priceGoalPercent = asset.getFloat("priceGoalPercent", 30);
            tutorialIdleTime = asset.getFloat("tutorialIdleTime", 250);
            // Read as an int, then stored in a float field.
            customerWaitingTime = asset.getInt("customerWaitingTime", 0);

            spawnLimitedCustomers = asset.getInt("spawnLimitedCustomers", -1);
            spawnAndAutoSitCustomers = asset.getBoolean("spawnAndAutoSitCustomers", false);
            autoOrderCustomers = asset.getBoolean("autoOrderCustomers", false);
            autoSitCustomers = asset.getBoolean("autoSitCustomers", false);
            forceShowTables = asset.getBoolean("forceShowTables", false);
        }

        if (type.equals("specialCustomer")) {
            // No default here, so a specialCustomer asset without setToUse throws.
            setToUse = asset.getString("setToUse");
        }

        customerCount = asset.getInt("customerCount", 0);
    }

    /**
     * Picks the interval key for the type; jv.getInt throws if that key is absent.
     */
    public final int getChangeInterval(JsonValue jv, String type) {
        switch (type) {
            case "tableTheme":
                return jv.getInt("tableThemeChangeLevelInterval");
            case "tableFormation":
                return jv.getInt("formationChangeLevelInterval");
            case "bg":
                return jv.getInt("bgChangeLevelInterval");
            case "foods":
                return jv.getInt("foodChangeLevelInterval");
            case "music":
                return jv.getInt("musicChangeLevelInterval");
            case "customer":
                return jv.getInt("customerChangeLevelInterval");
        }
        return -1; //default
    }


    /**
     * levelValue is a one-element in/out array: when the level is wrapped, the wrapped value is
     * written back for the caller. Ranges are checked in list order and the first one containing
     * the level wins; null means no range contains it.
     */
    public static LevelRangeSet findSetForLevel(int levelValue[], ArrayList levelRangeAssetValues) {

        for (int i = 0; i < levelRangeAssetValues.size(); i++) {

            LevelRangeAssetValue levelRangeAssetValue = (LevelRangeAssetValue) levelRangeAssetValues.get(i);
            int intervalStart = levelRangeAssetValue.minLevel;

            if (levelValue[0] >= intervalStart && levelValue[0] <= levelRangeAssetValue.maxLevel) {

                int changeLevelInterval = levelRangeAssetValue.changeInterval;

                ArrayList<LevelRangeSet> sets = levelRangeAssetValue.sets;
                // starts at 1 so that the last level is 0 when there are no sets
                int intervalEnd_exclusive = 1;
                for (int j = 0; j < sets.size(); j++) {
                    LevelRangeSet set = sets.get(j);
                    // Each set spans its pool size, or its sequence length when present, times the
                    // interval. Example: minLevel 1, interval 2 and two sets of pool size 3 give
                    // the first set levels 1-6 and the second levels 7-12.
                    int duration = set.poolSize * changeLevelInterval;
                    if (set.sequence != null) {
                        duration = set.sequence.length * changeLevelInterval;
                    }
                    intervalEnd_exclusive = intervalStart + duration;

                    if (levelValue[0] >= intervalStart && levelValue[0] <= intervalEnd_exclusive - 1) {
                        return set;
                    }
                    intervalStart = intervalEnd_exclusive;
                }

                //wrap around, when end of level range is reached
                {
                    // Past the last set, for example level 15 with the spans above, the level is
                    // wrapped into 1..12 and the whole search runs again with that level.
                    levelValue[0] = Utility.wrapInRange(levelValue[0], levelRangeAssetValue.minLevel, intervalEnd_exclusive - 1);
                    return findSetForLevel(levelValue, levelRangeAssetValues);
                }
            }
        }

        //no config for this level
        return null;
    }

    @Override
    public String toString() {
        // Only the type and range fields are printed; sets and misc values are left out.
        return "LevelRangeAssetValue{" +
                "type='" + type + '\'' +
                ", minLevel=" + minLevel +
                ", maxLevel=" + maxLevel +
                ", changeInterval=" + changeInterval +
                '}';
    }

    public static ArrayList loadAssetValues(JsonValue assets, String type) {
        ArrayList<LevelRangeAssetValue> values = new ArrayList();
        // If assets has no child with this name, get returns null and the iterator call below
        // throws.
        JsonValue value = assets.get(type);
        JsonValue.JsonIterator iterator = value.iterator();
        while (iterator.hasNext()) {
            JsonValue asset = iterator.next();
            // Entries without "level" in their name are skipped; the list keeps JSON order, which
            // decides the first match in findSetForLevel.
            if (asset.name.contains("level")) {
                LevelRangeAssetValue r = new LevelRangeAssetValue(asset, type);
                values.add(r);
            }
        }
        return values;
    }


}
