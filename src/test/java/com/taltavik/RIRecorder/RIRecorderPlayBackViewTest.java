/*
 * Drives RIRecorderPlayBackView on the render thread of a single game started for all three tests.
 * One test fills a view's lists by hand over twenty placeholder files and checks that a goto
 * arriving during a batch moves the next batch past the files it reloads. The other two write a
 * real clip, a gzipped base64 line of serialized containers, save its folder under
 * "recordedFilesPath" and let loadRecordedFiles read it. One of them then picks an empty folder
 * through the Swing chooser and expects nothing to stay loaded.
 */
package com.taltavik.RIRecorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.GameRunner;
import com.taltavik.RIRecorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.MetaDataContainer;
import com.taltavik.RIRecorder.utils.GzipUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Recorder playback: a folder of recorded files read in batches, and a goto to one of them. */
class RIRecorderPlayBackViewTest {

    /**
     * The game is started once for the class, so every test builds its view inside that same game.
     */
    @BeforeAll
    static void start() {
        GameRunner.start();
        GameRunner.waitFor("the first view", 60, () -> Gdx.app != null && GameManager.currentView != null);
    }

    @AfterAll
    static void stop() throws InterruptedException {
        GameRunner.stop();
    }

    @Test
    void aGotoDuringABatchGoesOnRightAfterTheFilesItReloads(@TempDir Path folder) throws Exception {
        // The twenty files differ only in the number before "-indexed", and each holds a text line
        // rather than a recording; the test checks only the file indices, not their contents.
        for (int n = 0; n < 20; n++) {
            Files.writeString(folder.resolve("NA-2024_01_01-1-" + n + "-indexed-0_0.txt"), "clip\n");
        }
        // The view is built and changed on the render thread, and its state is read there for the
        // rest of the test.
        RIRecorderPlayBackView view = GameRunner.onRenderThread(() -> {
            RIRecorderPlayBackView playBack = new RIRecorderPlayBackView();
            playBack.mapCache = new DictionaryKeyValue<>();
            playBack.players = new ArrayList();
            playBack.fileNames = new ArrayList<>();
            playBack.files = Gdx.files.absolute(folder.toString()).list();
            // The files are sorted before initFileList, and the batch and goto indices below refer
            // to that sorted order.
            playBack.sortFiles(playBack.files);
            playBack.initFileList(playBack.files);
            // The next batch (files 3 to 7), as onFrameUpdate starts it, and a goto to file 9
            // while it runs.
            playBack.batchBusy = true;
            // batchBusy is set by hand so that loadRemainingFiles runs as the batch in progress
            // and the goto lands while it runs.
            playBack.loadRemainingFiles();
            playBack.onNotification(1, "1-9");
            return playBack;
        });
        // The loader thread is checked directly and the two flags are checked on the render
        // thread; both flags must be clear, so the reload the goto asked for has also finished.
        GameRunner.waitFor("the batch and the reload", 60, () -> !view.loaderThread.isAlive()
                && GameRunner.onRenderThread(() -> !view.batchBusy && !view.reloadPending));
        // Files 9 to 11 are reloaded, so the batch after them starts at 12.
        assertEquals(12, (int) GameRunner.onRenderThread(() -> view.nextFileIndex));
    }

    @Test
    void aSavedFolderLoadsOnTheFirstFrame(@TempDir Path folder) throws Exception {
        RIRecorderPlayBackView view = loadOneClip(folder);
        assertTrue(view.isLoaded, "the saved folder's clip loaded");
        assertEquals(1, view.players.size());
    }

    @Test
    void aFolderWithNoRecordingsAfterALoadLeavesNothingLoaded(@TempDir Path folder) throws Exception {
        // A clip is loaded first, so the empty folder that follows replaces a folder that did
        // load.
        RIRecorderPlayBackView view = loadOneClip(Files.createDirectory(folder.resolve("clips")));
        Path empty = Files.createDirectory(folder.resolve("empty"));
        // chooseFolder runs on the render thread and opens the chooser dialog, which the test
        // finds by its title.
        Gdx.app.postRunnable(view::chooseFolder);
        JDialog dialog = GameRunner.waitForDialog("Select the desired Folder", null);
        // The chooser is a Swing component, so the selection and its approval run on the Swing
        // event thread; approveSelection accepts the dialog as a click would.
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = (JFileChooser) dialog.getContentPane().getComponent(0);
            chooser.setSelectedFile(empty.toFile());
            chooser.approveSelection();
        });
        // The next frame sees no clip loaded, so it asks for a folder again.
        assertFalse(GameRunner.onRenderThread(() -> view.isLoaded));
    }

    /** A new view, as at start, over a saved folder holding one clip: the session's metadata and empty path lists, ended by null. */
    private static RIRecorderPlayBackView loadOneClip(Path folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The clip is a single Java object stream, and its third constructor argument is "NA",
            // the same prefix as the file name.
            out.writeObject(new DeviceMetaDataContainer(1280, 720, "NA"));
            out.writeObject(new MetaDataContainer(0, "skeletonPaths"));
            out.writeObject(new MetaDataContainer(0, "bitmapPaths"));
            out.writeObject(null);
        }
        // The stream is gzipped and base64-encoded onto one line, the same layout
        // RIGamePlayRecorderTest decodes.
        Files.writeString(folder.resolve("NA-2024_01_01-1-0-indexed-0_0.txt"),
                Base64.getEncoder().encodeToString(GzipUtils.compress(bytes.toByteArray())) + "\n");
        return GameRunner.onRenderThread(() -> {
            // The path is saved before the view is built, so the new view's loadRecordedFiles
            // loads from this folder.
            Storage.saveString("recordedFilesPath", folder.toString());
            RIRecorderPlayBackView playBack = new RIRecorderPlayBackView();
            playBack.loadRecordedFiles();
            return playBack;
        });
    }
}
