/*
 * Measures and logs load durations for each category. Each static timer measures the time between
 * markStep calls and adds it to its own total. Steps from any timer whose name lacks "GEN " are
 * also added to genLoadTimer's assetsLoadTime, so a GEN step can report how much of its time went
 * to asset timers and how much was extra. finishLoadTimers prints four category totals, and
 * resetTotals clears those same four.
 */
package com.taltavik.newgameproject;

import debug.DebugLog;
import utils.GameUtils;

public class LoadTimer {
    /**
     * These timers are created when the class loads, so showStartupLogs must already be set by
     * then to disable them.
     */
    public static LoadTimer genLoadTimer = new LoadTimer("[GEN LOAD TIME]", false);
    public static LoadTimer splashLoadTimer = new LoadTimer("[SPLASH LOAD TIME]", false);
    public static LoadTimer spineLoadTimer = new LoadTimer("[SPINE LOAD TIME]", false);
    public static LoadTimer imgLoadTimer = new LoadTimer("[IMG LOAD TIME]", false);
    public static LoadTimer audioLoadTimer = new LoadTimer("[AUDIO LOAD TIME]", false);
    public static LoadTimer miscLoadTimer = new LoadTimer("[MISC LOAD TIME]", false);
    public static LoadTimer mapLoadTimer = new LoadTimer("[MAP LOAD TIME]", false);
    public static LoadTimer tempLoadTimer = new LoadTimer("[TEMP LOAD TIME]", false);
    public long lastMarkTime;
    public long totalTime;
    public String timerName;
    public long assetsLoadTime;
    public boolean isDisabled;

    public LoadTimer(String name, boolean disabled) {
        timerName = name;
        lastMarkTime = GameUtils.getTime();
        isDisabled = disabled;
        totalTime = 0;
        if (GameConfig.showStartupLogs)
            isDisabled = true;
    }

    public static void finishLoadTimers() {
        DebugLog.log("onLoadingEnd");
        spineLoadTimer.logTotal();
        imgLoadTimer.logTotal();
        audioLoadTimer.logTotal();
        miscLoadTimer.logTotal();
    }

    public static void resetTotals() {
        spineLoadTimer.totalTime = 0;
        imgLoadTimer.totalTime = 0;
        audioLoadTimer.totalTime = 0;
        miscLoadTimer.totalTime = 0;
    }

    /**
     * Example: misc steps of 40 and 25 add 65 to genLoadTimer's assetsLoadTime, and a following
     * GEN step of 100 logs "assets: 65 extra 35" and clears the 65. The mark moves on even when
     * the timer is disabled, so a step never includes earlier time.
     */
    public void markStep(String label) {
        long stepTime = GameUtils.getTime() - lastMarkTime;
        if (!isDisabled) {
            totalTime += stepTime;
            if (timerName.contains("GEN ")) {
                DebugLog.log(timerName + ": " + stepTime + ": " + label + " assets: " + assetsLoadTime + " extra " + (stepTime - assetsLoadTime));
                assetsLoadTime = 0;
            } else {
                genLoadTimer.assetsLoadTime += stepTime;
                DebugLog.log("--" + timerName + ": " + stepTime + ": " + label);
            }
        }
        lastMarkTime = GameUtils.getTime();
    }

    public void logTotal() {
        if (!isDisabled) {
            DebugLog.log(timerName + " totalTime " + totalTime);
        }
    }

    /**
     * Moves the mark without logging, so time spent before this call is left out of the next step
     * and of the total.
     */
    public void restart() {
        lastMarkTime = GameUtils.getTime();
    }


}
