/*
 * Keeps subscription purchases in effect across sessions using values stored in Preferences.
 * restoreSubscriptions first lets checkPurchases drop any product the store reports without
 * purchase data. For each remaining subscription it then reads the stored reward JSON and counts
 * how many full billing periods have passed since the start date. It calls
 * activateDynamicSubscription once per period, plus one first call without grants. Activation
 * grants unlock items and daily rewards through RewardGranter, moves the start date forward,
 * disables ads and loads level preload limits. removeSubscription reverses this by deleting the
 * entry and withdrawing its unlocks.
 */
package app.iap;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.OfflineLevelsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import settings.AppUtils;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.flow.LevelRangeManager;

import util.GameUtils;
import util.ObjectMap;
import util.Preferences;

import collections.KeyValueMap;

import billing.DeviceConfig;
import billing.ProductDetails;

public abstract class SubscriptionManager {

    public static ObjectMap store = new ObjectMap();

    /**
     * Set by checkPurchases from product ids and cleared at the start of restoreSubscriptions.
     */
    public static boolean hasWeeklySub = false;
    public static boolean hasMonthlySub = false;
    public static boolean hasYearlySub = false;

    public static void restoreSubscriptions() {

        GameConfig.subscriptionActive = false;

        hasWeeklySub = hasMonthlySub = hasYearlySub = false;

        // Runs before the list is read below because checkPurchases may remove entries from
        // dynamicSubPurchased, so the second read sees the pruned list.
        checkPurchases(Preferences.getString("dynamicSubPurchased", ""));

        String dynamicSubs = Preferences.getString("dynamicSubPurchased", "");

        if (!dynamicSubs.isEmpty()) {
            GameConfig.subscriptionActive = true;
            String[] subs = dynamicSubs.split(",");

            for (int i = 0; i < subs.length; i++) {

                JSONObject json = null;
                try {
                    // The stored JSON holds subscriptionUnlocks and dailyRewards as
                    // comma-separated code|amount entries.
                    json = new JSONObject(Preferences.getString("revokeItems_" + subs[i], ""));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String[] subscriptionUnlocks = new String[0];
                try {
                    subscriptionUnlocks = json.getString("subscriptionUnlocks").split(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KeyValueMap subUnlocks = new KeyValueMap();

                for (int j = 0; j < subscriptionUnlocks.length; j++) {
                    String s = subscriptionUnlocks[j];
                    // Pattern.quote is needed because split takes a regex, and a bare | would
                    // match the empty string between every character.
                    String[] strings = s.split(Pattern.quote("|"));
                    subUnlocks.put(strings[0], strings[1]);
                }

                String[] dailyRewards = new String[0];
                try {
                    dailyRewards = json.getString("dailyRewards").split(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KeyValueMap daily = new KeyValueMap();

                for (int j = 0; j < dailyRewards.length; j++) {
                    String s = dailyRewards[j];
                    String[] strings = s.split(Pattern.quote("|"));
                    daily.put(strings[0], strings[1]);
                }

                long currentDate = GameUtils.getNow();

                // A missing start date is saved as the current system time for later runs.
                long startDate = Long.parseLong(Preferences.getString("startDate_" + subs[i], "0"));

                if (startDate == 0) {
                    Preferences.putString("startDate_" + subs[i], "" + System.currentTimeMillis());
                }

                // Period length defaults by id: 30 days for ids containing month, 7 for exactly
                // week, otherwise 365. It is saved so later runs reuse it.
                int noOfDays = Integer.parseInt(Preferences.getString("noOfDays" + subs[i], "0"));

                if (noOfDays == 0) {
                    if(subs[i].contains("month")) {
                        noOfDays = 30;
                    } else if(subs[i].equals("week")) {
                        noOfDays = 7;
                    }else
                        noOfDays = 365;

                    Preferences.putString("noOfDays" + subs[i], "" + noOfDays);
                }

                // Counts whole billing periods elapsed: 40 days since the start with a 30-day
                // period gives 40 / 30 = 1.
                long val = currentDate - startDate;

                int days = (int) (val / (1000 * 60 * 60 * 24));

                days = (int) (days/noOfDays);

                // A currentDate of -1 from GameUtils.getNow shows a dialog and stops the restore,
                // leaving the remaining subscriptions unprocessed.
                if (currentDate == -1) {
                    GameUtils.showDialog("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
                    return;
                }

                // Runs days + 1 times: the j = 0 call activates without granting unlocks, and each
                // later call grants the unlocks for one elapsed period, so one elapsed period
                // yields one grant.
                for (int j = 0; j <= days; j++) {
                    boolean grantItems;
                    grantItems = j != 0;

                    activateDynamicSubscription(currentDate, startDate, subUnlocks, daily, subs[i], null, grantItems, days, noOfDays);
                }
                if (days > 0) {
                    GameConfig.subscriptionRenewed = true;
                }
            }
        }
        if (GameConfig.subscriptionActive) {
            loadLevelRangeConfig();
        }
    }


    /**
     * Counts the days between the stored last-checked day (defaulting to today) and today's key.
     * Each daily entry is granted once per counted day, and today's key is then stored. Daily
     * rewards are granted whatever the grantItems flag of the activation is.
     */
    public static void grantDailyRewards(long currentDate, KeyValueMap daily, String sub) {
        long noOfDaysPay = GameUtils.daysBetween(Preferences.getString("lastDayCheckedForDailyReward_" + sub, GameUtils.formatDate(currentDate)), GameUtils.formatDayKey(currentDate));


        RewardData.log("no of days pass " + noOfDaysPay);

        if (noOfDaysPay > 0) {

            for (int i = 1; i <= noOfDaysPay; i++) {
                {
                    Object[] keys = daily.keys();
                    for (int j = 0; j < keys.length; j++) {
                        String key = (String) keys[j];
                        fulfillItem(true, key, (String) daily.get(key));
                    }
                }

            }
            Preferences.putString("lastDayCheckedForDailyReward_" + sub, GameUtils.formatDayKey(currentDate));
        }

    }

    /**
     * Offline levels are switched off for subscribers. Preload and keep counts fall back to 50
     * when remote config is disabled or empty, and missing JSON keys also give 50.
     */
    public static void loadLevelRangeConfig() {
        OfflineLevelsManager.enabled = false;
        String levelRangeConfig = RemoteConfigManager.getString("levelRangeAssets");
        if (GameConfig.remoteConfigDisabled || levelRangeConfig == null || levelRangeConfig.isEmpty()) {
            LevelRangeManager.levelsToPreload = 50;
            LevelRangeManager.prevLevelsToKeep = 50;
            return;
        }

        JsonReader reader = new JsonReader();
        JsonValue jsonLevelRangeConfig = reader.parse(levelRangeConfig);
        LevelRangeManager.levelsToPreload = jsonLevelRangeConfig.getInt("noOfLevelsToPreload_iap", 50);
        LevelRangeManager.prevLevelsToKeep = jsonLevelRangeConfig.getInt("noOfPrevLevelsToKeep_iap", 50);
    }

    /**
     * val must parse as an int; a parse or grant failure is printed and swallowed, so the
     * remaining items are still processed.
     */
    public static void fulfillItem(boolean grantItems, String itemCode, String val) {
        RewardData.log("fulfill " + itemCode + "   " + val);
        if (grantItems) {
            try {
                RewardGranter.grantReward(itemCode, Integer.parseInt(val), "subscription");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-null json marks a new purchase: the id is appended to the purchased list and the JSON
     * is stored for restore and revoke. restoreSubscriptions passes null, so nothing is appended.
     */
    public static void activateDynamicSubscription(long currentDate, long startDate, KeyValueMap subUnlocks, KeyValueMap daily, String sub, String json, boolean grantItems, int days, int noOfDays) {


        if (json != null) {
            String subs = Preferences.getString("dynamicSubPurchased", "");
            if (!subs.isEmpty())
                subs += ",";
            subs += sub;
            Preferences.putString("dynamicSubPurchased", subs);
            Preferences.putString("revokeItems_" + sub, json);
        }

        // Saves the current system time under useSystemTimeForDynamicSubscription on every
        // activation.
        AppUtils.saveSetting("useSystemTimeForDynamicSubscription", System.currentTimeMillis() + "");

        fulfillAll(subUnlocks, grantItems);
        grantDailyRewards(currentDate, daily, sub);
        // Only calls with grantItems set move the start date forward.
        updateStartDate(startDate, days, sub, grantItems, noOfDays);
        GameConfig.disableAds();
        GameConfig.subscriptionActive = true;
        loadLevelRangeConfig();
    }

    public static void fulfillAll(KeyValueMap subUnlocks, boolean grantItems) {
        Object[] keys = subUnlocks.keys();
        int length = keys.length;
        for (int j = 0; j < length; j++) {
            String key = (String) keys[j];
            fulfillItem(grantItems, key, (String) subUnlocks.get(key));
        }
    }

    /**
     * Rebuilds the comma list without any entry equal to sub, so every duplicate is removed and an
     * emptied list is written as an empty string.
     */
    public static void removeFromPurchased(String sub) {
        String subs = Preferences.getString("dynamicSubPurchased", "");
        StringBuilder newSubs = new StringBuilder();

        if (!subs.isEmpty()) {
            String[] s = subs.split(",");

            for (int j = 0; j < s.length; j++) {
                if (!s[j].equals(sub)) {
                    if (newSubs.length() > 0)
                        newSubs.append(",");
                    newSubs.append(s[j]);
                }
            }
        }
        Preferences.putString("dynamicSubPurchased", newSubs.toString());
    }


    /**
     * Withdraws each unlock code through RewardGranter.ignoreReward, ignoring the amounts in the
     * pairs, then deletes the stored JSON and daily-reward keys for the subscription.
     */
    public static void revokeSubscription(String sub) {

        JSONObject json = null;
        try {
            json = new JSONObject(Preferences.getString("revokeItems_" + sub, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] subscriptionUnlocks = new String[0];
        try {
            subscriptionUnlocks = json.getString("subscriptionUnlocks").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int j = 0; j < subscriptionUnlocks.length; j++) {
            String s = subscriptionUnlocks[j];
            String[] strings = s.split(Pattern.quote("|"));
            revokeUnlock(strings[0]);
        }


        Preferences.remove("revokeItems_" + sub);
        Preferences.remove("lastDayCheckedForDailyReward_" + sub);
        Preferences.remove("dailyRewardMsg_" + sub);
    }

    /**
     * Advances the start by days × noOfDays calendar days counted from the original startDate.
     * Repeated grant calls in one restore therefore all write the same value, for example start
     * plus 30 days after one 30-day period.
     */
    public static void updateStartDate(long startDate, int days, String sub, boolean grantItems, int noOfDays) {
        if (grantItems) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startDate);
            cal.add(Calendar.DAY_OF_MONTH, (days * noOfDays));
            Preferences.putString("startDate_" + sub, cal.getTimeInMillis() + "");
            Preferences.putString("noOfDays" + sub, noOfDays + "");

        }
    }

    public static void revokeUnlock(String item) {
        try {
            RewardGranter.ignoreReward(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal from the purchased list comes first. The unlocks are then revoked using the
     * still-stored JSON, which revokeSubscription deletes last.
     */
    public static void removeSubscription(String sub) {
        removeFromPurchased(sub);
        revokeSubscription(sub);

    }

    /**
     * Pairs productsDetails[i] with split[i] by index. A product without purchase data is removed
     * and ads are reset. Otherwise one flag is set by id substring, checking week, then month,
     * then year or annual.
     */
    public static void checkPurchases(String dynamicSubPurchasedItems) {
        if (!dynamicSubPurchasedItems.isEmpty()) {
            String[] split = dynamicSubPurchasedItems.split(",");
            ProductDetails[] productsDetails = DeviceConfig.getProductDetails(split);
            if (productsDetails != null) {
                for (int i = 0; i < productsDetails.length; i++) {
                    if (productsDetails[i] != null) {
                        if (productsDetails[i].purchaseData == null) {
                            SubscriptionManager.removeSubscription(split[i]);
                            GameConfig.resetAds();
                        } else {
                            if (productsDetails[i].productId.contains("week")) {
                                hasWeeklySub = true;
                            } else if (productsDetails[i].productId.contains("month")) {
                                hasMonthlySub = true;
                            } else if (productsDetails[i].productId.contains("year") || productsDetails[i].productId.contains("annual")) {
                                hasYearlySub = true;
                            }
                        }
                    }
                }
            }
        }
    }
}
