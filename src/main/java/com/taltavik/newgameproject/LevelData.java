/*
 * Holds one level's settings, built from a JSON entry. create runs the constructor, which fixes
 * the zero-based levelIndex, and then populate. populate derives the display name and index text
 * from that index, parses string-valued JSON fields with fixed defaults and forces some values by
 * level number. Getters for area path and table theme swap in LevelArtConfig values when new art
 * is enabled for early levels. reset restores the display name from the copy that populate stored.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import app.flow.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import tutorial.LevelArtConfig;
import tutorial.TutorialHand;

public class LevelData {
    public int levelIndex;
    public String displayName;
    public String worldId;
    /**
     * Defaults to 1. populate sets it to 0 whenever GameConfig.forceNoAds is on.
     */
    public int playable = 1;
    public String group;
    public String indexText;
    public String jsonName;
    public int starCount;
    public int priceGoal;
    public float levelTime;
    public float customersToServe;
    public int chefTableSlots;
    public float tutorialIdleTime;
    public String customerSet;
    public int tableTheme;
    public String musicPath;
    public float dishesToServe;
    public float waitingTime;
    public float priceGoalPercent;

    public String formation;
    public String areaPath;
    public int cellWidth;
    public int cellHeight;
    public float magicianMinProbability;
    public float magicianMaxProbability;
    public float hideFoodMinProbability;
    public float hideFoodMaxProbability;
    public float hideFoodHideTime;
    public float hideFoodShowTime;
    public float randomCustomerMinProbability;
    public float randomCustomerMaxProbability;
    public float randomFoodChangeTime;
    public int getLevelIndex() {
        return levelIndex;
    }

    /**
     * One-based number shown to players: index 0 is level 1.
     */
    public int getLevelNumber() {
        return getLevelIndex() + 1;
    }

    public float getLevelTime() {
        return levelTime;
    }

    public String getGroup() {
        return group;
    }
    public float getMagicianMinProbability() {
        return magicianMinProbability;
    }

    public float getMagicianMaxProbability() {
        return magicianMaxProbability;
    }
    public String getDisplayName() {
        return displayName;
    }

    public String getIndexText() {
        return indexText;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * The constructor must run before populate, because populate derives the name, index text and
     * level-number thresholds from levelIndex.
     */
    public static LevelData create(int index, JsonValue data)
    {
        LevelData levelData = new LevelData(index);
        populate(data,levelData);
        return levelData;
    }

    /**
     * On the level select screen, or when no level is current, shows the highest selectable level
     * number. Otherwise it shows the current level's display name.
     */
    public static String getHudLevelText() {
        if (GameManager.currentCanvas instanceof LevelSelectScreen || LevelManager.getCurrentLevel() == null) {
            return "LEVEL " + LevelManager.getMaxSelectableLevel();
        } else {
            return "" + LevelManager.getCurrentLevel().getDisplayName();
        }

    }
    //Time is given in the format mm:ss
    public static float parseTime(String timeText) {
        // Text without a colon counts as 0 seconds. Otherwise only the first two pieces are read:
        // "01:30" gives 60 + 30 = 90, and "1:2:3" gives 62. Non-numeric pieces throw
        // NumberFormatException. "5:" throws an index error, because split drops the trailing
        // empty piece.
        if (!timeText.contains(":")) {
            return 0;
        }
        float time = 0;
        String[] times = timeText.split(":");
        String minutes = times[0];
        String seconds = times[1];
        time = Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds);
        return time;
    }

    public static void populate(JsonValue data, LevelData level)
    {
        // A name set here is overwritten only through setDisplayName. originalName keeps this
        // value for reset.
        level.displayName = "LEVEL " + (level.levelIndex + 1);
        level.worldId = "1";
        level.jsonName = data.name;
        level.group = "1";
        level.starCount = Integer.parseInt("1");
        String levelNumberString;
        int levelNumber = level.levelIndex + 1;
        // Pads to two digits: level 5 gives "05", level 12 gives "12".
        if (levelNumber < 10) {
            levelNumberString = "0" + (levelNumber);
        } else {
            levelNumberString = "" + (levelNumber);
        }
        level.indexText = levelNumberString;

        if (GameConfig.forceNoAds) level.playable = 0;
        level.formation = data.getString("formation", "formation1");
        level.tableTheme =  data.getInt("tableTheme", 10);
        // Runs after displayName, jsonName, indexText, formation and tableTheme are assigned.
        // Fields set further down are still at their defaults when this call runs.
        level.areaPath = LevelManager.getMissionFilePath(level);
        // Numeric settings are read as strings and parsed, so a malformed value throws instead of
        // falling back to the default.
        level.priceGoal = Integer.parseInt(data.getString("priceGoal", "0"));
        level.dishesToServe = Float.parseFloat(data.getString("dishesToServe", "" + 0));
        level.levelTime = parseTime(data.getString("levelTime", "00:00"));
        level.customersToServe = Float.parseFloat(data.getString("customersToServe", "0"));
        //tutorialIdleTime
        level.tutorialIdleTime = Float.parseFloat(data.getString("tutorialIdleTime", "" + TutorialHand.speed));

        level.chefTableSlots = Integer.parseInt(data.getString("chefTableSlots", "" + 2));
        level.musicPath = data.getString("musicPath", "");
        level.customerSet = data.getString("customerSet", "---");
        level.originalName = level.displayName;
        // Defaults to -1. From level 213 on, the JSON value is ignored and 80 is used.
        level.waitingTime = Float.parseFloat(data.getString("waitingTime", "-1"));
        if(levelNumber>=213) level.waitingTime = 80f;
        // A trailing percent sign and anything after it are cut: "75%" and "75" both give 75.
        // Without the key, levels 601 and above get 100 and earlier levels get 0.
        if(data.has("priceGoalPercent")) {
            String percentText = data.getString("priceGoalPercent","0%");
            if(percentText.contains("%")) percentText = percentText.substring(0,percentText.indexOf("%"));
            level.priceGoalPercent = Float.parseFloat(percentText);
        }
        else
        {
            if(levelNumber>=601) {
                level.priceGoalPercent = 100;
            }
            else
            {
                level.priceGoalPercent = 0;
            }
        }

        level.cellHeight = Integer.parseInt(data.getString("cellHeight","0"));
        level.cellWidth = Integer.parseInt(data.getString("cellWidth","0"));

        //Customer probability
        String customerMagician = data.getString("magicianCustomerProbability","0-0");
        if(!customerMagician.equals("0-0")) {
            String[] values = customerMagician.split("-");
            level.magicianMinProbability = Float.parseFloat(values[0]);
            level.magicianMaxProbability = Float.parseFloat(values[1]);
        } else {
            level.magicianMinProbability = 0f;
            level.magicianMaxProbability = 0f;
        }

        // Same "min-max" format and "0-0" default as the magician range.
        String hideFoodCustomerProbability = data.getString("hideFoodCustomerProbability","0-0");
        if(!hideFoodCustomerProbability.equals("0-0")) {
            String[] values = hideFoodCustomerProbability.split("-");
            level.hideFoodMinProbability = Float.parseFloat(values[0]);
            level.hideFoodMaxProbability = Float.parseFloat(values[1]);
        } else {
            level.hideFoodMinProbability = 0f;
            level.hideFoodMaxProbability = 0f;
        }
        // Same "min-max" format and "0-0" default as the magician range.
        String randomCustomerCustomerProbability = data.getString("randomCustomerProbability","0-0");
        if(!randomCustomerCustomerProbability.equals("0-0")) {
            String[] values = randomCustomerCustomerProbability.split("-");
            level.randomCustomerMinProbability = Float.parseFloat(values[0]);
            level.randomCustomerMaxProbability = Float.parseFloat(values[1]);
        } else {
            level.randomCustomerMinProbability = 0f;
            level.randomCustomerMaxProbability = 0f;
        }
        // Defaults apply when the key is missing: show 2, hide 3, food change 5.
        level.hideFoodShowTime = Float.parseFloat(data.getString("hideFoodShowTime","2"));
        level.hideFoodHideTime = Float.parseFloat(data.getString("hideFoodHideTime","3"));
        level.randomFoodChangeTime = Float.parseFloat(data.getString("randomFoodChangeTime","5"));

        //customerFolder
        if(data.has("customerFolder")) {
            // Comma-separated list: "a,b" gives {"a", "b"}. With no key the field is null, so
            // callers must check for null.
            level.customerFolders = data.get("customerFolder").asString().split(",");
        } else {
            level.customerFolders = null;
        }
    }

    public String getAreaPath()
    {
        // When new art is on and the level number is at most levelsForNewArt, every "area01" in
        // the path becomes "area01/newArt". For example, "levels/area01/x" becomes
        // "levels/area01/newArt/x".
        if(GameConfig.useNewArtForInitialLevels && getLevelNumber()<= LevelArtConfig.levelsForNewArt)
        {
            return areaPath.replace("area01","area01/newArt");
        }
       return areaPath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getWorldId() {
        return worldId;
    }

    public String getFormation() {
        return formation;
    }

    public float getPriceGoalPercent()
    {
        return  priceGoalPercent;
    }

    public LevelData(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    /**
     * Joins world id and display name, for example "1-LEVEL 3" for index 2 unless the level was
     * renamed.
     */
    @Override public String toString() {
        return worldId + "-" + getDisplayName();
    }

    public float getRandomCustomerMinProbability() {
        return randomCustomerMinProbability;
    }

    public float getRandomCustomerMaxProbability() {
        return randomCustomerMaxProbability;
    }

    public float getRandomFoodChangeTime() {
        return randomFoodChangeTime;
    }

    public float getHideFoodHideTime() {
        return hideFoodHideTime;
    }

    public float getHideFoodMaxProbability() {
        return hideFoodMaxProbability;
    }

    public float getHideFoodShowTime() {
        return hideFoodShowTime;
    }

    public float getHideFoodShowTimeValue() {
        return hideFoodMinProbability;
    }

    public void setPriceGoalPercent(float priceGoalPercent) {
        this.priceGoalPercent = priceGoalPercent;
    }

    public int getTableTheme() {
        // Uses the same new-art gate as getAreaPath and hands LevelArtConfig the stored theme
        // along with the level number.
        if(GameConfig.useNewArtForInitialLevels && getLevelNumber()<=LevelArtConfig.levelsForNewArt)
        {

            return LevelArtConfig.getTableTheme(getLevelNumber(),tableTheme);

        }
        return tableTheme;
    }

    public String[] customerFolders;
    /**
     * Cleared by reset.
     */
    public boolean flagged;
    /**
     * Set by populate to the generated display name, so reset restores that name.
     */
    public String originalName;

    /**
     * Restores the display name populate generated and clears flagged. Called before populate, it
     * would set the display name to null.
     */
    public void reset()
    {
        setDisplayName(originalName);
        flagged = false;

    }
}
