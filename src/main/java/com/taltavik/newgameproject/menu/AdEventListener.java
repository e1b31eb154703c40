package com.taltavik.newgameproject.menu;

/**
 * Told how a rewarded ad asked for through Game.showRewardedAd went. Game calls onRewardGranted,
 * onNoInternet and onAdUnavailable; a listener overrides only the steps it cares about.
 */
public interface AdEventListener {

    /** The ad ran to its end: the listener hands out its reward. */
    default void onRewardGranted() {
        onRewardEarned();
    }

    default void onRewardEarned() {
    }

    /** No connection: the ad failed before it was asked for. */
    default void onNoInternet() {
        onAdFailed();
    }

    /** Neither rewarded slot had an ad ready. */
    default void onAdUnavailable() {
        onAdFailed();
    }

    default void onAdFailed() {
    }

    default void onAdShown() {
    }

    default void onAdClosed() {
    }

    default void onAdLoaded() {
    }
}
