/*
 * Checks that reportWaveComplete takes the served count from ScoreManager's static hit counter as
 * the baseline for the next wave.
 */
package com.taltavik.newgameproject.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.newgameproject.ScoreManager;

import org.junit.jupiter.api.Test;

/** The wave-complete report counts the customers served since the last report. */
class CustomerWavesTest {

    @Test
    void aWaveReportTakesTheCustomersServedAsItsBaseline() {
        // Both static counters are zeroed first, so five increments give a served count of exactly
        // 5.
        ScoreManager.hitCount = 0;
        ScoreManager.retryCount = 0;
        CustomerWaves waves = new CustomerWaves();
        for (int i = 0; i < 5; i++) ScoreManager.incrementHitCount();
        waves.reportWaveComplete(1);
        assertEquals(5, waves.servedAtWaveStart);
    }
}
