/*
 * Resets the game's static state in one pass. deallocateAll calls static release, clear, reset,
 * init and preload routines in a fixed order, covering trails, lightning, camera, cinematics,
 * collision, controllers, entities, bullets, VFX, HUD, player, screens, views, waves, atlases,
 * particles, input mapping, 3D models and Spine skeletons. It then clears a few fields directly.
 * It holds no state of its own, so a subsystem's statics are reset by this pass only if its
 * routine is called here.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.EnemyDamagingObject;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import trail.TrailAssets;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.cafe.ContainerPosition;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import game.state.SessionStatics;
import game.state.ResourceStatics;
import com.taltavik.newgameproject.lightningBoltPool;
import ui.TargetSelector;
import ui.TargetRegistry;
import ui.BaseView;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateEmpty;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import app.screens.BaseScreen;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import app.flow.CreditsView;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.gamemanager.AtlasManager;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapping;

public class DeallocateStatic {
    /**
     * The calls run top to bottom with no exception handling. An exception from any routine stops
     * the pass and leaves every later subsystem unreset.
     */
    public static void deallocateAll()
    {

        TrailAssets.unloadAll();


        lightningBoltPool.deallocateStatic();


        CameraController.dispose();
        CamNode.deallocateStatic();
        Camera2D.init();

        ChildParentManager.clearAll();
        CinematicManager.deallocateStatic();
        EntityTimeLineManager.deallocateStatic();


        Collision.deallocateStatic();

        ControllerManager.release();

        GameEntity._deallocateStatic();
        GameObjectManager.deallocateObjects();
        InvalidEntity._deallocateStatic();

        PolygonMap.deallocateStatics();

        SpriteVFX._deallocateStatic();
        AdditiveVFX._deallocateStatic();


        BitmapCacher.disposeAssets();
        // This disposes each confetti animation before nulling the instance; clearInstance would
        // only drop the reference.
        ConfettiGenerator.deallocateInstance();

        Bullet._deallocateStatic();

        CustomBullet._deallocateStatic();
        PlayerCustomBullet._deallocateStatic();
        ComboManager.deallocateStatic();
        CustomVFX._deallocateStatic();
        DailyRewards.deallocateStatic();
        DirectionPointer._deallocateStatic();
        Disposal.deallocateStatic();
        EnemyDamagingObject._deallocateStatic();
        FireBurn._deallocateStatic();
        FireVFX._deallocateStatic();
        HUDManager.dispose();
        HUDPlayerInfo.preload();
        SessionStatics._deallocateStatic();
        ResourceStatics._deallocateStatic();
        TargetSelector.clearSelection();
        TargetRegistry.clear();
        BaseView.init();
        ObjectSpawner._deallocateStatic();
        Parachute._deallocateStatic();
        ExplosiveObject._deallocateStatic();
        Gun.clearCache();
        Player._deallocateStatic();
        PlayerState.unload();
        PlayerStateMoveAbstract.unload();
        PlayerStateEmpty.unload();
        PlayerState.unload();
        PlayerWallet.flushWallet();

        ScreenAnimImageRotate.resetStatics();
        DebugConfigView.resetStatic();
        ScreenGameOver.clearStatics();
        ScreenLevelClear.onStartEmpty();
        ScreenLoading.doNothing();
        ScreenPause.noOpPause();
        BaseScreen.prepare();



        // PaymentManager.deallocateStatic(): the payment manager is not in the tree; the IAPManager billing stand-in holds nothing to release
        SimpleObject._deallocateStatic();

        ContainerPosition.resetPositions();
        TutorialHand.clearInstance();

        SpecialCustomerVFX._deallocateStatic();
        VFX._deallocateStatic();

        CreditCategory.releaseResources();
        CreditContent.releaseResources();

        CreditsView.prepare();
        ViewGameplay.reset();
        GameView.reset();
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();
        AtlasManager.deallocateStatic();
        ParticleEffectManager.deallocateStatic();
        ParticleEffect.preload();
        InputMapping.deallocateStatic();
        Model3D.deallocateStatic();


        SpineSkeleton.initStatics();
        // The pool field is nulled here after SpriteVFX._deallocateStatic has already run above.
        // It is therefore null when deallocateAll returns, whatever that routine left in it.
        SpriteVFX.pool = null;

        // The list is cleared in place rather than replaced, so any code holding the same list
        // reference sees it empty.
        AdditiveObjectManager.instances.clear();
        // BitmapCacher is torn down last, after its assets were disposed earlier in the pass.
        BitmapCacher.deallocate();
    }
}
