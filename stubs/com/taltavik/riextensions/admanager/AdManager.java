/*
 * Stand-in for the riextensions ad SDK (AdManager). No ad network is reached: no ad ever loads
 * or shows, every "is loaded/ready" question answers false, so the game's own no-ad path runs.
 * With the setting ads.fill (-Dads.fill=true, or a comma list of placements such as
 * -Dads.fill=middle) it answers as a network with a filled ad, still with no window and no network:
 * every placement (true) or the listed ones are ready, and an ad that is shown (showAd, or the
 * start ad at setPhase("start")) tells the listener it shows, then, AD_SECONDS later, that it closed.
 */
package com.taltavik.riextensions.admanager;

import java.util.Arrays;

import org.json.JSONArray;

public class AdManager {
    public static int adsShown;
    public static int adCount;
    private static boolean adsDisabled;
    private static AdManagerEvents listener;
    /** The setting ads.fill: true fills every placement, a comma list only the placements named. */
    public static String fill = System.getProperty("ads.fill", "");
    /** How long a filled ad shows before it closes. */
    public static final int AD_SECONDS = 5;
    private static volatile boolean showing;

    public static void cacheAd(String placement) {
    }

    public static void loadAd(String placement) {
        cacheAd(placement);
    }

    public static boolean isAdReady(String placement) {
        return filled(placement) && !adsDisabled;
    }

    private static boolean filled(String placement) {
        return fill.equals("true") || Arrays.asList(fill.split(",")).contains(placement);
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
        return showing;
    }

    /**
     * Nothing is loaded, so nothing is shown; the listener hears that the ad failed. A filled ad
     * shows: the listener hears onAdShown now and onReturnFromAd when it closes.
     */
    public static void showAd(String placement) {
        if (!isAdReady(placement)) {
            if (listener != null) listener.onAdDownloadFailed2(placement);
            return;
        }
        showing = true;
        adsShown++;
        if (listener != null) listener.onAdShown();
        Thread close = new Thread(() -> {
            try {
                Thread.sleep(AD_SECONDS * 1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            showing = false;
            if (listener != null) listener.onReturnFromAd();
        }, "ad " + placement);
        close.setDaemon(true);
        close.start();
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

    /** The start phase shows the start ad, when one is filled. */
    public static void setPhase(String phase) {
        if (phase.equals("start") && isAdReady("start")) showAd("start");
    }

    /** No request is made to the given domains, so no blocker is reported. */
    public static void detectAdBlocker(JSONArray domains, String[] placements, AdBlockerStatusListener statusListener) {
        statusListener.onAdBlockerStatus(false);
    }
}
