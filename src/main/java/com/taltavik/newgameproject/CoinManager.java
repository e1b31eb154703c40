/*
 * Keeps the game's coin counters in static fields and reports currency events to analytics. The
 * lifetime total is stored as a string preference under "TotalCoinsCollected"; loadCoins reads it,
 * and adding or spending writes it back at once. Per-level counters are cleared by
 * resetLevelCoins, which also resets ComboManager. computeCoinTarget sets the level goal from a
 * percentage of totalLevelCoins or from a fixed target.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import app.ability.Currency;
import analytics.Analytics;
import collections.ObjectMap;
import utils.Preferences;

public abstract class CoinManager {

    /**
     * Saves nothing by itself: the only work is expiring the current combo.
     */
    public static void persistAll()  {
        ComboManager.expireCombo();
    }


    /**
     * Mirrored into preferences by addTotalCoins and spendTotalCoins, so the stored value matches
     * after each of those calls.
     */
    public static int totalCoins;
    public static int coinsThisLevel;
    public static int pendingCoins;
    public static int coinTarget;
    public static int bonusCoins;
    public static int pickupCount;
    public static int hitCount;
    public static int totalLevelCoins;

    // ── Accessors
    public static int getTotalCoins() {
        return totalCoins;
    }
    public static int getBonusCoins() {
        return bonusCoins;
    }
    public static boolean isCoinBonusActive() {
        return false;
    }
    public static float getZeroRate() {
        return 0;
    }
    public static int getZeroTotal() {
        return 0;
    }
    public static int getZeroCount() {
        return 0;
    }

    public static void onObjectCallback(Entity entity, GameEntity gameEntity) {
        /* no-op */
    }

    public static int getHitCount() { return hitCount; }

    public static void incrementHitCount() { hitCount++; }

    public static void incrementPickupCount() { pickupCount++; }

    public static int getCoinTarget() { return coinTarget; }

    /**
     * Only per-level counters are cleared; totalCoins, coinTarget and totalLevelCoins keep their
     * values.
     */
    public static void resetLevelCoins() {
        coinsThisLevel = 0;
        bonusCoins     = 0;
        ComboManager.resetAll();
        pendingCoins   = 0;
        pickupCount    = 0;
        hitCount       = 0;
    }

    public static void onLevelStart() {

    }

    public static void loadCoins() {
        coinsThisLevel = 0;
        // Integer.parseInt throws NumberFormatException if the stored string is not a whole
        // number.
        totalCoins = Integer.parseInt(Preferences.getString("TotalCoinsCollected", "0"));
        // The 100000 override stays in memory only until an add or spend writes the total to
        // preferences.
        if(GameConfig.unlimitedCoinsEnabled) totalCoins  = 100000;
        pickupCount = 0;
        hitCount    = 0;
    }

    public static void clearHandlers() {

    }

    public static void addLevelCoins(int amount) { coinsThisLevel += amount; }

    public static void addTotalCoins(int amount) {
        totalCoins += amount;
        Preferences.putString("TotalCoinsCollected", "" + getTotalCoins());
        // Spending has no matching call, so the lifetime figure only grows.
        Currency.addLifetimeCoins(amount);
    }

    public static void computeCoinTarget() {
        float percentage = LevelInfo.getCurrentLevel().getCoinTargetPercent();
        // A configured value replaces the level's percentage unless it is null or -999.
        Float floatInArray = ((Float) GameConfig.priceGoalPercentRange.getValue());
        if(floatInArray != null && floatInArray != -999.0f)
            percentage = floatInArray;
        if(percentage != 0) {
            // Example: 250 level coins at 40 percent gives 250 * 40 / 100 = 100; the cast
            // truncates, so 33.3 percent of 10 gives 3.
            coinTarget = (int) (CoinManager.totalLevelCoins * percentage / 100f);
        }else{
            coinTarget =  LevelInfo.getCurrentLevel().coinTarget;
            // The compound assignment casts back to int: a target of 30 with a multiplier of 1.5
            // becomes 45, and 1.9 becomes 57.
            coinTarget *= (Float) GameConfig.foodCostMultiplierRange.getValue();
        }
    }

    public static void addPendingCoins(int i) {
        pendingCoins+=i;
    }

    public static void spendTotalCoins(int amount) {
        // A zero amount skips the preference write.
        if (amount == 0) return;
        totalCoins -= amount;
        Preferences.putString("TotalCoinsCollected", "" + getTotalCoins());
    }


    /**
     * The currency name is always sent as "Regular". Any exception is swallowed, and its stack
     * trace is printed only when printStackTraceEnabled is set.
     */
    public static void sendCurrencySink(String place, int count, String curName) {
        try {
            ObjectMap<String, String> map = new ObjectMap<>();
            map.put("place",place);
            map.put("level",curName);
            map.put("count",""+count);
            map.put("currencyName","Regular");
            Analytics.logEvent("currencySink",map, false);
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled)
                e.printStackTrace();
        }
    }
    /**
     * Unlike the other two events, this map has no currencyName key.
     */
    public static void sendLiveEventSink(String place, int count, String curName) {
        try {
            ObjectMap<String, String> map = new ObjectMap<>();
            map.put("place",place);
            map.put("level",curName);
            map.put("count",""+count);
            Analytics.logEvent("Live_Event_Currency_Sink",map, false);
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled)
                e.printStackTrace();
        }
    }
    public static void sendCurrencySource(String place, int count, String curName) {
        try {
            ObjectMap<String, String> map = new ObjectMap<>();

            map.put("place",place);
            map.put("count",""+count);
            map.put("level",curName);
            map.put("currencyName","Regular");
            Analytics.logEvent("currencySource", map, false);
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled)
                e.printStackTrace();
        }
    }
    public static void setPendingCoins(int i){
        pendingCoins = i;
    }

    public static int getPendingCoins() {
        return pendingCoins;
    }

    /**
     * Coin drawing is left entirely to ComboManager.
     */
    public static void drawCoins(PolygonSpriteBatch g2d) {
        ComboManager.drawCombo(g2d);
    }


}
