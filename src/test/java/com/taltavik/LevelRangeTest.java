package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import server.GameServer;

/**
 * The level-range path from a fresh install: with the shipped levelRangeAssets config switched on
 * (as a backend's remote config would), view 500 is ViewGameplay2; level 1's background bundle is
 * not on the machine, so ScreenLoading2 opens the downloader, which fetches it from the server
 * the test starts, and level 1 then loads with the downloaded art.
 */
class LevelRangeTest {

    @Test
    void levelOneDownloadsItsBundleFromTheServerAndLoadsInViewGameplay2() throws Exception {
        GameServer server = new GameServer(0, new File("../../stubs/server/bundles"),
                Files.createTempDirectory("uploads").toFile());
        server.start();
        System.setProperty("server.url", server.url());
        // a bundle left by an earlier run would be found on disk instead of downloaded
        deleteAll(new File("assets_bundles_extracted/levelRangeServerAssets"));
        JSONObject config = new JSONObject(Files.readString(Path.of("remote_config_defaults.json")))
                .getJSONObject("levelRangeAssets").put("enable", true);
        ExtensionManager.backendResponse = new JSONObject().put("remote_config",
                new JSONObject().put("params", new JSONObject().put("levelRangeAssets", config)));
        try {
            GameRunner.start();
            GameRunner.waitFor("the window", 60, () -> Gdx.app != null);
            GameRunner.onRenderThread(() -> {
                RemoteConfigManager.loadFromBackend();
                return null;
            });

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
        } finally {
            GameRunner.stop();
            server.stop();
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
