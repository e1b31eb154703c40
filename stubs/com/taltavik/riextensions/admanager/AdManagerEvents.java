/*
 * Stand-in for the riextensions ad SDK's event interface (implemented by Game).
 */
package com.taltavik.riextensions.admanager;

public interface AdManagerEvents {
    void onAdCleared();

    void onReturnFromAd();

    void onAdDownloadEvent2(String adId);

    void onVideoSkipped();

    void onAdReadyForListener();

    void onAdShown();

    void onAdDownloadFailed2(String adId);
}
