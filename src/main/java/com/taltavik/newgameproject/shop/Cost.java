package com.taltavik.newgameproject.shop;

/**
 * Converts between coins and the real currency that kiosk mode charges in. coinsPerUnit coins
 * make one unit of real currency.
 */
public class Cost {
    public static float coinsPerUnit = 100f;

    /** Coins to real currency: 250 coins give 2.5 units. */
    public static float convertToRealCurrency(float coins) {
        return coins / coinsPerUnit;
    }

    /** Real currency to coins: 2.5 units give 250 coins. */
    public static float toCoinValue(float realCurrency) {
        return realCurrency * coinsPerUnit;
    }
}
