/*
 * Grants rewards described by a dictionary that maps reward keys to numeric amounts stored as
 * strings. applyRewards converts each value to a float and passes it to grantReward. grantReward
 * either adds coins, adds to a persisted booster count, turns off ads, or unlocks a shop item.
 * Keys it does not recognise are skipped without error.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Storage;
import com.taltavik.platform.DictionaryKeyValue;

public class ConfirmationPopUp {
    public static void applyRewards(DictionaryKeyValue rewards, boolean flag, String source) {
        String[] keys;
        // Keys are cast to String one by one, so a non-String key throws ClassCastException before
        // any reward is granted.
        Object[] keyArray = rewards.keyArray();
        String[] keyStrings = new String[keyArray.length];
        int i = 0;
        while (true) {
            keys = keyStrings;
            if (i >= keyArray.length) {
                break;
            }
            keys[i] = (String) keyArray[i];
            i++;
        }
        int length = keys.length;
        for (int j = 0; j < length; j++) {
            // Each value must be a String that parses as a float, otherwise ClassCastException or
            // NumberFormatException stops the loop and leaves later keys ungranted.
            grantReward(keys[j], Float.parseFloat((String) rewards.get(keys[j])), source);
        }
    }

    public static void grantReward(String key, float amount, String source) {
        // Fractional amounts are truncated by the int casts below, so a coins value of 2.9 adds 2.
        if (key.equals("coins")) {
            ScoreManager.addTotalCoins((int) amount);
        } else if (key.equals("fastCookBooster")) {
            // Booster counts are kept as decimal strings in Storage: a stored "3" plus an amount
            // of 2.0 is saved back as "5", and a missing entry counts as "0".
            Storage.saveString("fastCookBoosterAmount", Integer.parseInt(Storage.getString("fastCookBoosterAmount", "0")) + ((int) amount) + "");
        } else if (key.equals("player4FoodBooster")) {
            Storage.saveString("player4FoodBoosterAmount", Integer.parseInt(Storage.getString("player4FoodBoosterAmount", "0")) + ((int) amount) + "");
        } else if (key.equals("doubleWaitTimeBooster")) {
            Storage.saveString("doubleWaitTimeBoosterAmount", Integer.parseInt(Storage.getString("doubleWaitTimeBoosterAmount", "0")) + ((int) amount) + "");
        } else if (key.equals("drinkContainerBooster")) {
            Storage.saveString("drinkContainerBoosterAmount", Integer.parseInt(Storage.getString("drinkContainerBoosterAmount", "0")) + ((int) amount) + "");
        } else if (key.equals("removeAds")) {
            Game.removeAds();
        } else if (InformationCenter.findItem(key) != null) {
            InformationCenter.unlockItem(key);
        }
    }

    public static void onConfirmed(String value) {
    }
}
