package com.taltavik.newgameproject.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.Input;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * Pause (401) in level 1: the HUD's pause button and the back key (Escape) open it; its sound
 * toggle is saved, resume returns to play, exit goes to the level-select map (505).
 */
class ScreenPauseTest {

    @Test
    void pauseButtonAndEscapeOpenThePauseScreenWhoseButtonsResumeToggleAndExit() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitForLevelOne();

            Button pause = GameRunner.onRenderThread(() -> HUDManager.mainButton);
            GameRunner.tap((int) pause.x, (int) pause.y);
            waitForPause();

            boolean sfx = GameRunner.onRenderThread(PlayerProfile::isSfxEnabled);
            tapBox("sound_box");
            GameRunner.waitFor("the sound toggled", 20, () -> GameRunner.onRenderThread(() -> PlayerProfile.isSfxEnabled() != sfx));
            assertEquals(String.valueOf(!sfx), GameRunner.onRenderThread(() -> Storage.getString("storageSFX", "")));

            tapBox("resume_box");
            GameRunner.waitFor("play again", 20, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().screenStack.size() == 0 && !Game.isPaused));

            GameRunner.onRenderThread(() -> GameGDX.instance.keyDown(Input.Keys.ESCAPE));
            GameRunner.onRenderThread(() -> GameGDX.instance.keyUp(Input.Keys.ESCAPE));
            waitForPause();

            tapBox("exit_box");
            // A tap on resume while exit's click animation runs does not replace the exit.
            tapBox("resume_box");
            GameRunner.waitFor("the level-select map", 30, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
        } finally {
            GameRunner.stop();
        }
    }

    private static void waitForPause() {
        GameRunner.waitFor("the pause screen", 20, () -> GameRunner.onRenderThread(
                () -> ViewGameplay.getInstance().getCurrentScreen() == GamePlayInfo.screenPause && Game.isPaused));
        // The buttons take taps once the enter animation has shown them.
        GameRunner.waitFor("the pause buttons", 20, () -> GameRunner.onRenderThread(
                () -> GamePlayInfo.screenPause.collision.polygons.getBoundingBoxes().size > 0));
    }

    /** Taps the middle of a bounding box of the pause skeleton, where the window draws it. */
    private static void tapBox(String name) {
        int[] p = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenPause.collision, name));
        GameRunner.tap(p[0], p[1]);
    }
}
