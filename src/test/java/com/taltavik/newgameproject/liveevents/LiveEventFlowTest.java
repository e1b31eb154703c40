/*
 * Runs the live events in one game instance shared by five tests, which must run in @Order
 * sequence, each test starting from the screen and Storage state the one before left. Level 1 is
 * ended once before all tests. After that, nextLevelClear stands in for a new level's start and
 * levelsCleared stands in for levels won, both on the render thread. Taps go to fixed offsets from
 * CENTER_Y or to box centres. saved rebuilds an event from its stored state, so the asserts check
 * what persisted and not only the live panel.
 */
package com.taltavik.newgameproject.liveevents;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.screens.ScreenInsufficientCoins;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Storage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shipped live events played through the level clear as the program joins them: the race
 * (entry fee in coins, rank reward), then the puzzle the linear order names next (a level to
 * clear as the fee, a piece per checkpoint), then the task (chests per checkpoint). Level 1's
 * clear stands in for the later levels: the next level's start is what ScreenLoading runs
 * (startLiveEvents, the event popups), and a level cleared is what the level clear reports.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LiveEventFlowTest {

    /**
     * Base y for the fixed taps: +190 joins from the intro, +400 closes an event screen and +130
     * confirms the lose popup.
     */
    static final int CENTER_Y = 640;

    /**
     * PER_CLASS lets this non-static method run once before every test, on one game.
     */
    @BeforeAll
    void levelOneCleared() {
        GameRunner.start();
        GameRunner.waitForLevelOne();
        GameRunner.onRenderThread(() -> {
            GamePlayInfo.getPlayer().endLevel();
            return null;
        });
        GameRunner.waitFor("the level clear", 30, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLevelClear));
    }

    @AfterAll
    void stop() throws InterruptedException {
        GameRunner.stop();
    }

    /** The next level's start and its level clear, as far as live events see them. */
    static void nextLevelClear() {
        // Starts the events the way a level's start would. It creates the quit-warning and
        // insufficient-coins popups if none exist yet, then hands the current screen to the panel.
        GameRunner.onRenderThread(() -> {
            GamePlayInfo.startLiveEvents();
            if (GamePlayInfo.screenLiveEventQuitWarning == null)
                GamePlayInfo.screenLiveEventQuitWarning = new ScreenLiveEventQuitWarning(GamePlayInfo.getGameView());
            if (GamePlayInfo.screenInsufficientCoins == null)
                GamePlayInfo.screenInsufficientCoins = new ScreenInsufficientCoins(426, GamePlayInfo.getGameView(), "ScreenInsufficientCoins");
            GamePlayInfo.setLiveEventScreen(GamePlayInfo.getCurrentScreen());
            return null;
        });
    }

    /**
     * Null while no panel exists; otherwise the last screen on the panel's stack.
     */
    static Screen panelTop() {
        return GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel == null ? null : (Screen) GamePlayInfo.liveEventPanel.screenStack.peekLast());
    }

    static void waitForPanelTop(String what, Class<?> type) {
        // isInstance is false for null, so this keeps waiting while there is no panel or its stack
        // is empty.
        GameRunner.waitFor(what, 20, () -> type.isInstance(panelTop()));
    }

    /**
     * Joins are tapped only after this holds: the intro is the panel's top screen and plays its
     * popup idle animation.
     */
    static void waitForIdle(String what) {
        GameRunner.waitFor(what, 20, () -> GameRunner.onRenderThread(() -> {
            ScreenLiveEventIntro intro = GamePlayInfo.liveEventPanel.introScreen;
            return GamePlayInfo.liveEventPanel.isTopScreen(intro) && intro.introSkeleton.currentAnimation == intro.popupIdleAnimId;
        }));
    }

    /**
     * Each loop raises the latest cleared level by one and tells the active events of one cleared
     * level, so levelsCleared(2) gives a race progress of 2. The panel is then handed the screen
     * again to show the new progress.
     */
    static void levelsCleared(int levels) {
        GameRunner.onRenderThread(() -> {
            for (int i = 0; i < levels; i++) {
                LevelInfo.updateLatestCleared(LevelInfo.getLatestLevelCleared() + 1);
                LiveEventsSystem.notifyActiveEvents("clearLevel", 1);
            }
            GamePlayInfo.setLiveEventScreen(GamePlayInfo.getCurrentScreen());
            return null;
        });
    }

    /** The event as its saved data (liveEventData_id) restores it. */
    static LiveEvent saved(String id) {
        return GameRunner.onRenderThread(() -> {
            LiveEvent e = new LiveEvent(LiveEventsSystem.eventDataById.get(id));
            e.loadState();
            return e;
        });
    }

    static int coins() {
        return GameRunner.onRenderThread(ScoreManager::getTotalCoins);
    }

    @Test
    @Order(1)
    void theRaceTakesItsCoinFeeRacesTheAiAndGrantsTheFirstPlaceReward() {
        nextLevelClear();
        waitForIdle("the race intro");
        assertEquals("race1", GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.liveEvent.data.eventID));

        // Too few coins for the fee of 50: the popup opens and nothing is spent.
        GameRunner.onRenderThread(() -> {
            // Sets the total to exactly 20 whatever it was: a total of 35 adds -15.
            ScoreManager.addTotalCoins(20 - ScoreManager.getTotalCoins());
            return null;
        });
        // 20 coins are below the fee of 50, so JOIN opens the popup instead of the race.
        GameRunner.tap(360, CENTER_Y + 190);
        GameRunner.waitFor("the insufficient-coins popup", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenInsufficientCoins popup = GamePlayInfo.screenInsufficientCoins;
            return GamePlayInfo.getCurrentScreen() == popup && popup.skeleton.currentAnimation == popup.idleId;
        }));
        assertEquals(20, coins());
        int[] close = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenInsufficientCoins.collision, "close_box"));
        GameRunner.tap(close[0], close[1]);
        GameRunner.waitFor("back at the level clear", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLevelClear));
        waitForIdle("the race intro again");
        assertEquals(20, coins(), "closing spends nothing");

        GameRunner.onRenderThread(() -> {
            // Sets 120 coins, so paying the fee of 50 leaves 70.
            ScoreManager.addTotalCoins(120 - ScoreManager.getTotalCoins());
            return null;
        });
        GameRunner.tap(360, CENTER_Y + 190);
        waitForPanelTop("the race screen", ScreenRaceLiveEvent.class);
        assertEquals(70, coins(), "the entry fee of 50 coins is paid");
        assertEquals(3, (int) GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.liveEvent.enemyPlayers.size()), "three AI rivals");
        assertTrue(saved("race1").participating, "joining is saved");

        // Two levels cleared reach the goal: back at the level clear the car runs to the flag and
        // the first place reward opens.
        GameRunner.waitFor("the race idle", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenRaceLiveEvent race = GamePlayInfo.liveEventPanel.raceScreen;
            return race.mainSkeleton.currentAnimation == race.stageIdleAnimation;
        }));
        // Closes the race and waits for an empty stack before levels are cleared, so the progress
        // runs from the level clear.
        GameRunner.tap(360, CENTER_Y + 400);
        GameRunner.waitFor("the race closed", 20, () -> panelTop() == null);
        levelsCleared(2);
        assertEquals(2, saved("race1").getPlayerProgressInt(), "progress is saved");
        GameRunner.waitFor("the reward", 30, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLiveEventReward));
        // 70 + 150 = 220 once two cleared levels reach the goal.
        assertEquals(220, coins(), "150 coins for first place");
        assertEquals("1", Storage.getString("powerUp_fastSpeed", "0"), "and a fast-speed booster");

        GameRunner.waitFor("the reward idle", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenLiveEventReward reward = GamePlayInfo.liveEventPanel.rewardScreen;
            return reward.skeleton.currentAnimation == reward.idleAnim;
        }));
        GameRunner.tap(360, CENTER_Y);
        GameRunner.waitFor("back at the level clear", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLevelClear));
        assertTrue(Storage.getString("completedLiveEvents", "").contains("race1"));
    }

    @Test
    @Order(2)
    void thePuzzleFollowsInTheLinearOrderAndRevealsAPiecePerLevel() {
        nextLevelClear();
        waitForIdle("the puzzle intro");
        assertEquals("puzzle1", GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.liveEvent.data.eventID));

        // The fee is one more level cleared after the event started.
        GameRunner.onRenderThread(() -> LevelInfo.updateLatestCleared(LevelInfo.getLatestLevelCleared() + 1));
        GameRunner.tap(360, CENTER_Y + 190);
        waitForPanelTop("the puzzle screen", ScreenPuzzleLiveEvent.class);
        GameRunner.waitFor("the puzzle idle", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenPuzzleLiveEvent puzzle = GamePlayInfo.liveEventPanel.puzzleScreen;
            return puzzle.mainSkeleton.currentAnimation == puzzle.stageIdleId;
        }));
        GameRunner.tap(360, CENTER_Y + 400);
        GameRunner.waitFor("the puzzle closed", 20, () -> panelTop() == null);

        // One cleared level reaches the first checkpoint, which claims piece 1 and reopens the
        // puzzle screen.
        levelsCleared(1);
        waitForPanelTop("the puzzle again", ScreenPuzzleLiveEvent.class);
        GameRunner.waitFor("piece 1 claimed", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.liveEvent.getPuzzlePiecesClaimed().contains(1)));
        LiveEvent saved = saved("puzzle1");
        assertTrue(saved.participating);
        assertEquals(1, saved.getPlayerProgressInt());
        assertTrue(saved.getPuzzlePiecesClaimed().contains(1), "the piece is saved");
    }

    @Test
    @Order(3)
    void theTaskOpensAChestPerCheckpointAndGrantsItsReward() {
        // The puzzle ends with its last piece: first place, then the task is next in the order.
        levelsCleared(3);
        GameRunner.waitFor("the puzzle reward", 40, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLiveEventReward));
        GameRunner.waitFor("the reward idle", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenLiveEventReward reward = GamePlayInfo.liveEventPanel.rewardScreen;
            return reward.skeleton.currentAnimation == reward.idleAnim;
        }));
        GameRunner.tap(360, CENTER_Y);
        GameRunner.waitFor("back at the level clear", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLevelClear));
        assertTrue(Storage.getString("completedLiveEvents", "").contains("puzzle1"));

        // The task's fee is level 3 unlocked: the player is on level 3.
        GameRunner.onRenderThread(() -> {
            // Selecting index 2 makes level 3 current, as the assert below checks, which meets the
            // task's fee.
            LevelInfo.selectLevel(2);
            return null;
        });
        assertEquals(3, (int) GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber()));
        nextLevelClear();
        waitForIdle("the task intro");
        assertEquals("task1", GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.liveEvent.data.eventID));
        GameRunner.tap(360, CENTER_Y + 190);
        waitForPanelTop("the task screen", ScreenTaskLiveEvent.class);
        GameRunner.waitFor("the task idle", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenTaskLiveEvent task = GamePlayInfo.liveEventPanel.taskScreen;
            return task.mainSkeleton.currentAnimation == task.mainIdleId;
        }));
        GameRunner.tap(360, CENTER_Y + 400);
        GameRunner.waitFor("the task closed", 20, () -> panelTop() == null);

        // One level cleared reaches the first chest: the avatar walks to it, the chest opens and
        // its reward is granted.
        int before = coins();
        levelsCleared(1);
        GameRunner.waitFor("the chest reward", 30, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() instanceof ScreenLiveEventReward));
        assertEquals(before + 30, coins(), "the first chest holds 30 coins");
        assertTrue(saved("task1").getClaimedCheckpoints().contains(1), "the claim is saved");
    }

    @Test
    @Order(4)
    void whenTheTaskTimesOutTheLosePopupEndsItAndTheLoopingOrderStartsAgainWithTheRace() {
        // Back from the chest reward to the task screen, then its time runs out (what the debug
        // "Expire Event" button does).
        GameRunner.waitFor("the chest reward idle", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenLiveEventReward reward = GamePlayInfo.liveEventPanel.rewardScreen;
            return reward.skeleton.currentAnimation == reward.idleAnim;
        }));
        // Dismissing the chest reward returns to the task screen, which must be on top before its
        // time is cut.
        GameRunner.tap(360, CENTER_Y);
        waitForPanelTop("the task screen", ScreenTaskLiveEvent.class);
        GameRunner.onRenderThread(() -> {
            LiveEvent task = GamePlayInfo.liveEventPanel.liveEvent;
            // Cutting time by all that remains brings the remaining time to zero, which shows the
            // lose popup.
            task.reduceTime(task.getTimeRemaining());
            return null;
        });
        GameRunner.waitFor("the lose popup", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenLiveEventLosePopup lose = GamePlayInfo.liveEventPanel.losePopupScreen;
            return GamePlayInfo.getCurrentScreen() == lose && lose.popupSkeleton.currentAnimation == lose.idleAnimId;
        }));
        // The tap ends the task, after which completedLiveEvents lists task1.
        GameRunner.tap(360, CENTER_Y + 130);
        GameRunner.waitFor("the task ended", 20, () -> Storage.getString("completedLiveEvents", "").contains("task1"));

        // With the linear order done, the next start begins the looping order with the race again.
        nextLevelClear();
        waitForIdle("the race intro again");
        assertEquals("race1", GameRunner.onRenderThread(() -> GamePlayInfo.liveEventPanel.liveEvent.data.eventID));
        assertEquals("1", Storage.getString("placeInLiveEventLoopingLadder", "-999"), "the linear order is done, the looping one starts");
    }

    @Test
    @Order(5)
    void leavingTheLevelFromThePauseWhileTheRaceRunsAsksFirst() {
        // Continues from test 4's race intro: this tap joins the race, so the race is running.
        GameRunner.tap(360, CENTER_Y + 190);
        waitForPanelTop("the race screen", ScreenRaceLiveEvent.class);
        GameRunner.onRenderThread(() -> {
            GamePlayInfo.showPauseScreen();
            return null;
        });
        GameRunner.waitFor("the pause", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() == GamePlayInfo.screenPause));
        int[] exit = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenPause.collision, "exit_box"));
        // Exiting while the race runs opens the quit warning instead of leaving the level.
        GameRunner.tap(exit[0], exit[1]);
        GameRunner.waitFor("the quit warning", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() == GamePlayInfo.screenLiveEventQuitWarning));

        GameRunner.waitFor("the warning idle", 20, () -> GameRunner.onRenderThread(() -> {
            ScreenLiveEventQuitWarning warning = GamePlayInfo.screenLiveEventQuitWarning;
            return warning.skeleton.currentAnimation == warning.idleAnimId;
        }));
        int[] no = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenLiveEventQuitWarning.collision, "noBox"));
        // Choosing no goes back to the pause and leaves the race saved as participating.
        GameRunner.tap(no[0], no[1]);
        GameRunner.waitFor("back at the pause", 20, () -> GameRunner.onRenderThread(() -> GamePlayInfo.getCurrentScreen() == GamePlayInfo.screenPause));
        assertTrue(saved("race1").participating, "the race goes on");
    }
}
