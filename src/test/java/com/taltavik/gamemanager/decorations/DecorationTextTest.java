/*
 * Builds a GUI text decoration from spawner settings whose y is -50 on a 720 by 1280 screen. It
 * expects shouldUpdateObject to return false, because the label is off the top of the screen. The
 * static screen size and map offset are changed for the test and restored afterwards.
 */
package com.taltavik.gamemanager.decorations;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.jupiter.api.Test;

/** A GUI text is updated only while it lies on the screen. */
class DecorationTextTest {

    @Test
    void aGuiTextAboveTheScreenIsNotUpdated() {
        SpawnerConfig info = new SpawnerConfig();
        info.name = "label";
        info.position = new float[] {100, -50, 0};
        info.rotation = new float[] {0, 0, 0};
        info.scale = new float[] {1, 1, 1};
        info.tintColor = new float[] {1, 1, 1, 1};
        // The bounds reach only 10 on either side of the position, so the box from y -60 to -40
        // stays above the top edge at 0.
        info.bounds = new float[] {-10, -10, 10, 10};
        info.attributes = new DictionaryKeyValue<>();
        info.attributes.put("text", "Hello");
        info.dataMap = new DictionaryKeyValue();
        // This flag marks the entity as a GUI text, the case this test covers.
        info.dataMap.put("isGUIEntity", "true");
        // Saves the static screen size and map offset so the finally block can put them back for
        // other tests.
        int width = GameManager.screenWidth, height = GameManager.screenHeight;
        Point offset = PolygonMap.defaultPosition;
        GameManager.screenWidth = 720;
        GameManager.screenHeight = 1280;
        // A map offset of (-200,0) moves x only. The y that places the label above the screen is
        // left unchanged.
        PolygonMap.defaultPosition = new Point(-200, 0, 0);
        try {
            DecorationText label = new DecorationText(info);
            assertFalse(label.shouldUpdateObject(null), "50 above the screen's top edge");
        } finally {
            GameManager.screenWidth = width;
            GameManager.screenHeight = height;
            PolygonMap.defaultPosition = offset;
        }
    }
}
