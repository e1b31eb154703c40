package com.taltavik.newgameproject.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * Power-ups in level 2: the counts saved as powerUp_<name> are read when the level loads and show
 * as buttons; a tap on a button uses one unit, starts its effect and saves the lower count. While
 * the effect runs a tap on another power-up uses nothing.
 */
public class PowerUpButtonsPlayTest {

    static void waitForLevel() {
        GameRunner.waitFor("the level's gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.getInstance() != null && ViewGameplay.getInstance().screenStack != null);
        GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));
    }

    public static int[] buttonPoint(String ability) {
        return GameRunner.onRenderThread(() -> {
            PowerUpButtons button = GamePlayInfo.findPowerUpButton(ability);
            return new int[]{(int) button.position.x, (int) button.position.y};
        });
    }

    @Test
    void savedCountsShowAsButtonsAndATapUsesOneUnitAndStartsItsEffect() throws Exception {
        GameRunner.start();
        try {
            // Counts saved by an earlier session (a reward, a pick-up), written while the splash
            // still shows, before level 1 loads.
            GameRunner.waitFor("the splash", 60, () -> Storage.prefs != null && GameManager.currentView != null);
            GameRunner.onRenderThread(() -> {
                Storage.saveString("powerUp_fastSpeed", "2");
                Storage.saveString("powerUp_assistant", "1");
                return null;
            });
            waitForLevel();
            // Level 2, as the level select opens it: level 1's tutorial hand holds the buttons' taps.
            GameRunner.onRenderThread(() -> {
                LevelInfo.selectLevel(1);
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("level 2's gameplay", 90, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.getInstance().screenStack != null
                            && LevelInfo.getCurrentLevel().getLevelNumber() == 2));
            waitForLevel();
            assertEquals(4, (int) GameRunner.onRenderThread(() -> GamePlayInfo.powerUpButtons.length));
            assertEquals(2, (int) (Integer) PowerUp.powerUpCounts.get("fastSpeed"));
            // A button's update is one frame: its animation moves on by one 1/60 s step, not two.
            assertEquals(1 / 60f, GameRunner.onRenderThread(() -> {
                PowerUpButtons button = GamePlayInfo.findPowerUpButton("doubleMoney");
                float before = button.skeleton.animationState.getCurrent(0).getTrackTime();
                button.update();
                return button.skeleton.animationState.getCurrent(0).getTrackTime() - before;
            }), 1e-5f);

            int[] speed = buttonPoint("fastSpeed");
            GameRunner.tap(speed[0], speed[1]);
            GameRunner.waitFor("fast speed running", 10, () -> GameRunner.onRenderThread(
                    () -> GamePlayInfo.getPlayer().isFastSpeedActive()));
            assertEquals(1, (int) (Integer) PowerUp.powerUpCounts.get("fastSpeed"));
            assertEquals("1", Storage.getString("powerUp_fastSpeed", ""));
            assertTrue(GameRunner.onRenderThread(() -> GamePlayInfo.findPowerUpButton("fastSpeed").isActive()));

            // One effect at a time: the assistant is refused while fast speed runs.
            int[] helper = buttonPoint("assistant");
            GameRunner.tap(helper[0], helper[1]);
            Thread.sleep(500);
            assertFalse(GameRunner.onRenderThread(() -> GamePlayInfo.getPlayer().hasAssistant()));
            assertEquals(1, (int) (Integer) PowerUp.powerUpCounts.get("assistant"));
        } finally {
            GameRunner.stop();
        }
    }
}
