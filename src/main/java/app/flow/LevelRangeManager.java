/*
 * Maps level numbers to the backgrounds, table themes, food sets, formations, music and customers
 * used on each level, driven by a JSON config read from remote config or from a bundled file.
 * load() fills the static range lists and maps, then assignIndexRanges gives each set its item
 * indices; the path getters rely on both. Getters resolve a level to a set through
 * LevelRangeAsset.findEntry and pick an item by dividing the level's offset in the set by the
 * range interval. The preload collectors gather asset folders for a window of levels around the
 * current one, and reset() clears most of the loaded state.
 */
package app.flow;

import app.orders.FoodMatchManager;
import collections.ConcurrentObjectMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import containers.LinkedObjectMap;
import containers.ObjectIterator;
import containers.ObjectList;
import containers.ObjectMap;

import tutorial.LevelObjectives;

import java.util.Arrays;

public abstract class LevelRangeManager {

    /**
     * Levels after the current one whose assets are preloaded; load() overwrites it with a value
     * that depends on GameConfig.iapUser.
     */
    public static int levelsToPreload = 10;
    /**
     * Levels before the current one that stay inside the preload window.
     */
    public static int prevLevelsToKeep = 10;
    public static int maxLevels;
    public static int changeViewLevels = 50;

    /**
     * Each range list holds LevelRangeAsset entries in config order; findRangeForLevel returns the
     * first entry whose span contains the level.
     */
    public static ObjectList bgRanges;
    public static ObjectList tableThemeRanges;
    public static ObjectList foodRanges;
    public static ObjectList formationRanges;
    public static ObjectList musicRanges;
    public static ObjectList customerRanges;
    public static ObjectList miscRanges;
    public static ObjectList specialCustomerRanges;
    /**
     * Keyed by the specialCustomer node names that contain "set"; getSpecialCustomer matches a
     * range's setName against these keys.
     */
    public static ObjectMap<String, GameObject> specialCustomers;
    /**
     * enabled mirrors the config's enable flag; loaded stops load() from rebuilding the asset
     * summary until reset() or loadEnabledFlag() clears it.
     */
    public static boolean enabled;
    public static boolean loaded;

    /**
     * Customers numbered 1 to defaultCustomerCount get no server path; higher numbers up to
     * totalCustomers are listed under levelRangeServerAssets/customers.
     */
    public static int defaultCustomerCount;
    public static int totalCustomers;
    /**
     * Created once the summary is built; when run, it passes assetSummary to AssetBundleManager
     * unless server assets are disabled.
     */
    public static Runnable reloadAction;
    public static String assetSummary;

    /**
     * Keyed by level number: customerAttributesByLevel holds a CustomerConfig list,
     * customerAttributeValuesByLevel the level's other attributes as name to string.
     */
    public static ObjectMap customerAttributesByLevel;
    public static ObjectMap customerAttributeValuesByLevel;
    public static ObjectMap customerScales;

    public static String getAssetSummary() {
        return assetSummary;
    }


    /**
     * Gives each set an inclusive startIndex..endIndex and a levelSpan. A set with an explicit
     * indexRange uses it as is; otherwise indices continue a running counter, so itemCounts 3 then
     * 4 give the first new setId 1..3 and the second 4..7. The counter and the per-setId cache
     * last for the whole list, so a setId seen again reuses its first indices; sets with
     * indexRange are never cached.
     */
    public static void assignIndexRanges(ObjectList rangeAssets) {
        ObjectMap assetSetIndices = new ObjectMap();
        int globalOldIndex = 0;
        for (int i = 0; i < rangeAssets.size(); i++) {
            LevelRangeAsset asset = (LevelRangeAsset) rangeAssets.get(i);
            for (int j = 0; j < asset.sets.size(); j++) {
                LevelRangeSet set = (LevelRangeSet) asset.sets.get(j);
                Integer[] assetIndices = (Integer[]) assetSetIndices.get(set.setId);
                if (assetIndices == null) {
                    if (set.indexRange != null) {
                        set.startIndex = set.indexRange[0] ;
                        set.endIndex = set.indexRange[1] ;
                    }  else {
                        set.startIndex = globalOldIndex + 1;
                        set.endIndex = globalOldIndex + set.itemCount;
                        assetSetIndices.put(set.setId, new Integer[]{set.startIndex, set.endIndex});
                        globalOldIndex += set.itemCount;
                    }
                }
                else {
                    set.startIndex = assetIndices[0];
                    set.endIndex = assetIndices[1];
                }
                // Levels the set covers: the name count (or itemCount) times the interval, e.g. 5
                // names at interval 2 span 10 levels.
                set.levelSpan = (set.names != null ? set.names.length : set.itemCount) * asset.interval;
            }
        }
    }

    /**
     * Reads only the enable flag; clearing loaded makes the next load() rebuild the asset summary.
     */
    public static void loadEnabledFlag() {
        String configString = RemoteConfigManager.getString("levelRangeAssets");
        // The remote string is the config object itself, while the bundled file wraps it under a
        // levelRangeAssets key; an empty or missing remote string falls back to the bundled file.
        JsonValue root = !GameConfig.remoteConfigDisabled && configString != null && !configString.equals("") ? new JsonReader().parse(configString) :
                new JsonReader().parse(AssetBundleManager.instance.resolveAssetFile("jsonFiles/levelRangeAssets.json")).get("levelRangeAssets");
        enabled = root.getBoolean("enable", false);
        loaded = false;
    }

    // Comma-separated asset paths, ordered by the level from which each is needed.
    public static String buildAssetListString() {
        // Level number to the asset paths first needed at that level.
        ObjectMap<Integer, ObjectList<String>> levelAssetsMap = new ObjectMap();

        // Sets are laid out back to back from fromLevel: each set is keyed at the level where it
        // starts, and the next starts after its span, e.g. fromLevel 1, interval 3 and itemCount 4
        // put the next set at level 13. Bundled sets still advance the level but add no path.
        for (int i = 0; i < bgRanges.size(); i++) {
            LevelRangeAsset rangeAsset = (LevelRangeAsset) bgRanges.get(i);
            int prevSetLevelIndex = rangeAsset.fromLevel;
            for (int k = 0; k < rangeAsset.sets.size(); k++) {
                LevelRangeSet set = (LevelRangeSet) rangeAsset.sets.get(k);
                if (!set.bundled) {
                    String assetPath = set.getBasePath() + "/bg/set" + set.setId;
                    ObjectList<String> assets = levelAssetsMap.get(prevSetLevelIndex);
                    if (assets == null) {
                        assets = new ObjectList<>();
                        levelAssetsMap.put(prevSetLevelIndex, assets);
                    }
                    assets.add(assetPath);
                }
                prevSetLevelIndex += (set.names != null ? set.names.length : set.itemCount) * rangeAsset.interval;

            }
        }

        // Same walk as for backgrounds, here under the music folder; the three loops below repeat
        // it for table themes, foods and formations.
        for (int i = 0; i < musicRanges.size(); i++) {
            LevelRangeAsset rangeAsset = (LevelRangeAsset) musicRanges.get(i);
            int prevSetLevelIndex = rangeAsset.fromLevel;
            for (int k = 0; k < rangeAsset.sets.size(); k++) {
                LevelRangeSet set = (LevelRangeSet) rangeAsset.sets.get(k);
                if (!set.bundled) {
                    String assetPath = set.getBasePath() + "/music/set" + set.setId;
                    ObjectList<String> assets = levelAssetsMap.get(prevSetLevelIndex);
                    if (assets == null) {
                        assets = new ObjectList<>();
                        levelAssetsMap.put(prevSetLevelIndex, assets);
                    }
                    assets.add(assetPath);
                }
                prevSetLevelIndex += (set.names != null ? set.names.length : set.itemCount) * rangeAsset.interval;

            }
        }

        for (int i = 0; i < tableThemeRanges.size(); i++) {
            LevelRangeAsset rangeAsset = (LevelRangeAsset) tableThemeRanges.get(i);
            int prevSetLevelIndex = rangeAsset.fromLevel;
            for (int k = 0; k < rangeAsset.sets.size(); k++) {
                LevelRangeSet set = (LevelRangeSet) rangeAsset.sets.get(k);
                if (!set.bundled) {
                    String assetPath = set.getBasePath() + "/tableTheme/set" + set.setId;
                    ObjectList<String> assets = levelAssetsMap.get(prevSetLevelIndex);
                    if (assets == null) {
                        assets = new ObjectList<>();
                        levelAssetsMap.put(prevSetLevelIndex, assets);
                    }
                    assets.add(assetPath);
                }
                prevSetLevelIndex += (set.names != null ? set.names.length : set.itemCount) * rangeAsset.interval;

            }
        }

        for (int i = 0; i < foodRanges.size(); i++) {
            LevelRangeAsset rangeAsset = (LevelRangeAsset) foodRanges.get(i);
            int prevSetLevelIndex = rangeAsset.fromLevel;
            for (int k = 0; k < rangeAsset.sets.size(); k++) {
                LevelRangeSet set = (LevelRangeSet) rangeAsset.sets.get(k);
                if (!set.bundled) {
                    String assetPath = set.getBasePath() + "/foods/set" + set.setId;
                    ObjectList<String> assets = levelAssetsMap.get(prevSetLevelIndex);
                    if (assets == null) {
                        assets = new ObjectList<>();
                        levelAssetsMap.put(prevSetLevelIndex, assets);
                    }
                    assets.add(assetPath);
                }
                prevSetLevelIndex += (set.names != null ? set.names.length : set.itemCount) * rangeAsset.interval;
            }
        }

        for (int i = 0; i < formationRanges.size(); i++) {
            LevelRangeAsset rangeAsset = (LevelRangeAsset) formationRanges.get(i);
            int prevSetLevelIndex = rangeAsset.fromLevel;
            for (int k = 0; k < rangeAsset.sets.size(); k++) {
                LevelRangeSet set = (LevelRangeSet) rangeAsset.sets.get(k);
                if (!set.bundled) {
                    String assetPath = set.getBasePath() + "/formation/set" + set.setId;
                    ObjectList<String> assets = levelAssetsMap.get(prevSetLevelIndex);
                    if (assets == null) {
                        assets = new ObjectList<>();
                        levelAssetsMap.put(prevSetLevelIndex, assets);
                    }
                    assets.add(assetPath);
                }
                prevSetLevelIndex += (set.names != null ? set.names.length : set.itemCount) * rangeAsset.interval;
            }
        }

        // Customers past the defaults are added in blocks: every interval-th level inside a
        // customer range adds customersPerStep new numbers, continuing across ranges. E.g. 10
        // defaults, fromLevel 5, interval 5, two per step: level 5 gets customer11 and customer12,
        // level 10 gets 13 and 14.
        int defaultCustCount = defaultCustomerCount;
        int nextCustCount = defaultCustCount;
        int rangeStart = ((LevelRangeAsset) customerRanges.get(0)).fromLevel;
        boolean completed = false;
        for (int i = 0; i < customerRanges.size(); i++) {
            LevelRangeAsset rangeAsset = (LevelRangeAsset) customerRanges.get(i);
            for (int k = rangeAsset.fromLevel; k <= rangeAsset.toLevel; k += rangeAsset.interval) {
                for (int cust = 1; cust <= rangeAsset.customersPerStep; cust++) {
                    int customerNumber = nextCustCount + cust;
                    String path = "levelRangeServerAssets/customers/customer" + customerNumber;
                    ObjectList<String> assets = levelAssetsMap.get(k);
                    if (assets == null) {
                        assets = new ObjectList<>();
                        levelAssetsMap.put(k, assets);
                    }
                    assets.add(path);
                    // Reaching totalCustomers ends all three loops through the chained breaks, so
                    // no number beyond it is listed.
                    if (customerNumber == totalCustomers) {
                        completed = true;
                        break;
                    }
                }
                nextCustCount = nextCustCount + rangeAsset.customersPerStep;
                if (completed) break;
            }
            if (completed) break;
        }

        // Both calls return the map that is used from here on, so entries they add are sorted
        // along with the others.
        levelAssetsMap = LevelObjectives.addWaveEventAnims(levelAssetsMap);
        levelAssetsMap = FoodMatchManager.appendLockedAssets(levelAssetsMap);

        // Sorting the Integer keys puts the buckets in ascending level order; paths within a
        // bucket keep the order they were added.
        Object[] sortedLevels = levelAssetsMap.keys();
        Arrays.sort(sortedLevels);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sortedLevels.length; i++) {
            ObjectList<String> assets = levelAssetsMap.get((Integer) sortedLevels[i]);
            for (int k = 0; k < assets.size(); k++) {
                sb.append(assets.get(k));
                sb.append(",");
            }
        }
        // Drops the comma left after the last path.
        if (sb.charAt(sb.length() - 1) == ',') sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Linear scan with inclusive bounds; the first matching range wins, and null means no range
     * covers the level.
     */
    public static LevelRangeAsset findRangeForLevel(int level, ObjectList ranges) {
        for (int i = 0; i < ranges.size(); i++) {
            LevelRangeAsset asset = (LevelRangeAsset) ranges.get(i);
            if (level >= asset.fromLevel && level <= asset.toLevel) {
                return asset;
            }
        }
        return null;
    }

    /**
     * Starts from every key containing levelRangeServerAssets, then removes any key that appears
     * in the preload list for the current window.
     */
    public static ObjectList filterServerAssets(ConcurrentObjectMap allAssets) {
        ObjectList assetsToLoad = new ObjectList();
        Object[] keys = allAssets.keys();

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (key.contains("levelRangeServerAssets")) {
                assetsToLoad.add(key);
            }
        }

        ObjectList loadedAssets = collectPreloadAssets(levelsToPreload);

        for (int i = 0; i < assetsToLoad.size(); i++) {
            String path = (String) assetsToLoad.get(i);
            if (loadedAssets.contains(path)) {
                // Stepping i back after removeIndex keeps the element that shifted into slot i
                // from being skipped.
                assetsToLoad.removeIndex(i);
                i--;
            }
        }

        return assetsToLoad;
    }


    /**
     * Gathers the same per-level folders as collectPreloadAssets, but for the current level alone
     * and without restaurant items.
     */
    public static ObjectList collectCurrentAssets() {
        // Used as a set keyed by path: the value 1 is only a placeholder, so a path added twice is
        // stored once.
        ObjectMap<String, Integer> currentAssets = new LinkedObjectMap();
        int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();

        String[] tableThemePaths = getTableThemePaths(currentLevel);
        currentAssets.put(tableThemePaths[0], 1);

        String[] bgInfo = getBgPaths(currentLevel);
        // Index 1 is the set folder rather than the single background, so the whole set is kept.
        currentAssets.put(bgInfo[1], 1);

        String[] foodSetUniqueId = getFoodSetInfo(currentLevel);
        currentAssets.put(foodSetUniqueId[0], 1);

        String[] foodPaths = getFormationPaths(currentLevel);
        // Formation paths under Images/GameObjects, which getFormationPaths returns on special
        // wave levels, are skipped.
        if (!foodPaths[0].contains("Images/GameObjects"))
            currentAssets.put(foodPaths[0], 1);

        ObjectList customerNames = getCustomerNames(currentLevel);
        for (int i = 0; i < customerNames.size(); i++) {
            String customerName = (String) customerNames.get(i);
            int customerNumber = Integer.parseInt(customerName.replace("customer", ""));
            // Default-numbered customers get no server path, so only higher numbers are added.
            if (customerNumber > defaultCustomerCount)
                currentAssets.put("levelRangeServerAssets/customers/customer" + customerNumber, 1);
        }

        String[] musicPaths = getMusicPaths(currentLevel);
        currentAssets.put(musicPaths[1], 1);

        if (LevelObjectives.isSpecialWaveLevel(currentLevel)) {
            String cannonAnim = LevelObjectives.getWaveAnimPath(currentLevel);
            if (!cannonAnim.contains("Images/GameObjects"))
                currentAssets.put(cannonAnim, 1);
        }

        ObjectList assets = new ObjectList();
        ObjectIterator<String> itr = currentAssets.keyIterator();
        while (itr.hasNext()) {
            String key = itr.next();
            // Paths containing levelRangeAssets are dropped, and each kept path has its slashes
            // replaced by underscores.
            if (key.contains("levelRangeAssets"))
                continue;
            assets.add(key.replace("/", "_"));
        }

        return assets;
    }


    public static ObjectList getCustomerNames(int currentLevel) {
        return getCustomerNamesForLevel(currentLevel, null);
    }

    /**
     * Returns ten customer names for the level, or customer1 to customerN for the N defaults when
     * no customer range covers it. Names start at the number reached by the level's step and wrap
     * modulo totalCustomers.
     */
    public static ObjectList getCustomerNamesForLevel(int currentLevel, ObjectList toUnload) {
        LevelRangeAsset rangeAsset = findRangeForLevel(currentLevel, customerRanges);
        if (rangeAsset == null) {
            ObjectList customerNames = new ObjectList();
            for (int i = 0; i < defaultCustomerCount; i++) {
                customerNames.add("customer" + (i + 1));
            }
            return customerNames;

        } else {
            ObjectList customerNames = new ObjectList();
            int startCustomer = 1;

            // startCustomer grows by the customers of each earlier range until the range holding
            // the level is found.
            for (int i = 0; i < customerRanges.size(); i++) {
                LevelRangeAsset asset = (LevelRangeAsset) customerRanges.get(i);
                int fromLevel = asset.fromLevel;
                int toLevel = asset.toLevel;
                if (currentLevel >= fromLevel && currentLevel <= toLevel) {
                    // E.g. startCustomer 1, fromLevel 5, interval 5, customersPerStep 2, level 12:
                    // (7 / 5 + 1) * 2 = 4, so endCustomer is 5 and customer5 to customer14 are
                    // returned, wrapping back to customer1 past totalCustomers.
                    int endCustomer = startCustomer + ((currentLevel - fromLevel) / asset.interval + 1) * asset.customersPerStep;
                    for (int k = endCustomer; k < endCustomer + 10; k++) {
                        customerNames.add("customer" + ((k - 1) % totalCustomers + 1));
                    }


                    if (toUnload != null) {
                        int offsetInRange = (currentLevel - asset.fromLevel) % asset.interval;
                        // On the first two levels of a step, the last customersPerStep names of
                        // the list are added to toUnload; with interval 1 this holds on every
                        // level.
                        if (offsetInRange == 0 || offsetInRange == 1) {
                            for (int k = 0; k < asset.customersPerStep; k++) {
                                toUnload.add((String) customerNames.get(customerNames.size() - k - 1));
                            }
                        }
                        toUnload.compact();
                    }

                    break;
                } else {
                    // Integer division drops a partial final step, e.g. a 7-level range at
                    // interval 5 counts one step.
                    startCustomer += ((toLevel - fromLevel + 1) / asset.interval) * asset.customersPerStep;
                }
            }
            return customerNames;
        }
    }



    /**
     * Builds a map with containerFoods and a one-element interval list, plus chefFoods for named
     * sets whose entry has a non-empty part after '|'.
     */
    public static ObjectMap getFoodContainerInfo(int currentLevel, ObjectList foodList) {
        int[] levelHolder = {currentLevel};
        // The level goes in a one-element array so findEntry can write back an adjusted level,
        // which is used from here on.
        LevelRangeSet currentSet = LevelRangeAsset.findEntry(levelHolder, foodRanges);
        currentLevel = levelHolder[0];

        ObjectMap foodInfo = new ObjectMap();

        if (currentSet.names == null) {
            ObjectList containerFoods;
            int prevSetLevels = currentLevel - currentSet.getStartLevel();
            // Unnamed sets take four consecutive foods per step, wrapping around foodList: with 6
            // foods, step 2 starts at index 8 and picks 2, 3, 4 and 5. An empty foodList makes the
            // modulo throw.
            int nextFoodIndex = (prevSetLevels / currentSet.parent.interval) * 4;
            int container1FoodIndex = nextFoodIndex % foodList.size();
            int container2FoodIndex = (nextFoodIndex + 1) % foodList.size();
            int container3FoodIndex = (nextFoodIndex + 2) % foodList.size();
            int container4FoodIndex = (nextFoodIndex + 3) % foodList.size();


            containerFoods = new ObjectList();
            containerFoods.add(foodList.get(container1FoodIndex));
            containerFoods.add(foodList.get(container2FoodIndex));
            containerFoods.add(foodList.get(container3FoodIndex));
            containerFoods.add(foodList.get(container4FoodIndex));
            foodInfo.put("containerFoods", containerFoods);

            ObjectList intervals = new ObjectList();
            intervals.add(currentSet.parent.interval + "");
            foodInfo.put("interval", intervals);

        } else {
            int prevSetLevels = currentLevel - currentSet.getStartLevel();
            int nextFoodIndex = prevSetLevels / currentSet.parent.interval;
            // A named entry looks like "a,b,c|x,y": items before '|' go to the containers and
            // those after it to the chef; empty items from doubled commas are skipped.
            String[] foodStr = currentSet.names[nextFoodIndex % currentSet.names.length].split("\\|");
            String[] containerFoodStr = foodStr[0].split(",");

            ObjectList containerFoods = new ObjectList();
            for (int i = 0; i < containerFoodStr.length; i++) {
                if (!containerFoodStr[i].equals(""))
                    containerFoods.add(containerFoodStr[i]);
            }

            foodInfo.put("containerFoods", containerFoods);

            if (foodStr.length > 1) {
                String[] chefFoodStr = foodStr[1].split(",");
                ObjectList chefFoods = new ObjectList();
                for (int i = 0; i < chefFoodStr.length; i++) {
                    if (!chefFoodStr[i].equals(""))
                        chefFoods.add(chefFoodStr[i]);
                }

                // chefFoods is left out rather than empty when no chef item remains.
                if (chefFoods.size() > 0)
                    foodInfo.put("chefFoods", chefFoods);
            }

            ObjectList intervals = new ObjectList();
            intervals.add(currentSet.parent.interval + "");
            foodInfo.put("interval", intervals);

        }

        return foodInfo;
    }

    /**
     * Returns the food set folder and whether the set uses named entries, as "true" or "false".
     */
    public static String[] getFoodSetInfo(int currentLevel) {
        LevelRangeSet currentSet = LevelRangeAsset.findEntry(new int[]{currentLevel}, foodRanges);
        return new String[] {
                currentSet.getBasePath() + "/foods/set" + currentSet.setId,
                currentSet.names != null ? "true" : "false"
        };
    }

    /**
     * Index 0 is the level's background and index 1 the set folder. Unnamed sets number
     * backgrounds from startIndex, e.g. startIndex 4, interval 2 and a level 5 levels into the set
     * give bg6.
     */
    public static String[] getBgPaths(int currentLevel) {
        int[] levelHolder = {currentLevel};
        LevelRangeSet currentSet = LevelRangeAsset.findEntry(levelHolder, bgRanges);
        currentLevel = levelHolder[0];
        String[] bgPath = new String[2];

        if (currentSet.names == null) {
            int prevSetLevels = currentLevel - currentSet.getStartLevel();
            // currentLevel is reused from here as the step index within the set.
            currentLevel = (prevSetLevels / currentSet.parent.interval);
            bgPath[0] = currentSet.getBasePath() + "/bg/set" + currentSet.setId + "/bg" + (currentSet.startIndex + currentLevel);
            bgPath[1] = currentSet.getBasePath() + "/bg/set" + currentSet.setId;
        } else {

            int prevSetLevels = currentLevel - currentSet.getStartLevel();
            int nextBgIndex = prevSetLevels / currentSet.parent.interval;
            // Named sets cycle through their names, so a set that outlasts its list starts again
            // at the first name.
            String bgName = currentSet.names[nextBgIndex % currentSet.names.length];
            bgPath[0] = currentSet.getBasePath() + "/bg/set" + currentSet.setId + "/" + bgName;
            bgPath[1] = currentSet.getBasePath() + "/bg/set" + currentSet.setId;
        }


        return bgPath;
    }

    public static LevelRangeAsset findMiscRange(int currentLevel) {
        return findRangeForLevel(currentLevel, miscRanges);

    }

    /**
     * Same layout as getBgPaths: index 0 is levelMusicN.ogg for unnamed sets or the cycled name
     * plus .ogg, index 1 the set folder.
     */
    public static String[] getMusicPaths(int currentLevel) {
        int[] levelHolder = {currentLevel};
        LevelRangeSet currentSet = LevelRangeAsset.findEntry(levelHolder, musicRanges);
        currentLevel = levelHolder[0];
        String[] musicPath = new String[2];
        if (currentSet.names == null) {
            int prevSetLevels = currentLevel - currentSet.getStartLevel();
            int nextIndex = prevSetLevels / currentSet.parent.interval;
            musicPath[0] = currentSet.getBasePath() + "/music/set" + currentSet.setId + "/levelMusic" + (currentSet.startIndex + nextIndex) + ".ogg";
            musicPath[1] = currentSet.getBasePath() + "/music/set" + currentSet.setId;

        } else {

            int prevSetLevels = currentLevel - currentSet.getStartLevel();
            int nextIndex = prevSetLevels / currentSet.parent.interval;
            String musicName = currentSet.names[nextIndex % currentSet.names.length];
            musicPath[0] = currentSet.getBasePath() + "/music/set" + currentSet.setId + "/" + musicName + ".ogg";
            musicPath[1] = currentSet.getBasePath() + "/music/set" + currentSet.setId;
        }

        return musicPath;
    }


    /**
     * Returns a no-op task when server assets are disabled. Otherwise the asset list is computed
     * now, at creation, and the task only asks AssetBundleManager to preload each name when run.
     */
    public static Runnable createPreloadTask(int levelsAhead) {
        if (GameConfig.serverAssetsDisabled) {
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }


        ObjectList assets = collectPreloadAssets(levelsAhead);

        return new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < assets.size(); i++) {
                    AssetBundleManager.instance.tryPreload((String) assets.get(i), true, false);
                }
            }
        };
    }

    /**
     * Walks levels from current minus prevLevelsToKeep to current plus levelsAhead inclusive,
     * skipping levels below 1; e.g. current 3 with 10 behind and 10 ahead covers levels 1 to 13.
     * Restaurant items are appended after the level assets.
     */
    public static ObjectList collectPreloadAssets(int levelsAhead) {
        ObjectMap<String, Integer> preloadAssets = new LinkedObjectMap();
        int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();

        for (int i = currentLevel - prevLevelsToKeep; i <= currentLevel + levelsAhead; i++) {
            int level = i;
            if (level <= 0) continue;

            String[] tableThemePaths = getTableThemePaths(level);
            preloadAssets.put(tableThemePaths[0], 1);

            String[] bgInfo = getBgPaths(level);
            preloadAssets.put(bgInfo[1], 1);

            String[] foodSetUniqueId = getFoodSetInfo(level);
            preloadAssets.put(foodSetUniqueId[0], 1);

            String[] foodPaths = getFormationPaths(level);
            if (!foodPaths[0].contains("Images/GameObjects"))
                preloadAssets.put(foodPaths[0], 1);

            ObjectList customerNames = getCustomerNames(level);
            for (int j = 0; j < customerNames.size(); j++) {
                String customerName = (String) customerNames.get(j);
                int customerNumber = Integer.parseInt(customerName.replace("customer", ""));
                if (customerNumber > defaultCustomerCount)
                    preloadAssets.put("levelRangeServerAssets/customers/customer" + customerNumber, 1);
            }

            String[] musicPaths = getMusicPaths(level);
            preloadAssets.put(musicPaths[1], 1);

            if (LevelObjectives.isSpecialWaveLevel(level)) {
                String cannonAnim = LevelObjectives.getWaveAnimPath(level);
                if (!cannonAnim.contains("Images/GameObjects"))
                    preloadAssets.put(cannonAnim, 1);
            }


        }

        ObjectList assets = new ObjectList();
        ObjectIterator<String> itr = preloadAssets.keyIterator();
        while (itr.hasNext()) {
            String key = itr.next();
            if (key.contains("levelRangeAssets"))
                continue;
            assets.add(key.replace("/", "_"));
        }

        ObjectList restaurantItems = FoodMatchManager.loadRestaurantList();
        if (restaurantItems.size() > 0) assets.addAll(restaurantItems);

        return assets;
    }

    /**
     * Null when no specialCustomer range covers the level, and also when the range's setName has
     * no entry in specialCustomers.
     */
    public static GameObject getSpecialCustomer(int currentLevel) {
        LevelRangeAsset rangeAsset = findRangeForLevel(currentLevel, specialCustomerRanges);
        if(rangeAsset == null) return null;

        return specialCustomers.get(rangeAsset.setName);
    }

    /**
     * Index 0 is the formation set folder, or the fixed skeleton path on special wave levels;
     * index 1 is the formation index or name. The special-wave check uses the requested level,
     * while the index uses the level findEntry wrote back.
     */
    public static String[] getFormationPaths(int currentLevel) {
        int[] levelHolder = {currentLevel};
        LevelRangeSet currentSet = LevelRangeAsset.findEntry(levelHolder, formationRanges);
        int level = levelHolder[0];

        String[] paths = new String[2];
        if (currentSet.names == null) {
            int prevSetLevels = level - currentSet.getStartLevel();
            int nextIndex = prevSetLevels / currentSet.parent.interval;
            paths[0] = currentSet.getBasePath() + "/formation/set" + currentSet.setId;
            if(LevelObjectives.isSpecialWaveLevel(currentLevel))
                paths[0] = "Images/GameObjects/SL_tableFormation_skeleton";
            paths[1] = (nextIndex + currentSet.startIndex) + "";
        } else {
            int prevSetLevels = level - currentSet.getStartLevel();
            int nextBgIndex = prevSetLevels / currentSet.parent.interval;
            String bgName = currentSet.names[nextBgIndex % currentSet.names.length];
            paths[0] = currentSet.getBasePath() + "/formation/set" + currentSet.setId;
            if(LevelObjectives.isSpecialWaveLevel(currentLevel))
                paths[0] = "Images/GameObjects/SL_tableFormation_skeleton";
            paths[1] = bgName + "";
        }

        return paths;

    }

    /**
     * Returns the table theme set folder and either startIndex plus the step or the cycled name,
     * both as strings.
     */
    public static String[] getTableThemePaths(int currentLevel) {
        int[] levelHolder = {currentLevel};
        LevelRangeSet currentSet = LevelRangeAsset.findEntry(levelHolder, tableThemeRanges);
        currentLevel = levelHolder[0];

        if (currentSet.names == null) {

            int prevSetLevels = currentLevel - currentSet.getStartLevel();

            int nextIndex = prevSetLevels / currentSet.parent.interval;

            return new String[]{currentSet.getBasePath() + "/tableTheme/set" + currentSet.setId, (currentSet.startIndex + nextIndex) + ""};
        } else {

            int prevSetLevels = currentLevel - currentSet.getStartLevel();

            int nextBgIndex = (prevSetLevels) / currentSet.parent.interval;
            String bgName = currentSet.names[nextBgIndex % currentSet.names.length];
            return new String[]{currentSet.getBasePath() + "/tableTheme/set" + currentSet.setId, bgName + ""};
        }

    }



    /**
     * A failed config read is logged and treated as absent, so the bundled JSON is used. When
     * enable is false nothing else is loaded and earlier values stay in place.
     */
    public static void load(boolean loadFromRemote) {
        String configString;

        try {
            if (loadFromRemote)
                configString = RemoteConfigManager.getString("levelRangeAssets");
            else
                configString = GameConfig.getRemoteString("levelRangeAssets");

        } catch (Exception e) {
            e.printStackTrace();
            configString = null;
        }

        JsonValue root = !GameConfig.remoteConfigDisabled && configString != null && !configString.equals("") ? new JsonReader().parse(configString) :
                new JsonReader().parse(AssetBundleManager.instance.resolveAssetFile("jsonFiles/levelRangeAssets.json")).get("levelRangeAssets");
        enabled = root.getBoolean("enable", false);
        if (!enabled)
            return;

        // Defaults are 20000 levels, and 50 ahead and 50 behind for IAP users or 10 and 10 for
        // others.
        maxLevels = root.getInt("noOfLevels", 20000);
        if (GameConfig.iapUser) {
            levelsToPreload = root.getInt("noOfLevelsToPreload_iap", 50);
            prevLevelsToKeep = root.getInt("noOfPrevLevelsToKeep_iap", 50);
        } else {
            levelsToPreload = root.getInt("noOfLevelsToPreload", 10);
            prevLevelsToKeep = root.getInt("noOfPrevLevelsToKeep", 10);
        }
        changeViewLevels = root.getInt("changeViewLevels", 50);

        bgRanges = LevelRangeAsset.loadAll(root, "bg");
        tableThemeRanges = LevelRangeAsset.loadAll(root, "tableTheme");
        foodRanges = LevelRangeAsset.loadAll(root, "foods");
        formationRanges = LevelRangeAsset.loadAll(root, "tableFormation");
        musicRanges = LevelRangeAsset.loadAll(root, "music");
        JsonValue customers = root.get("customer");
        // Both keys must exist under customer: a missing one makes get() return null and asInt()
        // throw.
        defaultCustomerCount = customers.get("defaultCustomers").asInt();
        totalCustomers = customers.get("totalCustomers").asInt();
        customerRanges = LevelRangeAsset.loadAll(root, "customer");
        miscRanges = LevelRangeAsset.loadAll(root, "misc");


        // Only children whose name contains "set" become special customers; the specialCustomer
        // node must exist, or iterator() is called on null.
        specialCustomers = new ObjectMap<>();
        JsonValue specialCustomersVal = root.get("specialCustomer");

        JsonValue.JsonIterator specialCustomerIterator = specialCustomersVal.iterator();
        while (specialCustomerIterator.hasNext()) {
            JsonValue customerVal = specialCustomerIterator.next();
            if(customerVal.name.contains("set")) {
                GameObject gameObject = new GameObject(customerVal);
                specialCustomers.put(customerVal.name, gameObject);
            }
        }

        specialCustomerRanges = LevelRangeAsset.loadAll(root, "specialCustomer");

        JsonValue customerCust = root.get("customerAttributes");

        loadCustomerAttributes(customerCust);
        // Index assignment must run before any path getter, since those read startIndex from each
        // set.
        assignIndexRanges(bgRanges);
        assignIndexRanges(tableThemeRanges);
        assignIndexRanges(formationRanges);
        assignIndexRanges(foodRanges);
        assignIndexRanges(musicRanges);
        customerScales = loadCustomerScales();

        // buildAssetListString needs the ranges and indices set above; the summary and reload task
        // are built only while loaded is false.
        if (!loaded && !GameConfig.serverAssetsDisabled) {
            assetSummary = buildAssetListString();
            loaded = true;
            reloadAction = new Runnable() {
                @Override
                public void run() {
                    if (!GameConfig.serverAssetsDisabled)
                        AssetBundleManager.instance.updateBundleNames(getAssetSummary());

                }
            };

        }
    }

    /**
     * Maps each entry's name to its asString() value. Uses the same remote-or-bundled choice as load().
     */
    public static ObjectMap loadCustomerScales() {
        String configString;
        try {
            configString = GameConfig.getRemoteString("customerScales");
        } catch (Exception e) {
            e.printStackTrace();
            configString = null;
        }

        JsonValue root = !GameConfig.remoteConfigDisabled && configString != null && !configString.equals("") ?  new JsonReader().parse(configString) :
                new JsonReader().parse(AssetBundleManager.instance.resolveAssetFile("levelRangeAssets/customerScales.json")).get("customerScales");

        ObjectMap customerScales = new ObjectMap();

        JsonValue.JsonIterator iterator = root.iterator();
        while (iterator.hasNext()) {
            JsonValue customerVal = iterator.next();
            String scaleName = customerVal.asString();
            customerScales.put(customerVal.name, scaleName);
        }

        return customerScales;
    }

    /**
     * Expects children named levelN; within each, nodes whose name contains "customer" become
     * CustomerConfig entries and every other child is kept as name to string. Both maps are
     * replaced before the null check, so a missing node leaves them empty.
     */
    public static void loadCustomerAttributes(JsonValue root) {
        customerAttributesByLevel = new  ObjectMap();
        customerAttributeValuesByLevel = new ObjectMap();
        if (root == null) return;

        JsonValue.JsonIterator levelIterator = root.iterator();
        while (levelIterator.hasNext()) {
            JsonValue level = levelIterator.next();
            int levelNumber = Integer.parseInt(level.name.replace("level", "").trim()) ;
            ObjectList<CustomerConfig> customerConfigs = new ObjectList<>();
            JsonValue.JsonIterator attributeIterator = level.iterator();

            ObjectMap attributeValues = new ObjectMap();

            while (attributeIterator.hasNext()) {
                JsonValue attributeNode = attributeIterator.next();
                if (attributeNode.name.contains("customer")) {
                    CustomerConfig customerConfig = new CustomerConfig(attributeNode);
                    customerConfigs.add(customerConfig);
                } else attributeValues.put(attributeNode.name, attributeNode.asString());
            }
            customerAttributeValuesByLevel.put(levelNumber,attributeValues);
            customerAttributesByLevel.put(levelNumber, customerConfigs);
        }

    }

    /**
     * Customer counts, attribute maps, scales and the preload settings are left as they are.
     */
    public static void reset() {
        enabled = false;
        reloadAction = null;
        assetSummary = null;

        bgRanges = null;
        tableThemeRanges = null;
        foodRanges = null;
        formationRanges = null;
        musicRanges = null;
        loaded = false;
        customerRanges = null;
        miscRanges = null;
        specialCustomers = null;
        specialCustomerRanges = null;
    }
}
