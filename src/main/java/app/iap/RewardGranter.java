/*
 * Applies purchase rewards. grantRewards walks a map from item id to an amount string, and
 * grantReward applies each item by id. Coins go to CoinManager, four booster counters are kept as
 * integer strings in Preferences, removeAds goes through GameConfig, and other known shop items
 * are refreshed through ShopManager.
 */
package app.iap;

import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;

import app.shop.ShopManager;

import util.Preferences;

import collections.ObjectMap;

public abstract class RewardGranter {
    /**
     * Each value is parsed as a float, and a non-numeric value throws there, stopping the
     * remaining rewards while the earlier grants stay applied.
     */
    public static void grantRewards(ObjectMap rewards, boolean isOffer2, String showingPopUpId) {
        Object[] ArrayOfKeys = rewards.keys();
        String[] stringKeys = new String[ArrayOfKeys.length];
        for (int i = 0; i < ArrayOfKeys.length; ++i) {
            stringKeys[i] = (String)ArrayOfKeys[i];
        }

        for (int i = 0; i < stringKeys.length; ++i) {
            float amount = Float.parseFloat((String)rewards.get(stringKeys[i]));
            RewardGranter.grantReward(stringKeys[i], amount, showingPopUpId);
        }
    }

    /**
     * Amounts are truncated by the int cast, so a stored booster count of "3" plus 2.9 becomes
     * "5"; an id that matches no case and no shop item is ignored.
     */
    public static void grantReward(String itemId, float amount, String sourceId) {
        if (itemId.equals("coins")) {
            CoinManager.addTotalCoins((int)amount);
        } else if (itemId.equals("fastCookBooster")) {
            int current = Integer.parseInt(Preferences.getString("fastCookBoosterAmount", "0"));
            Preferences.putString("fastCookBoosterAmount", current + (int)amount + "");
        } else if (itemId.equals("player4FoodBooster")) {
            int current = Integer.parseInt(Preferences.getString("player4FoodBoosterAmount", "0"));
            Preferences.putString("player4FoodBoosterAmount", current + (int)amount + "");
        } else if (itemId.equals("doubleWaitTimeBooster")) {
            int current = Integer.parseInt(Preferences.getString("doubleWaitTimeBoosterAmount", "0"));
            Preferences.putString("doubleWaitTimeBoosterAmount", current + (int)amount + "");
        } else if (itemId.equals("drinkContainerBooster")) {
            int current = Integer.parseInt(Preferences.getString("drinkContainerBoosterAmount", "0"));
            Preferences.putString("drinkContainerBoosterAmount", current + (int)amount + "");
        } else if (itemId.equals("removeAds")) {
            GameConfig.removeAds();
        } else if (ShopManager.getItem(itemId) != null) {
            ShopManager.refreshItem(itemId);
        }
    }

    public static void ignoreReward(String itemId) {
    }
}
