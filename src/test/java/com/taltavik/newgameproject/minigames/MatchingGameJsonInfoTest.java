/*
 * Checks that MatchingGameJsonInfo.loadAll builds one settings entry per level-range key under
 * "matchingGame" in the remote "minigamesInfo" value, and that findForLevel returns the entry
 * whose range holds the level or else the first entry.
 */
package com.taltavik.newgameproject.minigames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.jupiter.api.Test;

/** The card-match settings per level range, read from the remote "minigamesInfo" value. */
class MatchingGameJsonInfoTest {

    @Test
    void settingsAreReadPerLevelRangeAndTheFirstRangeIsTheFallback() {
        Game.remoteConfigValues = new DictionaryKeyValue();
        Game.remoteConfigValues.put("minigamesInfo", """
                {"matchingGame": {
                  "levels 1-10": {"gridSize": "4x3", "time": "1m30s", "moves": 12, "noOfUniqueItems": 6,
                                  "countMoveOnIncorrectMatch": true, "cardScale": 0.8, "cardGap": 150},
                  "levels 11-20": {}}}
                """);
        MatchingGameJsonInfo.loadAll();
        // The empty second range still counts as an entry.
        assertEquals(2, MatchingGameJsonInfo.infos.size());

        MatchingGameJsonInfo first = MatchingGameJsonInfo.findForLevel(10);
        // "4x3" splits into 4 columns and 3 rows, and "1m30s" gives 90 seconds.
        assertEquals(4, first.columns);
        assertEquals(3, first.rows);
        assertEquals(90, first.timeSeconds);
        assertEquals(12, first.moves);
        assertEquals(6, first.uniqueItemCount);
        assertTrue(first.countMoveOnMismatch);
        assertEquals(0.8f, first.cardScale);
        assertEquals(150, first.cardGap);

        // An empty range object takes the defaults: a 2x2 grid, 120 s, 10 moves, 3 unique items
        // and no move charged on a mismatch.
        MatchingGameJsonInfo defaults = MatchingGameJsonInfo.findForLevel(11);
        assertEquals(2, defaults.columns);
        assertEquals(2, defaults.rows);
        assertEquals(120, defaults.timeSeconds);
        assertEquals(10, defaults.moves);
        assertEquals(3, defaults.uniqueItemCount);
        assertFalse(defaults.countMoveOnMismatch);

        // Level 50 fits no range and gets the very same first entry object, not an equal copy.
        assertSame(first, MatchingGameJsonInfo.findForLevel(50));
    }
}
