/*
 * Holds the shared static state of the streak rewards: the config, the reward name for each level
 * of a ten-level window, the tier settings, claim counts per reward, the streak count, the window
 * offset and the threshold. loadConfig reads the JSON, from remote config first and the bundled
 * file as fallback, and must run before the getters that touch levels, reward names or tiers. The
 * panel moves the window with advanceThreshold, and the power-up getters turn the claim count of a
 * reward into its tier settings.
 */
package com.taltavik.newgameproject.StreakRewards;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StreakRewardsInfo {
    public static int startLevel; // the level from which streaks are used
    public static boolean enabled;
    public static int streakCount = 0;
    public static JSONObject config;
    public static DictionaryKeyValue rewardNames;
    public static ArrayList levels;
    public static int levelOffset = 0;
    public static int levelClearWatchAdCoins = 100;
    public static int rewardIndex = 0;
    public static float panelX;
    public static float panelY;
    public static int nextThreshold = 10;
    public static boolean autoActivate = false;
    public static DictionaryKeyValue claimCounts;
    public static float playerSpeedX;
    public static float playerSpeedY;
    public static float playerSpeedXY;
    public static DictionaryKeyValue tiers;

    static {
        // Default panel position, centred horizontally near the top; the config can override both.
        panelX = GameManager.screenWidth / 2;
        panelY = GameManager.screenHeight * 0.86f;
        streakCount = 0;
        levelOffset = 0;
        nextThreshold = 10;
        levelClearWatchAdCoins = 100;
        autoActivate = false;
    }

    public static int getStreakCount() {
        return streakCount;
    }
    public static int getMaxStreak() {
        return nextThreshold;
    }

    public static int getRewardIndex() {
        return rewardIndex;
    }

    public static ArrayList getLevels() {
        return levels;
    }

    public static void setRewardIndex(int rewardIndex) {
        StreakRewardsInfo.rewardIndex = rewardIndex;
    }

    public static int getRewardInterval() {
        return getMaxStreak() / 10;
    }

    /**
     * Keys are relative to the window, e.g. streak 14 with offset 10 looks up "4"; a streak
     * without a reward gives no name.
     */
    public static String getRewardName(int streakCount) {
        return (String) rewardNames.get(streakCount - getLevelOffset() + "");
    }

    public static DictionaryKeyValue getRewardNames() {
        return rewardNames;
    }

    /**
     * Finds the first configured level holding the coin bonus, in absolute streak terms. Once the
     * streak has passed it, the count runs to the same step in the next window. For example,
     * offset 10, max 20 and step 5 give level 15, and at streak 17 the result is 20 - 17 + 15 - 10
     * = 8, i.e. streak 25.
     */
    public static int getStreaksUntilCoinBonus() {
        int coinBonusLevel = 0;
        for(int i=0;i<levels.size();i++){
            int level = ((int) levels.get(i)) + getLevelOffset();
            // Adding the offset and having getRewardName subtract it again means the lookup key is
            // the configured level itself.
            if(getRewardName(level).equals("streakCoinBonus")){
                coinBonusLevel = level;
                break;
            }
        }
        if(getStreakCount() > coinBonusLevel){
            return getMaxStreak() - getStreakCount() + coinBonusLevel - getLevelOffset();
        }
        return coinBonusLevel - getStreakCount();
    }

    public static boolean containsReward(String reward){

        for(int i=0;i<levels.size();i++){
            int level = ((int) levels.get(i)) + getLevelOffset();
            if(getRewardName(level).equals(reward)){
                return true;
            }
        }
        return false;
    }

    public static boolean isCoinBonusTier(){
       String reward = getRewardName(getStreakCount());

        if (reward == null || reward.equals("")) {
            return false;
        }
        return (reward.equals("streakCoinBonus"));
    }

    /**
     * The config is parsed only once and then cached; the level list, names and tiers are rebuilt
     * on every call, while claim counts persist.
     */
    public static void loadConfig() {
        if(config==null) {
            try {
                config = new JSONObject(RemoteConfigManager.getString("streakRewards"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(Game.isRemoteConfigDisabled || config==null){
                try {
                    config = new JSONObject(
                            AssetsBundleManager.resolveFile("jsonFiles/cafe/streakRewards.json").readString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        levels = new ArrayList();
        rewardNames = new DictionaryKeyValue();
        tiers = new DictionaryKeyValue();
        if(claimCounts == null){
            claimCounts = new DictionaryKeyValue();
        }
        try {
            startLevel = config.getInt("startFromLevel");
            // The feature is on only from the configured start level; when it is off, the lists
            // stay empty.
            enabled = LevelInfo.getCurrentLevel().getLevelNumber() >= startLevel;
            if(enabled) {
                Iterator<String> keys = config.keys();
                while (keys.hasNext()) {
                    try {
                        // Only numeric keys become levels; other keys such as tiers fail to parse
                        // and are skipped.
                        int level = Integer.parseInt(keys.next());
                        levels.add(level);
                        rewardNames.put("" + level, config.getString(level + ""));
                    } catch (Exception ignored) {
                    }
                }

                //load tiers
                try {
                    JSONObject tierSection = config.getJSONObject("tiers");
                    Iterator<String> tierKeys = tierSection.keys();
                    while (tierKeys.hasNext()) {
                        int level = Integer.parseInt(tierKeys.next());
                        JSONObject tierData = tierSection.getJSONObject(level + "");
                        StreakTierData tier = new StreakTierData(tierData);
                        // Tiers are keyed by integer, unlike reward names, which are keyed by
                        // string.
                        tiers.put(level, tier);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(config.has("streakPanelX")) {
                    panelX = config.getInt("streakPanelX");
                }
                if(config.has("streakPanelY")) {
                    panelY = config.getInt("streakPanelY");
                }

                if(config.has("levelClearWatchAdCoins")) {
                    levelClearWatchAdCoins = config.getInt("levelClearWatchAdCoins");
                }
                if(config.has("autoActivatePowerUp")) {
                    autoActivate = config.getBoolean("autoActivatePowerUp");
                }
                if(config.has("playerSpeedX")) {
                    // The speeds are stored as strings in the JSON and parsed here.
                    playerSpeedX = Float.parseFloat(config.getString("playerSpeedX"));
                }
                if(config.has("playerSpeedY")) {
                    playerSpeedY = Float.parseFloat(config.getString("playerSpeedY"));
                }
                if(config.has("playerSpeedXY")) {
                    playerSpeedXY = Float.parseFloat(config.getString("playerSpeedXY"));
                }
            }
        } catch (JSONException e) {
            // A missing or malformed start level disables the feature and skips the super serve
            // button settings below.
            enabled = false;
            e.printStackTrace();
            return;
        }
        try{
            // These positions are read whether or not the feature is enabled.
            if(config.has("superServeButtonX")) {
                SuperServeButton.buttonX= config.getInt("superServeButtonX");
            }
            if(config.has("superServeButtonY")) {
                SuperServeButton.buttonY= config.getInt("superServeButtonY");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static int getLevelOffset() {
        return levelOffset;
    }

    public static float getFastSpeedMultiplier(){
        return getTier("fastSpeed").fastSpeedMultiplier;
    }
    public static float getFastCookSpeed(){
        return getTier(QuickShop.fastCookKey).fastCookSpeed;
    }
    public static float getDoubleWaitMultiplier(){
        return getTier(QuickShop.doubleWaitTimeKey).doubleWaitMultiplier;
    }
    public static int getSuperServeCooldown(){
        return getTier("superServe").superServeCooldown;
    }
    public static int getCoinBonus(){
        // The tier is the coin bonus claim count, plus one when the current streak is itself a
        // coin bonus step; e.g. one earlier claim on a bonus step gives tier 2.
        int tier = claimCounts.containsKey("streakCoinBonus") ? (int) claimCounts.get("streakCoinBonus") : 0;
        if (isCoinBonusTier()) tier += 1;
        return getTierForLevel(tier).coinBonus;
    }
    public static boolean hasCoinBonus(){
        return hasClaim("streakCoinBonus") || isCoinBonusTier();
    }

    public static boolean isAutoSit(){
        return (getTier("unlockSpecialTable").autoSit);
    }
    public static boolean isAutoOrder(){
        return (getTier("unlockSpecialTable").autoOrder);
    }

    public static String getFastSpeedVfx() {
        return getTier("fastSpeed").fastSpeedVfx;
    }

    public static void incrementStreakCount() {
        StreakRewardsInfo.streakCount++;
    }

    public static void advanceThreshold(){
        // Moves the window only when the streak is strictly past the threshold, and by one step
        // per call: threshold 10 and streak 11 give offset 10 and threshold 20.
        if(StreakRewardsInfo.streakCount > nextThreshold){
            levelOffset += 10;
            nextThreshold += 10;
        }
    }

    public static boolean isAutoActivated(String powerUp){
        return (enabled && autoActivate && hasClaim(powerUp));
    }

    public static void recordClaim(String powerUp) {
        // Counts claims per reward; the first superServe claim also marks its glow effect as
        // shown.
        if(claimCounts.containsKey(powerUp)){
            claimCounts.put(powerUp, ((int) claimCounts.get(powerUp)) + 1);
        }else{
            if (powerUp.equals("superServe")) {
                if (!SuperServeButton.isGlowVfxShown())
                    SuperServeButton.setGlowVfxShown(true);
            }
            claimCounts.put(powerUp, 1);
        }
    }

    public static StreakTierData getTier(String powerUp) {
        // Expects at least one recorded claim for the power-up, since the count is cast straight
        // to int.
        return getTierForLevel((int) claimCounts.get(powerUp));
    }
    public static StreakTierData getTierForLevel(int level){
        int maxTier = tiers.size();
        // Tier keys are taken to run from 1 to the tier count, so a higher claim count uses the
        // top tier: with three tiers, level 5 gets tier 3.
        if(level > maxTier){
            return (StreakTierData) tiers.get(maxTier);
        }
        return (StreakTierData) tiers.get(level);
    }

    public static int getClaimCount(String powerUp){
        if(claimCounts !=null && claimCounts.containsKey(powerUp)){
            return (int) claimCounts.get(powerUp);
        }
        return 0;
    }

    public static boolean hasClaim(String powerUp){
        return getClaimCount(powerUp) > 0;
    }

    public static ArrayList getActivePowerUps(){
        // Only these five rewards count as power-ups; the special table and the coin bonus are
        // left out.
        ArrayList activePowerUps = new ArrayList();
        if(hasClaim("fastSpeed")){
            activePowerUps.add("fastSpeed");
        }
        if(hasClaim("doubleMoney")){
            activePowerUps.add("doubleMoney");
        }
        if(hasClaim("instantCook")){
            activePowerUps.add("instantCook");
        }
        if(hasClaim("assistant")){
            activePowerUps.add("assistant");
        }
        if(hasClaim("superServe")){
            activePowerUps.add("superServe");
        }
        return activePowerUps;
    }

    public static boolean hasSpecialTableUnlock() {
        return getClaimCount("unlockSpecialTable") > 0;
    }

    public static boolean hasActivePowerUps() {
        return getActivePowerUps().size() > 0;
    }
}
