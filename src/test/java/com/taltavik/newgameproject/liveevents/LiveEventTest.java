/*
 * Unit tests for one LiveEvent, run under a headless libGDX app with preferences and cache wiped
 * before each test. Events come from inline JSON through event(), which parses the text with
 * LiveEventDataTest.parse and calls reset(). Tests then set fields directly and call the event's
 * methods. Many then build a second LiveEvent on the same data and call loadState() to check what
 * was stored. bot() makes opponents with a chosen progress and saved rank, which the ranking,
 * reward and AI tests put into enemyPlayers.
 */
package com.taltavik.newgameproject.liveevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One live event: progress toward the stage goal, what is saved, ranks, rewards due, AI racers. */
class LiveEventTest {

    /**
     * A one-stage race whose objective is 20 served customers, paying 300, 200 and 100 coins for
     * ranks 1 to 3. Other tests make variants with String.replace on exact substrings such as
     * "serveCustomers-20" and the entryFee pair, so those must stay as written.
     */
    static final String RACE = """
            {"race1": {"duration": "2d",
              "stage1": {"objective": "serveCustomers-20", "entryFee": "---", "rank1Rewards": "coins-300", "rank2Rewards": "coins-200", "rank3Rewards": "coins-100"}}}
            """;
    /**
     * A one-stage task on cleared levels with checkpoints at goals 5 and 12; the checkpoint test
     * depends on 12 being the last goal, since progress is capped there.
     */
    static final String TASK = """
            {"task1": {"duration": "2d", "stage1": {"objective": "clearLevel", "entryFee": "---", "drawOrder": "checkPoint1,checkPoint2",
              "checkPoint1": {"goal": 5, "reward": "coins-50", "chestAnim": "c1", "rewardScreenAnim": "r1"},
              "checkPoint2": {"goal": 12, "reward": "assistant-1", "chestAnim": "c2", "rewardScreenAnim": "r2"}}}}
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
        // Both stores are cleared so that no event state saved by an earlier test is visible to
        // reset or loadState.
        Storage.prefs.clear();
        Storage.cache.clear();
    }

    static LiveEvent event(String json, String type) {
        LiveEventData data = LiveEventDataTest.parse(type, json);
        LiveEvent event = new LiveEvent(data);
        event.reset();
        return event;
    }

    /**
     * The tests use savedRank 0 for a bot that has not finished and 1 to 3 for a bot fixed at that
     * rank.
     */
    static LiveEventPlayer bot(String name, float progress, int savedRank) {
        LiveEventPlayer p = new LiveEventPlayer(name, "avatar2", true);
        p.progress = progress;
        p.savedRank = savedRank;
        return p;
    }

    @Test
    void raceProgressCountsOnlyTheStageObjectiveUpToItsGoalAndIsSaved() {
        LiveEvent race = event(RACE, "RaceEvent");
        race.applyProgress("serveCustomers", 5);
        assertEquals(0, race.getPlayerProgressInt(), "not participating");

        race.participating = true;
        race.enemyPlayers = new ArrayList<>();
        LiveEventPlayer rival = bot("bob", 7, 0);
        // After a reload this profile must come back as group "hard", discount 2 and stop percent
        // 80 from "stop80%", with "pow2" kept as the interpolation.
        rival.applyProfile(new AIProfile("1h|stop80%", "hard", 2), "pow2");
        race.enemyPlayers.add(rival);
        race.applyProgress("serveCustomers", 15);
        race.applyProgress("earnCoins", 5);
        race.applyProgress("serveCustomers", 10);
        // Worked: 15 + 10 customers would be 25, but progress stops at the goal of 20; the
        // earnCoins call adds nothing because it is not the stage objective.
        assertEquals(20, race.getPlayerProgressInt());

        LiveEvent reloaded = new LiveEvent(race.data);
        reloaded.loadState();
        assertEquals(1, reloaded.getStage());
        assertTrue(reloaded.isParticipating());
        assertEquals(20, reloaded.getPlayerProgressInt());
        LiveEventPlayer savedRival = reloaded.enemyPlayers.get(0);
        assertEquals("bob", savedRival.getUserName());
        assertEquals(7, savedRival.getProgress());
        assertEquals("hard", savedRival.getGroupName());
        assertEquals(2, savedRival.getDiscount());
        assertEquals(80, savedRival.stopPercent);
        assertEquals("pow2", savedRival.interpolation);
    }

    @Test
    void aCompletedEventKeepsItsLastSavedState() {
        LiveEvent race = event(RACE, "RaceEvent");
        race.participating = true;
        race.applyProgress("serveCustomers", 4);
        // State 2 is the completed state, as the system test shows completeEvent setting it; the 4
        // customers applied afterwards must not be stored, so the reload still reads 4, not 8.
        race.setEventState(2);
        race.applyProgress("serveCustomers", 4);

        LiveEvent reloaded = new LiveEvent(race.data);
        reloaded.loadState();
        assertEquals(4, reloaded.getPlayerProgressInt());
    }

    @Test
    void theCompletedStateIsStored() {
        LiveEvent race = event(RACE, "RaceEvent");
        race.setEventState(2);

        LiveEvent reloaded = new LiveEvent(race.data);
        reloaded.loadState();
        assertEquals(2, reloaded.getEventState());
    }

    @Test
    void savedTopRanksComeFirstAndTheRestGoByProgress() {
        LiveEvent race = event(RACE, "RaceEvent");
        assertEquals(1, race.getRank(), "alone");

        LiveEventPlayer ahead = bot("ann", 15, 0);
        LiveEventPlayer finished = bot("bob", 5, 1);
        race.enemyPlayers = new ArrayList<>();
        race.enemyPlayers.add(ahead);
        race.enemyPlayers.add(finished);
        race.player.progress = 10;
        // Worked: bob's saved rank 1 puts him first despite only 5 progress; the rest go by
        // progress, ann at 15 before the player at 10, so ann is 2 and the player 3.
        assertEquals(1, race.getRankOf(finished));
        assertEquals(2, race.getRankOf(ahead));
        assertEquals(3, race.getRank());
    }

    @Test
    void aRacePrizeIsDueInTheTopThreeAtTheGoalOrWhenThePlayerCanNoLongerPlace() {
        LiveEvent race = event(RACE, "RaceEvent");
        race.participating = true;
        race.enemyPlayers = new ArrayList<>();
        for (int i = 0; i < 3; i++) race.enemyPlayers.add(bot("bot" + i, 25, 0));
        race.player.progress = 20;
        // Three bots at 25 leave the player fourth at the goal of 20; dropping one bot to 10 lifts
        // the player to third, and a reward becomes due.
        assertFalse(race.hasPendingReward(), "at the goal but fourth");
        race.enemyPlayers.get(2).progress = 10;
        assertTrue(race.hasPendingReward());

        race.stageStartTime = PlatformService.getTimeMillis();
        // A stage that has just started, with no bot ranked, does not show the prize yet even
        // though a reward is pending.
        assertFalse(race.shouldShowPrize());
        for (int i = 0; i < 3; i++) race.enemyPlayers.get(i).savedRank = i + 1;
        assertTrue(race.shouldShowPrize(), "three others finished first");
        for (int i = 0; i < 3; i++) race.enemyPlayers.get(i).savedRank = 0;
        // With the ranks cleared again, moving the stage start three hours back must make the
        // prize show on elapsed time alone.
        race.stageStartTime = PlatformService.getTimeMillis() - 3 * 3600 * 1000L;
        assertTrue(race.shouldShowPrize(), "the 2 h stage ran out");
    }

    @Test
    void taskRewardIsDueUntilEachReachedCheckpointIsClaimed() {
        LiveEvent task = event(TASK, "TaskEvent");
        task.participating = true;
        task.player.progress = 6;
        // Progress 6 has passed the goal of 5 but not 12, so checkpoint 1 is current and still
        // unclaimed.
        assertTrue(task.hasPendingReward());
        assertEquals(1, task.getCurrentCheckpointId());

        task.addRewardClaim(task.currentStage, 1);
        assertFalse(task.hasPendingReward());
        assertFalse(task.hasCompletedAllCheckpoints());

        task.applyProgress("clearLevel", 20);
        // Worked: 20 cleared levels are capped at 12, the last checkpoint goal, which reaches
        // checkpoint 2 and makes a reward due again.
        assertEquals(12, task.getPlayerProgressInt(), "capped at the last checkpoint's goal");
        assertTrue(task.hasPendingReward());
        task.addRewardClaim(task.currentStage, 2);
        assertTrue(task.hasCompletedAllCheckpoints());

        LiveEvent reloaded = new LiveEvent(task.data);
        reloaded.loadState();
        reloaded.participating = true;
        assertEquals(2, reloaded.getClaimedCheckpoints().size());
        assertTrue(reloaded.hasCompletedAllCheckpoints());
    }

    @Test
    void entryFeeLevelsCountClearedLevelsFromTheEventStartButUnlockedLevelsAbsolutely() {
        LiveEvent clear = event(TASK.replace("\"entryFee\": \"---\"", "\"entryFee\": \"clearLevel-12\""), "TaskEvent");
        clear.levelsPlayedAtStartOfEvent = 2;
        LevelInfo.latestLevelCleared = 13;
        // clearLevel-12 counts from the 2 levels cleared at event start, so 14 cleared levels are
        // needed: 13 fails and 14 passes.
        assertFalse(clear.checkStageRequirements(), "2 + 12 levels needed");
        LevelInfo.latestLevelCleared = 14;
        assertTrue(clear.checkStageRequirements());

        LiveEvent unlock = event(TASK.replace("\"entryFee\": \"---\"", "\"entryFee\": \"unlockLevel-12\""), "TaskEvent");
        unlock.levelsPlayedAtStartOfEvent = 5;
        LevelInfo.currentLevel = new Level(10);
        // unlockLevel-12 ignores the start count of 5 and compares the current level itself; the
        // message reads Level(10) as level 11, so Level(11) is the first to meet 12.
        assertFalse(unlock.checkStageRequirements(), "level 11 is below 12");
        LevelInfo.currentLevel = new Level(11);
        assertTrue(unlock.checkStageRequirements());
    }

    @Test
    void aiRacersAdvanceWithElapsedTimeUpToTheirStopPercent() {
        // Loads the AI settings, including the serveCustomers baseline of 60 that the comment
        // below relies on, from the system test's config.
        LiveEventsSystem.parseAIProfiles(new JsonReader().parse(LiveEventsSystemTest.CONFIG));
        LiveEvent race = event(RACE.replace("serveCustomers-20", "serveCustomers-10"), "RaceEvent");
        // The AI clock is set to have started ten seconds ago, which the expected counts below
        // assume.
        race.startTimeAI = PlatformService.getTimeMillis() - 10_000;
        LiveEventPlayer steady = bot("ann", 0, 0);
        LiveEventPlayer stopping = bot("bob", 0, 0);
        LiveEventPlayer fast = bot("cid", 0, 0);
        steady.applyProfile(new AIProfile("2m", "g", 1), "linear");
        stopping.applyProfile(new AIProfile("2m|stop40%", "g", 1), "linear");
        fast.applyProfile(new AIProfile("10s", "g", 1), "linear");
        race.enemyPlayers = new ArrayList<>();
        race.enemyPlayers.add(steady);
        race.enemyPlayers.add(stopping);
        race.enemyPlayers.add(fast);

        race.onEnemyStageStart();
        // baseline 60 s for 10 customers: 2 min profiles serve 10 in 20 s, half of them after 10 s
        assertEquals(5, steady.getProgress());
        // The stop40% racer halts at 40% of the goal of 10, so it shows 4 where the steady racer
        // shows 5; the 10 s profile has already reached all 10.
        assertEquals(4, stopping.getProgress());
        assertEquals(10, fast.getProgress());

        race.onEnemyStageEnd();
        // Stage end gives the bot that reached the goal saved rank 1, while the bot at 5 keeps 0.
        assertEquals(1, fast.getSavedRank());
        assertEquals(0, steady.getSavedRank());
    }
}
