/*
 * Times loading phases by measuring the clock gap between successive logElapsed calls on the named
 * static trackers, adding each gap to that tracker's totalTime. Each tracker other than the gen
 * one also adds its gaps to genLoadTimer.assetLoadTime. The next gen log can then split its own
 * interval into asset time and the rest. reportLoadingEnd and resetTotals act only on the spine,
 * image, audio and misc trackers. In release builds every tracker is silent and only moves its
 * timestamp forward.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;

public class LoadingTimeTracker
{
    public static LoadingTimeTracker genLoadTimer = new LoadingTimeTracker("[GEN LOAD TIME]", false);
    public static LoadingTimeTracker splashLoadTimer = new LoadingTimeTracker("[SPLASH LOAD TIME]", false);
    public static LoadingTimeTracker spineLoadTimer = new LoadingTimeTracker("[SPINE LOAD TIME]", false);
    public static LoadingTimeTracker imageLoadTimer = new LoadingTimeTracker("[IMG LOAD TIME]", false);
    public static LoadingTimeTracker audioLoadTimer = new LoadingTimeTracker("[AUDIO LOAD TIME]", false);
    public static LoadingTimeTracker miscLoadTimer = new LoadingTimeTracker("[MISC LOAD TIME]", false);

    public static LoadingTimeTracker mapLoadTimer = new LoadingTimeTracker("[MAP LOAD TIME]", false);

    public String label;
    public long lastTimestamp;
    public boolean silent;
    public long assetLoadTime;
    public long totalTime;

    public static LoadingTimeTracker tempLoadTimer = new LoadingTimeTracker("[TEMP LOAD TIME]", false);


    public LoadingTimeTracker(String label, boolean silent)
    {
        this.label = label;
        lastTimestamp = PlatformService.getCurrentTime();
        this.silent = silent;
        totalTime = 0;

        // Release builds override the silent argument, so no tracker logs or adds to its totals.
        if (Game.isReleaseBuild)
            this.silent = true;
    }

    public static void reportLoadingEnd()
    {
        Debug.noopLog("onLoadingEnd");
        spineLoadTimer.printTotal();
        imageLoadTimer.printTotal();
        audioLoadTimer.printTotal();
        miscLoadTimer.printTotal();
    }

    public void logElapsed(String additionalInfo)
    {
        long now = PlatformService.getCurrentTime();
        // The interval runs from the previous logElapsed, resetTimestamp or construction,
        // whichever came last.
        long ellapsedTime = (now - lastTimestamp);
        if (!silent)
        {
            totalTime += ellapsedTime;
            // Of the labels declared here, only genLoadTimer's contains "GEN ". Example: a gen
            // interval of 500 during which the image tracker logged 300 prints "assets: 300 extra
            // 200", then clears the 300 for the next interval.
            if (label.contains("GEN "))
            {
                //gen timer, print out with details
                Debug.noopLog(label + ": " + ellapsedTime + ": " + additionalInfo + " assets: " + assetLoadTime + " extra " + (ellapsedTime - assetLoadTime));
                assetLoadTime = 0;
            }
            else
            {
                genLoadTimer.assetLoadTime += ellapsedTime;
                Debug.noopLog("--" + label + ": " + ellapsedTime + ": " + additionalInfo);
            }
        }

        // The clock is read again instead of reusing now, so time spent logging falls outside the
        // next interval; this runs even when silent.
        lastTimestamp = PlatformService.getCurrentTime();
    }

    public void printTotal()
    {
        if (!silent)
        {
            Debug.noopLog(label + " totalTime " + totalTime);
        }
    }

    public static void resetTotals()
    {
        spineLoadTimer.totalTime = 0;
        imageLoadTimer.totalTime = 0;
        audioLoadTimer.totalTime = 0;
        miscLoadTimer.totalTime = 0;
    }

    public void resetTimestamp()
    {
        lastTimestamp = PlatformService.getCurrentTime();
    }
}
