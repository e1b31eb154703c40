package com.taltavik.newgameproject.StreakRewards;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values of one streak tier, read from a "tiers" entry of the streak config.
 */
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
        // Defaults come first. The keys are then read in order, and the first missing key stops
        // the rest. For example, if "fastSpeedVfx" is missing, fastCookSpeed stays 2, fastSpeedVfx
        // stays null and the table flags stay false.
        this.fastSpeedMultiplier = 2f;
        this.fastCookSpeed = 2f;
        this.doubleWaitMultiplier = 0.5f;
        this.superServeCooldown = 20;
        this.coinBonus = 100;
        try {
            this.fastSpeedMultiplier = Float.parseFloat(tierData.getString("fastSpeedMultiplier"));
            this.superServeCooldown = tierData.getInt("superServeCoolDownTimer");
            this.coinBonus = tierData.getInt("streakCoinBonus");
            this.fastSpeedVfx = tierData.getString("fastSpeedVfx");
            this.fastCookSpeed = Float.parseFloat(tierData.getString("fastCookSpeed"));
            this.doubleWaitMultiplier = Float.parseFloat(tierData.getString("doubleWaitTimeMultiplier"));
            String specialTable = tierData.getString("specialTable");
            if(specialTable!=null) {
                // These are substring checks, so one string can set several flags at once.
                this.unlocksSpecialTable = specialTable.contains("unlock");
                this.autoSit = specialTable.contains("autoSit");
                this.autoOrder = specialTable.contains("autoOrder");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
