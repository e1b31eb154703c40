package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.platform.Storage;

/**
 * Static balances stored as float strings under "PC", "RC", "SPEND_PC", "SPEND_RC" and
 * "coinsLifeTime".
 */
public class PlayerWallet
{
    public static float spentRealCurrency = 0f;
    public static float spentPremiumCurrency = 0f;
    public static float realCurrency = 0f;
    public static float premiumCurrency = 0f;

    public static int lifetimeCoins;

    /**
     * Add the specified amount of currency to the appropriate wallet
     *
     * @param amount amount to add
     * @param purchaseType the type of currency to add, 0 for premium and 1 for real currency
     */
    public static void addCurrency(float amount, int purchaseType)
    {
        switch (purchaseType)
        {
            case 0:
                // In kiosk mode, premium amounts go to the real wallet after conversion, with the
                // fraction dropped: a converted 12.7 adds 12.
                if(Game.isKioskMode)
                {
                    amount = (int) Cost.convertToRealCurrency(amount);
                    realCurrency += amount;
                    Storage.saveString("RC", "" + realCurrency);
                }
                else{

                    // The fraction is dropped, so 2.9 adds 2. Purchase types other than 0 and 1
                    // change nothing.
                    premiumCurrency += (int) amount;
                    Storage.saveString("PC", "" + premiumCurrency);
                }

                break;

            case 1:
                realCurrency += amount;
                Storage.saveString("RC", "" + realCurrency);
                break;

        }
    }

    /**
     * Adds to the lifetime amount of coins earned; Doesn't affect currency amount in wallet
     *
     * @param amount amount to add
     */
    public static void addLifetimeCoins(int amount)
    {

        lifetimeCoins += amount;
        Storage.saveString("coinsLifeTime", "" + lifetimeCoins);
    }

    public static boolean canAfford(float amount, int purchaseType)
    {
        // In kiosk mode, type 0 is converted and checked against real currency, and type 2 is
        // checked against real currency too. Outside kiosk mode, type 2 is always affordable.
        if(Game.isKioskMode && purchaseType == 0)
        {
            amount = Cost.convertToRealCurrency(amount);
            purchaseType =  1;
        }
        if(Game.isKioskMode && purchaseType == 2)
        {
            purchaseType =  1;
        }
        // Applied after conversion. A negative amount is never affordable, and unknown types
        // return false.
        if (amount < 0)
        {
            return false;
        }

        switch (purchaseType)
        {
            case 0:
                return (amount <= premiumCurrency);

            case 1:
                return (amount <= realCurrency);
            case 2:
                return true;
        }
        return false;
    }

    public static void flushWallet()
    {

    }

    /**
     * Loads up all the player currencies
     */
    public static void loadWallet()
    {

        // Reloads every stored balance. A malformed stored number throws.
        premiumCurrency = Float.parseFloat(Storage.getString("PC", "0"));
        realCurrency = Float.parseFloat(Storage.getString("RC", "0"));
        spentPremiumCurrency = Float.parseFloat(Storage.getString("SPEND_PC", "0"));
        spentRealCurrency = Float.parseFloat(Storage.getString("SPEND_RC", "0"));
        lifetimeCoins = Integer.parseInt(Storage.getString("coinsLifeTime", "0"));

    }

    public static void resetBalances()
    {
        // In-memory only. Stored balances, spent totals and lifetime coins are untouched.
        realCurrency = 0;
        premiumCurrency = 0;
    }

    /**
     * Spend the given purchaseType of currency
     *
     * @param amount amount to deduct
     * @param purchaseType the type of currency to spend, 0 for premium and 1 for real currency
     */
    public static void spendCurrency(int amount, int purchaseType)
    {

        // No balance check is made here, so call canAfford first or the balance can go negative.
        // Type 2 and unknown types deduct nothing.
        if(Game.isKioskMode && purchaseType == 0)
        {
            amount = (int) Cost.convertToRealCurrency(amount);
            purchaseType =  1;
        }
        switch (purchaseType)
        {
            case 0:
                premiumCurrency -= amount;
                spentPremiumCurrency += amount;
                Storage.saveString("SPEND_PC", "" + spentPremiumCurrency);
                Storage.saveString("PC", "" + premiumCurrency);
                break;

            case 1:
                realCurrency -= amount;
                spentRealCurrency += amount;
                Storage.saveString("SPEND_RC", "" + spentRealCurrency);
                // Real currency spent while the view of type 500 is active also counts toward the
                // level score.
                if (GameManager.currentView != null && GameManager.currentView.viewType == 500)
                {
                    ScoreManager.addLevelScore(amount);
                }
                Storage.saveString("RC", "" + realCurrency);
                break;
        }
    }
}
