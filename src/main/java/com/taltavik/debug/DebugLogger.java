package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

import java.util.LinkedList;

/**
 * The "Logger" debug panel and the sink of every Debug log line: while enabled each line is
 * printed to the console between its colour codes, and the last lines are kept to be drawn,
 * newest at the bottom, while the panel is visible.
 */
public class DebugLogger extends DebugView {
    public static final int MAX_LINES = 30;

    public static boolean enabled;
    public static DebugLogger instance;
    public final LinkedList<String> lines = new LinkedList<String>();

    public static DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public void log(String message, String colorStart, String colorEnd) {
        if (!enabled) {
            return;
        }
        System.out.println(colorStart + message + colorEnd);
        synchronized (lines) {
            lines.add(message);
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        synchronized (lines) {
            float y = com.taltavik.gamemanager.GameManager.screenHeight - 20 * lines.size();
            // A copy: drawing may log a line of its own (the recorder does).
            for (String line : lines.toArray(new String[0])) {
                Bitmap.drawString(gl, line, 10, y, 255, 255, 255, 255);
                y += 20;
            }
        }
    }

    @Override
    public void deallocate() {
        synchronized (lines) {
            lines.clear();
        }
    }
}
