/*
 * Holds settings for ranges of levels, such as an asset folder and paths, customer and drink
 * lists, a block grid list and collision adjustments, parsed from JSON. loadAll reads the JSON
 * from remote config, or else from a bundled file, and replaces the static gameObjects list with
 * one entry per child. Every static getter goes through findByLevel, which picks the first entry
 * whose inclusive range contains levelGroupId + 1. The getter then returns one field of that
 * entry, or null when no entry matches or nothing is loaded.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.cafe.QuickShopDrinkBoosterNames;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class GameObjectInfo {

    /**
     * Null until loadAll runs; order matters because findByLevel returns the first match.
     */
    public static ArrayList gameObjects;

    public String folder;
    public String foodJsonPath;
    public String tablePath;
    public String chairPath;
    public String containerPath;
    public String tableFormation;
    public String foodPath;
    public String tableFormationWithLockedTable;
    public String specialTablePath;
    public String specialChairPath;
    public String chefFoodsList[];
    public ArrayList customerSet;
    public ArrayList quickShopDrinks;
    public ArrayList blockGridList;
    /**
     * Both maps are keyed by object name and hold a Float[2] of x and y.
     */
    public DictionaryKeyValue collisionOffsets;
    public DictionaryKeyValue collisionScales;


    /**
     * Two-element inclusive range, with the start at [0] and the end at [1], checked by
     * isInLevelRange.
     */
    public int[] levelRange;

    public GameObjectInfo(JsonValue data) {
        // folder has no default, so a missing key makes libGDX throw and the entry fails to load;
        // every other path defaults to null.
        folder = data.getString("folder");
        tablePath = data.getString("tablePath", null);
        chairPath = data.getString("chairPath", null);
        containerPath = data.getString("containerPath", null);
        tableFormation = data.getString("tableFormation", null);
        foodPath = data.getString("foodPath", null);
        foodJsonPath = data.getString("foodJsonPath", null);
        tableFormationWithLockedTable = data.getString("tableFormationWithLockedTable", null);
        specialTablePath = data.getString("specialTablePath", null);
        specialChairPath = data.getString("specialChairPath", null);
        if (data.has("chefFoodsList")) {
            chefFoodsList = data.get("chefFoodsList").asStringArray();
        }
        String customerSetForLevel = data.getString("customerSet", null);
        if (customerSetForLevel != null) {
            // Split on commas without trimming: "c1,c2" gives c1 and c2, while "c1, c2" keeps a
            // leading space on the second id.
            String[] customersList = customerSetForLevel.split(",");
            customerSet = new ArrayList();
            for (int i = 0; i < customersList.length; i++) {
                String customerId = customersList[i];
                customerSet.add(customerId);
            }
        }
        // The range comes from the JSON entry's own name, with level removed and the result
        // trimmed, and is parsed by Utility.parseIntRange.
        String levelRangeString = data.name.replace("level", "").trim();
        levelRange = Utility.parseIntRange(levelRangeString);
        if (data.has("quickShopDrinks")) {
            quickShopDrinks = new ArrayList();
            JsonValue.JsonIterator iterator = data.get("quickShopDrinks").iterator();
            while (iterator.hasNext()) {
                JsonValue drinksJV = iterator.next();
                // Each child of quickShopDrinks becomes one QuickShopDrinkBoosterNames, which
                // getQuickShopPath reads later.
                QuickShopDrinkBoosterNames drinks = new QuickShopDrinkBoosterNames(drinksJV);
                quickShopDrinks.add(drinks);
            }
        }
        if (data.has("blockGridList")) {
            String[] blocArr = data.get("blockGridList").asStringArray();
            blockGridList = new ArrayList(blocArr);
        }
        // Each child has the form name: "x,y"; for example, "table": "1.2,0.8" stores [1.2, 0.8]
        // under table. Only the first two parts are read, and fewer than two throws.
        if (data.has("collisionScalesList")) {
            collisionScales = new DictionaryKeyValue();
            JsonValue.JsonIterator iterator = data.get("collisionScalesList").iterator();
            while (iterator.hasNext()) {
                JsonValue scalesInfo = iterator.next();
                Float[] xy = new Float[2];
                String objectName = scalesInfo.name;
                String scales = scalesInfo.asString();
                String[] scaleArray = scales.split(",");
                xy[0] = Float.parseFloat(scaleArray[0]);
                xy[1] = Float.parseFloat(scaleArray[1]);
                collisionScales.put(objectName, xy);
            }
        }
        // Same format as collisionScalesList, stored in collisionOffsets.
        if (data.has("collisionOffsetList")) {
            collisionOffsets = new DictionaryKeyValue();
            JsonValue.JsonIterator iterator = data.get("collisionOffsetList").iterator();
            while (iterator.hasNext()) {
                JsonValue scalesInfo = iterator.next();
                Float[] xy = new Float[2];
                String objectName = scalesInfo.name;
                String scales = scalesInfo.asString();
                String[] scaleArray = scales.split(",");
                xy[0] = Float.parseFloat(scaleArray[0]);
                xy[1] = Float.parseFloat(scaleArray[1]);
                collisionOffsets.put(objectName, xy);
            }
        }
    }

    public static String getAllFolders() {
        // Returns null, not an empty string, when nothing is loaded or the list is empty;
        // otherwise it joins the folders in list order with commas, for example a,b,c.
        if (gameObjects == null || gameObjects.size() == 0)
            return null;

        StringBuilder foldersList = new StringBuilder();
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObjectInfo info = (GameObjectInfo) gameObjects.get(i);
            foldersList.append(info.folder);
            if (i < gameObjects.size() - 1)
                foldersList.append(",");
        }
        return foldersList.toString();
    }

    public static ArrayList getBlockGridList(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.blockGridList;
        else
            return null;
    }

    public static String getTablePath(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.tablePath;
        else
            return null;
    }

    public static String getChairPath(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.chairPath;
        else
            return null;
    }

    public static String[] getChefFoodsList(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.chefFoodsList;
        else
            return null;
    }

    public static DictionaryKeyValue getCollisionOffsets(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.collisionOffsets;
        else
            return null;
    }

    public static DictionaryKeyValue getCollisionScales(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.collisionScales;
        else
            return null;
    }

    public static String getContainerPath(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.containerPath;
        else
            return null;
    }

    public static String getFolderForCustomer(int levelGroupId, String customerId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        // The folder is returned only for entries whose customerSet lists this id; entries without
        // a customerSet never match.
        if (info != null && info.customerSet != null && info.customerSet.contains(customerId)) {
            return info.folder;
        }
        return null;
    }

    public static ArrayList getCustomerSet(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null) {
            return info.customerSet;
        }
        return null;
    }

    public static String getFoodJsonPath(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null) {
            return info.foodJsonPath;
        }
        return null;
    }

    public static String getFoodPath(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null) {
            return info.foodPath;
        }
        return null;
    }

    public static GameObjectInfo findByLevel(int levelGroupId) {
        // level ranges in the json are matched against the group id plus one
        int levelId = levelGroupId + 1;
        int i = 0;
        // The null check makes every getter return null before loadAll has run.
        while (gameObjects != null && i < gameObjects.size()) {
            GameObjectInfo info = (GameObjectInfo) gameObjects.get(i);
            if (info.isInLevelRange(levelId))
                return info;
            i++;
        }
        return null;
    }

    public static ArrayList getQuickShopDrinks(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null) {
            return info.quickShopDrinks;
        }
        return null;
    }

    public static String getQuickShopPath(int levelGroupId, Integer anInt) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null && info.quickShopDrinks != null) {
            for (int i = 0; i < info.quickShopDrinks.size(); i++) {
                QuickShopDrinkBoosterNames drinkBooster = (QuickShopDrinkBoosterNames) info.quickShopDrinks.get(i);
                // The first matching booster wins, and the path is the folder, then quickShop,
                // then its foodName; for example, folder f and foodName tea give f/quickShop/tea.
                if (drinkBooster.boosterId == anInt) {
                    return info.folder + "/quickShop/" + drinkBooster.foodName;
                }
            }
        }
        return null;
    }

    public static String getFolder(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null) {
            return info.folder;
        }
        return null;
    }

    public static String getTableFormation(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null) {
            return info.tableFormation;
        }
        return null;
    }

    public static void loadAll() {
        JsonValue gameObjectInfoJV = null;
        String configText = null;
        try {
            // A failed remote read is printed and treated as having no remote text, so the bundled
            // file is used.
            configText = Game.getRemoteConfigString("gameObjectsInfo");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (Game.isRemoteConfigDisabled || configText == null || configText.equals("")) {
            // The bundled file wraps the data under a gameObjectsInfo key, while remote text is
            // parsed as the data itself.
            gameObjectInfoJV = new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/gameObjectsInfo.json")).get("gameObjectsInfo");
        } else {
            gameObjectInfoJV = new JsonReader().parse(configText);
        }
        ArrayList list = new ArrayList();
        JsonValue.JsonIterator iterator = gameObjectInfoJV.iterator();
        while (iterator.hasNext()) {
            JsonValue objectInfo = iterator.next();
            GameObjectInfo info = new GameObjectInfo(objectInfo);
            list.add(info);
        }
        // gameObjects is replaced only after every entry is built, so an exception from a
        // malformed entry leaves the previous list in place.
        gameObjects = list;
    }

    /**
     * load and loadJson are aliases of loadAll.
     */
    public static void load() { loadAll(); }

    public static void loadJson() { loadAll(); }

    public boolean isInLevelRange(int levelGroupId) {
        int start = levelRange[0];
        int end = levelRange[1];
        // Both ends are inclusive, so [3, 3] matches only 3.
        return (levelGroupId >= start && levelGroupId <= end);
    }
}
