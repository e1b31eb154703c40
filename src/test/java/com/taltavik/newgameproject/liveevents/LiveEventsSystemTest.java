/*
 * Tests of LiveEventsSystem, whose static methods read the "liveEvents" remote config, pick which
 * events run from a linear or looping ladder, record completion and cooldown, queue participation
 * rewards and cleanups, and select AI opponents. Each test starts from cleared storage with CONFIG
 * as the remote value and no forced event. It then calls reloadEvents with a player level and
 * inspects activeEvents, eventDataById and the strings the system keeps in Storage. Ladder places,
 * activated events, pending rewards and cleanups are asserted as ids or numbers under named
 * preference keys, so those key names and formats are part of what these tests fix.
 */
package com.taltavik.newgameproject.liveevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The live-event ladder: which event runs, completion, cooldown, participation rewards, AI groups. */
class LiveEventsSystemTest {

    /**
     * Two races whose ids share a prefix, race1 and race10, which the whole-id test relies on. The
     * linear ladder runs them one per step, while looping step 1 groups both. levelToStartFrom 5
     * means level 3 starts nothing and level 6 starts the ladder. Each race has a one-hour
     * cooldown and a 50-coin participation reward. The AI section has two difficulty levels with
     * one group each.
     */
    static final String CONFIG = """
            {"AI": {"profiles": {"Difficulty Level 1": {"easy": ["4h|stop50%", "5h"]},
                                 "Difficulty Level 2": {"hard": ["1h", "2h|stop90%"]}},
                    "baselineValues": {"earnCoins": 100, "serveCustomers": 60, "clearLevel": 5, "serveDishes": 30},
                    "levelRangeDifficultyValues": {"level 1-10": {"stage1Difficulty": "Level 1", "stage2Difficulty": "Group 2"}}},
             "misc": {"levelToStartFrom": 5, "linearEventsOrder": {"1": "race1", "2": "race10"},
                      "loopingEventsOrder": {"1": "race1,race10", "2": "race10"}, "userNames": ["ann", "bob"]},
             "raceEvents": {
               "race1": {"duration": "2d", "coolDownTime": "1h", "participationReward": "coins-50",
                 "stage1": {"objective": "serveCustomers-20", "entryFee": "---", "rank1Rewards": "coins-300", "rank2Rewards": "coins-200", "rank3Rewards": "coins-100"}},
               "race10": {"duration": "2d", "coolDownTime": "1h", "participationReward": "coins-50",
                 "stage1": {"objective": "earnCoins-500", "entryFee": "---", "rank1Rewards": "coins-300", "rank2Rewards": "coins-200", "rank3Rewards": "coins-100"}}}}
            """;

    static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    @BeforeEach
    void freshInstall() {
        Storage.prefs.clear();
        Storage.cache.clear();
        // The remote value is put back before each test because one test overwrites it, and
        // forcedEventId is set back to null so no value from an earlier test remains.
        Game.remoteConfigValues = new DictionaryKeyValue();
        Game.remoteConfigValues.put("liveEvents", CONFIG);
        LiveEventsSystem.forcedEventId = null;
    }

    @Test
    void linearLadderActivatesFromTheStartLevelAndMovesOnWhenAnEventCompletes() {
        LiveEventsSystem.reloadEvents(3);
        // Level 3 is below levelToStartFrom 5, so no event starts.
        assertEquals(0, LiveEventsSystem.activeEvents.size(), "below levelToStartFrom");

        LiveEventsSystem.reloadEvents(6);
        LiveEvent first = LiveEventsSystem.activeEvents.get(0);
        // At level 6 the linear ladder's first step starts race1 at stage 1 and stores its id
        // under activatedEvents.
        assertEquals("race1", first.data.eventID);
        assertEquals("race1", Storage.getString("activatedEvents", "---"));
        assertEquals(1, first.getStage());

        LiveEventsSystem.completeEvent(first);
        // Completing sets state 2, moves the linear place to 2 and queues race1 for cleanup; this
        // ladder begins no cooldown.
        assertEquals(2, first.getEventState());
        assertTrue(LiveEventsSystem.isCompleted(first));
        assertEquals("2", Storage.getString("placeInLiveEventLinearLadder", "1"));
        assertEquals("race1", Storage.getString("cleanUpPendingLiveEventsQueue", "---"));
        assertFalse(LiveEventsSystem.isInCoolDown(), "only the looping ladder starts a cooldown");

        LiveEventsSystem.reloadEvents(6);
        // The next reload swaps race1 for race10 from step 2.
        assertEquals(1, LiveEventsSystem.activeEvents.size());
        assertEquals("race10", LiveEventsSystem.activeEvents.get(0).data.eventID);
    }

    @Test
    void loopingLadderAdvancesOnceItsWholeGroupIsDoneThenCoolsDown() {
        // A saved looping place of 1 puts this test on the looping ladder, whose step 1 groups
        // race1 and race10.
        Storage.saveString("placeInLiveEventLoopingLadder", "1");
        LiveEventsSystem.reloadEvents(6);
        LiveEvent first = LiveEventsSystem.activeEvents.get(0);
        assertEquals("race1", first.data.eventID);

        LiveEventsSystem.completeEvent(first);
        // Finishing race1 alone leaves the place at 1; it moves to 2 only after race10, the
        // group's other event, also completes.
        assertEquals("1", Storage.getString("placeInLiveEventLoopingLadder", "-999"));
        LiveEventsSystem.completeEvent(new LiveEvent(LiveEventsSystem.eventDataById.get("race10")));
        assertEquals("2", Storage.getString("placeInLiveEventLoopingLadder", "-999"));
        // The stored cooldown equals the one-hour coolDownTime in milliseconds, 3,600,000.
        assertEquals("" + 3600 * 1000, Storage.getString("liveEventCoolDownTime", "0"));
        assertTrue(LiveEventsSystem.isInCoolDown());

        LiveEventsSystem.reloadEvents(6);
        assertEquals(0, LiveEventsSystem.activeEvents.size(), "nothing starts during the cooldown");
    }

    @Test
    void participationRewardIsQueuedOnceAndDroppedWhenClaimed() {
        // Level 3 starts nothing but still fills eventDataById, from which the event is built.
        LiveEventsSystem.reloadEvents(3);
        LiveEvent race = new LiveEvent(LiveEventsSystem.eventDataById.get("race1"));
        race.reset();

        LiveEventsSystem.queueParticipationReward(race);
        // The second call adds nothing: one stored id and one pending event.
        LiveEventsSystem.queueParticipationReward(race);
        assertEquals("race1", Storage.getString("pendingParticipationRewardLiveEvents", "---"));
        assertTrue(LiveEventsSystem.hasPendingReward(race));
        assertEquals(1, LiveEventsSystem.pendingEvents.size());

        LiveEventsSystem.removePendingReward(race);
        assertFalse(LiveEventsSystem.hasPendingReward(race));
        assertEquals(0, LiveEventsSystem.pendingEvents.size());

        race.stagesWon = 1;
        // With a stage won, queuing leaves the event out.
        LiveEventsSystem.queueParticipationReward(race);
        assertFalse(LiveEventsSystem.hasPendingReward(race), "a won stage earns no participation reward");
    }

    @Test
    void eventIdsAreMatchedWholeNotAsPartOfALongerId() {
        LiveEventsSystem.reloadEvents(3);
        LiveEvent race1 = new LiveEvent(LiveEventsSystem.eventDataById.get("race1"));
        LiveEvent race10 = new LiveEvent(LiveEventsSystem.eventDataById.get("race10"));
        race1.reset();
        race10.reset();

        // race10 is queued first, so a substring match would already find "race1" inside it; the
        // assertion needs race1 stored as its own entry.
        LiveEventsSystem.queueParticipationReward(race10);
        LiveEventsSystem.queueParticipationReward(race1);
        assertTrue(LiveEventsSystem.hasPendingReward(race1), "race1 is queued although race10 already is");

        Storage.saveString("placeInLiveEventLoopingLadder", "1");
        // Completing race10 must not count race1 as done, so the looping place stays at 1.
        LiveEventsSystem.completeEvent(race10);
        assertEquals("1", Storage.getString("placeInLiveEventLoopingLadder", "-999"), "race1 of the group is not done yet");
    }

    @Test
    void cleanupDeletesTheSavedDataOfQueuedEvents() {
        LiveEventsSystem.reloadEvents(3);
        LiveEvent race = new LiveEvent(LiveEventsSystem.eventDataById.get("race1"));
        race.reset();
        assertFalse(Storage.getString("liveEventData_race1", "---").equals("---"));

        LiveEventsSystem.queueCleanup(race);
        LiveEventsSystem.cleanUpPendingEvents();
        // The queue key is written back as "---" rather than removed, which the default "x" would
        // reveal, and race1's stored data is gone.
        assertEquals("---", Storage.getString("cleanUpPendingLiveEventsQueue", "x"));
        assertEquals("---", Storage.getString("liveEventData_race1", "---"));
    }

    @Test
    void cleanupSkipsAQueuedIdThatTheConfigNoLongerHas() {
        LiveEventsSystem.reloadEvents(3);
        LiveEvent race = new LiveEvent(LiveEventsSystem.eventDataById.get("race1"));
        race.reset();
        // The unknown id "gone" comes first; it is passed over, and race1's data is still deleted.
        Storage.saveString("cleanUpPendingLiveEventsQueue", "gone,race1");

        LiveEventsSystem.cleanUpPendingEvents();
        assertEquals("---", Storage.getString("cleanUpPendingLiveEventsQueue", "x"));
        assertEquals("---", Storage.getString("liveEventData_race1", "---"));
    }

    @Test
    void aLoopingLadderWithNoKnownEventStartsNothing() {
        // Both ladders are rewritten to ids the config does not define, so with the looping place
        // at 1 the reload starts nothing.
        Game.remoteConfigValues.put("liveEvents", CONFIG.replace("{\"1\": \"race1\", \"2\": \"race10\"}", "{\"1\": \"old1\"}")
                .replace("{\"1\": \"race1,race10\", \"2\": \"race10\"}", "{\"1\": \"old2\"}"));
        Storage.saveString("placeInLiveEventLoopingLadder", "1");

        LiveEventsSystem.reloadEvents(6);
        assertEquals(0, LiveEventsSystem.activeEvents.size());
    }

    @Test
    void aiOpponentsComeFromTheDifficultyOfTheLevelRangeAndStage() {
        LiveEventsSystem.parseAIProfiles(new JsonReader().parse(CONFIG));
        // Two "Difficulty Level" keys give a maximum of 2.
        assertEquals(2, LiveEventsSystem.maxDifficulty);

        // With level 5 inside "level 1-10", a first argument of 2 yields the hard group's two
        // profiles in config order: "1h" parses to 3,600,000 ms and "2h|stop90%" to stop percent
        // 90, while an argument of 1 yields easy.
        ArrayList<AIProfile> hard = LiveEventsSystem.selectAIProfiles(2, 5);
        assertEquals(2, hard.size());
        assertEquals("hard", hard.get(0).groupName);
        assertEquals(3600 * 1000L, hard.get(0).timeToComplete);
        assertEquals(90, hard.get(1).percent);

        assertEquals("easy", LiveEventsSystem.selectAIProfiles(1, 5).get(0).groupName);
        // Level 40 fits no range, so the same first argument of 2 now falls back to difficulty 1,
        // giving the easy group whose first profile stops at 50%.
        ArrayList<AIProfile> outside = LiveEventsSystem.selectAIProfiles(2, 40);
        assertEquals("easy", outside.get(0).groupName, "a level outside every range uses difficulty 1");
        assertEquals(50, outside.get(0).percent);
    }
}
