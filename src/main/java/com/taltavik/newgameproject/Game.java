/*
 * Holds the game's global static state: build and debug flags, fonts, per-level tuning read from
 * remote config, and ad bookkeeping. initGame loads fonts, picks the first view and registers the
 * one Game instance as the AdManager listener. initGameData then loads profile, shop and wallet
 * data and decides whether ads run. applyRemoteConfig copies remote config strings into flags,
 * LevelRangeValue fields and level-range dictionaries, which the getters search by level number.
 * changeViewTo tears down the current view and either builds the next one at once or shows an
 * interstitial and leaves the rebuild to onReturnFromAd. Rewarded ads go through showRewardedAd
 * and the watcher thread started in onAdReadyForListener.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PositionSpec;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.cafe.NewLevelsArtConfig;
import com.taltavik.newgameproject.cafe.NewTutorialManager;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.minigames.ViewMinigameMatch;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ResourceCacher;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.newgameproject.views.ViewHelp;
import app.flow.CreditsView;
import ui.HtmlSupportView;
import ui.TargetSelector;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputMapping;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Almost everything is static; gameInstance is the only object, and it exists so AdManager has an
 * AdManagerEvents receiver and reloadLevelInfo can call applyRemoteConfig on it.
 */
public class Game implements AdManagerEvents {
    public static boolean isAutoPlayEnabled;
    public static boolean isRemoteConfigDisabled;
    public static boolean isCheatEnabled;
    public static boolean isDevBuild;
    public static boolean isRemoteConfigApplied;
    public static boolean isEditorMode;
    /**
     * initRandomSeeds fills this with 100 seeds from GameGDX's random and resets randomSeedIndex
     * to -1.
     */
    public static long[] randomSeedPool;
    public static boolean isFpsCounterShown;
    public static int randomSeedIndex;
    /**
     * Gates printStackTrace in several catch blocks below; applyForceDebugConfig forces it on.
     */
    public static boolean isVerboseLogging = true;
    /**
     * Keys are level ranges read as [min, max]; values are int[3] holding single, double and
     * triple customer counts, in that order (see parseMaxFoodsPerCustomer).
     */
    public static DictionaryKeyValue maxFoodsPerCustomerMap;
    public static boolean isTestMode;

    //if true,carry forward powerup to next gameplay session
    public static boolean carryForwardPowerUp = true;
    /**
     * Overwritten by applyRemoteConfig from the key of the same name, with the current value as
     * the default.
     */
    public static boolean carryForwardPowerUpToNextSession;
    public static boolean isLevelInProgress;
    /**
     * Set by showRewardedAd. It is cleared by resetGameState and by the ad watcher thread once it
     * has granted the reward.
     */
    public static AdEventListener currentAdListener;
    public static boolean isAdFlowBlocked;
    public static boolean isDemoBuild;
    public static float timeScaleThreshold = 0.2f;
    public static boolean isBubbleHighlightEnabled;
    public static float maxFrameDelta = 10000;
    public static boolean isLevelClearAdRewardMultiplierEnabled; //toggle switch for reward multiplier
    public static float maxPercentValue = 100.00f;
    public static boolean isShowActualRewardAmount;
    public static float defaultTimeScale = 1;
    //<editor-fold desc="Assets">
    public static GameFont font2Asset;
    public static GameFont defaultFont;
    public static boolean isQuickShopBoosterCostsEnabled;
    public static GameFont font1Asset;
    /**
     * Level range -> nested DictionaryKeyValue of booster name -> Integer cost, built by
     * parseQuickShopBoosterCosts.
     */
    public static DictionaryKeyValue quickShopBoosterCostsMap;
    public static GameFont font3Asset;
    public static boolean isFixedCoinRewardEnabled;
    public static GameFont font4Asset;
    /**
     * Level range -> Integer coins, built by parseFixedCoinRewards; getFixedCoinReward falls back
     * to 155 without it.
     */
    public static DictionaryKeyValue fixedCoinRewardsMap;
    public static GameFont font5Asset;
    /**
     * Level range -> float[2] {min, max} in percent, built by parseLimitedCustomers; the getters
     * divide by 100.
     */
    public static DictionaryKeyValue limitedCustomersMap;
    public static GameFont levelClearFont;
    /**
     * Level range -> Float threshold; getCustomerHappyThreshold falls back to 0.6 when null or no
     * range matches.
     */
    public static DictionaryKeyValue customerHappyThresholdMap;
    public static GameFont purpleFont;
    /**
     * Level range -> Float threshold; getCustomerNeutralThreshold falls back to 0.3 when null or
     * no range matches.
     */
    public static DictionaryKeyValue customerNeutralThresholdMap;
    public static GameFont whiteFont;
    public static GameFont whiteFont2;
    public static boolean usePreferenceDefaults;
    public static GameFont brownFont;
    public static boolean isRewardAdReady;
    public static GameFont greenFont;
    /**
     * Replaced in applyRemoteConfig by the value under Constants.RATE_ME_SESSIONS_KEY, keeping 2
     * when the key is absent.
     */
    public static int minSessionsForRating = 2;
    public static GameFont rewardFont;
    public static boolean isSecondAdPending;
    public static GameFont goldenBrownFont2;
    //</editor-fold>
    public static DictionaryKeyValue watchAdDoubleCoinButtonMap;
    public static boolean isSplashShown;
    /**
     * Read by the old splash (ViewSplash): quickStart loads after 120 frames instead of 900, and
     * startWithLevelSelect opens the level select instead of gameplay.
     */
    public static boolean quickStart;
    public static boolean startWithLevelSelect;
    public static boolean isFastCookEnabled;
    public static GameView currentView;
    /**
     * Replaced by the remote "rateMe" value when present.
     */
    public static String rateMeValue = "5-even";
    /**
     * Created in initGame. reloadLevelInfo calls applyRemoteConfig through it, so that method
     * needs initGame to have run first.
     */
    public static Game gameInstance;
    public static boolean isLevelSelectDebugMode;
    /**
     * The watcher thread from onAdReadyForListener sleeps in 100 ms steps until this becomes true,
     * then grants the reward.
     */
    public static boolean isAdEventReturned;
    /**
     * Set by changeViewTo when it shows an interstitial instead of creating the next view.
     */
    public static boolean isAdPending;
    public static boolean isShopEnabled = true;
    public static boolean isRandomLevelsEnabled;
    public static int maxRetryCount = 50;
    public static boolean isRecorderDisabled;
    /**
     * Cleared by initGame and reloadLevelInfo and set as the last step of applyRemoteConfig. While
     * false, applyRemoteConfig also sets up the gameplay recorder.
     */
    public static boolean isRemoteConfigLoaded;
    /**
     * Reset to -1 when a video is skipped or an ad download fails.
     */
    public static int pendingLevelId = -1;
    public static DictionaryKeyValue drinkContainerSpeedMap;
    public static DictionaryKeyValue removeWaitressRangeMap;
    public static boolean isAdsPurchased;
    public static boolean setFastCookDeltaTimeDirectly;
    public static PositionSpec cloudSyncBtnPosition;
    public static boolean isSkipAdsEnabled;
    public static float fastCookSpeedMultiplier = 2f;
    public static PositionSpec cloudSyncBtnPositionLvlSelect;
    public static boolean isKioskMode;
    /** Set once the controller screen has given every player a device. */
    public static boolean playersConfigured;
    /**
     * Untyped LevelRangeValue holding strings; "---" is the value used where no level range
     * applies.
     */
    public static LevelRangeValue randomFoodChangeTimeRange = new LevelRangeValue<String>("String", "---");
    public static PositionSpec creditsBtnPositionLvlSelect;
    public static boolean isLowEndMode;
    public static LevelRangeValue hideFoodShowTimeRange = new LevelRangeValue<String>("String", "---");
    public static LevelRangeValue<Boolean> showLevelStartAdRange = new LevelRangeValue<Boolean>("boolean", Boolean.TRUE);
    public static boolean isGpgsConnecting;
    public static LevelRangeValue hideFoodHideTimeRange = new LevelRangeValue<String>("String", "---");
    public static String cloudSyncSignInButtonText;
    public static float timeScale = 1.0f;
    public static boolean isDisablePatchForDestroy;
    public static PositionSpec liveEventComingSoonBtnPos;
    public static String adPlacement;

    public static boolean isNewArtForInitialLevels = false;
    public static float liveEventComingSoonBtnScale = 1.0f;
    public static boolean isAdShowing;
    public static LevelRangeValue<String> musicPathLevelRange = new LevelRangeValue<String>("String", "---");
    public static boolean isRemoteConfigUpdatePending;
    public static boolean isReleaseBuild = true;
    public static LevelRangeValue liveEventComingSoonBtnLvlRange = new LevelRangeValue<Boolean>("boolean", Boolean.FALSE);
    public static JSONObject remoteConfigJson;
    public static boolean isFirstLaunch;
    public static boolean isRunAssetBundlesDeletingCode;
    public static JSONObject levelConfigJson;
    public static boolean isDebugMode;
    public static DictionaryKeyValue remoteConfigValues;
    public static int minRandomLevel = 40;
    //<editor-fold desc="is control Flags">
    public static boolean isAdsRewardEnabled;
    public static boolean isAnonymousSession;
    public static int maxRandomLevel = 50;
    public static boolean isCustomBuildEnabled;
    public static DictionaryKeyValue chefCookSpeedMap;
    public static boolean isShowPlayerIdEnabled = true;
    public static boolean isGameplayActive;
    //</editor-fold>
    public static LevelRangeValue<Float> foodCostMultiplierRange = new LevelRangeValue<Float>("float", 1.0f);
    public static boolean isTutorialSkipped;
    public static LevelRangeValue<Boolean> showAdAfterLoadingRange = new LevelRangeValue<Boolean>("boolean", Boolean.FALSE);
    /**
     * Together with minAdLevel, -1 means no interstitial threshold is set;
     * parseInterstitialThreshold fills both from the remote "interstitialThresh" string.
     */
    public static int maxAdLevel = -1;
    public static LevelRangeValue<Boolean> saveProgressBtnRange = new LevelRangeValue<Boolean>("boolean", Boolean.FALSE);
    public static int minAdLevel = -1;
    public static LevelRangeValue shopButtonOffsetXRange = new LevelRangeValue<Float>("float", 0.0f);
    /**
     * Stays -1 unless the remote key levelToShowWaitressMachineTutorial parses as an int.
     */
    public static int levelToShowWaitressTutorial = -1;
    public static LevelRangeValue shopButtonOffsetYRange = new LevelRangeValue<Float>("float", 0.0f);
    public static LevelRangeValue<Boolean> customersSnapToQueueRange = new LevelRangeValue<Boolean>("bool", Boolean.FALSE);
    public static LevelRangeValue<Boolean> spawnCustomersAccToTablesRange = new LevelRangeValue<Boolean>("bool", Boolean.FALSE);
    public static LevelRangeValue<Boolean> autoSitCustomerRanges = new LevelRangeValue<Boolean>("bool", Boolean.FALSE);
    public static LevelRangeValue<Boolean> autoOrderCustomerRanges = new LevelRangeValue<Boolean>("bool", Boolean.FALSE);
    public static LevelRangeValue<Boolean> spawnAndAutoSitRanges = new LevelRangeValue<Boolean>("bool", Boolean.FALSE);
    public static LevelRangeValue<Boolean> allowTakingOrderBeforeMenuRange = new LevelRangeValue<Boolean>("bool", Boolean.FALSE);
    public static LevelRangeValue magicianProbabilityRange = new LevelRangeValue<String>("String", "---");
    public static LevelRangeValue hideCustomerProbabilityRange = new LevelRangeValue<String>("String", "---");
    public static LevelRangeValue randomCustomerProbabilityRange = new LevelRangeValue<String>("String", "---");
    public static boolean isShowOrderVfx = false;
    public static LevelRangeValue<Float> levelClearAdRewardMultiplierRange = new LevelRangeValue<Float>("float", 2.0f);
    public static LevelRangeValue<Float> priceGoalPercentRange = new LevelRangeValue<Float>("float", -999.0f);
    /**
     * Range string handed to Utility.parseIntRange by isInQuickShopButtonRange. applyRemoteConfig
     * replaces it from "enableQuickShopButton".
     */
    public static String quickShopButtonLevelRange = "1-max";
    public static boolean isMultiplePowerUpActivation = false;
    public static boolean isRemoveDoubleCoinButtonAfterReward = true;
    public static float levelClearWatchAdBtnX = 90.0f;
    public static float levelClearWatchAdBtnY = 120.0f;
    public static boolean isBoostersEnabled = true;
    /**
     * changeViewTo records the requested id here before it may show an interstitial;
     * onReturnFromAd schedules this id once the ad closes.
     */
    public static int lastViewId = -1;
    /**
     * When set, onReturnFromAd plays sound 153 once and clears it.
     */
    public boolean isPendingAdSound;
    /**
     * Background thread that waits for isAdEventReturned; onAdReadyForListener starts a new one
     * only when none is alive.
     */
    public Thread adWatcherThread;

    // Flags the engine core reads (set from debug tools); GameGDX runs its pending tasks while
    // interstitialEnabled is set.
    public static boolean interstitialEnabled = true;
    public static boolean isPaused;
    public static boolean debugLogEnabled;
    public static boolean showVersionInfo;
    public static boolean showClearButton;
    public static boolean analyticsEnabled;
    /**
     * Set, the server asset bundles are left out: levels load their folders from the local assets.
     */
    public static boolean isDebugLogging;
    // Level settings read by the cafe objects; each keeps its default unless a level range sets it.
    public static boolean showDebugLabels;
    public static boolean unlimitedPowerUps;
    public static boolean isInterstitialAllowed;
    public static LevelRangeValue<Boolean> autoServeOption = new LevelRangeValue<Boolean>("boolean", Boolean.FALSE);
    public static LevelRangeValue<Float> difficultyMultiplierRange = new LevelRangeValue<Float>("float", 1.0f);
    public static LevelRangeValue<Boolean> randomFoodLevelRange = new LevelRangeValue<Boolean>("boolean", Boolean.FALSE);
    public static LevelRangeValue<Integer> wonderDishPriceRange = new LevelRangeValue<Integer>("int", 1);

    /**
     * Unboxes the range's current value; a non-Float value stored in the range throws
     * ClassCastException here.
     */
    public static float getDifficultyMultiplier() {
        return (Float) difficultyMultiplierRange.getValue();
    }

    /**
     * Looks up the flag for an explicit level number rather than the current level.
     */
    public static boolean isRandomFoodLevel(int levelNumber) {
        return (Boolean) randomFoodLevelRange.getValueForLevel(levelNumber);
    }

    public static int getWonderDishPrice() {
        return (Integer) wonderDishPriceRange.getValue();
    }
    /**
     * Screen rectangle that GUI elements keep clear of, when enabled. GameManager unprojects the
     * corners (debugRectMinX/Y, debugRectMaxX/Y) into debugRectMin/Max every frame.
     */
    public static boolean debugRectEnabled = false;
    /**
     * Screen-space corners; GameManager unprojects them into debugRectMin and debugRectMax, which
     * are what the intersection and drawing read.
     */
    public static float debugRectMinX, debugRectMinY, debugRectMaxX, debugRectMaxY;
    public static Vector2 debugRectMin = new Vector2();
    public static Vector2 debugRectMax = new Vector2();

    /**
     * (x, y) is the box centre. Edges that only touch do not count.
     */
    public static boolean intersectsDebugRect(float x, float y, float oriW, float oriH) {
        if (!debugRectEnabled) return false;
        float w = oriW / 2;
        float h = oriH / 2;
        return !(x + w <= debugRectMin.x || x - w >= debugRectMax.x || y + h <= debugRectMin.y || y - h >= debugRectMax.y);
    }

    /**
     * Draws a 2-pixel red outline of the rectangle, whether or not debugRectEnabled is set.
     */
    public static void drawDebugBounds(PolygonSpriteBatch batch) {
        // Draws the edges in the order bottom, top, left, right, each 2 px wide, in opaque red
        // (255, 0, 0, 255).
        float left = debugRectMin.x, bottom = debugRectMin.y, right = debugRectMax.x, top = debugRectMax.y;
        Bitmap.drawLine(batch, left, bottom, right, bottom, 2, 255, 0, 0, 255);
        Bitmap.drawLine(batch, left, top, right, top, 2, 255, 0, 0, 255);
        Bitmap.drawLine(batch, left, bottom, left, top, 2, 255, 0, 0, 255);
        Bitmap.drawLine(batch, right, bottom, right, top, 2, 255, 0, 0, 255);
    }

    /**
     * Whether the current level uses the new art (the asset loaders pick their paths by it).
     */
    public static boolean isNewArtForLevel() {
        return shouldUseNewArtForCurrentLevel();
    }

    /**
     * Walks the ranges and returns the coins of the first one the iterator yields that contains
     * levelIndex, bounds inclusive. Example: {[1,10]: 100} gives 100 for level 10 and the fallback
     * 155 for level 11. isFixedCoinRewardEnabled is not checked here, so callers must test it
     * themselves.
     */
    public static int getFixedCoinReward(int levelIndex) {
        if (fixedCoinRewardsMap == null) return 155;
        Iterator keys = fixedCoinRewardsMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            // The value is unboxed before the range test, so a non-Integer value in any entry
            // visited throws even if its range would not match.
            int reward = (Integer) fixedCoinRewardsMap.get(range);
            if (levelIndex >= range[0] && levelIndex <= range[1]) {
                return reward;
            }
        }
        return 155; // fallback default
    }

    /**
     * Only the listed names are mapped. "brownFont" and every other name, including whiteFont,
     * rewardFont, greenFont and goldenBrownFont2, fall through to brownFont. A null name throws
     * NullPointerException, as a switch on a null String does.
     */
    public static GameFont getFontByName(String fontName) {
        switch (fontName) {
            case "font":
                return defaultFont;
            case "font1":
                return font1Asset;
            case "font2":
                return font2Asset;

            case "font3":
                return font3Asset;

            case "font4":
                return font4Asset;
            case "font5":
                return font5Asset;
            case "fontLevelClear":
                return levelClearFont;

            case "purpleFont":
                return purpleFont;

            case "whiteFont2":
                return whiteFont2;

            case "brownFont":
                return brownFont;

            default:
                return brownFont;
        }
    }

    public static float getLevelClearAdRewardMultiplier() {
        // With the multiplier disabled the level clear ad always doubles (2x); otherwise the
        // range's current value is used, itself 2.0 by default.
        return isLevelClearAdRewardMultiplierEnabled ? (Float) levelClearAdRewardMultiplierRange.getValue() : 2f;
    }

    public static float getLimitedCustomersMinFactor() {
        // The current level is read before the null check, so a current level must exist even when
        // no config was loaded.
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        if (limitedCustomersMap == null) return 0f;
        Iterator it = limitedCustomersMap.iterator2();
        while (it.hasNext()) {
            int[] range = (int[]) it.next();
            float[] factors = (float[]) limitedCustomersMap.get(range);
            if (level >= range[0] && level <= range[1]) {
                // Example: remote value "0-20%" is stored as {0, 20}, so the minimum factor is 0
                // and getLimitedCustomersMaxFactor returns 0.2.
                return factors[0] / 100f; // convert to fraction
            }
        }
        return 0f;
    }

    public static float getLimitedCustomersMaxFactor() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        // Without config the limits span the whole range: 0 for the minimum above and 1 for the
        // maximum here.
        if (limitedCustomersMap == null) return 1f;
        Iterator it = limitedCustomersMap.iterator2();
        while (it.hasNext()) {
            int[] range = (int[]) it.next();
            float[] factors = (float[]) limitedCustomersMap.get(range);
            if (level >= range[0] && level <= range[1]) {
                return factors[1] / 100f; // convert to fraction
            }
        }
        return 1f;
    }

    /**
     * Returns 2 when there is no map or no range contains levelNumber.
     */
    public static int getMaxFoodsPerCustomer(String customerName, int levelNumber) {
        if (maxFoodsPerCustomerMap == null) return 2;
        Iterator keys = maxFoodsPerCustomerMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            if (levelNumber >= range[0] && levelNumber <= range[1]) {
                int[] counts = (int[]) maxFoodsPerCustomerMap.get(range);
                // "triple" is tested before "double", so a name containing both gets the triple
                // count; a name with neither gets the single count.
                if (customerName.contains("triple")) return counts[2];
                if (customerName.contains("double")) return counts[1];
                return counts[0];
            }
        }
        return 2;
    }

    /**
     * Returns 150 when the map is null, no range contains levelId, or no matching range lists
     * boosterName.
     */
    public static int getQuickShopBoosterCost(int levelId, String boosterName) {
        if (quickShopBoosterCostsMap == null) return 150;
        Iterator keys = quickShopBoosterCostsMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            DictionaryKeyValue boosterCosts = (DictionaryKeyValue) quickShopBoosterCostsMap.get(range);
            if (levelId >= range[0] && levelId <= range[1]) {
                // The inner loop compares keys with equals rather than calling get directly. If
                // this range lacks the booster, the outer loop goes on and a later matching range
                // can still supply it.
                Iterator boosterKeys = boosterCosts.iterator2();
                while (boosterKeys.hasNext()) {
                    String key = (String) boosterKeys.next();
                    if (key.equals(boosterName)) {
                        return (Integer) boosterCosts.get(key);
                    }
                }
            }
        }
        return 150; // fallback default
    }

    /**
     * Needs remoteConfigValues to be set (onRemoteConfigFetched or resyncRemoteConfigIfAvailable),
     * otherwise this throws NullPointerException; a missing key becomes "" so callers can test
     * with equals("").
     */
    public static String getRemoteConfigString(String key) {
        String value = (String) remoteConfigValues.get(key);
        if (value == null) return "";
        return value;
    }

    public static String getRemoteConfigStringOrDefault(String key, String defaultValue) {
        // Unlike getRemoteConfigString, a missing key yields defaultValue, which may be null.
        return (String) remoteConfigValues.getOrDefault(key, defaultValue);
    }

    public static boolean shouldRemoveDoubleCoinButton() {
        return isRemoveDoubleCoinButtonAfterReward;
    }

    /**
     * Expects the remote value to be a JSON array of strings such as ["a","b"]. Returns null when
     * remote config is disabled, the key is empty, or parsing fails; the failure's stack trace is
     * printed.
     */
    public static String[] parseJsonStringArray(String key) {
        if (isRemoteConfigDisabled) return null;

        try {
            String jsonValue = getRemoteConfigString(key);
            if (jsonValue == null || jsonValue.equals("")) return null;

            JsonReader reader = new JsonReader();
            JsonValue root = reader.parse(jsonValue);
            return root.asStringArray();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears ad state and puts the time scale back to 1; called from initGame before the first
     * view is created.
     */
    public static void resetGameState() {
        isAdFlowBlocked = false;
        InputMapping.reset(true);
        ItemBuilder.reset();
        GuiViewAssetCacher.reset();
        isAdShowing = false;
        timeScale = 1;
        currentAdListener = null;
    }

    // ---------------------------------------------
    // Initialization
    // ---------------------------------------------
    public static void initGameData() {
        IAPManager.init();

        InformationCenter.init();
        PlayerProfile.loadProfile();
        InformationCenter.initShopItems();
        PlayerProfile.checkFirstRun();
        StoreConstants.loadUpgradeLabels();
        PlayerWallet.loadWallet();

        StackOfViewsEntered.clear();
        CollisionManager.init();

        // Two elapsed-time labels are logged back to back, so both mark the same moment.
        LoadingTimeTracker.splashLoadTimer.logElapsed("initGameRelatedStorage p1");
        LoadingTimeTracker.splashLoadTimer.logElapsed("LevelInfo.initNormal");
        ItemBuilder.initAndReadBuildingQueue();
        LoadingTimeTracker.splashLoadTimer.logElapsed("ItemBuilder.initAndReadBuildingQueue");

        GameObjectInfo.load();
        LoadingTimeTracker.splashLoadTimer.logElapsed("GameObjectInfo.loadJson");
        // Skip-ads and kiosk mode count as purchased. This turns AdManager off, and no
        // interstitials are cached.
        isAdsPurchased = IAPManager.isRemoveAdsPurchased();
        if (isSkipAdsEnabled || isKioskMode) isAdsPurchased = true;
        if (isAdsPurchased) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
            AdManager.cacheAd("start");
            AdManager.cacheAd("middle");
        }
        Debug.logWithLevel("disable Ads:" + isAdsPurchased, (short) 1);


        // Subscriptions are processed on a new thread, so initGameData returns without waiting for
        // that work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SubscriptionPurchaseManager.processPurchasedSubscriptions();
            }
        }).start();


    }

    /**
     * Called once from initGame before any seed is needed; the pool always holds 100 values.
     */
    public static void initRandomSeeds() {
        randomSeedPool = new long[100];
        for (int i = 0; i < randomSeedPool.length; i++) {
            randomSeedPool[i] = GameGDX.instance.random.nextLong();
        }
        randomSeedIndex = -1;
    }

    public static boolean isOnlineConnected() {
        // Desktop always reports offline; showRewardedAd handles desktop before it gets here, so
        // desktop rewards are granted without this check.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;

        }
        return PlatformService.isInternetAvailable();
    }

    /**
     * True if any of the three rewarded placements has an ad loaded.
     */
    public static boolean isAnyVideoAvailable() {
        return AdManager.isAdReady("video1") ||
                AdManager.isAdReady("video2") ||
                AdManager.isAdReady("video3");
    }

    public static boolean isNewArtForInitialLevels() {

        return isNewArtForInitialLevels;

    }

    public static void playButtonClickSound() {
        SoundManager.playSoundEffect(157, false);
    }

    public static void playCoinSound() {
        SoundManager.setLooping(225, false);
    }

    /**
     * The first fetch copies all values straight into remoteConfigValues. Later fetches only flag
     * an update, and resyncRemoteConfigIfAvailable copies the new values, so values in use don't
     * change in the middle of a session.
     */
    public static void onRemoteConfigFetched(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        if (remoteConfigValues == null) {
            remoteConfigValues = RemoteConfigManager.getAllValues();
        } else {
            isRemoteConfigApplied = true;
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + remoteConfigState);
            isRemoteConfigUpdatePending = true;
        }
    }

    public static boolean isWatchAdDoubleCoinButtonShown() {
        int levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
        // Defaults to showing the button when no config was loaded or no range contains the
        // current level.
        if (watchAdDoubleCoinButtonMap == null) return true;
        Iterator keys = watchAdDoubleCoinButtonMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            Boolean isShown = (Boolean) watchAdDoubleCoinButtonMap.get(range);
            if (levelNumber >= range[0] && levelNumber <= range[1]) {
                return isShown;
            }
        }
        return true; //in case level level config not found, always show
    }

    public static boolean isCloudSyncAvailable() {
        // Both the cloud sync service and the save-progress level range must allow it.
        return CloudSyncManager.isAvailable && (Boolean) saveProgressBtnRange.getValue();
    }

    /**
     * Persists the purchase under "REMOVE_ADS" as well as turning ads off for this session.
     */
    public static void removeAds() {
        Storage.saveString("REMOVE_ADS", "true");
        AdManager.disableAds();
        isAdsPurchased = true;
    }

    /**
     * Only sets the in-memory flag and informs AdManager; nothing is written to Storage here.
     */
    public static void markAdsRemoved() {
        Game.isAdsPurchased = true;
        AdManager.setAdsRemoved(false);
    }

    public static boolean isCustomersSnapToQueue(int levelNumber) {
        return (Boolean) customersSnapToQueueRange.getValueForLevel(levelNumber);
    }

    public static boolean isSpawnCustomersAccToTables(int levelNumber) {
        return (Boolean) spawnCustomersAccToTablesRange.getValueForLevel(levelNumber);
    }

    /**
     * Always false while a ViewGameplay2 instance exists, whatever the range map says; otherwise
     * the first matching range decides, and false is the fallback.
     */
    public static boolean isWaitressContainerRemoved(int levelNumber) {
        if (ViewGameplay2.getInstance() != null) {
            return false;
        }

        if (removeWaitressRangeMap == null) return false;
        Iterator keys = removeWaitressRangeMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            Boolean isRemoved = (Boolean) removeWaitressRangeMap.get(range);
            if (levelNumber >= range[0] && levelNumber <= range[1]) {
                return isRemoved;
            }
        }
        return false; //in case level config not found, never remove
    }

    /**
     * Rebuilds LevelInfo's list and both indexes from allLevels, reapplies remote config, reloads
     * resources, then reselects the level that was current.
     */
    public static void reloadLevelInfo() {
        //get current level index
        //reload level info
        int currLevelIndex = LevelInfo.getCurrentLevel().getLevelNumber();
        LevelInfo.levelsByName = new DictionaryKeyValue<>();
        LevelInfo.levelsById = new DictionaryKeyValue<>();
        LevelInfo.levels.clear();
        for (int i = 0; i < LevelInfo.allLevels.size(); i++) {
            Level level = (Level) LevelInfo.allLevels.get(i);
            LevelInfo.levels.add(level);
            LevelInfo.levelsByName.put(level.jsonName, level);
            LevelInfo.levelsById.put(level.getIndex(), level);
        }
        // Clearing this makes applyRemoteConfig run its recorder setup again.
        isRemoteConfigLoaded = false;
        gameInstance.applyRemoteConfig();
        ViewSplashBlocking.loadResourcesAndChangeView(false);
        // selectLevel takes level number minus one. Example: with range assets disabled and 10
        // levels, current level 12 selects index 9, while level 5 selects index 4.
        if (!LevelRangeAssets.enabled) {
            if (currLevelIndex > LevelInfo.levels.size()) {
                LevelInfo.selectLevel(LevelInfo.levels.size() - 1);
                return;
            }
        }
        LevelInfo.selectLevel(currLevelIndex - 1);
    }

    /**
     * Returns true and refreshes remoteConfigValues only when onRemoteConfigFetched flagged a
     * newer fetch; the flag is cleared so each update is copied once.
     */
    public static boolean resyncRemoteConfigIfAvailable() {
        if (isRemoteConfigUpdatePending) {
            System.out.println("[LOAD TIME] resyncIfLatestValueIsAvailable");
            isRemoteConfigUpdatePending = false;
            remoteConfigValues = RemoteConfigManager.getAllValues();
            return true;
        }
        return false;
    }

    /**
     * Builds a comma-separated reason. Example: both unavailable gives
     * "video1NotDownloaded,video2NotDownloaded"; only video2 missing gives "video2NotDownloaded".
     */
    public static void logRewardedAdNotShown(boolean video1AdAvailable, boolean video2AdAvailable) {
        DictionaryKeyValue params = new DictionaryKeyValue<>();
        String reason = "";
        //<editor-fold desc="check each confition and add to reason">
        if (!video1AdAvailable) {
            reason += "" + "video1NotDownloaded";
        }
        if (!video2AdAvailable) {
            if (!reason.equals("")) reason += ",";
            reason += "video2NotDownloaded";
        }
        //</editor-fold>
        params.put("reason", reason);
        AnalyticsManager.logEvent("rewarded_ad_not_shown", params, false);
    }

    /**
     * Returns 1 (no speed change) when no config was loaded or no range contains levelNumber.
     */
    public static float getChefCookSpeedMultiplier(int levelNumber) {
        if (chefCookSpeedMap == null) return 1f;
        Iterator keys = chefCookSpeedMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            Float multiplier = (Float) chefCookSpeedMap.get(range);
            if (levelNumber >= range[0] && levelNumber <= range[1]) {
                return multiplier;
            }
        }
        return 1f;
    }

    /**
     * Each JSON member maps a level range name to a number. Example: {"level1-10": 1.5} strips
     * "level" to "1-10", which Utility.parseIntRange turns into the range key for 1.5. The map is
     * replaced, not merged, so ranges from an earlier config are dropped.
     */
    public static void parseChefCookSpeedConfig(JsonValue config) {
        chefCookSpeedMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            float value = entry.asFloat();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            chefCookSpeedMap.put(range, value);
        }
    }

    /**
     * Same format as parseChefCookSpeedConfig, filling drinkContainerSpeedMap instead.
     */
    public static void parseDrinkContainerSpeedConfig(JsonValue config) {
        drinkContainerSpeedMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            float value = entry.asFloat();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            drinkContainerSpeedMap.put(range, value);
        }
    }

    /**
     * Same format as parseChefCookSpeedConfig; values are read as floats, e.g. {"level1-10": 0.7}.
     */
    public static void parseCustomerHappyThresholds(JsonValue config) {
        customerHappyThresholdMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            float value = entry.asFloat();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            customerHappyThresholdMap.put(range, value);
        }
    }

    /**
     * Same format as parseCustomerHappyThresholds, for the neutral threshold map.
     */
    public static void parseCustomerNeutralThresholds(JsonValue config) {
        customerNeutralThresholdMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            float value = entry.asFloat();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            customerNeutralThresholdMap.put(range, value);
        }
    }

    /**
     * Uses the current level, so a level must be selected before calling.
     */
    public static float getCustomerHappyThreshold() {
        int levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
        if (customerHappyThresholdMap == null) return 0.6f;
        Iterator keys = customerHappyThresholdMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            Float threshold = (Float) customerHappyThresholdMap.get(range);
            if (levelNumber >= range[0] && levelNumber <= range[1]) {
                return threshold;
            }
        }
        return 0.6f; //default threshold
    }

    public static float getCustomerNeutralThreshold() {
        int levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
        if (customerNeutralThresholdMap == null) return 0.3f;
        Iterator keys = customerNeutralThresholdMap.iterator2();
        while (keys.hasNext()) {
            int[] range = (int[]) keys.next();
            Float threshold = (Float) customerNeutralThresholdMap.get(range);
            if (levelNumber >= range[0] && levelNumber <= range[1]) {
                return threshold;
            }
        }
        return 0.3f; //default threshold
    }

    /**
     * Iterates keyArray instead of iterator2 and skips null keys and null values, returning 1 when
     * nothing matches.
     */
    public static float getDrinkContainerSpeedMultiplier(int levelNumber) {
        if (drinkContainerSpeedMap == null) return 1f;
        Object[] keys = drinkContainerSpeedMap.keyArray();
        for (int i = 0; i < keys.length; i++) {
            Object key = keys[i];
            if (key != null) {
                int[] range = (int[]) key;
                Float multiplierObj = (Float) drinkContainerSpeedMap.get(range);
                if (multiplierObj != null) {
                    if (levelNumber >= range[0] && levelNumber <= range[1]) {
                        return multiplierObj.floatValue();
                    }
                }
            }
        }
        return 1f;
    }

    /**
     * Values are read with asInt, e.g. {"level1-10": 200}.
     */
    public static void parseFixedCoinRewards(JsonValue config) {
        fixedCoinRewardsMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            int value = entry.asInt();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            fixedCoinRewardsMap.put(range, value);
        }
    }

    public static void logShowAdNotCalled(String reason, String place) {
        DictionaryKeyValue params = new DictionaryKeyValue<>();
        params.put("reason", reason);
        params.put("place", place);
        AnalyticsManager.logEvent("show_ad_not_called", params, false);
    }

    /**
     * Accepts "-1", "min" or "min-max". "-1" clears both bounds and is tested before splitting,
     * because splitting on "-" would leave an empty first part. "5-20" sets 5 and 20, while "5"
     * sets only minAdLevel and leaves maxAdLevel as it was. If the max part fails to parse,
     * minAdLevel has already been changed.
     */
    public static void parseInterstitialThreshold(String keyStr) {
        try {
            if (keyStr == null || keyStr.trim().isEmpty()) return;
            if (keyStr.trim().equalsIgnoreCase("-1")) {
                minAdLevel = -1;
                maxAdLevel = -1;
            } else {
                String[] parts = keyStr.trim().split("-");
                minAdLevel = Integer.parseInt(parts[0].trim());
                if (parts.length > 1) {
                    maxAdLevel = Integer.parseInt(parts[1].trim());
                }
            }
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
    }

    /**
     * Joins a reason for each failed condition with commas. Example: ads purchased and no middle
     * ad gives "adsDisabled,middleADNotDownloaded".
     */
    public static void logInterstitialAdNotCalled(boolean isLevelInAdRange, boolean isAdsInitialized, boolean isStartAdAvailable, boolean isMiddleAdAvailable, String place) {
        DictionaryKeyValue params = new DictionaryKeyValue<>();
        String reason = "";
        //<editor-fold desc="check each confition and add to reason">
        if (!isLevelInAdRange) {
            reason += "" + "interstitialADThresholdFail";
        }

        if (!isAdsInitialized) {
            if (!reason.equals("")) reason += ",";
            reason += "adsDisabled";
        }

        if (!isStartAdAvailable) {
            if (!reason.equals("")) reason += ",";
            reason += "startADNotDownloaded";
        }

        if (!isMiddleAdAvailable) {
            if (!reason.equals("")) reason += ",";
            reason += "middleADNotDownloaded";
        }
        //</editor-fold>
        params.put("reason", reason);
        params.put("place", place);
        AnalyticsManager.logEvent("show_ad_not_called", params, false);
    }

    /**
     * Values are percentage ranges such as "0-20%": "%" is removed and the two sides are parsed as
     * floats. A value without "-" throws ArrayIndexOutOfBoundsException on splitted[1].
     */
    public static void parseLimitedCustomers(JsonValue config) {
        limitedCustomersMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            String valueStr = entry.asString(); // e.g. "0-20"
            valueStr = valueStr.replace("%", "").trim();
            String[] splitted = valueStr.split("-");
            float[] minMaxValues = new float[2];
            minMaxValues[0] = Float.parseFloat(splitted[0]);
            minMaxValues[1] = Float.parseFloat(splitted[1]);
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            limitedCustomersMap.put(range, minMaxValues);
        }
    }

    /**
     * Same reason building as logInterstitialAdNotCalled, with "showLvlStartADFail" first when the
     * level start ad is turned off for this level.
     */
    public static void logLevelStartAdNotCalled(boolean isLevelStartAdEnabled, boolean isLevelInAdRange, boolean isAdsInitialized, boolean isStartAdAvailable, boolean isMiddleAdAvailable, String place) {
        DictionaryKeyValue params = new DictionaryKeyValue<>();
        String reason = "";
        //<editor-fold desc="check each confition and add to reason">
        if (!isLevelStartAdEnabled) {
            reason += "" + "showLvlStartADFail";
        }
        if (!isLevelInAdRange) {
            if (!reason.equals("")) reason += ",";
            reason += "interstitialADThresholdFail";
        }

        if (!isAdsInitialized) {
            if (!reason.equals("")) reason += ",";
            reason += "adsDisabled";
        }

        if (!isStartAdAvailable) {
            if (!reason.equals("")) reason += ",";
            reason += "startADNotDownloaded";
        }

        if (!isMiddleAdAvailable) {
            if (!reason.equals("")) reason += ",";
            reason += "middleADNotDownloaded";
        }
        //</editor-fold>
        params.put("reason", reason);
        params.put("place", place);
        AnalyticsManager.logEvent("show_ad_not_called", params, false);
    }

    /**
     * Each entry is an object such as {"level1-10": {"singleCustomer": 1, "tripleCustomer": 3}};
     * any missing count defaults to 2.
     */
    public static void parseMaxFoodsPerCustomer(JsonValue config) {
        maxFoodsPerCustomerMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            int[] values = new int[3];
            values[0] = entry.getInt("singleCustomer", 2);
            values[1] = entry.getInt("doubleCustomer", 2);
            values[2] = entry.getInt("tripleCustomer", 2);
            maxFoodsPerCustomerMap.put(range, values);
        }
    }

    /**
     * Requires GameManager.currentView to be set. The same id goes to the pending view id, the
     * requested view id, the view stack and the current view.
     */
    public static void setCurrentLevelId(int levelId) {
        AssetsBundleManager.pendingViewId = levelId;
        GameManager.requestedViewId = levelId;
        StackOfViewsEntered.updateView(GameManager.currentView.viewType, levelId);
        GameManager.currentView.setPendingScreenId(levelId);
    }

    /**
     * Each range maps to an object of booster name -> cost, e.g. {"level1-20": {"hammer": 100}},
     * stored as a nested dictionary per range.
     */
    public static void parseQuickShopBoosterCosts(JsonValue config) {
        quickShopBoosterCostsMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            DictionaryKeyValue boosterCosts = new DictionaryKeyValue();
            JsonValue.JsonIterator boosterIt = entry.iterator();
            while (boosterIt.hasNext()) {
                JsonValue boosterEntry = boosterIt.next();
                String boosterName = boosterEntry.name;
                int cost = boosterEntry.asInt();
                boosterCosts.put(boosterName, cost);
            }
            quickShopBoosterCostsMap.put(range, boosterCosts);
        }
    }

    /**
     * Every id except 500 resets the gameplay level index to 1 before the view is built. An id not
     * listed leaves GameManager.currentView unchanged, which after changeViewTo means null.
     */
    public static void createViewById(int viewId) {
        if (viewId != 500) {
            GamePlayInfo.resetLevelIndex(1);
        }

        switch (viewId) {
            case 9:
                GameManager.currentView = new ViewTest();
                break;
            case 500:
                // Range-based level assets select the second gameplay view; otherwise the original
                // gameplay view is used.
                if (LevelRangeAssets.enabled) {
                    GameManager.currentView = new ViewGameplay2();
                } else {
                    GameManager.currentView = new ViewGameplay();
                }
                break;
            case 502:
                GameManager.currentView = new CreditsView();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            case 517: // requested by the "Quit?" dialog and the pause screen's quit; no view in the tree has this id, so it goes where their sibling exit goes
            case 505:
                if (isLevelSelectDebugMode) {
                    GameManager.currentView = new ViewLevelSelectDebug();
                } else {
                    GameManager.currentView = new ViewLevelSelectDynamic();
                }
                break;
            case 506:
                // Unlike 505, this id ignores isLevelSelectDebugMode.
                GameManager.currentView = new ViewLevelSelectDynamic();
                break;
            case 516:
                GameManager.currentView = new ViewSplashBlocking();
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
            case 556:
                GameManager.currentView = new ViewMinigameMatch();
                break;
            case 560:
                GameManager.currentView = new ViewEmpty();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
            default:
                break;
        }
    }

    public static void parseWatchAdDoubleCoinButton(JsonValue config) {
        watchAdDoubleCoinButtonMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            boolean isShown = entry.asBoolean();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            watchAdDoubleCoinButtonMap.put(range, isShown);
        }
    }

    /**
     * The caller's view must be non-null, since it is deallocated here. currentView is cleared
     * before disposal, and GameManager.currentView is filled by createViewById unless an
     * interstitial is shown. In that case it stays null until onReturnFromAd schedules lastViewId.
     */
    public static void changeViewTo(int nextViewId) {

        final GameView previousView = GameManager.currentView;
        GameManager.currentView = null;

        ListsToDisposeLists.disposeAll();

        previousView.deallocate();

        // View 560 keeps the resource caches; every other target resets them.
        if (nextViewId != 560) {
            ResourceCacher.resetCaches();
        }

        currentView = null;
        lastViewId = nextViewId;

        final boolean isLevelInAdRange = isLevelInAdRange();
        final boolean isStartAdAvailable = AdManager.isAdReady("start");
        final boolean isMiddleAdAvailable = AdManager.isAdReady("middle");
        // Ads count as available whenever they have not been purchased or skipped; initialisation
        // is not checked separately.
        final boolean isAdsInitialized = !isAdsPurchased;
        if (isLevelInAdRange) {
            // Leaving gameplay for level select: show the start interstitial if it is loaded, else
            // the middle one, then refill that placement. If neither can be shown, log why, refill
            // both and create the view at once.
            if (((previousView instanceof ViewGameplay) || (previousView instanceof ViewGameplay2)) && nextViewId == 505) {
                if (isAdsInitialized && isStartAdAvailable) {
                    isAdPending = true;
                    logShowAdCalled("start", "changeViewToLevelSelect");
                    AdManager.cacheAd("start");
                } else if (isAdsInitialized && isMiddleAdAvailable) {
                    isAdPending = true;
                    logShowAdCalled("middle", "changeViewToLevelSelect");
                    AdManager.cacheAd("middle");
                } else {
                    logInterstitialAdNotCalled(isLevelInAdRange, isAdsInitialized, isStartAdAvailable, isMiddleAdAvailable, "changeViewToLevelSelect");
                    AdManager.cacheAd("start");
                    AdManager.cacheAd("middle");
                    createViewById(nextViewId);
                }
            } else if (nextViewId == 500) {


                //<editor-fold desc="check which ad needs to be shown (if adsPurchased then no check required)">
                final boolean showLevelStartAD;
                //check ad cases (start or mid) to be displayed at level location
                if (!(previousView instanceof ViewGameplay) && !(previousView instanceof ViewGameplay2) && !(previousView instanceof ViewSplashBlocking) && !(previousView instanceof ViewDownloader)) {
                    showLevelStartAD = true;
                } else {

                    int levelNumber = LevelInfo.getCurrentLevel() == null ? 0 : LevelInfo.getCurrentLevel().getLevelNumber();
                    showLevelStartAD = (Boolean) showLevelStartAdRange.getValueForLevel(levelNumber);
                }
                //</editor-fold>

                if (showLevelStartAD && isAdsInitialized && isStartAdAvailable) {
                    isAdPending = true;
                    logShowAdCalled("start", "changeViewToGameplay");
                    AdManager.cacheAd("start");
                } else if (showLevelStartAD && isAdsInitialized && isMiddleAdAvailable) {
                    isAdPending = true;
                    logShowAdCalled("middle", "changeViewToGameplay");
                    AdManager.cacheAd("middle");
                } else {
                    logLevelStartAdNotCalled(showLevelStartAD, isLevelInAdRange, isAdsInitialized, isStartAdAvailable, isMiddleAdAvailable, "changeViewToGameplay");
                    AdManager.cacheAd("start");
                    AdManager.cacheAd("middle");
                    createViewById(nextViewId);
                }
            } else {
                // Any other transition inside the ad range gets no interstitial; the log records
                // the previous view's name and the target id.
                logShowAdNotCalled("prevViewID=" + previousView.viewName + ",nextViewID=" + nextViewId, "changeViewToGameplay");
                createViewById(nextViewId);
            }
        } else {
            // Outside the ad range every transition builds the view directly; the analytics place
            // is "changeViewToLevelSelect" whatever the target is.
            logShowAdNotCalled("interstitialADThresholdFail", "changeViewToLevelSelect");
            createViewById(nextViewId);
        }
    }

    /**
     * Same format as parseWatchAdDoubleCoinButton, e.g. {"level5-30": true} removes the waitress
     * container on levels 5 to 30.
     */
    public static void parseRemoveWaitressRanges(JsonValue config) {
        removeWaitressRangeMap = new DictionaryKeyValue();
        JsonValue.JsonIterator iter = config.iterator();
        while (iter.hasNext()) {
            JsonValue entry = iter.next();
            String keyStr = entry.name(); // e.g. "level1-10"
            boolean shouldRemove = entry.asBoolean();
            keyStr = keyStr.replace("level", "").trim();
            int[] range = com.taltavik.gamemanager.Utility.parseIntRange(keyStr);
            removeWaitressRangeMap.put(range, shouldRemove);
        }
    }

    /**
     * Only a value Boolean.parseBoolean reads as true ("true" in any case) turns on debug mode,
     * verbose logging and cloud sync debug and marks the build as non-release. Other values leave
     * the flags as they are.
     */
    public static void applyForceDebugConfig() {
        try {
            String debugValue = getRemoteConfigString("forceDebug");
            if (debugValue == null || debugValue.isEmpty()) return;
            boolean enabled = Boolean.parseBoolean(debugValue);
            if (enabled) {
                Debug.setDebug(true);
                CloudSyncManager.isDebug = true;
                isReleaseBuild = false;
                isDebugMode = true;
                isVerboseLogging = true;
                Debug.init();

            }
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
    }

    public static boolean isShowAdAfterLoading() {
        return (Boolean) showAdAfterLoadingRange.getValue();
    }

    /**
     * video1 is cached only when neither rewarded placement is loaded, so one ready video is
     * enough.
     */
    public static void preloadVideoAd() {
        if (!AdManager.isAdReady("video1") && !AdManager.isAdReady("video2")) {
            AdManager.cacheAd("video1");
        }
    }

    /**
     * analyticsPlace only labels the analytics event; adPlacement is the AdManager placement actually shown.
     */
    public static void logShowAdCalled(String adPlacement, String analyticsPlace) {
        DictionaryKeyValue params = new DictionaryKeyValue<>();
        params.put("place", analyticsPlace);
        AnalyticsManager.logEvent("show_ad_called", params, false);
        AdManager.showAd(adPlacement);
    }

    /**
     * A splash has handed over to the next view; ParticleEffect.loadInBackground consumes the flag.
     */
    public static void onSplashComplete() {
        isSplashShown = true;
    }

    /**
     * Returns false only when both bounds are set and the current level is below maxAdLevel. With
     * no bounds set, or when reading the level throws, the level counts as in range. Example:
     * thresh "3-5" at level 4 returns false; at level 5 or 9 it returns true.
     */
    public static boolean isLevelInAdRange() {
        try {
            if (maxAdLevel != -1 && minAdLevel != -1) {
                int levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
                if (levelNumber < maxAdLevel) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
        return true;
    }

    /**
     * Skip-ads mode returns without storing or calling the listener, so no reward callback fires.
     * On desktop the reward is granted at once.
     */
    public static void showRewardedAd(String adName, AdEventListener adEventListener, final String place) {
        if (isSkipAdsEnabled) {
            return;
        }
        currentAdListener = adEventListener;
        if (PlatformService.isDesktop()) {
            if (currentAdListener != null) {
                currentAdListener.onRewardGranted();
            }
            return;
        }

        // Offline: the listener is told and a message is shown; currentAdListener still holds the
        // listener.
        if (!isOnlineConnected()) {
            if (currentAdListener != null) {
                currentAdListener.onNoInternet();
            }
            Debug.logInfo("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet Connection.", "Please Connect to Internet");
            return;
        }

        // Stored for the watcher thread, which claims this placement's reward after the ad
        // returns.
        adPlacement = adName;
        // Wrapped because the level lookup throws when no level is selected; a failure only skips
        // the analytics event.
        try {
            DictionaryKeyValue params = new DictionaryKeyValue<>();
            params.put("place", "" + place);
            params.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            AnalyticsManager.logEvent("rewarded_ad", params, false);
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }

        boolean isVideo1Available = AdManager.isAdReady("video1");
        boolean isVideo2Available = AdManager.isAdReady("video2");
        // video1 is preferred. Whichever placement is shown, the other one is cached so the next
        // request has an ad ready.
        if (isVideo1Available) {
            Debug.logInfo("//**  Showing video1 for reward = " + adName);
            logShowAdCalled("video1", "rewardedAD_" + place);
            AdManager.cacheAd("video2");
        } else if (isVideo2Available) {
            Debug.logInfo("//** Showing video2");
            logShowAdCalled("video2", "rewardedAD_" + place);
            AdManager.cacheAd("video1");
        } else {
            logRewardedAdNotShown(isVideo1Available, isVideo2Available);
            AdManager.cacheAd("video1");
            AdManager.cacheAd("video2");
            PlatformService.showDialog(1, "No Video", "Sorry No Video Available try after sometime", new String[]{"Ok"}, null, new boolean[]{true});

            if (currentAdListener != null) {
                currentAdListener.onAdUnavailable();
            }

        }
    }

    public static void refreshInformationCenter() {
        InformationCenter.refresh(true);
    }

    public static boolean isCloudSyncAvailableForRange(int levelNumber) {
        return (Boolean) saveProgressBtnRange.getValueForLevel(levelNumber);
    }

    /**
     * Inclusive at both ends. Example: "3-10" includes levels 3 and 10 and excludes 11. The range
     * string is parsed again on every call.
     */
    public static boolean isInQuickShopButtonRange() {
        int levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
        int[] range = com.taltavik.gamemanager.Utility.parseIntRange(quickShopButtonLevelRange);
        int minLevel = range[0];
        int maxLevel = range[1];
        return levelNumber >= minLevel && levelNumber <= maxLevel;
    }

    /**
     * Only the in-memory flag and AdManager change; the "REMOVE_ADS" string written by removeAds
     * stays in Storage.
     */
    public static void resetAds() {
        isAdsPurchased = false;
        AdManager.enableAds();
    }

    /**
     * Startup entry point. The wallet, low-end device settings and seeds come first, then
     * gameInstance is created and remote-config state is cleared.
     */
    public static void initGame() {
        OfflineLevelWallet.loadWalletCount();
        LowEndDeviceConfigManager.init();
        initRandomSeeds();
        gameInstance = new Game();
        isRemoteConfigLoaded = false;
        isRandomLevelsEnabled = Boolean.parseBoolean(Storage.getString("enableRandomLevels", "false"));
        // Kiosk mode empties the font separator and turns on skip-ads; initGameData later treats
        // this as ads purchased.
        if (isKioskMode) {
            GameFont.separator = "";
            isSkipAdsEnabled = true;
        }

        ListsToDisposeLists.enabled = false;
        TargetSelector.clearSelection();
        if (!isReleaseBuild) {
            Debug.init();
        }
        // All fonts load in one try block, so an IOException from one leaves it and every font
        // after it null.
        try {
            defaultFont = new GameFont("fonts/fonts");
            font1Asset = new GameFont("fonts/1/fonts");
            font2Asset = new GameFont("fonts/2/fonts");
            font3Asset = new GameFont("fonts/3/fonts");
            font4Asset = new GameFont("fonts/4/fonts");
            font5Asset = new GameFont("fonts/5/fonts");
            levelClearFont = new GameFont("fonts/levelClear/fonts");
            purpleFont = new GameFont("fonts/purpleFont/fonts");
            whiteFont = new GameFont("fonts/whiteFont/fonts");
            whiteFont2 = new GameFont("fonts/whiteFont2/fonts");
            brownFont = new GameFont("fonts/brownFont/fonts");
            rewardFont = new GameFont("fonts/rewardFont/fonts");
            goldenBrownFont2 = new GameFont("fonts/goldenBrownFont2/fonts");
            greenFont = new GameFont("fonts/greenFont/fonts");

        } catch (IOException e) {
            if (isVerboseLogging) {
                e.printStackTrace();
            }
        }
        Debug.logMask = 231;
        resetGameState();
        // If the factory returns a gameplay view, it is deallocated and replaced by the blocking
        // splash, with the current level handed over as levelData.
        GameManager.currentView = SplashViewFactory.createSplashView();

        //if view is gameplay dispose it and start from the splash view instead
        if (GameManager.currentView instanceof ViewGameplay || GameManager.currentView instanceof ViewGameplay2) {

            GameManager.currentView.deallocate();
            ViewSplashBlocking.levelData = LevelInfo.getCurrentLevel();
            GameManager.currentView = new ViewSplashBlocking();

        }
        // The listener is registered before caching video1, so events from that first request
        // reach gameInstance.
        AdManager.setAdEventsListener(gameInstance);
        AdManager.cacheAd("video1");
        // An "anrCrashed" timestamp left in saved strings is reported once and then removed; "na"
        // is the default meaning none was saved.
        if (!PlatformService.isDesktop()) {
            String timeStamp = PlatformService.getSavedString("anrCrashed", "na");
            if (!timeStamp.equals("na")) {
                PlatformService.removeSavedString("anrCrashed");
                DictionaryKeyValue dict = new DictionaryKeyValue<>();
                dict.put("crash_time", timeStamp);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", dict, false);
            }
        }
    }

    public static float getNoOpFloat() {
        return 0.0F;

    }

    /**
     * Disposes every cached resource, then asks the platform layer to refresh.
     */
    public static void releaseResources() {
        ResourceCacher.disposeAll();
        GameGDX.instance.platform.refresh();
    }

    public static void trackEvent(String eventName) {
    }

    public static boolean shouldUseNewArtForCurrentLevel() {
        // Needs a current level unless isNewArtForInitialLevels is false, because && skips the
        // lookup in that case.
        return isNewArtForInitialLevels && NewLevelsArtConfig.isNewArtLevel(LevelInfo.getCurrentLevel().getLevelNumber());
    }

    /**
     * Does nothing when the player turned vibration off; intensity is passed as both start and
     * end, so the strength stays constant.
     */
    public static void vibrate(int durationMs, float intensity) {
        if (!PlayerProfile.vibrationEnabled) {
            return;
        }
        PlatformService.vibrate(intensity, intensity, durationMs);
    }

    public static void vibrateWithRange(int durationMs, float startIntensity, float endIntensity) {
        if (!PlayerProfile.vibrationEnabled) {
            return;
        }
        PlatformService.vibrate(startIntensity, endIntensity, durationMs);
    }

    // params: duration in seconds, intensity, optional second intensity
    public static void vibrateFromParams(String[] params) {
        float durationSeconds = Float.parseFloat(params[0]);
        float intensity = Float.parseFloat(params[1]);
        vibrateWithRange((int) (durationSeconds * 1000.0F), intensity, params.length == 3 ? Float.parseFloat(params[2]) : intensity);
    }

    public static boolean isMultiplePowerUpActivationEnabled() {
        return isMultiplePowerUpActivation;
    }

    /**
     * Copies remote config values into the static fields. Most keys sit in their own try block, so
     * one malformed value only leaves its own field at the previous value. An empty string, the
     * result for a missing key, usually leaves the field unchanged too.
     */
    public void applyRemoteConfig() {
        try {
            try {
                isDisablePatchForDestroy = Boolean.parseBoolean(getRemoteConfigStringOrDefault("disablePatchForDestroy", "false"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                OfflineLevelWallet.loadRemoteConfig(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only on the first application after initGame or reloadLevelInfo. The recorder is
            // configured from the "ri_recorder_config" JSON and the final upload is requested.
            // When configuration succeeds, the recorder starts on a background thread and its
            // session is posted back to the libGDX render thread.
            if (!isRemoteConfigLoaded && !isRecorderDisabled) {
                String remoteConfigKey = "ri_recorder_config";
                String recorderConfigString = getRemoteConfigString(remoteConfigKey);
                boolean status = RecorderConfig.applyConfig(new JSONObject(recorderConfigString));
                RIGamePlayRecorder.requestFinalUpload();
                if (status) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RIGamePlayRecorder.initializeRecorder();
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    RIGamePlayRecorder.startSession();
                                }
                            });

                        }
                    }).start();
                }
            }
        } catch (Exception ignored) {
            // recorder setup failures are ignored
        }
        try {
            // A missing key shows the player id; otherwise the value read directly from
            // RemoteConfigManager decides, and any exception falls back to showing it.
            if (getRemoteConfigString("showPlayerID").equals("")) {
                isShowPlayerIdEnabled = true;
            } else {
                isShowPlayerIdEnabled = Boolean.parseBoolean(RemoteConfigManager.getValue("showPlayerID"));
            }

        } catch (Exception e) {
            isShowPlayerIdEnabled = true; // default fallback if any exception occurs
        }
        try {
            String enableResourceCacherString = getRemoteConfigString("enableResourceCacher");
            if (enableResourceCacherString != null && !enableResourceCacherString.equals("")) {
                ResourceCacher.enabled = Boolean.parseBoolean(enableResourceCacherString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String runAssetbundlesDeletingCodeString = getRemoteConfigString("runAssetBundlesDeletingCode");
            if (runAssetbundlesDeletingCodeString != null && !runAssetbundlesDeletingCodeString.equals("")) {
                isRunAssetBundlesDeletingCode = Boolean.parseBoolean(runAssetbundlesDeletingCodeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String newArtLevelsString = getRemoteConfigString("useNewArtForInitialLevels");
            if (newArtLevelsString != null && !newArtLevelsString.equals("")) {
                isNewArtForInitialLevels = Boolean.parseBoolean(newArtLevelsString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String cloudSyncBtnPosStringForLvlSelect = getRemoteConfigString("cloudSyncBtnPosition");
            if (cloudSyncBtnPosStringForLvlSelect != null && !cloudSyncBtnPosStringForLvlSelect.equals("")) {
                cloudSyncBtnPosition = new PositionSpec(cloudSyncBtnPosStringForLvlSelect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String cloudSyncBtnPosStringForLvlSelect = getRemoteConfigString("cloudSyncBtnPositionLvlSelect");
            if (cloudSyncBtnPosStringForLvlSelect != null && !cloudSyncBtnPosStringForLvlSelect.equals("")) {
                cloudSyncBtnPositionLvlSelect = new PositionSpec(cloudSyncBtnPosStringForLvlSelect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String creditsTxtBtnPosStringForLvlSelect = getRemoteConfigString("creditsBtnPositionLvlSelect");
            if (creditsTxtBtnPosStringForLvlSelect != null && !creditsTxtBtnPosStringForLvlSelect.equals("")) {
                creditsBtnPositionLvlSelect = new PositionSpec(creditsTxtBtnPosStringForLvlSelect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            showLevelStartAdRange.loadFromFile("showLevelStartADLevelRange");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cloudSyncSignInButtonText = getRemoteConfigString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String liveEventComingSoonBtnPosString = getRemoteConfigString("liveEventComingSoonBtnPos");
            if (liveEventComingSoonBtnPosString != null && !liveEventComingSoonBtnPosString.equals("")) {
                liveEventComingSoonBtnPos = new PositionSpec(liveEventComingSoonBtnPosString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the same key as the block above; the scale changes only if Float.parseFloat
        // accepts the string, otherwise the exception is printed and the scale keeps its value.
        try {
            String liveEventComingSoonBtnPosString = getRemoteConfigString("liveEventComingSoonBtnPos");
            if (liveEventComingSoonBtnPosString != null && !liveEventComingSoonBtnPosString.equals("")) {
                liveEventComingSoonBtnScale = Float.parseFloat(liveEventComingSoonBtnPosString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String showOrderVFXString = getRemoteConfigString("showOrderVFX");
            if (showOrderVFXString != null && !showOrderVFXString.equals("")) {
                isShowOrderVfx = Boolean.parseBoolean(showOrderVFXString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Load low end config values
            LowEndDeviceConfigManager.loadRemoteConfig();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // new tutorial config
        try {
            // The new tutorial config is kept as a parsed libGDX JsonValue tree for
            // NewTutorialManager.
            String tutorialJsonString = getRemoteConfigString("newTutorial");
            if (tutorialJsonString != null && !tutorialJsonString.equals("")) {
                JsonReader reader = new JsonReader();
                NewTutorialManager.tutorialConfig = reader.parse(tutorialJsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            shopButtonOffsetXRange.loadFromFile("SHOP_BUTTON_OFFSET_X_LEVEL_RANGE");
            shopButtonOffsetYRange.loadFromFile("SHOP_BUTTON_OFFSET_Y_LEVEL_RANGE");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            saveProgressBtnRange.loadFromFile("saveProgressBtnLvlRange");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            customersSnapToQueueRange.loadFromFile("customersSnapToQueueLevelRange");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            spawnCustomersAccToTablesRange.loadFromFile("spawnCustomersAccToTablesLevelRange");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            autoSitCustomerRanges.loadFromFile("autoSitCustomerLevelRanges");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            randomFoodChangeTimeRange.loadFromFile("randomFoodChangeTimeLevelRange");
            hideFoodShowTimeRange.loadFromFile("hideFoodShowTimeLevelRange");
            hideFoodHideTimeRange.loadFromFile("hideFoodHideTimeLevelRange");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            autoOrderCustomerRanges.loadFromFile("autoOrderCustomerLevelRanges");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            spawnAndAutoSitRanges.loadFromFile("spawnAndAutoSitCustomerLevelRanges");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            allowTakingOrderBeforeMenuRange.loadFromFile("allowTakingOrderBeforeReadingMenuLevelRange");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            magicianProbabilityRange.loadFromFile("magicianProbabilityLevelRanges");
            hideCustomerProbabilityRange.loadFromFile("hideCustomerProbabilityLevelRanges");
            randomCustomerProbabilityRange.loadFromFile("randomCustomerProbabilityLevelRanges");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // This block and several below run the parse only for a non-empty value; the empty string
        // stands for a missing key.
        String maxNoOfFoodsPerCustomerLevelRanges = getRemoteConfigString("maxNoOfFoodsPerCustomerLevelRanges");
        if (!(maxNoOfFoodsPerCustomerLevelRanges == null || maxNoOfFoodsPerCustomerLevelRanges.equals(""))) {
            try {
                JsonReader reader = new JsonReader();
                JsonValue config = reader.parse(maxNoOfFoodsPerCustomerLevelRanges);
                parseMaxFoodsPerCustomer(config);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        try {
            priceGoalPercentRange.loadFromFile("priceGoalPercentLevelRange");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            String removeWaitressLevelRanges = getRemoteConfigString("removeWaitressOperatedContainerLevelRanges");
            if (!(removeWaitressLevelRanges == null || removeWaitressLevelRanges.equals(""))) {

                JsonReader reader = new JsonReader();
                JsonValue config = reader.parse(removeWaitressLevelRanges);
                parseRemoveWaitressRanges(config);

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            String levelToShowWaitressString = getRemoteConfigString("levelToShowWaitressMachineTutorial");
            if (!(levelToShowWaitressString == null || levelToShowWaitressString.equals(""))) {

                levelToShowWaitressTutorial = Integer.parseInt(levelToShowWaitressString);

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        //<editor-fold desc="bubble highlight">
        isBubbleHighlightEnabled = Boolean.parseBoolean(getRemoteConfigStringOrDefault("enableBubbleHighlight", "false"));
        //</editor-fold>

        //level clear ad reward multiplier
        isLevelClearAdRewardMultiplierEnabled = Boolean.parseBoolean(getRemoteConfigString("enableLevelClearAdRewardMultiplier"));

        // Missing keys give "", which parseBoolean reads as false.
        isShowActualRewardAmount = Boolean.parseBoolean(getRemoteConfigString("showActualNumberRewardAd"));

        //level clear ad reward multiplier
        levelClearAdRewardMultiplierRange.loadFromFile("levelClearAdRewardMultiplier");
        // These loadFromFile calls are not wrapped in their own try blocks, so an exception here
        // ends applyRemoteConfig before the later keys and before isRemoteConfigLoaded is set.
        foodCostMultiplierRange.loadFromFile("foodCostMultiplier");
        musicPathLevelRange.loadFromFile("musicPathLevelRange");
        showAdAfterLoadingRange.loadFromFile("showADAfterLoadingLevelRange");
        liveEventComingSoonBtnLvlRange.loadFromFile("liveEventComingSoonBtnLvlRange");
        try {
            String chefCookSpeedMultiplier = getRemoteConfigString("chefCookSpeedMultiplier");
            if (!(chefCookSpeedMultiplier == null || chefCookSpeedMultiplier.equals(""))) {
                JsonReader reader = new JsonReader();
                JsonValue config = reader.parse(chefCookSpeedMultiplier);
                parseChefCookSpeedConfig(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("Remote Config Fetch Success ");
        try {
            usePreferenceDefaults = Boolean.parseBoolean(getRemoteConfigString("use_default_pref"));
            // One try covers all of these, so a value that fails to parse skips every later line
            // in the block. Example: minRandomLevel "abc" leaves maxRandomLevel, both
            // carry-forward flags and the interstitial threshold unchanged.
            minSessionsForRating = Integer.parseInt(getRemoteConfigStringOrDefault(Constants.RATE_ME_SESSIONS_KEY, "" + minSessionsForRating));
            rateMeValue = getRemoteConfigStringOrDefault("rateMe", rateMeValue);
            minRandomLevel = Integer.parseInt(getRemoteConfigStringOrDefault("minRandomLevel", "" + minRandomLevel));
            maxRandomLevel = Integer.parseInt(getRemoteConfigStringOrDefault("maxRandomLevel", "" + maxRandomLevel));
            carryForwardPowerUp = Boolean.parseBoolean(getRemoteConfigStringOrDefault("carryForwardPowerUp", "" + carryForwardPowerUp));
            carryForwardPowerUpToNextSession = Boolean.parseBoolean(getRemoteConfigStringOrDefault("carryForwardPowerUpToNextSession", "" + carryForwardPowerUpToNextSession));
            parseInterstitialThreshold(RemoteConfigManager.getValue("interstitialThresh"));
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
        try {
            // The default is null, not "", when the key is absent.
            PostNotificationRuntimePermissionManager.setPermissionCondition(getRemoteConfigStringOrDefault("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This parse and the ones that follow it down to the end are not wrapped. A malformed
        // value throws out of applyRemoteConfig before isRemoteConfigLoaded is set.
        String drinkContainerSpeedMultipliers = getRemoteConfigString("drinkContainerSpeedMultipliers");
        if (!(drinkContainerSpeedMultipliers == null || drinkContainerSpeedMultipliers.equals(""))) {
            JsonReader reader = new JsonReader();
            JsonValue config = reader.parse(drinkContainerSpeedMultipliers);
            parseDrinkContainerSpeedConfig(config);
        }

        setFastCookDeltaTimeDirectly = Boolean.parseBoolean(getRemoteConfigStringOrDefault("setFastCookDeltaTimeDirectly", "false"));
        // Parsed with Integer.parseInt, so a fractional value such as "1.5" throws
        // NumberFormatException.
        fastCookSpeedMultiplier = Integer.parseInt(getRemoteConfigStringOrDefault("fastCookSpeedMultiplier", "2"));

        //<editor-fold desc="quick shop booster costs">
        isQuickShopBoosterCostsEnabled = Boolean.parseBoolean(getRemoteConfigString("enableQuickShopBoosterCosts"));
        // The booster cost map is filled whether or not the enable flag above is true; callers
        // check the flag.
        String quickShopBoosterCosts = getRemoteConfigString("quickShopBoosterCosts");
        if (!(quickShopBoosterCosts == null || quickShopBoosterCosts.equals(""))) {
            JsonReader reader = new JsonReader();
            JsonValue config = reader.parse(quickShopBoosterCosts);
            parseQuickShopBoosterCosts(config);
        }
        //</editor-fold>

        //<editor-fold desc="fixed coin rewards">
        isFixedCoinRewardEnabled = Boolean.parseBoolean(getRemoteConfigString("enableFixedCoinRewardOnLevelClear"));

        // Like the booster costs, the reward map loads independently of isFixedCoinRewardEnabled.
        String fixedCoinRewards = getRemoteConfigString("fixedCoinRewards");
        if (!(fixedCoinRewards == null || fixedCoinRewards.equals(""))) {
            JsonReader reader = new JsonReader();
            JsonValue config = reader.parse(fixedCoinRewards);
            parseFixedCoinRewards(config);
        }
        //</editor-fold>

        //<editor-fold desc="limited customers info">
        String limitedCustomersInfo = getRemoteConfigString("limitedCustomersInfo");
        // Values must look like "0-20%"; see parseLimitedCustomers.
        if (!(limitedCustomersInfo == null || limitedCustomersInfo.equals(""))) {
            JsonReader reader = new JsonReader();
            JsonValue config = reader.parse(limitedCustomersInfo);
            parseLimitedCustomers(config);
        }
        //</editor-fold>

        //<editor-fold desc="customer thresholds">
        String customerHappyThresholds = getRemoteConfigString("customerHappyThreshold");
        // The happy and neutral maps load separately, so either can keep its 0.6 or 0.3 fallback.
        if (!(customerHappyThresholds == null || customerHappyThresholds.equals(""))) {
            JsonReader reader = new JsonReader();
            JsonValue config = reader.parse(customerHappyThresholds);
            parseCustomerHappyThresholds(config);
        }

        String customerNeutralThresholds = getRemoteConfigString("customerNeutralThreshold");
        if (!(customerNeutralThresholds == null || customerNeutralThresholds.equals(""))) {
            JsonReader reader = new JsonReader();
            JsonValue config = reader.parse(customerNeutralThresholds);
            parseCustomerNeutralThresholds(config);
        }
        //</editor-fold>

        //quick shop button levels
        quickShopButtonLevelRange = getRemoteConfigStringOrDefault("enableQuickShopButton", quickShopButtonLevelRange + "");

        //multiple power up activation
        isMultiplePowerUpActivation = Boolean.parseBoolean(getRemoteConfigStringOrDefault("enableMultiplePowerUpActivation", isMultiplePowerUpActivation + ""));

        //<editor-fold desc="reward ad">

        //remove double coin button
        isRemoveDoubleCoinButtonAfterReward = Boolean.parseBoolean(getRemoteConfigStringOrDefault("removeDoubleCoinButtonAfterCollectingReward", isRemoveDoubleCoinButtonAfterReward + ""));

        //watch ad double coin button X and Y
        levelClearWatchAdBtnX = Float.parseFloat(getRemoteConfigStringOrDefault("LEVEL_CLEAR_WATCH_AD_BTN_X", "" + levelClearWatchAdBtnX));
        // Both coordinates fall back to their current values when the keys are missing.
        levelClearWatchAdBtnY = Float.parseFloat(getRemoteConfigStringOrDefault("LEVEL_CLEAR_WATCH_AD_BTN_Y", "" + levelClearWatchAdBtnY));
        //</editor-fold>

        String watchAdDoubleCoinButtonMapConfig = getRemoteConfigString("showWatchAdDoubleCoinButton");
        // Without this key, watchAdDoubleCoinButtonMap keeps whatever an earlier run set, or stays
        // null so the button shows on every level.
        if (!(watchAdDoubleCoinButtonMapConfig == null || watchAdDoubleCoinButtonMapConfig.equals(""))) {
            JsonReader reader = new JsonReader();
            JsonValue config = reader.parse(watchAdDoubleCoinButtonMapConfig);
            parseWatchAdDoubleCoinButton(config);
        }
        // Marks the first application done, so later calls skip the recorder setup.
        isRemoteConfigLoaded = true;
    }

    /**
     * Reapplies from remoteConfigValues as they stand; it does not fetch them again, so
     * resyncRemoteConfigIfAvailable must copy any newer values first.
     */
    public void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        applyRemoteConfig();
    }

    @Override
    public void onAdCleared() {
    }

    /**
     * Clears the ad-showing flag and schedules lastViewId, so the view changeViewTo held back
     * while the interstitial played is now built. Sound 153 is played only if one was deferred.
     */
    @Override
    public void onReturnFromAd() {

        if (isPendingAdSound) {
            SoundManager.setLooping(153, false);
            isPendingAdSound = false;
        }
        Debug.logWithLevel("onReturnFromAdEvent ", (short) 1);
        Game.isAdShowing = false;
        ChangeViewOnThread.scheduleViewChange(Game.lastViewId);
        RIGamePlayRecorder.markAdEnd();
    }

    /**
     * Forwards the placement id to the current view, if one exists, as an event start.
     */
    @Override
    public void onAdDownloadEvent2(String adId) {
        Debug.logInfo("onAdDownloadEvent(" + adId + ")");

        if (GameManager.currentView != null) {
            GameManager.currentView.onEventStarted(adId);
        }
    }

    /**
     * A skipped video gives no reward callback here; only the pending level id is cleared.
     */
    @Override
    public void onVideoSkipped() {
        Debug.logInfo("//** User Skipped Video");
        pendingLevelId = -1;

    }

    /**
     * At most one watcher runs at a time. It polls isAdEventReturned every 100 ms; an interrupt is
     * printed and the loop goes on. It then grants the reward, claims the stored adPlacement and
     * clears the listener. All of this runs on the watcher thread, not the render thread.
     */
    @Override
    public void onAdReadyForListener() {
        if (adWatcherThread != null && adWatcherThread.isAlive()) {
            return;
        }
        adWatcherThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isAdEventReturned) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (currentAdListener != null) {
                    currentAdListener.onRewardGranted();
                }
                if (adPlacement != null) {
                    PlayerProfile.claimReward(adPlacement);
                }
                currentAdListener = null;
            }
        });
        adWatcherThread.start();


    }

    /**
     * Marks the ad as on screen and tells the recorder, matching onReturnFromAd, which clears the
     * flag and marks the end.
     */
    @Override
    public void onAdShown() {
        isAdShowing = true;
        Debug.logWithLevel("onadshown", (short) 1);
        RIGamePlayRecorder.markAdStart();
    }

    /**
     * Tells the current view the placement's event has ended, then drops any pending level.
     */
    @Override
    public void onAdDownloadFailed2(String adId) {
        if (GameManager.currentView != null) {
            GameManager.currentView.onEventEnded(adId);
        }

        Debug.logInfo("onAdDownloadFailed(" + adId + ")");
        pendingLevelId = -1;
    }

}
