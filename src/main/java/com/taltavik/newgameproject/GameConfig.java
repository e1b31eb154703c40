/*
 * Holds game-wide settings in static fields, most of them filled from remote config by
 * loadRemoteConfig. Per-level getters search maps keyed by inclusive int[] level ranges and fall
 * back to fixed defaults when nothing matches. The class also drives startup and screen changes:
 * initGame creates the single instance, initGameData sets up storage and ads, and changeView
 * decides whether an interstitial plays before createViewForId builds the next screen. As the ad
 * listener it finishes those flows: onReturnFromAd opens the view stored in nextViewId, and
 * onRewardedVideoCompleted delivers the reward that showRewardedAd set up through
 * rewardedAdListener and rewardPlacement.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Acts as the ad event listener. initGame creates the one instance in the static field instance
 * and registers it with AdManager, so the callbacks below run on that object while nearly all
 * state stays static.
 */
public class GameConfig implements ads.AdEventListener
{
    public static boolean remoteConfigDisabled;
    public static boolean isPremiumUser;
    public static boolean crashReportPending;
    public static boolean remoteConfigPopulated;
    public static boolean analyticsEnabled;
    public static boolean isFirstLaunch;
    public static boolean printStackTraceEnabled = true;
    public static boolean levelClearPending;
    public static boolean carryForwardPowerUpToNextSession;
    public static boolean carryForwardPowerUp = true;
    public static boolean disableAdsForever;
    /**
     * Set by showRewardedAd. It is cleared by the reward thread after it pays out and by
     * resetGameState, so a listener receives at most one reward per request unless testing mode
     * calls it directly.
     */
    public static ui.RewardedAdListener rewardedAdListener;
    public static boolean mainInitiated;
    /**
     * Filled with 100 values from GameGDX.instance.random by initRandomSeeds. randomSeedIndex
     * starts at -1, which is before the first slot.
     */
    public static long[] randomSeeds;
    public static boolean showNewLevelClearPopup;
    public static int randomSeedIndex;
    public static float scrollSpeed = 0.2f;
    public static boolean bubbleHighlightEnabled;
    /**
     * Keys are int[] level ranges. Values are int[3] per-customer food counts for single, double
     * and triple customers, as built by parseMaxFoodsPerCustomer.
     */
    public static util.KeyedMap customersPerLevelMap;
    public static float maxDistance = 10000.0f;
    public static boolean levelClearAdRewardMultiplierEnabled;
    public static float percentScale = 100;
    public static boolean showActualRewardAmount;
    public static float timeScale = 1;
    public static com.taltavik.gamemanager.SpriteFont font2;
    public static com.taltavik.gamemanager.SpriteFont defaultFont;
    public static boolean quickShopBoosterCostsEnabled;
    public static com.taltavik.gamemanager.SpriteFont font1;
    public static util.KeyedMap quickShopBoosterCostsMap;
    public static com.taltavik.gamemanager.SpriteFont font3;
    public static boolean fixedCoinRewardEnabled;
    public static com.taltavik.gamemanager.SpriteFont font4;
    public static util.KeyedMap fixedCoinRewardsMap;
    public static com.taltavik.gamemanager.SpriteFont font5;
    /**
     * Keys are level ranges. Values are float[2] {min, max} percentages built by
     * parseWaitressLimitedCustomers. getPriceFactor and getPriceFactorMax divide them by 100.
     */
    public static util.KeyedMap percentCustomerFactor;
    public static com.taltavik.gamemanager.SpriteFont levelClearFont;
    public static util.KeyedMap happyThresholdByLevel;
    public static com.taltavik.gamemanager.SpriteFont purpleFont;
    public static util.KeyedMap neutralThresholdByLevel;
    public static com.taltavik.gamemanager.SpriteFont whiteFont;
    public static com.taltavik.gamemanager.SpriteFont whiteFont2;
    public static com.taltavik.gamemanager.SpriteFont brownFont;
    public static boolean usePrefDefault;
    public static com.taltavik.gamemanager.SpriteFont greenFont;
    public static boolean isBoosterModeOn;
    public static com.taltavik.gamemanager.SpriteFont rewardFont;
    public static int rateMeCount = 2;
    public static com.taltavik.gamemanager.SpriteFont goldenBrownFont2;
    public static util.KeyedMap watchAdDoubleCoinByLevel;
    public static boolean isMiniGameScreen;
    public static boolean adsInSession;
    public static boolean needConfirmationPopup;
    public static String rateMeSetting = "5-even";
    public static GameConfig instance;
    /**
     * changeView sets this to null on every screen change.
     */
    public static com.taltavik.gamemanager.ScreenManager pendingView;
    /**
     * The reward thread started in onRewardedVideoCompleted polls this flag and does nothing until
     * some other code sets it to true.
     */
    public static boolean adReadyFlag;
    public static boolean useAlternateLevelView;
    public static boolean tutorialEnabled = true;
    public static boolean enableRandomLevels;
    public static boolean adPending;
    public static boolean riRecorderDisabled;
    public static boolean remoteConfigLoaded;
    public static int defaultCoinCap = 50;
    public static util.KeyedMap drinkSpeedByLevel;
    public static util.KeyedMap levelAdsEnabledMap;
    /**
     * Reset to -1 when a video is skipped or an ad fails to download.
     */
    public static int lastViewId = -1;
    public static boolean fastCookDeltaTimeDirectly;
    public static com.taltavik.gamemanager.PositionSpec cloudSyncBtnPosition;
    public static boolean adsDisabled;
    public static float fastCookSpeedMultiplier = 2f;
    public static com.taltavik.gamemanager.PositionSpec cloudSyncBtnPositionLvlSelect;
    public static boolean adsRemoved;
    public static com.taltavik.gamemanager.PositionSpec creditsBtnPosition;
    public static boolean forceNoAds;
    public static boolean waitingInAppPurchase;
    public static String cloudSyncSignInButton;
    public static float gameSpeed = 1f;
    public static boolean disablePatchForDestroy;
    public static com.taltavik.gamemanager.PositionSpec liveEventComingSoonBtnPosition;
    public static String rewardPlacement;
    public static boolean adShownFlag;
    /**
     * Set by onRemoteConfigFetched after the first fetch. checkRemoteSyncIfChanged clears it when
     * it pulls in the newer values.
     */
    public static boolean remoteConfigRefreshPending;
    public static boolean releaseMode = true;
    public static JSONObject remoteConfigJson;
    public static boolean showDebugObjectListLabels;
    public static JSONObject defaultConfigJson;
    public static boolean debugEnabled;
    /**
     * Backing store for getRemoteString and getRemoteStringOr. It must be non-null before either
     * is called, otherwise the map lookup throws NullPointerException.
     */
    public static collections.KeyValueStore remoteConfigValues;
    public static boolean allowLowPerformanceDevices;
    public static boolean printCoordinatesInGame;
    public static boolean isModelVirtual;
    public static util.KeyedMap customerSpeedMultipliers;
    public static boolean updateTutorialFlag;
    public static boolean isPopupDebugEnabled;
    /**
     * Each RemoteLevelValues takes a type label and a default value. loadFromRemoteConfig later
     * fills it from one remote key, and getValueForLevel or getValueForCurrentLevel reads it back.
     */
    public static RemoteLevelValues randomFoodChangeTimeRange = new RemoteLevelValues("String", "---");
    public static RemoteLevelValues hideFoodShowTimeRange = new RemoteLevelValues("String", "---");
    public static RemoteLevelValues hideFoodHideTimeRange = new RemoteLevelValues("String", "---");
    public static boolean useNewArtForInitialLevels = false;
    public static RemoteLevelValues musicPathRange = new RemoteLevelValues("String", "---");
    public static RemoteLevelValues liveEventComingSoonBtnRange = new RemoteLevelValues("boolean", false);
    public static boolean deleteAssetBundlesOnStart = true;
    public static RemoteLevelValues foodCostMultiplierRange = new RemoteLevelValues("float", 1.0f);
    public static RemoteLevelValues showAdAfterLoadingRange = new RemoteLevelValues("boolean", false);
    public static RemoteLevelValues saveProgressBtnRange = new RemoteLevelValues("boolean", false);
    public static RemoteLevelValues shopButtonOffsetXRange = new RemoteLevelValues("float", 0f);
    public static RemoteLevelValues shopButtonOffsetYRange = new RemoteLevelValues("float", 0f);
    public static RemoteLevelValues customersSnapToQueueRange = new RemoteLevelValues("bool", false);
    public static RemoteLevelValues spawnCustomersAccToTablesRange = new RemoteLevelValues("bool", false);
    public static RemoteLevelValues autoSitCustomerRanges = new RemoteLevelValues("bool", false);
    public static RemoteLevelValues autoOrderCustomerRanges = new RemoteLevelValues("bool", false);
    public static RemoteLevelValues spawnAndAutoSitRanges = new RemoteLevelValues("bool", false);
    public static RemoteLevelValues allowTakingOrderBeforeMenuRange = new RemoteLevelValues("bool", false);
    public static RemoteLevelValues magicianProbabilityRanges = new RemoteLevelValues("String", "---");
    public static RemoteLevelValues hideCustomerProbabilityRanges = new RemoteLevelValues("String", "---");
    public static RemoteLevelValues randomCustomerProbabilityRanges = new RemoteLevelValues("String", "---");
    public static boolean showOrderVfx = false;
    public static RemoteLevelValues levelClearAdRewardMultiplier = new RemoteLevelValues("float", 2.0f);
    /**
     * -999f is the value used whenever the remote key sets nothing for a level.
     */
    public static RemoteLevelValues priceGoalPercentRange = new RemoteLevelValues("float", -999f);
    /**
     * isLevelInRange parses this as a level range and treats both ends as inclusive bounds for the
     * quick shop button.
     */
    public static String quickShopButtonSettingString = "1-max";
    public static boolean multiplePowerUpActivation = false;
    public static boolean removeDoubleCoinButtonAfterRewardFlag = true;
    public static float levelClearWatchAdX = 90;
    public static float levelClearWatchAdY = 120;
    public static boolean showLevelStartAd = true;
    /**
     * Written by changeView before any ad is shown. onReturnFromAd switches to this id once the ad
     * closes, so a screen change is not lost when an interstitial plays in between.
     */
    public static int nextViewId = -1;
    public static RemoteLevelValues showLevelStartAdRange = new RemoteLevelValues("boolean", true);
    public static float liveEventComingSoonBtnScale = 1;
    public static int defaultMinRandomLevel = 40;
    public static int defaultMaxRandomLevel = 50;
    public static boolean showPlayerId = true;
    public static boolean showProductIdInPgs = false;
    /**
     * Together with interstitialStartLevel this is set by parseInterstitialThreshold. The level
     * check in isInterstitialAllowed runs only while both are not -1.
     */
    public static int interstitialLevelThreshold = -1;
    public static int interstitialStartLevel = -1;
    public static int waitressTutorialLevel = -1;
    public static boolean debugRectEnabled = false;
    public static int unusedIntE1 = 0;
    public static int unusedIntF1 = 0;
    public static int unusedIntG1 = 0;
    public static int unusedIntH1 = 0;
    /**
     * Corners of the debug rectangle used by intersectsDebugRect and drawDebugBounds.
     */
    public static Vector2 debugRectMin = new Vector2();
    public static Vector2 debugRectMax = new Vector2();
    public static boolean startInitiated = false;
    /**
     * onReturnFromAd reads this flag, plays a sound once when it is set, and then clears it.
     */
    public boolean playRewardSound;
    /**
     * Holds the latest reward delivery thread, so a second completion callback is ignored while
     * one is still running.
     */
    public Thread rewardThread;

    /**
     * Returns the coin value of the first range, in iterator order, whose inclusive bounds contain
     * levelNum. Example: with level range [1,10] mapped to 100, level 5 gives 100 and level 11
     * gives 155. The result is also 155 when parseFixedCoinRewards has never run.
     */
    public static int getFixedCoinReward(int levelNum){
        util.KeyedMap rewardsMap = fixedCoinRewardsMap;
        if(rewardsMap == null) return 155;
        util.KeyIterator iterator = rewardsMap.keyIterator();
        while (iterator.hasNext()){
            int[] currentKey = (int[]) iterator.next();
            // The value is read and unboxed for every key visited, before the range test.
            int currentKeyIntValue = (Integer) fixedCoinRewardsMap.get(currentKey);
            if(levelNum >= currentKey[0] && levelNum <= currentKey[1]){
                return currentKeyIntValue;
            }
        }
        return 155;
    }

    /**
     * Maps a font name to one of the SpriteFont fields loaded in initGame. Any unknown name falls
     * back to brownFont, and a null name throws NullPointerException from the string switch.
     * Fields with no case here, such as whiteFont, rewardFont, greenFont and goldenBrownFont2, are
     * reached only through the fields themselves.
     */
    public static com.taltavik.gamemanager.SpriteFont getFont(String fontName) {
        switch (fontName) {
            case "fontLevelClear":
                return levelClearFont;
            case "brownFont":
                return brownFont;
            case "purpleFont":
                return purpleFont;
            case "font":
                return defaultFont;
            case "font1":
                return font1;
            case "font2":
                return font2;
            case "font3":
                return font3;
            case "font4":
                return font4;
            case "font5":
                return font5;
            case "whiteFont2":
                return whiteFont2;
            default:
                return brownFont;
        }
    }

    /**
     * Uses 2 unless remote config set enableLevelClearAdRewardMultiplier. When it is set, the
     * current level's value comes from levelClearAdRewardMultiplier, which must hold a Float for
     * the cast to succeed.
     */
    public static float getLevelClearAdRewardMultiplier() {
        if (!levelClearAdRewardMultiplierEnabled) {
            return 2f;
        }
        return (float) levelClearAdRewardMultiplier.getValueForCurrentLevel();
    }

    /**
     * Looks up the current level's {min, max} percent pair and returns the min as a fraction.
     * Example: the remote entry "level 5-10":"20%-40%" is stored as [20, 40], so any level from 5
     * to 10 gives 0.2. The result is 0 when there is no map or no match. LevelManager must have a
     * current level.
     */
    public static float getPriceFactor() {
        int levelNum = LevelManager.getCurrentLevel().getLevelNumber();
        util.KeyedMap levelPriceRanges = percentCustomerFactor;
        if(levelPriceRanges == null) return 0f;
        util.KeyIterator levelPriceRangesIt = levelPriceRanges.keyIterator();
        while (levelPriceRangesIt.hasNext()){
            int[] key = (int[]) levelPriceRangesIt.next();
            float priceFactor = ((float[]) percentCustomerFactor.get(key))[0];

            if(levelNum >= key[0] && levelNum <= key[1]){
                return priceFactor/100;
            }
        }
        return 0f;
    }

    /**
     * Same lookup as getPriceFactor but returns the max element. The example above gives 0.4, and
     * the default here is 1 instead of 0.
     */
    public static float getPriceFactorMax() {
        int levelNum = LevelManager.getCurrentLevel().getLevelNumber();
        util.KeyedMap levelPriceRanges = percentCustomerFactor;
        if(levelPriceRanges == null) return 1f;
        util.KeyIterator levelPriceRangesIt = levelPriceRanges.keyIterator();
        while (levelPriceRangesIt.hasNext()){
            int[] key = (int[]) levelPriceRangesIt.next();
            float priceFactor = ((float[]) percentCustomerFactor.get(key))[1];

            if(levelNum >= key[0] && levelNum <= key[1]){
                return priceFactor/100;
            }
        }
        return 1f;
    }

    /**
     * Chooses an index into the int[3] counts from the customer type text. Text containing
     * "triple" picks index 2, even if it also contains "double". Otherwise "double" picks 1, and
     * anything else picks 0. With no map or no matching range the result is 2, which is also the
     * per-field default used by parseMaxFoodsPerCustomer.
     */
    public static int getCustomerServingCount(String customerType,int levelNum){
        util.KeyedMap countsMap = customersPerLevelMap;
        if(countsMap == null) return 2;
        util.KeyIterator customersPerLevelMapIt = countsMap.keyIterator();
        while (customersPerLevelMapIt.hasNext()){
            int[] key = (int[]) customersPerLevelMapIt.next();

            if(levelNum >= key[0] && levelNum <= key[1]){
                int[] counts = (int[]) customersPerLevelMap.get(key);
                int index = customerType.contains("double") ? 1 : 0;
                return counts[customerType.contains("triple") ? 2 : index];
            }
        }
        return 2;
    }

    /**
     * Two-level lookup: first a level range, then the booster name inside that range's inner map.
     * If a range matches but lacks the booster, the scan goes on to later ranges. The result is
     * 150 when nothing is found or the map was never built.
     */
    public static int getQuickShopBoosterCost(int levelNum, String boosterType){
        util.KeyedMap costsMap = quickShopBoosterCostsMap;
        if(costsMap == null) return 150;
        util.KeyIterator iterator = costsMap.keyIterator();
        while (iterator.hasNext()){

            int[] currentKey = (int[]) iterator.next();
            // The inner map is fetched for every range, but it is searched only when the range
            // contains levelNum.
            util.KeyedMap currentKeysMap = (util.KeyedMap) quickShopBoosterCostsMap.get(currentKey);

            if(levelNum >= currentKey[0] && levelNum <= currentKey[1]){
                util.KeyIterator iterator_2 = currentKeysMap.keyIterator();
                while (iterator_2.hasNext()){
                    String currentKey_2 = (String) iterator_2.next();
                    if(currentKey_2.equals(boosterType)){
                        return (Integer) currentKeysMap.get(currentKey_2);
                    }
                }

            }
        }
        return 150;
    }

    /**
     * A missing key gives "" instead of null. For that reason callers test for "" to mean "not
     * configured".
     */
    public static String getRemoteString(String key) {
        String value = (String) remoteConfigValues.get(key);
        return value == null ? "" : value;
    }

    /**
     * Returns def only when the key is absent. A stored value is cast to String as it is.
     */
    public static String getRemoteStringOr(String key, String def) {
        return (String) remoteConfigValues.getOrDefault(key, def);
    }

    public static boolean isRemoveDoubleCoinButton(){
        return removeDoubleCoinButtonAfterRewardFlag;
    }

    /**
     * Parses a remote value holding a JSON array of strings. It returns null when remote config is
     * disabled, the key is empty, or parsing fails, and it prints the stack trace in the last
     * case.
     */
    public static String[] parseStringArray(String key) {
        if (remoteConfigDisabled) return null;
        try {
            String s = getRemoteString(key);
            if (s == null || s.equals("")) return null;

            JsonValue jsonArr = new JsonReader().parse(s);
            return jsonArr.asStringArray();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Clears per-session flags and resets the item builder and controller state. initGame calls it
     * once during startup.
     */
    public static void resetGameState() {
        mainInitiated = false;
        com.taltavik.platform.inputmapping.InputMapper.setEnabled(true);
        items.ItemBuilder.reset();
        controls.ControllerState.reset();
        adShownFlag = false;
        GameConfig.gameSpeed = 1f;
        rewardedAdListener =null;
    }

    /**
     * Store.init runs first because the ad decision below reads Store.hasRemovedAds. Each manager
     * is initialised before its data is loaded (ShopManager, then PlayerProfile). The
     * LoadTimeTracker marks record how long each stage took.
     */
    public static void initGameData(){
        util.Store.init();
        app.shop.ShopManager.initialize();
        app.ability.PlayerProfile.init();
        app.shop.ShopManager.loadData();
        app.ability.PlayerProfile.load();
        items.Inventory.init();
        profile.PlayerStats.init();
        gameui.SelectionStore.init();
        missions.MissionManager.init();
        LoadTimeTracker.instance.mark("initGameRelatedStorage p1");
        LoadTimeTracker.instance.mark("LevelInfo.initNormal");
        items.ItemBuilder.initAndReadBuildingQueue();
        LoadTimeTracker.instance.mark("ItemBuilder.initAndReadBuildingQueue");
        GameObjectInfo.loadJson();

        LoadTimeTracker.instance.mark("GameObjectInfo.loadJson");



        // Ads end up off when the store reports them removed, or when adsRemoved or forceNoAds is
        // set. Otherwise ads are enabled and both interstitial slots, "start" and "middle", are
        // pre-cached so changeView can show one at once.
        adsDisabled = util.Store.hasRemovedAds();
        if (adsRemoved||forceNoAds) adsDisabled = true;
        if (adsDisabled) AdManager.removeAds();
        else {
            AdManager.enableAds();
            AdManager.cacheAd("start"); //Requesting for Interstitial Ads
            AdManager.cacheAd("middle"); //Requesting for Interstitial Ads
        }

        debug.DebugLog.log("disable Ads:" + adsDisabled, (short) 1);
        // Subscriptions are restored on a separate thread so startup does not wait on it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                app.iap.SubscriptionManager.restoreSubscriptions();
            }
        });
        thread.start();

        // The banner is switched off only by the stored removal, not by adsRemoved or forceNoAds.
        if(util.Store.hasRemovedAds()) { BannerManager.enabled = false;}
    }

    public static void initRandomSeeds(){
        randomSeeds = new long[100];

        for (int i = 0; i < randomSeeds.length; i++) {
            randomSeeds[i] = GameGDX.instance.random.nextLong();
        }

        // -1 marks that no seed has been taken from randomSeeds yet.
        randomSeedIndex = -1;
    }

    public static boolean hasNetworkConnection() {
        // On a desktop build this always reports no connection, so showRewardedAd takes the
        // no-internet path there unless testing mode is on.
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) return false;
        return device.DeviceUtils.isNetworkAvailable();
    }

    public static boolean isNewArtForInitialLevels() {
        return useNewArtForInitialLevels;
    }

    /**
     * Treats (x, y) as the centre of a box of size oriW × oriH and tests it against the debug
     * rectangle. The comparisons are strict, so boxes that only touch an edge do not count.
     * Example: x = 10 and oriW = 4 give left = 8 and right = 12; with debugRectMin.x = 12 the test
     * right <= min_x holds, so the result is false.
     */
    public static boolean intersectsDebugRect(float x, float y, float oriW,float oriH){
        if(!debugRectEnabled) return false;
        float w = oriW / 2;
        float left = x - w;
        float right = x + w;
        float h = oriH / 2;
        float bottom = y - h;
        float top = y + h;

        float min_x = debugRectMin.x;
        float max_x = debugRectMax.x;
        float min_y = debugRectMin.y;
        float max_y = debugRectMax.y;

        if (right <= min_x || left >= max_x ||
                top <= min_y || bottom >= max_y)
            return false;

        return true;
    }

    public static void showOverlayA() {
        SoundManager.playMusic(157, false);
    }

    public static void showOverlayB() {
        SoundManager.playSound(225, false);
    }

    /**
     * The first callback, while remoteConfigValues is still null, only stores the map. Later
     * callbacks mark the config as populated and set remoteConfigRefreshPending, leaving the
     * actual reload to checkRemoteSyncIfChanged. The first callback does not set
     * remoteConfigPopulated.
     */
    public static void onRemoteConfigFetched(RemoteConfigManager.RemoteConfigState state){

        if(GameConfig.remoteConfigValues == null){
            GameConfig.remoteConfigValues = RemoteConfigManager.getRemoteValues();
        }
        else{
            remoteConfigPopulated = true;
            System.out.println("[LOAD TIME] populateRemoteConfigValues "+state );
            GameConfig.remoteConfigRefreshPending = true;
        }
    }

    /**
     * Draws the outline of the rectangle from debugRectMin to debugRectMax as four lines. Unlike
     * intersectsDebugRect, it does not check debugRectEnabled.
     */
    public static void drawDebugBounds(PolygonSpriteBatch pSpriteBatch) {
        float left = debugRectMin.x;
        float bottom = debugRectMin.y;
        float right = debugRectMax.x;
        float top = debugRectMax.y;

        Bitmap.drawLine(pSpriteBatch, left, bottom, right, bottom, 2, 255, 0, 0, 255);
        Bitmap.drawLine(pSpriteBatch, left, top, right, top, 2, 255, 0, 0, 255);
        Bitmap.drawLine(pSpriteBatch, left, bottom, left, top, 2, 255, 0, 0, 255);
        Bitmap.drawLine(pSpriteBatch, right, bottom, right, top, 2, 255, 0, 0, 255);
    }

    /**
     * Disable ads and remember this choice by storing it in local storage
     */
    public static void removeAds() {
        // The "REMOVE_ADS" entry in LocalStorage keeps the choice across launches. disableAds
        // below changes only the in-memory flag.
        util.LocalStorage.save("REMOVE_ADS", "true");
        AdManager.removeAds();
        adsDisabled = true;
    }

    /**
     * Turns ads off for this session only, with no stored value. resetAds undoes it.
     */
    public static void disableAds() {
        adsDisabled = true;
        AdManager.disableAds(false);
    }

    /**
     * Returns false whenever a GameplayScreen instance exists, whatever the level. Otherwise it
     * returns the boolean of the first range containing levelNum from the map built by
     * parseRemoveWaitressContainerRanges, and false when nothing matches.
     */
    public static boolean isLevelAdEnabled(int levelNum){
        if(app.flow.GameplayScreen.getInstance() != null) return false;

        util.KeyedMap adsEnabledMap = levelAdsEnabledMap;
        if (adsEnabledMap == null) {
            return false;
        }

        util.KeyIterator iterator = adsEnabledMap.keyIterator();
        while (iterator.hasNext()) {
            int[] currentKey = (int[]) iterator.next();
            Boolean present = (Boolean) levelAdsEnabledMap.get(currentKey);
            if (levelNum >= currentKey[0] && levelNum <= currentKey[1]) {
                return present;
            }
        }
        return false;

    }

    /**
     * Rebuilds the working level list and both lookup maps from LevelManager.allLevels, then
     * reloads remote config. It sets remoteConfigLoaded to false first so that the one-time
     * recorder setup in loadRemoteConfig runs again. instance must already exist, so initGame has
     * to come first.
     */
    public static void resetLevelState() {
        int levelNum = LevelManager.getCurrentLevel().getLevelNumber();
        LevelManager.levelsById = new util.KeyedMap();
        LevelManager.levelsByName = new util.KeyedMap();
        LevelManager.levels.clear();
        for (int i = 0; i <LevelManager.allLevels.size(); i++) {
            LevelData level = (LevelData) LevelManager.allLevels.get(i);
            LevelManager.levels.add(level);
            LevelManager.levelsById.put(level.levelId,level);
            LevelManager.levelsByName.put(level.getLevelName(),level);
        }
        remoteConfigLoaded = false;
        instance.loadRemoteConfig();
        ViewSplashBlocking.setBlocking(false);
        // add check so it does not go to higher level even if level range is larger than normal levels
        if(!app.flow.LevelRangeManager.enabled && levelNum > LevelManager.levels.size()){
            LevelManager.setCurrentLevel(LevelManager.levels.size() - 1);
        }else{
            LevelManager.setCurrentLevel(levelNum - 1);
        }
    }

    /**
     * Consumes the refresh flag set by onRemoteConfigFetched and swaps in the latest values. It
     * returns true only on the call that performed the swap.
     */
    public static boolean checkRemoteSyncIfChanged() {
        if(remoteConfigRefreshPending) {
            System.out.println("[LOAD TIME] resyncIfLatestValueIsAvailable");
            GameConfig.remoteConfigRefreshPending = false;
            GameConfig.remoteConfigValues = RemoteConfigManager.getRemoteValues();
            return true;
        }else return false;
    }

    /**
     * Builds a comma-joined list of the reasons that are missing. Example: both false gives
     * "video1NotDownloaded,video2NotDownloaded", and both true gives "".
     */
    public static void logRewardedAdNotShown(boolean video1Downloaded,boolean video2Downloaded){
        collections.KeyValueStore params = new collections.KeyValueStore();
        String reason;
        if (!video1Downloaded) {
            reason = "" + "video1NotDownloaded";
        } else {
            reason = "";
        }
        if (!video2Downloaded) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "video2NotDownloaded";
        }
        params.put("reason", reason);
        analytics.Analytics.logEvent("rewarded_ad_not_shown", params, false);
    }

    /**
     * Each entry name, for example "level 1-10", has "level" removed and is trimmed before
     * GameMathUtils.parseIntRange turns it into the int[] key. Each value is read as a float. A
     * new map replaces the old one on every call. loadRemoteConfig feeds it the
     * "chefCookSpeedMultiplier" key.
     */
    public static void parseCustomerSpeedRanges(JsonValue customersRange){
        customerSpeedMultipliers = new util.KeyedMap();
        JsonValue.JsonIterator it = customersRange.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            float f = range.asFloat();

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            customerSpeedMultipliers.put(levelRange,f);
        }
    }

    /**
     * Same key handling as the customer speed ranges, fed from "drinkContainerSpeedMultipliers"
     * and read by getDrinkSpeedMultiplier.
     */
    public static void parseDrinkSpeedRanges(JsonValue speedRanges){
        drinkSpeedByLevel = new util.KeyedMap();
        JsonValue.JsonIterator it = speedRanges.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            float f = range.asFloat();

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            drinkSpeedByLevel.put(levelRange,f);
        }
    }

    /**
     * Float thresholds per level range, read by getHappyThreshold.
     */
    public static void parseHappyThresholds(JsonValue customersRange){
        happyThresholdByLevel = new util.KeyedMap();
        JsonValue.JsonIterator it = customersRange.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            float f = range.asFloat();

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            happyThresholdByLevel.put(levelRange,f);
        }
    }

    /**
     * Float thresholds per level range, read by getNeutralThreshold.
     */
    public static void parseNeutralThresholds(JsonValue customersRange){
        neutralThresholdByLevel = new util.KeyedMap();
        JsonValue.JsonIterator it = customersRange.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            float f = range.asFloat();

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            neutralThresholdByLevel.put(levelRange,f);
        }
    }

    /**
     * Logs under the same "show_ad_not_called" event name that logInterstitialNotShown and
     * logLevelStartAdNotShown use, with place identifying the caller.
     */
    public static void logShowAdNotCalled(String reason,String place){
        collections.KeyValueStore params = new collections.KeyValueStore();
        params.put("reason", reason);
        params.put("place", place);
        analytics.Analytics.logEvent("show_ad_not_called", params, false);
    }

    /**
     * Integer coin values per level range, read by getFixedCoinReward.
     */
    public static void parseFixedCoinRewards(JsonValue ranges){
        fixedCoinRewardsMap = new util.KeyedMap();
        JsonValue.JsonIterator it = ranges.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            int coins = range.asInt();

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            fixedCoinRewardsMap.put(levelRange,coins);
        }
    }

    /**
     * Joins the failed conditions in a fixed order with commas. Example: threshold passed, ads
     * enabled and only middle missing gives "middleADNotDownloaded".
     */
    public static void logInterstitialNotShown(boolean interstitialADThreshold,boolean adsEnabled,boolean startADDownloaded,boolean middleADDownloaded, String place) {
        collections.KeyValueStore params = new collections.KeyValueStore();
        String reason;
        if (!interstitialADThreshold) {
            reason = "" + "interstitialADThresholdFail";
        } else {
            reason = "";
        }
        if (!adsEnabled) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "adsDisabled";
        }
        if (!startADDownloaded) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "startADNotDownloaded";
        }
        if (!middleADDownloaded) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "middleADNotDownloaded";
        }
        params.put("reason", reason);
        params.put("place", place);
        analytics.Analytics.logEvent("show_ad_not_called", params, false);
    }

    /**
     * A null or blank value leaves both fields unchanged, and "-1" sets both to -1. Otherwise the
     * text is split on "-": "5-10" sets start 5 and threshold 10, while "5" sets only the start
     * and keeps the old threshold. Malformed text, such as a leading "-" that leaves an empty
     * first part, throws inside the try and is only printed.
     */
    public static void parseInterstitialThreshold(String format) {
        try {
            if (format == null || format.trim().isEmpty()) return;

            if (format.trim().equalsIgnoreCase("-1")) {
                interstitialStartLevel = -1;
                interstitialLevelThreshold = -1;
                return;
            }

            String[] parts = format.trim().split("-");
            interstitialStartLevel = Integer.parseInt(parts[0].trim());

            if (parts.length > 1) {
                interstitialLevelThreshold = Integer.parseInt(parts[1].trim());
            }
        } catch (Exception e) {
            if(printStackTraceEnabled) e.printStackTrace();
        }
    }

    /**
     * Same joining as logInterstitialNotShown, with showLvlStartADFail checked first.
     */
    public static void logLevelStartAdNotShown(boolean showLvlStartAD,boolean interstitialADThreshold,boolean adsEnabled,boolean startADDownloaded,boolean middleADDownloaded, String place) {
        collections.KeyValueStore params = new collections.KeyValueStore();
        String reason;
        if (!showLvlStartAD) {
            reason = "" + "showLvlStartADFail";
        } else {
            reason = "";
        }
        if (!interstitialADThreshold) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "interstitialADThresholdFail";
        }
        if (!adsEnabled) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "adsDisabled";
        }
        if (!startADDownloaded) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "startADNotDownloaded";
        }
        if (!middleADDownloaded) {
            if (!reason.equals("")) {
                reason = reason + ",";
            }
            reason = reason + "middleADNotDownloaded";
        }
        params.put("reason", reason);
        params.put("place", place);
        analytics.Analytics.logEvent("show_ad_not_called", params, false);
    }

    /**
     * Values such as "20%-40%" lose their "%" signs and are split on "-" into a float[2]. Example:
     * "20%-40%" becomes [20.0, 40.0]. A value without a "-" throws ArrayIndexOutOfBoundsException,
     * and a non-number throws NumberFormatException.
     */
    public static void parseWaitressLimitedCustomers(JsonValue ranges){
        percentCustomerFactor = new util.KeyedMap();
        JsonValue.JsonIterator it = ranges.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            String[] percentRangeInStringArray = range.asString().replace("%","").trim().split("-");
            float[] percentRanges = new float[]{Float.parseFloat(percentRangeInStringArray[0]),Float.parseFloat(percentRangeInStringArray[1])};

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            percentCustomerFactor.put(levelRange,percentRanges);
        }
    }

    /**
     * Copies the index into both holders, saves it under the current view's stateIndex and
     * notifies that view. ViewManager.currentView must be non-null.
     */
    public static void updateSelectedIndex(int index) {
        settings.SettingsState.selectedIndex = index;
        com.taltavik.gamemanager.ViewManager.selectedIndex = index;
        gameui.SelectionStore.save(com.taltavik.gamemanager.ViewManager.currentView.stateIndex, index);
        com.taltavik.gamemanager.ViewManager.currentView.onIndexChanged(index);
    }

    /**
     * Each range object can give singleCustomer, doubleCustomer and tripleCustomer counts. Any
     * missing field falls back to 2, the same default getCustomerServingCount uses.
     */
    public static void parseMaxFoodsPerCustomer(JsonValue ranges){
        customersPerLevelMap = new util.KeyedMap();
        JsonValue.JsonIterator it = ranges.iterator();
        while (it.hasNext()){
            int[] rewards = new int[3];
            JsonValue range = it.next();
            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(range.name().replace("level","").trim());
            rewards[0] = range.getInt("singleCustomer",2);
            rewards[1] = range.getInt("doubleCustomer",2);
            rewards[2] = range.getInt("tripleCustomer",2);

            customersPerLevelMap.put(levelRange,rewards);
        }
    }

    /**
     * Builds the screen for a numeric view id and makes it current. Every id except 500 first sets
     * ViewTransition state 1. An id with no case leaves currentView as it was, which can still be
     * the null left by changeView. Id 500 picks the gameplay screen type by
     * LevelRangeManager.enabled, and id 505 picks the level map or the level select screen by
     * useAlternateLevelView.
     */
    public static void createViewForId(int id) {
        if (id != 500)
            screens.ViewTransition.setState(1);
        switch (id) {
            case 560:
                com.taltavik.gamemanager.ViewManager.currentView = new ViewMainMenu();
                break;

            case 9:
                com.taltavik.gamemanager.ViewManager.currentView = new ViewStartup();
                break;

            case 556:
                com.taltavik.gamemanager.ViewManager.currentView = new app.minigame.match.MatchGameView();
                break;

            case 502:
                com.taltavik.gamemanager.ViewManager.currentView = new screens.TitleScreen();
                break;
            case 516:
                com.taltavik.gamemanager.ViewManager.currentView = new ViewSplashBlocking();
                break;
            case 530:
                com.taltavik.gamemanager.ViewManager.currentView = new ui.HtmlSupportView();
                break;
            case 500:
                if(app.flow.LevelRangeManager.enabled) {
                    com.taltavik.gamemanager.ViewManager.currentView = new app.flow.GameplayScreen();
                }else{
                    com.taltavik.gamemanager.ViewManager.currentView = new screens.ClassicGameplayScreen();
                }
                break;

            case 504:
                com.taltavik.gamemanager.ViewManager.currentView = new screens.SecondaryMenuScreen();
                break;

            case 505:
                if (useAlternateLevelView) {
                    com.taltavik.gamemanager.ViewManager.currentView = new levelmap.LevelMapScreen();
                } else {
                    com.taltavik.gamemanager.ViewManager.currentView = new app.flow.LevelSelectScreen();
                }
                break;
            case 506:
                com.taltavik.gamemanager.ViewManager.currentView = new app.flow.LevelSelectScreen();
                break;

            case 999:
                com.taltavik.gamemanager.ViewManager.currentView = new ViewRewardedVideo();
                break;
        }
    }

    /**
     * Expects nested objects: each level-range entry holds booster name → integer cost pairs,
     * which become an inner KeyedMap read by getQuickShopBoosterCost.
     */
    public static void parseQuickShopBoosterCosts(JsonValue ranges){
        quickShopBoosterCostsMap = new util.KeyedMap();
        JsonValue.JsonIterator it = ranges.iterator();
        while (it.hasNext()){
            JsonValue mainRange = it.next();
            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(mainRange.name().replace("level","").trim());
            util.KeyedMap costMap = new util.KeyedMap();
            JsonValue.JsonIterator it_2 = mainRange.iterator();
            while (it_2.hasNext()){
                JsonValue costs = it_2.next();
                costMap.put(costs.name,costs.asInt());
            }
            quickShopBoosterCostsMap.put(levelRange,costMap);
        }
    }

    /**
     * Tears down the current view before anything else: currentView goes null, disposable
     * resources are released and the previous view is deallocated, so previousView must be
     * non-null. Unused cached resources are cleared unless the target is 560. nextViewId is
     * recorded first because, when an ad is shown, the view is not created here and onReturnFromAd
     * opens it later.
     */
    public static void changeView(int viewId) {
        com.taltavik.gamemanager.ScreenManager previousView = com.taltavik.gamemanager.ViewManager.currentView;
        com.taltavik.gamemanager.ViewManager.currentView = null;
        com.taltavik.gamemanager.ResourceDisposer.dispose();
        previousView.deallocate();
        if (viewId != 560) {
            app.screens.ResourceCache.clearUnused();
        }
        pendingView = null;
        nextViewId = viewId;
        boolean interstitialAllowed = isInterstitialAllowed();
        boolean startAdCached = AdManager.isAdCached("start");
        boolean middleAdCached = AdManager.isAdCached("middle");
        boolean adsEnabled = !adsDisabled;
        // When the level threshold blocks interstitials, the view is created at once and no ad is
        // considered.
        if (!interstitialAllowed) {
            logShowAdNotCalled("interstitialADThresholdFail", "changeViewToLevelSelect");
            createViewForId(viewId);
        } else {
            boolean fromClassicGameplay = previousView instanceof screens.ClassicGameplayScreen;
            // True unless the player is leaving a gameplay screen for 505. That one case goes to
            // the interstitial branch further down; every other change may show an ad only when
            // the target is 500.
            if (!fromClassicGameplay && !(previousView instanceof app.flow.GameplayScreen) || viewId != 505) {
                if (viewId == 500) {
                    boolean levelStartAdAllowed;
                    // Coming from any screen other than gameplay, the blocking splash or the
                    // rewarded video screen allows the level-start ad outright. Coming from those
                    // screens, the per-level range decides, using level 0 when no level is
                    // current.
                    if (!fromClassicGameplay && !(previousView instanceof app.flow.GameplayScreen)
                            && !(previousView instanceof ViewSplashBlocking) && !(previousView instanceof ViewRewardedVideo)) {
                        levelStartAdAllowed = true;
                    } else {
                        int levelNum = LevelManager.getCurrentLevel() == null ? 0 : LevelManager.getCurrentLevel().getLevelNumber();
                        levelStartAdAllowed = (Boolean) showLevelStartAdRange.getValueForLevel(levelNum);
                    }
                    // The "start" slot is preferred and "middle" is the fallback. The slot just
                    // used is re-cached at once so the next change has an ad ready.
                    if (levelStartAdAllowed && adsEnabled && startAdCached) {
                        adPending = true;
                        showAdWithLog("start", "changeViewToGameplay");
                        AdManager.cacheAd("start");
                    } else if (levelStartAdAllowed && adsEnabled && middleAdCached) {
                        adPending = true;
                        showAdWithLog("middle", "changeViewToGameplay");
                        AdManager.cacheAd("middle");
                    } else {
                        // With no ad shown, both slots are requested again and the view is built
                        // immediately.
                        logLevelStartAdNotShown(levelStartAdAllowed, interstitialAllowed, adsEnabled, startAdCached, middleAdCached, "changeViewToGameplay");
                        AdManager.cacheAd("start");
                        AdManager.cacheAd("middle");
                        createViewForId(viewId);
                    }
                } else {
                    logShowAdNotCalled("prevViewID=" + previousView.viewId + ",nextViewID=" + viewId, "changeViewToGameplay");
                    createViewForId(viewId);
                }
            } else if (adsEnabled && startAdCached) {
                adPending = true;
                showAdWithLog("start", "changeViewToLevelSelect");
                AdManager.cacheAd("start");
            } else if (adsEnabled && middleAdCached) {
                adPending = true;
                showAdWithLog("middle", "changeViewToLevelSelect");
                AdManager.cacheAd("middle");
            } else {
                logInterstitialNotShown(interstitialAllowed, adsEnabled, startAdCached, middleAdCached, "changeViewToLevelSelect");
                AdManager.cacheAd("start");
                AdManager.cacheAd("middle");
                createViewForId(viewId);
            }
        }
    }

    /**
     * Boolean per level range, read by isNewArtForLevel, where a missing map or level counts as
     * true.
     */
    public static void parseWatchAdDoubleCoin(JsonValue ranges) {
        watchAdDoubleCoinByLevel = new util.KeyedMap();
        JsonValue.JsonIterator it = ranges.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            boolean value = range.asBoolean();

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            watchAdDoubleCoinByLevel.put(levelRange,value);
        }
    }

    /**
     * Only switches debug on, and only when "forceDebug" parses as true. It never turns debug off.
     */
    public static void checkForceDebug() {
        try {
            String s = getRemoteString("forceDebug");
            if (s != null && !s.isEmpty() && Boolean.parseBoolean(s)) {
                device.DebugFlags.setEnabled(true);
                cloud.CloudAuth.debugMode = true;
                releaseMode = false;
                debugEnabled = true;
                printStackTraceEnabled = true;
                debug.DebugLog.enable();
            }
        } catch (Exception e) {
            if (printStackTraceEnabled) e.printStackTrace();
        }
    }

    /**
     * Fills levelAdsEnabledMap, the map isLevelAdEnabled reads, from
     * "removeWaitressOperatedContainerLevelRanges".
     */
    public static void parseRemoveWaitressContainerRanges(JsonValue ranges){
        levelAdsEnabledMap = new util.KeyedMap();
        JsonValue.JsonIterator it = ranges.iterator();
        while (it.hasNext()){
            JsonValue range = it.next();
            String s = range.name();
            boolean b = range.asBoolean();

            int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(s.replace("level","").trim());
            levelAdsEnabledMap.put(levelRange,b);
        }
    }

    /**
     * Requests "video1" only when neither rewarded slot already holds an ad.
     */
    public static void requestVideoAd() {
        if (!AdManager.isAdCached("video1")
                && !AdManager.isAdCached("video2")) AdManager.cacheAd("video1");
    }

    public static boolean isShowAdAfterLoading() {
        return (boolean) showAdAfterLoadingRange.getValueForCurrentLevel();
    }

    /**
     * Applies only when both interstitial fields are not -1. The start level acts as a switch, and
     * the comparison uses the threshold alone. Example: start 5 and threshold 10 give false at
     * level 9 and true at level 10. Any exception, such as having no current level, falls through
     * to true.
     */
    public static boolean isInterstitialAllowed(){
        try {
            if(interstitialLevelThreshold != -1 && interstitialStartLevel != -1) {
                int currLevel = LevelManager.getCurrentLevel().getLevelNumber();

                if(currLevel >= interstitialLevelThreshold){
                    return true;
                }else{
                    return false;
                }
            }
        } catch (Exception e) {
            if(printStackTraceEnabled) e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores "AdComplete" as false along with the show time before showing the ad. onAdCompleted
     * and onReturnFromAd set it back to true, so a stored false means the ad never reported back.
     */
    public static void showAdWithLog(String adSpot, String place) {
        util.LocalStorage.save("AdComplete", "false");
        util.LocalStorage.save("AdTime", String.valueOf(util.GameUtils.getCurrentTime()));
        collections.KeyValueStore params = new collections.KeyValueStore();
        params.put("place", place);
        analytics.Analytics.logEvent("show_ad_called", params, false);
        AdManager.showAd(adSpot);
    }

    public static void pauseAudio() {
        app.shop.ShopManager.setAudioPaused(true);
    }

    /**
     * The listener gets no callback when adsRemoved is set. In testing mode onRewarded fires at
     * once and the listener stays set. Without a network onNoInternet fires and an alert appears.
     * Otherwise the placement is stored and an ad is shown, and the reward arrives later through
     * onRewardedVideoCompleted.
     */
    public static void showRewardedAd(final String reason,final ui.RewardedAdListener listener,String place) {
        if(adsRemoved){
            return;
        }
        rewardedAdListener = listener;
        if(util.GameUtils.isTestingMode()) {
            if (rewardedAdListener != null) {
                rewardedAdListener.onRewarded();
            }
            return;
        }
        if(!hasNetworkConnection()){
            if (rewardedAdListener != null) {
                rewardedAdListener.onNoInternet();
            }
            debug.DebugLog.log("NO INTERNET SO LISTNER SET TO NULL");
            util.GameUtils.showAlert("No Internet Connection.","Please Connect to Internet");
            return;
        }

        rewardPlacement = reason;

        // The analytics call is wrapped because it reads the current level, which can be missing.
        try {
            collections.KeyValueStore firebaseMap = new collections.KeyValueStore();
            firebaseMap.put("place",""+place);
            firebaseMap.put("level",""+LevelManager.getCurrentLevel().getLevelNumber());
            analytics.Analytics.logEvent("rewarded_ad", firebaseMap,false);

        }catch (Exception e){
            if (printStackTraceEnabled) e.printStackTrace();
        }
        boolean video1Downloaded = AdManager.isAdCached("video1");
        boolean video2Downloaded = AdManager.isAdCached("video2");
        // video1 is preferred. Whichever slot plays, the other is cached so the next request has
        // one ready.
        if (video1Downloaded)
        {
            debug.DebugLog.log("//**  Showing video1 for reward = " + reason);
            showAdWithLog("video1","rewardedAD_"+place);
            AdManager.cacheAd("video2");
        } else if (video2Downloaded)
        {
            debug.DebugLog.log("//** Showing video2");
            showAdWithLog("video2","rewardedAD_"+place);
            AdManager.cacheAd("video1");
        } else {
            // With neither slot ready, both are requested, a popup tells the player, and the
            // listener is told through onVideoNotAvailable.
            logRewardedAdNotShown(video1Downloaded,video2Downloaded);
            AdManager.cacheAd("video1");
            AdManager.cacheAd("video2");
            util.GameUtils.showPopup(1, "No Video", "Sorry No Video Available try after sometime", new String[]{"Ok"}, null, new boolean[]{true});
            if (rewardedAdListener != null) {
                rewardedAdListener.onVideoNotAvailable();
            }
        }
    }

    public static boolean isSaveProgressEnabled(){
        // The per-level range is read only when CloudAuth is enabled.
        return cloud.CloudAuth.enabled && (boolean) saveProgressBtnRange.getValueForCurrentLevel();
    }

    /**
     * Reads the same watchAdDoubleCoinByLevel map that parseWatchAdDoubleCoin fills. The result is
     * true when there is no map or no range matches the current level.
     */
    public static boolean isNewArtForLevel(){
        int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();
        util.KeyedMap doubleCoinMap = watchAdDoubleCoinByLevel;
        if(doubleCoinMap == null) return true;
        util.KeyIterator levelNewArtMapIt = doubleCoinMap.keyIterator();
        while (levelNewArtMapIt.hasNext()){
            int[] key = (int[]) levelNewArtMapIt.next();
            Boolean isOn = (Boolean) watchAdDoubleCoinByLevel.get(key);

            if(currentLevel >= key[0] && currentLevel <= key[1]){
                return isOn;
            }
        }
        return true;
    }

    public static void resetAds() {
        adsDisabled = false;
        AdManager.enableAds();
    }

    public static boolean isCustomerSnapEnabled(int levelNum) {
        return (boolean) customersSnapToQueueRange.getValueForLevel(levelNum);
    }

    /**
     * Parses quickShopButtonSettingString on each call and checks the current level against its
     * inclusive bounds.
     */
    public static boolean isLevelInRange() {
        int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();
        int actualStart, actualEnd;

        int[] levelRange = com.taltavik.gamemanager.GameMathUtils.parseIntRange(quickShopButtonSettingString);
        actualStart = levelRange[0];
        actualEnd = levelRange[1];

        if (currentLevel < actualStart || currentLevel > actualEnd) {
            return false;
        }

        return true;
    }

    public static boolean isSpawnCustomersEnabled(int levelNum) {
        return (boolean) spawnCustomersAccToTablesRange.getValueForLevel(levelNum);
    }

    public static float getExtraOffset() {
        return 0f;
    }

    /**
     * Returns the multiplier of the first matching range, and 1 when there is no map or no match.
     */
    public static float getCustomerSpeedMultiplier(int levelNum){
        util.KeyedMap speedMultipliers = customerSpeedMultipliers;
        if(speedMultipliers == null) return 1f;
        util.KeyIterator customerSpeedMultipliersIt = speedMultipliers.keyIterator();
        while (customerSpeedMultipliersIt.hasNext()){
            int[] key = (int[]) customerSpeedMultipliersIt.next();
            Float speed = (Float) customerSpeedMultipliers.get(key);

            if(levelNum >= key[0] && levelNum <= key[1]){
                return speed;
            }
        }
        return 1f;
    }

    public static void reloadResources() {
        app.screens.ResourceCache.reloadAll();
        GameGDX.instance.platformHandler.refresh();
    }

    /**
     * The default of 0.6 applies when there is no map or no range matches.
     */
    public static float getHappyThreshold(){
        int levelNum = LevelManager.getCurrentLevel().getLevelNumber();
        util.KeyedMap thresholds = happyThresholdByLevel;
        if(thresholds == null) return 0.6f;
        util.KeyIterator happyThresholdByLevelIt = thresholds.keyIterator();
        while (happyThresholdByLevelIt.hasNext()){
            int[] key = (int[]) happyThresholdByLevelIt.next();
            Float supplyToDemandRatioThreshold = (Float) happyThresholdByLevel.get(key);

            if(levelNum >= key[0] && levelNum <= key[1]){
                return supplyToDemandRatioThreshold;
            }
        }
        return 0.6f;
    }

    public static void noOpHook(String unusedValue) {}

    /**
     * Same lookup with a default of 0.3.
     */
    public static float getNeutralThreshold(){
        int levelNum = LevelManager.getCurrentLevel().getLevelNumber();
        util.KeyedMap thresholds = neutralThresholdByLevel;
        if(thresholds == null) return 0.3f;
        util.KeyIterator neutralThresholdByLevelIt = thresholds.keyIterator();
        while (neutralThresholdByLevelIt.hasNext()){
            int[] key = (int[]) neutralThresholdByLevelIt.next();
            Float supplyToDemandRatioThreshold = (Float) neutralThresholdByLevel.get(key);

            if(levelNum >= key[0] && levelNum <= key[1]){
                return supplyToDemandRatioThreshold;
            }
        }
        return 0.3f;
    }

    public static boolean useNewArtForCurrentLevel() {
        // Both the remote flag and NewArtLevels must agree for the current level.
        return useNewArtForInitialLevels && tutorial.NewArtLevels.isNewArtLevel(LevelManager.getCurrentLevel().getLevelNumber());
    }

    /**
     * Walks the raw key array instead of an iterator and skips null slots and null values. The
     * default is 1.
     */
    public static float getDrinkSpeedMultiplier(int levelNum){
        util.KeyedMap drinkSpeeds = drinkSpeedByLevel;
        if(drinkSpeeds == null) return 1f;
        Object[] keys = drinkSpeeds.keyArray();
        for (int i = 0; i < keys.length; i++) {
            Object keyObject = keys[i];
            if (keyObject != null) {
                int[] key = (int[]) keyObject;
                Float speed = (Float) drinkSpeedByLevel.get(key);

                if(speed != null && levelNum >= key[0] && levelNum <= key[1]){
                    return speed;
                }
            }
        }
        return 1f;

    }

    /**
     * Plays an effect through GameUtils.playEffect only when PlayerProfile.effectsEnabled is set;
     * nothing is logged. The duration is in milliseconds.
     */
    public static void logTimingEvent(int duration, float first, float second){
        if(!app.ability.PlayerProfile.effectsEnabled) return;
        util.GameUtils.playEffect(first, second, duration);
    }

    public static boolean isMultiplePowerUpEnabled() {
        return multiplePowerUpActivation;
    }

    /**
     * Converts seconds to milliseconds for the duration. The second value is reused when no third
     * is given. Example: ["0.5","0.8"] gives duration 500 with 0.8 and 0.8, and
     * ["0.5","0.8","1.2"] gives 500 with 0.8 and 1.2.
     */
    public static void parseTimingRange(String[] range){
        float start = Float.parseFloat(range[0]);
        float end = Float.parseFloat(range[1]);
        logTimingEvent((int) (start * 1000), end, range.length == 3 ? Float.parseFloat(range[2]) : end);
    }

    /**
     * To write all init that cannot be initialized in static context
     */
    public static void initGame() {

        BannerManager.init();
        util.LevelConfig.init();
        initRandomSeeds();


        // The instance must exist before AdManager.setListener below and before loadRemoteConfig,
        // which is an instance method.
        instance = new GameConfig();
        remoteConfigLoaded = false;
        enableRandomLevels = Boolean.parseBoolean(util.LocalStorage.load("enableRandomLevels", "false"));
        // forceNoAds also sets adsRemoved, which makes showRewardedAd return without doing
        // anything.
        if (forceNoAds) {
            com.taltavik.gamemanager.SpriteFont.separator = "";
            adsRemoved = true;
        }
        com.taltavik.gamemanager.ResourceDisposer.enabled = false;
        com.taltavik.gamemanager.ScreenCenter.init();

        if (!releaseMode) debug.DebugLog.enable();

        // All fonts share one try block, so an IOException leaves that font and every one after it
        // null. getFont can then return null.
        try {
            defaultFont = new com.taltavik.gamemanager.SpriteFont("fonts/fonts");                  //default
            font1 = new com.taltavik.gamemanager.SpriteFont("fonts/1/fonts");
            font2 = new com.taltavik.gamemanager.SpriteFont("fonts/2/fonts");
            font3 = new com.taltavik.gamemanager.SpriteFont("fonts/3/fonts");
            font4 = new com.taltavik.gamemanager.SpriteFont("fonts/4/fonts");
            font5 = new com.taltavik.gamemanager.SpriteFont("fonts/5/fonts");
            levelClearFont = new com.taltavik.gamemanager.SpriteFont("fonts/levelClear/fonts");
            purpleFont = new com.taltavik.gamemanager.SpriteFont("fonts/purpleFont/fonts");
            whiteFont = new com.taltavik.gamemanager.SpriteFont("fonts/whiteFont/fonts");
            whiteFont2 = new com.taltavik.gamemanager.SpriteFont("fonts/whiteFont2/fonts");
            brownFont = new com.taltavik.gamemanager.SpriteFont("fonts/brownFont/fonts");
            rewardFont = new com.taltavik.gamemanager.SpriteFont("fonts/rewardFont/fonts");
            goldenBrownFont2 = new com.taltavik.gamemanager.SpriteFont("fonts/goldenBrownFont2/fonts");
            greenFont = new com.taltavik.gamemanager.SpriteFont("fonts/greenFont/fonts");
        } catch (IOException e) {
            if (GameConfig.printStackTraceEnabled) e.printStackTrace();
        }

        debug.DebugLog.logLevel = 231;
        GameConfig.resetGameState();
        // A gameplay screen is never shown straight from startup. It is deallocated and replaced
        // by the blocking splash, which keeps the current level to continue with.
        com.taltavik.gamemanager.ScreenManager screenManager = SplashViewFactory.createSplashView();
        com.taltavik.gamemanager.ViewManager.currentView = screenManager;
        if (screenManager instanceof screens.ClassicGameplayScreen || screenManager instanceof app.flow.GameplayScreen) {
            screenManager.deallocate();

            ViewSplashBlocking.levelData = LevelManager.getCurrentLevel();
            com.taltavik.gamemanager.ViewManager.currentView = new ViewSplashBlocking();
        }
        // Registers this object for ad callbacks and requests the first rewarded video early.
        AdManager.setListener(instance);
        AdManager.cacheAd("video1"); //Requesting for Video 1 (Incentivized)
        if (!util.GameUtils.isTestingMode()) {
            // Reports a stored "anrCrashed" time once and then deletes it, so the same crash is
            // not reported twice.
            String anrCrashTime = device.DeviceUtils.getSavedString("anrCrashed", "na");
            if (!anrCrashTime.equals("na")) {
                device.DeviceUtils.removeSavedString("anrCrashed");
                collections.KeyValueStore caughtDetails = new collections.KeyValueStore();
                caughtDetails.put("crash_time", anrCrashTime);
                analytics.Analytics.logEvent("anrCrashConfirmedFromStorage", caughtDetails,false);
            }
        }
    }

    /**
     * Reads every remote setting into static fields. Most settings have their own try block, so
     * one bad value does not stop the rest. From the bubble highlight setting onward several reads
     * have no such guard; an exception there ends the method early and remoteConfigLoaded stays
     * false.
     */
    public void loadRemoteConfig() {
        try {
            disablePatchForDestroy = Boolean.parseBoolean(getRemoteStringOr("disablePatchForDestroy", "false"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                BannerManager.update(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The recorder setup runs only while remoteConfigLoaded is false, which means the
            // first load or a load after resetLevelState. The recorder is stopped before it is
            // possibly restarted.
            if (!remoteConfigLoaded && !riRecorderDisabled) {
                // While riRecorderDisabled is set, only this recorder block is skipped; the
                // settings below are still read.
                String jsonString = getRemoteString("ri_recorder_config");
                boolean ret = recorderconfig.RecorderConfig.load(new JSONObject(jsonString));
                app.collections.GameRecorder.onExit();
                if (ret) {
                    // GameRecorder.init runs off the render thread, and start is posted back to it
                    // through Gdx.app.postRunnable.
                    Thread t = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            app.collections.GameRecorder.init();
                            Gdx.app.postRunnable(new Runnable(){
                                @Override
                                public void run() {
                                    app.collections.GameRecorder.start();
                                }
                            });
                        }
                    });
                    t.start();
                }
            }
        } catch (Exception e) {
            // the recorder config is optional; a missing or invalid one is ignored
        }

        try {
            // An empty value means the player id is shown, and so does any exception.
            if (RemoteConfigManager.getString("showPlayerID").equals("")) {
                showPlayerId = true;
            } else {
                showPlayerId = Boolean.parseBoolean(RemoteConfigManager.getString("showPlayerID"));
            }
        } catch (Exception e) {
            showPlayerId = true;
        }

        try {
            String jsonString = getRemoteString("enableResourceCacher");
            if (jsonString != null && !jsonString.equals(""))
                app.screens.ResourceCache.enabled = Boolean.parseBoolean(jsonString);
        }catch (Exception e){e.printStackTrace();}

        try {
            String jsonString = getRemoteString("runAssetBundlesDeletingCode");
            if (jsonString != null && !jsonString.equals(""))
                deleteAssetBundlesOnStart = Boolean.parseBoolean(jsonString);
        }catch (Exception e){e.printStackTrace();}

        try {
            String jsonString = getRemoteString("useNewArtForInitialLevels");
            if (jsonString != null && !jsonString.equals(""))
                useNewArtForInitialLevels = Boolean.parseBoolean(jsonString);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            String rawData = RemoteConfigManager.getString("cloudSyncBtnPosition");
            if (rawData != null && !rawData.equals("")) {
                cloudSyncBtnPosition = new com.taltavik.gamemanager.PositionSpec(rawData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String rawData = RemoteConfigManager.getString("cloudSyncBtnPositionLvlSelect");
            if (rawData != null && !rawData.equals("")) {
                cloudSyncBtnPositionLvlSelect = new com.taltavik.gamemanager.PositionSpec(rawData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String rawData = RemoteConfigManager.getString("creditsBtnPositionLvlSelect");
            if (rawData != null && !rawData.equals("")) {
                creditsBtnPosition = new com.taltavik.gamemanager.PositionSpec(rawData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The first RemoteLevelValues filled here is the one changeView uses for level-start
            // ads.
            showLevelStartAdRange.loadFromRemoteConfig("showLevelStartADLevelRange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cloudSyncSignInButton = RemoteConfigManager.getString("cloudSyncSignInButton");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            String rawData = getRemoteString("liveEventComingSoonBtnPos");
            if (rawData != null && !rawData.equals("")) {
                liveEventComingSoonBtnPosition = new com.taltavik.gamemanager.PositionSpec(rawData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reads the same key as the position above and only changes the scale when that text
            // parses as a float.
            String rawData = getRemoteString("liveEventComingSoonBtnPos");
            if (rawData != null && !rawData.equals("")) {
                liveEventComingSoonBtnScale = Float.parseFloat(rawData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String jsonString = getRemoteString("showOrderVFX");
            if (jsonString != null && !jsonString.equals("")) {
                showOrderVfx = Boolean.parseBoolean(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            util.LevelConfig.loadRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String jsonString = getRemoteString("newTutorial");
            if (jsonString != null && !jsonString.equals("")) {
                tutorial.TutorialManager.tutorialData = new JsonReader().parse(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            shopButtonOffsetXRange.loadFromRemoteConfig("SHOP_BUTTON_OFFSET_X_LEVEL_RANGE");
            shopButtonOffsetYRange.loadFromRemoteConfig("SHOP_BUTTON_OFFSET_Y_LEVEL_RANGE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            saveProgressBtnRange.loadFromRemoteConfig("saveProgressBtnLvlRange");
        }catch (Exception e){e.printStackTrace();}

        try {
            customersSnapToQueueRange.loadFromRemoteConfig("customersSnapToQueueLevelRange");
        }catch (Exception e){e.printStackTrace();}

        try {
            spawnCustomersAccToTablesRange.loadFromRemoteConfig("spawnCustomersAccToTablesLevelRange");
        }catch (Exception e){e.printStackTrace();}

        try {
            autoSitCustomerRanges.loadFromRemoteConfig("autoSitCustomerLevelRanges");
        }catch (Exception e){e.printStackTrace();}

        try {
            randomFoodChangeTimeRange.loadFromRemoteConfig("randomFoodChangeTimeLevelRange");
            hideFoodShowTimeRange.loadFromRemoteConfig("hideFoodShowTimeLevelRange");
            hideFoodHideTimeRange.loadFromRemoteConfig("hideFoodHideTimeLevelRange");
        }catch (Exception e){e.printStackTrace();}

        try {
            autoOrderCustomerRanges.loadFromRemoteConfig("autoOrderCustomerLevelRanges");
        }catch (Exception e){e.printStackTrace();}

        try {
            spawnAndAutoSitRanges.loadFromRemoteConfig("spawnAndAutoSitCustomerLevelRanges");
        }catch (Exception e){e.printStackTrace();}

        try {
            allowTakingOrderBeforeMenuRange.loadFromRemoteConfig("allowTakingOrderBeforeReadingMenuLevelRange");
        }catch (Exception e){e.printStackTrace();}

        try {
            magicianProbabilityRanges.loadFromRemoteConfig("magicianProbabilityLevelRanges");
            hideCustomerProbabilityRanges.loadFromRemoteConfig("hideCustomerProbabilityLevelRanges");
            randomCustomerProbabilityRanges.loadFromRemoteConfig("randomCustomerProbabilityLevelRanges");
        }catch (Exception e){e.printStackTrace();}

        // jsonString declared here is reused by the later map reads.
        String jsonString = getRemoteString("maxNoOfFoodsPerCustomerLevelRanges");
        if (jsonString != null && !jsonString.equals("")) {
            try {
                parseMaxFoodsPerCustomer(new JsonReader().parse(jsonString));
            }catch (Exception e){e.printStackTrace();}
        }
        try {
            priceGoalPercentRange.loadFromRemoteConfig("priceGoalPercentLevelRange");
        }catch (Exception e){e.printStackTrace();}
        try {
            jsonString = getRemoteString("removeWaitressOperatedContainerLevelRanges");
            if (jsonString != null && !jsonString.equals("")) {

                parseRemoveWaitressContainerRanges(new JsonReader().parse(jsonString));
            }
        }catch (Exception e){e.printStackTrace();}

        try {
            String jsonString2 = getRemoteString("levelToShowWaitressMachineTutorial");
            if (jsonString2 != null && !jsonString2.equals("")) {
                waitressTutorialLevel = Integer.parseInt(jsonString2);
            }
        }catch (Exception e){e.printStackTrace();}

        bubbleHighlightEnabled = Boolean.parseBoolean(getRemoteStringOr("enableBubbleHighlight","false"));
        levelClearAdRewardMultiplierEnabled = Boolean.parseBoolean(getRemoteString("enableLevelClearAdRewardMultiplier"));
        showActualRewardAmount = Boolean.parseBoolean(getRemoteString("showActualNumberRewardAd"));
        levelClearAdRewardMultiplier.loadFromRemoteConfig("levelClearAdRewardMultiplier");
        foodCostMultiplierRange.loadFromRemoteConfig("foodCostMultiplier");
        musicPathRange.loadFromRemoteConfig("musicPathLevelRange");
        showAdAfterLoadingRange.loadFromRemoteConfig("showADAfterLoadingLevelRange");
        liveEventComingSoonBtnRange.loadFromRemoteConfig("liveEventComingSoonBtnLvlRange");

        try {
            jsonString = getRemoteString("chefCookSpeedMultiplier");
            if (jsonString != null && !jsonString.equals("")) {
                parseCustomerSpeedRanges(new JsonReader().parse(jsonString));
            }
        }catch (Exception e){e.printStackTrace();}



        System.out.println("Remote Config Fetch Success ");
        try {
            usePrefDefault = Boolean.parseBoolean(getRemoteString("use_default_pref"));
            // Each of these reads passes the current value as its default, so a missing key keeps
            // the earlier setting.
            rateMeCount = Integer.parseInt(getRemoteStringOr(RateMe.remoteConfigKey, "" + rateMeCount));
            rateMeSetting = getRemoteStringOr("rateMe", rateMeSetting);
            defaultMinRandomLevel = Integer.parseInt(getRemoteStringOr("minRandomLevel", "" + defaultMinRandomLevel));
            defaultMaxRandomLevel = Integer.parseInt(getRemoteStringOr("maxRandomLevel", "" + defaultMaxRandomLevel));
            carryForwardPowerUp = Boolean.parseBoolean(getRemoteStringOr("carryForwardPowerUp", "" + carryForwardPowerUp));

            carryForwardPowerUpToNextSession = Boolean.parseBoolean(getRemoteStringOr("carryForwardPowerUpToNextSession", "" + carryForwardPowerUpToNextSession));
            String rawValue = RemoteConfigManager.getString("interstitialThresh");
            parseInterstitialThreshold(rawValue);
        } catch (Exception e) {
            if(printStackTraceEnabled) e.printStackTrace();
        }

        try{
            String rawData = getRemoteStringOr("postNotificationPermissionCondition",null);
            util.NotificationPermission.setCondition(rawData);
        }catch (Exception e){e.printStackTrace();}

        jsonString = getRemoteString("drinkContainerSpeedMultipliers");
        if (jsonString != null && !jsonString.equals(""))
            parseDrinkSpeedRanges(new JsonReader().parse(jsonString));

        fastCookDeltaTimeDirectly = Boolean.parseBoolean(getRemoteStringOr("setFastCookDeltaTimeDirectly","false"));

        // Parsed as an integer and widened to float, so a value such as "2.5" throws
        // NumberFormatException.
        fastCookSpeedMultiplier = Integer.parseInt(getRemoteStringOr("fastCookSpeedMultiplier","2"));

        quickShopBoosterCostsEnabled = Boolean.parseBoolean(getRemoteString("enableQuickShopBoosterCosts"));

        jsonString = getRemoteString("quickShopBoosterCosts");
        if (jsonString != null && !jsonString.equals("")) {
            parseQuickShopBoosterCosts(new JsonReader().parse(jsonString));
        }

        fixedCoinRewardEnabled = Boolean.parseBoolean(getRemoteString("enableFixedCoinRewardOnLevelClear"));

        jsonString = getRemoteString("fixedCoinRewards");
        if (jsonString != null && !jsonString.equals("")) {
            parseFixedCoinRewards(new JsonReader().parse(jsonString));
        }
        jsonString = getRemoteString("limitedCustomersInfo");
        if (jsonString != null && !jsonString.equals("")) {
            parseWaitressLimitedCustomers(new JsonReader().parse(jsonString));
        }

        jsonString = getRemoteString("customerHappyThreshold");
        if (jsonString != null && !jsonString.equals("")) {
            parseHappyThresholds(new JsonReader().parse(jsonString));
        }
        jsonString = getRemoteString("customerNeutralThreshold");
        if (jsonString != null && !jsonString.equals("")) {
            parseNeutralThresholds(new JsonReader().parse(jsonString));
        }

        // The quick shop range text is kept as a string and parsed later by isLevelInRange.
        quickShopButtonSettingString = getRemoteStringOr("enableQuickShopButton",""+quickShopButtonSettingString);
        GameConfig.multiplePowerUpActivation = Boolean.parseBoolean(getRemoteStringOr("enableMultiplePowerUpActivation",""+GameConfig.multiplePowerUpActivation));
        removeDoubleCoinButtonAfterRewardFlag = Boolean.parseBoolean(getRemoteStringOr("removeDoubleCoinButtonAfterCollectingReward",""+removeDoubleCoinButtonAfterRewardFlag));

        levelClearWatchAdX = Float.parseFloat(getRemoteStringOr("LEVEL_CLEAR_WATCH_AD_BTN_X",""+levelClearWatchAdX));
        levelClearWatchAdY = Float.parseFloat(getRemoteStringOr("LEVEL_CLEAR_WATCH_AD_BTN_Y",""+levelClearWatchAdY));

        jsonString = getRemoteString("showWatchAdDoubleCoinButton");
        if (jsonString != null && !jsonString.equals("")) {
            parseWatchAdDoubleCoin(new JsonReader().parse(jsonString));
        }

        // Set only after every read above has finished.
        remoteConfigLoaded = true;
    }

    /**
     * Every remote config load callback rereads all settings.
     */
    public void onRemoteConfigLoaded(RemoteConfigManager.RemoteConfigState state) {
        loadRemoteConfig();
    }

    @Override
    public void onAdCompleted() {
        // Marks the ad run that showAdWithLog recorded as finished.
        util.LocalStorage.save("AdComplete", "true");
    }

    @Override
    public void onReturnFromAd() {
        // Switches to nextViewId, which changeView stored before showing the ad, so the screen
        // change continues after the ad closes.
        util.LocalStorage.save("AdComplete", "true");
        if (playRewardSound) {
            SoundManager.playSound(153, false);
            playRewardSound = false;
        }
        debug.DebugLog.log("onReturnFromAdEvent");
        adShownFlag = false;
        com.taltavik.gamemanager.ViewSwitcher.switchTo(nextViewId);
        app.collections.GameRecorder.onAdClosed();
    }

    @Override
    public void onAdDownloaded(String providerId) {
        debug.DebugLog.log("onAdDownloadEvent(" + providerId + ")");
        // Forwards the notice to the current view, which may be null during a view change.
        com.taltavik.gamemanager.ScreenManager view = com.taltavik.gamemanager.ViewManager.currentView;
        if (view != null) {
            view.onAdDownloaded(providerId);
        }
    }

    @Override
    public void onVideoSkipped() {
        debug.DebugLog.log("//** User Skipped Video");
        // A skipped video gives no reward, and lastViewId is reset.
        lastViewId = -1;
    }

    @Override
    public void onAdShown(String providerId) {
        // adShownFlag stays true until onReturnFromAd or resetGameState clears it.
        adShownFlag = true;
        debug.DebugLog.log("onadshown", (short) 1);
        app.collections.GameRecorder.onAdShown();
    }

    @Override
    public void onRewardedVideoCompleted() {
        // A second completion while a reward thread is still alive is ignored, so the reward is
        // paid once.
        Thread previousThread = rewardThread;
        if (previousThread != null && previousThread.isAlive()) {
            return;
        }
        rewardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps in 100 ms steps until adReadyFlag is true. This method never resets that
                // flag.
                while (!GameConfig.adReadyFlag) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The listener and placement are read only after the wait, so values set by a
                // later showRewardedAd call would be the ones used. The listener is cleared
                // afterwards.
                ui.RewardedAdListener listener = GameConfig.rewardedAdListener;
                if (listener != null) {
                    listener.onRewarded();
                }
                String rewardedValue = GameConfig.rewardPlacement;

                if(rewardedValue != null) {
                    app.ability.PlayerProfile.redeemReward(rewardedValue);
                }
                GameConfig.rewardedAdListener = null;
            }
        });
        rewardThread.start();
    }

    @Override
    public void onAdDownloadFailed(String providerId) {
        // Lets the current view react to the failed download before lastViewId is reset.
        com.taltavik.gamemanager.ScreenManager view = com.taltavik.gamemanager.ViewManager.currentView;
        if (view != null) {
            view.onAdDownloadFailed(providerId);
        }
        debug.DebugLog.log("onAdDownloadFailed(" + providerId + ")");
        lastViewId = -1;
    }
}
