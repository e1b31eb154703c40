/*
 * Escalating chance: each failed roll raises currentChance by increment, and a success resets it
 * to baseChance, e.g. base 10 and increment 5 give 10, 15, 20 until a hit.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.platform.PlatformService;

public class Probability {
    public float baseChance;
    public float currentChance;
    public float increment;

    public Probability(float baseChance, float increment) {
        setValues(baseChance, increment);
    }


    /**
     * Merges only when this already has a positive base or increment; currentChance stays as it
     * was until the next reset.
     */
    public void add(Probability other){
        if (baseChance > 0 || increment > 0){
            baseChance += other.baseChance;
            increment += other.increment;
        }
    }

    public void advance(){
        currentChance += increment;
    }

    public final void reset(){
        currentChance = baseChance;
    }

    public boolean roll(){
        float roll = PlatformService.getRandom(1, 101);
        if(roll <= currentChance){
            reset();
            return true;
        }
        advance();
        return false;
    }

    public void setValues(float baseChance, float increment) {
        this.baseChance = baseChance;
        this.currentChance = baseChance;
        this.increment = increment;
    }
}
