/*
 * Holds static art-tuning values (sprite scales, chef offsets, per-customer scales, table themes)
 * and the level cutoff for the new art, all filled in by loadConfig. loadConfig first resets every
 * field to its default, then reads a JSON object from remote config or, failing that, from a
 * bundled file, and overwrites fields from that object's children. isNewArtLevel and getTableTheme
 * only read these results, so loadConfig must run first, and since it reads the current level it
 * must run once that level is known.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;

public class NewLevelsArtConfig{


    /**
     * Levels with an id at or below this value count as new-art levels; loadConfig resets it to 20
     * and may replace it from JSON.
     */
    public static int levelsForNewArt = 20;
    public static float waitressScale = 0.17f;
    public static float chefOffsetX;
    public static float chefOffsetY;
    public static float chefScale;
    public static float tableScale;
    public static float chairScale;
    public static float customerScaleMultiplier;
    public static float containerScaleMultiplier;
    public static String[] chefFoodsList;

    public static DictionaryKeyValue<String, Float> customerScales;

    public static DictionaryKeyValue<Integer, Integer> tableThemes;

    /**
     * Also true for zero or negative ids, since only an upper bound is checked.
     */
    public static boolean isNewArtLevel(int levelId){
        return levelId <= levelsForNewArt;
    }


    /**
     * tableThemes is created only in loadConfig, so this needs loadConfig to have run; levels
     * absent from the map fall back to defaultTheme.
     */
    public static int getTableTheme(int levelId, int defaultTheme){
        Integer theme = tableThemes.get(levelId);
        if (theme != null){
            return theme;
        } else return defaultTheme;
    }

    public static void loadConfig(){
        levelsForNewArt = 20;
        waitressScale = 0.17f;
        chefOffsetX = 0;
        chefOffsetY = 0;
        chefScale = 0.7f;
        tableScale = 0.8f;
        chairScale = 0.67f;
        customerScaleMultiplier = 1.2f;
        containerScaleMultiplier = 1.0f;
        chefFoodsList = new String[0];
        customerScales = new DictionaryKeyValue<>();
        tableThemes = new DictionaryKeyValue<>();

        // A failing remote lookup is logged and swallowed, leaving the string null so the bundled
        // file is used below.
        String gameConfigString = null;
        try
        {
            gameConfigString = Game.getRemoteConfigString("newLevelsArtConfig");
        }
        catch (Exception e)
        {
            Debug.logWithLevel("ERROR IN SEND DATA EVENTS", (short) 4);
            e.printStackTrace();
        }

        JsonValue newLevelsArtConfig = null;

        // Remote JSON is used as the config object directly, while the bundled file wraps that
        // object under a newLevelsArtConfig key.
        if (!Game.isRemoteConfigDisabled && gameConfigString != null && !gameConfigString.equals("")){
            newLevelsArtConfig = new JsonReader().parse(gameConfigString);
        } else {
            JsonReader reader = new JsonReader();
            newLevelsArtConfig = reader.parse(AssetsBundleManager.resolveFile("jsonFiles/cafe/newLevelsArtConfig.json")).get("newLevelsArtConfig");
        }

        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();

        // Children are matched by substring of their name, so the order of checks matters:
        // levelsForNewArt also contains "level" and would otherwise be parsed as a range, which
        // the continue prevents.
        for (JsonValue.JsonIterator jsonValue = newLevelsArtConfig.iterator(); jsonValue.hasNext();){
            JsonValue child = jsonValue.next();
            if (child.name.contains("levelsForNewArt")){
                levelsForNewArt = newLevelsArtConfig.getInt("levelsForNewArt");
                continue;
            }
            if (child.name.contains("chefFoodsList")){
                chefFoodsList = child.asStringArray();
                continue;
            }
            // Any other name containing "level" is a level range; with the prefix removed,
            // Utility.parseIntRange gives bounds used inclusively. If several ranges hold the
            // current level, the last one in the JSON wins, and a matching entry needs all eight
            // keys because JsonValue.getFloat(name) throws when one is missing.
            if (child.name.contains("level")){
                int[] levelRange = Utility.parseIntRange(child.name.replace("level", "").trim());
                if (currentLevel >= levelRange[0] && currentLevel <= levelRange[1]){
                    // apply the config for current level
                    waitressScale = child.getFloat("waitressScale");
                    chefOffsetX = child.getFloat("chefOffsetX");
                    chefOffsetY = child.getFloat("chefOffsetY");
                    chefScale = child.getFloat("chefScale");
                    tableScale = child.getFloat("tableScale");
                    chairScale = child.getFloat("chairScale");
                    customerScaleMultiplier = child.getFloat("customerScaleMultiplier");
                    containerScaleMultiplier = child.getFloat("containerScaleMultiplier");
                }
            }
            if (child.name.contains("customerScales")){
                for (JsonValue.JsonIterator customerScale = child.iterator(); customerScale.hasNext();){
                    JsonValue scale = customerScale.next();
                    customerScales.put(scale.name, scale.asFloat());
                }
            }
            if (child.name.contains("tableThemes")){
                for (JsonValue.JsonIterator tableTheme = child.iterator(); tableTheme.hasNext();){
                    JsonValue theme = tableTheme.next();
                    // Keys must be "level" plus an integer, e.g. "level5" maps to 5; anything else
                    // throws NumberFormatException.
                    int level = Integer.parseInt(theme.name.replace("level", "").trim());
                    tableThemes.put(level, theme.asInt());
                }
            }
        }
    }
}
