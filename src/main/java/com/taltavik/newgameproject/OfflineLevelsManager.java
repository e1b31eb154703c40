/*
 * Tracks a wallet of offline levels, earned by playing levels and spent one at a time, and runs an
 * ad-domain check, both driven by a remote JSON config. loadConfig picks the remote config string
 * or, when that is missing or empty and the caller allows it, the copy cached in Preferences.
 * parseConfig then sets the limits, flags and ad-blocker timer from it and calls showMiddleAd. The
 * wallet count is persisted under numberOfOfflineLevelsInWallet and restored by
 * loadOfflineLevelCount. resetOfflineLevels must run before parseConfig or showAdIfReady, because
 * it creates adBlockerTimer, which both use without a null check.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.riextensions.RemoteConfigKeys;
import com.taltavik.riextensions.admanager.AdManager;
import core.GameUtils;
import core.Preferences;
import listeners.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfflineLevelsManager
{
    public static int maxOfflineLevels;
    public static int incrementPerOnlineLevel;
    public static int offlineLevelCount;
    public static String removeAdsSku="";
    public static boolean adShowing;
    public static int showAfterLevel = 2;
    /**
     * Stays false unless the config says "true", and it is forced false in test builds and by
     * resetOfflineLevels.
     */
    public static boolean enabled;

    public static JSONArray adBlockerDomains;

    public static CountdownTimer adBlockerTimer;

    public static boolean isAdShowing()
    {
        return adShowing;
    }

    public static boolean setAdShowing(boolean adShowing)
    {
        OfflineLevelsManager.adShowing = adShowing;
        // Returns its argument, so a value can be stored and tested in one expression.
        return adShowing;
    }

    public static void showMiddleAd()
    {
        if(enabled && adBlockerDomains != null)
        {
            // adShowing is cleared before the check. The listener then sets it to the result, and
            // when that result is false it loads the middle and video1 ads.
            adShowing = false;
            AdManager.checkAdDomains(adBlockerDomains, new String[]{"middle"}, new ResultListener()
            {
                @Override
                public void onResult(boolean loaded)
                {
                    setAdShowing(loaded);
                    if(!isAdShowing())
                    {
                        AdManager.loadAd("middle");
                        AdManager.loadAd("video1");
                    }
                }
            });
        }
    }

    public static int getOfflineLevelCount()
    {
        return offlineLevelCount;
    }

    public static void addOfflineLevel()
    {
        //check if enabled
        if(!enabled) return;
        // Earning starts at showAfterLevel, but removeOfflineLevel spends only above it. With
        // showAfterLevel 2, level 2 adds to the wallet and never takes from it.
        if(LevelManager.getCurrentLevel().getLevelNumber() < showAfterLevel)return;
        //increment the count if enabled
        offlineLevelCount += incrementPerOnlineLevel;
        // Capped at the maximum. Example: max 5, increment 2 and count 4 give 6, which is clamped
        // to 5.
        if(offlineLevelCount >= maxOfflineLevels)offlineLevelCount = maxOfflineLevels;
        Preferences.putString("numberOfOfflineLevelsInWallet",""+offlineLevelCount);
        System.out.println("offlineLevels: "+offlineLevelCount);
    }

    public static void resetOfflineLevels()
    {
        adShowing = false;
        enabled=false;
        // Creates the timer that parseConfig and showAdIfReady use. It keeps this initial duration
        // until a config supplies adblockerDetectionDurationInSeconds.
        adBlockerTimer = new CountdownTimer(999999);
    }

    public static boolean isAdVisible()
    {
        return adShowing;
    }

    public static void removeOfflineLevel()
    {
        //check if enabled
        if(!enabled) return;
        if(LevelManager.getCurrentLevel().getLevelNumber() <= showAfterLevel)return;
        //decrement the count if enabled
        offlineLevelCount--;
        // Floored at 0, so spending from an empty wallet leaves it at 0.
        if(offlineLevelCount <= 0)offlineLevelCount = 0;
        Preferences.putString("numberOfOfflineLevelsInWallet",""+offlineLevelCount);
        System.out.println("offlineLevels: "+offlineLevelCount);
    }

    public static void loadConfig(boolean useSavedConfigIfOnlineConfigNotPresent)
    {
        try
        {
            // A remote value that is null or an empty string counts as absent.
            if (GameConfig.getRemoteStringOr(RemoteConfigKeys.offlineLevelsConfig, null) == null ||
                    GameConfig.getRemoteStringOr(RemoteConfigKeys.offlineLevelsConfig, null).equalsIgnoreCase("")) {

                if(useSavedConfigIfOnlineConfigNotPresent && !Preferences.getString(RemoteConfigKeys.offlineLevelsConfig, "").equals(""))
                {
                    parseConfig(Preferences.getString(RemoteConfigKeys.offlineLevelsConfig, ""));
                }

            }
            else {
                // Parsing happens before caching, so a config that throws is never written to
                // Preferences.
                parseConfig(GameConfig.getRemoteStringOr(RemoteConfigKeys.offlineLevelsConfig, null));
                Preferences.putString(RemoteConfigKeys.offlineLevelsConfig, GameConfig.getRemoteStringOr(RemoteConfigKeys.offlineLevelsConfig, null));
            }
        }
        catch (Exception e)
        {
            // Any exception, including JSONException and NumberFormatException, stops parsing
            // here. Fields already set keep their new values.
            e.printStackTrace();
        }
    }

    public static void parseConfig(String paramsConfigs) throws JSONException
    {
        JSONObject config = new JSONObject(paramsConfigs);
        // A missing enabled key throws before any other field changes. parseBoolean enables only
        // for "true", ignoring case.
        enabled = Boolean.parseBoolean(config.getString("enabled"));
        if(GameUtils.isTestBuild()) enabled = false; // Disable in test builds

        // Counts are read as strings and parsed as integers, and keys that are absent keep their
        // current values.
        if(config.has("maxOfflineLevelCount"))maxOfflineLevels = Integer.parseInt(config.getString("maxOfflineLevelCount"));
        if(config.has("OfflineLevelCountIncrementPerOnlinePlayedLevel"))incrementPerOnlineLevel = Integer.parseInt(config.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        if(config.has("remove_ads_sku"))removeAdsSku = config.getString("remove_ads_sku");
        if(config.has("show_after_level"))showAfterLevel = Integer.parseInt(config.getString("show_after_level"));

        if(config.has("domainsToCheckForAdBlocker"))adBlockerDomains = config.getJSONArray("domainsToCheckForAdBlocker");
        if(config.has("adblockerDetectionDurationInSeconds"))
        {
            adBlockerTimer.setDurationSeconds(config.getInt("adblockerDetectionDurationInSeconds")/1000f);
            // Requires adBlockerTimer to exist, since it is reset here without a check.
            adBlockerTimer.restart();
        }

        // Takes effect only when enabled and adBlockerDomains have both been set.
        showMiddleAd();
    }

    public static void loadOfflineLevelCount()
    {
        // Reads back the string that addOfflineLevel and removeOfflineLevel store. A non-numeric
        // value throws NumberFormatException.
        offlineLevelCount = Integer.parseInt(Preferences.getString("numberOfOfflineLevelsInWallet","0"));
    }

    public static void showAdIfReady()
    {
        if(enabled)
        {
            // The domain check is retried only while enabled, when the timer fires and no ad is
            // showing.
            if(adBlockerTimer.advanceOne())
            {
                if (!adShowing)
                {
                    showMiddleAd();
                }
            }
        }
    }
}
