/*
 * Collects debug output in static maps and counters that game code fills from anywhere, and draws
 * it as text lines stacked down from the top left. update turns the frame's counters into named
 * values and zeroes most of them. render then draws the values the show flags allow, the sounds,
 * and the messages still within their time, removing expired ones as it goes. Writers and render
 * share the class lock: the static synchronized methods and render's inner block both lock
 * DebugScreenDisplay.class.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "Display All Attributes" debug panel: named values the game reports each frame, counters
 * of what was painted and updated, the sounds playing and short timed messages, drawn as text
 * in the top left corner. Which groups show is chosen by the show* flags (Debug.applyOption).
 */
public class DebugScreenDisplay extends DebugView {

    /**
     * render picks one flag per value: "fps" by showFps, the performance names by
     * showPerformanceAttributes, and everything else by showGameplayAttributes; showSounds gates
     * the sound list.
     */
    public static boolean showPerformanceAttributes, showGameplayAttributes, showCinematicAttributes, showFps, showSounds;

    // Counters the game bumps while debugging; PolygonMap clears the entity ones each frame.
    public static int skeletonUpdateCount, particleCount, updateCounter, updatedEntityCount, updatedEntitiesCount;
    /**
     * Its size is reported as "painted entities"; addPaintedEntity and addEntityToList both append
     * to it.
     */
    public static ArrayList paintedEntities = new ArrayList();
    public static ArrayList updatedEntities = new ArrayList();
    public static ArrayList updatedSkeletons = new ArrayList();

    /** Gameplay values by name, drawn in the order the names were first reported. */
    public static final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    /** The sounds playing, by "id path", with "looping" or "once". */
    public static final LinkedHashMap<String, String> sounds = new LinkedHashMap<String, String>();
    /** Message to the time (ms) it stops being drawn. */
    public static final LinkedHashMap<String, Long> messages = new LinkedHashMap<String, Long>();

    public static DebugScreenDisplay instance;
    public BitmapFont font;

    /**
     * Created on the first call and reused afterwards.
     */
    public static DebugScreenDisplay getInstance() {
        if (instance == null) {
            instance = new DebugScreenDisplay();
        }
        return instance;
    }

    /**
     * Every value helper ends here. A repeated name only replaces the text, keeping the line where
     * the name was first put.
     */
    public static synchronized void setDisplayValue(String name, String value) { values.put(name, value); }
    /**
     * String.valueOf turns a null value into the text "null".
     */
    public static void addDebugText(String name, Object value) { setDisplayValue(name, String.valueOf(value)); }
    public static void addDebugEntry(String name, Object value) { setDisplayValue(name, String.valueOf(value)); }
    public static void addDebugValue(String name, float value) { setDisplayValue(name, String.valueOf(value)); }
    public static void showValue(String name, Object value) { setDisplayValue(name, String.valueOf(value)); }
    public static void setDisplayText(String name, String text) { setDisplayValue(name, text); }

    public static void showWaveInfo(Wave wave, int activeEnemies) {
        setDisplayValue("wave", wave.name + ", active enemies: " + activeEnemies);
    }

    public static synchronized void addEntry(String sound, String mode) { sounds.put(sound, mode); }
    public static synchronized void removeEntry(String sound) { sounds.remove(sound); }

    /** Shows the message for the given milliseconds. */
    public static synchronized void showMessage(String message, int durationMs) {
        // Stores the expiry time, not the duration: shown at 1000 ms for 5000 ms, it expires at
        // 6000. Showing the same text again moves its expiry but keeps its place.
        messages.put(message, TimeUtils.millis() + durationMs);
    }

    public static void addPaintedEntity(GameEntity entity) { paintedEntities.add(entity); }
    public static void addEntityToList(GameEntity entity) { paintedEntities.add(entity); }
    public static void addUpdatedEntity(GameEntity entity) { updatedEntities.add(entity); }
    public static void onEntityUpdate(GameEntity entity) { updatedEntities.add(entity); }
    public static void registerSkeletonUpdate(AnimationEventListener listener) { updatedSkeletons.add(listener); }

    /** Turns the frame's counters into displayed values and starts the next frame's count. */
    @Override
    public void update() {
        setDisplayValue("fps", "" + Gdx.graphics.getFramesPerSecond());
        setDisplayValue("painted entities", "" + paintedEntities.size());
        // Whichever counter is higher is shown; 12 and 30 show 30.
        setDisplayValue("updated entities", "" + Math.max(updatedEntityCount, updatedEntitiesCount));
        setDisplayValue("skeleton updates", "" + skeletonUpdateCount);
        setDisplayValue("particles", "" + particleCount);
        setDisplayValue("particle updates", "" + updateCounter);
        // Zeroed after reporting so the next frame counts from nothing.
        skeletonUpdateCount = 0;
        particleCount = 0;
        updateCounter = 0;
        updatedEntitiesCount = 0;
        updatedSkeletons.clear();
    }

    @Override
    public synchronized void render(PolygonSpriteBatch gl) {
        // Taking the class lock as well keeps the static writers from changing the maps while they
        // are iterated below.
        synchronized (DebugScreenDisplay.class) {
        if (font == null) font = new BitmapFont();
        // Lines stack downward from 4 px below the top edge, each lowering y by the font's line
        // height.
        float y = Gdx.graphics.getHeight() - 4;
        float line = font.getLineHeight();
        // The batch is begun and ended here only if the caller had not already begun it, so an
        // open batch is left open.
        boolean drawing = gl.isDrawing();
        if (!drawing) gl.begin();
        font.setColor(Color.GREEN);
        for (Map.Entry<String, String> value : values.entrySet()) {
            String name = value.getKey();
            // The "particle" prefix covers both "particles" and "particle updates".
            boolean performance = name.equals("painted entities") || name.equals("updated entities")
                    || name.equals("skeleton updates") || name.startsWith("particle");
            // Hidden values are skipped without taking a line, so the visible ones close up.
            if (name.equals("fps") ? !showFps : performance ? !showPerformanceAttributes : !showGameplayAttributes) continue;
            font.draw(gl, name + ": " + value.getValue(), 4, y);
            y -= line;
        }
        if (showSounds) {
            font.setColor(Color.CYAN);
            for (Map.Entry<String, String> sound : sounds.entrySet()) {
                font.draw(gl, sound.getKey() + " (" + sound.getValue() + ")", 4, y);
                y -= line;
            }
        }
        long now = TimeUtils.millis();
        font.setColor(Color.WHITE);
        // Removal goes through the iterator so expired messages can be dropped during the loop; a
        // message whose expiry equals now is still drawn.
        for (Iterator<Map.Entry<String, Long>> it = messages.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> message = it.next();
            if (message.getValue() < now) {
                it.remove();
                continue;
            }
            font.draw(gl, message.getKey(), 4, y);
            y -= line;
        }
        if (!drawing) gl.end();
        }
    }
}
