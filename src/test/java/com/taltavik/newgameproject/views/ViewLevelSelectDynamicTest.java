package com.taltavik.newgameproject.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/**
 * The level-select map (505) of a fresh install: the slider drags the map along, a locked level
 * gives the code's message in a desktop dialog whose OK closes it, and stays locked, and level 1 plays.
 */
class ViewLevelSelectDynamicTest {

    @Test
    void sliderScrollsALockedLevelStaysLockedAndLevelOnePlays() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            // An ad that has not completed within 30 s sends the splash to the map.
            GameRunner.onRenderThread(() -> {
                Storage.saveString("AdComplete", "false");
                Storage.saveString("AdTime", String.valueOf(PlatformService.currentTimeMillis()));
                return null;
            });
            GameRunner.waitFor("the level-select map", 60, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
            ViewLevelSelectDynamic map = (ViewLevelSelectDynamic) GameManager.currentView;
            GameRunner.waitFor("the map's buttons", 60, () -> map.active);

            float level1Y = GameRunner.onRenderThread(() -> map.levelButtons[0].position.y);
            int x = (int) map.sliderX, y = (int) map.sliderY;
            GameRunner.onRenderThread(() -> GameGDX.instance.touchDown(x, y, 0, 0));
            for (int step = 1; step <= 8; step++) {
                int to = y - step * 40;
                GameRunner.onRenderThread(() -> GameGDX.instance.touchDragged(x, to, 0));
            }
            GameRunner.onRenderThread(() -> GameGDX.instance.touchUp(x, y - 320, 0, 0));
            assertNotEquals(level1Y, GameRunner.onRenderThread(() -> map.levelButtons[0].position.y), "the slider moves the map");
            // back to where the map began, so the buttons are in view again (the map runs to
            // level 15, so the drag took level 1 off the screen)
            GameRunner.onRenderThread(() -> {
                map.scrollVelocity = 0;
                map.scrollOrigin.y = GameManager.screenHeight - 150;
                map.resetScrollToLevel();
                return null;
            });

            List<String> log = new CopyOnWriteArrayList<>();
            ApplicationLogger logger = Gdx.app.getApplicationLogger();
            Gdx.app.setApplicationLogger(new Recorder(logger, log));
            LevelSelectButton locked = map.levelButtons[1];
            GameRunner.waitFor("level 2 in view", 10, () -> GameRunner.onRenderThread(() -> locked.onScreen));
            GameRunner.tap((int) locked.position.x, (int) locked.position.y);
            GameRunner.waitFor("the locked message", 10, () -> log.contains("Level Locked: Complete the previous level to unlock"));
            JDialog dialog = GameRunner.waitForDialog("Level Locked", null);
            assertArrayEquals(new Object[]{"Complete the previous level to unlock", new Object[]{"OK"}}, GameRunner.dialogShows(dialog));
            GameRunner.press(dialog, "OK");
            assertTrue(GameManager.currentView == map);
            assertEquals(1, (int) GameRunner.onRenderThread(LevelInfo::getMaxSelectableLevel));

            // A fast swipe down (steps of 300) that ends on level 1 is a drag, not a tap: the map
            // stays. One frame holds the whole swipe, so the map has not moved under it.
            LevelSelectButton first = map.levelButtons[0];
            GameRunner.onRenderThread(() -> {
                GameManager game = GameGDX.instance.gameManager;
                int fx = (int) first.position.x, fy = (int) first.position.y;
                game.pointerPressed(0, fx, fy - 600);
                game.pointerDragged(0, fx, fy - 300);
                game.pointerDragged(0, fx, fy);
                game.pointerReleased(0, fx, fy);
                return null;
            });
            Thread.sleep(3000);
            assertTrue(GameManager.currentView == map, "a swipe does not open level 1");
            GameRunner.onRenderThread(() -> {
                map.scrollVelocity = 0;
                map.scrollOrigin.y = GameManager.screenHeight - 150;
                map.resetScrollToLevel();
                return null;
            });

            GameRunner.tap((int) first.position.x, (int) first.position.y);
            GameRunner.waitFor("level 1's gameplay", 60, () -> GameManager.currentView instanceof ViewGameplay);
            assertEquals(1, (int) GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber()));
        } finally {
            GameRunner.stop();
        }
    }

    /** Keeps the log lines ("tag: message") and hands them on. */
    private static final class Recorder implements ApplicationLogger {
        final ApplicationLogger next;
        final List<String> lines;

        Recorder(ApplicationLogger next, List<String> lines) {
            this.next = next;
            this.lines = lines;
        }

        public void log(String tag, String message) { lines.add(tag + ": " + message); next.log(tag, message); }
        public void log(String tag, String message, Throwable e) { lines.add(tag + ": " + message); next.log(tag, message, e); }
        public void error(String tag, String message) { next.error(tag, message); }
        public void error(String tag, String message, Throwable e) { next.error(tag, message, e); }
        public void debug(String tag, String message) { next.debug(tag, message); }
        public void debug(String tag, String message, Throwable e) { next.debug(tag, message, e); }
    }
}
