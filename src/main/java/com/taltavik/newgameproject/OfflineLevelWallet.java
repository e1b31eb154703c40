/*
 * Keeps static, config-driven state for a counter of offline levels and for an ad-blocker check.
 * loadRemoteConfig takes the remote config string, or a copy saved earlier, and hands it to
 * loadConfig. loadConfig sets the limits, starts adBlockerTimer and runs the first check.
 * addOfflineLevels and consumeOfflineLevel move walletCount between 0 and maxCount and save it to
 * Storage, and loadWalletCount reads it back. resetWallet creates adBlockerTimer, so it has to run
 * before loadConfig reads a detection duration and before retryAdBlockerCheck.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdBlockerStatusListener;
import com.taltavik.riextensions.admanager.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLevelWallet
{
    public static boolean enabled;
    public static int maxCount;
    public static int incrementPerLevel;
    public static int walletCount;

    public static String removeAdsSku = "";
    public static int showAfterLevel = 2;

    public static JSONArray adBlockerDomains;
    public static boolean adBlockerDetected;
    public static Timer adBlockerTimer;

    public static boolean isAdBlockerDetected()
    {
        return adBlockerDetected;
    }

    /**
     * Returns its argument, so the caller gets the value just stored.
     */
    public static boolean setAdBlockerDetected(boolean adBlockerDetected)
    {
        OfflineLevelWallet.adBlockerDetected = adBlockerDetected;
        return adBlockerDetected;
    }

    public static void checkAdBlocker()
    {
        if(!enabled)
        {
            return;
        }

        if(adBlockerDomains == null)
        {
            return;
        }

        // The flag is cleared before the check starts and is set only when the listener reports,
        // so until then isAdBlockerDetected returns false.
        adBlockerDetected = false;
        AdManager.detectAdBlocker(adBlockerDomains, new String[]{"middle"}, new AdBlockerStatusListener()
        {
            @Override
            public void onAdBlockerStatus(boolean statusOfAdBlocker)
            {
                OfflineLevelWallet.setAdBlockerDetected(statusOfAdBlocker);
                // Ads for the "middle" and "video1" placements are cached only when the listener
                // reports no blocker.
                if(!isAdBlockerDetected())
                {
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("video1");
                }
            }
        });

    }

    public static int getWalletCount() { return walletCount; }

    public static void resetWallet()
    {
        adBlockerDetected = false;
        enabled = false;
        adBlockerTimer = new Timer(999999.0f);
    }

    public static void addOfflineLevels()
    {
        if (!enabled)
        {
            return;
        }

        // Levels below showAfterLevel earn nothing, while consumeOfflineLevel also skips the level
        // equal to it: with showAfterLevel 2, level 2 adds to the wallet but does not spend from
        // it.
        if (LevelInfo.getCurrentLevel().getLevelNumber() < showAfterLevel)
        {
            return;
        }

        walletCount += incrementPerLevel;

        // Example: walletCount 4 with incrementPerLevel 3 becomes 7 and is capped at maxCount 5.
        if (walletCount >= maxCount)
            walletCount = maxCount;

        //saving in storage
        Storage.saveString("numberOfOfflineLevelsInWallet", "" + walletCount);


        System.out.println("offlineLevels: " + walletCount);
    }

    public static boolean isAdBlockerActive() {
        return adBlockerDetected;
    }

    public static void consumeOfflineLevel()
    {
        if (!enabled) {
            return;
        }

        if (LevelInfo.getCurrentLevel().getLevelNumber() <= showAfterLevel) {
            return;
        }

        walletCount--;

        // Spending from an empty wallet leaves the count at 0 rather than going negative, and the
        // 0 is still saved.
        if (walletCount <= 0)
            walletCount = 0;

        //saving in storage
        Storage.saveString("numberOfOfflineLevelsInWallet", "" + walletCount);
        System.out.println("offlineLevels: " + walletCount);
    }

    //Parses the wallet config and starts the ad blocker check
    public static void loadConfig(String remoteConfig) throws JSONException
    {
        JSONObject saveData = new JSONObject(remoteConfig);

        // Values arrive as JSON strings and are parsed here, so "enabled" must be present, and
        // anything other than "true" in any letter case turns the wallet off. Optional keys that
        // are absent keep their previous values.
        enabled = Boolean.parseBoolean(saveData.getString("enabled"));
        // Restricted platforms stay disabled whatever the config says.
        if(PlatformService.isRestricted())
            enabled = false;

        if(saveData.has("maxOfflineLevelCount"))
            maxCount = Integer.parseInt(saveData.getString("maxOfflineLevelCount"));

        if(saveData.has("OfflineLevelCountIncrementPerOnlinePlayedLevel"))
            incrementPerLevel = Integer.parseInt(saveData.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));

        if(saveData.has("remove_ads_sku"))
            removeAdsSku = saveData.getString("remove_ads_sku");

        if(saveData.has("show_after_level"))
            showAfterLevel = Integer.parseInt(saveData.getString("show_after_level"));

        if(saveData.has("domainsToCheckForAdBlocker"))
            adBlockerDomains = saveData.getJSONArray("domainsToCheckForAdBlocker");

        if(saveData.has("adblockerDetectionDurationInSeconds"))
        {
            int adBlockerCheckInterval = saveData.getInt("adblockerDetectionDurationInSeconds");
            // The configured number divided by 1000 becomes the timer duration, and the restarted
            // timer is the one retryAdBlockerCheck polls.
            adBlockerTimer.setDuration(adBlockerCheckInterval / 1000f);
            adBlockerTimer.start();
        }

        // The check runs after every field is set, and it returns at once if the wallet ended up
        // disabled or no domains were ever configured.
        checkAdBlocker();
    }

    public static void loadWalletCount()
    {
        // Reads the count that addOfflineLevels and consumeOfflineLevel save as text, and defaults
        // to 0 when nothing was saved yet.
        walletCount = Integer.parseInt(Storage.getString("numberOfOfflineLevelsInWallet", "0"));
    }

    public static void loadRemoteConfig(boolean loadFromSaveIfRemoteNotFound)
    {
        try
        {
            // A missing or empty remote string falls through to the saved copy, and only when the
            // caller asks for it.
            if(Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, null) != null && !Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, null).equalsIgnoreCase(""))
            {
                loadConfig(Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, null));

                //Saving the remote config
                Storage.saveString(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, null));
            }
            else if(loadFromSaveIfRemoteNotFound)
            {
                if(!Storage.getString(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, "").equals(""))
                {
                    //Saved the remote config previously
                    loadConfig(Storage.getString(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG, ""));
                }
            }
        }
        catch(Exception e)
        {
            // A failure such as a malformed number is printed and nothing more is done; fields
            // that loadConfig set before the failing key keep their new values.
            e.printStackTrace();
        }
    }

    public static void retryAdBlockerCheck()
    {
        if(!enabled)
        {
            return;
        }

        // The check repeats only when the timer's tickFrame returns true and no blocker has been
        // reported yet.
        if(adBlockerTimer.tickFrame())
        {
            if(!adBlockerDetected)
            {
                checkAdBlocker();
            }
        }
    }
}
