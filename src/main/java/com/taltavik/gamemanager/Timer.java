package com.taltavik.gamemanager;

import com.taltavik.newgameproject.shop.Time;

/**
 * Represents a game timer counted in frames, at 60 frames per second.
 */

public class Timer {


    /**
     * If true, the timer resets automatically when it ends.
     **/

    public boolean autoReset;


    /**
     * Current time of the timer in frames.
     **/

    public float remainingFrames;


    /**
     * Total duration of the timer in frames.
     **/

    public float totalFrames;


    /**
     * Original duration set during initialization (in seconds).
     **/

    public float durationSeconds;


    /**
     * If true, advancing the timer has no effect.
     **/

    public boolean frozen;


    /**
     * If true, the timer is currently running.
     **/

    public boolean running;


    /**
     * If true, timer is paused and will not update.
     **/

    public boolean paused;


    /**
     * If true, timer has finished execution.
     **/

    public boolean finished = false;


    /**
     * Constructor — initializes duration in seconds
     * and enables auto-reset.
     **/

    public Timer(float time) {
        durationSeconds = time;
        // The timer is not running until start is called, so advance does nothing before that.
        initDuration(time);
        setAutoReset(true);
    }

    /**
     * Convert frame count → seconds.
     **/

    public static float toSeconds(float frames) {
        return frames / 60.0F;
    }


    public void clearFinished() {
        if (!finished) return;
        finished = false;
    }


    /**
     * Starts timer without resetting timer value.
     **/

    public void start() {
        startWithReset(false);
    }

    /**
     * Starts timer and optionally sets the current time to the full duration.
     **/

    public void startWithReset(boolean reset) {
        running = true;
        // The count is cleared to 0 before the optional reset, so start() always begins from 0
        // whatever the count was.
        clearRemaining();
        // Truncates to whole frames: a duration of 2.5 frames starts at 2.
        if (reset) remainingFrames = (int) totalFrames;
    }


    /**
     * Stops the timer immediately.
     **/

    public void stop() {
        running = false;
        clearRemaining();
    }


    /**
     * Counts the timer down by the given number of frames.
     *
     * @return true if timer reaches zero this frame.
     **/

    public boolean tick(float dt) {
        // Counts down. Unlike advance, it ignores running and frozen; only paused stops it. Once
        // the count is at 0, every later tick with dt of 0 or more returns true again.
        if (paused) return false;

        remainingFrames -= dt;
        if (remainingFrames <= 0) {
            clearRemaining();
            return true;
        }
        return false;
    }


    /**
     * Returns current time in whole seconds.
     **/

    public int getWholeSeconds() {
        // Truncates: 119 frames give 1.
        return (int) (remainingFrames / 60.0F);
    }


    /**
     * Returns current time in seconds (float).
     **/

    public float getSeconds() {
        return remainingFrames / 60.0F;
    }


    /**
     * Returns total duration in frames.
     **/

    public float getDuration() {
        return totalFrames;
    }

    /**
     * Returns total duration in seconds.
     **/

    public float getDurationSeconds() {
        return totalFrames / 60.0F;
    }


    /**
     * Returns current time in frames.
     **/

    public int getFrames() {
        return (int) remainingFrames;
    }


    /**
     * Returns the total duration minus the current time, formatted.
     **/

    public String getFormattedTime() {
        // Example: a 300-frame duration with 130 frames remaining gives 5 - 2 = 3.
        long seconds = (int) (getDurationSeconds() - getWholeSeconds());
        return Time.formatMinutesSecondsPadded((int) seconds);
    }


    /**
     * Returns the total duration minus the current time, in seconds.
     **/

    public int getElapsedSeconds() {
        long seconds = (int) (getDurationSeconds() - getWholeSeconds());
        return (int) seconds;
    }


    /**
     * Sets total duration using seconds and clears the current time.
     **/

    public final void initDuration(float seconds) {
        // Also clears the current count, so changing the duration mid-run restarts the count.
        // durationSeconds keeps the constructor value.
        totalFrames = seconds * 60.0F;
        clearRemaining();
    }


    /**
     * Returns true if timer is running.
     **/

    public boolean isRunning() {
        return running;
    }


    /**
     * Returns true if timer is paused.
     **/

    public boolean isPaused() {
        return paused;
    }


    /**
     * Pauses the timer.
     **/

    public void pause() {
        paused = true;
    }

    /**
     * Converts seconds duration to frames.
     **/

    public void setDuration(float seconds) {
        initDuration(seconds);
    }


    /**
     * Resets current time to zero.
     **/

    public final void clearRemaining() {
        remainingFrames = 0;
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }


    /**
     * Resumes paused timer.
     **/

    public void resume() {
        paused = false;
    }


    /**
     * Freeze or unfreeze timer.
     **/

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }


    /**
     * Sets current time directly in seconds.
     **/

    public void setRemainingSeconds(float seconds) {
        // Truncates to whole frames: 1.01 s becomes 60.
        remainingFrames = (int) (seconds * 60.0F);
    }


    /**
     * Advances timer by exactly one frame.
     **/

    public boolean tickFrame() {
        return advance(1.0f);
    }

    // The names the cafe code calls the same steps by.
    public void activate() { start(); }
    public void deactivate() { stop(); }
    public boolean update() { return tickFrame(); }
    public boolean isEnabled() { return isRunning(); }


    /**
     * For callers that check once a frame: advances one frame and tells whether the duration has
     * run out.
     **/

    public boolean hasFinished() {
        return tickFrame();
    }

    /**
     * Advances timer by frame delta.
     **/

    public boolean advance(float frameDelta) {
        // Counts up toward totalFrames, the opposite direction to tick. Both share
        // remainingFrames.
        if (!running || paused || frozen) return false;

        remainingFrames += frameDelta;

        // The test is strictly greater: with 120 total frames, tickFrame from 0 first returns true
        // on the 121st call. Without autoReset the count stays above the total and every later
        // call returns true.
        if (remainingFrames > totalFrames) {
            if (autoReset) clearRemaining();
            return true;
        }

        return false;
    }

    /**
     * Wall-clock time of the last hasElapsed that returned true (0 before the first call).
     **/

    public long elapsedSinceMillis;


    /**
     * For threads that do not tick frames (the bundle preloader): true once durationSeconds of
     * wall-clock time have passed since the previous true, counted from the first call.
     **/

    public boolean hasElapsed() {
        long now = System.currentTimeMillis();
        if (elapsedSinceMillis == 0) elapsedSinceMillis = now;
        if (now - elapsedSinceMillis < durationSeconds * 1000) return false;
        elapsedSinceMillis = now;
        return true;
    }
}
