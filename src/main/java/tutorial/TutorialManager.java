/*
 * Loads tutorial settings from the JSON in tutorialData into static fields and per-customer
 * TutorialInfo entries, and sends tutorial analytics events. load must run after tutorialData is
 * assigned: it reads the enable flag, builds one TutorialInfo per entry of tutorialInfo keyed by
 * customer number, and copies the bubble messages. TutorialInfo objects then report completed
 * steps through reportCompleted, which tags each event with the shared static customerIndex.
 */
package tutorial;

import analytics.Analytics;

import collections.ObjectMap;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.LevelManager;

import containers.KeyValueMap;

public abstract class TutorialManager
{
    public static String containerFoodReadyMessage;
    public static String chefTableOrderReadyMessage;
    public static String customerWaitingForOrderToBeServedMessage;
    public static String customerWaitingForOrderToBeTakenMessage;
    public static String seatAvailableMessage;
    /**
     * Filled by load, keyed by the Integer customer number taken from each tutorialInfo entry
     * name.
     */
    public static KeyValueMap tutorials=new KeyValueMap();
    public static JsonValue tutorialData;
    public static boolean enabled=false;
    /**
     * Sent with every tutorialCompleted event; starts at 1 and is not changed in this class.
     */
    public static int customerIndex=1;
    /**
     * This default text stays only until load runs; load overwrites it from the Messages object,
     * while dustbinBubbleTime keeps 1 unless tutorialInfo has that key.
     */
    public static String dustbinMessage="Click here to put food in dustbin";
    public static float dustbinBubbleTime=1;

    /**
     * Logs fullTutorialCompleted with an empty parameter map, only on the level with index 0 and
     * only while the tutorial is enabled.
     */
    public static void checkFullTutorialCompleted()
    {
        if(LevelManager.getCurrentLevel().getIndex() ==0&& TutorialManager.enabled)
        {
            ObjectMap objectMap = new ObjectMap();
            Analytics.logEvent("fullTutorialCompleted",objectMap,false);
        }

    }


    public static void load()
    {
        // Without tutorial data the tutorial is disabled and nothing else is loaded, so the
        // message fields stay null and the dustbin defaults stay in place.
        if(tutorialData==null|| TutorialManager.tutorialData.equals(""))
        {
            enabled=false;
            return;
        }
        // libGDX getBoolean and getString without a default throw when the key is absent, so
        // enable and each Messages entry must be present; a missing tutorialInfo object makes get
        // return null and reading its size throw NullPointerException.
        enabled= TutorialManager.tutorialData.getBoolean("enable");
        JsonValue tutorialInfo=TutorialManager.tutorialData.get("tutorialInfo");
        for(int i=0;i<tutorialInfo.size;i++)
        {
            // An entry named "customer_3" is stored under key 3. The "dustbinBubbleTime" key is
            // skipped here and read below. A name that is not an integer once the prefix is removed
            // makes Integer.valueOf throw NumberFormatException.
            if("dustbinBubbleTime".equals(tutorialInfo.get(i).name)) continue;
            tutorials.put(Integer.valueOf(tutorialInfo.get(i).name.replace("customer_", "")),new TutorialInfo(tutorialInfo.get(i)));
        }
        chefTableOrderReadyMessage=TutorialManager.tutorialData.get("Messages").getString("chefTableOrderReady");
        containerFoodReadyMessage=TutorialManager.tutorialData.get("Messages").getString("containerFoodReady");
        customerWaitingForOrderToBeServedMessage=TutorialManager.tutorialData.get("Messages").getString("customerWaitingForOrderToBeServed");
        customerWaitingForOrderToBeTakenMessage=TutorialManager.tutorialData.get("Messages").getString("customerWaitingForOrderToBeTaken");
        seatAvailableMessage=TutorialManager.tutorialData.get("Messages").getString("seatAvailable");
        TutorialManager.dustbinMessage = TutorialManager.tutorialData.get("Messages").getString("dustbin");
        // Read after the loop because the loop skips this key; without it the default of 1 stays.
        if(tutorialInfo.has("dustbinBubbleTime")) TutorialManager.dustbinBubbleTime = tutorialInfo.getFloat("dustbinBubbleTime");
    }

    /**
     * Holds one customer's tutorial bubble timings and analytics payloads. Each of the six
     * sections is optional; an absent section, or an absent timeForBubble or
     * eventCompleteAnalytics inside it, leaves the field at 0, false or null.
     */
    public static class TutorialInfo
    {
        public float waitingToPlaceOrderBubbleTime;
        public JsonValue waitingToPlaceOrderAnalytics;
        public float chefFoodReadyBubbleTime;
        public JsonValue chefFoodReadyAnalytics;
        public float foodReadyBubbleTime;
        public JsonValue foodReadyAnalytics;
        public boolean autoSitEnabled;
        public float autoSitBubbleTime;
        public JsonValue autoSitAnalytics;
        public boolean autoOrderEnabled;
        public float autoOrderBubbleTime;
        public JsonValue autoOrderAnalytics;
        public float waitingForOrderToDeliverBubbleTime;
        public JsonValue waitingForOrderToDeliverAnalytics;

        public TutorialInfo(JsonValue json )
        {
            if(json.has("waitingToPlaceOrder"))
            {
                JsonValue dataObj=json.get("waitingToPlaceOrder");
                if(dataObj.has("timeForBubble"))
                {
                    waitingToPlaceOrderBubbleTime=dataObj.getFloat("timeForBubble");
                }
                if(dataObj.has("eventCompleteAnalytics"))
                {
                    waitingToPlaceOrderAnalytics=dataObj.get("eventCompleteAnalytics");
                }

            }
            if(json.has("chefFoodReady"))
            {
                JsonValue dataObj=json.get("chefFoodReady");
                if(dataObj.has("timeForBubble"))
                {
                    chefFoodReadyBubbleTime=dataObj.getFloat("timeForBubble");
                }
                if(dataObj.has("eventCompleteAnalytics"))
                {
                    chefFoodReadyAnalytics=dataObj.get("eventCompleteAnalytics");
                }

            }
            if(json.has("foodReady"))
            {
                JsonValue dataObj=json.get("foodReady");
                if(dataObj.has("timeForBubble"))
                {
                    foodReadyBubbleTime=dataObj.getFloat("timeForBubble");
                }
                if(dataObj.has("eventCompleteAnalytics"))
                {
                    foodReadyAnalytics=dataObj.get("eventCompleteAnalytics");
                }

            }

            // Once present, the autoSit and autoOrder sections must contain enable, since
            // getBoolean throws without it.
            if(json.has("autoSit"))
            {
                JsonValue dataObj=json.get("autoSit");
                autoSitEnabled=dataObj.getBoolean("enable");
                if(dataObj.has("timeForBubble"))
                {
                    autoSitBubbleTime=dataObj.getFloat("timeForBubble");
                }
                if(dataObj.has("eventCompleteAnalytics"))
                {
                    autoSitAnalytics=dataObj.get("eventCompleteAnalytics");
                }

            }
            if(json.has("autoOrder"))
            {
                JsonValue dataObj=json.get("autoOrder");
                autoOrderEnabled=dataObj.getBoolean("enable");
                if(dataObj.has("timeForBubble"))
                {
                    autoOrderBubbleTime=dataObj.getFloat("timeForBubble");
                }
                if(dataObj.has("eventCompleteAnalytics"))
                {
                    autoOrderAnalytics=dataObj.get("eventCompleteAnalytics");
                }

            }
            if(json.has("waitingForOrderToDeliver"))
            {
                JsonValue dataObj=json.get("waitingForOrderToDeliver");
                if(dataObj.has("timeForBubble"))
                {
                    waitingForOrderToDeliverBubbleTime=dataObj.getFloat("timeForBubble");
                }
                if(dataObj.has("eventCompleteAnalytics"))
                {
                    waitingForOrderToDeliverAnalytics=dataObj.get("eventCompleteAnalytics");
                }

            }

        }
        /**
         * Sends tutorialCompleted with tutorialName, isAuto, foodName and the static customerIndex
         * in one ObjectMap; isAuto is passed on as a String, not a boolean.
         */
        public void reportCompleted(String tutorialName,String foodName,String isAuto)
        {
            ObjectMap objectMap=new ObjectMap();
            objectMap.put("tutorialName",tutorialName);
            objectMap.put("isAuto",isAuto);
            objectMap.put("customerIndex",customerIndex);
            objectMap.put("foodName",foodName);
            Analytics.logEvent("tutorialCompleted",objectMap,false);
        }
    }
}
