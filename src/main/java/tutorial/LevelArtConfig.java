/*
 * Keeps static art scales and offsets for the cafe scene. loadArtConfig first resets every field
 * to a built-in default, then reads the remote "newLevelsArtConfig" string. When that string is
 * missing or empty, or remote config is off, it reads the same-named child of the bundled JSON
 * file instead. Level-range entries are applied only if they contain the current level count at
 * load time, so a later level change needs another load. getTableTheme reads tableThemes, which is
 * null until the first load.
 */
package tutorial;

import app.bundles.AssetBundleManager;
import collections.KeyValueMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import debug.DebugLog;

public abstract class LevelArtConfig {
    public static int levelsForNewArt = 20;

    public static float waitressScale = 0.17f;
    public static float chefOffsetX = 0;
    public static float chefOffsetY = 0;
    public static float chefScale;
    public static float tableScale;
    public static float chairScale;
    public static float customerScaleMultiplier;
    public static float containerScaleMultiplier;

    public static String [] chefFoodsList;

    public static KeyValueMap customerScales;
    public static KeyValueMap tableThemes;

    public static int getTableTheme(int currentTable, int initial) {
        // Keys are the numbers parsed from "levelN" names in the tableThemes section; a missing
        // key returns the caller's initial value.
        Integer theme = (Integer) tableThemes.get(currentTable);
        if (theme != null) return theme;
        return initial;
    }

    /**
     * The bound is inclusive: with the default 20, level 20 uses new art and level 21 does not.
     */
    public static boolean usesNewArt(int level) {
        return level <= levelsForNewArt;
    }

    public static void loadArtConfig() {
        // Resetting first means values from an earlier load never carry into this one when the new
        // JSON omits them.
        levelsForNewArt = 20;
        waitressScale = 0.17f;
        chefOffsetX = 0;
        chefOffsetY = 0;
        chefScale = 0.7f;
        tableScale = 0.8f;
        chairScale = 0.67f;
        customerScaleMultiplier = 1.2f;
        containerScaleMultiplier = 1;
        chefFoodsList = new String[]{};
        customerScales = new KeyValueMap();
        tableThemes = new KeyValueMap();

        JsonReader jsonReader = new JsonReader();
        JsonValue rawData;
        String dataStr = null;
        try {
            dataStr = GameConfig.getRemoteString("newLevelsArtConfig");
        } catch (Exception e) {
            DebugLog.log("ERROR IN SEND DATA EVENTS", (short) 4);
            e.printStackTrace();
        }

        if (!GameConfig.remoteConfigDisabled && dataStr != null && !dataStr.equals("")) {
            rawData = jsonReader.parse(dataStr);
        } else {
            rawData = jsonReader.parse(AssetBundleManager.resolveAssetFile("jsonFiles/cafe/newLevelsArtConfig.json")).get("newLevelsArtConfig");
        }

        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();

        JsonValue.JsonIterator iterator = rawData.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            // This check must stay ahead of the "level" check below, since "levelsForNewArt" also
            // contains "level" and would otherwise be parsed as a range.
            if (next.name.contains("levelsForNewArt")) {
                levelsForNewArt = rawData.getInt("levelsForNewArt");
                continue;
            }
            if (next.name.contains("chefFoodsList")) {
                chefFoodsList = next.asStringArray();
                continue;
            }
            // entries named "levelX-Y" hold the scales for that level range
            if (next.name.contains("level")) {
                int[] range = GameMathUtils.parseIntRange(next.name.replace("level","").trim());
                if (currentLevel >= range[0] && currentLevel <= range[1]){
                    // getFloat without a default throws when the key is missing, so every matching
                    // range entry must list all eight values. When several ranges contain the
                    // current level, the last one in the JSON wins, because each overwrites the
                    // same fields.
                    waitressScale = next.getFloat("waitressScale");
                    chefOffsetX = next.getFloat("chefOffsetX");
                    chefOffsetY = next.getFloat("chefOffsetY");
                    chefScale = next.getFloat("chefScale");
                    tableScale = next.getFloat("tableScale");
                    chairScale = next.getFloat("chairScale");
                    customerScaleMultiplier = next.getFloat("customerScaleMultiplier");
                    containerScaleMultiplier = next.getFloat("containerScaleMultiplier");
                }
            }

            if (next.name.contains("customerScales")) {
                JsonValue.JsonIterator iterator1 = next.iterator();
                while (iterator1.hasNext()) {
                    JsonValue next1 = iterator1.next();
                    customerScales.put(next1.name, next1.asFloat());
                }
            }
            if (next.name.contains("tableThemes")) {
                JsonValue.JsonIterator iterator1 = next.iterator();
                while (iterator1.hasNext()) {
                    JsonValue next1 = iterator1.next();
                    // "level12" becomes key 12; names must be exactly "level" followed by an
                    // integer.
                    int level = Integer.parseInt(next1.name.replace("level","").trim());
                    tableThemes.put(level, next1.asInt());
                }
            }
        }

    }
}
