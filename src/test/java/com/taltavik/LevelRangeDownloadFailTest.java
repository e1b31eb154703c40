package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ViewDownloader;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * The level-range path with no server: level 1's bundle cannot be fetched, so the downloader
 * stays and asks the platform for its "No Internet Connection" dialog, which shows in a window of
 * its own with the code's message and its one button. The button only closes the dialog (the code
 * gives it no action): the dialog is shown once, and the downloader stays, fetching the bundle again.
 */
class LevelRangeDownloadFailTest {

    @Test
    void withNoServerTheDownloaderShowsItsNoInternetDialog() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        GameRunner.deleteAll(new File("assets_bundles_extracted/levelRangeServerAssets"));
        // a zip left in local storage by an earlier run would be extracted instead of downloaded
        GameRunner.deleteAll(new File("assets_bundles/levelRangeServerAssets_bg_set1.zip"));
        try {
            GameRunner.startLevelRange(new JSONObject());
            GameRunner.waitFor("the downloader", 90, () -> GameManager.currentView instanceof ViewDownloader);

            JDialog dialog = GameRunner.waitForDialog("No Internet Connection", null);
            Object[] shown = GameRunner.dialogShows(dialog);
            assertEquals("Please check your internet connection and try again later. ", shown[0]);
            assertArrayEquals(new Object[]{"Ok"}, (Object[]) shown[1]);

            GameRunner.press(dialog, "Ok");
            Thread.sleep(3000);
            for (Window window : Window.getWindows()) {
                assertFalse(window instanceof JDialog && window.isShowing()
                        && "No Internet Connection".equals(((JDialog) window).getTitle()), "the dialog is not shown again");
            }
            assertTrue(GameManager.currentView instanceof ViewDownloader, "the downloader stays");
            assertFalse(AssetsBundleManager.isPreloaded("levelRangeServerAssets_bg_set1"), "no bundle without a server");
        } finally {
            for (Window window : Window.getWindows()) SwingUtilities.invokeAndWait(window::dispose);
            GameRunner.stop();
        }
    }
}
