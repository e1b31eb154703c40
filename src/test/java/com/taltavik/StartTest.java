package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start of a fresh install: splash, then level 1's loading screen, then play. */
class StartTest {

    @Test
    void freshInstallGoesFromTheSplashIntoLevelOne(@TempDir Path dir) throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            GameRunner.waitFor("the view after the splash", 60, () -> !(GameManager.currentView instanceof ViewSplashBlocking));

            assertTrue(GameManager.currentView instanceof ViewGameplay, "view after the splash: " + GameManager.currentView);
            assertEquals(1, (int) GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber()));

            // The loading screen leaves once level 1's map and its tables are built.
            GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(() -> {
                ArrayList stack = ViewGameplay.getInstance().screenStack;
                if (stack.size() > 0 && stack.peekLast() instanceof ScreenLoading) {
                    assertFalse(((ScreenLoading) stack.peekLast()).loadFailed, "level 1 failed to load");
                }
                return stack.size() == 0;
            }));
            assertNotNull(PolygonMap.getInstance());
            assertTrue(CafeTable.allTables.size() > 0, "tables");

            // The tutorial's text box wraps its words with the game's font: a word wider than the
            // box starts the first line, with no empty line before it.
            assertArrayEquals(new String[]{"Somebody ", "please"}, GameRunner.onRenderThread(
                    () -> GameFont.wrapText("Somebody please", 10, Game.defaultFont, ' ', 1f)));

            // A level's gameData folder is decoded whole into the runtime packer as the level
            // loads: a file in it that is no image is passed over.
            Files.copy(Path.of("maps/episode1/area01/mission01/gameData/floor.png"), dir.resolve("floor.png"));
            Files.writeString(dir.resolve("notes.txt"), "not an image");
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Bitmap.packAndLoadImages(dir.toString()));
            assertNotNull(Bitmap.runtimePacker.getRegion(dir.resolve("floor.png").toString()));
        } finally {
            GameRunner.stop();
        }
    }
}
