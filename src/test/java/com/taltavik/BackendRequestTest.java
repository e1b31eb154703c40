package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.riextensions.ExtensionManager;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import server.GameServer;

/**
 * A start after an earlier run on the level-range path: level 1's background bundle is on the
 * machine with the checksum it had then, and the server now serves a changed archive. The start
 * asks the backend (DesktopStub.sendBackendRequest) with the bundles it has; the server answers
 * the changed checksum, the bundle manager drops the old one, and level 1's loading fetches the
 * bundle anew through the downloader, so the level shows the new background.
 */
class BackendRequestTest {

    private static final String BUNDLE = "levelRangeServerAssets_bg_set1";
    private static final String BG = "levelRangeServerAssets/bg/set1/bg1/bg.png";

    @Test
    void theStartAsksTheBackendAndAChangedBundleIsFetchedAnew() throws Exception {
        File shipped = new File("../../stubs/server/bundles/" + BUNDLE + ".zip");
        // The server's archive is changed: level 1's background in another colour.
        BufferedImage image = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = image.getGraphics();
        paint.setColor(java.awt.Color.PINK);
        paint.fillRect(0, 0, 720, 1280);
        ByteArrayOutputStream newBg = new ByteArrayOutputStream();
        ImageIO.write(image, "png", newBg);
        File served = Files.createTempDirectory("bundles").toFile();
        File changed = new File(served, BUNDLE + ".zip");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(shipped));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals(BG) ? newBg.toByteArray() : in.readAllBytes());
            }
        }
        // What the earlier run left: the shipped archive extracted and its checksum saved.
        GameRunner.deleteAll(new File("assets_bundles_extracted/levelRangeServerAssets"));
        AssetsBundleManager.unzipTo(new FileHandle(shipped), "assets_bundles_extracted/");
        GameRunner.deleteAll(new File(System.getProperty("user.home"), ".prefs"));
        new Lwjgl3Preferences("com.taltavik.non_cloud_prefs", ".prefs/").putString("preloaded_assets_bundles",
                BUNDLE + "," + AssetsBundleManager.md5Checksum(new FileHandle(shipped))).flush();
        GameRunner.keepPreferences = true;

        GameServer server = new GameServer(0, served, Files.createTempDirectory("uploads").toFile());
        server.start();
        System.setProperty("server.url", server.url());
        try {
            GameRunner.startLevelRange(new JSONObject());

            String checksum = AssetsBundleManager.md5Checksum(new FileHandle(changed));
            GameRunner.waitFor("the backend's answer", 60, () -> ExtensionManager.backendResponse.has("remote_asset"));
            assertEquals(checksum, ExtensionManager.backendResponse.getJSONObject("remote_asset").getString(BUNDLE + ".zip"));

            GameRunner.waitFor("the downloader", 90, () -> GameManager.currentView instanceof ViewDownloader);
            GameRunner.waitFor("level 1 in ViewGameplay2", 60, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay2
                            && ViewGameplay2.getInstance().screenStack.size() == 0));
            assertEquals(checksum, AssetsBundleManager.getChecksum(BG));
            assertEquals(BG, GameRunner.onRenderThread(() -> ViewGameplay2.getInstance().cafeStoryMap.bgBitmap.path));
            assertArrayEquals(newBg.toByteArray(), AssetsBundleManager.resolveFile(BG).readBytes());
        } finally {
            GameRunner.stop();
            server.stop();
        }
    }
}
