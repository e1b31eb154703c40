/*
 * Covers the frame-counting timer. The tests check when it fires, auto-reset and its absence, that
 * nothing advances while the timer is not started, is paused or is frozen, and the countdown with
 * its seconds left. The expected values fit 60 frames a second: a 2-second timer fires on frame
 * 121.
 */
package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The frame timer that the game's waits, orders and countdowns run on. */
class TimerTest {

    @Test
    void advanceFiresAfterTheWholeDurationAndAutoResets() {
        Timer timer = new Timer(2);
        timer.start();
        // The first 120 frames, exactly 2 seconds, do not fire. The count must go past the
        // duration.
        for (int i = 0; i < 120; i++) assertFalse(timer.tickFrame(), "frame " + i);
        assertTrue(timer.tickFrame());
        // Firing with auto-reset on zeroes the count, so the next tick starts a new period.
        assertEquals(0, timer.getFrames());
        assertFalse(timer.tickFrame());
    }

    @Test
    void advanceWithoutAutoResetKeepsFiring() {
        Timer timer = new Timer(1);
        timer.setAutoReset(false);
        timer.start();
        // 61 frames is past the 60 of a 1-second timer. With auto-reset off the count stays at 61,
        // and every later advance fires again.
        assertTrue(timer.advance(61));
        assertTrue(timer.advance(1));
        assertEquals(62, timer.getFrames());
    }

    @Test
    void stoppedPausedOrFrozenTimersDoNotAdvance() {
        Timer timer = new Timer(1);
        assertFalse(timer.advance(100), "not started");
        timer.start();
        timer.pause();
        assertFalse(timer.advance(100));
        timer.resume();
        timer.setFrozen(true);
        assertFalse(timer.advance(100));
        timer.setFrozen(false);
        // After unfreezing, the same 100 frames do advance it.
        assertTrue(timer.advance(100));
    }

    @Test
    void tickCountsDownAndReportsSecondsLeft() {
        Timer timer = new Timer(5);
        // On a 5-second timer, 2 seconds remaining means 3 seconds, or 180 frames, have already
        // elapsed.
        timer.setRemainingSeconds(2);
        assertEquals(2, timer.getWholeSeconds());
        assertEquals(3, timer.getElapsedSeconds());
        // 180 + 119 = 299 frames, one short of 300. That leaves 0 whole seconds but does not fire
        // yet. The next frame reaches 300 and fires.
        assertFalse(timer.tick(119));
        assertEquals(0, timer.getWholeSeconds());
        assertTrue(timer.tick(1));
        assertEquals(0, timer.getFrames());
    }
}
