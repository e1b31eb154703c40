/*
 * Turns map object descriptions, given as string key/value dictionaries, into game entities and
 * registers them. The map loader calls the override methods; the object's name, type or node kind
 * picks what gets built. A SpawnerConfig is parsed first. getGameObject then chooses the entity by
 * upper-cased substring tests on the name, and the private createGameObject lists the result.
 * Registration writes to the map's entity list, its collision list (gameObjectList) and the static
 * PolygonMap.entityMap name lookup; with a null map the static helpers hand off to ViewGameplay2
 * instead. onEntityCreatedEvent later swaps decoration polygons marked as moving for
 * DecorationPolygonMoving copies.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GlobalObject;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.SlowMoDrawOrder;
import com.taltavik.gamemanager.StaticLight;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import collision.ColliderShape;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import trail.TrailManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDrinkContainer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodInfo;
import com.taltavik.newgameproject.cafe.CafeJsonInfo;
import com.taltavik.newgameproject.cafe.ChefTable;
import app.enemy.BaseEnemy;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {
    int randomno = 0;

    /**
     * With no map, the object is handed to ViewGameplay2.logGameObjectAdded; otherwise it is
     * appended to the map's collision list.
     */
    public static void addElementCollisionList(PolygonMap map, GameObject gameObject) {
        if (map == null) {
            ViewGameplay2.logGameObjectAdded(gameObject);
        } else {
            map.gameObjectList.add(gameObject);
        }
    }

    /**
     * A null map routes to ViewGameplay2.addEntity. Otherwise the entity is appended to the map's
     * list, and it can be looked up by name only when a name is given.
     */
    public static void addElementEntityList(PolygonMap map, GameEntity entity, String name) {
        if (map == null) {
            ViewGameplay2.addEntity(entity, name);
        } else {
            map.entities.append(entity);
            if (name != null)
                PolygonMap.entityMap.put(name, entity);
        }
    }

    /**
     * Puts the bullet in the given manager's background list, not in any map list; a null name
     * skips the name lookup entry.
     */
    public static void addElementToCustomBulletList(TrailManager customBulletManager, CustomBullet CustomBullet, String name) {
        customBulletManager.getBackgroundList().add(CustomBullet);
        if (name != null)
            PolygonMap.entityMap.put(name, CustomBullet);
    }

    /**
     * Unlike addElementEntityList, the name is stored without a null check. The entity's
     * gameObject also goes into the collision list when it has one.
     */
    public static void addToList(PolygonMap polygonMap, GameEntity entity, String tiledObjecName, DictionaryKeyValue<String, String> polyMap) {
        if (polygonMap == null) {
            ViewGameplay2.addEntity(entity, tiledObjecName);
            return;
        }
        PolygonMap.entityMap.put(tiledObjecName, entity);
        polygonMap.entities.append(entity);
        if (entity.gameObject != null) {
            polygonMap.gameObjectList.add(entity.gameObject);
        }
    }

    public static void addToPlayerCustomBulletList(PolygonMap POLY, CustomBullet CustomBullet, String name) {
        // Uses the TrailManager singleton's pending list whatever map is passed.
        TrailManager.getInstance().pendingList.add(CustomBullet);
        if (name != null)
            PolygonMap.entityMap.put(name, CustomBullet);
    }

    /**
     * The entity must also be a GameObject, or the cast throws ClassCastException.
     */
    public static void addtoEntityAndCollisionList(PolygonMap map, GameEntity entity, String name) {
        addElementEntityList(map, entity, name);
        addElementCollisionList(map, (GameObject) entity);
    }

    /**
     * Does the same steps as addtoEntityAndCollisionList.
     */
    public static void addtoEntityAndCollisionListForWave(PolygonMap map, GameEntity entity, String name) {
        addElementEntityList(map, entity, name);
        addElementCollisionList(map, (GameObject) entity);
    }

    /**
     * Removal mirrors addToList: the name lookup is cleared by entity.name, then the entity and
     * its gameObject, if any, are taken off the map's lists.
     */
    public static void removeFromList(PolygonMap polygonMap, GameEntity entity) {

        if (polygonMap == null) {
            ViewGameplay2.removeEntity(entity);
            return;
        }

        PolygonMap.entityMap.remove(entity.name);
        polygonMap.entities.removeElement(entity);

        if (entity.gameObject != null) {
            polygonMap.gameObjectList.remove(entity.gameObject);
        }
    }

    /**
     * Only names containing "enemyCustomAnim" (any case) produce an enemy. Any other name returns
     * null, so the caller lists nothing.
     */
    private GameEntity createEnemyObject(PolygonMap polygonMap, SpawnerConfig info) {
        GameEntity entity = null;
        if (info.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
            entity = PolygonMap.getInstance().createEnemyCustomAnimation(info.dataMap);
        }


        if (entity != null) {
            // create runs before the entity joins the map's enemy list. The returned entity is
            // listed later by createGameObject.
            entity.create();
            polygonMap.enemies.add((BaseEnemy) entity);
            return entity;
        }
        return null;
    }

    /**
     * Always lists the switch through addToList and calls onCreate after listing. Callers must not
     * list the returned switch again.
     */
    private GameEntity createSwitch(PolygonMap polygonMap, SpawnerConfig info) {
        Switch_v2 sw = new Switch_v2(info);

        // A switch that belongs to a wave additionally records its gameObject in
        // PolygonMap.gameObjects under its map-info name.
        if (sw.entityMapInfo.attributes.containsKey("parentWave")) {
            addToList(polygonMap, sw, info.name, info.attributes);
            PolygonMap.gameObjects.put(sw.entityMapInfo.name, sw.gameObject);
        } else {
            addToList(polygonMap, sw, info.name, info.attributes);
        }
        sw.onCreate();
        return sw;
    }

    @Override
    public void createCustomObject(PolygonMap polygonMap, DictionaryKeyValue<String, String> polyMap, String nodeType) {

        // The config is always built from the raw dictionary. The branches below are tested in
        // order, and the first match wins.
        SpawnerConfig info = new SpawnerConfig();
        info.init(polygonMap, polyMap);

        String tiledObjectNameInUpperCase = info.name.toUpperCase();
        String tiledObjecName = info.name;

        // Name tests come before the CAMNODE and CAMRECT type tests, so a camera node whose name
        // contains "testConvex" never reaches the camera branch. A CAMNODE named with "Switch"
        // becomes a camera node, not a switch.
        if (tiledObjectNameInUpperCase.contains("cameraBound".toUpperCase())) {
            // camera bounds are not created here
        } else if (tiledObjectNameInUpperCase.contains("testConvex".toUpperCase())) {
            Utility.polygonWinding(Utility.convexHullVertices(
                    Utility.parseFloatMatrix(Utility.splitBy(polyMap.get("vertices"), "),(")),
                    Utility.parseFloatMatrix(Utility.splitBy(polyMap.get("edges"), "),("))));
        } else if (tiledObjectNameInUpperCase.contains("levelAnimation".toUpperCase())) {
            Utility.parseFloatArray(polyMap.get("scale"));
        } else if (info.type.equalsIgnoreCase("CAMNODE")) {
            // The node name decides which CameraController factory receives the position and raw
            // dictionary. Any other CAMNODE becomes a plain node.
            if (tiledObjectNameInUpperCase.contains("TeleportNode".toUpperCase())) {
                CameraController.createExitNode(info.position, polyMap);
            } else if (tiledObjectNameInUpperCase.contains("LevelSelectNode".toUpperCase())) {
                CameraController.createTeleportNode(info.position, polyMap);
            } else
                CameraController.createNode(info.position, polyMap);
        } else if (info.type.equalsIgnoreCase("CAMRECT")) {
            CameraController.addZone(info.position, polyMap);
        } else if (tiledObjectNameInUpperCase.contains("Switch".toUpperCase())) {
            createSwitch(polygonMap, info);
        } else if (Utility.sameTextIgnoreCase(nodeType, "soundNode")) {
            SoundNode sound = new SoundNode(info);
            addElementEntityList(polygonMap, sound, tiledObjecName);
        } else if (Utility.sameTextIgnoreCase(nodeType, "musicNode")) {
            MusicNode music = new MusicNode(info);
            addElementEntityList(polygonMap, music, tiledObjecName);
        } else if (nodeType.equalsIgnoreCase("cinematicNode") || tiledObjectNameInUpperCase.contains("Animation_Node".toUpperCase()) ||
                tiledObjectNameInUpperCase.contains("Cinematic_Node".toUpperCase())) {
            // A cinematic goes to CinematicManager and the name lookup, but not to the map's
            // entity list.
            Cinematic cinematic = new Cinematic(tiledObjecName, info.position, info.rotation, info.attributes, polygonMap, info);
            CinematicManager.addCinematic(cinematic);
            PolygonMap.entityMap.put(tiledObjecName, cinematic);
        }
    }

    @Override
    public void onColliderCreatedEvent(ColliderShape collisionPoly, DictionaryKeyValue<String, String> polyMap) {

    }

    @Override
    public void createGUIEntity(PolygonMap polygonMap, DictionaryKeyValue<String, String> polyMap, String nodeName) {
        SpawnerConfig info = new SpawnerConfig();
        // The node name is compared exactly against the upper-cased constant. Only the all-capital
        // "GUI_BUTTON_ANIMATED" takes the skeleton-based init.
        if (!nodeName.equals("GUI_Button_Animated".toUpperCase()))
            info.init(polygonMap, polyMap);
        else
            info.initSkeletonInfo(polygonMap, polyMap);

        GameEntity entity = null;

        addToList(polygonMap, entity, info.name, info.attributes);
        // no GUI entity type is created here
        throw new NullPointerException();
    }

    @Override
    public void createGameObject(PolygonMap polygonMap, DictionaryKeyValue<String, String> polyMap) {
        SpawnerConfig info = new SpawnerConfig();
        // Disabled objects are dropped before any entity is built or listed.
        info.init(polygonMap, polyMap);
        if (info.isDisabled)
            return;
        createGameObject(polygonMap, info);
    }

    /**
     * Builds the same dictionary shape the loader supplies, then runs the normal creation path.
     * For example, x = 10.5 and y = 20 give position "(10.5,20.0,15)", since float concatenation
     * always prints a decimal. Bounds are fixed at a 60 by 60 box centred on the object.
     */
    public void createGameObjectOnRuntime(PolygonMap polygonMap, String objectName, float x, float y) {
        String position = x + "," + y + "," + "15";
        DictionaryKeyValue<String, String> data = new DictionaryKeyValue<String, String>();
        data.put("name", objectName);
        data.put("rotation", "(" + 0 + "," + 0 + "," + 0);
        data.put("bounds", "(-30,-30" + "," + "30,30)");
        data.put("scale", "(" + 1 + "," + 1 + "," + 1);

        String extentionCheck = ".csv";
        // The check is case-sensitive: only names ending in lower-case ".csv" load attributes from
        // a file.
        if (objectName.endsWith(extentionCheck)) {
            DictionaryKeyValue<String, String> attributes = LoadResources.loadCsv(objectName);
            Iterator itr = attributes.iterator2();
            String attributeTxt = "";
            while (itr.hasNext()) {
                // Pairs are joined as "key=value;" in iterator order. For example, hp 5 and speed
                // 2 give "hp=5;speed=2;" before the trailing semicolon is cut.
                attributeTxt += (String) itr.current() + "=" + attributes.get((String) itr.current()) + ";";
            }

            // A CSV with no pairs leaves the text empty, and nothing is cut.
            if (attributeTxt.length() > 0)
                attributeTxt = attributeTxt.substring(0, attributeTxt.length() - 1);
            data.put("attributes", attributeTxt);
        } else {
            // A name without the extension gets an empty attribute string.
            data.put("attributes", "");
        }

        data.put("position", "(" + position + ")");
        data.put("type", "gameObject");

        createGameObject(polygonMap, data);
    }

    /**
     * Returns the entity for createGameObject to list. It returns null when nothing is built, or
     * when the branch has already registered the entity itself. Substring order matters:
     * "CafeCustomerQueue" is tested before "CafeCustomer", and "DamagingObject" before "Enemy", so
     * longer names reach their own branch.
     */
    public GameEntity getGameObject(PolygonMap polygonMap, SpawnerConfig info) {
        GameEntity entity = null;

        if (info.name.toUpperCase().contains("EmptyObject".toUpperCase())) {
            entity = new EmptyObject(info);
        } else if (info.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {
        } else if (info.name.toUpperCase().contains("checkPoint".toUpperCase())) {
            entity = new Checkpoint(info);
        } else if (info.name.toUpperCase().contains("smallHealthBar".toUpperCase())) {
            entity = new SmallHealthBar(info);
        } else if (info.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            entity = new CustomVFX(info);
        } else if (info.name.toUpperCase().contains("DamagingObject".toUpperCase())) {
            entity = new EnemyDamagingObject(info);
        } else if (info.name.toUpperCase().contains("CafeCustomerQueue".toUpperCase())) {
            entity = new CafeCustomerQueue(info);
        } else if (info.name.toUpperCase().contains("CafeCustomer".toUpperCase())) {
            // With the customer spawner off, the map's own customer factory builds the entity, and
            // the caller then lists it.
            if (!GamePlayInfo.customerSpawner.enabled)
                return PolygonMap.getInstance().createCustomer(info.dataMap);
            // With the spawner on, no entity is built. Any cookable foods are saved for the chef,
            // the spawn count goes up by one and a per-customer delay is queued.
            ArrayList savedFoods = CafeCustomer.getCookableFoods(info.attributes);

            if (savedFoods != null) {
                CafeChef.addSavedFoods(savedFoods);
            }
            GamePlayInfo.customerSpawner.defaultSpawnCount++;
            // A missing waitingTime means 20; a non-numeric value throws NumberFormatException.
            float waitingTime = Float.parseFloat(info.attributes.getOrDefault("waitingTime", "20"));//custom waiting time per customer, default value is 20
            GamePlayInfo.customerSpawner.addDelay(waitingTime);
        } else if (info.name.toUpperCase().contains("CafeFoodContainer".toUpperCase())) {
            /** get object info from csv to see type of container **/
            String name = info.attributes.get("foodToProduce");
            // The food name comes from the foodToProduce attribute. Non-release builds also show a
            // message when it is unknown, but every build returns null then.
            CafeFoodInfo foodInfo = CafeJsonInfo.foodInfoByName.get(name);
            if (!Game.isReleaseBuild) {
                if (foodInfo == null) {
                    PlatformService.showMessage("ERROR", "food not found in food.json: " + name);
                }
            }
            if (foodInfo == null)
                return null;
            // Only an exact "drink" description gives a drink container; anything else goes to the
            // map's food-container factory.
            boolean isLiquid = foodInfo.description.equals("drink");
            if (isLiquid) {
                //Drink Container
                entity = new CafeDrinkContainer(info);
            } else {
                //Food container
                entity = PolygonMap.getInstance().createFoodContainer(info.dataMap);
            }
        }
        else if (info.name.toUpperCase().contains("CafeDrinkContainer".toUpperCase())) {
            String name = info.attributes.get("foodToProduce");
            // The name "soup" under a drink-container object yields a food container instead.
            if(name!=null && name.equals("soup"))
            {
                entity = new CafeFoodContainer(info);
            }
            else
                entity = new CafeDrinkContainer(info);
        } else if (info.name.toUpperCase().contains("CafeTable".toUpperCase())) {
        } else if (info.name.toUpperCase().contains("ChefTable".toUpperCase())) {
            entity = new ChefTable(info);
        } else if (info.name.toUpperCase().contains("CafeChef".toUpperCase())) {
            entity = new CafeChef(info);
        } else if (info.name.toUpperCase().contains("Enemy".toUpperCase())) {
            entity = createEnemyObject(polygonMap, info);
        } else if (info.name.toUpperCase().contains("player".toUpperCase()) && !info.name.toUpperCase().contains("spawnPoint".toUpperCase())) {
            Debug.logInfo("player found");
            // Player objects on maps whose first path contains "playerGuns" are skipped entirely.
            if (polygonMap.mapPaths != null && polygonMap.mapPaths[0].contains("playerGuns"))    // no player on playerGuns maps
            {
                return null;
            }
            // The player is created, reset and reloaded from the map info before it gets
            // controller id 1 and is added to the view.
            entity = new Player(info);
            entity.create();
            ((Player) entity).reset();
            ((Player) entity).reloadFromMapInfo(info, true);
            ((Player) entity).initDrawOrder();
            ((Player) entity).setControllerId(1);
            GamePlayInfo.addPlayerToView((Player) entity);

            // The player is listed here, so the branch returns null and the caller does not list
            // it twice.
            addtoEntityAndCollisionList(polygonMap, entity, info.name);

            // Registration uses the id set just above, so it happens after setControllerId.
            ControllerManager.registerPlayer((Player) entity, ((Player) entity).controllerId);
            ((Player) entity).animation.update();
            ((Player) entity).animation.update();
            ((Player) entity).animation.update();
            ((Player) entity).animation.update();
            // already registered above, so nothing is returned for further listing
            return null;
        } else if (info.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {
            // The map must be non-null here, since its collision list is used directly. Returns
            // null because listing is already done.
            entity = new WaveManager(info);
            entity.create();
            addElementEntityList(polygonMap, entity, info.name);
            polygonMap.gameObjectList.add((GameObject) entity);
            return null;
        } else if (info.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            entity = new AdditiveObjectManager(info);
        } else if (info.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
            // In low-end mode the entity stays null, so nothing is created or listed.
            if (!Game.isLowEndMode)
                entity = new FormationAttack(info);
        } else if (info.name.toUpperCase().contains("GlobalObject".toUpperCase())) {
            entity = GlobalObject.getInstance(info);
        } else if (info.name.toUpperCase().contains("directionPointer".toUpperCase())) {
            entity = new DirectionPointer(info);
        } else if (info.name.toUpperCase().contains("slowMoDrawOrder".toUpperCase())) {
            entity = new SlowMoDrawOrder(info);
        } else if (info.name.toUpperCase().contains("CafeDustBin".toUpperCase())) {
            entity = new CafeDustBin(info);
        } else if (info.name.toUpperCase().contains("waveCounter".toUpperCase())) {
        } else if (info.name.toUpperCase().contains("wave".toUpperCase())) {
            // Waves are only stored by name in PolygonMap.waves; the entity stays null, so no list
            // gets them.
            Wave wave = new Wave(info);
            PolygonMap.waves.put(info.name, wave);
        } else if (info.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !info.name.toUpperCase().contains("player".toUpperCase())) {
            // Spawn points go to the entity list and PolygonMap.spawnPoints, and are returned as
            // null, so they are not listed again.
            WaveManagerSpawnPoint spawnPoint = new WaveManagerSpawnPoint(info);
            addElementEntityList(polygonMap, spawnPoint, info.name);
            PolygonMap.spawnPoints.put(info.name, spawnPoint);
        } else if (info.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
            entity = new SimpleObject(info);
        } else if (info.name.toUpperCase().contains("TutorialMessage".toUpperCase())) {
            entity = new TutorialMessage(info);
        } else if (info.name.toUpperCase().contains("CameraObject".toUpperCase())) {
            entity = new CameraObject(info);
        } else if (info.name.toUpperCase().contains("HelpText".toUpperCase())) {
            entity = new HelpText(info);
        } else if (info.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
            entity = new RewardBasket(113, info);
        } else if (info.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
            entity = new ExplosiveObject(421, info);
        }

        else if (info.name.toUpperCase().contains("DecorationTruck".toUpperCase())) {
            entity = new DecorationTruck(info);
        }

        else if (info.name.toUpperCase().contains("Switch".toUpperCase())) {
            // createSwitch has already listed the switch; the private createGameObject skips
            // Switch_v2 results for that reason.
            entity = createSwitch(polygonMap, info);
        }

        else if (info.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
            entity = new CameraAutoScroll(info);
        }
        else if (info.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
            entity = new BubbleGenerator(info);
        }
        else if (info.name.toUpperCase().contains("parachute".toUpperCase())) {
            entity =  new Parachute(info);
            // Parachutes are listed here and not in the name-guarded way; the map must be non-null
            // for the direct list access.
            addElementEntityList(polygonMap, entity, info.name);
            polygonMap.gameObjectList.add(entity);
            return null;
        }
        else if (info.name.toUpperCase().contains("ObjectSpawner".toUpperCase())) {
            // Object spawners join the entity and collision lists directly, with no name entry in
            // PolygonMap.entityMap.
            entity = new ObjectSpawner(info);
            polygonMap.entities.append(entity);
            polygonMap.gameObjectList.add(entity);
            return null;
        }
        else {
            return null;
        }
        return entity;

    }

    private void createGameObject(PolygonMap map, SpawnerConfig info) {
        GameEntity entity = getGameObject(map, info);

        // createSwitch has already listed a switch, so it is not listed a second time.
        if (entity == null || entity instanceof Switch_v2) {
            return;
        }
        // Entities that belong to a wave only get name lookups in entityMap and gameObjects. They
        // are not appended to the map's entity or collision lists here.
        if (entity.entityMapInfo.attributes.containsKey("parentWave")) {
            PolygonMap.entityMap.put(entity.entityMapInfo.name, entity);
            PolygonMap.gameObjects.put(entity.entityMapInfo.name, entity.gameObject);
        } else
            addToList(map, entity, info.name, info.attributes);
    }

    @Override
    public void onEntityCreatedEvent(PolygonMap map, GameEntity entity) {
        boolean isStaticLight = entity instanceof StaticLight;
        if (entity instanceof DecorationPolygon) {
            DecorationPolygon deco = (DecorationPolygon) entity;
            String subType = deco.entityMapInfo.attributes.get("subType");
            // Only a subType of "moving", in any case, converts the decoration.
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                loadMovingDecoPoly(map, deco);
            }
        }
    }

    /**
     * Builds a DecorationPolygonMoving copy of a decoration from its attributes and puts it in
     * place of the original. The "rotationType" attribute drives setMovementType, and the
     * "pathType" attribute drives setPathMode. angularVelocity has no default, so it must be
     * present, or parsing fails.
     */
    private void loadMovingDecoPoly(PolygonMap poly, DecorationPolygon deco) {
        String startAngle = deco.entityMapInfo.attributes.getOrDefault("startAngle", "0");
        String endAngle = deco.entityMapInfo.attributes.getOrDefault("destinationAngle", "360");
        String angularSpeed = deco.entityMapInfo.attributes.get("angularVelocity");
        String pathType = deco.entityMapInfo.attributes.get("rotationType");
        String speed = deco.entityMapInfo.attributes.getOrDefault("speed", "0");
        String rotationType = deco.entityMapInfo.attributes.getOrDefault("pathType", "loop");
        String perDegreeWait = deco.entityMapInfo.attributes.getOrDefault("stopTimer", "0");
        String perDegrees = deco.entityMapInfo.attributes.getOrDefault("stopDivisions", "1");

        DecorationPolygonMoving deco_ = new DecorationPolygonMoving(deco.entityMapInfo);
        deco_.name = deco.name;
        // The copy shares the original's position object. initialPosition gets its own x and y
        // values.
        deco_.position = deco.position;

        deco_.initialPosition.x = deco_.position.x;
        deco_.initialPosition.y = deco_.position.y;
        deco_.setLastPosition(deco_.position.x, deco_.position.y);
        deco_.region = deco.region;
        deco_.vertices = deco.vertices;
        deco_.triangles = deco.triangles;
        deco_.rotation = deco.rotation;
        // Lock flags are set only by the exact lower-case text "true". dontRotateWithParent takes
        // effect when present, whatever its value.
        deco_.lockX = deco.entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        if (deco.entityMapInfo.attributes.containsKey("dontRotateWithParent") )deco_.lockRotationFromParent=true;
        deco_.lockY = deco.entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        deco_.lockParentX = deco.entityMapInfo.attributes.getOrDefault("staticX", "false").equals("true");
        deco_.lockParentY = deco.entityMapInfo.attributes.getOrDefault("staticY", "false").equals("true");
        deco_.left = deco.left;
        deco_.right = deco.right;
        deco_.bottom = deco.bottom;
        deco_.top = deco.top;


        // The original leaves the entity list and the copy is appended at the end. The name lookup
        // then points at the copy.
        poly.entities.removeElement(deco);
        poly.entities.append(deco_);
        PolygonMap.entityMap.put(deco_.name, deco_);
        deco_.setParentName(deco.entityMapInfo.attributes);
        deco_.setSweepParameters(Float.parseFloat(startAngle), Float.parseFloat(endAngle), Float.parseFloat(angularSpeed));
        // stopTimer is parsed as an integer, so a value such as "1.5" throws
        // NumberFormatException.
        deco_.setSweepDelay(Integer.parseInt(perDegreeWait));

        // The period is the absolute angle span divided by stopDivisions. For example, angles 0
        // and 360 with 4 divisions give 90. Zero divisions give Infinity, or NaN when the span is
        // also zero, since this is float division.
        int divisions = Integer.parseInt(perDegrees);
        float totalAngle = (float) Math.abs(deco_.sweepEndAngle - deco_.sweepStartAngle);
        deco_.sweepPeriod = totalAngle / (float) divisions;


        deco_.setMovementSpeed(Float.parseFloat(speed));
        // A pathType of "loop", or any unknown value, calls neither setter, so the path mode is
        // left as it was.
        if (rotationType.equalsIgnoreCase("pingPong")) {
            deco_.setPathMode(1);
        } else if (rotationType.equalsIgnoreCase("once")) {
            deco_.setPathMode(2);
        }

        // rotationType once, pingPong, loop and path map to movement types 2, 1, 3 and 4. An
        // unknown value sets no type.
        if (pathType != null) {
            if (pathType.equalsIgnoreCase("once")) {
                deco_.setMovementType(2);
            } else if (pathType.equalsIgnoreCase("pingPong")) {
                deco_.setMovementType(1);
            } else if (pathType.equalsIgnoreCase("loop")) {
                deco_.setMovementType(3);
            } else if (pathType.equalsIgnoreCase("path")) {
                deco_.setMovementType(4);
            }
        } else {
            // With no rotationType the sweep parameters are zeroed. sweepPeriod, already computed
            // above, is not recomputed.
            deco_.setSweepParameters(0, 0, 0);
        }

        PolygonMap.entityMap.put(deco_.name, deco_);
        // create runs last, after every parameter has been set.
        deco_.create();
    }

}
