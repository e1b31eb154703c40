/*
 * Holds per-food scale multipliers plus global default scales. loadScales reads them from a remote
 * config string, or from a bundled JSON file when remote config is disabled or the string is
 * missing or empty. Entries whose name contains globalScale set the defaults, using the first
 * level-range child that covers the current level; every other entry becomes a FoodScales object
 * keyed by food name. loadScales must run before any getter, since the getters read FOOD_SCALES.
 * Each getter multiplies a default by the food's own multiplier, and the chef, order-bubble and
 * hand getters replace that default with a level attribute on special wave levels.
 */
package tutorial;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import app.bundles.AssetBundleManager;
import utils.ObjectMap;

public class FoodScales {

    /**
     * Replaced as a whole at the end of loadScales, never updated in place.
     */
    public static ObjectMap FOOD_SCALES;
    /**
     * These defaults change only through applyGlobalScale, so a load without a globalScale entry
     * keeps the previous values.
     */
    public static float defaultChefFoodScale=1f;
    public static float defaultContainerScale=1f;
    public static float defaultOrderBubbleScale=1f;
    public static float defaultPlayerHandScale=1f;
    public static float defaultDrinkScale=1f;

    public String foodName;

    public float orderBubbleScale; //multiplier
    public float containerScale; //multiplier
    public float chefFoodScale; //multiplier
    public float playerHandFoodScale; //multiplier
    public float drinkScale; //multiplier


    /**
     * Any missing key becomes 1, which leaves the matching default unchanged.
     */
    public FoodScales(String a, JsonValue jsonFoodScale)
    {
        foodName = a;
        orderBubbleScale = jsonFoodScale.getFloat("orderBubbleFoodScale", 1);
        containerScale = jsonFoodScale.getFloat("containerScale", 1);
        chefFoodScale = jsonFoodScale.getFloat("chefFoodScale", 1);
        playerHandFoodScale = jsonFoodScale.getFloat("playerHandFoodScale", 1);
        drinkScale = jsonFoodScale.getFloat("drinkScale", 1);

    }

    /**
     * On a special wave level the default comes from the level attributes and must be present as a
     * Float. For example, chefFoodScale 0.8 times a food multiplier of 1.5 gives 1.2, and an
     * unknown food returns the default alone.
     */
    public static float getChefFoodScale(String foodName) {
        FoodScales foodScales = (FoodScales) FOOD_SCALES.get(foodName);
        float defaultScale = defaultChefFoodScale;
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelCount())) {
            defaultScale = (Float) LevelObjectives.getLevelAttributes().get("chefFoodScale");
        }
        if (foodScales != null)
        {
            return defaultScale * foodScales.chefFoodScale;
        }
        return defaultScale;
    }

    /**
     * The container and drink scales ignore special wave levels and always use the loaded
     * defaults.
     */
    public static float getContainerScale(String foodName){
        FoodScales foodScales= (FoodScales) FOOD_SCALES.get(foodName);
        if (foodScales != null)
        {
            return defaultContainerScale * foodScales.containerScale;
        }
        return defaultContainerScale;
    }

    public static float getDrinkScale(String foodName){
        FoodScales foodScales= (FoodScales) FOOD_SCALES.get(foodName);
        if (foodScales != null)
        {
            return defaultDrinkScale * foodScales.drinkScale;
        }
        return defaultDrinkScale;
    }

    public static float getOrderBubbleScale(String foodName){
        FoodScales foodScales= (FoodScales) FOOD_SCALES.get(foodName);
        float defaultScale = defaultOrderBubbleScale;
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelCount())) {
            defaultScale = (Float) LevelObjectives.getLevelAttributes().get("orderBubbleFoodScale");
        }
        if (foodScales != null)
        {
            return defaultScale * foodScales.orderBubbleScale;
        }
        return defaultScale;
    }

    public static float getPlayerHandFoodScale(String foodName){
        FoodScales foodScales= (FoodScales) FOOD_SCALES.get(foodName);
        float defaultScale = defaultPlayerHandScale;
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelCount())) {
            defaultScale = (Float) LevelObjectives.getLevelAttributes().get("playerHandFoodScale");
        }
        if (foodScales != null)
        {
            return defaultScale * foodScales.playerHandFoodScale;
        }
        return defaultScale;
    }

    public static void loadScales(){
        // An exception from the remote lookup is printed, and the load continues as if no remote
        // string existed.
        String foodScalesJson = null;
        try {
             foodScalesJson = GameConfig.getRemoteString("foodScaleMultipliers");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonValue jsonFoodScale;
        if (!GameConfig.remoteConfigDisabled && foodScalesJson != null && !foodScalesJson.equals(""))
        {
            jsonFoodScale = new JsonReader().parse(foodScalesJson);
        }
        else
        {
            // In the bundled file the entries sit inside a foodScaleMultipliers object, whereas
            // the remote string is parsed as the entries themselves.
            jsonFoodScale = new JsonReader().parse(AssetBundleManager.resolveAssetFile("jsonFiles/cafe/foodScaleMultipliers.json")).get("foodScaleMultipliers");
        }
        int currentLevel = LevelManager.getCurrentLevel().getLevelCount();
        ObjectMap foodScalesMap = new ObjectMap();
        for (JsonValue foodScale : jsonFoodScale)
        {
            if (foodScale.name.contains("globalScale"))
            {
                boolean consumed = false;
                for (JsonValue globalScale : foodScale) {
                    if (globalScale.name.contains("level")) {
                        // The child's name, without the word level, is parsed into inclusive
                        // bounds. If these are 3 and 7, a current level of 5 matches.
                        int[] levelRange = GameMathUtils.parseIntRange(globalScale.name.replace("level", "").trim());
                        int levelStart = levelRange[0];
                        int levelEnd = levelRange[1];
                        if (currentLevel >= levelStart && currentLevel <= levelEnd) {
                            consumed = true;
                            applyGlobalScale(globalScale);
                            // The first matching range wins, and later ranges are not checked.
                            break;
                        }

                    }
                }
                // When no range matches, the globalScale entry's own keys are used instead.
                if (!consumed)
                {
                    applyGlobalScale(foodScale);
                }
                continue;
            }
            FoodScales foodScales = new FoodScales(foodScale.name, foodScale);
            foodScalesMap.put(foodScale.name, foodScales);
        }
        FOOD_SCALES = foodScalesMap;

    }

    /**
     * Every default is overwritten, with absent keys becoming 1, so a global entry that omits a
     * key resets that default.
     */
    public static void applyGlobalScale(JsonValue foodScale) {
        defaultOrderBubbleScale = foodScale.getFloat("orderBubbleFoodScale", 1);
        defaultContainerScale = foodScale.getFloat("containerScale", 1);
        defaultChefFoodScale = foodScale.getFloat("chefFoodScale", 1);
        defaultPlayerHandScale = foodScale.getFloat("playerHandFoodScale", 1);
        defaultDrinkScale = foodScale.getFloat("drinkScale", 1);
    }

}
