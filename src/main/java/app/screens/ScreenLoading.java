/*
 * Shows the loading animation and prepares a level's assets and screens. loadAssets runs the full
 * setup in a fixed order for the first load. reloadAssets runs a shorter setup between levels.
 * Both stop early when the current level's assets are not preloaded, which opens the download
 * dialog, or when the level is blocked. loadAssets stops by throwing, which start() catches, while
 * reloadAssets returns true. createScreens fills only the empty GameFlow screen slots, so calling
 * it again keeps the screens already built.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.BossLevelScreen;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.DownloadView;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LoadTimer;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelsManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.SpriteCache;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.screens.ScreenSaveYourProgress;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Renderer;

import app.bundles.AssetBundleManager;
import app.entities.SkeletonLoader;
import app.event.LiveEventManager2;
import app.event.WarningPopup;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.flow.LevelRangeManager;
import app.hud.ObjectiveHud;
import app.orders.CafeMergeScreen;
import app.orders.FoodMatchHudScreen;
import app.orders.FoodMatchManager;
import app.orders.OrderCompleteScreen;
import app.ability.PlayerProfile;
import collections.ObjectMap;
import dialogs.DialogManager;
import analytics.Analytics;
import debug.DebugLog;
import gameplay.hud.HudButtons;
import device.AppUtils;
import tutorial.ForceLevelClearConfig;
import tutorial.FoodScales;
import tutorial.LevelArtConfig;
import tutorial.LevelObjectives;
import tutorial.QuickShop;
import tutorial.TutorialHand;
import tutorial.TutorialManager;
import common.GameUtils;
import common.ObjectList;

public class ScreenLoading extends GameScreen
{
	/**
	 * Set to 0 when a loading screen is built. Each loadAssets or reloadAssets run that reaches
	 * its end adds one.
	 */
	public static int loadCount=0;
	public static final int enterLoadingId = GameUtils.getAnimId("enter_loading");
	public static final int idleLoadingId = GameUtils.getAnimId("idle_loading");
	public Renderer loadingView;
	public SkeletonLoader loadingData;
	/**
	 * Decides what start() does: it is false until the first call has launched the loading thread,
	 * and from then on start() runs the asset load.
	 */
	public boolean loadingThreadStarted;
	/**
	 * Set once loadAssets returns normally, so the full load runs at most once per screen.
	 */
	public boolean loadingDone;
	/**
	 * Set when start() catches an exception; later start() calls then return at once.
	 */
	public boolean exited=false;

	public ScreenLoading(int screenId, ScreenManager screenManager) {
		super(screenId, screenManager, "ScreenLoading2");

		// Load objectives
		LevelObjectives.loadLevelObjectives(false);

		LoadTimer.genLoadTimer.markStep("LevelObjectivesInfo.init();");

		GameAssets.initObjectivePanel();

		loadingData = new SkeletonLoader("Images/GUI/LoadingScreen", 0.68f);

		loadingView = new Renderer(this, loadingData);
		// Plays the entry animation once; onAnimationComplete switches to the looping idle
		// animation when it ends.
		loadingView.playAnimation(enterLoadingId, false);
		// Game time is frozen while loading, and nothing in this class sets it back.
		GameFlow.timeScale = 0;
		loadCount = 0;
	}

	/**
	 * Returns false at the first name that AssetBundleManager does not report as preloaded, and
	 * true for an empty list. Every element is cast to String.
	 */
	public static boolean allLoaded(ObjectList names)
	{
		for (int i = 0; i < names.size(); i++)
		{
			if(!AssetBundleManager.isPreloaded((String)names.get(i)))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Logs the Level_Start analytics event: reloadAssets passes true, start() passes false. If
	 * building the remote config info throws, ruleID stays "---". Any other failure is caught and
	 * logged, so analytics never breaks loading.
	 */
	public static void sendLevelStartEvent(boolean instantLoad)
	{
		try
		{
			ObjectMap params = new ObjectMap();
			String ruleID = "---";
			try
			{
				ruleID = GameManager.buildRemoteConfigInfo();
			}
			catch (Exception ignored) {}
			params.put("ruleID", ruleID+"");
			if(instantLoad)
				params.put("instantLoad", "true");
			else
				params.put("instantLoad", "false");
			params.put("currency", CoinManager.getTotalCoins() + "");
			params.put("level", LevelManager.getCurrentLevel().getLevelNumber()+"");
			params.put("unlockedLevel", LevelManager.getMaxSelectableLevel());
            params.put("attempt", GameFlow.getLevelNumber());
			Analytics.logEvent("Level_Start", params, false);
		}catch (Exception e){DebugLog.log("Error While Creating Analytics View gamePlay Event");}
	}
	/**
	 * Full level setup used by start(). To abort, it calls endLoadStep and then throws
	 * RuntimeException, which start() turns into exited = true.
	 */
	public static void loadAssets()
	{
		// When a newer remote config is applied, level state is reset and remoteConfigPopulated is
		// cleared.
		if(GameConfig.resyncRemoteConfigIfAvailable())
		{
			GameConfig.resetLevelState();
			GameConfig.remoteConfigPopulated = false;
		}

		// Restarts the general load timer and resets totals; each markStep labels a point in the
		// timing log.
		LoadTimer.genLoadTimer.restart();
		LoadTimer.genLoadTimer.markStep("---ScreenLoading---");

		LoadTimer.resetTotals();
		LoadTimer.genLoadTimer.markStep("---ScreenLoading---");

		// Run the pending reload task in the background
		if (LevelRangeManager.reloadAction != null)
		{
			// The field is cleared after the task goes to the shared executor, so each pending
			// task is submitted once.
			GameFlow.executor.execute(LevelRangeManager.reloadAction);
			LevelRangeManager.reloadAction = null;
		}

		// resetAll runs before any level data is loaded, so the later steps build on fresh
		// GameFlow state.
		GameFlow.resetAll();

		LevelArtConfig.loadArtConfig();
		FoodMatchManager.disable();

		Bitmap.loadAtlasPackage("Images/GUI/GamePlayView/package");
		ForceLevelClearConfig.loadForceLevelClear();

		GameObjectInfo.loadAll();

		MusicManager.requestPlay(1);

		GameFlow.spawnTutorialManager();

		GameFlow.setPositionsFrom(LevelManager.getCurrentLevel());

		GameFlow.loadPowerUps();

		GameFlow.loadScalesConfig();

		GameFlow.initPowerUps();

		GameAssets.initChefAssets();

		GameFlow.startLevel();

		// Screens are created after startLevel; createScreens reads the current level's episode
		// and whether the objective system is active.
		createScreens(GameplayScreen.getInstance());

		VFX.initVFXPool();
		SpecialCustomerVFX.initVFXPool();
		FireVFX.initFireVFXPool();

		AudioManager.loadGuiSounds();
		AudioManager.loadAngrySounds();
		AudioManager.loadButtonSounds();

		GameFlow.clearState();
		PlayerProfile.loadCashMultiplier();

		HudButtons.init();
		CoinManager.resetLevelCoins();

		GameConfig.requestVideoAd();

		FoodScales.loadScales();

		LevelManager.loadCurrentMapName();

        // all assets are not preloaded
		if(!GameConfig.skipPreloadCheck && !allLoaded(LevelRangeManager.collectCurrentAssets()))
		{
			// skipPreloadCheck bypasses the asset check. Otherwise, missing assets open the
			// download dialog with the same asset list, and the load aborts.
			DownloadView.setFilesToDownload(LevelRangeManager.collectCurrentAssets());
			DialogManager.instance.showDownloadDialog();
			GameUtils.endLoadStep();
			throw new RuntimeException();
		}
        // level is blocked
		if (GameplayScreen.getInstance().levelManager.isBlocked())
		{
			GameUtils.endLoadStep();
			throw new RuntimeException();
		}

		// Nearby levels are preloaded on the executor only when createPreloadTask returns a task.
		Runnable preloadNearbyLevelAssetTask = LevelRangeManager.createPreloadTask(LevelRangeManager.levelsToPreload);
		if(preloadNearbyLevelAssetTask != null)
			GameFlow.executor.execute(preloadNearbyLevelAssetTask);

		QuickShop.init();
		CoinManager.clearHandlers();

		HudButtons.refresh();

		SpriteCache.preloadSprite("sideConfetti/1");

		GameFlow.startLevelTimers();
		if(LevelObjectives.isObjectiveSystemActive())
			GameFlow.resetWaveTimerSession();

		if(TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex()==0){ //If Zero level, then only Hide all
			TutorialHand.hideAll();
		}

		// onLoadComplete is skipped while a customer skin is active.
		if(!FoodMatchManager.isCustomerSkinActive())
			GameplayScreen.getInstance().levelManager.onLoadComplete();

		GameUtils.endLoadStep();
		// Reached only when neither abort happened.
		loadCount++;
	}

	/**
	 * Create screens that are not created yet
	 */
	public static void createScreens(ScreenManager parent)
	{
		GameAssets.initMiscScreens();
		GameAssets.initGameOverScreen();
		GameAssets.initLevelClearScreen();
		if(GameFlow.loadingScreen==null)
			GameFlow.loadingScreen= new FileWriter2(401, parent);
		if(GameFlow.mainMenu==null&&FoodMatchManager.enabled&&FoodMatchManager.isFoodMatchActive())
		{
			// If any of the four food-match constructors throws, the error is logged, mainMenu is
			// marked uninitialized if it was built, and slots assigned before the failure keep
			// their screens.
			try
			{
				GameFlow.mainMenu = new CafeMergeScreen(parent);
				GameFlow.helpScreen = new OrderCompleteScreen(parent);
				GameFlow.settingsScreen = new FoodMatchTransitionScreen(parent);
				GameFlow.hudScreen = new FoodMatchHudScreen(parent);
			}
			catch (Exception e)
			{
				if (GameFlow.mainMenu != null)
					GameFlow.mainMenu.initialized = false;
				GameUtils.logError("loadingFoodMatch",e);
				if (GameConfig.printStackTraceEnabled) e.printStackTrace();
			}
		}

		if(GameFlow.levelClearScreen==null)
			GameFlow.levelClearScreen= new LevelClearScreen(404, parent);
		
		if(GameplayScreen.getInstance()!=null)
		{
			if(GameFlow.resultScreen==null)
				GameFlow.resultScreen = new ScreenNextLevelTransition(parent);
		}
		// Created only from episode 2 on.
		if(LevelManager.getCurrentLevel().getEpisode()>=2 &&(GameFlow.gameOverScreen==null))
			GameFlow.gameOverScreen = new GameOverScreen(405, parent);
		if(GameFlow.shopScreen==null)
		{
			GameFlow.shopScreen = new ScreenNoInternet(423, parent);
		}
		// These two are created only while LiveEventManager2.isBeforeStartLevel is false.
		if(!LiveEventManager2.isBeforeStartLevel)
		{
			if (GameFlow.mapScreen == null)
				GameFlow.mapScreen = new WarningPopup(parent);
			if (GameFlow.pauseScreen == null)
				GameFlow.pauseScreen = new NotEnoughCoinsScreen(426, parent, "ScreenInsufficientCoins");
		}
		if (LevelObjectives.isObjectiveSystemActive())
		{
			if (GameFlow.menuScreen == null)
				GameFlow.menuScreen = new ObjectiveHud(558, parent, "ScreenLevelObjective");
			if (GameFlow.levelSelectScreen == null)
				GameFlow.levelSelectScreen = new BossLevelScreen(421, parent, "ScreenWarning");
		}

		if(GameConfig.isSaveProgressEnabled()&&(GameFlow.saveProgressScreen ==null))
				GameFlow.saveProgressScreen = new ScreenSaveYourProgress(530, parent, "ScreenSaveYourProgress");

	}

	/**
	 * Shorter setup used between levels, called by advanceAfterLoad. It returns true when loading
	 * stopped for the download dialog or a blocked level. It returns false on success, and also
	 * when an exception is caught, in which case the only action is printing the stack trace if
	 * printStackTraceEnabled is set.
	 */
	public static boolean reloadAssets()
	{
		try
		{
			GameUtils.beginLoadStep();
			GameFlow.clearState();
			LevelObjectives.loadLevelObjectives(false);

			GameFlow.resetAll();

			CoinManager.resetLevelCoins();

			GameFlow.initPowerUps();
			GameFlow.startLevel();
			
			createScreens(GameplayScreen.getInstance());
			PlayerProfile.loadCashMultiplier();

			HudButtons.init();

			GameConfig.requestVideoAd();

			FoodScales.loadScales();

			// Unlike loadAssets, this ends the load step before opening the download dialog and
			// signals the abort with its return value.
			if(!GameConfig.skipPreloadCheck&&!allLoaded(LevelRangeManager.collectCurrentAssets()))
			{

				GameUtils.endLoadStep();
				DownloadView.setFilesToDownload(LevelRangeManager.collectCurrentAssets());
				DialogManager.instance.showDownloadDialog();

				return true;
			}
			if(GameplayScreen.getInstance().levelManager.isBlocked())
			{
				GameUtils.endLoadStep();
				return true;
			}

			Runnable preloadNearbyLevelAssetTask = LevelRangeManager.createPreloadTask(LevelRangeManager.levelsToPreload);
			if(preloadNearbyLevelAssetTask != null)
				GameFlow.executor.execute(preloadNearbyLevelAssetTask);

			if(GameFlow.mainMenu!=null&&FoodMatchManager.enabled)
				GameFlow.mainMenu.reloadAssets();

			VFX.initVFXPool();
			SpecialCustomerVFX.initVFXPool();
			FireVFX.initFireVFXPool();

			QuickShop.init();

			HudButtons.refresh();

			GameFlow.startLevelTimers();
			// When the device is offline, removeOfflineLevel runs after the level timers start.
			if(!AppUtils.isOnline())
			{
				OfflineLevelsManager.removeOfflineLevel();
			}

			if(LevelObjectives.isObjectiveSystemActive())
				GameFlow.resetWaveTimerSession();

			if(!FoodMatchManager.isCustomerSkinActive())
				GameplayScreen.getInstance().levelManager.onLoadComplete();

			if(TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex()==0){ //If Zero level, then only Hide all
				TutorialHand.hideAll();
			}

			// Logged as an instant load.
			sendLevelStartEvent(true);
			GameUtils.endLoadStep();
			loadCount++;
			return false;
		}
		catch (Exception e)
		{
			if(GameConfig.printStackTraceEnabled)
				e.printStackTrace();
		}
		return false;
	}

	@Override
	public void start()
	{
        try
        {
			if (!loadingThreadStarted)
			{
				DebugLog.log("loading screen startLoadingThread");
				GameUtils.startLoadingThread();
				loadingThreadStarted = true;
			}
            else{
				if(exited)
					return;
				if (!loadingDone)
				{
					loadAssets();
					loadingDone = true;

					Bitmap.configurePacking(Bitmap.Packing.NONE);
					sendLevelStartEvent(false);
					controller.onLoadingComplete();
					GameFlow.checkAfterLoading();
				}
            }
        } catch (Exception e)
        {
            // Any exception, including the abort thrown by loadAssets, stops further loading for
            // this screen.
            exited = true;
	        System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
	        // Only end the load step from the loading thread itself, or when no loading thread exists
	        Thread loadingThread = GameGDX.instance.loadingThread;
	        if(loadingThread!=null)
	        {
		        long id = loadingThread.getId();
		        if(id==Thread.currentThread().getId()){
			        GameUtils.endLoadStep();
		        }
	        }
	        else
	        {
		        GameUtils.endLoadStep();
	        }
            if (GameConfig.printStackTraceEnabled) e.printStackTrace();
        }
    }

	@Override
	public void load()
	{
	}

	@Override
	public void unload() {
		// Also clears the pending-transition flag that update2 sets.
		dispose();
		GameFlow.pendingTransition=false;
	}

	@Override
	public void update2()
	{
		// Marks a transition as pending; unload clears it.
		GameFlow.pendingTransition=true;
	}

	@Override
	public void onMessage(String message)
	{
	}

	@Override
	public void onCommand(int cmd, int n, String[] sArr)
	{
	}

	@Override
	public void onKey(int k) {

	}

	@Override
	public void onAnimationComplete(int animID) {

		if (animID == enterLoadingId)
		{
			loadingView.playAnimation(idleLoadingId, true);
		}
	}

	@Override
	public void render(PolygonSpriteBatch pb)
	{
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch pb)
	{
		// Halves of screenWidth and screenHeight are applied on every frame before drawing.
		loadingView.skeleton.setX(GameManager.screenWidth / 2);
		loadingView.skeleton.setY(GameManager.screenHeight / 2);
		// Advances the animation before each draw.
		loadingView.update();
		Renderer.draw(pb, loadingView.skeleton);

	}
	
	@Override
	public void onShow()
	{

	}

	public void onCleanup()
	{
	}


	@Override
	public void onTouchDown(int pointer, int x, int y)
	{
	}

	@Override
	public void onTouchUp(int pointer, int x, int y)
	{
	}

	@Override
	public void onTouchDrag(int pointer, int x, int y)
	{
	}
}
