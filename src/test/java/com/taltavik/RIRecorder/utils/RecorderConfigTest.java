/*
 * Feeds JSON configs to RecorderConfig.applyConfig and checks the static sizes derived from them.
 * After each test it restores a 30 fps, 30-second config, so later tests see the default sizes.
 */
package com.taltavik.RIRecorder.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.RIRecorder.dataContainers.CameraDataContainer;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The recorder's remote config ("ri_recorder_config"): whether it records, and the buffer it sizes. */
class RecorderConfigTest {

    @AfterEach
    void defaults() {
        // 30 fps over a 30-second buffer gives the 900-frame buffer the other tests expect.
        RecorderConfig.applyConfig(new JSONObject("""
                {"enabled": "true", "filesize_config": {"max_upload_bytes": 5000000},
                 "recording_config": {"recording_fps": 30, "recording_buffer_duration": 30, "auto_flush_duration": 6,
                                      "sync_flush_on_focus_loss": false}}
                """));
    }

    @Test
    void anEnabledConfigSizesTheFrameBuffer() {
        // "TRUE" counts as enabled, so the switch is matched without regard to case; 15 fps over
        // 20 seconds gives 300 buffer frames, and 15 fps over a 2-second flush gives 30 flush
        // frames.
        assertTrue(RecorderConfig.applyConfig(new JSONObject("""
                {"enabled": "TRUE", "filesize_config": {"max_upload_bytes": 1000},
                 "recording_config": {"recording_fps": 15, "recording_buffer_duration": 20, "auto_flush_duration": 2}}
                """)));
        assertEquals(300, RecorderConfig.MAX_BUFFER_FRAMES);
        assertEquals(30, RecorderConfig.AUTO_FLUSH_FRAMES);
        assertEquals(4, RecorderConfig.FRAME_STEP);
        assertEquals(1000, RecorderConfig.MAX_UPLOAD_BYTES);
        // When sync_flush_on_focus_loss is missing, it reads as true.
        assertTrue(RecorderConfig.SYNC_FLUSH_ON_FOCUS_LOSS, "on unless the config says otherwise");
        // A container built after the config sizes its arrays from the new 300-frame buffer.
        assertEquals(300, new CameraDataContainer().posX.length);
    }

    @Test
    void aDisabledOrMissingSwitchRecordsNothingAndChangesNothing() {
        assertFalse(RecorderConfig.applyConfig(new JSONObject("""
                {"enabled": "false", "recording_config": {"recording_fps": 15}}
                """)));
        // An empty object counts as not enabled.
        assertFalse(RecorderConfig.applyConfig(new JSONObject("{}")));
        // RECORDING_FPS is still 30, so the 15 fps from the disabled config was not applied.
        assertEquals(30, RecorderConfig.RECORDING_FPS);
        assertEquals(900, RecorderConfig.MAX_BUFFER_FRAMES);
    }
}
