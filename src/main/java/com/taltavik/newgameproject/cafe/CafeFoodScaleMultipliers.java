/*
 * Holds per-food scale multipliers read from remote config or a bundled JSON file, plus static
 * default scales taken from a globalScale entry. load() must run before any getter, because the
 * getters look foods up in multipliersByName. load() also reads the current level id to choose
 * level-specific defaults. Each getter starts from its default, or, for the chef, bubble and hand
 * scales during a special wave, from the level attribute, and multiplies by the food's own
 * multiplier when one exists.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;

public class CafeFoodScaleMultipliers {
    public String foodName;
    public static DictionaryKeyValue multipliersByName;

    /**
     * Defaults change only when load() meets a globalScale entry; without one they keep the values
     * from an earlier load.
     */
    public static float chefFoodScaleDefault = 1f;
    public static float containerScaleDefault = 1f;
    public static float orderBubbleScaleDefault = 1f;
    public static float handFoodScaleDefault = 1f;
    public static float drinkScaleDefault = 1f;

    public float orderBubbleScale;
    public float containerScale;
    public float chefFoodScale;
    public float playerHandScale;
    public float drinkScale;

    /**
     * Keys missing from the food's entry count as 1, which leaves the default unchanged when
     * multiplied.
     */
    public CafeFoodScaleMultipliers(String name, JsonValue item) {
        foodName = name;
        orderBubbleScale = item.getFloat("orderBubbleFoodScale", 1f);
        containerScale = item.getFloat("containerScale", 1f);
        chefFoodScale = item.getFloat("chefFoodScale", 1f);
        playerHandScale = item.getFloat("playerHandFoodScale", 1f);
        drinkScale = item.getFloat("drinkScale", 1f);
    }

    public static float getChefFoodScale(String foodName) {
        CafeFoodScaleMultipliers multiplier = (CafeFoodScaleMultipliers) CafeFoodScaleMultipliers.multipliersByName.get(foodName);
        float scale = chefFoodScaleDefault;
        int id = LevelInfo.getCurrentLevel().getId();
        boolean hasId = LevelObjectivesInfo.isSpecialWaveForLevel(id);
        // In a special wave the level attribute replaces the default instead of multiplying it:
        // attribute 0.8 with a food multiplier of 1.25 gives 1.0.
        if (hasId) {
            DictionaryKeyValue data = LevelObjectivesInfo.getLevelAttributes();
            scale = (Float) data.get("chefFoodScale");
        }
        if (multiplier != null) {
            return scale * multiplier.chefFoodScale;
        } else {
            return scale;
        }
    }

    /**
     * Container and drink scales never use the special-wave level attributes.
     */
    public static float getContainerScale(String foodName) {
        CafeFoodScaleMultipliers multiplier = (CafeFoodScaleMultipliers) CafeFoodScaleMultipliers.multipliersByName.get(foodName);
        float scale = containerScaleDefault;
        if (multiplier != null) {
            return scale * multiplier.containerScale;
        } else {
            return scale;
        }
    }
    public static float getDrinkScale(String foodName) {
        CafeFoodScaleMultipliers multiplier = (CafeFoodScaleMultipliers) CafeFoodScaleMultipliers.multipliersByName.get(foodName);
        float scale = drinkScaleDefault;
        if (multiplier != null) {
            return scale * multiplier.drinkScale;
        } else {
            return scale;
        }
    }

    public static float getOrderBubbleScale(String foodName) {
        CafeFoodScaleMultipliers multiplier = (CafeFoodScaleMultipliers) CafeFoodScaleMultipliers.multipliersByName.get(foodName);
        float scale = orderBubbleScaleDefault;
        int id = LevelInfo.getCurrentLevel().getId();
        boolean hasId = LevelObjectivesInfo.isSpecialWaveForLevel(id);
        if (hasId) {
            DictionaryKeyValue data = LevelObjectivesInfo.getLevelAttributes();
            scale = (Float) data.get("orderBubbleFoodScale");
        }
        if (multiplier != null) {
            return scale * multiplier.orderBubbleScale;
        } else {
            return scale;
        }
    }
    public static float getPlayerHandScale(String foodName) {
        CafeFoodScaleMultipliers multiplier = (CafeFoodScaleMultipliers) CafeFoodScaleMultipliers.multipliersByName.get(foodName);
        float scale = handFoodScaleDefault;
        int id = LevelInfo.getCurrentLevel().getId();
        boolean hasId = LevelObjectivesInfo.isSpecialWaveForLevel(id);
        if (hasId) {
            DictionaryKeyValue data = LevelObjectivesInfo.getLevelAttributes();
            scale = (Float) data.get("playerHandFoodScale");
        }
        if (multiplier != null) {
            return scale * multiplier.playerHandScale;
        } else {
            return scale;
        }
    }

    public static void load(){
        String configString = null;
        try {
            configString = Game.getRemoteConfigString("foodScaleMultipliers");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Remote config is used when it is enabled and the string is non-empty, and it is parsed
        // as the whole object; otherwise the bundled file's foodScaleMultipliers member is used. A
        // failed remote fetch only prints its stack trace and falls back to the file.
        JsonValue root = (!(Game.isRemoteConfigDisabled) && configString != null) && !(configString.equals("")) ? new JsonReader().parse(configString) : new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/cafe/foodScaleMultipliers.json")).get("foodScaleMultipliers");
        int id = LevelInfo.getCurrentLevel().getId();
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        for (JsonValue item : root) {
            if (item.name.contains("globalScale")) {
                boolean found = false;
                for (JsonValue item2 : item) {
                    // A child whose name contains level gives an inclusive id range once the word
                    // is removed and the rest trimmed. The first range that holds the current id
                    // supplies the defaults; if none matches, the globalScale entry's own values
                    // are used.
                    if (item2.name.contains("level")) {
                        String s_in = item2.name.replace("level", "");
                        s_in = s_in.trim();
                        int[] range = Utility.parseIntRange(s_in);
                        if (id >= range[0] && id <= range[1]) {
                            applyGlobalDefaults(item2);
                            found = true;
                            break;
                        }
                    }
                }

                if(!found){
                    applyGlobalDefaults(item);
                }

                continue;
            }
            // Every other entry is a food name. Results go into a new dictionary, which replaces
            // multipliersByName only after the loop finishes.
            CafeFoodScaleMultipliers multipliers = new CafeFoodScaleMultipliers(item.name, item);
            dictionary.put(item.name, multipliers);
        }
        multipliersByName = dictionary;
    }

    /**
     * Sets all five defaults at once, so a level entry that lists only one key resets the other
     * four to 1.
     */
    public static void applyGlobalDefaults(JsonValue item){
        orderBubbleScaleDefault = item.getFloat("orderBubbleFoodScale", 1f);
        containerScaleDefault = item.getFloat("containerScale", 1f);
        chefFoodScaleDefault = item.getFloat("chefFoodScale", 1f);
        handFoodScaleDefault = item.getFloat("playerHandFoodScale", 1f);
        drinkScaleDefault = item.getFloat("drinkScale", 1f);
    }
}
