/*
 * Loads the shared objectives config for a chosen level through Objectives.load and builds a
 * CustomerSpawner. Each test sets the spawner's wave fields directly, then checks spawn delays,
 * whether waves remain, the special-wave flag, and how customers split into batches and seat
 * pools.
 */
package com.taltavik.newgameproject.cafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.platform.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The customer spawner's wave bookkeeping, driven by the level objective. */
class CustomerSpawnerTest {

    @BeforeAll
    static void startGdx() {
        Objectives.startGdx();
    }

    @Test
    void eachWaveWaitsItsObjectiveDelayAndTheLastDelayRepeats() {
        // Level 15 ends in 5, so earnCoins applies with delays "3|5|8": wave 1 gives 3 and wave 2
        // gives 5. Wave 5 lies past the three entries and gives the last value, 8.
        Objectives.load(15);
        CustomerSpawner spawner = new CustomerSpawner(true);
        assertEquals(3f, spawner.getSpawnDelay(1));
        assertEquals(5f, spawner.getSpawnDelay(2));
        assertEquals(8f, spawner.getSpawnDelay(5));
        spawner.specialWave = true;
        assertEquals(4f, spawner.getSpawnDelay(1), "a special wave uses the level attribute");

        // Level 150 lies in the disabled 101-200 range, so no objective supplies the delays.
        Objectives.load(150);
        spawner.specialWave = false;
        assertEquals(-1f, spawner.getSpawnDelay(2), "no objective: the random default");
    }

    @Test
    void withAMiddleWaveTheThirdWaveCountsAsTheSecond() {
        Objectives.load(15);
        CustomerSpawner spawner = new CustomerSpawner(true);
        // With three waves and wave 2 current at level 15, which is inside showMiddleWave's 1-20
        // range, the test expects no more waves.
        spawner.waveCount = 3;
        spawner.currentWave = 2;
        assertFalse(spawner.hasMoreWaves());
        spawner.specialWave = true;
        assertTrue(spawner.hasMoreWaves(), "special waves have no middle wave");

        Objectives.load(25);
        spawner.specialWave = false;
        assertTrue(spawner.hasMoreWaves(), "no middle wave above level 20");
        spawner.currentWave = 3;
        assertFalse(spawner.hasMoreWaves());
    }

    @Test
    void aSpecialWaveLevelMarksItsMiniBossWave() {
        Objectives.load(35);
        CustomerSpawner spawner = new CustomerSpawner(true);
        assertTrue(spawner.isSpecialWave(2), "level 35 is the second special level: set2, wave 2 miniBoss");
        assertFalse(spawner.isSpecialWave(1));
    }

    @Test
    void customersSplitIntoFullBatchesAndARemainderButNeverBeyondTheSeats() {
        CustomerSpawner spawner = new CustomerSpawner(true);
        // 14 customers in batches of 6 give 6, 6 and the remainder 2, and zero customers give no
        // batches.
        ArrayList batches = spawner.splitIntoBatches(6, 14);
        assertEquals(3, batches.size());
        assertEquals(6, batches.get(0));
        assertEquals(6, batches.get(1));
        assertEquals(2, batches.get(2));
        assertEquals(0, spawner.splitIntoBatches(6, 0).size());

        // 5 customers over pools of 2, 2 and 2 fill 2, 2 and 1. 7 customers exceed the six seats,
        // and that call is expected to throw.
        ArrayList groups = spawner.splitByPool(5, new Integer[]{2, 2, 2});
        assertEquals(3, groups.size());
        assertEquals(2, groups.get(0));
        assertEquals(1, groups.get(2), "the remainder sits last");
        assertThrows(RuntimeException.class, () -> spawner.splitByPool(7, new Integer[]{2, 2, 2}));
    }
}
