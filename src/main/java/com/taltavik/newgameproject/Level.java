/*
 * Holds one level's settings, read from a libGDX JsonValue. create builds a Level from an index,
 * and populate then fills it. The level number is the index plus one. Most values are stored in
 * the JSON as strings and parsed, with defaults when a key is absent, and a few are forced by
 * level-number thresholds. The art-path and table-theme getters switch to the new-art config for
 * early levels. reset restores the name that populate saved in defaultName.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.cafe.NewLevelsArtConfig;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;

public class Level {

    public enum MODE {
        NORMAL;

        /**
         * Each call returns a new array.
         */
        public static MODE[] allModes() {
            return new MODE[]{NORMAL};
        }
    }

    public String levelName;
    public int starCount;
    public String world;
    public String levelGroup;
    public String jsonName;
    public int index;
    /**
     * populate sets this to 0 in kiosk mode.
     */
    public int unlockState = 1;
    public int priceGoal;
    public float dishesToServe;
    public float customersToServe;
    public float tutorialIdleTime;
    public int chefTableSlots;
    public String displayNumber;
    public String artPath;
    public String musicPath;
    public String defaultName;
    public int tableTheme;
    public float levelTime;
    public boolean needsReset;
    public String formation, customerSet;
    public float waitingTime;
    public float priceGoalPercent;
    public float magicianProbMin;
    public float magicianProbMax;
    public float hideFoodProbMin;
    public float hideFoodProbMax;
    public float hideFoodShowTime;
    public float hideFoodHideTime;
    public float randomCustomerProbMin;
    public float randomCustomerProbMax;
    public float randomFoodChangeTime;
    public String[] customerFolders;
    public int cellWidth, cellHeight;

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setPriceGoalPercent(float priceGoalPercent) {
        this.priceGoalPercent = priceGoalPercent;
    }

    /**
     * Only the index is set here; every other field keeps its Java default until populate runs.
     */
    public Level(int index) {
        this.index = index;
    }

    public static Level create(int index, JsonValue json) {
        Level level = new Level(index);
        populate(json, level);
        return level;
    }


    /**
     * Converts "m:s" to seconds: "02:30" gives 2*60+30 = 150. Text without a colon gives 0. Parts
     * after the second one are ignored, and a non-numeric part throws NumberFormatException.
     */
    public static float parseLevelTime(String timeText) {
        if(!timeText.contains(":")){
            return 0;
        }
        String[] minutesSeconds = timeText.split(":");
        int minutes = Integer.parseInt(minutesSeconds[0]);
        int seconds = Integer.parseInt(minutesSeconds[1]);
        return minutes * 60 + seconds;
    }

    public static String getTitle() {
        // The level-select view, or having no current level, shows "LEVEL " plus the highest
        // selectable number; otherwise the title is the current level's name.
        return (((GameManager.currentView instanceof ViewLevelSelectDynamic)) || LevelInfo.getCurrentLevel() == null) ? ("LEVEL " + LevelInfo.getMaxSelectableLevel()) : ("" + LevelInfo.getCurrentLevel().getLevelName());
    }

    public static void populate(JsonValue jsonValue, Level meta) {
        // Index 4 gives levelNumber 5, name "LEVEL 5" and displayNumber "05"; numbers of 10 or
        // more are not padded.
        int levelNumber = meta.index + 1;
        meta.levelName = "LEVEL " + levelNumber;
        // World, group and star count are always 1 here.
        meta.world = "" + 1;
        meta.jsonName = jsonValue.name;
        meta.levelGroup = "" + 1;
        meta.starCount = Integer.parseInt("" + 1);
        meta.displayNumber = ((levelNumber < 10) ? "0" : "") + levelNumber;
        if(Game.isKioskMode){
            meta.unlockState = 0;
        }
        meta.formation = jsonValue.getString("formation", "formation1");
        meta.tableTheme = jsonValue.getInt("tableTheme", 10);
        meta.artPath = LevelInfo.getMapFilePath(meta);
        // Numeric settings are parsed from strings, so a malformed value throws and stops
        // population.
        meta.priceGoal = Integer.parseInt(jsonValue.getString("priceGoal", "0"));
        meta.dishesToServe = Float.parseFloat(jsonValue.getString("dishesToServe","0"));
        meta.levelTime = parseLevelTime(jsonValue.getString("levelTime","00:00"));
        meta.customersToServe = Float.parseFloat(jsonValue.getString("customersToServe","0"));
        // When the key is absent, the default comes from TutorialHand.speed.
        meta.tutorialIdleTime = Float.parseFloat(jsonValue.getString("tutorialIdleTime", "" + TutorialHand.speed));
        meta.chefTableSlots = Integer.parseInt(jsonValue.getString("chefTableSlots" ,  "2"));
        meta.musicPath = jsonValue.getString("musicPath",  "");
        meta.customerSet = jsonValue.getString("customerSet", "---");
        meta.defaultName = meta.levelName;
        // This is -1 when the key is absent; from level 213 on it is always overridden with 80.
        meta.waitingTime = Float.parseFloat(jsonValue.getString("waitingTime", "-1"));

        if(levelNumber >= 213){
            meta.waitingTime = 80;
        }

        // "75%" and "75" both give 75. Without the key, levels from 601 on get 100 and earlier
        // levels get 0.
        if(jsonValue.has("priceGoalPercent")){
            String priceGoalText = jsonValue.getString("priceGoalPercent", "0%");
            if(priceGoalText.contains("%")){
                priceGoalText = priceGoalText.substring(0, priceGoalText.indexOf("%"));
            }
            meta.priceGoalPercent = Float.parseFloat(priceGoalText);
        }
        else{
            if(levelNumber >= 601){
                meta.priceGoalPercent = 100;
            }
            else{
                meta.priceGoalPercent = 0;
            }
        }
        meta.cellHeight = Integer.parseInt(jsonValue.getString("cellHeight" , "0"));
        meta.cellWidth = Integer.parseInt(jsonValue.getString("cellWidth" , "0"));

        // Read as "min-max", so "0.2-0.5" gives min 0.2 and max 0.5. An absent key or "0-0" gives
        // 0 for both, and a value with no dash fails when split[1] is read.
        String rawValue = jsonValue.getString("magicianCustomerProbability","0-0");
        if(!rawValue.equals("0-0")){
            String[] split = rawValue.split("-");
            meta.magicianProbMin = Float.parseFloat(split[0]);
            meta.magicianProbMax = Float.parseFloat(split[1]);
        }else {
            meta.magicianProbMin = 0;
            meta.magicianProbMax = 0;
        }

        rawValue = jsonValue.getString("hideFoodCustomerProbability","0-0");
        if(!rawValue.equals("0-0")){
            String[] split = rawValue.split("-");
            meta.hideFoodProbMin = Float.parseFloat(split[0]);
            meta.hideFoodProbMax = Float.parseFloat(split[1]);
        }
        else{
            meta.hideFoodProbMin = 0;
            meta.hideFoodProbMax = 0;
        }

        rawValue = jsonValue.getString("randomCustomerProbability","0-0");
        if(!rawValue.equals("0-0")){
            String[] split = rawValue.split("-");
            meta.randomCustomerProbMin = Float.parseFloat(split[0]);
            meta.randomCustomerProbMax = Float.parseFloat(split[1]);
        }
        else {
            meta.randomCustomerProbMin = 0;
            meta.randomCustomerProbMax = 0;
        }

        // Unlike the probability ranges, these three times default to 2, 3 and 5 when their keys
        // are absent.
        meta.hideFoodShowTime = Float.parseFloat(jsonValue.getString("hideFoodShowTime", "2"));
        meta.hideFoodHideTime = Float.parseFloat(jsonValue.getString("hideFoodHideTime", "3"));
        meta.randomFoodChangeTime = Float.parseFloat(jsonValue.getString("randomFoodChangeTime", "5"));

        // A comma-separated list, split as written with no trimming; with no key the field is
        // null.
        if(jsonValue.has("customerFolder")){
            rawValue = jsonValue.get("customerFolder").asString();
            meta.customerFolders = rawValue.split(",");
        }
        else meta.customerFolders = null;
    }


    public String getLevelGroup() {
        return levelGroup;
    }


    public String getLevelName() {
        return levelName;
    }

    public String getWorld() {
        return world;
    }


    public String getFormation() {
        return formation;
    }


    public float getHideFoodProbMin() {
        return hideFoodProbMin;
    }

    public float getHideFoodProbMax() {
        return hideFoodProbMax;
    }


    public float getHideFoodHideTime() {
        return hideFoodHideTime;
    }

    public float getHideFoodShowTime() {
        return hideFoodShowTime;
    }


    public int getIndex() {
        return index;
    }

    /** Callers name the level number getId and getLevelId, and the index getLevelIndex. */
    public int getId() { return getLevelNumber(); }
    public int getLevelId() { return getLevelNumber(); }
    public int getLevelIndex() { return getIndex(); }
    public String getName() { return getLevelName(); }
    public String getMapName() { return getName(); }
    /**
     * The path comes from LevelInfo, based on this level.
     */
    public String getLevelPath() { return LevelInfo.getLevelPath(this); }

    /**
     * Derived from index, so it always matches populate's levelNumber.
     */
    public int getLevelNumber() {
        return getIndex() + 1;
    }

    public float getLevelTime() {
        return levelTime;
    }

    public float getMagicianProbMin() {
        return magicianProbMin;
    }


    public float getMagicianProbMax() {
        return magicianProbMax;
    }


    public String getDisplayNumber() {
        return displayNumber;
    }


    public String getMusicPath() {
        return musicPath;
    }


    public String getArtPath() {
        // With the new-art flag set and the level within the configured count, every "area01" in
        // the path becomes "area01/newArt", so "maps/area01/x" turns into "maps/area01/newArt/x".
        if (Game.isNewArtForInitialLevels && getLevelNumber() <= NewLevelsArtConfig.levelsForNewArt) {
            return artPath.replace("area01", "area01/newArt");
        }
        return artPath;
    }

    public float getPriceGoalPercent() {
        return priceGoalPercent;
    }

    public float getRandomCustomerProbMin() {
        return randomCustomerProbMin;
    }

    @Override
    public String toString() {
        // Gives text such as "1-LEVEL 5".
        return world +"-"+getLevelName();
    }


    public float getRandomCustomerProbMax() {
        return randomCustomerProbMax;
    }


    public float getRandomFoodChangeTime() {
        return randomFoodChangeTime;
    }


    public int getTableTheme() {
        // The stored theme is passed to the config along with the level number.
        if (Game.isNewArtForInitialLevels && getLevelNumber() <= NewLevelsArtConfig.levelsForNewArt) {
            return NewLevelsArtConfig.getTableTheme(getLevelNumber(), tableTheme);
        }
        return tableTheme;
    }

    /**
     * Only the name and the flag are restored; every other field keeps its current value.
     */
    public void reset() {
        setLevelName(defaultName);
        needsReset = false;
    }
}
