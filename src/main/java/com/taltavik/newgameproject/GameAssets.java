/*
 * Holds the game's loaded art and scale values in static fields, with routines that create, swap
 * and dispose them. loadScales fills gameConfig and the float scale fields from a config asset.
 * Most init and set methods then read a scale from gameConfig and pick a folder by art mode, level
 * number and any per-level override from GameObjectInfo. They mostly create a SkeletonLoader or
 * Bitmap only while the field is null or names a different path. Customer skeletons are gathered
 * into a ShuffleBag, either from scanned customer set folders or from a level-range name list
 * backed by a cache that drops names no longer listed. releaseAll disposes and clears fields and
 * caches, and reset follows it by zeroing scales and leaving gameConfig as an empty map, so
 * loadScales has to run again before level scales apply.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.AnimationPlayer;
import com.taltavik.gamemanager.EventSink;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;
import download.DownloadedFiles;
import app.event.LiveEventManager2;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.flow.LevelRangeManager;
import app.ability.PlayerProfile;
import app.entities.SkeletonLoader;
import state.GameState;
import tutorial.LevelArtConfig;
import tutorial.LevelObjectives;
import tutorial.WaveEventPanel;
import util.AssetCheck;
import util.ObjectIterator;
import util.ObjectList;
import util.ObjectMap;
import util.Preferences;
import util.Transform;

import java.io.IOException;

/**
 * All members are static and no instance is created here, so every field is one shared slot: a
 * later init or set call replaces what an earlier one loaded, and releaseAll or reset clears it
 * for all users.
 */
public abstract class GameAssets {
    /**
     * Like every float scale field here, this starts at 0, is filled by loadScales only when its
     * config key exists (for this one the key is smasherPlane, not the field name) and is set back
     * to 0 by reset.
     */
    public static float smasherPlaneScale;
    public static float sagittariusBossScale;
    public static Bitmap endPanelBitmap;
    public static Bitmap pauseMusicOnBitmap;
    public static SkeletonLoader buttonsSkeleton;
    public static float policeJeepScale;
    public static float geminiBossScale;
    public static Transform[] tableAnimations;
    public static Bitmap pauseMusicOffBitmap;
    public static SkeletonLoader powerUpButtonsSkeleton;
    public static float truckScale;
    public static float zodiacBossScale;
    /**
     * Holds AnimationPlayer values under String keys; releaseAll casts and disposes every value
     * without a null check, clears the map and sets the field to null.
     */
    public static ObjectMap particleEffectCache;
    public static Bitmap pauseClosePressedBitmap;
    /**
     * Keyed by the levelRangeAssets or levelRangeServerAssets path of each customer. loadCustomers
     * creates it on first use, reuses hits and disposes entries a new list no longer names;
     * releaseAll empties it but keeps the map object.
     */
    public static ObjectMap customerSkeletonCache;
    public static float waveCompleteScale;
    public static float wallMachineBossScale;
    /**
     * Holds Bitmap values under String keys; releaseAll disposes every value and empties the map.
     */
    public static ObjectMap bitmapCache2;
    public static SkeletonLoader levelClearSkeleton;
    /**
     * One loader per boss slot, sized by the count given to initBossCustomers; it is rebuilt only
     * after releaseBossCustomers or releaseAll sets it to null.
     */
    public static SkeletonLoader[] bossCustomerSkeletons;
    public static float bugBossScale;
    public static float wallMachineBossSpawnerScale;
    public static Bitmap boosterBitmap;
    public static SkeletonLoader levelClearWithLiveEventSkeleton;
    public static SkeletonLoader vfxTextSkeleton;
    public static float jumBossScale;
    public static float wallMachineBossWeakSpotScale;
    public static Bitmap boosterLockedBitmap;
    public static SkeletonLoader victoryStarSkeleton;
    /**
     * ShuffleBag over the regular customer skeletons, built by initCustomerSkeletons or
     * loadCustomers; loadCustomers also hands it the boss skeletons through addBossSkeletons.
     */
    public static ShuffleBag customerSkeletonSet;
    public static float jumBossWaveScale;
    public static float komodoBossScale;
    public static Bitmap giftBitmap;
    public static SkeletonLoader levelClearButtonsSkeleton;
    public static Transform[] explosionAnimations;
    public static float motherSpawnerBossScale;
    public static float dropPodScale;
    public static Bitmap giftOpenBitmap;
    public static Bitmap healthBarSmallBar;
    public static Transform[] smokeAnimations;
    public static float smallBugBotScale;
    public static float bombSiteScale;
    public static Bitmap chestBitmap;
    public static Bitmap healthBarSmallFill;
    public static Transform[] sparkAnimations;
    public static float robotWithShieldScale;
    public static SkeletonLoader chefSkeleton;
    public static Bitmap chestOpenBitmap;
    public static Bitmap healthBarSmallOutline;
    public static Transform[] dustAnimations;
    public static float tank1Scale;
    public static SkeletonLoader tableSkeleton;
    public static Bitmap keyBitmap;
    public static SkeletonLoader liveEventWarningSkeleton;
    public static Transform[] splashAnimations;
    public static float tank2Scale;
    public static SkeletonLoader containersSkeleton;
    public static Bitmap gemBitmap;
    public static SkeletonLoader matchingGridPlacementSkeleton;
    public static Transform[] fireAnimations;
    public static float tank3Scale;
    public static SkeletonLoader chairSkeleton;
    public static Bitmap trophyBitmap;
    public static SkeletonLoader matchingGridCardSkeleton;
    public static Transform[] flashAnimations;
    public static float tank4Scale;
    public static SkeletonLoader tableFormationSkeleton;
    public static Bitmap medalBitmap;
    public static SkeletonLoader minigameSkeleton;
    public static Transform[] debrisAnimations;
    public static float tank5Scale;
    public static SkeletonLoader tableSpawnerSkeleton;
    public static Bitmap crownBitmap;
    public static SkeletonLoader minigameHudSkeleton;
    public static Transform[] shellAnimations;
    public static float jellyFishScale;
    public static SkeletonLoader orderBubbleSkeleton;
    public static Bitmap bannerBitmap;
    public static SkeletonLoader minigamePopupSkeleton;
    public static Transform[] muzzleAnimations;
    public static float submarine1Scale;
    public static SkeletonLoader directionSkeleton;
    public static Bitmap sparkleBitmap;
    public static SkeletonLoader transitionSkeleton;
    public static Transform[] impactAnimations;
    public static float submarine2Scale;
    public static Bitmap floorBitmap;
    public static Bitmap raysBitmap;
    /**
     * Backs getSkeleton; keys are paths with one leading and one trailing slash removed, and every
     * value was created at scale 0.5.
     */
    public static ObjectMap skeletonCache;
    public static Transform[] trailAnimations;
    public static float submarine3Scale;
    public static Bitmap wallBitmap;
    public static Bitmap confettiBitmap;
    /**
     * Backs getBitmap with the same path normalisation as skeletonCache; releaseAll disposes each
     * entry and sets the map to null.
     */
    public static ObjectMap bitmapCache;
    public static Transform[] glowAnimations;
    public static float parachuteScale;
    public static Bitmap counterBitmap;
    public static SkeletonLoader paletteSkeleton;
    public static Bitmap pauseIconBitmap;
    public static Transform[] bubbleAnimations;
    public static float powerUpScale;
    public static Bitmap shadowBitmap;
    public static float formationBlastScale;
    public static Bitmap coinPanelBitmap;
    public static Transform[] ringAnimations;
    public static float playerScale;
    public static Bitmap highlightBitmap;
    public static SkeletonLoader shakeSkeleton;
    public static Bitmap healthBarBitmap;
    public static Transform[] burstAnimations;
    public static float ninjaRoboScale;
    public static Bitmap glowBitmap;
    public static SkeletonLoader shopButtonSkeleton;
    public static Bitmap healthBarFillBitmap;
    public static Bitmap creditsBitmap;
    public static float aerialAIScale;
    public static Bitmap bubblesBitmap;
    public static SkeletonLoader shopItemsSkeleton;
    public static Bitmap healthBarOutlineBitmap;
    public static SkeletonLoader packBoostersSkeleton;
    public static float mothertankBossScale;
    public static Bitmap coinBitmap;
    public static SkeletonLoader objectivePanelSkeleton;
    public static Bitmap healthBarBackBitmap;
    public static SkeletonLoader rewardBubbleSkeleton;
    public static float smasherScale;
    public static Bitmap starBitmap;
    /**
     * Set by bindGameState to GameConfig.defaultFont; releaseAll and reset leave it untouched.
     */
    public static SpriteFont gameSessionRef;
    public static Bitmap healthBarIconBitmap;
    public static SkeletonLoader waveEventSkeleton;
    public static SkeletonLoader foodOrderSkeleton;
    public static float dancingBotScale;
    public static Transform[] coinAnimations;
    public static Bitmap menuBackgroundBitmap;
    public static Bitmap healthBarGlowBitmap;
    public static SkeletonLoader specialFoodSkeleton;
    public static float crawlerScale;
    public static Transform[] starAnimations;
    public static Bitmap menuTitleBitmap;
    public static Bitmap healthBarFrameBitmap;
    public static SkeletonLoader chefBubbleSkeleton;
    public static float switchScale;
    public static Bitmap heartBitmap;
    public static Bitmap menuPlayBitmap;
    public static float tutorialSceneScale;
    public static SkeletonLoader customerEffectSkeleton;
    public static float giantRoboBossScale;
    public static SkeletonLoader hudEffectSkeleton;
    public static Bitmap menuPlayPressedBitmap;
    public static float tutorialPanelScale;
    public static SkeletonLoader fireVfxSkeleton;
    public static float wallTurretScale;
    public static Bitmap arrowBitmap;
    public static Bitmap menuSettingsBitmap;
    public static float watchScale;
    public static SkeletonLoader vfxSkeleton;
    public static float waterMineScale;
    public static SpriteFont whiteFont;
    public static Bitmap menuSettingsPressedBitmap;
    /**
     * Starts at 1 and reset puts it back to 1; loadScales does not read it from config.
     */
    public static float globalScale = 1.0F;
    public static SkeletonLoader powerUpSkeleton;
    public static float sensorBombScale;
    public static Bitmap lockBitmap;
    public static Bitmap menuShopBitmap;
    public static float bulletsGUIScale;
    public static SkeletonLoader powerUpEffectSkeleton;
    public static float motherbotScale;
    public static Bitmap tickBitmap;
    public static Bitmap menuShopPressedBitmap;
    public static float vfxScaleGUI;
    public static Transform[] laserMagicianAnimations;
    public static float runningBombScale;
    public static Bitmap crossBitmap;
    public static Bitmap menuSoundOnBitmap;
    public static SkeletonLoader tutorialHandSkeleton;
    public static SkeletonLoader coinSkeleton;
    public static float antBossScale;
    public static Bitmap plusBitmap;
    public static Bitmap menuSoundOffBitmap;
    public static Bitmap pinBitmap;
    public static SkeletonLoader playerEffectSkeleton;
    public static float airStrikePlaneScale;
    public static Bitmap minusBitmap;
    public static Bitmap menuMusicOnBitmap;
    public static Bitmap chefTimerBgGreen;
    public static SkeletonLoader playerSkeleton;
    public static float explosiveObjectScale;
    public static Bitmap progressBarBitmap;
    public static Bitmap menuMusicOffBitmap;
    public static Bitmap chefTimerRingGreen;
    public static SkeletonLoader assistantSkeleton;
    public static float armyTruckScale;
    public static Bitmap progressFillBitmap;
    public static Bitmap menuCloseBitmap;
    public static Bitmap chefTimerFgGreen;
    /**
     * String-to-String map loaded by loadScales, whose values are parsed with Float.parseFloat, so
     * each must be a number string such as 0.6 or 1.2f. Many init methods call getOrDefault on it
     * without a null check, so it must be set before they run.
     */
    public static ObjectMap gameConfig;
    public static float playerDrone;
    public static Bitmap popupPanelBitmap;
    public static Bitmap menuClosePressedBitmap;
    public static Bitmap foodCountBitmap;
    public static float powerUpGUIScale;
    public static float directionScale;
    public static Bitmap popupCloseBitmap;
    public static Bitmap menuPanelBitmap;
    public static Bitmap chefTimerBgRed;
    public static float shotGunBulletScale;
    public static float laserNodeScale;
    public static SkeletonLoader pauseSkeleton;
    public static Bitmap pauseScreenBitmap;
    public static Bitmap chefTimerRingRed;
    public static float bulletsScale;
    public static float platformScale;
    public static SkeletonLoader pauseWithLiveEventSkeleton;
    public static Bitmap pauseTitleBitmap;
    public static Bitmap chefTimerFgRed;
    public static float vfxScale;
    public static float collapsingPlatformScale;
    public static Bitmap submitBitmap;
    public static Bitmap pauseResumeBitmap;
    public static Bitmap customerTimerBg;
    public static float flyingBot1Scale;
    public static float raftPlatformScale;
    public static Bitmap submitPressedBitmap;
    public static Bitmap pauseResumePressedBitmap;
    public static Bitmap customerTimerFill;
    public static float flyingBot2Scale;
    public static float machineGunScale;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap pauseRestartBitmap;
    public static SkeletonLoader magicianSkeleton;
    public static float helicopterScale;
    public static float crawlerBotScale;
    public static Bitmap reviewFullBitmap;
    public static Bitmap pauseRestartPressedBitmap;
    public static SkeletonLoader notEnoughCoinsSkeleton;
    public static float bigGuyScale;
    public static float directionPointerScale;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap pauseHomeBitmap;
    public static SkeletonLoader gameOverSkeleton;
    public static float fatGuyScale;
    public static float wallCrawlerBossScale;
    public static Bitmap ribbonBitmap;
    public static Bitmap pauseHomePressedBitmap;
    public static SkeletonLoader gameOverWithLiveEventSkeleton;
    public static float smallGuyScale;
    public static float formationAttackScale;
    public static Bitmap badgeBitmap;
    public static Bitmap pauseSoundOnBitmap;
    public static SkeletonLoader cloudSyncSkeleton;
    public static float humanTurretScale;
    public static float ariesBossScale;
    public static Bitmap timerIconBitmap;
    public static Bitmap pauseSoundOffBitmap;
    public static SkeletonLoader bossLightSkeleton;
    public static float bombThrowerPlaneScale;
    public static float scorpioBossScale;
    public static Bitmap clockBitmap;
    public static Bitmap pauseCloseBitmap;
    public static SkeletonLoader bossTableSkeleton;

    /**
     * Builds tableFormationSkeleton once, while it is still null, so a level change needs
     * setTableFormation or releaseAll to take effect. The special formation folder is used when
     * LevelObjectives.useSpecialTableFormation is set or the level is a boss level; otherwise the
     * per-level path from GameObjectInfo, falling back to the default formation folder when that
     * lookup returns null.
     */
    public static void initTableFormation(){
        if(GameConfig.isLevel1to20Art()){
            if (tableFormationSkeleton == null) {
                float scale;
                String key;

                if(LevelObjectives.useSpecialTableFormation || GameFlow.isBossLevel()){
                    // Scale comes from the specialTableFormation_skeleton entry, 1 when absent; a
                    // value that is not a number makes Float.parseFloat throw
                    // NumberFormatException.
                    scale = Float.parseFloat((String) gameConfig.getOrDefault("specialTableFormation_skeleton", "1"));
                    key = "Images/GameObjects/level_1to20/specialTableFormation_skeleton/";
                }else {
                    scale = Float.parseFloat((String) gameConfig.getOrDefault("tableFormation_skeleton", "1"));
                    // A non-null per-level path wins over the default folder; only the regular
                    // formation consults it, the special one always uses its fixed folder.
                    key = GameObjectInfo.getTableFormationPath(LevelManager.getInstance().getLevelId());
                    if(key == null ){
                        key = "Images/GameObjects/level_1to20/tableFormation_skeleton/";
                    }
                }
                tableFormationSkeleton = new SkeletonLoader(key,scale );
            }
        }else{
            // Same choice as the branch above, but with default folders directly under
            // Images/GameObjects instead of under level_1to20.
            if (tableFormationSkeleton == null) {
                float scale;
                String key;

                if(LevelObjectives.useSpecialTableFormation || GameFlow.isBossLevel()){
                    scale = Float.parseFloat((String) gameConfig.getOrDefault("specialTableFormation_skeleton", "1"));
                    key = "Images/GameObjects/specialTableFormation_skeleton/";
                }else {
                    scale = Float.parseFloat((String) gameConfig.getOrDefault("tableFormation_skeleton", "1"));
                    key = GameObjectInfo.getTableFormationPath(LevelManager.getInstance().getLevelId());
                    if(key == null ){
                        key = "Images/GameObjects/tableFormation_skeleton/";
                    }
                }
                tableFormationSkeleton = new SkeletonLoader(key,scale );
            }
        }
    }

    /**
     * Replaces tableFormationSkeleton with one loaded from key unless the current loader's name
     * already equals key, in which case nothing is reloaded. The old loader is disposed before the
     * new one is created.
     */
    public static void setTableFormation(String key) {
        if (tableFormationSkeleton == null || !tableFormationSkeleton.name.equals(key)) {
            if (tableFormationSkeleton != null) {
                tableFormationSkeleton.dispose();
            }
            // The scale is always read from tableFormation_skeleton, even when key points at a
            // special formation folder, so it does not get the specialTableFormation_skeleton
            // scale initTableFormation would use.
            float scale = Float.parseFloat((String) gameConfig.getOrDefault("tableFormation_skeleton", "1"));
            tableFormationSkeleton = new SkeletonLoader(key, scale);
        }
    }

    /**
     * Copies GameConfig.defaultFont into gameSessionRef; nothing else in this class writes that
     * field.
     */
    public static void bindGameState() {
        gameSessionRef = GameConfig.defaultFont;
    }

    /**
     * Loads the game-over skeleton at 0.8 once, and the live-event variant at scale 1 only while
     * LiveEventManager2.disabled is false. Each field is checked on its own, so if live events are
     * disabled on the first call and enabled later, a later call still loads the variant.
     */
    public static void initGameOverScreen() {
        if (gameOverSkeleton == null) {
            gameOverSkeleton = new SkeletonLoader("Images/GUI/GameOverScreen/", 0.8f);
        }

        if (!LiveEventManager2.disabled) {
            if (gameOverWithLiveEventSkeleton == null) {
                gameOverWithLiveEventSkeleton = new SkeletonLoader("Images/GUI/GameOverScreen/withLiveEvent", 1f);
            }

        }
    }

    /**
     * Reloads every chef-specific bitmap from the current chef's folder after making sure the VFX,
     * fire VFX and extra VFX loaders exist; initVfxSkeleton gets false, so a fresh VFX loader
     * takes the world vfxScale rather than the GUI one. There is no overall guard, so every call
     * disposes and recreates the timer and bubble bitmaps and builds a new tutorial hand skeleton.
     */
    public static void initChefAssets() {
        initVfxSkeleton(false);
        initFireVfx();
        initExtraVfx(false);

        // The chef folder is named after PlayerProfile.getChefName(); when that folder does not
        // exist among internal files, chef0 is used instead, so the timer bitmaps still have a
        // source.
        String key = "Images/GameObjects/Chef/" + PlayerProfile.getChefName();
        if (!Gdx.files.internal(key).exists()) {
            key = "Images/GameObjects/Chef/chef0";
        }
        // The previous bitmaps are disposed before replacements load, so a repeat call does not
        // keep the old textures alive; the fields are reassigned straight after, so they are not
        // nulled here.
        if (bubblesBitmap != null) bubblesBitmap.dispose();
        if (pinBitmap != null) pinBitmap.dispose();
        if (chefTimerBgGreen != null) chefTimerBgGreen.dispose();
        if (chefTimerRingGreen != null) chefTimerRingGreen.dispose();
        if (chefTimerFgGreen != null) chefTimerFgGreen.dispose();
        if (chefTimerBgRed != null) chefTimerBgRed.dispose();
        if (chefTimerRingRed != null) chefTimerRingRed.dispose();
        if (chefTimerFgRed != null) chefTimerFgRed.dispose();
        if (foodCountBitmap != null) foodCountBitmap.dispose();
        if (customerTimerFill != null) customerTimerFill.dispose();
        if (customerTimerBg != null) customerTimerBg.dispose();
        bubblesBitmap = new Bitmap("Images/bubbles.png");
        // The chef's package is loaded after the shared bubbles bitmap and before any bitmap
        // inside the chef folder is created.
        Bitmap.loadPackage(key + "/package");
        pinBitmap = new Bitmap("Images/GameObjects/Player/pin.png");

        chefTimerBgGreen = new Bitmap(key + "/timer/bgGreen.png");
        chefTimerRingGreen = new Bitmap(key + "/timer/ringGreen.png");
        chefTimerFgGreen = new Bitmap(key + "/timer/fgGreen.png");

        chefTimerBgRed = new Bitmap(key + "/timer/bgRed.png");
        chefTimerRingRed = new Bitmap(key + "/timer/ringRed.png");
        chefTimerFgRed = new Bitmap(key + "/timer/fgRed.png");

        foodCountBitmap = new Bitmap("Images/GUI/GamePlayView/foodCount.png");
        customerTimerFill = new Bitmap(key + "/timer/customer/fill.png");
        customerTimerBg = new Bitmap(key + "/timer/customer/bg.png");

        // Created without a null check, so each call replaces the field with a new loader at scale
        // 1.
        tutorialHandSkeleton = new SkeletonLoader("Images/GameObjects/TutorialHand/", 1.0f);

        initPowerUpSkeleton();
    }

    /**
     * Loads the white sprite font once. If SpriteFont throws IOException the trace is printed only
     * when GameConfig.debug is set and whiteFont stays null, so the next call tries again.
     */
    public static void loadWhiteFont() {
        try {
            if (whiteFont == null) {
                whiteFont = new SpriteFont("fonts/white/White");
            }
        } catch (IOException e) {
            if (GameConfig.debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the three small health bar bitmaps from basePath/HealthBar/SmallNormal, disposing any
     * earlier set first. initOrderBubble and setOrderBubble both pass their food base path, so
     * switching food art also switches the small bars.
     */
    public static void loadHealthBarBitmaps(String basePath) {
        // The guard tests healthBarBitmap, not the small bar fields: while healthBarBitmap is null
        // every call reloads the small set, and once it is set no call does.
        if (healthBarBitmap == null) {
            if (healthBarSmallBar != null) healthBarSmallBar.dispose();
            if (healthBarSmallFill != null) healthBarSmallFill.dispose();
            if (healthBarSmallOutline != null) healthBarSmallOutline.dispose();
            healthBarSmallBar = new Bitmap(basePath + "/HealthBar/SmallNormal/smallBar.png");
            healthBarSmallFill = new Bitmap(basePath + "/HealthBar/SmallNormal/smallFill.png");
            healthBarSmallOutline = new Bitmap(basePath + "/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * Loads the laser magician sprite animations once and gives each element setAnimation(1, 0).
     * On IOException the trace is printed and the field stays null, so a later call retries.
     */
    public static void loadLaserMagician() {

        if(laserMagicianAnimations == null){
            try {
                // The path uses backslash separators and is passed to Transform.load exactly as
                // written.
                laserMagicianAnimations = Transform.load("Images\\Sprites\\laser_magician\\laser_magician");

                for (int i = 0; i < laserMagicianAnimations.length; i++) {
                    laserMagicianAnimations[i].animation.setAnimation(1, 0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the level-clear, buttons, level-clear buttons and victory star skeletons at scale
     * 1.3 without checking whether they already exist, so each call makes new loaders; the
     * live-event variant is built only while LiveEventManager2.disabled is false.
     */
    public static void initLevelClearScreen() {
        levelClearSkeleton = new SkeletonLoader("Images/GUI/LevelClearScreen/", 1.3f);
        initButtonsSkeleton();
        levelClearButtonsSkeleton = new SkeletonLoader("Images/GUI/LevelClearScreen/levelClearButtons_skeleton", 1.3f);
        if (!LiveEventManager2.disabled) levelClearWithLiveEventSkeleton = new SkeletonLoader("Images/GUI/LevelClearScreen/withLiveEvent", 1.3f);
        victoryStarSkeleton = new SkeletonLoader("Images/GUI/LevelClearScreen/victoryStar/", 1.3f);
    }

    /**
     * Scale comes from the levelObjectivePanel entry, 0.6 when absent; the panel is loaded only
     * once.
     */
    public static void initObjectivePanel() {
        if (objectivePanelSkeleton == null) {
            objectivePanelSkeleton = new SkeletonLoader("Images/GUI/objectivePanel_skeleton", Float.parseFloat((String) gameConfig.getOrDefault("levelObjectivePanel", "0.6")));
        }
    }

    /**
     * Creates the level select palette at scale 1 on every call, with no null check.
     */
    public static void initLevelSelectPalette() {
        paletteSkeleton = new SkeletonLoader("Images/GUI/viewLevelSelect/pallette", 1f);
    }

    /**
     * Loads magicianSkeleton once when the level needs it: either GameFlow reports a magician
     * level or the special customer list contains magician. When LevelObjectives has a list for
     * the current level number, that list replaces the general one before the check.
     */
    public static void initMagicianSkeleton() {

        String[] items = LevelObjectives.getSpecialCustomers();

        if (LevelObjectives.hasLevelSpecialCustomers(LevelManager.getInstance().getLevelNumber())) {
            items = LevelObjectives.getLevelSpecialCustomers();
        }

        boolean freeEnemySpawn = false;

        // A null list leaves freeEnemySpawn false, so only GameFlow.isMagicianLevel() can then
        // trigger the load.
        if (items != null) {
            freeEnemySpawn = GameMathUtils.arrayContains(items, "magician");
        }

        if (GameFlow.isMagicianLevel() || freeEnemySpawn) {
            if (magicianSkeleton == null) {
                // The default 0.2f parses because Float.parseFloat accepts a trailing f. With
                // level 1-20 art the config scale is multiplied by LevelArtConfig.customerScale;
                // for example 0.2 times 0.5 gives 0.1.
                float scale = Float.parseFloat((String) gameConfig.getOrDefault("magician_skeleton", "0.2f"));
                if (GameConfig.isLevel1to20Art()) {
                    scale *= LevelArtConfig.customerScale;
                }
                magicianSkeleton = new SkeletonLoader("Images/GameObjects/Customers/magician_skeleton", scale);
            }
        }
    }

    /**
     * Each matching minigame skeleton is created at scale 1 only when its own field is null.
     */
    public static void initMatchingSkeletons() {
        if (matchingGridPlacementSkeleton == null)
            matchingGridPlacementSkeleton = new SkeletonLoader("Minigames/Matching/gridPlacement_skeleton", 1f);
        if (matchingGridCardSkeleton == null)
            matchingGridCardSkeleton = new SkeletonLoader("Minigames/Matching/gridCard_skeleton", 1f);
    }

    public static void initNotEnoughCoins() {
        if (notEnoughCoinsSkeleton == null) {
            notEnoughCoinsSkeleton = new SkeletonLoader("Images/GUI/GamePlayView/notEnoughCoins_skeleton/", 1f);
        }
    }

    /**
     * Loads the order bubble once, choosing folders by art mode: level_1to20 when
     * GameConfig.isLevel1to20Art(), else level_1to5 for level numbers up to 5 and the general Food
     * folder above that. A per-level food path from GameObjectInfo replaces only basePath, so the
     * package and small health bars come from it while the bubble skeleton still loads from the
     * default bubblePath.
     */
    public static void initOrderBubble() {
        if (orderBubbleSkeleton == null) {
            String basePath;
            String bubblePath;
            if (GameConfig.isLevel1to20Art()) {
                basePath = "Images/GameObjects/level_1to20/foods_skeleton";
                bubblePath = "Images/GameObjects/level_1to20/foods_skeleton/OrderBubble";
            } else {
                // Level 5 still uses the level_1to5 folders; level 6 is the first to use
                // Images/GameObjects/Food.
                if (LevelManager.getInstance().getLevelNumber() <= 5) {
                    basePath = "Images/GameObjects/level_1to5/foods_skeleton";
                    bubblePath = "Images/GameObjects/level_1to5/foods_skeleton/OrderBubble";
                } else {
                    basePath = "Images/GameObjects/Food";
                    bubblePath = "Images/GameObjects/Food/OrderBubble";
                }
            }

            String envBase = GameObjectInfo.getFoodPath(LevelManager.getInstance().getLevelId());
            if (envBase != null) {
                basePath = envBase;
            }
            // The food package is loaded before the bubble skeleton is created.
            Bitmap.loadPackage(basePath + "/package");

            // Scale comes from the OrderBubble entry, 1 when absent.
            orderBubbleSkeleton = new SkeletonLoader(bubblePath, Float.parseFloat((String) gameConfig.getOrDefault("OrderBubble", "1")));

            loadHealthBarBitmaps(basePath);
        }
    }

    /**
     * Swaps the order bubble to basePath/OrderBubble unless the current loader already has that
     * name; the early return keeps a repeat call with the same path from disposing and reloading
     * it.
     */
    public static void setOrderBubble(String basePath) {
        if (orderBubbleSkeleton != null && orderBubbleSkeleton.name.equals(basePath + "/OrderBubble")) return;

        if (orderBubbleSkeleton != null) {
            orderBubbleSkeleton.dispose();
        }

        String bubblePath = basePath + "/OrderBubble";
        orderBubbleSkeleton = new SkeletonLoader(bubblePath, Float.parseFloat((String) gameConfig.getOrDefault("OrderBubble", "1")));

        // The small health bars follow the new base path too, subject to the healthBarBitmap guard
        // inside loadHealthBarBitmaps.
        loadHealthBarBitmaps(basePath);
    }

    /**
     * Each HUD bitmap loads only when its own field is null; releaseAll disposes and nulls both.
     */
    public static void initHudBitmaps() {
        if (pauseIconBitmap == null) pauseIconBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        if (coinPanelBitmap == null) coinPanelBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/coinPanel.png");
    }

    /**
     * Same pattern as initGameOverScreen at scale 1.2: the plain pause skeleton always, the
     * live-event one only while live events are enabled.
     */
    public static void initPauseScreen() {
        if (pauseSkeleton == null) {
            pauseSkeleton = new SkeletonLoader("Images/GUI/PauseScreen/skeleton/", 1.2f);
        }

        if (!LiveEventManager2.disabled) {
            if (pauseWithLiveEventSkeleton == null) {
                pauseWithLiveEventSkeleton = new SkeletonLoader("Images/GUI/PauseScreen/withLiveEvent/", 1.2f);
            }
        }

    }

    public static void initExtraScreens(){}

    /**
     * Loads the player skin skeleton and, when GameFlow.hasAssistant() is true, the assistant,
     * each only while its field is null; the assistant scale comes from the Assistant entry, 1
     * when absent.
     */
    public static void initPlayerAssets() {
        if (playerSkeleton == null) {
             String path = "Images/GameObjects/Player/Skins/" + PlayerProfile.getPlayerSkin();
             // Only skin player1 has a separate new-art folder; other skins keep their usual
             // folder in new art.
             if (PlayerProfile.getPlayerSkin().equals("player1") && GameConfig.isNewArt()) {
                path = "Images/GameObjects/Player/Skins/newArt/player1";
             }
            // Uses playerScale from loadScales, which is LevelArtConfig.playerScale in new art and
            // stays 0 after reset until loadScales runs again.
            playerSkeleton = new SkeletonLoader(path, playerScale);
        }

        if (assistantSkeleton == null) {
            if (GameFlow.hasAssistant()) {
                assistantSkeleton = new SkeletonLoader("Images/GameObjects/Assistant/", Float.parseFloat((String) gameConfig.getOrDefault("Assistant", "1")));
            }
        }
    }

    public static void initPowerUpButtons() {
        if (powerUpButtonsSkeleton == null) {
            powerUpButtonsSkeleton = new SkeletonLoader("Images/GUI/GamePlayView/HUD/PowerUpButtons", 0.3f);
        }
    }

    /**
     * Uses powerUpScale as filled by loadScales; initChefAssets calls this too, and only the first
     * call while the field is null creates a loader.
     */
    public static void initPowerUpSkeleton() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonLoader("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    public static void initShopSkeletons() {
        if (shopButtonSkeleton == null)
            shopButtonSkeleton = new SkeletonLoader("Images/GUI/GamePlayView/Shop/shopButton", 1f);

        if (shopItemsSkeleton == null)
            shopItemsSkeleton = new SkeletonLoader("Images/GUI/GamePlayView/Shop/items", 1f);
    }

    public static void initRateUsBitmaps() {
        if (reviewEmptyBitmap == null)
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");

        if (reviewFullBitmap == null)
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");

        if (rateUsBaseBitmap == null)
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");

        // The pressed submit bitmap is loaded only together with submitBitmap, so the pair is
        // created and tested as one.
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Scale 0.5 applies when rewardBubble is absent from gameConfig.
     */
    public static void initRewardBubble() {
        if (rewardBubbleSkeleton == null) {
            rewardBubbleSkeleton = new SkeletonLoader("Images/GUI/rewardInfo_skeleton/", Float.parseFloat((String) gameConfig.getOrDefault("rewardBubble", "0.5f")));
        }
    }

    public static void initCloudSync() {
        if (cloudSyncSkeleton == null) cloudSyncSkeleton = new SkeletonLoader("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.5f);
    }

    /**
     * Disposes and nulls nearly every asset field and cache: the pause and menu sets through their
     * own release methods first, then single fields, the customer and path caches, customer and
     * boss skeletons, screens, food, table and chef art, bitmaps and animation arrays. Most
     * disposes sit behind a null check, so the call works when little is loaded. gameConfig is set
     * to null along the way, so methods reading it need loadScales or reset before the next use.
     */
    public static void releaseAll() {
        // AssetBundleManager.current is cleared before anything is disposed.
        AssetBundleManager.current = null;
        releasePauseBitmaps();
        releaseMenuBitmaps();

        if (GameAssets.creditsBitmap != null)
            GameAssets.creditsBitmap.dispose();
        GameAssets.creditsBitmap = null;

        if (GameAssets.pauseIconBitmap != null) {
            GameAssets.pauseIconBitmap.dispose();
            pauseIconBitmap = null;
        }

        if (GameAssets.coinPanelBitmap != null) {
            GameAssets.coinPanelBitmap.dispose();
            coinPanelBitmap = null;
        }

        // Every cached customer loader is disposed, then the map is emptied but kept, so the next
        // loadCustomers finds no hits and loads fresh.
        if (customerSkeletonCache != null) {
            Object[] arr = customerSkeletonCache.values();
            for (int i = 0, n = arr.length; i < n; i++) {
                SkeletonLoader skeletonLoader = (SkeletonLoader) arr[i];
                if (skeletonLoader != null) {
                    skeletonLoader.dispose();
                }
            }

            customerSkeletonCache.clear();
        }


        if (tableSpawnerSkeleton != null) {
            tableSpawnerSkeleton.dispose();
            tableSpawnerSkeleton = null;
        }
        // The small health bar bitmaps are disposed here but their fields are nulled further down,
        // together with healthBarSmallOutline and pinBitmap.
        if (healthBarSmallBar != null) {
            healthBarSmallBar.dispose();
        }
        if (healthBarSmallFill != null) {
            healthBarSmallFill.dispose();
        }

        if (GameAssets.cloudSyncSkeleton != null)
            GameAssets.cloudSyncSkeleton.dispose();
        GameAssets.cloudSyncSkeleton = null;

        if (GameAssets.powerUpButtonsSkeleton != null) GameAssets.powerUpButtonsSkeleton.dispose();
        GameAssets.powerUpButtonsSkeleton = null;

        if (GameAssets.bossLightSkeleton != null)
            GameAssets.bossLightSkeleton.dispose();
        GameAssets.bossLightSkeleton = null;

        if (laserMagicianAnimations != null) Transform.disposeAll(laserMagicianAnimations);
        laserMagicianAnimations = null;

        if (GameAssets.notEnoughCoinsSkeleton != null)
            GameAssets.notEnoughCoinsSkeleton.dispose();
        GameAssets.notEnoughCoinsSkeleton = null;

        // Walks the keys, disposes each loader getSkeleton stored and then drops the map, so
        // getSkeleton creates a new map on its next call.
        if (skeletonCache != null) {
            ObjectIterator iterator = skeletonCache.keyIterator();
            while (iterator.hasNext()) {
                String skeleton = (String) iterator.next();
                SkeletonLoader skeletonLoader = (SkeletonLoader) skeletonCache.get(skeleton);
                if (skeletonLoader != null) skeletonLoader.dispose();
            }

            skeletonCache.clear();
            skeletonCache = null;
        }

        // Same for bitmaps created through getBitmap.
        if (bitmapCache != null) {
            ObjectIterator iterator = bitmapCache.keyIterator();
            while (iterator.hasNext()) {
                String bitmap = (String) iterator.next();
                Bitmap b = (Bitmap) bitmapCache.get(bitmap);
                if (b != null) b.dispose();
            }

            bitmapCache.clear();
            bitmapCache = null;
        }

        if (healthBarSmallOutline != null) healthBarSmallOutline.dispose();

        if (pinBitmap != null) pinBitmap.dispose();


        // Skeletons built by initCustomerSkeletons are in no cache, so the bag's own are disposed
        // here. Those created through loadCustomers were disposed via customerSkeletonCache above,
        // and a second dispose does nothing.
        if (customerSkeletonSet != null) {
            for (int i = 0; i < customerSkeletonSet.items.length; i++) {
                if (customerSkeletonSet.items[i] != null)
                    ((SkeletonLoader) customerSkeletonSet.items[i]).dispose();
            }
        }
        customerSkeletonSet = null;

        if (magicianSkeleton != null) {
            magicianSkeleton.dispose();
            magicianSkeleton = null;
        }

        // Disposes each boss customer loader and nulls its slot, then the array itself, so the
        // next initBossCustomers on a boss level builds a fresh set with its new count.
        if (bossCustomerSkeletons != null) {
            for (int i = 0; i < bossCustomerSkeletons.length; i++) {
                if (bossCustomerSkeletons[i] != null) bossCustomerSkeletons[i].dispose();
                bossCustomerSkeletons[i] = null;
            }
        }

        bossCustomerSkeletons = null;

        if (vfxTextSkeleton != null) {
            vfxTextSkeleton.dispose();
            vfxTextSkeleton = null;
        }

        healthBarSmallBar = null;
        healthBarSmallFill = null;
        healthBarSmallOutline = null;
        pinBitmap = null;

        if (chefTimerBgGreen != null) chefTimerBgGreen.dispose();
        chefTimerBgGreen = null;

        if (rewardBubbleSkeleton != null) rewardBubbleSkeleton.dispose();
        rewardBubbleSkeleton = null;

        if (gameOverSkeleton != null) gameOverSkeleton.dispose();
        gameOverSkeleton = null;

        if (matchingGridPlacementSkeleton != null) matchingGridPlacementSkeleton.dispose();
        matchingGridPlacementSkeleton = null;
        if (matchingGridCardSkeleton != null) matchingGridCardSkeleton.dispose();
        matchingGridCardSkeleton = null;

        if (minigameSkeleton != null) minigameSkeleton.dispose();
        minigameSkeleton = null;
        if (minigameHudSkeleton != null) minigameHudSkeleton.dispose();
        minigameHudSkeleton = null;
        if (minigamePopupSkeleton != null) minigamePopupSkeleton.dispose();
        minigamePopupSkeleton = null;
        if (transitionSkeleton != null) transitionSkeleton.dispose();
        transitionSkeleton = null;
        if (liveEventWarningSkeleton != null) liveEventWarningSkeleton.dispose();
        liveEventWarningSkeleton = null;

        if (GameAssets.gameOverWithLiveEventSkeleton != null)
            GameAssets.gameOverWithLiveEventSkeleton.dispose();
        GameAssets.gameOverWithLiveEventSkeleton = null;

        if (packBoostersSkeleton != null) packBoostersSkeleton.dispose();
        packBoostersSkeleton = null;

        if (chefTimerRingGreen != null) chefTimerRingGreen.dispose();
        chefTimerRingGreen = null;

        if (chefTimerFgGreen != null) chefTimerFgGreen.dispose();
        chefTimerFgGreen = null;

        if (foodCountBitmap != null) foodCountBitmap.dispose();
        foodCountBitmap = null;

        if (chefTimerBgRed != null) chefTimerBgRed.dispose();
        chefTimerBgRed = null;

        if (shopItemsSkeleton != null) shopItemsSkeleton.dispose();
        shopItemsSkeleton = null;

        if (objectivePanelSkeleton != null) objectivePanelSkeleton.dispose();
        objectivePanelSkeleton = null;

        if (shopButtonSkeleton != null) shopButtonSkeleton.dispose();
        shopButtonSkeleton = null;

        if (chefTimerRingRed != null) chefTimerRingRed.dispose();
        chefTimerRingRed = null;

        if (chefTimerFgRed != null) chefTimerFgRed.dispose();
        chefTimerFgRed = null;

        if (customerTimerBg != null) customerTimerBg.dispose();
        customerTimerBg = null;

        if (playerSkeleton != null) playerSkeleton.dispose();
        playerSkeleton = null;

        if (assistantSkeleton != null) assistantSkeleton.dispose();
        assistantSkeleton = null;

        if (customerTimerFill != null) customerTimerFill.dispose();
        customerTimerFill = null;

        if (tableAnimations != null) Transform.disposeAll(tableAnimations);
        tableAnimations = null;

        // Star and coin animations go through GameConstants.releaseAnimations, while the other
        // animation arrays use Transform.disposeAll.
        if (starAnimations != null) GameConstants.releaseAnimations(starAnimations);
        starAnimations = null;

        if (coinAnimations != null) GameConstants.releaseAnimations(coinAnimations);
        coinAnimations = null;

        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;

        if (foodOrderSkeleton != null) foodOrderSkeleton.dispose();
        foodOrderSkeleton = null;

        if (specialFoodSkeleton != null) specialFoodSkeleton.dispose();
        specialFoodSkeleton = null;

        if (chefBubbleSkeleton != null) chefBubbleSkeleton.dispose();
        chefBubbleSkeleton = null;

        if (customerEffectSkeleton != null) customerEffectSkeleton.dispose();
        customerEffectSkeleton = null;

        if (tutorialHandSkeleton != null) tutorialHandSkeleton.dispose();
        tutorialHandSkeleton = null;

        if (fireVfxSkeleton != null) fireVfxSkeleton.dispose();
        fireVfxSkeleton = null;

        if (vfxSkeleton != null) vfxSkeleton.dispose();
        vfxSkeleton = null;

        if (powerUpSkeleton != null) powerUpSkeleton.dispose();
        powerUpSkeleton = null;

        if (powerUpEffectSkeleton != null) powerUpEffectSkeleton.dispose();
        powerUpEffectSkeleton = null;

        if (coinSkeleton != null) coinSkeleton.dispose();
        coinSkeleton = null;

        if (playerEffectSkeleton != null) playerEffectSkeleton.dispose();
        playerEffectSkeleton = null;

        // From here on gameConfig is null; any method that calls gameConfig.getOrDefault throws
        // NullPointerException until loadScales or reset sets it again.
        gameConfig = null;
        if (tableSkeleton != null) tableSkeleton.dispose();
        tableSkeleton = null;
        if (bossTableSkeleton != null) bossTableSkeleton.dispose();
        bossTableSkeleton = null;
        if (containersSkeleton != null) containersSkeleton.dispose();
        containersSkeleton = null;
        if (chairSkeleton != null) chairSkeleton.dispose();
        chairSkeleton = null;
        if (tableFormationSkeleton != null) tableFormationSkeleton.dispose();
        tableFormationSkeleton = null;
        if (orderBubbleSkeleton != null) orderBubbleSkeleton.dispose();
        orderBubbleSkeleton = null;
        if (chefSkeleton != null) chefSkeleton.dispose();
        chefSkeleton = null;
        if (directionSkeleton != null) directionSkeleton.dispose();
        directionSkeleton = null;
        if (floorBitmap != null) floorBitmap.dispose();
        floorBitmap = null;
        if (wallBitmap != null) wallBitmap.dispose();
        wallBitmap = null;
        if (counterBitmap != null) counterBitmap.dispose();
        counterBitmap = null;
        if (shadowBitmap != null) shadowBitmap.dispose();
        shadowBitmap = null;
        if (highlightBitmap != null) highlightBitmap.dispose();
        highlightBitmap = null;
        if (glowBitmap != null) glowBitmap.dispose();
        glowBitmap = null;
        if (bubblesBitmap != null) bubblesBitmap.dispose();
        bubblesBitmap = null;
        if (coinBitmap != null) coinBitmap.dispose();
        coinBitmap = null;
        if (starBitmap != null) starBitmap.dispose();
        starBitmap = null;
        if (heartBitmap != null) heartBitmap.dispose();
        heartBitmap = null;
        if (hudEffectSkeleton != null) hudEffectSkeleton.dispose();
        hudEffectSkeleton = null;
        if (arrowBitmap != null) arrowBitmap.dispose();
        arrowBitmap = null;
        if (whiteFont != null) whiteFont.dispose();
        whiteFont = null;
        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (lockBitmap != null) lockBitmap.dispose();
        lockBitmap = null;
        if (tickBitmap != null) tickBitmap.dispose();
        tickBitmap = null;
        if (crossBitmap != null) crossBitmap.dispose();
        crossBitmap = null;
        if (plusBitmap != null) plusBitmap.dispose();
        plusBitmap = null;
        if (minusBitmap != null) minusBitmap.dispose();
        minusBitmap = null;
        if (progressBarBitmap != null) progressBarBitmap.dispose();
        progressBarBitmap = null;
        if (progressFillBitmap != null) progressFillBitmap.dispose();
        progressFillBitmap = null;
        if (popupPanelBitmap != null) popupPanelBitmap.dispose();
        popupPanelBitmap = null;
        if (popupCloseBitmap != null) popupCloseBitmap.dispose();
        popupCloseBitmap = null;
        if (pauseSkeleton != null) pauseSkeleton.dispose();
        pauseSkeleton = null;
        if (pauseWithLiveEventSkeleton != null) pauseWithLiveEventSkeleton.dispose();
        pauseWithLiveEventSkeleton = null;
        if (submitBitmap != null) submitBitmap.dispose();
        submitBitmap = null;
        if (submitPressedBitmap != null) submitPressedBitmap.dispose();
        submitPressedBitmap = null;
        if (rateUsBaseBitmap != null) rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;
        if (reviewFullBitmap != null) reviewFullBitmap.dispose();
        reviewFullBitmap = null;
        if (reviewEmptyBitmap != null) reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;
        if (ribbonBitmap != null) ribbonBitmap.dispose();
        ribbonBitmap = null;
        if (badgeBitmap != null) badgeBitmap.dispose();
        badgeBitmap = null;
        if (timerIconBitmap != null) timerIconBitmap.dispose();
        timerIconBitmap = null;
        if (clockBitmap != null) clockBitmap.dispose();
        clockBitmap = null;
        if (endPanelBitmap != null) endPanelBitmap.dispose();
        endPanelBitmap = null;
        if (boosterBitmap != null) boosterBitmap.dispose();
        boosterBitmap = null;
        if (boosterLockedBitmap != null) boosterLockedBitmap.dispose();
        boosterLockedBitmap = null;
        if (giftBitmap != null) giftBitmap.dispose();
        giftBitmap = null;
        if (giftOpenBitmap != null) giftOpenBitmap.dispose();
        giftOpenBitmap = null;
        if (chestBitmap != null) chestBitmap.dispose();
        chestBitmap = null;
        if (chestOpenBitmap != null) chestOpenBitmap.dispose();
        chestOpenBitmap = null;
        if (keyBitmap != null) keyBitmap.dispose();
        keyBitmap = null;
        if (gemBitmap != null) gemBitmap.dispose();
        gemBitmap = null;
        if (trophyBitmap != null) trophyBitmap.dispose();
        trophyBitmap = null;
        if (medalBitmap != null) medalBitmap.dispose();
        medalBitmap = null;
        if (crownBitmap != null) crownBitmap.dispose();
        crownBitmap = null;
        if (bannerBitmap != null) bannerBitmap.dispose();
        bannerBitmap = null;
        if (sparkleBitmap != null) sparkleBitmap.dispose();
        sparkleBitmap = null;
        if (raysBitmap != null) raysBitmap.dispose();
        raysBitmap = null;
        if (confettiBitmap != null) confettiBitmap.dispose();
        confettiBitmap = null;
        if (healthBarBitmap != null) healthBarBitmap.dispose();
        healthBarBitmap = null;
        if (healthBarFillBitmap != null) healthBarFillBitmap.dispose();
        healthBarFillBitmap = null;
        if (healthBarOutlineBitmap != null) healthBarOutlineBitmap.dispose();
        healthBarOutlineBitmap = null;
        if (healthBarBackBitmap != null) healthBarBackBitmap.dispose();
        healthBarBackBitmap = null;
        if (healthBarFrameBitmap != null) healthBarFrameBitmap.dispose();
        healthBarFrameBitmap = null;
        if (healthBarIconBitmap != null) healthBarIconBitmap.dispose();
        healthBarIconBitmap = null;
        if (healthBarGlowBitmap != null) healthBarGlowBitmap.dispose();
        healthBarGlowBitmap = null;
        if (levelClearSkeleton != null) levelClearSkeleton.dispose();
        levelClearSkeleton = null;
        if (buttonsSkeleton != null) buttonsSkeleton.dispose();
        buttonsSkeleton = null;
        if (levelClearButtonsSkeleton != null) levelClearButtonsSkeleton.dispose();
        levelClearButtonsSkeleton = null;
        if (levelClearWithLiveEventSkeleton != null) levelClearWithLiveEventSkeleton.dispose();
        levelClearWithLiveEventSkeleton = null;
        if (victoryStarSkeleton != null) victoryStarSkeleton.dispose();
        victoryStarSkeleton = null;
        // Each effect animation array is disposed as one group with Transform.disposeAll and then
        // nulled.
        if(explosionAnimations != null) Transform.disposeAll(explosionAnimations);
        explosionAnimations = null;
        if(smokeAnimations != null) Transform.disposeAll(smokeAnimations);
        smokeAnimations = null;
        if(sparkAnimations != null) Transform.disposeAll(sparkAnimations);
        sparkAnimations = null;
        if(dustAnimations != null) Transform.disposeAll(dustAnimations);
        dustAnimations = null;
        if(splashAnimations != null) Transform.disposeAll(splashAnimations);
        splashAnimations = null;
        if(fireAnimations != null) Transform.disposeAll(fireAnimations);
        fireAnimations = null;
        if(flashAnimations != null) Transform.disposeAll(flashAnimations);
        flashAnimations = null;
        if(debrisAnimations != null) Transform.disposeAll(debrisAnimations);
        debrisAnimations = null;
        if(shellAnimations != null) Transform.disposeAll(shellAnimations);
        shellAnimations = null;
        if(muzzleAnimations != null) Transform.disposeAll(muzzleAnimations);
        muzzleAnimations = null;
        if(impactAnimations != null) Transform.disposeAll(impactAnimations);
        impactAnimations = null;
        if(trailAnimations != null) Transform.disposeAll(trailAnimations);
        trailAnimations = null;
        if(glowAnimations != null) Transform.disposeAll(glowAnimations);
        glowAnimations = null;
        if(bubbleAnimations != null) Transform.disposeAll(bubbleAnimations);
        bubbleAnimations = null;
        if(ringAnimations != null) Transform.disposeAll(ringAnimations);
        ringAnimations = null;
        if(burstAnimations != null) Transform.disposeAll(burstAnimations);
        burstAnimations = null;

        // Every value is cast to AnimationPlayer and disposed without a null check, then the map
        // is cleared and dropped.
        if (particleEffectCache != null) {
            Object[] keys = particleEffectCache.keys();
            for (int i = 0; i < keys.length; i++) {
                AnimationPlayer playFx = (AnimationPlayer) particleEffectCache.get((String) keys[i]);
                playFx.dispose();
            }
            particleEffectCache.clear();
            particleEffectCache = null;
        }

        // Disposes each Bitmap held in bitmapCache2 and empties that map.
        if (bitmapCache2 != null) {
            Object[] keys = bitmapCache2.keys();

            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) bitmapCache2.get((String) keys[i])).dispose();
            }
            bitmapCache2.clear();
            particleEffectCache = null;
        }

    }


    /**
     * Loads the config named by assetName into gameConfig and copies known scale entries into the
     * static fields. An entry applies only when its key is present, so a missing key leaves the
     * field at its previous value, 0 after reset. Every present value must parse as a float, or
     * Float.parseFloat throws NumberFormatException and the fields after it keep their old values.
     */
    public static void loadScales(String assetName) {
        // gameConfig is replaced outright, so entries from an earlier config are gone for every
        // later getOrDefault lookup in the init methods.
        gameConfig = AssetCheck.loadConfig(assetName);

        if (gameConfig.containsKey("tutorialSceneScale"))
            tutorialSceneScale = Float.parseFloat((String) gameConfig.get("tutorialSceneScale"));
        if (gameConfig.containsKey("tutorialPanelScale"))
            tutorialPanelScale = Float.parseFloat((String) gameConfig.get("tutorialPanelScale"));
        if (gameConfig.containsKey("watchScale"))
            watchScale = Float.parseFloat((String) gameConfig.get("watchScale"));
        if (gameConfig.containsKey("bigGuyScale"))
            bigGuyScale = Float.parseFloat((String) gameConfig.get("bigGuyScale"));
        if (gameConfig.containsKey("fatGuyScale"))
            fatGuyScale = Float.parseFloat((String) gameConfig.get("fatGuyScale"));
        if (gameConfig.containsKey("smallGuyScale"))
            smallGuyScale = Float.parseFloat((String) gameConfig.get("smallGuyScale"));
        if (gameConfig.containsKey("humanTurretScale"))
            humanTurretScale = Float.parseFloat((String) gameConfig.get("humanTurretScale"));

        // Some config keys differ from the field names: bombThrowerPlane, smasherPlane, aerialAI
        // and playerDrone have no Scale suffix.
        if (gameConfig.containsKey("bombThrowerPlane"))
            bombThrowerPlaneScale = Float.parseFloat((String) gameConfig.get("bombThrowerPlane"));
        if (gameConfig.containsKey("smasherPlane"))
            smasherPlaneScale = Float.parseFloat((String) gameConfig.get("smasherPlane"));
        if (gameConfig.containsKey("flyingBot1Scale"))
            flyingBot1Scale = Float.parseFloat((String) gameConfig.get("flyingBot1Scale"));
        if (gameConfig.containsKey("flyingBot2Scale"))
            flyingBot2Scale = Float.parseFloat((String) gameConfig.get("flyingBot2Scale"));
        if (gameConfig.containsKey("wallTurretScale"))
            wallTurretScale = Float.parseFloat((String) gameConfig.get("wallTurretScale"));

        if (gameConfig.containsKey("tank1Scale"))
            tank1Scale = Float.parseFloat((String) gameConfig.get("tank1Scale"));
        if (gameConfig.containsKey("tank2Scale"))
            tank2Scale = Float.parseFloat((String) gameConfig.get("tank2Scale"));
        if (gameConfig.containsKey("tank3Scale"))
            tank3Scale = Float.parseFloat((String) gameConfig.get("tank3Scale"));
        if (gameConfig.containsKey("tank4Scale"))
            tank4Scale = Float.parseFloat((String) gameConfig.get("tank4Scale"));
        if (gameConfig.containsKey("tank5Scale"))
            tank5Scale = Float.parseFloat((String) gameConfig.get("tank5Scale"));
        if (gameConfig.containsKey("bulletsScale"))
            bulletsScale = Float.parseFloat((String) gameConfig.get("bulletsScale"));
        if (gameConfig.containsKey("powerUpGUIScale"))
            powerUpGUIScale = Float.parseFloat((String) gameConfig.get("powerUpGUIScale"));

        if (gameConfig.containsKey("shotGunBulletScale"))
            shotGunBulletScale = Float.parseFloat((String) gameConfig.get("shotGunBulletScale"));

        if (gameConfig.containsKey("bulletsGUIScale"))
            bulletsGUIScale = Float.parseFloat((String) gameConfig.get("bulletsGUIScale"));

        if (gameConfig.containsKey("vfxScaleGUI"))
            vfxScaleGUI = Float.parseFloat((String) gameConfig.get("vfxScaleGUI"));

        if (gameConfig.containsKey("formationBlastScale"))
            formationBlastScale = Float.parseFloat((String) gameConfig.get("formationBlastScale"));
        if (gameConfig.containsKey("policeJeepScale"))
            policeJeepScale = Float.parseFloat((String) gameConfig.get("policeJeepScale"));
        if (gameConfig.containsKey("truckScale")) truckScale = Float.parseFloat((String) gameConfig.get("truckScale"));
        if (gameConfig.containsKey("waveCompleteScale"))
            waveCompleteScale = Float.parseFloat((String) gameConfig.get("waveCompleteScale"));
        if (gameConfig.containsKey("armyTruckScale"))
            armyTruckScale = Float.parseFloat((String) gameConfig.get("armyTruckScale"));
        if (gameConfig.containsKey("helicopterScale"))
            helicopterScale = Float.parseFloat((String) gameConfig.get("helicopterScale"));

        if (gameConfig.containsKey("smallBugBotScale"))
            smallBugBotScale = Float.parseFloat((String) gameConfig.get("smallBugBotScale"));
        if (gameConfig.containsKey("robotWithShieldScale"))
            robotWithShieldScale = Float.parseFloat((String) gameConfig.get("robotWithShieldScale"));
        if (gameConfig.containsKey("jellyFishScale"))
            jellyFishScale = Float.parseFloat((String) gameConfig.get("jellyFishScale"));
        if (gameConfig.containsKey("submarine1Scale"))
            submarine1Scale = Float.parseFloat((String) gameConfig.get("submarine1Scale"));
        if (gameConfig.containsKey("submarine2Scale"))
            submarine2Scale = Float.parseFloat((String) gameConfig.get("submarine2Scale"));
        if (gameConfig.containsKey("submarine3Scale")) submarine3Scale = Float.parseFloat((String) gameConfig.get("submarine3Scale"));

        if (gameConfig.containsKey("vfxScale")) vfxScale = Float.parseFloat((String) gameConfig.get("vfxScale"));
        if (gameConfig.containsKey("waterMineScale")) waterMineScale = Float.parseFloat((String) gameConfig.get("waterMineScale"));
        if (gameConfig.containsKey("sensorBombScale")) sensorBombScale = Float.parseFloat((String) gameConfig.get("sensorBombScale"));

        if (gameConfig.containsKey("bugBossScale")) bugBossScale = Float.parseFloat((String) gameConfig.get("bugBossScale"));

        if (gameConfig.containsKey("jumBossScale")) jumBossScale = Float.parseFloat((String) gameConfig.get("jumBossScale"));
        if (gameConfig.containsKey("jumBossWaveScale"))
            jumBossWaveScale = Float.parseFloat((String) gameConfig.get("jumBossWaveScale"));

        if (gameConfig.containsKey("ninjaRoboScale")) ninjaRoboScale = Float.parseFloat((String) gameConfig.get("ninjaRoboScale"));
        if (gameConfig.containsKey("motherSpawnerBossScale"))
            motherSpawnerBossScale = Float.parseFloat((String) gameConfig.get("motherSpawnerBossScale"));
        if (gameConfig.containsKey("parachuteScale"))
            parachuteScale = Float.parseFloat((String) gameConfig.get("parachuteScale"));
        // In new art the config value is parsed and then replaced by LevelArtConfig.playerScale;
        // that replacement only happens when the playerScale key exists, so a config without it
        // leaves playerScale untouched in both art modes.
        if (gameConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) gameConfig.get("playerScale"));
            if (GameConfig.isNewArt())
                playerScale = LevelArtConfig.playerScale;
        }
        if (gameConfig.containsKey("powerUpScale")) powerUpScale = Float.parseFloat((String) gameConfig.get("powerUpScale"));
        if (gameConfig.containsKey("mothertankBossScale"))
            mothertankBossScale = Float.parseFloat((String) gameConfig.get("mothertankBossScale"));
        if (gameConfig.containsKey("aerialAI")) aerialAIScale = Float.parseFloat((String) gameConfig.get("aerialAI"));
        if (gameConfig.containsKey("motherbotScale")) motherbotScale = Float.parseFloat((String) gameConfig.get("motherbotScale"));
        if (gameConfig.containsKey("runningBombScale"))
            runningBombScale = Float.parseFloat((String) gameConfig.get("runningBombScale"));
        if (gameConfig.containsKey("runningBombScale"))
            runningBombScale = Float.parseFloat((String) gameConfig.get("runningBombScale"));

        if (gameConfig.containsKey("antBossScale")) antBossScale = Float.parseFloat((String) gameConfig.get("antBossScale"));
        if (gameConfig.containsKey("smasherScale")) smasherScale = Float.parseFloat((String) gameConfig.get("smasherScale"));
        if (gameConfig.containsKey("airStrikePlaneScale"))
            airStrikePlaneScale = Float.parseFloat((String) gameConfig.get("airStrikePlaneScale"));
        if (gameConfig.containsKey("explosiveObjectScale"))
            explosiveObjectScale = Float.parseFloat((String) gameConfig.get("explosiveObjectScale"));
        if (gameConfig.containsKey("formationAttackScale"))
            formationAttackScale = Float.parseFloat((String) gameConfig.get("formationAttackScale"));
        if (gameConfig.containsKey("playerDrone")) playerDrone = Float.parseFloat((String) gameConfig.get("playerDrone"));

        if (gameConfig.containsKey("dancingBotScale")) dancingBotScale = Float.parseFloat((String) gameConfig.get("dancingBotScale"));

        if (gameConfig.containsKey("switchScale")) switchScale = Float.parseFloat((String) gameConfig.get("switchScale"));

        if (gameConfig.containsKey("crawlerScale")) crawlerScale = Float.parseFloat((String) gameConfig.get("crawlerScale"));

        if (gameConfig.containsKey("directionScale")) directionScale = Float.parseFloat((String) gameConfig.get("directionScale"));

        if (gameConfig.containsKey("wallCrawlerBossScale"))
            wallCrawlerBossScale = Float.parseFloat((String) gameConfig.get("wallCrawlerBossScale"));

        if (gameConfig.containsKey("ariesBossScale"))
            ariesBossScale = Float.parseFloat((String) gameConfig.get("ariesBossScale"));
        if (gameConfig.containsKey("scorpioBossScale"))
            scorpioBossScale = Float.parseFloat((String) gameConfig.get("scorpioBossScale"));
        if (gameConfig.containsKey("sagittariusBossScale"))
            sagittariusBossScale = Float.parseFloat((String) gameConfig.get("sagittariusBossScale"));
        if (gameConfig.containsKey("geminiBossScale"))
            geminiBossScale = Float.parseFloat((String) gameConfig.get("geminiBossScale"));
        if (gameConfig.containsKey("zodiacBossScale"))
            zodiacBossScale = Float.parseFloat((String) gameConfig.get("zodiacBossScale"));

        if (gameConfig.containsKey("wallMachineBossScale"))
            wallMachineBossScale = Float.parseFloat((String) gameConfig.get("wallMachineBossScale"));

        if (gameConfig.containsKey("wallMachineBossSpawnerScale"))
            wallMachineBossSpawnerScale = Float.parseFloat((String) gameConfig.get("wallMachineBossSpawnerScale"));

        if (gameConfig.containsKey("wallMachineBossWeakSpotScale"))
            wallMachineBossWeakSpotScale = Float.parseFloat((String) gameConfig.get("wallMachineBossWeakSpotScale"));

        if (gameConfig.containsKey("komodoBossScale")) komodoBossScale = Float.parseFloat((String) gameConfig.get("komodoBossScale"));
        if (gameConfig.containsKey("komodoBossScale")) komodoBossScale = Float.parseFloat((String) gameConfig.get("komodoBossScale"));
        if (gameConfig.containsKey("giantRoboBossScale")) giantRoboBossScale = Float.parseFloat((String) gameConfig.get("giantRoboBossScale"));

        if (gameConfig.containsKey("laserNodeScale")) laserNodeScale = Float.parseFloat((String) gameConfig.get("laserNodeScale"));
        if (gameConfig.containsKey("platformScale")) platformScale = Float.parseFloat((String) gameConfig.get("platformScale"));

        if (gameConfig.containsKey("collapsingPlatformScale")) collapsingPlatformScale = Float.parseFloat((String) gameConfig.get("collapsingPlatformScale"));

        if (gameConfig.containsKey("raftPlatformScale")) raftPlatformScale = Float.parseFloat((String) gameConfig.get("raftPlatformScale"));

        if (gameConfig.containsKey("machineGunScale")) machineGunScale = Float.parseFloat((String) gameConfig.get("machineGunScale"));

        if (gameConfig.containsKey("crawlerBotScale")) crawlerBotScale = Float.parseFloat((String) gameConfig.get("crawlerBotScale"));

        if (gameConfig.containsKey("directionPointerScale")) directionPointerScale = Float.parseFloat((String) gameConfig.get("directionPointerScale"));

        if (gameConfig.containsKey("dropPodScale")) dropPodScale = Float.parseFloat((String) gameConfig.get("dropPodScale"));

        if (gameConfig.containsKey("bombSiteScale")) bombSiteScale = Float.parseFloat((String) gameConfig.get("bombSiteScale"));
    }

    // Releases everything, then clears references and scales back to their defaults.
    public static void reset() {
        // releaseAll runs first, so the fields nulled below have already been disposed where
        // releaseAll handles them; the assignments that follow only put references and scales back
        // to their start values.
        releaseAll();
        creditsBitmap = null;
        starAnimations = null;
        coinAnimations = null;
        skeletonCache = null;
        bitmapCache = null;
        laserMagicianAnimations = null;
        chestOpenBitmap = null;
        customerSkeletonSet = null;
        magicianSkeleton = null;
        customerTimerFill = null;
        customerTimerBg = null;
        chefTimerBgRed = null;
        chefTimerRingRed = null;
        chefTimerFgRed = null;
        chefTimerBgGreen = null;
        chefTimerRingGreen = null;
        chefTimerFgGreen = null;
        tableAnimations = null;
        boosterBitmap = null;
        specialFoodSkeleton = null;
        tutorialHandSkeleton = null;
        customerEffectSkeleton = null;
        chefBubbleSkeleton = null;
        gameConfig = null;
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        truckScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        waveCompleteScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        containersSkeleton = null;
        tableSkeleton = null;
        chairSkeleton = null;
        tableFormationSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        floorBitmap = null;
        wallBitmap = null;
        counterBitmap = null;
        shadowBitmap = null;
        highlightBitmap = null;
        glowBitmap = null;
        playerSkeleton = null;
        bubblesBitmap = null;
        coinBitmap = null;
        starBitmap = null;
        heartBitmap = null;
        hudEffectSkeleton = null;
        arrowBitmap = null;
        whiteFont = null;
        lockBitmap = null;
        tickBitmap = null;
        crossBitmap = null;
        plusBitmap = null;
        minusBitmap = null;
        progressBarBitmap = null;
        progressFillBitmap = null;
        popupPanelBitmap = null;
        popupCloseBitmap = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        // globalScale is the one scale put back to 1 rather than 0, matching its declared initial
        // value.
        globalScale = 1.0F;
        foodOrderSkeleton = null;
        fireVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpEffectSkeleton = null;
        powerUpSkeleton = null;
        assistantSkeleton = null;
        playerEffectSkeleton = null;
        shopButtonSkeleton = null;
        objectivePanelSkeleton = null;
        shopItemsSkeleton = null;
        // gameConfig ends as an empty map instead of null, so init methods can run right after
        // reset and fall back to their built-in defaults, such as 1 for table_skeleton, until
        // loadScales fills it.
        gameConfig = new ObjectMap();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        tableSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        floorBitmap = null;
        wallBitmap = null;
        counterBitmap = null;
        shadowBitmap = null;
        highlightBitmap = null;
        glowBitmap = null;
        bubblesBitmap = null;
        coinBitmap = null;
        starBitmap = null;
        heartBitmap = null;
        hudEffectSkeleton = null;
        arrowBitmap = null;
        whiteFont = null;
        lockBitmap = null;
        tickBitmap = null;
        crossBitmap = null;
        plusBitmap = null;
        minusBitmap = null;
        progressBarBitmap = null;
        progressFillBitmap = null;
        popupPanelBitmap = null;
        popupCloseBitmap = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        globalScale = 1.0F;
        foodOrderSkeleton = null;
        fireVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        playerEffectSkeleton = null;
        gameConfig = new ObjectMap();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        tableSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        floorBitmap = null;
        wallBitmap = null;
        counterBitmap = null;
        shadowBitmap = null;
        highlightBitmap = null;
        glowBitmap = null;
        bubblesBitmap = null;
        coinBitmap = null;
        starBitmap = null;
        heartBitmap = null;
        hudEffectSkeleton = null;
        arrowBitmap = null;
        whiteFont = null;
        lockBitmap = null;
        tickBitmap = null;
        crossBitmap = null;
        plusBitmap = null;
        minusBitmap = null;
        progressBarBitmap = null;
        progressFillBitmap = null;
        // GameState.reset() runs here, after releaseAll, so game state is cleared together with
        // the assets.
        GameState.reset();
        popupPanelBitmap = null;
        popupCloseBitmap = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        globalScale = 1.0F;
        foodOrderSkeleton = null;
        fireVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        playerEffectSkeleton = null;
        gameConfig = new ObjectMap();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        waveCompleteScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        tableSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        floorBitmap = null;
        wallBitmap = null;
        counterBitmap = null;
        shadowBitmap = null;
        highlightBitmap = null;
        glowBitmap = null;
        bubblesBitmap = null;
        coinBitmap = null;
        starBitmap = null;
        heartBitmap = null;
        hudEffectSkeleton = null;
        arrowBitmap = null;
        whiteFont = null;
        lockBitmap = null;
        tickBitmap = null;
        crossBitmap = null;
        plusBitmap = null;
        minusBitmap = null;
        progressBarBitmap = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        progressFillBitmap = null;
        popupPanelBitmap = null;
        popupCloseBitmap = null;
        pauseSkeleton = null;
    }

    /**
     * Loaded once at scale 1; releaseAll disposes and nulls it.
     */
    public static void initShakeSkeleton() {
        if (GameAssets.shakeSkeleton == null) {
            GameAssets.shakeSkeleton = new SkeletonLoader("Images/GameObjects/enemies/shakeSkeleton", 1f);
        }
    }

    public static void registerClass(){EventSink.register(GameAssets.class, null, true);}

    /**
     * Builds customerSkeletonSet from an explicit list of names such as customer12, reusing
     * loaders in customerSkeletonCache and creating missing ones. Boss entries are looked up in
     * the same cache and handed to the bag. Cached loaders that no customerList entry matched are
     * disposed and removed at the end, then the magician and boss customer skeletons are
     * initialised.
     */
    public static void loadCustomers(ObjectList customerList, ObjectList bossCustomerList, ObjectMap scalesMap) {
        // One slot per listed name, duplicates included, so a repeated name puts the same cached
        // loader into the bag twice.
        SkeletonLoader[] skeletons = new SkeletonLoader[customerList.size()];


        if (GameAssets.customerSkeletonCache == null)
            GameAssets.customerSkeletonCache = new ObjectMap();

        // unusedCustomers starts as a copy of the cache as it was before this call; loaders
        // created in the loop are never in it and each cache hit removes its key, so what remains
        // are entries the new list does not name.
        ObjectMap unusedCustomers = new ObjectMap();
        unusedCustomers.map.putAll(customerSkeletonCache.map);

        for (int i = 0; i < customerList.size(); i++) {
            String customer = (String) customerList.get(i);
            String originalCustomerName = customer;
            SkeletonLoader skeletonLoader;
            String key;
            // The number after customer decides the source: at or below
            // LevelRangeManager.maxLocalCustomer the key points into levelRangeAssets, above it
            // into levelRangeServerAssets. With a maximum of 10, customer7 maps to
            // levelRangeAssets/customers/customer7 and customer12 to
            // levelRangeServerAssets/customers/customer12. A remainder that is not an integer
            // throws NumberFormatException.
            if (Integer.parseInt(customer.replace("customer", "")) <= LevelRangeManager.maxLocalCustomer)
                key = "levelRangeAssets/customers/" + customer;
            else
                key = "levelRangeServerAssets/customers/" + customer;

            skeletonLoader = (SkeletonLoader) customerSkeletonCache.get(key);
            if (skeletonLoader == null) {
                customer += "_skeleton";
                // customer now ends in _skeleton, so for customer12 the gameConfig key is
                // customer12_skeleton with default 1.0; scalesMap is looked up with the plain name
                // and wins when it has an entry. The scale is used only on a cache miss, so a
                // cached loader keeps the scale it was made with.
                String scale = (String) gameConfig.getOrDefault(customer, "1.0f");
                if (scalesMap.get(originalCustomerName) != null) {
                    scale = (String) scalesMap.get(originalCustomerName);
                }
                skeletonLoader = new SkeletonLoader(key, Float.parseFloat(scale));
                customerSkeletonCache.put(key, skeletonLoader);
            } else {
                unusedCustomers.remove(key);
            }
            skeletons[i] = skeletonLoader;
        }

        customerSkeletonSet = new ShuffleBag(skeletons);

        SkeletonLoader[] bossSkeletonLoader = new SkeletonLoader[bossCustomerList.size()];
        for (int i = 0; i < bossCustomerList.size(); i++) {
            String customer = (String) bossCustomerList.get(i);
            String key;
            if (Integer.parseInt(customer.replace("customer", "")) <= LevelRangeManager.maxLocalCustomer) {
                key = "levelRangeAssets/customers/" + customer;
            }
            else {
                key = "levelRangeServerAssets/customers/" + customer;
            }
            // Boss loaders come only from the cache; a boss name with no cached entry leaves a
            // null slot in the array passed to addBossSkeletons.
            bossSkeletonLoader[i] = (SkeletonLoader) customerSkeletonCache.get(key);
        }
        customerSkeletonSet.addBossSkeletons(bossSkeletonLoader);

        // release skeletons of customers no longer in use
        Object[] unusedCustomerList = unusedCustomers.keys();
        // Each leftover key is removed from the cache before its loader is disposed, so the cache
        // never holds a disposed loader afterwards.
        for(int i =0; i< unusedCustomerList.length; i++){
            String key =  (String) unusedCustomerList[i];
            SkeletonLoader removedSkeleton = (SkeletonLoader) customerSkeletonCache.get(key);
            customerSkeletonCache.remove(key);
            removedSkeleton.dispose();
        }

        // Both follow-up calls return early when their fields are already set, so repeated
        // loadCustomers calls do not reload the magician or the boss customers.
        initMagicianSkeleton();
        // The boss count is the level's configured boss customer count when a GameplayScreen
        // exists and LevelObjectives lists boss customers for the current level number; otherwise
        // it is 1.
        initBossCustomers(GameplayScreen.getInstance() != null && LevelObjectives.hasBossCustomers(LevelManager.getInstance().getLevelNumber())
                ? LevelObjectives.getBossCustomerInfo(LevelManager.getInstance().getLevelNumber()).getCount() : 1);
    }

    /**
     * Disposes and nulls the boss customer loaders, the boss light and the VFX text skeleton, the
     * set that initBossCustomers creates, so a later initBossCustomers call on a boss level
     * rebuilds all of them.
     */
    public static void releaseBossCustomers() {
        if (bossCustomerSkeletons != null) {
            for (int i = 0; i < bossCustomerSkeletons.length; i++) {
                 if (bossCustomerSkeletons[i] != null) bossCustomerSkeletons[i].dispose();
                 bossCustomerSkeletons[i] = null;
            }
        }
        bossCustomerSkeletons = null;

        if (bossLightSkeleton != null) bossLightSkeleton.dispose();
        bossLightSkeleton = null;

        if (vfxTextSkeleton != null) {
            vfxTextSkeleton.dispose();
        }
        vfxTextSkeleton = null;
    }

    public static void initExtraObjects(){}

    /**
     * Disposes the wave event skeleton and the four static bitmaps held by WaveEventPanel, nulling
     * each so they can be loaded again.
     */
    public static void releaseHudTextures() {
        if (waveEventSkeleton != null) {
            waveEventSkeleton.dispose();
            waveEventSkeleton = null;
        }
        if (WaveEventPanel.backgroundBitmap != null) {
            WaveEventPanel.backgroundBitmap.dispose();
            WaveEventPanel.backgroundBitmap = null;
        }
        if (WaveEventPanel.barBitmap != null) {
            WaveEventPanel.barBitmap.dispose();
            WaveEventPanel.barBitmap = null;
        }
        if (WaveEventPanel.fillBitmap != null) {
            WaveEventPanel.fillBitmap.dispose();
            WaveEventPanel.fillBitmap = null;
        }
        if (WaveEventPanel.iconBitmap != null) {
            WaveEventPanel.iconBitmap.dispose();
            WaveEventPanel.iconBitmap = null;
        }
    }


    /**
     * Loaded once at scale 1; releaseAll disposes and nulls it.
     */
    public static void initTableSpawner() {
        if (tableSpawnerSkeleton == null) {
            tableSpawnerSkeleton = new SkeletonLoader("Images/GameObjects/table_skeleton/tableSpawner_skeleton", 1f);
        }
    }

    /**
     * Returns the customer folders to load, as entries of the form customerSetN/folder. If
     * LevelManager already holds a customers array it is returned as is, with no folder scan and
     * no limit applied. Otherwise the set count is read from customerSetString, set names are
     * built, expanded to their subfolders by listCustomerFiles and cut to the customer limit when
     * GameFlow enables one.
     */
    public static String[] getCustomerSets() {
        String customerSetArray = LevelManager.getInstance().customerSetString;
        String[] customerSets = LevelManager.getInstance().customers;
        int customerSetCount;
        if (customerSets == null) {
            // The count is the text after the first customerSet in the string: indexOf finds it
            // and 11 skips its eleven letters, so a string ending in customerSet17 gives 17. Any
            // character after the digits makes parseInt throw.
            customerSetCount  = Integer.parseInt(customerSetArray.substring(customerSetArray.indexOf("customerSet") + 11));
            Integer lastSetNumber = customerSetCount;
            // Up to 13 sets are simply numbered 1 to N; for 5 the result is customerSet1 through
            // customerSet5.
            if (customerSetCount <= 13) {
                customerSets = new String[customerSetCount];
                for (int i = 0; i < customerSetCount; i++) {
                    customerSets[i] = "customerSet" + (i + 1);
                }
            } else {
                // Above 13 the array always has 14 slots, sets 1 to 13 plus one more. The last is
                // the requested set if GameObjectInfo lists it for this level, else the number
                // GameMathUtils.extractNumber takes from the first listed name, and customerSet13
                // a second time when the level has no list. For 17 with customerSet17 listed, the
                // array ends with customerSet13, customerSet17.
                ObjectList lastFiles = GameObjectInfo.getCustomerSetList(LevelManager.getInstance().getLevelId());
                if (lastFiles == null) {
                    lastSetNumber = 13;
                } else if (!lastFiles.contains("customerSet" + lastSetNumber)) {
                    lastSetNumber = GameMathUtils.extractNumber((String) lastFiles.get(0));
                }
                customerSets = new String[14];
                for (int i = 0; i < 13; i++) {
                    customerSets[i] = "customerSet" + (i + 1);
                }
                customerSets[13] = "customerSet" + lastSetNumber;
            }
            // From here on entries are customer folders rather than sets, so the limit below
            // counts customers.
            customerSets = listCustomerFiles(customerSets);

            if (GameFlow.isCustomerLimitEnabled()) {
                int clamp = GameFlow.getCustomerLimit();
                // Only a limit smaller than the list truncates it; with a limit of 4 and 10
                // folders, the first 4 in the order listCustomerFiles produced remain.
                if (clamp < customerSets.length) {
                    String[] newList = new String[clamp];
                    for (int i = 0; i < clamp; i++) {
                        newList[i] = customerSets[i];
                    }
                    customerSets = newList;
                }
            }
        }

        return customerSets;
    }


    public static void initTransitionSkeleton() {
        if (transitionSkeleton == null) transitionSkeleton = new SkeletonLoader("Images/GUI/transition_skeleton", 0.7f);
    }

    /**
     * Expands set names into customerSet/folder entries by listing each set's directory and
     * keeping only subdirectories, so loose files in a set folder are ignored. A set with a
     * per-level base path from GameObjectInfo is resolved through DownloadedFiles; otherwise it is
     * read from internal files under Images/GameObjects/Customers.
     */
    public static String[] listCustomerFiles(String[] customerSets) {
        ObjectList customerPath = new ObjectList();

        boolean level20PlusPath = GameConfig.isLevel1to20Art();


        for (int i = 0; i < customerSets.length; i++) {
            String basePath = GameObjectInfo.getCustomerSetPath(LevelManager.getInstance().getLevelId(),customerSets[i]);
            FileHandle file;
            if (basePath != null) {
                file = DownloadedFiles.resolve(basePath + "/" + customerSets[i]);
            } else {
                String path = "Images/GameObjects/Customers/" + customerSets[i];
                // With level 1-20 art only customerSet1 is read from the newArt folder; the
                // returned entry still reads customerSet1/folder, and initCustomerSkeletons
                // applies the same swap to the load path.
                if (level20PlusPath && customerSets[i].equals("customerSet1")) {
                    path = path.replace("GameObjects/Customers", "GameObjects/Customers/newArt");
                }
                file = Gdx.files.internal(path);
            }
            // libGDX returns an empty array when the handle is not a directory, so such a set adds
            // no entries.
            FileHandle[] fileList = file.list();

            for (int j = 0; j < fileList.length; j++) {
                FileHandle temp = fileList[j];

                if (temp.isDirectory()) {
                    customerPath.add(customerSets[i] + "/" + temp.name());
                }
            }
        }

        return (String[]) customerPath.toArray();
    }

    /**
     * The scale is picked from inGUI but only used while vfxSkeleton is still null; a later call
     * with the other flag keeps the loader and scale already made.
     */
    public static void initVfxSkeleton(boolean inGUI) {
        float scale =vfxScale;
        if(inGUI) scale = vfxScaleGUI;
        if (vfxSkeleton == null) vfxSkeleton = new SkeletonLoader("Images/GameObjects/VFX/", scale);
    }

    /**
     * Returns a shared Bitmap for filePath, creating and caching it on first request. One leading
     * and one trailing slash are stripped first, so /Images/a.png and Images/a.png share an entry.
     * Ownership stays with the cache: releaseAll disposes every entry and drops the map.
     */
    public static Bitmap getBitmap(String filePath) {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        if (bitmapCache == null) {
            bitmapCache = new ObjectMap();
        }

        Bitmap bitmap = (Bitmap) bitmapCache.get(filePath);
        // The map itself is created lazily here because releaseAll sets it to null.
        if (bitmap == null) {

            bitmap = new Bitmap(filePath);
            bitmapCache.put(filePath, bitmap);
        }

        return bitmap;
    }

    public static void initLiveEventWarning() {
        if (liveEventWarningSkeleton == null) {
            liveEventWarningSkeleton = new SkeletonLoader("Images/GUI/liveEventWarningPopUp_skeleton", 1f);
        }
    }

    /**
     * Same path normalisation and lazy caching as getBitmap, for skeletons. Every skeleton made
     * here uses scale 0.5, and since the key is only the path, one folder cannot be held at two
     * scales through this method.
     */
    public static SkeletonLoader getSkeleton(String filePath) {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        if (skeletonCache == null) {
            skeletonCache = new ObjectMap();
        }

        SkeletonLoader skeletonLoader = (SkeletonLoader) skeletonCache.get(filePath);
        if (skeletonLoader == null) {
            skeletonLoader = new SkeletonLoader(filePath, 0.5f);
            skeletonCache.put(filePath, skeletonLoader);
        }

        return skeletonLoader;
    }

    /**
     * Swaps the wave event skeleton to basePath unless the current one already has that name; the
     * old one is disposed first and the scale comes from the waveEvent1 entry, 0.83 when absent.
     */
    public static void setWaveEvent(String basePath) {
        if (waveEventSkeleton != null && waveEventSkeleton.name.equals(basePath)) return;
        if (waveEventSkeleton != null) {
            waveEventSkeleton.dispose();
        }
        waveEventSkeleton = new SkeletonLoader(basePath, Float.parseFloat((String) gameConfig.getOrDefault("waveEvent1", "0.83f")));
    }

    public static void releaseExtras(){}

    /**
     * menuBackgroundBitmap acts as the marker for the whole menu set: when it is non-null, the
     * other fourteen menu bitmaps are disposed without their own null checks, so they must have
     * been loaded together with it. Every field is nulled whether or not anything was disposed.
     */
    public static void releaseMenuBitmaps() {
        if (GameAssets.menuBackgroundBitmap != null) {
            GameAssets.menuBackgroundBitmap.dispose();
            menuTitleBitmap.dispose();
            menuPlayBitmap.dispose();
            menuPlayPressedBitmap.dispose();
            menuSettingsBitmap.dispose();
            menuSettingsPressedBitmap.dispose();
            menuShopBitmap.dispose();
            menuShopPressedBitmap.dispose();
            menuSoundOnBitmap.dispose();
            menuSoundOffBitmap.dispose();
            menuMusicOnBitmap.dispose();
            menuMusicOffBitmap.dispose();
            menuCloseBitmap.dispose();
            menuClosePressedBitmap.dispose();
            menuPanelBitmap.dispose();
        }
        GameAssets.menuBackgroundBitmap = null;
        menuTitleBitmap = null;
        menuPlayBitmap = null;
        menuPlayPressedBitmap = null;
        menuSettingsBitmap = null;
        menuSettingsPressedBitmap = null;
        menuShopBitmap = null;
        menuShopPressedBitmap = null;
        menuSoundOnBitmap = null;
        menuSoundOffBitmap = null;
        menuMusicOnBitmap = null;
        menuMusicOffBitmap = null;
        menuCloseBitmap = null;
        menuClosePressedBitmap = null;
        menuPanelBitmap = null;
    }

    /**
     * Has an empty body, so the call from initChefAssets loads nothing.
     */
    public static void initExtraVfx(boolean inGUI){}

    /**
     * Same pattern with pauseScreenBitmap as the marker for ten unchecked bitmaps; the music on,
     * music off and pressed close bitmaps have their own checks, so they may be absent while the
     * rest is loaded.
     */
    public static void releasePauseBitmaps() {
        if (GameAssets.pauseScreenBitmap != null) {
            GameAssets.pauseScreenBitmap.dispose();
            pauseTitleBitmap.dispose();
            pauseResumeBitmap.dispose();
            pauseResumePressedBitmap.dispose();
            pauseRestartBitmap.dispose();
            pauseRestartPressedBitmap.dispose();
            pauseHomeBitmap.dispose();
            pauseHomePressedBitmap.dispose();
            pauseSoundOnBitmap.dispose();
            pauseSoundOffBitmap.dispose();
            pauseCloseBitmap.dispose();
            if (pauseMusicOnBitmap != null) pauseMusicOnBitmap.dispose();
            if (pauseMusicOffBitmap != null) pauseMusicOffBitmap.dispose();
            if (pauseClosePressedBitmap != null) pauseClosePressedBitmap.dispose();
        }
        GameAssets.pauseScreenBitmap = null;
        pauseTitleBitmap = null;
        pauseResumeBitmap = null;
        pauseResumePressedBitmap = null;
        pauseRestartBitmap = null;
        pauseRestartPressedBitmap = null;
        pauseHomeBitmap = null;
        pauseHomePressedBitmap = null;
        pauseSoundOnBitmap = null;
        pauseSoundOffBitmap = null;
        pauseCloseBitmap = null;
        pauseMusicOnBitmap = null;
        pauseMusicOffBitmap = null;
        pauseClosePressedBitmap = null;
    }

    /**
     * Scale 1.0 applies when packBoosters is absent; the skeleton is loaded once.
     */
    public static void initPackBoosters() {
        if (packBoostersSkeleton == null)
            packBoostersSkeleton = new SkeletonLoader("Images/GUI/packBoosters_skeleton", Float.parseFloat((String) gameConfig.getOrDefault("packBoosters", "1.0f")));
    }

    /**
     * Builds count boss customer loaders only on boss levels and only while no boss array exists,
     * so on a non-boss level or with an existing array the call changes nothing and count is
     * ignored.
     */
    public static void initBossCustomers(int count) {
        if(!GameFlow.isBossLevel()) return;
        if (bossCustomerSkeletons == null) {
            bossCustomerSkeletons = new SkeletonLoader[count];


            ObjectList bossCustomers = LevelObjectives.getBossCustomerPaths();


            for (int i = 0; i < bossCustomerSkeletons.length; i++) {
                // boss customers are picked in turn, the next index is kept in preferences
                int bossIndex = Integer.parseInt(Preferences.get("bossCustomerPathArrayIndex", "0"));
                // The stored index wraps to 0 once it reaches the list size. With 3 paths, a
                // stored 2 and count 2: the first slot takes path 2 and stores 3, the second reads
                // 3, wraps to 0, takes path 0 and stores 1.
                if (bossIndex >= bossCustomers.size()) {
                    bossIndex = 0;
                }
                String path = (String) bossCustomers.get(bossIndex++);
                // The index is saved after each pick, so the next call continues the rotation from
                // where this one stopped.
                Preferences.set("bossCustomerPathArrayIndex", "" + bossIndex);

                // BossCustomer has 12 letters, so adding 13 also skips the character after it; a
                // path ending in BossCustomer/abc yields abc, which is then the gameConfig key for
                // the scale, default 0.2.
                String name = path.substring(path.indexOf("BossCustomer") + 13);
                float scale = Float.parseFloat((String) gameConfig.getOrDefault(name, "0.2f"));

                if(GameConfig.isLevel1to20Art())
                    scale*=LevelArtConfig.customerScale;

                bossCustomerSkeletons[i] = new SkeletonLoader(path, scale);
            }

            // The boss light and VFX text skeletons are created after the boss loaders, each only
            // if still null.
            initBossLightAndVfx();
        }
    }

    public static void initBossLightAndVfx() {
        if (bossLightSkeleton == null) {
            bossLightSkeleton = new SkeletonLoader("Images/GameObjects/BossCustomer/bossLight_skeleton", 1f);
        }

        if (vfxTextSkeleton == null) {
            // Scale comes from the vfxText_skeleton entry, 1.2 when absent.
            vfxTextSkeleton = new SkeletonLoader("Images/GameObjects/vfxText_skeleton", Float.parseFloat((String) gameConfig.getOrDefault("vfxText_skeleton", "1.2f")));
        }
    }

    /**
     * Created unconditionally, so every call, including the one from initLevelClearScreen,
     * replaces the field with a new loader at scale 1.3.
     */
    public static void initButtonsSkeleton() {
        buttonsSkeleton = new SkeletonLoader("Images/GUI/buttons_skeleton/", 1.3f);
    }

    /**
     * Replaces containersSkeleton unless its name already equals path; the old loader is disposed
     * first and the scale comes from containers_skeleton, default 1.
     */
    public static void setContainers(String path) {
        if (containersSkeleton != null && containersSkeleton.name.equals(path)) return;

        if (containersSkeleton != null) {
            containersSkeleton.dispose();
        }
        float scale = Float.parseFloat((String) gameConfig.getOrDefault("containers_skeleton", "1"));
        containersSkeleton = new SkeletonLoader(path, scale);
    }

    /**
     * Loads the food order skeleton once, from the per-level food path when GameObjectInfo has
     * one, else from the default folder for the art mode and level number: level_1to20, level_1to5
     * for levels up to 5, otherwise Food. The special food skeleton is also loaded once, from a
     * fixed folder whatever the level.
     */
    public static void initFoodSkeletons() {
        if (foodOrderSkeleton == null) {
            String basePath = GameObjectInfo.getFoodPath(LevelManager.getInstance().getLevelId());
            String bubblePath;
            if (GameConfig.isLevel1to20Art()) {
                bubblePath = "Images/GameObjects/level_1to20/foods_skeleton";
            } else {
                if (LevelManager.getInstance().getLevelNumber() <= 5) {
                    bubblePath = "Images/GameObjects/level_1to5/foods_skeleton";
                } else {
                    bubblePath = "Images/GameObjects/Food";
                }
            }
            if (basePath == null) basePath = bubblePath;

            // The package under the chosen base path is loaded before the FoodOrder skeleton
            // inside it, whose scale comes from the Food entry, default 1.
            Bitmap.loadPackage(basePath + "/package");
            foodOrderSkeleton = new SkeletonLoader(basePath + "/FoodOrder", Float.parseFloat((String) gameConfig.getOrDefault("Food", "1")));
        }

        if (specialFoodSkeleton == null) {
            specialFoodSkeleton = new SkeletonLoader("Images/GameObjects/specialFood_skeleton/", Float.parseFloat((String) gameConfig.getOrDefault("specialFood_skeleton", "1")));
        }
    }

    /**
     * Loads the table, boss table, containers and chair skeletons and then the table formation,
     * each only while its field is null. The whole method returns at once while
     * GameplayScreen.getInstance() is non-null, so it only acts when no gameplay screen instance
     * exists.
     */
    public static void initTableAssets() {
        if (!(GameplayScreen.getInstance() == null)) return;

        if (tableSkeleton == null) {

            // table_skeleton sets the scale, default 1, but with level 1-20 art it is replaced by
            // LevelArtConfig.tableScale.
            float scale = Float.parseFloat((String) gameConfig.getOrDefault("table_skeleton", "1"));

            String bubblePath;
            if(GameConfig.isLevel1to20Art()){
                scale = LevelArtConfig.tableScale;
                bubblePath = "Images/GameObjects/level_1to20/table_skeleton";
            }else {
                if (LevelManager.getInstance().getLevelNumber() <= 5) {
                    bubblePath = "Images/GameObjects/level_1to5/table_skeleton";
                }else {
                    bubblePath = "Images/GameObjects/table_skeleton/";
                }
            }

            // A per-level table path from GameObjectInfo replaces the default folder but keeps the
            // scale chosen above.
            String bubblePathFinal = GameObjectInfo.getTablePath(LevelManager.getInstance().getLevelId());
            if(bubblePathFinal != null){
                bubblePath = bubblePathFinal;
            }

            tableSkeleton = new SkeletonLoader(bubblePath, scale);
        }

        // The boss table is loaded only on boss levels, from a fixed folder whatever the art mode.
        if (bossTableSkeleton == null && GameFlow.isBossLevel()) {
            float scale = Float.parseFloat((String) gameConfig.getOrDefault("bossTable_skeleton", "1"));
            String bubblePath = "Images/GameObjects/BossCustomer/bossTable_skeleton/";
            bossTableSkeleton = new SkeletonLoader(bubblePath, scale);
        }

        if (containersSkeleton == null) {
            float scale = Float.parseFloat((String) gameConfig.getOrDefault("containers_skeleton", "1"));

            String bubblePath;
            if(GameConfig.isLevel1to20Art())
                bubblePath = "Images/GameObjects/level_1to20/containers_skeleton";
            else {
                if (LevelManager.getInstance().getLevelNumber() <= 5) {
                    bubblePath = "Images/GameObjects/level_1to5/containers_skeleton";
                }else {
                    bubblePath = "Images/GameObjects/containers_skeleton/";
                }
            }

            // Containers and chair follow the same three-way default folder choice with a
            // per-level override; only the chair's scale is replaced in level 1-20 art.
            String bubblePathFinal = GameObjectInfo.getContainersPath(LevelManager.getInstance().getLevelId());
            if(bubblePathFinal != null){
                bubblePath = bubblePathFinal;
            }

            containersSkeleton = new SkeletonLoader(bubblePath, scale);
        }

        if (chairSkeleton == null) {

            float scale = Float.parseFloat((String) gameConfig.getOrDefault("chair_skeleton", "1"));
            if(GameConfig.isLevel1to20Art())
                 scale= LevelArtConfig.chairScale;


            String bubblePath ;
            if(GameConfig.isLevel1to20Art())
                bubblePath = "Images/GameObjects/level_1to20/chair_skeleton";
            else {
                if (LevelManager.getInstance().getLevelNumber() <= 5) {
                    bubblePath = "Images/GameObjects/level_1to5/chair_skeleton";
                } else {
                    bubblePath = "Images/GameObjects/chair_skeleton/";
                }
            }

            String bubblePathFinal = GameObjectInfo.getChairPath(LevelManager.getInstance().getLevelId());
            if(bubblePathFinal != null){
                bubblePath = bubblePathFinal;
            }

            chairSkeleton = new SkeletonLoader(bubblePath, scale);
        }

        // initTableFormation is reached only past the early return, so it is skipped too while a
        // GameplayScreen exists.
        initTableFormation();
    }

    /**
     * Replaces the table skeleton unless its name already equals path. The scale always comes from
     * table_skeleton, so unlike initTableAssets it does not switch to LevelArtConfig.tableScale in
     * level 1-20 art. On boss levels it also creates the boss table if still missing.
     */
    public static void setTable(String path) {

        if (tableSkeleton == null || !tableSkeleton.name.equals(path)) {

            if (tableSkeleton != null) {
                tableSkeleton.dispose();
            }


            float scale = Float.parseFloat((String) gameConfig.getOrDefault("table_skeleton", "1"));

            tableSkeleton = new SkeletonLoader(path, scale);
        }
        if (bossTableSkeleton == null && GameFlow.isBossLevel()) {
            float scale = Float.parseFloat((String) gameConfig.getOrDefault("bossTable_skeleton", "1"));
            String bubblePath = "Images/GameObjects/BossCustomer/bossTable_skeleton/";
            bossTableSkeleton = new SkeletonLoader(bubblePath, scale);
        }
    }

    /**
     * Same swap rule for the chair; the scale is chair_skeleton from config, without the
     * LevelArtConfig.chairScale override initTableAssets applies.
     */
    public static void setChair(String path) {
        if (chairSkeleton != null && chairSkeleton.name.equals(path)) return;

        if (chairSkeleton != null) {
            chairSkeleton.dispose();
        }

        float scale = Float.parseFloat((String) gameConfig.getOrDefault("chair_skeleton", "1"));
        chairSkeleton = new SkeletonLoader(path, scale);
    }

    /**
     * Loads chefSkeleton once, after the package it needs. The default chef uses chef0, or its
     * newArt copy when GameConfig.isNewArt(). Any other chef uses its own folder when it exists in
     * internal files, with the skeleton at folder/name_skeleton, and falls back to chef0
     * otherwise. Every branch takes the Chef scale from gameConfig, default 1.
     */
    public static void initChef() {
        if (chefSkeleton == null) {

            String key;
            String packagePath;
            if (PlayerProfile.getChefName().equals(PlayerProfile.defaultChef)) {
                packagePath = "Images/GameObjects/Chef/chef0/package";
                key = "Images/GameObjects/Chef/chef0/chef0_skeleton";

                if(GameConfig.isNewArt()){
                    packagePath ="Images/GameObjects/Chef/newArt/chef0/package";
                    key = "Images/GameObjects/Chef/newArt/chef0/chef0_skeleton";
                }

                Bitmap.loadPackage(packagePath);
                chefSkeleton = new SkeletonLoader(key, Float.parseFloat((String) gameConfig.getOrDefault("Chef", "1")));
            } else {
                key = "Images/GameObjects/Chef/" + PlayerProfile.getChefName();
                // The fallback uses the plain chef0 paths, not the newArt ones, even in new art.
                if (!Gdx.files.internal(key).exists()) {
                    packagePath = "Images/GameObjects/Chef/chef0/package";
                    key = "Images/GameObjects/Chef/chef0/chef0_skeleton";
                    Bitmap.loadPackage(packagePath);
                    chefSkeleton = new SkeletonLoader(key, Float.parseFloat((String) gameConfig.getOrDefault("Chef", "1")));
                } else {
                    packagePath = key + "/package";
                    Bitmap.loadPackage(packagePath);
                    // For a chef named chef3 this loads Images/GameObjects/Chef/chef3/package and
                    // the skeleton Images/GameObjects/Chef/chef3/chef3_skeleton.
                    chefSkeleton = new SkeletonLoader(key + "/" + PlayerProfile.getChefName() +  "_skeleton", Float.parseFloat((String) gameConfig.getOrDefault("Chef", "1")));
                }

            }
        }
    }

    /**
     * Creates a new credits bitmap on every call; releaseAll disposes and nulls it.
     */
    public static void loadCredits() {
        creditsBitmap = new Bitmap("Images/GUI/Credits/credits.png");
    }

    /**
     * Builds customerSkeletonSet once from the folders getCustomerSets returns, creating one
     * loader per folder, then makes sure the magician and one boss customer are loaded.
     */
    public static void initCustomerSkeletons() {
        if (customerSkeletonSet == null) {

            boolean level20PlusArt = GameConfig.isLevel1to20Art();

            String[] customerSets = GameAssets.getCustomerSets();

            SkeletonLoader[] skeletons = new SkeletonLoader[customerSets.length];
            for (int i = 0; i < customerSets.length; i++) {
                String customerFileName = customerSets[i];
                // Each entry is customerSetN/folder; the text before the first slash is the set
                // and the text after it the customer name, so customerSet2/abc splits into
                // customerSet2 and abc.
                String customerName =  customerFileName.substring(customerFileName.indexOf('/') + 1);
                String customerSet = customerFileName.substring(0, customerFileName.indexOf('/'));

                String basePath = GameObjectInfo.getCustomerSetPath(LevelManager.getInstance().getLevelId(),customerSet);
                // Without a per-level base path the set is loaded from
                // Images/GameObjects/Customers.
                if(basePath == null)basePath = "Images/GameObjects/Customers";

                // Config scale by customer name, default 0.21. In level 1-20 art
                // LevelArtConfig.customerScales may replace it per name, and the result is
                // multiplied by LevelArtConfig.customerScale, so a per-name 0.3 with a factor of
                // 0.8 becomes 0.24.
                float scale = Float.parseFloat((String) gameConfig.getOrDefault(customerName, "0.21f"));
                if(level20PlusArt){
                    scale = (Float) LevelArtConfig.customerScales.getOrDefault(customerName, scale);

                    scale*=LevelArtConfig.customerScale;
                }

                String key = basePath + "/" + customerSets[i];
                // Only keys containing customerSet1/ and the default Customers folder switch to
                // newArt, matching the folder listCustomerFiles scanned.
                if(level20PlusArt && key.contains("customerSet1/")){
                    key = key.replace("GameObjects/Customers", "GameObjects/Customers/newArt");
                }

                skeletons[i] = new SkeletonLoader(key, scale);
            }

            customerSkeletonSet = new ShuffleBag(skeletons);
        }

        initMagicianSkeleton();
        // Always one boss customer here, and only on boss levels with no boss array yet.
        initBossCustomers(1);
    }

    /**
     * Uses directionScale from loadScales; created once, so a scale change needs releaseAll first.
     */
    public static void initDirectionSkeleton() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonLoader("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Uses vfxScale, the world VFX scale, even when initVfxSkeleton was last called for the GUI.
     */
    public static void initFireVfx() {
        if (fireVfxSkeleton == null) {
            fireVfxSkeleton = new SkeletonLoader("Images/GameObjects/FireVFX/", GameAssets.vfxScale);
        }
    }

    /**
     * Replaces the food order skeleton when it is missing or its name differs from basePath,
     * loading basePath/package before the new FoodOrder skeleton. The special food skeleton is
     * loaded only if still missing and does not depend on basePath.
     */
    public static void setFoodOrder(String basePath) {
        if (GameAssets.foodOrderSkeleton == null || !GameAssets.foodOrderSkeleton.name.equals(basePath)) {
            if (GameAssets.foodOrderSkeleton != null) {
                GameAssets.foodOrderSkeleton.dispose();
            }
            Bitmap.loadPackage(basePath + "/package");
            GameAssets.foodOrderSkeleton = new SkeletonLoader(basePath + "/FoodOrder", Float.parseFloat((String) gameConfig.getOrDefault("Food", "1")));
        }

        if (specialFoodSkeleton == null) {
            specialFoodSkeleton = new SkeletonLoader("Images/GameObjects/specialFood_skeleton/", Float.parseFloat((String) gameConfig.getOrDefault("specialFood_skeleton", "1")));
        }
    }

}
