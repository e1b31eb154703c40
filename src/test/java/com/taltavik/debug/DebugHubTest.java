package com.taltavik.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * The debug hub of a build that is not a release build: the menu toggles an option and saves it,
 * takes a hex code and passes over a mistyped one, key 112 (Delete) switches the debug layer and key 172 (F6) runs the level skip
 * (GamePlayInfo.goToNextLevel: the attempt counter goes on and the gameplay view is built anew).
 */
class DebugHubTest {

    @Test
    void theMenuTogglesAndSavesOptionsTakesACodeAndTheKeysSwitchAndSkip() throws Exception {
        Game.isReleaseBuild = false;
        GameRunner.start();
        try {
            GameRunner.waitForLevelOne();
            DebugConfigView menu = (DebugConfigView) Debug.views.get("DebugConfigView");
            assertTrue(Debug.topLevelDebug);

            tap(menu.debugButton);
            GameRunner.waitFor("the menu open", 10, () -> DebugConfigView.menuOpen);
            Button logger = null;
            for (int i = 0; i < menu.optionButtons.size(); i++) {
                if (menu.optionButtons.get(i).name.equals("Logger")) logger = menu.optionButtons.get(i);
            }
            boolean wasOn = DebugLogger.getInstance().visible;
            tap(logger);
            GameRunner.waitFor("the logger switched", 10, () -> DebugLogger.getInstance().visible != wasOn);
            assertEquals(String.valueOf(!wasOn), GameRunner.onRenderThread(() -> Storage.getString("debug_Logger", "")));

            // The answer to "Enter Code": marker bit, then Top Level Debug on and every other option off.
            GameRunner.onRenderThread(() -> {
                GameGDX.instance.gameManager.onTextInput(123, "60000000");
                return null;
            });
            assertEquals("60000000", menu.codeString);
            assertFalse(DebugLogger.getInstance().visible);
            assertEquals("false", GameRunner.onRenderThread(() -> Storage.getString("debug_Logger", "")));
            // A mistyped code (not hex, or negative) leaves the options as they are.
            for (String typo : new String[] {"zz", "-1"}) {
                GameRunner.onRenderThread(() -> {
                    GameGDX.instance.gameManager.onTextInput(123, typo);
                    return null;
                });
                assertEquals("60000000", menu.codeString);
            }
            tap(menu.closeButton);
            GameRunner.waitFor("the menu closed", 10, () -> !DebugConfigView.menuOpen);

            key(Input.Keys.FORWARD_DEL);
            assertFalse(Debug.topLevelDebug);
            key(Input.Keys.FORWARD_DEL);
            assertTrue(Debug.topLevelDebug);

            int level = GamePlayInfo.levelIndex;
            ViewGameplay before = (ViewGameplay) GameManager.currentView;
            key(Input.Keys.F6);
            assertEquals(level + 1, GamePlayInfo.levelIndex);
            GameRunner.waitFor("the gameplay built anew", 90, () -> GameManager.currentView instanceof ViewGameplay && GameManager.currentView != before);
        } finally {
            GameRunner.stop();
        }
    }

    private static void tap(Button button) {
        GameRunner.tap((int) button.getX(), (int) button.getY());
    }

    private static void key(int keyCode) {
        GameRunner.onRenderThread(() -> GameGDX.instance.keyDown(keyCode));
        GameRunner.onRenderThread(() -> GameGDX.instance.keyUp(keyCode));
    }
}
