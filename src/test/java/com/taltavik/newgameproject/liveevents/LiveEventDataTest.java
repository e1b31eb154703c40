/*
 * Checks how LiveEventData reads a single event's JSON: durations, per-stage objectives, fees,
 * opponents and rewards, and the checkpoints whose last goal becomes the stage objective. Each
 * test parses an inline config with libGDX's JsonReader through parse, which builds the data from
 * the event node and then reads the stages for the given type name. The tests share no state.
 */
package com.taltavik.newgameproject.liveevents;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;

import org.junit.jupiter.api.Test;

/** Parsing of one live event's config into stages, goals, fees, rewards and checkpoints. */
class LiveEventDataTest {

    /**
     * The root's first child is the event node keyed by its id, e.g. "race1", which becomes
     * eventID. The constructor and then parseEventDetails each read that same node, the second one
     * with the type name.
     */
    static LiveEventData parse(String type, String json) {
        JsonValue event = new JsonReader().parse(json).child;
        LiveEventData data = new LiveEventData(event);
        data.parseEventDetails(type, event);
        return data;
    }

    @Test
    void raceStagesAreReadUntilTheFirstMissingNumber() {
        // There is no stage3, so stage4 is never read and only two objectives exist.
        LiveEventData data = parse("RaceEvent", """
                {"race1": {"duration": "2d", "coolDownTime": "1h",
                  "stage1": {"objective": "serveCustomers-20", "entryFee": "coins-100", "rank1Rewards": "coins-300,assistant-1",
                             "rank2Rewards": "coins-200", "rank3Rewards": "coins-100"},
                  "stage2": {"objective": "earnCoins-500", "entryFee": "---", "opponents": 4, "stageDuration": "30m",
                             "rank1Rewards": "a-1", "rank2Rewards": "b-1", "rank3Rewards": "c-1"},
                  "stage4": {"objective": "earnCoins-900", "entryFee": "---", "rank1Rewards": "a-1", "rank2Rewards": "b-1", "rank3Rewards": "c-1"}}}
                """);

        assertEquals("race1", data.eventID);
        // "2d" is 2 × 24 × 3600 s, that is 172,800,000 ms.
        assertEquals(2L * 24 * 3600 * 1000, data.duration);
        assertEquals(3600 * 1000L, data.coolDownTime);
        assertEquals(2, data.objectives.size());
        assertArrayEquals(new String[]{"serveCustomers", "20"}, data.objectives.get(1));
        assertArrayEquals(new String[]{"coins", "100"}, data.entryFees.get(1));
        // A fee of "---" leaves no entry for the stage at all, rather than an empty one.
        assertFalse(data.entryFees.containsKey(2), "'---' is no fee");
        // Stage 1 names no opponents and gets 3; it names no stageDuration and gets two hours,
        // 7,200,000 ms.
        assertEquals(3, data.opponentCounts.get(1));
        assertEquals(4, data.opponentCounts.get(2));
        assertEquals(2 * 3600 * 1000L, data.stageDurations.get(1));
        assertEquals(30 * 60 * 1000L, data.stageDurations.get(2));
        // A reward string is split on commas, each item keeping its "name-amount" form.
        assertArrayEquals(new String[]{"coins-300", "assistant-1"}, data.rank1Rewards.get(1));
        // Stage 1 still has a pathAttachments key, with a null value.
        assertTrue(data.pathAttachments.containsKey(1));
        assertNull(data.pathAttachments.get(1));
    }

    @Test
    void aDurationMayLeaveOutAUnitBetweenTwoOthers() {
        LiveEventData data = parse("RaceEvent", """
                {"race1": {"duration": "1d 30m", "coolDownTime": "2h15s",
                  "stage1": {"objective": "serveCustomers-20", "entryFee": "---", "rank1Rewards": "a-1", "rank2Rewards": "b-1", "rank3Rewards": "c-1"}}}
                """);
        // "1d 30m" gives 86,400 + 1,800 = 88,200 s, and "2h15s" gives 7,200 + 15 = 7,215 s: units
        // may be skipped and the space between them is optional.
        assertEquals((24 * 3600 + 30 * 60) * 1000L, data.duration);
        assertEquals((2 * 3600 + 15) * 1000L, data.coolDownTime);
    }

    @Test
    void checkpointStagesTakeTheirGoalFromTheLastCheckpoint() {
        LiveEventData task = parse("TaskEvent", """
                {"task1": {"duration": "1d", "stage1": {"objective": "clearLevel", "entryFee": "---", "drawOrder": "checkPoint2,checkPoint1",
                  "checkPoint1": {"goal": 5, "reward": "coins-50,assistant-1", "chestAnim": "c1", "rewardScreenAnim": "r1"},
                  "checkPoint2": {"goal": 12, "reward": "---"}}}}
                """);
        // The goal 12 comes from checkPoint2, the last checkpoint, and not from the objective
        // string.
        assertArrayEquals(new String[]{"clearLevel", "12"}, task.objectives.get(1));
        ArrayList<LiveEventCheckPoint> taskPoints = task.checkPoints.get(1);
        assertEquals(2, taskPoints.size());
        // checkPoint1 is second in drawOrder, so its orderIndex is 1 and checkPoint2's is 0.
        assertEquals(1, taskPoints.get(0).orderIndex, "position in drawOrder");
        assertArrayEquals(new String[]{"coins-50", "assistant-1"}, taskPoints.get(0).rewards);
        assertEquals("c1", taskPoints.get(0).chestAnim);
        assertEquals(0, taskPoints.get(1).orderIndex);
        // "---" gives an empty rewards array, not null.
        assertEquals(0, taskPoints.get(1).rewards.length, "'---' is no reward");

        LiveEventData puzzle = parse("PuzzleEvent", """
                {"puzzle1": {"duration": "1d", "stage1": {"objective": "serveDishes", "entryFee": "coins-10",
                  "rank1Rewards": "a-1", "rank2Rewards": "b-1", "rank3Rewards": "c-1",
                  "checkPoint1": {"goal": 3, "puzzlePieceID": 2}, "checkPoint2": {"goal": 8}}}}
                """);
        assertArrayEquals(new String[]{"serveDishes", "8"}, puzzle.objectives.get(1));
        ArrayList<LiveEventCheckPoint> pieces = puzzle.checkPoints.get(1);
        // A checkpoint without puzzlePieceID gets -1.
        assertEquals(2, pieces.get(0).puzzlePieceId);
        assertEquals(-1, pieces.get(1).puzzlePieceId);
        // With no drawOrder, checkPoint2 takes orderIndex 2.
        assertEquals(2, pieces.get(1).orderIndex);
        // Puzzle stages also default to 3 opponents.
        assertEquals(3, puzzle.opponentCounts.get(1));
    }
}
