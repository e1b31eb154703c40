package com.taltavik.newgameproject.foodmatch;

import com.taltavik.platform.DictionaryKeyValue;

public class FMDifficultySet {

    public int level;
    public int[] range;
    public DictionaryKeyValue values;
    /** Coins one spawn from the food generator costs at this difficulty (0 = free). */
    public int cost;


    /**
     * Both bounds are inclusive: range {10, 20} accepts 10 and 20.
     */
    public boolean isInRange(int score) {
        return score >= range[0] && score <= range[1];
    }
}
