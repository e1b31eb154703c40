/*
 * Holds the game's level catalogue and progress as static state. Levels come either from
 * jsonFiles/levelInfo.json, which loadLevelInfo reads into levelList, allLevelList and the
 * levelsByName and levelsById maps, or, when LevelRangeManager is enabled, are built on the fly
 * from an index with the price goal and tutorial idle time of the matching range. currentLevel is
 * set by the select methods and drives getNextLevel, unlockNextLevel and runPendingTask. Unlock
 * progress and the latest cleared level are kept in Storage. loadStory can extend the list from a
 * story JSON and queue a bundle-chain task that runPendingTask runs once.
 */
package com.taltavik.newgameproject;

import app.bundles.AssetBundleManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.ShuffleBag;
import debug.DebugLog2;
import app.flow.LevelRangeManager;
import tutorial.FoodCatalog;
import utils.KeyValueMap;
import utils.ObjectIterator;
import utils.ObjectList;
import utils.Storage;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Comparator;

public abstract class LevelManager {

    /**
     * In range mode the level is built fresh on each call with a 1-based name, so index 4 becomes
     * "LEVEL 5" and takes the misc range of level 5. The frozen flag blocks only selection from
     * the loaded list.
     */
    public static void selectLevel(int selectedLevelIndex) {
        if (LevelRangeManager.enabled) {
            LevelData levelData = new LevelData(selectedLevelIndex);
            levelData.displayName = "LEVEL " + (selectedLevelIndex + 1);

            levelData.setPriceGoalPercent(LevelRangeManager.findMiscRange((selectedLevelIndex + 1)).priceGoalPercent);
            levelData.tutorialIdleTime = LevelRangeManager.findMiscRange((selectedLevelIndex + 1)).tutorialIdleTime;
            setCurrentLevel(levelData);
            return;
        }
        if (isLevelListFrozen) {
            return;
        }

        for (int i = 0; i < levelList.size(); i++) {
            LevelData lv = (LevelData) levelList.get(i);
            if (selectedLevelIndex == lv.getLevelIndex()) {
                setCurrentLevel(lv);
                return;
            }
        }
        DebugLog2.error("Level not found in list: " + selectedLevelIndex);
    }

    /**
     * Finds the first loaded level whose index text equals mission and whose group equals area,
     * then selects it by index. In range mode this builds a new level object instead of using the
     * listed one.
     */
    public static void selectLevelByMission(String area, String mission) {

        for (int i = 0; i < levelList.size(); i++) {
            LevelData lv = (LevelData) levelList.get(i);
            if (mission.equals(lv.getIndexText()) && area.equals(lv.getGroup())) {
                selectLevel(lv.getLevelIndex());
                return;
            }
        }
        DebugLog2.error("Level not found in list: " + area + "mission " + mission);
    }

    public static LevelData getCurrentLevel() {
        return currentLevel;
    }

    static public String currentMapName = null;

    public static String getCurrentMapName() {
        if (currentMapName == null) {
            return "NA";
        } else {
            return currentMapName;
        }
    }

    public static int getMaxSelectableLevel() {
        if (LevelRangeManager.enabled) {
            // Caps selection by progress. In range mode the cap is the last range index; otherwise
            // it is one past the last listed level's index. Example: last index 29 and
            // lastLevelUnlocked 12 give 12. In list mode levelList must not be empty, because
            // count()-1 is read directly.
            return Math.min(LevelRangeManager.maxLevels - 1, lastLevelUnlocked);
        }
        return Math.min(((LevelData) levelList.get(levelList.count() - 1)).getLevelIndex() + 1, lastLevelUnlocked);
    }


    public static int getLatestClearedLevel() {
        return latestClearedLevel;
    }

    public static LevelData getLevelByIndex(int index) {
        if (LevelRangeManager.enabled) {
            // build the level on the fly
            if (currentLevel != null && currentLevel.getLevelIndex() == index) {
                return currentLevel;
            }
            int selectedLevelIndex = index;
            LevelData levelData = new LevelData(selectedLevelIndex);
            levelData.displayName = "LEVEL " + (selectedLevelIndex + 1);
            levelData.setPriceGoalPercent(LevelRangeManager.findMiscRange((selectedLevelIndex + 1)).priceGoalPercent);
            levelData.tutorialIdleTime = LevelRangeManager.findMiscRange((selectedLevelIndex + 1)).tutorialIdleTime;
            return levelData;
        }

        // Searches by stored index, not by position, and returns null when nothing matches.
        for (int i = 0; i < levelList.size(); i++) {
            LevelData lv = (LevelData) levelList.get(i);
            if (index == lv.getLevelIndex()) {
                return lv;
            }
        }
        return null;
    }


    /**
     * Looks up levelsById, which loadLevelInfo and loadStory fill; the result is null when the key
     * is absent.
     */
    public static LevelData getLevelByKey(int key) {
         LevelData d = (LevelData) levelsById.get(key);
         if (d != null)
             return d;
        return null;
    }


    /**
     * Example: world 1, group 2 and index text "05" give "maps/episode1/area02/mission05". The
     * "area0" prefix is fixed text, so a group of 12 yields "area012".
     */
    public static String getMapPath(LevelData level) {
        return "maps/episode" + level.getWorldId() + "/area0" + level.getGroup() + "/mission" + level.getIndexText();
    }

    /**
     * Returns null when the map has not been created yet or the name is unknown.
     */
    public static LevelData getLevelByName(String levelName) {
        if (levelsByName != null) {
            LevelData d = (LevelData) levelsByName.get(levelName);
            if (d != null)
                return d;
        }
        return null;
    }

    public static int lastLevelUnlocked;
    public static boolean isLevelStarted = false;
    public static LevelData currentLevel = null;
    public static ShuffleBag levelPager = null;
    public static int levelCounter = 0;
    public static int episodeNumber = 0;
    public static int levelIndexOffset = 0;
    public static KeyValueMap levelMap = new KeyValueMap();

    /**
     * Builds the pool of random level indices used by startBonusMission and runPendingBundles. The
     * lower bound is at least 10, both bounds are clamped to the loaded list size, and an inverted
     * range falls back to 10 through the list size. Each 1-based number i is stored as index i-1,
     * so min 10 and max 12 give {9, 10, 11}. levelList must be loaded before this runs.
     */
    public static void setLevelRange(int min, int max) {

        if (min < 10) {
            min = 10;
        }

        if (max < min) {
            max = levelList.size();
            min = 10;
        }
        if (min >= levelList.size()) {
            min = levelList.size() - 1;
        }
        if (max > levelList.size()) {
            max = levelList.size();
        }

        int sz = max - min + 1;
        Integer[] selectors = new Integer[sz];
        for (int i = min; i <= max; i++) {
            selectors[i - min] = i - 1;
        }
        levelIndexSelector = new ShuffleBag(selectors);
        // levelIndices keeps the same array, so runPendingBundles walks exactly the indices the
        // selector draws from.
        levelIndices = selectors;
    }

    public static void skipFrames(int n) {
        for (int i = 0; i < n; i++) {

        }
    }


    public static boolean isMode33() {
        return episodeNumber == 33;
    }

    public static boolean isMode11() {
        return episodeNumber == 11;
    }

    /**
     * Reloads the food catalogue, then the level list from levelInfo.json. The first child of the
     * "levelInfo" node holds the levels, and each level gets its position as its index.
     * levelsByName and levelsById are created only in reset, so reset must have run first. After
     * the list is built, unlock progress is read and GameHelper is initialized.
     */
    public static void loadLevelInfo() {


        boolean writeCleanedFile = writeCleanedLevelInfo;

        FoodCatalog.init();
        FoodCatalog.loadFoodFile();
        levelList = new ObjectList();
        allLevelList = new ObjectList();
        LoadTimer.miscLoadTimer.restart();
        JsonReader reader = new JsonReader();
        FileHandle r = Gdx.files.internal("jsonFiles/levelInfo.json");
        JsonValue levelInfoJsonValue = reader.parse(r);
        LoadTimer.miscLoadTimer.markStep("load levelInfo.json");
        levelInfoJsonValue = levelInfoJsonValue.get("levelInfo");
        // Optional debug output: a second parse of the same file, with six fields stripped from
        // each level, is pretty-printed to cleanedLevelInfo.txt in the working directory. Failures
        // are printed and loading continues.
        if (writeCleanedFile) {
            JsonValue jsonFile = reader.parse(Gdx.files.internal("jsonFiles/levelInfo.json")).get("levelInfo").child();
            // strip fields that the cleaned output does not need
            for (int zz = 0; zz < jsonFile.size; ++zz) {
                jsonFile.get(zz).remove("name");
                jsonFile.get(zz).remove("displayName");
                jsonFile.get(zz).remove("Mission");
                jsonFile.get(zz).remove("area");
                jsonFile.get(zz).remove("isBossLevel");
                jsonFile.get(zz).remove("shadowType");
            }

            try {
                //Write JSON file
                String filePath = System.getProperty("user.dir") + "\\cleanedLevelInfo.txt";
                File outputJSON = new File(filePath);
                Writer output = new FileWriter(outputJSON);
                String filteredJson = jsonFile.prettyPrint(JsonWriter.OutputType.json, 1);
                output.write(filteredJson);
                output.close();
            } catch (Exception e) {
                System.out.println("[ABM-E] An error occurred.");
                e.printStackTrace();
            }
        }
        // Only the first child is read as the level array.
        JsonValue levelsJsonValue = levelInfoJsonValue.get(0);
        int i = 0;
        int total = levelsJsonValue.size;

        for (JsonValue lv : levelsJsonValue) {
            // i counts the position, so level indices follow file order from 0. A repeated
            // jsonName or index overwrites the earlier map entry, while both levels stay in the
            // lists.
            LevelData level = LevelData.create(i, lv);
            levelList.add(level);
            allLevelList.add(level);
            levelsByName.put(level.jsonName, level);
            levelsById.put(level.getLevelIndex(), level);
            i++;
        }
        LoadTimer.miscLoadTimer.markStep("create levels from levelInfo.json");


        // Unlock progress is loaded only after the list exists.
        loadUnlockProgress();

        GameHelper.init();


        GameMathUtils.skipJson(levelInfoJsonValue);
    }


    public static void loadEmptyLevels() {
    }


    /**
     * Returns session state to a fresh start and recreates both lookup maps. latestClearedLevel,
     * levelIndexSelector, levelIndices and currentMapName keep their values.
     */
    public static void reset() {
        pendingBundleTask = null;
        levelList = new ObjectList();
        allLevelList = new ObjectList();
        isLevelListFrozen = false;
        levelPager = null;
        levelIndexOffset = 0;
        episodeNumber = 0;
        currentLevel = null;
        isLevelStarted = false;
        lastLevelUnlocked = 0;
        levelCounter = 0;
        currentMode = 0;
        levelsByName = new KeyValueMap();
        levelsById = new KeyValueMap();
    }


    public static ShuffleBag levelIndexSelector;

    /**
     * Draws an index from the pool built by setLevelRange and selects it, then flags the level and
     * renames it with its number. In list mode this changes the shared LevelData held in
     * levelList, so the flag and the name persist for later selections. setLevelRange must have
     * run first.
     */
    public static void startBonusMission() {
        int ival = (Integer) levelIndexSelector.next();
        selectLevel(ival);
        currentLevel.flagged = true;
        currentLevel.setDisplayName("Bonus Mission " + currentLevel.getLevelNumber());


    }

    public static void onLevelChanged(int index) {

    }


    /**
     * Sorts list.items in place by ascending level index and returns the same list, so the call
     * can be chained.
     */
    public static ObjectList sortLevelsByIndex(ObjectList list) {

        Collections.sort(list.items, new Comparator() {
            public int compare(Object item1, Object item2) {
                int l1 = ((LevelData) item1).getLevelIndex();
                int l2 = ((LevelData) item2).getLevelIndex();
                if (l1 > l2) {
                    return 1;
                }

                if (l1 < l2) {
                    return -1;
                }
                return 0;
            }
        });
        return list;
    }

    /**
     * Progress only moves forward: the next index is unlocked when it is not yet below
     * lastLevelUnlocked. Example: with lastLevelUnlocked 3, clearing index 2 sets it to 4, while
     * replaying index 0 leaves it at 3. In list mode the last listed level unlocks nothing, and
     * the next level is taken by position, so each level's position must equal its index.
     */
    public static void unlockNextLevel() {
        //check if level unlocked
        if (LevelRangeManager.enabled) {
            int nxtIndex = currentLevel.getLevelIndex() + 1;
            if (isLevelUnlocked(nxtIndex)) {
                unlockLevel(nxtIndex);
            }
            return;
        }
        if (currentLevel.getLevelIndex() + 1 >= levelList.size())
            return;
        LevelData nextLev = (LevelData) levelList.get(currentLevel.getLevelIndex() + 1);
        if (isLevelUnlocked(nextLev.getLevelIndex()))
            unlockLevel(nextLev.getLevelIndex());
    }

    /**
     * Saved as a string under lastLevelUnlocked_NEW, the same key that loadUnlockProgress reads.
     */
    public static void unlockLevel(int index) {
        lastLevelUnlocked = index + 1;
        Storage.putString("lastLevelUnlocked_NEW", "" + (lastLevelUnlocked));
    }

    /**
     * True when levelIndex is at or beyond lastLevelUnlocked; unlockNextLevel uses this to decide
     * whether to advance.
     */
    public static boolean isLevelUnlocked(int levelIndex) {
        return levelIndex >= lastLevelUnlocked;
    }

    /**
     * With no saved value, progress starts at 1 and is written back at once. The "---" sentinel
     * marks a missing cleared-level entry, which is then seeded as lastLevelUnlocked - 1, for
     * example 0 on a first run. A stored value that is not a number makes parseInt throw.
     */
    public static void loadUnlockProgress() {
        lastLevelUnlocked = Integer.parseInt(Storage.getString("lastLevelUnlocked_NEW", "1"));
        Storage.putString("lastLevelUnlocked_NEW", "" + (lastLevelUnlocked));

        String val = Storage.getString("latestLevelClearedStorage", "---");

        if (val.equals("---")) {
            Storage.putString("latestLevelClearedStorage", "" + (lastLevelUnlocked - 1));
            latestClearedLevel = lastLevelUnlocked - 1;
        } else {
            latestClearedLevel = Integer.parseInt(val);
        }
    }

    /**
     * Keeps only the highest index seen, and returns true only when it raised the saved value.
     */
    public static boolean saveLatestCleared(int index) {
        if (index > latestClearedLevel) {
            latestClearedLevel = index;
            Storage.putString("latestLevelClearedStorage", "" + (index));
            return true;
        }
        return false;
    }

    public static int latestClearedLevel;

    /**
     * While set, selectLevel ignores the loaded list and getNextLevel returns null.
     */
    public static boolean isLevelListFrozen = false;
    public static boolean writeCleanedLevelInfo;

    /**
     * loadStory may replace levelList with an extended list, while allLevelList keeps only the
     * levels read from levelInfo.json.
     */
    public static ObjectList levelList;
    public static ObjectList allLevelList;

    public static int currentMode;
    public static KeyValueMap levelsByName;
    public static KeyValueMap levelsById;

    public static Integer[] levelIndices;

    /**
     * Merges story entries into the catalogue. An entry whose name matches a loaded level updates
     * that level in place. Any other entry is created with the index taken from its name after the
     * first dash, so "x-12" gives 11. New levels are sorted and appended only where no level with
     * that index exists. If the combined list has consecutive indices, it replaces levelList and a
     * bundle task is queued for runPendingTask. Otherwise, and also when no new level is found, a
     * bundle-name update covering all folders is posted to run on the render thread.
     */
    public static void loadStory(JsonValue ss) {
        if (ss == null)
            return;

        ObjectList newLevels = new ObjectList();
        JsonValue jsonData = ss.get("story");
        for (JsonValue lv : jsonData) {
            LevelData l = getLevelByName(lv.name);
            if (l != null) {
                LevelData.populate(lv, l);
                continue;
            }
            String[] t = lv.name.split("-");
            int k = Integer.parseInt(t[1]) - 1;
            LevelData level = LevelData.create(k, lv);
            newLevels.add(level);
        }
        sortLevelsByIndex(newLevels);
        if (newLevels.size() > 0) {

            ObjectList l = new ObjectList();
            l.addAll(levelList);
            int t = -1;
            for (int i = 0; i < newLevels.size(); i++) {
                LevelData o = (LevelData) newLevels.get(i);
                LevelData k = (LevelData) getLevelByKey(o.getLevelIndex());
                if (k == null) {
                    l.add(o);
                }

            }

            // the merged list must hold consecutive level indices
            boolean doNotHalt = true;
            // Example: indices 0, 1, 2, 4 stop at 4 and leave levelList unchanged. The existing
            // list must already be in index order for this check to pass.
            for (int i = 0; i < l.size(); i++) {
                if (t == -1) t = ((LevelData) l.get(i)).getLevelIndex();
                else {
                    int k = ((LevelData) l.get(i)).getLevelIndex() - t;
                    if (k != 1) {
                        doNotHalt = false;
                        break;
                    } else {
                        t = ((LevelData) l.get(i)).getLevelIndex();
                    }
                }
            }
            if (doNotHalt) {
                levelList = l;
                // Registering every level again also adds the new ones, so getLevelByName and
                // getLevelByKey find them afterwards.
                for (int i = 0; i < levelList.size(); i++) {
                    LevelData lv = (LevelData) levelList.get(i);
                    levelsByName.put(lv.jsonName, lv);
                    levelsById.put(lv.getLevelIndex(), lv);
                }

                // This work is deferred and runs once, from runPendingTask, not here.
                pendingBundleTask = new Runnable() {
                    public void run() {
                        if (GameConfig.serverAssetsDisabled)
                            return;

                        LoadTimer.tempLoadTimer.restart();
                        StringBuilder tempsbuff = new StringBuilder();
                        KeyValueMap serverSideGameObjectPaths = new KeyValueMap();
                        String cc;
                        // Levels below index 28 are skipped. Each remaining level adds its area
                        // path up to the last slash, and each world folder from GameObjectInfo is
                        // added once, which builds one comma-separated list.
                        for (int kx = 0; kx < levelList.size(); ++kx) {
                            LevelData levvel = (LevelData) levelList.get(kx);
                            if (levvel.getLevelIndex() < 28) {
                                continue;
                            }
                            String worldfolder = GameObjectInfo.getFolder(levvel.getLevelIndex());
                            if (worldfolder != null && !serverSideGameObjectPaths.containsKey(worldfolder)) {
                                tempsbuff.append(worldfolder);
                                tempsbuff.append(",");
                                // Each world folder maps to a chain name built from the index of
                                // the first level seen in that folder.
                                serverSideGameObjectPaths.put(worldfolder, "maps_episode1_area01_mission" + levvel.getLevelIndex());
                            }
                            cc = levvel.getAreaPath();
                            cc = cc.substring(0, cc.lastIndexOf("/"));
                            tempsbuff.append(cc);
                            tempsbuff.append(",");
                        }

                        LoadTimer.tempLoadTimer.markStep("serverSideGameObjectPaths.put");

                        long time = System.currentTimeMillis();
                        AssetBundleManager.updateBundleNames(tempsbuff.toString());
                        LoadTimer.tempLoadTimer.markStep("addToNonDefaultListFromMapInfoBulk.put");

                        time = System.currentTimeMillis();
                        AssetBundleManager.buildChains("serverAssets");
                        LoadTimer.tempLoadTimer.markStep("makeChain");
                        // After buildChains, each world folder's bundle is placed first in the
                        // chain of its mapped name. Example: folder "a/b" turns an existing chain
                        // [x, y] into ["a_b.zip", x, y]; a name with no chain is left alone.
                        ObjectIterator itr = serverSideGameObjectPaths.keys();
                        String file;
                        while (itr.hasNext()) {
                            file = (String) itr.next();
                            cc = (String) serverSideGameObjectPaths.get(file);
                            cc += ".zip";
                            String[] arr = AssetBundleManager.getChain(cc);
                            if (arr != null) {
                                String[] arr2 = new String[arr.length + 1];
                                System.arraycopy(arr, 0, arr2, 1, arr.length);
                                arr2[0] = file.replace("/", "_") + ".zip";
                                AssetBundleManager.putChain(cc, arr2);
                            }
                        }

                        LoadTimer.tempLoadTimer.markStep("setChainingBundles");
                    }
                };
            } else {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        String allFolders = GameObjectInfo.getAllFolders();
                        if (GameConfig.serverAssetsDisabled || allFolders == null)
                            return;
                        AssetBundleManager.updateBundleNames(allFolders);
                    }
                });
            }
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                String allFolders = GameObjectInfo.getAllFolders();
                if (GameConfig.serverAssetsDisabled || allFolders == null)
                    return;
                AssetBundleManager.updateBundleNames(allFolders);
            }
        });
    }

    /**
     * Resets each level in the random pool from setLevelRange. Nothing happens before that pool
     * exists, and indices with no level are skipped.
     */
    public static void runPendingBundles() {
        if (levelIndices == null)
            return;
        LevelData lvv;
        for (int i = 0; i < levelIndices.length; i++) {
            lvv = getLevelByIndex(levelIndices[i]);
            if (lvv != null)
                lvv.reset();
        }
    }


    public static Runnable pendingBundleTask = null;

    /**
     * Runs only once the current level number is above 10. It then drops the task and
     * levelInfoJson, so later calls do nothing until loadStory queues another task. currentLevel
     * must be set.
     */
    public static void runPendingTask() {
        if (getCurrentLevel().getLevelNumber() > 10) {
            if (pendingBundleTask != null)
                pendingBundleTask.run();
            pendingBundleTask = null;
            levelInfoJson = null;
        }
    }

    public static JsonValue levelInfoJson = null;

    static public void setGameMode(int mode) {
        currentMode = mode;
    }

    static public void setCurrentLevel(LevelData levelData) {
        currentLevel = levelData;
    }

    /**
     * Mode 1 loads levels from JSON, mode 2 loads none, and any other mode keeps the current list.
     * setLevelRange comes last because it clamps against the size of the list just loaded.
     */
    public static void startGameMode(int mode) {

        setGameMode(mode);
        switch (mode) {
            case 1: {
                loadLevelInfo();
                break;
            }
            case 2: {
                loadEmptyLevels();
                break;
            }
            default: {
                break;
            }
        }

        isLevelStarted = true;
        isLevelListFrozen = false;
        LevelManager.setLevelRange(GameConfig.defaultMinRandomLevel, GameConfig.defaultMaxRandomLevel);
    }

    /**
     * In range mode the next level is built from the current level number n, with index n and the
     * name "LEVEL n+1"; number 5 gives index 5 and "LEVEL 6". In list mode the position after the
     * last level wraps to the first, and a current level not found in the list also yields the
     * first.
     */
    public static LevelData getNextLevel() {
        if (isLevelListFrozen) return null;
        if (LevelRangeManager.enabled) {
            int selectedLevelIndex = currentLevel.getLevelNumber();
            selectedLevelIndex++;
            LevelData levelData = new LevelData(selectedLevelIndex - 1);
            levelData.displayName = "LEVEL " + (selectedLevelIndex);

            levelData.setPriceGoalPercent(LevelRangeManager.findMiscRange((selectedLevelIndex)).priceGoalPercent);
            levelData.tutorialIdleTime = LevelRangeManager.findMiscRange((selectedLevelIndex)).tutorialIdleTime;
            return levelData;

        }
        int index = levelList.indexOf(currentLevel);
        if (index == -1) {
            return (LevelData) levelList.first();
        } else {
            if (index == (levelList.size() - 1)) {
                return (LevelData) levelList.first();
            } else {
                return (LevelData) levelList.get(index + 1);
            }

        }
    }

    static public int getLevelCount() {
        if (LevelRangeManager.enabled) {
            return LevelRangeManager.maxLevels;
        }
        return levelList.size();
    }

    /**
     * When both config flags match, the result points to testmap/test.map beside the folder that
     * holds the code source location, with backslashes turned into slashes. If the URI conversion
     * fails, the normal mission path is used.
     */
    static public String getMissionFilePath(LevelData level) {
        if (!GameConfig.showStartupLogs && GameConfig.adShownPending) {
            String path = "";
            try {
                path = new File(LevelManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                int index = path.lastIndexOf("\\");
                path = path.substring(0, index);
                path = path + "\\testmap\\test.map";

                return path.replace("\\", "/");
            } catch (URISyntaxException e) {
                if (GameConfig.printStackTraceEnabled) {
                    e.printStackTrace();
                }
            }
        }
        // Example: a map path ending in "mission05" yields ".../mission05/mission05.map".
        return getMapPath(level) + "/mission" + level.getIndexText() + ".map";
    }

    /**
     * Any exception, including one from a missing current level, sets the name to "NA". A null
     * area path leaves the previous name in place.
     */
    static public void loadCurrentMapName() {
        try {
            if (getCurrentLevel().getAreaPath() != null)
            {
                currentMapName = AssetBundleManager.getChecksum(getCurrentLevel().getAreaPath());
            }
        } catch (Exception e) {
            currentMapName = "NA";
            e.printStackTrace();
        }
    }
}
