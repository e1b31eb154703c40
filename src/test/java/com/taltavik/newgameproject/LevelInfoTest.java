/*
 * Tests LevelInfo progress in a windowless app with ExtensionGDX initialized. Each test starts
 * from empty preferences and cache, then calls LevelInfo.reset and then initialize(1). A level
 * clear is played by selecting a zero-based index and calling
 * ScreenLevelClear.sendLevelClearAnalytics, which records progress in Storage. Storage values are
 * one-based level numbers: clearing index 0 stores "1" as latest cleared and "2" as last unlocked.
 * loadProgress reads those keys back into LevelInfo's static fields, and the tests check the
 * result against the level count.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.Storage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Level progress: what clearing a level unlocks, the stars kept, and what is saved for the next run. */
class LevelInfoTest {

    private static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
        // The client interface is set before initialize runs.
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    /** A fresh install: empty preferences, then the levels and progress loaded as at start. */
    @BeforeEach
    void freshInstall() {
        // Both the preferences and Storage's in-memory cache are cleared, so nothing an earlier
        // test saved can be read back.
        Storage.prefs.clear();
        Storage.cache.clear();
        // reset drops the levels and the progress held in statics before initialize loads them
        // again.
        LevelInfo.reset();
        LevelInfo.initialize(1);
    }

    /** Plays a level to its clear screen, which records the progress. */
    private static void clear(int index) {
        LevelInfo.selectLevel(index);
        ScreenLevelClear.sendLevelClearAnalytics();
    }

    @Test
    void clearingTheFirstLevelUnlocksTheSecondAndIsSaved() {
        assertEquals(1, LevelInfo.getMaxSelectableLevel());
        assertEquals(0, LevelInfo.getLatestLevelCleared());
        clear(0);
        assertEquals(2, LevelInfo.getMaxSelectableLevel());
        assertEquals("2", Storage.getString("lastLevelUnlocked_NEW", null));
        assertEquals("1", Storage.getString("latestLevelClearedStorage", null));

        // The fields are zeroed first, so the values checked after loadProgress must come from
        // storage.
        LevelInfo.lastUnlockedLevel = 0;
        LevelInfo.latestLevelCleared = 0;
        LevelInfo.loadProgress();
        assertEquals(2, LevelInfo.lastUnlockedLevel);
        assertEquals(1, LevelInfo.getLatestLevelCleared());
    }

    @Test
    void replayingAnEarlierLevelNeverTakesProgressBack() {
        clear(0);
        clear(1);
        clear(0);
        // Clearing 0, then 1, then 0 again leaves 3 selectable and 2 as latest cleared.
        // updateLatestCleared(1) returns false and leaves "2" stored.
        assertEquals(3, LevelInfo.getMaxSelectableLevel());
        assertEquals(2, LevelInfo.getLatestLevelCleared());
        assertFalse(LevelInfo.updateLatestCleared(1));
        assertEquals("2", Storage.getString("latestLevelClearedStorage", null));
    }

    @Test
    void clearingTheLastLevelTurnsOnRandomLevelsAndUnlocksNothingBeyondIt() {
        int count = LevelInfo.getLevelCount();
        // Every level is cleared once, in order.
        for (int i = 0; i < count; i++) clear(i);
        // The last clear unlocks no level past the count.
        assertEquals(count, LevelInfo.getMaxSelectableLevel());
        assertEquals("true", Storage.getString("enableRandomLevels", null));
        // A save from a build with more levels.
        Storage.saveString("lastLevelUnlocked_NEW", "" + (count + 5));
        // The stored unlock of count + 5 is held back to count on load.
        LevelInfo.loadProgress();
        assertEquals(count, LevelInfo.getMaxSelectableLevel());
    }

    @Test
    void starsKeepTheBestResultAndTheLatestOne() {
        LevelInfo.selectLevel(1);
        // Index 1 is level 2, so the keys end in 2. The best result, 3, stays after a worse play,
        // and the current-result key takes the latest, 2.
        LevelInfo.saveLevelStars(3);
        LevelInfo.saveLevelStars(2);
        assertEquals("3", Storage.getString("LevelStarInfo_Level2", null));
        assertEquals("2", Storage.getString("LevelStarInfo_LevelCurrent2", null));
        // getLevelStars takes a one-based number: level 2 has its best of 3, and level 1, never
        // played, has 0.
        LevelInfo.loadLevelStars(LevelInfo.getLevelCount());
        assertEquals(3, LevelInfo.getLevelStars(2));
        assertEquals(0, LevelInfo.getLevelStars(1));
    }

    @Test
    void eachLevelLoadsTheMapFileOfItsMission() {
        LevelInfo.selectLevel(0);
        String path = LevelInfo.getCurrentLevel().getArtPath();
        assertEquals("maps/episode1/area01/mission01/mission01.map", path);
        // The path must also point at a file in the internal assets.
        assertTrue(Gdx.files.internal(path).exists());
    }

    @Test
    void aRandomRangeWithNoUpperBoundReachesTheLastLevel() {
        // A maximum below the minimum means every level from 10 up.
        LevelInfo.setLevelRange(12, 3);
        Integer[] indices = LevelInfo.levelIndices;
        // The last entry of levelIndices is the zero-based index of the last level,
        // getLevelCount() - 1.
        assertEquals(LevelInfo.getLevelCount() - 1, (int) indices[indices.length - 1]);
    }

    @Test
    void bonusMissionsDealEachLevelOfTheRandomRangeOnceBeforeRepeating() {
        // initialize clamps the remote random-level range to the levels there are.
        java.util.Set<Integer> range = new java.util.HashSet<>(java.util.Arrays.asList(LevelInfo.levelIndices));
        java.util.Set<Integer> dealt = new java.util.HashSet<>();
        for (int i = 0; i < range.size(); i++) {
            LevelInfo.selectBonusLevel();
            Level level = LevelInfo.getCurrentLevel();
            // Set.add returns false for a level already dealt.
            assertTrue(dealt.add(level.getIndex()), "dealt twice: " + level.getIndex());
            // Bonus names use the one-based level number.
            assertEquals("Bonus Mission " + (level.getIndex() + 1), level.getLevelName());
        }
        assertEquals(range, dealt);
        int last = LevelInfo.getCurrentLevel().getIndex();
        LevelInfo.selectBonusLevel();
        // Once every level is dealt, the next deal refills the pool, and its first level must
        // differ from the one just dealt.
        assertNotEquals(last, LevelInfo.getCurrentLevel().getIndex(), "the refilled pool does not repeat the last level");
    }
}
