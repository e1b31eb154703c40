/*
 * Resets process-wide static state in one fixed sequence by calling a static release, reset, clear
 * or init method on each subsystem. The order runs: trails and effects, levels and maps, timelines
 * and collision, the object graph, pools and game object statics, VFX and gameplay entity classes,
 * HUD and UI targets, abilities and player states, screens and text views, spawners, then the
 * texture, sound, particle, input, font and renderer caches. No step catches exceptions, so a
 * throw from any call stops all later steps.
 */
package com.taltavik.gamemanager;

import ability.Ability;
import app.ability.PlayerState;
import app.ability.TimedState;
import app.ability.IdleState;
import app.ability.Currency;
import app.ability.Player;
import audio.SoundPool;
import core.FontCache;
import core.TextureCache;
import debug.DebugOverlay;
import enemies.Enemy;
import app.flow.CreditsView;
import app.flow.GameplayView;
import app.flow.TextGroup;
import app.flow.TextLabel;
import app.shop.PurchaseProcessor;
import app.level.LevelManager;
import app.level.MapNode;
import app.phase.PhaseHelper;
import pickups.Pickup;
import app.screens.BaseScreen;
import app.screens.DebugMenu;
import app.screens.GameOverScreen;
import app.screens.LevelClearScreen;
import app.screens.PauseScreen;
import app.screens.ScreenLoading2;
import app.session.SessionState;
import collision.CollisionShape;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.CameraFollowObject;
import com.taltavik.newgameproject.Collectible;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Decoration;
import com.taltavik.newgameproject.EffectManager;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LayeredRenderObject;
import com.taltavik.newgameproject.LevelState;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Obstacle;
import com.taltavik.newgameproject.Projectile;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trigger;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveSpawner;
import com.taltavik.platform.Renderer;
import com.taltavik.platform.inputmapping.InputMapper;
import gameplay.hud.CoinHud;
import gameplay.hud.HudButtons;
import game.state.ResourceStatics;
import game.state.SessionStatics;
import ui.BaseView;
import ui.TargetRegistry;
import ui.TargetSelector;
import timeline.TimeLine;
import timeline.TimeLineManager;
import trail.TrailAssets;
import trail.TrailEffect;
import tutorial.SeatSlot;
import tutorial.TutorialHand;

public abstract class GlobalCleanup {

    public static void releaseAll() {
        TrailAssets.unloadAll();
        EffectManager.reset();
        LevelManager.dispose();
        MapNode.clearStatic();
        // CameraManager.onStart and LifecycleHooks.onInit have empty bodies, so these two steps
        // change nothing.
        CameraManager.onStart();
        // The name index is released here, deallocating each object it maps, before GameObject
        // statics and GameObjectPool are cleared.
        ObjectGraph.release();
        TimeLine.reset();
        TimeLineManager.clearStatic();
        CollisionShape.clearStatic();
        DebugOverlay.reset();
        GameObject._deallocateStatic();
        GameObjectPool.clear();
        NullGameObject._deallocateStatic();
        MapLoader.disposeStatic();
        SpriteVFX._deallocateStatic();
        AdditiveVFX._deallocateStatic();
        GameAssets.releaseAll();
        LifecycleHooks.onInit();
        TrailEffect._deallocateStatic();
        Pickup._deallocateStatic();
        Enemy._deallocateStatic();
        ComboManager.init();
        Collectible._deallocateStatic();
        ScoreManager.reset();
        Obstacle._deallocateStatic();
        LevelState.reset();
        Decoration._deallocateStatic();
        Projectile._deallocateStatic();
        FireVFX._deallocateStatic();
        HudButtons.dispose();
        CoinHud.preload();
        SessionStatics._deallocateStatic();
        ResourceStatics._deallocateStatic();
        TargetSelector.clearSelection();
        TargetRegistry.clear();
        BaseView.init();
        ObjectSpawner._deallocateStatic();
        Trigger._deallocateStatic();
        Ability._deallocateStatic();
        SessionState.clearPending();
        Player._deallocateStatic();
        PlayerState.preload();
        TimedState.preload();
        IdleState.preload();
        // PlayerState.preload runs both before and after the TimedState and IdleState calls.
        PlayerState.preload();
        Currency.onStart();
        PhaseHelper.clearState();
        DebugMenu.flush();
        GameOverScreen.preloadAssets();
        LevelClearScreen.buildStarIds();
        ScreenLoading2.doNothing();
        PauseScreen.preload();
        BaseScreen.prepare();
        PurchaseProcessor.initHooks();
        CameraFollowObject._deallocateStatic();
        SeatSlot.reset();
        TutorialHand.reset();
        SpecialCustomerVFX._deallocateStatic();
        VFX._deallocateStatic();
        TextGroup.init();
        TextLabel.init();
        CreditsView.prepare();
        GameplayView.release();
        GameCanvas.release();
        WaveSpawner._deallocateStatic();
        WaveManager._deallocateStatic();
        TextureCache.clear();
        SoundPool.clear();
        ParticleEffect.releaseStatic();
        InputMapper.reset();
        FontCache.clear();
        Renderer.clearStatic();
        // Set to null after SpriteVFX._deallocateStatic ran earlier, so the field is null on
        // return whatever that call left in it.
        SpriteVFX.pool = null;
        // Cleared in place, so the instances collection object itself is kept.
        LayeredRenderObject.instances.clear();
        // GameAssets.registerClass is the final step, after GameAssets.releaseAll ran midway
        // through the sequence.
        GameAssets.registerClass();
    }
}
