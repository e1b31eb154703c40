/*
 * Keeps the game's shared skeletons, bitmaps, frame arrays and scale values in static fields and
 * builds them on demand. Most loaders create a resource only while its field is null, and pick its
 * folder from the art variant, the level number and per-level overrides in GameObjectInfo, with a
 * scale taken from scaleConfig. loadScaleConfig should run before any loader that reads
 * scaleConfig or a scale field: an absent key falls back to a default string, and an unset scale
 * is 0. The set methods replace a resource only when the requested path differs, and dispose the
 * old one first. disposeAssets releases and nulls most fields; resetCache calls it, zeroes scales
 * and installs an empty scaleConfig.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.NewLevelsArtConfig;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.platform.Storage;

import java.io.IOException;

/**
 * All members are static and the class is never instantiated here. Every caller therefore shares
 * one set of resources: once any code path disposes a field, it is gone for everyone until some
 * loader builds it again.
 */
public class BitmapCacher {
    /**
     * The only scale field here with a non-zero starting value. Each of the three reset passes in
     * resetCache sets it back to 1.0, and loadScaleConfig never changes it.
     */
    public static float defaultScaleFactor = 1.0f;
    /**
     * The scale fields from here on are filled by loadScaleConfig, but only when their key is
     * present in the config file. A missing key leaves the field at its earlier value: 0 when the
     * class first loads, or 0 again after resetCache zeroes that field.
     */
    public static float policeJeepScale;
    public static float truckScale;
    public static float armyTruckScale;
    public static float helicopterScale;
    public static float powerUpScale;
    public static float raftPlatformScale;
    public static float ninjaRoboScale;
    public static float crawlerBotScale;
    public static float directionScale;
    public static float switchScale;
    public static float crawlerScale;
    public static float bigGuyScale;
    public static float fatGuyScale;
    public static float smallGuyScale;
    public static float humanTurretScale;
    public static float dancingBotScale;
    public static float tank1Scale;
    public static float tank2Scale;
    public static float tank3Scale;
    public static float tank4Scale;
    public static float tank5Scale;
    public static float wallTurretScale;
    public static float wallCrawlerBossScale;
    public static float ariesBossScale;
    public static float scorpioBossScale;
    public static float sagittariusBossScale;
    public static float komodoBossScale;
    public static float formationAttackScale;
    public static float playerDroneScale;
    public static float formationBlastScale;
    public static float flyingBot1Scale;
    public static float flyingBot2Scale;
    public static float zodiacBossScale;
    public static float playerScale;
    public static float waveCompleteScale;
    public static float geminiBossScale;
    public static float motherSpawnerBossScale;
    public static float parachuteScale;
    public static float mothertankBossScale;
    public static float robotWithShieldScale;
    public static float jellyFishScale;
    public static float submarine1Scale;
    public static float submarine2Scale;
    public static float submarine3Scale;
    public static float vfxScale;
    public static float waterMineScale;
    public static float wallMachineBossScale;
    public static float wallMachineBossSpawnerScale;
    public static float wallMachineBossWeakSpotScale;
    public static float smallBugBotScale;
    public static float bugBossScale;
    public static float motherbotScale;
    public static float antBossScale;
    public static float jumBossScale;
    public static float jumBossWaveScale;
    public static float smasherScale;
    public static float runningBombScale;
    public static float explosiveObjectScale;
    public static float bombThrowerPlaneScale;
    public static float giantRoboBossScale;
    public static float smasherPlaneScale;
    public static float airStrikePlaneScale;
    public static float laserNodeScale;
    public static float platformScale;
    public static float shotGunBulletScale;
    public static float machineGunScale;
    public static float directionPointerScale;
    public static float vfxScaleGUI;
    public static float bombSiteScale;
    public static float aerialAIScale;
    public static float bulletsScale;
    public static float bulletsGUIScale;
    public static float collapsingPlatformScale;
    public static float dropPodScale;
    public static float tutorialSceneScale;
    public static float tutorialPanelScale;
    public static float watchScale;
    public static float sensorBombScale;
    public static float powerUpGUIScale;

    /**
     * Maps config keys to string values. Readers cast each value to String and parse it with
     * Float.parseFloat. It is null after disposeAssets and an empty dictionary after resetCache;
     * in the empty case every getOrDefault lookup returns the caller's default.
     */
    public static DictionaryKeyValue scaleConfig;
    /**
     * Pool of customer skeletons, built either by loadCustomers or by
     * loadCustomerSkeletonsFromLists. loadCustomers builds a new pool only while this is null, and
     * both disposeAssets and resetCache null it.
     */
    public static NumberPool customerPool;
    /**
     * Points at Game.font2Asset and is set by initGameFont. Unlike whiteFont, it is never disposed
     * in this class.
     */
    public static GameFont gameFont;
    /**
     * Built once by loadWhiteFont. disposeAssets disposes and nulls it, so the next loadWhiteFont
     * call reads the font files again.
     */
    public static GameFont whiteFont;

    /**
     * Created lazily by getCachedSkeleton and keyed by the path with one leading and one trailing
     * slash stripped. disposeAssets disposes every value, then clears and nulls the map.
     */
    public static DictionaryKeyValue skeletonsByPath;
    /**
     * The bitmap counterpart of skeletonsByPath, filled by getCachedBitmap with the same path
     * normalisation. disposeAssets empties it the same way.
     */
    public static DictionaryKeyValue bitmapsByPath;
    /**
     * Customer skeletons keyed by the path they were built from, such as
     * levelRangeAssets/customers/customer12. loadCustomerSkeletonsFromLists reuses entries across
     * calls. disposeAssets disposes the values and clears the map but keeps the dictionary object.
     */
    public static DictionaryKeyValue customerSkeletonCache;
    /**
     * Built by loadLaserAnimations and keyed by the last segment of each collected file path.
     * disposeAssets calls deallocate on every value before clearing and nulling the map.
     */
    public static DictionaryKeyValue laserAnimations;
    /**
     * Filled in the same pass as laserAnimations and keyed the same way, with one bitmap per
     * collected file.
     */
    public static DictionaryKeyValue laserAnticipationBitmaps;

    /**
     * Most skeletons below are built by their own loader on first need and released by
     * disposeAssets or a dedicated dispose method. A null field is what tells a loader to build
     * the skeleton again.
     */
    public static SkeletonResources foodOrderSkeleton;
    public static SkeletonResources specialFoodSkeleton;
    public static SkeletonResources fireVfxSkeleton;
    public static SkeletonResources vfxSkeleton;
    public static SkeletonResources powerUpSkeleton;
    public static SkeletonResources playerSkinSkeleton;
    public static SkeletonResources assistantSkeleton;
    public static SkeletonResources chefSkeleton;
    public static SkeletonResources tableSkeleton;
    public static SkeletonResources containersSkeleton;
    public static SkeletonResources chairSkeleton;
    public static SkeletonResources tableFormationSkeleton;
    public static SkeletonResources tableSpawnerSkeleton;
    public static SkeletonResources orderBubbleSkeleton;
    public static SkeletonResources directionSkeleton;
    public static SkeletonResources pauseSkeleton;
    public static SkeletonResources pauseLiveEventSkeleton;
    public static SkeletonResources levelSelectPaletteSkeleton;
    public static SkeletonResources shakeSkeleton;
    public static SkeletonResources shopButtonSkeleton;
    public static SkeletonResources shopItemsSkeleton;
    public static SkeletonResources objectivePanelSkeleton;
    public static SkeletonResources levelClearSkeleton;
    public static SkeletonResources levelClearLiveEventSkeleton;
    public static SkeletonResources victoryStarSkeleton;
    public static SkeletonResources levelClearButtonsSkeleton;
    public static SkeletonResources liveEventWarningSkeleton;
    public static SkeletonResources gridPlacementSkeleton;
    public static SkeletonResources gridCardSkeleton;
    public static SkeletonResources transitionSkeleton;
    public static SkeletonResources tutorialHandSkeleton;
    public static SkeletonResources magicianSkeleton;
    public static SkeletonResources notEnoughCoinsSkeleton;
    public static SkeletonResources gameOverSkeleton;
    public static SkeletonResources gameOverLiveEventSkeleton;
    public static SkeletonResources cloudSyncSkeleton;
    public static SkeletonResources bossLightSkeleton;
    public static SkeletonResources bossTableSkeleton;
    public static SkeletonResources buttonsSkeleton;
    public static SkeletonResources powerUpButtonsSkeleton;
    public static SkeletonResources vfxTextSkeleton;
    public static SkeletonResources packBoostersSkeleton;
    public static SkeletonResources rewardBubbleSkeleton;
    public static SkeletonResources waveEventSkeleton;
    /**
     * One slot per boss wave, sized by the count passed to loadBossCustomers. disposeBossCustomers
     * and disposeAssets null every slot and then the array itself, which lets the next
     * loadBossCustomers call rebuild it.
     */
    public static SkeletonResources[] bossCustomerSkeletons;

    /**
     * No loader in this class assigns these nine. disposeAssets still disposes and nulls each one
     * that is set.
     */
    public static SkeletonResources miscSkeleton1;
    public static SkeletonResources miscSkeleton2;
    public static SkeletonResources miscSkeleton3;
    public static SkeletonResources miscSkeleton4;
    public static SkeletonResources miscSkeleton5;
    public static SkeletonResources miscSkeleton6;
    public static SkeletonResources miscSkeleton7;
    public static SkeletonResources miscSkeleton8;
    public static SkeletonResources miscSkeleton9;

    /**
     * The timer bitmaps from bubblesBitmap through customerFillBitmap are disposed and replaced on
     * every loadChefHud call, not built lazily. That keeps them matched to the current chef skin
     * folder.
     */
    public static Bitmap bubblesBitmap;
    public static Bitmap pinBitmap;
    public static Bitmap timerBgGreenBitmap;
    public static Bitmap timerRingGreenBitmap;
    public static Bitmap timerFgGreenBitmap;
    public static Bitmap foodCountBitmap;
    public static Bitmap timerBgRedBitmap;
    public static Bitmap timerRingRedBitmap;
    public static Bitmap timerFgRedBitmap;
    public static Bitmap customerBgBitmap;
    public static Bitmap customerFillBitmap;
    public static Bitmap smallBarBitmap;
    public static Bitmap smallFillBitmap;
    public static Bitmap smallBarOutlineBitmap;
    public static Bitmap healthBarBitmap;
    public static Bitmap pauseButtonBitmap;
    public static Bitmap coinPanelBitmap;
    public static Bitmap submitBitmap;
    public static Bitmap submitPressedBitmap;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap reviewFullBitmap;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap creditsBitmap;

    /**
     * disposeFirstBitmapSet tests only firstSetBitmap1 for null and then disposes all fifteen
     * without further checks. These fields must therefore be assigned together: either all fifteen
     * are set or none is.
     */
    public static Bitmap firstSetBitmap1;
    public static Bitmap firstSetBitmap2;
    public static Bitmap firstSetBitmap3;
    public static Bitmap firstSetBitmap4;
    public static Bitmap firstSetBitmap5;
    public static Bitmap firstSetBitmap6;
    public static Bitmap firstSetBitmap7;
    public static Bitmap firstSetBitmap8;
    public static Bitmap firstSetBitmap9;
    public static Bitmap firstSetBitmap10;
    public static Bitmap firstSetBitmap11;
    public static Bitmap firstSetBitmap12;
    public static Bitmap firstSetBitmap13;
    public static Bitmap firstSetBitmap14;
    public static Bitmap firstSetBitmap15;

    /**
     * disposeSecondBitmapSet likewise tests only secondSetBitmap1, then disposes 2 through 11
     * unchecked. Entries 12 to 14 are checked one by one and may be left null.
     */
    public static Bitmap secondSetBitmap1;
    public static Bitmap secondSetBitmap2;
    public static Bitmap secondSetBitmap3;
    public static Bitmap secondSetBitmap4;
    public static Bitmap secondSetBitmap5;
    public static Bitmap secondSetBitmap6;
    public static Bitmap secondSetBitmap7;
    public static Bitmap secondSetBitmap8;
    public static Bitmap secondSetBitmap9;
    public static Bitmap secondSetBitmap10;
    public static Bitmap secondSetBitmap11;
    public static Bitmap secondSetBitmap12;
    public static Bitmap secondSetBitmap13;
    public static Bitmap secondSetBitmap14;

    /**
     * No loader in this class assigns these. disposeAssets disposes and nulls all forty-five that
     * are set, and resetCache nulls bitmaps 1 to 19 again afterwards.
     */
    public static Bitmap miscBitmap1;
    public static Bitmap miscBitmap2;
    public static Bitmap miscBitmap3;
    public static Bitmap miscBitmap4;
    public static Bitmap miscBitmap5;
    public static Bitmap miscBitmap6;
    public static Bitmap miscBitmap7;
    public static Bitmap miscBitmap8;
    public static Bitmap miscBitmap9;
    public static Bitmap miscBitmap10;
    public static Bitmap miscBitmap11;
    public static Bitmap miscBitmap12;
    public static Bitmap miscBitmap13;
    public static Bitmap miscBitmap14;
    public static Bitmap miscBitmap15;
    public static Bitmap miscBitmap16;
    public static Bitmap miscBitmap17;
    public static Bitmap miscBitmap18;
    public static Bitmap miscBitmap19;
    public static Bitmap miscBitmap20;
    public static Bitmap miscBitmap21;
    public static Bitmap miscBitmap22;
    public static Bitmap miscBitmap23;
    public static Bitmap miscBitmap24;
    public static Bitmap miscBitmap25;
    public static Bitmap miscBitmap26;
    public static Bitmap miscBitmap27;
    public static Bitmap miscBitmap28;
    public static Bitmap miscBitmap29;
    public static Bitmap miscBitmap30;
    public static Bitmap miscBitmap31;
    public static Bitmap miscBitmap32;
    public static Bitmap miscBitmap33;
    public static Bitmap miscBitmap34;
    public static Bitmap miscBitmap35;
    public static Bitmap miscBitmap36;
    public static Bitmap miscBitmap37;
    public static Bitmap miscBitmap38;
    public static Bitmap miscBitmap39;
    public static Bitmap miscBitmap40;
    public static Bitmap miscBitmap41;
    public static Bitmap miscBitmap42;
    public static Bitmap miscBitmap43;
    public static Bitmap miscBitmap44;
    public static Bitmap miscBitmap45;

    /**
     * Loaded once by loadLaserMagicianFrames. disposeAssets frees the frames with
     * SpriteFrame.disposeFrames.
     */
    public static SpriteFrame[] laserMagicianFrames;
    /**
     * disposeAssets frees miscFrames2 and miscFrames3 through Disposal.disposeSpriteFrames and
     * every other array through SpriteFrame.disposeFrames. Both kinds are nulled afterwards.
     */
    public static SpriteFrame[] miscFrames1;
    public static SpriteFrame[] miscFrames2;
    public static SpriteFrame[] miscFrames3;
    public static SpriteFrame[] miscFrames4;
    public static SpriteFrame[] miscFrames5;
    public static SpriteFrame[] miscFrames6;
    public static SpriteFrame[] miscFrames7;
    public static SpriteFrame[] miscFrames8;
    public static SpriteFrame[] miscFrames9;
    public static SpriteFrame[] miscFrames10;
    public static SpriteFrame[] miscFrames11;
    public static SpriteFrame[] miscFrames12;
    public static SpriteFrame[] miscFrames13;
    public static SpriteFrame[] miscFrames14;
    public static SpriteFrame[] miscFrames15;
    public static SpriteFrame[] miscFrames16;
    public static SpriteFrame[] miscFrames17;
    public static SpriteFrame[] miscFrames18;
    public static SpriteFrame[] miscFrames19;

    /**
     * Builds tableFormationSkeleton only while it is null, so later calls keep the first choice
     * until disposeAssets or loadTableFormationFromPath replaces it. The two branches differ only
     * in their fallback folders: new-art levels use the level_1to20 tree. The special formation
     * wins whenever LevelObjectivesInfo asks for it or a formation is active. Otherwise the
     * level's own path from GameObjectInfo is used, and the default folder only when that lookup
     * returns null.
     */
    public static void loadTableFormation() {
        String filePath;
        float scale;

        if (Game.isNewArtForLevel()) {
            if (tableFormationSkeleton == null) {
                if (LevelObjectivesInfo.useSpecialTableFormation || GamePlayInfo.isFormationActive()) {
                    // The scale defaults to "1" when scaleConfig has no entry for this key. If
                    // scaleConfig is null, which is its state after disposeAssets until
                    // loadScaleConfig or resetCache runs, this lookup throws NullPointerException.
                    scale = Float.parseFloat((String) scaleConfig.getOrDefault("specialTableFormation_skeleton", "1"));
                    filePath = "Images/GameObjects/level_1to20/specialTableFormation_skeleton/";
                } else {
                    scale = Float.parseFloat((String) scaleConfig.getOrDefault("tableFormation_skeleton", "1"));
                    // Unlike the special branch, this one lets the level override the folder. A
                    // null result means the level has no override and falls through to the default
                    // folder below.
                    filePath = GameObjectInfo.getTableFormation(LevelInfo.getCurrent().getLevelId());
                    if (filePath == null) {
                        filePath = "Images/GameObjects/level_1to20/tableFormation_skeleton/";
                    }
                }
                tableFormationSkeleton = new SkeletonResources(filePath, scale);
            }
        } else {
            if (tableFormationSkeleton == null) {
                if (LevelObjectivesInfo.useSpecialTableFormation || GamePlayInfo.isFormationActive()) {
                    scale = Float.parseFloat((String) scaleConfig.getOrDefault("specialTableFormation_skeleton", "1"));
                    filePath = "Images/GameObjects/specialTableFormation_skeleton/";
                } else {
                    scale = Float.parseFloat((String) scaleConfig.getOrDefault("tableFormation_skeleton", "1"));
                    filePath = GameObjectInfo.getTableFormation(LevelInfo.getCurrent().getLevelId());
                    if (filePath == null) {
                        filePath = "Images/GameObjects/tableFormation_skeleton/";
                    }
                }
                tableFormationSkeleton = new SkeletonResources(filePath, scale);
            }
        }
    }

    /**
     * Replaces the formation skeleton only when none is loaded or the loaded one's name differs
     * from path. Repeated calls with the same path are cheap. The old skeleton is disposed before
     * its replacement is built, and the scale always comes from the tableFormation_skeleton key,
     * even for special formation folders.
     */
    public static void loadTableFormationFromPath(String path) {
        if (tableFormationSkeleton == null || !tableFormationSkeleton.name.equals(path)) {
            if (tableFormationSkeleton != null)
                tableFormationSkeleton.dispose();
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("tableFormation_skeleton", "1"));
            tableFormationSkeleton = new SkeletonResources(path, scale);
        }
    }

    public static void initGameFont() {
        gameFont = Game.font2Asset;
    }

    /**
     * Each of the two skeletons is built only while its field is null. The live-event variant is
     * skipped entirely while LiveEventsSystem.belowStartLevel is true, so screens using it must
     * allow gameOverLiveEventSkeleton to be null.
     */
    public static void loadGameOverScreen() {
        if (gameOverSkeleton == null) {
            gameOverSkeleton = new SkeletonResources("Images/GUI/GameOverScreen/", 0.8f);
        }

        if (!LiveEventsSystem.belowStartLevel) {
            if (gameOverLiveEventSkeleton == null) {
                gameOverLiveEventSkeleton = new SkeletonResources("Images/GUI/GameOverScreen/withLiveEvent", 1f);
            }
        }
    }

    /**
     * Sets up the chef HUD in a fixed order: VFX and fire skeletons first, then the timer bitmaps
     * from the chef skin folder, then the tutorial hand and power-up skeletons. The timer bitmaps
     * and tutorial hand are rebuilt on every call. The two VFX loaders and loadPowerUps build only
     * while their fields are null, so they keep whatever scale they were first built with.
     */
    public static void loadChefHud() {
        loadVfxSkeleton(false);
        loadFireVfxSkeleton();
        loadHudEffects(false);

        // The skin folder comes from the player profile. If it does not exist among the internal
        // files, the HUD falls back to chef0; for example, a skin named chef7 with no folder loads
        // from Images/GameObjects/Chef/chef0.
        String chefFolder = "Images/GameObjects/Chef/" + PlayerProfile.getChefSkin();
        if (!Gdx.files.internal(chefFolder).exists()) {
            chefFolder = "Images/GameObjects/Chef/chef0";
        }
        // Disposes the previous set before the fields are overwritten, because each call replaces
        // them. disposeBitmaps skips the null fields left by a first call or by disposeAssets.
        disposeBitmaps(bubblesBitmap, pinBitmap, timerBgGreenBitmap, timerRingGreenBitmap, timerFgGreenBitmap, timerBgRedBitmap,
                timerRingRedBitmap, timerFgRedBitmap, foodCountBitmap, customerFillBitmap, customerBgBitmap);
        bubblesBitmap = new Bitmap("Images/bubbles.png");

        // The chef folder's package is loaded before any bitmap from that folder is constructed.
        // Keep this call ahead of the timer bitmap lines below.
        Bitmap.loadAtlas(chefFolder + "/package");

        pinBitmap = new Bitmap("Images/GameObjects/Player/pin.png");
        timerBgGreenBitmap = new Bitmap(chefFolder + "/timer/bgGreen.png");
        timerRingGreenBitmap = new Bitmap(chefFolder + "/timer/ringGreen.png");
        timerFgGreenBitmap = new Bitmap(chefFolder + "/timer/fgGreen.png");
        timerBgRedBitmap = new Bitmap(chefFolder + "/timer/bgRed.png");
        timerRingRedBitmap = new Bitmap(chefFolder + "/timer/ringRed.png");
        timerFgRedBitmap = new Bitmap(chefFolder + "/timer/fgRed.png");
        foodCountBitmap = new Bitmap("Images/GUI/GamePlayView/foodCount.png");
        customerFillBitmap = new Bitmap(chefFolder + "/timer/customer/fill.png");
        customerBgBitmap = new Bitmap(chefFolder + "/timer/customer/bg.png");

        // Rebuilt on every call. Only disposeAssets releases it.
        tutorialHandSkeleton = new SkeletonResources("Images/GameObjects/TutorialHand/", 1f);

        loadPowerUps();
    }

    /**
     * Disposes each non-null argument in turn and leaves the caller's fields untouched. Callers
     * either reassign the fields straight after, as loadChefHud and loadHealthBars do, or null
     * them themselves.
     */
    private static void disposeBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null)
                bitmap.dispose();
        }
    }

    /**
     * Loads the font only while whiteFont is null. An IOException is swallowed and printed only
     * under verbose logging, which leaves whiteFont null; callers must handle null, and the next
     * call tries again.
     */
    public static void loadWhiteFont() {
        try {
            if (whiteFont == null)
                whiteFont = new GameFont("fonts/white/White");
        } catch (IOException e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The guard checks healthBarBitmap, not the three small-bar fields. While healthBarBitmap is
     * null, each call disposes and rebuilds the small bars from the given food folder.
     */
    public static void loadHealthBars(String foodPath) {
        if (healthBarBitmap == null) {
            disposeBitmaps(smallBarBitmap, smallFillBitmap, smallBarOutlineBitmap);
            // For the food path Images/GameObjects/Food this produces
            // Images/GameObjects/Food/HealthBar/SmallNormal/smallBar.png. The fill and outline
            // bitmaps sit in the same folder.
            smallBarBitmap = new Bitmap(String.format("%s/HealthBar/SmallNormal/smallBar.png", foodPath));
            smallFillBitmap = new Bitmap(String.format("%s/HealthBar/SmallNormal/smallFill.png", foodPath));
            smallBarOutlineBitmap = new Bitmap(String.format("%s/HealthBar/SmallNormal/smallBar_outline.png", foodPath));
        }
    }

    /**
     * Runs once per lifetime of laserAnimations. While the map exists, the method does nothing, so
     * new laser files are picked up only after disposeAssets nulls it. Playback speeds come from
     * laserAnimSpeeds.csv and are keyed the same way as the animations.
     */
    public static void loadLaserAnimations() {
        if (laserAnimations == null) {
            laserAnimations = new DictionaryKeyValue<>();
            DictionaryKeyValue speedRef = LoadResources.loadKeyValueFile("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ArrayList<String> bitmapPaths = new ArrayList<>();

            // Collects the png paths under the laser folder. A copy extracted from downloaded
            // bundles is used instead of the packaged one when it exists.
            collectAnimationPaths("Images/lasers/animated", bitmapPaths, true);

            for (int i = 0; i < bitmapPaths.size(); i++) {
                // A new animation is created for each path but stored only when loading succeeds.
                // A path whose frames throw IOException is skipped and leaves no key.
                FrameAnimation frameAnimation = new FrameAnimation(null);
                try {
                    SpriteFrame[] frames = SpriteFrame.loadFrames(bitmapPaths.get(i));

                    for (int j = 0; j < frames.length; j++) {
                        frames[j].image.setWrap(1, 0);
                    }
                    // The key is the last segment of the path. For
                    // Images/lasers/animated/blue/beam.png it is beam.png, and both the speed
                    // lookup and the laserAnimations entry use that key.
                    String[] pathParts = bitmapPaths.get(i).split("/");

                    String speedKey = pathParts[pathParts.length - 1];

                    // An entry missing from the speed file gives "150". The value is parsed with
                    // Integer.parseInt outside the IOException catch, so a non-numeric speed
                    // throws out of the method and leaves laserAnimations non-null but only partly
                    // filled.
                    String speed = speedRef.get(speedKey) != null ? (String) speedRef.get(speedKey) : "150";

                    frameAnimation.addAnimation(frames, Integer.parseInt(speed));

                    // Two files with the same name in different folders share one key, so the
                    // later path in collection order replaces the earlier animation.
                    laserAnimations.put(pathParts[pathParts.length - 1], frameAnimation);
                } catch (IOException e) {
                    if (Game.isVerboseLogging)
                        e.printStackTrace();
                }
            }

            // The anticipation map is built inside the same null check on laserAnimations. It is
            // therefore created and refilled together with the animations, never on its own.
            laserAnticipationBitmaps = new DictionaryKeyValue<>();

            bitmapPaths = new ArrayList<>();

            collectAnimationPaths("Images/lasers/anticipations", bitmapPaths, false);

            for (int i = 0; i < bitmapPaths.size(); i++) {
                String[] pathParts = bitmapPaths.get(i).split("/");

                // Uses the same last-segment key scheme as laserAnimations. Every file found
                // becomes one bitmap, and a repeated file name keeps only the last bitmap.
                laserAnticipationBitmaps.put(pathParts[pathParts.length - 1], new Bitmap(bitmapPaths.get(i)));
            }
        }
    }

    /**
     * Loads the frames once. On IOException the stack trace is always printed, laserMagicianFrames
     * stays null, and the next call retries. The frame array comes from SpriteFrame.loadReversed,
     * and every frame gets the same wrap setting as the laser animations.
     */
    public static void loadLaserMagicianFrames() {
        if (laserMagicianFrames == null) {
            try {
                laserMagicianFrames = SpriteFrame.loadReversed("Images\\Sprites\\laser_magician\\laser_magician");
                for (int i = 0; i < laserMagicianFrames.length; i++) {
                    laserMagicianFrames[i].image.setWrap(1, 0);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Has no null checks. Every call constructs new level-clear, button and victory-star skeletons
     * and overwrites the fields, and loadButtonsSkeleton does the same for buttonsSkeleton. The
     * live-event skeleton is built only while belowStartLevel is false.
     */
    public static void loadLevelClearScreen() {

            levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 1.3f);
            loadButtonsSkeleton();
            levelClearButtonsSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/levelClearButtons_skeleton", 1.3f);

            if (!LiveEventsSystem.belowStartLevel)
                levelClearLiveEventSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/withLiveEvent", 1.3f);

            victoryStarSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/victoryStar/", 1.3f);

    }

    /**
     * Reads its scale from the levelObjectivePanel config key, falling back to 0.6 when the key is
     * missing.
     */
    public static void loadObjectivePanel() {
        if (objectivePanelSkeleton == null) {
            String inGameLevelObjVertical = "levelObjectivePanel";
            objectivePanelSkeleton = new SkeletonResources("Images/GUI/objectivePanel_skeleton", Float.parseFloat((String) scaleConfig.getOrDefault(inGameLevelObjVertical, "0.6")));
        }
    }

    /**
     * Builds a new palette skeleton on every call, with no null check.
     */
    public static void loadLevelSelectPalette() {
        levelSelectPaletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1f);
    }

    /**
     * Decides whether the magician customer is needed, then builds its skeleton once. The wave
     * list is the normal one unless the current level number is a special-wave level, in which
     * case the boss wave list replaces it.
     */
    public static void loadMagicianCustomer() {
        String[] bossCustomers = LevelObjectivesInfo.getNormalWaveForLevel();
        if (LevelObjectivesInfo.isSpecialWaveLevel(LevelInfo.getCurrent().getLevelNumber())) {
            bossCustomers = LevelObjectivesInfo.getBossWaveForLevel();
        }
        boolean isMagicianBoss = false;
        if (bossCustomers != null) {
            // A null wave list counts as having no magician. Otherwise the check relies on
            // Utility.arrayContainsText finding "magician" in the list.
            isMagicianBoss = Utility.arrayContainsText(bossCustomers, "magician");
        }
        // Loads the skeleton when GamePlayInfo.hasProbability() is true or the wave contains a
        // magician, and only while magicianSkeleton is null.
        if ((GamePlayInfo.hasProbability() || isMagicianBoss) && magicianSkeleton == null) {
            // The default "0.2f" parses because Float.parseFloat accepts a trailing f suffix. On
            // new-art levels the value is then multiplied by customerScaleMultiplier; a multiplier
            // of 1.5 would give 0.3.
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("magician_skeleton", "0.2f"));
            if (Game.isNewArtForLevel()) {
                scale *= NewLevelsArtConfig.customerScaleMultiplier;
            }
            magicianSkeleton = new SkeletonResources("Images/GameObjects/Customers/magician_skeleton", scale);
        }
    }

    /**
     * Builds the two matching-minigame skeletons independently, each only while its own field is
     * null.
     */
    public static void loadMatchingMinigame() {
            if (gridPlacementSkeleton == null) {
                gridPlacementSkeleton = new SkeletonResources("Minigames/Matching/gridPlacement_skeleton", 1f);
            }
            if (gridCardSkeleton == null) {
                gridCardSkeleton = new SkeletonResources("Minigames/Matching/gridCard_skeleton", 1f);
            }
    }

    public static void loadNotEnoughCoinsScreen() {
        if (notEnoughCoinsSkeleton == null) {
            notEnoughCoinsSkeleton = new SkeletonResources("Images/GUI/GamePlayView/notEnoughCoins_skeleton/", 1.0f);
        }
    }

    /**
     * Builds the order bubble once, choosing the art tree by the first matching rule: new art,
     * level number 5 or lower, or the general Food folder. It then loads the food atlas and the
     * small health bars from the same food folder.
     */
    public static void loadOrderBubble() {
        if (orderBubbleSkeleton == null) {
            String foodPath;
            String bubblePath;
            if (Game.isNewArtForLevel()) {
                foodPath = "Images/GameObjects/level_1to20/foods_skeleton";
                bubblePath = "Images/GameObjects/level_1to20/foods_skeleton/OrderBubble";
            } else if (LevelInfo.getCurrent().getLevelNumber() <= 5) {
                foodPath = "Images/GameObjects/level_1to5/foods_skeleton";
                bubblePath = "Images/GameObjects/level_1to5/foods_skeleton/OrderBubble";
            } else {
                foodPath = "Images/GameObjects/Food";
                bubblePath = "Images/GameObjects/Food/OrderBubble";
            }

            // A per-level food path replaces foodPath but not bubblePath. The atlas and the health
            // bars then come from the custom folder while the bubble skeleton still comes from the
            // default tree.
            String customPath = GameObjectInfo.getFoodPath(LevelInfo.getCurrent().getLevelId());
            if (customPath != null) {
                foodPath = customPath;
            }

            Bitmap.loadAtlas(foodPath + "/package");
            // The OrderBubble key defaults to "1". As in every loader here, this needs scaleConfig
            // to be non-null.
            orderBubbleSkeleton = new SkeletonResources(bubblePath, Float.parseFloat((String) scaleConfig.getOrDefault("OrderBubble", "1")));
            loadHealthBars(foodPath);
        }
    }

    /**
     * Swaps the order bubble when none is loaded or its name differs from skeletonPath plus
     * /OrderBubble. For skeletonPath foods/set2 the bubble comes from foods/set2/OrderBubble and
     * the health bars from foods/set2/HealthBar/SmallNormal.
     */
    public static void setOrderBubblePath(String skeletonPath) {
        if (orderBubbleSkeleton == null || !orderBubbleSkeleton.name.equals(skeletonPath + "/OrderBubble")) {
            if (orderBubbleSkeleton != null)
                orderBubbleSkeleton.dispose();
            String bubblePath = skeletonPath + "/OrderBubble";
            orderBubbleSkeleton = new SkeletonResources(bubblePath, Float.parseFloat((String) scaleConfig.getOrDefault("OrderBubble", "1")));
            loadHealthBars(skeletonPath);
        }
    }

    /**
     * Each HUD bitmap is loaded only while its field is null. disposeAssets disposes and nulls
     * both.
     */
    public static void loadHudBitmaps() {
        if (pauseButtonBitmap == null)
            pauseButtonBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");

        if (coinPanelBitmap == null)
            coinPanelBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/coinPanel.png");
    }

    /**
     * Mirrors loadGameOverScreen: the base pause skeleton is always ensured, and the live-event
     * variant only while belowStartLevel is false.
     */
    public static void loadPauseScreen() {
        if (pauseSkeleton == null) {
            pauseSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 1.2f);
        }

        if (!LiveEventsSystem.belowStartLevel) {
            if (pauseLiveEventSkeleton == null) {
                pauseLiveEventSkeleton = new SkeletonResources("Images/GUI/PauseScreen/withLiveEvent/", 1.2f);
            }
        }
    }

    public static void stubLoad() {
    }

    /**
     * Builds the waitress skin once from the profile's skin name. The newArt folder is used only
     * when the skin is player1 and Game.isNewArtForInitialLevels() is true, so other skins never
     * switch folders.
     */
    public static void loadPlayerSkin() {

        if (playerSkinSkeleton == null) {
            String skin = "Images/GameObjects/Player/Skins/" + PlayerProfile.getWaitressSkin();
            if (PlayerProfile.getWaitressSkin().equals("player1")) {
                if (Game.isNewArtForInitialLevels()) {
                    skin = "Images/GameObjects/Player/Skins/newArt/player1";
                }
            }
            // Uses playerScale, which stays 0 until loadScaleConfig finds the playerScale key.
            // Loading the skin before the config would build the skeleton at scale 0 and keep it,
            // because of the null guard.
            playerSkinSkeleton = new SkeletonResources(skin, playerScale);
        }

        // The assistant is built only while GamePlayInfo reports active power-ups. A later call
        // after power-ups become active builds it then.
        if (assistantSkeleton == null && GamePlayInfo.hasActivePowerUps()) {
            assistantSkeleton = new SkeletonResources("Images/GameObjects/Assistant/", Float.parseFloat((String) scaleConfig.getOrDefault("Assistant", "1")));
        }
    }

    /**
     * Built once at a fixed scale of 0.3, independent of scaleConfig.
     */
    public static void loadPowerUpButtons() {
        if (powerUpButtonsSkeleton == null) {
            powerUpButtonsSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/PowerUpButtons", 0.3f);
        }
    }

    /**
     * Depends on powerUpScale having been set by loadScaleConfig, like loadPlayerSkin.
     */
    public static void loadPowerUps() {
        if (powerUpSkeleton == null)
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
    }

    /**
     * The two shop skeletons are built independently, each at scale 1 while its field is null.
     */
    public static void loadShopButtons() {
        if (shopButtonSkeleton == null)
            shopButtonSkeleton = new SkeletonResources("Images/GUI/GamePlayView/Shop/shopButton", 1f);

        if (shopItemsSkeleton == null)
            shopItemsSkeleton = new SkeletonResources("Images/GUI/GamePlayView/Shop/items", 1f);
    }

    /**
     * Each rate-us bitmap is loaded once. submitPressedBitmap is created only together with
     * submitBitmap, so both are null or both are set unless other code assigns them.
     */
    public static void loadRateUsBitmaps() {
        if (reviewEmptyBitmap == null)
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");

        if (reviewFullBitmap == null)
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");

        if (rateUsBaseBitmap == null)
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");

        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Reads rewardBubble from scaleConfig and defaults to "0.5f"; the trailing f is accepted by
     * Float.parseFloat.
     */
    public static void loadRewardBubble() {
        if (rewardBubbleSkeleton == null) {
            String scale = (String) scaleConfig.getOrDefault("rewardBubble", "0.5f");
            rewardBubbleSkeleton = new SkeletonResources("Images/GUI/rewardInfo_skeleton/", Float.parseFloat(scale));
        }
    }

    /**
     * Releases most cached resources and nulls their fields so loaders rebuild them on next use.
     * The customer skeleton cache is cleared but kept, while the path caches and laser maps are
     * nulled. waveEventSkeleton, levelSelectPaletteSkeleton, gameFont and the popup resources
     * declared near the end are not released here. Afterwards scaleConfig is null, so
     * loadScaleConfig or resetCache must run before any loader reads a scale.
     */
    public static void disposeAssets() {
        // Only drops the reference held in Parachute.image; no dispose call is made on it here.
        Parachute.image = null;
        disposeSecondBitmapSet();
        disposeFirstBitmapSet();
        if (creditsBitmap != null)
            creditsBitmap.dispose();
        creditsBitmap = null;
        if (pauseButtonBitmap != null) {
            pauseButtonBitmap.dispose();
            pauseButtonBitmap = null;
        }

        if (coinPanelBitmap != null) {
            coinPanelBitmap.dispose();
            coinPanelBitmap = null;
        }

        //  dispose customer skeletons

        if (customerSkeletonCache != null) {
            SkeletonResources skeletonResource;
            Object[] values = customerSkeletonCache.valueArray();
            // Values are read into an array before disposal. Null values are skipped, and clear()
            // then empties the cache while keeping the dictionary object for the next
            // loadCustomerSkeletonsFromLists call.
            for (int i = 0, valuesLength = values.length; i < valuesLength; i++) {
                skeletonResource = (SkeletonResources) values[i];
                if (skeletonResource != null)
                    skeletonResource.dispose();
            }
            customerSkeletonCache.clear();
        }

        if (tableSpawnerSkeleton != null) {
            tableSpawnerSkeleton.dispose();
            tableSpawnerSkeleton = null;
        }

        // The small bar bitmaps are disposed here but nulled further down. Nothing in between
        // touches them, so keep that pairing if code is moved.
        if (smallBarBitmap != null)
            smallBarBitmap.dispose();

        if (smallFillBitmap != null)
            smallFillBitmap.dispose();

        if (cloudSyncSkeleton != null)
            cloudSyncSkeleton.dispose();
        cloudSyncSkeleton = null;
        if (powerUpButtonsSkeleton != null) {
            powerUpButtonsSkeleton.dispose();
        }
        powerUpButtonsSkeleton = null;

        if (bossLightSkeleton != null) {
            bossLightSkeleton.dispose();
        }
        bossLightSkeleton = null;

        if (laserMagicianFrames != null) {
            SpriteFrame.disposeFrames(laserMagicianFrames);
        }
        laserMagicianFrames = null;

        if (notEnoughCoinsSkeleton != null) {
            notEnoughCoinsSkeleton.dispose();
        }
        notEnoughCoinsSkeleton = null;

        if (skeletonsByPath != null) {
            String key;
            SkeletonResources cachedVal;
            // Iterates the keys and looks each value up again before disposing it. Nulling the map
            // afterwards makes getCachedSkeleton start a fresh dictionary.
            Iterator iter = skeletonsByPath.iterator2();
            while (iter.hasNext()) {
                key = (String) iter.next();
                cachedVal = (SkeletonResources) skeletonsByPath.get(key);
                if (cachedVal != null) {
                    cachedVal.dispose();
                }
            }
            skeletonsByPath.clear();
            skeletonsByPath = null;
        }

        if (bitmapsByPath != null) {
            String key;
            Bitmap cachedVal;
            // Same pattern as the skeleton cache: every cached bitmap is disposed, then the map is
            // cleared and dropped so getCachedBitmap starts empty.
            Iterator iter = bitmapsByPath.iterator2();
            while (iter.hasNext()) {
                key = (String) iter.next();
                cachedVal = (Bitmap) bitmapsByPath.get(key);
                if (cachedVal != null) {
                    cachedVal.dispose();
                }
            }
            bitmapsByPath.clear();
            bitmapsByPath = null;
        }

        if (smallBarOutlineBitmap != null)
            smallBarOutlineBitmap.dispose();

        if (pinBitmap != null)
            pinBitmap.dispose();

        // Skeletons built by loadCustomers are in no cache, so the pool's own are disposed here.
        // Those also held through customerSkeletonCache were disposed above, and a second dispose
        // does nothing.
        if (customerPool != null) {
            for (int i = 0; i < customerPool.items.length; i++) {
                if (customerPool.items[i] != null)
                    ((SkeletonResources) customerPool.items[i]).dispose();
            }
        }
        customerPool = null;

        if (magicianSkeleton != null) {
            magicianSkeleton.dispose();
            magicianSkeleton = null;
        }

        SkeletonResources temp;
        // The null check sits in the loop condition, so a null array skips the loop. Each slot is
        // nulled before the array itself is dropped, matching disposeBossCustomers.
        for (int i = 0; bossCustomerSkeletons != null && i < bossCustomerSkeletons.length; i++) {
            temp = bossCustomerSkeletons[i];
            if (temp != null) {
                temp.dispose();
            }
            bossCustomerSkeletons[i] = null;
        }
        bossCustomerSkeletons = null;

        if (vfxTextSkeleton != null) {
            vfxTextSkeleton.dispose();
            vfxTextSkeleton = null;
        }

        smallBarBitmap = null;
        smallFillBitmap = null;
        smallBarOutlineBitmap = null;
        pinBitmap = null;

        if (timerBgGreenBitmap != null)
            timerBgGreenBitmap.dispose();
        timerBgGreenBitmap = null;
        if (rewardBubbleSkeleton != null)
            rewardBubbleSkeleton.dispose();
        rewardBubbleSkeleton = null;
        if (gameOverSkeleton != null)
            gameOverSkeleton.dispose();
        gameOverSkeleton = null;
        if (gridPlacementSkeleton != null)
            gridPlacementSkeleton.dispose();
        gridPlacementSkeleton = null;
        if (gridCardSkeleton != null)
            gridCardSkeleton.dispose();
        gridCardSkeleton = null;
        if (miscSkeleton7 != null)
            miscSkeleton7.dispose();
        miscSkeleton7 = null;
        if (miscSkeleton8 != null)
            miscSkeleton8.dispose();
        miscSkeleton8 = null;
        if (miscSkeleton9 != null)
            miscSkeleton9.dispose();
        miscSkeleton9 = null;
        if (transitionSkeleton != null)
            transitionSkeleton.dispose();
        transitionSkeleton = null;
        if (liveEventWarningSkeleton != null)
            liveEventWarningSkeleton.dispose();
        liveEventWarningSkeleton = null;
        if (gameOverLiveEventSkeleton != null)
            gameOverLiveEventSkeleton.dispose();
        gameOverLiveEventSkeleton = null;
        if (packBoostersSkeleton != null)
            packBoostersSkeleton.dispose();
        packBoostersSkeleton = null;
        if (timerRingGreenBitmap != null)
            timerRingGreenBitmap.dispose();
        timerRingGreenBitmap = null;
        if (timerFgGreenBitmap != null)
            timerFgGreenBitmap.dispose();
        timerFgGreenBitmap = null;
        if (foodCountBitmap != null)
            foodCountBitmap.dispose();
        foodCountBitmap = null;
        if (timerBgRedBitmap != null)
            timerBgRedBitmap.dispose();
        timerBgRedBitmap = null;
        if (shopItemsSkeleton != null)
            shopItemsSkeleton.dispose();
        shopItemsSkeleton = null;
        if (objectivePanelSkeleton != null)
            objectivePanelSkeleton.dispose();
        objectivePanelSkeleton = null;
        if (shopButtonSkeleton != null)
            shopButtonSkeleton.dispose();
        shopButtonSkeleton = null;
        if (timerRingRedBitmap != null)
            timerRingRedBitmap.dispose();
        timerRingRedBitmap = null;
        if (timerFgRedBitmap != null)
            timerFgRedBitmap.dispose();
        timerFgRedBitmap = null;
        if (customerBgBitmap != null)
            customerBgBitmap.dispose();
        customerBgBitmap = null;
        if (playerSkinSkeleton != null)
            playerSkinSkeleton.dispose();
        playerSkinSkeleton = null;
        if (assistantSkeleton != null)
            assistantSkeleton.dispose();
        assistantSkeleton = null;
        if (customerFillBitmap != null)
            customerFillBitmap.dispose();
        customerFillBitmap = null;
        if (miscFrames1 != null)
            SpriteFrame.disposeFrames(miscFrames1);
        miscFrames1 = null;
        if (miscFrames2 != null)
            Disposal.disposeSpriteFrames(miscFrames2);
        miscFrames2 = null;
        if (miscFrames3 != null)
            Disposal.disposeSpriteFrames(miscFrames3);
        miscFrames3 = null;
        if (shakeSkeleton != null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (foodOrderSkeleton != null)
            foodOrderSkeleton.dispose();
        foodOrderSkeleton = null;
        if (specialFoodSkeleton != null)
            specialFoodSkeleton.dispose();
        specialFoodSkeleton = null;
        if (miscSkeleton1 != null)
            miscSkeleton1.dispose();
        miscSkeleton1 = null;
        if (miscSkeleton2 != null)
            miscSkeleton2.dispose();
        miscSkeleton2 = null;
        if (tutorialHandSkeleton != null)
            tutorialHandSkeleton.dispose();
        tutorialHandSkeleton = null;
        if (fireVfxSkeleton != null)
            fireVfxSkeleton.dispose();
        fireVfxSkeleton = null;
        if (vfxSkeleton != null)
            vfxSkeleton.dispose();
        vfxSkeleton = null;
        if (powerUpSkeleton != null)
            powerUpSkeleton.dispose();
        powerUpSkeleton = null;
        if (miscSkeleton3 != null)
            miscSkeleton3.dispose();
        miscSkeleton3 = null;
        if (miscSkeleton4 != null)
            miscSkeleton4.dispose();
        miscSkeleton4 = null;
        if (miscSkeleton5 != null)
            miscSkeleton5.dispose();
        miscSkeleton5 = null;
        // From here until loadScaleConfig or resetCache runs, scaleConfig is null. Any loader that
        // calls getOrDefault on it in that window throws NullPointerException.
        scaleConfig = null;
        if (tableSkeleton != null)
            tableSkeleton.dispose();
        tableSkeleton = null;
        if (bossTableSkeleton != null)
            bossTableSkeleton.dispose();
        bossTableSkeleton = null;
        if (containersSkeleton != null)
            containersSkeleton.dispose();
        containersSkeleton = null;
        if (chairSkeleton != null)
            chairSkeleton.dispose();
        chairSkeleton = null;
        if (tableFormationSkeleton != null)
            tableFormationSkeleton.dispose();
        tableFormationSkeleton = null;
        if (orderBubbleSkeleton != null)
            orderBubbleSkeleton.dispose();
        orderBubbleSkeleton = null;
        if (chefSkeleton != null)
            chefSkeleton.dispose();
        chefSkeleton = null;
        if (directionSkeleton != null)
            directionSkeleton.dispose();
        directionSkeleton = null;
        if (miscBitmap1 != null)
            miscBitmap1.dispose();
        miscBitmap1 = null;
        if (miscBitmap2 != null)
            miscBitmap2.dispose();
        miscBitmap2 = null;
        if (miscBitmap3 != null)
            miscBitmap3.dispose();
        miscBitmap3 = null;
        if (miscBitmap4 != null)
            miscBitmap4.dispose();
        miscBitmap4 = null;
        if (miscBitmap5 != null)
            miscBitmap5.dispose();
        miscBitmap5 = null;
        if (miscBitmap6 != null)
            miscBitmap6.dispose();
        miscBitmap6 = null;
        if (bubblesBitmap != null)
            bubblesBitmap.dispose();
        bubblesBitmap = null;
        if (miscBitmap7 != null)
            miscBitmap7.dispose();
        miscBitmap7 = null;
        if (miscBitmap8 != null)
            miscBitmap8.dispose();
        miscBitmap8 = null;
        if (miscBitmap9 != null)
            miscBitmap9.dispose();
        miscBitmap9 = null;
        if (miscSkeleton6 != null)
            miscSkeleton6.dispose();
        miscSkeleton6 = null;
        if (miscBitmap10 != null)
            miscBitmap10.dispose();
        miscBitmap10 = null;
        // After this, loadWhiteFont rebuilds the font on its next call because whiteFont is null.
        if (whiteFont != null)
            whiteFont.dispose();
        whiteFont = null;
        if (shakeSkeleton != null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (miscBitmap11 != null)
            miscBitmap11.dispose();
        miscBitmap11 = null;
        if (miscBitmap12 != null)
            miscBitmap12.dispose();
        miscBitmap12 = null;
        if (miscBitmap13 != null)
            miscBitmap13.dispose();
        miscBitmap13 = null;
        if (miscBitmap14 != null)
            miscBitmap14.dispose();
        miscBitmap14 = null;
        if (miscBitmap15 != null)
            miscBitmap15.dispose();
        miscBitmap15 = null;
        if (miscBitmap16 != null)
            miscBitmap16.dispose();
        miscBitmap16 = null;
        if (miscBitmap17 != null)
            miscBitmap17.dispose();
        miscBitmap17 = null;
        if (miscBitmap18 != null)
            miscBitmap18.dispose();
        miscBitmap18 = null;
        if (miscBitmap19 != null)
            miscBitmap19.dispose();
        miscBitmap19 = null;
        if (pauseSkeleton != null)
            pauseSkeleton.dispose();
        pauseSkeleton = null;
        if (pauseLiveEventSkeleton != null)
            pauseLiveEventSkeleton.dispose();
        pauseLiveEventSkeleton = null;
        if (submitBitmap != null)
            submitBitmap.dispose();
        submitBitmap = null;
        if (submitPressedBitmap != null)
            submitPressedBitmap.dispose();
        submitPressedBitmap = null;
        if (rateUsBaseBitmap != null)
            rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;
        if (reviewFullBitmap != null)
            reviewFullBitmap.dispose();
        reviewFullBitmap = null;
        if (reviewEmptyBitmap != null)
            reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;
        if (miscBitmap20 != null)
            miscBitmap20.dispose();
        miscBitmap20 = null;
        if (miscBitmap21 != null)
            miscBitmap21.dispose();
        miscBitmap21 = null;
        if (miscBitmap22 != null)
            miscBitmap22.dispose();
        miscBitmap22 = null;
        if (miscBitmap23 != null)
            miscBitmap23.dispose();
        miscBitmap23 = null;
        if (miscBitmap24 != null)
            miscBitmap24.dispose();
        miscBitmap24 = null;
        if (miscBitmap25 != null)
            miscBitmap25.dispose();
        miscBitmap25 = null;
        if (miscBitmap26 != null)
            miscBitmap26.dispose();
        miscBitmap26 = null;
        if (miscBitmap27 != null)
            miscBitmap27.dispose();
        miscBitmap27 = null;
        if (miscBitmap28 != null)
            miscBitmap28.dispose();
        miscBitmap28 = null;
        if (miscBitmap29 != null)
            miscBitmap29.dispose();
        miscBitmap29 = null;
        if (miscBitmap30 != null)
            miscBitmap30.dispose();
        miscBitmap30 = null;
        if (miscBitmap31 != null)
            miscBitmap31.dispose();
        miscBitmap31 = null;
        if (miscBitmap32 != null)
            miscBitmap32.dispose();
        miscBitmap32 = null;
        if (miscBitmap33 != null)
            miscBitmap33.dispose();
        miscBitmap33 = null;
        if (miscBitmap34 != null)
            miscBitmap34.dispose();
        miscBitmap34 = null;
        if (miscBitmap35 != null)
            miscBitmap35.dispose();
        miscBitmap35 = null;
        if (miscBitmap36 != null)
            miscBitmap36.dispose();
        miscBitmap36 = null;
        if (miscBitmap37 != null)
            miscBitmap37.dispose();
        miscBitmap37 = null;
        if (miscBitmap38 != null)
            miscBitmap38.dispose();
        miscBitmap38 = null;
        if (miscBitmap39 != null)
            miscBitmap39.dispose();
        miscBitmap39 = null;
        if (healthBarBitmap != null)
            healthBarBitmap.dispose();
        healthBarBitmap = null;
        if (miscBitmap40 != null)
            miscBitmap40.dispose();
        miscBitmap40 = null;
        if (miscBitmap41 != null)
            miscBitmap41.dispose();
        miscBitmap41 = null;
        if (miscBitmap42 != null)
            miscBitmap42.dispose();
        miscBitmap42 = null;
        if (miscBitmap45 != null)
            miscBitmap45.dispose();
        miscBitmap45 = null;
        if (miscBitmap43 != null)
            miscBitmap43.dispose();
        miscBitmap43 = null;
        if (miscBitmap44 != null)
            miscBitmap44.dispose();
        miscBitmap44 = null;
        if (levelClearSkeleton != null)
            levelClearSkeleton.dispose();
        levelClearSkeleton = null;
        if (buttonsSkeleton != null)
            buttonsSkeleton.dispose();
        buttonsSkeleton = null;
        if (levelClearButtonsSkeleton != null)
            levelClearButtonsSkeleton.dispose();
        levelClearButtonsSkeleton = null;
        if (levelClearLiveEventSkeleton != null)
            levelClearLiveEventSkeleton.dispose();
        levelClearLiveEventSkeleton = null;
        if (victoryStarSkeleton != null)
            victoryStarSkeleton.dispose();
        victoryStarSkeleton = null;
        if (miscFrames4 != null)
            SpriteFrame.disposeFrames(miscFrames4);
        miscFrames4 = null;
        if (miscFrames5 != null)
            SpriteFrame.disposeFrames(miscFrames5);
        miscFrames5 = null;
        if (miscFrames6 != null)
            SpriteFrame.disposeFrames(miscFrames6);
        miscFrames6 = null;
        if (miscFrames7 != null)
            SpriteFrame.disposeFrames(miscFrames7);
        miscFrames7 = null;
        if (miscFrames8 != null)
            SpriteFrame.disposeFrames(miscFrames8);
        miscFrames8 = null;
        if (miscFrames9 != null)
            SpriteFrame.disposeFrames(miscFrames9);
        miscFrames9 = null;
        if (miscFrames10 != null)
            SpriteFrame.disposeFrames(miscFrames10);
        miscFrames10 = null;
        if (miscFrames11 != null)
            SpriteFrame.disposeFrames(miscFrames11);
        miscFrames11 = null;
        if (miscFrames12 != null)
            SpriteFrame.disposeFrames(miscFrames12);
        miscFrames12 = null;
        if (miscFrames13 != null)
            SpriteFrame.disposeFrames(miscFrames13);
        miscFrames13 = null;
        if (miscFrames14 != null)
            SpriteFrame.disposeFrames(miscFrames14);
        miscFrames14 = null;
        if (miscFrames15 != null)
            SpriteFrame.disposeFrames(miscFrames15);
        miscFrames15 = null;
        if (miscFrames16 != null)
            SpriteFrame.disposeFrames(miscFrames16);
        miscFrames16 = null;
        if (miscFrames17 != null)
            SpriteFrame.disposeFrames(miscFrames17);
        miscFrames17 = null;
        if (miscFrames18 != null)
            SpriteFrame.disposeFrames(miscFrames18);
        miscFrames18 = null;
        if (miscFrames19 != null)
            SpriteFrame.disposeFrames(miscFrames19);
        miscFrames19 = null;

        // Every key is assumed to map to a non-null FrameAnimation, since deallocate is called on
        // the cast value directly. That holds for entries added by loadLaserAnimations.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keyArray();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) laserAnimations.get((String) keys[i])).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }

        // As with the animations, every stored bitmap is disposed unchecked before the map is
        // cleared and nulled.
        if (laserAnticipationBitmaps != null) {
            Object[] keys = laserAnticipationBitmaps.keyArray();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) laserAnticipationBitmaps.get((String) keys[i])).dispose();
            }
            laserAnticipationBitmaps.clear();
            laserAnticipationBitmaps = null;
        }
    }

    /**
     * Built once at a fixed scale of 0.5; disposeAssets releases it.
     */
    public static void loadCloudSyncSkeleton() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SkeletonResources("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.5f);
        }
    }

    /**
     * Same effect as resetCache.
     */
    public static void resetAll() { resetCache(); }

    /**
     * Full reset: disposeAssets first, then field clearing repeated in three passes, with scales
     * zeroed and scaleConfig replaced by an empty dictionary. Scale fields that are not assigned
     * here keep their last loaded values: watchScale, bombSiteScale, powerUpGUIScale, vfxScaleGUI,
     * shotGunBulletScale, bulletsGUIScale and formationBlastScale.
     */
    public static void resetCache() {
        disposeAssets();
        // Most of these references were already nulled by disposeAssets. Assigning null again here
        // disposes nothing more.
        creditsBitmap = null;
        miscFrames2 = null;
        miscFrames3 = null;
        skeletonsByPath = null;
        bitmapsByPath = null;
        laserMagicianFrames = null;
        miscBitmap30 = null;
        customerPool = null;
        magicianSkeleton = null;
        customerFillBitmap = null;
        customerBgBitmap = null;
        timerBgRedBitmap = null;
        timerRingRedBitmap = null;
        timerFgRedBitmap = null;
        timerBgGreenBitmap = null;
        timerRingGreenBitmap = null;
        timerFgGreenBitmap = null;
        miscFrames1 = null;
        miscBitmap25 = null;
        specialFoodSkeleton = null;
        tutorialHandSkeleton = null;
        miscSkeleton2 = null;
        miscSkeleton1 = null;
        scaleConfig = null;
        // Zeroing means a loader that reads one of these before loadScaleConfig runs builds its
        // resource at scale 0.
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlaneScale = 0.0f;
        smasherPlaneScale = 0.0f;
        policeJeepScale = 0.0f;
        truckScale = 0.0f;
        bugBossScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        waveCompleteScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAIScale = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        containersSkeleton = null;
        tableSkeleton = null;
        chairSkeleton = null;
        tableFormationSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        miscBitmap1 = null;
        miscBitmap2 = null;
        miscBitmap3 = null;
        miscBitmap4 = null;
        miscBitmap5 = null;
        miscBitmap6 = null;
        playerSkinSkeleton = null;
        bubblesBitmap = null;
        miscBitmap7 = null;
        miscBitmap8 = null;
        miscBitmap9 = null;
        miscSkeleton6 = null;
        miscBitmap10 = null;
        whiteFont = null;
        miscBitmap11 = null;
        miscBitmap12 = null;
        miscBitmap13 = null;
        miscBitmap14 = null;
        miscBitmap15 = null;
        miscBitmap16 = null;
        miscBitmap17 = null;
        miscBitmap18 = null;
        miscBitmap19 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        defaultScaleFactor = 1.0f;
        foodOrderSkeleton = null;
        fireVfxSkeleton = null;
        vfxSkeleton = null;
        miscSkeleton3 = null;
        powerUpSkeleton = null;
        assistantSkeleton = null;
        miscSkeleton5 = null;
        shopButtonSkeleton = null;
        objectivePanelSkeleton = null;
        shopItemsSkeleton = null;
        // Unlike disposeAssets, which leaves scaleConfig null, this installs an empty dictionary.
        // Loaders can run right after resetCache and simply get their default scale strings.
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlaneScale = 0.0f;
        smasherPlaneScale = 0.0f;
        policeJeepScale = 0.0f;
        bugBossScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAIScale = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        tableSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        miscBitmap1 = null;
        miscBitmap2 = null;
        miscBitmap3 = null;
        miscBitmap4 = null;
        miscBitmap5 = null;
        miscBitmap6 = null;
        bubblesBitmap = null;
        miscBitmap7 = null;
        miscBitmap8 = null;
        miscBitmap9 = null;
        miscSkeleton6 = null;
        miscBitmap10 = null;
        whiteFont = null;
        miscBitmap11 = null;
        miscBitmap12 = null;
        miscBitmap13 = null;
        miscBitmap14 = null;
        miscBitmap15 = null;
        miscBitmap16 = null;
        miscBitmap17 = null;
        miscBitmap18 = null;
        miscBitmap19 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        defaultScaleFactor = 1.0f;
        foodOrderSkeleton = null;
        fireVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        miscSkeleton5 = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlaneScale = 0.0f;
        smasherPlaneScale = 0.0f;
        policeJeepScale = 0.0f;
        bugBossScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAIScale = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        tableSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        miscBitmap1 = null;
        miscBitmap2 = null;
        miscBitmap3 = null;
        miscBitmap4 = null;
        miscBitmap5 = null;
        miscBitmap6 = null;
        bubblesBitmap = null;
        miscBitmap7 = null;
        miscBitmap8 = null;
        miscBitmap9 = null;
        miscSkeleton6 = null;
        miscBitmap10 = null;
        whiteFont = null;
        miscBitmap11 = null;
        miscBitmap12 = null;
        miscBitmap13 = null;
        miscBitmap14 = null;
        miscBitmap15 = null;
        miscBitmap16 = null;
        miscBitmap17 = null;
        // Resets BloodSplatter's own state as part of the same cache reset. It sits among field
        // assignments, so its position changes nothing.
        BloodSplatter.reset();
        miscBitmap18 = null;
        miscBitmap19 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        defaultScaleFactor = 1.0f;
        foodOrderSkeleton = null;
        fireVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        miscSkeleton5 = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlaneScale = 0.0f;
        smasherPlaneScale = 0.0f;
        policeJeepScale = 0.0f;
        bugBossScale = 0.0f;
        waveCompleteScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAIScale = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        tableSkeleton = null;
        orderBubbleSkeleton = null;
        chefSkeleton = null;
        directionSkeleton = null;
        miscBitmap1 = null;
        miscBitmap2 = null;
        miscBitmap3 = null;
        miscBitmap4 = null;
        miscBitmap5 = null;
        miscBitmap6 = null;
        bubblesBitmap = null;
        miscBitmap7 = null;
        miscBitmap8 = null;
        miscBitmap9 = null;
        miscSkeleton6 = null;
        miscBitmap10 = null;
        whiteFont = null;
        miscBitmap11 = null;
        miscBitmap12 = null;
        miscBitmap13 = null;
        miscBitmap14 = null;
        miscBitmap15 = null;
        miscBitmap16 = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        miscBitmap17 = null;
        miscBitmap18 = null;
        miscBitmap19 = null;
        pauseSkeleton = null;
    }

    /**
     * Replaces scaleConfig wholesale with the file's key/value pairs, then copies known keys into
     * the scale fields. Every field whose key is absent keeps its previous value. A value that
     * Float.parseFloat rejects throws NumberFormatException and stops the method, so the keys
     * after it are not applied.
     */
    public static void loadScaleConfig(String path) {
        scaleConfig = LoadResources.loadKeyValueFile(path);
        if (scaleConfig.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat((String) scaleConfig.get("tutorialSceneScale"));
        }
        if (scaleConfig.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) scaleConfig.get("tutorialPanelScale"));
        }
        if (scaleConfig.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) scaleConfig.get("watchScale"));
        }
        if (scaleConfig.containsKey("bigGuyScale")) {
            bigGuyScale = Float.parseFloat((String) scaleConfig.get("bigGuyScale"));
        }
        if (scaleConfig.containsKey("fatGuyScale")) {
            fatGuyScale = Float.parseFloat((String) scaleConfig.get("fatGuyScale"));
        }
        if (scaleConfig.containsKey("smallGuyScale")) {
            smallGuyScale = Float.parseFloat((String) scaleConfig.get("smallGuyScale"));
        }
        if (scaleConfig.containsKey("humanTurretScale")) {
            humanTurretScale = Float.parseFloat((String) scaleConfig.get("humanTurretScale"));
        }
        // Some keys differ from their field names: bombThrowerPlane, smasherPlane, aerialAI and
        // playerDrone drop the Scale suffix. Config files must use these exact spellings.
        if (scaleConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlaneScale = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        }
        if (scaleConfig.containsKey("smasherPlane")) {
            smasherPlaneScale = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
        }
        if (scaleConfig.containsKey("flyingBot1Scale")) {
            flyingBot1Scale = Float.parseFloat((String) scaleConfig.get("flyingBot1Scale"));
        }
        if (scaleConfig.containsKey("flyingBot2Scale")) {
            flyingBot2Scale = Float.parseFloat((String) scaleConfig.get("flyingBot2Scale"));
        }
        if (scaleConfig.containsKey("wallTurretScale")) {
            wallTurretScale = Float.parseFloat((String) scaleConfig.get("wallTurretScale"));
        }
        if (scaleConfig.containsKey("tank1Scale")) {
            tank1Scale = Float.parseFloat((String) scaleConfig.get("tank1Scale"));
        }
        if (scaleConfig.containsKey("tank2Scale")) {
            tank2Scale = Float.parseFloat((String) scaleConfig.get("tank2Scale"));
        }
        if (scaleConfig.containsKey("tank3Scale")) {
            tank3Scale = Float.parseFloat((String) scaleConfig.get("tank3Scale"));
        }
        if (scaleConfig.containsKey("tank4Scale")) {
            tank4Scale = Float.parseFloat((String) scaleConfig.get("tank4Scale"));
        }
        if (scaleConfig.containsKey("tank5Scale")) {
            tank5Scale = Float.parseFloat((String) scaleConfig.get("tank5Scale"));
        }
        if (scaleConfig.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat((String) scaleConfig.get("bulletsScale"));
        }
        if (scaleConfig.containsKey("powerUpGUIScale")) {
            powerUpGUIScale = Float.parseFloat((String) scaleConfig.get("powerUpGUIScale"));
        }
        if (scaleConfig.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat((String) scaleConfig.get("shotGunBulletScale"));
        }
        if (scaleConfig.containsKey("bulletsGUIScale")) {
            bulletsGUIScale = Float.parseFloat((String) scaleConfig.get("bulletsGUIScale"));
        }
        if (scaleConfig.containsKey("vfxScaleGUI")) {
            vfxScaleGUI = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
        }
        if (scaleConfig.containsKey("formationBlastScale")) {
            formationBlastScale = Float.parseFloat((String) scaleConfig.get("formationBlastScale"));
        }
        if (scaleConfig.containsKey("policeJeepScale")) {
            policeJeepScale = Float.parseFloat((String) scaleConfig.get("policeJeepScale"));
        }
        if (scaleConfig.containsKey("truckScale")) {
            truckScale = Float.parseFloat((String) scaleConfig.get("truckScale"));
        }
        if (scaleConfig.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat((String) scaleConfig.get("waveCompleteScale"));
        }
        if (scaleConfig.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat((String) scaleConfig.get("armyTruckScale"));
        }
        if (scaleConfig.containsKey("helicopterScale")) {
            helicopterScale = Float.parseFloat((String) scaleConfig.get("helicopterScale"));
        }
        if (scaleConfig.containsKey("smallBugBotScale")) {
            smallBugBotScale = Float.parseFloat((String) scaleConfig.get("smallBugBotScale"));
        }
        if (scaleConfig.containsKey("robotWithShieldScale")) {
            robotWithShieldScale = Float.parseFloat((String) scaleConfig.get("robotWithShieldScale"));
        }
        if (scaleConfig.containsKey("jellyFishScale")) {
            jellyFishScale = Float.parseFloat((String) scaleConfig.get("jellyFishScale"));
        }
        if (scaleConfig.containsKey("submarine1Scale")) {
            submarine1Scale = Float.parseFloat((String) scaleConfig.get("submarine1Scale"));
        }
        if (scaleConfig.containsKey("submarine2Scale")) {
            submarine2Scale = Float.parseFloat((String) scaleConfig.get("submarine2Scale"));
        }
        if (scaleConfig.containsKey("submarine3Scale")) {
            submarine3Scale = Float.parseFloat((String) scaleConfig.get("submarine3Scale"));
        }
        if (scaleConfig.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat((String) scaleConfig.get("vfxScale"));
        }
        if (scaleConfig.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat((String) scaleConfig.get("waterMineScale"));
        }
        if (scaleConfig.containsKey("sensorBombScale")) {
            sensorBombScale = Float.parseFloat((String) scaleConfig.get("sensorBombScale"));
        }
        if (scaleConfig.containsKey("bugBossScale")) {
            bugBossScale = Float.parseFloat((String) scaleConfig.get("bugBossScale"));
        }
        if (scaleConfig.containsKey("jumBossScale")) {
            jumBossScale = Float.parseFloat((String) scaleConfig.get("jumBossScale"));
        }
        if (scaleConfig.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat((String) scaleConfig.get("jumBossWaveScale"));
        }
        if (scaleConfig.containsKey("ninjaRoboScale")) {
            ninjaRoboScale = Float.parseFloat((String) scaleConfig.get("ninjaRoboScale"));
        }
        if (scaleConfig.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale = Float.parseFloat((String) scaleConfig.get("motherSpawnerBossScale"));
        }
        if (scaleConfig.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat((String) scaleConfig.get("parachuteScale"));
        }
        if (scaleConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) scaleConfig.get("playerScale"));
            // On initial new-art levels the configured value is overridden by
            // NewLevelsArtConfig.waitressScale. The override applies only when the playerScale key
            // exists at all.
            if (Game.isNewArtForInitialLevels()) {
                playerScale = NewLevelsArtConfig.waitressScale;
            }
        }
        if (scaleConfig.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        }
        if (scaleConfig.containsKey("mothertankBossScale")) {
            mothertankBossScale = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        }
        if (scaleConfig.containsKey("aerialAI")) {
            aerialAIScale = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        }
        if (scaleConfig.containsKey("motherbotScale")) {
            motherbotScale = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("antBossScale")) {
            antBossScale = Float.parseFloat((String) scaleConfig.get("antBossScale"));
        }
        if (scaleConfig.containsKey("smasherScale")) {
            smasherScale = Float.parseFloat((String) scaleConfig.get("smasherScale"));
        }
        if (scaleConfig.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat((String) scaleConfig.get("airStrikePlaneScale"));
        }
        if (scaleConfig.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat((String) scaleConfig.get("explosiveObjectScale"));
        }
        if (scaleConfig.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat((String) scaleConfig.get("formationAttackScale"));
        }
        if (scaleConfig.containsKey("playerDrone")) {
            playerDroneScale = Float.parseFloat((String) scaleConfig.get("playerDrone"));
        }
        if (scaleConfig.containsKey("dancingBotScale")) {
            dancingBotScale = Float.parseFloat((String) scaleConfig.get("dancingBotScale"));
        }
        if (scaleConfig.containsKey("switchScale")) {
            switchScale = Float.parseFloat((String) scaleConfig.get("switchScale"));
        }
        if (scaleConfig.containsKey("crawlerScale")) {
            crawlerScale = Float.parseFloat((String) scaleConfig.get("crawlerScale"));
        }
        if (scaleConfig.containsKey("directionScale")) {
            directionScale = Float.parseFloat((String) scaleConfig.get("directionScale"));
        }
        if (scaleConfig.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale = Float.parseFloat((String) scaleConfig.get("wallCrawlerBossScale"));
        }
        if (scaleConfig.containsKey("ariesBossScale")) {
            ariesBossScale = Float.parseFloat((String) scaleConfig.get("ariesBossScale"));
        }
        if (scaleConfig.containsKey("scorpioBossScale")) {
            scorpioBossScale = Float.parseFloat((String) scaleConfig.get("scorpioBossScale"));
        }
        if (scaleConfig.containsKey("sagittariusBossScale")) {
            sagittariusBossScale = Float.parseFloat((String) scaleConfig.get("sagittariusBossScale"));
        }
        if (scaleConfig.containsKey("geminiBossScale")) {
            geminiBossScale = Float.parseFloat((String) scaleConfig.get("geminiBossScale"));
        }
        if (scaleConfig.containsKey("zodiacBossScale")) {
            zodiacBossScale = Float.parseFloat((String) scaleConfig.get("zodiacBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossScale")) {
            wallMachineBossScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossSpawnerScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossWeakSpotScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("giantRoboBossScale")) {
            giantRoboBossScale = Float.parseFloat((String) scaleConfig.get("giantRoboBossScale"));
        }
        if (scaleConfig.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat((String) scaleConfig.get("laserNodeScale"));
        }
        if (scaleConfig.containsKey("platformScale")) {
            platformScale = Float.parseFloat((String) scaleConfig.get("platformScale"));
        }
        if (scaleConfig.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale = Float.parseFloat((String) scaleConfig.get("collapsingPlatformScale"));
        }
        if (scaleConfig.containsKey("raftPlatformScale")) {
            raftPlatformScale = Float.parseFloat((String) scaleConfig.get("raftPlatformScale"));
        }
        if (scaleConfig.containsKey("machineGunScale")) {
            machineGunScale = Float.parseFloat((String) scaleConfig.get("machineGunScale"));
        }
        if (scaleConfig.containsKey("crawlerBotScale")) {
            crawlerBotScale = Float.parseFloat((String) scaleConfig.get("crawlerBotScale"));
        }
        if (scaleConfig.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat((String) scaleConfig.get("directionPointerScale"));
        }
        if (scaleConfig.containsKey("dropPodScale")) {
            dropPodScale = Float.parseFloat((String) scaleConfig.get("dropPodScale"));
        }
        if (scaleConfig.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat((String) scaleConfig.get("bombSiteScale"));
        }
    }

    /**
     * Releases the boss customer skeletons together with the boss light and VFX text skeletons.
     * Each field ends up null, so loadBossCustomers rebuilds all of them on its next call when a
     * formation is active.
     */
    public static void disposeBossCustomers() {
        SkeletonResources skeletonResource;
        for (int i = 0; bossCustomerSkeletons != null && i < bossCustomerSkeletons.length; i++) {
            skeletonResource = bossCustomerSkeletons[i];
            if (skeletonResource != null) {
                skeletonResource.dispose();
            }
            bossCustomerSkeletons[i] = null;
        }
        bossCustomerSkeletons = null;

        if (bossLightSkeleton != null) {
            bossLightSkeleton.dispose();
        }
        bossLightSkeleton = null;

        if (vfxTextSkeleton != null) {
            vfxTextSkeleton.dispose();
        }
        vfxTextSkeleton = null;
    }

    /**
     * Built once at scale 1 from the enemies folder.
     */
    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonResources("Images/GameObjects/enemies/shakeSkeleton", 1f);
        }
    }

    /**
     * Releases the wave event skeleton along with the flag and frame images stored in
     * WaveEventPanel. Each is nulled after disposal, so calling this twice does no harm.
     */
    public static void disposeWaveEventPanel() {
        if (waveEventSkeleton != null) {
            waveEventSkeleton.dispose();
            waveEventSkeleton = null;
        }

        if (WaveEventPanel.playerFlag != null) {
            WaveEventPanel.playerFlag.dispose();
            WaveEventPanel.playerFlag = null;
        }

        if (WaveEventPanel.playerFrame != null) {
            WaveEventPanel.playerFrame.dispose();
            WaveEventPanel.playerFrame = null;
        }

        if (WaveEventPanel.opponentFlag != null) {
            WaveEventPanel.opponentFlag.dispose();
            WaveEventPanel.opponentFlag = null;
        }

        if (WaveEventPanel.opponentFrame != null) {
            WaveEventPanel.opponentFrame.dispose();
            WaveEventPanel.opponentFrame = null;
        }
    }

    /**
     * Builds customerPool from the named normal customers, reusing cached skeletons and creating
     * missing ones. It then recycles the boss entries into the pool, disposes cached skeletons
     * that neither list used, and finally loads the magician and boss skeletons. Each name must be
     * customer followed by digits; anything else makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static void loadCustomerSkeletonsFromLists(ArrayList normalCustomersList, ArrayList bossCustomersList, DictionaryKeyValue specialScaleMap) {
        SkeletonResources[] skeletonResources = new SkeletonResources[normalCustomersList.size()];
        String skeletonPath, customerName;
        SkeletonResources temp;
        if (customerSkeletonCache == null) {
            customerSkeletonCache = new DictionaryKeyValue<>();
        }

        // Cached skeletons still left in this copy after the loop are not needed any more.
        DictionaryKeyValue resourcesCache = new DictionaryKeyValue<>();
        // The copy starts with every cached path. Each reused path is removed from it below, so
        // whatever remains afterwards is disposed at the end.
        resourcesCache.map.putAll(customerSkeletonCache.map);

        for (int i = 0; i < normalCustomersList.size(); i++) {
            customerName = (String) normalCustomersList.get(i);
            // The digits after "customer" choose the folder. If defaultCustomerCount were 30,
            // customer12 would resolve to levelRangeAssets/customers/customer12 and customer45 to
            // levelRangeServerAssets/customers/customer45.
            if (Integer.parseInt(customerName.replace("customer", "")) <= LevelRangeAssets.defaultCustomerCount) {
                skeletonPath = "levelRangeAssets/customers/" + customerName;
            } else {
                skeletonPath = "levelRangeServerAssets/customers/" + customerName;
            }

            temp = (SkeletonResources) customerSkeletonCache.get(skeletonPath);
            if (temp == null) {
                // The scale comes from specialScaleMap when it has an entry for the name,
                // otherwise from the config key name_skeleton, and otherwise defaults to 1.0. A
                // cached skeleton keeps the scale it was first built with, even if the map now
                // says otherwise.
                String scale = (String) scaleConfig.getOrDefault(customerName + "_skeleton", "1.0f");
                if (specialScaleMap.get(customerName) != null) {
                    scale = (String) specialScaleMap.get(customerName);
                }
                temp = new SkeletonResources(skeletonPath, Float.parseFloat(scale));
                customerSkeletonCache.put(skeletonPath, temp);
            } else {
                resourcesCache.remove(skeletonPath);
            }

            skeletonResources[i] = temp;
        }

        customerPool = new NumberPool<>(skeletonResources);
        SkeletonResources[] bossCustomerSkeletonResources = new SkeletonResources[bossCustomersList.size()];

        for (int i = 0; i < bossCustomersList.size(); i++) {
            customerName = (String) bossCustomersList.get(i);
            if (Integer.parseInt(customerName.replace("customer", "")) <= LevelRangeAssets.defaultCustomerCount) {
                skeletonPath = "levelRangeAssets/customers/" + customerName;
            } else {
                skeletonPath = "levelRangeServerAssets/customers/" + customerName;
            }
            // Boss skeletons are only looked up in the cache, never created here. A boss name
            // absent from the normal list and not cached from an earlier call gives a null slot.
            bossCustomerSkeletonResources[i] = (SkeletonResources) customerSkeletonCache.get(skeletonPath);
        }

        customerPool.recycle(bossCustomerSkeletonResources);

        Object[] keys = resourcesCache.keyArray();

        // Remove unused resource paths from the cache and dispose them.
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            SkeletonResources skeletonResource = (SkeletonResources) customerSkeletonCache.get(key);
            customerSkeletonCache.remove(key);
            skeletonResource.dispose();
        }

        // Boss skeletons are sized for the number of boss waves. That count is used only when a
        // gameplay view exists and the current level number has a special wave; otherwise one
        // skeleton is built.
        loadMagicianCustomer();
        int count = 1;
        if (ViewGameplay2.getInstance() != null && LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrent().getLevelNumber())) {
            count = LevelObjectivesInfo.getSpecialWaveCustomer(LevelInfo.getCurrent().getLevelNumber()).countBossWaves();
        }
        loadBossCustomers(count);
    }

    public static void deallocate() {
        Deallocator.deallocateClass(BitmapCacher.class, null, true);
    }

    /**
     * Returns the customer folder names, each written as set/folder. Explicit customerFolders on
     * the level are returned as they are. Otherwise the set range comes from the level's
     * customerSet string and is expanded through listCustomerFiles, and the result is cut short
     * when a dish-names mode limits the customer count.
     */
    public static String[] getCustomerSetNames() {
        String levelCustomerSet = LevelInfo.getCurrent().customerSet;
        String[] customerSets = LevelInfo.getCurrent().customerFolders;
        if (customerSets == null) {
            // Adding 11, the length of "customerSet", skips the prefix. For customerSet16 this
            // parses 16; for customerSet7 it parses 7, and the list becomes customerSet1 through
            // customerSet7.
            int customerSetNumber = Integer.parseInt(levelCustomerSet.substring(levelCustomerSet.indexOf("customerSet") + 11));
            Integer lastCustomerSet = customerSetNumber;
            String[] setNames;
            if (customerSetNumber <= 13) {
                setNames = new String[customerSetNumber];
                for (int i = 0; i < customerSetNumber; i++) {
                    setNames[i] = "customerSet" + (i + 1);
                }
            } else {
                // Later levels load the first 13 sets plus one level specific set.
                ArrayList availableCustomers = GameObjectInfo.getCustomerSet(LevelInfo.getCurrent().getLevelId());
                if (availableCustomers == null) {
                    lastCustomerSet = 13;
                } else if (!availableCustomers.contains("customerSet" + lastCustomerSet)) {
                    lastCustomerSet = Utility.extractDigits((String) availableCustomers.get(0));
                }
                setNames = new String[14];
                for (int i = 0; i < 13; i++) {
                    setNames[i] = "customerSet" + (i + 1);
                }
                setNames[13] = "customerSet" + lastCustomerSet;
            }
            customerSets = listCustomerFiles(setNames);
            // For example, with 20 folder names and GamePlayInfo.getCustomersServed() returning 5,
            // only the first five names are returned. A count equal to or above the length returns
            // the full array.
            if (GamePlayInfo.hasDishNames()) {
                int customerCount = GamePlayInfo.getCustomersServed();
                if (customerCount < customerSets.length) {
                    String[] limitedSets = new String[customerCount];
                    for (int i = 0; i < customerCount; i++) {
                        limitedSets[i] = customerSets[i];
                    }
                    return limitedSets;
                }
            }
        }
        return customerSets;
    }

    public static void stubSetup() {
    }

    /**
     * Lists the subdirectories of each named set and returns them as set/folder strings, such as
     * customerSet3/customer12. The folder comes from a per-level override resolved through
     * AssetsBundleManager, or else from the internal Customers tree. Plain files in a set folder
     * are ignored.
     */
    public static String[] listCustomerFiles(String[] numbers) {

        FileHandle levelHandler;
        ArrayList<String> filesList = new ArrayList<>();

        boolean isNewArtLevel = Game.isNewArtForLevel();
        for (int i = 0; i < numbers.length; i++) {
            String customerFolder = GameObjectInfo.getFolderForCustomer(LevelInfo.getCurrent().getLevelId(), numbers[i]);
            if (customerFolder != null) {
                levelHandler = AssetsBundleManager.resolveFile(customerFolder + "/" + numbers[i]);
            } else {
                String basePath = "Images/GameObjects/Customers/" + numbers[i];
                // Only customerSet1 switches to the newArt tree on new-art levels. loadCustomers
                // applies the same rule when it builds skeleton paths, and the two must stay in
                // step.
                if (isNewArtLevel && numbers[i].equals("customerSet1")) {
                    basePath = basePath.replace("GameObjects/Customers", "GameObjects/Customers/newArt");
                }
                levelHandler = Gdx.files.internal(basePath);
            }
            FileHandle[] handles = levelHandler.list();
            for (int j = 0; j < handles.length; j++) {
                FileHandle file = handles[j];
                // Only entries for which isDirectory() is true are kept. Each is prefixed with its set name
                // so the set can be recovered later.
                if (file.isDirectory()) {
                    filesList.add(numbers[i] + "/" + file.name());
                }
            }
        }
        return (String[]) filesList.toArray();
    }

    public static void loadTableSpawner() {
        if (tableSpawnerSkeleton == null) {
            tableSpawnerSkeleton = new SkeletonResources("Images/GameObjects/table_skeleton/" + "tableSpawner_skeleton", 1f);
        }
    }

    /**
     * Returns the one shared bitmap for a path and loads it on first request. Because one leading
     * and one trailing slash are stripped first, /Images/a.png/ and Images/a.png share a cache
     * entry, while //Images/a.png keeps one slash and gets its own entry.
     */
    public static Bitmap getCachedBitmap(String path) {
        if (path.startsWith("/")) {
            // remove the first slash
            path = path.substring(1);
        }

        if (path.endsWith("/")) {
            // remove the last slash
            path = path.substring(0, path.length() - 1);
        }

        if (bitmapsByPath == null)
            bitmapsByPath = new DictionaryKeyValue<>();

        // Callers do not own the returned bitmap. disposeAssets disposes everything in this cache,
        // so a caller disposing one itself would leave a disposed bitmap in the map.
        Bitmap bitmap = (Bitmap) bitmapsByPath.get(path);
        if (bitmap == null) {
            bitmap = new Bitmap(path);
            bitmapsByPath.put(path, bitmap);
        }

        return bitmap;
    }

    /**
     * Built once at a fixed scale of 0.7.
     */
    public static void loadTransitionSkeleton() {

        if (transitionSkeleton == null) {
            transitionSkeleton = new SkeletonResources("Images/GUI/transition_skeleton", 0.7f);
        }
    }

    /**
     * The skeleton version of getCachedBitmap, with the same slash normalisation and shared
     * ownership. The scale is fixed at 0.5 for every path, so a skeleton that needs another scale
     * cannot come from this cache.
     */
    public static SkeletonResources getCachedSkeleton(String path) {
        if (path.startsWith("/")) {
            // remove the first slash
            path = path.substring(1);
        }

        if (path.endsWith("/")) {
            // remove the last slash
            path = path.substring(0, path.length() - 1);
        }

        if (skeletonsByPath == null)
            skeletonsByPath = new DictionaryKeyValue<>();

        SkeletonResources skeleton = (SkeletonResources) skeletonsByPath.get(path);
        if (skeleton == null) {
            skeleton = new SkeletonResources(path, 0.5f);
            skeletonsByPath.put(path, skeleton);
        }

        return skeleton;
    }

    /**
     * Chooses vfxScaleGUI when isInGameScreen is true and vfxScale otherwise, but only the first
     * call that finds vfxSkeleton null decides. A later call with the other flag reuses the
     * skeleton at the first scale until disposeAssets nulls it.
     */
    public static void loadVfxSkeleton(boolean isInGameScreen) {
        float scale = vfxScale;
        if (isInGameScreen) {
            scale = vfxScaleGUI;
        }
        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }
    }

    /**
     * Walks parentFile recursively. Entries for which isDirectory() is true are descended into;
     * the others are added only when extension() contains "png" anywhere. Both branches on
     * fileName add path().
     */
    public static void collectFiles(FileHandle parentFile, ArrayList filesArray, boolean fileName) {
        for (FileHandle f : parentFile.list()) {
            if (f.isDirectory()) {
                collectFiles(f, filesArray, fileName);
            } else if (f.extension().contains("png")) {
                if (fileName) {
                    filesArray.add(f.path());
                } else {
                    filesArray.add(f.path());
                }
            }
        }
    }

    /**
     * Built once at scale 1.
     */
    public static void loadLiveEventWarning() {
        if (liveEventWarningSkeleton == null)
            liveEventWarningSkeleton = new SkeletonResources("Images/GUI/liveEventWarningPopUp_skeleton", 1f);
    }

    public static void stubInit() {
    }

    /**
     * Replaces the wave event skeleton only when the requested path differs from the loaded one's
     * name, disposing the old one first. The waveEvent1 key supplies the scale and defaults to
     * 0.83.
     */
    public static void setWaveEventSkeleton(String skeletonPath) {
        if (waveEventSkeleton == null || !waveEventSkeleton.name.equals(skeletonPath)) {
            if (waveEventSkeleton != null)
                waveEventSkeleton.dispose();

            waveEventSkeleton = new SkeletonResources(skeletonPath, Float.parseFloat((String) scaleConfig.getOrDefault("waveEvent1", "0.83f")));
        }
    }

    public static void loadHudEffects(boolean isMenu) {
    }

    /**
     * The result is always false; the collected paths come back only through bitmapPaths.
     * showFileName is passed down to collectFiles, where both branches add the same path.
     */
    public static boolean collectAnimationPaths(String path, ArrayList bitmapPaths, boolean showFileName) {
        // Prefer assets extracted from downloaded bundles over the packaged ones.
        if (Gdx.files.local("assets_bundles_extracted" + "/" + path).exists()) {
            collectFiles(Gdx.files.local("assets_bundles_extracted" + "/" + path), bitmapPaths, showFileName);
        } else {
            collectFiles(Gdx.files.internal(path), bitmapPaths, showFileName);
        }
        return false;
    }

    /**
     * Built once, scaled by the packBoosters key with a default of 1.0.
     */
    public static void loadPackBoosters() {
        if (packBoostersSkeleton == null) {
            String scale = (String) scaleConfig.getOrDefault("packBoosters", "1.0f");
            packBoostersSkeleton = new SkeletonResources("Images/GUI/packBoosters_skeleton", Float.parseFloat(scale));
        }
    }

    /**
     * Nulls all fifteen fields even when the first is null. A partly filled set with
     * firstSetBitmap1 null therefore loses its references without being disposed.
     */
    public static void disposeFirstBitmapSet() {
        if (firstSetBitmap1 != null) {
            firstSetBitmap1.dispose();
            firstSetBitmap2.dispose();
            firstSetBitmap3.dispose();
            firstSetBitmap4.dispose();
            firstSetBitmap5.dispose();
            firstSetBitmap6.dispose();
            firstSetBitmap7.dispose();
            firstSetBitmap8.dispose();
            firstSetBitmap9.dispose();
            firstSetBitmap10.dispose();
            firstSetBitmap11.dispose();
            firstSetBitmap12.dispose();
            firstSetBitmap13.dispose();
            firstSetBitmap14.dispose();
            firstSetBitmap15.dispose();
        }

        firstSetBitmap1 = null;
        firstSetBitmap2 = null;
        firstSetBitmap3 = null;
        firstSetBitmap4 = null;
        firstSetBitmap5 = null;
        firstSetBitmap6 = null;
        firstSetBitmap7 = null;
        firstSetBitmap8 = null;
        firstSetBitmap9 = null;
        firstSetBitmap10 = null;
        firstSetBitmap11 = null;
        firstSetBitmap12 = null;
        firstSetBitmap13 = null;
        firstSetBitmap14 = null;
        firstSetBitmap15 = null;
    }

    /**
     * Builds the boss customer skeletons only during an active formation, and only while the array
     * is null; count is ignored once the array exists. Each slot takes the next path from a
     * rotating index stored through Storage, then the boss light and text skeletons are ensured.
     */
    public static void loadBossCustomers(int count) {
        if (!GamePlayInfo.isFormationActive()) {
            return;
        }
        if (bossCustomerSkeletons == null) {
            bossCustomerSkeletons = new SkeletonResources[count];
            ArrayList bossCustomersPath = LevelObjectivesInfo.getBossCustomerImagePaths();
            float scale;
            for (int i = 0; i < bossCustomerSkeletons.length; i++) {
                // Rotate through the boss customers across loads.
                int index = Integer.parseInt(Storage.getString("bossCustomerPathArrayIndex", "0"));
                index = index < bossCustomersPath.size() ? index : 0;
                String bossPath = (String) bossCustomersPath.get(index);
                index += 1;
                Storage.saveString("bossCustomerPathArrayIndex", index + "");
                // The scale key is the path part after BossCustomer and its following slash. For
                // Images/GameObjects/BossCustomer/boss2_skeleton the key is boss2_skeleton, with a
                // default of 0.2.
                int startIndex = bossPath.indexOf("BossCustomer") + "BossCustomer".length() + 1;
                String key = bossPath.substring(startIndex);
                scale = Float.parseFloat((String) scaleConfig.getOrDefault(key, "0.2f"));
                if (Game.isNewArtForLevel()) {
                    scale *= NewLevelsArtConfig.customerScaleMultiplier;
                }
                bossCustomerSkeletons[i] = new SkeletonResources(bossPath, scale);
            }
            loadBossSkeletons();
        }
    }

    /**
     * Items 1 to 11 are disposed without null checks once the first is set, while 12 to 14 are
     * checked separately. All fourteen fields are then nulled.
     */
    public static void disposeSecondBitmapSet() {
        if (secondSetBitmap1 != null) {
            secondSetBitmap1.dispose();
            secondSetBitmap2.dispose();
            secondSetBitmap3.dispose();
            secondSetBitmap4.dispose();
            secondSetBitmap5.dispose();
            secondSetBitmap6.dispose();
            secondSetBitmap7.dispose();
            secondSetBitmap8.dispose();
            secondSetBitmap9.dispose();
            secondSetBitmap10.dispose();
            secondSetBitmap11.dispose();
            if (secondSetBitmap12 != null) {
                secondSetBitmap12.dispose();
            }
            if (secondSetBitmap13 != null) {
                secondSetBitmap13.dispose();
            }
            if (secondSetBitmap14 != null) {
                secondSetBitmap14.dispose();
            }

        }
        secondSetBitmap1 = null;
        secondSetBitmap2 = null;
        secondSetBitmap3 = null;
        secondSetBitmap4 = null;
        secondSetBitmap5 = null;
        secondSetBitmap6 = null;
        secondSetBitmap7 = null;
        secondSetBitmap8 = null;
        secondSetBitmap9 = null;
        secondSetBitmap10 = null;
        secondSetBitmap11 = null;
        secondSetBitmap12 = null;
        secondSetBitmap13 = null;
        secondSetBitmap14 = null;
    }

    /**
     * Each skeleton is built only while its field is null. disposeBossCustomers releases both, so
     * they are rebuilt together with the boss customers.
     */
    public static void loadBossSkeletons() {
        if (bossLightSkeleton == null)
            bossLightSkeleton = new SkeletonResources("Images/GameObjects/BossCustomer/bossLight_skeleton", 1.0f);

        if (vfxTextSkeleton == null) {
            vfxTextSkeleton = new SkeletonResources("Images/GameObjects/vfxText_skeleton", Float.parseFloat((String) scaleConfig.getOrDefault("vfxText_skeleton", "1.2f")));
        }
    }

    /**
     * No null guard: each call builds a new skeleton and overwrites the field.
     */
    public static void loadButtonsSkeleton() {
        buttonsSkeleton = new SkeletonResources("Images/GUI/buttons_skeleton/", 1.3f);
    }

    /**
     * Swaps containers when none is loaded or the name differs, disposing the old skeleton before
     * building the new one. The scale always comes from containers_skeleton, whatever folder is
     * passed.
     */
    public static void setContainersSkeleton(String skeletonPath) {
        if (containersSkeleton == null || !containersSkeleton.name.equals(skeletonPath)) {
            if (containersSkeleton != null)
                containersSkeleton.dispose();
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("containers_skeleton", "1"));
            containersSkeleton = new SkeletonResources(skeletonPath, scale);
        }
    }

    /**
     * The food path is chosen in this order: the level override from GameObjectInfo, then new art,
     * then level number 5 or lower, then the Food folder. Unlike loadOrderBubble, the override
     * here replaces the default before anything else is chosen.
     */
    public static void loadFoodSkeletons() {
        if (foodOrderSkeleton == null) {
            String foodPath = GameObjectInfo.getFoodPath(LevelInfo.getCurrent().getLevelId());
            if (foodPath == null) {
                if (Game.isNewArtForLevel()) {
                    foodPath = "Images/GameObjects/level_1to20/foods_skeleton";
                } else {
                    if (LevelInfo.getCurrent().getLevelNumber() <= 5) {
                        foodPath = "Images/GameObjects/level_1to5/foods_skeleton";
                    } else {
                        foodPath = "Images/GameObjects/Food";
                    }
                }
            }
            // The food atlas is loaded before the FoodOrder skeleton inside the same folder is
            // constructed; keep that order.
            Bitmap.loadAtlas(foodPath + "/package");
            foodOrderSkeleton = new SkeletonResources(foodPath + "/FoodOrder", Float.parseFloat((String) scaleConfig.getOrDefault("Food", "1")));
        }
        if (specialFoodSkeleton == null) {
            specialFoodSkeleton = new SkeletonResources("Images/GameObjects/specialFood_skeleton/", Float.parseFloat((String) scaleConfig.getOrDefault("specialFood_skeleton", "1")));
        }

    }

    /** The first table's assets: table, chair and container skeletons, and the order bubble its timer uses. */
    public static void loadCafeTableAssets() {
        loadTableAndChairSkeletons();
        loadOrderBubble();
    }

    /**
     * Does nothing while a ViewGameplay2 instance exists, including skipping the formation load at
     * the end. Otherwise each skeleton is built only while its field is null, choosing its folder
     * by art variant, level number and per-level override.
     */
    public static void loadTableAndChairSkeletons() {
        if (ViewGameplay2.getInstance() != null) {
            return;
        }
        if (tableSkeleton == null) {
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("table_skeleton", "1"));
            String filePath;
            if (Game.isNewArtForLevel()) {
                filePath = "Images/GameObjects/level_1to20/table_skeleton";
                // On new-art levels the table scale comes from NewLevelsArtConfig.tableScale, not
                // from scaleConfig. A per-level path override below changes only the folder, not
                // this scale.
                scale = NewLevelsArtConfig.tableScale;
            } else if (LevelInfo.getCurrent().getLevelNumber() <= 5) {
                filePath = "Images/GameObjects/level_1to5/table_skeleton";
            } else {
                filePath = "Images/GameObjects/table_skeleton/";
            }
            String customPath = GameObjectInfo.getTablePath(LevelInfo.getCurrent().getLevelId());
            if (customPath != null) {
                filePath = customPath;
            }
            tableSkeleton = new SkeletonResources(filePath, scale);
        }
        // The boss table is built only while a formation is active. A call made before the
        // formation starts leaves it null, and the next call loads it.
        if (bossTableSkeleton == null && GamePlayInfo.isFormationActive()) {
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("bossTable_skeleton", "1"));
            String filePath = "Images/GameObjects/BossCustomer/bossTable_skeleton/";
            bossTableSkeleton = new SkeletonResources(filePath, scale);
        }
        if (containersSkeleton == null) {
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("containers_skeleton", "1"));
            String filePath;
            if (Game.isNewArtForLevel()) {
                filePath = "Images/GameObjects/level_1to20/containers_skeleton";
            } else if (LevelInfo.getCurrent().getLevelNumber() <= 5) {
                filePath = "Images/GameObjects/level_1to5/containers_skeleton";
            } else {
                filePath = "Images/GameObjects/containers_skeleton/";
            }
            String customPath = GameObjectInfo.getContainerPath(LevelInfo.getCurrent().getLevelId());
            if (customPath != null) {
                filePath = customPath;
            }
            containersSkeleton = new SkeletonResources(filePath, scale);
        }
        if (chairSkeleton == null) {
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("chair_skeleton", "1"));
            if (Game.isNewArtForLevel()) {
                scale = NewLevelsArtConfig.chairScale;
            }
            String filePath;
            if (Game.isNewArtForLevel()) {
                filePath = "Images/GameObjects/level_1to20/chair_skeleton";
            } else if (LevelInfo.getCurrent().getLevelNumber() <= 5) {
                filePath = "Images/GameObjects/level_1to5/chair_skeleton";
            } else {
                filePath = "Images/GameObjects/chair_skeleton/";
            }
            String customPath = GameObjectInfo.getChairPath(LevelInfo.getCurrent().getLevelId());
            if (customPath != null) {
                filePath = customPath;
            }

            chairSkeleton = new SkeletonResources(filePath, scale);
        }
        // Builds the formation after the table, chair and containers. Its own null guard keeps an
        // existing formation.
        loadTableFormation();
    }

    /**
     * Swaps the table only when the loaded name differs, always taking the table_skeleton scale;
     * the new-art tableScale is not applied here. The boss table is also built on first need while
     * a formation is active.
     */
    public static void setTableSkeleton(String skeletonPath) {
        if (tableSkeleton == null || !tableSkeleton.name.equals(skeletonPath)) {
            if (tableSkeleton != null)
                tableSkeleton.dispose();
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("table_skeleton", "1"));
            tableSkeleton = new SkeletonResources(skeletonPath, scale);
        }
        if (bossTableSkeleton == null && GamePlayInfo.isFormationActive()) {
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("bossTable_skeleton", "1"));
            String filePath = "Images/GameObjects/BossCustomer/bossTable_skeleton/";
            bossTableSkeleton = new SkeletonResources(filePath, scale);
        }
    }

    /**
     * Swaps the chair skeleton when none is loaded or its name differs, using the chair_skeleton
     * scale and disposing the old skeleton first.
     */
    public static void setChairSkeleton(String skeletonPath) {
        if (chairSkeleton == null || !chairSkeleton.name.equals(skeletonPath)) {
            if (chairSkeleton != null)
                chairSkeleton.dispose();
            float scale = Float.parseFloat((String) scaleConfig.getOrDefault("chair_skeleton", "1"));
            chairSkeleton = new SkeletonResources(skeletonPath, scale);
        }
    }

    /**
     * Builds the chef once. The default skin uses chef0, or its newArt copy on initial new-art
     * levels. Another skin loads from its own folder when that folder exists and falls back to
     * chef0 when it does not. For skin chef3 the skeleton path is
     * Images/GameObjects/Chef/chef3/chef3_skeleton, with chef3/package loaded first.
     */
    public static void loadChefSkeleton() {
        if (chefSkeleton == null) {
            boolean isDefaultSkin = PlayerProfile.getChefSkin().equals(PlayerProfile.defaultChefSkin);
            String chefSkeletonPath = "Images/GameObjects/Chef/chef0/chef0_skeleton";
            String chefAtlasPath = "Images/GameObjects/Chef/chef0/package";
            if (isDefaultSkin) {
                if (Game.isNewArtForInitialLevels()) {
                    chefAtlasPath = "Images/GameObjects/Chef/newArt/chef0/package";
                    chefSkeletonPath = "Images/GameObjects/Chef/newArt/chef0/chef0_skeleton";
                }
                Bitmap.loadAtlas(chefAtlasPath);
                chefSkeleton = new SkeletonResources(chefSkeletonPath, Float.parseFloat((String) scaleConfig.getOrDefault("Chef", "1")));
            } else {
                String path = "Images/GameObjects/Chef/" + PlayerProfile.getChefSkin();
                if (Gdx.files.internal(path).exists()) {//using skin
                    Bitmap.loadAtlas(path + "/package");
                    chefSkeleton = new SkeletonResources(path + "/" + PlayerProfile.getChefSkin() + "_skeleton", Float.parseFloat((String) scaleConfig.getOrDefault("Chef", "1")));
                } else {//using default skin
                    Bitmap.loadAtlas("Images/GameObjects/Chef/chef0/package");
                    chefSkeleton = new SkeletonResources("Images/GameObjects/Chef/chef0/chef0_skeleton", Float.parseFloat((String) scaleConfig.getOrDefault("Chef", "1")));
                }
            }
        }
    }

    /**
     * No null guard: each call loads a new credits bitmap and overwrites the field.
     */
    public static void loadCreditsBitmap() {
        creditsBitmap = new Bitmap("Images/GUI/Credits/credits.png");
    }

    /**
     * Builds the customer pool once from getCustomerSetNames, then always ensures the magician and
     * a single boss customer. Each name must contain a slash: without one, indexOf returns -1 and
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static void loadCustomers() {

        if (customerPool == null) {
            boolean isNewArtLevel = Game.isNewArtForLevel();
            SkeletonResources[] customerResources;
            String[] customerImagePaths = getCustomerSetNames();
            customerResources = new SkeletonResources[customerImagePaths.length];
            String key;
            for (int i = 0; i < customerImagePaths.length; i++) {
                String customerName = customerImagePaths[i];
                // For customerSet3/customer12 the key is customer12 and the set is customerSet3.
                // The key picks the scale; the set picks the level's folder override.
                int startIndex = customerName.indexOf('/') + 1;
                key = customerName.substring(startIndex);
                String customerSet = customerName.substring(0, customerName.indexOf('/'));
                String targetFolder = GameObjectInfo.getFolderForCustomer(LevelInfo.getCurrent().getLevelId(), customerSet);
                if (targetFolder == null) {
                    targetFolder = "Images/GameObjects/Customers";
                }
                // The config value defaults to 0.21. On new-art levels, a NewLevelsArtConfig entry
                // for the key replaces it before the multiplier is applied; with no entry, 0.21
                // times the multiplier is used.
                float scale = Float.parseFloat((String) scaleConfig.getOrDefault(key, "0.21f"));
                if (isNewArtLevel) {
                    scale = NewLevelsArtConfig.customerScales.getOrDefault(key, scale);
                    scale *= NewLevelsArtConfig.customerScaleMultiplier;
                }
                String skeletonPath = targetFolder + "/" + customerName;
                // The trailing slash keeps the match exact: customerSet11/ does not contain
                // customerSet1/, so only set 1 moves to the newArt tree, matching
                // listCustomerFiles.
                if (isNewArtLevel && skeletonPath.contains("customerSet1/")) {
                    skeletonPath = skeletonPath.replace("GameObjects/Customers", "GameObjects/Customers/newArt");
                }
                customerResources[i] = new SkeletonResources(skeletonPath, scale);
            }
            customerPool = new NumberPool<>(customerResources);
        }
        loadMagicianCustomer();

        loadBossCustomers(1);
    }

    /**
     * Uses directionScale, which is 0 until loadScaleConfig sets it. Loading before the config
     * fixes the skeleton at scale 0 until disposeAssets.
     */
    public static void loadDirectionSkeleton() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Uses vfxScale at first build only, the same caveat as loadVfxSkeleton's non-GUI branch.
     */
    public static void loadFireVfxSkeleton() {
        if (fireVfxSkeleton == null) {
            fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
    }

    /**
     * The swap check compares the loaded name with skeletonPath, while the skeleton itself is
     * built from skeletonPath plus /FoodOrder after that folder's atlas is loaded.
     * specialFoodSkeleton is built once and never swapped here.
     */
    public static void setFoodSkeleton(String skeletonPath) {
        if (foodOrderSkeleton == null || !foodOrderSkeleton.name.equals(skeletonPath)) {
            if (foodOrderSkeleton != null)
                foodOrderSkeleton.dispose();
            Bitmap.loadAtlas(skeletonPath + "/package");
            foodOrderSkeleton = new SkeletonResources(skeletonPath + "/FoodOrder", Float.parseFloat((String) scaleConfig.getOrDefault("Food", "1")));
        }
        if (specialFoodSkeleton == null) {
            specialFoodSkeleton = new SkeletonResources("Images/GameObjects/specialFood_skeleton/", Float.parseFloat((String) scaleConfig.getOrDefault("specialFood_skeleton", "1")));
        }
    }

    // Art of the popups that are built on first use (booster panel, save me, coin-sink, skin and
    // streak rewards, adjust controls): each loader builds its resources once.
    public static SkeletonResources boosterPanelResources, boosterButtonResources, saveMeSkeletonResources,
            progressBarSkeletonResources, giftBoxPopupResources, giftBubbleResources, rewardAdScreenResources,
            skinRewardPanelResources, superServeButtonResources, streakPanelSkeletonResources,
            rewardPopUpSkeletonResources, adjustControlsResources;
    /**
     * Loaded by loadAdjustControls. Neither disposeAssets nor resetCache touches these bitmaps or
     * the popup skeletons above, so they persist across cache resets.
     */
    public static Bitmap adjustControlsLeftButton, adjustControlsRightButton, adjustControlsBackground, adjustControlsMarker;

    public static void loadBoosterPanel() {
        if (boosterPanelResources == null) boosterPanelResources = new SkeletonResources("Images/GUI/GamePlayView/boosterPanel/quickShopBoostersPanel_skeleton/", 1.0f);
        if (boosterButtonResources == null) boosterButtonResources = new SkeletonResources("Images/GUI/GamePlayView/boosterPanel/quickShopBoosters_skeleton/", 1.0f);
    }

    public static void loadSaveMeResources() {
        if (saveMeSkeletonResources == null) saveMeSkeletonResources = new SkeletonResources("Images/GUI/SaveMeScreen/saveMe_skeleton", 1.0f);
        if (progressBarSkeletonResources == null) progressBarSkeletonResources = new SkeletonResources("Images/GUI/SaveMeScreen/progressBar_skeleton", 1.0f);
    }

    public static void loadGiftBoxPopupAssets() {
        if (giftBoxPopupResources == null) giftBoxPopupResources = new SkeletonResources("Images/GUI/coinSinkExperiment/giftBoxPopup_skeleton", 1.0f);
    }

    public static void loadGiftBubbleAssets() {
        if (giftBubbleResources == null) giftBubbleResources = new SkeletonResources("Images/GUI/coinSinkExperiment/giftBubble_skeleton", 1.0f);
    }

    public static void loadRewardAdScreen() {
        if (rewardAdScreenResources == null) rewardAdScreenResources = new SkeletonResources("Images/GUI/coinSinkExperiment/rewardAdPopup_skeleton", 1.0f);
    }

    public static void loadSkinRewardAssets() {
        if (skinRewardPanelResources == null) skinRewardPanelResources = new SkeletonResources("Images/GUI/coinRewardScreen/skinRewardPanel_skeleton", 1.0f);
    }

    public static void loadSuperServeButtonResources() {
        if (superServeButtonResources == null) superServeButtonResources = new SkeletonResources("Images/GUI/StreakRewards/superServeButton_skeleton", 1.0f);
    }

    public static void loadStreakPanelAssets() {
        if (streakPanelSkeletonResources == null) streakPanelSkeletonResources = new SkeletonResources("Images/GUI/StreakRewards/streakPanel_skeleton", 1.0f);
    }

    public static void loadRewardPopUpAssets() {
        if (rewardPopUpSkeletonResources == null) rewardPopUpSkeletonResources = new SkeletonResources("Images/GUI/StreakRewards/rewardPopUp_skeleton", 1.0f);
    }

    /**
     * Each of the five resources is built independently, only while its own field is null. A
     * partly loaded set is completed on the next call.
     */
    public static void loadAdjustControls() {
        if (adjustControlsResources == null) adjustControlsResources = new SkeletonResources("Images/GUI/AdjustControls/adjustControls_skeleton", 1.0f);
        if (adjustControlsLeftButton == null) adjustControlsLeftButton = new Bitmap("Images/GUI/AdjustControls/left.png");
        if (adjustControlsRightButton == null) adjustControlsRightButton = new Bitmap("Images/GUI/AdjustControls/right.png");
        if (adjustControlsBackground == null) adjustControlsBackground = new Bitmap("Images/GUI/AdjustControls/background.png");
        if (adjustControlsMarker == null) adjustControlsMarker = new Bitmap("Images/GUI/AdjustControls/marker.png");
    }
}
