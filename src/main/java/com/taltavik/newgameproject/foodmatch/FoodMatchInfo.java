/*
 * Holds the food-match mode's global state in static fields, which loadConfig fills from the
 * remote or bundled minigames JSON. It answers which restaurant is current, whether the current
 * level shows the mode, and which asset bundles to keep. The chosen restaurant is saved in Storage
 * under "currentFoodMatchRestaurant". getCurrentRestaurant resolves that saved id, and
 * selectRestaurant moves it to the next restaurant in list order, wrapping to the first and
 * resetting every restaurant's progress after the last. loadConfig must run before the restaurant
 * methods, because restaurants stays null until it succeeds, and isLevelFoodMatch also needs
 * showingInLevel, which updateLevelState sets.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.PositionSpec;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import collections.ConcurrentObjectMap;

public class FoodMatchInfo {

    /**
     * When non-null, getCurrentRestaurant and selectRestaurant act on the restaurant with this id,
     * ignoring the saved selection, and getCurrentRestaurant also ignores foodMatchActive; the id
     * must match a loaded restaurant.
     */
    public static String overrideRestaurantId = null;
    public static boolean foodMatchActive = false;
    public static boolean showingInLevel = false;
    public static int unusedCountA;
    public static int unusedCountB;
    /**
     * Default of 20 is replaced by the config's "dropMargin" once loadConfig reaches an enabled
     * block.
     */
    public static float pixelSize = 20f;
    public static PositionSpec minPoint;
    public static PositionSpec maxPoint;
    /**
     * getRestaurantBundleNames keeps batchSize + 1 bundle names, so the default 2 keeps the
     * current restaurant's bundle and the next two.
     */
    public static int batchSize = 2;
    public static boolean initialized = false;

    public static ArrayList<FMRestaurantInfo> restaurants;
    /**
     * Inclusive [first, last] level numbers parsed from the config's "levels" string;
     * isLevelFoodMatch reads only indices 0 and 1.
     */
    public static int[] levelRange;
    public static int maxCustomerSkin;
    public static int unusedLimit;
    /**
     * Set whenever the selection changes or the food-match screen is missing or uninitialized;
     * only reset() clears it.
     */
    public static boolean restaurantChanged;
    public static boolean tutorialActive = false;


    /**
     * Filled from the config's "generatorCooldown", with 0 as the default.
     */
    public static float elapsedTime = 0;


    /**
     * Reads the "foodMatch" block of the minigames config (remote key "minigamesInfo", else the
     * bundled jsonFiles/cafe/minigamesInfo.json, as MatchingGameJsonInfo does) and switches the
     * mode on when the block says "enable". Each restaurant gets back the progress it saved under
     * "foodMatch_<restaurantId>_data".
     */
    public static void loadConfig() {
        String info = null;
        try {
            info = Game.getRemoteConfigString("minigamesInfo");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JsonReader jsonReader = new JsonReader();
        // The remote string is used unless remote config is disabled or the string is null or
        // empty; the bundled file wraps the block in a "minigamesInfo" key, while the remote
        // string is the block itself.
        JsonValue minigames = (Game.isRemoteConfigDisabled || info == null || info.equals("")) ? jsonReader.parse(AssetsBundleManager.resolveFile("jsonFiles/cafe/minigamesInfo.json")).get("minigamesInfo") : jsonReader.parse(info);
        JsonValue config = minigames.get("foodMatch");
        // A missing or disabled block only turns the mode off, so restaurants and the other
        // statics keep whatever an earlier load left in them.
        if (config == null || !config.getBoolean("enable", false)) {
            foodMatchActive = false;
            return;
        }
        levelRange = Utility.parseIntRange(config.getString("levels"));
        maxCustomerSkin = config.getInt("customerSkins", 1);
        unusedLimit = config.getInt("customerSkeletons", 3);
        unusedCountA = config.getInt("foodsPerTap", 3);
        unusedCountB = config.getInt("tutorialFoodsPerTap", 2);
        elapsedTime = config.getFloat("generatorCooldown", 0);
        pixelSize = config.getFloat("dropMargin", 20f);
        batchSize = config.getInt("bundleBatch", 2);
        tutorialActive = config.getBoolean("mergeButton", false);
        // Both merge-button positions are left unchanged when the key is absent, and the
        // live-event position falls back to the plain one.
        if (config.has("mergeButtonPosition")) {
            minPoint = new PositionSpec(config.getString("mergeButtonPosition"));
            maxPoint = new PositionSpec(config.getString("mergeButtonPositionLiveEvent", config.getString("mergeButtonPosition")));
        }

        ArrayList<FMRestaurantInfo> list = new ArrayList<>();
        // The "restaurants" array is required, as are "foods", "customers", "waves",
        // "ordersPerCustomer" and "difficultySets" in each entry.
        for (JsonValue json : config.get("restaurants")) {
            FMRestaurantInfo restaurant = new FMRestaurantInfo();
            restaurant.restaurantId = json.getString("id");
            restaurant.useLocalImages = json.getBoolean("localImages", false);
            restaurant.foodEntries = new ArrayList();
            for (JsonValue group : json.get("foods")) {
                // Each element of "foods" is itself an array and is stored as one string group.
                restaurant.foodEntries.add(group.asStringArray());
            }
            restaurant.priceMultipliers = new ArrayList();
            if (json.has("foodScales")) {
                for (JsonValue scale : json.get("foodScales")) {
                    restaurant.priceMultipliers.add(scale.asFloat());
                }
            }
            restaurant.priceScale = json.getFloat("orderedFoodChance", 0);
            restaurant.levelIndex = json.getInt("mergeBonus", 0);
            restaurant.totalStages = json.getInt("reward", 0);
            restaurant.customersTarget = json.getInt("customers");
            restaurant.stageNames = json.get("waves").asStringArray();
            restaurant.stageIds = json.get("ordersPerCustomer").asStringArray();
            restaurant.bonusFoods = json.has("firstOrders") ? json.get("firstOrders").asStringArray() : null;
            restaurant.difficultySets = new ArrayList();
            for (JsonValue setJson : json.get("difficultySets")) {
                FMDifficultySet set = new FMDifficultySet();
                // Sets are numbered from 1 in file order, so the third set in the JSON gets level
                // 3.
                set.level = restaurant.difficultySets.size() + 1;
                set.range = Utility.parseIntRange(setJson.getString("coins"));
                set.cost = setJson.getInt("cost", 0);
                set.values = new DictionaryKeyValue();
                // Weight keys must be integer strings: {"3": 5} stores 3 -> 5, and a non-numeric
                // key makes Integer.parseInt throw.
                for (JsonValue weight : setJson.get("weights")) {
                    set.values.put(Integer.parseInt(weight.name), weight.asInt());
                }
                restaurant.difficultySets.add(set);
            }
            // Saved progress is a "qxz"-separated key/value string; with nothing saved the
            // defaults give 0 customers served, not cleared and an empty grid "[]".
            DictionaryKeyValue saved = DictionaryKeyValue.parseWithSeparator(Storage.getString("foodMatch_" + restaurant.restaurantId + "_data", ""), "qxz");
            restaurant.customersServed = Integer.parseInt((String) saved.getOrDefault("noOfCustomersServed", "0"));
            restaurant.restaurantCleared = Boolean.parseBoolean((String) saved.getOrDefault("restaurantCleared", "false"));
            restaurant.gridState = (String) saved.getOrDefault("gridState", "[]");
            list.add(restaurant);
        }
        // The list is published only after every restaurant parses, so an exception partway
        // through leaves the previous restaurants and foodMatchActive untouched.
        restaurants = list;
        foodMatchActive = true;
    }

    /**
     * Scans in list order and returns null when every restaurant is cleared; restaurants must
     * already be loaded.
     */
    public static FMRestaurantInfo getFirstIncompleteRestaurant() {
        for (int i = 0; i < restaurants.size(); i++) {
            FMRestaurantInfo info = restaurants.get(i);
            if (!info.isRestaurantCleared()) {
                return info;
            }
        }
        return null;
    }

    /**
     * Linear search by id that returns -1 both for an unknown id and for restaurants that were
     * never loaded.
     */
    public static int getRestaurantIndex(String id) {
        for (int i = 0; restaurants != null && i < restaurants.size(); i++) {
            FMRestaurantInfo info = restaurants.get(i);

            if (info.restaurantId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public static FMRestaurantInfo getNextRestaurant(String id) {
        int index = getRestaurantIndex(id);

        // With 3 restaurants, the third one's id (index 2 >= 2) resets all progress and returns
        // the first; an unknown id (-1) also returns the first, but without the reset.
        if (index >= restaurants.size() - 1) {
            resetRestaurants();
            return restaurants.get(0);
        }

        return restaurants.get(index + 1);
    }

    /**
     * Walks forward from the current restaurant with wrap-around and collects bundle names for
     * restaurants that use remote images. Names take the "/"-to-"_" form that isRestaurantReady
     * checks. The walk stops after batchSize + 1 names or after one visit per restaurant. Example:
     * batchSize 2, five remote restaurants, current at index 3 gives the names of 3, 4 and 0.
     */
    public static ArrayList getRestaurantBundleNames() {
        ArrayList<String> bundles = new ArrayList<>();

        FMRestaurantInfo current = getCurrentRestaurant();

        if (current == null) {
            return bundles;
        }

        int count = restaurants.size();

        int checked = 0;

        do {
            if (!current.useLocalImages) {
                bundles.add(current.getImagePath().replace("/", "_"));

                if (bundles.size() >= (batchSize + 1)) {
                    break;
                }
            }

            int index = getRestaurantIndex(current.restaurantId) + 1;

            if (index >= count) {
                index = 0;
            }

            current = restaurants.get(index);

        } while (++checked < count);

        return bundles;
    }

    /**
     * Appends the image path of each remote-image restaurant under consecutive integer keys
     * starting at 20, adding to any list already stored there. Example: remote, local, remote
     * fills keys 20 and 21. The same map is returned, untouched when the mode is off.
     */
    public static DictionaryKeyValue addRestaurantAssets(DictionaryKeyValue data) {
        if (!foodMatchActive) {
            return data;
        }

        int index = 0;
        int key = 20;

        while (restaurants != null && index < restaurants.size()) {
            FMRestaurantInfo info = restaurants.get(index);

            if (!info.useLocalImages) {
                ArrayList assets = (ArrayList) data.get(key);

                if (assets == null) {
                    assets = new ArrayList<>();
                }

                assets.add(info.getImagePath());
                data.put(key, assets);
                key++;
            }

            index++;
        }
        return data;
    }

    /**
     * Every server key containing "foodMatchServerAssets" starts as a removal candidate; when the
     * mode is on, keys that exactly match a bundle in the upcoming batch are dropped from the list
     * so they are kept.
     */
    public static ArrayList getServerAssetNames(ConcurrentObjectMap serverData) {
        ArrayList removables = new ArrayList<>();
        Object[] keys = serverData.getAllKeys();

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];

            if (key.contains("foodMatchServerAssets")) {
                removables.add(key);
            }
        }

        if (!foodMatchActive) {
            return removables;
        }

        ArrayList restaurantBundleNames = getRestaurantBundleNames();

        for (int i = 0; i < removables.size(); i++) {
            String bundleName = (String) removables.get(i);

            if (restaurantBundleNames.contains(bundleName)) {
                removables.removeAt(i);
                // Steps back because removeAt shifts the next element into slot i, which would
                // otherwise be skipped.
                i--;
            }
        }

        return removables;
    }

    public static int getCustomerSkin() {
        // Stored as a decimal string, defaulting to skin 1.
        return Integer.parseInt(Storage.getString("currentFoodMatchCustomerSkinToShow", "1"));
    }

    public static void advanceCustomerSkin() {
        int currentSkin = getCustomerSkin();
        int nextSkin = currentSkin + 1;

        // Skins cycle 1..maxCustomerSkin: with a maximum of 3, skin 3 advances to 1.
        if (nextSkin > FoodMatchInfo.maxCustomerSkin) {
            nextSkin = 1;
        }

        setCustomerSkin(nextSkin);
    }

    /**
     * Clears only the flags and levelRange; restaurants and the other config values stay loaded.
     */
    public static void reset() {
        showingInLevel = false;
        foodMatchActive = false;
        levelRange = null;
        restaurantChanged = false;
    }

    public static void disable() {
        foodMatchActive = false;
    }

    public static void updateLevelState() {
        // The mode shows only when it is active and the current restaurant's images are available.
        if (foodMatchActive && isRestaurantReady()) {
            showingInLevel = true;

            ScreenFoodMatch screenFoodMatch = GamePlayInfo.screenFoodMatch;

            if (screenFoodMatch == null || !screenFoodMatch.initialized) {
                restaurantChanged = true;
            }
        } else {
            showingInLevel = false;
        }
    }

    /**
     * true hides the mode outright, while false recomputes it through updateLevelState.
     */
    public static void updateForScreen(boolean set) {
        if (set) {
            showingInLevel = false;
        } else {
            updateLevelState();
        }
    }

    public static void selectRestaurant(FMRestaurantInfo info) {
        // In override mode the argument is ignored: the overridden restaurant's progress is reset
        // and the selection stays on it.
        if (overrideRestaurantId != null) {
            int index = getRestaurantIndex(overrideRestaurantId);
            FMRestaurantInfo restaurantInfo = restaurants.get(index);
            restaurantInfo.resetProgress();
            restaurantChanged = true;
            return;
        }
        // Through getNextRestaurant, leaving the last restaurant wraps to the first and resets
        // every restaurant's progress.
        FMRestaurantInfo next = getNextRestaurant(info.restaurantId);
        Storage.saveString("currentFoodMatchRestaurant", next.restaurantId);
        restaurantChanged = true;
    }

    public static void resetRestaurants() {
        for (int i = 0; i < restaurants.size(); i++) {
            FMRestaurantInfo info = restaurants.get(i);

            info.resetProgress();
        }
    }

    /**
     * Debug logging and local images count as ready; otherwise the image bundle, named with "/"
     * replaced by "_", must already be preloaded.
     */
    public static boolean isRestaurantReady() {
        if (Game.isDebugLogging) {
            return true;
        }

        FMRestaurantInfo info = getCurrentRestaurant();

        if (info == null) {
            return false;
        } else if (info.useLocalImages) {
            return true;
        }

        return AssetsBundleManager.isPreloaded(info.getImagePath().replace("/", "_"));
    }


    public static void setCustomerSkin(int id) {
        Storage.saveString("currentFoodMatchCustomerSkinToShow", "" + id);
    }

    public static boolean isCurrentLevelFoodMatch() {
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        return isLevelFoodMatch(currentLevel);
    }

    public static boolean isLevelFoodMatch(int levelNumber) {
        boolean isMatch = false;

        // All five conditions must hold and the range is inclusive: with [10, 20], level 20
        // matches and level 21 does not.
        if (foodMatchActive && levelRange != null && levelNumber >= levelRange[0] && levelNumber <= levelRange[1] && showingInLevel) {
            isMatch = true;
        }
        return isMatch;
    }

    public static boolean isTutorialActive() {
        // Also requires FMTutorialManager.isTutorialShown() to return true.
        return tutorialActive && foodMatchActive && isRestaurantReady() && FMTutorialManager.isTutorialShown();
    }

    /**
     * Not a pure getter, since resolving the selection can write Storage and reset restaurant
     * progress.
     */
    public static FMRestaurantInfo getCurrentRestaurant() {
        if (overrideRestaurantId != null) {
            int index = getRestaurantIndex(overrideRestaurantId);
            return restaurants.get(index);
        }

        if (!foodMatchActive) {
            return null;
        }

        String id = Storage.getString("currentFoodMatchRestaurant", "---");

        // "---" marks that nothing was saved yet, so the first restaurant starts from reset
        // progress and becomes the saved choice.
        if (id.equals("---")) {
            FMRestaurantInfo info = restaurants.get(0);
            info.resetProgress();
            Storage.saveString("currentFoodMatchRestaurant", info.restaurantId);
            return info;
        }

        int index = getRestaurantIndex(id);

        // The saved id is no longer in the config, so the first uncleared restaurant is chosen; if
        // all are cleared, every restaurant is reset and the first is chosen.
        if (index == -1) {
            FMRestaurantInfo info = getFirstIncompleteRestaurant();

            if (info != null) {
                Storage.saveString("currentFoodMatchRestaurant", info.restaurantId);
                return info;
            }

            resetRestaurants();
            info = restaurants.get(0);
            Storage.saveString("currentFoodMatchRestaurant", info.restaurantId);
            return info;
        } else {
            FMRestaurantInfo info = restaurants.get(index);

            // When hasReachedTarget is true, the saved restaurant is marked cleared and the next
            // one, with wrap-around, is saved and returned.
            if (!info.hasReachedTarget()) {
                return info;
            } else {
                info.setRestaurantCleared(true);
                info = getNextRestaurant(id);
                Storage.saveString("currentFoodMatchRestaurant", info.restaurantId);
                return info;
            }
        }
    }

}
