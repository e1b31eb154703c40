package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPackerModified;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;

import logging.DebugLog;

/**
 * Owns one packer and one atlas. Images are added to the packer and then packed into the atlas;
 * regions are looked up by name.
 */
public class AtlasManager {
    public PixmapPackerModified packer = null;
    public TextureAtlas atlas = null;

    public AtlasManager() {
        atlas = new ManagedTextureAtlas();
        packer = new PixmapPackerModified(4096, 4096, Pixmap.Format.RGBA8888, 7, true);
    }

    /**
     * Each texture failure is swallowed so the remaining textures are still handled. The atlas and
     * packer steps are in separate try blocks, so a GdxRuntimeException from the atlas step is
     * logged and the packer step still runs.
     */
    public void dispose() {
        try {
            ObjectSet objectSet = getTextures();
            Iterator iterator = objectSet.iterator();
            while (iterator.hasNext()) {
                Texture t = (Texture) iterator.next();
                try {
                    t.a();
                } catch (Exception e) {
                }
            }
            objectSet.clear();
            atlas.a();
        }catch (GdxRuntimeException e){
            DebugLog.log("Atlas Already disposed !!");
        }

        try {

            packer.a();
        } catch (GdxRuntimeException e) {

            DebugLog.log("Packer Already disposed !!");
        }
    }

    public void updateAtlas(){
        packer.C();
    }

    public TextureAtlas.AtlasRegion getRegion(String name) {
        return atlas.k(name);
    }

    public ObjectSet getTextures() {
        return atlas.v();
    }

    public void addImage(String name, Pixmap pixmap, float fontScale) {
        packer.K(name, pixmap, fontScale);
    }

    public void packToAtlas() {
        packer.p(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }

}
