/*
 * Frame-based timer: seconds are multiplied by 60 on input and divided by 60 on output, so
 * remaining and duration count frames at 60 per second. tick counts remaining down and reports
 * reaching zero, while advance counts it up from zero and reports passing duration. paused blocks
 * both directions; running and locked gate only advance. A new timer has autoReset on and
 * remaining at 0.
 */
package com.taltavik.gamemanager;

import app.shop.TimeFormat;

public class CountdownTimer
{
    public float remaining;
    public float duration;
    public float initialSeconds;
    public boolean running;
    public boolean paused;
    public boolean active = false;
    public boolean locked;
    public boolean autoReset;


    public CountdownTimer(float seconds)
    {
        initialSeconds = seconds;
        setDuration(seconds);
        setAutoReset(true);
    }

    public static float toSeconds(float a)
    {
        return a/60;
    }

    public void clearActiveFlag()
    {
        if(!active)   return;

        active = false;
    }

    public void restart() { start(false);}
    public void start(boolean resetOnStart)
    {
        running = true;
        resetRemaining();

        if (resetOnStart)
        {
            // start always clears remaining first. With resetOnStart it is then filled with
            // duration truncated to whole frames, so 90.5 becomes 90.
            remaining = (int) duration;
        }
    }

    public void stop()
    {
        running = false;
        resetRemaining();
    }

    public boolean tick(float deltaFrames)
    {
        if (paused)
            return false;

        remaining -= deltaFrames;
        // Any overshoot is dropped: remaining goes back to exactly 0.
        if (remaining <= 0)
        {
            resetRemaining();
            return true;
        }
        return false;
    }

    public int getRemainingSeconds()
    {
        return (int) toSeconds(remaining);
    }

    public float getRemainingTime()
    {
        return (float) (remaining/60);
    }

    public float getDuration()
    {
        return duration;
    }

    public float getDurationSeconds()
    {
        return toSeconds(duration);
    }
    public int getRemainingFrames()
    {
        return (int) remaining;
    }


    public String getTimeText()
    {
        // With a duration of 120 frames and 90 remaining, getRemainingSeconds truncates 1.5 to 1,
        // so 2.0 - 1 gives 1 second.
        int secondsRemaining = (int) (getDurationSeconds() - getRemainingSeconds());
        return TimeFormat.formatMinutesSeconds(secondsRemaining);
    }

    public int getElapsedSeconds()  {          return (int) (getDurationSeconds() - getRemainingSeconds()); }

    public final void setDuration(float durationSeconds)
    {
        // 2.5 seconds becomes 150 frames; remaining is reset, so any count in progress starts
        // over.
        duration = (durationSeconds * 60);
        resetRemaining();
    }

    public boolean isRunning()
    {
        return running;
    }

    public void pause() { paused = true; }
    public void setDurationSeconds(float durationSeconds)
    {
        setDuration(durationSeconds);
    }

    public final void resetRemaining() { remaining  = 0; }
    public void setAutoReset(boolean also) { autoReset = also; }
    public void resume()
    {
        paused = false;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setRemainingSeconds(float loadTime)
    {
        // Truncates to whole frames: 1.26 seconds gives 75.6, stored as 75.
        remaining =  (int) (loadTime * 60);
    }

    public boolean advanceOne()
    {
        return advance(1);
    }

    public boolean advance(float deltaFrames)
    {
        if (!running || paused || locked) return false;

        remaining += deltaFrames;

        // The test is strictly greater: CountdownTimer(2) has a duration of 120 and returns true
        // on the 121st advanceOne after start. Without autoReset, remaining keeps growing and
        // every later call also returns true.
        if (remaining > duration)
        {
            if (autoReset)
                resetRemaining();
            return true;
        }
        return false;
    }
}
