/*
 * Holds the recorder's limits, upload settings and timing as mutable static fields that start at
 * built-in defaults. A static block derives the buffer, auto-flush and frame-step values for 30
 * fps over 30 seconds. applyConfig can overwrite most fields from a JSON object and then
 * recomputes those derived values from the final FPS and buffer duration. Containers size their
 * arrays from MAX_BUFFER_FRAMES when they are constructed, so applyConfig has to run before they
 * are built if a new buffer size is to reach them.
 */
package com.taltavik.RIRecorder.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderConfig {
    public static int MAX_SKELETONS = 50;
    public static int MAX_FONTS = 50;
    public static int MAX_BITMAPS = 30;
    public static int MAX_DECOPOLY_MOVING =20;
    public static long MAX_UPLOAD_BYTES=5000000L;
    public static long MAX_RECORDER_BYTES_PER_FILE=500000L;
    public static long MAX_RECORDING_BYTES_PER_SESSION=5000000L;
    public static long MAX_MEMORY_BUFFER = 3000000L;
    public static int MAX_HISTORY_SESSIONS = 5;
    public static int TIMEOUT_MS = 1000;
    public static int RECORDING_FPS=30;
    public static int RECORDING_BUFFER_DURATION =30; // In seconds
    public static int UPLOAD_TIME_THRESHOLD_IN_SECONDS = 20;
    public static int WORKEDER_DELAY_MS_FOR_POST_REQ = 5000;
    /**
     * The path /recorder.php is appended to either the system property or the local default;
     * recording_config can later replace the whole URL.
     */
    public static String RECORDER_URL = System.getProperty("server.url", "http://127.0.0.1:8080") + "/recorder.php"; // the server.url setting, as in DesktopStub
    public static boolean SYNC_FLUSH_ON_FOCUS_LOSS = false;

    public static int MAX_BUFFER_FRAMES;// Max frames num to be stored in dataContainer
    public static  int AUTO_FLUSH_FRAMES; // Auto-flush interval in frames

    public static int FRAME_STEP;

    static
    {
        // The inner assignment stores 30 * 30 = 900 in MAX_BUFFER_FRAMES, and 20% of that gives
        // AUTO_FLUSH_FRAMES = 180.
        AUTO_FLUSH_FRAMES= (int) ((MAX_BUFFER_FRAMES = 30 * 30) * 0.2f) ;// 20% of max buffer frames
        // Computed as 60 divided by the recording rate and truncated: 2 at 30 fps, 1 at 45 fps.
        FRAME_STEP=(int)(60.0f/30);
    }

    /**
     * Returns false and changes nothing when enabled is anything but the string true (ignoring
     * case), or when it is missing, because getString then throws. Otherwise each section has its
     * own try, so a missing section keeps that section's current values while the other sections
     * still apply. The derived frame counts are recomputed each time, and the method returns true
     * unless that last step throws.
     */
    public static boolean applyConfig(JSONObject config)
    {
        try
        {
            /*
            NOTE: Set recording_buffer_duration and recording_fps before auto_flush_duration
             */

            boolean enabled = Boolean.parseBoolean(config.getString("enabled"));
            if (!enabled) return false;
            try
            {
                JSONObject containerConfig = config.getJSONObject("container_config");
                RecorderConfig.MAX_SKELETONS = getIntOrDefault(containerConfig, "max_skeleton", RecorderConfig.MAX_SKELETONS);
                RecorderConfig.MAX_FONTS = getIntOrDefault(containerConfig, "max_fonts", RecorderConfig.MAX_FONTS);
                RecorderConfig.MAX_BITMAPS=getIntOrDefault(containerConfig, "max_bitmaps", RecorderConfig.MAX_BITMAPS);
                RecorderConfig.MAX_DECOPOLY_MOVING=getIntOrDefault(containerConfig, "max_decopoly_moving", RecorderConfig.MAX_DECOPOLY_MOVING);

                RecorderConfig.MAX_HISTORY_SESSIONS = getIntOrDefault(containerConfig, "max_history_sessions", RecorderConfig.MAX_HISTORY_SESSIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try
            {
                JSONObject filesizeConfig = config.getJSONObject("filesize_config");
                RecorderConfig.MAX_UPLOAD_BYTES = getLongOrDefault(filesizeConfig, "max_upload_bytes", RecorderConfig.MAX_UPLOAD_BYTES);
                RecorderConfig.MAX_RECORDER_BYTES_PER_FILE = getLongOrDefault(filesizeConfig, "max_recorder_bytes_per_file", RecorderConfig.MAX_RECORDER_BYTES_PER_FILE);
                RecorderConfig.MAX_RECORDING_BYTES_PER_SESSION = getLongOrDefault(filesizeConfig, "max_recording_bytes_per_session", RecorderConfig.MAX_RECORDING_BYTES_PER_SESSION);
                RecorderConfig.MAX_MEMORY_BUFFER = getLongOrDefault(filesizeConfig, "max_memory_buffer_bytes", RecorderConfig.MAX_MEMORY_BUFFER);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Auto flush duration in seconds, 20% of the buffer duration by default
            int autoFlushDuration = (int) (RECORDING_BUFFER_DURATION * 0.2f);
            try
            {
                JSONObject recordingConfig = config.getJSONObject("recording_config");
                RecorderConfig.RECORDER_URL = getStringOrDefault(recordingConfig, "url", RecorderConfig.RECORDER_URL);
                RecorderConfig.UPLOAD_TIME_THRESHOLD_IN_SECONDS = getIntOrDefault(recordingConfig, "upload_time_threshold_in_seconds", RecorderConfig.UPLOAD_TIME_THRESHOLD_IN_SECONDS);
                RecorderConfig.WORKEDER_DELAY_MS_FOR_POST_REQ = getIntOrDefault(recordingConfig, "worker_delay_ms_for_post_req", RecorderConfig.WORKEDER_DELAY_MS_FOR_POST_REQ);
                RecorderConfig.RECORDING_FPS = getIntOrDefault(recordingConfig, "recording_fps", RecorderConfig.RECORDING_FPS);
                RecorderConfig.RECORDING_BUFFER_DURATION = getIntOrDefault(recordingConfig, "recording_buffer_duration", RecorderConfig.RECORDING_BUFFER_DURATION);
                // The default is recomputed from the duration read on the line above, so a 60
                // second buffer defaults to 12 seconds.
                autoFlushDuration = getIntOrDefault(recordingConfig, "auto_flush_duration", (int) (RECORDING_BUFFER_DURATION * 0.2f));
                // The default here is true, unlike the field's initial false, so a
                // recording_config without this key turns sync flush on.
                RecorderConfig.SYNC_FLUSH_ON_FOCUS_LOSS = getBooleanOrDefault(recordingConfig, "sync_flush_on_focus_loss", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // DO NOT MODIFY : Only after you are assigned RECORDING_BUFFER_DURATION & RECORDING_FPS -> following calculations should be performed as they are used in containers
            RecorderConfig.AUTO_FLUSH_FRAMES = autoFlushDuration * RECORDING_FPS;
            RecorderConfig.MAX_BUFFER_FRAMES = RECORDING_BUFFER_DURATION * RECORDING_FPS;
            FRAME_STEP=(int)(60.0f/RECORDING_FPS);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Works like the three helpers below: an absent key returns the default without logging, and a
     * value the getter cannot convert prints the JSONException and also returns the default.
     */
    public static boolean getBooleanOrDefault(JSONObject jObj, String key, boolean def)
    {
        try {
            if (jObj.has(key)) {
                return jObj.getBoolean(key);
            } else
                return def;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static int getIntOrDefault(JSONObject jObj, String key, int def)
    {
        try
        {
            if (jObj.has(key))
            {
                return jObj.getInt(key);
            }
            else return def;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return def;
    }

    public static long getLongOrDefault(JSONObject jObj, String key, long def)
    {
        try
        {
            if (jObj.has(key))
            {
                return jObj.getLong(key);
            }
            else return def;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return def;
    }

    public static String getStringOrDefault(JSONObject jObj, String key, String def)
    {
        try
        {
            if (jObj.has(key))
            {
                return jObj.getString(key);
            }
            else return def;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return def;
    }
}
