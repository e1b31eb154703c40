package trail;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.MapLoader;

import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import particles.ParticleUtils;

public class TrailManager {
    public static TrailManager instance;

    public DictionaryKeyValue particlePool;
    public DictionaryKeyValue glowPool;
    public DictionaryKeyValue spritePool;
    public DictionaryKeyValue meshPool;
    public ArrayList activeList;
    public ArrayList pendingList;
    public ArrayList backgroundList;
    public ArrayList foregroundList;
    public ArrayList cache;
    public DictionaryKeyValue linePool;
    /**
     * Holds 2, 4 and 8.
     */
    public static final int[] BIT_SHIFTS = new int[]{(int) Math.pow(2, 1), (int) Math.pow(2, 2), (int) Math.pow(2, 3)};
    public short[] indexBuffer;
    public short[] uBuffer;
    public short[] vBuffer;
    public int count = 0;
    /**
     * initPools sets every entry to -1.
     */
    public int[] slotLookup = new int[2000];
    public int[][] gridTable = new int[3][1];

    public TrailManager() {
        initPools();
    }

    /**
     * Created lazily on first call, without synchronization.
     */
    public static TrailManager getInstance(){
        if (instance == null) {
            instance = new TrailManager();

        }
        return instance;
    }

    /**
     * A queued entity is painted by the next renderAll, which then empties the list.
     */
    public void addTrail(GameEntity gameEntity) {
        activeList.add(gameEntity);
    }

    /**
     * All three buffers get 800 entries, and count records that size.
     */
    public void allocateBuffers() {
        this.count = 800;
        this.indexBuffer = new short[800];
        this.uBuffer = new short[800];
        this.vBuffer = new short[800];

    }

    public void initPools() {
        activeList = new ArrayList();
        backgroundList = new ArrayList();
        pendingList = new ArrayList();
        cache = new ArrayList();
        foregroundList = new ArrayList();

        particlePool = new DictionaryKeyValue();
        glowPool = new DictionaryKeyValue();

        spritePool = new DictionaryKeyValue();
        meshPool = new DictionaryKeyValue();
        linePool = new DictionaryKeyValue();

        linePool = new DictionaryKeyValue();

        for (int i = 0; i < slotLookup.length; i++) {
            slotLookup[i] = -1;
        }
    }

    /**
     * Replaces every list and map, dropping their contents. Buffers are allocated only here, not
     * in the constructor.
     */
    public void reset() {
        initPools();
        allocateBuffers();
    }

    public ArrayList getBackgroundList() {
        return backgroundList;
    }

    /**
     * Order: foreground trails, then queued active trails, then foreground debug and cached
     * painting. Entities marked for removal are skipped but stay in their lists.
     */
    public void renderAll(PolygonSpriteBatch batch) {
        Object[] trailKeys = particlePool.keyArray();
        MapLoader mapLoader = MapLoader.getInstance();

        // Any particle entry ends rendering with a NullPointerException
        if (trailKeys.length > 0) {
            Object key = trailKeys[0];
            ParticleUtils.check(particlePool.get((Integer) key));
            throw null;
        }

        GameEntity entity = null;

        for (int i2 = 0; i2 < foregroundList.size(); i2++) {
            entity = (GameEntity) foregroundList.get(i2);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintTrail(batch, MapLoader.getInstance().cameraOffset);
        }


        // Render Trails
        for (int j = 0; j < activeList.size(); j++) {
            entity = (GameEntity) activeList.get(j);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintTrail(batch, mapLoader.cameraOffset);
        }
        activeList.clear();
        for (int i = 0; i < foregroundList.size(); i++) {
            entity = (GameEntity) foregroundList.get(i);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.entityPaintDebug(batch, mapLoader.cameraOffset);
            entity.paintFromCache(batch, mapLoader.cameraOffset);
        }
    }


    public void updateAll() {
        // The foreground list is emptied and particlePool cleared before background and pending
        // entries are checked.
        foregroundList.clear();
        
        Iterator GameEntityIterator = backgroundList.iterator();

        particlePool.clear();
        MapLoader.getInstance();

        while (GameEntityIterator.hasNext()) {
            ParticleUtils.check(GameEntityIterator.next());
        }

        Iterator pendingIterator = pendingList.iterator();
        while (pendingIterator.hasNext()) {
            ParticleUtils.check(pendingIterator.next());
        }
    }
}
