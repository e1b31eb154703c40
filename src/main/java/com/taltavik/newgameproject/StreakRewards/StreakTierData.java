/*
 * Parses one tier of the streak power-up settings from a JSON object: speed and cook multipliers,
 * wait multiplier, super serve cooldown, coin bonus, an optional effect name and the special table
 * flags.
 */
package com.taltavik.newgameproject.StreakRewards;

import org.json.JSONException;
import org.json.JSONObject;

public class StreakTierData {
    public float fastSpeedMultiplier;
    public float fastCookSpeed;
    public float doubleWaitMultiplier;
    public int superServeCooldown;
    public int coinBonus;
    public boolean autoSit;
    public boolean autoOrder;
    public boolean unlocksSpecialTable;
    public String fastSpeedVfx;

    public StreakTierData(JSONObject tierData){
        // Defaults come first. The keys are then read in order, and a missing key keeps its
        // default. For example, if "fastSpeedVfx" is missing, fastSpeedVfx stays null and the
        // other keys are still read.
        this.fastSpeedMultiplier = 2f;
        this.fastCookSpeed = 2f;
        this.doubleWaitMultiplier = 0.5f;
        this.superServeCooldown = 20;
        this.coinBonus = 100;
        try {
            // Float settings are stored as strings and parsed, while integers are read directly;
            // the cooldown comes from the key superServeCoolDownTimer and the coin bonus from
            // streakCoinBonus.
            if(tierData.has("fastSpeedMultiplier")) this.fastSpeedMultiplier = Float.parseFloat(tierData.getString("fastSpeedMultiplier"));
            if(tierData.has("superServeCoolDownTimer")) this.superServeCooldown = tierData.getInt("superServeCoolDownTimer");
            if(tierData.has("streakCoinBonus")) this.coinBonus = tierData.getInt("streakCoinBonus");
            if(tierData.has("fastSpeedVfx")) this.fastSpeedVfx = tierData.getString("fastSpeedVfx");
            if(tierData.has("fastCookSpeed")) this.fastCookSpeed = Float.parseFloat(tierData.getString("fastCookSpeed"));
            if(tierData.has("doubleWaitTimeMultiplier")) this.doubleWaitMultiplier = Float.parseFloat(tierData.getString("doubleWaitTimeMultiplier"));
            // The special table flags come from substrings of one value, e.g. "unlock,autoSit"
            // sets unlocksSpecialTable and autoSit but not autoOrder; with no value, all three
            // stay false.
            String specialTable = tierData.has("specialTable") ? tierData.getString("specialTable") : null;
            if(specialTable!=null) {
                this.unlocksSpecialTable = specialTable.contains("unlock");
                this.autoSit = specialTable.contains("autoSit");
                this.autoOrder = specialTable.contains("autoOrder");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
