/*
 * Loads the level-range configuration into static range lists, one per asset category. The source
 * is the remote config string, or the bundled JSON when remote config is disabled or the string is
 * empty. The class then answers per-level questions: which background, music, table theme,
 * formation and food set applies, which customers appear, and which server bundles to preload or
 * may unload. loadConfig must run first, because the per-level getters read these static lists.
 * assignRangeIndexes then fixes each set's asset numbering, and buildAssetPaths turns the ranges
 * into one comma-separated bundle list ordered by the level that first needs each bundle.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import collections.ConcurrentObjectMap;

import java.util.Arrays;

public class LevelRangeAssets {
    /**
     * Customers numbered at or below this count are skipped when server bundles are collected, and
     * server customer numbering starts just above it.
     */
    public static int defaultCustomerCount;
    /**
     * Width of the preload window past the current level; loadConfig overwrites it from
     * noOfLevelsToPreload.
     */
    public static int noOfLevelsToPreload = 10;
    /**
     * Overwritten by loadConfig from changeViewLevels, default 50.
     */
    public static int changeViewLevels = 50;
    /**
     * Range lists per category, filled by loadConfig through LevelRangeAssetValue.loadAssetValues;
     * they are null before that and after reset.
     */
    public static ArrayList bgRanges;
    public static ArrayList tableThemeRanges;
    public static ArrayList foodRanges;
    public static ArrayList tableFormationRanges;
    public static ArrayList musicRanges;
    public static ArrayList customerRanges;
    public static ArrayList specialCustomerRanges;
    public static ArrayList miscRanges;
    /**
     * Per-level customer attribute lists, keyed by the number parsed from child names such as
     * level12; filled by parseCustomerAttributes.
     */
    public static DictionaryKeyValue customerAttributesByLevel;
    /**
     * Per-level string attributes from the same children, keyed the same way as
     * customerAttributesByLevel.
     */
    public static DictionaryKeyValue levelAttributesByLevel;
    /**
     * Size of the full customer pool: collectCustomerNames wraps numbering modulo it, and
     * buildAssetPaths stops adding customer bundles once it is reached.
     */
    public static int totalCustomers;
    /**
     * Attribute sets keyed by the specialCustomer child name, which contains set;
     * getSpecialCustomerAttr looks them up by a range's setToUse.
     */
    public static DictionaryKeyValue specialCustomerAttrSets;

    /**
     * Keeps buildAssetPaths to one run per load; reset and loadEnabledFlag clear it so the next
     * loadConfig rebuilds the path string.
     */
    public static boolean assetPathsBuilt = false;
    public static boolean enabled = false;
    /**
     * Set by loadConfig; when run, it merges assetPathString into the bundle manager's list unless
     * debug logging is on.
     */
    public static Runnable unloadTask;
    public static String assetPathString;
    /**
     * Customer name to scale string, from loadCustomerScales.
     */
    public static DictionaryKeyValue customerScales;
    /**
     * Level count from noOfLevels, default 20000.
     */
    public static int maxLevels;


    public static String getAssetPathString() {
        return assetPathString;
    }

    // Sets sharing an index reuse the same asset range; new ones get consecutive ranges.
    public static void assignRangeIndexes(ArrayList arr) {
        // Running end of the numbers handed out so far; each new set index claims the next
        // poolSize numbers, starting at one. Example: index 1 with pool 3 gets 1..3, index 2 with
        // pool 2 gets 4..5, and a later set with index 1 reuses 1..3.
        int currIndex = 0;
        // Maps a set index to its {assetStartOffset, baseIndex} pair; it is local, so numbering
        // starts over for each category list passed in.
        DictionaryKeyValue listSizes = new DictionaryKeyValue();
        for (int i = 0; i < arr.size(); i++) {
            LevelRangeAssetValue rangeAsset = (LevelRangeAssetValue) arr.get(i);
            for (int j = 0; j < rangeAsset.sets.size(); j++) {
                LevelRangeSet set = (LevelRangeSet) rangeAsset.sets.get(j);
                Integer[] assetState = (Integer[]) listSizes.get(set.index);
                if (assetState == null) {
                    // A set with an explicit formationPool takes its first two values as start and
                    // end and is not recorded, so it neither moves currIndex nor is reused by
                    // later sets with the same index.
                    if (set.formationPool != null) {
                        set.assetStartOffset = set.formationPool[0];
                        set.baseIndex = set.formationPool[1];
                    } else {
                        set.assetStartOffset = currIndex + 1;
                        set.baseIndex = set.assetStartOffset + set.poolSize - 1;
                        listSizes.put(set.index, new Integer[]{set.assetStartOffset, set.baseIndex});
                        currIndex += set.poolSize;
                    }
                } else {
                    set.assetStartOffset = assetState[0];
                    set.baseIndex = assetState[1];
                }
                // Number of levels the set spans, one entry per changeInterval levels: a
                // three-entry pool with interval 5 covers 15 levels.
                set.assetCount = (set.sequence != null ? set.sequence.length : set.poolSize) * rangeAsset.changeInterval;
            }
        }
    }

    /**
     * Reads only the enable flag. The remote string wins unless remote config is disabled or the
     * string is null or empty; the bundled file is read through its levelRangeAssets node.
     */
    public static void loadEnabledFlag() {
        String getRemoteLevelRangeAssets = RemoteConfigManager.getString("levelRangeAssets");
        JsonValue config = (!Game.isRemoteConfigDisabled && getRemoteLevelRangeAssets != null && !getRemoteLevelRangeAssets.equals("")) ? new JsonReader().parse(getRemoteLevelRangeAssets) : new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/levelRangeAssets.json")).get("levelRangeAssets");
        enabled = config.getBoolean("enable", false);
        // Forces the next loadConfig to rebuild the bundle path string.
        assetPathsBuilt = false;
    }

    /**
     * Each category loop keys a set's bundle folder by the level where that set begins. That level
     * is found by walking the range's sets from minLevel and adding each set's span. Example: with
     * minLevel 1 and a first set of pool 3 at interval 5, the second set is keyed at level 16.
     */
    public static String buildAssetPaths() {
        LevelRangeSet set;
        LevelRangeAssetValue rangeAsset;
        int startingLevel;
        DictionaryKeyValue assets = new DictionaryKeyValue();
        for (int i = 0; i < bgRanges.size(); i++) {
            rangeAsset = (LevelRangeAssetValue) bgRanges.get(i);
            startingLevel = rangeAsset.minLevel;
            for (int j = 0; j < rangeAsset.sets.size(); j++) {
                set = (LevelRangeSet) rangeAsset.sets.get(j);
                // Sets flagged inAPK add no path but still advance startingLevel, so later sets
                // keep the right starting level.
                if (!set.inAPK) {
                    String path = set.getAssetKey() + "/bg/set" + set.index;
                    ArrayList arr = (ArrayList) assets.get(startingLevel);
                    if (arr == null) {
                        arr = new ArrayList();
                        assets.put(startingLevel, arr);
                    }
                    arr.add(path);
                }
                startingLevel += (set.sequence != null ? set.sequence.length : set.poolSize) * rangeAsset.changeInterval;
            }
        }
        for (int i = 0; i < musicRanges.size(); i++) {
            rangeAsset = (LevelRangeAssetValue) musicRanges.get(i);
            startingLevel = rangeAsset.minLevel;
            for (int j = 0; j < rangeAsset.sets.size(); j++) {
                set = (LevelRangeSet) rangeAsset.sets.get(j);
                if (!set.inAPK) {
                    String path = set.getAssetKey() + "/music/set" + set.index;
                    ArrayList arr = (ArrayList) assets.get(startingLevel);
                    if (arr == null) {
                        arr = new ArrayList();
                        assets.put(startingLevel, arr);
                    }
                    arr.add(path);
                }
                startingLevel += (set.sequence != null ? set.sequence.length : set.poolSize) * rangeAsset.changeInterval;
            }
        }
        for (int i = 0; i < tableThemeRanges.size(); i++) {
            rangeAsset = (LevelRangeAssetValue) tableThemeRanges.get(i);
            startingLevel = rangeAsset.minLevel;
            for (int j = 0; j < rangeAsset.sets.size(); j++) {
                set = (LevelRangeSet) rangeAsset.sets.get(j);
                if (!set.inAPK) {
                    String path = set.getAssetKey() + "/tableTheme/set" + set.index;
                    ArrayList arr = (ArrayList) assets.get(startingLevel);
                    if (arr == null) {
                        arr = new ArrayList();
                        assets.put(startingLevel, arr);
                    }
                    arr.add(path);
                }
                startingLevel += (set.sequence != null ? set.sequence.length : set.poolSize) * rangeAsset.changeInterval;
            }
        }

        for (int i = 0; i < foodRanges.size(); i++) {
            rangeAsset = (LevelRangeAssetValue) foodRanges.get(i);
            startingLevel = rangeAsset.minLevel;
            for (int j = 0; j < rangeAsset.sets.size(); j++) {
                set = (LevelRangeSet) rangeAsset.sets.get(j);
                if (!set.inAPK) {
                    String path = set.getAssetKey() + "/foods/set" + set.index;
                    ArrayList arr = (ArrayList) assets.get(startingLevel);
                    if (arr == null) {
                        arr = new ArrayList();
                        assets.put(startingLevel, arr);
                    }
                    arr.add(path);
                }
                startingLevel += (set.sequence != null ? set.sequence.length : set.poolSize) * rangeAsset.changeInterval;
            }
        }

        for (int i = 0; i < tableFormationRanges.size(); i++) {
            rangeAsset = (LevelRangeAssetValue) tableFormationRanges.get(i);
            startingLevel = rangeAsset.minLevel;
            for (int j = 0; j < rangeAsset.sets.size(); j++) {
                set = (LevelRangeSet) rangeAsset.sets.get(j);
                if (!set.inAPK) {
                    String path = set.getAssetKey() + "/formation/set" + set.index;
                    ArrayList arr = (ArrayList) assets.get(startingLevel);
                    if (arr == null) {
                        arr = new ArrayList();
                        assets.put(startingLevel, arr);
                    }
                    arr.add(path);
                }
                startingLevel += (set.sequence != null ? set.sequence.length : set.poolSize) * rangeAsset.changeInterval;
            }
        }

        // Customer bundles are numbered upward from defaultCustomerCount, and each interval step
        // of each range introduces customerCount new customers keyed at that step's level.
        // Example: default 10, count 2, interval 5 and minLevel 1 give customer11 and customer12
        // at level 1, then customer13 and customer14 at level 6.
        rangeAsset = (LevelRangeAssetValue) customerRanges.get(0);
        startingLevel = rangeAsset.minLevel;
        int index = defaultCustomerCount;
        boolean reachedTotal = false;
        for (int i = 0; i < customerRanges.size(); i++) {
            rangeAsset = (LevelRangeAssetValue) customerRanges.get(i);
            for (int j = rangeAsset.minLevel; j <= rangeAsset.maxLevel; j += rangeAsset.changeInterval) {
                for (int k = 1; k <= rangeAsset.customerCount; k++) {
                    ++index;
                    String path = "levelRangeServerAssets/customers/customer" + index;
                    ArrayList arr = (ArrayList) assets.get(j);
                    if (arr == null) {
                        arr = new ArrayList();
                        assets.put(j, arr);
                    }
                    arr.add(path);
                    // Leaves all three loops once the last customer in the pool has a path, so no
                    // number past totalCustomers is listed.
                    if (index == totalCustomers) {
                        reachedTotal = true;
                        break;
                    }
                }
                if (reachedTotal) {
                    break;
                }
            }
            if (reachedTotal) {
                break;
            }
        }
        // Wave-event animations and restaurant assets are merged into the same level-keyed map
        // before it is flattened.
        assets = LevelObjectivesInfo.addWaveEventAnimAssets(assets);
        assets = FoodMatchInfo.addRestaurantAssets(assets);
        StringBuilder sb = new StringBuilder();
        // Sorting the level keys makes the output list bundles in order of the level that first
        // needs them.
        Object[] levels = assets.keyArray();
        Arrays.sort(levels);
        for (Object l : levels) {
            ArrayList arr = (ArrayList) assets.get((int) l);
            for (int i = 0; i < arr.size(); i++) {
                sb.append((String) arr.get(i));
                sb.append(",");
            }
        }
        // Drops the separator left after the last path.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns the first range in list order whose inclusive minLevel..maxLevel contains the level,
     * so an earlier range wins where ranges overlap; returns null when none matches.
     */
    public static LevelRangeAssetValue findRangeValue(int levelId, ArrayList arr) {
        LevelRangeAssetValue asset;
        for (int i = 0; i < arr.size(); i++) {
            asset = (LevelRangeAssetValue) arr.get(i);
            if (levelId >= asset.minLevel && levelId <= asset.maxLevel) {
                return asset;
            }
        }
        return null;
    }

    /**
     * Keeps every server-bundle key, meaning those containing levelRangeServerAssets, from the
     * loaded asset map. It then removes those the preload window from the current level still
     * needs, leaving bundles that may be unloaded.
     */
    public static ArrayList filterUnloadedAssets(ConcurrentObjectMap totalAssets) {
        ArrayList unloadedAssets = new ArrayList();
        Object[] assets = totalAssets.keyArray();
        for (Object a : assets) {
            String asset = (String) a;
            if (asset.contains("levelRangeServerAssets")) {
                unloadedAssets.add(asset);
            }
        }
        ArrayList files = collectPreloadAssets(noOfLevelsToPreload);
        for (int i = 0; i < unloadedAssets.size(); i++) {
            if (files.contains((String) unloadedAssets.get(i))) {
                // Stepping i back after a removal makes the next element, which slid into slot i,
                // get checked.
                unloadedAssets.removeAt(i);
                --i;
            }
        }
        return unloadedAssets;
    }

    /**
     * Builds the bundle names the current level alone needs, using the same steps as one iteration
     * of collectPreloadAssets but without restaurant bundles; the dictionary keys remove
     * duplicates.
     */
    public static ArrayList getCurrentLevelAssets() {
        DictionaryKeyValue assets = new LinkedDictionaryKeyValue();
        int levelNum = LevelInfo.getCurrentLevel().getLevelNumber();
        String[] table = getTableThemeAssetPaths(levelNum);
        assets.put(table[0], 1);
        // Index 1 is the whole background set folder, so the bundle covers every background in the
        // set.
        assets.put(getBgAssetPaths(levelNum)[1], 1);
        assets.put(getFoodAssetPath(levelNum)[0], 1);
        String[] formationAssetData = getFormationAssetPaths(levelNum);
        // A formation path under Images/GameObjects is the skeleton path used on special-wave
        // levels and gets no bundle entry.
        if (!formationAssetData[0].contains("Images/GameObjects"))
            assets.put(formationAssetData[0], 1);
        ArrayList arr = getCustomerNames(levelNum);
        for (int i = 0; i < arr.size(); i++) {
            // Turns names such as customer12 back into 12; only customers above
            // defaultCustomerCount are added as server bundles.
            int custNum = Integer.parseInt(((String) arr.get(i)).replace("customer", ""));
            if (custNum > defaultCustomerCount)
                assets.put("levelRangeServerAssets/customers/customer" + custNum, 1);
        }
        assets.put(getMusicAssetPaths(levelNum)[1], 1);
        if (LevelObjectivesInfo.isSpecialWaveForLevel(levelNum)) {
            String animationPath = LevelObjectivesInfo.getWaveEventAnimPath(levelNum);
            if (!animationPath.contains("Images/GameObjects"))
                assets.put(animationPath, 1);
        }
        Iterator iterator = assets.iterator2();
        ArrayList unloadedAssets = new ArrayList();
        String asset;
        while (iterator.hasNext()) {
            asset = (String) iterator.next();
            // The remaining paths become bundle names by replacing slashes, so
            // levelRangeServerAssets/customers/customer12 becomes
            // levelRangeServerAssets_customers_customer12.
            if (asset.contains("levelRangeAssets"))
                continue;
            unloadedAssets.add(asset.replace("/", "_"));
        }
        return unloadedAssets;
    }

    /**
     * Plain customer list for a level, without collecting newly introduced customers.
     */
    public static ArrayList getCustomerNames(int levelId) {
        return collectCustomerNames(levelId, null);
    }

    /**
     * Returns a window of ten customer names for the level. Outside every customer range it is
     * customer1 up to defaultCustomerCount. Inside a range, the start is one plus customerCount
     * for each whole interval of earlier ranges and for each interval reached in this one. Each
     * interval therefore shifts the window by customerCount, and the newest customers sit at its
     * end.
     */
    public static ArrayList collectCustomerNames(int levelId, ArrayList missingCustomers) {
        LevelRangeAssetValue curr = findRangeValue(levelId, customerRanges);
        if (curr == null) {
            ArrayList names = new ArrayList();
            for (int i = 0; i < defaultCustomerCount; i++) {
                names.add("customer" + (i + 1));
            }
            return names;
        }
        ArrayList names = new ArrayList();
        LevelRangeAssetValue asset;
        int startingIndex = 1, j;
        for (int i = 0; i < customerRanges.size(); i++) {
            asset = (LevelRangeAssetValue) customerRanges.get(i);
            if (levelId >= asset.minLevel && levelId <= asset.maxLevel) {
                // Example: with minLevel 1, interval 5, customerCount 2 and level 7, levelInterval
                // is 6/5+1 = 2, startingIndex becomes 1+4 = 5, and the names run customer5 to
                // customer14.
                int levelInterval = (levelId - asset.minLevel) / asset.changeInterval + 1;
                startingIndex += levelInterval * asset.customerCount;
                for (j = 0; j < 10; j++) {
                    // Wraps past the pool end: with totalCustomers 30, index 31 gives customer1.
                    names.add("customer" + (((startingIndex - 1) % totalCustomers) + 1));
                    startingIndex++;
                }
                if (missingCustomers != null) {
                    // On the first or second level of an interval, the last customerCount names
                    // (the customers just introduced) are reported as missing. They are added from
                    // the end backwards, and reverse restores ascending order.
                    int levelIntervalSinceLastChange = (levelId - curr.minLevel) % curr.changeInterval;
                    if (levelIntervalSinceLastChange == 0 || levelIntervalSinceLastChange == 1) {
                        for (j = 0; j < curr.customerCount; j++) {
                            missingCustomers.add((String) names.get(names.size() - j - 1));
                        }
                    }
                    missingCustomers.reverse();
                }
                break;
            } else {
                // An earlier range adds customerCount for each whole interval in its span; levels
                // 1 to 20 with interval 5 and count 2 add 8.
                startingIndex += ((asset.maxLevel - asset.minLevel + 1) / asset.changeInterval) * asset.customerCount;
            }
        }
        return names;
    }

    /**
     * Returns containerFoods and interval entries, plus chefFoods when a sequence entry names any.
     * Without a sequence it takes four consecutive foods from the given list, moving four places
     * per interval and wrapping: with six foods at interval offset 2 the start is 8, giving
     * indexes 2, 3, 4 and 5. With a sequence it cycles the entries, each written as
     * comma-separated container foods, a bar, then comma-separated chef foods.
     */
    public static DictionaryKeyValue buildFoodContainerData(int levelId, ArrayList foods) {
        LevelRangeSet set;
        int offset;
        int[] levelForIndex = new int[]{levelId};
        set = LevelRangeAssetValue.findSetForLevel(levelForIndex, foodRanges);
        // The offsets below use the level that findSetForLevel leaves in the one-element array,
        // not the caller's value.
        levelId = levelForIndex[0];
        DictionaryKeyValue ret = new DictionaryKeyValue();
        if (set.sequence == null) {
            int index = ((levelId - set.getStartIndex()) / set.owner.changeInterval) * 4;
            int first = index % foods.size();
            int second = (index + 1) % foods.size();
            int third = (index + 2) % foods.size();
            index = (index + 3) % foods.size();
            ArrayList foodProvider = new ArrayList();
            foodProvider.add(foods.get(first));
            foodProvider.add(foods.get(second));
            foodProvider.add(foods.get(third));
            foodProvider.add(foods.get(index));
            ret.put("containerFoods", foodProvider);
            ArrayList<String> interval = new ArrayList();
            // The interval is stored as a one-element list holding its decimal string.
            interval.add(set.owner.changeInterval + "");
            ret.put("interval", interval);

        } else {
            offset = (levelId - set.getStartIndex()) / set.owner.changeInterval;
            int seqIndex = offset % set.sequence.length;
            String[] arr = set.sequence[seqIndex].split("\\|");
            String containerFoodsString = arr[0];
            String[] foodKeys = containerFoodsString.split(",");
            ArrayList<String> foodProvider = new ArrayList();
            for (int i = 0; i < foodKeys.length; i++) {
                // Empty keys from doubled or trailing commas are dropped.
                if (!foodKeys[i].equals("")) {
                    foodProvider.add(foodKeys[i]);
                }
            }
            ret.put("containerFoods", foodProvider);
            if (arr.length > 1) {
                String chefFoodsString = arr[1];
                String[] chefFooKeys = chefFoodsString.split(",");
                ArrayList<String> chefFoodProvider = new ArrayList();
                for (int i = 0; i < chefFooKeys.length; i++) {
                    if (!chefFooKeys[i].equals("")) {
                        chefFoodProvider.add(chefFooKeys[i]);
                    }
                }
                if (chefFoodProvider.size() > 0)
                    ret.put("chefFoods", chefFoodProvider);
            }
            ArrayList<String> interval = new ArrayList();
            interval.add(set.owner.changeInterval + "");
            ret.put("interval", interval);
        }
        return ret;
    }

    /**
     * Index 0 is the food set folder; index 1 is true when the set cycles an explicit sequence and
     * false when it uses a numbered pool.
     */
    public static String[] getFoodAssetPath(int levelNum) {
        int[] levelData = new int[]{levelNum};
        LevelRangeSet set = LevelRangeAssetValue.findSetForLevel(levelData, foodRanges);
        return new String[]{set.getAssetKey() + "/foods/set" + set.index, (set.sequence == null ? "false" : "true")};
    }

    /**
     * Index 0 names the background for the level and index 1 its set folder. Pool sets number
     * backgrounds from assetStartOffset, one step per changeInterval: start offset 4, interval 5
     * and 12 levels into the set give offset 2, so bg6. Sequence sets cycle through their entries
     * instead.
     */
    public static String[] getBgAssetPaths(int levelId) {
        int[] levelForIndex = new int[]{levelId};
        LevelRangeSet set = LevelRangeAssetValue.findSetForLevel(levelForIndex, bgRanges);
        levelId = levelForIndex[0];
        String[] assetData = new String[2];
        if (set.sequence == null) {
            int offset = (levelId - set.getStartIndex()) / set.owner.changeInterval;
            assetData[0] = set.getAssetKey() + "/bg/set" + set.index + "/bg" + (set.assetStartOffset + offset);
            assetData[1] = set.getAssetKey() + "/bg/set" + set.index;
        } else {
            int offset = (levelId - set.getStartIndex()) / set.owner.changeInterval;
            int seqIndex = offset % set.sequence.length;
            assetData[0] = set.getAssetKey() + "/bg/set" + set.index + "/" + set.sequence[seqIndex];
            assetData[1] = set.getAssetKey() + "/bg/set" + set.index;
        }
        return assetData;
    }

    public static LevelRangeAssetValue findMiscRange(int levelId) {
        return findRangeValue(levelId, miscRanges);
    }

    /**
     * Same selection as getBgAssetPaths, with levelMusic file names and the .ogg extension.
     */
    public static String[] getMusicAssetPaths(int levelId) {
        int[] levelForIndex = new int[]{levelId};
        LevelRangeSet set = LevelRangeAssetValue.findSetForLevel(levelForIndex, musicRanges);
        levelId = levelForIndex[0];
        String[] assetData = new String[2];
        if (set.sequence == null) {
            int offset = (levelId - set.getStartIndex()) / set.owner.changeInterval;
            assetData[0] = set.getAssetKey() + "/music/set" + set.index + "/levelMusic" + (set.assetStartOffset + offset) + ".ogg";
            assetData[1] = set.getAssetKey() + "/music/set" + set.index;
        } else {
            int offset = (levelId - set.getStartIndex()) / set.owner.changeInterval;
            int seqIndex = offset % set.sequence.length;
            assetData[0] = set.getAssetKey() + "/music/set" + set.index + "/" + set.sequence[seqIndex] + ".ogg";
            assetData[1] = set.getAssetKey() + "/music/set" + set.index;
        }
        return assetData;
    }

    /**
     * Under debug logging it returns a task that does nothing. Otherwise the bundle list is
     * computed now, from the current level at creation time, and the task only preloads each named
     * bundle when run.
     */
    public static Runnable createPreloadTask(int levels) {
        if (Game.isDebugLogging) {
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        ArrayList assets = collectPreloadAssets(levels);
        return new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < assets.size(); i++) {
                    AssetsBundleManager.preload((String) assets.get(i), true, false);
                }
            }
        };

    }

    /**
     * Collects bundle names for the current level through levels ahead inclusive, so levels+1
     * levels. The dictionary keys merge repeats across levels, and restaurant bundles from
     * FoodMatchInfo are appended afterwards.
     */
    public static ArrayList collectPreloadAssets(int levels) {
        DictionaryKeyValue assets = new LinkedDictionaryKeyValue();
        int levelNum = LevelInfo.getCurrentLevel().getLevelNumber();
        for (int i = levelNum; i <= levelNum + levels; i++) {
            String[] table = getTableThemeAssetPaths(i);
            assets.put(table[0], 1);
            assets.put(getBgAssetPaths(i)[1], 1);
            assets.put(getFoodAssetPath(i)[0], 1);
            String[] formationAssetData = getFormationAssetPaths(i);
            if (!formationAssetData[0].contains("Images/GameObjects"))
                assets.put(formationAssetData[0], 1);
            ArrayList arr = getCustomerNames(i);
            for (int j = 0; j < arr.size(); j++) {
                int custNum = Integer.parseInt(((String) arr.get(j)).replace("customer", ""));
                if (custNum > defaultCustomerCount)
                    assets.put("levelRangeServerAssets/customers/customer" + custNum, 1);
            }
            assets.put(getMusicAssetPaths(i)[1], 1);
            if (LevelObjectivesInfo.isSpecialWaveForLevel(i)) {
                String animationPath = LevelObjectivesInfo.getWaveEventAnimPath(i);
                if (!animationPath.contains("Images/GameObjects"))
                    assets.put(animationPath, 1);
            }
        }
        ArrayList bundles = new ArrayList();
        Iterator iterator = assets.iterator2();
        while (iterator.hasNext()) {
            String asset = (String) iterator.next();
            if (asset.contains("levelRangeAssets"))
                continue;
            bundles.add(asset.replace("/", "_"));
        }
        ArrayList restaurantBundles = FoodMatchInfo.getRestaurantBundleNames();
        if (restaurantBundles.size() > 0)
            bundles.addAllList(restaurantBundles);
        return bundles;
    }

    /**
     * Returns null outside every special-customer range; otherwise returns the attribute set named
     * by the range's setToUse.
     */
    public static SpecialCustomerAttrSet getSpecialCustomerAttr(int levelId) {
        LevelRangeAssetValue currentData = findRangeValue(levelId, specialCustomerRanges);
        if (currentData == null) {
            return null;
        }
        return (SpecialCustomerAttrSet) specialCustomerAttrSets.get(currentData.setToUse);
    }

    /**
     * Index 0 is the formation animation path and index 1 the formation number as a string:
     * assetStartOffset plus the interval offset for pool sets, or the cycled sequence entry
     * otherwise. On special-wave levels the path becomes the skeleton path under
     * Images/GameObjects. That check uses the caller's level, while the offset uses the level left
     * by findSetForLevel.
     */
    public static String[] getFormationAssetPaths(int levelId) {
        int[] levelForIndex = new int[]{levelId};
        LevelRangeSet set = LevelRangeAssetValue.findSetForLevel(levelForIndex, tableFormationRanges);
        int levelInRange = levelForIndex[0];
        String[] assetData = new String[2];
        if (set.sequence == null) {
            int offset = (levelInRange - set.getStartIndex()) / set.owner.changeInterval;
            String animationPath = set.getAssetKey() + "/formation/set" + set.index;
            if (LevelObjectivesInfo.isSpecialWaveForLevel(levelId))
                animationPath = "Images/GameObjects/SL_tableFormation_skeleton";
            assetData[0] = animationPath;
            assetData[1] = (set.assetStartOffset + offset) + "";
        } else {
            int offset = (levelInRange - set.getStartIndex()) / set.owner.changeInterval;
            int seqIndex = offset % set.sequence.length;
            String animationPath = set.getAssetKey() + "/formation/set" + set.index;
            assetData[0] = animationPath;
            assetData[1] = set.sequence[seqIndex] + "";
            if (LevelObjectivesInfo.isSpecialWaveForLevel(levelId))
                assetData[0] = "Images/GameObjects/SL_tableFormation_skeleton";
        }
        return assetData;
    }

    /**
     * Index 0 is the table theme set folder and index 1 the theme number, chosen the same way as
     * in getFormationAssetPaths.
     */
    public static String[] getTableThemeAssetPaths(int levelId) {
        int[] levelForIndex = new int[]{levelId};
        LevelRangeSet set = LevelRangeAssetValue.findSetForLevel(levelForIndex, tableThemeRanges);
        levelId = levelForIndex[0];
        if (set.sequence == null) {
            int offset = (levelId - set.getStartIndex()) / set.owner.changeInterval;
            return new String[]{set.getAssetKey() + "/tableTheme/set" + set.index, (set.assetStartOffset + offset) + ""};
        } else {
            int offset = (levelId - set.getStartIndex()) / set.owner.changeInterval;
            int seqIndex = offset % set.sequence.length;
            return new String[]{set.getAssetKey() + "/tableTheme/set" + set.index, set.sequence[seqIndex] + ""};
        }
    }

    /**
     * Clears the enable flag, tasks, path string and range lists; loadConfig must run again before
     * the per-level getters, which read these lists.
     */
    public static void reset() {
        enabled = false;
        unloadTask = null;
        assetPathString = null;

        bgRanges = null;
        tableThemeRanges = null;
        foodRanges = null;
        tableFormationRanges = null;
        musicRanges = null;
        assetPathsBuilt = false;
        customerRanges = null;
        miscRanges = null;

        specialCustomerAttrSets = null;
        specialCustomerRanges = null;
    }

    /**
     * Maps each child's name to its string value. It reads the remote customerScales string and
     * falls back to the bundled customerScales.json when remote config is disabled, the string is
     * null or empty, or reading it throws.
     */
    public static DictionaryKeyValue loadCustomerScales() {
        String customerScalesRemoteDataJSON = null;
        try {
            customerScalesRemoteDataJSON = Game.getRemoteConfigString("customerScales");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonValue config = (Game.isRemoteConfigDisabled || customerScalesRemoteDataJSON == null || customerScalesRemoteDataJSON.equals("")) ? new JsonReader().parse(AssetsBundleManager.resolveFile("levelRangeAssets/customerScales.json")).get("customerScales") : new JsonReader().parse(customerScalesRemoteDataJSON);
        DictionaryKeyValue scales = new DictionaryKeyValue();
        JsonValue.JsonIterator iterator = config.iterator();
        while (iterator.hasNext()) {
            JsonValue value = iterator.next();
            String name = value.asString();
            scales.put(value.name, name);
        }
        return scales;
    }

    /**
     * On the first load the string comes straight from RemoteConfigManager, and later from
     * Game.getRemoteConfigString. Any exception is printed and leaves the string null, which
     * selects the bundled file.
     */
    public static void loadConfig(boolean isFirstTime) {
        String foodScalesRemoteDataJSON = null;
        try {
            if (isFirstTime) {
                foodScalesRemoteDataJSON = RemoteConfigManager.getString("levelRangeAssets");
            } else {
                foodScalesRemoteDataJSON = Game.getRemoteConfigString("levelRangeAssets");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonValue config = (Game.isRemoteConfigDisabled || foodScalesRemoteDataJSON == null || foodScalesRemoteDataJSON.equals("")) ? new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/levelRangeAssets.json")).get("levelRangeAssets") : new JsonReader().parse(foodScalesRemoteDataJSON);
        enabled = config.getBoolean("enable", false);
        // When the feature is disabled the method returns before touching the range lists, so
        // earlier lists stay as they were.
        if (!enabled)
            return;
        maxLevels = config.getInt("noOfLevels", 20000);
        noOfLevelsToPreload = config.getInt("noOfLevelsToPreload", 10);
        changeViewLevels = config.getInt("changeViewLevels", 50);

        bgRanges = LevelRangeAssetValue.loadAssetValues(config, "bg");
        tableThemeRanges = LevelRangeAssetValue.loadAssetValues(config, "tableTheme");
        foodRanges = LevelRangeAssetValue.loadAssetValues(config, "foods");
        tableFormationRanges = LevelRangeAssetValue.loadAssetValues(config, "tableFormation");
        musicRanges = LevelRangeAssetValue.loadAssetValues(config, "music");
        JsonValue customerData = config.get("customer");
        // Customer counts are read before buildAssetPaths, which numbers customer bundles from
        // them.
        defaultCustomerCount = customerData.get("defaultCustomers").asInt();
        totalCustomers = customerData.get("totalCustomers").asInt();
        customerRanges = LevelRangeAssetValue.loadAssetValues(config, "customer");
        miscRanges = LevelRangeAssetValue.loadAssetValues(config, "misc");

        specialCustomerAttrSets = new DictionaryKeyValue();

        JsonValue.JsonIterator setIt = config.get("specialCustomer").iterator();
        JsonValue setJV = null;
        while (setIt.hasNext()) {
            setJV = setIt.next();
            // Only children whose names contain set become attribute sets, which are looked up
            // later by a range's setToUse.
            if (setJV.name.contains("set")) {
                specialCustomerAttrSets.put(setJV.name, new SpecialCustomerAttrSet(setJV));
            }
        }
        specialCustomerRanges = LevelRangeAssetValue.loadAssetValues(config, "specialCustomer");

        parseCustomerAttributes(config.get("customerAttributes"));
        // Asset offsets are assigned once all ranges are loaded, because the path getters rely on
        // assetStartOffset. Customer ranges get none, since collectCustomerNames numbers customers
        // itself.
        assignRangeIndexes(bgRanges);
        assignRangeIndexes(tableThemeRanges);
        assignRangeIndexes(tableFormationRanges);
        assignRangeIndexes(foodRanges);
        assignRangeIndexes(musicRanges);
        customerScales = loadCustomerScales();
        // The bundle list is built here only when debug logging is off and it has not been built
        // since the last reset; unloadTask is replaced only in this branch.
        if (!assetPathsBuilt && !Game.isDebugLogging) {
            assetPathString = buildAssetPaths();
            assetPathsBuilt = true;
            unloadTask = new Runnable() {
                @Override
                public void run() {
                    if (!Game.isDebugLogging) {
                        AssetsBundleManager.mergeBundleList(getAssetPathString());
                    }
                }
            };
        }
    }

    /**
     * Both maps are replaced even when the JSON node is absent, so lookups find empty maps rather
     * than earlier data.
     */
    public static void parseCustomerAttributes(JsonValue customerAttrJV) {
        customerAttributesByLevel = new DictionaryKeyValue();
        levelAttributesByLevel = new DictionaryKeyValue();
        if (customerAttrJV == null) {
            return;
        }
        JsonValue.JsonIterator it = customerAttrJV.iterator();
        JsonValue levelData = null;
        int levelNum = 0;
        JsonValue levelSpecificCustAttr = null;
        ArrayList custAttrArr;
        JsonValue.JsonIterator psuedoIterator = null;
        DictionaryKeyValue levelAttr = null;
        while (it.hasNext()) {
            levelData = it.next();
            // Child names such as level12 give the level key 12.
            levelNum = Integer.parseInt(levelData.name.replace("level", "").trim());
            custAttrArr = new ArrayList();
            psuedoIterator = levelData.iterator();
            levelAttr = new DictionaryKeyValue();
            while (psuedoIterator.hasNext()) {
                levelSpecificCustAttr = psuedoIterator.next();
                // Children whose names contain customer become LevelRangeCustAttr entries; every
                // other key is stored as a per-level string attribute.
                if (levelSpecificCustAttr.name.contains("customer")) {
                    custAttrArr.add(new LevelRangeCustAttr(levelSpecificCustAttr));
                } else {
                    levelAttr.put(levelSpecificCustAttr.name, levelSpecificCustAttr.asString());
                }
            }
            levelAttributesByLevel.put(levelNum, levelAttr);
            customerAttributesByLevel.put(levelNum, custAttrArr);
        }
    }
}
