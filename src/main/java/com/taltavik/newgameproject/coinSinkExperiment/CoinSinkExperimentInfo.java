package com.taltavik.newgameproject.coinSinkExperiment;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.StreakRewards.StreakRewardsInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

/**
 * Configuration for the Coin Sink experiment.
 * Loads config from remote config or coinSinkExperiment.json and provides getter methods for each feature.
 */
public class CoinSinkExperimentInfo {

    //=== QuickShop auto-popup ===
    public static int[] quickShopAutoPopupLevels;
    /**
     * Read raw from the config, with no default given here.
     */
    public static boolean rewardAdOnQuickShopAutoPopup;

    //=== PowerUp purchase ===
    public static int[] powerUpPurchaseLevels;
    public static boolean rewardAdOnPowerUpPurchase;
    public static DictionaryKeyValue powerUpCosts;
    public static DictionaryKeyValue powerUpPositions;
    public static DictionaryKeyValue powerUpDurations;

    //=== Free PowerUp ===
    public static boolean showWatchAdsOnFreePowerUp;
    public static boolean autoActivateFreePowerUp;
    public static boolean useNewPowerUpArt;
    public static int[] freePowerUpLevels;
    public static int maxFreePowerUpInALevel;
    public static int powerUpGiveProbability;
    public static int freePowerUpCount;
    public static DictionaryKeyValue freePowerUpProbabilityByLevel;

    //=== Gift Box ===
    public static int[] giftBoxLevels;
    public static int giveGiftBoxAfterCustomerInterval;
    public static int showGiftBoxLevelInterval;
    public static int maxGiftBoxPerLevel;
    public static Point giftBoxPosition;
    public static int giftBoxPowerUpToGiveCount;
    public static DictionaryKeyValue giftBoxPowerUpProbabilityByLevel;

    //=== Coin Pack IAP ===
    public static boolean showIapOnInsufficientCoins;
    public static String coinPackSku;
    public static int coinPackReward;

    //=== Watch Ad Reward ===
    public static int watchAdReward;

    //=== Reward Ad PowerUp ===
    public static int rewardAdPowerUpCount;

    // === Global player/speed tuning ===
    public static float playerSpeedX;
    public static float playerSpeedY;
    public static float playerSpeedXY;
    public static float fastSpeedMultiplier;

    /**
     * Loads every field from the remote string "coinSinkExperimentInfo" or from the bundled JSON
     * file. A failed remote read is only printed and falls through to the local file. Call this
     * before any query method, since the level checks index the arrays it fills.
     */
    public static void loadConfig() {
        JsonValue json = null;
        String jsonStr = null;

        try {
            jsonStr = RemoteConfigManager.getString("coinSinkExperimentInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The local file wraps the settings under a "coinSinkExperimentInfo" key, while the remote
        // string is the settings object itself. An empty remote value counts as absent, and
        // Game.isRemoteConfigDisabled skips the remote value entirely.
        if (Game.isRemoteConfigDisabled || jsonStr == null || jsonStr.equals("")) {
            JsonValue map = new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/coinSinkExperiment.json"));
            json = map.get("coinSinkExperimentInfo");
        } else {
            json = new JsonReader().parse(jsonStr);
        }

        // Global speed tuning
        playerSpeedX = json.getFloat("playerSpeedX", 0f);
        playerSpeedY = json.getFloat("playerSpeedY", 0f);
        playerSpeedXY = json.getFloat("playerSpeedXY", 0f);
        // Speeds default to 0 when absent; the fast multiplier defaults to 2.
        fastSpeedMultiplier = json.getFloat("fastSpeedMultiplier", 2f);

        // QuickShop auto-popup
        quickShopAutoPopupLevels = Utility.parseIntArray(json.getString("showInLevel_quickShopAutoPopup"));
        rewardAdOnQuickShopAutoPopup = json.getBoolean("showRewardAdOnInsufficientCoins_quickShopAutoPopup");

        // PowerUp purchase
        powerUpPurchaseLevels = Utility.parseIntArray(json.getString("showInLevel_powerUpPurchase"));
        rewardAdOnPowerUpPurchase = json.getBoolean("showRewardAdOnInsufficientCoins_powerUpPurchase");

        // Reward Ad Power Up Count
        rewardAdPowerUpCount = json.getInt("rewardAdPowerUpCount");

        // Power up costs
        powerUpCosts = new DictionaryKeyValue();
        JsonValue costsNode = json.get("powerUpCosts");
        JsonValue.JsonIterator it = costsNode.iterator();
        while (it.hasNext()) {
            JsonValue child = it.next();
            String key = child.name;
            int cost = child.asInt();
            powerUpCosts.put(key, cost);
        }

        // Each child value is a point string, parsed with Utility.parseFloatArray into a Point
        // keyed by power-up name.
        powerUpPositions = new DictionaryKeyValue();
        JsonValue positionsNode = json.get("powerUpPosition");
        JsonValue.JsonIterator positionIterator = positionsNode.iterator();
        while (positionIterator.hasNext()) {
            JsonValue child = positionIterator.next();
            String key = child.name;
            Point position = new Point(Utility.parseFloatArray(child.asString()));
            powerUpPositions.put(key, position);
        }

        // Durations are stored as Float; getPowerUpDurationInSeconds casts them back as such.
        powerUpDurations = new DictionaryKeyValue();
        JsonValue durationsNode = json.get("powerUpDurationInSeconds");
        JsonValue.JsonIterator durationIterator = durationsNode.iterator();
        while (durationIterator.hasNext()) {
            JsonValue child = durationIterator.next();
            String key = child.name;
            float duration = child.asFloat();
            powerUpDurations.put(key, duration);
        }

        // Free PowerUp
        showWatchAdsOnFreePowerUp = json.getBoolean("showWatchAdsOnFreePowerUp", false);
        autoActivateFreePowerUp = json.getBoolean("autoActivateFreePowerUp", false);
        useNewPowerUpArt = json.getBoolean("useNewPowerUpArt", false);
        freePowerUpLevels = Utility.parseIntArray(json.getString("enableFreePowerUpFromLevel"));
        powerUpGiveProbability = json.getInt("shouldGivePowerUpProbability");
        maxFreePowerUpInALevel = json.getInt("maxFreePowerUpInALevel");
        freePowerUpCount = json.getInt("freePowerUpCount");

        // Free PowerUp probability by level, stored per level range as "powerUpName-probability" entries
        freePowerUpProbabilityByLevel = new DictionaryKeyValue();
        JsonValue freeLevelNode = json.get("freePowerUpProbabilityForLevel");
        JsonValue.JsonIterator freeLevelIt = freeLevelNode.iterator();
        while (freeLevelIt.hasNext()) {
            JsonValue child = freeLevelIt.next();
            // The key is the parsed int[] itself. The pickers find it again by iterating keys(),
            // not by building a new array.
            int[] range = Utility.parseIntArray(child.name);
            ArrayList<String> items = new ArrayList<>();
            JsonValue.JsonIterator itemIt = child.iterator();
            while (itemIt.hasNext()) {
                JsonValue item = itemIt.next();
                items.add(item.name + "-" + item.asInt());
            }
            freePowerUpProbabilityByLevel.put(range, items);
        }

        // Gift Box
        giftBoxLevels = Utility.parseIntArray(json.getString("enableGiftBoxInLevel"));
        showGiftBoxLevelInterval = json.getInt("showGiftBoxLevelInterval");
        giveGiftBoxAfterCustomerInterval = json.getInt("giveGiftBoxAfterCustomerInterval");
        maxGiftBoxPerLevel = json.getInt("maxAmountOfGiftBoxToShowInALevel");
        giftBoxPowerUpToGiveCount = json.getInt("giftBoxPowerUpToGiveCount");
        // Parsed from a string, with no default.
        giftBoxPosition = new Point(Utility.parseFloatArray(json.getString("giftBoxPosition")));

        // Gift Box probability by level, stored per level range as "powerUpName-probability" entries
        giftBoxPowerUpProbabilityByLevel = new DictionaryKeyValue();
        JsonValue giftLevelNode = json.get("giftBoxPowerUpProbabilityForLevel");
        JsonValue.JsonIterator giftLevelIt = giftLevelNode.iterator();
        while (giftLevelIt.hasNext()) {
            JsonValue child = giftLevelIt.next();
            int[] range = Utility.parseIntArray(child.name);
            ArrayList<String> items = new ArrayList<>();
            JsonValue.JsonIterator itemIt = child.iterator();
            while (itemIt.hasNext()) {
                JsonValue item = itemIt.next();
                items.add(item.name + "-" + item.asInt());
            }
            giftBoxPowerUpProbabilityByLevel.put(range, items);
        }

        // Coin Pack IAP
        showIapOnInsufficientCoins = json.getBoolean("showIapOnInsufficientCoins", false);
        // The empty default SKU turns the coin pack off in canShowCoinPackIap even when the flag
        // is true.
        coinPackSku = json.getString("coinPackSku", "");
        coinPackReward = json.getInt("coinPackReward", 10000);

        // Watch Ad Reward
        watchAdReward = json.getInt("watchAdReward", 1000);
    }

    //--- Query methods ---

    /**
     * Returns true if reward ad should be shown on insufficient coins for quick shop auto-popup.
     */
    public static boolean isRewardAdOnQuickShopAutoPopup() {
        return rewardAdOnQuickShopAutoPopup;
    }

    /**
     * Returns true if reward ad should be shown for power-up purchase in the current level.
     */
    public static boolean shouldShowRewardAdForPowerUpPurchase() {
        // Requires both the level range and the flag.
        return isInPowerUpPurchaseLevel() && rewardAdOnPowerUpPurchase;
    }

    /**
     * Returns true if watch ads should be shown on free power-up.
     */
    public static boolean isWatchAdsOnFreePowerUp() {
        return showWatchAdsOnFreePowerUp;
    }

    /**
     * Returns true if new power-up art is enabled (auto when StreakRewards is enabled).
     */
    public static boolean usesNewPowerUpArt() {
        // StreakRewardsInfo.enabled turns the new art on regardless of the config flag.
        return useNewPowerUpArt || StreakRewardsInfo.enabled;
    }

    /**
     * Returns true if free power-up should auto-activate.
     */
    public static boolean isAutoActivateFreePowerUp() {
        return autoActivateFreePowerUp;
    }

    /**
     * Returns true if current level is within free power-up enabled levels.
     */
    public static boolean isInFreePowerUpLevel() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        // Both bounds are inclusive. For example, [3, 10] allows levels 3 to 10.
        return level >= freePowerUpLevels[0] && level <= freePowerUpLevels[1];
    }

    /**
     * Returns true if quick shop auto-popup should be shown in the current level.
     */
    public static boolean isInQuickShopAutoPopupLevel() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        return level >= quickShopAutoPopupLevels[0] && level <= quickShopAutoPopupLevels[1];
    }

    /**
     * Returns true if IAP coin pack option should be shown.
     */
    public static boolean canShowCoinPackIap() {
        // An empty or null SKU keeps the IAP hidden.
        return showIapOnInsufficientCoins && coinPackSku != null && !coinPackSku.equals("");
    }

    /**
     * Returns true if current level is within power-up purchase enabled levels.
     */
    public static boolean isInPowerUpPurchaseLevel() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        return level >= powerUpPurchaseLevels[0] && level <= powerUpPurchaseLevels[1];
    }

    /**
     * Returns true if current level is within gift box enabled levels.
     */
    public static boolean isGiftBoxAllowedInLevel() {
        // Game.isCheatEnabled bypasses the level range.
        if(Game.isCheatEnabled)
            return true;

        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        return level >= giftBoxLevels[0] && level <= giftBoxLevels[1];
    }

    // === Getters ===

    public static int getCoinPackReward() {
        return coinPackReward;
    }

    public static String getCoinPackSku() {
        return coinPackSku;
    }

    public static int getFreePowerUpCount() {
        return freePowerUpCount;
    }

    public static Point getGiftBoxPosition() {
        return giftBoxPosition;
    }

    public static int getGiftBoxPowerUpToGiveCount() {
        return giftBoxPowerUpToGiveCount;
    }

    public static int getMaxGiftBoxPerLevel() {
        return maxGiftBoxPerLevel;
    }

    public static int getMaxFreePowerUpInALevel() {
        return maxFreePowerUpInALevel;
    }

    /**
     * Unconfigured power-ups cost 500.
     */
    public static int getPowerUpCost(String powerUpName) {
        if (powerUpCosts != null && powerUpCosts.containsKey(powerUpName)) {
            return (int) powerUpCosts.get(powerUpName);
        }
        return 500;
    }

    /**
     * Returns configured duration (in seconds) for the given power-up, or 0 if unset.
     */
    public static float getPowerUpDurationInSeconds(String powerUpName) {
        if (powerUpDurations != null && powerUpDurations.containsKey(powerUpName)) {
            return (float) powerUpDurations.get(powerUpName);
        }
        return 0f;
    }

    public static float getFastSpeedMultiplier() {
        return fastSpeedMultiplier;
    }

    public static Point getPowerUpPosition(String powerUpName) {
        return (Point) powerUpPositions.get(powerUpName);
    }

    public static int getShouldGivePowerUpProbability() {
        return powerUpGiveProbability;
    }

    /**
     * Picks a random free power-up name based on probability config for the current level.
     * @return power-up name or null
     */
    public static String pickFreePowerUpForLevel() {
        // Weighted random pick among the entries of the first level range that contains the
        // current level. The current level is taken as index + 1 here, not getLevelNumber()
        // as in the is*Level methods.
        if (freePowerUpProbabilityByLevel == null || freePowerUpProbabilityByLevel.size() <= 0) return null;

        int currentLevel = LevelInfo.getCurrentLevel().getIndex() + 1;
        Iterator levelIt = freePowerUpProbabilityByLevel.keys();
        while (levelIt.hasNext()) {
            int[] range = (int[]) levelIt.next();
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                ArrayList<String> items = (ArrayList<String>) freePowerUpProbabilityByLevel.get(range);
                int totalProbability = 0;
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    String[] parts = item.split("-");
                    totalProbability += Integer.parseInt(parts[1]);
                }

                // All weights being zero yields no pick rather than rolling an empty range.
                if (totalProbability == 0) return null;

                int roll = PlatformService.getRandomRange(1, totalProbability + 1);
                String selectedItemType = null;
                int probabilityThreshold = 0;
                int probApplied = 0;
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    String[] parts = item.split("-");
                    String itemType = parts[0];
                    int itemProbability = Integer.parseInt(parts[1]);
                    // Thresholds only grow, so once an item is chosen, later items cannot replace
                    // it; the first threshold at or above the roll wins. For example, weights 30 and 70
                    // give thresholds 30 and 100. A roll of 10 picks the first item and a roll of
                    // 50 picks the second.
                    probabilityThreshold += itemProbability;

                    if (roll <= probabilityThreshold && (probabilityThreshold < probApplied || probApplied == 0)) {
                        probApplied = probabilityThreshold;
                        selectedItemType = itemType;
                    }
                }

                return selectedItemType;
            }
        }

        // Reached when no range covers the current level.
        return null;
    }

    public static int giveGiftBoxAfterCustomerInterval() { return giveGiftBoxAfterCustomerInterval; }

    public static int getShowGiftBoxLevelInterval() {
        return showGiftBoxLevelInterval;
    }

    /**
     * Picks a random gift box power-up name based on probability config for the current level.
     * @return power-up name or null
     */
    public static String pickGiftBoxPowerUpForLevel() {
        // Same weighted pick as pickFreePowerUpForLevel, over the gift box table.
        if (giftBoxPowerUpProbabilityByLevel == null || giftBoxPowerUpProbabilityByLevel.size() <= 0) return null;

        int currentLevel = LevelInfo.getCurrentLevel().getIndex() + 1;
        Iterator levelIt = giftBoxPowerUpProbabilityByLevel.keys();
        while (levelIt.hasNext()) {
            int[] range = (int[]) levelIt.next();
            if (currentLevel >= range[0] && currentLevel <= range[1]) {
                ArrayList<String> items = (ArrayList<String>) giftBoxPowerUpProbabilityByLevel.get(range);
                int totalProbability = 0;
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    String[] parts = item.split("-");
                    totalProbability += Integer.parseInt(parts[1]);
                }

                // This picker has no zero-total check before the roll.
                int roll = PlatformService.getRandomRange(1, totalProbability + 1);
                String selectedItemType = null;
                int probabilityThreshold = 0;
                int probApplied = 0;
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    String[] parts = item.split("-");
                    String itemType = parts[0];
                    int itemProbability = Integer.parseInt(parts[1]);
                    probabilityThreshold += itemProbability;

                    if (roll <= probabilityThreshold && (probabilityThreshold < probApplied || probApplied == 0)) {
                        probApplied = probabilityThreshold;
                        selectedItemType = itemType;
                    }
                }

                return selectedItemType;
            }
        }

        return null;
    }

    public static int getRewardAdPowerUpCount() {
        return rewardAdPowerUpCount;
    }

    public static int getWatchAdReward() { return watchAdReward; }
}
