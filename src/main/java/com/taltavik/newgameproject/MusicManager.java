/*
 * Keeps one global music track and drives it either directly or through volume fades that end in a
 * deferred action. The request methods set fadeTarget, a state code, the fading flag and sometimes
 * the pending track fields. update must then be called every frame: it steps the volume, and once
 * the volume is near the target it runs processPendingAction, which disposes, pauses or switches
 * according to the state code. A switch fades the old track down, then queueTrack replaces it and
 * requestFadeOut raises the new one from silence. All state is static, so every caller shares the
 * same track.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Music;
import com.taltavik.platform.Storage;

public abstract class MusicManager
{
    /**
     * The only track handled here, null whenever nothing is loaded; requestFadeOut is the one
     * method that uses it without a null check.
     */
    public static Music track;

    public static float fadeTarget;
    public static boolean fading;
    public static String currentTrackName;
    public static float pendingVolume;
    public static String pendingTrackName;
    public static int pendingLoops;
    /**
     * Action code read by processPendingAction: 1000 dispose, 1002 pause, 1004 switch. 1001 and
     * 1003 mark fades with no follow-up, and -999 means nothing is pending.
     */
    public static int state;
    private static final float fadeStep = 1 / 100f; //fade steps not multiplied with deltatime
    public static MusicNode listener;
    public static float trackVolume;
    public static boolean paused;


    public static void playTrack(float volume, String path, int loops)
    {
        // Releasing first disposes and releases the previous track before its reference is
        // overwritten.
        releaseTrack();
        track = createTrack(volume, path, loops);
        resumeTrack();
    }

    public static void pauseTrack()
    {
        if(track !=null)
        {
            paused = true;
            track.pause();
        }

    }

    public static void resumeTrack()
    {
        if(track !=null)
        {
            paused = false;
            track.resume();
        }

    }
    public static void requestSwitchTrack(float volume, String path, int loops)
    {
        // A switch runs in two phases: this fade down to 0 first, then processPendingAction passes
        // the values saved below to queueTrack.
        fadeTarget = 0;

        state = 1004;
        fading = true;
        pendingVolume = volume;
        pendingTrackName = path;
        pendingLoops = loops;
    }
    public static void requestPause()
    {
        // Set at once rather than when the fade ends, so isPaused already reports true during the
        // fade-down.
        paused = true;
        fadeTarget = 0;

        state = 1002;
        fading = true;
    }

    public static void playForMode(int mode)
    {
        // Only mode 1 gets a new track, so for any other mode track ends up null and the later
        // resumeTrack does nothing.
        disposeTrack();
        releaseTrack();
        if(mode == 1) // Menu
        {
            track = createMenuTrack();
        }
    }
    public static void disposeTrack()
    {
        if(track !=null)
        {
            paused = false;
            track.dispose();
        }
    }
    public static void requestDispose()
    {
        fadeTarget = 0;
        state = 1000;
        fading = true;
    }

    public static void requestPlay(int trackType)
    {
        if(track !=null && track.getName().equals(currentTrackName) && trackType == 4)return; //this condition is used to make sure that the game music is started only once
        if(track != null && track.getName().equals("audio/music/menuMusic.ogg") && trackType == 1) return; //this condition is used to make sure the menu music is started only once

        playForMode(trackType);
        resumeTrack();
    }
    public static void releaseTrack()
    {
        // If dispose or release throws, the exception is swallowed before track is nulled, so the
        // old reference stays in place.
        if(track == null)return;
        try
        {
            track.dispose();
            track.release();
            track=null;
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)e.printStackTrace();
        }
    }
    public static void update()
    {
        if(fading && track != null)
        {
            // The step is a fixed 0.01 per call, not scaled by deltaTime. Assuming moveTowards
            // moves by that step, a fade from 0.6 to 0 reaches 0.1 after about 50 calls and counts
            // as finished there, without reaching the target exactly.
            track.setVolume(Utility.moveTowards(track.getVolume(), fadeTarget, getFadeStep()));
            if(Math.abs(track.getVolume() - fadeTarget) <= 0.1f)
            {
                // fading is cleared before the pending action runs, so the action can start a new
                // fade; the switch case does this through requestFadeOut.
                fading = false;
                processPendingAction();
            }
        }

    }

    // runs the action that was waiting for the fade to reach its target
    public static void processPendingAction()
    {
        switch (state)
        {
            case 1000:
                disposeTrack();
                break;

            case 1002:
                pauseTrack();
                break;

            case 1004:
                queueTrack(pendingVolume, pendingTrackName, pendingLoops);
                pendingVolume = -1;
                pendingTrackName = null;
                pendingLoops = -1;
                break;
        }
        // The state is cleared after every code, including codes that have no case here.
        state = -999;

    }
    public static Music createTrack(float volume, String path, int loops)
    {
        // Only this path records currentTrackName; createMenuTrack sets just the volume, so the
        // name keeps the last path given here.
        trackVolume = volume;
        currentTrackName = path;
        return new Music(volume, path, loops);
    }
    public static Music createMenuTrack()
    {
        trackVolume = 0.6f;
        return new Music(0.6f, "audio/music/menuMusic.ogg",-1);
    }


    public static void queueTrack(float volume, String path, int loops)
    {
        releaseTrack();
        track = createTrack(volume, path, loops);
        // The new track starts silent and rises toward its base volume. The line above always
        // assigns a track, which requestFadeOut needs.
        requestFadeOut();

    }

    public static void stop()
    {
        // Unlike reset, this releases the track and leaves fadeTarget at 1 and pendingVolume at 1.
        state = -999;
        releaseTrack();
        fadeTarget = 1;
        currentTrackName = null;
        fading = false;
        pendingVolume = 1;
        pendingTrackName = null;
        pendingLoops = -1;
    }
    public static void reset()
    {
        paused = false;
        state=0;
        fadeTarget = 0;
        fading = false;
        pendingVolume = 0;
        pendingTrackName = null;
        pendingLoops = 0;
        // Drops the reference without disposing or releasing the track.
        track = null;
        currentTrackName = null;
    }

    public static String getCurrentTrackName()
    {
        return track != null ? track.getName() : null;
    }

    public static float getFadeStep()
    {
        return fadeStep;
    }
    public static boolean isTrackPlaying()
    {
        return track!=null ?  track.isPlaying() : false;

    }
    public static boolean isPaused()
    {
        return paused;
    }
    public static void setListener(MusicNode node)
    {
        listener = node;
    }
    public static void stopTrack()
    {
        if(track != null)
        {
            paused = false;
            track.stop();
        }
    }
    public static void requestFadeIn()
    {
        if(track == null) return;
        track.setVolume(0);
        fadeTarget = track.getBaseVolume();

        state = 1001;
        fading = true;
        resumeTrack();
    }
    public static void requestFadeOut()
    {
        paused = false;
        // Requires a non-null track. The track starts at volume 0 and fades up to its base volume;
        // code 1003 has no follow-up action.
        track.setVolume(0);
        fadeTarget = track.getBaseVolume();

        state = 1003;
        track.resume();
        fading = true;
    }
    public static boolean isStorageMusicEnabled()
    {
        // Music counts as enabled unless the stored multiplier parses to exactly 0. The default
        // "1" applies when nothing is stored, and a non-numeric value throws
        // NumberFormatException.
        return Float.parseFloat(Storage.getString("storageMusicMultiplier", "1")) != 0;
    }
}
