/*
 * Starts the game with an emptied recorderData folder and waits on RIGamePlayRecorder.frameNumber
 * until level 1 has run well past its start. It then reads the session's single indexed file and
 * reverses how the recorder writes it: base64, then gzip, then Java object streaming until the
 * stream ends. The containers read back must begin with the fonts metadata and must include device
 * metadata holding the 720-wide viewport, view 500 and level index 0.
 */
package com.taltavik.RIRecorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.RIRecorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.MetaDataContainer;
import com.taltavik.RIRecorder.utils.GzipUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewGameplay;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The gameplay recorder, switched on by the shipped ri_recorder_config: a played level is written to
 * recorderData as gzipped, base64-encoded chunks that read back to the recorded containers.
 */
class RIGamePlayRecorderTest {

    @Test
    void aPlayedLevelIsWrittenToRecorderDataAndReadsBack() throws Exception {
        File folder = new File("recorderData");
        File[] old = folder.listFiles();
        // Files from earlier runs are deleted so that exactly one indexed file can match below;
        // listFiles returns null when the folder does not exist, and that skips the loop.
        if (old != null) for (File file : old) file.delete();
        GameRunner.start();
        try {
            GameRunner.waitFor("level 1's gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
            // Frames of the level pass a flush (auto_flush_duration of the shipped config).
            long start = RIGamePlayRecorder.frameNumber;
            // 360 frames is two flushes of 180, so the level's frames have been flushed before the
            // file is read.
            GameRunner.waitFor("two flushes past the level's start", 90, () -> RIGamePlayRecorder.frameNumber > start + 2L * 180);

            File[] indexed = folder.listFiles((dir, name) -> name.matches("NA-\\d{4}_\\d{2}_\\d{2}-\\d+-1-indexed-0_0\\.txt"));
            assertEquals(1, indexed.length, "one indexed file of this session");
            // Only the first line of the file is decoded, as one chunk.
            String line = Files.readAllLines(indexed[0].toPath()).get(0);

            List<Object> objects = new ArrayList<>();
            // Each readObject returns one container, and the loop ends only when EOFException
            // marks the end of the stream.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(GzipUtils.decompress(Base64.getDecoder().decode(line))))) {
                while (true) objects.add(in.readObject());
            } catch (EOFException end) {
                // all read
            }
            assertEquals("fonts", ((MetaDataContainer) objects.get(0)).name);
            assertTrue(objects.size() > 3, "frame containers after the three metadata containers");
            DeviceMetaDataContainer meta = null;
            // If more than one device container was written, the check uses the last one read.
            for (Object object : objects) if (object instanceof DeviceMetaDataContainer) meta = (DeviceMetaDataContainer) object;
            assertTrue(meta != null, "the session's device metadata");
            assertEquals(720, meta.viewPortWidth);
            assertTrue(meta.frameCountVsViewMapping.containsValue("500"), "the level view recorded");
            // Level values end in a colon and the level index, so ":0" stands for level 1.
            assertTrue(meta.frameCountVsLevelMapping.values().stream().anyMatch(level -> level.endsWith(":0")), "level 1 (index 0) recorded");
        } finally {
            GameRunner.stop();
        }
    }
}
