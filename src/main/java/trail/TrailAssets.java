package trail;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.Bitmap;

import com.taltavik.platform.DictionaryKeyValue;

public abstract class TrailAssets {
    public static ObjectPool loader;
    public static DictionaryKeyValue pool;
    public static Bitmap[] frames;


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
