/*
 * Builds a level-range record from a JSON object whose name holds a level range. It collects the
 * object's numbered set entries and, for the misc and specialCustomer types, extra tuning values.
 * loadAll turns every child of one config section whose name contains "level" into such a record.
 * findEntry then walks those records to pick the set that covers a given level. Within a range the
 * sets are laid end to end, each spanning its pool or sequence size times the change interval, and
 * a level past the last set wraps back to the start of the range.
 */
package app.flow;

import com.badlogic.gdx.utils.JsonValue;
import app.collections.GameRecorder;
import com.taltavik.gamemanager.GameMathUtils;
import app.common.ObjectList;

/**
 * Config data for a single level range of one asset type (eg: bg, customer, etc).
 *
 * Types handled here are "bg", "customer", "specialCustomer", "foods", "music", "tableTheme", "tableFormation", "misc".
 * ===Misc===:
 * waitressScale :: scale of the waitress
 * chefOffsetX/chefOffsetY :: chef position offset
 * chefScale :: scale of the chef
 * tableScale :: scale of the table
 * chairScale :: scale of the chair
 * customerScaleMultiplier :: scale multiplier of the customer
 * containerScaleMultiplier :: scale multiplier of the container
 * cameraRectScale :: scale of the camera rect
 * priceGoalPercent :: price goal percentage, defaults to 30
 * tutorialIdleTime :: idle time before showing tutorial, defaults to 250
 * customerWaitingTime :: waiting time of a customer, defaults to 0
 * spawnLimitedCustomers :: limit the number of customers that spawn, defaults to -1
 * spawnAndAutoSitCustomers :: auto spawn and sit customers
 * autoOrderCustomers :: auto order customers
 * autoSitCustomers :: auto sit customers
 * forceShowTables :: force showing tables, defaults to false
 */
public class LevelRangeAsset
{

    public final String type;
    public int minLevel;
    public int maxLevel;
    public int changeInterval;
    public ObjectList entries;
    public float waitressScale = 0.17f;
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
    public int spawnLimitedCustomers;
    public boolean spawnAndAutoSitCustomers;
    public boolean autoOrderCustomers;
    public boolean autoSitCustomers;
    public boolean forceShowTables;
    public final int customerCount;
    public String specialCustomerToUse;

    public LevelRangeAsset(JsonValue lvlObj, String type)
    {
        this.type = type;

        // The object's name, with the word "level" removed and trimmed, is handed to
        // parseIntRange. Its first and second values become minLevel and maxLevel.
        int[] levelStartAndEnd = GameMathUtils.parseIntRange(lvlObj.name.replace("level", "").trim());

        minLevel = levelStartAndEnd[0];
        maxLevel = levelStartAndEnd[1];

        // Types with no interval key, including misc and specialCustomer, get -1 here.
        changeInterval = getChangeInterval(lvlObj, type);
        entries = new ObjectList();
        for (JsonValue setEntry : lvlObj)
        {
            String e = setEntry.name;
            // Only children whose names contain "set" count as sets. Names containing "ffset" (the
            // chefOffsetX and chefOffsetY keys) or "setToUse" also contain "set", so they are
            // skipped explicitly.
            if (!e.contains("set") || e.contains("ffset") || e.contains("setToUse")) continue;
            // A dashed name expands to one entry per number, and each entry is built from the same
            // JSON value. For example, "set2-4" yields sets 2, 3 and 4.
            if (e.contains("-"))
            {
                String[] arr = e.replace("set", "").split("-");
                int start = Integer.parseInt(arr[0]);
                int end = Integer.parseInt(arr[1]);
                for (int i = start; i <= end; i++)
                {
                    entries.add(new LevelRangeSet(i, setEntry, type, this));
                }
            }
            else
            {
                int setNumber = Integer.parseInt(e.replace("set", "").trim());
                entries.add(new LevelRangeSet(setNumber, setEntry, type, this));
            }
        }
        if (type.equals("misc"))
        {
            waitressScale = lvlObj.getFloat("waitressScale");
            chefOffsetX = lvlObj.getFloat("chefOffsetX");
            chefOffsetY = lvlObj.getFloat("chefOffsetY");
            chefScale = lvlObj.getFloat("chefScale");
            tableScale = lvlObj.getFloat("tableScale");
            chairScale = lvlObj.getFloat("chairScale");
            customerScaleMultiplier = lvlObj.getFloat("customerScaleMultiplier");
            containerScaleMultiplier = lvlObj.getFloat("containerScaleMultiplier");
            cameraRectScale = lvlObj.getFloat("cameraRectScale");
            // The camera scale is also passed to GameRecorder each time a misc range is loaded.
            GameRecorder.recordCamScale(cameraRectScale);
            priceGoalPercent = lvlObj.getFloat("priceGoalPercent", 30);
            tutorialIdleTime = lvlObj.getFloat("tutorialIdleTime", 250);
            customerWaitingTime = lvlObj.getInt("customerWaitingTime", 0);
            spawnLimitedCustomers = lvlObj.getInt("spawnLimitedCustomers", -1);
            spawnAndAutoSitCustomers = lvlObj.getBoolean("spawnAndAutoSitCustomers", false);
            autoOrderCustomers = lvlObj.getBoolean("autoOrderCustomers", false);
            autoSitCustomers = lvlObj.getBoolean("autoSitCustomers", false);
            forceShowTables = lvlObj.getBoolean("forceShowTables", false);
        }
        if (type.equals("specialCustomer"))
        {
            specialCustomerToUse = lvlObj.getString("setToUse");
        }
        // customerCount is read for every type and defaults to 0 when the key is absent.
        customerCount = lvlObj.getInt("customerCount", 0);
    }

    /**
     * indexToLookFor is a one-element array used as an in-out value. When the level lies inside a
     * range but beyond that range's last set, the wrapped level is written back into the array, so
     * the caller sees the level actually used. Ranges are scanned in list order, and the first
     * range whose min and max include the level wins. The method returns null when no range covers
     * the level.
     */
    public static LevelRangeSet findEntry(int[] indexToLookFor, ObjectList levels)
    {
        for (int i = 0; i < levels.size(); i++)
        {
            LevelRangeAsset lvl = (LevelRangeAsset) levels.get(i);
            if (indexToLookFor[0] < lvl.minLevel || indexToLookFor[0] > lvl.maxLevel) continue;
            int interval = lvl.changeInterval;
            ObjectList sets = lvl.entries;
            int localOffset = lvl.minLevel;
            int lastLevel = 0;
            for (int j = 0; j < sets.size(); j++)
            {
                LevelRangeSet set = (LevelRangeSet) sets.get(j);
                // A set covers its sequence length times the interval, or its pool size times the
                // interval when it has no sequence. Example: with minLevel 1 and interval 2, a
                // first set with pool size 3 covers levels 1 to 6, and the next set starts at 7.
                int length = set.sequence == null ? set.poolSize * interval : set.sequence.length * interval;
                int end = localOffset + length;
                lastLevel = end - 1;
                if (indexToLookFor[0] >= localOffset && indexToLookFor[0] <= end - 1)
                {
                    return set;
                }
                localOffset = end;
            }
            // lastLevel is the final level of the last set and can fall below maxLevel. The wrap
            // targets the span from minLevel to lastLevel, and the recursive call then rescans the
            // list from the first range.
            indexToLookFor[0] = GameMathUtils.wrapIndex(indexToLookFor[0], lvl.minLevel, lastLevel);
            // Wrap the level back into the covered range and search again
            return findEntry(indexToLookFor, levels); // recurse
        }
        return null;
    }

    /**
     * Each listed asset type reads its own interval key from the range object. Because getInt gets
     * no default here, a listed type whose key is absent makes it throw. Other types return -1
     * without reading the JSON.
     */
    public final int getChangeInterval(JsonValue rootLevel, String type)
    {
        switch (type)
        {
            case "bg":
                return rootLevel.getInt("bgChangeLevelInterval");
            case "customer":
                return rootLevel.getInt("customerChangeLevelInterval");
            case "foods":
                return rootLevel.getInt("foodChangeLevelInterval");
            case "music":
                return rootLevel.getInt("musicChangeLevelInterval");
            case "tableTheme":
                return rootLevel.getInt("tableThemeChangeLevelInterval");
            case "tableFormation":
                return rootLevel.getInt("formationChangeLevelInterval");
            default:
                return -1;
        }
    }

    /**
     * Reads config[configKey] and keeps only the children whose names contain "level". configKey
     * also serves as the asset type given to each record. If the section is missing,
     * rangeContainer is null and the loop throws.
     */
    public static ObjectList loadAll(JsonValue config, String configKey)
    {
        ObjectList allRanges = new ObjectList();
        JsonValue rangeContainer = config.get(configKey);
        for (JsonValue lvlObj : rangeContainer)
        {
            if (lvlObj.name.contains("level"))
            {
                allRanges.add(new LevelRangeAsset(lvlObj, configKey));
            }
        }
        return allRanges;
    }

    @Override
    public String toString()
    {
        return "LevelRangeAssetValue{" +
                "type='" + type + '\'' +
                ", minLevel=" + minLevel +
                ", maxLevel=" + maxLevel +
                ", changeInterval=" + changeInterval +
                '}';
    }
}
