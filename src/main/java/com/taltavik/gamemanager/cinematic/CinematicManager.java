package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * The cinematics of the loaded map: the map adds them while loading, links and starts them once
 * every entity exists, and updates them each frame.
 */
public class CinematicManager {
    public static ArrayList cinematics = new ArrayList();

    public static void addCinematic(Cinematic cinematic) {
        cinematics.add(cinematic);
    }

    public static void clear() {
        cinematics.clear();
    }

    public static void onMapLoaded() {
        for (int i = 0; i < cinematics.size(); i++) {
            ((Cinematic) cinematics.get(i)).linkEntities();
        }
        for (int i = 0; i < cinematics.size(); i++) {
            Cinematic cinematic = (Cinematic) cinematics.get(i);
            if (cinematic.autoStart) cinematic.activate();
        }
    }

    public static void update() {
        for (int i = 0; i < cinematics.size(); i++) {
            ((Cinematic) cinematics.get(i)).update();
        }
    }

    /** With "Display Cinematic Attributes" on, lists each cinematic and whether it runs. */
    public static void paintDebug(PolygonSpriteBatch batch, Point offset) {
        if (!DebugScreenDisplay.showCinematicAttributes) return;
        for (int i = 0; i < cinematics.size(); i++) {
            Cinematic cinematic = (Cinematic) cinematics.get(i);
            Bitmap.drawDebugText(batch, cinematic + (cinematic.active ? " playing" : ""), 10, 200 + i * 30);
        }
    }

    /** Draws each cinematic node's name where it lies on the map. */
    public static void paintNodesDebug(PolygonSpriteBatch batch, Point offset) {
        if (!DebugScreenDisplay.showCinematicAttributes) return;
        for (int i = 0; i < cinematics.size(); i++) {
            Cinematic cinematic = (Cinematic) cinematics.get(i);
            Bitmap.drawDebugText(batch, cinematic.name, cinematic.position.x - offset.x, cinematic.position.y - offset.y);
        }
    }

    /** Debug keys 8 to 16 start the first nine cinematics, in the order the map gave them. */
    public static void handleDebugKey(int keyCode) {
        int index = keyCode - 8;
        if (index >= 0 && index < cinematics.size()) {
            ((Cinematic) cinematics.get(index)).activate();
        }
    }

    public static void deallocateStatic() {
        cinematics = new ArrayList();
    }
}
