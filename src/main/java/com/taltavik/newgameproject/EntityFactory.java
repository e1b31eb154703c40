/*
 * Builds game entities from map attribute maps and registers them either with a map loader's
 * collections or, when the loader is null, directly with the gameplay screen. createGameObject
 * parses an attribute map into GameObjectData, then spawnFromEntityInfo asks createObject to
 * choose a type by case-insensitive substring tests on the object's name and registers whatever
 * comes back. createNode does the same kind of dispatch for nodes, passing camera nodes and zones
 * to LevelManager. The static add, spawn and remove helpers keep the loader's entityGrid, the name
 * map entityMapA and the gameObjects list in step. postProcessEntity later replaces platforms
 * marked as moving with a PathEntity built by createPathMover.
 */
package com.taltavik.newgameproject;

import ability.ExplosiveObject;
import app.ability.Player;
import tutorial.CookingStation;
import tutorial.Customer;
import tutorial.CustomerQueue;
import tutorial.Dustbin;
import tutorial.FoodCatalog;
import tutorial.FoodDefinition;
import tutorial.FoodItem;
import tutorial.FoodProducer;
import tutorial.FoodSlots;
import checkpoint.CheckpointManager;
import cinematic.CinematicManager;
import cinematic.CinematicNode;
import collision.ColliderShape;
import com.taltavik.gamemanager.AcceleratingPlatform;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityCreator;
import com.taltavik.gamemanager.FloatingText;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GlobalObjects;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.SlowMoDrawOrder;
import com.taltavik.gamemanager.Switch_v2;
import debug.DebugLog;
import app.enemy.BaseEnemy;
import app.entities.PathEntity;
import app.entities.Platform;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import level.CameraAutoScroll;
import app.level.LevelManager;
import app.audio.MusicNode;
import app.audio.SoundNode;
import utils.AssetCheck;
import utils.GameUtils;
import utils.ObjectIterator;
import utils.ObjectList;
import utils.ObjectMap;

public class EntityFactory implements EntityCreator {
    public int counter = 0;

    /**
     * A null loader sends the object straight to the running gameplay screen; otherwise it is
     * queued in the loader's gameObjects list.
     */
    public static void addGameObject(MapLoader mapLoader, Entity obj) {
        if (mapLoader == null)
            GameplayScreen.addEntity(obj);
        else
            mapLoader.gameObjects.add(obj);
    }

    /**
     * Unlike spawnEntity, a null name skips the name map, and the entity's gameObject is not added
     * to gameObjects.
     */
    public static void addEntity(MapLoader mapLoader, GameEntity entity, String name) {
        if (mapLoader == null)
            GameplayScreen.addLayer(entity, name);
        else {
            mapLoader.entityGrid.add(entity);
            if (name != null)
                mapLoader.entityMapA.put(name, entity);
        }
    }

    /**
     * Puts the entity in entityMapA under the given name and in entityGrid, and adds its
     * gameObject to gameObjects when it has one.
     */
    public static void spawnEntity(MapLoader mapLoader, GameEntity entity, String name, ObjectMap attributes) {
        if (mapLoader == null)
            GameplayScreen.addLayer(entity, name);
        else {
            mapLoader.entityMapA.put(name, entity);
            mapLoader.entityGrid.add(entity);
            if (entity.gameObject != null)
                mapLoader.gameObjects.add(entity.gameObject);
        }
    }

    /**
     * The cast requires the entity to also be an Entity, since it is registered both as a grid
     * entry and as a game object.
     */
    public static void addEntityAndObject(MapLoader mapLoader, GameEntity entity, String name) {
        addEntity(mapLoader, entity, name);
        addGameObject(mapLoader, (Entity) entity);

    }

    /**
     * Removal from entityMapA uses the entity's own name field, which must match the key it was
     * registered under for the map entry to go away.
     */
    public static void removeEntity(MapLoader mapLoader, GameEntity entity) {
        if (mapLoader == null)
            GameplayScreen.removeLayer(entity);
        else {
            mapLoader.entityMapA.remove(entity.name);
            mapLoader.entityGrid.remove(entity);
            if (entity.gameObject != null)
                mapLoader.gameObjects.remove(entity.gameObject);
        }
    }

    @Override
    public void postProcessEntity(MapLoader mapLoader, GameEntity entity) {

        boolean isAcceleratingPlatform = entity instanceof AcceleratingPlatform;

        boolean isPathEntity = entity instanceof Platform;
        // Only Platform entities are examined; subType is compared case-insensitively, so "Moving"
        // also triggers the conversion, and a missing subType leaves the platform unchanged.
        if (isPathEntity) {
            Platform plat = (Platform) entity;
            String subType = (String) plat.entityMapInfo.attributes.get("subType");
            if (subType == null) {
            } else if (subType.equalsIgnoreCase("moving")) {
                createPathMover(mapLoader, plat);
            }
        }
    }

    @Override
    public void createGuiEntity(MapLoader mapLoader, ObjectMap eInfo, String xmlName) {
        GameObjectData entityInfo = new GameObjectData();

        // xmlName is compared exactly against the upper-cased constant, so only an already
        // upper-case GUI_BUTTON_ANIMATED takes the attachment loader; every other name loads as a
        // sprite.
        if (!xmlName.equals("GUI_Button_Animated".toUpperCase())) {
            entityInfo.loadSprite(mapLoader, eInfo);
        } else
            entityInfo.loadAttachment(mapLoader, eInfo);

        spawnEntity(mapLoader, null, entityInfo.name, entityInfo.attributes);
        throw null;
    }

    @Override
    public void createNode(MapLoader mapLoader, ObjectMap eInfo, String xmlName) {
        GameObjectData entityInfo = new GameObjectData();
        entityInfo.loadSprite(mapLoader, eInfo);
        // name is upper-cased for the case-insensitive contains tests, while nameOld keeps the
        // original spelling that is used as the registration key.
        String name = entityInfo.name.toUpperCase();
        String nameOld = entityInfo.name;
        // The tests run in order and the first match wins, so name-based branches placed earlier
        // take priority over the type checks for CAMNODE and CAMRECT.
        if (name.contains("cameraBound".toUpperCase())) {
        } else if (name.contains("testConvex".toUpperCase())) {
            // vertices and edges are expected as parenthesised tuples joined by "),(", which
            // splitToArray uses as the separator before each piece is parsed as a float row.
            float[][] polygon = GameMathUtils.parseFloatMatrix(GameMathUtils.splitToArray((String) eInfo.get("vertices"), "),("));
            float[][] membership = GameMathUtils.parseFloatMatrix(GameMathUtils.splitToArray((String) eInfo.get("edges"), "),("));
            float[][] rv = GameMathUtils.convexHull(polygon, membership);
            GameMathUtils.polygonWinding(rv);
        } else if (name.contains("levelAnimation".toUpperCase())) {
            float[] scale = GameMathUtils.parseFloatArray((String) eInfo.get("scale"));
        } else if (entityInfo.type.equalsIgnoreCase("CAMNODE")) {
            // Within CAMNODE, a name containing TeleportNode creates an exit node and
            // LevelSelectNode a teleport node; any other camera node becomes a plain LevelManager
            // node.
            if (name.contains("TeleportNode".toUpperCase())) {
                LevelManager.createExitNode(entityInfo.position, eInfo);
            } else if (name.contains("LevelSelectNode".toUpperCase())) {
                LevelManager.createTeleportNode(entityInfo.position, eInfo);
            } else
                LevelManager.createNode(entityInfo.position, eInfo);
        } else if (entityInfo.type.equalsIgnoreCase("CAMRECT")) {
            LevelManager.addZone(entityInfo.position, eInfo);

        } else if (name.contains("Switch".toUpperCase())) {
            // createSwitch registers the switch itself, so nothing else is added here.
            createSwitch(mapLoader, entityInfo);

        } else if (GameMathUtils.matchesIgnoreCase(xmlName, "soundNode")) {
            addEntity(mapLoader, new SoundNode(entityInfo), nameOld);

        } else if (GameMathUtils.matchesIgnoreCase(xmlName, "musicNode")) {
            addEntity(mapLoader, new MusicNode(entityInfo), nameOld);

        } else if (xmlName.equalsIgnoreCase("cinematicNode") || name.contains("Animation_Node".toUpperCase()) || name.contains("Cinematic_Node".toUpperCase())) {
            // The cinematic node goes only into the static entityMapA and the cinematic manager,
            // not into entityGrid or the gameplay screen.
            CinematicNode entity = new CinematicNode(nameOld, entityInfo.position, entityInfo.bounds, entityInfo.attributes, mapLoader, entityInfo);
            CinematicManager.register(entity);
            MapLoader.entityMapA.put(nameOld, entity);
        }


    }

    @Override
    public void createGameObject(MapLoader mapLoader, ObjectMap eInfo) {
        GameObjectData entityInfo = new GameObjectData();
        entityInfo.loadSprite(mapLoader, eInfo);

        // Objects whose parsed data has lowEndDevice set are skipped entirely, so nothing is
        // created or registered for them.
        if (entityInfo.lowEndDevice) {
            return;
        } else {
            spawnFromEntityInfo(mapLoader, entityInfo);
        }
    }

    @Override
    public void createCollider(ColliderShape coll, ObjectMap eInfo) {
    }


    /**
     * Only names containing enemyCustomAnim in any case produce an enemy; other names that merely
     * contain Enemy yield null. The enemy is built by the MapLoader singleton from the raw
     * dataMap, created, and added to guiAnimations, which needs a non-null loader and a BaseEnemy
     * result.
     */
    public final GameEntity createCustomAnimEnemy(MapLoader mapLoader, GameObjectData entityInfo) {
        GameEntity entity = null;
        if (entityInfo.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
            entity = MapLoader.getInstance().createEnemyCustomAnimation(entityInfo.dataMap);
        }
        if (entity != null) {
            entity.create();
            mapLoader.guiAnimations.add((BaseEnemy) entity);
            return entity;
        }
        return null;
    }

    /**
     * A null result means createObject either registered the entity itself or made nothing, so
     * there is nothing to add here.
     */
    public final void spawnFromEntityInfo(MapLoader mapLoader, GameObjectData entityInfo) {
        GameEntity entity = createObject(mapLoader, entityInfo);
        // createSwitch has already registered a switch, so it is not registered a second time.
        if (entity == null || entity instanceof Switch_v2)
            return;
        // Entities with a parentWave attribute are only put into the static name maps, the entity
        // in entityMapA and its game object in entityMapC, and stay out of entityGrid and
        // gameObjects; all others are fully registered through spawnEntity.
        if (entity.entityMapInfo.attributes.containsKey("parentWave")) {
            MapLoader.entityMapA.put(entity.entityMapInfo.name, entity);
            MapLoader.entityMapC.put(entity.entityMapInfo.name, entity.gameObject);
        } else {
            spawnEntity(mapLoader, entity, entityInfo.name, entityInfo.attributes);
        }
    }

    /**
     * Builds a synthetic attribute map for an object at (x, y) with a fixed z of 15, zero
     * rotation, unit scale and a 60-by-60 box centred on the point, then runs it through
     * createGameObject. For example x=100, y=50 gives the position "(100.0,50.0,15)".
     */
    public void spawnGameObjectAt(MapLoader mapLoader, String objectName, float x, float y) {
        String position = x + "," + y + "," + 15;
        ObjectMap dataMap = new ObjectMap();
        dataMap.put("name", objectName);
        dataMap.put("rotation", "(0,0,0");
        dataMap.put("bounds", "(-30,-30,30,30)");
        dataMap.put("scale", "(1,1,1");

        // For a .csv name the file's key/value pairs are flattened in the map's iteration order,
        // and the trailing semicolon is cut, so keys a=1 and b=2 give "a=1;b=2". An empty file
        // gives an empty string, the same as a non-csv name.
        if (objectName.endsWith(".csv")) {
            ObjectMap attrs = AssetCheck.read(objectName);
            ObjectIterator i = attrs.keys();
            String att = "";
            while (i.hasNext()) {
                String key = (String) i.next();
                att += key + "=" + attrs.get(key)+";";
            }
            if (att.length() > 0)
                att = att.substring(0, att.length() - 1);
            dataMap.put("attributes", att);
        }
        else
            dataMap.put("attributes", "");
        
        dataMap.put("position", "(" + position + ")");
        dataMap.put("type", "gameObject");
        createGameObject(mapLoader, dataMap);
    }


    /**
     * Both branches register through spawnEntity; a parentWave switch also records its game object
     * in entityMapC. onCreate runs only after registration.
     */
    public final GameEntity createSwitch(MapLoader mapLoader, GameObjectData entityInfo) {
        GameEntity entity = new Switch_v2(entityInfo);
        if (entity.entityMapInfo.attributes.containsKey("parentWave")) {
            spawnEntity(mapLoader, entity, entityInfo.name, entityInfo.attributes);
            MapLoader.entityMapC.put(entity.entityMapInfo.name, ((Switch_v2) entity).gameObject);
        } else {
            spawnEntity(mapLoader, entity, entityInfo.name, entityInfo.attributes);
        }
        ((Switch_v2) entity).onCreate();
        return entity;
    }

    /**
     * The object name is tested by case-insensitive substring, in order, and the first match
     * decides. Order matters where one key contains another: CafeCustomerQueue is tested before
     * CafeCustomer, and waveCounter before wave. Returned objects are registered by the caller,
     * while branches that register their own object (player, Wave_Manager, wave, SpawnPoint,
     * parachute, ObjectSpawner) fall through to return entity, still null, so they are not
     * registered twice.
     */
    public GameEntity createObject(MapLoader mapLoader, GameObjectData entityInfo) {
        GameEntity entity = null;

        if (entityInfo.name.toUpperCase().contains("EmptyObject".toUpperCase())) {
            entity = new EmptyObject(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {
        } else if (entityInfo.name.toUpperCase().contains("checkPoint".toUpperCase())) {
            return new Checkpoint(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("smallHealthBar".toUpperCase())) {
            return new HealthBar(entityInfo);
        }
        else if (entityInfo.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            return new CustomVFX(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("DamagingObject".toUpperCase())) {
            return new DamagingObject(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("CafeCustomerQueue".toUpperCase())) {
            return new CustomerQueue(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("CafeCustomer".toUpperCase())) {
            // With the spawner enabled no entity is made: the ordered foods go to
            // CookingStation.mergeDishes, the customer count rises by one and the waitingTime
            // attribute (default 20) is added to the wait time, and null is returned. Otherwise
            // the MapLoader singleton creates the customer directly.
            if (GameFlow.spawner.spawnEnabled) {
                ObjectList foodList = Customer.getOrderedFoods(entityInfo.attributes);
                if (foodList != null)
                    CookingStation.mergeDishes(foodList);
                GameFlow.spawner.customerCount++;
                float time = Float.parseFloat((String) entityInfo.attributes.get("waitingTime", "20"));
                GameFlow.spawner.addWaitTime(time);
            } else {
                return MapLoader.getInstance().createCustomer(entityInfo.dataMap);
            }
        } else if (entityInfo.name.toUpperCase().contains("CafeFoodContainer".toUpperCase())) {
            String type = (String) entityInfo.attributes.get("foodToProduce");
            FoodDefinition food = (FoodDefinition) FoodCatalog.foods.get(type);

            // An unknown foodToProduce is logged only when showStartupLogs is false, and in every
            // case returns null so nothing is spawned.
            if (!GameConfig.showStartupLogs && food == null)
                GameUtils.log("ERROR", "food not found in food.json: " + type);
            if (food == null)
                return null;

            // Drinks become a FoodProducer; any other consumeType gets a container from the
            // MapLoader singleton.
            if (food.consumeType.equals("drink"))
                return new FoodProducer(entityInfo);
            else
                return MapLoader.getInstance().createFoodContainer(entityInfo.dataMap);
        } else if (entityInfo.name.toUpperCase().contains("CafeDrinkContainer".toUpperCase())) {
            String type = (String) entityInfo.attributes.get("foodToProduce");

            // In a drink container, soup yields a FoodItem, and any other or missing type a
            // FoodProducer.
            if (type != null && type.equals("soup"))
                return new FoodItem(entityInfo);
            else
                return new FoodProducer(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("CafeTable".toUpperCase())) {
        } else if (entityInfo.name.toUpperCase().contains("ChefTable".toUpperCase())) {
            return new FoodSlots(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("CafeChef".toUpperCase())) {
            return new CookingStation(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("Enemy".toUpperCase())) {
            return createCustomAnimEnemy(mapLoader, entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("player".toUpperCase()) && !entityInfo.name.toUpperCase().contains("spawnPoint".toUpperCase())) {
            DebugLog.log("player found");
            // When the first map file name contains playerGuns, no player is created from this
            // map; the loader must be non-null here.
            if (mapLoader.mapFileNames != null && mapLoader.mapFileNames[0].contains("playerGuns")) {
                return null;
            }
            // The player is set up in a fixed sequence: create, reset, apply map data, set draw
            // order, start at checkpoint 1, register, and then have CheckpointManager apply that
            // checkpoint.
            Player player = new Player(entityInfo);
            player.create();
            player.reset();
            player.applyEntityMapInfo(entityInfo, true);
            player.initDrawOrder();
            player.setCheckpointId(1);
            GameFlow.addLevelItem(player);
            addEntityAndObject(mapLoader, player, entityInfo.name);
            CheckpointManager.applyCheckpoint(player, player.checkpointId);
            player.animation.update();
            player.animation.update();
            player.animation.update();
            player.animation.update();

        } else if (entityInfo.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {
            // The wave manager is added to gameObjects directly, so this branch needs a non-null
            // loader.
            GameEntity waveManager = new WaveManager(entityInfo);
            waveManager.create();
            addEntity(mapLoader, waveManager, entityInfo.name);
            mapLoader.gameObjects.add(waveManager);
        } else if (entityInfo.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            entity = new AdditiveObjectManager(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
            // FormationAttack objects become null while showLevelStartAd is set.
            if (GameConfig.showLevelStartAd)
                entity = null;
            else
                entity = new FormationAttack(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("GlobalObject".toUpperCase())) {
            return GlobalObjects.create(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("directionPointer".toUpperCase())) {
            return new DirectionPointer(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("slowMoDrawOrder".toUpperCase())) {
            return new SlowMoDrawOrder(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("CafeDustBin".toUpperCase())) {
            return new Dustbin(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("waveCounter".toUpperCase())) {
        } else if (entityInfo.name.toUpperCase().contains("wave".toUpperCase())) {
            // Wave spawners are only kept by name in entityMapB and are not added to the grid or
            // to gameObjects.
            WaveSpawner waveSpawner = new WaveSpawner(entityInfo);
            MapLoader.entityMapB.put(entityInfo.name, waveSpawner);
        }
        else if (entityInfo.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !entityInfo.name.toUpperCase().contains("player".toUpperCase())) {
            // Spawn points are registered normally and also indexed by name in entityMapD.
            SpawnPoint spawnPoint = new SpawnPoint(entityInfo);
            addEntity(mapLoader, spawnPoint, entityInfo.name);
            MapLoader.entityMapD.put(entityInfo.name, spawnPoint);
        } else if (entityInfo.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
            return new SimpleObject(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("TutorialMessage".toUpperCase())) {
            return new TutorialMessage(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("CameraObject".toUpperCase())) {
            return new CameraObject(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("HelpText".toUpperCase())) {
            return new FloatingText(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
            return new RewardBasket(113, entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
            return new ExplosiveObject(421, entityInfo);
        }
        else if (entityInfo.name.toUpperCase().contains("DecorationTruck".toUpperCase())){
            return new DecorationTruck(entityInfo);
        }
        else if (entityInfo.name.toUpperCase().contains("Switch".toUpperCase())){
            // The switch is already registered by createSwitch; spawnFromEntityInfo recognises
            // Switch_v2 and skips it.
            return createSwitch(mapLoader, entityInfo);
        }
        else if (entityInfo.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
            return new CameraAutoScroll(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
            return new BubbleGenerator(entityInfo);
        } else if (entityInfo.name.toUpperCase().contains("parachute".toUpperCase())) {
            // Like the wave manager, the parachute is added to gameObjects directly and needs a
            // non-null loader.
            Parachute parachute = new Parachute(entityInfo);
            addEntity(mapLoader, parachute, entityInfo.name);
            mapLoader.gameObjects.add(parachute);
        }
        else if (entityInfo.name.toUpperCase().contains("ObjectSpawner".toUpperCase())) {
            ObjectSpawner objectSpawner = new ObjectSpawner(entityInfo);
            // The object spawner goes into entityGrid and gameObjects but not into the name map
            // entityMapA.
            mapLoader.entityGrid.add(objectSpawner);
            mapLoader.gameObjects.add(objectSpawner);
        }
        return entity;
    }


    public final void createPathMover(MapLoader m, Platform p) {
        // Motion settings are read as strings with defaults: sweep 0 to 360, speed 0, path type
        // loop, stop timer 0 and one stop division. angularVelocity has no default, so the
        // platform must define it for parsing to succeed.
        String sweepStart = (String) p.entityMapInfo.attributes.get("startAngle", "0");
        String sweepEnd = (String) p.entityMapInfo.attributes.get("destinationAngle", "360");
        String sweepRate = (String) p.entityMapInfo.attributes.get("angularVelocity");
        String rotationType = (String) p.entityMapInfo.attributes.get("rotationType");
        String speed = (String) p.entityMapInfo.attributes.get("speed", "0");
        String pathType = (String) p.entityMapInfo.attributes.get("pathType", "loop");
        String stopTimer = (String) p.entityMapInfo.attributes.get("stopTimer", "0");
        String stopDivisions = (String) p.entityMapInfo.attributes.get("stopDivisions", "1");

        PathEntity pe = new PathEntity(p.entityMapInfo);
        pe.name = p.name;
        // The start and previous positions are seeded from the platform's current position before
        // any movement.
        pe.position = p.position;
        pe.startPosition.x = pe.position.x;
        pe.startPosition.y = pe.position.y;
        pe.setPreviousPosition(pe.position.x, pe.position.y);
        pe.bounds = p.bounds;
        pe.scaleX = p.scaleX;
        pe.scaleY = p.scaleY;
        pe.rotation = p.rotation;
        // lockX and lockY set lockXAttr and lockYAttr, while staticX and staticY set lockX and
        // lockY; only the exact string "true" enables each. dontRotateWithParent locks rotation by
        // its presence alone, whatever its value.
        pe.lockXAttr = ((String) p.entityMapInfo.attributes.get("lockX", "false")).equals("true");
        if (p.entityMapInfo.attributes.containsKey("dontRotateWithParent"))
            pe.lockRotation = true;
        pe.lockYAttr = ((String) p.entityMapInfo.attributes.get("lockY", "false")).equals("true");
        pe.lockX = ((String) p.entityMapInfo.attributes.get("staticX", "false")).equals("true");
        pe.lockY = ((String) p.entityMapInfo.attributes.get("staticY", "false")).equals("true");
        pe.left = p.left;
        pe.right = p.right;
        pe.bottom = p.bottom;
        pe.top = p.top;
        // The platform is swapped out of entityGrid for the path entity, and its name entry is
        // overwritten, so lookups by that name now return the path entity.
        m.entityGrid.remove(p);
        m.entityGrid.add(pe);
        MapLoader.entityMapA.put(pe.name, pe);

        pe.setParentName(p.entityMapInfo.attributes);
        pe.setSweepParams(Float.parseFloat(sweepStart), Float.parseFloat(sweepEnd), Float.parseFloat(sweepRate));
        pe.setRotationDelay(Integer.parseInt(stopTimer));
        int divisions = Integer.parseInt(stopDivisions);
        // fullTurnAngle is the sweep span divided by stopDivisions: the defaults 0 to 360 with one
        // division give 360, and four divisions give 90. A zero divisions value gives infinity
        // rather than an exception.
        pe.fullTurnAngle = (float) Math.abs(pe.sweepEndAngle - pe.sweepStartAngle) / divisions;
        pe.setMovementSpeed(Float.parseFloat(speed));
        // pingPong selects path direction 1 and once selects 2; loop and any other value leave the
        // default direction.
        if (pathType.equalsIgnoreCase("pingPong"))
            pe.setPathDirection(1);
        else if (pathType.equalsIgnoreCase("once"))
            pe.setPathDirection(2);
        // Rotation modes are once 2, pingPong 1, loop 3 and path 4, and an unrecognised value sets
        // none. Without rotationType the sweep is reset to zero, after fullTurnAngle has already
        // been computed from the attributes.
        if (rotationType != null) {
            if (rotationType.equalsIgnoreCase("once"))
                pe.setRotationMode(2);
            else if (rotationType.equalsIgnoreCase("pingPong"))
                pe.setRotationMode(1);
            else if (rotationType.equalsIgnoreCase("loop"))
                pe.setRotationMode(3);
            else if (rotationType.equalsIgnoreCase("path"))
                pe.setRotationMode(4);
        } else
            pe.setSweepParams(0f, 0f, 0f);
        MapLoader.entityMapA.put(pe.name, pe);
        // create() runs last, once every motion parameter has been set.
        pe.create();
    }


}
