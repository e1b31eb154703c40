/*
 * Sets up and runs one cafe level. loadLevel reads the current level's range data, loads the
 * camera zoom, bitmaps, food JSON and skeletons, then builds the entities in a fixed order and
 * places them on the bones of the formation skeleton. Each frame, updateEntities updates and
 * prunes the master entity list and splits the survivors into a world layer sorted by drawOrder
 * and a GUI layer. paintEntities and drawGuiEntities then draw those layers. Many getters pick
 * between wave-event attributes and the level's misc range, and deallocate releases the bitmaps
 * and lists so the next loadLevel starts fresh.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.collisions.CollisionManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDrinkContainer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodInfo;
import com.taltavik.newgameproject.cafe.CafeJsonInfo;
import com.taltavik.newgameproject.cafe.ChefTable;
import com.taltavik.newgameproject.cafe.ContainerPosition;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.QuickShopDrinkBoosterNames;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeAssetValue;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.newgameproject.views.LevelRangeCustAttr;
import com.taltavik.newgameproject.views.SpecialCustomerAttrSet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.Arrays;
import java.util.Collections;

/**
 * Keeps per-level asset paths, bitmaps and entity lists in public fields. The getters that read
 * levelAssetValue, assetFolder, containerFoods or the lists only work after loadLevel has filled
 * them.
 */
public class CafeStoryMap {
    /**
     * The misc-range record for the current level. The scale and offset getters fall back to it
     * when no wave-event attribute applies.
     */
    public LevelRangeAssetValue levelAssetValue;
    public String musicName;
    /**
     * The wave-event animation path, non-null only on special-wave levels. The table, container,
     * chair, chef and boss/customer scale getters use it as the switch to read LevelObjectivesInfo
     * attributes instead of levelAssetValue.
     */
    public String objectivesMapName;
    public Bitmap bottomTableBitmap;
    public DecorationImage sideTableImage;
    public Bitmap bgBitmap;
    public Bitmap sideTableBitmap;
    /**
     * Chef food names from buildFoodContainerData. When it holds a single entry, loadLevel
     * duplicates that entry so the list holds two.
     */
    public ArrayList chefFoods;
    public WaveEventPanel waveEventPanel;
    /**
     * Maps a food name plus the suffix "Container" to an animation key read from
     * containerAnims.json.
     */
    public DictionaryKeyValue containerAnims;
    public int levelNumber;
    public float camRectScale;
    /**
     * Index 0 is the folder that holds the table and chair skeletons; index 1 becomes mapName.
     */
    public String[] tableTheme;
    public String assetFolder;
    public String levelBgFolder;
    /**
     * Index 0 is loaded as the table formation; index 1 is returned by getSecondFormation.
     */
    public String[] tableFormation;
    public SpecialCustomerAttrSet specialCustomerAttrs;

    /**
     * A reused buffer that getClickableObjects clears and refills on every call.
     */
    public ArrayList clickableObjects;
    public ArrayList customerList;
    /**
     * The list returned by collectCustomerNames, which also fills customerList. The debug overlay
     * prints its first and last entries as a range.
     */
    public ArrayList customerRange;
    public String mapName;
    /**
     * The master list of every entity. worldEntities and guiEntities are rebuilt from it on each
     * updateEntities call.
     */
    public ArrayList entities;
    public ArrayList gameObjects;
    public ArrayList worldEntities;
    public ArrayList guiEntities;
    /**
     * The number of levels per step through cookFoodNames in getChefFoods. It defaults to 1 and
     * deallocate resets it to 1; it divides there, so it must not be zero.
     */
    public int interval = 1;
    public ArrayList containerFoods;
    /**
     * Parsed from the second element of the food asset path pair returned for the level.
     */
    public boolean enabledFlag;

    /**
     * Returns the unlocked flag of the food's CafeFoodInfo. loadLevel uses this flag to decide
     * whether a container also gets a parent container.
     */
    public static boolean isFoodUnlocked(String itemName) {
        CafeFoodInfo info = (CafeFoodInfo) CafeJsonInfo.foodInfoByName.get(itemName);
        return info.unlocked;
    }

    /**
     * Returns the current level's customerWaitingTime from the misc range. A zero or negative
     * value is returned as 0.
     */
    public float getRangeScale() {
        LevelRangeAssetValue info = LevelRangeAssets.findMiscRange(LevelInfo.getCurrentLevel().getLevelNumber());
        float val = info.customerWaitingTime;
        if (val > 0) {
            return val;
        }
        return 0;
    }

    public String getAssetFolder() {
        return assetFolder;
    }

    public String getSecondFormation() {
        return tableFormation[1];
    }

    /**
     * Special-wave levels read hideFoodHideTime from the LevelObjectivesInfo attributes. Other
     * levels use specialCustomerAttrs, or 8 when the level has no special customer set.
     */
    public float getHideTime() {
        if (LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber())) {
            DictionaryKeyValue levelAttributes = LevelObjectivesInfo.getLevelAttributes();
            return (float) levelAttributes.get("hideFoodHideTime");
        }
        if (specialCustomerAttrs == null) return 8;
        return specialCustomerAttrs.getHideFoodHideTime();
    }

    /**
     * Uses the same precedence as getHideTime, with the key hideFoodShowTime and the same fallback
     * of 8.
     */
    public float getShowTime() {
        if (LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber())) {
            DictionaryKeyValue levelAttributes = LevelObjectivesInfo.getLevelAttributes();
            return (float) levelAttributes.get("hideFoodShowTime");
        }
        if (specialCustomerAttrs == null) return 8;
        return specialCustomerAttrs.getHideFoodShowTime();
    }

    /**
     * Precedence is: the string attribute spawnLimitedCustomers parsed as an int, then the misc
     * range's field, then -1 when neither exists. For example, an attribute of "5" returns 5 even
     * if the misc range holds 3.
     */
    public int getSpawnLimit() {
        //check levelAttribute for spawnLimit
        DictionaryKeyValue valueMap =
                (DictionaryKeyValue) LevelRangeAssets.levelAttributesByLevel.get(levelNumber);
        if (valueMap != null) {

            String spawnLimit = (String) valueMap.get("spawnLimitedCustomers");
            // A non-numeric attribute string makes Integer.parseInt throw NumberFormatException.
            if (spawnLimit != null) return Integer.parseInt(spawnLimit);

        }
        LevelRangeAssetValue misc = LevelRangeAssets.findMiscRange(levelNumber);
        if (misc != null) {
            return misc.spawnLimitedCustomers;

        }

        return -1;
    }

    /**
     * Counts the customer attribute entries for the current level. buildSpawnPattern uses this
     * count as the single wave size when there is no spawnPattern.
     */
    public int getCustomerCount() {

        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        ArrayList customerAttrs =
                (ArrayList) LevelRangeAssets.customerAttributesByLevel.get(level);
        return customerAttrs.size();

    }

    /**
     * Returns null when the id maps to no drink name. Otherwise the path follows the
     * assetFolder/quickShop/name layout that validateQuickShopFiles checks for item.png.
     */
    public String getQuickShopPath(Integer id) {
        String name = CafeDrinkContainer.getDrinkNameById(id);
        if (name == null) return null;
        return assetFolder + "/quickShop/" + name;

    }

    /**
     * Uses the same precedence as getHideTime, with the key randomFoodChangeTime and a fallback of
     * 8.
     */
    public float getRandomFoodChangeTime() {
        if (LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber())) {
            DictionaryKeyValue levelAttributes = LevelObjectivesInfo.getLevelAttributes();
            return (float) levelAttributes.get("randomFoodChangeTime");
        }
        if (specialCustomerAttrs == null) return 8;
        return specialCustomerAttrs.getRandomFoodChangeTime();
    }

    /**
     * Turns pipe-separated wave sizes into a list of waves, each filled with that many 1s. For
     * example, "3|2" becomes [[1,1,1],[1,1]]. With no pattern the result is one wave of
     * getCustomerCount entries. Expects a levelAttributesByLevel entry for the current level;
     * hasSpawnPattern checks for one.
     */
    public ArrayList buildSpawnPattern() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        DictionaryKeyValue valueMap =
                (DictionaryKeyValue) LevelRangeAssets.levelAttributesByLevel.get(level);
        String levelWaves= (String) valueMap.get("spawnPattern");
        if (levelWaves == null) {
            levelWaves = "" + getCustomerCount();
        }
        // The pipe is escaped because split takes a regex, and a bare | there means alternation.
        String[] wavesSplit = levelWaves.split("\\|");
        ArrayList result = new ArrayList();
        for (int j = 0; j < wavesSplit.length; j++) {
            ArrayList currentWave = new ArrayList();
            // A segment that is empty or non-numeric, such as the gap in "2||3", makes parseInt
            // throw.
            int waveCount = Integer.parseInt(wavesSplit[j]);
            for (int i = 1; i <= waveCount; i++) {
                currentWave.add(1);
            }
            result.add(currentWave);
        }
        return result;
    }

    /**
     * True only when the level has an attribute map and that map contains a spawnPattern key.
     */
    public boolean hasSpawnPattern() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        DictionaryKeyValue valueMap =
                (DictionaryKeyValue) LevelRangeAssets.levelAttributesByLevel.get(level);
        if(valueMap == null)return false;
        String levelWaves= (String) valueMap.get("spawnPattern");
        return levelWaves != null;
    }



    /**
     * On wave-event levels, tableScale comes from the LevelObjectivesInfo attributes; otherwise it
     * comes from the misc range. getContainerScale, getChairScale and the chef getters follow the
     * same pattern.
     */
    public float getTableScale() {
        if (objectivesMapName != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                return (float) dict.get("tableScale");
            }
        }
        return levelAssetValue.tableScale;
    }

    public String getMapName() {
        return mapName;
    }

    /**
     * Scans the container foods in order and returns the first one that also appears in
     * forceSideFoodNames, or null if none does.
     */
    public String findFirstFood() {
        for (int i = 0; i < containerFoods.size(); i++) {
            String food = (String) containerFoods.get(i);
            if (CafeJsonInfo.forceSideFoodNames.contains(food)) {
                return food;
            }
        }
        return null;
    }

    /**
     * Switches on waveEventPanel rather than objectivesMapName, so its result depends on whether
     * the wave panel field has been set by loadLevel.
     */
    public float getWaitressScale() {
        if (waveEventPanel != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                return (float) dict.get("waitressScale");
            }
        }
        return levelAssetValue.waitressScale;
    }

    /**
     * Fresh lists on each load mean entities from the previous level are dropped, not merged with
     * the new ones.
     */
    public final void initLists() {
        entities = new com.taltavik.platform.ArrayList();
        gameObjects = new com.taltavik.platform.ArrayList();
        worldEntities = new com.taltavik.platform.ArrayList();
        guiEntities = new com.taltavik.platform.ArrayList();
        clickableObjects = new com.taltavik.platform.ArrayList();
        containerAnims = new DictionaryKeyValue();
    }

    public boolean isEnabled() {
        return enabledFlag;
    }

    /**
     * Load order matters. Level data comes first, then camera zoom, then bitmaps (reloaded only
     * when their path changes), then food JSON (reloaded only when the folder changes), then
     * entities created in a fixed order and placed on the formation bones. Last come the two
     * createdAllObjects passes. The method always returns false.
     */
    public boolean loadLevel() {
        initLists();
        levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
        levelAssetValue = LevelRangeAssets.findMiscRange(levelNumber);
        camRectScale = levelAssetValue.cameraRectScale;


        RIGamePlayRecorder.recordCamScale(camRectScale);
        tableTheme = LevelRangeAssets.getTableThemeAssetPaths(levelNumber);
        levelBgFolder = LevelRangeAssets.getBgAssetPaths(levelNumber)[0];
        String[] foodAndEnabledFlag = LevelRangeAssets.getFoodAssetPath(levelNumber);
        assetFolder = foodAndEnabledFlag[0];
        // Boolean.parseBoolean returns true only for "true" in any letter case; anything else
        // gives false.
        enabledFlag = Boolean.parseBoolean(foodAndEnabledFlag[1]);
        tableFormation = LevelRangeAssets.getFormationAssetPaths(levelNumber);
        specialCustomerAttrs = LevelRangeAssets.getSpecialCustomerAttr(levelNumber);

        customerList = new ArrayList();
        customerRange =
                LevelRangeAssets.collectCustomerNames(levelNumber, customerList);

        //MUSIC
        if (LevelObjectivesInfo.isBonusLevel() && LevelObjectivesInfo.hasBonusLevelMusic()) {
            musicName = LevelObjectivesInfo.getRandomBonusMusicPath();
        } else {
            musicName = LevelRangeAssets.getMusicAssetPaths(levelNumber)[0];
        }


        // Special-wave levels keep the wave-event path. Other levels dispose the cached panel and
        // clear both fields, so the getters fall back to levelAssetValue.
        if (LevelObjectivesInfo.isSpecialWaveForLevel(levelNumber)) {
            objectivesMapName = LevelObjectivesInfo.getWaveEventAnimPath(levelNumber);
        } else {
            BitmapCacher.disposeWaveEventPanel();
            objectivesMapName = null;
            waveEventPanel = null;
        }
        GamePlayInfo.initProbabilitiesFromAttrs(specialCustomerAttrs);
        //set the camera rect scale
        CameraController.cameraRect = new Rect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        CameraController.cameraRect.scale(camRectScale, camRectScale);

        // The zoom is the screen width divided by the scaled camera rect width. For example, a
        // rect that becomes 1600 wide on a 1280 screen gives a zoom of 0.8.
        float scale = GameManager.screenWidth / CameraController.cameraRect.getWidth();

        GameManager.screen.setZoom(scale);

        BitmapCacher.setTableSkeleton(tableTheme[0] + "/table_skeleton");
        BitmapCacher.setChairSkeleton(tableTheme[0] + "/chair_skeleton");
        mapName = tableTheme[1];


        // Each background bitmap is reloaded only when its path changes, and the old one is
        // disposed first. Consecutive levels that share a folder keep the same loaded bitmap. The
        // bottom and side tables follow the same rule.
        if (bgBitmap == null || !bgBitmap.path.equals(levelBgFolder + "/bg.png")) {
            if (bgBitmap != null) {
                bgBitmap.dispose();
            }
            bgBitmap = new Bitmap(levelBgFolder + "/bg.png");
        }

        if (bottomTableBitmap == null || !bottomTableBitmap.path.equals(levelBgFolder + "/bottomTable.png")) {
            if (bottomTableBitmap != null) {
                bottomTableBitmap.dispose();
            }
            bottomTableBitmap = new Bitmap(levelBgFolder + "/bottomTable.png");
        }


        if (sideTableBitmap == null || !sideTableBitmap.path.equals(levelBgFolder + "/sideTable.png")) {
            if (sideTableBitmap != null) {
                sideTableBitmap.dispose();
            }
            sideTableBitmap = new Bitmap(levelBgFolder + "/sideTable.png");
        }

        if(objectivesMapName!=null)BitmapCacher.setWaveEventSkeleton(objectivesMapName);

        //setting food Container properly
        String loadedFoodFile = CafeJsonInfo.currentFile;
        // CafeJsonInfo remembers the loaded file. Food data, skeletons, the booster list and both
        // validations are redone only when the asset folder changes. The validations run last
        // because validateFoodAnimations reads the food skeleton set just above.
        if (loadedFoodFile == null || !loadedFoodFile.equals(assetFolder + "/food.json")) {
            CafeJsonInfo.clearAll();
            CafeJsonInfo.loadFile(assetFolder + "/food.json");

            BitmapCacher.setContainersSkeleton(assetFolder + "/containers_skeleton");
            BitmapCacher.setFoodSkeleton(assetFolder + "/food");
            BitmapCacher.setOrderBubblePath(assetFolder + "/food");
            QuickShopDrinkBoosterNames.buildBoosterList();
            validateFoodAnimations();
            validateQuickShopFiles();
        }
        // initLists empties the map on every load, so it is read again even for the same folder.
        containerAnims = loadContainerAnims(assetFolder + "/containerAnims.json");
        // The returned dictionary holds three lists, under the keys containerFoods, chefFoods and
        // interval.
        DictionaryKeyValue output = LevelRangeAssets.buildFoodContainerData(levelNumber, CafeJsonInfo.regularFoodNames);
        containerFoods = (ArrayList) output.get("containerFoods");
        chefFoods = (ArrayList) output.get("chefFoods");
        ArrayList intervalList = (ArrayList) output.get("interval");

        // Only the first interval entry is used, and it is parsed from a string.
        interval =Integer.parseInt( (String)intervalList.get(0));
        // A single chef food such as ["soup"] becomes ["soup","soup"], and both slot counts are
        // set to 1. Any other case, including a null list, sets them to 2.
        if(chefFoods!=null && chefFoods.size()==1){
            chefFoods.add(chefFoods.get(0));
            GamePlayInfo.defaultSlots =1;
            CafeChef.foodCount=1;
        }
        else {
            GamePlayInfo.defaultSlots =2;
            CafeChef.foodCount=2;
        }



        // The formation must be loaded before GamePlayInfo.buildFormation runs further down.
        BitmapCacher.loadTableFormationFromPath(tableFormation[0]);

        //bg decoration-------------------------------------------------------------------
        GameEntity bgEntity = createBackground(bgBitmap);
        // The static background and the moving background share bgBitmap. Entities are updated in
        // the order they are added here.
        addEntity(bgEntity);

        addEntity(createMovingBackground(bgBitmap));

        //bottom table decoration-----------------------------------------------------------
        GameEntity bottomTableEntity = createBottomTable(bottomTableBitmap);
        addEntity(bottomTableEntity);

        //side table Decoration at the side
        sideTableImage = createSideTable(sideTableBitmap);
        addEntity(sideTableImage);

        //dustbin---------------------------------------------------------------------------
        addEntity(createDustBin());

        //chef
        CafeChef chef = createChef();
        addEntity(chef);

        ChefTable chefTable = createChefTable();
        addEntity(chefTable);
        // The chef gets its table reference only after both entities exist.
        chef.setTable(chefTable);



        //player instance-------------------------------------------------------------
        Player player = createPlayer();
        addEntity(player);
        // Registering the player lets GamePlayInfo.getPlayer return it when the bones are applied
        // below.
        GamePlayInfo.addPlayerToView(player);

        //wave events panel
        if(objectivesMapName!=null){
            waveEventPanel = createWaveEventPanel(objectivesMapName);
            addEntity(waveEventPanel);

        }
        //creating containers with props
        for (int i = 0; i < containerFoods.size(); i++) {
            String foodName = (String) containerFoods.get(i);
            // Trimming happens before the name is used as an exact key in foodInfoByName and in
            // the animation names.
            foodName = foodName.trim();

            GameEntity foodContainer = createFoodContainer(foodName);
            addEntity(foodContainer);

            // An unlocked food gets a second container of the same food, which becomes the parent
            // of the first. A locked food gets only one container. positionSideTable later checks
            // this parent link.
            if(isFoodUnlocked(foodName)){
                CafeFoodContainer parentContainer = (CafeFoodContainer) createFoodContainer(foodName);
                addEntity(parentContainer);
                ((CafeFoodContainer) foodContainer).parentContainer = parentContainer;
                parentContainer.prepareAsParent();
            }
        }

        //create tutorial hand
        TutorialHand.spawn();
        //customerWaitingQueue
        addEntity(createCustomerQueue());

        // Cached boss skeletons are disposed before this level's customer skeletons are loaded.
        BitmapCacher.disposeBossCustomers();
        BitmapCacher.loadCustomerSkeletonsFromLists(customerRange, customerList, LevelRangeAssets.customerScales);

        Rect camRect = CameraController.cameraRect;
        // The formation is built from the camera rect edges, so it must come after the camera
        // setup. The bones below are only valid after this call.
        GamePlayInfo.buildFormation(camRect.getLeft(), camRect.getRight(), camRect.getTop(), camRect.getBottom(), camRect.getHeight());

        // place the entities at the bones of the formation skeleton
        Bone bigTable  = GamePlayInfo.skeleton.skeleton.findBone("bottomTable");
        Bone sideTable = GamePlayInfo.skeleton.skeleton.findBone("sideTable");
        Bone bg = GamePlayInfo.skeleton.skeleton.findBone("bg");
        Bone playerBone = GamePlayInfo.skeleton.skeleton.findBone("player");
        // The player, bottom table and background move to their bones' world positions. The table
        // and background also take the bone's X world scale.
        GamePlayInfo.getPlayer().setPositionXY(playerBone.getWorldX(), playerBone.getWorldY());
        bottomTableEntity.position.set(bigTable.getWorldX(), bigTable.getWorldY());
        bottomTableEntity.setScale(bigTable.getWorldScaleX());

        bgEntity.position.set(bg.getWorldX(), bg.getWorldY());
        bgEntity.setScale(bg.getWorldScaleX());

        // Positions are initialised before positionSideTable, because that method reads the
        // rightUp and rightDown occupants.
        ContainerPosition.initPositions();
        positionSideTable(sideTable, sideTableImage);

        // Every entity finishes createdAllObjects before any entity runs createdAllObjects2, so
        // the second pass can rely on the first pass being complete for all entities.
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
     * Moves the side table image to its bone, raises the bone 30, and copies the updated world
     * position to the image. With no side containers, the bone is sent to -999,-999. With only
     * rightDown occupied, it moves up 120, plus 30 more if that occupant is a parented food
     * container, for a total of 180.
     */
    public final void positionSideTable(Bone bone, DecorationImage image) {
        image.position.set(bone.getWorldX(), bone.getWorldY());
        image.setScale(bone.getWorldScaleX());
        bone.setPosition(bone.getWorldX(), bone.getWorldY() + 30);
        // The skeleton is updated after each bone move so the getWorldX and getWorldY reads
        // reflect the new local position.
        GamePlayInfo.skeleton.update();
        image.position.set(bone.getWorldX(), bone.getWorldY());
        GameEntity firstContainer = ContainerPosition.rightUp.occupant;
        if (firstContainer == null && ContainerPosition.rightDown.occupant == null) {
            // no side containers: move the side table out of view
            bone.setPosition(-999, -999);
            GamePlayInfo.skeleton.update();
            image.position.set(bone.getWorldX(), bone.getWorldY());
        } else if (firstContainer == null) {
            bone.setPosition(bone.getWorldX(), bone.getWorldY() + 120);
            GamePlayInfo.skeleton.update();
            image.position.set(bone.getWorldX(), bone.getWorldY());
            if (ContainerPosition.rightDown.occupant instanceof CafeFoodContainer && ((CafeFoodContainer) ContainerPosition.rightDown.occupant).parentContainer != null) {
                bone.setPosition(bone.getWorldX(), bone.getWorldY() + 30);
                GamePlayInfo.skeleton.update();
                image.position.set(bone.getWorldX(), bone.getWorldY());
            }
        }
        // The collision spine is refreshed so the colliders follow the moved bone.
        GamePlayInfo.collisionSpine.update();
    }

    /**
     * Draws worldEntities in their current order, which updateEntities sorts by drawOrder, and
     * skips entities flagged for removal.
     */
    public void paintEntities(PolygonSpriteBatch spriteBatch) {

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addDebugText("total entities", "" + entities.size());
            DebugScreenDisplay.addDebugEntry("map ", LevelInfo.getCurrentLevel().getLevelName());
        }

        for (int i = 0; i < worldEntities.size(); i++) {
            GameEntity entity = (GameEntity) worldEntities.get(i);

            if (!entity.shouldRemove()) {

                entity.paintEntity(spriteBatch, Point.ZERO);

                if (Debug.topLevelDebug) {
                    float xCam = entity.position.x;
                    float yCam = entity.position.y;
                }

                if (Debug.entityNames) {
                    if (entity.name != null && entity.position != null)
                        Bitmap.drawTextAt(spriteBatch, entity.name, entity.position.x - (entity.right - entity.left) / 2, entity.position.y, Point.ZERO);
                }
            }
        }


        // Debug overlays are drawn in a separate pass so they sit above every entity.
        if (Debug.topLevelDebug) {
            for (int i = 0; i < worldEntities.size(); i++) {
                GameEntity entity = (GameEntity) worldEntities.get(i);
                if (!entity.shouldRemove()) {
                    if (Debug.topLevelDebug) {
                        if (!DebugEntityEditor.isActive) {

                            entity.entityPaintDebug(spriteBatch, Point.ZERO);
                        }
                    }
                }
            }
        }
    }

    public void drawDebugInfo(PolygonSpriteBatch spriteBatch) {

        Bitmap.drawPixelRect(spriteBatch, 0, GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.0f, GameManager.screenHeight * 0.25f, 0, 0, 0, 200);

        Bitmap.drawTextScaled(spriteBatch, "leveNumber: " + levelNumber, GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30, 0.8f);
        Bitmap.drawTextScaled(spriteBatch, "camRectScale: " + camRectScale, GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 2, 0.8f);
        Bitmap.drawTextScaled(spriteBatch, "tableTheme: " + Arrays.toString(tableTheme), GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 3, 0.8f);
        Bitmap.drawTextScaled(spriteBatch, "levelBGFolder: " + levelBgFolder, GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 4, 0.8f);
        Bitmap.drawTextScaled(spriteBatch, "foodsList: " + Arrays.toString(containerFoods.toArray()), GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 5, 0.8f);
        Bitmap.drawTextScaled(spriteBatch, "tableFormation: " + Arrays.toString(tableFormation), GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 6, 0.8f);
        Bitmap.drawTextScaled(spriteBatch, "formationAnim: " + PlatformService.getAnimationName(GamePlayInfo.skeleton.currentAnimation), GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 7, 0.8f);
        Bitmap.drawTextScaled(spriteBatch, "customers: " + customerRange.get(0) + "-" + customerRange.peekLast(), GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 8, 0.8f);
        if (specialCustomerAttrs != null) {
            Bitmap.drawTextScaled(spriteBatch, "specialCustomerSet: " + specialCustomerAttrs.getSetName(), GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.2f + 30 * 9, 0.8f);
        }
    }


    /**
     * Once the level has started, a translucent black rect that extends 1000 px past every screen
     * edge dims the world behind the GUI. GUI entities are drawn in list order without sorting.
     */
    public void drawGuiEntities(PolygonSpriteBatch spriteBatch) {
        if (GamePlayInfo.levelStarted) {
            Bitmap.drawPixelRect(spriteBatch, -1000, -1000, GameManager.screenWidth + 2000, GameManager.screenHeight + 2000, 0, 0, 0, 150);
        }
        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity entity = (GameEntity) guiEntities.get(i);
            if (!entity.shouldRemove()) {
                entity.paintEntity(spriteBatch, Point.ZERO);
                if (Debug.topLevelDebug) {
                    if (!PlatformService.isDesktop() || !DebugEntityEditor.isActive) {
                        entity.entityPaintDebug(spriteBatch, Point.ZERO);
                    }
                }
                if (Debug.topLevelDebug && Debug.showEntityProperties) {
                    float xCam = entity.position.x;
                    float yCam = entity.position.y - 100;

                    // Debug property lines stack downward in 25 px steps, starting 100 px below
                    // the entity.
                    for (Iterator propertyIterator = entity.entityProperiesDebug.iterator(); propertyIterator.hasNext(); ) {
                        Bitmap.drawTextScaled(spriteBatch, (String) propertyIterator.next(), xCam, yCam, 0.9f);
                        yCam -= 25;
                    }
                }


                if (Debug.entityNames) {
                    if (entity.name != null && entity.position != null)
                        Bitmap.drawTextAt(spriteBatch, entity.name, entity.position.x - (entity.right - entity.left) / 2, entity.position.y, Point.ZERO);
                }


            }
        }
    }

    /**
     * If a track is already playing, it requests a switch to this level's music; otherwise it
     * queues this level's music.
     */
    public void playMusic() {
        if (MusicManager.isTrackPlaying()) {
            MusicManager.requestSwitchTrack(1.0f, musicName, -1);
        } else {
            MusicManager.queueTrack(1.0f, musicName, -1);
        }

    }

    /**
     * Sorts the list by ascending drawOrder with a middle pivot and Hoare-style partitioning,
     * recursing on both sides. Equal values are not kept in insertion order. For example, draw
     * orders [5,1,3] pick pivot 1, swap to [1,5,3], then the right part becomes [1,3,5].
     */
    public void quickSort(int start, int end, ArrayList unSortedList) {
        int i, j;

        GameEntity pivot;

        // Computing mid as start plus half the span keeps the int from overflowing the way
        // start+end could.
        int mid = start + (end - start) / 2;
        i = start;
        j = end;

        pivot = (GameEntity) unSortedList.get(mid);

        while (i <= j) {
            GameEntity leftEntity = (GameEntity) unSortedList.get(i);
            while (leftEntity.drawOrder < pivot.drawOrder) {
                i++;
                leftEntity = (GameEntity) unSortedList.get(i);
            }
            GameEntity rightEntity = (GameEntity) unSortedList.get(j);
            while (rightEntity.drawOrder > pivot.drawOrder) {
                j--;
                rightEntity = (GameEntity) unSortedList.get(j);
            }
            if (i <= j) {
                // Swaps entries in the backing items list directly; Collections.swap requires that
                // list to be a java.util.List.
                Collections.swap(unSortedList.items, i, j);
                i++;
                j--;
            }
        }

        if (start < j)
            quickSort(start, j, unSortedList);
        if (i < end)
            quickSort(i, end, unSortedList);
    }

    /**
     * Any exception while resolving or parsing the file is swallowed, so an unreadable file yields
     * an empty map. Each entry under "foodName:containerAnim", such as "tea":"teaCup", becomes
     * "teaContainer" mapped to "teaCup". This key format matches the animToSet key built in
     * createFoodContainer.
     */
    public final DictionaryKeyValue loadContainerAnims(String filePath) {
        DictionaryKeyValue map = new DictionaryKeyValue();

        JsonValue root = null;
        try {
            root = new JsonReader().parse(AssetsBundleManager.resolveFile(filePath));

        } catch (Exception e) {

        }

        if (root == null) return new DictionaryKeyValue();


        java.util.Iterator iter = root.get("foodName:containerAnim").iterator();
        JsonValue entry;
        while (iter.hasNext()) {
            entry = (JsonValue) iter.next();

            String foodName = entry.name;
            String animKey = entry.asString();
            map.put(foodName + "Container", animKey);


        }
        return map;
    }

    /**
     * Removes the entity only from the master list. The layer lists drop it when updateEntities
     * rebuilds them.
     */
    public void removeEntity(GameEntity entity) {
        entities.remove(entity);
    }

    /**
     * Each entity joins exactly one layer, chosen by its drawOnGuiLayer flag.
     */
    public void addToLayer(GameEntity entity) {
        if (entity.drawOnGuiLayer) {
            guiEntities.add(entity);
        } else {
            worldEntities.add(entity);
        }

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addEntityToList(entity);
        }
    }

    /**
     * Does the reverse of positionSideTable: it copies the image position back into the bone, then
     * refreshes the skeleton and colliders so they follow a moved image.
     */
    public void syncSideTable() {
        Bone sideTable = GamePlayInfo.skeleton.skeleton.findBone("sideTable");
        Point p = sideTableImage.position;
        sideTable.setPosition(p.x, p.y);
        GamePlayInfo.skeleton.update();
        GamePlayInfo.collisionSpine.update();
    }

    /**
     * Appends directly to the GUI layer. The entry lasts only until the next updateEntities call
     * clears and rebuilds that layer.
     */
    public void addGuiEntity(GameEntity entity) {
        guiEntities.add(entity);
    }

    /**
     * False when the level has no attribute map or no showWaitressMakingTutorial key. Otherwise
     * the value must parse as "true" to enable the tutorial.
     */
    public boolean shouldShowWaitressTutorial() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        DictionaryKeyValue valueMap =
                (DictionaryKeyValue) LevelRangeAssets.levelAttributesByLevel.get(level);
        if(valueMap == null)return false;
        String value= (String) valueMap.get("showWaitressMakingTutorial");
        if (value == null) return false;
        return Boolean.parseBoolean(value);
    }

    /**
     * A new entity is updated and assigned to a layer on the next updateEntities call.
     */
    public void addEntity(GameEntity entity) {
        entities.add(entity);
    }

    /**
     * The empty check avoids calling quickSort with an end of -1, which would still read index 0.
     */
    public final void sortList(ArrayList dataList) {
        if (dataList.size() > 0)
            quickSort(0, dataList.size() - 1, dataList);
    }

    public void logGameObjectAdded(GameObject gameObject) {
        Debug.logInfo("add to game objects list: " + gameObject);
    }

    /**
     * Runs each frame in this order: clear both layers, update collisions and spawning, then
     * update each entity. Removed entities are pruned; survivors are assigned to a layer, and the
     * world layer is sorted last so painting sees it in drawOrder.
     */
    public void updateEntities() {

        worldEntities.clear();
        guiEntities.clear();

        CollisionManager.update();
        GamePlayInfo.customerSpawner.updateSpawning();
        entities.endBuffering();
        entities.beginBuffering();

        GameEntity entity;
        Iterator iterator = entities.iterator();
        while (iterator.hasNext()) {
            entity = (GameEntity) iterator.next();
            // An entity that was not updated on the previous frame is woken before its update.
            if (!entity.wasUpdatedLastFrame()) entity.wakeUp();
            entity.updateEntity();
            if (Debug.topLevelDebug) {
                DebugScreenDisplay.updatedEntitiesCount++;
                DebugScreenDisplay.onEntityUpdate(entity);

            }
            // A removed entity is destroyed and dropped through the iterator, so the loop can
            // continue. Its game object clears its children and leaves gameObjects.
            if (entity.shouldRemove()) {
                entity.destroy();
                iterator.remove();
                GameEntity gameObject = entity.gameObject;
                if (gameObject != null) {
                    gameObject.removeChildrenOnSelfRemove();
                    gameObjects.remove(gameObject);

                }

            } else {

                addToLayer(entity);
            }
        }
        sortList(worldEntities);

        // The camera state is recorded once per update, after all entities have moved.
        RIGamePlayRecorder.recordCamera(CameraController.getX(), CameraController.getY(), camRectScale, CameraController.getWidth(), CameraController.getHeight());

    }

    /**
     * Disposes the bitmaps and nulls them, so the next loadLevel reloads each one from its path.
     * loadLevel must run again before the per-frame methods are used, because they read the lists
     * nulled here.
     */
    public void deallocate() {
        entities = null;
        worldEntities = null;
        guiEntities = null;
        clickableObjects = null;
        containerFoods = null;
        if (bgBitmap != null) {
            bgBitmap.dispose();
        }
        bgBitmap = null;
        if (bottomTableBitmap != null) {
            bottomTableBitmap.dispose();
        }
        bottomTableBitmap = null;
        if (sideTableBitmap != null) {
            sideTableBitmap.dispose();
        }
        sideTableBitmap = null;
        containerAnims = null;
        mapName = null;
        tableTheme = null;
        assetFolder = null;
        tableFormation = null;
        specialCustomerAttrs = null;
        musicName = null;
        chefFoods = null;
        customerList = null;
        interval = 1;
    }

    public float getContainerScale() {
        if (objectivesMapName != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                return (float) dict.get("containerScaleMultiplier");
            }
        }
        return levelAssetValue.containerScaleMultiplier;
    }

    /**
     * Returns the first entry whose customerNumber equals index. Returns null when the level has
     * no list or no entry matches.
     */
    public LevelRangeCustAttr findCustomerAttr(int index, int level) {

        ArrayList customerAttrs =
                (ArrayList) LevelRangeAssets.customerAttributesByLevel.get(level);
        if (customerAttrs == null) return null;
        for (int i = 0; i < customerAttrs.size(); i++) {
            LevelRangeCustAttr custObj = (LevelRangeCustAttr) customerAttrs.get(i);
            if (custObj.customerNumber == index) return custObj;
        }
        return null;
    }

    public float getChairScale() {
        if (objectivesMapName != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                return (float) dict.get("chairScale");
            }
        }
        return levelAssetValue.chairScale;
    }

    /**
     * Without chefFoods, it picks two consecutive cook foods, advancing one step every interval
     * levels and wrapping around. For example, with 4 cook foods and interval 3, level 7 gives
     * index 2, so foods 2 and 3; level 10 gives index 3, so foods 3 and 0.
     */
    public String[] getChefFoods() {
        if(chefFoods!=null) return (String[])chefFoods.toArray();
        String[] result = new String[2];
        ArrayList cookFoods = new ArrayList(CafeJsonInfo.cookFoodNames);

        int index=(levelNumber-1)/interval;
        result[0] = (String) cookFoods.get((index) % cookFoods.size());
        result[1] = (String) cookFoods.get((index + 1) % cookFoods.size());
        return result;
    }

    public float getChefOffsetX() {
        if (objectivesMapName != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                return (float) dict.get("chefOffsetX");
            }
        }
        return levelAssetValue.chefOffsetX;
    }

    public float getChefOffsetY() {
        if (objectivesMapName != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                return (float) dict.get("chefOffsetY");
            }
        }
        return levelAssetValue.chefOffsetY;
    }

    public float getChefScale() {
        if (objectivesMapName != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                return (float) dict.get("chefScale");
            }
        }
        return levelAssetValue.chefScale;
    }

    /**
     * Collects the game objects of clickable entities in entities order. The same list object is
     * returned each time and is overwritten by the next call.
     */
    public ArrayList getClickableObjects() {
        clickableObjects.clear();
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            GameObject gameObject = (GameObject) entity.gameObject;
            if (gameObject != null && entity.isClickable) {
                clickableObjects.add(gameObject);
            }
        }
        return clickableObjects;
    }

    /**
     * Uses the levelNumber field set by loadLevel, not LevelInfo, and needs at least one customer
     * attribute entry.
     */
    public boolean hasCustomerList() {
        ArrayList customerAttrs =
                (ArrayList) LevelRangeAssets.customerAttributesByLevel.get(levelNumber);
        if (customerAttrs != null && customerAttrs.size() > 0) return true;
        return false;
    }

    /**
     * Checks that each food in foodInfoByName has a "<name>_idle" animation in the food order
     * skeleton. It collects every missing name and then shows a single message box listing them.
     */
    public final void validateFoodAnimations() {
        System.out.println("validateList start");
        DictionaryKeyValue masterList = CafeJsonInfo.foodInfoByName;
        ArrayList messageList = new ArrayList();

        boolean hasError = false;
        for (Iterator itName = masterList.keyIterator(); itName.hasNext(); ) {

            String key = (String) itName.next();
            CafeFoodInfo value = (CafeFoodInfo) masterList.get(key);
            if (BitmapCacher.foodOrderSkeleton.skeletonData.findAnimation(value.name + "_idle") == null) {
                hasError = true;
                System.out.println("animation not found: " + value.name + "_idle");
                messageList.add(value.name + "_idle");
            }
        }
        if (hasError)
            PlatformService.showMessageBox("anim not found", messageList.toString() + "\n" + BitmapCacher.foodOrderSkeleton.name);
    }

    /**
     * Checks that assetFolder/quickShop/<drink>/item.png exists for each drink. Missing drink
     * names are listed one per line in a single message box.
     */
    public final void validateQuickShopFiles() {
        ArrayList drinkNames = CafeJsonInfo.drinkNames;
        String errorMessage = "";
        for (int i = 0; i < drinkNames.size(); i++) {
            String drinkName = (String) drinkNames.get(i);
            String filePath = assetFolder + "/quickShop/" + drinkName;

            if (!AssetsBundleManager.resolveFile(filePath + "/item.png").exists()) {
                errorMessage += drinkName + "\n";
            }
        }
        if (!errorMessage.equals("")) {
            PlatformService.showMessageBox("quickshop file not found", assetFolder + "\n" + errorMessage);
        }


    }

    /**
     * Builds the static background at the screen centre with a third position value of -20 and a
     * scale of 1.4. loadLevel later moves it to the bg bone and applies that bone's scale.
     */
    public final DecorationImage createBackground(Bitmap bitmap) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "bg";
        entityMapInfo.position = new float[]{GameManager.screenWidth / 2, GameManager.screenHeight / 2, -20};
        entityMapInfo.bitmaps = new Bitmap[]{bitmap};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1.4f, 1.4f, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new DecorationImage(entityMapInfo);
    }

    /**
     * Builds the moving background from the same bitmap, with path finding enabled and bounds of
     * -100 to 100. loadLevel does not reposition it afterwards.
     */
    public final DecorationPolygon createMovingBackground(Bitmap bitmap) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "bg";
        entityMapInfo.position = new float[]{GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0};
        entityMapInfo.bitmaps = new Bitmap[]{bitmap};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.attributes.put("enablePathFinding", "true");
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        entityMapInfo.bounds=new float[]{-100, 100,-100,100};

        return new DecorationPolygonMoving(entityMapInfo);
    }

    /**
     * Starts the table below the bottom edge, at 1.1 times the screen height, until loadLevel
     * moves it to the bottomTable bone.
     */
    public final DecorationImage createBottomTable(Bitmap bitmap) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "bottomTable";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 0.5f, GameManager.screenHeight * 1.1f, 16};
        entityMapInfo.bitmaps = new Bitmap[]{bitmap};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new DecorationImage(entityMapInfo);
    }

    /**
     * Starts the image past the right edge, at 1.1 times the screen width, until positionSideTable
     * places it.
     */
    public final DecorationImage createSideTable(Bitmap bitmap) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "sideTable";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 1.1f, GameManager.screenHeight * 0.8f, -5};
        entityMapInfo.bitmaps = new Bitmap[]{bitmap};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new DecorationImage(entityMapInfo);
    }

    /**
     * Foods whose description is "drink" get a CafeDrinkContainer; all others get a
     * CafeFoodContainer. The food name must exist in foodInfoByName. The animToSet value uses the
     * same name-plus-"Container" key as containerAnims.
     */
    public final GameEntity createFoodContainer(String foodName) {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "food";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 1.1f, GameManager.screenHeight * 0.8f, 27};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.attributes.put("foodToProduce", foodName);
        entityMapInfo.attributes.put("colliderScaleX", "2");
        entityMapInfo.attributes.put("colliderScaleY", "2");
        entityMapInfo.attributes.put("animToSet", foodName + "Container*-1");
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1f, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        CafeFoodInfo food = (CafeFoodInfo) CafeJsonInfo.foodInfoByName.get(foodName);
        GameEntity container;
        if (food.description.equals("drink")) {
            container = new CafeDrinkContainer(entityMapInfo);
        } else {
            container = new CafeFoodContainer(entityMapInfo);
        }

        return container;
    }

    /**
     * Starts the chef off-screen with a third position value of 15, the same as the chef table.
     */
    public final CafeChef createChef() {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "dustbin";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 1.1f, GameManager.screenHeight * 0.8f, 15};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new CafeChef(entityMapInfo);
    }

    public final ChefTable createChefTable() {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "chefTable";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 1.1f, GameManager.screenHeight * 0.8f, 15};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new ChefTable(entityMapInfo);
    }

    /**
     * The dustbin's collider is scaled by 3 on both axes, wider than the factor of 2 used for food
     * containers.
     */
    public final CafeDustBin createDustBin() {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "dustbin";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 1.1f, GameManager.screenHeight * 0.8f, 0};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.attributes.put("animToSet", "dustbinStand2");
        entityMapInfo.attributes.put("colliderScaleX", "3");
        entityMapInfo.attributes.put("colliderScaleY", "3");
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new CafeDustBin(entityMapInfo);
    }

    public final CafeCustomerQueue createCustomerQueue() {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "customerQueue";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 1.1f, GameManager.screenHeight * 0.8f, 0};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new CafeCustomerQueue(entityMapInfo);
    }

    public final Player createPlayer() {
        SpawnerConfig entityMapInfo = new SpawnerConfig();
        entityMapInfo.name = "player";
        entityMapInfo.position = new float[]{GameManager.screenWidth * 1.1f, GameManager.screenHeight * 0.8f, 0};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.dataMap = new DictionaryKeyValue();
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        return new Player(entityMapInfo);
    }

    /**
     * Centers the panel on screen with a third value of 20. loadLevel sets the wave-event skeleton
     * separately through BitmapCacher.
     */
    public final WaveEventPanel createWaveEventPanel(String waveEventAnimPath) {
        return new WaveEventPanel(
                GameManager.screenWidth * 0.5f
                , GameManager.screenHeight * 0.5f
                , 20);
    }

    /**
     * On wave-event levels, the isBoss flag chooses between the boss and customer multipliers.
     * Other levels return customerScaleMultiplier for both cases.
     */
    public float getBossOrCustomerScale(boolean isBoss) {
        if (objectivesMapName != null) {
            DictionaryKeyValue dict = LevelObjectivesInfo.getLevelAttributes();
            if (dict != null) {
                if (isBoss) return (float) dict.get("bossScaleMultiplier");
                else return (float) dict.get("customerScaleMultiplier");
            }
        }
        return levelAssetValue.customerScaleMultiplier;
    }
}
