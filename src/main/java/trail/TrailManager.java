/*
 * Keeps per-frame lists of game entities, updates them, and draws their trails and cached Spine
 * meshes. updateAll clears foregroundList and particlePool, removes finished entities from
 * backgroundList and pendingList, and refills foregroundList with the live ones. renderAll draws
 * what the last updateAll collected. It caches slot meshes for each animation id left in
 * particlePool, then draws trails for the updated entities and for those queued with addTrail.
 * Last, it draws each updated entity from the cache on top.
 */
package trail;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;

import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * The bullet manager (called CustomBulletManager by the bullet code): enemy bullets
 * (backgroundList) and player bullets (pendingList) are updated and drawn here each frame, with
 * trail settings by animation id (linePool) and the shared slot-mesh cache (particlePool holds the
 * bullet whose skeleton was updated, glowPool, spritePool and meshPool its vertices, triangles
 * and textures). activeList holds other entities whose trails are drawn this frame.
 */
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
    /**
     * These three buffers stay null, and count stays 0, until allocateBuffers runs; reset calls
     * it, but the constructor does not.
     */
    public short[] indexBuffer;
    public short[] uBuffer;
    public short[] vBuffer;
    public int count = 0;
    /**
     * Every entry is set to -1 by initPools.
     */
    public int[] slotLookup = new int[2000];
    public int[][] gridTable = new int[3][1];

    public TrailManager() {
        initPools();
    }

    public static TrailManager getInstance(){
        if (instance == null) {
            instance = new TrailManager();

        }
        return instance;
    }

    /**
     * Queued entities are drawn once by the next renderAll, which then empties activeList.
     */
    public void addTrail(GameEntity gameEntity) {
        activeList.add(gameEntity);
    }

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
     * Replaces every list and dictionary with new empty ones rather than clearing them, so
     * entities still in the old lists get no onDestroy; dispose deallocates them first.
     */
    public void reset() {
        initPools();
        allocateBuffers();
    }

    public ArrayList getBackgroundList() {
        return backgroundList;
    }

    public void renderAll(PolygonSpriteBatch batch) {
        Object[] trailKeys = particlePool.keyArray();
        PolygonMap mapLoader = PolygonMap.getInstance();

        // Each animation's first bullet was updated at the origin: its slot meshes become the cache
        if (trailKeys.length > 0) {
            // Keys are Integer animation ids; each id's mesh cache is rebuilt from the entity
            // stored with it, replacing the previous frame's entry.
            for (Object key : trailKeys)
                cacheSlotMeshes((Integer) key, (GameEntity) particlePool.get((Integer) key));
        }

        GameEntity entity = null;

        // Trails of updated entities are drawn first, then queued trails, and bodies last, so in
        // the batch every body lands on top of every trail.
        for (int i2 = 0; i2 < foregroundList.size(); i2++) {
            entity = (GameEntity) foregroundList.get(i2);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintTrail(batch, PolygonMap.getInstance().mapOffset);
        }


        // Render Trails
        for (int j = 0; j < activeList.size(); j++) {
            entity = (GameEntity) activeList.get(j);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintTrail(batch, mapLoader.mapOffset);
        }
        // Cleared right after drawing, so an entity needs addTrail again in each frame its trail
        // should appear.
        activeList.clear();
        for (int i = 0; i < foregroundList.size(); i++) {
            entity = (GameEntity) foregroundList.get(i);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.entityPaintDebug(batch, mapLoader.mapOffset);
            entity.paintFromCache(batch, mapLoader.mapOffset);
        }
    }


    public void updateAll() {
        foregroundList.clear();
        
        Iterator GameEntityIterator = backgroundList.iterator();

        // Cleared before the updates, so entries from earlier frames never reach renderAll.
        particlePool.clear();
        PolygonMap.getInstance();

        // Background entities are updated before pending ones, so they come first in
        // foregroundList and are drawn first.
        while (GameEntityIterator.hasNext()) {
            updateBullet(GameEntityIterator, (GameEntity) GameEntityIterator.next());
        }

        Iterator pendingIterator = pendingList.iterator();
        while (pendingIterator.hasNext()) {
            updateBullet(pendingIterator, (GameEntity) pendingIterator.next());
        }
    }

    /**
     * A removed bullet leaves its list and goes back to its pool through onDestroy; a live one is
     * updated and drawn this frame.
     */
    private void updateBullet(Iterator iterator, GameEntity bullet) {
        // Removal goes through the iterator so the list is not changed behind the running loop.
        if (bullet.shouldRemove()) {
            iterator.remove();
            bullet.onDestroy();
            return;
        }
        bullet.updateEntity();
        foregroundList.add(bullet);
    }

    /**
     * Stores the world vertices (relative to the skeleton root), triangles and texture of every
     * region or mesh slot, keyed by slot index, under the animation id.
     */
    private void cacheSlotMeshes(int animationId, GameEntity bullet) {
        Skeleton skeleton = bullet.animation.spineSkeleton.skeleton;
        DictionaryKeyValue vertices = new DictionaryKeyValue();
        DictionaryKeyValue triangles = new DictionaryKeyValue();
        DictionaryKeyValue textures = new DictionaryKeyValue();
        Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            float[] worldVertices;
            short[] tris;
            float[] uvs;
            Texture texture;
            if (slot.getAttachment() instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) slot.getAttachment();
                // A region has four corners, so it takes eight floats and is drawn as triangles
                // 0-1-2 and 2-3-0.
                worldVertices = new float[8];
                region.computeWorldVertices(slot.getBone(), worldVertices, 0, 2);
                tris = new short[]{0, 1, 2, 2, 3, 0};
                uvs = region.getUVs();
                texture = region.getRegion().getTexture();
            } else if (slot.getAttachment() instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) slot.getAttachment();
                // A mesh's world vertex count comes from the attachment, and its stored triangles
                // are reused as they are.
                worldVertices = new float[mesh.getWorldVerticesLength()];
                mesh.computeWorldVertices(slot, 0, worldVertices.length, worldVertices, 0, 2);
                tris = mesh.getTriangles();
                uvs = mesh.getUVs();
                texture = mesh.getRegion().getTexture();
            } else {
                // Slots with no attachment, or one that is neither a region nor a mesh, are
                // skipped, so the slot-index keys can have gaps.
                continue;
            }
            // Only the slot's own colour is packed, as the same value for every vertex of the
            // slot.
            float color = slot.getColor().toFloatBits();
            // Each vertex becomes five floats x, y, colour, u, v; a region's 8 floats give 4
            // vertices and 20 packed floats.
            float[] packed = new float[worldVertices.length / 2 * 5];
            for (int v = 0, p = 0; v < worldVertices.length; v += 2, p += 5) {
                packed[p] = worldVertices[v] - skeleton.getX();
                packed[p + 1] = worldVertices[v + 1] - skeleton.getY();
                packed[p + 2] = color;
                // uvs is indexed like worldVertices because both use two floats per vertex.
                packed[p + 3] = uvs[v];
                packed[p + 4] = uvs[v + 1];
            }
            vertices.put(i, packed);
            triangles.put(i, tris);
            textures.put(i, texture);
        }
        // The three maps share the animation-id key and the slot-index keys, so a lookup uses the
        // same pair in all three.
        glowPool.put(animationId, vertices);
        spritePool.put(animationId, triangles);
        meshPool.put(animationId, textures);
    }

    /**
     * Deallocates every enemy and player bullet and starts again with empty lists and caches.
     */
    public void dispose() {
        // Each entity is deallocated before reset drops the lists; reset also reallocates the
        // buffers.
        for (int i = 0; i < backgroundList.size(); i++) ((GameEntity) backgroundList.get(i))._deallocateClass();
        for (int i = 0; i < pendingList.size(); i++) ((GameEntity) pendingList.get(i))._deallocateClass();
        reset();
    }
}
