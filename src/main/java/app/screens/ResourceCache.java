/*
 * Gives static access to three ResCache instances, one each for texture atlases, textures and
 * skeleton data. initCaches must run before any other method, because the fields start out null.
 * Stores do nothing, lookups return null and contains checks return false unless both this class's
 * enabled flag and ResourceDisposer.enabled are true. rotateAll and disposeAll skip that check and
 * always act on all three caches.
 */
package app.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.ResourceDisposer;

public abstract class ResourceCache
{
    public static ResCache atlasCache = null;
    public static ResCache textureCache = null;
    public static ResCache skeletonCache = null;
    public static boolean enabled;


    public static void putAtlas(String name, TextureAtlas atlas)
    {
        if (!isEnabled()) return;

        atlasCache.put(name, atlas);
    }

    public static void putTexture(String name, Texture texture)
    {
        if (!isEnabled()) return;
        textureCache.put(name, texture);
    }

    /**
     * Skeleton entries are only removed here, because ResCache.disposeAsset disposes atlases and
     * textures alone.
     */
    public static void disposeAll()
    {
        atlasCache.clearAll();

        textureCache.clearAll();

        skeletonCache.clearAll();
    }


    public static TextureAtlas getAtlas(String name)
    {
        if (!isEnabled()) return null;
        return (TextureAtlas) atlasCache.get(name);
    }

    public static Texture getTexture(String name)
    {
        if (!isEnabled()) return null;
        return (Texture) textureCache.get(name);
    }

    public static SkeletonData getSkeletonData(String name)
    {
        if (!isEnabled()) return null;
        return (SkeletonData) skeletonCache.get(name);
    }

    public static void initCaches()
    {
        skeletonCache = new ResCache(SkeletonData.class);
        textureCache = new ResCache(Texture.class);
        atlasCache = new ResCache(TextureAtlas.class);

    }

    public static boolean containsAtlas(TextureAtlas value)
    {
        if (!isEnabled()) return false;
        return atlasCache.contains(value);
    }

    public static boolean containsAtlasName(String key)
    {
        if (!isEnabled()) return false;
        return atlasCache.containsKey(key);
    }

    public static boolean containsTexture(Texture value)
    {
        if (!isEnabled()) return false;
        return textureCache.contains(value);
    }

    public static boolean containsTextureName(String key)
    {
        if (!isEnabled()) return false;
        return textureCache.containsKey(key);
    }

    /**
     * Both flags are read on every call, so changing either one takes effect immediately.
     */
    public static boolean isEnabled()
    {
        if (enabled && ResourceDisposer.enabled) return true;
        return false;
    }

    public static boolean containsSkeletonName(String name)
    {
        if (!isEnabled()) return false;
        return skeletonCache.containsKey(name);
    }

    /**
     * Each call ages all three caches by one generation. Atlases and textures not put again since
     * the previous rotation are disposed, and such skeleton entries are dropped.
     */
    public static void rotateAll()
    {
        atlasCache.rotate();
        textureCache.rotate();
        skeletonCache.rotate();
    }

    public static void putSkeletonData(String name, SkeletonData skeletonData)
    {
        if (!isEnabled()) return;
        skeletonCache.put(name, skeletonData);
    }
}
