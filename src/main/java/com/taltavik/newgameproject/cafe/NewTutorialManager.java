package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Static tutorial state. tutorialConfig must be assigned before loadTutorialConfig runs.
 */
public class NewTutorialManager {
    public static DictionaryKeyValue<Integer, CustomerTutorialInfo> customerTutorials = new DictionaryKeyValue<>();
    public static boolean enabled = false;
    /**
     * Sent as "customerIndex" with every tutorialCompleted event, read at the moment of the call.
     */
    public static int customerIndex = 1;
    public static String chefTableOrderReadyMessage;
    public static String containerFoodReadyMessage;
    public static String customerWaitingToBeServedMessage;
    public static String customerWaitingToTakeOrderMessage;
    public static String seatAvailableMessage;
    public static JsonValue tutorialConfig;
    public static String dustbinMessage = "Click here to put food in dustbin";
    public static float dustbinBubbleTime = 1;

    public static void reportFullTutorialCompleted() {
        // Logged only while the tutorial stage is 0 and the tutorial is enabled.
        if (LevelInfo.getInstance().getTutorialStage() == 0 && enabled) {
            AnalyticsManager.logEvent("fullTutorialCompleted", new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>(), false);
        }
    }

    public static void loadTutorialConfig() {
        // Without a config the tutorial is disabled, and the messages keep whatever values they
        // already had.
        if (tutorialConfig == null || tutorialConfig.equals("")) {
            enabled = false;
            return;
        }
        enabled = tutorialConfig.t("enable");
        JsonValue customers = tutorialConfig.s("tutorialInfo");
        // Entries are named "customer_<N>", and N becomes the map key. A non-numeric suffix throws
        // NumberFormatException. The map is never cleared, so reloading overwrites matching
        // indices and keeps all others.
        for (int i = 0; i < customers.size; i++) {
            JsonValue value = customers.r(i);
            customerTutorials.put(Integer.valueOf(Integer.valueOf(value.name.replace("customer_", "")).intValue()), new CustomerTutorialInfo(customers.r(i)));
        }

        // The one-argument getString throws when the key is absent, so all six message keys are
        // required under "Messages".
        chefTableOrderReadyMessage = tutorialConfig.s("Messages").getString("chefTableOrderReady");
        containerFoodReadyMessage = tutorialConfig.s("Messages").getString("containerFoodReady");
        customerWaitingToBeServedMessage = tutorialConfig.s("Messages").getString("customerWaitingForOrderToBeServed");
        customerWaitingToTakeOrderMessage = tutorialConfig.s("Messages").getString("customerWaitingForOrderToBeTaken");
        seatAvailableMessage = tutorialConfig.s("Messages").getString("seatAvailable");
        dustbinMessage = tutorialConfig.s("Messages").getString("dustbin");
        // This is looked up inside "tutorialInfo", not at the top level. When it is absent the
        // previous value, initially 1, is kept.
        if (customers.E("dustbinBubbleTime")) {
            dustbinBubbleTime = customers.y("dustbinBubbleTime");
        }
    }

    /**
     * Each section of a customer entry is optional. A missing section leaves its time at 0, its
     * analytics null and its flag false.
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
         * Despite its name, the parameter is the whole customer entry, not only its
         * waitingToPlaceOrder section.
         */
        public CustomerTutorialInfo(JsonValue waitingToPlaceOrder) {
            if (waitingToPlaceOrder.E("waitingToPlaceOrder")) {
                JsonValue waitingToPlaceOrder1 = waitingToPlaceOrder.s("waitingToPlaceOrder");
                if (waitingToPlaceOrder1.E("timeForBubble")) {
                    waitingToPlaceOrderBubbleTime = waitingToPlaceOrder1.y("timeForBubble");
                }
                if (waitingToPlaceOrder1.E("eventCompleteAnalytics")) {
                    waitingToPlaceOrderAnalytics = waitingToPlaceOrder1.s("eventCompleteAnalytics");
                }
            }
            if (waitingToPlaceOrder.E("chefFoodReady")) {
                JsonValue foodReady = waitingToPlaceOrder.s("chefFoodReady");
                if (foodReady.E("timeForBubble")) {
                    chefFoodReadyBubbleTime = foodReady.y("timeForBubble");
                }
                if (foodReady.E("eventCompleteAnalytics")) {
                    chefFoodReadyAnalytics = foodReady.s("eventCompleteAnalytics");
                }
            }
            if (waitingToPlaceOrder.E("foodReady")) {
                JsonValue foodReady = waitingToPlaceOrder.s("foodReady");
                if (foodReady.E("timeForBubble")) {
                    foodReadyBubbleTime = foodReady.y("timeForBubble");
                }
                if (foodReady.E("eventCompleteAnalytics")) {
                    foodReadyAnalytics = foodReady.s("eventCompleteAnalytics");
                }
            }
            if (waitingToPlaceOrder.E("autoSit")) {
                JsonValue autoSit = waitingToPlaceOrder.s("autoSit");
                // The flag is read only when the autoSit section exists; otherwise it stays false.
                autoSitEnabled = autoSit.t("enable");
                if (autoSit.E("timeForBubble")) {
                    autoSitBubbleTime = autoSit.y("timeForBubble");
                }
                if (autoSit.E("eventCompleteAnalytics")) {
                    autoSitAnalytics = autoSit.s("eventCompleteAnalytics");
                }
            }
            if (waitingToPlaceOrder.E("autoOrder")) {
                JsonValue autoOrder = waitingToPlaceOrder.s("autoOrder");
                autoOrderEnabled = autoOrder.t("enable");
                if (autoOrder.E("timeForBubble")) {
                    autoOrderBubbleTime = autoOrder.y("timeForBubble");
                }
                if (autoOrder.E("eventCompleteAnalytics")) {
                    autoOrderAnalytics = autoOrder.s("eventCompleteAnalytics");
                }
            }
            if (waitingToPlaceOrder.E("waitingForOrderToDeliver")) {
                JsonValue waitingForOrderToDeliver = waitingToPlaceOrder.s("waitingForOrderToDeliver");
                if (waitingForOrderToDeliver.E("timeForBubble")) {
                    waitingForOrderToDeliverBubbleTime = waitingForOrderToDeliver.y("timeForBubble");
                }
                if (waitingForOrderToDeliver.E("eventCompleteAnalytics")) {
                    waitingForOrderToDeliverAnalytics = waitingForOrderToDeliver.s("eventCompleteAnalytics");
                }

            }
        }

        public void reportCompleted(String tutorialName, String foodName, String autoName) {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object> dictionary = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            dictionary.put("tutorialName", tutorialName);
            // autoName is stored under "isAuto" as given.
            dictionary.put("isAuto", autoName);
            dictionary.put("customerIndex", customerIndex);
            dictionary.put("foodName", foodName);
            AnalyticsManager.logEvent("tutorialCompleted", dictionary, false);
        }
    }
}
