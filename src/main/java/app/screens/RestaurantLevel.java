/*
 * Builds and runs one restaurant level. loadLevel reads the level's settings from
 * LevelRangeManager and LevelObjectives, reuses or reloads bitmaps and food catalog data, creates
 * and registers the level's entities, and positions some of them from bones of
 * GameFlow.skeletonActor. Each frame, updateEntities updates every registered entity, drops
 * finished ones and rebuilds the scene and GUI draw lists; drawEntities and drawGuiEntities then
 * paint those lists. Most scale and offset getters read LevelObjectives level attributes on
 * special-wave levels and otherwise fall back to levelDefaults, so they need loadLevel to have run
 * first. unload disposes the bitmaps and drops the lists.
 */
package app.screens;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import app.ability.Player;
import app.bundles.AssetBundleManager;
import app.camera.CameraController;
import app.collections.GameRecorder;
import app.debug.Analytics;
import app.debug.DebugConfig;
import app.debug.DebugLog;
import app.entities.PathEntity;
import app.entities.Platform;
import app.entities.SpriteEntity;
import app.flow.GameFlow;
import app.flow.LevelRangeAsset;
import app.flow.LevelRangeManager;
import app.flow.LevelSettings;
import app.level.Spawn;
import app.utils.GameUtils;
import app.utils.ObjectIterator;
import app.utils.ObjectList;
import app.utils.ObjectMap;
import tutorial.CookingStation;
import tutorial.CustomerQueue;
import tutorial.Dustbin;
import tutorial.DrinkBooster;
import tutorial.FoodCatalog;
import tutorial.FoodDefinition;
import tutorial.FoodItem;
import tutorial.FoodProducer;
import tutorial.FoodSlots;
import tutorial.LevelObjectives;
import tutorial.SeatSlot;
import tutorial.SpecialWave;
import tutorial.TutorialHand;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class RestaurantLevel {
    /**
     * Number of consecutive levels that share one pair of cook foods in getTableNamePair.
     * loadLevel parses it from the first "interval" entry of the food container info, and unload
     * resets it to 1.
     */
    public int interval = 1;

    /**
     * entities holds every registered entity and is the list updateEntities walks each frame. When
     * an entity is removed there, its game object is also taken out of gameObjects.
     */
    public ObjectList entities, gameObjects;
    /**
     * Rebuilt from scratch by every updateEntities call: survivors are split by drawOnGuiLayer in
     * addEntity, and only sceneEntities is then sorted by drawOrder.
     */
    public ObjectList sceneEntities, guiEntities;

    /**
     * Reused buffer that getClickableObjects clears and refills on each call, so a caller's
     * earlier result is overwritten by the next call.
     */
    public ObjectList clickableObjects;

    /**
     * Maps a food name plus the suffix "Container" to its container animation name, as read by
     * loadContainerAnims.
     */
    public ObjectMap containerAnims;
    /**
     * Kept across levels: loadLevel replaces a bitmap only when its path differs from the matching
     * file in the current background folder.
     */
    public Bitmap bgBitmap, bottomTableBitmap, sideTableBitmap;
    public SpriteEntity sideTableObject;
    public int levelNumber;

    public String[] tableTheme;
    public String levelBGFolder;
    public String foodFolder;
    public boolean flagEnabled;
    /**
     * Entry 0 goes to GameAssets.setTableFormation during loading, and entry 1 is returned by
     * getSecondTableFormation.
     */
    public String[] tableFormation;
    /**
     * May be null. The hide, show and food-change time getters then return 8 on levels that are
     * not special-wave levels.
     */
    public LevelSettings specialCustomerSet;
    public LevelRangeAsset levelDefaults;
    public ObjectList customers;
    public String chefAnim;
    /**
     * Wave animation path on special-wave levels, null otherwise. While it is set, most scale and
     * offset getters read the level attributes instead of levelDefaults.
     */
    public String specialTheme;
    public String chairTheme;

    /**
     * containerFoods lists the foods that get a container entity in loadLevel. chefFoods lists the
     * cooked foods, and loadLevel duplicates its entry when there is only one.
     */
    public ObjectList containerFoods, chefFoods;

    public ObjectList customerSpawns;

    public float camRectScale;

    /**
     * Looks the name up in FoodCatalog.foods and dereferences the result directly, so the food
     * must be in the catalog. When this is true, loadLevel creates a second linked FoodItem for
     * the food.
     */
    public static boolean isPairedFood(String foodToCheck) {
        return FoodCatalog.foods.get(foodToCheck).forceSideTable;
    }

    /**
     * Created in loadLevel only when specialTheme is set, and cleared there on other levels.
     * getWaitressScale uses it to decide where to read from.
     */
    public SpecialWave specialEntity;

    /**
     * On a wave level with attributes, returns bossScaleMultiplier or customerScaleMultiplier as
     * the caller asks. The levelDefaults fallback has only one customer multiplier, which serves
     * both cases.
     */
    public float getScaleMultiplier(boolean ofBossCustomer) {
        if (specialTheme != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                if (ofBossCustomer)
                    return (float) atts.get("bossScaleMultiplier");
                else
                    return (float) atts.get("customerScaleMultiplier");

            }
        }
        return levelDefaults.customerScaleMultiplier;
    }

    /**
     * Reads the range for the current level from LevelManager, not the levelNumber field, and
     * clamps the result at zero: a waiting time of -2 gives 0, and 3.5 gives 3.5.
     */
    public float getSpawnDelay() {
        LevelRangeAsset atts = LevelRangeManager.findMiscRange(LevelManager.getCurrentLevel().getNumber());
        float d = atts.customerWaitingTime;
        if (d > 0)
            return d;
        return 0;
    }

    public String getFoodFolder() {
        return foodFolder;
    }

    public String getSecondTableFormation() {
        return tableFormation[1];
    }

    /**
     * Decides by isSpecialWaveLevel rather than specialTheme. Wave levels read "hideFoodHideTime"
     * from the level attributes; other levels use the special customer set, or 8 when there is
     * none.
     */
    public float getHideTime() {
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getNumber())) {
            return (float) LevelObjectives.getLevelAttributes().get("hideFoodHideTime");
        }
        if (specialCustomerSet == null)
            return 8;
        return specialCustomerSet.getHideFoodHideTime();
    }

    /**
     * Same three-way choice as getHideTime, using the "hideFoodShowTime" attribute and the set's
     * show time.
     */
    public float getShowTime() {
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getNumber())) {
            return (float) LevelObjectives.getLevelAttributes().get("hideFoodShowTime");
        }
        if (specialCustomerSet == null)
            return 8;
        return specialCustomerSet.getHideFoodShowTime();
    }

    /**
     * A per-level "spawnLimitedCustomers" string overrides the range value (for example "4" gives
     * 4). Without it the range's value is used, and -1 is returned when no range is found either.
     */
    public int getSpawnLimit() {
        ObjectMap<String, String> spawnPatterValues = LevelRangeManager.customerAttributeValuesByLevel.get(levelNumber);
        if (spawnPatterValues != null) {
            String atts = spawnPatterValues.get("spawnLimitedCustomers");
            if (atts != null)
                return Integer.parseInt(atts);
        }
        LevelRangeAsset atts = LevelRangeManager.findMiscRange(levelNumber);
        if (atts != null) {
            return atts.spawnLimitedCustomers;
        }
        return -1;
    }

    /**
     * Counts the spawn entries stored for the current level. The list must exist, because its size
     * is read without a null check.
     */
    public int getPatternCount() {
        int i = LevelManager.getCurrentLevel().getNumber();
        ObjectList spawns = LevelRangeManager.customerAttributesByLevel.get(i);
        return spawns.size();
    }

    /**
     * For example, foodFolder "foods/set1" and a producer name "cola" give
     * "foods/set1/quickShop/cola". The result is null when the id has no name.
     */
    public String getQuickShopPath(Integer fromFoodId) {
        String string = FoodProducer.nameForId(fromFoodId);
        if (string == null)
            return null;
        return foodFolder + "/quickShop/" + string;
    }

    /**
     * Same choice as getHideTime, using "randomFoodChangeTime" and the set's random food change
     * time.
     */
    public float getFoodChangeTime() {
        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getNumber())) {
            return (float) LevelObjectives.getLevelAttributes().get("randomFoodChangeTime");
        }
        if (specialCustomerSet == null)
            return 8;
        return specialCustomerSet.getRandomFoodChangeTime();
    }

    /**
     * Turns the "spawnPattern" string into groups of 1s: "2|3" becomes [[1,1],[1,1,1]]. Without a
     * pattern, the whole spawn entry count becomes one group, so 4 entries give [[1,1,1,1]].
     * Unlike hasSpawnPattern, this reads the per-level map without a null check, so that map must
     * exist.
     */
    public ObjectList buildSpawnPattern() {
        int currentLevel = LevelManager.getCurrentLevel().getNumber();
        ObjectMap<String, String> t = LevelRangeManager.customerAttributeValuesByLevel.get(currentLevel);
        String st = t.get("spawnPattern");
        if (st == null)
            st = getPatternCount() + "";
        // The pipe is escaped because split takes a regular expression, where an unescaped | is
        // alternation and would split between every character.
        String[] seq = st.split("\\|");

        ObjectList res = new ObjectList();
        for (int i = 0; i < seq.length; i++) {
            ObjectList yeild = new ObjectList();
            int t2 = Integer.parseInt(seq[i]);
            for (int j = 1; j <= t2; j++)
                yeild.add(1);
            res.add(yeild);
        }
        return res;
    }

    /**
     * Returns false both when the level has no attribute values at all and when those values lack
     * "spawnPattern".
     */
    public boolean hasSpawnPattern() {
        int currentLevel = LevelManager.getCurrentLevel().getNumber();
        ObjectMap<String, String> t = LevelRangeManager.customerAttributeValuesByLevel.get(currentLevel);
        if (t == null)
            return false;
        String st = t.get("spawnPattern");
        return st != null;
    }

    /**
     * On a wave level with attributes, reads "tableScale"; otherwise returns the range default.
     */
    public float getTableScale() {
        if (specialTheme != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                return (float) atts.get("tableScale");
            }
        }
        return levelDefaults.tableScale;
    }

    public String getChairTheme() {
        return chairTheme;
    }

    /**
     * Scans containerFoods in order and returns the first name that is also in
     * FoodCatalog.sideTableFoods. Returns null when none matches.
     */
    public String findFirstValidFood() {
        for (int i = 0; i < containerFoods.size(); i++) {
            String t = (String) containerFoods.get(i);
            if (FoodCatalog.sideTableFoods.contains(t))
                return t;
        }
        return null;
    }

    /**
     * Checks specialEntity rather than specialTheme. Inside loadLevel, specialEntity is created
     * only after most entities, so a call made before that point returns the range default even on
     * a wave level.
     */
    public float getWaitressScale() {
        if (specialEntity != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                return (float) atts.get("waitressScale");
            }
        }

        return levelDefaults.waitressScale;
    }

    /**
     * Each load gets fresh draw, entity and click lists plus an empty container map. Food lists
     * and settings are not touched here.
     */
    public final void initLists() {
        entities = new ObjectList();
        gameObjects = new ObjectList();
        sceneEntities = new ObjectList();
        guiEntities = new ObjectList();
        clickableObjects = new ObjectList();
        containerAnims = new ObjectMap();
    }

    public boolean isFlagEnabled() {
        return flagEnabled;
    }

    /**
     * The order of steps matters. Every setting field is filled before any entity is created,
     * because the factory methods and getters read them. Bone positions are applied only after all
     * entities are registered. createdAllObjects runs on every entity before any entity gets
     * createdAllObjects2. Returns false on every path.
     */
    public boolean loadLevel() {

        initLists();
        levelNumber = LevelManager.getCurrentLevel().getNumber();
        // levelDefaults is the fallback that the scale and offset getters use outside wave levels.
        levelDefaults = LevelRangeManager.findMiscRange(levelNumber);
        camRectScale = levelDefaults.cameraRectScale;
        GameRecorder.setCameraScale(camRectScale);
        tableTheme = LevelRangeManager.getTableThemePaths(levelNumber);
        levelBGFolder = LevelRangeManager.getBgPaths(levelNumber)[0];
        String[] res = LevelRangeManager.getFoodSetInfo(levelNumber);
        foodFolder = res[0];
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
        // null, gives false.
        flagEnabled = Boolean.parseBoolean(res[1]);
        tableFormation = LevelRangeManager.getFormationPaths(levelNumber);
        specialCustomerSet = LevelRangeManager.getSpecialCustomer(levelNumber);
        // A fresh list goes to getCustomerNamesForLevel together with the level number, and later
        // to GameAssets.loadCustomers alongside the returned names.
        customerSpawns = new ObjectList();
        customers = LevelRangeManager.getCustomerNamesForLevel(levelNumber, customerSpawns);
        // chefAnim ends up holding a music track path: the bonus-level track when one exists and
        // the player is on a bonus level, else the level's first music path. playChefAnim plays
        // it.
        if (LevelObjectives.hasBonusLevelMusic() && LevelObjectives.isOnBonusLevel()) {
            chefAnim = LevelObjectives.getBonusLevelMusicPath();
        } else {
            chefAnim = LevelRangeManager.getMusicPaths(levelNumber)[0];
        }

        // Levels without a special wave release the HUD textures and clear both wave fields, so
        // the getters fall back to levelDefaults.
        if (LevelObjectives.isSpecialWaveLevel(levelNumber)) {
            specialTheme = LevelObjectives.getWaveAnimPath(levelNumber);
        } else {
            GameAssets.releaseHudTextures();
            specialTheme = null;
            specialEntity = null;
        }

        GameFlow.applyRanges(specialCustomerSet);

        // initialize camera
        CameraController.cameraRect = new GameRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        CameraController.cameraRect.scale(camRectScale, camRectScale);
        // The zoom is the screen width divided by the base width of the scaled camera rectangle.
        float finalScale = (GameManager.screenWidth / CameraController.cameraRect.getBaseWidth());

        // set zoom
        GameManager.screen.setZoom(finalScale);

        GameAssets.setTable(tableTheme[0] + "/table_skeleton");
        GameAssets.setChair(tableTheme[0] + "/chair_skeleton");

        chairTheme = tableTheme[1];

        // A bitmap whose path already matches is kept as is. Otherwise the old bitmap is disposed
        // before it is replaced, so its resources are not held twice.
        if (bgBitmap == null || !bgBitmap.path.equals(levelBGFolder + "/bg.png")) {
            if (bgBitmap != null)
                bgBitmap.dispose();
            bgBitmap = new Bitmap(levelBGFolder + "/bg.png");
        }
        if (bottomTableBitmap == null || !bottomTableBitmap.path.equals(levelBGFolder + "/bottomTable.png")) {
            if (bottomTableBitmap != null)
                bottomTableBitmap.dispose();
            bottomTableBitmap = new Bitmap(levelBGFolder + "/bottomTable.png");
        }
        if (sideTableBitmap == null || !sideTableBitmap.path.equals(levelBGFolder + "/sideTable.png")) {
            if (sideTableBitmap != null)
                sideTableBitmap.dispose();
            sideTableBitmap = new Bitmap(levelBGFolder + "/sideTable.png");
        }

        if (specialTheme != null) {
            GameAssets.setWaveEvent(specialTheme);
        }

        // The catalog, the food skeletons and both validations run again only when the food folder
        // differs from the one last loaded. A level using the same folder reuses them.
        if (FoodCatalog.loadedPath == null || !FoodCatalog.loadedPath.equals(foodFolder + "/food.json")) {
            FoodCatalog.reset();
            FoodCatalog.loadFoods(foodFolder + "/food.json");
            GameAssets.setContainers(foodFolder + "/containers_skeleton");
            GameAssets.setFoodOrder(foodFolder + "/food");
            GameAssets.setOrderBubble(foodFolder + "/food");

            DrinkBooster.initBoosters();
            validateAnimations();
            validateQuickShopFiles();
        }
        // initLists empties the map on every load, so it is read again even for the same folder.
        containerAnims = loadContainerAnims(foodFolder + "/containerAnims.json");

        ObjectMap<String, ObjectList> res2 = LevelRangeManager.getFoodContainerInfo(levelNumber, FoodCatalog.foodSets);
        containerFoods = res2.get("containerFoods");
        chefFoods = res2.get("chefFoods");
        // The interval arrives as a string in the first element of the "interval" list.
        interval = Integer.parseInt((String) res2.get("interval").get(0));

        // A single chef food is duplicated, so getTableNamePair yields that food twice, and the
        // cook count drops from 2 to 1.
        if (chefFoods != null && chefFoods.size() == 1) {
            chefFoods.add(chefFoods.get(0));
            GameFlow.initialLevel = 1;
            CookingStation.cookCount = 1;
        } else {
            GameFlow.initialLevel = 2;
            CookingStation.cookCount = 2;
        }

        //bitmaps ///////////
        GameAssets.setTableFormation(tableFormation[0]);

        //////// Entity creation starts/////////
        GameEntity bg = createBackground(bgBitmap);
        // Registration order is the order in which updateEntities updates entities. Draw order
        // comes from the drawOrder sort instead.
        registerEntity(bg);
        registerEntity(createPathFindingBackground(bgBitmap));
        GameEntity bottomTable = createBottomTable(bottomTableBitmap);
        registerEntity(bottomTable);
        sideTableObject = createSideTable(sideTableBitmap);
        registerEntity(sideTableObject);
        registerEntity(createDustbinStand());
        CookingStation cookingStation = createChefTable2();
        registerEntity(cookingStation);
        FoodSlots k = createChefTable();
        registerEntity(k);
        // The cooking station is linked to the food slots only after both exist.
        cookingStation.setKitchen(k);

        Player player = createPlayer();
        registerEntity(player);
        // The player is also handed to GameFlow in addition to the entity list.
        GameFlow.registerLevelItem(player);

        if (specialTheme != null) {
            specialEntity = createSpecialEntity(specialTheme);
            registerEntity(specialEntity);
        }
        // Names are trimmed before lookup. For a paired food, the second container becomes the
        // first one's parentItem and then links itself. The casts require paired foods not to be
        // drinks, since createFood returns a FoodProducer for drinks.
        for (int i = 0; i < containerFoods.size(); i++) {
            String t = ((String) containerFoods.get(i)).trim();
            GameEntity entity = createFood(t);
            registerEntity(entity);

            if (isPairedFood(t)) {
                FoodItem one = (FoodItem) entity;
                FoodItem two = (FoodItem) createFood(t);
                registerEntity(two);
                one.parentItem = two;
                two.linkToParent();
            }

        }

        // The tutorial hand is created through its own static call and is not added to the entity
        // list here.
        TutorialHand.create();
        CustomerQueue queue = createCustomerQueue();
        registerEntity(queue);

        //////// Entity Creation ends/////////
        GameAssets.releaseBossCustomers();
        GameAssets.loadCustomers(customers, customerSpawns, LevelRangeManager.customerScales);

        GameRect cam = CameraController.cameraRect;
        GameFlow.setCameraBounds(cam.getX(), cam.getY(), cam.getWidth(), cam.getHeight(), cam.getScale());

        // These bones must exist in the current skeleton. Their positions and x scales override
        // the placement the factory methods gave these entities.
        Bone bottomTableBone = GameFlow.skeletonActor.skeleton.findBone("bottomTable");
        Bone sideTableBone = GameFlow.skeletonActor.skeleton.findBone("sideTable");
        Bone bgBone = GameFlow.skeletonActor.skeleton.findBone("bg");
        Bone playerBone = GameFlow.skeletonActor.skeleton.findBone("player");

        // Moves GameFlow's active level object to the player bone's position.
        GameFlow.getActiveLevel().teleportTo(playerBone.getX(), playerBone.getY());
        bottomTable.position.set(bottomTableBone.getX(), bottomTableBone.getY());
        bottomTable.setScale(bottomTableBone.getScaleX());
        bg.position.set(bgBone.getX(), bgBone.getY());
        bg.setScale(bgBone.getScaleX());
        // SeatSlot.initSlots must run first, because positionSideTable reads the right-hand slots'
        // customers and lock state.
        SeatSlot.initSlots();
        positionSideTable(sideTableBone, sideTableObject);
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            entity.createdAllObjects();
        }
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            entity.createdAllObjects2();
        }
        return false;
    }

    /**
     * The first pass paints every scene entity not marked for removal, in sorted order, at zero
     * offset. The second pass adds debug overlays only when debug logging is on and analytics are
     * not disabled. Because it runs after the first pass, overlays sit above all entities.
     */
    public void drawEntities(PolygonSpriteBatch polygonSpriteBatch) {
        if (DebugLog.enabled) {
            DebugConfig.logValue("total entities", "" + entities.size());
            DebugConfig.logText("map ", LevelManager.getCurrentLevel().getMapName());
        }

        for (int i = 0; i < sceneEntities.size(); i++) {
            GameEntity k = (GameEntity) sceneEntities.get(i);
            if (k.shouldRemove())
                continue;

            Point drawPoint = Point.ZERO;

            k.paintEntity(polygonSpriteBatch, drawPoint);

            if (DebugLog.enabled) {
                float px = k.position.x;
                float py = k.position.y;
            }

            // Names are shifted left by half the entity's width (right minus left) so they sit
            // centred on its x position.
            if (DebugLog.showNames && k.name != null && k.position != null)
                Bitmap.drawTextOffset(polygonSpriteBatch, k.name, k.position.x - (k.right - k.left) / 2, k.position.y, drawPoint);

        }

        for (int i = 0; i < sceneEntities.size(); i++) {
            GameEntity k = (GameEntity) sceneEntities.get(i);
            if (k.shouldRemove())
                continue;

            if (!DebugLog.enabled)
                continue;

            if (Analytics.disabled)
                continue;

            k.entityPaintDebug(polygonSpriteBatch, Point.ZERO);

        }

    }

    /**
     * Draws a dark band with alpha 200, then one labelled line every 30 pixels starting 30 below
     * the band's top edge. The customers line needs at least one customer, since it reads the
     * first entry directly.
     */
    public void drawDebugInfo(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, GameManager.screenHeight * 0.2f ,  GameManager.screenWidth * 1.0f , GameManager.screenHeight * 0.25f, 0,0,0,200);
        float y = (GameManager.screenHeight * 0.2f) + 30;
        String key;
        float x = GameManager.screenWidth * 0.01f;
        key = "leveNumber: " + levelNumber;
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;

        key = "camRectScale: " + camRectScale;
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;

        key = "tableTheme: " + Arrays.toString(tableTheme);
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;

        key = "levelBGFolder: " + this.levelBGFolder;
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;

        key = "foodsList: " + Arrays.toString(containerFoods.toArray());
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;

        key = "tableFormation: " + Arrays.toString(tableFormation);
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;

        key = "formationAnim: " + GameUtils.formatAnimName(GameFlow.skeletonActor.formationAnim);
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;


        key = "customers: " + customers.get(0) + "-";
        key += customers.last();
        Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        y+=30;

        if(specialCustomerSet != null){
            key = "specialCustomerSet: " + specialCustomerSet.getSetName();
            Bitmap.drawDebugTextScaled(polygonSpriteBatch, key, x, y, 0.8f);
        }

    }

    public void drawGuiEntities(PolygonSpriteBatch polygonSpriteBatch) {

        // The dim layer overshoots the screenWidth by screenHeight area on every side and is drawn
        // before the GUI entities, so it lies beneath them.
        if (GameFlow.levelStarted) {
            int sx = -1000;
            int sy = -1000;
            int sx2 = (int) GameManager.screenWidth + 2000;
            int sy2 = (int) GameManager.screenHeight + 2000;
            Bitmap.drawPixelAt(polygonSpriteBatch, sx, sy, sx2, sy2, 0, 0, 0, 150);
        }

        // GUI entities are painted in list order without sorting. Their debug overlay is skipped
        // in editor builds with analytics disabled. State lines start 100 below the entity's
        // position and move down 25 pixels each.
        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity k = (GameEntity) guiEntities.get(i);
            if (k.shouldRemove())
                continue;

            Point drawPoint = Point.ZERO;

            k.paintEntity(polygonSpriteBatch, drawPoint);
            if (DebugLog.enabled && !(GameUtils.isEditorBuild() && Analytics.disabled)) {
                    k.entityPaintDebug(polygonSpriteBatch, drawPoint);
            }

            if (DebugLog.enabled && DebugLog.showStates) {
                float px = k.position.x;
                float py = k.position.y - 100;
                ObjectIterator<String> textIterator = k.entityProperiesDebug.iterator();
                while (textIterator.hasNext()) {
                    String t = textIterator.next();
                    Bitmap.drawDebugTextScaled(polygonSpriteBatch, t, px, py, 0.9f);
                    py -= 25;
                }
            }

            if (DebugLog.showNames && k.name != null && k.position != null)
                Bitmap.drawTextOffset(polygonSpriteBatch, k.name, k.position.x - (k.right - k.left) / 2, k.position.y, Point.ZERO);
        }
    }

    /**
     * If a track is playing, it asks for a switch on channel 1; otherwise it queues the track
     * there. Both calls pass -1.
     */
    public void playChefAnim() {
        if(MusicManager.isTrackPlaying())
            MusicManager.requestSwitchTrack(1,chefAnim,-1);
        else
            MusicManager.queueTrack(1,chefAnim,-1);
    }


    /**
     * Sorts the inclusive index range in place by ascending drawOrder, swapping in the backing
     * items, so lower values are painted first. The inner scans stop at the pivot's value, which
     * keeps them inside the range. The sort is not stable, so entities with equal drawOrder may
     * change places. For example, orders [5,1,3] become [1,5,3] with the pivot 1, and the right
     * half then sorts to [1,3,5].
     */
    public void quickSortByDrawOrder(int left, int right, ObjectList array) {
        GameEntity pivot = (GameEntity) array.get((right - left) / 2 + left);
        int leftValue = left;
        int rightValue = right;
        while (leftValue <= rightValue) {
            while (((GameEntity) array.get(leftValue)).drawOrder < pivot.drawOrder) {
                ++leftValue;
            }
            while (((GameEntity) array.get(rightValue)).drawOrder > pivot.drawOrder) {
                --rightValue;
            }
            if (leftValue <= rightValue) {
                Collections.swap(array.items, leftValue, rightValue);
                ++leftValue;
                --rightValue;
            }
        }
        if (left < rightValue) {
            quickSortByDrawOrder(left, rightValue, array);
        }
        if (leftValue < right) {
            quickSortByDrawOrder(leftValue, right, array);
        }
    }

    /**
     * Any exception while resolving or parsing gives an empty map. Otherwise each entry of the
     * "foodName:containerAnim" object is stored under its key plus "Container", so {"burger":"a"}
     * becomes "burgerContainer"→"a". This matches the suffix createFood puts in animToSet. The
     * parsed file must contain that object, since its iterator is used directly.
     */
    public final ObjectMap loadContainerAnims(String path) {
        ObjectMap reply = new ObjectMap<String, String>();
        JsonValue v = null;
        try {
            v = new JsonReader().parse(AssetBundleManager.resolveAssetFile(path));
        }catch (Exception e){
            // a missing or unreadable file yields an empty map below
        }
        if(v==null)
            return new ObjectMap<String, String>();
        JsonValue childs = v.get("foodName:containerAnim");
        Iterator<JsonValue> iterator = childs.iterator();
        while (iterator.hasNext()) {
            JsonValue t = iterator.next();
            String key = t.name;
            String val = t.asString();

            reply.put(key + "Container", val);
        }
        return reply;
    }


    /**
     * Adds only to a draw list, not to entities. updateEntities clears the draw lists and refills
     * them from entities each frame, so an entity passed only here is drawn until that refill.
     */
    public void addEntity(GameEntity entity) {
        if (entity.drawOnGuiLayer) {
            guiEntities.add(entity);
        } else {
            sceneEntities.add(entity);
        }
        if (DebugLog.enabled) {
            DebugConfig.logEntity(entity);
        }
    }

    /**
     * The draw lists still hold the entity until the next updateEntities rebuilds them.
     */
    public void removeEntity(GameEntity entity) {
        entities.remove(entity);
    }

    /**
     * Bypasses the drawOnGuiLayer check, and the entry is dropped when updateEntities next clears
     * guiEntities.
     */
    public void addGuiEntity(GameEntity guiEntity) {
        guiEntities.add(guiEntity);
    }

    /**
     * Copies the side-table entity's position back to its bone, then recomputes the skeleton and
     * refreshes the navigator so path finding sees the table where it now is.
     */
    public void updateSideTable() {
        Bone b = GameFlow.skeletonActor.skeleton.findBone("sideTable");
        Point p = sideTableObject.position;
        b.setPosition(p.x, p.y);
        GameFlow.skeletonActor.updateTransforms();
        GameFlow.navigator.refresh();

    }

    public void registerEntity(GameEntity e) {
        entities.add(e);
    }

    /**
     * Returns true only when the level's "showWaitressMakingTutorial" value parses as true.
     */
    public boolean shouldShowWaitressTutorial() {
        int n = LevelManager.getCurrentLevel().getNumber();
        ObjectMap<String, String> values = LevelRangeManager.customerAttributeValuesByLevel.get(n);
        if (values == null)
            return false;
        String s = values.get("showWaitressMakingTutorial");
        if (s == null)
            return false;
        return Boolean.parseBoolean(s);
    }

    public void logGameObject(GameObject gameObject) {
        DebugLog.log("add to game objects list: " + gameObject);
    }


    /**
     * The empty check matters because the quick sort reads a pivot element before comparing
     * anything.
     */
    public final void sortByDrawOrder(ObjectList list) {
        if (list.size() > 0) quickSortByDrawOrder(0, list.size() - 1, list);

    }

    /**
     * The entity takes the bone's scale and position, and the bone is raised 30. The table stays
     * there if the upper-right seat has a customer. If only the lower-right seat has one, it rises
     * 120 more, plus 30 more when that seat is locked: 150 or 180 above the bone in total. With
     * neither, it is moved to -999,-999. The transforms are updated before each copy to the
     * entity, and the navigator is refreshed at the end.
     */
    public final void positionSideTable(Bone sideTableBone, SpriteEntity sideTableObject) {
        sideTableObject.position.set(sideTableBone.getX(), sideTableBone.getY());
        sideTableObject.setScale(sideTableBone.getScaleX());
        sideTableBone.setPosition(sideTableBone.getX(), sideTableBone.getY() + 30);
        GameFlow.skeletonActor.updateTransforms();

        sideTableObject.position.set(sideTableBone.getX(), sideTableBone.getY());
        GameEntity k = SeatSlot.rightUpSlot.customer;

        if (k != null || SeatSlot.rightDownSlot.customer != null) {
            if (k == null) {
                sideTableBone.setPosition(sideTableBone.getX(), sideTableBone.getY() + 120);
                GameFlow.skeletonActor.updateTransforms();
                sideTableObject.position.set(sideTableBone.getX(), sideTableBone.getY());

                if (SeatSlot.rightDownSlot.locked) {
                    sideTableBone.setPosition(sideTableBone.getX(), sideTableBone.getY() + 30);
                    GameFlow.skeletonActor.updateTransforms();
                    sideTableObject.position.set(sideTableBone.getX(), sideTableBone.getY());
                }

            }

        } else {
            // no customer can use the side table, move it off screen
            sideTableBone.setPosition(-999, -999);
            GameFlow.skeletonActor.updateTransforms();
            sideTableObject.position.set(sideTableBone.getX(), sideTableBone.getY());

        }
        GameFlow.navigator.refresh();
    }

    /**
     * Rebuilds the frame's draw lists. Entities not updated last frame are woken before updating.
     * Entities marked for removal after updating are destroyed, removed through the iterator, and
     * have their game object and its children removed. Survivors go through addEntity, the scene
     * list is sorted, and the camera is recorded.
     */
    public void updateEntities()  {
        sceneEntities.clear();
        guiEntities.clear();
        GameFlow.spawner.reset();
        entities.shrink();
        entities.compact();

        for (ObjectIterator<GameEntity> iterator = entities.iterator(); iterator.hasNext(); ) {
            GameEntity k = iterator.next();

            if (!k.wasUpdatedLastFrame()) {
                k.wakeUp();
            }

            k.updateEntity();
            if (DebugLog.enabled) {
                DebugConfig.entityCount++;
                DebugConfig.logEntityUpdate(k);
            }

            if (k.shouldRemove()) {
                k.destroy();
                iterator.remove();
                if (k.gameObject != null) {
                    k.gameObject.removeChildrenOnSelfRemove();
                    gameObjects.remove(k.gameObject);
                }
                continue;
            }
            addEntity(k);
        }
        sortByDrawOrder(sceneEntities);
        GameRecorder.recordCamera(CameraController.getCameraX(), CameraController.getCameraY(), camRectScale, CameraController.getCameraWidth(), CameraController.getCameraHeight());
    }

    /**
     * Centred at z -20 with scale 1.4. loadLevel later moves it to the "bg" bone and applies that
     * bone's x scale.
     */
    public final SpriteEntity createBackground(Bitmap bg) {
        GameObjectData data = new GameObjectData();
        data.name = "bg";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth / 2;
        data.position[1] = GameManager.screenHeight / 2;
        data.position[2] = -20;
        data.bitmaps = new Bitmap[]{bg};
        data.attributes = new ObjectMap();
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1.4f, 1.4f, 1};
        data.rotation = new float[3];

        return new SpriteEntity(data);
    }

    /**
     * Checks that every catalog food has a "<name>_idle" animation in the food order skeleton. All
     * missing names are reported at once, together with the skeleton's own missingAnims.
     */
    public final void validateAnimations() {
        System.out.println("validateList start");
        ObjectList missingAnims = new ObjectList();
        ObjectIterator<String> iterator = FoodCatalog.foods.keys();
        boolean error = false;

        while (iterator.hasNext()) {
            String foodName = iterator.next();
            FoodDefinition k = FoodCatalog.foods.get(foodName);

            if (GameAssets.foodOrderSkeleton.data.findAnimation(k.name + "_idle") == null) {
                System.out.println("animation not found: " + k.name + "_idle");
                missingAnims.add(k.name + "_idle");
                error = true;
            }
        }
        if (error) {
            GameUtils.reportMissing("anim not found", missingAnims.toString() + "\n" + GameAssets.foodOrderSkeleton.missingAnims);
        }
    }

    /**
     * Placed below the screen at z 16. loadLevel then moves and scales it from the "bottomTable"
     * bone.
     */
    public final SpriteEntity createBottomTable(Bitmap bottomTableBitmap2) {
        GameObjectData data = new GameObjectData();
        data.name = "bottomTable";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 0.5f;
        data.position[1] = GameManager.screenHeight * 1.1f;
        data.position[2] = 16;
        data.bitmaps = new Bitmap[]{bottomTableBitmap2};
        data.attributes = new ObjectMap();
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];

        SpriteEntity e = new SpriteEntity(data);
        return e;
    }

    /**
     * For each drink food, checks for item.png in its quickShop folder. Missing names are
     * collected one per line and reported in a single call.
     */
    public final void validateQuickShopFiles() {
        ObjectList quickShopItems = FoodCatalog.drinkFoods;
        String missing = "";
        for (int i = 0; i < quickShopItems.size(); i++) {
            String fileName = (String) quickShopItems.get(i);
            String path = foodFolder + "/quickShop/" + fileName;
            FileHandle f = AssetBundleManager.resolveAssetFile(path + "/item.png");
            if (!f.exists()) {
                missing += fileName + "\n";
            }
        }
        if (!missing.equals("")) {
            GameUtils.reportMissing("quickshop file not found", foodFolder + "\n" + missing);
        }
    }

    /**
     * Builds the cooking station. Its data is named "dustbin", the same name createDustbinStand
     * uses.
     */
    public final CookingStation createChefTable2() {
        GameObjectData data = new GameObjectData();
        data.name = "dustbin";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 1.1f;
        data.position[1] = GameManager.screenHeight * 0.8f;
        data.position[2] = 15;
        data.attributes = new ObjectMap();
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];

        return new CookingStation(data);
    }

    /**
     * Builds the FoodSlots that loadLevel attaches to the cooking station with setKitchen.
     */
    public final FoodSlots createChefTable() {
        GameObjectData data = new GameObjectData();
        data.name = "chefTable";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 1.1f;
        data.position[1] = GameManager.screenHeight * 0.8f;
        data.position[2] = 15;
        data.attributes = new ObjectMap();
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];

        return new FoodSlots(data);
    }

    /**
     * Builds the customer queue at z 0, the last entity loadLevel registers.
     */
    public final CustomerQueue createCustomerQueue() {
        GameObjectData data = new GameObjectData();
        data.name = "customerQueue";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 1.1f;
        data.position[1] = GameManager.screenHeight * 0.8f;
        data.position[2] = 0;
        data.attributes = new ObjectMap();
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];

        return new CustomerQueue(data);
    }

    /**
     * Uses the "dustbinStand2" animation and a collider scaled 3 in both directions.
     */
    public final Dustbin createDustbinStand() {
        GameObjectData data = new GameObjectData();
        data.name = "dustbin";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 1.1f;
        data.position[1] = GameManager.screenHeight * 0.8f;
        data.position[2] = 0;
        data.attributes = new ObjectMap();
        data.attributes.put("animToSet", "dustbinStand2");
        data.attributes.put("colliderScaleX", "3");
        data.attributes.put("colliderScaleY", "3");
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];

        return new Dustbin(data);
    }

    /**
     * The animToSet value is the food name plus "Container*-1", which matches the keys built by
     * loadContainerAnims. Foods whose consumeType is "drink" become FoodProducer, and all others
     * become FoodItem. The name must be in the catalog.
     */
    public final GameEntity createFood(String foodName) {

        String foodToProduce = foodName;
        GameObjectData data = new GameObjectData();
        data.name = "food";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 1.1f;
        data.position[1] = GameManager.screenHeight * 0.8f;
        data.position[2] = 27f;
        data.attributes = new ObjectMap();
        data.attributes.put("foodToProduce", foodToProduce);
        data.attributes.put("colliderScaleX", "2");
        data.attributes.put("colliderScaleY", "2");
        data.attributes.put("animToSet", foodToProduce + "Container*-1");
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];

        FoodDefinition s = FoodCatalog.foods.get(foodName);
        if (s.consumeType.equals("drink"))
            return new FoodProducer(data);

        return new FoodItem(data);
    }

    /**
     * Uses the same background bitmap with path finding enabled and bounds of -100 to 100.
     */
    public final Platform createPathFindingBackground(Bitmap bitmap) {

        GameObjectData data = new GameObjectData();
        data.name = "bg";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth / 2;
        data.position[1] = GameManager.screenHeight / 2;
        data.position[2] = 0;
        data.bitmaps = new Bitmap[]{bitmap};
        data.attributes = new ObjectMap();
        data.attributes.put("enablePathFinding", "true");
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];
        data.bounds = new float[]{-100,100,-100,100};

        return new PathEntity(data);
    }

    public final Player createPlayer() {
        GameObjectData data = new GameObjectData();
        data.name = "player";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 1.1f;
        data.position[1] = GameManager.screenHeight * 0.8f;
        data.position[2] = 0;
        data.attributes = new ObjectMap();
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];


        return new Player(data);
    }

    public final SpriteEntity createSideTable(Bitmap sideTableBitmap) {
        GameObjectData data = new GameObjectData();
        data.name = "sideTable";
        data.position = new float[3];
        data.position[0] = GameManager.screenWidth * 1.1f;
        data.position[1] = GameManager.screenHeight * 0.8f;
        data.position[2] = -5;
        data.bitmaps = new Bitmap[]{sideTableBitmap};
        data.attributes = new ObjectMap();
        data.dataMap = new ObjectMap();
        data.tintColor = new float[]{1, 1, 1, 1};
        data.scale = new float[]{1, 1, 1};
        data.rotation = new float[3];

        return new SpriteEntity(data);
    }

    /**
     * Places the wave entity at the screen centre, with 20 as its third argument.
     */
    public final SpecialWave createSpecialEntity(String  specialTheme) {
        float x = GameManager.screenWidth * 0.5f;
        float y = GameManager.screenHeight * 0.5f;
        return new SpecialWave(x,y,20);
    }

    /**
     * Nulling the bitmaps makes the next loadLevel create them again. FoodCatalog.loadedPath is
     * not cleared, so food data for an unchanged folder is reused. levelDefaults, specialTheme,
     * customers and gameObjects keep their values.
     */
    public void unload() {

        entities = null;
        sceneEntities = null;
        guiEntities = null;
        clickableObjects = null;
        containerFoods  = null;
        if(bgBitmap!=null)
            bgBitmap.dispose();
        bgBitmap = null;
        if(this.bottomTableBitmap!=null)
            bottomTableBitmap.dispose();
        bottomTableBitmap = null;
        if(sideTableBitmap!=null)
            sideTableBitmap.dispose();
        sideTableBitmap = null;
        containerAnims = null;
        chairTheme = null;
        tableTheme = null;
        foodFolder = null;
        tableFormation = null;
        specialCustomerSet = null;
        chefAnim = null;
        chefFoods = null;
        customerSpawns = null;
        interval = 1;
    }

    /**
     * Reads by the levelNumber field, whereas getPatternCount reads by the current level from
     * LevelManager.
     */
    public boolean hasSpawnEntries() {
        ObjectList t = LevelRangeManager.customerAttributesByLevel.get(levelNumber);
        return t != null && t.size() > 0;
    }

    public float getChairScale() {
        if (specialTheme != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                return (float) atts.get("chairScale");
            }
        }
        return levelDefaults.chairScale;
    }

    /**
     * Returns chefFoods when set. Otherwise, with index = (levelNumber - 1) / interval, the pair
     * is two neighbouring cook foods, wrapping around. For example, interval 2, cook foods [a,b,c]
     * and level 5 give index 2, so the pair is c then a.
     */
    public String[] getTableNamePair() {
        if (chefFoods != null)
            return (String[]) chefFoods.toArray();
        String[] reply = new String[2];

        ObjectList keys = new ObjectList(FoodCatalog.cookFoods);
        int index = (levelNumber - 1) / interval;
        reply[0] = (String) keys.get(index % keys.size());
        reply[1] = (String) keys.get((index + 1) % keys.size());
        return reply;
    }


    /**
     * On a wave level with attributes, reads "chefOffsetX"; otherwise returns the range default.
     * The Y offset and chef scale getters below follow the same rule.
     */
    public float getChefOffsetX() {
        if (specialTheme != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                return (float) atts.get("chefOffsetX");
            }
        }
        return levelDefaults.chefOffsetX;
    }

    public float getChefOffsetY() {
        if (specialTheme != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                return (float) atts.get("chefOffsetY");
            }
        }
        return levelDefaults.chefOffsetY;
    }

    public float getChefScale() {
        if (specialTheme != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                return (float) atts.get("chefScale");
            }
        }
        return levelDefaults.chefScale;
    }

    /**
     * Collects the game objects of clickable entities, skipping entities without one, in
     * registration order.
     */
    public ObjectList getClickableObjects() {
        clickableObjects.clear();
        for (int i = 0; i < entities.size(); i++) {
            GameEntity t = (GameEntity) entities.get(i);
            GameObject object = t.gameObject;
            if (object != null && t.isClickable) {
                clickableObjects.add(object);
            }
        }
        return clickableObjects;
    }

    /**
     * On a wave level with attributes, reads "containerScaleMultiplier"; otherwise returns the
     * range default.
     */
    public float getContainerScale() {
        if (specialTheme != null) {
            ObjectMap<String, Object> atts = LevelObjectives.getLevelAttributes();
            if (atts != null) {
                return (float) atts.get("containerScaleMultiplier");
            }
        }
        return levelDefaults.containerScaleMultiplier;
    }

    /**
     * Uses patternNumber as the key into the same map that getPatternCount reads by level number.
     * Returns the first Spawn whose type equals id, or null when there is no list or no match.
     */
    public Spawn findSpawnInfo(int id, int patternNumber) {
        ObjectList patterns = LevelRangeManager.customerAttributesByLevel.get(patternNumber);
        for (int i = 0; patterns != null && i < patterns.size(); i++) {
            Spawn s = (Spawn) patterns.get(i);
            if (s.type == id)
                return s;
        }
        return null;
    }

}
