/*
 * Holds the player's normal coins and real cash as static balances, with spent and lifetime
 * totals, and writes every change to Preferences as a string that loadBalances parses back.
 * addBalance, canAfford and spend take a type code. While GameConfig.forceNoAds is set, a
 * normal-coin amount goes through CostTriple.scale and is charged to real cash instead. The
 * premium type moves no balance.
 */
package app.ability;

import app.shop.CostTriple;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import util.Preferences;

public abstract class Currency {


    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_REAL = 1;
    public static final int TYPE_PREMIUM = 2;

    public static float coins;
    public static float realCash;
    public static float spentCoins;
    public static float spentRealCash;
    public static int lifetimeCoins;

    public static void onStart() {
    }

    /**
     * Clears only the values in memory; the stored PC and RC strings stay, so a later loadBalances
     * restores them.
     */
    public static void resetBalances() {
        realCash = 0f;
        coins = 0f;
    }

    public static void addBalance(float amount, int currencyType) {
        switch (currencyType) {

            case TYPE_NORMAL:
                if (GameConfig.forceNoAds) {
                    // The scaled amount is truncated toward zero before it is added, so a scaled
                    // 7.9 adds 7.
                    amount = (int) CostTriple.scale(amount);
                    realCash += amount;
                    Preferences.putString("RC", "" + realCash);
                    break;
                }

                // The cast drops the fraction, so an amount of 2.7 adds 2 coins.
                coins += (int) amount;
                Preferences.putString("PC", "" + coins);
                break;

            case TYPE_REAL:
                realCash += amount;
                Preferences.putString("RC", "" + realCash);
                break;

            case TYPE_PREMIUM:
                break;
        }
    }

    public static void addLifetimeCoins(int count) {
        lifetimeCoins += count;
        Preferences.putString("coinsLifeTime", "" + lifetimeCoins);
    }

    /**
     * Negative amounts and unknown types return false. The premium type passes any non-negative
     * amount unless forceNoAds redirects it to real cash.
     */
    public static boolean canAfford(float amount, int balanceType) {
        float balance = 0f;

        if (GameConfig.forceNoAds) {
            if (balanceType == TYPE_NORMAL) {
                amount = CostTriple.scale(amount);
                balanceType = TYPE_REAL;
            }
        }

        if (GameConfig.forceNoAds) {
            if (balanceType == TYPE_PREMIUM) {
                balanceType = TYPE_REAL;
            }
        }

        if (amount < 0) {
            return false;
        }

        switch (balanceType) {
            case TYPE_NORMAL:
                balance = coins;
                return amount <= balance;

            case TYPE_REAL:
                balance = realCash;
                return amount <= balance;

            case TYPE_PREMIUM:
                return true;
        }
        return false;
    }

    /**
     * Missing keys read as 0; a stored value that is not a number throws NumberFormatException.
     */
    public static void loadBalances() {
        coins = Float.parseFloat(Preferences.getString("PC", "0"));
        realCash = Float.parseFloat(Preferences.getString("RC", "0"));
        spentCoins = Float.parseFloat(Preferences.getString("SPEND_PC", "0"));
        spentRealCash = Float.parseFloat(Preferences.getString("SPEND_RC", "0"));
        lifetimeCoins = Integer.parseInt(Preferences.getString("coinsLifeTime", "0"));
    }

    /**
     * Subtracts without checking the balance, so callers that must not overdraw check canAfford
     * first.
     */
    public static void spend(int amount, int balanceType) {
        if (GameConfig.forceNoAds) {
            if (balanceType == TYPE_NORMAL) {
                amount = (int) CostTriple.scale(amount);
                balanceType = TYPE_REAL;
            }
        }

        switch (balanceType) {
            case TYPE_NORMAL:
                coins -= amount;
                spentCoins += amount;
                Preferences.putString("SPEND_PC", "" + spentCoins);
                Preferences.putString("PC", "" + coins);
                break;

            case TYPE_REAL:
                realCash -= amount;
                spentRealCash += amount;
                Preferences.putString("SPEND_RC", "" + spentRealCash);

                // Only when the current canvas has id 500 is the spent real cash also added to
                // CoinManager's level coins; with no canvas this step is skipped.
                if (GameManager.currentCanvas != null) {
                    if (GameManager.currentCanvas.id == 500) {
                        CoinManager.addLevelCoins(amount);
                    }
                }

                Preferences.putString("RC", "" + realCash);
                break;

            case TYPE_PREMIUM:
                break;
        }
    }

}
