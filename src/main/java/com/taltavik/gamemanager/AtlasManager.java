/*
 * Packs named pixmaps into a packer and exposes them as named regions of a texture atlas. Callers
 * add images with addImage, then call packToAtlas to copy the packed pages into the atlas so
 * getRegion can find them by name; updateAtlas refreshes the page textures after more packing.
 * dispose frees the atlas textures, the atlas and the packer, and logs rather than throws when a
 * step has already been done.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPackerModified;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;

import com.taltavik.debug.Debug;

public class AtlasManager {
    public PixmapPackerModified packer = null;
    public TextureAtlas atlas = null;

    public AtlasManager() {
        // A ManagedTextureAtlas frees every texture in its set when disposed.
        atlas = new ManagedTextureAtlas();
        packer = new PixmapPackerModified(4096, 4096, Pixmap.Format.RGBA8888, 7, true);
    }

    public void dispose() {
        try {
            // getTextures returns the atlas's own texture set, so clearing it below leaves
            // atlas.dispose nothing to dispose a second time.
            ObjectSet objectSet = getTextures();
            Iterator iterator = objectSet.iterator();
            while (iterator.hasNext()) {
                Texture t = (Texture) iterator.next();
                // A failure on one texture is swallowed so the remaining textures are still
                // disposed.
                try {
                    t.dispose();
                } catch (Exception e) {
                }
            }
            objectSet.clear();
            atlas.dispose();
        }catch (GdxRuntimeException e){
            Debug.log("Atlas Already disposed !!");
        }

        try {

            // Kept in its own try so an atlas failure above does not stop the packer from being
            // freed.
            packer.dispose();
        } catch (GdxRuntimeException e) {

            Debug.log("Packer Already disposed !!");
        }
    }

    /** Frees the runtime packer that Bitmap packs a package into; the next package load makes a new one. */
    public static void deallocateStatic() {
        if (Bitmap.runtimePacker != null) Bitmap.runtimePacker.dispose();
        Bitmap.runtimePacker = null;
    }

    public void updateAtlas(){
        // Linear filtering is used for both minification and magnification, as in packToAtlas.
        packer.updatePageTextures(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }

    public TextureAtlas.AtlasRegion getRegion(String name) {
        return atlas.findRegion(name);
    }

    public ObjectSet getTextures() {
        return atlas.getTextures();
    }

    public void addImage(String name, Pixmap pixmap, float fontScale) {
        packer.pack(name, pixmap, fontScale);
    }

    public void packToAtlas() {
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }

}
