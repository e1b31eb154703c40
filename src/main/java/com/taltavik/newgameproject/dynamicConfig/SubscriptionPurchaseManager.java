/*
 * Keeps a comma-separated list of subscribed product ids in Storage under "dynamicSubPurchased"
 * and grants their rewards. Each id has a JSON record under "revokeItems_<id>" whose
 * "subscriptionUnlocks" and "dailyRewards" strings hold comma-separated key|amount pairs, plus
 * "startDate_", "noOfDays" and "lastDayCheckedForDailyReward_" entries that track billing periods
 * and days already paid out. processPurchasedSubscriptions first runs checkIapProducts, which
 * cancels ids that have no store receipt and sets the weekly, monthly and yearly flags. It then
 * re-reads the list and calls grantSubscriptionRewards once per elapsed period. Calling
 * grantSubscriptionRewards with revokeData registers a new purchase, and cancelSubscription undoes
 * one by removing the id and revoking its unlocks.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;

import java.util.Calendar;

public class SubscriptionPurchaseManager {

    public static DictionaryKeyValue subscriptionMap = new DictionaryKeyValue();
    /**
     * These flags are set only by checkIapProducts, from product titles, and are cleared at the
     * start of processPurchasedSubscriptions.
     */
    public static boolean yearlySubscribed = false;
    public static boolean weeklySubscribed = false;
    public static boolean monthlySubscribed = false;

    //gives all the reward user should get
    public static void processPurchasedSubscriptions()
    {
        // Clearing the flags first means a subscription that has lapsed since the last call leaves
        // no flag set, because checkIapProducts sets flags only for products that still have a
        // receipt.
        yearlySubscribed = false;
        weeklySubscribed = false;
        monthlySubscribed = false;
        String allRunningSubscriptions = Storage.getString("dynamicSubPurchased","");
        SubscriptionPurchaseManager.checkIapProducts(allRunningSubscriptions);
        
        // The list is read again because checkIapProducts may have removed ids through
        // cancelSubscription.
        allRunningSubscriptions = Storage.getString("dynamicSubPurchased","");
        if(allRunningSubscriptions.equals(""))
            return;
        String[] runningSubs = allRunningSubscriptions.split(",");
        for (int i=0; i<runningSubs.length; i++) {
            org.json.JSONObject rewards = null;
            
            try {
                // This JSON is written by grantSubscriptionRewards when it is called with
                // revokeData.
                rewards = new org.json.JSONObject(Storage.getString("revokeItems_"+runningSubs[i],""));
            }catch (org.json.JSONException e){
                e.printStackTrace();
            }

            String[] clearRewards = new String[0];
            try {
                clearRewards = rewards.getString("subscriptionUnlocks").split(",");
            }catch (org.json.JSONException e){
                e.printStackTrace();
            }

            DictionaryKeyValue subscriptionMap = new DictionaryKeyValue();

            for (int j=0; j<clearRewards.length; j++) {

                // String.split takes a regex, so "|" is quoted to be matched literally; "gems|100"
                // gives ["gems","100"].
                String[] rewardData = clearRewards[j].split(java.util.regex.Pattern.quote("|"));
                subscriptionMap.put(rewardData[0], rewardData[1]);
            }

            String[] dailyRewards = new String[0];
            try {
                dailyRewards = rewards.getString("dailyRewards").split(",");
            }catch (org.json.JSONException e){
                e.printStackTrace();
            }

            // Daily rewards are granted once per elapsed calendar day by grantDailyRewards,
            // separately from the per-period unlocks.
            DictionaryKeyValue dailyReward = new DictionaryKeyValue();
            for (int j=0; j<dailyRewards.length; j++) {
                String[] rewardData = dailyRewards[j].split(java.util.regex.Pattern.quote("|"));
                dailyReward.put(rewardData[0], rewardData[1]);
            }

            long currentTime = PlatformService.getNetworkTime();

            long startTime = Long.parseLong(Storage.getString("startDate_"+runningSubs[i],"0"));
            if(startTime == 0) {
                Storage.saveString("startDate_" + runningSubs[i], System.currentTimeMillis() +"");
            }

            // When no length is stored, an id containing "month" gets 30 days, an id equal to
            // "week" gets 7, and any other id gets 365. The length is then saved so later calls
            // read it.
            int noOfDays = Integer.parseInt(Storage.getString("noOfDays"+runningSubs[i],"0"));
            if(noOfDays == 0) {
                if (runningSubs[i].contains("month")) {
                    noOfDays = 30;
                } else if (runningSubs[i].equals("week")) {
                    noOfDays = 7;
                } else {
                    noOfDays = 365;
                }
                Storage.saveString("noOfDays"+runningSubs[i],noOfDays+"");
            }


            // Whole periods elapsed are found with integer division of milliseconds by 86,400,000,
            // then by the period length. For example, 65 days with a 30-day period gives 2.
            int noOfPeriods = (int) ((currentTime - startTime)/(3600 * 24 * 1000)/noOfDays);

            // A network time of -1 shows the message and ends processing for this and every
            // remaining subscription.
            if(currentTime == -1) {
                PlatformService.showMessage("NO INTERNET",  "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
                return;
            }

            // The loop runs noOfPeriods + 1 times. Pass 0 sends updateTime false, so unlocks are
            // only logged and the start date is not moved. Each later pass grants the unlock set
            // once.
            for(int j = 0  ; j<=noOfPeriods;j++)
            {
                SubscriptionPurchaseManager.grantSubscriptionRewards(currentTime,startTime,subscriptionMap,dailyReward,runningSubs[i],null,j!=0,noOfPeriods,noOfDays);
            }

            if(noOfPeriods > 0)
            {
                // This is set whenever at least one full period has elapsed for any subscription
                // in the list.
                com.taltavik.newgameproject.Game.isAnonymousSession = true;
            }
        }
    }

    public static void grantDailyRewards(long currentTime, DictionaryKeyValue dailyReward,String subscriptionId) {

        // The last-checked date defaults to today, so the first call finds zero days, grants
        // nothing and stores nothing.
        String currentDate = Storage.getString("lastDayCheckedForDailyReward_"+subscriptionId, PlatformService.formatDate(currentTime)+"");
        long noOfDaysPass = PlatformService.getDaysBetween(currentDate,PlatformService.getDateString(currentTime));
        DynamicSubClient.logDebug("no of days pass " + noOfDaysPass);
        if(noOfDaysPass > 0) {
            // The whole daily set is granted once per day passed; for example, 3 days grants each
            // key three times. The stored date is advanced only when at least one day has passed.
            for (int j = 1; j <= noOfDaysPass; j++) {
                Object[] keys = dailyReward.getKeys();

                for (int i = 0; i < keys.length; i++) {
                    String key = (String) keys[i];
                    fulfilReward(true, key, (String) dailyReward.get(key));
                }
            }
            Storage.saveString("lastDayCheckedForDailyReward_"+subscriptionId, PlatformService.getDateString(currentTime) + "");
        }
    }


    public static void grantSubscriptionRewards(long currentTime, long date,DictionaryKeyValue subscriptionMap,DictionaryKeyValue dailyReward,String productID ,String revokeData,boolean updateTime,int noOfPeriods,int noOfDays)
    {
        // A non-null revokeData marks a new purchase, so the id is appended to the list and its
        // reward JSON is stored before any reward is granted.
        if(revokeData!=null)
        {
            String allRunningSubscriptionID = Storage.getString("dynamicSubPurchased","");
            // A comma is added only when the list is non-empty, so "" becomes "id" and "a" becomes
            // "a,id".
            allRunningSubscriptionID = (!allRunningSubscriptionID.equals("") ? allRunningSubscriptionID+","  : allRunningSubscriptionID ) + productID;
            Storage.saveString("dynamicSubPurchased" , allRunningSubscriptionID);
            Storage.saveString("revokeItems_"+productID,revokeData);
        }

        // Steps run in a fixed order: timestamp preference, unlock rewards, daily rewards,
        // start-date shift, then ads removed.
        PlatformService.setPreference("useSystemTimeForDynamicSubscription", System.currentTimeMillis() + "");
        fulfilRewards(subscriptionMap,updateTime);
        grantDailyRewards(currentTime,dailyReward,productID);
        updateSubscriptionStartDate(date,noOfPeriods,productID,updateTime,noOfDays);
        Game.markAdsRemoved();
    }

    public static void fulfilReward(boolean fulfil, String key, String amount) {
        DynamicSubClient.logDebug("fullfil " + key + "   " + amount);
        if (fulfil) {
            try {
                // A non-numeric amount throws NumberFormatException here; it is printed and the
                // reward is skipped. When fulfil is false, the reward is only logged.
                ConfirmationPopUp.grantReward(key, Integer.parseInt(amount), "subscription");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void fulfilRewards(DictionaryKeyValue subscriptionMap,boolean fulfil) {
        Object[] keys = subscriptionMap.getKeys();

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            fulfilReward(fulfil, key, (String) subscriptionMap.get(key));
        }
    }

    /**
     * The list is rebuilt without every entry equal to the id, including duplicates; if nothing
     * remains, "" is saved.
     */
    public static void removePurchasedSubscription(String productIdentifier)
    {
     String allRunningSubscriptionID = Storage.getString("dynamicSubPurchased","");
     String finalSubscriptionIDs = "";
        if(!allRunningSubscriptionID.equals("")) {
            String[] runningSubs = allRunningSubscriptionID.split(",");
            for (int i = 0; i < runningSubs.length; i++) {
                if (!runningSubs[i].equals(productIdentifier)) {
                    if(!finalSubscriptionIDs.equals(""))
                    {
                        finalSubscriptionIDs += ",";
                    }
                    finalSubscriptionIDs += runningSubs[i];

                }

            }
        }

        Storage.saveString("dynamicSubPurchased", finalSubscriptionIDs);
    }

    /**
     * The amounts in the unlock pairs are ignored; only each key is revoked. The startDate_ and
     * noOfDays entries are left in Storage.
     */
    public static void revokeSubscription(String productID)
    {
        org.json.JSONObject rewards = null;

        try {
            rewards = new org.json.JSONObject(Storage.getString("revokeItems_"+productID,""));
        }catch (org.json.JSONException e){
            e.printStackTrace();
        }

        String[] clearRewards = new String[0];
        try {
            clearRewards = rewards.getString("subscriptionUnlocks").split(",");
        }catch (org.json.JSONException e){
            e.printStackTrace();
        }

        for(int i = 0; i < clearRewards.length; i++)
        {
            String[] rewardItem = clearRewards[i].split(java.util.regex.Pattern.quote("|"));

            revokeUnlockItem(rewardItem[0]);
        }

        Storage.remove("revokeItems_"+productID);
        Storage.remove("lastDayCheckedForDailyReward_"+productID);
        Storage.remove("dailyRewardMsg_"+productID);
    }

    /**
     * The start date moves forward by whole periods so that later elapsed-time counts start at the
     * latest boundary; for example, 2 periods of 30 days add 60 days. Nothing happens unless
     * updateTime is true.
     */
    public static void updateSubscriptionStartDate(long startDate,int noOfPeriods,String subscriptionID,boolean updateTime,int noOfDays)
        {
        if(updateTime)
        {
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(startDate);

            calendar.add(Calendar.DAY_OF_MONTH, noOfPeriods * noOfDays);

            Storage.saveString("startDate_"+subscriptionID,calendar.getTimeInMillis()+"");
            Storage.saveString("noOfDays"+subscriptionID,noOfDays+"");
        }
    }

    //revokes a single unlocked reward
    public static void revokeUnlockItem(String rewardId)
    {
        try {
           // Exceptions are printed and swallowed so that one failing item does not stop
           // revokeSubscription's loop.
           ConfirmationPopUp.onConfirmed(rewardId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void cancelSubscription(String productIdentifier)
    {
        // The order works because removing the id leaves "revokeItems_" in place for
        // revokeSubscription, which deletes it at the end.
        removePurchasedSubscription(productIdentifier); //sub is removed from local storage
        revokeSubscription(productIdentifier); //rewards are removed from game
    }

    public static void checkIapProducts(String allRunningSubscriptionID)
    {
        // With an empty list, IAP is not queried and all three flags stay false.
        if(allRunningSubscriptionID.equals(""))
        {
            return;
        }

        String[] productID = allRunningSubscriptionID.split(",");
        IAPProduct[] products = IAP.getProducts(productID);
        if(products != null)
        {
            for (int i = 0; i < products.length; i++) {

                IAPProduct prd = products[i];
                if(prd != null) {
                    // products[i] is matched to productID[i]. A product without a receipt is
                    // cancelled and ads are reset. Otherwise the first title match wins, in the
                    // order "week", "month", then "year"/"annual"; a title with none of these sets
                    // no flag.
                    if (prd.receipt == null) {
                        cancelSubscription(productID[i]);
                        Game.resetAds();
                    } else {
                        if (products[i].title.contains("week")) {
                            weeklySubscribed = true;
                        } else if (products[i].title.contains("month")) {
                            monthlySubscribed = true;
                        } else if (products[i].title.contains("year") || products[i].title.contains("annual")) {
                            yearlySubscribed = true;
                        }
                    }
                }
            }
        }
    }
}
