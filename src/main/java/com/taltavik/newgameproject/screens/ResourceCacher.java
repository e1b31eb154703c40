/*
 * Static front for three ResourceCache instances, one each for texture atlases, textures and
 * SkeletonData. Put, get and contains calls do nothing, return null or return false unless both
 * enabled and ListsToDisposeLists.enabled are true. initCaches must run before any call made while
 * caching is active. It must also run before disposeAll or resetCaches, which skip the flag check
 * and use the caches directly.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.ListsToDisposeLists;

public class ResourceCacher {
    public static ResourceCache atlasCache;
    public static ResourceCache textureCache;
    public static ResourceCache skeletonCache;

    /**
     * Starts false, so caching stays off until it is set.
     */
    public static boolean enabled = false;

    public static void putAtlas(String name, TextureAtlas atlas) {
        if (!isCacheActive()) {
            return;
        }

        atlasCache.put(name,atlas);
    }

    public static void putTexture (String name, Texture texture) {
        if (!isCacheActive()) {
            return;
        }

        textureCache.put(name,texture);
    }

    public static void putSkeletonData(String name, SkeletonData data) {
        if (!isCacheActive()) {
            return;
        }

        skeletonCache.put(name, data);
    }


    /**
     * Disposes atlases and textures in both generations and empties all three caches, whatever the
     * flags say.
     */
    public static void disposeAll() {
        atlasCache.clear();
        textureCache.clear();
        skeletonCache.clear();
    }


    public static TextureAtlas getAtlas(String name) {
        if (!isCacheActive()) {
            return null;
        }

        return (TextureAtlas) atlasCache.get(name);
    }

    public static Texture getTexture(String name) {
        if (!isCacheActive()) {
            return null;
        }
        return (Texture) textureCache.get(name);
    }

    public static SkeletonData getSkeletonData(String name) {
        if (!isCacheActive()) {
            return null;
        }
        return (SkeletonData) skeletonCache.get(name);
    }


    /**
     * Replaces all three caches with empty ones without disposing what the old caches held.
     */
    public static void initCaches() {
        skeletonCache = new ResourceCache(SkeletonData.class);
        textureCache = new ResourceCache(Texture.class);
        atlasCache = new ResourceCache(TextureAtlas.class);
    }


    public static boolean containsAtlas(TextureAtlas atlas) {
        if (!isCacheActive()) {
            return false;
        }

        return atlasCache.containsValue(atlas);
    }

    public static boolean containsAtlasKey(String name) {

        if (!isCacheActive()) {
            return false;
        }
        return atlasCache.containsKey(name);
    }

    public static boolean containsTexture(Texture texture) {
        if (!isCacheActive()) {
            return false;
        }
        return textureCache.containsValue(texture);
    }

    public static boolean containsTextureKey(String name) {
        if (!isCacheActive()) {
            return false;
        }
        return textureCache.containsKey(name);
    }

    public static boolean isCacheActive() {
        return enabled && ListsToDisposeLists.enabled;
    }

    public static boolean containsSkeletonKey(String name) {
        if (!isCacheActive()) {
            return false;
        }

        return skeletonCache.containsKey(name);
    }

    /**
     * Starts a new generation in all three caches; entries not put again before the next call are
     * disposed then.
     */
    public static void resetCaches() {
        atlasCache.moveActiveToInactive();
        textureCache.moveActiveToInactive();
        skeletonCache.moveActiveToInactive();
    }
}
