package trail;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.Bitmap;

import com.taltavik.platform.DictionaryKeyValue;

public abstract class TrailAssets {
    public static ObjectPool loader;
    public static DictionaryKeyValue pool;
    public static Bitmap[] frames;


    /**
     * Takes a pooled renderer and sets it up from config for owner; null when all are in use.
     * The pool and the frame image (the config's trail image) are made on first use.
     */
    public static TrailRenderer getTrail(TrailConfig config, GameEntity owner) {
        if (loader == null) {
            loader = new ObjectPool();
            try {
                loader.preallocate(TrailRenderer.class, 60);
            } catch (Exception e) {
                Debug.logInfo("Error creating trail pool");
            }
        }
        if (pool == null) pool = new DictionaryKeyValue();
        if (frames == null) frames = new Bitmap[]{new Bitmap(config.trailName)};
        TrailRenderer trail = (TrailRenderer) loader.obtain(TrailRenderer.class);
        if (trail != null) trail.reset(config, owner);
        return trail;
    }

    public static void releaseTrail(TrailRenderer trail) {
        if (loader != null) loader.recycle(trail);
    }

    /**
     * Drops the frame references and disposes the loader; pool is left as it is.
     */
    public static void unloadAll() {
        if (frames != null) {
            frames = null;
        }
        if (loader != null) {
            loader.dispose();
        }
        loader = null;
    }
}
