/*
 * Loads a level from map files into game entities, then drives their per-frame update and drawing
 * through a spatial grid. load reads the entity blocks (or takes GamePlayInfo's pending list), and
 * initializeCollections allocates every list. createEntities builds MAPINFO first and then each
 * remaining entry, either here or through the PolygonMapEntityCreator callbacks; finishLoading
 * then links parents, builds the Grid over mapBounds and allocates the UID mark arrays that update
 * depends on. Each update derives camera rectangles and cell lists, updates entities in range,
 * removes flagged ones and collects sorted draw lists that paint, paintOverlay and
 * paintGuiEntities then draw. The static lookups, rectangles and instance are shared process-wide;
 * deallocateStatics and unload release them, while the cafe helpers place tables on skeleton bones
 * and adjust customers and food containers.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIRecordPlayer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import app.level.MapZone;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import collision.ColliderShape;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import app.entities.ParentLinkedSpineEntity;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import trail.TrailManager;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodInfo;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.ContainerPosition;
import com.taltavik.newgameproject.cafe.CustomerModifier;
import com.taltavik.newgameproject.cafe.TutorialHand;
import app.enemy.BaseEnemy;
import app.enemy.CustomAnimEnemy;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import java.util.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Set;

public class PolygonMap {
    /**
     * Name-to-entity lookup filled by the static light, decoration image, non-moving polygon,
     * text, animation and timeline creators. It is read by removeBelongsToFood and handed to
     * ChildParentManager.linkParents. Being static, it is shared by every map instance, and
     * deallocateStatics deallocates each non-null value in it.
     */
    public static DictionaryKeyValue entityMap;
    public static DictionaryKeyValue auxiliaryMap;
    /**
     * Waves keyed by string; finishLoading passes the map to WaveManager.setWaves, the
     * onEntitiesCreated passes call createdAllObjects on each value, and updateWaves deactivates
     * each one.
     */
    public static DictionaryKeyValue waves;
    /**
     * Game objects keyed by name; finishLoading passes it to ChildParentManager.linkParents and
     * Wave.linkEntitiesToWaves.
     */
    public static DictionaryKeyValue gameObjects;
    /**
     * Spawn points keyed by name; deallocateStatics treats every value as a GameObject, and the
     * waitress tutorial in finishLoading places its customer on the first value, so that path
     * needs at least one entry.
     */
    public static DictionaryKeyValue spawnPoints;
    /**
     * Camera rectangle with zoom, scaled by 1.8 in update; an entity is updated only while
     * shouldUpdateObject accepts this rect, and special entities must have bounds inside it.
     */
    public static Rect updateRect;
    /**
     * Camera rectangle with zoom, rescaled in update to 1.01 times its own scale values.
     */
    public static Rect soundRect;
    /**
     * Camera rectangle with zoom, rescaled by 1.2 in update.
     */
    public static Rect objectRemoveRect;
    /**
     * Camera rectangle with zoom, shrunk uniformly to 0.97 in update.
     */
    public static Rect bulletRemoveRect;
    /**
     * Camera rectangle without zoom, scaled by 1.1 in update; entity bounds must lie inside it to
     * reach a draw list, and findTargetNear only accepts targets positioned inside it.
     */
    public static Rect paintRect;
    /**
     * Message of the last exception caught by loadEntityMaps, loadFont or loadBitmap; only
     * resetStatics clears it.
     */
    public static String errorMessage;
    /**
     * Grid cell indices recomputed by each update from the camera; the on-screen and nearest-enemy
     * queries walk these cells without bounds checks.
     */
    public static int[] visibleCells;
    /**
     * Cell indices used by update for the special-entity pass and by findTargetNear; both skip
     * indices outside the grid.
     */
    public static int[] updateCells;
    /**
     * Cell indices whose element entities are tested against paintRect to join the draw list each
     * frame.
     */
    public static int[] paintCells;
    /**
     * Set only by resetStatics.
     */
    public static Point defaultPosition;
    /**
     * Most recently created map; create replaces it without unloading the previous one, and
     * deallocateStatics unloads it before clearing it.
     */
    public static PolygonMap instance;
    /**
     * Compared with 101 and 102 to choose which files to preload, which list a decoration joins
     * and which post-update step runs.
     */
    public int mapType;
    public int entityCounter;
    /**
     * drawList size after the end-of-update sort.
     */
    public int drawListCount;
    /**
     * Combined size of drawList and globalDrawList taken at the start of paint.
     */
    public int paintCount;
    /**
     * Per-frame membership marks for drawList and guiLayerDrawList, 10000 slots indexed by UID
     * modulo the length: -1 means not yet added, otherwise the slot holds the UID that took it.
     * For example UID 12345 uses slot 2345. Allocated in finishLoading, so addToUpdateList cannot
     * run before it.
     */
    public int[] drawListMarks;
    public Set uidSet;
    /**
     * Same mark scheme as drawListMarks but for globalDrawList, with its own 10000-slot array.
     */
    public int[] globalDrawListMarks;
    public Set globalUidSet;
    /**
     * Collider dictionary of the cell last searched by a findCollisionPoly method; each search
     * overwrites it, and unload deallocates its colliders.
     */
    public DictionaryKeyValue cellPolygons;
    /**
     * Cleared at the start of each update; unload deallocates whatever it holds.
     */
    public ArrayList frameEntities;
    /**
     * Names added through addUsedName.
     */
    public HashSet usedNames;
    public HashSet auxiliarySet;
    public DictionaryKeyValue objectInfoMap;
    public ArrayList extraList;
    /**
     * Reset to false by each load; while true, createDecorationImage drops images whose position z
     * is 18 or more.
     */
    public boolean skipHighLayers;
    /**
     * Bitmap cache keyed by file name with no directory and no extension, filled from preloaded
     * bitmaps in initializeMap and by loadBitmap; unload disposes each one.
     */
    public DictionaryKeyValue bitmaps;
    /**
     * Fonts keyed by the name passed to loadFont; unload disposes each one.
     */
    public DictionaryKeyValue fonts;
    /**
     * Skeleton resources keyed by the untrimmed path given to loadSkeleton; unload disposes each
     * one.
     */
    public DictionaryKeyValue skeletons;
    /**
     * Entities walked by update each frame; removals happen through the iterator during the loop
     * and pending changes are applied after the paint-cell pass.
     */
    public ArrayList entities;
    /**
     * Every collider made by addCollisionPoly; finishLoading adds each to the grid and paint draws
     * each one every frame.
     */
    public ArrayList collisionPolys;
    public ArrayList staticPolys;
    /**
     * Game objects that finishLoading inserts into the grid; update removes an entity's gameObject
     * from here when the entity is removed.
     */
    public ArrayList gameObjectList;
    /**
     * GUI entities queued through addGuiEntity; paintGuiEntities empties it after each call, so
     * callers re-add them every frame.
     */
    public ArrayList guiEntities;
    public ArrayList enemies;
    /**
     * Static decorations placed into grid cells by finishLoading; they are drawn only when a paint
     * cell containing them is visited in update.
     */
    public ArrayList elementEntities;
    /**
     * Rebuilt each update from updated entities and paint-cell elements, then sorted by drawOrder
     * before paint draws it.
     */
    public ArrayList drawList;
    /**
     * Entities with drawOnGuiLayer, drawn by paintOverlay in screen coordinates instead of map
     * coordinates.
     */
    public ArrayList guiLayerDrawList;
    /**
     * Entities with isGlobalEntity that were inside paintRect this frame; painted after drawList
     * without sorting.
     */
    public ArrayList globalDrawList;
    /**
     * Cleared each update and drawn by paint through paintFromCache after the trails.
     */
    public ArrayList cachedDrawList;
    /**
     * Debug count of bullet skeleton updates saved by the shared bullet mesh cache.
     */
    public int updatedCount;
    /**
     * PathWay objects keyed by their name, filled from PATH entries and passed to
     * PathWay.initPaths in finishLoading.
     */
    public DictionaryKeyValue paths;
    /**
     * Top-left of the map bounds, written in place by loadMapInfo; passed to every map-space paint
     * call and subtracted from positions for the debug text.
     */
    public Point mapOffset;
    public Point secondaryOffset;
    /**
     * Starts as a placeholder rectangle of about ten million units until MAPINFO replaces it;
     * finishLoading builds the grid over it and leaves out element entities whose bounds fall
     * outside it.
     */
    public Rect mapBounds;
    /**
     * Map file paths with the leading slash and any "|" suffix removed, set by
     * loadEntitiesFromPaths.
     */
    public String[] mapPaths;
    /**
     * Extension without its dot, appended by loadBitmap when no .png or texture region exists.
     */
    public String bitmapExtension;
    /**
     * Folder placed between a map file's directory and an asset name when bitmaps, fonts and
     * skeletons are located.
     */
    public String mapFolder;
    /**
     * Null until finishLoading, which is why addEntity checks it; update, the cell queries and the
     * collider lookups use it unguarded.
     */
    public Grid grid;
    /**
     * Created last in initializeMap; flushMessages and paintOverlay need it to exist.
     */
    public MessageQueue messageQueue;
    /**
     * Per-frame guard keyed by UID so a special entity found in several update cells is updated
     * once; cleared right after that pass.
     */
    public DictionaryKeyValue updatedSpecialEntities = new DictionaryKeyValue<>();
    /**
     * Attributes of the MAPINFO entry; createEntities reads levelType, cashMultiplier and
     * xpMultiplier from it, and unload sets it to null.
     */
    public DictionaryKeyValue mapAttributes = new DictionaryKeyValue<>();
    /**
     * Re-entry guard for unload, set for the duration of one unload and cleared at its end.
     */
    public boolean isDeallocating = false;
    /**
     * Counts, per frame, how many cell entries of global entities updateGridCell visits; reset
     * before the entity loop.
     */
    public int globalCellUpdates = 0;
    // when set, only polygons, colliders, images and map info are created
    public boolean decorationsOnly;

    /**
     * Leaves every collection null; load must run before any update or paint because
     * initializeCollections allocates them.
     */
    public PolygonMap(boolean decorationsOnly) {
        this.decorationsOnly = decorationsOnly;
    }

    /**
     * Stores the new map as the static instance and returns it, so getInstance reaches it from the
     * creators and cafe code.
     */
    public static PolygonMap create(boolean decorationsOnly) {
        return instance = new PolygonMap(decorationsOnly);
    }

    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Returns the foodName of the first container in CafeFoodContainer.instances that has a known
     * food, or null when none does; finishLoading uses it to decide whether to spawn the tutorial
     * customer.
     */
    public static String findFoodName() {
        ArrayList containers = CafeFoodContainer.instances;
        for (int i = 0; i < containers.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) containers.get(i);
            String foodName = container.foodName;
            if (foodName != null && CafeFoodInfo.isKnownFood(foodName)) {
                return container.foodName;
            }
        }
        return null;
    }

    /**
     * Releases the static state: each non-null value of the four lookups is deallocated, then each
     * map is cleared and nulled, the rectangles are deallocated and the cell arrays dropped. Null
     * values are skipped, so partial maps are fine.
     */
    public static void deallocateStatics() {
        if (entityMap != null) {
            Iterator iterator = entityMap.keys();
            while (iterator.moveNext()) {
                if (entityMap.get(iterator.current()) != null) {
                    ((GameEntity) entityMap.get(iterator.current()))._deallocateClass();
                }
            }
            entityMap.clear();
        }
        entityMap = null;
        if (waves != null) {
            Iterator iterator = waves.keys();
            while (iterator.moveNext()) {
                if (waves.get(iterator.current()) != null) {
                    ((Wave) waves.get(iterator.current()))._deallocateClass();
                }
            }
            waves.clear();
        }
        waves = null;
        if (gameObjects != null) {
            Iterator iterator = gameObjects.keys();
            while (iterator.moveNext()) {
                if (gameObjects.get(iterator.current()) != null) {
                    ((GameObject) gameObjects.get(iterator.current()))._deallocateClass();
                }
            }
            gameObjects.clear();
        }
        gameObjects = null;
        if (spawnPoints != null) {
            Iterator iterator = spawnPoints.keys();
            while (iterator.moveNext()) {
                if (spawnPoints.get(iterator.current()) != null) {
                    ((GameObject) spawnPoints.get(iterator.current()))._deallocateClass();
                }
            }
            spawnPoints.clear();
        }
        spawnPoints = null;
        if (updateRect != null) {
            updateRect.deallocate();
        }
        updateRect = null;
        if (soundRect != null) {
            soundRect.deallocate();
        }
        soundRect = null;
        if (objectRemoveRect != null) {
            objectRemoveRect.deallocate();
        }
        objectRemoveRect = null;
        if (bulletRemoveRect != null) {
            bulletRemoveRect.deallocate();
        }
        bulletRemoveRect = null;
        if (paintRect != null) {
            paintRect.deallocate();
        }
        paintRect = null;
        visibleCells = null;
        updateCells = null;
        paintCells = null;
        // The instance is unloaded before being dropped so its bitmaps, fonts, skeletons and
        // colliders are released; unload does not touch the static lookups, which were handled
        // above.
        if (instance != null) {
            instance.unload();
        }
        instance = null;
    }

    /**
     * Unlike deallocateStatics, this only drops references without deallocating anything, and it
     * also clears errorMessage and recreates defaultPosition.
     */
    public static void resetStatics() {
        entityMap = null;
        waves = null;
        gameObjects = null;
        spawnPoints = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        errorMessage = null;
        visibleCells = null;
        updateCells = null;
        paintCells = null;
        defaultPosition = new Point(-2713.0F, -737.0F, 0.0F);
        instance = null;
    }

    // places the cafe tables and background onto the bones of the cafe skeleton
    public static void arrangeCafeLayout() {
        // Skeleton.findBone returns null for a missing bone; the background and table placement
        // below checks the bones it needs, but the scaling in the loop reads bottomTableBone and
        // sideTableBone directly.
        Bone bottomTableBone = GamePlayInfo.skeleton.skeleton.findBone("bottomTable");
        Bone sideTableBone = GamePlayInfo.skeleton.skeleton.findBone("sideTable");
        Bone fencesBone = GamePlayInfo.skeleton.skeleton.findBone("fences");
        Bone backgroundBone = GamePlayInfo.skeleton.skeleton.findBone("bg");
        ArrayList elements = getInstance().elementEntities;
        // The active collider is disabled once both table bones exist, so the table area stops
        // blocking collisions after the tables move.
        ColliderShape tablePoly = ColliderShape.findActiveCollider();
        ArrayList bottomTables = new ArrayList<>();
        ArrayList backgroundNames = new ArrayList<>();
        // Entries are lower-cased so they compare with the lower-cased image names used in the
        // loop.
        backgroundNames.add("bg".toLowerCase());
        backgroundNames.add("airplane".toLowerCase());
        backgroundNames.add("bg.001".toLowerCase());
        GameEntity background = null;
        GameEntity sideTable = null;
        // Names are compared lower-cased. Each bottom table is collected once and scaled by
        // bottomTableBone.getWorldScaleX(). Fences are recognised by bitmap path and attached to their bone.
        // The background is the first image whose name matches backgroundNames.
        for (int i = 0; i < elements.size(); i++) {
            GameEntity element = (GameEntity) elements.get(i);
            if (element instanceof DecorationImage) {
                DecorationImage image = (DecorationImage) element;
                String lowerName = image.name.toLowerCase();
                if (lowerName.contains("bottomtable")) {
                    if (!bottomTables.contains(image)) {
                        bottomTables.add(image);
                        image.setScale(bottomTableBone.getWorldScaleX());
                    }
                } else if (lowerName.contains("sidetable")) {
                    image.setScale(sideTableBone.getWorldScaleX());
                    sideTable = image;
                } else if (image.texture.path.contains("fences")) {
                    image.bone = fencesBone;
                } else if (background == null && Utility.listContainsSubstring(backgroundNames, lowerName)) {
                    background = image;
                }
            } else if (element instanceof DecorationPolygon) {
                GameEntity polygon = (DecorationPolygon) element;
                if (polygon.name.toLowerCase().contains("bottomtable") && !bottomTables.contains(polygon)) {
                    bottomTables.add(polygon);
                    polygon.setScale(bottomTableBone.getWorldScaleX());
                }
            }
        }
        // The x and y updates reduce to x = bone.getWorldX() and y = bone.getWorldY(). For example, a background
        // at (10, 40) with getWorldX() 300 and getWorldY() 120 ends at (300, 120).
        if (backgroundBone != null && background != null) {
            float deltaX = backgroundBone.getWorldX() - background.position.x;
            float targetY = backgroundBone.getWorldY();
            Point position = background.position;
            float y = position.y;
            position.x += deltaX;
            position.y = y + (targetY - y);
            background.setScale(backgroundBone.getWorldScaleX(), backgroundBone.getWorldScaleY());
        }
        // Bottom tables are moved to the bone here and again below with a level-dependent y
        // offset, so the second placement decides where they end up.
        if (bottomTableBone != null && sideTableBone != null) {
            for (int i = 0; i < bottomTables.size(); i++) {
                GameEntity table = (GameEntity) bottomTables.get(i);
                float deltaX = bottomTableBone.getWorldX() - table.position.x;
                float targetY = bottomTableBone.getWorldY();
                Point position = table.position;
                float y = position.y;
                position.x += deltaX;
                position.y = y + (targetY - y);
            }
            // One-based level number from the zero-based level index, used by the level thresholds
            // below.
            int levelNumber = LevelInfo.getCurrentLevel().getIndex() + 1;
            GameEntity firstContainer = ContainerPosition.rightUp.occupant;
            float sideTableOffsetY;
            float boxOffsetY;
            float boxOffsetX;
            // Offsets depend on which right containers are occupied: both empty gives side table
            // and box 600 down with no x shift; only rightUp empty gives box y 250, box x 50 and
            // side table y 150 when rightDown is fixed or 200 otherwise; rightUp occupied gives
            // box y 90, box x 50 and side table y 50.
            if (firstContainer == null && ContainerPosition.rightDown.occupant == null) {
                sideTableOffsetY = 600.0F;
                boxOffsetY = 600.0F;
                boxOffsetX = 0.0F;
            } else if (firstContainer == null) {
                boolean shifted = ContainerPosition.rightDown.fixed;
                boxOffsetY = 250.0F;
                if (shifted) {
                    boxOffsetX = 50.0F;
                    sideTableOffsetY = 150.0F;
                } else {
                    sideTableOffsetY = 200.0F;
                    boxOffsetX = 50.0F;
                }
            } else {
                boxOffsetY = 90.0F;
                sideTableOffsetY = 50.0F;
                boxOffsetX = 50.0F;
            }
            if (tablePoly != null) {
                tablePoly.disabled = true;
            }
            Bone sideTableBoxBone = GamePlayInfo.skeleton.skeleton.findBone("sideTableBox");
            if (sideTable != null) {
                float deltaX = sideTableBone.getWorldX() + 0.0F - sideTable.position.x;
                float targetY = sideTableBone.getWorldY() + sideTableOffsetY;
                Point position = sideTable.position;
                float y = position.y;
                float deltaY = targetY - y;
                // From level 52 on the side table moves 55 right and 50 further down, and the box
                // bone gets the same extra. For example, with rightUp occupied at level 60, the
                // side table ends 100 below the bone and the box bone moves 105 in x and 140 back
                // in y.
                if (levelNumber >= 52) {
                    deltaX += 55.0F;
                    deltaY += 50.0F;
                    boxOffsetX += 55.0F;
                    boxOffsetY += 50.0F;
                }
                position.x += deltaX;
                position.y = y + deltaY;
                // The box bone moves relative to its current local position, so running the layout
                // twice moves it twice.
                sideTableBoxBone.setX(sideTableBoxBone.getX() + boxOffsetX);
                sideTableBoxBone.setY(sideTableBoxBone.getY() - boxOffsetY);
            } else {
                // With no side table image the box bone is parked far off at local (-999, -999).
                sideTableBoxBone.setX(-999.0F);
                sideTableBoxBone.setY(-999.0F);
            }
            // Bottom table y offset: level 1 gives -180, levels 2 and 3 give -90, level 52 and
            // above give 150, and every other level 0. For example, at level 2 a bottom table ends
            // 90 above the bone's world y.
            float bottomTableOffsetY = levelNumber == 1 ? -180.0F
                    : levelNumber != 2 && levelNumber != 3 ? levelNumber >= 52 ? 150.0F : 0.0F : -90.0F;
            for (int i = 0; i < bottomTables.size(); i++) {
                GameEntity table = (GameEntity) bottomTables.get(i);
                float deltaX = bottomTableBone.getWorldX() + 0.0F - table.position.x;
                float targetY = bottomTableBone.getWorldY() + bottomTableOffsetY;
                Point position = table.position;
                float y = position.y;
                position.x += deltaX;
                position.y = y + (targetY - y);
            }
            // Both skeletons are refreshed after the box bone was moved so their state reflects
            // the new layout.
            GamePlayInfo.skeleton.update();
            GamePlayInfo.collisionSpine.update();
        }
    }

    /**
     * Builds one map entry by its upper-cased, trimmed "type". Built-in decorations, lights and
     * colliders are made here and reported to the creator afterwards, while game objects, waves,
     * spawn points, camera and cinematic nodes, GUI types and unknown types go entirely to the
     * creator, so a null creator drops them.
     */
    public final void createEntity(PolygonMapEntityCreator creator, DictionaryKeyValue entityData) {
        String type = ((String) entityData.get("type")).trim().toUpperCase();
        Debug.logInfo("createEntity:: type:" + type + ", name:" + entityData.get("name"));
        // Any entry carrying a "lowEndDevice" key is skipped whatever its value.
        if (entityData.containsKey("lowEndDevice")) {
            return;
        }
        // With decorationsOnly set, only the four whitelisted types pass; the rest are logged and
        // dropped.
        if (decorationsOnly && !type.equals("DECORATIONPOLYGON") && !type.equals("COLLIDER")
                && !type.equals("DECORATIONIMAGE") && !type.equals("MAPINFO")) {
            Debug.logInfo("createEntity::Return type:" + type + ", name:" + entityData.get("name"));
            return;
        }
        switch (type) {
            case "CINEMATICNODE":
                if (creator != null) {
                    creator.createCustomObject(this, entityData, type);
                }
                break;
            case "STATICLIGHT":
                {
                    GameEntity entity = createStaticLight(entityData);
                    // create runs before onEntityCreatedEvent so the creator receives an
                    // initialised entity.
                    entity.create();
                    if (creator != null) {
                        creator.onEntityCreatedEvent(this, entity);
                    }
                    break;
                }
            case "SPAWNPOINTPLAYER":
            case "WAVE":
            case "WAVE_MANAGER":
            case "SPAWNPOINT":
            case "GAMEOBJECT":
                if (creator != null) {
                    creator.createGameObject(this, entityData);
                }
                break;
            case "DECORATIONPOLYGON":
                {
                    Utility.parseKeyValues(Utility.splitBy((String) entityData.get("attributes"), ";"), "=");
                    GameEntity entity = createDecorationPolygon(entityData);
                    // The polygon and image creators can return null for skipped entries;
                    // returning here also skips the creator callback.
                    if (entity == null) {
                        return;
                    }
                    entity.create();
                    if (creator != null) {
                        creator.onEntityCreatedEvent(this, entity);
                    }
                    break;
                }
            case "DECORATIONTEXT":
                {
                    GameEntity entity = createDecorationText(entityData);
                    entity.create();
                    if (creator != null) {
                        creator.onEntityCreatedEvent(this, entity);
                    }
                    break;
                }
            case "PATH":
                {
                    // Paths are kept by name in paths and are not handed to the creator.
                    PathWay pathWay = new PathWay(entityData);
                    paths.put(pathWay.name, pathWay);
                    break;
                }
            case "COLLIDER":
                {
                    // Colliders are reported with the raw entry so the creator can read attributes
                    // the collider ignores.
                    ColliderShape collisionPoly = createCollisionPoly(entityData);
                    if (creator != null) {
                        creator.onColliderCreatedEvent(collisionPoly, entityData);
                    }
                    break;
                }
            case "DECORATIONANIMATION":
                {
                    GameEntity entity = createDecorationAnimation(entityData);
                    entity.create();
                    if (creator != null) {
                        creator.onEntityCreatedEvent(this, entity);
                    }
                    break;
                }
            case "CAMNODE":
                if (creator != null) {
                    creator.createCustomObject(this, entityData, type);
                }
                break;
            case "CAMRECT":
                if (creator != null) {
                    creator.createCustomObject(this, entityData, type);
                }
                break;
            case "MAPINFO":
                // Handled internally: it sets mapBounds, mapOffset and mapAttributes rather than
                // creating an entity.
                loadMapInfo(entityData);
                break;
            case "DECORATIONIMAGE":
                {
                    GameEntity entity = createDecorationImage(entityData);
                    if (entity == null) {
                        return;
                    }
                    entity.create();
                    if (creator != null) {
                        creator.onEntityCreatedEvent(this, entity);
                    }
                    break;
                }
            default:
                // Any unmatched type containing "GUI" counts as a GUI entity, for example
                // "BUTTONGUI".
                if (type.contains("GUI")) {
                    if (creator != null) {
                        creator.createGUIEntity(this, entityData, type);
                    }
                    break;
                }
                if (creator != null) {
                    creator.createCustomObject(this, entityData, type);
                }
                break;
        }
    }

    /**
     * Builds a food container from the entry's skeleton info; nothing here adds it to a list or
     * the name lookup.
     */
    public GameEntity createFoodContainer(DictionaryKeyValue entityData) {
        Debug.logInfo("createFoodContainer: " + entityData.get("name"));
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initSkeletonInfo(this, entityData);
        return new CafeFoodContainer(entityMapInfo);
    }

    /**
     * Sets mapBounds to the axis-aligned box of the MAPINFO vertices shifted by the entry
     * position; the vertices must be non-empty because the first one seeds the minimum and
     * maximum.
     */
    public final void loadMapInfo(DictionaryKeyValue entityData) {
        String name = (String) entityData.get("name");
        float[] position = Utility.parseFloatArray((String) entityData.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitBy((String) entityData.get("vertices"), "),("));
        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitBy((String) entityData.get("attributes"), ";"), "=");
        float minX = vertices[0][0];
        float maxX = minX;
        for (int i = 1; i < vertices.length; i++) {
            float vertexX = vertices[i][0];
            if (vertexX < minX) {
                minX = vertexX;
            }
            if (vertexX > maxX) {
                maxX = vertexX;
            }
        }
        float minY = vertices[0][1];
        float maxY = minY;
        for (int i = 1; i < vertices.length; i++) {
            float vertexY = vertices[i][1];
            if (vertexY < minY) {
                minY = vertexY;
            }
            if (vertexY > maxY) {
                maxY = vertexY;
            }
        }
        // For example, position (100, 50) with vertices (-10, 0), (30, 20) and (5, -40) gives minX
        // -10, maxX 30, minY -40, maxY 20, so the rect starts at (90, 10) with extents 40 by 60.
        Rect bounds = mapBounds = new Rect(position[0] + minX, position[1] + minY, maxX - minX, maxY - minY);
        // mapOffset is updated in place, so it must already exist, which initializeCollections
        // ensures.
        mapOffset.x = bounds.getLeft();
        mapOffset.y = mapBounds.getTop();
        mapAttributes = attributes;
    }

    /**
     * Static lights are element entities, so they are placed in the grid by finishLoading and
     * reachable by name.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue entityData) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initPolygonInfo(this, entityData);
        StaticLight staticLight = new StaticLight(entityMapInfo);
        elementEntities.add(staticLight);
        entityMap.put(entityMapInfo.name, staticLight);
        return staticLight;
    }

    /**
     * Takes a keep-alive entity out of the lookup by name (entityMap).
     */
    public void removeFromLookup(GameEntity entity) {
        entityMap.remove(entity.name);
    }

    /**
     * Returns the trail manager's background list rather than a list kept by the map.
     */
    public ArrayList getCustomBullets() {
        return TrailManager.getInstance().getBackgroundList();
    }

    /**
     * Collects entities from the visible cells once each. An entity counts when any single edge
     * coordinate lies in the camera span on its axis: left or right inside the horizontal span, or
     * top or bottom inside the vertical span. For example, with the camera at x 0 to 1000, an
     * entity with left 500 qualifies whatever its y.
     */
    public ArrayList getEntitiesOnScreen() {
        ArrayList onScreen = new ArrayList<>();
        for (int i = 0; i < visibleCells.length; i++) {
            DictionaryKeyValue cellObjects = grid.getCell(visibleCells[i]).getEntitiesByUid();
            Iterator iterator = cellObjects.keys();
            while (iterator.moveNext()) {
                Integer uid = (Integer) iterator.current();
                GameEntity entity = (GameObject) cellObjects.get(uid);
                if (!onScreen.contains(entity) && (entity.left >= CameraController.getCameraLeft() && entity.left <= CameraController.getCameraRight()
                        || entity.right >= CameraController.getCameraLeft() && entity.right <= CameraController.getCameraRight()
                        || entity.top >= CameraController.getCameraTop() && entity.top <= CameraController.getCameraBottom()
                        || entity.bottom >= CameraController.getCameraTop() && entity.bottom <= CameraController.getCameraBottom())) {
                    onScreen.add(cellObjects.get(uid));
                }
            }
        }
        return onScreen;
    }

    /**
     * The clickable game objects of the visible cells, each once, in cell order.
     */
    public ArrayList getGameObjects() {
        ArrayList clickables = new ArrayList<>();
        for (int i = 0; i < visibleCells.length; i++) {
            Object[] cellObjects = grid.getCell(visibleCells[i]).getClickables().valueArray();
            for (int j = 0; j < cellObjects.length; j++) {
                if (!clickables.contains(cellObjects[j])) clickables.add(cellObjects[j]);
            }
        }
        return clickables;
    }

    /**
     * Returns the collider dictionary of the cell holding the point, or null when the point lies
     * outside the grid.
     */
    public DictionaryKeyValue getCellEntities(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
            return grid.getCell(cellIndex).getPolygons();
        }
        return null;
    }

    public Rect getMapBounds() {
        return mapBounds;
    }

    /**
     * Only living CustomAnimEnemy targets are returned, and only the horizontal edge test is
     * applied, so an enemy far above or below the view still counts when its left or right lies
     * within the camera's x range.
     */
    public ArrayList getEnemiesOnScreen() {
        ArrayList onScreen = new ArrayList<>();
        for (int i = 0; i < visibleCells.length; i++) {
            DictionaryKeyValue targetables = grid.getCell(visibleCells[i]).getTargetables();
            Iterator iterator = targetables.keys();
            while (iterator.moveNext()) {
                Integer uid = (Integer) iterator.current();
                GameEntity entity = (GameObject) targetables.get(uid);
                if (entity instanceof CustomAnimEnemy && !onScreen.contains(entity)
                        && (entity.left >= CameraController.getCameraLeft() && entity.left <= CameraController.getCameraRight()
                        || entity.right >= CameraController.getCameraLeft() && entity.right <= CameraController.getCameraRight())
                        && entity.currentHP > 0.0F) {
                    onScreen.add(targetables.get(uid));
                }
            }
        }
        return onScreen;
    }

    /**
     * Returns an enemy only when the "data" attribute is "playerSkin", or "victoryClipPose"
     * outside low-end mode; every other case returns null, and createEnemyCustomAnimation then
     * builds a plain CustomAnimEnemy instead.
     */
    public CustomAnimEnemy createEnemyAnim(SkeletonResources skeletonResources, SpawnerConfig entityMapInfo) {
        if (entityMapInfo.attributes.get("data") == null) {
            return null;
        }
        if (entityMapInfo.attributes.getOrDefault("data", "").equals("playerSkin")) {
            return new CustomAnimEnemy(skeletonResources, entityMapInfo);
        }
        if (entityMapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (Game.isLowEndMode) {
                return null;
            }
            return new CustomAnimEnemy(skeletonResources, entityMapInfo);
        }
        return null;
    }

    /**
     * Normalises the caller's array in place and records mapPaths and GUI flags before reading the
     * files. For example "/maps/l1/a.map|gui" becomes "maps/l1/a.map" with its GUI flag set. For
     * types other than 102 it first loads "maps/l1/package" or "maps/l1/gameData", depending on
     * Bitmap.packingDisabled. Each path needs a "/", because lastIndexOf returning -1 makes
     * substring throw.
     */
    public ArrayList loadEntitiesFromPaths(int type, String[] mapFiles) {
        boolean[] guiFlags = new boolean[(mapPaths = new String[mapFiles.length]).length];
        for (int i = 0; i < mapFiles.length; i++) {
            if (mapFiles[i].startsWith("/")) {
                mapFiles[i] = mapFiles[i].substring(1);
            }
            String[] parts = Utility.splitString(mapFiles[i], "\\|");
            mapPaths[i] = parts[0];
            if (parts.length > 1) {
                guiFlags[i] = true;
            }
            if (type != 102) {
                if (Bitmap.packingDisabled) {
                    String path = mapPaths[i];
                    Bitmap.loadPackage(path.substring(0, path.lastIndexOf("/")) + "/package");
                } else {
                    String path = mapPaths[i];
                    Bitmap.loadGameData(path.substring(0, path.lastIndexOf("/")) + "/gameData");
                }
            }
        }
        return loadEntityMaps(mapPaths, guiFlags);
    }

    /**
     * Returns the closest living CustomAnimEnemy by straight-line distance among those whose left
     * or right edge is in the camera's x range, excluding the source and anything in excluded
     * (which may be null). Ties keep the first found, and null means no candidate.
     */
    public GameObject findNearestEnemy(GameObject source, ArrayList excluded) {
        ArrayList checked = new ArrayList<>();
        float nearestDistance = Float.MAX_VALUE;
        GameObject nearest = null;
        for (int i = 0; i < visibleCells.length; i++) {
            DictionaryKeyValue targetables = grid.getCell(visibleCells[i]).getTargetables();
            Iterator iterator = targetables.keys();
            while (iterator.moveNext()) {
                GameObject candidate = (GameObject) targetables.get((Integer) iterator.current());
                if (candidate instanceof CustomAnimEnemy && !checked.contains(candidate)
                        && (candidate.left >= CameraController.getCameraLeft() && candidate.left <= CameraController.getCameraRight()
                        || candidate.right >= CameraController.getCameraLeft() && candidate.right <= CameraController.getCameraRight())
                        && candidate.currentHP > 0.0F && !candidate.equals(source)
                        && (excluded == null || !excluded.contains(candidate))) {
                    float distance = Utility.pointDistance(source.position, candidate.position);
                    if (distance < nearestDistance) {
                        nearest = candidate;
                        nearestDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Searches the update cells for the nearest enemy that is targetable, not immune, positioned
     * inside paintRect, alive and not listed in ignoredUids. Squared distances avoid a square
     * root: with range 100, a target 80 away gives 6400, under 10000, so it qualifies.
     */
    public GameObject findTargetNear(Point point, float range, ArrayList ignoredUids) {
        int[] cells = updateCells;
        float nearestDistance = Float.MAX_VALUE;
        GameObject nearest = null;
        for (int i = 0; i < cells.length; i++) {
            int cellIndex = cells[i];
            if (cellIndex >= 0 && cellIndex < grid.cells.length) {
                DictionaryKeyValue targetables = grid.getCell(cellIndex).getTargetables();
                Iterator iterator = targetables.keys();
                while (iterator.moveNext()) {
                    GameObject target = (GameObject) targetables.get(iterator.current());
                    if (target.targetable && target.isPositionInsideRect(paintRect) && !target.isImmune
                            && target.isEnemy) {
                        if (ignoredUids != null) {
                            int index;
                            // Linear scan of ignoredUids; stopping before the end means the UID
                            // was found.
                            for (index = 0; index < ignoredUids.size() && target.getUID() != ((Integer) ignoredUids.get(index)).intValue(); index++) {}
                            if (index < ignoredUids.size()) {
                                continue;
                            }
                        }
                        float distanceSquared = Utility.pointSquaredDistance(point, target.position);
                        if (target.gameObject.currentHP > 0.0F && distanceSquared < range * range && distanceSquared < nearestDistance) {
                            nearest = target;
                            nearestDistance = distanceSquared;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Picks a fraction of the customer group leaders at random and calls scaleDifficulty on each.
     * The count is truncated: 7 leaders with a factor of 0.5 gives 3.
     */
    public final void dismissRandomCustomers() {
        ArrayList leaders = new ArrayList<>();
        for (int i = 0; i < CafeCustomer.allCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) CafeCustomer.allCustomers.get(i);
            if (customer.isGroupLeader()) {
                leaders.add(customer);
            }
        }
        int remaining = (int) (leaders.size() * Game.getLimitedCustomersMinFactor());
        while (remaining > 0) {
            int index = PlatformService.getRandom(0, leaders.size());
            // Leaders already scaled stay in the list and are simply redrawn; the loop ends only
            // after `remaining` unscaled leaders have been scaled and removed.
            if (!((CafeCustomer) leaders.get(index)).isDifficultyScaled) {
                ((CafeCustomer) leaders.get(index)).scaleDifficulty();
                leaders.removeAt(index);
                remaining--;
            }
        }
    }

    /**
     * Allocates fresh per-map collections and replaces the static lookups and rectangles without
     * deallocating what they held, so deallocateStatics must already have run when earlier
     * contents need releasing. It must precede createEntities because every create method writes
     * into these lists, and it also clears CinematicManager.
     */
    public final void initializeCollections() {
        auxiliarySet = new HashSet<>();
        frameEntities = new ArrayList<>();
        bitmaps = new DictionaryKeyValue<>();
        fonts = new DictionaryKeyValue<>();
        skeletons = new DictionaryKeyValue<>();
        entities = new ArrayList<>();
        elementEntities = new ArrayList<>();
        collisionPolys = new ArrayList<>();
        staticPolys = new ArrayList<>();
        gameObjectList = new ArrayList<>();
        drawList = new ArrayList<>();
        guiLayerDrawList = new ArrayList<>();
        globalDrawList = new ArrayList<>();
        cachedDrawList = new ArrayList<>();
        guiEntities = new ArrayList<>();
        uidSet = new java.util.HashSet<>();
        enemies = new ArrayList<>();
        entityMap = new DictionaryKeyValue<>();
        gameObjects = new DictionaryKeyValue<>();
        waves = new DictionaryKeyValue<>();
        spawnPoints = new DictionaryKeyValue<>();
        paths = new DictionaryKeyValue<>();
        usedNames = new HashSet<>();
        CinematicManager.clear();
        mapOffset = new Point(0.0F, 0.0F);
        secondaryOffset = new Point(0.0F, 0.0F);
        // Placeholder bounds large enough for any map until loadMapInfo replaces them.
        mapBounds = new Rect(-9.999999E06F, -9.999999E06F, 9.999999E06F, 9.999999E06F);
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        (paintRect = new Rect()).setID(1001);
        objectInfoMap = new DictionaryKeyValue<>();
        extraList = new ArrayList<>();
        boolean debugMode = Game.usePreferenceDefaults;
    }

    /**
     * Builds the map: the entity list comes from GamePlayInfo's pending list when one exists,
     * otherwise from the files. Collections are allocated after the files are read. An empty list
     * returns before initializeMap, so the grid, the draw-list marks and messageQueue are not
     * created.
     */
    public void load(int mapType, String[] mapFiles, Bitmap[] preloadedBitmaps, String extension, String folder,
            PolygonMapEntityCreator creator) {
        skipHighLayers = false;
        this.mapType = mapType;
        ArrayList entityDataList = GamePlayInfo.getPendingList() != null ? GamePlayInfo.getPendingList() : loadEntitiesFromPaths(mapType, mapFiles);
        initializeCollections();
        LoadingTimeTracker.mapLoadTimer.logElapsed("load .map");
        if (entityDataList.size() == 0) {
            return;
        }
        initializeMap(entityDataList, preloadedBitmaps, extension, folder, creator);
    }

    /**
     * Returns the highest-priority enabled collider containing the point, with ties keeping the
     * one found first; null outside the grid or when none contains it. hitX and hitY are written
     * on every containing candidate, not only the winner.
     */
    public ColliderShape findCollisionPoly(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        ColliderShape found = null;
        if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
            Iterator iterator = (cellPolygons = grid.getCell(cellIndex).getPolygons()).iterator2();
            while (iterator.moveNext()) {
                ColliderShape candidate = (ColliderShape) cellPolygons.get(iterator.current());
                if (candidate.disabled || !candidate.contains(x, y)) {
                    continue;
                }
                candidate.hitX = x;
                candidate.hitY = y;
                if (found != null && !(candidate.getPriority() > found.getPriority())) {
                    continue;
                }
                found = candidate;
            }
        }
        return found;
    }

    /**
     * Like findCollisionPoly but filters by flag bits instead of the disabled flag: a collider is
     * skipped when any of its flags overlap ignoreMask, for example flags 0b0100 against mask
     * 0b0110.
     */
    public ColliderShape findCollisionPolyMasked(float x, float y, int ignoreMask) {
        int cellIndex = this.grid.getCellIndex(x, y);
        ColliderShape found = null;
        if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
            Iterator iterator = (cellPolygons = grid.getCell(cellIndex).getPolygons()).iterator2();
            while (iterator.moveNext()) {
                ColliderShape candidate = (ColliderShape) cellPolygons.get(iterator.current());
                if ((candidate.flags & ignoreMask) != 0 || !candidate.contains(x, y)) {
                    continue;
                }
                candidate.hitX = x;
                candidate.hitY = y;
                if (found != null && !(candidate.getPriority() > found.getPriority())) {
                    continue;
                }
                found = candidate;
            }
        }
        return found;
    }

    public ColliderShape findCollisionPolyCached(float x, float y, int ignoreMask, ColliderShape lastPoly) {
        // The previous hit is returned as soon as it still contains the point, without the mask
        // test and without looking for a higher-priority overlap; otherwise the masked cell search
        // runs.
        if (lastPoly != null && lastPoly.contains(x, y)) {
            lastPoly.hitX = x;
            lastPoly.hitY = y;
            return lastPoly;
        }
        int cellIndex = this.grid.getCellIndex(x, y);
        ColliderShape found = null;
        if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
            Iterator iterator = (cellPolygons = grid.getCell(cellIndex).getPolygons()).iterator2();
            while (iterator.moveNext()) {
                ColliderShape candidate = (ColliderShape) cellPolygons.get(iterator.current());
                if ((candidate.flags & ignoreMask) != 0 || !candidate.contains(x, y)) {
                    continue;
                }
                candidate.hitX = x;
                candidate.hitY = y;
                if (found != null && !(candidate.getPriority() > found.getPriority())) {
                    continue;
                }
                found = candidate;
            }
        }
        return found;
    }

    /**
     * Like findCollisionPolyCached but with neither the mask nor the disabled test, so every
     * collider in the cell can win.
     */
    public ColliderShape findCollisionPolyAll(float x, float y, ColliderShape lastPoly) {
        if (lastPoly != null && lastPoly.contains(x, y)) {
            lastPoly.hitX = x;
            lastPoly.hitY = y;
            return lastPoly;
        }
        int cellIndex = this.grid.getCellIndex(x, y);
        ColliderShape found = null;
        if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
            Iterator iterator = (cellPolygons = grid.getCell(cellIndex).getPolygons()).iterator2();
            while (iterator.moveNext()) {
                ColliderShape candidate = (ColliderShape) cellPolygons.get(iterator.current());
                if (candidate.contains(x, y)) {
                    candidate.hitX = x;
                    candidate.hitY = y;
                    if (found != null && !(candidate.getPriority() > found.getPriority())) {
                        continue;
                    }
                    found = candidate;
                }
            }
        }
        return found;
    }

    /**
     * Builds the path from the map file's directory (lastIndexOf(47) finds its last '/'),
     * mapFolder and the asset path. The scale comes from BitmapCacher.scaleConfig keyed by the
     * second path segment, or 1 when absent: "skeletons/hero/x" looks up "hero". A path without a
     * '/' has no second segment and throws.
     */
    public final SkeletonResources createSkeletonResources(SkeletonResources skeletonResources, String path, String mapPath) {
        Debug.logInfo("Loading: " + path);
        String fullPath = mapPath.substring(0, mapPath.lastIndexOf(47)) + "/" + mapFolder + "/" + path;
        String[] parts = path.split("/");
        return BitmapCacher.scaleConfig.get(parts[1]) != null
                ? new SkeletonResources(fullPath, Float.parseFloat((String) BitmapCacher.scaleConfig.get(parts[1])))
                : new SkeletonResources(fullPath, 1.0F);
    }

    /**
     * Builds the first MAPINFO entry before everything else, so bounds and attributes exist when
     * the other entities are created. That entry is removed from the caller's list so the main
     * loop does not build it again.
     */
    public final void createEntities(PolygonMapEntityCreator creator, ArrayList entityDataList) {
        for (int i = 0; i < entityDataList.size(); i++) {
            if (((String) ((DictionaryKeyValue) entityDataList.get(i)).get("type")).trim().toUpperCase().equals("MAPINFO")) {
                createEntity(creator, (DictionaryKeyValue) entityDataList.get(i));
                entityDataList.removeAt(i);
                break;
            }
        }
        DictionaryKeyValue attributes = this.mapAttributes;
        // levelType "air" and "water" select states 22 and 11, any other value 33; without a
        // levelType the current state is left as is.
        if (attributes != null && attributes.get("levelType") != null) {
            if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("air")) {
                LevelInfo.currentState = 22;
            } else if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("water")) {
                LevelInfo.currentState = 11;
            } else {
                LevelInfo.currentState = 33;
            }
        }
        // Missing multipliers default to 5 for cash and 1 for XP; a non-numeric value makes
        // parseFloat throw.
        ComboManager.setCashMultiplier(Float.parseFloat((String) this.mapAttributes.getOrDefault("cashMultiplier", "5")));
        ComboManager.setXpMultiplier(Float.parseFloat((String) this.mapAttributes.getOrDefault("xpMultiplier", "1")));
        for (int i = 0; i < entityDataList.size(); i++) {
            createEntity(creator, (DictionaryKeyValue) entityDataList.get(i));
        }
    }

    // reads entity blocks delimited by "=====###=====" and "=====***=====" from the map files
    public final ArrayList loadEntityMaps(String[] mapFiles, boolean[] guiFlags) {
        ArrayList entityDataList = new ArrayList<>();
        FileReader reader = null;
        // Each file is read as text when it exists and otherwise from the same path with ".map"
        // replaced by ".bin". Lines outside marker pairs are ignored, and each block's lines are
        // parsed as "key:value" pairs.
        try {
            int fileIndex = 0;
            while (fileIndex < mapFiles.length) {
                Debug.logInfo("loadEntitiesToLoadList : " + mapFiles[fileIndex]);
                if (LoadResources.exists(mapFiles[fileIndex])) {
                    Debug.logWithLevel("Loading..." + mapFiles[fileIndex], (short) 64);
                    reader = new StringFileReader(mapFiles[fileIndex]);
                } else {
                    Debug.logWithLevel("Loading..." + mapFiles[fileIndex].replace(".map", ".bin"), (short) 64);
                    reader = new BinaryFileReader(mapFiles[fileIndex].replace(".map", ".bin"));
                }
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        Debug.logInfo("closing Reader");
                        reader.close();
                        fileIndex++;
                        break;
                    }
                    if (line.trim().equals("") || !line.trim().equals("=====###=====")) {
                        continue;
                    }
                    // A block holds at most 100 lines; a longer block, or a file ending inside a
                    // block, throws and is caught below.
                    String[] entityLines = new String[100];
                    int lineCount = 0;
                    while (true) {
                        String entityLine = reader.readLine();
                        if (entityLine.trim().equals("=====***=====")) {
                            String[] usedLines = new String[lineCount];
                            System.arraycopy(entityLines, 0, usedLines, 0, lineCount);
                            DictionaryKeyValue entityData = Utility.parseKeyValues(usedLines, ":");
                            // Each entry records its source file so later asset loads can resolve
                            // paths relative to it.
                            entityData.put("mapPath", mapFiles[fileIndex]);
                            entityDataList.add(entityData);
                            if (guiFlags != null && guiFlags[fileIndex]) {
                                entityData.put("isGUIEntity", "true");
                            }
                            break;
                        }
                        entityLines[lineCount] = entityLine;
                        lineCount++;
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            Debug.logInfo("EXCEPTION CAUGHT: " + e.getMessage());
            for (int i = 0; i < stackTrace.length; i++) {
                Debug.logInfo("" + stackTrace[i]);
            }
            if (reader != null) {
                try {
                    Debug.logInfo("closing Reader");
                    reader.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            errorMessage = e.getMessage();
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
        Debug.logInfo("loadEntitiesToLoadList size : " + entityDataList.size());
        return entityDataList;
    }

    /**
     * Releases the instance's resources: disposes bitmaps, fonts and skeletons, deallocates
     * colliders, game objects, GUI entities, enemies, element entities, paths, offsets, bounds and
     * the grid, then drops the references. entities and drawList are dropped without deallocation,
     * and the static lookups are left for deallocateStatics. The guard is reset at the end, so a
     * later call runs again over the nulled fields.
     */
    public void unload() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (this.bitmaps != null) {
            Iterator iterator = this.bitmaps.keys();
            while (iterator.moveNext()) {
                if (this.bitmaps.get(iterator.current()) != null) {
                    ((Bitmap) this.bitmaps.get(iterator.current())).dispose();
                }
            }
            this.bitmaps.clear();
        }
        this.bitmaps = null;
        if (this.fonts != null) {
            Iterator iterator = this.fonts.keys();
            while (iterator.moveNext()) {
                if (this.fonts.get(iterator.current()) != null) {
                    ((GameFont) this.fonts.get(iterator.current())).dispose();
                }
            }
            this.fonts.clear();
        }
        this.fonts = null;
        if (this.skeletons != null) {
            Iterator iterator = this.skeletons.keys();
            while (iterator.moveNext()) {
                if (this.skeletons.get(iterator.current()) != null) {
                    ((SkeletonResources) this.skeletons.get(iterator.current())).dispose();
                }
            }
            this.skeletons.clear();
        }
        this.skeletons = null;
        entities = null;
        if (collisionPolys != null) {
            for (int i = 0; i < collisionPolys.size(); i++) {
                if (collisionPolys.get(i) != null) {
                    ((ColliderShape) collisionPolys.get(i)).deallocate();
                }
            }
            collisionPolys.clear();
        }
        collisionPolys = null;
        if (this.staticPolys != null) {
            this.staticPolys.clear();
        }
        this.staticPolys = null;
        if (gameObjectList != null) {
            for (int i = 0; i < gameObjectList.size(); i++) {
                if (gameObjectList.get(i) != null) {
                    ((GameObject) gameObjectList.get(i))._deallocateClass();
                }
            }
            gameObjectList.clear();
        }
        gameObjectList = null;
        if (guiEntities != null) {
            for (int i = 0; i < guiEntities.size(); i++) {
                if (guiEntities.get(i) != null) {
                    ((GameEntity) guiEntities.get(i))._deallocateClass();
                }
            }
            guiEntities.clear();
        }
        guiEntities = null;
        if (enemies != null) {
            for (int i = 0; i < enemies.size(); i++) {
                if (enemies.get(i) != null) {
                    ((BaseEnemy) enemies.get(i))._deallocateClass();
                }
            }
            enemies.clear();
        }
        enemies = null;
        if (elementEntities != null) {
            for (int i = 0; i < elementEntities.size(); i++) {
                if (elementEntities.get(i) != null) {
                    ((GameEntity) elementEntities.get(i))._deallocateClass();
                }
            }
            elementEntities.clear();
        }
        elementEntities = null;
        drawList = null;
        guiEntities = null;
        if (this.paths != null) {
            Iterator iterator = this.paths.keys();
            while (iterator.moveNext()) {
                if (this.paths.get(iterator.current()) != null) {
                    ((PathWay) this.paths.get(iterator.current())).deallocate();
                }
            }
            this.paths.clear();
        }
        this.paths = null;
        if (this.mapOffset != null) {
            this.mapOffset.deallocate();
        }
        this.mapOffset = null;
        if (this.secondaryOffset != null) {
            this.secondaryOffset.deallocate();
        }
        this.secondaryOffset = null;
        if (this.mapBounds != null) {
            this.mapBounds.deallocate();
        }
        this.mapBounds = null;
        mapAttributes = null;
        if (this.grid != null) {
            this.grid.deallocate();
        }
        this.grid = null;
        if (this.messageQueue != null) {
            this.messageQueue.clear();
        }
        this.messageQueue = null;
        uidSet = null;
        if (cellPolygons != null) {
            Iterator iterator = cellPolygons.keys();
            while (iterator.moveNext()) {
                if (cellPolygons.get(iterator.current()) != null) {
                    ((ColliderShape) cellPolygons.get(iterator.current())).deallocate();
                }
            }
            cellPolygons.clear();
        }
        cellPolygons = null;
        if (frameEntities != null) {
            for (int i = 0; i < frameEntities.size(); i++) {
                if (frameEntities.get(i) != null) {
                    ((GameEntity) frameEntities.get(i))._deallocateClass();
                }
            }
            frameEntities.clear();
        }
        frameEntities = null;
        isDeallocating = false;
    }

    /**
     * Draws in this order: the sorted drawList, its debug overlays, globalDrawList, trails,
     * cachedDrawList, debug rectangles and cinematics, the grid, colliders and the collision
     * spine. Entities flagged for removal are skipped, and map positions are offset by mapOffset.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.setDisplayValue("total entities", "" + entities.size());
            if (mapType == 101 && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.setDisplayText("map ", LevelInfo.getCurrentLevel().getMapName());
            }
        }
        paintCount = drawList.size() + globalDrawList.size();
        for (int i = 0; i < drawList.size(); i++) {
            GameEntity entity = (GameEntity) drawList.get(i);
            if (!entity.shouldRemove()) {
                entity.paintEntity(batch, this.mapOffset);
                if (Debug.topLevelDebug && Debug.showEntityProperties) {
                    Point position = entity.position;
                    float x = position.x - this.mapOffset.x;
                    float y = position.y - this.mapOffset.y - 100.0F;
                    // Debug property lines start 100 above the entity and step up 25 each, so
                    // three lines for an entity at y 500 with zero offset sit at 400, 375 and 350.
                    Iterator iterator = entity.entityProperiesDebug.iterator();
                    while (iterator.moveNext()) {
                        Bitmap.drawTextAt(batch, (String) iterator.current(), x, y, 0.9F);
                        y -= 25.0F;
                    }
                }
                if (Debug.entityNames) {
                    String name = entity.name;
                    if (name != null) {
                        Point position = entity.position;
                        if (position != null) {
                            // Names of draw-list entities are shifted left by half the entity
                            // width; global entities below are labelled at their raw position.
                            Bitmap.drawTextAtOffset(batch, name, position.x - (entity.right - entity.left) / 2.0F, position.y, this.mapOffset);
                        }
                    }
                }
            }
        }
        if (Debug.topLevelDebug) {
            for (int i = 0; i < drawList.size(); i++) {
                GameEntity entity = (GameEntity) drawList.get(i);
                if (!entity.shouldRemove() && Debug.topLevelDebug && !DebugEntityEditor.enabled) {
                    entity.entityPaintDebug(batch, this.mapOffset);
                }
            }
        }
        for (int i = 0; i < globalDrawList.size(); i++) {
            GameEntity entity = (GameEntity) globalDrawList.get(i);
            if (!entity.shouldRemove()) {
                entity.paintEntity(batch, this.mapOffset);
                if (Debug.topLevelDebug && !DebugEntityEditor.enabled) {
                    entity.entityPaintDebug(batch, this.mapOffset);
                }
                if (Debug.topLevelDebug && Debug.showEntityProperties) {
                    Point position = entity.position;
                    float x = position.x - this.mapOffset.x;
                    float y = position.y - this.mapOffset.y - 100.0F;
                    Iterator iterator = entity.entityProperiesDebug.iterator();
                    while (iterator.moveNext()) {
                        Bitmap.drawTextAt(batch, (String) iterator.current(), x, y, 0.9F);
                        y -= 25.0F;
                    }
                }
                if (Debug.entityNames) {
                    String name = entity.name;
                    if (name != null) {
                        Point position = entity.position;
                        if (position != null) {
                            Bitmap.drawTextAtOffset(batch, name, position.x, position.y, this.mapOffset);
                        }
                    }
                }
            }
        }
        TrailManager.getInstance().renderAll(batch);
        for (int i = 0; i < cachedDrawList.size(); i++) {
            GameEntity entity = (GameEntity) cachedDrawList.get(i);
            if (!entity.shouldRemove()) {
                entity.paintFromCache(batch, this.mapOffset);
                if (Debug.topLevelDebug && !DebugEntityEditor.enabled) {
                    entity.entityPaintDebug(batch, this.mapOffset);
                }
            }
        }
        if (Debug.topLevelDebug) {
            CinematicManager.paintDebug(batch, this.mapOffset);
            CinematicManager.paintNodesDebug(batch, this.mapOffset);
        }
        if (Debug.topLevelDebug && !DebugEntityEditor.enabled) {
            updateRect.paintDebug(batch, "updateRect", this.mapOffset, 0, 255, 0, 255, CameraController.lineWidth);
            soundRect.paintDebug(batch, "soundRect", this.mapOffset, 0, 255, 255, 255, CameraController.lineWidth);
            paintRect.paintDebug(batch, "paintRect", this.mapOffset, 0, 255, 0, 255, CameraController.lineWidth);
            objectRemoveRect.paintDebug(batch, "objectRemoveRect", this.mapOffset, 255, 0, 0, 255, CameraController.lineWidth);
            bulletRemoveRect.paintDebug(batch, "bulletRemoveRect", this.mapOffset, 255, 0, 0, 255, CameraController.lineWidth);
        }
        if (Debug.showGrid) {
            grid.paintCells(batch, this.mapOffset);
        }
        paintCollisionPolys(batch);
        CollisionSpine collisionSpine = GamePlayInfo.collisionSpine;
        if (collisionSpine != null) {
            collisionSpine.paint(batch, this.mapOffset);
        }
    }

    public void paintCollisionPolys(PolygonSpriteBatch batch) {
        // Each collider's paint is called every frame, and paint calls this after the debug
        // overlays.
        int count = collisionPolys.size();
        for (int i = 0; i < count; i++) {
            ((ColliderShape) collisionPolys.get(i)).paint(batch, mapOffset);
        }
    }

    public void paintCollisionPolysRecord(PolygonSpriteBatch batch, RIRecordPlayer recordPlayer, Point point) {
        int count = collisionPolys.size();
        for (int i = 0; i < count; i++) {
            ((ColliderShape) collisionPolys.get(i)).draw(batch, point);
        }
    }

    /**
     * Adds the entity to its draw list only if its mark slot is free, then stores its UID there,
     * so repeated calls in one frame add it once. For example UID 12345 checks slot 2345. update
     * frees the slots of updated entities and of element entities each frame.
     */
    public void addToUpdateList(GameEntity entity) {
        int[] marks = drawListMarks;
        if (marks[entity.UID % marks.length] == -1) {
            if (entity.drawOnGuiLayer) {
                guiLayerDrawList.add(entity);
            } else {
                drawList.add(entity);
            }
            int uid = entity.UID;
            drawListMarks[uid % drawListMarks.length] = uid;
            if (Debug.topLevelDebug) {
                DebugScreenDisplay.addPaintedEntity(entity);
            }
        }
    }

    /**
     * When ViewGameplay has more than one screen stacked, the queued entities are cleared
     * unpainted after resetting their ignoreGUIListFlagAfterAdding. Otherwise each is painted at
     * the given point and then cleared, so the list holds only what was queued since the last
     * call.
     */
    public void paintGuiEntities(PolygonSpriteBatch batch, Point point) {
        if (guiEntities == null) {
            return;
        }
        ViewGameplay gameplay = ViewGameplay.getInstance();
        if (gameplay != null && ViewGameplay.getInstance().screenStack.size() > 1) {
            for (int i = 0; i < guiEntities.size(); i++) {
                ((GameEntity) guiEntities.get(i)).ignoreGUIListFlagAfterAdding = false;
            }
            clearGuiEntities();
            return;
        }
        if (GamePlayInfo.levelStarted) {
            // Once the level has started, a black fill with alpha 150 is drawn under the GUI
            // entities. It extends 1000 beyond each side of the area given by GameManager.screenWidth
            // and GameManager.screenHeight.
            Bitmap.fillRect(batch, -1000, -1000, GameManager.screenWidth + 2000, GameManager.screenHeight + 2000, 0, 0, 0, 150);
        }
        for (int i = 0; i < guiEntities.size(); i++) {
            ((GameEntity) guiEntities.get(i)).paint(batch, point);
        }
        clearGuiEntities();
    }

    /**
     * Linear contains check, so queuing the same entity twice in a frame paints it once.
     */
    public void addGuiEntity(GameEntity entity) {
        if (!guiEntities.contains(entity)) {
            guiEntities.add(entity);
        }
    }

    /**
     * Draws the message queue, then the GUI-layer entities at the zero origin, so their positions
     * are screen coordinates rather than map coordinates.
     */
    public void paintOverlay(PolygonSpriteBatch batch) {
        messageQueue.paint(batch);
        for (int i = 0; i < guiLayerDrawList.size(); i++) {
            GameEntity entity = (GameEntity) guiLayerDrawList.get(i);
            if (!entity.shouldRemove()) {
                Point origin = Point.ZERO;
                entity.paintEntity(batch, origin);
                // On desktop the entity editor suppresses the debug paint; on other platforms the
                // editor flag is ignored.
                if (Debug.topLevelDebug && (!PlatformService.isDesktop() || !DebugEntityEditor.enabled)) {
                    entity.entityPaintDebug(batch, origin);
                }
                if (Debug.topLevelDebug && Debug.showEntityProperties) {
                    Point position = entity.position;
                    float x = position.x;
                    float y = position.y - 100.0F;
                    Iterator iterator = entity.entityProperiesDebug.iterator();
                    while (iterator.moveNext()) {
                        Bitmap.drawTextAt(batch, (String) iterator.current(), x, y, 0.9F);
                        y -= 25.0F;
                    }
                }
                if (Debug.entityNames) {
                    String name = entity.name;
                    if (name != null) {
                        Point position = entity.position;
                        if (position != null) {
                            Bitmap.drawTextAtOffset(batch, name, position.x - (entity.right - entity.left) / 2.0F, position.y, Point.ZERO);
                        }
                    }
                }
            }
        }
    }

    /**
     * The grid insert happens only once finishLoading has built the grid; entities added earlier
     * are inserted by update after their first in-range update.
     */
    public void addEntity(GameEntity entity) {
        entities.add(entity);
        if (grid != null) {
            grid.insertEntity(entity);
        }
    }

    /**
     * Calls deactivate on every wave in the lookup.
     */
    public void updateWaves() {
        Iterator iterator = waves.keys();
        while (iterator.moveNext()) {
            String key = (String) iterator.current();
            ((Wave) waves.get(key)).deactivate();
        }
    }

    /**
     * Empty hook that update calls when mapType is not 101.
     */
    public void afterUpdate() {}

    /**
     * Caches the preloaded bitmaps and records the extension and asset folder before building
     * entities, because the bitmap, font and skeleton loaders build paths from mapFolder. After
     * finishLoading it limits customers except in view type 555 and creates the message queue
     * last.
     */
    public final void initializeMap(ArrayList entityDataList, Bitmap[] preloadedBitmaps, String extension, String folder,
            PolygonMapEntityCreator creator) {
        if (preloadedBitmaps != null) {
            for (int i = 0; i < preloadedBitmaps.length; i++) {
                Bitmap bitmap = preloadedBitmaps[i];
                String path = bitmap.path;
                // The cache key drops the directory and ".png": "maps/l1/tree.png" is stored as
                // "tree".
                String bitmapName = path.substring(path.lastIndexOf("/") + 1).replace(".png", "");
                bitmaps.put(bitmapName, bitmap);
            }
        }
        // ".jpg" becomes "jpg", because loadBitmap adds its own dot.
        bitmapExtension = extension.replace(".", "");
        this.mapFolder = folder;
        createEntities(creator, entityDataList);
        LoadingTimeTracker.mapLoadTimer.logElapsed("loadEntities");
        finishLoading();
        LoadingTimeTracker.mapLoadTimer.logElapsed("setUpEntitiesMetaInfo");
        if (GameManager.currentView.viewType != 555) {
            new CustomerModifier().limitCustomers();
        }
        messageQueue = new MessageQueue();
    }

    /**
     * Refreshes the bounds first so the grid sees the current position; entities without a
     * gameObject are not inserted.
     */
    public void addGridEntity(GameEntity entity) {
        entity.updateObjectBounds();
        if (entity.gameObject != null) {
            grid.insertEntity(entity);
        }
    }

    /**
     * Hoare-style quicksort on drawOrder with the middle element as pivot, for example index 4 for
     * the range 0 to 9. Ascending order means lower drawOrder is painted first. It is not stable,
     * so entities with equal drawOrder may change order between frames. The range must be
     * non-empty, which sortDrawList guarantees.
     */
    public void quickSortByDrawOrder(int low, int high, ArrayList list) {
        GameEntity pivot = (GameEntity) list.get((high - low) / 2 + low);
        int left = low;
        int right = high;
        while (left <= right) {
            for (; ((GameEntity) list.get(left)).drawOrder < pivot.drawOrder; left++) {}
            for (; ((GameEntity) list.get(right)).drawOrder > pivot.drawOrder; right--) {}
            if (left <= right) {
                swapEntities(left, right, list);
                left++;
                right--;
            }
        }
        if (low < right) {
            quickSortByDrawOrder(low, right, list);
        }
        if (left < high) {
            quickSortByDrawOrder(left, high, list);
        }
    }

    public void addUsedName(GameEntity entity) {
        usedNames.add(entity.name);
    }

    /**
     * Fonts are cached by name and loaded on a miss from the map's asset folder. If loading
     * throws, the message goes to errorMessage and null is returned, because the font is only
     * assigned after a successful construction.
     */
    public GameFont loadFont(String fontName, String mapPath) {
        GameFont font = null;
        try {
            font = (GameFont) fonts.get(fontName);
            if (font == null) {
                font = new GameFont(mapPath.substring(0, mapPath.lastIndexOf(47)) + "/" + mapFolder + "/" + fontName);
                fonts.put(fontName, font);
                return font;
            }
        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            errorMessage = e.getMessage();
        }
        return font;
    }

    /**
     * Same UID-mark scheme as addToUpdateList but with globalDrawListMarks, and always into
     * globalDrawList.
     */
    public final void addToGlobalDrawList(GameEntity entity) {
        int[] marks = globalDrawListMarks;
        if (marks[entity.UID % marks.length] == -1) {
            globalDrawList.add(entity);
            int uid = entity.UID;
            globalDrawListMarks[uid % globalDrawListMarks.length] = uid;
            if (Debug.topLevelDebug) {
                DebugScreenDisplay.addPaintedEntity(entity);
            }
        }
    }

    /**
     * One leading and one trailing slash are stripped for the file path, but the cache key is the
     * path as given, so "/skel/hero/" and "skel/hero" are loaded and cached separately. Any
     * exception returns null, with a stack trace only under verbose logging.
     */
    public SkeletonResources loadSkeleton(String path, String mapPath) {
        String trimmedPath;
        if (path.startsWith("/")) {
            trimmedPath = path.substring(1);
        } else {
            trimmedPath = path;
        }
        if (trimmedPath.endsWith("/")) {
            trimmedPath = trimmedPath.substring(0, trimmedPath.length() - 1);
        }
        try {
            SkeletonResources skeletonResources = (SkeletonResources) skeletons.get(path);
            if (skeletonResources == null) {
                SkeletonResources created = createSkeletonResources(new SkeletonResources(), trimmedPath, mapPath);
                skeletons.put(path, created);
                created.setName(path);
                return created;
            }
            return skeletonResources;
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs createdAllObjects on entities, with exceptions caught per entity, then on element
     * entities and waves without a guard. On type-101 maps with entities and no additive managers
     * it adds them. It then forms customers around the centre of the first camera zone, so zoneMap
     * needs at least one zone. For example, a zone spanning x 0 to 1000 and y 0 to 600 gives
     * centre (500, 300). Finally it scales random group leaders.
     */
    public void onEntitiesCreated() {
        for (int i = 0; i < this.entities.size(); i++) {
            try {
                if (this.entities.get(i) != null) {
                    ((GameEntity) this.entities.get(i)).createdAllObjects();
                }
            } catch (Exception e) {
                if (Game.isVerboseLogging) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < elementEntities.size(); i++) {
            ((GameEntity) elementEntities.get(i)).createdAllObjects();
        }
        Iterator iterator = waves.keys();
        while (iterator.moveNext()) {
            String key = (String) iterator.current();
            ((Wave) waves.get(key)).createdAllObjects();
        }
        DecorationPolygon.onAllCreated();
        if (this.entities.size() != 0 && mapType == 101 && AdditiveObjectManager.instances.size() == 0) {
            createAdditiveObjects();
        }
        MapZone cameraRect = (MapZone) CameraController.zoneMap.toValueArray()[0];
        float left = cameraRect.left;
        float right = cameraRect.right;
        float top = cameraRect.top;
        float bottom = cameraRect.bottom;
        GamePlayInfo.buildFormation((right - left) / 2.0F + left, top + (bottom - top) / 2.0F, left, right, bottom);
        dismissRandomCustomers();
    }

    /**
     * Bitmaps are cached by name without extension. The file is looked up under the map's folder
     * and mapFolder, through Bitmap.texMappings when an alias exists. If neither a texture region
     * nor the .png exists, bitmapExtension is appended and a different wrap mode is set. With a
     * null mapPath only a cached bitmap can be returned; a cache miss ends in the catch and
     * returns null.
     */
    public Bitmap loadBitmap(String name, String mapPath) {
        String fullPath;
        if (mapPath != null) {
            if (Bitmap.texMappings.containsKey(mapPath.substring(0, mapPath.lastIndexOf(47)) + "/" + mapFolder + "/" + name + ".png")) {
                fullPath = (String) Bitmap.texMappings.get(mapPath.substring(0, mapPath.lastIndexOf(47)) + "/" + mapFolder + "/" + name + ".png");
            } else {
                fullPath = mapPath.substring(0, mapPath.lastIndexOf(47)) + "/" + mapFolder + "/" + name + ".png";
            }
        } else {
            fullPath = "";
        }
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) bitmaps.get(name);
            if (bitmap == null) {
                boolean withExtension;
                if (!Bitmap.hasTextureRegion(fullPath) && !LoadResources.exists(fullPath)) {
                    name = name + "." + bitmapExtension;
                    withExtension = true;
                } else {
                    withExtension = false;
                }
                bitmap = new Bitmap(mapPath.substring(0, mapPath.lastIndexOf(47)) + "/" + mapFolder + "/" + name);
                if (withExtension) {
                    bitmap.setWrap(1, 1);
                } else {
                    bitmap.setWrap(2, 2);
                }
                bitmaps.put(name.replace("." + bitmapExtension, ""), bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
            errorMessage = e.getMessage();
        }
        return bitmap;
    }

    /**
     * Second creation pass with the same order and error handling as onEntitiesCreated;
     * finishLoading calls it last.
     */
    public void onEntitiesCreatedPhase2() {
        for (int i = 0; i < this.entities.size(); i++) {
            try {
                if (this.entities.get(i) != null) {
                    ((GameEntity) this.entities.get(i)).createdAllObjects2();
                }
            } catch (Exception e) {
                if (Game.isVerboseLogging) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < elementEntities.size(); i++) {
            ((GameEntity) elementEntities.get(i)).createdAllObjects2();
        }
        Iterator iterator = waves.keys();
        while (iterator.moveNext()) {
            String key = (String) iterator.current();
            ((Wave) waves.get(key)).createdAllObjects2();
        }
    }

    /**
     * When the entity asks for a cell update or is being removed, its entries are removed from
     * each recorded cell: UID entities for ID 309, enemies for enemies, and the UID and targetable
     * tables for grid-tracked objects. update then reinserts it where it now lies. The condition
     * does not depend on the loop index, so either every cell is visited or none; each visit by a
     * global entity increments globalCellUpdates.
     */
    public void updateGridCell(GameEntity entity) {
        if (entity.cellID != null) {
            for (int i = 0; i < entity.cellID.length; i++) {
                if (entity.shouldUpdateGridCell() || entity.shouldRemove()) {
                    if (entity.isGlobalEntity) {
                        globalCellUpdates++;
                    }
                    int cellIndex = entity.cellID[i];
                    if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
                        if (entity.ID == 309) {
                            grid.getCell(cellIndex).getUidEntities().remove(entity.UIDInteger);
                        }
                        if (entity.isEnemy) {
                            this.grid.getCell(entity.cellID[i]).getEnemies().remove(entity);
                        }
                        if (entity.gameObject != null) {
                            this.grid.getCell(entity.cellID[i]).getEntitiesByUid().remove(entity.UIDInteger);
                            this.grid.getCell(entity.cellID[i]).getTargetables().remove(entity.UIDInteger);
                        }
                        continue;
                    }
                    // A recorded cell outside the grid flags the entity for removal, unless its ID
                    // is 100, and stops the walk.
                    if (entity.ID != 100) {
                        entity.setRemove(true);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Removes known-food containers: one with a "belongsTo" owner found in entityMap is removed
     * together with that owner, and one without "belongsTo" is removed alone. One whose owner name
     * is not found stays. Each removed container leaves CafeFoodContainer.instances and the
     * creator's lists, and its food name goes to setFoodNames.
     */
    public final void removeBelongsToFood() {
        ArrayList toRemove = new ArrayList<>();
        ArrayList containers = CafeFoodContainer.instances;
        for (int i = 0; i < containers.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) containers.get(i);
            String foodName = container.foodName;
            if (foodName != null && CafeFoodInfo.isKnownFood(foodName)) {
                String ownerName = container.entityMapInfo.attributes.get("belongsTo");
                if (ownerName != null) {
                    CafeFoodContainer owner = (CafeFoodContainer) entityMap.get(ownerName);
                    if (owner != null) {
                        toRemove.add(container);
                        toRemove.add(owner);
                    }
                } else {
                    toRemove.add(container);
                }
            }
        }
        for (int i = 0; i < toRemove.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) toRemove.get(i);
            CafeFoodContainer.instances.remove(container);
            EntityCreatorAlphaGuns2.removeFromList(this, container);
            CafeFoodContainer.setFoodNames(container.foodName);
        }
    }

    /**
     * Calls clearGroup on each customer in the list.
     */
    public final void refreshCustomers(ArrayList customers) {
        for (int i = 0; i < customers.size(); i++) {
            ((CafeCustomer) customers.get(i)).clearGroup();
        }
    }

    /**
     * Completes the load after entities exist. Parent links, paths, collider overlaps, cinematics
     * and wave links are set before the grid is built over mapBounds. Elements, colliders and game
     * objects then go into the grid, and the UID mark arrays are allocated. Customers and the
     * optional tutorial customer are prepared before the second creation pass.
     */
    public final void finishLoading() {
        LoadingTimeTracker.miscLoadTimer.resetTimestamp();
        if (Game.isWaitressContainerRemoved(LevelInfo.getCurrentLevel().getId())) {
            removeBelongsToFood();
        }
        if (GameManager.currentView.viewType != 555) {
            BitmapCacher.loadCustomers();
        }
        LoadingTimeTracker.miscLoadTimer.logElapsed("load cust");
        LoadingTimeTracker.miscLoadTimer.resetTimestamp();
        ChildParentManager.linkParents(entities, entityMap, elementEntities, gameObjects);
        PathWay.initPaths(paths);
        ColliderShape.processPlayerOverlaps(collisionPolys);
        CinematicManager.onMapLoaded();
        WaveManager.setWaves(waves);
        WaveManager.setSpawnPoints(spawnPoints);
        Wave.linkEntitiesToWaves(gameObjects);
        grid = new Grid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());
        for (int i = 0; i < elementEntities.size(); i++) {
            // Elements outside mapBounds are only logged, so they never join any cell and never
            // reach the draw list.
            if (((GameEntity) elementEntities.get(i)).areObjectBoundsInsideRect(mapBounds)) {
                grid.addEntity((GameEntity) elementEntities.get(i));
            } else {
                Debug.logColored(" Ignoring  " + ((GameEntity) elementEntities.get(i)).name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }
        // Each cell caches its arrays only after all elements are added, so the cached arrays
        // include every element.
        for (int i = 0; i < grid.cells.length; i++) {
            grid.cells[i].cacheEntityArrays();
        }
        for (int i = 0; i < collisionPolys.size(); i++) {
            grid.addPolygon((ColliderShape) collisionPolys.get(i));
        }
        for (int i = 0; i < gameObjectList.size(); i++) {
            if (((GameObject) gameObjectList.get(i)).ID == 9991) {
                Debug.logInfo("This is Wrong");
            }
            ((GameObject) gameObjectList.get(i)).updateObjectBounds();
            ((GameObject) gameObjectList.get(i)).gameObject = (GameObject) gameObjectList.get(i);
            grid.insertEntity((GameEntity) gameObjectList.get(i));
        }
        // All slots start at -1, meaning free, so the first addToUpdateList of each entity
        // succeeds.
        drawListMarks = new int[10000];
        for (int i = 0; i < drawListMarks.length; i++) {
            drawListMarks[i] = -1;
        }
        globalUidSet = new java.util.HashSet<>();
        globalDrawListMarks = new int[10000];
        for (int i = 0; i < globalDrawListMarks.length; i++) {
            globalDrawListMarks[i] = -1;
        }
        ArrayList customers = CafeCustomer.allCustomers;
        if (customers != null) {
            for (int i = 0; i < customers.size(); i++) {
                ((CafeCustomer) customers.get(i)).createdAllObjects2();
            }
        }
        TutorialHand.spawn();
        // A tutorial customer is spawned only outside view type 555, while the customer spawner
        // is off (it makes its own), on the configured tutorial level, and only if some
        // container holds a new food.
        if (GameManager.currentView.viewType != 555 && !GamePlayInfo.customerSpawner.enabled
                && Game.levelToShowWaitressTutorial == LevelInfo.getCurrentLevel().getId()) {
            String foodName = findFoodName();
            if (foodName != null) {
                CafeCustomer customer = new CafeCustomer(0.0F, false, false);
                customer.createdAllObjects();
                customer.createdAllObjects2();
                DictionaryKeyValue order = new DictionaryKeyValue<>();
                order.put("food", foodName);
                customer.createOrders(order);
                GameEntity spawnPoint = (GameObject) spawnPoints.toValueArray()[0];
                customer.position.copyFrom(spawnPoint.position);
                getInstance().addEntity(customer);
                Switch_v2.paused = true;
                TutorialHand.getInstance().start(0.1F);
            }
        }
        onEntitiesCreatedPhase2();
        LoadingTimeTracker.miscLoadTimer.logElapsed("meta info");
    }

    /**
     * Skipped while the spawner runs. Otherwise groups are cleared according to the largest table:
     * if it seats 1, pairs and singles are cleared; if it seats 2, only pairs; larger tables leave
     * groups alone. For example, tables seating 1 and 2 clear only pairs.
     */
    public void updateCustomerSeating() {
        if (GamePlayInfo.customerSpawner.enabled) {
            return;
        }
        ArrayList pairs = new ArrayList<>();
        ArrayList singles = new ArrayList<>();
        for (int i = 0; i < CafeCustomer.allCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) CafeCustomer.allCustomers.get(i);
            if (customer.groupMembers.size() == 2) {
                pairs.add(customer);
            } else if (customer.groupMembers.size() == 1) {
                singles.add(customer);
            }
        }
        // Starts at 1, so a cafe with no tables behaves like one with single seats.
        int maxSeats = 1;
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            int seats = ((CafeTable) CafeTable.allTables.get(i)).seatCount;
            if (seats > maxSeats) {
                maxSeats = seats;
            }
        }
        if (maxSeats == 1) {
            refreshCustomers(pairs);
            refreshCustomers(singles);
        } else if (maxSeats == 2) {
            refreshCustomers(pairs);
        }
    }

    public final void sortDrawList() {
        // Guards the empty list because the sort reads the middle element of a non-empty range.
        if (drawList.size() > 0) {
            quickSortByDrawOrder(0, drawList.size() - 1, drawList);
        }
    }

    public final void clearGuiEntities() {
        guiEntities.clear();
    }

    public final void swapEntities(int first, int second, ArrayList list) {
        // Swaps in the backing items list directly, bypassing the platform list's own methods.
        Collections.swap(list.items, first, second);
    }

    // adds two additive object managers, one behind and one in front of the player
    public final void createAdditiveObjects() {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.rotation = new float[3];
        entityMapInfo.scale = new float[]{1.0F, 1.0F, 1.0F};
        entityMapInfo.tintColor = new float[]{255.0F, 255.0F, 255.0F, 255.0F};
        entityMapInfo.attributes = new DictionaryKeyValue<>();
        GameEntity player = GamePlayInfo.getPlayer();
        Point position = player.position;
        entityMapInfo.position = new float[]{position.x, position.y, player.drawOrder - 1.0F};
        GameEntity backManager = new AdditiveObjectManager(entityMapInfo);
        EntityCreatorAlphaGuns2.addElementEntityList(getInstance(), backManager, null);
        backManager.baseDrawOrder = 10.0F;
        entityMapInfo.position = new float[]{position.x, position.y, player.drawOrder + 1.0F};
        GameEntity frontManager = new AdditiveObjectManager(entityMapInfo);
        EntityCreatorAlphaGuns2.addElementEntityList(getInstance(), frontManager, null);
        frontManager.baseDrawOrder = 10.0F;
    }

    /**
     * Per-frame pass. Draw lists are cleared, camera rectangles and cell lists are derived, and
     * entities in range are updated, regridded and queued for drawing. Flagged entities are
     * destroyed, special entities in update cells are updated once each, and element entities in
     * paint cells are queued. The draw list is sorted last.
     */
    public void update() {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.updatedEntityCount = 0;
            DebugScreenDisplay.paintedEntities.clear();
            DebugScreenDisplay.updatedEntities.clear();
        }
        drawList.clear();
        guiLayerDrawList.clear();
        globalDrawList.clear();
        cachedDrawList.clear();
        frameEntities.clear();
        entityCounter = 0;
        // With no camera rect the frame ends after the lists were cleared, so paint draws nothing
        // from them this frame.
        if (CameraController.cameraRect == null) {
            PlatformService.logException("CamNull ", new NullPointerException());
            return;
        }
        // Each rectangle starts from the camera rect; all but paintRect also take the camera zoom,
        // then each gets its own scale: 1.8 for updating, 1.01 for sound, 1.2 for object removal,
        // 0.97 for bullet removal and 1.1 for painting.
        CameraController.copyCameraRect(updateRect);
        CameraController.applyZoom(updateRect);
        updateRect.scale(1.8F, 1.8F);
        CameraController.copyCameraRect(soundRect);
        CameraController.applyZoom(soundRect);
        Rect sound = soundRect;
        sound.scale(sound.getScaleX() * 1.01F, soundRect.getScaleY() * 1.01F);
        CameraController.copyCameraRect(objectRemoveRect);
        CameraController.applyZoom(objectRemoveRect);
        objectRemoveRect.scale(1.2F, 1.2F);
        CameraController.copyCameraRect(bulletRemoveRect);
        CameraController.applyZoom(bulletRemoveRect);
        bulletRemoveRect.scaleUniform(0.97F);
        CameraController.copyCameraRect(paintRect);
        paintRect.scale(1.1F, 1.1F);
        visibleCells = this.grid.getCameraCellIds();
        updateCells = this.grid.getCellIdsAtPoint(updateRect.getScaleX(), updateRect.getScaleY());
        paintCells = this.grid.getCellIdsAtPoint(paintRect.getScaleX(), paintRect.getScaleY());
        // In the entity editor the update and paint rects are replaced by the screen area
        // converted to map coordinates, and their cells are taken from those bounds.
        if (DebugEntityEditor.enabled) {
            float left = Utility.screenOffsetX(0.0F);
            float right = Utility.screenOffsetX(GameManager.screenWidth);
            float top = Utility.screenOffsetY(0.0F);
            float bottom = Utility.screenOffsetY(GameManager.screenHeight);
            float width = right - left;
            updateRect.scaleUniform(width / updateRect.getWidth());
            paintRect.scaleUniform(width / paintRect.getWidth());
            updateRect.left = left;
            updateRect.right = right;
            updateRect.top = top;
            updateRect.bottom = bottom;
            paintRect.left = left;
            paintRect.right = right;
            paintRect.top = top;
            paintRect.bottom = bottom;
            updateCells = this.grid.getCellIdsForBounds(left, right, top, bottom);
            paintCells = this.grid.getCellIdsForBounds(left, right, top, bottom);
        }
        WaveManagerSpawnPoint.updateAll();
        GamePlayInfo.customerSpawner.updateSpawning();
        // The list is locked while iterated; removals go through the iterator, and other changes
        // are applied by applyPendingChanges after the paint-cell pass.
        Iterator iterator = new Iterator<>(this.entities.getList());
        this.entities.lockChanges();
        globalCellUpdates = 0;
        while (iterator.moveNext()) {
            GameEntity entity = (GameEntity) iterator.current();
            if (entity != null) {
                try {
                    if (!entity.isGlobalEntity) {
                        // The entity's mark is freed first so it can join a draw list once this
                        // frame; global entities use the global mark array.
                        drawListMarks[entity.UID % drawListMarks.length] = -1;
                    } else {
                        globalDrawListMarks[entity.UID % globalDrawListMarks.length] = -1;
                    }
                } catch (Exception e) {
                    if (Game.isVerboseLogging) {
                        e.printStackTrace();
                    }
                }
                // An entity in range is woken if it slept, removed from its old cells, updated,
                // then either destroyed or queued for drawing and reinserted into the grid with
                // fresh bounds.
                if (entity.shouldUpdateObject(updateRect) && !entity.isDisabled) {
                    if (!entity.wasUpdatedLastFrame()) {
                        entity.wakeUp();
                    }
                    updateGridCell(entity);
                    // Release builds update without a try block; other builds catch and report
                    // per-entity exceptions and, in the editor, still update CustomVFX entities.
                    if (Game.isReleaseBuild) {
                        if (!DebugEntityEditor.enabled) {
                            entity.updateEntity();
                        }
                    } else {
                        try {
                            if (!DebugEntityEditor.enabled) {
                                entity.updateEntity();
                            } else if (entity instanceof CustomVFX) {
                                entity.updateEntity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PlatformService.logException("EntityException", e);
                            GameError.report("Exception in: " + entity);
                        }
                    }
                    if (Debug.topLevelDebug) {
                        DebugScreenDisplay.updatedEntityCount++;
                        DebugScreenDisplay.addUpdatedEntity(entity);
                    }
                    // Removal happens right after the update so the entity is not queued or
                    // regridded; its gameObject leaves gameObjectList and drops its children.
                    if (entity.shouldRemove()) {
                        entity.destroy();
                        iterator.remove();
                        GameEntity gameObject = entity.gameObject;
                        if (gameObject != null) {
                            gameObject.removeChildrenOnSelfRemove();
                            gameObjectList.remove(gameObject);
                        }
                        continue;
                    }
                    // Bounds must lie inside paintRect to be drawn; global entities go to the
                    // unsorted global list.
                    if (entity.areObjectBoundsInsideRect(paintRect)) {
                        if (!entity.isGlobalEntity) {
                            addToUpdateList(entity);
                        } else {
                            addToGlobalDrawList(entity);
                        }
                    }
                    entity.updateObjectBounds();
                    if (entity.gameObject != null) {
                        this.grid.insertEntity(entity);
                    }
                    continue;
                }
                // Out-of-range entities flagged for removal are destroyed too, and updateGridCell
                // clears their cell entries because shouldRemove now holds.
                if (entity.shouldRemove()) {
                    entity.destroy();
                    iterator.remove();
                    GameEntity gameObject = entity.gameObject;
                    if (gameObject != null) {
                        gameObject.removeChildrenOnSelfRemove();
                        gameObjectList.remove(gameObject);
                    }
                    updateGridCell(entity);
                    continue;
                }
                // Sleep is called only on the frame an entity leaves the update range.
                if (entity.wasUpdatedLastFrame()) {
                    entity.sleep();
                }
                entity.updateObjectBounds();
            }
        }
        TrailManager.getInstance().updateAll();
        if (!DebugEntityEditor.enabled) {
            CinematicManager.update();
        }
        // Special entities in the update cells are updated here, apart from the entities list,
        // when their bounds are inside updateRect.
        for (int cellIndex : updateCells) {
            if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
                GridCell cell = grid.getCell(cellIndex);
                for (int i = 0; i < cell.getSpecialEntityCount(); i++) {
                    GameEntity entity = cell.getSpecialEntity(i);
                    entity.updateObjectBounds();
                    if (entity.areObjectBoundsInsideRect(updateRect) && updatedSpecialEntities.get(entity.getUID()) == null) {
                        updatedSpecialEntities.put(entity.getUID(), 1);
                        entity.updateEntity();
                    }
                }
            }
        }
        updatedSpecialEntities.clear();
        // Element entities are not in the entities list, so their marks are freed here before the
        // paint-cell pass.
        for (int i = 0; i < elementEntities.size(); i++) {
            GameEntity entity = (GameEntity) elementEntities.get(i);
            drawListMarks[entity.UID % drawListMarks.length] = -1;
        }
        // Element entities reach the draw list only through the paint cells and only when their
        // bounds lie inside paintRect.
        for (int cellIndex : paintCells) {
            if (cellIndex >= 0 && cellIndex <= grid.cells.length - 1) {
                GridCell cell = grid.getCell(cellIndex);
                for (int i = 0; i < cell.getEntityCount(); i++) {
                    GameEntity entity = cell.getEntity(i);
                    if (entity.areObjectBoundsInsideRect(paintRect)) {
                        addToUpdateList(entity);
                    }
                }
            }
        }
        sortDrawList();
        this.entities.applyPendingChanges();
        drawListCount = drawList.size();
        // Type-101 maps update particle effects; the others call the afterUpdate hook.
        if (mapType != 101) {
            afterUpdate();
        } else {
            ParticleEffectManager.update();
        }
    }

    /**
     * Parses the collider entry: "vertices" and "edges" are tuple lists split at "),(" and
     * "attributes" is a "key=value;" list.
     */
    public final ColliderShape createCollisionPoly(DictionaryKeyValue entityData) {
        return addCollisionPoly((String) entityData.get("name"), Utility.parseFloatArray((String) entityData.get("position")),
                Utility.parseFloatArray((String) entityData.get("bounds")), Utility.parseFloatMatrix(Utility.splitBy((String) entityData.get("vertices"), "),(")),
                Utility.parseFloatMatrix(Utility.splitBy((String) entityData.get("edges"), "),(")),
                Utility.parseKeyValues(Utility.splitBy((String) entityData.get("attributes"), ";"), "="));
    }

    /**
     * Advances the message queue created by initializeMap.
     */
    public void flushMessages() {
        messageQueue.update();
    }

    /**
     * Builds the collider from the convex hull of the vertices and edges, with bounds given as
     * offsets from the position. For example, position (100, 200) with bounds (-10, -20, 30, 40)
     * gives left 90, top 180, right 130 and bottom 240. A shape failing the 15 check is logged and
     * gets showTooManySidesWarning.
     */
    public final ColliderShape addCollisionPoly(String name, float[] position, float[] bounds, float[][] vertices, float[][] edges,
            DictionaryKeyValue attributes) {
        float[][] polygon = Utility.convexHullVertices(vertices, edges);
        float x = position[0];
        float left = x + bounds[0];
        float y = position[1];
        float top = y + bounds[1];
        float right = x + bounds[2];
        float bottom = y + bounds[3];
        ColliderShape collisionPoly = new ColliderShape(name, position, polygon, left, right, top, bottom, attributes);
        if (!Utility.isPolygonWithinBounds(collisionPoly, 15)) {
            Debug.logInfo("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        collisionPoly.showTooManySidesWarning = !Utility.isPolygonWithinBounds(collisionPoly, 15);
        this.collisionPolys.add(collisionPoly);
        return collisionPoly;
    }

    /**
     * The skeleton is loaded only when the entry names an attached animation; otherwise the
     * customer is built with null resources. The customer is not added to any list here.
     */
    public GameEntity createCustomer(DictionaryKeyValue entityData) {
        Debug.logInfo("createCustomer: " + entityData.get("name"));
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initSkeletonInfo(this, entityData);
        String skeletonPath = entityMapInfo.attachedAnimationPath;
        SkeletonResources skeletonResources = skeletonPath != null ? loadSkeleton(skeletonPath, entityMapInfo.mapPath) : null;
        return new CafeCustomer(skeletonResources, entityMapInfo);
    }

    /**
     * Any "isTimelineFX" attribute, whatever its value, routes to the timeline creator. A "moving"
     * subtype joins both the updated list and the element list. Other animations are element
     * entities on type-101 maps and updated entities elsewhere. Every branch is registered by
     * name.
     */
    public GameEntity createDecorationAnimation(DictionaryKeyValue entityData) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initSkeletonInfo(this, entityData);
        if (entityMapInfo.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(entityMapInfo);
        }
        String name = (String) entityData.get("name");
        Debug.logInfo("createDecorationAnimation: " + name);
        SkeletonResources skeletonResources = loadSkeleton(entityMapInfo.attachedAnimationPath, entityMapInfo.mapPath);
        DecorationAnimation decorationAnimation;
        if (entityMapInfo.attributes.getOrDefault("subType", "---").toLowerCase().equals("moving")) {
            decorationAnimation = new DecorationAnimationMoving(skeletonResources, entityMapInfo);
            entities.add(decorationAnimation);
            elementEntities.add(decorationAnimation);
        } else {
            decorationAnimation = new DecorationAnimation(skeletonResources, entityMapInfo);
            if (mapType == 101) {
                elementEntities.add(decorationAnimation);
            } else {
                entities.add(decorationAnimation);
            }
        }
        entityMap.put(name, decorationAnimation);
        return decorationAnimation;
    }

    /**
     * On type-101 maps default packing is set first, and every exit resets it. The image is
     * dropped in four cases: a cloud on the level-select screen in low-end mode, a disabled entry,
     * an entry at z 18 or above while skipHighLayers is set, or a failed showWhen or hideWhen
     * storage check.
     */
    public DecorationImage createDecorationImage(DictionaryKeyValue entityData) {
        if (mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String name = (String) entityData.get("name");
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initImageInfo(this, entityData);
        if (Game.isLowEndMode && entityMapInfo.mapPath.contains("LevelSelectScreen") && name.contains("cloud")) {
            Bitmap.resetPacking();
            return null;
        }
        if (!entityMapInfo.isDisabled && (!skipHighLayers || !(entityMapInfo.position[2] >= 18.0F))) {
            if (entityMapInfo.attributes.containsKey("showWhen")) {
                String storageKey = entityMapInfo.attributes.get("showWhen");
                if (Storage.getValue(storageKey, null) == null) {
                    Debug.logInfo(name + " not initializing because storage doesn't have the key " + storageKey);
                    Bitmap.resetPacking();
                    return null;
                }
            }
            if (entityMapInfo.attributes.containsKey("hideWhen")) {
                String storageKey = entityMapInfo.attributes.get("hideWhen");
                if (Storage.getValue(storageKey, null) != null) {
                    Debug.logInfo(name + " not initializing because storage have the key " + storageKey);
                    Bitmap.resetPacking();
                    return null;
                }
            }
            DecorationImage decorationImage = new DecorationImage(entityMapInfo);
            entityMap.put(name, decorationImage);
            // Non-101 maps put images in the updated list, except non-panel images of the
            // level-select screen, which become element entities like every image on type-101
            // maps.
            if (mapType != 101 && (!entityMapInfo.mapPath.contains("LevelSelectScreen") || name.contains("panel"))) {
                entities.add(decorationImage);
            } else {
                elementEntities.add(decorationImage);
            }
            Bitmap.resetPacking();
            return decorationImage;
        }
        Bitmap.resetPacking();
        return null;
    }

    /**
     * A "moving" polygon joins only the updated list and is not registered by name; any other
     * polygon is a named element entity. Packing is reset on both paths.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue entityData) {
        if (mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String name = (String) entityData.get("name");
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initPolygonInfo(this, entityData);
        DecorationPolygon decorationPolygon = new DecorationPolygon(entityMapInfo);
        DictionaryKeyValue attributes = entityMapInfo.attributes;
        if (attributes != null) {
            String subType = (String) attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                entities.add(decorationPolygon);
                Bitmap.resetPacking();
                return decorationPolygon;
            }
        }
        entityMap.put(name, decorationPolygon);
        elementEntities.add(decorationPolygon);
        Bitmap.resetPacking();
        return decorationPolygon;
    }

    /**
     * Text is an element entity on type-101 maps and an updated entity elsewhere, registered by
     * its SpawnerConfig name.
     */
    public final DecorationText createDecorationText(DictionaryKeyValue entityData) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initImageInfo(this, entityData);
        String name = entityMapInfo.name;
        DecorationText decorationText = new DecorationText(entityMapInfo);
        if (mapType != 101) {
            entities.add(decorationText);
        } else {
            elementEntities.add(decorationText);
        }
        entityMap.put(name, decorationText);
        return decorationText;
    }

    /**
     * A "moving" subtype becomes a ParentLinkedSpineEntity in both lists. Otherwise the entry is
     * an element entity on type-101 maps and an updated entity elsewhere; both branches are
     * registered by name.
     */
    public GameEntity createDecorationTimelineFX(SpawnerConfig entityMapInfo) {
        String name = entityMapInfo.name;
        Debug.logInfo("createDecorationTimelineFX: " + name);
        DecorationTimelineFX decorationTimelineFX;
        if (entityMapInfo.attributes.getOrDefault("subType", "---").toLowerCase().equals("moving")) {
            decorationTimelineFX = new ParentLinkedSpineEntity(entityMapInfo);
            entities.add(decorationTimelineFX);
            elementEntities.add(decorationTimelineFX);
        } else {
            decorationTimelineFX = new DecorationTimelineFX(entityMapInfo);
            if (mapType == 101) {
                elementEntities.add(decorationTimelineFX);
            } else {
                entities.add(decorationTimelineFX);
            }
        }
        entityMap.put(name, decorationTimelineFX);
        return decorationTimelineFX;
    }

    /**
     * Uses createEnemyAnim's result when it returns one and otherwise builds a CustomAnimEnemy
     * from the same skeleton and config, so this never returns null.
     */
    public GameEntity createEnemyCustomAnimation(DictionaryKeyValue entityData) {
        Debug.logInfo("createEnemyCustomAnimation: " + entityData.get("name"));
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.initSkeletonInfo(this, entityData);
        SkeletonResources skeletonResources = loadSkeleton(entityMapInfo.attachedAnimationPath, entityMapInfo.mapPath);
        CustomAnimEnemy enemyAnim = createEnemyAnim(skeletonResources, entityMapInfo);
        entityMapInfo.attributes.getOrDefault("subType", "---").toLowerCase();
        return enemyAnim == null ? new CustomAnimEnemy(skeletonResources, entityMapInfo) : enemyAnim;
    }
}
