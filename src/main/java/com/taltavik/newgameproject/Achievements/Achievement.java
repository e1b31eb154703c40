/*
 * Holds one leveled achievement's counter, target and pending-reward flag, and persists them.
 * addValue raises currentValue and asks reachedTarget whether it has met targetValue. If it has,
 * markRewardPending flags the reward, first subtracting the target when consumeOnClaim is set.
 * claim then applies the reward for the current level, advances the level with a recomputed target
 * and saves. saveState writes level, currentValue and the pending flag to Storage only when each
 * differs from the last written copy kept in the saved fields.
 */
package com.taltavik.newgameproject.Achievements;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Achievement {
    //level tracking
    public int level, maxLevel;

    //values update
    public float currentValue, targetValue, progress,valueGrowth;
    public int baseTarget;
    //status
    public boolean disabled,hasUnclaimedReward;

    public boolean consumeOnClaim;

    public AchievementReward reward;
    public String achievementKey;

    public String description;


    //saving states (for disk write avoidance optimization)
    public int savedLevel;
    public float savedValue;
    public boolean savedHasUnclaimedReward;

    /**
     * Returns false while disabled or while a reward is already pending, so one completion is
     * flagged only once. Otherwise it stores currentValue/targetValue in progress, capped at 1,
     * and reports whether that ratio reached 1.
     */
    public boolean reachedTarget() {

        if (disabled) return false;
        if (hasUnclaimedReward) {
            // pending reward does not need to check goal's status..
            return false;
        }

        // find progress
        progress = currentValue / targetValue * 1.0f;
        if (progress >= 1.0f) {
            progress = 1.0f;
            return true;
        }
        return false;
    }

    public void claim() {
        // The reward amount uses the level before advanceLevel runs, so the level just finished
        // decides the payout.
        PlayerProfile.applyRewardEntry(reward.buildRewardKey(level),"achievement_"+achievementKey);
        hasUnclaimedReward = false;

        advanceLevel();

        saveState();
    }

    public void markRewardPending() {
        if(consumeOnClaim){
            consumeTarget();
        }
        hasUnclaimedReward = true;
    }

    public void consumeTarget(){
        if (targetValue > currentValue) {
           PlatformService.showMessage("Error","Error occurred while consuming "+achievementKey);
        }
        // The subtraction still runs after the message, so currentValue can go below zero.
        currentValue-=targetValue;
    }

    public float updateProgress(){
        progress = currentValue/targetValue*1.0f;
        // Any ratio of 0.98 or more snaps to exactly 1, so 49/50 returns 1 and nothing above 1 is
        // returned.
        if (progress >= 0.98) {
            progress = 1.0f;
        }
        return progress;
    }
    public final int computeTarget() {
        // The cast truncates: baseTarget 10, level 2 and valueGrowth 2.5 give 15.
        return (int) (baseTarget + (level * valueGrowth));
    }

    public void advanceLevel() {
        if (!isMaxLevelReached()) {
            level++;
            targetValue = computeTarget();
        }
    }

    public void addValue(int i) {
        currentValue += i;
        if (reachedTarget()) {
            markRewardPending();
        }
        saveState();
    }

    public boolean isMaxLevelReached() {
        // A maxLevel of 0 or less means no cap. With maxLevel 3, claiming at level 3 moves level
        // to 4, which counts as maxed, and advanceLevel then stops incrementing.
        return level > maxLevel && maxLevel > 0;
    }

    public class AchievementReward {

        public float baseAmount;
        public float amountPerLevel;
        public float maxAmount;
        public String rewardId; //id of reward

        public final int computeAmount(int level) {
            float amount = level * amountPerLevel + baseAmount;
            // The amount grows linearly with level, is capped at maxAmount, then truncated: level
            // 3, amountPerLevel 4, baseAmount 10 and maxAmount 20 give 22, capped to 20.
            return (int) (amount > maxAmount ? maxAmount : amount);
        }

        public String buildRewardKey(int level){
            return rewardId+"-"+computeAmount(level);
        }
    }

    /**
     * Nothing is written here, and targetValue is recomputed for level 0.
     */
    public void reset() {
        level = 0;
        currentValue = 0;
        targetValue = computeTarget();
        hasUnclaimedReward = false;
    }

    public void saveState(){

        if(level!=savedLevel){
            Storage.saveString("achievement_"+ achievementKey+"_currentLevelIndex",level+"");
            savedLevel = level;
        }

        if(currentValue!=savedValue){
            Storage.saveString("achievement_"+ achievementKey+"_currentValue",currentValue+"");
            savedValue = currentValue;
        }

        if(savedHasUnclaimedReward!=hasUnclaimedReward){
            Storage.saveString("achievement_"+ achievementKey+"_hasUnclaimedReward",hasUnclaimedReward+"");
            savedHasUnclaimedReward = hasUnclaimedReward;
        }
    }
}
