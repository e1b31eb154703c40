/*
 * Stand-in for the riextensions ad SDK (AdManager). No ad network is reached: no ad ever loads
 * or shows, every "is loaded/ready" question answers false, so the game's own no-ad path runs.
 */
package com.taltavik.riextensions.admanager;

import org.json.JSONArray;

public class AdManager {
    public static int adsShown;
    public static int adCount;
    private static boolean adsDisabled;
    private static AdManagerEvents listener;

    public static void cacheAd(String placement) {
    }

    public static void loadAd(String placement) {
        cacheAd(placement);
    }

    public static boolean isAdReady(String placement) {
        return false;
    }

    public static boolean isAdAvailable(String placement) {
        return isAdReady(placement);
    }

    public static boolean isAdDownloaded(String placement) {
        return isAdReady(placement);
    }

    public static boolean isAdLoaded(String placement) {
        return isAdReady(placement);
    }

    public static boolean isAdLoading(String placement) {
        return false;
    }

    public static boolean isAdShowing() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown; the listener hears that the ad failed. */
    public static void showAd(String placement) {
        if (listener != null) listener.onAdDownloadFailed2(placement);
    }

    public static void enableAds() {
        adsDisabled = false;
    }

    public static void disableAds() {
        adsDisabled = true;
    }

    public static boolean isAdsDisabled() {
        return adsDisabled;
    }

    public static void setAdsRemoved(boolean removed) {
        adsDisabled = removed;
    }

    public static void setAdEventsListener(AdManagerEvents events) {
        listener = events;
    }

    public static void setAdTimer(int seconds) {
    }

    public static void setPhase(String phase) {
    }

    /** No request is made to the given domains, so no blocker is reported. */
    public static void detectAdBlocker(JSONArray domains, String[] placements, AdBlockerStatusListener statusListener) {
        statusListener.onAdBlockerStatus(false);
    }
}
