package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Profiling counters and the stats overlay: named values set each frame, timed messages, the
 * draw calls of a frame and a record of the keys pressed.
 */
public class DebugConfig {

    public static boolean profilingEnabled;
    public static boolean showStats;
    public static boolean fillStatsEnabled;
    public static int drawCallCount;
    public static float frameCostMs;
    /** Filled by Bitmap while the capture of draw calls is on. */
    public static ArrayList drawCalls = new ArrayList();

    /** Name to value text, drawn in the order the names were first set. */
    public static final LinkedHashMap<String, String> stats = new LinkedHashMap<String, String>();
    /** Message to the time (ms) it stops being drawn. */
    public static final LinkedHashMap<String, Long> messages = new LinkedHashMap<String, Long>();
    /** The last key events, newest last, at most MAX_EVENTS. */
    public static final ArrayList<String> keyEvents = new ArrayList<String>();
    public static final int MAX_EVENTS = 20;

    private static DebugConfig instance;
    private BitmapFont font;

    public static DebugConfig getOverlay() {
        if (instance == null) instance = new DebugConfig();
        return instance;
    }

    public static DebugConfig getTracker() { return getOverlay(); }

    /** The overlay draws while stats are shown or profiling is on. */
    public static boolean isActive() { return showStats || profilingEnabled; }

    public static synchronized void setStat(String name, Object value) { stats.put(name, String.valueOf(value)); }
    public static void logMetric(String name, Object value) { setStat(name, value); }
    public static void watch(String name, Object value) { setStat(name, value); }

    /** Shows the message on the overlay for the given milliseconds. */
    public static synchronized void logMessage(String message, int durationMs) {
        messages.put(message, TimeUtils.millis() + durationMs);
        Debug.logInfo(message);
    }

    public static void showMessage(String message, int durationMs) { logMessage(message, durationMs); }

    public synchronized void recordKeyDown(int keyCode, int time) { recordKey("down " + keyCode); }
    public synchronized void recordKeyUp(int keyCode, int time) { recordKey("up " + keyCode); }

    private void recordKey(String event) {
        keyEvents.add(event);
        if (keyEvents.size() > MAX_EVENTS) keyEvents.remove(0);
    }

    /** Draws the stats and live messages in the top left corner; begins and ends the batch itself. */
    public void draw(PolygonSpriteBatch batch) {
        synchronized (DebugConfig.class) {
        if (font == null) font = new BitmapFont();
        float lineHeight = font.getLineHeight();
        float y = Gdx.graphics.getHeight() - 4;
        batch.begin();
        font.setColor(Color.YELLOW);
        for (Map.Entry<String, String> stat : stats.entrySet()) {
            font.draw(batch, stat.getKey() + ": " + stat.getValue(), 4, y);
            y -= lineHeight;
        }
        long now = TimeUtils.millis();
        font.setColor(Color.WHITE);
        for (Iterator<Map.Entry<String, Long>> it = messages.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> message = it.next();
            if (message.getValue() < now) {
                it.remove();
                continue;
            }
            font.draw(batch, message.getKey(), 4, y);
            y -= lineHeight;
        }
        batch.end();
        }
    }
}
