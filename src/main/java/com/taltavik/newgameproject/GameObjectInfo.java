package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import app.bundles.AssetBundleManager;
import tutorial.DrinkBooster;
import util.ObjectList;
import util.ObjectMap;

/**
 * One entry from the game objects config, covering an inclusive range of levels. The static
 * getters find the entry for a level group id and read its fields.
 */
public class GameObjectInfo {

    public static ObjectList gameObjects;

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
    public ObjectList customerSet;
    public ObjectList quickShopDrinks;
    public ObjectList blockGridList;
    public ObjectMap collisionOffsets;
    public ObjectMap collisionScales;


    public int[] levelRange;

    public GameObjectInfo(JsonValue data) {
        folder = data.E("folder");
        tablePath = data.F("tablePath", null);
        chairPath = data.F("chairPath", null);
        containerPath = data.F("containerPath", null);
        tableFormation = data.F("tableFormation", null);
        foodPath = data.F("foodPath", null);
        foodJsonPath = data.F("foodJsonPath", null);
        tableFormationWithLockedTable = data.F("tableFormationWithLockedTable", null);
        specialTablePath = data.F("specialTablePath", null);
        specialChairPath = data.F("specialChairPath", null);
        if (data.G("chefFoodsList")) {
            chefFoodsList = data.t("chefFoodsList").p();
        }
        String customerSetForLevel = data.F("customerSet", null);
        if (customerSetForLevel != null) {
            // Ids are split on commas without trimming, so "a, b" stores " b" with a leading
            // space.
            String[] customersList = customerSetForLevel.split(",");
            customerSet = new ObjectList();
            for (int i = 0; i < customersList.length; i++) {
                String customerId = customersList[i];
                customerSet.add(customerId);
            }
        }
        // The entry's e text, minus "level" and trimmed, gives the range. isInLevelRange reads its
        // first two ints as inclusive bounds.
        String levelRangeString = data.e.replace("level", "").trim();
        levelRange = GameMathUtils.parseIntRange(levelRangeString);
        if (data.G("quickShopDrinks")) {
            quickShopDrinks = new ObjectList();
            JsonValue.JsonIterator iterator = data.t("quickShopDrinks").iterator();
            while (iterator.hasNext()) {
                JsonValue drinksJV = iterator.next();
                DrinkBooster drinks = new DrinkBooster(drinksJV);
                quickShopDrinks.add(drinks);
            }
        }
        if (data.G("blockGridList")) {
            String[] blocArr = data.t("blockGridList").p();
            blockGridList = new ObjectList(blocArr);
        }
        if (data.G("collisionScalesList")) {
            collisionScales = new ObjectMap();
            JsonValue.JsonIterator iterator = data.t("collisionScalesList").iterator();
            while (iterator.hasNext()) {
                JsonValue scalesInfo = iterator.next();
                // Each value must hold at least two comma-separated floats. Parts past the second
                // are ignored, and fewer parts throw.
                Float[] xy = new Float[2];
                String objectName = scalesInfo.e;
                String scales = scalesInfo.n();
                String[] scaleArray = scales.split(",");
                xy[0] = Float.parseFloat(scaleArray[0]);
                xy[1] = Float.parseFloat(scaleArray[1]);
                collisionScales.put(objectName, xy);
            }
        }
        if (data.G("collisionOffsetList")) {
            collisionOffsets = new ObjectMap();
            JsonValue.JsonIterator iterator = data.t("collisionOffsetList").iterator();
            while (iterator.hasNext()) {
                JsonValue scalesInfo = iterator.next();
                Float[] xy = new Float[2];
                String objectName = scalesInfo.e;
                String scales = scalesInfo.n();
                String[] scaleArray = scales.split(",");
                xy[0] = Float.parseFloat(scaleArray[0]);
                xy[1] = Float.parseFloat(scaleArray[1]);
                collisionOffsets.put(objectName, xy);
            }
        }
    }

    /**
     * Returns null when nothing is loaded or the list is empty; otherwise folders are comma-joined
     * with no trailing comma, e.g. "a,b,c".
     */
    public static String getAllFolders() {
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

    /**
     * This getter and the ones after it return null both when no entry covers the level and when
     * the entry lacks the field.
     */
    public static ObjectList getBlockGridList(int levelGroupId) {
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

    public static ObjectMap getCollisionOffsets(int levelGroupId) {
        GameObjectInfo info = findByLevel(levelGroupId);
        if (info != null)
            return info.collisionOffsets;
        else
            return null;
    }

    public static ObjectMap getCollisionScales(int levelGroupId) {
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
        if (info != null && info.customerSet != null && info.customerSet.contains(customerId)) {
            return info.folder;
        }
        return null;
    }

    public static ObjectList getCustomerSet(int levelGroupId) {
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

    /**
     * Returns null before loadAll has run. When ranges overlap, the first entry in config order
     * wins.
     */
    public static GameObjectInfo findByLevel(int levelGroupId) {
        // level ranges in the json are matched against the group id plus one
        int levelId = levelGroupId + 1;
        int i = 0;
        while (gameObjects != null && i < gameObjects.size()) {
            GameObjectInfo info = (GameObjectInfo) gameObjects.get(i);
            if (info.isInLevelRange(levelId))
                return info;
            i++;
        }
        return null;
    }

    public static ObjectList getQuickShopDrinks(int levelGroupId) {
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
                DrinkBooster drinkBooster = (DrinkBooster) info.quickShopDrinks.get(i);
                if (drinkBooster.boosterId == anInt) {
                    // Path is "<folder>/quickShop/<foodName>" for the first booster whose id
                    // matches.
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

    /**
     * Remote config comes first. A failed fetch is printed and falls back to the bundled file, as
     * do a disabled, null or empty remote value.
     */
    public static void loadAll() {
        JsonValue gameObjectInfoJV = null;
        String string = null;
        try {
            string = GameConfig.getRemoteString("gameObjectsInfo");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (GameConfig.remoteConfigDisabled || string == null || string.equals("")) {
            gameObjectInfoJV = new JsonReader().a(AssetBundleManager.resolveAssetFile("jsonFiles/gameObjectsInfo.json")).t("gameObjectsInfo");
        } else {
            // The remote string is iterated as the list itself, while the bundled file is read
            // from under its "gameObjectsInfo" key.
            gameObjectInfoJV = new JsonReader().q(string);
        }
        ObjectList list = new ObjectList();
        JsonValue.JsonIterator iterator = gameObjectInfoJV.iterator();
        while (iterator.hasNext()) {
            JsonValue objectInfo = iterator.next();
            GameObjectInfo info = new GameObjectInfo(objectInfo);
            list.add(info);
        }
        // Assigned only after every entry has parsed, so a parse failure leaves the previous list
        // in place.
        gameObjects = list;
    }

    public boolean isInLevelRange(int levelGroupId) {
        int start = levelRange[0];
        int end = levelRange[1];
        return (levelGroupId >= start && levelGroupId <= end);
    }
}
