/*
 * Keeps the level catalogue and the player's progress as static state. loadLevelInfo parses the
 * bundled level JSON into the levels and allLevels lists plus the name and index lookup maps, then
 * reads unlock and cleared progress from Storage; reset must run first because only it creates the
 * two maps. loadStoryLevels merges story entries into that catalogue and, when it adds levels,
 * prepares a deferred bundle-chaining task that runPendingLoad executes once the current level
 * number passes 10. When LevelRangeAssets.enabled is set, selection and lookup build Level objects
 * on demand from range settings instead of reading the list.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.cafe.CafeJsonInfo;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

import java.io.File;
import java.io.FileWriter;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Collections;
import java.util.Comparator;

public class LevelInfo {

    /**
     * Built by loadStoryLevels when it adds levels, and run or dropped by runPendingLoad; reset
     * clears it.
     */
    public static Runnable pendingLoadRunnable;
    public static String bundleName;
    /**
     * Star counts keyed by 1-based level number (index + 1), filled by loadLevelStars and
     * saveLevelStars; reset leaves it untouched.
     */
    public static DictionaryKeyValue levelStars = new DictionaryKeyValue();

    public static boolean loaded;
    public static JsonValue storyJson;

    /**
     * When true, loadLevelInfo also writes a copy of the first level array, with its name, display
     * and area keys removed, to cleanedLevelInfo.txt in the working directory.
     */
    public static boolean debugCleanLevelInfo = false;
    // Currently selected level.
    public static Level currentLevel;

    /**
     * Highest level unlocked to enter.
     */
    public static int lastUnlockedLevel;

    /**
     * Highest level completed. Saved.
     */
    public static int latestLevelCleared;

    /**
     * Stores one more than the given index as the new unlock value; passing 4 stores and saves 5
     * under lastLevelUnlocked_NEW, the key loadProgress reads back.
     */
    public static void saveLastUnlockedLevel(int lastUnlockedLevel) {

        LevelInfo.lastUnlockedLevel = lastUnlockedLevel + 1;
        Storage.saveString("lastLevelUnlocked_NEW", "" + LevelInfo.lastUnlockedLevel);
    }

    /**
     * Set false by initialize and reset; while true, selectLevel leaves currentLevel unchanged and
     * getNextLevel returns null.
     */
    public static boolean levelListUnavailable;


    /**
     * Sets currentLevel for a 0-based index. In range mode a new Level is built whose name and
     * misc settings use the 1-based number, so index 4 gives LEVEL 5 and the range for 5.
     * Otherwise the list is scanned for a matching getIndex rather than list position, and an
     * unknown index is reported through GameError.showError with currentLevel left as it was.
     */
    public static void selectLevel(int levelIndex) {

        if (LevelRangeAssets.enabled) {

            Level newLevel = new Level(levelIndex);
            newLevel.levelName = "LEVEL " + (levelIndex + 1);
            newLevel.setPriceGoalPercent(LevelRangeAssets.findMiscRange(levelIndex + 1).priceGoalPercent);
            newLevel.tutorialIdleTime = LevelRangeAssets.findMiscRange(levelIndex + 1).tutorialIdleTime;
            currentLevel = newLevel;

            return;
        }
        if (levelListUnavailable) {
            return;
        }
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);
            if (levelIndex == level.getIndex()) {
                LevelInfo.setCurrentLevel(level);

                return;
            }
        }
        GameError.showError("Level not found in list: " + levelIndex);
    }


    /**
     * Matches both strings exactly against a level's display number and level group, then goes
     * through selectLevel with that level's index, so range mode still builds a fresh Level; no
     * match is reported through GameError.
     */
    public static void selectLevelByAreaMission(String area, String mission) {


        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);
            if (mission.equals(level.getDisplayNumber())  && area.equals(level.getLevelGroup())) {
                selectLevel(level.getIndex());
                return;
            }
        }
        GameError.showError("Level not found in list: "+area+"mission "+ mission);

    }

    /**
     * Reads the saved best stars for levels 1 to NumberOfWorlds, using 0 for any key never saved.
     */
    public static void loadLevelStars(int NumberOfWorlds) {
        for (int i = 0; i < NumberOfWorlds; i++) {
            levelStars.put(i + 1, Integer.parseInt(Storage.getString("LevelStarInfo_Level" + (i + 1), "0")));
        }
    }

    /**
     * Needs setLevelRange to have created bonusPool; the acquired index is selected, flagged for
     * reset and renamed with its level number.
     */
    public static void selectBonusLevel() {
        selectLevel((int) bonusPool.acquire());
        LevelInfo.getCurrentLevel().needsReset = true;

        LevelInfo.getCurrentLevel().setLevelName("Bonus Mission " + LevelInfo.getCurrentLevel().getLevelNumber());
    }

    /**
     * Always records the latest result under LevelStarInfo_LevelCurrent<n>, where n is index + 1.
     * The best key LevelStarInfo_Level<n> is rewritten only when its stored value is not greater
     * than the new one: stored 3 and earned 2 keeps 3, stored 2 and earned 3 saves 3, and equal
     * values are saved again.
     */
    public static void saveLevelStars(int starsEarned) {

        levelStars.put(currentLevel.getIndex() + 1, starsEarned);

        Storage.saveString("LevelStarInfo_LevelCurrent" + (currentLevel.getIndex() + 1), "" + levelStars.get(currentLevel.getIndex() + 1));

        // check if hi-score here. else don't save.

        if (Storage.getString("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "0") != null && Integer.parseInt(Storage.getString("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "0")) > (int) levelStars.get(currentLevel.getIndex() + 1))
            ;
        else
            Storage.saveString("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "" + levelStars.get(currentLevel.getIndex() + 1));
    }


    /**
     * Food data is initialised first. Each entry of the first array under levelInfo is passed a
     * running index from 0 in file order, then progress is read from Storage and GameHelper is
     * initialised.
     */
    public static void loadLevelInfo() {

        CafeJsonInfo.init();
        CafeJsonInfo.loadFoodData();

        levels = new ArrayList();
        allLevels = new ArrayList();

        LoadingTimeTracker.miscLoadTimer.resetTimestamp();
        JsonReader jsonReader = new JsonReader();
        JsonValue root = jsonReader.parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
        LoadingTimeTracker.miscLoadTimer.logElapsed("load levelInfo.json");

        JsonValue levelArrays = root.get("levelInfo");

        // Parses the file a second time so removing keys cannot touch root; child() is the first
        // array under levelInfo, whose entries each lose six keys before being pretty-printed.
        if (debugCleanLevelInfo) {

            JsonValue stripped = jsonReader.parse(Gdx.files.internal("jsonFiles/levelInfo.json")).get("levelInfo").child();
            for (int i = 0; i < stripped.size; i++) {
                stripped.get(i).remove("name");
                stripped.get(i).remove("displayName");
                stripped.get(i).remove("Mission");
                stripped.get(i).remove("area");
                stripped.get(i).remove("isBossLevel");
                stripped.get(i).remove("shadowType");
            }

            // A write failure is only printed; loading continues as normal.
            try {

                String path = System.getProperty("user.dir") + "\\cleanedLevelInfo.txt";

                File file = new File(path);
                FileWriter fw = null;
                fw = new FileWriter(file);


                fw.write(stripped.prettyPrint(JsonWriter.OutputType.json, 1));
                fw.close();
            } catch (Exception e) {
                System.out.println("[ABM-E] An error occurred.");
                e.printStackTrace();
            }
        }

        int levelIndex = 0;
        // Only the first array is read; any later arrays under levelInfo produce no levels.
        JsonValue levelArray = levelArrays.get(0);

        int length = levelArray.size;

        for (JsonValue levelJSON : levelArray) {
            Level newLevel = Level.create(levelIndex, levelJSON);
            levels.add(newLevel);
            allLevels.add(newLevel);

            // A later entry with the same jsonName or index replaces the earlier one in the maps,
            // while both lists keep every entry.
            levelsByName.put(newLevel.jsonName, newLevel);
            levelsById.put(newLevel.getIndex(), newLevel);

            levelIndex++;
        }
        LoadingTimeTracker.miscLoadTimer.logElapsed("create levels from levelInfo.json");

        loadProgress();

        GameHelper.init();

        Utility.skipJsonValue(levelArrays);
    }

    public static void loadPlaceholder() {
    }

    /**
     * Reads lastLevelUnlocked_NEW, defaulting to 1, and writes it straight back so the key exists
     * from then on.
     */
    public static void loadProgress() {

        lastUnlockedLevel = Integer.parseInt(Storage.getString("lastLevelUnlocked_NEW", "1"));
        Storage.saveString("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);

        String levelCleared = Storage.getString("latestLevelClearedStorage", "---");

        // The --- default marks a first run: cleared is derived as unlocked - 1, so a fresh save
        // with unlock 1 stores and uses 0.
        if (levelCleared.equals("---")) {
            /** has not played game before */
            Storage.saveString("latestLevelClearedStorage", "" + (lastUnlockedLevel - 1));
            latestLevelCleared = (lastUnlockedLevel - 1);
        } else {
            latestLevelCleared = Integer.parseInt(levelCleared);
        }
    }

    public static ArrayList levels; // List of levels sorted by index of level, not by order of selection.
    /**
     * Filled alongside levels in loadLevelInfo, but loadStoryLevels never extends it; only levels
     * is replaced there.
     */
    public static ArrayList allLevels;

    /**
     * Both maps are created only by reset; loadLevelInfo and loadStoryLevels put into them, and
     * getLevelByName tolerates a null name map.
     */
    public static DictionaryKeyValue levelsByName;
    public static DictionaryKeyValue levelsById;

    /**
     * If the level exists, the new part for the level gets over written in it rather then the entire level.
     */
    public static void loadStoryLevels(JsonValue json) {
        // A null tree leaves the catalogue and pendingLoadRunnable untouched.
        if (json == null) return;

        ArrayList newLevels = new ArrayList();

        // Each story entry is matched by name: a known level is updated in place, otherwise the
        // second '-'-separated part of the name is read as a 1-based number, so a name like
        // area-12 becomes index 11, and a name without '-' throws.
        for (JsonValue levelJson : json.get("story")) {
            Level level = LevelInfo.getLevelByName(levelJson.name);
            if (level != null) {
                Level.populate(levelJson, level);
            } else {
                String levelNo = levelJson.name.split("-")[1];
                level = Level.create(Integer.parseInt(levelNo) - 1, levelJson);
                newLevels.add(level);
            }

        }
        // Sorting puts the new levels in ascending index order, so the contiguity check below sees
        // them after the existing ones.
        LevelInfo.sortLevelsById(newLevels);

        if (newLevels.size() > 0) {

            ArrayList updatedLevelsList = new ArrayList();

            //checking - if there are any missing levels from new to old list.
            updatedLevelsList.addAllList(levels);
            // New levels whose index already exists in levelsById are skipped, keeping the
            // existing object.
            for (int i = 0; i < newLevels.size(); i++) {
                Level newLevel = (Level) newLevels.get(i);
                if (getLevelById(newLevel.getIndex()) == null) {
                    updatedLevelsList.add(newLevel);
                }
            }
            // Checks that indices rise by exactly 1 through the combined list. With existing 0 to
            // 29 and new 30 and 32, the step from 30 to 32 fails, so a runnable that merges every
            // folder's bundle list is posted and the method returns, leaving levels and
            // pendingLoadRunnable as they were.
            int previousIndex = -1;
            for (int i = 0; i < updatedLevelsList.size(); i++) {
                if (previousIndex != -1) {
                    if (((Level) updatedLevelsList.get(i)).getIndex() - previousIndex != 1) {
                        // Indices are not contiguous; fall back to loading every folder.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                String allFolders = GameObjectInfo.getAllFolders();
                                if (!Game.isDebugLogging && allFolders != null) {
                                    AssetsBundleManager.mergeBundleList(allFolders);
                                }
                            }
                        });
                        return;
                    }
                }
                previousIndex = ((Level) updatedLevelsList.get(i)).getIndex();
            }
            // Only a contiguous list replaces levels; the maps are then refreshed for every entry,
            // not just the new ones.
            levels = updatedLevelsList;

            for (int i = 0; i < levels.size(); i++) {
                Level level = (Level) levels.get(i);
                levelsByName.put(level.jsonName, level);
                levelsById.put(level.getIndex(), level);
            }


            // Deferred until runPendingLoad and does nothing when Game.isDebugLogging is set; it
            // reads LevelInfo.levels at run time, so it works on whatever list is current then.
            pendingLoadRunnable = new Runnable() {
                @Override
                public void run() {

                    StringBuilder gosToLoad = new StringBuilder();

                    if (Game.isDebugLogging) return;
                    LoadingTimeTracker.tempLoadTimer.resetTimestamp();
                    DictionaryKeyValue serverSideGameObjectPaths = new DictionaryKeyValue();
                    // For each level with index 28 or more, its game object folder is added once,
                    // deduplicated through serverSideGameObjectPaths, which keeps the mission
                    // bundle name of the first level using it. Its art folder, the art path up to
                    // the last '/', is added every time, and everything goes into one
                    // comma-terminated list for a single merge call.
                    for (int i = 0; i < LevelInfo.levels.size(); i++) {
                        Level level = (Level) LevelInfo.levels.get(i);
                        if (level.getIndex() < 28) continue;
                        String path = GameObjectInfo.getFolder(level.getIndex());
                        if (path != null && !serverSideGameObjectPaths.containsKey(path)) {
                            gosToLoad.append(path);
                            gosToLoad.append(",");

                            serverSideGameObjectPaths.put(path, "maps_episode1_area01_mission" + level.getIndex());
                        }
                        String mapPath = level.getArtPath();
                        gosToLoad.append(mapPath.substring(0, mapPath.lastIndexOf("/")));
                        gosToLoad.append(",");
                    }


                    LoadingTimeTracker.tempLoadTimer.logElapsed("serverSideGameObjectPaths.put");
                    long start = System.currentTimeMillis();
                    AssetsBundleManager.mergeBundleList(gosToLoad.toString());
                    LoadingTimeTracker.tempLoadTimer.logElapsed("addToNonDefaultListFromMapInfoBulk.put");
                    start = System.currentTimeMillis();

                    // After the chain map is built, each game object folder's bundle name ('/'
                    // replaced by '_', plus .zip) is put first in the chain of its mission bundle,
                    // so folder a/b goes in front of the existing chain of
                    // maps_episode1_area01_mission30.zip; a mission bundle with no chain is left
                    // alone.
                    AssetsBundleManager.buildChainMap("serverAssets");
                    LoadingTimeTracker.tempLoadTimer.logElapsed("makeChain");

                    for (Iterator iterator = serverSideGameObjectPaths.iterator2(); iterator.hasNext(); ) {

                        String key = (String) iterator.next();

                        String missionBundle = (String) serverSideGameObjectPaths.get(key) + ".zip";

                        String[] chainedBundles = AssetsBundleManager.getChainedBundles(missionBundle);
                        if (chainedBundles != null) {
                            String[] newChain = new String[chainedBundles.length + 1];
                            System.arraycopy(chainedBundles, 0, newChain, 1, chainedBundles.length);
                            newChain[0] = key.replace("/", "_") + ".zip";
                            AssetsBundleManager.setChainedBundles(missionBundle, newChain);
                        }
                    }
                    LoadingTimeTracker.tempLoadTimer.logElapsed("setChainingBundles");
                }
            };

        } else {
            // When the story adds no new levels, every folder's bundle list is merged on the
            // application thread instead.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    String allFolders = GameObjectInfo.getAllFolders();
                    if (!Game.isDebugLogging && allFolders != null) {
                        AssetsBundleManager.mergeBundleList(allFolders);
                    }
                }
            });
        }
    }

    /**
     * Resets each level in levelIndices that getLevel finds; in range mode getLevel returns a new
     * Level for any index other than the current one.
     */
    public static void preloadLevels(){
        if(levelIndices != null){
            for (int i = 0; i< levelIndices.length; i++){
                Level level = getLevel(levelIndices[i]);
                if(level != null) {
                    level.reset();
                }
            }
        }
    }

    /**
     * Sorts the given list of levels by level index, ascending.
     */
    public static ArrayList sortLevelsById(ArrayList rangeLevels) {

        // Sorts the list's backing items in place, so the returned list is the argument itself.
        Collections.sort(rangeLevels.items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                int id1 = ((Level) o1).getIndex();
                int id2 = ((Level) o2).getIndex();

                if (id1 > id2)
                    return 1;
                else if (id1 < id2)
                    return -1;
                else
                    return 0;
            }
        });
        return rangeLevels;
    }

    /**
     * Moves the saved unlock value only forward. With lastUnlockedLevel 3 and current index 2, the
     * next index 3 passes isLevelUnlocked (3 >= 3) and 4 is saved; from index 0 the next index 1
     * fails (1 < 3) and nothing changes. In list mode the next level is taken at list position
     * current index + 1, and nothing happens at the end of the list.
     */
    public static void unlockNextLevel() {

        if (LevelRangeAssets.enabled) {
            int levelNo = currentLevel.getIndex() + 1;
            if (isLevelUnlocked(levelNo)) {
                saveLastUnlockedLevel(levelNo);
                return;
            }
            return;
        }
        if (currentLevel.getIndex() + 1 >= levels.size()) {
            return;
        }
        Level nextLevel = (Level) levels.get(currentLevel.getIndex() + 1);
        if (isLevelUnlocked(nextLevel.getIndex())) {
            saveLastUnlockedLevel(nextLevel.getIndex());
        }
    }

    public static int levelCount;
    public static int bestCounter;
    public static NumberPool levelPool;
    public static int gameMode;
    public static int currentState;

    /**
     * Clears catalogue, selection and mode state and recreates the lookup maps; levelStars,
     * latestLevelCleared, storyJson, bundleName, bonusPool and levelIndices keep their values.
     */
    public static void reset() {

        pendingLoadRunnable = null;
        levels = new ArrayList();
        allLevels = new ArrayList();
        levelListUnavailable = false;
        levelPool = null;
        levelCount = 0;
        gameMode = 0;
        currentLevel = null;
        loaded = false;
        lastUnlockedLevel = 0;
        bestCounter = 0;
        currentState = 0;
        levelsByName = new DictionaryKeyValue();
        levelsById = new DictionaryKeyValue();

    }


    public static NumberPool bonusPool;
    public static Integer[] levelIndices;

    /**
     * Takes 1-based level numbers and produces 0-based indices. min is raised to at least 10; if
     * max < min the range becomes 10..size; min is capped at size-1 and max at size. With 50
     * levels, (12, 15) gives [11, 12, 13, 14] and (5, 3) gives indices 9..49.
     */
    public static void setLevelRange(int minLevel, int maxLevel) {

        int min = minLevel;
        int max = maxLevel;

        if (min < 10) {
            min = 10;
        }

        if (max < min) {
            max = levels.size();
            min = 10;
        } else {
            min = (min < 10) ? 10 : min;
        }

        // With fewer levels than min, both ends are clamped: with 8 levels, (1, 3) first becomes
        // min 10 and max 8, then min 7, giving indices 6 and 7.
        if (min >= levels.size()) {
            min = levels.size() - 1;
        }

        if (max > levels.size()) {
            max = levels.size();
        }

        Integer[] indices = new Integer[max - min + 1];
        for (int i = min; i <= max; i++) {
            indices[i - min] = i - 1;
        }

        // bonusPool hands out indices for selectBonusLevel, and levelIndices drives preloadLevels.
        bonusPool = new NumberPool(indices);
        levelIndices = indices;

    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    public static Level getCurrent() { return getCurrentLevel(); }
    public static Level getCurrentLevelInfo() { return getCurrentLevel(); }

    /**
     * Returns NA until updateBundleName has set a checksum.
     */
    public static String getBundleName() {
        return bundleName == null ? "NA" : bundleName;
    }

    /**
     * Caps the unlock value by the catalogue size: a last entry with index 49 gives 50, so with
     * lastUnlockedLevel 7 the result is 7. Range mode caps by maxLevels - 1 instead.
     */
    public static int getMaxSelectableLevel() {

        if (LevelRangeAssets.enabled) {
            return Math.min(LevelRangeAssets.maxLevels - 1, lastUnlockedLevel);
        }

        Level lastLevel = (Level) levels.get(levels.count() - 1);
        return Math.min(lastLevel.getIndex() + 1, lastUnlockedLevel);
    }

    public static int getLatestLevelCleared() {
        return latestLevelCleared;
    }

    /**
     * In range mode the current level is reused only when its index matches; any other index gets
     * a new Level that is not stored anywhere. In list mode the list is scanned by getIndex, and
     * null means no match.
     */
    public static Level getLevel(int index) {

        if (LevelRangeAssets.enabled) {

            if (currentLevel != null && currentLevel.getIndex() == index) {
                return currentLevel;
            }

            Level newLevel = new Level(index);
            newLevel.levelName = "LEVEL " + (index + 1);
            newLevel.setPriceGoalPercent(LevelRangeAssets.findMiscRange(index + 1).priceGoalPercent);
            newLevel.tutorialIdleTime = LevelRangeAssets.findMiscRange(index + 1).tutorialIdleTime;
            return newLevel;
        }


        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);
            if (index == level.getIndex()) {
                return level;
            }
        }
        return null;
    }

    /**
     * Map lookup by index; null when no level has it.
     */
    public static Level getLevelById(int id) {

        Level level = (Level) levelsById.get(id);

        if (level != null) return level;
        return null;
    }

    /**
     * area0 is a literal prefix, so group 2 gives area02 but group 12 gives area012; world 1,
     * group 2, mission 3 gives maps/episode1/area02/mission3.
     */
    public static String getLevelPath(Level level) {
        return "maps/episode" + level.getWorld() + "/area0" + level.getLevelGroup() + "/mission" + level.getDisplayNumber();
    }

    public static Level getLevelByName(String name) {
        Level level = null;
        if (levelsByName != null) {
            level = (Level) levelsByName.get(name);
            if (level != null) return level;
        }
        return null;
    }

    /**
     * Outside release builds while a level is in progress, the map is test.map in a testmap folder
     * beside the code source's parent directory, found by cutting at the last backslash, with
     * backslashes turned into '/'. A URISyntaxException falls back to the normal path, which
     * appends /mission<n>.map, as in .../mission3/mission3.map.
     */
    public static String getMapFilePath(Level level) {

        // Development builds load a test map located next to the running code source.
        if (!Game.isReleaseBuild && Game.isLevelInProgress) {

            try {
                CodeSource codeSource = LevelInfo.class.getProtectionDomain().getCodeSource();
                File jarFile = null;
                jarFile = new File(codeSource.getLocation().toURI());
                String jarDir = jarFile.getPath();
                String mapFile = jarDir.substring(0, jarDir.lastIndexOf("\\")) + "\\testmap\\test.map";

                return mapFile.replace("\\", "/");
            } catch (URISyntaxException e) {
                if (Game.isVerboseLogging)
                    e.printStackTrace();
            }
        }
        return getLevelPath(level) + "/mission" + level.getDisplayNumber() + ".map";
    }

    /**
     * Keys are the 1-based numbers used by loadLevelStars and saveLevelStars.
     */
    public static int getLevelStars(int level) {
        return (int) levelStars.get(level);
    }

    public static int getLevelCount() {
        if (LevelRangeAssets.enabled) {
            return LevelRangeAssets.maxLevels;
        }
        return levels.size();
    }

    /**
     * In range mode a new Level is built with the current level number as its index and is named
     * and configured for that number + 1. In list mode the level after the current one in list
     * order is returned; when the current level is last or not in the list, the last level is
     * returned, so the end of the list repeats.
     */
    public static Level getNextLevel() {
        if (levelListUnavailable) {
            return null;
        }

        if (LevelRangeAssets.enabled) {
            int levelNumber = currentLevel.getLevelNumber();
            int newLevelNumber = levelNumber + 1;
            Level newLevel = new Level(levelNumber);
            newLevel.levelName = "LEVEL " + (newLevelNumber);
            newLevel.setPriceGoalPercent(LevelRangeAssets.findMiscRange(newLevelNumber).priceGoalPercent);
            newLevel.tutorialIdleTime = LevelRangeAssets.findMiscRange(newLevelNumber).tutorialIdleTime;


            return newLevel;
        }

        int currentLevelIndex = levels.indexOf(currentLevel);
        Level nextLevel;
        if (currentLevelIndex == -1) {
            nextLevel = (Level) levels.peekLast();
        } else if (currentLevelIndex == levels.size() - 1) {
            nextLevel = (Level) levels.peekLast();
        } else {
            nextLevel = (Level) levels.get(currentLevelIndex + 1);
        }

        return nextLevel;
    }

    /**
     * A null art path leaves bundleName unchanged; any exception, including having no current
     * level, sets NA.
     */
    public static void updateBundleName() {
        try {
            if (getCurrentLevel().getArtPath() != null) {
                bundleName = AssetsBundleManager.getChecksum(getCurrentLevel().getArtPath());
            }
        } catch (Exception e) {
            bundleName = "NA";
            e.printStackTrace();
        }

    }

    /**
     * Mode 1 loads the JSON catalogue, mode 2 calls the empty placeholder loader and other modes
     * load nothing; the level range is then always built from Game's random-level bounds against
     * levels.size().
     */
    public static void initialize(int mode) {
        setGameMode(mode);

        switch (mode) {
            case 1:
                loadLevelInfo();
                break;

            case 2:
                loadPlaceholder();
                break;

            default:
                break;
        }
        loaded = true;

        LevelInfo.levelListUnavailable = false;


        setLevelRange(Game.minRandomLevel, Game.maxRandomLevel);

    }

    public static void setGameMode(int mode) {
        gameMode = mode;
    }

    public static boolean isState33() {
        return currentState == 33;
    }

    public static void setCurrentLevel(Level level) {
        currentLevel = level;
    }

    /**
     * True when the index is not below lastUnlockedLevel; unlockNextLevel relies on this so the
     * saved value only grows.
     */
    public static boolean isLevelUnlocked(int levelIndex) {
        return levelIndex >= lastUnlockedLevel;
    }

    public static boolean isState11() {
        return currentState == 11;
    }

    /**
     * Only raises the stored value; returns whether it was raised and saved.
     */
    public static boolean updateLatestCleared(int level) {
        if (level > latestLevelCleared) {
            latestLevelCleared = level;
            Storage.saveString("latestLevelClearedStorage", "" + level);
            return true;
        }
        return false;
    }

    /**
     * Acts only when the current level number exceeds 10, and a current level must be set. The
     * prepared task then runs at most once, and both it and storyJson are cleared; at level 10 or
     * below both are kept for a later call.
     */
    public static void runPendingLoad() {


        if (LevelInfo.getCurrentLevel().getLevelNumber() > 10) {
            if (pendingLoadRunnable != null) {
                pendingLoadRunnable.run();
            }
            pendingLoadRunnable = null;
            storyJson = null;
        }

    }
}
