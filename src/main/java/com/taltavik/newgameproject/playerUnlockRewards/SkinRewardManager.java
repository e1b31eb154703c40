/*
 * Keeps static state for coin-bought rewards: the reward list parsed from config, two int arrays
 * indexed like that list that record unlock and purchase costs, a countdown map of recently
 * unlocked non-player items, and level-range name lists. initConfig must run before load, and load
 * must run before any query, since the other methods read rewards and the arrays. The arrays are
 * stored in Storage as comma-separated text and read back by position, so they depend on the
 * config keeping its reward order.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.Arrays;

public class SkinRewardManager {
    public static boolean enabled;
    public static JsonValue config;
    
    public static ArrayList<SkinRewardInfo> rewards;
    public static int[] unlockStatus; //0 means locked, otherwise the cost of the unlocked reward
    public static int[] purchasedStatus; //0 means not purchased, otherwise the price paid for it
    public static DictionaryKeyValue recentlyUnlocked; //list of recently unlocked items

    public static DictionaryKeyValue levelRewards;
    public static int watchAdCoins;

    public static void markRecentlyUnlocked(SkinRewardInfo info) {
        recentlyUnlocked.put(info.path, "2");//removed after two calls to decrementRecentlyUnlocked
        // The whole map is saved under the key that loadRecentlyUnlocked reads, so the countdown
        // survives a restart.
        Storage.save("recentlyUnlockedCust", DictionaryKeyValue.serialize(recentlyUnlocked));
    }

    /**
     * Walks player skins in list order and adds up the costs of those not yet purchased that are
     * unlocked or whose name is in paths. Each cost is taken from a running balance, and any skin
     * it can no longer afford is skipped. Example: 1000 coins with eligible costs 600, 500 and 300
     * takes 600 (400 left), skips 500, takes 300, and returns 900.
     */
    public static int getAffordableCost(ArrayList<String> paths) {
        int remainingCoins = ScoreManager.getTotalCoins();//total coins the player owns
        int costNeeded = 0;
        for (int i = 0; i < rewards.size(); i++) {
            SkinRewardInfo info = rewards.get(i);
            if (!info.isPlayer) continue;//only player skins count
            int cost = info.cost;
            String skinName = info.name;
            if (remainingCoins >= cost && purchasedStatus[i] == 0 && (unlockStatus[i] != 0 || paths != null && paths.contains(skinName))) {
                costNeeded += cost;
                remainingCoins -= cost;
            }
        }
        return costNeeded;
    }

    /**
     * Appends the path of each unlocked non-player reward that has a path to the caller's list,
     * and returns that same list.
     */
    public static ArrayList<String> addUnlockedPaths(ArrayList<String> list) {
        for (int i = 0; i < rewards.size(); i++) {
            SkinRewardInfo info = rewards.get(i);
            if (unlockStatus[i] != 0 && !info.isPlayer && info.path!=null) { //only CUST
                list.add(info.path);
            }
        }
        return list;
    }
    /**
     * Uses the first range the iterator meets that holds the current level, with both bounds
     * inclusive. An empty names value gives an empty list, and so does a null map, meaning the
     * config had no defaultCustomerSpawnList.
     */
    public static ArrayList<String> getLevelRewardNames() {
        ArrayList<String> names = new ArrayList<>();
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        if (levelRewards == null) {
            return names;
        }
        Iterator iterator = levelRewards.keys();
        while (iterator.hasNext()) {
            int[] levels = (int[]) iterator.next();
            String custNames = (String) levelRewards.get(levels);
            if (currentLevel >= levels[0] && currentLevel <= levels[1]) {
                if (!custNames.equals("")) {
                    names.addAll(custNames.split(","));
                }
                break;
            }
        }
        return names;
    }


    /**
     * -999 means no reward is locked, or the list is empty; getAffordableCount clamps it with
     * Math.max.
     */
    public static int getFirstLockedIndex() {
        for (int i = 0; i < rewards.size(); i++) {
            if (unlockStatus[i] == 0)
                return i;
        }
        return -999;
    }
    public static ArrayList<String> getRecentlyUnlockedNames() {
        ArrayList<String> names = new ArrayList<>();
        Object[] recentRewards = recentlyUnlocked.getAllKeys();
        for (int i = 0; i < recentRewards.length; i++) {
            names.add((String)recentRewards[i]);
        }
        return names;
    }


    public static SkinRewardInfo getRewardInfo(int index) {
        return rewards.get(index);
    }
    public static int getRewardCount() {
        return rewards.size();
    }
    /**
     * Sums the costs recorded at unlock time, not the current config costs.
     */
    public static int getTotalUnlockedCost() {
        int costSum = 0;
        for (int i = 0; i < getRewardCount(); i++) {
            int cost = unlockStatus[i];
            if (cost != 0) costSum += cost;
        }
        return costSum;
    }


    /*
    calculate current affordable rewards
     */
    public static int getAffordableCount() {
        // Coins already spent on unlocked rewards are taken off first. Locked rewards from the
        // first locked index on are then charged one after another and counted while the balance
        // stays non-negative. Example: 1500 coins with 500 unlocked leaves 1000; locked costs 400,
        // 500 and 300 leave 600, 100 and -200, giving 2.
        int availableCoins = ScoreManager.getTotalCoins() - getTotalUnlockedCost();
        int count = 0;
        for (int i = Math.max(0, getFirstLockedIndex()); i < rewards.size(); i++) {
            int cost = unlockStatus[i];
            if (cost != 0)
                continue;//already unlocked
            cost = getRewardInfo(i).cost;

            availableCoins -= cost;
            if (availableCoins >= 0) count++;
        }
        
        return count;
    }

    public static int getWatchAdCoins(){
        return watchAdCoins;
    }

    /**
     * Needs config from initConfig. The skipped keys are settings, not rewards, and index grows
     * only for kept entries, so a reward's index equals its position in rewards and in both status
     * arrays.
     */
    public static void load() {
        rewards = new ArrayList<>();

        int index = -1;
        JsonValue.JsonIterator iterator = config.iterator();
        while (iterator.hasNext()){
            JsonValue entry = iterator.next();
            if (entry.name.equals("enabled"))
                continue;
            if (entry.name.equals("watchAdCoins"))
                continue;
            if (entry.name.equals("defaultCustomerSpawnList"))
                continue;

            rewards.add(new SkinRewardInfo(++index, entry));
        }

        unlockStatus = new int[rewards.size()];
        purchasedStatus = new int[rewards.size()];
        Arrays.fill(unlockStatus, 0);
        Arrays.fill(purchasedStatus, 0);


        // Saved values are applied by position: values past the current reward count are dropped,
        // missing ones stay 0, spaces are stripped, and a non-numeric entry makes Integer.parseInt
        // throw.
        String commaSeparatedValues = Storage.get("rewardUnlockStatus", "");
        if (commaSeparatedValues.length() > 0) {
            String[] splittedValues = commaSeparatedValues.split(",");
            for (int i = 0; i < splittedValues.length; i++) {
                if (i >= unlockStatus.length) break;
                String entry = splittedValues[i];
                entry = entry.replace(" ", "");
                unlockStatus[i] = Integer.parseInt(entry);
            }
        }

        commaSeparatedValues = Storage.get("rewardPurchasedStatus", "");
        if (commaSeparatedValues.length() > 0) {
            String[] splittedValues = commaSeparatedValues.split(",");
            for (int i = 0; i < splittedValues.length; i++) {
                if (i >= purchasedStatus.length) break;
                String entry = splittedValues[i];
                entry = entry.replace(" ", "");
                purchasedStatus[i] = Integer.parseInt(entry);
            }
        }
        // -999 is the no-skin marker the panel also writes on unequip. A saved skin is reapplied
        // only when enabled, purchased and a player skin; otherwise the default player skin is
        // set.
        int currentSelectedRewardIndex = Integer.parseInt(Storage.get("currentRewardSkinIndex", "-999"));
        if (enabled && currentSelectedRewardIndex != -999) {

            SkinRewardInfo currentEquippedSkinInfo = getRewardInfo(currentSelectedRewardIndex);
            if (isPurchased(currentSelectedRewardIndex) && currentEquippedSkinInfo.isPlayer) { //we have purchased this reward - make it visible
                PlayerProfile.setPlayerSkin(currentEquippedSkinInfo.name);
            }
            else {
                PlayerProfile.setPlayerSkin(PlayerProfile.defaultPlayerName);
            }
        }
        // Without this key, levelRewards keeps its earlier value, which is null on first load.
        if(config.has("defaultCustomerSpawnList")) {
            parseLevelRewards(config.get("defaultCustomerSpawnList"));
        }
        loadRecentlyUnlocked();

    }

    public static boolean isPurchased(int index) {
        return purchasedStatus[index] != 0;
    }

    public static boolean isUnlocked(int index) {
        return unlockStatus[index] != 0;
    }

    /**
     * Each call counts every entry down by one and removes it at zero, so an entry marked "2"
     * survives one call and is gone after the second. An empty map is saved as "---", the marker
     * loadRecentlyUnlocked reads as empty.
     */
    public static void decrementRecentlyUnlocked() {
        if (recentlyUnlocked == null) {
            return;
        }
        Object[] keys = recentlyUnlocked.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            Integer value = Integer.parseInt((String) recentlyUnlocked.get(key));
            value = value - 1;
            if (value <= 0) {
                recentlyUnlocked.remove(key);
            } else recentlyUnlocked.put(key, value + "");
        }
        if (recentlyUnlocked.size() > 0) {
            Storage.save("recentlyUnlockedCust", DictionaryKeyValue.serialize(recentlyUnlocked));
        }
        else {
            Storage.save("recentlyUnlockedCust", "---");
        }
    }

    /**
     * Does anything only while config is null, so later calls keep the first result. The remote
     * string is used as the reward object itself, and parse errors are printed and swallowed. The
     * bundled file is used when remote config is disabled or nothing parsed, and it is unwrapped
     * to its coinRewards child.
     */
    public static void initConfig() {
        if (config == null) {
            JsonReader reader = new JsonReader();
            try {
                config = reader.parse(RemoteConfigManager.getString("coinRewards"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Game.isRemoteConfigDisabled || config == null) {
                config = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/coinRewards.json"));
                config = config.get("coinRewards");
            }

            // enabled keeps its previous value, false until set, when the key is absent;
            // watchAdCoins falls back to 500.
            if (config.has("enabled")) {
                enabled = config.getBoolean("enabled");
            }

            if (config.has("watchAdCoins")) {
                watchAdCoins = config.getInt("watchAdCoins");
            } else {
                watchAdCoins = 500;
            }
        }
    }

    public static void loadRecentlyUnlocked() {
        String data = Storage.get("recentlyUnlockedCust", "---");
        if (data.equals("---"))
            recentlyUnlocked = new DictionaryKeyValue<>();
        else {
            recentlyUnlocked = DictionaryKeyValue.deserialize(data);
        }
    }

    /**
     * Both save methods write comma-joined values that load reads back by position.
     */
    public static void savePurchasedStatus() {
        Storage.save("rewardPurchasedStatus", joinInts(purchasedStatus));
    }

    public static void saveUnlockStatus() {
        Storage.save("rewardUnlockStatus", joinInts(unlockStatus));
    }

    public static void parseLevelRewards(JsonValue levelCustomerValue) {
        levelRewards = new DictionaryKeyValue<>();
        JsonValue.JsonIterator iterator = levelCustomerValue.iterator();
        while (iterator.hasNext()){
            JsonValue entry = iterator.next();
            String levelString = entry.name();
            String names = entry.asString();
            // The key with "level" removed is parsed into the array that getLevelRewardNames reads
            // as [from, to]. The names stay unsplit, and each call replaces the whole map.
            int[] levels = Utility.parseIntArray(levelString.replace("level", "").trim());
            levelRewards.put(levels, names);
        }
    }

    /**
     * Neither setter saves anything; savePurchasedStatus or saveUnlockStatus must follow, and
     * unlockReward leaves this to its caller.
     */
    public static void setPurchased(int index, int cost) {
        purchasedStatus[index] = cost;
    }

    public static void setUnlocked(int index, int cost) {
        unlockStatus[index] = cost;
    }

    /**
     * Example: [0, 500, 0] becomes "0,500,0" once the trailing comma is deleted; an empty array
     * gives "".
     */
    public static String joinInts(int[] ints) {
        if (ints.length > 0) {
            StringBuilder csv = new StringBuilder();
            for(int i : ints){
                csv.append(i).append(",");
            }
            csv.deleteCharAt(csv.length() - 1);
            return csv.toString();
        }
        return "";
    }

    public static void unlockReward(int selectedRewardIndex) {
        // Stores the reward's current config cost as its unlock value. Only non-player rewards are
        // marked recently unlocked, which also saves that map.
        setUnlocked(selectedRewardIndex, SkinRewardManager.getRewardInfo(selectedRewardIndex).cost);
        SkinRewardInfo rewardInfo = SkinRewardManager.getRewardInfo(selectedRewardIndex);
        if(!rewardInfo.isPlayer) {
            markRecentlyUnlocked(rewardInfo);
        }
    }
}
