package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import server.GameServer;

/**
 * The level-range path from a fresh install: with the shipped levelRangeAssets config switched on
 * (as a backend's remote config would), view 500 is ViewGameplay2; level 1's background bundle is
 * not on the machine, so ScreenLoading2 opens the downloader, which fetches it from the server
 * the test starts, and level 1 then loads with the downloaded art; its first customer is served by
 * taps where the tutorial hand points (the table, each ordered food's container, the table). When
 * level 1 ends, level clear's
 * continue plays the next-level transition and level 2 loads in the same view, with level 2's
 * background from the same bundle; when level 2 is lost, game over's retry goes through the same
 * transition.
 */
class LevelRangeTest {

    @Test
    void levelOneDownloadsItsBundleFromTheServerAndLevelTwoFollowsThroughTheTransition() throws Exception {
        GameServer server = new GameServer(0, new File("../../stubs/server/bundles"),
                Files.createTempDirectory("uploads").toFile());
        server.start();
        System.setProperty("server.url", server.url());
        // a bundle left by an earlier run would be found on disk instead of downloaded
        GameRunner.deleteAll(new File("assets_bundles_extracted/levelRangeServerAssets"));
        try {
            GameRunner.startLevelRange(new JSONObject());

            GameRunner.waitFor("the downloader", 90, () -> GameManager.currentView instanceof ViewDownloader);
            GameRunner.waitFor("level 1 in ViewGameplay2", 60, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay2
                            && ViewGameplay2.getInstance().screenStack.size() == 0));

            assertTrue(AssetsBundleManager.isPreloaded("levelRangeServerAssets_bg_set1"), "bundle preloaded");
            assertTrue(new File("assets_bundles_extracted/levelRangeServerAssets/bg/set1/bg1/bg.png").isFile(),
                    "bundle extracted");
            int level = GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber());
            assertEquals(1, level);
            String bg = GameRunner.onRenderThread(() -> ViewGameplay2.getInstance().cafeStoryMap.bgBitmap.path);
            assertEquals("levelRangeServerAssets/bg/set1/bg1/bg.png", bg);

            long end = System.currentTimeMillis() + 90_000;
            while (GameRunner.onRenderThread(ScoreManager::getBonusScore) == 0) {
                assertTrue(System.currentTimeMillis() < end, "the first customer was not served by taps");
                int[] tap = GameRunner.onRenderThread(() -> {
                    TutorialHand hand = TutorialHand.getInstance();
                    if (hand == null || !hand.hasTarget() || hand.target.collision == null) return null;
                    GameEntity target = hand.target;
                    return new int[]{(int) ((target.collision.getMinX() + target.collision.getMaxX()) / 2),
                            (int) ((target.collision.getMinY() + target.collision.getMaxY()) / 2)};
                });
                if (tap == null) {
                    Thread.sleep(300);
                    continue;
                }
                GameRunner.tap(tap[0], tap[1]);
                // The player walks there; the next tap waits until the player stands still.
                Thread.sleep(400);
                GameRunner.waitFor("the player to arrive", 20, () -> GameRunner.onRenderThread(
                        () -> GamePlayInfo.getPlayer().destinationPoints.size() == 0));
                Thread.sleep(300);
            }

            // The level ends (as when its customers are served); level clear's continue plays the
            // next-level transition, whose event 222 loads level 2 in the same view.
            ViewGameplay2 view = GameRunner.onRenderThread(ViewGameplay2::getInstance);
            GameRunner.onRenderThread(() -> {
                GamePlayInfo.getPlayer().endLevel();
                return null;
            });
            GameRunner.waitFor("level clear", 30, () -> GameRunner.onRenderThread(
                    () -> view.getCurrentScreen() == GamePlayInfo.screenLevelClear));
            Thread.sleep(1000);
            int[] resume = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenLevelClear.collision, "resume_box"));
            GameRunner.tap(resume[0], resume[1]);
            GameRunner.waitFor("the transition", 30, () -> GameRunner.onRenderThread(
                    () -> view.screenStack.contains(GamePlayInfo.screenNextLevelTransition)));
            GameRunner.waitFor("level 2", 30, () -> GameRunner.onRenderThread(
                    () -> LevelInfo.getCurrentLevel().getLevelNumber() == 2 && view.screenStack.size() == 0));
            assertSame(view, GameManager.currentView, "level 2 plays in the same ViewGameplay2");
            assertEquals("levelRangeServerAssets/bg/set1/bg2/bg.png",
                    GameRunner.onRenderThread(() -> view.cafeStoryMap.bgBitmap.path));

            // Level 2 lost: game over's retry goes through the same transition and plays a bonus
            // mission in the same view.
            GameRunner.onRenderThread(() -> {
                GamePlayInfo.handleGameOver();
                return null;
            });
            GameRunner.waitFor("game over", 30, () -> GameRunner.onRenderThread(
                    () -> view.getCurrentScreen() == GamePlayInfo.screenGameOver && GamePlayInfo.screenGameOver.collision != null));
            Thread.sleep(1000);
            int[] restart = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenGameOver.collision, "restart_box"));
            GameRunner.tap(restart[0], restart[1]);
            GameRunner.waitFor("the retry's transition", 30, () -> GameRunner.onRenderThread(
                    () -> view.screenStack.contains(GamePlayInfo.screenNextLevelTransition)));
            // The bonus mission is a food-match level: its board may open over it as the level starts.
            GameRunner.waitFor("the retried level", 30, () -> GameRunner.onRenderThread(
                    () -> LevelInfo.getCurrentLevel().needsReset && GamePlayInfo.isListEmptyOrFoodMatch(view.screenStack)));
            assertSame(view, GameManager.currentView, "the retry plays in the same ViewGameplay2");
        } finally {
            GameRunner.stop();
            server.stop();
        }
    }
}
