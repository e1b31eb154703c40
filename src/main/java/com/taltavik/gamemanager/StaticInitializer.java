/*
 * Restores the game's process-wide static state so a new session starts from a known baseline.
 * releaseResources runs up to three optional tooling branches behind the public flags, then sets
 * up storage and the extension client, deallocates the current view, and clears trail, VFX,
 * platform and asset statics. It then calls initStoreAndMenus and initStaticState and finishes
 * with the audio focus and the start-up backend request. The order of these calls is kept as
 * written, for example the current view is read from GameManager before GameManager.reset() runs.
 */
package com.taltavik.gamemanager;

import com.taltavik.DesktopStub;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AddNewLevelsInJson;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MergeJsonFiles;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import trail.TrailManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import game.state.SessionStatics;
import game.state.ResourceStatics;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ResourceCacher;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import app.flow.CreditsView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

import org.json.JSONException;

public class StaticInitializer {


    /**
     * Tooling switches, all false by default; only when one is set to true does its branch in
     * releaseResources run.
     */
    public static boolean assetBundlesEnabled = false;
    public static boolean mergeJsonEnabled = false;
    public static boolean addNewLevelsEnabled = false;



    public static void releaseResources() {

        // On success this branch calls PlatformService.exitApplication(); on a JSONException the
        // trace is printed and the normal reset continues below.
        if(mergeJsonEnabled){
            try {
                MergeJsonFiles.mergeSourceFiles("jsonMerge");
                PlatformService.exitApplication();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The offline level wallet is reset whether or not the tooling branches ran.
        OfflineLevelWallet.resetWallet();

        // Like the merge branch, this requests application exit after adding levels; the arguments
        // are passed exactly as written, and a JSONException only prints its trace.
        if(addNewLevelsEnabled){
            try {
                AddNewLevelsInJson.addLevelsToFolder("abc",999,500);
                PlatformService.exitApplication();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Storage.init();
        // The client interface is assigned before ExtensionGDX.initialize() is called, so it is
        // already in place when initialization runs.
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();
        RIGamePlayRecorder.stopSession();

        // Bundles are created from the given level folder under the working directory and then
        // restored from that same directory; any exception is printed and the reset goes on.
        if(assetBundlesEnabled) {
            try {
                AssetsBundleManager.createBundles(System.getProperty("user.dir"), "levelsWithNewArt/levels1901to2500");
                AssetsBundleManager.restoreBundlesFrom(System.getProperty("user.dir"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The view is read from GameManager here, ahead of GameManager.reset() further down, and
        // any exception from deallocate() is caught so one failing view cannot stop the rest of
        // the reset.
        GameView g = GameManager.currentView;
        if (g != null){
            try {
                g.deallocate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The trail manager is disposed only if it exists, but the reference is set to null in
        // both cases.
        if (TrailManager.instance != null) TrailManager.instance.dispose();
        TrailManager.instance = null;
        SpriteVFX.pool = null;
        Debug.enableAllLogs();
        FoodMatchInfo.reset();
        ConfettiGenerator.clearInstance();

        // Platform, bitmap, music and sound statics are reset or re-initialized before the
        // game-level managers below are reset.
        GameGDX.resetStatic();
        PlatformService.resetStatic();
        Bitmap.initialize();
        Music.initialize();
        Sound.initialize();
        LevelRangeAssets.reset();

        GameManager.reset();
        GameObjectManager.clearReferences();
        ResourceCacher.initCaches();
        // Store and menu state is reset first, then the gameplay statics in initStaticState.
        initStoreAndMenus();
        initStaticState();
        PolygonMap.resetStatics();
        CameraController.reset();
        GuiViewAssetCacher.clearCache();
        ParticleEffectManager.resetStatic();
        ParticleEffect.unloadAll();
        ControllerManager.reset();
        BitmapCacher.resetAll();
        MusicManager.reset();
        // Audio focus follows the music setting reported by MusicManager after its reset; only the
        // enabled case also notifies ExtensionManager, passing null.
        if(MusicManager.isStorageMusicEnabled()) {
            PlayerProfile.setAudioFocus(true);
            ExtensionManager.onMusicEnabled(null);
        } else {
            PlayerProfile.setAudioFocus(false);
        }
        // The start-up request to the backend, now that what it sends (the platform, the saved
        // bundle checksums) is ready; with no server it fails quietly and the game plays offline.
        DesktopStub.sendBackendRequest();
    }

    /**
     * Clears level info, the stack of entered views, wallet balances, shop caches, credits state
     * and level objectives, and reloads the QuickShop ids; releaseResources calls it before
     * initStaticState.
     */
    public static void initStoreAndMenus(){
        LevelInfo.reset();
        StackOfViewsEntered.clear();
        PlayerWallet.resetBalances();
        InformationCenter.reset();
        ItemBuilder.reset();
        QuickShop.loadIds();
        // PaymentManager.reset(): the payment manager is not in the tree; billing is the IAPManager stand-in, which keeps no state to reset
        StoreConstants.clearCaches();
        CreditCategory.resetStatics();
        CreditContent.resetStatics();
        CreditsView.resetState();
        LevelObjectivesInfo.clearObjectives();
    }

    /**
     * Calls the static reset or init hook of each gameplay class listed here (bullets, VFX,
     * spawners, waves, HUD, guns, player state, score and sound), each in the order written.
     */
    public static void initStaticState(){
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        FireVFX._initStatic();
        BitmapCacher.resetAll();
        CustomBullet._initStatic();
        Bullet._initStatic();
        PlayerCustomBullet._initStatic();
        ComboManager.reset();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        Disposal.reset();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        HUDManager.reset();
        HUDPlayerInfo.unload();
        // Session and resource statics are re-initialized together, between the HUD reset and the
        // spawner init.
        SessionStatics._initStatic();
        ResourceStatics._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        ExplosiveObject._initStatic();
        Gun.resetState();
        PlayerState.preload();
        PlayerState.preload();
        PlayerState.preload();
        PlayerState.preload();
        ScoreManager.loadSession();
        // The debug, level-clear and pause screens get their close, stop and resume hooks here, so
        // screen state is included in the same reset pass.
        DebugConfigView.closeMenu();
        ScreenLevelClear.onStopEmpty();
        ScreenPause.noOpResume();
        SimpleObject._initStatic();
        SoundManager.init();
        // Wave._initStatic() runs before WaveManager._initStatic(), and both come last in the
        // reset.
        Wave._initStatic();
        WaveManager._initStatic();

    }

}
