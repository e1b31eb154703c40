/*
 * Static registry of textures to free later. While enabled is true, trackAtlas and trackBitmap
 * record atlases with their resource names, and bitmaps; disposeTracked disposes the tracked
 * objects and empties the lists. Objects still held by ResourceCache are skipped but are dropped
 * from tracking all the same.
 */
package com.taltavik.gamemanager;

import Debug.DebugLog;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Bitmap;
import app.screens.ResourceCache;
import util.ObjectList;
import util.ObjectMap;

public abstract class ResourceDisposer {
    public static ObjectList bitmaps;
    /**
     * Starts false, so nothing is recorded until it is switched on, and untracked objects are
     * never freed by disposeTracked.
     */
    public static boolean enabled = false;
    public static ObjectList pixmaps;
    public static ObjectMap atlasNames;
    public static ObjectList atlases;

    public static void disposeTracked() {
        try {
            // Runs before the tracked lists are walked, and its failures always print a stack
            // trace; failures in the later loops print only when GameConfig.printStackTraceEnabled
            // is set.
            Bitmap.disposeAllAtlases();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (pixmaps != null) {
            for (int i = 0; i < pixmaps.size(); i++) {
                // Each dispose has its own try, so one failing resource does not stop the rest of
                // the list.
                try {
                    ((Pixmap) pixmaps.get(i)).dispose();
                } catch (Exception ex) {
                    if (GameConfig.printStackTraceEnabled)
                        ex.printStackTrace();
                }
            }
            pixmaps.clear();
        }
        if (atlases != null) {
            for (int i = 0; i < atlases.size(); i++) {
                try {
                    TextureAtlas atlas = (TextureAtlas) atlases.get(i);
                    if (atlas != null && !ResourceCache.containsAtlas(atlas)) {
                        DebugLog.log("disposing2: " + atlas + atlasNames.get(atlas));
                        atlas.dispose();
                    }
                } catch (Exception ex) {
                    if (GameConfig.printStackTraceEnabled)
                        ex.printStackTrace();
                }
            }
            atlases.clear();
            // trackAtlas creates atlasNames together with atlases, so it is non-null whenever this
            // branch runs.
            atlasNames.clear();
        }
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                try {
                    Bitmap bm = (Bitmap) bitmaps.get(i);
                    if (bm != null && !ResourceCache.containsTexture(bm.texture)) {
                        DebugLog.log("disposing3: " + bm);
                        bm.dispose();
                    }
                } catch (Exception ex) {
                    if (GameConfig.printStackTraceEnabled)
                        ex.printStackTrace();
                }
            }
            bitmaps.clear();
        }
    }

    public static void trackAtlas(TextureAtlas atlas, String resourceName) {
        if (!enabled)
            return;
        if (atlases == null) {
            atlases = new ObjectList();
            atlasNames = new ObjectMap();
        }

        atlases.add(atlas);
        atlasNames.put(atlas, resourceName);
    }

    public static void trackBitmap(Bitmap bm) {
        if (!enabled)
            return;
        if (bitmaps == null) {
            bitmaps = new ObjectList();
        }
        bitmaps.add(bm);
    }
}
