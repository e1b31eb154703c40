/*
 * Loads per-customer tutorial settings and prompt texts from the JSON object held in
 * tutorialConfig, and logs tutorial completions to analytics. loadTutorialConfig reads the enable
 * flag, builds one CustomerTutorialInfo per customer entry keyed by customer number, and fills the
 * shared message strings. Each CustomerTutorialInfo carries bubble times, analytics payloads and
 * auto flags for one customer, and its reportCompleted tags events with the shared static
 * customerIndex. tutorialConfig has to be assigned before loadTutorialConfig is called, otherwise
 * the tutorial stays disabled.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class NewTutorialManager {
    public static DictionaryKeyValue<Integer, CustomerTutorialInfo> customerTutorials = new DictionaryKeyValue<>();
    public static boolean enabled = false;
    /**
     * reportCompleted sends this shared value rather than anything stored per instance, so events
     * carry whatever it holds at report time.
     */
    public static int customerIndex = 1;
    public static String chefTableOrderReadyMessage;
    public static String containerFoodReadyMessage;
    public static String customerWaitingToBeServedMessage;
    public static String customerWaitingToTakeOrderMessage;
    public static String seatAvailableMessage;
    public static JsonValue tutorialConfig;
    /**
     * Default used until loadTutorialConfig replaces it from Messages.dustbin.
     */
    public static String dustbinMessage = "Click here to put food in dustbin";
    /**
     * Overwritten from tutorialInfo.dustbinBubbleTime only when that key exists; it is read as an
     * int, so a fractional value loses its fraction.
     */
    public static float dustbinBubbleTime = 1;

    public static void reportFullTutorialCompleted() {
        // Logs only on the level with index 0 and only while the tutorial is enabled; the event
        // carries no parameters.
        if (LevelInfo.getCurrentLevel().getIndex() == 0 && enabled) {
            AnalyticsManager.logEvent("fullTutorialCompleted", new DictionaryKeyValue<>(), false);
        }
    }

    public static void loadTutorialConfig() {
        // With no config the tutorial is switched off and every other field keeps its previous
        // value.
        if (tutorialConfig == null || tutorialConfig.equals("")) {
            enabled = false;
            return;
        }
        enabled = tutorialConfig.getBoolean("enable");
        JsonValue customers = tutorialConfig.get("tutorialInfo");
        // Entries are named "customer_<N>", and N becomes the map key. The "dustbinBubbleTime" key
        // is skipped here and read below. A non-numeric suffix throws
        // NumberFormatException. The map is never cleared, so reloading overwrites matching
        // indices and keeps all others.
        for (int i = 0; i < customers.size; i++) {
            JsonValue value = customers.get(i);
            if ("dustbinBubbleTime".equals(value.name)) {
                continue;
            }
            customerTutorials.put(Integer.valueOf(value.name.replace("customer_", "")), new CustomerTutorialInfo(customers.get(i)));
        }

        // Every key under Messages is required, because JsonValue.getString(name) throws when the
        // child is missing; this runs after the customer loop, so a missing message leaves the map
        // filled but only the earlier strings updated.
        chefTableOrderReadyMessage = tutorialConfig.get("Messages").getString("chefTableOrderReady");
        containerFoodReadyMessage = tutorialConfig.get("Messages").getString("containerFoodReady");
        customerWaitingToBeServedMessage = tutorialConfig.get("Messages").getString("customerWaitingForOrderToBeServed");
        customerWaitingToTakeOrderMessage = tutorialConfig.get("Messages").getString("customerWaitingForOrderToBeTaken");
        seatAvailableMessage = tutorialConfig.get("Messages").getString("seatAvailable");
        dustbinMessage = tutorialConfig.get("Messages").getString("dustbin");
        // dustbinBubbleTime sits inside tutorialInfo next to the customer entries, which is why
        // the loop above skips it.
        if (customers.has("dustbinBubbleTime")) {
            dustbinBubbleTime = customers.getInt("dustbinBubbleTime");
        }
    }

    /**
     * Tutorial timing and analytics for one customer, parsed from one customer_<N> entry of
     * tutorialInfo.
     */
    public static class CustomerTutorialInfo {
        public float waitingToPlaceOrderBubbleTime;
        public JsonValue waitingToPlaceOrderAnalytics;
        public float chefFoodReadyBubbleTime;
        public JsonValue chefFoodReadyAnalytics;
        public float foodReadyBubbleTime;
        public JsonValue foodReadyAnalytics;
        public float autoSitBubbleTime;
        public JsonValue autoSitAnalytics;
        public boolean autoSitEnabled;
        public float autoOrderBubbleTime;
        public JsonValue autoOrderAnalytics;
        public boolean autoOrderEnabled;
        public float waitingForOrderToDeliverBubbleTime;
        public JsonValue waitingForOrderToDeliverAnalytics;

        /**
         * Each phase object is optional, and so are its timeForBubble and eventCompleteAnalytics
         * keys; anything absent keeps the field default of 0, null or false. Bubble times are read
         * with getInt, so they hold whole numbers even though the fields are floats.
         */
        public CustomerTutorialInfo(JsonValue customerInfo) {
            if (customerInfo.has("waitingToPlaceOrder")) {
                JsonValue waitingToPlaceOrder = customerInfo.get("waitingToPlaceOrder");
                if (waitingToPlaceOrder.has("timeForBubble")) {
                    waitingToPlaceOrderBubbleTime = waitingToPlaceOrder.getInt("timeForBubble");
                }
                if (waitingToPlaceOrder.has("eventCompleteAnalytics")) {
                    waitingToPlaceOrderAnalytics = waitingToPlaceOrder.get("eventCompleteAnalytics");
                }
            }
            if (customerInfo.has("chefFoodReady")) {
                JsonValue foodReady = customerInfo.get("chefFoodReady");
                if (foodReady.has("timeForBubble")) {
                    chefFoodReadyBubbleTime = foodReady.getInt("timeForBubble");
                }
                if (foodReady.has("eventCompleteAnalytics")) {
                    chefFoodReadyAnalytics = foodReady.get("eventCompleteAnalytics");
                }
            }
            if (customerInfo.has("foodReady")) {
                JsonValue foodReady = customerInfo.get("foodReady");
                if (foodReady.has("timeForBubble")) {
                    foodReadyBubbleTime = foodReady.getInt("timeForBubble");
                }
                if (foodReady.has("eventCompleteAnalytics")) {
                    foodReadyAnalytics = foodReady.get("eventCompleteAnalytics");
                }
            }
            // autoSit and autoOrder, when present, must contain an enable key, since
            // getBoolean(name) throws without it; the other phases have no enable flag.
            if (customerInfo.has("autoSit")) {
                JsonValue autoSit = customerInfo.get("autoSit");
                autoSitEnabled = autoSit.getBoolean("enable");
                if (autoSit.has("timeForBubble")) {
                    autoSitBubbleTime = autoSit.getInt("timeForBubble");
                }
                if (autoSit.has("eventCompleteAnalytics")) {
                    autoSitAnalytics = autoSit.get("eventCompleteAnalytics");
                }
            }
            if (customerInfo.has("autoOrder")) {
                JsonValue autoOrder = customerInfo.get("autoOrder");
                autoOrderEnabled = autoOrder.getBoolean("enable");
                if (autoOrder.has("timeForBubble")) {
                    autoOrderBubbleTime = autoOrder.getInt("timeForBubble");
                }
                if (autoOrder.has("eventCompleteAnalytics")) {
                    autoOrderAnalytics = autoOrder.get("eventCompleteAnalytics");
                }
            }
            if (customerInfo.has("waitingForOrderToDeliver")) {
                JsonValue waitingForOrderToDeliver = customerInfo.get("waitingForOrderToDeliver");
                if (waitingForOrderToDeliver.has("timeForBubble")) {
                    waitingForOrderToDeliverBubbleTime = waitingForOrderToDeliver.getInt("timeForBubble");
                }
                if (waitingForOrderToDeliver.has("eventCompleteAnalytics")) {
                    waitingForOrderToDeliverAnalytics = waitingForOrderToDeliver.get("eventCompleteAnalytics");
                }

            }
        }

        /**
         * The shared customerIndex is added to every event, and autoName is sent unchanged under
         * the isAuto key.
         */
        public void reportCompleted(String tutorialName, String foodName, String autoName) {
            DictionaryKeyValue<String, Object> dictionary = new DictionaryKeyValue<>();
            dictionary.put("tutorialName", tutorialName);
            dictionary.put("isAuto", autoName);
            dictionary.put("customerIndex", customerIndex);
            dictionary.put("foodName", foodName);
            AnalyticsManager.logEvent("tutorialCompleted", dictionary, false);
        }
    }
}
