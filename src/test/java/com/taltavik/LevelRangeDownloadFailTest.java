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

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The level-range path with no server: level 1's bundle cannot be fetched, so the downloader
 * stays and asks the platform for its "No Internet Connection" dialog, which shows in a window of
 * its own with the code's message and its one button. The button only closes the dialog (the code
 * gives it no action): while the bundle is still missing the downloader shows the dialog again.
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
        try {
            GameRunner.startLevelRange(new JSONObject());
            GameRunner.waitFor("the downloader", 90, () -> GameManager.currentView instanceof ViewDownloader);

            JDialog dialog = waitForDialog("No Internet Connection", null);
            AtomicReference<Object[]> shown = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                shown.set(new Object[]{pane.getMessage(), pane.getOptions()});
            });
            assertEquals("Please check your internet connection and try again later. ", shown.get()[0]);
            assertArrayEquals(new Object[]{"Ok"}, (Object[]) shown.get()[1]);

            SwingUtilities.invokeAndWait(() -> find(dialog, "Ok").doClick());
            GameRunner.waitFor("the dialog to close", 10, () -> !dialog.isShowing());
            waitForDialog("No Internet Connection", dialog);
            assertTrue(GameManager.currentView instanceof ViewDownloader, "the downloader stays");
            assertFalse(AssetsBundleManager.isPreloaded("levelRangeServerAssets_bg_set1"), "no bundle without a server");
        } finally {
            for (Window window : Window.getWindows()) SwingUtilities.invokeAndWait(window::dispose);
            GameRunner.stop();
        }
    }

    /** Waits for a showing dialog with the title, other than the one given. */
    private static JDialog waitForDialog(String title, JDialog other) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        GameRunner.waitFor("the dialog " + title, 60, () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window != other && window.isShowing()
                        && title.equals(((JDialog) window).getTitle())) {
                    found.set((JDialog) window);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    private static JButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && text.equals(((JButton) component).getText())) return (JButton) component;
            if (component instanceof Container) {
                JButton button = find((Container) component, text);
                if (button != null) return button;
            }
        }
        return null;
    }
}
