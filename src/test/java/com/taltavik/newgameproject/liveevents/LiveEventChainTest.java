/*
 * Plays fourteen levels against a local GameServer, ending each level at once and walking its
 * level clear, then checks what each clear showed and what Storage holds. playLevelClear polls
 * nextStep on the render thread, which reads the screens into a step name. Once a step has held
 * steady, playLevelClear taps that step's button from the test thread. The two share levelCleared,
 * the level number the current clear belongs to. waitForLevel must pass before a level is ended,
 * and the server and its server.url property must be set up before GameRunner.start.
 */
package com.taltavik.newgameproject.liveevents;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerAssistantPlayTest;
import com.taltavik.newgameproject.screens.RateMePopUp;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import org.junit.jupiter.api.Test;
import server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The shipped live events from a fresh install, level after level as the program runs them: each
 * level ends as its last customer ends it (Player.endLevel), its level clear shows what the event
 * brings, a shown intro is joined, an event screen is closed when its progress has run, a reward
 * is collected, and NEXT starts the next level (which activates the next event in the order).
 * The race, the puzzle and the task each run to their end, and the task's last chest gives the
 * assistant, whose HELPER button then shows in the next level and serves an order.
 */
class LiveEventChainTest {

    /**
     * Level number read when a clear starts; nextStep treats any other current level as the clear
     * having left for a new level.
     */
    static int levelCleared;

    /** What one level clear shows, step by step, until NEXT is tapped. */
    static List<String> playLevelClear() throws InterruptedException {
        // Read before any tap, so a later change in the level number can only come from this
        // clear's own JOIN or NEXT.
        levelCleared = GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber());
        List<String> seen = new ArrayList<>();
        // One two-minute limit for the whole clear; the check below fails with the steps recorded
        // so far.
        long end = System.currentTimeMillis() + 120_000;
        String last = "";
        int stable = 0;
        // Lets the level clear begin its animations before the first poll.
        Thread.sleep(1500);
        while (true) {
            assertTrue(System.currentTimeMillis() < end, "the level clear did not settle: " + seen);
            Thread.sleep(300);
            String step = GameRunner.onRenderThread(LiveEventChainTest::nextStep);
            // A step acts only after four equal polls in a row: with last at "", polls of "intro"
            // give stable 0, 1, 2, 3, and the fourth acts, about 1.2 s at 300 ms a poll.
            stable = step.equals(last) ? stable + 1 : 0;
            last = step;
            // Checked before the stability test, so leaving for another level ends the clear on
            // the first poll that sees it.
            if (step.equals("to the next level")) {
                // An intro whose fee is a level still to clear: JOIN leaves for that level.
                seen.add(step);
                return seen;
            }
            // "wait" is never recorded or acted on, and a step that has not settled yet is not
            // acted on either.
            if (step.equals("wait") || stable < 3) continue;
            // Records a step only when it differs from the last one recorded, so a screen
            // re-polled after a tap is listed once.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(step)) seen.add(step);
            // Reset after acting, so the same step must settle again before another tap and the
            // tap has time to change the screen.
            stable = 0;
            LiveEventPanel panel = GamePlayInfo.liveEventPanel;
            int[] at;
            switch (step) {
                case "rate-me":
                    RateMePopUp rate = GamePlayInfo.screenLevelClear.rateMePopUp;
                    GameRunner.tap((int) rate.submitButton.x, (int) rate.submitButton.y);
                    break;
                case "not enough coins":
                    // fail throws, so this case never falls through to "reward".
                    fail("the entry fee was not paid: " + seen);
                case "reward":
                    // The reward is dismissed by a tap at this fixed point, which the flow test
                    // also uses as its screen centre.
                    GameRunner.tap(360, 640);
                    break;
                case "intro":
                    // The box centre is read on the render thread, and the tap is then sent from
                    // the test thread.
                    at = GameRunner.onRenderThread(() -> GameRunner.boxCentre(panel.introScreen.introCollision, "play_box"));
                    GameRunner.tap(at[0], at[1]);
                    break;
                case "race":
                    at = GameRunner.onRenderThread(() -> GameRunner.boxCentre(panel.raceScreen.mainCollision, "close_box"));
                    GameRunner.tap(at[0], at[1]);
                    break;
                case "puzzle":
                    at = GameRunner.onRenderThread(() -> GameRunner.boxCentre(panel.puzzleScreen.mainCollision, "close_box"));
                    GameRunner.tap(at[0], at[1]);
                    break;
                case "task":
                    at = GameRunner.onRenderThread(() -> GameRunner.boxCentre(panel.taskScreen.mainCollision, "close_box"));
                    GameRunner.tap(at[0], at[1]);
                    break;
                default:
                    // Only "next" reaches here, since nextStep returns no other step name that
                    // lacks a case; tapping resume_box ends the clear.
                    at = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenLevelClear.collision, "resume_box"));
                    GameRunner.tap(at[0], at[1]);
                    return seen;
            }
        }
    }

    /** The step the level clear waits for next (render thread). */
    static String nextStep() {
        // The checks run in priority order: a changed level first, then a missing level clear, the
        // rate-me popup, the coins popup, the reward, and then the live-event panel.
        Screen current = GamePlayInfo.getCurrentScreen();
        LiveEventPanel panel = GamePlayInfo.liveEventPanel;
        if (LevelInfo.getCurrentLevel().getLevelNumber() != levelCleared) return "to the next level";
        if (GamePlayInfo.screenLevelClear == null) return "wait";
        RateMePopUp rate = GamePlayInfo.screenLevelClear.rateMePopUp;
        if (rate != null && rate.shouldShow) return "rate-me";
        if (current != null && current == GamePlayInfo.screenInsufficientCoins) return "not enough coins";
        if (current instanceof ScreenLiveEventReward) {
            ScreenLiveEventReward reward = (ScreenLiveEventReward) current;
            // A reward is tapped only once its skeleton plays the idle animation; while it is
            // still entering, the step is "wait".
            return reward.skeleton.currentAnimation == reward.idleAnim ? "reward" : "wait";
        }
        if (!(current instanceof ScreenLevelClear)) return "wait";
        // No panel means no live event is shown, so the clear goes straight on to NEXT.
        if (panel == null) return "next";
        // Waits while the panel is switching between its screens, because the top of its stack is
        // not final yet.
        if (panel.screenChangePending) return "wait";
        Screen top = (Screen) panel.screenStack.peekLast();
        // An empty panel stack means every event screen is closed, so only NEXT is left.
        if (top == null) return "next";
        // Settled: the progress has run on the screen and each checkpoint reached has its piece or
        // chest claimed.
        LiveEvent event = panel.liveEvent;
        // Events without checkpoints only need their progress to have run on screen. With
        // checkpoints, the claimed count must reach the current checkpoint id, for example two
        // claimed chests when the id is 2; the puzzle counts pieces and the other events count
        // checkpoints.
        boolean settled = event.hasPlayerReachedScreenProgress() && (event.data.checkPoints == null
                || (top == panel.puzzleScreen ? event.getPuzzlePiecesClaimed() : event.getClaimedCheckpoints()).size() >= event.getCurrentCheckpointId());
        // The intro needs no settled progress, only its popup idle animation, before JOIN is
        // tapped.
        if (top == panel.introScreen)
            return panel.introScreen.introSkeleton.currentAnimation == panel.introScreen.popupIdleAnimId ? "intro" : "wait";
        if (top == panel.raceScreen)
            return settled && panel.raceScreen.mainSkeleton.currentAnimation == panel.raceScreen.stageIdleAnimation ? "race" : "wait";
        if (top == panel.puzzleScreen)
            return settled && panel.puzzleScreen.mainSkeleton.currentAnimation == panel.puzzleScreen.stageIdleId ? "puzzle" : "wait";
        if (top == panel.taskScreen)
            return settled && panel.taskScreen.mainSkeleton.currentAnimation == panel.taskScreen.mainIdleId ? "task" : "wait";
        // Any other screen on top of the panel is left to play out.
        return "wait";
    }

    /**
     * Waits up to 120 s until the gameplay view has an empty screen stack and the level is the
     * given one. It also needs a level clear object, a player whose level has not ended, and a
     * stopped customer spawn timer.
     */
    static void waitForLevel(int level) {
        GameRunner.waitFor("level " + level, 120, () -> GameRunner.onRenderThread(
                () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.getInstance().screenStack != null
                        && ViewGameplay.getInstance().screenStack.size() == 0
                        && LevelInfo.getCurrentLevel().getLevelNumber() == level && GamePlayInfo.screenLevelClear != null
                        && !GamePlayInfo.getPlayer().isLevelEnded() && !GamePlayInfo.customerSpawnTimer.isRunning()));
    }

    @Test
    void raceThenPuzzleThenTaskToTheirEndsAndTheHelperInTheNextLevel() throws Exception {
        // Bundles are served from the stub directory, and uploads go to a fresh temporary
        // directory each run.
        GameServer server = new GameServer(0, new File("../../stubs/server/bundles"),
                Files.createTempDirectory("uploads").toFile());
        server.start();
        // Set before GameRunner.start so the game is started with this server's URL.
        System.setProperty("server.url", server.url());
        try {
            GameRunner.start();
            GameRunner.waitFor("level 1's gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
            List<List<String>> clears = new ArrayList<>();
            // Clear lists are stored in level order, so clears.get(i) holds level i + 1.
            for (int level = 1; level <= 14; level++) {
                waitForLevel(level);
                Thread.sleep(2000);
                if (level == 2) {
                    // Level 2 is played by taps: its customers pay the coins for the race's fee.
                    GameRunner.playByTaps("level 2", 240, () -> GamePlayInfo.getCurrentScreen() instanceof ScreenLevelClear);
                }
                // Ends the level on the render thread straight away, the way the level's last
                // customer would end it.
                GameRunner.onRenderThread(() -> {
                    GamePlayInfo.getPlayer().endLevel();
                    return null;
                });
                GameRunner.waitFor("level " + level + "'s level clear", 30, () -> GameRunner.onRenderThread(
                        () -> GamePlayInfo.getCurrentScreen() instanceof ScreenLevelClear));
                List<String> seen = playLevelClear();
                clears.add(seen);
                // The puzzle adds one piece for each level cleared from level 7 on: level 8 gives
                // 2 pieces.
                if (level >= 7 && level <= 9)
                    assertEquals(level - 6, LiveEventFlowTest.saved("puzzle1").getPuzzlePiecesClaimed().size(), "a piece per level cleared: " + seen);
                // The task adds one chest for each level cleared from level 12 on, so level 13
                // gives 2 and level 14 gives the third.
                if (level >= 12 && level <= 13)
                    assertEquals(level - 11, LiveEventFlowTest.saved("task1").getClaimedCheckpoints().size(), "a chest per level cleared: " + seen);
                System.out.println(java.time.LocalTime.now() + " level " + level + " clear: " + seen + ", coins " + GameRunner.onRenderThread(ScoreManager::getTotalCoins)
                        + ", completed " + Storage.getString("completedLiveEvents", "---"));
            }
            // Index 1 is level 2, whose clear must show both the intro and the race screen.
            assertTrue(clears.get(1).contains("intro") && clears.get(1).contains("race"), "level 2: the race joined " + clears);
            assertTrue(clears.get(3).contains("reward"), "level 4: the race won " + clears);
            assertTrue(clears.get(4).contains("to the next level"), "level 5: the puzzle's fee is level 6 " + clears);
            assertTrue(clears.get(5).contains("puzzle"), "level 6: the puzzle joined " + clears);
            assertTrue(clears.get(9).contains("reward"), "level 10: the puzzle's reward " + clears);
            assertTrue(clears.get(10).contains("task"), "level 11: the task joined " + clears);
            assertTrue(clears.get(13).contains("reward"), "level 14: the third chest " + clears);
            String completed = Storage.getString("completedLiveEvents", "---");
            assertTrue(completed.contains("race1") && completed.contains("puzzle1") && completed.contains("task1"), completed);
            // The third chest stores one assistant under powerUp_assistant.
            assertEquals("1", Storage.getString("powerUp_assistant", "0"), "the third chest's assistant");

            // Level 15 (level 4's map, whose chef cooks the pasta): HELPER shows; the pasta order
            // is taken, HELPER called, and the assistant fetches the chef's pasta and serves it.
            waitForLevel(15);
            assertTrue(GameRunner.onRenderThread(() -> GamePlayInfo.findPowerUpButton("assistant") != null), "HELPER shows");
            // Waits up to 120 s for pastaCustomer to exist with state 3 before the helper is
            // called.
            GameRunner.waitFor("the pasta customer waving for the order", 120, () -> GameRunner.onRenderThread(
                    () -> PlayerAssistantPlayTest.pastaCustomer() != null && PlayerAssistantPlayTest.pastaCustomer().state == 3));
            PlayerAssistantPlayTest.helperServesThePasta();
            // Calling HELPER uses the stored assistant, so the count goes back to "0".
            assertEquals("0", Storage.getString("powerUp_assistant", ""), "the assistant is used");
        } finally {
            // Runs even when an assertion fails, stopping the game before the server it talks to.
            GameRunner.stop();
            server.stop();
        }
    }
}
