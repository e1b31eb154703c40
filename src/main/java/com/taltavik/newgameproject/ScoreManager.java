/*
 * Keeps the session's scores and counters in static fields shared across the game. It persists the
 * coin total through Storage and sends currency analytics events. loadSession reads the stored
 * coin total and clears the session counters, while resetLevel clears the level counters but
 * leaves coins and the target score unchanged. computeTargetScore derives the goal from
 * levelBaseScore, so that value must be set first. Combo updating and drawing are passed to
 * ComboManager.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScoreManager {
    public static int levelBaseScore;
    public static int levelScore;
    public static int bonusScore;
    public static int totalCoins;
    public static int hitCount;
    public static int retryCount;
    public static int collectedCount;
    public static int targetScore;

    public static void addLevelScore(int value) {
        levelScore += value;
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static void addTotalCoins(int value) {
        // The total is written to storage after every change, and the added amount also counts
        // toward PlayerWallet's lifetime coins.
        totalCoins += value;
        Storage.saveString("TotalCoinsCollected", "" + getTotalCoins());
        PlayerWallet.addLifetimeCoins(value);
    }

    public static void removeTotalCoins(int value) {
        // A zero amount skips the storage write. The total is not clamped, so it can go below
        // zero.
        if (value == 0) return;

        totalCoins -= value;
        Storage.saveString("TotalCoinsCollected", "" + getTotalCoins());
    }

    public static void loadSession() {
        levelScore = 0;
        // A missing key reads as "0", and a stored value that is not an integer makes
        // Integer.parseInt throw. When Game.isGameplayActive is set, the stored total is replaced
        // by 100000.
        totalCoins = Integer.parseInt(Storage.getString("TotalCoinsCollected", "0"));
        if (Game.isGameplayActive) totalCoins = 100000;
        hitCount = 0;
        retryCount = 0;
    }

    public static void computeTargetScore() {
        //Target score equals a percentage of the level's base score.
        float percent = LevelInfo.getCurrentLevel().getPriceGoalPercent(); // Set default percentage using per level data.
        Float validPercent = (Float) Game.priceGoalPercentRange.getValue();
        // A range value that is null or equal to -999 leaves the level's own percentage in place.
        if (validPercent != null && validPercent != -999) {
            percent = validPercent;
        }

        if (percent != 0) {
            // For example, a base score of 2000 at 25 percent gives 500; the int cast drops any
            // fraction.
            targetScore = (int) (levelBaseScore * percent / 100);
        } else {
            //Fallback  use food cost multiplier.
            targetScore = LevelInfo.getCurrentLevel().priceGoal;
            // The compound assignment converts back to int and drops the fraction. For example, a
            // price goal of 301 at multiplier 1.25 gives 376.
            targetScore *= (Float) Game.foodCostMultiplierRange.getValue();
        }
    }

    public static void addBonusScore(int value) {
        bonusScore += value;
    }

    public static void updateCombo() {
        ComboManager.expireCombo();
    }

    public static void paintCombo(PolygonSpriteBatch spriteBatch) {
        ComboManager.drawCombo(spriteBatch);
    }

    public static void sendLiveEventCurrencySink(String placeId, int count, String gameName) {

        // Builds a map of string values and logs it as an event. Any exception is swallowed and
        // printed only when verbose logging is on.
        try {

            DictionaryKeyValue map = new DictionaryKeyValue<String, String>();

            map.put("place", placeId);
            map.put("level", gameName);
            map.put("count", count + "");

            AnalyticsManager.logEvent("Live_Event_Currency_Sink", map, false);
        } catch (Exception e) {
            if (Game.isVerboseLogging)
                e.printStackTrace();
        }
    }

    public static void sendCurrencySinkEvent(String placeId, int count, String gameName) {

        // Same as the live-event sink, but logged under "currencySink" with a currencyName of
        // Regular.
        try {

            DictionaryKeyValue map = new DictionaryKeyValue<String, String>();

            map.put("place", placeId);
            map.put("level", gameName);
            map.put("count", count + "");
            map.put("currencyName", "Regular");

            AnalyticsManager.logEvent("currencySink", map, false);
        } catch (Exception e) {
            if (Game.isVerboseLogging)
                e.printStackTrace();
        }
    }

    public static void sendCurrencySourceEvent(String placeId, int count, String gameName) {

        // Mirrors the sink event under "currencySource" for currency that was gained.
        try {
            DictionaryKeyValue map = new DictionaryKeyValue<String, String>();

            map.put("place", placeId);
            map.put("count", count + "");
            map.put("level", gameName);
            map.put("currencyName", "Regular");

            AnalyticsManager.logEvent("currencySource", map, false);
        } catch (Exception e) {
            if (Game.isVerboseLogging)
                e.printStackTrace();
        }
    }

    public static int getPlaceholderInt() {
        return 0;
    }

    public static int getBonusScore() {
        return bonusScore;
    }

    public static float getPlaceholderFloat() {
        return 0;
    }

    public static int getTargetScore() {
        return targetScore;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static int getCollectedCount() {
        return collectedCount;
    }

    public static int getPlaceholderCount() {
        return 0;
    }

    public static void resetLevel() {
        // Level counters and the combo are cleared, while totalCoins, targetScore and
        // levelBaseScore keep their values.
        levelScore = 0;
        collectedCount = 0;
        ComboManager.reset();
        bonusScore = 0;
        hitCount = 0;
        retryCount = 0;
    }

    public static int getTotalCoins() {
        return totalCoins;
    }

    public static void incrementRetryCount() {
        retryCount++;
    }

    /** A customer finished eating: counted in collectedCount for the level. */
    public static void onCustomerFinished() {
        collectedCount++;
    }

    public static void incrementHitCount() {
        hitCount++;
    }

    public static void setBonusScore(int bonusScore) {
        ScoreManager.bonusScore = bonusScore;
    }

    public static void onEntityEvent(GameObject eventParent, GameEntity eventFrom) {

    }

    public static void onLevelEvent() {

    }

    public static class AccuracyTracker {

    }

    public static void onLevelStart() {

    }

}
