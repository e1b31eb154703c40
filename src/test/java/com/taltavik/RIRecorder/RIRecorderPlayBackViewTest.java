package com.taltavik.RIRecorder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.Gdx;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Recorder playback: a folder of recorded files read in batches, and a goto to one of them. */
class RIRecorderPlayBackViewTest {

    @Test
    void aGotoDuringABatchGoesOnRightAfterTheFilesItReloads(@TempDir Path folder) throws Exception {
        for (int n = 0; n < 20; n++) {
            Files.writeString(folder.resolve("NA-2024_01_01-1-" + n + "-indexed-0_0.txt"), "clip\n");
        }
        GameRunner.start();
        try {
            GameRunner.waitFor("the first view", 60, () -> Gdx.app != null && GameManager.currentView != null);
            RIRecorderPlayBackView view = GameRunner.onRenderThread(() -> {
                RIRecorderPlayBackView playBack = new RIRecorderPlayBackView();
                playBack.mapCache = new DictionaryKeyValue<>();
                playBack.players = new ArrayList();
                playBack.fileNames = new ArrayList<>();
                playBack.files = Gdx.files.absolute(folder.toString()).list();
                playBack.sortFiles(playBack.files);
                playBack.initFileList(playBack.files);
                // The next batch (files 3 to 7), as onFrameUpdate starts it, and a goto to file 9
                // while it runs.
                playBack.batchBusy = true;
                playBack.loadRemainingFiles();
                playBack.onNotification(1, "1-9");
                return playBack;
            });
            GameRunner.waitFor("the batch and the reload", 60, () -> !view.loaderThread.isAlive()
                    && GameRunner.onRenderThread(() -> !view.batchBusy && !view.reloadPending));
            // Files 9 to 11 are reloaded, so the batch after them starts at 12.
            assertEquals(12, (int) GameRunner.onRenderThread(() -> view.nextFileIndex));
        } finally {
            GameRunner.stop();
        }
    }
}
