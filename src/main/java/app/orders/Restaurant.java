/*
 * Abstract model of one restaurant. FoodMatchManager keys it by restaurantId, cycles it through
 * reset and completion, and skips disabled ones when queuing assets.
 */
package app.orders;

import com.taltavik.platform.ArrayList;

/**
 * Base class for the restaurants in the Food Match system.
 */
public abstract class Restaurant {

    /**
     * Set to true while the merge tutorial runs and back to false when it finishes.
     */
    public boolean active;
    public String restaurantId;
    public int index;
    public int stars;
    public float progress;

    public boolean disabled;
    public abstract boolean isReady();

    public abstract RestaurantStage getStage(int id);
    public abstract ArrayList getMenu();
    public abstract float getScore(String key);
    public abstract int getCount(String key);
    public abstract String getItemName(String key);
    public abstract String getStageText(RestaurantStage stage);
    public abstract boolean hasStage(String key);

    public abstract String getTitle();
    public abstract String getDescription();
    public abstract int getStars();
    public abstract void setName(String name);
    public abstract String getLocalizedName(String key);
    public abstract void finish();
    public abstract void reset();

    public abstract String getStageName(int id);
    public abstract String getAssetPath();

    public abstract void setStars(int amount);
    public abstract void setCompleted(boolean done);
    public abstract boolean isCompleted();

    public String[] stageKeys;
    public String[] stageNames;
    public String[] menuItems;

    /**
     * Also the reward amount: OrderCompleteScreen grants and draws this many coins on unlock.
     */
    public int restaurantIndex;
}
