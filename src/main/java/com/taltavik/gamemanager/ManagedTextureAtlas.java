/*
 * Texture atlas whose dispose frees each held texture individually, ignoring failures.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;

public class ManagedTextureAtlas extends TextureAtlas {
    @Override
    public void dispose() {
        ObjectSet objectSet = getTextures();
        Iterator iterator = objectSet.iterator();
        while (iterator.hasNext()) {
            Texture t = (Texture) iterator.next();
            try {
                t.dispose();
            } catch (Exception e) {
            }
        }
        // Emptying the set leaves the base dispose nothing to free again.
        objectSet.clear();
        super.dispose();
    }

}
