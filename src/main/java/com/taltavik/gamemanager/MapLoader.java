/*
 * Turns a level's map files into live game objects and then drives them every frame. Loading runs
 * through load, which reads key/value records from the files (or takes a preloaded list), resets
 * every container in initLevel and hands the records to finishLoad; processEntities applies the
 * MAPINFO record first, and createEntity then either builds decorations, colliders and paths
 * itself or passes the raw record to an EntityListener. setUpEntitiesMetaInfo hands the collected
 * maps to other managers and builds the spatial grid, sized from the map bounds, plus the
 * draw-slot tables that updateMap needs. Each frame updateMap updates the entities near the
 * camera, removes finished ones and fills the foreground, background and overlay lists that paint2
 * and paintBackground draw, while paintGui draws the entities queued with addToGuiList. State is
 * shared through static maps, static camera rects and a single static instance.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import bullets.BulletManager;
import camera.CameraController;
import app.level.MapZone;
import collision.ColliderShape;
import collision.CollisionBoxFactory;
import debug.Analytics;
import debug.DebugConfig;
import debug.DebugLog;
import debug.DebugOptions;
import effects.EffectManager;
import app.enemy.BaseEnemy;
import app.enemy.CustomAnimEnemy;
import entities.DecorationAnimation;
import entities.MovingDecorationAnimation;
import app.entities.ParentLinkedSpineEntity;
import app.entities.Platform;
import app.entities.SkeletonLoader;
import app.entities.SpineEntity;
import app.entities.SpriteEntity;
import app.entities.TextEntity;
import app.flow.GameFlow;
import app.flow.GameplayView;
import trail.TrailManager;
import tutorial.CafeTable;
import tutorial.Customer;
import tutorial.CustomerWaveManager;
import tutorial.FoodDefinition;
import tutorial.FoodItem;
import tutorial.SeatSlot;
import tutorial.TutorialHand;
import util.AssetCheck;
import util.EntityArray;
import util.FileLineReader;
import util.GameUtils;
import util.LineReader;
import util.NameSet;
import util.ObjectIterator;
import util.ObjectList;
import util.ObjectMap;
import util.PackedLineReader;
import util.Preferences;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.DebugUpdatable;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LayeredRenderObject;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LoadTimer;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveRegistry;
import com.taltavik.newgameproject.WaveSpawner;
import com.taltavik.platform.Bitmap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class loads entities from a file and adds them to the arrays.
 */
public class MapLoader {

    /**
     * Name-keyed map filled by the decoration, text, timeline and static-light create methods;
     * loadSelectedFood resolves belongsTo parents through it, and setUpEntitiesMetaInfo passes it
     * to ObjectGraph.attachAll.
     */
    public static ObjectMap entityMapA;
    /**
     * Holds WaveSpawner values. updateSpecialEntities, createdAllObjects and createdAllObjects2
     * iterate it, and setUpEntitiesMetaInfo gives it to WaveManager.setSpawnerMap; this class only
     * reads and disposes it.
     */
    public static ObjectMap entityMapB;
    /**
     * Passed to WaveSpawner.setEntityMap and to ObjectGraph.attachAll; this class only reads and
     * disposes it.
     */
    public static ObjectMap entityMapC;
    /**
     * Passed to WaveManager.setSpawnPointMap. The tutorial customer in setUpEntitiesMetaInfo
     * starts at the position of its first value, so it must hold at least one entity when that
     * tutorial runs.
     */
    public static ObjectMap entityMapD;
    /**
     * Five camera-derived rects, rebuilt by updateMap each frame at different scales. The default
     * rect (1.8) decides which entities update and the paint rect (1.1) decides which are drawn.
     * The object-remove (1.2), sound (1.01 of its zoomed scale) and bullet-remove (0.97) rects are
     * only painted here, as debug outlines.
     */
    public static GameRect cameraRectDefault;
    public static GameRect cameraRectSound;
    public static GameRect cameraRectObjectRemove;
    public static GameRect cameraRectBulletRemove;
    public static GameRect cameraRectPaint;
    /**
     * Message of the last exception caught by readEntityList, getAnimation or getBitmap; each new
     * failure overwrites it.
     */
    public static String lastErrorMessage;
    /**
     * Grid cell ids recomputed by updateMap. They are null before the first updateMap, so
     * getVisibleEntities and getVisibleEnemies need a frame to have run first.
     */
    public static int[] updateCellIds;
    public static int[] paintCellIds;
    public static int[] debugCellIds;
    /**
     * Assigned only by resetStatic.
     */
    public static Point defaultOffset;
    /**
     * Single shared loader, set by createInstance and cleared by disposeStatic and resetStatic.
     */
    public static MapLoader instance;
    /**
     * Reset to 0 at the start of every updateMap.
     */
    public int activeCount;
    /**
     * Created empty by setUpEntitiesMetaInfo.
     */
    public Set removedIds;
    /**
     * Level id given to load. The value 102 skips package and game-data loading. The value 101
     * sends non-moving decorations and texts to sceneEntities, creates player markers and runs
     * EffectManager.update instead of onLoadComplete.
     */
    public int levelId;
    /**
     * Draw-slot table for global entities. It is handled like drawSlots but feeds overlayEntities
     * through addToGlobalList.
     */
    public int[] globalDrawSlots;
    public Set globalIds;
    /**
     * Collider map of the cell last searched by a find*Collider method. Each search overwrites it,
     * and dispose disposes the colliders it still holds.
     */
    public ObjectMap colliderMap;
    /**
     * Cleared at the start of every updateMap and deallocated entry by entry in dispose.
     */
    public ObjectList pendingEntities;
    public NameSet nameLookup;
    public NameSet drawList;
    public ObjectMap auxiliaryMap;
    public ObjectList auxiliaryList;
    /**
     * Set to false by load. While it is true, createDecorationImage drops images whose third
     * position value is 18 or more.
     */
    public boolean mapLoaded;
    /**
     * PathWay objects from PATH records, keyed by path name and handed to PathWay.setPaths.
     */
    public ObjectMap secondaryMap;
    /**
     * Set to the map's top-left corner by createMapInfo. It is passed to every paint call and
     * subtracted from positions for the debug labels.
     */
    public Point cameraOffset;
    public Point cameraTarget;
    /**
     * World rectangle of the map. initLevel sets a very large default until a MAPINFO record
     * replaces it, and the spatial grid is sized from it.
     */
    public GameRect mapBounds;
    public String[] mapFileNames;
    /**
     * Third argument of finishLoad with its dots removed. getBitmap appends it as a suffix to
     * asset names whose plain file is not found.
     */
    public String mapBaseName;
    /**
     * Fourth argument of finishLoad. It is inserted as a folder between the map folder and the
     * asset name whenever asset paths are built.
     */
    public String localeSuffix;
    /**
     * Built by setUpEntitiesMetaInfo; addEntity checks it for null.
     */
    public SpatialIndex spatialGrid;
    /**
     * Created last in finishLoad and painted first by paintBackground.
     */
    public MessageQueue particleSystem;
    /**
     * Load caches: bitmaps by file name, animations by name and skeleton loaders by the path
     * passed to getAnimationInfo. dispose releases them.
     */
    public ObjectMap bitmapCache;
    public ObjectMap animationCache;
    public ObjectMap spriteCache;
    /**
     * Entities updated by updateMap each frame; updateMap locks it while it walks the entries.
     */
    public EntityArray entityGrid;
    /**
     * Each collider made by createPolygonCollider. They are added to the spatial grid in
     * setUpEntitiesMetaInfo and painted by paintPolygons.
     */
    public ObjectList polygonList;
    public ObjectList overlayList;
    public ObjectList gameObjects;
    public ObjectList guiEntities;
    public ObjectList guiAnimations;
    /**
     * Placed in grid cells as static items by setUpEntitiesMetaInfo and drawn through those cells.
     * Some of them, such as moving decorations, are also in entityGrid.
     */
    public ObjectList sceneEntities;
    /**
     * Maps a UID to 1 so that a dynamic entity found in several paint cells is updated only once
     * per frame; it is cleared after that pass.
     */
    public ObjectMap updatedThisFrame = new ObjectMap();
    public ObjectList cachedEntities;
    public int[] drawSlots; // holds the UID per slot to prevent duplicate draws.
    public ObjectList foregroundEntities;
    public ObjectList backgroundEntities;
    public ObjectList overlayEntities;
    /**
     * Attributes of the MAPINFO record. processEntities reads levelType, cashMultiplier and
     * xpMultiplier from it, and initLevel does not reset it.
     */
    public ObjectMap mapInfo = new ObjectMap();
    public int entityCount;
    /**
     * Foreground plus overlay entities, counted at the start of paint2.
     */
    public int totalDrawCount;
    public boolean disposed = false;
    /**
     * Reset each updateMap and increased by updateGridCell once per cell of a global entity.
     */
    public int globalEntityCount = 0;
    /**
     * When true, createEntity builds only DECORATIONPOLYGON, COLLIDER, DECORATIONIMAGE and MAPINFO
     * records.
     */
    public boolean editorMode;

    /**
     * Stores only the flag. Every list, map, cache and camera rect stays null until initLevel
     * runs.
     */
    public MapLoader(boolean editorMode) {

        this.editorMode = editorMode;
    }

    /**
     * Replaces the static instance without disposing the previous one.
     */
    public static MapLoader createInstance(boolean editorMode) {
        instance = new MapLoader(editorMode);
        return instance;
    }

    /**
     * Null before createInstance and after disposeStatic or resetStatic.
     */
    public static MapLoader getInstance() {
        return instance;
    }

    /**
     * Returns the first food name that is available, or null.
     */
    public static String findSelectedName() {
        // Walks FoodItem.allItems in list order and skips items whose foodName is null before
        // asking FoodDefinition. An empty list gives null.
        ObjectList itemList = FoodItem.allItems;
        for (int i = 0; i < itemList.size(); ++i) {
            FoodItem foodItem = (FoodItem) itemList.get(i);
            String name = foodItem.foodName;
            if (name != null && FoodDefinition.isAvailable(name)) {
                return foodItem.foodName;
            }
        }
        return null;
    }

    /**
     * Tears down the shared state in a fixed order: the values of the four entity maps are
     * deallocated, the five camera rects are disposed, the cell id arrays are dropped, and finally
     * the instance is disposed and cleared. Afterwards entityMapA and the other maps are null, so
     * the create methods need initLevel again before use.
     */
    public static void disposeStatic() {
        ObjectIterator iterator;
        if (entityMapA != null) {
            iterator = entityMapA.keys();
            while (iterator.hasNext()) {
                if (entityMapA.get(iterator.next()) != null)
                    ((GameEntity) entityMapA.get(iterator.next()))._deallocateClass();
            }
            entityMapA.clear();
        }
        entityMapA = null;

        if (entityMapB != null) {
            iterator = entityMapB.keys();
            while (iterator.hasNext()) {
                if (entityMapB.get(iterator.next()) != null)
                    ((WaveSpawner) entityMapB.get(iterator.next()))._deallocateClass();
            }
            entityMapB.clear();
        }
        entityMapB = null;

        if (entityMapC != null) {
            iterator = entityMapC.keys();
            while (iterator.hasNext()) {
                if (entityMapC.get(iterator.next()) != null)
                    ((Entity) entityMapC.get(iterator.next()))._deallocateClass();
            }
            entityMapC.clear();
        }
        entityMapC = null;

        if (entityMapD != null) {
            iterator = entityMapD.keys();
            while (iterator.hasNext()) {
                if (entityMapD.get(iterator.next()) != null)
                    ((Entity) entityMapD.get(iterator.next()))._deallocateClass();
            }
            entityMapD.clear();
        }
        entityMapD = null;

        if (cameraRectDefault != null)
            cameraRectDefault.dispose();
        cameraRectDefault = null;
        if (cameraRectSound != null)
            cameraRectSound.dispose();
        cameraRectSound = null;
        if (cameraRectObjectRemove != null)
            cameraRectObjectRemove.dispose();
        cameraRectObjectRemove = null;
        if (cameraRectBulletRemove != null)
            cameraRectBulletRemove.dispose();
        cameraRectBulletRemove = null;
        if (cameraRectPaint != null)
            cameraRectPaint.dispose();
        cameraRectPaint = null;

        updateCellIds = null;
        paintCellIds = null;
        debugCellIds = null;
        // instance.dispose releases the per-level lists, caches and grid.
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Unlike disposeStatic, this only drops references and disposes nothing, so objects still
     * referenced elsewhere keep their resources.
     */
    public static void resetStatic() {
        entityMapA = null;
        entityMapB = null;
        entityMapC = null;
        entityMapD = null;
        cameraRectDefault = null;
        cameraRectSound = null;
        cameraRectObjectRemove = null;
        cameraRectBulletRemove = null;
        cameraRectPaint = null;
        lastErrorMessage = null;
        updateCellIds = null;
        paintCellIds = null;
        debugCellIds = null;
        // defaultOffset is assigned only here, so it stays null until resetStatic runs.
        defaultOffset = new Point(-2713, -737, 0);
        instance = null;

    }


    /**
     * Fits the scene sprites and platforms to bones of GameFlow.skeletonActor. Bottom-table
     * entities are scaled and snapped to the bottomTable bone and the side table sprite to the
     * sideTable bone. Fence sprites are attached to the fences bone, and the first background
     * sprite is moved and scaled to the bg bone. The side and bottom offsets then depend on which
     * right-hand seat slots hold customers and on the current level, and the actor and navigator
     * are refreshed at the end.
     */
    public static void arrangeSignTables() {
        Bone bone_bottomTable = GameFlow.skeletonActor.skeleton.findBone("bottomTable");
        Bone bone_sideTable = GameFlow.skeletonActor.skeleton.findBone("sideTable");
        Bone bone_fences = GameFlow.skeletonActor.skeleton.findBone("fences");
        Bone bone_bg = GameFlow.skeletonActor.skeleton.findBone("bg");

        ObjectList entityList = MapLoader.getInstance().sceneEntities;
        ColliderShape floorCollider = ColliderShape.getFloorCollider();
        ObjectList tableList = new ObjectList();
        ObjectList mapList = new ObjectList();
        // Lower-cased names that mark the background sprite. Only the first matching sprite is
        // used, because of the spriteEntity_bg == null check below.
        mapList.add(("bg").toLowerCase());
        mapList.add(("airplane").toLowerCase());
        mapList.add(("bg.001").toLowerCase());
        GameEntity spriteEntity_bg = null;
        GameEntity spriteEntity_sideTable = null;
        for (int i = 0; i < entityList.size(); i++) {
            GameEntity entity = (GameEntity) entityList.get(i);
            if (entity instanceof SpriteEntity) {
                SpriteEntity spriteEntity = (SpriteEntity) entity;
                String name = spriteEntity.name.toLowerCase();
                // The checks run in this order, so a sprite named both bottomtable and sidetable
                // counts as a bottom table, and a sprite with a fences bitmap is never taken as
                // the background. tableList.contains keeps each table from being scaled twice.
                if (name.contains("bottomtable")) {
                    if (!tableList.contains(spriteEntity)) {
                        tableList.add(spriteEntity);
                        spriteEntity.setScale(bone_bottomTable.getWorldScaleX());
                    }
                } else if (name.contains("sidetable")) {
                    spriteEntity.setScale(bone_sideTable.getWorldScaleX());
                    spriteEntity_sideTable = spriteEntity;
                } else if (spriteEntity.bitmap.path.contains("fences")) {
                    spriteEntity.attachedBone = bone_fences;
                } else if (spriteEntity_bg == null) {
                    if (GameMathUtils.containsName(mapList, name)) {
                        spriteEntity_bg = spriteEntity;
                    }
                }
            } else if (entity instanceof Platform) {
                // Platforms are only considered as bottom tables; all other platforms are left
                // alone.
                GameEntity platform = (Platform) entity;
                if (platform.name.toLowerCase().contains("bottomtable")) {
                    if (!tableList.contains(platform)) {
                        tableList.add(platform);
                        platform.setScale(bone_bottomTable.getWorldScaleX());
                    }
                }
            }
        }

        if (bone_bg != null && spriteEntity_bg != null) {
            // Adding the difference sets the position to exactly (getWorldX(), getWorldY()). With getWorldX() at 500 and x
            // at 320, dx is 180 and x ends at 500.
            float dx = bone_bg.getWorldX() - spriteEntity_bg.position.x;
            float boneY = bone_bg.getWorldY();
            float dy = boneY - spriteEntity_bg.position.y;
            spriteEntity_bg.position.x += dx;
            spriteEntity_bg.position.y += dy;
            spriteEntity_bg.setScale(bone_bg.getWorldScaleX(), bone_bg.getWorldScaleY());
        }
        // Without either table bone the method stops after the background step. The tables keep
        // their new scale but are not moved, and the actor and navigator are not refreshed.
        if(bone_bottomTable == null || bone_sideTable == null){
            return;
        }

        // Align the bottom tables
        for (int i = 0; i < tableList.size(); i++) {
            GameEntity entity = (GameEntity) tableList.get(i);
            float dx = bone_bottomTable.getWorldX() - entity.position.x;
            float boneY = bone_bottomTable.getWorldY();
            float dy = boneY - entity.position.y;
            entity.position.x += dx;
            entity.position.y += dy;
        }
        // getIndex is zero-based, so the first level gives 1 here.
        int currentLevel = Level.getCurrent().getIndex() + 1;

        // Three cases pick the offsets. With both right slots empty the values are 600/600 and the
        // box is not shifted. With only the lower slot taken, Y is 250, the box shift is 50 and X
        // is 200, or 150 when that slot is mirrored. Otherwise the upper slot is taken, and the
        // values are 50/90/50 whatever the lower slot holds.
        GameEntity rightUpCustomer = SeatSlot.rightUpSlot.occupant;
        float sidePaddingX = 600;
        float sidePaddingY = 600;
        float entityPadding = 0;
        if (rightUpCustomer == null && SeatSlot.rightDownSlot.occupant == null) {
            sidePaddingX = 600;
            sidePaddingY = 600;
        } else if (rightUpCustomer == null) {
            if (SeatSlot.rightDownSlot.mirrored == false) {
                sidePaddingX = 200;
                entityPadding = 50;
            } else {
                sidePaddingX = 150;
                entityPadding = 50;
            }
            sidePaddingY = 250;
        } else {
            sidePaddingX = 50;
            sidePaddingY = 90;
            entityPadding = 50;
        }
        // The floor collider is disabled only when both table bones exist, because the method has
        // already returned otherwise.
        if (floorCollider != null)
            floorCollider.disabled = true;

        // Must exist, because setX() and setY() are called on it in both branches.
        Bone bone_sideTableBox = GameFlow.skeletonActor.skeleton.findBone("sideTableBox");
        if (spriteEntity_sideTable != null) {
            // sidePaddingX is added to getWorldY(), not getWorldX(). With the upper slot occupied on level 60, the
            // sprite lands at (getWorldX() + 55, getWorldY() + 100). The box then gets getX() + 105 and getY() - 140.
            float dx = bone_sideTable.getWorldX() + 0 - spriteEntity_sideTable.position.x;
            float boneY = bone_sideTable.getWorldY() + sidePaddingX;
            float dy = boneY - spriteEntity_sideTable.position.y;
            // From level 52 on, the sprite gets 55 more in x and 50 more in y. The box offsets
            // grow by the same amounts, so the box moves 55 more in x and 50 more against y.
            if (currentLevel >= 52) {
                dx += 55;
                dy += 50;
                entityPadding += 55;
                sidePaddingY += 50;
            }

            spriteEntity_sideTable.position.x += dx;
            spriteEntity_sideTable.position.y += dy;
            // These offsets are added to the bone's own local position, so each call of this
            // method shifts the box again by the same amounts. The -999 branch sets absolute
            // values instead.
            bone_sideTableBox.setX(bone_sideTableBox.getX() + entityPadding);
            bone_sideTableBox.setY(bone_sideTableBox.getY() - sidePaddingY);
        } else {

            bone_sideTableBox.setX(-999);
            bone_sideTableBox.setY(-999);
        }
        // This value is added to getWorldY() as the final offset of every bottom table. Level 1 puts them
        // at getWorldY() - 180, and levels 4 to 51 get 0.
        float tableRotation = 0;
        if (currentLevel == 1) {
            tableRotation = -180;
        } else if (currentLevel == 2 || currentLevel == 3) {
            tableRotation = -90;
        } else if (currentLevel >= 52) {
            tableRotation = 150;
        }

        // This pass sets x to the bone's world x and y to its world y plus the level offset. With
        // getWorldY() at 400 on level 2, y ends at 310.
        for (int i = 0; i < tableList.size(); i++) {
            GameEntity entity = (GameEntity) tableList.get(i);
            float dx = bone_bottomTable.getWorldX() + 0 - entity.position.x;
            float boneY = bone_bottomTable.getWorldY() + tableRotation;
            float dy = boneY - entity.position.y;
            entity.position.x += dx;
            entity.position.y += dy;
        }
        // Both refreshes are called once, after all bone and position changes.
        GameFlow.skeletonActor.refresh();
        GameFlow.navigator.refresh();
    }

    /**
     * Dispatches one parsed record by its type. Display types (decoration animation, image, text,
     * polygon and static light) are built and registered in lists by their create method; create()
     * is then called on them and they are reported through onEntityCreated. Colliders are built
     * and reported together with their raw record. PATH and MAPINFO are consumed here, and every
     * other type is only forwarded to a listener callback. A null listener still lets this method
     * build and register entities.
     */
    public final void createEntity(EntityListener listener, ObjectMap entityData) {
        // The type is trimmed and upper-cased, so " wave " matches WAVE. A record without a type
        // key fails here with a NullPointerException.
        String type = ((String) entityData.get("type")).trim().toUpperCase();

        DebugLog.log("createEntity:: type:" + type + ", name:" + ((String) entityData.get("name")));
        // Only the presence of the lowEndDevice key matters; any value, even false, skips the
        // record.
        if (entityData.containsKey("lowEndDevice")) {
            return;
        }
        // In editor mode every type except these four is logged and dropped before any object is
        // created.
        if (editorMode && !type.equals("DECORATIONPOLYGON") && !type.equals("COLLIDER") && !type.equals("DECORATIONIMAGE") && !type.equals("MAPINFO")) {
            DebugLog.log("createEntity::Return type:" + type + ", name:" + ((String) entityData.get("name")));
            return;
        }

        GameEntity entity = null;
        switch (type) {
            case "DECORATIONANIMATION":
                entity = createDecorationAnimation(entityData);
                entity.create();
                if (listener != null) {
                    listener.onEntityCreated(this, entity);
                }
                break;

            // createDecorationImage returns null for filtered images (ad clouds, spawnImmediately,
            // showWhen/hideWhen and late high-layer images), so create() and the callback are
            // skipped for them.
            case "DECORATIONIMAGE":
                entity = createDecorationImage(entityData);
                if (entity == null)
                    return;
                entity.create();
                if (listener != null)
                    listener.onEntityCreated(this, entity);
                break;

            case "DECORATIONTEXT":
                entity = createDecorationText(entityData);
                entity.create();
                if (listener != null)
                    listener.onEntityCreated(this, entity);
                break;
            case "DECORATIONPOLYGON": {
                String str_attributes = (String) entityData.get("attributes");
                GameMathUtils.toKeyValueMap(GameMathUtils.splitString(str_attributes, ";"), "=");

                entity = createDecorationPolygon(entityData);
                if (entity == null)
                    return;
                entity.create();
                if (listener != null)
                    listener.onEntityCreated(this, entity);
                break;
            }
            // createPolygonCollider has already added the collider to polygonList. No create()
            // call is made for colliders.
            case "COLLIDER":
                ColliderShape collider = createCollider(entityData);

                if (listener != null)
                    listener.onCollider(collider, entityData);
                return;
            case "CAMRECT": {
                if (listener != null)
                    listener.onEntityData(this, entityData, type);
                return;
            }
            // Spawn points, waves, wave managers and game objects are not built here; the listener
            // receives the raw record through onGameObject.
            case "SPAWNPOINTPLAYER":
            case "WAVE": {
                if (listener != null) {
                    listener.onGameObject(this, entityData);
                }
                return;
            }
            case "WAVE_MANAGER":
                if (listener != null)
                    listener.onGameObject(this, entityData);
                return;
            // Paths are kept only in secondaryMap and are not reported to the listener.
            case "PATH":
                PathWay path = new PathWay(entityData);
                secondaryMap.put(path.pathName, path);
                return;
            case "CINEMATICNODE":
                if (listener != null)
                    listener.onEntityData(this, entityData, type);
                return;
            // processEntities normally handles the MAPINFO record before this switch is reached
            // for the remaining records.
            case "MAPINFO":
                createMapInfo(entityData);
                return;
            case "SPAWNPOINT":
                if (listener != null)
                    listener.onGameObject(this, entityData);
                return;
            case "GAMEOBJECT":
                if (listener != null)
                    listener.onGameObject(this, entityData);
                return;

            case "CAMNODE":
                if (listener != null)
                    listener.onEntityData(this, entityData, type);
                return;
            case "STATICLIGHT":
                entity = createStaticLight(entityData);
                entity.create();
                if (listener != null)
                    listener.onEntityCreated(this, entity);
                return;
            // An unmatched type that contains GUI, such as GUIBUTTON, goes to onGuiEntity. Every
            // other unmatched type goes to onEntityData with the upper-cased type.
            default:
                if (type.contains("GUI")) {
                    if (listener != null)
                        listener.onGuiEntity(this, entityData, type);
                    return;
                }
                if (listener != null)
                    listener.onEntityData(this, entityData, type);
                return;
        }
    }

    /**
     * Creates a food container from the map definition.
     */
    public GameEntity createFoodContainer(ObjectMap entityData) {
        // The FoodItem is only built from the parsed animation data; it is not added to any list
        // or map here.
        DebugLog.log("createFoodContainer: " + (String) entityData.get("name"));
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parseAnimationData(this, entityData);

        FoodItem foodSet = new FoodItem(gameObjectData);

        return foodSet;
    }

    /**
     * Derives mapBounds from the axis-aligned box around the record's vertices, offset by the
     * record's position. With position (100, 50) and vertices (0,0),(400,0),(400,300),(0,300),
     * leftX is 0, rightX 400, topY 0 and bottomY 300. That gives a rect at (100, 50) sized 400 by
     * 300, and cameraOffset becomes (100, 50). At least one vertex is needed, and cameraOffset
     * must exist, so initLevel has to run first.
     */
    public final void createMapInfo(ObjectMap entityData) {
        String entityName = (String) entityData.get("name");
        float[] position = GameMathUtils.parseFloats((String) entityData.get("position"));

        String str_vertices = (String) entityData.get("vertices");
        float[][] vertices = GameMathUtils.parsePoints(GameMathUtils.splitString(str_vertices, "),("));
        String str_attributes = (String) entityData.get("attributes");
        ObjectMap attributes = GameMathUtils.toKeyValueMap(GameMathUtils.splitString(str_attributes, ";"), "=");

        float leftX = vertices[0][0];
        float rightX = vertices[0][0];
        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][0] < leftX)
                leftX = vertices[i][0];
            if (vertices[i][0] > rightX)
                rightX = vertices[i][0];
        }

        float topY = vertices[0][1];
        float bottomY = vertices[0][1];
        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][1] < topY)
                topY = vertices[i][1];
            if (vertices[i][1] > bottomY)
                bottomY = vertices[i][1];
        }

        mapBounds = new GameRect(position[0] + leftX, position[1] + topY, rightX - leftX, bottomY - topY);
        cameraOffset.x = mapBounds.getX();
        cameraOffset.y = mapBounds.getY();

        // The record's attributes replace mapInfo entirely; earlier keys are not merged in.
        mapInfo = attributes;
    }

    /**
     * Static lights go only to sceneEntities and the name map. They are placed in grid cells by
     * setUpEntitiesMetaInfo and are not in entityGrid.
     */
    public final StaticLightEntity createStaticLight(ObjectMap entityData) {
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parsePolygonData(this, entityData);

        StaticLightEntity gameEntity = new StaticLightEntity(gameObjectData);

        sceneEntities.add(gameEntity);
        entityMapA.put(gameObjectData.name, gameEntity);
        return gameEntity;
    }

    public ObjectList getPrimaryLayer() {
        return TrailManager.getInstance().getEntities();
    }

    /**
     * Returns the entities of the update cells that lie inside the camera.
     *
     * @return ObjectList entities in the camera
     */
    public ObjectList getVisibleEntities() {
        // An entity counts when any one of its four edges lies within the camera's span on that
        // edge's axis. With a camera from x 0 to 800 and y 0 to 600, an entity with left 100 and
        // top 5000 is included through its left edge. contains keeps an entity seen in several
        // cells from being added twice.
        ObjectList entities = new ObjectList();
        for (int i = 0; i < updateCellIds.length; i++) {
            ObjectMap map = spatialGrid.getCell(updateCellIds[i]).getAllEntities();
            ObjectIterator iterator = map.keys();
            while (iterator.hasNext()) {
                Integer key = (Integer) iterator.next();
                GameEntity entity = (Entity) map.get(key);

                if (!entities.contains(entity)) {
                    if ((entity.left >= CameraController.getLeft() && entity.left <= CameraController.getRight())
                            || (entity.right >= CameraController.getLeft() && entity.right <= CameraController.getRight())
                            || (entity.top >= CameraController.getTop() && entity.top <= CameraController.getBottom())
                            || (entity.bottom >= CameraController.getTop() && entity.bottom <= CameraController.getBottom()))
                        entities.add(map.get(key));
                }
            }
        }
        return entities;
    }

    public ObjectMap getGridEntities(float xPos, float yPos) {
        // Returns the colliders of the cell that holds the point, or null when the point falls
        // outside the grid's range of cells.
        int gridID = spatialGrid.getCellIndex(xPos, yPos);
        ObjectMap output = null;
        if (gridID >= 0 && gridID <= (spatialGrid.cells.length - 1)) {
            output = spatialGrid.getCell(gridID).getColliders();

        }
        return output;
    }

    public GameRect getMapBounds() {
        return mapBounds;
    }

    /**
     * Returns the living enemies whose horizontal bounds lie inside the camera.
     *
     * @return ObjectList of visible enemies
     */
    public ObjectList getVisibleEnemies() {
        // Only CustomAnimEnemy objects from each cell's active objects are checked, and only
        // horizontally. An enemy is added when its left or right edge lies within the camera's x
        // range and its currentHP is above 0.
        ObjectList entities = new ObjectList();
        for (int i = 0; i < updateCellIds.length; i++) {
            ObjectMap map = spatialGrid.getCell(updateCellIds[i]).getActiveObjects();

            ObjectIterator iterator = map.keys();
            while (iterator.hasNext()) {
                Integer key = (Integer) iterator.next();
                GameEntity entity = (Entity) map.get(key);

                if (entity instanceof CustomAnimEnemy && !entities.contains(entity)) {
                    if ((entity.left >= CameraController.getLeft() && entity.left <= CameraController.getRight()) || (entity.right >= CameraController.getLeft() && entity.right <= CameraController.getRight())) {
                        if (entity.currentHP > 0) // dont add dead enemies
                            entities.add(map.get(key));
                    }
                }
            }
        }
        return entities;
    }

    /**
     * The data attribute picks the result. playerSkin always builds an enemy, and victoryClipPose
     * builds one unless GameConfig.showLevelStartAd is set. Any other or missing value gives null,
     * which createEnemyCustomAnimation replaces with a plain CustomAnimEnemy.
     */
    public CustomAnimEnemy createClipEnemy(SkeletonLoader definition, GameObjectData gameObjectData) {
        if (gameObjectData.attributes.get("data") == null) {
            return null;
        }
        String data = (String) gameObjectData.attributes.getOrDefault("data", "");
        if (data.equals("playerSkin")) {
            return new CustomAnimEnemy(definition, gameObjectData);
        } else if (((String) gameObjectData.attributes.get("data")).equals("victoryClipPose")) {
            if(GameConfig.showLevelStartAd){
                return null;
            }
            return new CustomAnimEnemy(definition, gameObjectData);
        } else {
            return null;
        }
    }

    /**
     * Reads the entities of the given map files.
     */
    public ObjectList loadMapEntities(int levelID, String[] mapPath) {
        // Each entry may have the form "file|tag". The part before the bar becomes the file name,
        // and any further part marks every record of that file as a GUI entity:
        // "maps/l1/hud.map|gui" reads maps/l1/hud.map with the GUI flag set. entitiesToLoadList is
        // the caller's array, so the leading-slash trim below changes the caller's array too.
        boolean[] isGUIEntity = new boolean[mapPath.length];
        String[] entitiesToLoadList = mapPath;
        mapFileNames = new String[entitiesToLoadList.length];

        for (int i = 0; i < entitiesToLoadList.length; i++) {
            if (entitiesToLoadList[i].startsWith("/")) {
                entitiesToLoadList[i] = entitiesToLoadList[i].substring(1);
            }

            String[] splitArray = GameMathUtils.splitRegex(entitiesToLoadList[i], "\\|");
            mapFileNames[i] = splitArray[0];

            if (splitArray.length > 1) {
                isGUIEntity[i] = true;
            }
            //Prerequisites for reading map entities
            if (levelID != 102) {
                // Before reading, the asset package or game data of the file's folder is loaded:
                // maps/l1/level.map gives maps/l1/package or maps/l1/gameData. A path with no
                // slash makes substring throw. Level 102 skips this step.
                if (Bitmap.packingDisabled) {
                    String path = mapFileNames[i].substring(0, mapFileNames[i].lastIndexOf("/")) + "/package";
                    Bitmap.loadPackage(path);
                } else {
                    String gameDataPath = mapFileNames[i].substring(0, mapFileNames[i].lastIndexOf("/")) + "/gameData";
                    Bitmap.loadGameData(gameDataPath);
                }
            }
        }
        return readEntityList(mapFileNames, isGUIEntity);
    }

    /**
     * Makes a random share of the customers that canBecomeSpecial special. The count is the number
     * of candidates times GameConfig.getPriceFactor, truncated, so 10 candidates at 0.25 give 2. A
     * picked customer is removed from the candidates once it is made special, so it is not picked
     * again.
     */
    public final void selectSpecialCustomers() {
        ObjectList propList = new ObjectList();
        for (int i = 0; i < Customer.allCustomers.size(); i++) {
            Customer customer = (Customer) Customer.allCustomers.get(i);
            if (customer.canBecomeSpecial())
                propList.add(customer);
        }
        int customerPropCount = (int) (propList.size() * GameConfig.getPriceFactor());
        while (customerPropCount > 0) {
            int index = GameUtils.randomInt(0, propList.size());
            if (!((Customer) propList.get(index)).special) {
                ((Customer) propList.get(index)).makeSpecial();
                propList.removeAt(index);
                customerPropCount -= 1;
            }
        }
    }

    public final void initLevel() {
        // Allocates fresh lists, maps, caches, camera rects and points for a new level. The
        // previous level's objects are replaced, not disposed. spatialGrid, drawSlots and
        // particleSystem are left as they are until setUpEntitiesMetaInfo and finishLoad build new
        // ones.
        drawList = new NameSet();
        pendingEntities = new ObjectList();
        bitmapCache = new ObjectMap();
        animationCache = new ObjectMap();
        spriteCache = new ObjectMap();
        entityGrid = new EntityArray();
        sceneEntities = new ObjectList();
        polygonList = new ObjectList();
        overlayList = new ObjectList();
        gameObjects = new ObjectList();
        foregroundEntities = new ObjectList();
        backgroundEntities = new ObjectList();
        overlayEntities = new ObjectList();
        cachedEntities = new ObjectList();
        guiEntities = new ObjectList();
        globalIds = new HashSet<>();
        guiAnimations = new ObjectList();

        // The static entity maps are replaced as well, so anything still holding the old maps
        // keeps the old contents.
        entityMapA = new ObjectMap();
        entityMapC = new ObjectMap();
        entityMapB = new ObjectMap();
        entityMapD = new ObjectMap();
        secondaryMap = new ObjectMap();
        nameLookup = new NameSet();

        BulletManager.init();

        cameraOffset = new Point(0, 0);
        cameraTarget = new Point(0, 0);
        // Very large default bounds, so that every entity falls inside until MAPINFO sets the real
        // bounds.
        mapBounds = new GameRect(-9999999, -9999999, 9999999, 9999999);
        cameraRectDefault = new GameRect();
        cameraRectSound = new GameRect();
        cameraRectObjectRemove = new GameRect();
        cameraRectBulletRemove = new GameRect();
        cameraRectPaint = new GameRect();
        // cameraRectPaint is the only camera rect given an id.
        cameraRectPaint.setId(1001);
        auxiliaryMap = new ObjectMap();
        auxiliaryList = new ObjectList();
        boolean usePrefDefault = GameConfig.usePrefDefault;
    }

    /**
     * Reads the records, or reuses GameFlow's preloaded list, then resets the containers with
     * initLevel and builds everything in finishLoad. mapFolderPath goes into finishLoad's third
     * parameter and becomes mapBaseName; locale goes into the fourth and becomes localeSuffix.
     */
    public void load(int levelID, String[] mapPath, Bitmap[] preLoadedTextures, String mapFolderPath, String locale, EntityListener listener) {
        mapLoaded = false;
        this.levelId = levelID;

        ObjectList entities = null;
        if (GameFlow.getPreloadedEntities() != null) {
            entities = GameFlow.getPreloadedEntities();
        } else {
            entities = loadMapEntities(levelID, mapPath);
        }
        // initLevel runs after the records are read, and every create method later writes into the
        // containers that initLevel makes.
        initLevel();
        LoadTimer.genLoadTimer.markStep("load .map");
        // With no records finishLoad is skipped. setUpEntitiesMetaInfo therefore builds no grid or
        // draw slots for this level, and no particle system is made.
        if (entities.size() == 0) {
            return;
        }

        finishLoad(entities, preLoadedTextures, mapFolderPath, locale, listener);
    }

    /**
     * Returns the enabled collider with the highest getPriority among those in the point's cell
     * that contain the point. On equal priority the first one met in map order is kept. Every
     * containing collider, not just the winner, gets hitX and hitY set to the point. A point
     * outside the grid gives null.
     */
    public ColliderShape findCollider(float xPos, float yPos) {
        int gridID = spatialGrid.getCellIndex(xPos, yPos);
        ColliderShape collider = null;

        if (gridID >= 0 && gridID <= (spatialGrid.cells.length - 1)) {
            colliderMap = spatialGrid.getCell(gridID).getColliders();
            ObjectIterator iterator = colliderMap.keys();
            while (iterator.hasNext()) {
                ColliderShape col = (ColliderShape) colliderMap.get(iterator.next());
                if (col.disabled)
                    continue;

                if (col.contains(xPos, yPos)) {
                    col.hitX = xPos;
                    col.hitY = yPos;

                    if (collider == null) {
                        collider = col;
                    } else {
                        if (col.getPriority() > collider.getPriority()) {
                            collider = col;
                        }
                    }

                }
            }
        }

        return collider;
    }

    public ColliderShape findColliderByMask(float xPos, float yPos, int mask) {
        int gridID = spatialGrid.getCellIndex(xPos, yPos);
        ColliderShape collider = null;

        if (gridID >= 0 && gridID <= (spatialGrid.cells.length - 1)) {
            colliderMap = spatialGrid.getCell(gridID).getColliders();
            ObjectIterator iterator = colliderMap.keys();
            while (iterator.hasNext()) {
                ColliderShape col = (ColliderShape) colliderMap.get(iterator.next());
                // A collider is skipped when its mask shares any bit with mask. With mask 4, a
                // collider mask of 6 is skipped and a mask of 1 is considered. The disabled flag
                // is not checked in this search.
                if ((col.collisionMask & mask) != 0) {
                    continue;
                }

                if (col.contains(xPos, yPos)) {
                    col.hitX = xPos;
                    col.hitY = yPos;

                    if (collider == null) {
                        collider = col;
                    } else {
                        if (col.getPriority() > collider.getPriority()) {
                            collider = col;
                        }
                    }
                }
            }
        }

        return collider;
    }

    public ColliderShape findNextCollider(float xPos, float yPos, int maskBits, ColliderShape c) {
        // c is returned when it still contains the point, without a mask check. Otherwise the cell
        // is searched the same way as in findColliderByMask.
        if (c != null) {
            if (c.contains(xPos, yPos)) {
                c.hitX = xPos;
                c.hitY = yPos;
                return c;
            }
        }

        int gridID = spatialGrid.getCellIndex(xPos, yPos);
        ColliderShape collider = null;
        if (gridID >= 0 && gridID <= (spatialGrid.cells.length - 1)) {
            colliderMap = spatialGrid.getCell(gridID).getColliders();
            ObjectIterator iterator = colliderMap.keys();
            while (iterator.hasNext()) {
                ColliderShape col = (ColliderShape) colliderMap.get(iterator.next());
                if ((col.collisionMask & maskBits) != 0) {
                    continue;
                }

                if (col.contains(xPos, yPos)) {
                    col.hitX = xPos;
                    col.hitY = yPos;

                    if (collider == null) {
                        collider = col;
                    } else {
                        if (col.getPriority() > collider.getPriority()) {
                            collider = col;
                        }
                    }
                }
            }
        }

        return collider;
    }

    /**
     * Works like findNextCollider but with no mask filter; disabled colliders are considered too.
     */
    public ColliderShape findNextAnyCollider(float xPos, float yPos, ColliderShape c) {
        if (c != null) {
            if (c.contains(xPos, yPos)) {
                c.hitX = xPos;
                c.hitY = yPos;
                return c;
            }
        }

        int gridID = spatialGrid.getCellIndex(xPos, yPos);
        ColliderShape collider = null;
        if (gridID >= 0 && gridID <= (spatialGrid.cells.length - 1)) {
            colliderMap = spatialGrid.getCell(gridID).getColliders();
            ObjectIterator iterator = colliderMap.keys();
            while (iterator.hasNext()) {
                ColliderShape col = (ColliderShape) colliderMap.get(iterator.next());

                if (col.contains(xPos, yPos)) {
                    col.hitX = xPos;
                    col.hitY = yPos;
                    if (collider == null) {
                        collider = col;
                    } else {
                        if (col.getPriority() > collider.getPriority()) {
                            collider = col;
                        }
                    }
                }
            }
        }

        return collider;
    }

    public final SkeletonLoader loadAnimationInfo(SkeletonLoader animationInfoInstance, String animationPath, String mapFolder) {
        DebugLog.log("Loading: " + animationPath);
        // The path is the folder part of mapFolder (before the last "/", char 47), then
        // localeSuffix, then animationPath: "maps/l1/level.map", "en" and "anims/chef" give
        // "maps/l1/en/anims/chef". The second segment of animationPath ("chef") looks up a scale
        // in GameAssets.gameConfig, with 1 as the default. animationPath needs at least two
        // segments.
        String animationMapPath = mapFolder.substring(0, mapFolder.lastIndexOf(47)) + "/" + localeSuffix + "/" + animationPath;
        String[] animationPaths = animationPath.split("/");

        if (GameAssets.gameConfig.get(animationPaths[1]) != null) {
            float animationScale = Float.parseFloat((String) GameAssets.gameConfig.get(animationPaths[1]));
            return new SkeletonLoader(animationMapPath, animationScale);
        }
        return new SkeletonLoader(animationMapPath, 1);
    }

    /**
     * Applies the first MAPINFO record before all others, so mapInfo, mapBounds and cameraOffset
     * are already set when the remaining records are built. That record is removed from the
     * caller's list, and the break right after removeAt keeps the loop from reading the shifted
     * indexes.
     */
    public final void processEntities(EntityListener listener, ObjectList entityList) {
        for (int i = 0; i < entityList.size(); i++) {
            ObjectMap entityData = (ObjectMap) entityList.get(i);
            String type = ((String) entityData.get("type")).trim().toUpperCase();
            if (type.equals("MAPINFO")) {
                createEntity(listener, entityData);
                entityList.removeAt(i);
                break;
            }
        }
        // levelType is set only when mapInfo has the key: air gives 22, water gives 11 and
        // anything else gives 33. If this map has no MAPINFO record, mapInfo still holds what an
        // earlier map or the constructor left.
        if (mapInfo != null && mapInfo.get("levelType") != null) {
            if (((String) mapInfo.get("levelType")).equalsIgnoreCase("air")) {
                Level.levelType = 22;
            } else if (((String) mapInfo.get("levelType")).equalsIgnoreCase("water")) {
                Level.levelType = 11;
            } else {
                Level.levelType = 33;
            }

        }

        // A missing multiplier defaults to 5 for cash and 1 for XP. A non-numeric value throws
        // NumberFormatException.
        ComboManager.setCashMultiplier(Float.parseFloat((String) mapInfo.getOrDefault("cashMultiplier", "5")));
        ComboManager.setXpMultiplier(Float.parseFloat((String) mapInfo.getOrDefault("xpMultiplier", "1")));

        // Process the rest of the entities.
        for (int i = 0; i < entityList.size(); i++) {
            createEntity(listener, (ObjectMap) entityList.get(i));
        }
    }

    /**
     * Parses records from each file. A record starts at a "=====###=====" line and ends at a
     * "=====***=====" line, and each line in between is split on ":" into a key and a value. Blank
     * lines and other lines outside records are ignored. Each record also gets mapPath and, for
     * GUI files, isGUIEntity=true. On any exception the current reader is closed, lastErrorMessage
     * is set and the records read so far are returned; later files are not read.
     */
    public final ObjectList readEntityList(String[] entitiesFileList, boolean[] isGUIEntity) {
        ObjectList entityList = new ObjectList();
        LineReader in = null;

        try {
            for (int i = 0; i < entitiesFileList.length; i++) {
                DebugLog.log("loadEntitiesToLoadList : " + entitiesFileList[i]);
                // An existing .map asset is read with the packed reader. Otherwise the same name,
                // with .map replaced by .bin, is read from a file.
                if (AssetCheck.exists(entitiesFileList[i])) {
                    DebugLog.logColor("Loading..." + entitiesFileList[i], (short) 64);
                    in = new PackedLineReader(entitiesFileList[i]);
                } else {
                    DebugLog.logColor("Loading..." + entitiesFileList[i].replace(".map", ".bin"), (short) 64);
                    in = new FileLineReader(entitiesFileList[i].replace(".map", ".bin"));
                }

                String ln;
                while ((ln = in.readLine()) != null) {
                    if (ln.trim().equals("")) {
                    } else if (ln.trim().equals("=====###=====")) {
                        // Holds at most 100 lines per record. A longer record, or a file that ends
                        // inside a record, throws and ends reading through the catch below.
                        String[] entity_data = new String[100];
                        int ln_count = 0;
                        while (true) {
                            String ln2 = in.readLine();
                            if (ln2.trim().equals("=====***=====")) { // Read till the end of this entity definition.
                                break;
                            }
                            entity_data[ln_count] = ln2;
                            ln_count++;
                        }
                        String[] entity_data2 = new String[ln_count];
                        System.arraycopy(entity_data, 0, entity_data2, 0, entity_data2.length);
                        ObjectMap entityData = GameMathUtils.toKeyValueMap(entity_data2, ":");
                        entityData.put("mapPath", entitiesFileList[i]);
                        entityList.add(entityData);
                        // The flag is set after the add, but the list holds the same map object,
                        // so anyone reading the list sees the flag.
                        if (isGUIEntity != null && isGUIEntity[i]) {
                            entityData.put("isGUIEntity", "true");
                        }
                    }
                }
                DebugLog.log("closing Reader");
                in.close();
            }
        } catch (Exception exc) {

            StackTraceElement st[] = exc.getStackTrace();

            DebugLog.log("EXCEPTION CAUGHT: " + exc.getMessage());
            for (int x = 0; x < st.length; x++) {
                DebugLog.log("" + st[x]);
            }

            if (in != null) {
                try {
                    DebugLog.log("closing Reader");
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            lastErrorMessage = exc.getMessage();
            if (GameConfig.printStackTraceEnabled) {
                exc.printStackTrace();
            }
        }
        DebugLog.log("loadEntitiesToLoadList size : " + entityList.size());

        return entityList;
    }

    /**
     * Draws the frame's lists in a fixed order: foreground, a second debug pass over the
     * foreground, overlay, trails, cached entities, then debug bullets, rects and grid, colliders
     * and the navigator. Foreground debug drawing runs in its own loop, so it is drawn after, and
     * over, every foreground entity. Background entities are drawn by paintBackground instead.
     */
    public void paint2(PolygonSpriteBatch g) {
        if (DebugLog.debugEnabled) {
            DebugConfig.putStat("total entities", "" + entityGrid.size());
            if (levelId == 101 && Level.getCurrent() != null) {
                DebugConfig.putLabel("map ", Level.getCurrent().getName());
            }
        }

        // Background and cached entities are not counted.
        totalDrawCount = foregroundEntities.size() + overlayEntities.size();
        float x, y;
        // RENDER ALL FOREGROUND ENTITIES.
        for (int i = 0; i < foregroundEntities.size(); i++) {
            GameEntity entityInstance = (GameEntity) foregroundEntities.get(i);

            if (entityInstance.shouldRemove())
                continue;

            entityInstance.paintEntity(g, cameraOffset);

            if (DebugLog.debugEnabled && DebugLog.showEntityProperties) {
                x = entityInstance.position.x - cameraOffset.x;
                // Property labels start at the entity's y minus 100, and each further line moves
                // another 25 in negative y.
                y = entityInstance.position.y - cameraOffset.y - 100;

                ObjectIterator iterator = entityInstance.entityProperiesDebug.valueIterator();
                while (iterator.hasNext()) {
                    Bitmap.drawString(g, (String) iterator.next(), x, y, 0.9f);
                    y -=25;
                }
            }
            if (DebugLog.showEntityNames) {
                if (entityInstance.name != null) {
                    if (entityInstance.position != null) {
                        // The label's x is shifted left by half the entity's width: position x 300
                        // with left 250 and right 350 puts the label at 250.
                        Bitmap.drawLabel(g, entityInstance.name, entityInstance.position.x - (entityInstance.right - entityInstance.left) / 2, entityInstance.position.y, cameraOffset);
                    }
                }
            }
        }

        if (DebugLog.debugEnabled) {
            for (int i = 0; i < foregroundEntities.size(); i++) {
                GameEntity entityInstance = (GameEntity) foregroundEntities.get(i);

                if (entityInstance.shouldRemove())
                    continue;

                if (DebugLog.debugEnabled) {
                    if (DebugOptions.frozen) {

                    } else {
                        entityInstance.entityPaintDebug(g, cameraOffset);
                    }

                }
            }
        }

        // RENDER ALL OVERLAY ENTITIES.
        for (int i = 0; i < overlayEntities.size(); i++) {
            // Overlay entities get their debug paint right after their own paint, unlike the
            // foreground ones.
            GameEntity entityInstance = (GameEntity) overlayEntities.get(i);

            if (entityInstance.shouldRemove())
                continue;

            entityInstance.paintEntity(g, cameraOffset);

            if (DebugLog.debugEnabled) {
                if (DebugOptions.frozen) {

                } else {
                    entityInstance.entityPaintDebug(g, cameraOffset);
                }
            }
            if (DebugLog.debugEnabled && DebugLog.showEntityProperties) {
                x = entityInstance.position.x - cameraOffset.x;
                y = entityInstance.position.y - cameraOffset.y - 100;

                ObjectIterator iterator = entityInstance.entityProperiesDebug.valueIterator();
                while (iterator.hasNext()) {
                    Bitmap.drawString(g, (String) iterator.next(), x, y, 0.9f);
                    y -=25;
                }
            }

            if (DebugLog.showEntityNames) {
                if (entityInstance.name != null) {
                    if (entityInstance.position != null) {
                        // Overlay labels use the raw position, without the half-width shift.
                        Bitmap.drawLabel(g, entityInstance.name, entityInstance.position.x, entityInstance.position.y, cameraOffset);
                    }
                }
            }
        }

        // RENDER ALL PARTICLE EFFECTS.
        TrailManager.getInstance().paint(g);

        // RENDER ALL CACHED ENTITIES.
        for (int i = 0; i < cachedEntities.size(); i++) {
            GameEntity tmp = (GameEntity) cachedEntities.get(i);

            if (tmp.shouldRemove())
                continue;

            // Cached entities are drawn with paintFromCache instead of paintEntity.
            tmp.paintFromCache(g, cameraOffset);
            if (DebugLog.debugEnabled) {
                if (DebugOptions.frozen) {

                } else {
                    tmp.entityPaintDebug(g, cameraOffset);
                }
            }
        }

        // if debug is on draw bullets and flash bullets
        if (DebugLog.debugEnabled) {

            BulletManager.paintBullets(g, cameraOffset);
            BulletManager.paintFlashes(g, cameraOffset);
        }

        // if debug is on draw the camera rects
        if (DebugLog.debugEnabled) {
            if (DebugOptions.frozen) {

            } else {
                //update rect debug
                cameraRectDefault.paintDebug(g, "updateRect", cameraOffset, 0, 255, 0, 255, CameraController.debugPainter);

                cameraRectSound.paintDebug(g, "soundRect", cameraOffset, 0, 255, 255, 255, CameraController.debugPainter);

                //draw paint camera rect
                cameraRectPaint.paintDebug(g, "paintRect", cameraOffset, 0, 255, 0, 255, CameraController.debugPainter);

                //draw object remove rect
                cameraRectObjectRemove.paintDebug(g, "objectRemoveRect", cameraOffset, 255, 0, 0, 255, CameraController.debugPainter);

                //draw bullet remove rect
                cameraRectBulletRemove.paintDebug(g, "bulletRemoveRect", cameraOffset, 255, 0, 0, 255, CameraController.debugPainter);
            }

        }
        if (DebugLog.showGrid) {
            spatialGrid.paintDebug(g, cameraOffset);
        }

        // Paints polygons that are currently in use
        paintPolygons(g);

        // The navigator is painted last, over everything else in this method.
        CollisionBoxFactory goListener = GameFlow.navigator;
        if (goListener != null) {
            goListener.paint(g, cameraOffset);
        }
    }

    public void paintPolygons(PolygonSpriteBatch g) {
        // Every collider in the list is painted on each call; no camera culling is done here.
        int count = polygonList.size();
        for (int i = 0; i < count; i++) {
            ((ColliderShape) (polygonList.get(i))).paint(g, cameraOffset);
        }
    }

    public void dispose() {
        // Releases the level's objects: cached bitmaps, animations and skeleton loaders are
        // disposed, and the entities in the owned lists are deallocated. Paths, points, bounds,
        // the grid, the particle system and the last collider map are disposed too. entityGrid and
        // foregroundEntities are dropped without per-entity cleanup. The disposed flag blocks
        // re-entry while this method runs.
        if (disposed) {
            return;
        }
        disposed = true;
        ObjectIterator iterator;

        if (bitmapCache != null) {
            iterator = bitmapCache.keys();
            while (iterator.hasNext()) {
                if (bitmapCache.get(iterator.next()) != null)
                    ((Bitmap) bitmapCache.get(iterator.next())).dispose();
            }
            bitmapCache.clear();
        }
        bitmapCache = null;

        if (animationCache != null) {
            iterator = animationCache.keys();
            while (iterator.hasNext()) {
                if (animationCache.get(iterator.next()) != null)
                    ((Animation) animationCache.get(iterator.next())).dispose();
            }
            animationCache.clear();
        }
        animationCache = null;

        if (spriteCache != null) {
            iterator = spriteCache.keys();
            while (iterator.hasNext()) {
                if (spriteCache.get(iterator.next()) != null)
                    ((SkeletonLoader) spriteCache.get(iterator.next())).dispose();
            }
            spriteCache.clear();
        }
        spriteCache = null;

        entityGrid = null;

        if (polygonList != null) {
            for (int i = 0; i < polygonList.size(); i++) {
                if (polygonList.get(i) != null)
                    ((ColliderShape) polygonList.get(i)).dispose();
            }
            polygonList.clear();
        }
        polygonList = null;

        if (overlayList != null) {
            overlayList.clear();
        }
        overlayList = null;

        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null)
                    ((Entity) gameObjects.get(i))._deallocateClass();
            }
            gameObjects.clear();
        }
        gameObjects = null;

        if (guiEntities != null) {
            for (int i = 0; i < guiEntities.size(); i++) {
                if (guiEntities.get(i) != null)
                    ((GameEntity) guiEntities.get(i))._deallocateClass();
            }
            guiEntities.clear();
        }
        guiEntities = null;

        if (guiAnimations != null) {
            for (int i = 0; i < guiAnimations.size(); i++) {
                if (guiAnimations.get(i) != null)
                    ((BaseEnemy) guiAnimations.get(i))._deallocateClass();
            }
            guiAnimations.clear();
        }
        guiAnimations = null;

        if (sceneEntities != null) {
            for (int i = 0; i < sceneEntities.size(); i++) {
                if (sceneEntities.get(i) != null)
                    ((GameEntity) sceneEntities.get(i))._deallocateClass();
            }
            sceneEntities.clear();
        }
        sceneEntities = null;

        foregroundEntities = null;
        guiEntities = null;

        if (secondaryMap != null) {
            iterator = secondaryMap.keys();
            while (iterator.hasNext()) {
                if (secondaryMap.get(iterator.next()) != null)
                    ((PathWay) secondaryMap.get(iterator.next())).dispose();
            }
            secondaryMap.clear();
        }
        secondaryMap = null;

        if (cameraOffset != null)
            cameraOffset.dispose();
        cameraOffset = null;

        if (cameraTarget != null)
            cameraTarget.dispose();
        cameraTarget = null;

        if (mapBounds != null)
            mapBounds.dispose();
        mapBounds = null;

        mapInfo = null;

        if (spatialGrid != null)
            spatialGrid.dispose();
        spatialGrid = null;

        if (particleSystem != null)
            particleSystem.dispose();
        particleSystem = null;

        globalIds = null;

        if (colliderMap != null) {
            iterator = colliderMap.keys();

            while (iterator.hasNext()) {
                if (colliderMap.get(iterator.next()) != null)
                    ((ColliderShape) colliderMap.get(iterator.next())).dispose();
            }
            colliderMap.clear();
        }
        colliderMap = null;

        if (pendingEntities != null) {
            for (int i = 0; i < pendingEntities.size(); i++) {
                if (pendingEntities.get(i) != null)
                    ((GameEntity) pendingEntities.get(i))._deallocateClass();
            }
            pendingEntities.clear();
        }
        pendingEntities = null;

        disposed = false;
    }

    /**
     * Paints the gui entities collected this frame, then clears the list.
     */
    public void paintGui(PolygonSpriteBatch g, Point cameraOffset) {
        // Does nothing before initLevel or after dispose.
        if (guiEntities == null)
            return;

        GameplayView panel = GameplayView.getInstance();

        // When GameplayView's screen stack holds more than one screen, the queued entities are
        // dropped unpainted, and their ignoreGUIListFlagAfterAdding flag is reset.
        if (panel != null && GameplayView.getInstance().screenStack.size() > 1) {
            for (int i = 0; i < guiEntities.size(); i++) {
                GameEntity guiEntity = (GameEntity) guiEntities.get(i);
                guiEntity.ignoreGUIListFlagAfterAdding = false;
            }
            clearGuiList();
            return;
        }

        if (GameFlow.levelStarted) {
            // Dims the screen with black at alpha 150; the 1000-unit margin on each side reaches
            // past the screen edges.
            Bitmap.fillRect(g, -1000, -1000, GameConstants.screenWidth + 2000, GameConstants.screenHeight + 2000, 0, 0, 0, 150);
        }

        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity guiEntity = (GameEntity) guiEntities.get(i);
            guiEntity.paint(g, cameraOffset);
        }

        // The list is emptied after each paint, so entities must be queued with addToGuiList every
        // frame to stay visible.
        clearGuiList();
    }

    /**
     * Paints the gui layer entities without the camera offset.
     *
     * @param g
     */
    public void paintBackground(PolygonSpriteBatch g) {
        // Draws in screen space, passing Point.ZERO instead of cameraOffset. The particle system
        // is painted first, beneath the background entities, and it exists only after finishLoad
        // has run.
        particleSystem.paint(g);

        float x, y;
        for (int i = 0; i < backgroundEntities.size(); i++) {
            GameEntity entityInstance = (GameEntity) backgroundEntities.get(i);
            if (entityInstance.shouldRemove())
                continue;

            entityInstance.paintEntity(g, Point.ZERO);

            // On desktop the debug overlay is skipped while frozen; on other platforms it is drawn
            // whenever debug is on.
            if (DebugLog.debugEnabled && (!GameUtils.isDesktop() || !DebugOptions.frozen)) {
                entityInstance.entityPaintDebug(g, Point.ZERO);
            }
            if (DebugLog.debugEnabled && DebugLog.showEntityProperties) {
                x = entityInstance.position.x;
                y = entityInstance.position.y - 100;

                ObjectIterator iterator = entityInstance.entityProperiesDebug.valueIterator();
                while (iterator.hasNext()) {
                    Bitmap.drawString(g, (String) iterator.next(), x, y, 0.9f);
                    y -= 25;
                }
            }
            if (DebugLog.showEntityNames) {
                if (entityInstance.name != null) {
                    if (entityInstance.position != null) {
                        Bitmap.drawLabel(g, entityInstance.name, entityInstance.position.x - (entityInstance.right - entityInstance.left) / 2, entityInstance.position.y, Point.ZERO);
                    }
                }
            }
        }
    }

    public void updateSpecialEntities() {
        // Advances every spawner in entityMapB once per call.
        ObjectIterator iterator = entityMapB.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            WaveSpawner e = (WaveSpawner) entityMapB.get(key);
            e.updateSpawner();

        }
    }

    public void addToDrawList(GameEntity entity) {
        // The slot index is the UID modulo the table size, so with 10000 slots UID 12345 uses slot
        // 2345. The first add since the slot was last freed claims it, and later adds of the same
        // entity are ignored until updateMap frees the slot again. drawOnGuiLayer entities go to
        // backgroundEntities, which are painted without the camera offset.
        if (drawSlots[entity.UID % drawSlots.length] == -1) {
            if (entity.drawOnGuiLayer) {
                backgroundEntities.add(entity);
            } else {
                foregroundEntities.add(entity);
            }
            drawSlots[entity.UID % drawSlots.length] = entity.UID;
            if (DebugLog.debugEnabled) {
                DebugConfig.addDrawnEntity(entity);
            }
        }
    }

    /**
     * Caches the preloaded textures, creates the entities and sets them up.
     *
     * @param entityList
     * @param preLoadedBitmap
     * @param locale
     * @param mapName
     * @param listener
     */
    public final void finishLoad(ObjectList entityList, Bitmap[] preLoadedBitmap, String locale, String mapName, EntityListener listener) {
        // Cache the preloaded textures by file name.
        if (preLoadedBitmap != null) {
            // Preloaded textures are cached by their bare file name: "maps/l1/atlas.png" is stored
            // as "atlas", the key that getBitmap looks up first.
            for (int i = 0; i < preLoadedBitmap.length; i++) {
                Bitmap bmp = preLoadedBitmap[i];
                String mapFilePath = bmp.path;
                mapFilePath = mapFilePath.substring(mapFilePath.lastIndexOf("/") + 1).replace(".png", "");
                bitmapCache.put(mapFilePath, bmp);
            }
        }

        // Dots are removed, so "a.b" becomes "ab".
        mapBaseName = locale.replace(".", "");
        localeSuffix = mapName;

        // The order matters: records are built first, then setUpEntitiesMetaInfo wires them
        // together and builds the grid. The customer wave manager starts after that, except on
        // platform 555.
        processEntities(listener, entityList);

        LoadTimer.genLoadTimer.markStep("loadEntities");

        setUpEntitiesMetaInfo();
        LoadTimer.genLoadTimer.markStep("setUpEntitiesMetaInfo");
        if (GameConstants.platform.id != 555) {
            CustomerWaveManager customerWaveManager = new CustomerWaveManager();
            customerWaveManager.start();
        }

        // The particle system is created last, so paintBackground cannot run until loading has
        // finished.
        particleSystem = new MessageQueue();
    }

    public void addToGuiList(GameEntity entity) {
        // Repeated adds of the same entity between two paintGui calls are ignored.
        if (!guiEntities.contains(entity))
            guiEntities.add(entity);
    }

    public void sortByDrawOrder(int left, int right, ObjectList array) {
        // In-place quicksort by ascending drawOrder over left to right inclusive, with the pivot
        // taken from the middle. For drawOrders [3, 1, 2] the pivot is 1 and indexes 0 and 1 swap,
        // giving [1, 3, 2]; the range 1..2 with pivot 3 then swaps to [1, 2, 3]. Entities with
        // equal drawOrder may change their relative order between frames.
        GameEntity pivot = (GameEntity) array.get(((right - left) / 2) + left);
        int leftIndex = left;
        int rightIndex = right;
        while (leftIndex <= rightIndex) {
            while (((GameEntity) (array.get(leftIndex))).drawOrder < pivot.drawOrder) {
                leftIndex++;
            }
            while (((GameEntity) (array.get(rightIndex))).drawOrder > pivot.drawOrder) {
                rightIndex--;
            }
            if (leftIndex <= rightIndex) {
                swapEntries(leftIndex, rightIndex, array);
                leftIndex++;
                rightIndex--;
            }
        }
        if (left < rightIndex)
            sortByDrawOrder(left, rightIndex, array);
        if (leftIndex < right)
            sortByDrawOrder(leftIndex, right, array);
    }

    public void addEntity(GameEntity entity) {
        // The entity joins the per-frame update list; when spatialGrid is null, only the list is
        // updated.
        entityGrid.add(entity);
        if (spatialGrid != null) {
            spatialGrid.updateEntityCells(entity);
        }
    }

    public Animation getAnimation(String animName, String animPath) {
        Animation tmp = null;
        try {
            // Returns the cached animation for animName, or else loads
            // folder/localeSuffix/animName and caches it. A load failure is logged and stored in
            // lastErrorMessage, and null is returned.
            tmp = (Animation) animationCache.get(animName);
            if (tmp == null) {
                tmp = new Animation(animPath.substring(0, animPath.lastIndexOf(47)) + "/" + localeSuffix + "/" + animName);
                animationCache.put(animName, tmp);
                return tmp;
            }
        } catch (Exception e2) {
            DebugLog.log("================= exception message: " + e2.getMessage());
            lastErrorMessage = e2.getMessage();
        }

        return tmp;
    }

    /**
     * Empty hook; updateMap calls it at the end of every frame when levelId is not 101.
     */
    public void onLoadComplete() {

    }

    public SkeletonLoader getAnimationInfo(String fileName, String meshPath) {
        String trimmedName;
        // Leading and trailing slashes are removed for loading, but the cache key stays the
        // original fileName, so "/anims/chef" and "anims/chef" are cached separately.
        if (fileName.startsWith("/")) {
            trimmedName = fileName.substring(1);
        } else {
            trimmedName = fileName;
        }
        if (trimmedName.endsWith("/")) {
            trimmedName = trimmedName.substring(0, trimmedName.length() - 1);
        }
        try {
            SkeletonLoader out = (SkeletonLoader) spriteCache.get(fileName);
            if (out == null) {
                SkeletonLoader loaded = loadAnimationInfo(new SkeletonLoader(), trimmedName, meshPath);
                spriteCache.put(fileName, loaded);
                loaded.setPath(fileName);
                return loaded;
            }
            return out;
        } catch (Exception e2) {
            // Failures return null without setting lastErrorMessage.
            if (GameConfig.printStackTraceEnabled) {
                e2.printStackTrace();
            }
            return null;
        }
    }

    public void addToGrid(GameEntity entity) {
        // Bounds are refreshed for every entity, but grid cells change only for entities with a
        // gameObject.
        entity.updateObjectBounds();
        if (entity.gameObject != null) {
            spatialGrid.updateEntityCells(entity);
        }
    }

    public Bitmap getBitmap(String name, String meshPath) {
        Bitmap instance_bitmap = null;
        String path = "";
        if (meshPath != null) {
            // The path is the folder of meshPath, then localeSuffix, name and .png:
            // "maps/l1/level.map", "en" and "tree" give "maps/l1/en/tree.png". A texMappings entry
            // for that path replaces it. This path only decides the branch below; the bitmap
            // itself is built from the folder, localeSuffix and name.
            if (Bitmap.texMappings.containsKey(meshPath.substring(0, meshPath.lastIndexOf(47)) + "/" + localeSuffix + "/" + name + ".png")) {
                path = (String) Bitmap.texMappings.get(meshPath.substring(0, meshPath.lastIndexOf(47)) + "/" + localeSuffix + "/" + name + ".png");
            } else {
                path = meshPath.substring(0, meshPath.lastIndexOf(47)) + "/" + localeSuffix + "/" + name + ".png";
            }
        }
        try {
            // A cached bitmap is returned at once. A null meshPath works only when name is already
            // cached; otherwise it ends in the catch block and null is returned.
            instance_bitmap = (Bitmap) bitmapCache.get(name);
            if (instance_bitmap == null) {
                boolean isExceptionAsset = false;

                if (Bitmap.fileExists(path) || AssetCheck.exists(path)) {

                } else {
                    // When neither check finds the file, "." plus mapBaseName is appended to the
                    // name and the bitmap gets filter 1 instead of 2. With mapBaseName "hd",
                    // "tree" loads "tree.hd".
                    isExceptionAsset = true;
                    name = name + "." + mapBaseName;
                }
                instance_bitmap = new Bitmap(meshPath.substring(0, meshPath.lastIndexOf(47)) + "/" + localeSuffix + "/" + name);
                if (isExceptionAsset) {
                    instance_bitmap.setFilter(1, 1);
                } else {
                    instance_bitmap.setFilter(2, 2);
                }
                // The suffix is stripped from the cache key, so later lookups by "tree" hit this
                // entry.
                bitmapCache.put(name.replace("." + mapBaseName, ""), instance_bitmap);
                return instance_bitmap;
            }
        } catch (Exception e2) {
            DebugLog.log("================= exception message: " + e2.getMessage());
            if (GameConfig.printStackTraceEnabled) {
                e2.printStackTrace();
            }
            lastErrorMessage = e2.getMessage();
        }
        return instance_bitmap;
    }

    /**
     * Remove the entity from the named entity lookup table.
     */
    public void removeFromLookup(GameEntity entity) {
        nameLookup.remove(entity.name);
    }

    /**
     * Removes the entity from the cells it occupies so that it can be added back to the spatial grid.
     */
    public void updateGridCell(GameEntity entity) {
        // Takes a moving entity out of each cell listed in cellID before updateMap places it
        // again. Work is done only while shouldUpdateGridCell or shouldRemove is true. An
        // out-of-range cell id marks the entity for removal, except for ID 100, and stops the
        // loop, so any later cells are left untouched.
        if (entity.cellID != null) {
            for (int n = 0; n < entity.cellID.length; n++) {
                if (entity.shouldUpdateGridCell() || entity.shouldRemove()) {

                    // Counted once per cell, so a global entity in three cells adds 3.
                    if (entity.isGlobalEntity) {
                        this.globalEntityCount++;
                    }

                    if (entity.cellID[n] < 0 || entity.cellID[n] > spatialGrid.cells.length - 1) {
                        if (entity.ID != 100)
                            entity.setRemove(true);

                        return;
                    }
                    // Entities with ID 309 are also held in the cell's effect objects.
                    if (entity.ID == 309) {
                        this.spatialGrid.getCell(entity.cellID[n]).getEffectObjects().remove(entity.UIDInteger);
                    }

                    if (entity.isEnemy) {
                        spatialGrid.getCell(entity.cellID[n]).getEnemies().removeEntity(entity);
                    }
                    // Entities with a gameObject leave both the cell's game objects and its active
                    // objects, keyed by UIDInteger.
                    if (entity.gameObject != null) {
                        spatialGrid.getCell(entity.cellID[n]).getGameObjects().remove(entity.UIDInteger);
                        spatialGrid.getCell(entity.cellID[n]).getActiveObjects().remove(entity.UIDInteger);
                    }
                }
            }
        }
    }

    public final void addToGlobalList(GameEntity entity) {
        // Uses the same slot scheme as addToDrawList, with globalDrawSlots, and feeds
        // overlayEntities.
        if (globalDrawSlots[entity.UID % globalDrawSlots.length] == -1) {
            overlayEntities.add(entity);
            globalDrawSlots[entity.UID % globalDrawSlots.length] = entity.UID;
            if (DebugLog.debugEnabled) {
                DebugConfig.addDrawnEntity(entity);
            }
        }
    }

    public final void loadSelectedFood() {
        // Works in two phases, first collecting the available items and then moving them, so
        // FoodItem.allItems is not changed while it is iterated. An item with belongsTo is taken
        // together with the named parent from entityMapA; if that parent is missing, the item is
        // skipped.
        ObjectList tempList = new ObjectList();
        ObjectList iterator = FoodItem.allItems;
        for (int i = 0; i < iterator.size(); i++) {
            FoodItem foodItem = (FoodItem) iterator.get(i);
            if (foodItem.foodName == null)
                continue;
            if (FoodDefinition.isAvailable(foodItem.foodName)) {
                String belongsTo = (String) foodItem.entityMapInfo.attributes.get("belongsTo");
                if (belongsTo != null) {
                    FoodItem parent = (FoodItem) entityMapA.get(belongsTo);
                    if (parent != null) {
                        tempList.add(foodItem);
                        tempList.add(parent);
                    }
                } else {
                    tempList.add(foodItem);
                }
            }
        }
        // Each item leaves allItems, is registered through EntityFactory, and its name is marked
        // as selected.
        for (int i = 0; i < tempList.size(); i++) {
            FoodItem item = (FoodItem) tempList.get(i);
            FoodItem.allItems.remove(item);
            EntityFactory.registerFoodItem(this, item);
            FoodItem.markSelected(item.foodName);
        }
    }

    /**
     * Notifies all entities that level has started
     */
    public void createdAllObjects() {
        // An exception from one entity in entityGrid is caught, so the rest still get the call.
        // Scene entities and spawners are called without a catch.
        for (int i = 0; i < entityGrid.size(); i++) {
            try {
                if (entityGrid.get(i) != null)
                    ((GameEntity) entityGrid.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (GameConfig.printStackTraceEnabled) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < sceneEntities.size(); i++) {
            ((GameEntity) sceneEntities.get(i)).createdAllObjects();
        }

        ObjectIterator iterator = entityMapB.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            WaveSpawner e = (WaveSpawner) entityMapB.get(key);
            e.createdAllObjects();
        }
        Platform.updateAllColliders();
        // Player markers are made for level 101 only when no LayeredRenderObject exists yet, so
        // repeated calls do not add more.
        if (entityGrid.size() != 0 && levelId == 101) {
            if (LayeredRenderObject.instances.size() == 0) {
                createPlayerMarkers();
            }
        }

        // Camera bounds come from the first zone in CameraController.zoneMap, which must hold at
        // least one. Left 0, right 2000, top 100 and bottom 900 give a center of (1000, 500).
        MapZone mapZone = (MapZone) CameraController.zoneMap.valueArray()[0];
        float centerX = mapZone.left + (mapZone.right - mapZone.left) / 2;
        float centerY = mapZone.top + (mapZone.bottom - mapZone.top) / 2;
        GameFlow.setCameraBounds(centerX, centerY, mapZone.left, mapZone.right, mapZone.bottom);
        // Special customers are chosen last, after every object has had createdAllObjects.
        selectSpecialCustomers();
    }

    /**
     * Builds the spatial grid and finishes the setup of the loaded entities.
     */
    public final void setUpEntitiesMetaInfo() {
        // Food selection (when the level's ad is enabled) and customer loading (off platform 555)
        // run before the wiring below.
        LoadTimer.miscLoadTimer.start();

        if (GameConfig.isLevelAdEnabled(Level.getCurrent().getId())) {
            loadSelectedFood();
        }
        if (GameConstants.platform.id != 555) {
            GameAssets.loadCustomers();
        }
        LoadTimer.miscLoadTimer.markStep("load cust");

        LoadTimer.miscLoadTimer.start();

        // The collected maps and lists are handed to the other managers before the grid is built.
        ObjectGraph.attachAll(entityGrid, entityMapA, sceneEntities, entityMapC);
        PathWay.setPaths(secondaryMap);
        ColliderShape.setColliders(polygonList);
        BulletManager.prepare();
        WaveManager.setSpawnerMap(entityMapB);
        WaveManager.setSpawnPointMap(entityMapD);
        WaveSpawner.setEntityMap(entityMapC);

        // Create Spatial Grid
        spatialGrid = new SpatialIndex(mapBounds.getX(), mapBounds.getY(), mapBounds.getWidth(), mapBounds.getHeight());

        // Static entities whose bounds are not inside mapBounds are logged and left out of the
        // grid, so they are never drawn through cells. The cells are prepared after all static
        // entities are in.
        for (int i = 0; i < sceneEntities.size(); i++) {
            if (((GameEntity) sceneEntities.get(i)).areObjectBoundsInsideRect(mapBounds)) {
                spatialGrid.addStaticEntity(((GameEntity) sceneEntities.get(i)));
            } else {
                DebugLog.logStyled(" Ignoring  " + ((GameEntity) sceneEntities.get(i)).name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }
        for (int i = 0; i < spatialGrid.cells.length; i++) {
            spatialGrid.cells[i].prepare();
        }

        // Colliders go into the grid after the cells are prepared.
        for (int i = 0; i < polygonList.size(); i++) {
            spatialGrid.addCollider((ColliderShape) polygonList.get(i));
        }

        // Each game object is made its own gameObject, and that makes addToGrid and updateMap keep
        // its cells current.
        for (int i = 0; i < gameObjects.size(); i++) {
            if (((Entity) gameObjects.get(i)).ID == 9991) {
                DebugLog.log("This is Wrong");
            }
            ((Entity) gameObjects.get(i)).updateObjectBounds();
            ((Entity) gameObjects.get(i)).gameObject = (Entity) gameObjects.get(i);
            spatialGrid.updateEntityCells((GameEntity) gameObjects.get(i));
        }

        // Both draw-slot tables start at -1, meaning free; updateMap and addToDrawList need them
        // to exist.
        drawSlots = new int[10000];
        for (int i = 0; i < drawSlots.length; i++) {
            drawSlots[i] = -1;
        }

        removedIds = new HashSet<>();
        globalDrawSlots = new int[10000];
        for (int i = 0; i < globalDrawSlots.length; i++) {
            globalDrawSlots[i] = -1;
        }

        // Customers get their second-stage setup here, before the general createdAllObjects2 pass
        // at the end.
        ObjectList allCustomers = Customer.allCustomers;
        if (allCustomers != null) {
            for (int i = 0; i < allCustomers.size(); i++) {
                ((Customer) allCustomers.get(i)).createdAllObjects2();
            }
        }

        TutorialHand.reset();

        // The waitress tutorial runs only off platform 555, when no menu is busy, on the
        // configured level and when an available food exists. The customer starts at the first
        // value of entityMapD and is added to entityGrid. Play is then paused through
        // Switch_v2.paused, and the tutorial hand is shown.
        if (GameConstants.platform.id != 555 && !GameFlow.menuController.busy
                && GameConfig.waitressTutorialLevel == Level.getCurrent().getId()) {
            String selectedName = findSelectedName();
            if (selectedName != null) {
                Customer tutorialCustomer = new Customer(0f, false, false);
                tutorialCustomer.createdAllObjects();
                tutorialCustomer.createdAllObjects2();
                ObjectMap tutProps = new ObjectMap();
                tutProps.put("food", selectedName);
                tutorialCustomer.setProperties(tutProps);
                GameEntity kitchen = (Entity) entityMapD.valueArray()[0];
                tutorialCustomer.position.set(kitchen.position);
                MapLoader.getInstance().addEntity(tutorialCustomer);
                Switch_v2.paused = true;
                TutorialHand.getInstance().show(0.1f);
            }
        }
        // Only the second setup pass runs here; createdAllObjects is a separate call.
        createdAllObjects2();
        LoadTimer.miscLoadTimer.markStep("meta info");
    }

    public void createdAllObjects2() {
        // Second setup pass over entityGrid (with exceptions caught per entity), then scene
        // entities and spawners, in the same order as createdAllObjects.
        for (int i = 0; i < entityGrid.size(); i++) {
            try {
                if (entityGrid.get(i) != null)
                    ((GameEntity) entityGrid.get(i)).createdAllObjects2();
            } catch (Exception e) {
                if (GameConfig.printStackTraceEnabled) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < sceneEntities.size(); i++) {
            ((GameEntity) sceneEntities.get(i)).createdAllObjects2();
        }

        ObjectIterator iterator = entityMapB.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            WaveSpawner e = (WaveSpawner) entityMapB.get(key);
            e.createdAllObjects2();
        }
    }

    public final void sortForegroundEntities() {
        // sortByDrawOrder needs a non-empty range, hence the size check.
        if (foregroundEntities.size() > 0) {
            sortByDrawOrder(0, foregroundEntities.size() - 1, foregroundEntities);
        }
    }

    public final void swapEntries(int a, int b, ObjectList array) {
        // Swaps the entries in the list's backing items array.
        Collections.swap(array.items, a, b);
    }

    public final void updateFoodContainers(ObjectList customersToCheck) {
        // Asks each given customer to update its food; no filtering is done here.
        for (int i = 0; i < customersToCheck.size(); i++) {
            ((Customer) customersToCheck.get(i)).updateFood();
        }
    }

    /**
     * Updates all objects of the level and collects the ones to be drawn.
     * <p>
     * Objects that need to be removed are destroyed and taken out of the grid.
     */
    public void updateMap() {
        // Runs one frame of level logic. The draw lists are rebuilt from scratch and the camera
        // rects and cell ids are recomputed. Each entityGrid entity inside the update rect is
        // updated and then either drawn or removed, and dynamic cell items are updated once.
        // Static cell items are then added and the foreground list is sorted. This needs
        // setUpEntitiesMetaInfo to have built spatialGrid and the draw-slot tables.
        if (DebugLog.debugEnabled) {
            DebugConfig.updatedEntityCount = 0;
            DebugConfig.drawnEntities.clear();
            DebugConfig.updatedEntities.clear();
        }

        foregroundEntities.clear();
        backgroundEntities.clear();
        overlayEntities.clear();
        cachedEntities.clear();
        pendingEntities.clear();

        activeCount = 0;

        // Without an active camera the frame is reported and skipped, leaving the just-cleared
        // draw lists empty.
        if (CameraController.activeCamera == null) {
            GameUtils.reportException("CamNull ", new NullPointerException());
            return;
        }
        // The update rect is the zoomed camera at scale 1.8, a larger scale than the paint rect's
        // 1.1.
        CameraController.copyBoundsTo(cameraRectDefault);
        CameraController.applyZoomTo(cameraRectDefault);
        cameraRectDefault.setScale(1.8f, 1.8f);

        // The sound rect multiplies its own zoomed scale by 1.01 instead of setting a fixed scale.
        CameraController.copyBoundsTo(cameraRectSound);
        CameraController.applyZoomTo(cameraRectSound);
        cameraRectSound.setScale(cameraRectSound.getScaleX() * 1.01f, cameraRectSound.getScaleY() * 1.01f);

        CameraController.copyBoundsTo(cameraRectObjectRemove);
        CameraController.applyZoomTo(cameraRectObjectRemove);
        cameraRectObjectRemove.setScale(1.2f, 1.2f);

        CameraController.copyBoundsTo(cameraRectBulletRemove);
        CameraController.applyZoomTo(cameraRectBulletRemove);
        cameraRectBulletRemove.scaleBy(0.97f);

        // The paint rect is not zoomed; it is only scaled by 1.1.
        CameraController.copyBoundsTo(cameraRectPaint);
        cameraRectPaint.setScale(1.1f, 1.1f);

        // paintCellIds, taken at the update rect's scale, drive the dynamic update pass.
        // debugCellIds, taken at the paint rect's scale, drive the static draw pass.
        updateCellIds = spatialGrid.getUpdateCells();
        paintCellIds = spatialGrid.getCellsForScale(cameraRectDefault.getScaleX(), cameraRectDefault.getScaleY());
        debugCellIds = spatialGrid.getCellsForScale(cameraRectPaint.getScaleX(), cameraRectPaint.getScaleY());
        // While frozen, the update and paint rects are replaced by the world area under the screen
        // corners, and both cell sets use that area.
        if (DebugOptions.frozen) {
            // Derive the camera rects from the screen corners.
            float cameraRectPaintLeft = GameMathUtils.screenToWorldX(0);
            float cameraRectPaintRight = GameMathUtils.screenToWorldX(GameConstants.screenWidth);
            float cameraRectPaintTop = GameMathUtils.screenToWorldY(0);
            float cameraRectPaintBottom = GameMathUtils.screenToWorldY(GameConstants.screenHeight);
            float width = cameraRectPaintRight - cameraRectPaintLeft;
            // The factor is the visible width over the current width: 1600 over 800 scales by 2.
            // The edges are then overwritten with the screen-corner values.
            cameraRectDefault.scaleBy(width / cameraRectDefault.getWidth());
            cameraRectPaint.scaleBy(width / cameraRectPaint.getWidth());

            cameraRectDefault.left = cameraRectPaintLeft;
            cameraRectDefault.right = cameraRectPaintRight;
            cameraRectDefault.top = cameraRectPaintTop;
            cameraRectDefault.bottom = cameraRectPaintBottom;

            cameraRectPaint.left = cameraRectPaintLeft;
            cameraRectPaint.right = cameraRectPaintRight;
            cameraRectPaint.top = cameraRectPaintTop;
            cameraRectPaint.bottom = cameraRectPaintBottom;

            paintCellIds = spatialGrid.getCellsInRect(cameraRectPaintLeft, cameraRectPaintRight, cameraRectPaintTop, cameraRectPaintBottom);
            debugCellIds = spatialGrid.getCellsInRect(cameraRectPaintLeft, cameraRectPaintRight, cameraRectPaintTop, cameraRectPaintBottom);
        }

        WaveRegistry.updateAll();
        GameFlow.menuController.update();
        // The walk goes over entityGrid.toArray(), and entityGrid stays locked until the end of
        // the method.
        ObjectIterator iterator = new ObjectIterator(entityGrid.toArray());

        entityGrid.lock();
        globalEntityCount = 0;
        while (iterator.hasNext()) {
            GameEntity entityInstance = (GameEntity) iterator.next();
            if (entityInstance != null) {

                try {
                    // Each entity's slot is freed before it can be drawn again, so last frame's
                    // claim does not block this frame.
                    if (!entityInstance.isGlobalEntity) {
                        drawSlots[entityInstance.UID % drawSlots.length] = -1;
                    } else {
                        globalDrawSlots[entityInstance.UID % globalDrawSlots.length] = -1;
                    }
                } catch (Exception e) {
                    if (GameConfig.printStackTraceEnabled) {
                        e.printStackTrace();
                    }
                }

                // Entities inside the update rect that are not disabled are updated; an entity
                // that slept last frame is woken first.
                if (entityInstance.shouldUpdateObject(cameraRectDefault) && !entityInstance.isDisabled) {
                    if (!entityInstance.wasUpdatedLastFrame()) {
                        entityInstance.wakeUp();
                    }
                    // Update it's grid cell to add it back to spatial grid.
                    updateGridCell(entityInstance);

                    // With startup logs on, exceptions from updateEntity are not caught, and the
                    // frozen state skips every update. In the normal branch, only DebugUpdatable
                    // entities update while frozen, and an exception is reported while the loop
                    // goes on.
                    if (GameConfig.showStartupLogs) {
                        if (DebugOptions.frozen) {

                        } else {
                            entityInstance.updateEntity();
                        }

                    } else {
                        try {
                            if (DebugOptions.frozen) {
                                if (entityInstance instanceof DebugUpdatable) {
                                    entityInstance.updateEntity();
                                }
                            } else {
                                entityInstance.updateEntity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GameUtils.reportException("EntityException", e);
                            Analytics.log("Exception in: " + entityInstance);
                        }
                    }
                    if (DebugLog.debugEnabled) {
                        DebugConfig.updatedEntityCount++;
                        DebugConfig.addUpdatedEntity(entityInstance);
                    }

                    // Check for remove
                    if (entityInstance.shouldRemove()) {
                        // A removed entity is destroyed and taken out of the iteration. Its parent
                        // clears its children and leaves gameObjects, and continue skips drawing
                        // and grid placement.
                        entityInstance.destroy();
                        iterator.remove();
                        GameEntity parent = entityInstance.gameObject;
                        if (parent != null) {
                            parent.removeChildrenOnSelfRemove();
                            gameObjects.remove(parent);
                        }
                        continue;
                    }

                    // Update its new paint cell
                    if (entityInstance.areObjectBoundsInsideRect(cameraRectPaint)) {
                        // Only entities whose bounds lie inside the paint rect are listed for
                        // drawing; global ones go to the overlay list.
                        if (!entityInstance.isGlobalEntity) {
                            addToDrawList(entityInstance);
                        } else {
                            addToGlobalList(entityInstance);
                        }
                    }
                    // Bounds are refreshed after the update and the cells are added again, undoing
                    // the earlier updateGridCell removal.
                    entityInstance.updateObjectBounds();
                    if (entityInstance.gameObject != null)
                        spatialGrid.updateEntityCells(entityInstance);
                } else {
                    // Check for remove
                    if (entityInstance.shouldRemove()) {
                        entityInstance.destroy();
                        iterator.remove();
                        GameEntity parent = entityInstance.gameObject;
                        if (parent != null) {
                            parent.removeChildrenOnSelfRemove();
                            gameObjects.remove(parent);
                        }
                        // Outside the update rect, the removal path also clears the entity's
                        // cells, because updateGridCell did not run for it above.
                        updateGridCell(entityInstance);
                        continue;
                    } else {
                        // An entity that leaves the update rect is put to sleep once; its bounds
                        // stay current while it sleeps.
                        if (entityInstance.wasUpdatedLastFrame()) {
                            entityInstance.sleep();
                        }
                        entityInstance.updateObjectBounds();
                    }
                }
            }

        }

        TrailManager.getInstance().update();

        if (DebugOptions.frozen) {
            // Bullets are left as they are while frozen.
        } else {
            BulletManager.update();
        }
        // Dynamic items of the paint cells that lie inside the update rect get updateEntity.
        // updatedThisFrame makes an item spanning several cells update only once, and out-of-range
        // cell ids are skipped.
        for (int n = 0; n < paintCellIds.length; n++) {
            if (paintCellIds[n] >= 0 && paintCellIds[n] <= spatialGrid.cells.length - 1) {
                SpatialGrid cell = spatialGrid.getCell(paintCellIds[n]);

                for (int i = 0; i < cell.getDynamicCount(); i++) {
                    GameEntity gridItem = cell.getDynamic(i);
                    gridItem.updateObjectBounds();
                    if (gridItem.areObjectBoundsInsideRect(cameraRectDefault) && updatedThisFrame.get(gridItem.getUID()) == null) {
                        updatedThisFrame.put(gridItem.getUID(), 1);
                        gridItem.updateEntity();
                    }
                }
            }
        }

        updatedThisFrame.clear();

        // Free the draw slots of the static scene entities.
        for (int i = 0; i < sceneEntities.size(); i++) {
            // Static scene entities are not in entityGrid, so their slots are freed here, before
            // the static draw pass.
            GameEntity ent1 = (GameEntity) sceneEntities.get(i);
            drawSlots[ent1.UID % drawSlots.length] = -1;
        }

        // addToDrawList
        for (int n = 0; n < debugCellIds.length; n++) {

            // Static items of each cell that lie inside the paint rect are added. The draw slots
            // keep an item spanning several cells from being listed twice.
            if (debugCellIds[n] < 0 || debugCellIds[n] > spatialGrid.cells.length - 1)
                continue;

            GameEntity gridItem = null;
            SpatialGrid cell = spatialGrid.getCell(debugCellIds[n]);

            for (int i = 0; i < cell.getStaticCount(); i++) {
                gridItem = cell.getStatic(i);
                if (gridItem.areObjectBoundsInsideRect(cameraRectPaint))
                    addToDrawList(gridItem);

            }
        }

        // The sort is by ascending drawOrder and paint2 draws in list order, so entities with a
        // lower drawOrder end up underneath.
        sortForegroundEntities();

        entityGrid.unlock();
        // Counts only the foreground list.
        entityCount = foregroundEntities.size();

        // Level 101 runs the effect manager; other levels call the empty onLoadComplete hook.
        if (levelId != 101) {
            onLoadComplete();
        } else {
            EffectManager.update();
        }
    }

    public void refreshCustomerFood() {
        // Skipped while a menu is busy.
        if (GameFlow.menuController.busy) {
            return;
        }
        // Customers are grouped by seat count, two seats or one; customers with any other count
        // are ignored.
        ObjectList fourCustomersToCheck = new ObjectList();
        ObjectList twoCustomersToCheck = new ObjectList();
        for (int i = 0; i < Customer.allCustomers.size(); i++) {
            Customer customer = (Customer) Customer.allCustomers.get(i);
            if (customer.seats.size() == 2) {
                fourCustomersToCheck.add(customer);
            } else if (customer.seats.size() == 1) {
                twoCustomersToCheck.add(customer);
            }
        }
        // The largest table capacity, at least 1, decides who updates. A value of 1 updates both
        // groups, 2 updates only the two-seat customers, and more than 2 updates neither. Tables
        // with capacities 1 and 2 give 2.
        int maxTable = 1;
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.allTables.get(i);
            if (table.capacity > maxTable) maxTable = table.capacity;
        }
        if (maxTable == 1) {
            updateFoodContainers(fourCustomersToCheck);
            updateFoodContainers(twoCustomersToCheck);
        } else if (maxTable == 2) {
            updateFoodContainers(fourCustomersToCheck);
        }
    }

    public void resetParticleSystem() {
        particleSystem.reset();
    }

    /**
     * Remove all gui entities from the gui list.
     */
    public final void clearGuiList() {
        guiEntities.clear();
    }

    /**
     * Adds two layered render objects around the active level's draw order.
     */
    public final void createPlayerMarkers() {
        // Builds entity data shared by both markers, with unit scale, zero rotation and white,
        // full-alpha color.
        GameObjectData entityMap = new GameObjectData();
        entityMap.rotation = new float[3];
        entityMap.scale = new float[3];
        entityMap.scale[0] = entityMap.scale[1] = entityMap.scale[2] = 1;
        entityMap.color = new float[4];
        entityMap.color[0] = entityMap.color[1] = entityMap.color[2] = entityMap.color[3] = 255;
        entityMap.attributes = new ObjectMap();

        GameEntity activeLevel = GameFlow.getActiveLevel();
        entityMap.position = new float[3];
        entityMap.position[0] = activeLevel.position.x;
        entityMap.position[1] = activeLevel.position.y;
        // The third position value is one below the active level's drawOrder here, and one above
        // it for the second marker: drawOrder 20 gives 19 and 21.
        entityMap.position[2] = activeLevel.drawOrder - 1;

        GameEntity layerEntity = new LayeredRenderObject(entityMap);
        EntityFactory.register(MapLoader.getInstance(), layerEntity, null);
        // baseDrawOrder is set after registration, on the marker object itself.
        layerEntity.baseDrawOrder = 10;

        // A new position array is made for the second marker, so if the first marker keeps a
        // reference to its array, that array is left unchanged.
        entityMap.position = new float[3];
        entityMap.position[0] = activeLevel.position.x;
        entityMap.position[1] = activeLevel.position.y;
        entityMap.position[2] = activeLevel.drawOrder + 1;

        layerEntity = new LayeredRenderObject(entityMap);
        EntityFactory.register(MapLoader.getInstance(), layerEntity, null);
        layerEntity.baseDrawOrder = 10;
    }

    public final ColliderShape createCollider(ObjectMap params) {
        // Vertex and edge lists are split on "),(" and attributes on ";" and "=", so
        // "solid=1;priority=2" gives two entries.
        float[] pos = GameMathUtils.parseFloats((String) params.get("position"));
        float[] bounds = GameMathUtils.parseFloats((String) params.get("bounds"));

        String str_vertices = (String) params.get("vertices");
        float[][] vertices = GameMathUtils.parsePoints(GameMathUtils.splitString(str_vertices, "),("));
        String str_edges = (String) params.get("edges");
        float[][] edges = GameMathUtils.parsePoints(GameMathUtils.splitString(str_edges, "),("));
        String str_attributes = (String) params.get("attributes");
        ObjectMap attributes = GameMathUtils.toKeyValueMap(GameMathUtils.splitString(str_attributes, ";"), "=");

        return createPolygonCollider((String) params.get("name"), pos, bounds, vertices, edges, attributes);
    }

    public final ColliderShape createPolygonCollider(String name, float[] pos, float[] bounds, float[][] vertices, float[][] edges, ObjectMap attributes) {
        // bounds holds offsets from pos in left, top, right, bottom order: pos (100, 200) with
        // bounds (-10, -20, 50, 60) gives left 90, top 180, right 150 and bottom 260.
        // ColliderShape takes them in left, right, top, bottom order.
        float[][] vertexData = GameMathUtils.buildPolygon(vertices, edges);
        float drawX = pos[0];
        float drawY = pos[1];
        float l = drawX + bounds[0];
        float t = drawY + bounds[1];
        float r = drawX + bounds[2];
        float b = drawY + bounds[3];

        ColliderShape poly = new ColliderShape(name, pos, vertexData, l, r, t, b, attributes);
        // A shape that fails the simple-polygon check with tolerance 15 is still added; it is
        // logged and flagged through complexShape.
        if (!GameMathUtils.isSimplePolygon(poly, 15)) {
            DebugLog.log("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        poly.complexShape = !GameMathUtils.isSimplePolygon(poly, 15);
        // Every collider goes into polygonList, which feeds the grid, paintPolygons and
        // ColliderShape.setColliders.
        polygonList.add(poly);
        return poly;
    }

    /**
     * creates a Customer instance from the definitions.
     *
     * @param entityData
     */
    public GameEntity createCustomer(ObjectMap entityData) {
        // Without an animation path the customer gets a null definition. The customer is not added
        // to any list or map here.
        DebugLog.log("createCustomer: " + (String) entityData.get("name"));
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parseAnimationData(this, entityData);
        SkeletonLoader definition = null;
        if (gameObjectData.animationPath != null) {
            definition = getAnimationInfo(gameObjectData.animationPath, gameObjectData.mapPath);
        }
        Customer entity = new Customer(definition, gameObjectData);

        return entity;
    }

    /**
     * creates a DecorationAnimation instance from the definitions.
     *
     * @param entityData
     */
    public GameEntity createDecorationAnimation(ObjectMap entityData) {
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parseAnimationData(this, entityData);
        // Any isTimelineFX value, even false, sends the record to createTimelineFX instead.
        if (gameObjectData.attributes.get("isTimelineFX") != null) {
            return createTimelineFX(gameObjectData);
        }
        String entityName = (String) entityData.get("name");
        DebugLog.log("createDecorationAnimation: " + entityName);

        SkeletonLoader definition = getAnimationInfo(gameObjectData.animationPath, gameObjectData.mapPath);
        String subType = (String) gameObjectData.attributes.getOrDefault("subType", "---");
        subType = subType.toLowerCase();

        DecorationAnimation entity;

        // Moving animations go to both entityGrid and sceneEntities. Other animations go to
        // sceneEntities on level 101 and to entityGrid on other levels. All of them are named in
        // entityMapA.
        if (subType.equals("moving")) {
            entity = new MovingDecorationAnimation(definition, gameObjectData);
            addEntity(entity);
            sceneEntities.add(entity);
        } else {
            entity = new DecorationAnimation(definition, gameObjectData);
            if (levelId == 101) {
                sceneEntities.add(entity);
            } else {
                addEntity(entity);
            }
        }

        entityMapA.put(entityName, entity);

        return entity;
    }

    /**
     * creates a SpriteEntity instance from the definitions.
     *
     * @param entityData
     */
    public SpriteEntity createDecorationImage(ObjectMap entityData) {

        // On level 101, Bitmap packing is switched to DEFAULT for this image. Every exit below
        // calls resetPacking, so the mode does not carry over to the next record.
        if (levelId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String entityName = (String) entityData.get("name");
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parseImageData(this, entityData);

        // During a level-start ad, cloud images from a LevelSelectScreen map are dropped.
        if (GameConfig.showLevelStartAd && gameObjectData.mapPath.contains("LevelSelectScreen") && entityName.contains("cloud")) {
            Bitmap.resetPacking();
            return null;
        }

        boolean spawnImmediately = gameObjectData.spawnImmediately;
        // Images that spawn immediately are not built here. Neither are images with a third
        // position value of 18 or more once mapLoaded is true.
        if (spawnImmediately || (mapLoaded && gameObjectData.position[2] >= 18)) {
            Bitmap.resetPacking();
            return null;
        }

        // showWhen names a Preferences key that must exist; hideWhen names one that must not.
        if (gameObjectData.attributes.containsKey("showWhen")) {
            String showWhen = (String) gameObjectData.attributes.get("showWhen");
            if (Preferences.get(showWhen, null) == null) {
                DebugLog.log(entityName + " not initializing because storage doesn't have the key " + showWhen);
                Bitmap.resetPacking();
                return null;
            }
        }

        if (gameObjectData.attributes.containsKey("hideWhen")) {
            String hideWhen = (String) gameObjectData.attributes.get("hideWhen");
            if (Preferences.get(hideWhen, null) != null) {
                DebugLog.log(entityName + " not initializing because storage have the key " + hideWhen);
                Bitmap.resetPacking();
                return null;
            }
        }

        SpriteEntity entity = new SpriteEntity(gameObjectData);
        entityMapA.put(entityName, entity);

        // Images go to entityGrid unless the level is 101 or the map is a LevelSelectScreen map;
        // on such a map, panel images still go to entityGrid outside level 101. All other images
        // go to sceneEntities.
        if (levelId != 101 && (!gameObjectData.mapPath.contains("LevelSelectScreen") || entityName.contains("panel"))) {
            addEntity(entity);
        } else {
            sceneEntities.add(entity);
        }

        Bitmap.resetPacking();

        return entity;
    }

    /**
     * creates a Platform instance from the definitions.
     *
     * @param entityData
     */
    public Platform createDecorationPolygon(ObjectMap entityData) {

        // Packing is handled the same way as in createDecorationImage, and both exits reset it.
        if (levelId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String entityName = (String) entityData.get("name");
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parsePolygonData(this, entityData);

        Platform entity = new Platform(gameObjectData);
        ObjectMap attributes = gameObjectData.attributes;
        if (attributes != null) {
            String subType = (String) attributes.get("subType");
            // Moving polygons join only entityGrid and are not named in entityMapA; all other
            // polygons are named and added to sceneEntities.
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                addEntity(entity);
                Bitmap.resetPacking();
                return entity;
            }
        }
        entityMapA.put(entityName, entity);
        sceneEntities.add(entity);

        Bitmap.resetPacking();

        return entity;
    }

    /**
     * creates a TextEntity instance from the definitions.
     *
     * @param entityData
     */
    public final TextEntity createDecorationText(ObjectMap entityData) {
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parseImageData(this, entityData);
        String entityName = gameObjectData.name;
        TextEntity entity = new TextEntity(gameObjectData);
        // Texts go to entityGrid except on level 101, where they become scene entities. The name
        // comes from the parsed data, not from the raw record.
        if (levelId != 101) {
            addEntity(entity);
        } else {
            sceneEntities.add(entity);
        }
        entityMapA.put(entityName, entity);

        return entity;
    }

    public GameEntity createTimelineFX(GameObjectData gameObjectData) {
        // Chosen by createDecorationAnimation for isTimelineFX records. Placement follows the same
        // rules, and moving entries use ParentLinkedSpineEntity.
        String entityName = gameObjectData.name;
        DebugLog.log("createDecorationTimelineFX: " + entityName);
        SpineEntity entity;

        String subType = (String) gameObjectData.attributes.getOrDefault("subType", "---");
        subType = subType.toLowerCase();
        if (subType.equals("moving")) {
            entity = new ParentLinkedSpineEntity(gameObjectData);
            addEntity(entity);
            sceneEntities.add(entity);
        } else {
            entity = new SpineEntity(gameObjectData);
            if (levelId == 101) {
                sceneEntities.add(entity);
            } else {
                addEntity(entity);
            }
        }
        entityMapA.put(entityName, entity);

        return entity;
    }

    public GameEntity createEnemyCustomAnimation(ObjectMap entityData) {
        // The enemy is built but not registered anywhere here. When createClipEnemy returns null,
        // a plain CustomAnimEnemy is made with the same definition.
        DebugLog.log("createEnemyCustomAnimation: " + (String) entityData.get("name"));
        GameObjectData gameObjectData = new GameObjectData();
        gameObjectData.parseAnimationData(this, entityData);
        SkeletonLoader definition = getAnimationInfo(gameObjectData.animationPath, gameObjectData.mapPath);
        CustomAnimEnemy entity = null;
        entity = createClipEnemy(definition, gameObjectData);
        String subType = (String) gameObjectData.attributes.getOrDefault("subType", "---");
        subType = subType.toLowerCase();

        if (entity == null) {
            entity = new CustomAnimEnemy(definition, gameObjectData);
        }
        return entity;
    }
}
