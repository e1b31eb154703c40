/*
 * Holds the Food Match mode's shared static state and decides whether it runs. enabled and
 * pendingStart gate play, skinRange limits it to a band of level counts, and needsRefresh asks the
 * UI to rebuild. Restaurants are visited in list order, and the current one's restaurantId is
 * persisted under the "currentFoodMatchRestaurant" preference. That id is advanced by
 * completeRestaurant, or by loadCurrentRestaurant when the stored one is completed; after the last
 * restaurant it wraps to the first and every restaurant is reset. Only indexOfRestaurant and
 * appendLockedAssets check restaurants for null, so the list must be filled before the other
 * restaurant methods run.
 */
package app.orders;

import com.taltavik.gamemanager.PositionSpec;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import app.flow.GameFlow;
import util.IntObjectMap;
import util.ObjectList;
import util.Preferences;
import collections.ConcurrentObjectMap;

/**
 * High-level controller for the cafe merge system.
 * Manages which restaurant is currently active
 * and decides when the game should run or pause.
 */
public abstract class FoodMatchManager {

    public static PositionSpec allRestaurants;
    public static PositionSpec unusedList;
    /**
     * When non-null, this overrides the stored preference: loadCurrentRestaurant returns this
     * restaurant, and completeRestaurant resets it in place instead of advancing.
     */
    public static String currentRestaurantName;
    public static ObjectList restaurants;
    public static float savedScale;
    public static boolean debugMode;
    /**
     * Copied into the merge screen's maxFoodPerTurn when the tutorial finishes.
     */
    public static int selectedSkin;
    public static int[] skinRange;
    /**
     * Used as the merge screen's maxFoodPerTurn while the tutorial runs.
     */
    public static int skinCount;
    public static int totalSkins;
    public static int defaultSkin = 2;
    /**
     * Upper bound past which advanceCustomerSkin wraps back to 1.
     */
    public static int maxSkinIndex;
    // percentage of a serving spot's size added on each side when testing touches
    public static float touchMargin = 20;
    // flags
    public static boolean enabled;
    /**
     * Set only by requestStart when the mode is enabled and active. Cleared by reset and by
     * setPaused(true); isSkinInRange requires it.
     */
    public static boolean pendingStart;
    public static boolean forceShow;
    /**
     * Raised when the current restaurant changes, or when a start is requested before the main
     * menu is initialized. Here only reset clears it.
     */
    public static boolean needsRefresh;

    public static boolean isCustomerSkinActive() {
        return isSkinInRange(LevelManager.getCurrentLevel().getLevelCount());
    }

    /**
     * Inclusive range test on skinRange[0] and skinRange[1]. With {5, 10}, level counts 5 through
     * 10 pass and 11 fails. A pass also needs enabled and pendingStart, and a null skinRange
     * returns false.
     */
    public static boolean isSkinInRange(int levelCount) {
        if (!enabled || skinRange == null) return false;

        if (levelCount >= skinRange[0] && levelCount <= skinRange[1] && pendingStart)
            return true;

        return false;
    }

    /**
     * True only when forceShow and enabled are set, the mode is active, and the tutorial has
     * already been marked shown in preferences.
     */
    public static boolean isTutorialActive() { return forceShow && enabled && isFoodMatchActive() && TutorialController.isTutorialShown(); }
    /**
     * Returns true only when GameConfig.forceFoodMatch is set. Otherwise it runs
     * loadCurrentRestaurant for its side effects, which can write the current-restaurant
     * preference, and returns false.
     */
    public static boolean isFoodMatchActive() { if (GameConfig.forceFoodMatch) return true; loadCurrentRestaurant(); return false; }

    /**
     * Clears the run flags and the skin range, but keeps restaurants and currentRestaurantName.
     */
    public static void reset() {
        pendingStart = false;
        enabled = false;
        skinRange = null;
        needsRefresh = false;
    }

    public static void disable() {
        enabled = false;
    }

    /**
     * pendingStart is cleared when the mode cannot start, so a failed request leaves no earlier
     * pendingStart behind.
     */
    public static void requestStart() {
        if (!enabled || !isFoodMatchActive()) {
            pendingStart = false;
            return;
        }

        pendingStart = true;

        // A start requested before the main menu exists is remembered through needsRefresh.
        if (GameFlow.mainMenu == null || !GameFlow.mainMenu.initialized)
            needsRefresh = true;

    }

    public static void setPaused(boolean paused) {
        // Unpausing goes through requestStart, so it faces the same enabled and active checks.
        if (paused) pendingStart = false;
        else requestStart();
    }

    /**
     * Returns the first restaurant whose isReady() is false, or null when all are ready or the
     * list is empty.
     */
    public static Restaurant getFirstAvailableRestaurant() {
        for (int i = 0; i < restaurants.size(); i++) {
            Restaurant restaurant = (Restaurant) restaurants.get(i);
            if (!restaurant.isReady()) return restaurant;
        }
        return null;
    }

    public static Restaurant loadCurrentRestaurant() {
        if (currentRestaurantName != null) {
            int index = indexOfRestaurant(currentRestaurantName);
            return (Restaurant) restaurants.get(index);
        }
        if (!enabled) return null;

        // A missing preference reads as "---". In that case the first restaurant is reset and
        // stored as current.
        String name = Preferences.getString("currentFoodMatchRestaurant", "---");
        if (name.equals("---")) {
            Restaurant restaurant = (Restaurant) restaurants.get(0);
            restaurant.reset();
            Preferences.setString("currentFoodMatchRestaurant", restaurant.restaurantId);
            return restaurant;
        }
        // An id no longer in the list resets every restaurant and falls back to the first.
        int index = indexOfRestaurant(name);
        if (index == -1) {
            FoodMatchManager.getFirstAvailableRestaurant();
            FoodMatchManager.resetAllRestaurants();
            Restaurant restaurant = (Restaurant) restaurants.get(0);
            Preferences.setString("currentFoodMatchRestaurant", restaurant.restaurantId);
            return restaurant;
        } else {
            Restaurant restaurant = (Restaurant) restaurants.get(index);
            // A completed restaurant is replaced by the next one from getNextRestaurant, and that
            // one's id is stored.
            if (restaurant.isCompleted()) {
                restaurant.setCompleted(true);
                restaurant = getNextRestaurant(name);
                Preferences.setString("currentFoodMatchRestaurant", restaurant.restaurantId);
            }
            return restaurant;
        }
    }

    public static void completeRestaurant(Restaurant r) {
        if (currentRestaurantName != null) {
            int index = indexOfRestaurant(currentRestaurantName);
            ((Restaurant) restaurants.get(index)).reset();
            needsRefresh = true;

            return;
        }

        // Stores the id of the restaurant after r. After the last one, getNextRestaurant wraps to
        // the first and resets all.
        String next = getNextRestaurant(r.restaurantId).restaurantId;
        Preferences.setString("currentFoodMatchRestaurant", next);
        needsRefresh = true;
    }

    /**
     * Linear search by restaurantId. Returns -1 when nothing matches or restaurants is null.
     */
    public static int indexOfRestaurant(String id) {
        int i = 0;
        while (restaurants != null && i < restaurants.size()) {
            if (((Restaurant) restaurants.get(i)).restaurantId.equals(id))
                return i;
            i++;
        }
        return -1;
    }

    public static Restaurant getNextRestaurant(String id) {
        int index = indexOfRestaurant(id);
        // An index at or past the last slot wraps. With three restaurants, an id at index 2 resets
        // all and returns index 0, while index 0 returns index 1. An unknown id (-1) returns index
        // 0 without a reset when the list is non-empty.
        if (index >= restaurants.size() - 1) {
            resetAllRestaurants();
            return (Restaurant) restaurants.get(0);
        } else
            return (Restaurant) restaurants.get(index + 1);
    }

    public static void resetAllRestaurants() {
        int i = 0;
        while (i < restaurants.size()) {
            ((Restaurant) restaurants.get(i)).reset();
            i++;
        }
    }

    /**
     * Gives each non-disabled restaurant its own page key, starting at 20, and appends its asset
     * path to any list already under that key. For example, restaurants A, disabled B and C put A
     * at 20 and C at 21. When the mode is disabled the map comes back unchanged.
     */
    public static IntObjectMap appendLockedAssets(IntObjectMap assetsToLoad) {
        if (!enabled) return assetsToLoad;
        int pageToAppend = 20;
        int i = 0;
        while (restaurants != null && i < restaurants.size()) {
            Restaurant r = ((Restaurant) restaurants.get(i));
            if (r.disabled) {
                i++;
                continue;
            }
            ObjectList assets = ((ObjectList) assetsToLoad.get(pageToAppend));
            if (assets == null) assets = new ObjectList();
            assets.add(r.getAssetPath());
            assetsToLoad.put(pageToAppend, assets);
            pageToAppend++;
            i++;
        }
        return assetsToLoad;
    }

    /**
     * Collects every key containing "foodMatchServerAssets". When enabled, it then drops the keys
     * found in loadRestaurantList's result.
     */
    public static ObjectList getServerAssets(ConcurrentObjectMap map) {
        ObjectList list = new ObjectList();
        Object[] keys = map.keys();
        int i = 0;
        while (i < keys.length) {
            String key = (String) keys[i];
            if (key.contains("foodMatchServerAssets")) list.add(key);
            i++;
        }
        if (!enabled) return list;

        ObjectList items = loadRestaurantList();
        i = 0;
        while (i < list.size()) {
            if (items.contains(list.get(i))) {
                list.removeIndex(i);
                // Steps back after a removal, so the entry that shifted into slot i is checked
                // next.
                i--;
            }
            i++;
        }
        return list;
    }

    /**
     * Calls loadCurrentRestaurant, which may update the stored current restaurant, and returns a
     * new list that nothing here fills.
     */
    public static ObjectList loadRestaurantList() {
        ObjectList list = new ObjectList();
        loadCurrentRestaurant();
        return list;
    }

    public static int getCustomerSkin() {
        // The stored value defaults to "1". Integer.parseInt throws NumberFormatException if it is
        // not a number.
        return Integer.parseInt(Preferences.getString("currentFoodMatchCustomerSkinToShow", "1"));
    }

    public static void advanceCustomerSkin() {
        int i = getCustomerSkin();
        i++;
        // Wraps past maxSkinIndex. With maxSkinIndex 3, a stored 3 becomes 4 and then 1.
        if (i > maxSkinIndex) i = 1;
        saveSkin(i);
    }

    public static void saveSkin(int index) {
        Preferences.setString("currentFoodMatchCustomerSkinToShow", index + "");
    }
}
