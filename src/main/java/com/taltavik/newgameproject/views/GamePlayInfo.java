/*
 * Holds the shared state of a café gameplay session and the helpers that act on it: screens,
 * timers, power-up buttons, special-customer probabilities and the table-formation skeleton. Most
 * helpers check whether a ViewGameplay2 instance exists and send screens, entities and players to
 * it, or else to ViewGameplay and PolygonMap. Each frame, updateGamePlay and updateTimers tick the
 * objective, spawn, forced-clear, level-clear, game-over and offline-check timers. These drive
 * handleCustomerTimeout, forceLevelClear, showLevelClearFlow and handleGameOver. buildFormation
 * needs the chef, queue, dustbin and pathfinding singletons and customerSpawner to exist, and
 * deallocate releases the screens before resetStatics clears the static state of the café classes.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import app.level.MapZone;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CongratulationsVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelObjectives.ScreenLevelObjective;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.cafe.BossBGAnim;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDrinkContainer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.ChefTable;
import com.taltavik.newgameproject.cafe.CustomerGenderInfo;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.cafe.ForceLevelClearInfo;
import com.taltavik.newgameproject.cafe.LevelObjective;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.NewTutorialManager;
import com.taltavik.newgameproject.cafe.Probability;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.newgameproject.foodmatch.ScreenFMOrderComplete;
import com.taltavik.newgameproject.foodmatch.ScreenFoodMatch;
import com.taltavik.newgameproject.foodmatch.ScreenFoodMatchNotEnoughCoins;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.liveevents.LiveEvent;
import com.taltavik.newgameproject.liveevents.LiveEventData;
import com.taltavik.newgameproject.liveevents.LiveEventPanel;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.liveevents.ScreenLiveEventQuitWarning;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.player.PowerUpButtons;
import com.taltavik.newgameproject.screens.IScreenInsufficientCoinsCaller;
import com.taltavik.newgameproject.screens.IScreenWarningListener;
import com.taltavik.newgameproject.screens.ScreenFoodMatchToGameTransition;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenInsufficientCoins;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading2;
import com.taltavik.newgameproject.screens.ScreenNextLevelTransition;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenSaveYourProgress;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every field is static, so all instances share one session's state; the constructor and the
 * instance methods still reinitialise or read those statics.
 */
public class GamePlayInfo {
    public static Timer stopWatch;
    public static CustomerSpawner customerSpawner;
    public static PowerUpButtons[] powerUpButtons;
    public static Probability magicianProbability;
    public static Probability hideProbability;
    public static Probability randomProbability;
    public static GameFont powerUpCountFont;
    /**
     * Starts at 1. goToNextLevel adds one, and setLevelIndex and resetLevelIndex overwrite it
     * directly.
     */
    public static int levelIndex = 1;
    public static CafeTable cafeTable;
    public static LiveEventPanel liveEventPanel;
    /**
     * Set by buildFormation to every formation bone whose local x or y is nonzero, before the name
     * filter runs. It is the same list object as tableResources, and resetStatics clears it.
     */
    public static ArrayList visibleBones;
    public static SpineSkeleton skeleton;
    public static CollisionSpine collisionSpine;
    public static boolean levelStarted;
    public static boolean loadingScreenShown;
    /**
     * Cycled through by nextDishName and cleared by clearLists. getObjectiveValue reads its size
     * for the serveDishes objective, so it must be non-null there.
     */
    public static ArrayList dishNames;
    public static int customersServed;
    /**
     * Position of the next name nextDishName returns; it wraps back to 0 after the last entry.
     */
    public static int dishIndex;
    public static int coinsEarned;

    /**
     * A single worker thread created by the constructor. loadLiveEventAssets queues its bundle
     * loading here, so the constructor must run first. deallocate shuts it down and sets it to
     * null.
     */
    public static ExecutorService executor;

    /**
     * Ticked by updateTimers whether or not screens are open. resetWave restarts it at the start
     * of each wave.
     */
    public static Timer offlineCheckTimer;
    /**
     * Makes trackWaveComplete log at most once per level. resetStatics clears it.
     */
    public static boolean waveCompleteSent;

    public static float speedScale;

    public static int defaultSlots = 2;
    public static boolean debugOverlayEnabled;

    /**
     * Creates the wave controller, the level-clear (2.0), game-over (1.0) and stopwatch timers,
     * the loader thread and the offline-check timer. powerUpButtons starts as an empty array, so
     * loops over it run zero times until createPowerUpButtons fills it.
     */
    public GamePlayInfo() {

        customerWaves = new CustomerWaves();
        levelClearTimer = new Timer(2.0f);
        gameOverTimer = new Timer(1.0f);
        GamePlayInfo.stopWatch = new Timer(1.0f);
        executor = Executors.newSingleThreadExecutor();
        powerUpButtons = new PowerUpButtons[] { };
        offlineCheckTimer =  new Timer(2);

    }

    /**
     * Takes the player from ViewGameplay2 when that view exists, otherwise from ViewGameplay. The
     * result can be null, and checkLevelComplete tests for that.
     */
    public static Player getPlayer() {
        if (ViewGameplay2.getInstance() != null) {
            return ViewGameplay2.getInstance().getPlayer();
        } else {
            return ViewGameplay.getPlayer();
        }
    }

    /**
     * Linear search for the first button whose abilityName equals ability. Returns null when
     * nothing matches, and always when the array is still the empty one set by the constructor.
     */
    public static PowerUpButtons findPowerUpButton(String ability) {
        for (int i = 0; i < powerUpButtons.length; i++) {
            if (powerUpButtons[i].abilityName.equals(ability)) return powerUpButtons[i];
        }
        return null;
    }

    /**
     * Merges the saved profile counts into PowerUp.powerUpCounts first. Only when that merge gives
     * null and unlimited power-ups are on does it build a new dictionary, with 999 for each of the
     * four abilities that createPowerUpButtons uses.
     */
    public static void loadPowerUpCounts() {
        PowerUp.powerUpCounts = PlayerProfile.addPowerUpCounts(PowerUp.powerUpCounts);
        if (Game.unlimitedPowerUps && PowerUp.powerUpCounts == null) {
            PowerUp.powerUpCounts = new com.taltavik.platform.DictionaryKeyValue();
            PowerUp.powerUpCounts.put("fastSpeed", 999);
            PowerUp.powerUpCounts.put("doubleMoney", 999);
            PowerUp.powerUpCounts.put("instantCook", 999);
            PowerUp.powerUpCounts.put("assistant", 999);
        }
    }

    /**
     * Returns the name at dishIndex and then advances the index with wraparound. For
     * ["soup","cake","tea"] with dishIndex 2 it returns "tea" and resets dishIndex to 0. It
     * returns null when no list is loaded; a loaded list must not be empty, because get(0) runs
     * first.
     */
    public static String nextDishName() {
        if (GamePlayInfo.dishNames == null) {
            return null;
        }
        String dish = (String) GamePlayInfo.dishNames.get(GamePlayInfo.dishIndex);
        GamePlayInfo.dishIndex++;
        if (GamePlayInfo.dishIndex >= GamePlayInfo.dishNames.size()) {
            GamePlayInfo.dishIndex = 0;
        }
        return dish;
    }

    /**
     * Forwards to the level-clear screen, so screenLevelClear must already be assigned.
     */
    public static void showLevelClear() {
        screenLevelClear.exitLevelClear();

    }

    public static int getCustomersServed() {
        return customersServed;
    }

    /**
     * Returned by getPendingList and set to null by clearLists along with dishNames.
     */
    public static ArrayList pendingList;

    /**
     * A live-event screen over the top screen (level clear, pause, game over) has closed: the top
     * screen gets its turn back. An empty stack is left as it is.
     */
    public static void popTopScreen() {
        if (getScreenList().size() > 0) {
            ((Screen) getScreenList().peekLast()).onReturn();
        }
    }

    /**
     * Turns the objective's progress into display text. earnCoins uses coinsEarned, serveCustomers
     * uses customersServed and serveDishes uses the dish list size. Any other objectiveType gives
     * null, so callers must handle that.
     */
    public static String getObjectiveValue(LevelObjective objective) {
        if(objective.objectiveType.equals("earnCoins")) {
            return coinsEarned+"";
        }
        else if(objective.objectiveType.equals("serveCustomers")) {
            return getCustomersServed()+"" ;
        }
        else if(objective.objectiveType.equals("serveDishes")) {
            return dishNames.size()+"" ;
        }
        return null;
    }

   /**
    * Pops the top screen of whichever gameplay view is active, using the same ViewGameplay2-first
    * choice as the other helpers.
    */
   public static void resumeGameplay(){
       if(ViewGameplay2.getInstance() != null)
           ViewGameplay2.getInstance().popScreen();
       else
           ViewGameplay.getInstance().popScreen();
   }

    /**
     * Matches by substring in a fixed order: hide, then random, then magician. A token containing
     * two of these words resolves to the first in that order, so "random-hide-1-2" returns
     * hideProbability. A token with none of them gives null, and parseProbabilities skips it.
     */
    public static Probability findProbability(String token) {
        if (token.contains("hide")) {
            return hideProbability;
        }
        if (token.contains("random")) {
            return randomProbability;
        }
        if (token.contains("magician")) {
            return magicianProbability;
        }
        return null;
    }

    /**
     * Touches the objective timer only when it exists and is running. The coin HUD is refreshed in
     * every case, including when there is no timer.
     */
    public static void pauseObjectiveTimer() {
        if (objectiveTimer != null) {
            if (objectiveTimer.isRunning()) {
                objectiveTimer.start();
                objectiveTimer.pause();
            }
        }
        HUDManager.coinHud.update();
    }

    /**
     * With ViewGameplay2 the value comes from the story map; otherwise it comes from the current
     * level's random food change time.
     */
    public static float getLevelSpeed() {
        if(ViewGameplay2.getInstance() != null)
            return ViewGameplay2.getInstance().cafeStoryMap.getRandomFoodChangeTime();
        else
            return LevelInfo.getCurrentLevel().getRandomFoodChangeTime();

    }

    /**
     * Same guards as pauseObjectiveTimer. The HUD refresh always runs.
     */
    public static void resumeObjectiveTimer() {
        if (objectiveTimer != null) {
            if (objectiveTimer.isRunning()) {
                objectiveTimer.start();
                objectiveTimer.resume();
            }
        }
        HUDManager.coinHud.update();
    }

    public static ScreenWarning getScreenWarning() {
        return screenWarning;
    }

    /**
     * levelIndex goes up before any branch. With remote config applied, the level range config is
     * reloaded when enabled and the view id is set to 500. Without ViewGameplay2 only the id is
     * set. Otherwise the transition screen is shown with both levelAdvanced and levelRetry false.
     * Unlike advanceToNextLevel, this method never calls LevelInfo.selectLevel.
     */
    public static void goToNextLevel() {
        levelIndex++;
        SoundManager.stopAll();
        if(Game.isRemoteConfigApplied) {
            LevelRangeAssets.loadEnabledFlag();
            if (LevelRangeAssets.enabled)
                LevelRangeAssets.loadConfig(true);

            Game.setCurrentLevelId(500);


        } else {
            if (ViewGameplay2.getInstance() == null) {
                Game.setCurrentLevelId(500);
            } else {
                SoundManager.stopAll();
                GamePlayInfo.screenNextLevelTransition.levelAdvanced = false;
                GamePlayInfo.screenNextLevelTransition.levelRetry = false;
                GamePlayInfo.showScreen(GamePlayInfo.screenNextLevelTransition);
            }
        }

    }

    public static Screen getScreenSaveYourProgress() {
        return screenSaveYourProgress;
    }

    /**
     * A restaurant change is consumed: the first call after it returns true and clears the flag,
     * so the next call falls through to the counter test. Otherwise every changeViewLevels-th load
     * qualifies. With changeViewLevels 3, loadCounter 6 gives true and 7 gives false.
     */
    public static boolean shouldShowInterstitial(){
        if(FoodMatchInfo.restaurantChanged){
            FoodMatchInfo.restaurantChanged = false;
            return true;
        }
        else return ScreenLoading2.loadCounter % LevelRangeAssets.changeViewLevels == 0;
    }

    /**
     * Bones with both getX() and getY() equal to zero are skipped. The names are then lowercased and
     * matched by substring, so any name containing one of the listed words, in any case, is
     * excluded. The remaining bones are returned in ascending getWorldY() order.
     */
    public static ArrayList getSortedBones(SpineSkeleton skeleton) {
        ArrayList bones = new ArrayList();
        // skeleton.skeleton is the Spine skeleton inside the wrapper. getBones returns a libGDX
        // Array, so it is indexed by its size field rather than size().
        Array sourceBones = skeleton.skeleton.getBones();
        for (int i = 0; i < sourceBones.size; i++) {
            Bone tableBone = (Bone) sourceBones.get(i);
            // getX and getY are the bone's local offsets, so a bone sitting exactly on its
            // parent's origin is left out.
            if (tableBone.getX() != 0 || tableBone.getY() != 0) {
                bones.add(tableBone);
            }
        }

        ArrayList finalBones = new ArrayList();
        for (int i = 0; i < bones.size(); i++) {
            Bone bone = (Bone) bones.get(i);

            // The name is lowercased once, so every test below is a case-insensitive substring
            // test. "LeftSideTable_2", for example, is dropped by the "sidetable" test.
            String boneName = bone.getData().getName().toLowerCase();
            if (boneName.contains("chef")) continue;
            if (boneName.contains("dustbin")) continue;
            if (boneName.contains("path")) continue;
            if (boneName.contains("ignore")) continue;
            if (boneName.contains("queue")) continue;
            if (boneName.contains("grid")) continue;
            if (boneName.contains("player")) continue;
            if (boneName.contains("bottomtable")) continue;
            if (boneName.contains("sidetable")) continue;
            if (boneName.contains("sidetablebox")) continue;
            // The single | evaluates both contains calls; the outcome is the same as with ||, and
            // either match skips the bone.
            if (boneName.contains("bg") | boneName.contains("customerspawn")) continue;
            if (boneName.contains("fences")) continue;
            if (boneName.contains("bosstable")) continue;
            if (boneName.contains("specialtable")) continue;
            finalBones.add(bone);
        }

        // Equal getWorldY() values compare as 0. Their relative order is left to the list's sort.
        finalBones.sort(new Comparator<Bone>() {
            @Override
            public int compare(Bone o1, Bone o2) {
                if (o1.getWorldY() > o2.getWorldY()) {
                    return 1;
                }
                if (o1.getWorldY() < o2.getWorldY()) {
                    return -1;
                }
                return 0;
            }
        });
        return finalBones;
    }

    /**
     * Cancels the live-event notifications and then lets NotificationManager reschedule its own.
     * The order matters, because rescheduling before the cancel would lose the new entries.
     */
    public static void refreshLiveEvents() {
        LiveEventsSystem.cancelNotifications();
        NotificationManager.refreshScheduledNotifications();
    }

    /**
     * Readies the next wave. It restarts the offline check, clears levelStarted and the
     * special-wave, forced-clear and objective flags, and drops objectiveTimer, so updateGamePlay
     * skips the objective until startObjectiveTimer runs. It also builds a new spawner and fresh
     * level-clear and game-over timers.
     */
    public static void resetWave() {
        offlineCheckTimer.start();
        levelStarted = false;
        customerWaves.reset();
        specialWave = false;
        forceLevelClearing = false;
        objectiveCompleted = false;
        objectiveTimer = null;
        customerSpawner = new CustomerSpawner(false);
        levelClearTimer = new Timer(2.0f);
        GamePlayInfo.gameOverTimer = new Timer(1.0f);
    }

    /**
     * Logs waveComplete with fixed values only when a spawner exists, customer waves are enabled
     * and no log has been sent yet. waveCompleteSent is set after the try, so a logging exception
     * still counts as sent and is not retried.
     */
    public static void trackWaveComplete() {
        if (GamePlayInfo.customerSpawner != null) {
            if (GamePlayInfo.customerWaves.enabled && !waveCompleteSent) {
                try {
                    DictionaryKeyValue table = new DictionaryKeyValue();
                    table.put("waveNumber", "bossWave");
                    table.put("noOfCustomersServed", 1);
                    AnalyticsManager.logEvent("waveComplete", table, false);
                } catch (Exception name) {
                    name.printStackTrace();
                }
                waveCompleteSent = true;
            }
        }
    }

    //Getter Setters ---------------------------------
    public static void setCafeTable(CafeTable table) {
        // Stores the table returned later by getCafeTable; resetStatics and deallocate set it back
        // to null.
        cafeTable = table;
    }

    /**
     * Clears the static state that café classes keep between levels, so the next level builds
     * everything again. Power-up counts survive only when carryForwardPowerUp is on.
     * CafeChef.foodCount goes to -1 rather than 0. Code that reads the cleared lists, such as
     * checkLevelComplete calling CafeCustomer.activeCustomers.size(), must not run until they are
     * rebuilt.
     */
    public static void resetStatics() {
        if (!Game.carryForwardPowerUp) {
            PowerUp.powerUpCounts = null;
        }
        waveCompleteSent = false;
        ScreenFoodMatch.instance = null;
        WaveEventPanel.instance = null;
        cafeTable = null;

        BossBGAnim.instance = null;
        CongratulationsVFX.instance = null;
        Switch_v2.paused = false;

        CafeCustomer.exitingCustomerCount = 0;
        CafeCustomer.customerCount = 0;
        CafeCustomer.entranceBone = null;
        GamePlayInfo.skeleton = null;
        GamePlayInfo.visibleBones = null;
        GamePlayInfo.collisionSpine = null;
        PowerUp.sessionUses = 0;

        CafeCustomer.activeCustomers = null;
        CafeCustomer.waitingCustomers = null;

        CafeChef.savedFoods = null;
        CafeChef.foodCount = -1;

        CafeFoodContainer.foodNames = null;
        CafeFoodContainer.foodPool = null;
        ScoreManager.levelBaseScore = 0;
        CafeChef.instance = null;
        CafeCustomerQueue.instance = null;
        CafeTable.allTables = null;

        CafeCustomer.servingCustomers = null;
        CafeCustomer.pendingServeCustomers = null;

        CafeCustomer.allCustomers = null;
        CafeDrinkContainer.instances = null;
        CafeFoodContainer.instances = null;
        CafeDustBin.instance = null;
        ChefTable.chefSlots = null;

        DecorationPolygonMoving.pathfindingInstance = null;
    }

    /**
     * Created by the constructor, reset by resetWave and set to null by deallocate. updateGamePlay
     * checks it for null, but most helpers here, such as isFormationActive, dereference it
     * directly.
     */
    public static CustomerWaves customerWaves;
    /*----------Customer Wave-------------*/
    public static ScreenLevelObjective screenLevelObjective;
    /**
     * Screen instances assigned outside this class. They are shown through showScreen or setters,
     * and deallocate calls deallocate on each one that is non-null before clearing it.
     */
    public static ScreenNoInternet screenNoInternet;
    public static ScreenInsufficientCoins screenInsufficientCoins;
    public static ScreenNextLevelTransition screenNextLevelTransition;
    public static ScreenLiveEventQuitWarning screenLiveEventQuitWarning;
    public static ScreenWarning screenWarning;
    public static ScreenPause screenPause;
    public static ScreenFoodMatch screenFoodMatch;
    public static ScreenFoodMatchToGameTransition screenFoodMatchToGameTransition;
    public static ScreenFMOrderComplete screenFmOrderComplete;
    public static ScreenFoodMatchNotEnoughCoins screenFoodMatchNotEnoughCoins;
    public static ScreenGameOver screenGameOver;
    public static ScreenLevelClear screenLevelClear;
    public static ScreenSaveYourProgress screenSaveYourProgress;
    /**
     * Its duration is chosen by startLevelClearTimer. updateTimers ticks it only while the screen
     * stack is empty, and when it expires it calls showLevelClearFlow.
     */
    public static Timer levelClearTimer;
    /**
     * Started by startGameOverTimer. updateTimers ticks it only while no screen is open, and its
     * expiry calls handleGameOver.
     */
    public static Timer gameOverTimer;

    public static ArrayList musicTracks;
    public static CustomerGenderInfo customerGenderInfo;
    public static boolean specialWave;

    /**
     * Started by handleCustomerTimeout after customers are marked for removal. When it expires,
     * updateGamePlay removes the leaving customers and stops it.
     */
    public static Timer customerSpawnTimer = new Timer(1.0f);
    /**
     * Set by forceLevelClear, so checkLevelComplete ends the level even with customers still
     * present. initForcedLevelClearTimer and resetWave clear it.
     */
    public static boolean forceLevelClearing;
    /** The table formation skeleton of the level and the bones its tables were placed from (buildFormation). */
    public static SpineSkeleton formationSkeleton;
    /**
     * The same list as visibleBones: every formation bone with a nonzero local offset.
     */
    public static ArrayList tableResources;
    public static boolean objectiveCompleted;
    /**
     * Created by initForcedLevelClearTimer. forceLevelClear stops it and sets it to null, so it
     * fires at most once per start.
     */
    public static Timer forceLevelClearTimer;
    /**
     * Null whenever no timed objective is running. startObjectiveTimer creates it;
     * handleCustomerTimeout, startLevelClearTimer and resetWave clear it.
     */
    public static Timer objectiveTimer;

    //Getter Setters ---------------------------------
    public static void setLevelIndex(int index) {
        levelIndex = index;
    }

    public static int getLevelIndex() {
        return levelIndex;
    }

    public static LiveEventPanel getLiveEventPanel() {
        return liveEventPanel;
    }

    /**
     * The panel must exist and have an active screen. The next three queries return false whenever
     * this is false.
     */
    public static boolean isLiveEventActive() {
        return (liveEventPanel != null && (liveEventPanel.hasActiveScreen()));
    }

    /**
     * Asks the panel whether its top screen is ready, but only while a live event is active.
     */
    public static boolean isLiveEventCompleted() {
        if (isLiveEventActive())
            return (liveEventPanel.isTopScreenReady());
        return false;
    }

    /**
     * True only while a live event is active and its top screen is the intro.
     */
    public static boolean isLiveEventAvailable() {
        if (isLiveEventActive())
            return (liveEventPanel.isIntroTop());
        return false;
    }

    /**
     * True only while a live event is active and its top screen reports that it is done.
     */
    public static boolean isLiveEventEnded() {
        if (isLiveEventActive()) {
            return (liveEventPanel.isTopScreenDone());
        }
        return false;
    }

    /**
     * Runs when the level-clear timer expires. In order, it saves stars, reports the tutorial,
     * sends analytics and stops the timer, and adds offline levels when both the network and the
     * offline wallet are on. Then it picks an ad. The start ad wins over the middle ad, and
     * whichever is shown, the other is preloaded. Only when no ad is shown are both preloaded and
     * the level-clear screen pushed directly from here.
     */
    public void showLevelClearFlow(){
        LevelInfo.saveLevelStars(ScreenLevelClear.calculateStarRating());
        NewTutorialManager.reportFullTutorialCompleted();
        ScreenLevelClear.sendLevelClearAnalytics();
        levelClearTimer.stop();
        if(PlatformService.isNetworkAvailable() && PlatformService.isOfflineWalletEnabled())
            OfflineLevelWallet.addOfflineLevels();
        // The level must be in the ad range and ads must not be purchased; together with one ready
        // ad, these decide which branch runs.
        boolean adAllowed = Game.isLevelInAdRange();
        boolean showAds = !Game.isAdsPurchased;
        boolean startAdReady = AdManager.isAdAvailable("start");
        boolean middleAdReady = AdManager.isAdAvailable("middle");

        if (adAllowed && showAds && startAdReady) {
            // Each caller sets its own value: 53 here, 52 in handleGameOver and 51 in
            // showAdThenScreen.
            Game.maxRetryCount = 53;
            Game.logShowAdCalled("start", "LevelClear");
            AdManager.loadAd("middle");

        } else if (adAllowed && showAds && middleAdReady) {
            Game.maxRetryCount = 53;
            Game.logShowAdCalled("middle", "LevelClear");
            AdManager.loadAd("start");

        } else {
            // Records why no ad was shown, using the same four flags that chose this branch.
            trackAdNotCalled(adAllowed, showAds, startAdReady, middleAdReady, "LevelClear");
            AdManager.loadAd("start");
            AdManager.loadAd("middle");
            showLevelClearWithAd();
        }
    }

    /**
     * Skips everything if the level-clear screen is already on the stack, so it is never pushed
     * twice. Before pushing, it starts loading the middle ad when ads are not purchased and that
     * ad is neither loading nor available.
     */
    public static void showLevelClearWithAd() {
        if (!getScreenList().contains(screenLevelClear)) {
            if (!Game.isAdsPurchased && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle")) {
                AdManager.loadAd("middle");
            }
            showScreen(screenLevelClear);
        }
    }

    /**
     * ViewGameplay2 holds one player through setPlayer, while ViewGameplay adds the player to its
     * player query.
     */
    public static void addPlayerToView(Player player) {
        if (ViewGameplay2.getInstance() != null) {
            ViewGameplay2.getInstance().setPlayer(player);
        } else {
            ViewGameplay.playerQuery.addPlayer(player);
        }
    }

    /**
     * Entities go to the story map in ViewGameplay2, otherwise to the PolygonMap GUI layer.
     */
    public static void addEntity(GameEntity entity) {
        if (ViewGameplay2.getInstance() != null) {
            ViewGameplay2.getInstance().cafeStoryMap.addEntity(entity);
        } else {
            PolygonMap.getInstance().addGuiEntity(entity);
        }
    }

    public static Screen getScreenLevelClear() {
        return screenLevelClear;
    }

    public static Screen getScreenGameOver() {
        return screenGameOver;
    }

    public static Probability getHideProbability() {
        return GamePlayInfo.hideProbability;
    }

    public static Probability getMagicianProbability() {
        return GamePlayInfo.magicianProbability;
    }

    public static ArrayList getPendingList() {
        return GamePlayInfo.pendingList;
    }

    public static Probability getRandomProbability() {
        return GamePlayInfo.randomProbability;
    }

    /**
     * Builds the three probabilities in three stages. The arguments set the base ranges. A remote
     * range other than "---" then replaces a base range: "0.2-0.5" becomes Probability(0.2, 0.5).
     * When the current level has objectives, the objective's ranges are added with Probability.add
     * to whichever range is in place at that point.
     */
    public static void initProbabilities(float newMagicianMin, float newMagicianMax, float newHideFoodMin,
                                         float newHideFoodMax, float newRandomCustomerMin, float newRandomCustomerMax) {
        GamePlayInfo.magicianProbability = new Probability(newMagicianMin, newMagicianMax);
        GamePlayInfo.hideProbability = new Probability(newHideFoodMin, newHideFoodMax);
        GamePlayInfo.randomProbability = new Probability(newRandomCustomerMin, newRandomCustomerMax);

        //Overriding probability range for magician
        String magicianRange = (String) Game.magicianProbabilityRange.getValue();
        // "---" means no remote override, so the range from the arguments stays.
        if (!magicianRange.equals("---")) {
            String[] values = magicianRange.split("-");
            magicianProbability = new Probability(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
        }

        //Overriding probability range for hideFood
        String hideRange = (String) Game.hideCustomerProbabilityRange.getValue();
        if (!hideRange.equals("---")) {
            String[] values = hideRange.split("-");
            hideProbability = new Probability(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
        }

        //Overriding probability range for randomCustomers
        String randomRange = (String) Game.randomCustomerProbabilityRange.getValue();
        if (!randomRange.equals("---")) {
            String[] values = randomRange.split("-");
            randomProbability = new Probability(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
        }

        // This runs after the overrides, so objective ranges are added to the overridden values as
        // well.
        if(LevelObjectivesInfo.isEnabledForCurrentLevel()){
            LevelObjective objective = LevelObjectivesInfo.getCurrentObjective();
            Probability magicianProbability_SOP = new Probability(objective.magicianCustomerProbabilityMin, objective.magicianCustomerProbabilityMax);
            Probability hideProbability_SOP = new Probability(objective.hideFoodCustomerProbabilityMin, objective.hideFoodCustomerProbabilityMax);
            Probability randomProbability_SOP = new Probability(objective.randomCustomerProbabilityMin, objective.randomCustomerProbabilityMax);

            magicianProbability.add(magicianProbability_SOP);
            hideProbability.add(hideProbability_SOP);
            randomProbability.add(randomProbability_SOP);

        }
    }

    public static void showFoodMatchScreen() {
        GamePlayInfo.showScreen(GamePlayInfo.screenFoodMatch);
    }

    /**
     * Passes the level's six min/max values in the order initProbabilities expects: magician, hide
     * food, random customer.
     */
    public static void initProbabilitiesFromLevel(Level level) {
        initProbabilities(level.getMagicianProbMin(), level.getMagicianProbMax(), level.getHideFoodProbMin(), level.getHideFoodProbMax(), level.getRandomCustomerProbMin(), level.getRandomCustomerProbMax());
    }

    /**
     * Mirrors showLevelClearFlow for a lost level. The game-over timer stops first, then the same
     * start-before-middle ad choice is made. Only the no-ad branch pushes the game-over screen
     * from here.
     */
    public static void handleGameOver() {
        GamePlayInfo.gameOverTimer.stop();
        boolean adAllowed = Game.isLevelInAdRange();
        boolean showAds = !Game.isAdsPurchased;
        boolean startAdReady = AdManager.isAdAvailable("start");
        boolean middleAdReady = AdManager.isAdAvailable("middle");

        if (adAllowed && showAds && startAdReady) {
            Game.maxRetryCount = 52;
            Game.logShowAdCalled("start", "GameOver");
            AdManager.loadAd("middle");

        } else if (adAllowed && showAds && middleAdReady) {
            Game.maxRetryCount = 52;
            Game.logShowAdCalled("middle", "GameOver");
            AdManager.loadAd("start");

        } else {
            trackAdNotCalled(adAllowed, showAds, startAdReady, middleAdReady, "GameOver");
            AdManager.loadAd("start");
            AdManager.loadAd("middle");
            showGameOverScreen();
        }
    }

    /**
     * A null attribute set gives zero for every range. Remote overrides and objective additions
     * still apply afterwards inside initProbabilities.
     */
    public static void initProbabilitiesFromAttrs(SpecialCustomerAttrSet attrs) {
        if (attrs == null) {
            initProbabilities(0, 0, 0, 0, 0, 0);
        } else {
            initProbabilities(attrs.getMagicianCustomerProbabilityMin(), attrs.getMagicianCustomerProbabilityMax(), attrs.getHideFoodCustomerProbabilityMin(), attrs.getHideFoodCustomerProbabilityMax(), attrs.getRandomCustomerProbabilityMin(), attrs.getRandomCustomerProbabilityMax());
        }
    }

    public static void showGameOverScreen() {
        showScreen(GamePlayInfo.screenGameOver);
    }

    /**
     * handleGameTimeout uses this when objectives are enabled. updateTimers then calls
     * handleGameOver once the timer runs out with no screen open.
     */
    public static void startGameOverTimer() {
        GamePlayInfo.gameOverTimer.start();
    }

    /**
     * Both branches require the current view's viewType to be 500. ViewGameplay2 then checks for a
     * blocking screen on top, and ViewGameplay checks for an active loading screen.
     */
    public static boolean isSpecialMode() {
        ViewGameplay2 viewGameplay2 = ViewGameplay2.getInstance();
        if (viewGameplay2 != null)
            return (GameManager.currentView.viewType == 500 && ViewGameplay2.isBlockingScreenOnTop());
        return (GameManager.currentView.viewType == 500 && ViewGameplay.isLoadingScreenActive());
    }


    /**
     * Chooses the end of the level from its star rating. In both star branches, when objectives
     * are met but customer waves are not yet enabled, the first call sets waveStarted and shows
     * the warning screen, and later calls do nothing. Otherwise, with one star or more, the wave
     * is logged and a special-wave level starts the puzzle wave while any other level ends. With
     * zero stars it takes the timeout path.
     */
    public static void handleLevelClear() {
        if (ScreenLevelClear.calculateStarRating() >= 1) {
            //Handling 1 star before formation mode
            if (customerWaves.objectivesMet && !customerWaves.enabled) {
               if(!customerWaves.waveStarted) {
                   customerWaves.waveStarted = true;
                   showScreen(getScreenWarning());
               }
            } else {
                //Handling formation mode
                trackWaveComplete();
                // This branch uses ViewGameplay2 directly, so it assumes that view is active on
                // special-wave levels.
                if(LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber()))
                    ViewGameplay2.getInstance().cafeStoryMap.waveEventPanel.startPuzzleWave();
                else
                    getPlayer().endLevel();
            }
        } else {
            //Handling 0 star before formation mode
            if (customerWaves.objectivesMet && !customerWaves.enabled) {
                if(!customerWaves.waveStarted) {
                    customerWaves.waveStarted = true;
                    showScreen(getScreenWarning());
                }
            } else {
                //Handling Game time out after formations
                handleGameTimeout();
            }

        }

    }

    /**
     * Levels with objectives delay game over through the game-over timer. Other levels run
     * handleGameOver at once.
     */
    public static void handleGameTimeout() {
        if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
            startGameOverTimer();
        } else {
            handleGameOver();
        }
    }

    public static boolean isForceLevelClearing() {
        return forceLevelClearing;
    }

    /**
     * Runs when a customer leaves or an objective is met. The level is complete once the objective
     * is met, the forced clear runs, or the spawner has sent its last wave and no customer is left.
     * handleLevelClear then ends the level by its stars (or takes the timeout path); Player.endLevel
     * starts the clear timer, which brings up the level-clear screen.
     */
    public static void checkLevelComplete() {
        Player player = getPlayer();
        // The early return on a running clear timer stops a level from being cleared twice while
        // the first clear is still counting down.
        if (player == null || player.isLevelEnded() || levelClearTimer.isRunning()) return;
        // allServed holds when the spawner is null or has sent every customer, and no customer is
        // active. For example, allSpawned true with two active customers gives false.
        boolean allServed = (customerSpawner == null || customerSpawner.allSpawned) && CafeCustomer.activeCustomers.size() == 0;
        if (!objectiveCompleted && !forceLevelClearing && !allServed) return;
        handleLevelClear();
    }

    public static LevelObjective getCurrentObjective() {
        return LevelObjectivesInfo.getCurrentObjective();
    }

    /** The current objective is met; checkLevelComplete then ends the level. */
    public static void completeObjective() {
        objectiveCompleted = true;
    }

    public static boolean isObjectiveComplete() {
        return objectiveCompleted;
    }

    /**
     * Identical to retryLevel, which does all the work.
     */
    public static void restartLevel() {
        retryLevel();
    }

    /** Makes screen the current one of the gameplay view without pushing it again. */
    public static void setCurrentScreen(Screen screen) {
        if (ViewGameplay2.getInstance() != null) {
            ViewGameplay2.getInstance().currentScreen = screen;
        } else {
            ViewGameplay.getInstance().currentScreen = screen;
        }
    }

    public static Timer getLevelClearTimer() {
        return levelClearTimer;
    }

    /**
     * Picks the clear delay before starting the timer. With LevelRangeAssets enabled, only timed
     * levels with customer waves get 3.75; special-wave levels are tested first and get 2.0, and
     * every other case is 2.0. Without it, timed waves and the wave animation get 3.75,
     * specialWave gets 2.75 and anything else 2.0. For example, a disabled range with no waves, no
     * animation and specialWave true gives 2.75.
     */
    public static void startLevelClearTimer() {
        int levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
        if (LevelRangeAssets.enabled) {
            if (LevelObjectivesInfo.isSpecialWaveForLevel(levelNumber)) {
                levelClearTimer.setDuration(2.0f);
            } else if ((LevelObjectivesInfo.getNoOfCustomerWaves() > 0) && LevelObjectivesInfo.isTimedLevel(levelNumber)) {
                levelClearTimer.setDuration(3.75f);
            } else if (LevelObjectivesInfo.isShowWaveAnimation()) {
                levelClearTimer.setDuration(2.0f);
            } else if (specialWave) {
                levelClearTimer.setDuration(2.0f);
            } else {
                levelClearTimer.setDuration(2.0f);
            }
        } else if ((LevelObjectivesInfo.getNoOfCustomerWaves() > 0) && LevelObjectivesInfo.isTimedLevel(levelNumber)) {
            levelClearTimer.setDuration(3.75f);
        } else if (LevelObjectivesInfo.isShowWaveAnimation()) {
            levelClearTimer.setDuration(3.75f);
        } else if (specialWave) {
            levelClearTimer.setDuration(2.75f);
        } else {
            levelClearTimer.setDuration(2.0f);
        }
        levelClearTimer.start();
        // On objective levels the running objective timer is stopped and dropped, so it cannot
        // fire handleCustomerTimeout during the clear countdown.
        if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
            if (objectiveTimer != null) {
                objectiveTimer.stop();
                objectiveTimer = null;
                refreshObjectiveState();
            }
        }
    }

    /**
     * Forwards a touch to the live-event panel when there is one.
     */
    public static void setLiveEventPosition(int tx, int ty) {
        if (liveEventPanel != null)
            liveEventPanel.onTouch(tx, ty);
    }

    /**
     * Called only from updateGamePlay after forceLevelClearTimer has expired, so that timer is
     * non-null here. Setting forceLevelClearing lets checkLevelComplete end the level.
     * Non-follower customers get their orders refreshed, and the map is then updated.
     */
    public void forceLevelClear() {
        forceLevelClearing = true;
        forceLevelClearTimer.stop();
        forceLevelClearTimer = null;
        for (int i = 0; i < CafeCustomer.activeCustomers.size(); i++) {
            CafeCustomer cur_customer = (CafeCustomer) CafeCustomer.activeCustomers.get(i);
            if (cur_customer.isFollower)
                continue;

            cur_customer.refreshOrder();
        }
        refreshViewGameplay();
    }

    /**
     * ViewGameplay2 uses the camera's own centre. Otherwise the midpoint of the first zone is
     * used: left 100 and right 500 give 300.
     */
    public static float getCameraCenterX() {
        float center;
        if (ViewGameplay2.getInstance() != null) {
            center = CameraController.getCameraCenterX();
        } else {
            MapZone rect = ((MapZone) CameraController.zoneMap.valueArray()[0]);
            center = rect.left + (rect.right - rect.left) / 2;
        }
        return center;
    }

    public static void setLiveEventScreen(Screen screen) {
        if (liveEventPanel != null)
            liveEventPanel.onScreenChanged(screen);
    }

    /**
     * The duration comes from the current level's forced-clear setting. In top-level debug a
     * stopwatch with a duration of 9999 is started, and drawDebugInfo shows it. forceLevelClearing
     * is cleared so a new countdown starts from a normal state.
     */
    public static void initForcedLevelClearTimer() {
        forceLevelClearTimer = new Timer(ForceLevelClearInfo.getTimerForCurrentLevel());
        forceLevelClearTimer.start();
        if(Debug.topLevelDebug){
            stopWatch = new Timer(9999);
            stopWatch.start();
        }
        forceLevelClearing = false;
    }

    /**
     * Reads the current screen from whichever gameplay view is active.
     */
    public static Screen getCurrentScreen() {
        if (ViewGameplay2.getInstance() != null) {
            return ViewGameplay2.getInstance().getCurrentScreen();
        } else {
            return ViewGameplay.getInstance().getCurrentScreen();
        }
    }

    public static boolean isSpecialWave() {
        return specialWave;
    }

    /**
     * Called when the objective timer runs out. If more waves remain, or a formation is active but
     * customer waves are not, the timer is refilled to its full duration and paused, then waiting
     * and seated customers are collected and removed. Special-wave levels also highlight the
     * serve-all button. Otherwise the timer ends, the state and map refresh, all customers are
     * marked for removal and the spawn timer starts; when that timer expires, they are removed.
     */
    public void handleCustomerTimeout() {
        if (((LevelObjectivesInfo.getNoOfCustomerWaves() > 0) && customerSpawner.hasMoreWaves()) || (isFormationActive() && !isCustomerWaveActive())) {
            GamePlayInfo.objectiveTimer.setRemainingSeconds(GamePlayInfo.objectiveTimer.getDurationSeconds());
            GamePlayInfo.objectiveTimer.pause();

            //Remove all Orders and Customers except followers
            ArrayList list = CafeCustomer.waitingCustomers.copy();
            for (int i = 0; i < list.size(); i++) {
                ((CafeCustomer) list.get(i)).collectAndRemove();
            }

            for (int i = 0; i < CafeTable.allTables.size(); i++) {
                CafeTable table = (CafeTable) CafeTable.allTables.get(i);
                list = table.customers.copy();
                for (int j = 0; j < list.size(); j++) {
                    CafeCustomer customer = (CafeCustomer) list.get(j);
                    customer.collectAndRemove();

                }
            }
            // Only special-wave levels highlight the serve-all button before the next wave starts.
            if(LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber()))
                HUDManager.coinHud.serveAllButton.highlighted = true;

            return;
        }
        GamePlayInfo.objectiveTimer.stop();
        GamePlayInfo.objectiveTimer = null;
        refreshObjectiveState();
        refreshViewGameplay();

        //Timer for starting new waves
        CafeCustomer.markAllForRemoval();
        customerSpawnTimer.start();

    }

    /**
     * Recomputes specialWave from the level's threshold, clears the player's orders and
     * destinations, and refreshes the serve-all button. It needs a non-null player.
     */
    public static void refreshObjectiveState() {
        specialWave = LevelObjectivesInfo.isLevelPassedThreshold();

        getPlayer().resetOrdersAndDestinations();
        HUDManager.coinHud.serveAllButton.refresh();
    }


    /**
     * True only when a live-event panel exists and at least one screen is on the stack.
     */
    public static boolean hasPendingScreens() {
        return (liveEventPanel != null && getScreenList().size() > 0);
    }

    /**
     * Returns the stack of whichever gameplay view is active. Several helpers read its size to
     * decide whether gameplay is unobstructed.
     */
    public static ArrayList getScreenList() {
        if (ViewGameplay2.getInstance() != null)
            return ViewGameplay2.getInstance().screenStack;
        else
            return ViewGameplay.getInstance().screenStack;
    }

    /**
     * Makes the same ad choice as the level-clear and game-over flows, with the caller name as the
     * analytics place. Unlike them, the fallback only preloads both ads and pushes no screen.
     */
    public static void showAdThenScreen(String caller) {
        boolean adAllowed = Game.isLevelInAdRange();
        boolean showAds = !Game.isAdsPurchased;
        boolean startAdReady = AdManager.isAdAvailable("start");
        boolean middleAdReady = AdManager.isAdAvailable("middle");

        if (adAllowed && showAds && startAdReady) {
            Game.maxRetryCount = 51;
            Game.logShowAdCalled("start", caller);
            AdManager.loadAd("middle");

        } else if (adAllowed && showAds && middleAdReady) {
            Game.maxRetryCount = 51;
            Game.logShowAdCalled("middle", caller);
            AdManager.loadAd("start");
        } else {
            trackAdNotCalled(adAllowed, showAds, startAdReady, middleAdReady, caller);
            AdManager.loadAd("start");
            AdManager.loadAd("middle");
        }
    }

    public static CafeTable getCafeTable() {
        return GamePlayInfo.cafeTable;
    }

    public static boolean hasDishNames() {
        return GamePlayInfo.dishNames != null;
    }

    /**
     * Only the magician range is checked. A level with only hide or random chances still reports
     * false.
     */
    public static boolean hasProbability() {
        return GamePlayInfo.magicianProbability.baseChance > 0 || GamePlayInfo.magicianProbability.increment > 0;
    }

    /**
     * The track list is built once from the set1 folder. It leaves out paths containing powerup,
     * menu, bonus or levelMusic16, and later calls reuse the cached list. Each call switches to a
     * random entry with a 1.0 fade argument.
     */
    public static void playRandomLevelMusic() {
        if (musicTracks == null) {
            FileHandle dirHandle = Gdx.files.internal("levelRangeAssets/music/set1");
            FileHandle[] files = dirHandle.list();
            musicTracks = new ArrayList();
            for (int i = 0; i < files.length; i++) {
                FileHandle file = files[i];
                String fileName = file.path();
                if (fileName.contains("powerup")||fileName.contains("menu")||fileName.contains("bonus")||fileName.contains("levelMusic16")) continue;
                musicTracks.add(fileName);
            }
        }
        String airTrack = (String) musicTracks.randomElement();
        MusicManager.requestSwitchTrack(1.0f, airTrack, -1);
    }

    public static void resetLevelIndex(int index) {
        levelIndex = index;
    }

    /**
     * Joins a label for each failed condition with commas. adAllowed false and startAdReady false,
     * with the other two true, give "interstitialADThresholdFail,startADNotDownloaded". The reason
     * and the caller's place are sent as one show_ad_not_called event.
     */
    public static void trackAdNotCalled(boolean adAllowed, boolean showAds, boolean startAdReady, boolean middleAdReady, String caller) {
        DictionaryKeyValue adNotCalledReason = new DictionaryKeyValue();
        String reason = "";
        if (!adAllowed) {
            reason += "interstitialADThresholdFail";
        }
        if (!showAds) {
            if (!reason.equals("")) reason += ",";
            reason += "adsDisabled";
        }
        if (!startAdReady) {
            if (!reason.equals("")) reason += ",";
            reason += "startADNotDownloaded";
        }
        if (!middleAdReady) {
            if (!reason.equals("")) reason += ",";
            reason += "middleADDownloaded";
        }
        adNotCalledReason.put("reason", reason);
        adNotCalledReason.put("place", caller);
        AnalyticsManager.logEvent("show_ad_not_called", adNotCalledReason, false);
    }

    /**
     * Loads the CSV of object scales through BitmapCacher.
     */
    public static void loadScalesConfig() {
        String filePath = "Configs/GameObjects/Scales.csv";
        BitmapCacher.loadScaleConfig(filePath);
    }

    /**
     * With remote config applied, a successful resync reloads level info and clears the flag, so
     * later calls use the local branch. The level range config reloads and the next level is
     * selected before the view id is set to 500. Without ViewGameplay2 the next level is selected
     * and the view reloaded. With ViewGameplay2, an interstitial turn does the same, and any other
     * turn shows the transition screen with levelAdvanced true.
     */
    public static void advanceToNextLevel() {
        if (Game.isRemoteConfigApplied) {
            if(Game.resyncRemoteConfigIfAvailable()){
                Game.reloadLevelInfo();
                Game.isRemoteConfigApplied = false;
            }
            LevelRangeAssets.loadEnabledFlag();
            if (LevelRangeAssets.enabled)
                LevelRangeAssets.loadConfig(true);

            LevelInfo.selectLevel(LevelInfo.getNextLevel().getIndex());
            Game.setCurrentLevelId(500);

        } else {
            if (ViewGameplay2.getInstance() == null) {

                LevelInfo.selectLevel(LevelInfo.getNextLevel().getIndex());
                Game.setCurrentLevelId(500);


            } else {

                // shouldShowInterstitial clears FoodMatchInfo.restaurantChanged when it returns
                // true, so this check has a side effect.
                if (shouldShowInterstitial()) {
                    LevelInfo.selectLevel(LevelInfo.getNextLevel().getIndex());
                    Game.setCurrentLevelId(500);
                } else {
                    SoundManager.stopAll();
                    GamePlayInfo.screenNextLevelTransition.levelRetry = false;
                    GamePlayInfo.screenNextLevelTransition.levelAdvanced = true;
                    GamePlayInfo.showScreen(GamePlayInfo.screenNextLevelTransition);
                }
            }
        }
    }

    /**
     * Creates the gender data and loads it at once. getCustomerGenderInfo returns null before this
     * has run.
     */
    public static void initCustomerGenderInfo() {
        customerGenderInfo = new CustomerGenderInfo();
        customerGenderInfo.load();
    }

    /**
     * Plays the click sound and asks the music to pause. openPauseScreen only pushes the screen.
     */
    public static void showPauseScreen() {
        Game.playButtonClickSound();
        GamePlayInfo.showScreen(GamePlayInfo.screenPause);
        MusicManager.requestPause();
    }

    public static CustomerGenderInfo getCustomerGenderInfo() {
        return customerGenderInfo;
    }

    /**
     * The same three routes as advanceToNextLevel, but the level comes from
     * LevelInfo.selectBonusLevel and the transition screen gets levelRetry true.
     */
    public static void retryLevel() {
        if (Game.isRemoteConfigApplied) {
            LevelRangeAssets.loadEnabledFlag();
            if (LevelRangeAssets.enabled)
                LevelRangeAssets.loadConfig(true);

            LevelInfo.selectBonusLevel();

            Game.setCurrentLevelId(500);

        } else {
            if (ViewGameplay2.getInstance() == null) {
                LevelInfo.selectBonusLevel();
                Game.setCurrentLevelId(500);
            } else {
                GamePlayInfo.screenNextLevelTransition.levelAdvanced = false;
                GamePlayInfo.screenNextLevelTransition.levelRetry = true;
                GamePlayInfo.showScreen(GamePlayInfo.screenNextLevelTransition);
            }
        }

    }

    /**
     * Drops the pending list and dish names. nextDishName then returns null and hasDishNames
     * returns false.
     */
    public static void clearLists() {
        pendingList = null;
        dishNames = null;
    }

    public static void openPauseScreen() {
        showScreen(screenPause);
    }

    public static void showLevelObjectiveScreen() {
        showScreen(screenLevelObjective);
    }

    /**
     * Buttons and the count font are built only when hasActivePowerUps reports true.
     */
    public static void initPowerUpsIfNeeded() {
        if (hasActivePowerUps()) {
            initPowerUpButtons();
            loadPowerUpFont();
        }
    }

    /**
     * The button skeleton must be loaded into BitmapCacher before the buttons are built from it.
     */
    public static void initPowerUpButtons() {
        BitmapCacher.loadPowerUpButtons();
        createPowerUpButtons(BitmapCacher.powerUpButtonsSkeleton);
    }

    /**
     * Loads the font only once. An IOException leaves it null, and the trace is printed only with
     * verbose logging on.
     */
    public static void loadPowerUpFont() {
        try {
            if (powerUpCountFont == null) powerUpCountFont = new GameFont("Images/GUI/GamePlayView/powerUpCountFont/font");
        } catch (IOException name) {
            if (Game.isVerboseLogging) {
                name.printStackTrace();
            }
        }
    }

    /**
     * Pushes the screen onto whichever gameplay view is active.
     */
    public static void showScreen(Screen screen) {
        if(ViewGameplay2.getInstance() != null)
            ViewGameplay2.getInstance().setScreen(screen);
        else
            ViewGameplay.getInstance().setScreen(screen);
    }

    /**
     * Replaces the array with exactly four buttons, built from the same skeleton. Abilities are
     * assigned in a fixed order, fastSpeed, doubleMoney, instantCook, assistant, at positions from
     * PowerUp.getButtonPosition. Each button's state is then set from PowerUp.canUse.
     */
    public static void createPowerUpButtons(SkeletonResources skeleton) {
        powerUpButtons = new PowerUpButtons[4];
        int powerUpCount = 0;
        for (int i = 0; i < powerUpButtons.length; i++) {
            powerUpButtons[i] = new PowerUpButtons(skeleton);
        }
        Point fastSpeedPos = PowerUp.getButtonPosition("fastSpeed");
        powerUpButtons[powerUpCount].setAbility("fastSpeed", fastSpeedPos.x, fastSpeedPos.y);
        powerUpCount++;
        Point doubleMoneyPos = PowerUp.getButtonPosition("doubleMoney");
        powerUpButtons[powerUpCount].setAbility("doubleMoney", doubleMoneyPos.x, doubleMoneyPos.y);
        powerUpCount++;
        Point instantCookPos = PowerUp.getButtonPosition("instantCook");
        powerUpButtons[powerUpCount].setAbility("instantCook", instantCookPos.x, instantCookPos.y);
        powerUpCount++;
        Point assistantPos = PowerUp.getButtonPosition("assistant");
        powerUpButtons[powerUpCount].setAbility("assistant", assistantPos.x, assistantPos.y);
        for (int m = 0; m < powerUpButtons.length; m++) {
            PowerUpButtons pb = powerUpButtons[m];
            if (PowerUp.canUse(pb.abilityName)) {
                pb.lock();
            } else {
                pb.setIdle();
            }
        }
    }

    /**
     * True as soon as any stored count is above zero; null counts are skipped. For {fastSpeed:0,
     * assistant:2} it returns true at assistant. Without such a count, the current level number is
     * compared with PowerUp.spawnWaitTicks.
     */
    public static boolean hasActivePowerUps() {
        com.taltavik.platform.DictionaryKeyValue powerUpCounts = PowerUp.powerUpCounts;
        if (powerUpCounts != null && powerUpCounts.size() > 0) {
            Object[] counts = PowerUp.powerUpCounts.valueArray();
            for (int i = 0; i < counts.length; i++) {
                Object count = counts[i];
                if (count == null) continue;
                if ((Integer) count > 0) return true;
            }
        }
        return LevelInfo.getCurrentLevel().getLevelNumber() >= PowerUp.spawnWaitTicks;
    }

    /**
     * The caller is stored before the screen is shown, so the screen can report back to it.
     */
    public static void showInsufficientCoins(IScreenInsufficientCoinsCaller caller) {
        screenInsufficientCoins.setCaller(caller);
        GamePlayInfo.showScreen(screenInsufficientCoins);
    }

    /**
     * Same pattern: the listener is set first, then the warning screen is pushed.
     */
    public static void showLiveEventQuitWarning(IScreenWarningListener listener) {
        screenLiveEventQuitWarning.setListener(listener);
        GamePlayInfo.showScreen(screenLiveEventQuitWarning);
    }

    /**
     * Returns false while the quick shop is open, so touches pass through. Null slots are skipped.
     */
    public static boolean isPowerUpTouched(int sx, int sy) {
        if (QuickShop.isOpen()) return false;
        for (int i = 0; i < powerUpButtons.length; i++) {
            PowerUpButtons button = powerUpButtons[i];
            if (button == null) continue;
            if (button.isTouched(sx, sy)) return true;
        }
        return false;
    }

    /**
     * Returns true whenever a button was hit, whether or not the power-up activated, so the touch
     * is consumed either way. A hit is rejected, with one sound, when the count is missing or
     * below 1, the button is already active, or the player has an active effect and multiple
     * activation is off. Otherwise PowerUp.consumePowerUp decides, and success plays another sound
     * and selects the button.
     */
    public static boolean usePowerUpAt(int x, int y) {
        boolean used = false;
        if (PowerUp.powerUpCounts == null) return used;
        if (QuickShop.isOpen()) return used;
        for (int i = 0; i < powerUpButtons.length; i++) {
            PowerUpButtons button = powerUpButtons[i];
            if (button.isTouched(x, y)) {
                String type = button.abilityName;
                Integer count = (Integer) PowerUp.powerUpCounts.get(type);
                if (count == null || count < 1 || button.isActive() || (getPlayer().hasActiveEffect() && !Game.isMultiplePowerUpActivationEnabled())) {
                    SoundManager.setLooping(152, false);
                } else {
                    boolean activated = PowerUp.consumePowerUp(button);
                    if (activated) {
                        SoundManager.setLooping(230, false);
                        button.select();
                    }
                }
                used = true;
            }
        }
        return used;
    }

    /**
     * An exception from one button is swallowed, so the remaining buttons still update this frame.
     */
    public static void updatePowerUps() {
        for (int i = 0; powerUpButtons != null && i < powerUpButtons.length; i++) {
            try {
                powerUpButtons[i].update();
            } catch (Exception e) { }
        }
    }

    /**
     * Draws nothing without counts or while the quick shop is open. Three separate passes draw all
     * button bodies, then all counts, then all timers, so no count or timer is hidden under a
     * button drawn later. A missing count is drawn as 0, and each button's failure is contained
     * within its own pass.
     */
    public static void drawPowerUpButtons(PolygonSpriteBatch polyBatch, GameFont font) {
        if (PowerUp.powerUpCounts == null || QuickShop.isOpen()) return;

        for (int i = 0; powerUpButtons != null && i < powerUpButtons.length; i++) {
            try {
                Integer count = (Integer) PowerUp.powerUpCounts.get(powerUpButtons[i].abilityName);
                if (count == null) count = 0;
                powerUpButtons[i].draw(polyBatch, count);
            } catch (Exception e) {
                if (Game.isVerboseLogging) e.printStackTrace();
            }
        }
        for (int i = 0; powerUpButtons != null && i < powerUpButtons.length; i++) {
            try {
                Integer count = (Integer) PowerUp.powerUpCounts.get(powerUpButtons[i].abilityName);
                if (count == null) count = 0;
                powerUpButtons[i].drawCount(polyBatch, font, count);
            } catch (Exception e) {
                if (Game.isVerboseLogging) e.printStackTrace();
            }
        }
        for (int i = 0; powerUpButtons != null && i < powerUpButtons.length; i++) {
            try {
                powerUpButtons[i].drawTimer(polyBatch, font);
            } catch (Exception e) {
                if (Game.isVerboseLogging) e.printStackTrace();
            }
        }
    }

    /**
     * Clears specialWave and starts a timer sized for the current level. getCurrentObjective must
     * not return null here.
     */
    public static void startObjectiveTimer() {
         specialWave = false;
         objectiveTimer = new Timer(LevelObjectivesInfo.getCurrentObjective().getLevelTimeForCurrentLevel());
         objectiveTimer.start();
    }

    public static Timer getObjectiveTimer(){
        return objectiveTimer;
    }

    /**
     * Places the café from a table formation skeleton offset by plus_x and plus_y. It creates a
     * table for each remaining bone in ascending world Y, attaches the queue, entrance, dustbin,
     * chef and player to their named bones and sets up pathfinding from the grid bones. It also
     * stores the skeleton and a collision shape and builds the spawner's waves. CafeCustomerQueue,
     * CafeDustBin, CafeChef, the pathfinding instance, CafeCustomer.allCustomers and
     * customerSpawner must all exist beforehand.
     */
    public static void buildFormation(float plus_x, float plus_y, float min_x, float max_x, float min_y) {

        SpineSkeleton tableSkeleton = createFormationSkeleton(plus_x, plus_y);
        formationSkeleton = tableSkeleton;

        ArrayList bones = new ArrayList();
        // tableResources points to the same list that is filled below.
        tableResources = bones;
        Array sourceBones = tableSkeleton.skeleton.getBones();

        for (int i = 0; i < sourceBones.size; i++) {
            Bone tableBone = (Bone) sourceBones.get(i);
            if (tableBone.getX() != 0 || tableBone.getY() != 0) {
                bones.add(tableBone);
            }
        }

        ArrayList finalBones = new ArrayList();
        for (int i = 0; i < bones.size(); i++) {
            Bone bone = (Bone) bones.get(i);

            String boneName = bone.getData().getName().toLowerCase();
            if (boneName.contains("chef")) continue;
            if (boneName.contains("dustbin")) continue;
            if (boneName.contains("path")) continue;
            if (boneName.contains("ignore")) continue;
            if (boneName.contains("queue")) continue;
            if (boneName.contains("grid")) continue;
            if (boneName.contains("player")) continue;
            if (boneName.contains("bottomtable")) continue;
            if (boneName.contains("sidetable")) continue;
            if (boneName.contains("sidetablebox")) continue;
            if (boneName.contains("bg") | boneName.contains("customerspawn")) continue;
            if (boneName.contains("fences")) continue;
            if (boneName.contains("bosstable")) continue;
            if (boneName.contains("specialtable")) continue;

            finalBones.add(bone);
        }

        // The same ascending getWorldY order as getSortedBones, written with raw Object casts.
        finalBones.sort(new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((Bone) o1).getWorldY() > ((Bone) o2).getWorldY()) {
                    return 1;
                }
                if (((Bone) o1).getWorldY() < ((Bone) o2).getWorldY()) {
                    return -1;
                }
                return 0;
            }
        });


        for (int j = 0; j < finalBones.size(); j++) {
            Bone bone = (Bone) finalBones.get(j);
            // Each table receives the full bone list that passed the getX()/getY() test, not only the
            // name-filtered subset. The same full list is kept in visibleBones.
            CafeTable.create(bone, tableSkeleton, bones);
        }

        // Refreshes seating once all tables exist, and only when a PolygonMap is present.
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().updateCustomerSeating();

        // findBone matches exact names, so these bones need exactly this casing, unlike the
        // lowercase filter above.
        Bone bQueue = tableSkeleton.skeleton.findBone("Queue");
        CafeCustomerQueue.instance.followBone = bQueue;
        Bone bEnter = tableSkeleton.skeleton.findBone("customerSpawn");
        CafeCustomer.entranceBone = bEnter;
        Bone bDumpster = tableSkeleton.skeleton.findBone("dustBin");
        CafeDustBin.instance.followBone = bDumpster;
        Bone bChef = tableSkeleton.skeleton.findBone("chef");
        CafeChef.instance.attachToBone(bChef);
        Bone bPlayer = tableSkeleton.skeleton.findBone("player");

        // The formation must contain a bone named "player"; a missing one leaves bPlayer null
        // here.
        getPlayer().setPositionXY(bPlayer.getWorldX(), bPlayer.getWorldY());
        // createdAllObjects runs only after every table has been created, so each table can refer
        // to the full set.
        for (int m = 0; m < CafeTable.allTables.size(); m++) {
            CafeTable tableCustomer = (CafeTable) CafeTable.allTables.get(m);
            tableCustomer.createdAllObjects();

        }


        Bone baseBone = tableSkeleton.skeleton.findBone("gridCenter");
        Bone offsetBone = tableSkeleton.skeleton.findBone("gridUp");
        // The grid centre and up bones, plus the min_x, max_x and min_y bounds, define the
        // pathfinding area.
        DecorationPolygonMoving.pathfindingInstance.setupFromBones(baseBone, offsetBone, min_x, max_x, min_y);

        GamePlayInfo.visibleBones = bones;
        GamePlayInfo.skeleton = tableSkeleton;
        GamePlayInfo.collisionSpine = new CollisionSpine(tableSkeleton.skeleton);
        // Updated once right away, so the collision shape matches the posed skeleton before it is
        // first used.
        GamePlayInfo.collisionSpine.update();


        // Waves are prepared only when the spawner has no spawn groups yet, but they are rebuilt
        // for this layout every time.
        if (!customerSpawner.hasSpawnGroups()) {
            customerSpawner.prepareWaves();
        }
        customerSpawner.buildWaves();

        // Each existing customer looks up its table again, because the tables above were just
        // created.
        for (int j = 0; j < CafeCustomer.allCustomers.size(); j++) {
            CafeCustomer cafeCustomer = (CafeCustomer) CafeCustomer.allCustomers.get(j);
            cafeCustomer.findMapTable();
        }
    }

    /**
     * Builds a skeleton from the cached formation data and picks an animation by name. For a map
     * named "Park", the name is "formationAPark", or "formationBPark" when an objective uses the
     * special table formation or a formation is active. Special-wave levels use "specialFormation"
     * followed by the first formation listed for that level. Without ViewGameplay2 the level
     * supplies the name.
     */
    public static SpineSkeleton createFormationSkeleton(float offsetX, float offsetY) {

        SpineSkeleton tableSkeleton = new SpineSkeleton(null, BitmapCacher.tableFormationSkeleton);
        String formation;
        if (ViewGameplay2.getInstance() != null) {
            String mapName = ViewGameplay2.getInstance().cafeStoryMap.getMapName();

            if(LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber())){
                formation = "specialFormation"+LevelObjectivesInfo.getSpecialWaveCustomer(LevelInfo.getCurrentLevel().getLevelNumber()).formations[0];
            }
            else
                formation = (((LevelObjectivesInfo.isEnabledForCurrentLevel()) && (LevelObjectivesInfo.useSpecialTableFormation)) || isFormationActive()) ? "formationB" + mapName : "formationA" + mapName;
            // Only the ViewGameplay2 path asks the skeleton to throw when the animation is
            // missing.
            tableSkeleton.throwOnMissingAnim = true;
        } else {
            formation = LevelInfo.getCurrentLevel().getFormation();
        }
        tableSkeleton.setAnimationNameLoop(formation, true);
        // The position is set before the updates, so world transforms include the offset.
        tableSkeleton.skeleton.setPosition(offsetX, offsetY);
        tableSkeleton.update();
        tableSkeleton.update();
        return tableSkeleton;
    }

    /**
     * Resets all three ranges to (0, 0), then reads "|"-separated tokens of the form name-min-max
     * with integer values. "hide-10-20|magician-5-15" sets hide to (10, 20) and magician to (5,
     * 15), and random stays (0, 0). Tokens that findProbability does not recognise are ignored.
     */
    public static void parseProbabilities(String raw) {
        magicianProbability = new Probability(0, 0);
        hideProbability = new Probability(0, 0);
        randomProbability = new Probability(0, 0);
        String[] tokens = raw.split("\\|");
        Probability curProbability;
        for (int i = 0; i < tokens.length; i++) {
            String type = tokens[i];
            curProbability = findProbability(type);
            if (curProbability != null) {
                // Index 0 is the name, and indexes 1 and 2 are min and max; a recognised token
                // needs both numbers.
                String[] values = type.split("-");
                curProbability.setValues(Integer.parseInt(values[1]), Integer.parseInt(values[2]));
            }
        }
    }

    public static void startCustomerWaves() {
        customerWaves.createSkeleton();
    }

    /**
     * The wave controller's enabled flag; handleLevelClear and handleCustomerTimeout branch on it.
     */
    public static boolean isCustomerWaveActive() {
        return customerWaves.enabled;
    }

    /**
     * Reports the wave controller's objectivesMet flag, which gates the warning screen in
     * handleLevelClear.
     */
    public static boolean isFormationActive() {
        return customerWaves.objectivesMet;
    }

    /**
     * True only when a spawner exists, it has sent every customer, and customer waves are not
     * enabled.
     */
    public static boolean isCustomerWaveCompleted() {
        return customerSpawner != null && customerSpawner.allSpawned && !customerWaves.enabled;
    }

    /**
     * Updates story-map entities in ViewGameplay2. Otherwise it updates only the waves of the
     * PolygonMap, where refreshMap calls the full update.
     */
    public final void refreshViewGameplay(){
        if (ViewGameplay2.getInstance() != null) {
            ViewGameplay2.getInstance().cafeStoryMap.updateEntities();
        } else if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateWaves();
        }
    }

    public static void refreshMap() {
        if (ViewGameplay2.getInstance() != null) {
            ViewGameplay2.getInstance().cafeStoryMap.updateEntities();
        } else if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().update();
        }
    }

    /**
     * Both views use the same pending screen id, 500; nothing happens when neither view exists.
     */
    public static void reloadGameplayView() {
        if (ViewGameplay2.getInstance() != null) {
            ViewGameplay2.getInstance().setPendingScreenId(500);
        } else if (ViewGameplay.getInstance() != null) {
            ViewGameplay.getInstance().setPendingScreenId(500);
        }
    }

    public static void setCustomerWaveState(boolean value) {
        customerWaves.setEnabled(value);
    }

    /**
     * Runs each frame. The level-clear and game-over timers advance only while the screen stack is
     * empty, so an open screen freezes them. Each timer is stopped before its handler runs, so it
     * fires once per start.
     */
    public void updateTimers() {
        if (getScreenList() != null && getScreenList().size() == 0 && levelClearTimer.tickFrame()) {
            levelClearTimer.stop();
            showLevelClearFlow();
        }
        if (getScreenList() != null && getScreenList().size() == 0 && gameOverTimer.tickFrame()) {
            gameOverTimer.stop();
            handleGameOver();
        }
        // Runs every frame, before and independent of the offline check below.
        OfflineLevelWallet.retryAdBlockerCheck();
        // The offline check ticks whether or not screens are open. It pushes the no-internet
        // screen only when all of these hold: the stack is empty or holds the food match screen,
        // the view is not paused, the offline wallet is enabled and empty, ads are not purchased,
        // no ad or dialog is showing, and the game is offline (the backend does not answer).
        if(offlineCheckTimer.tickFrame()){
            if(isListEmptyOrFoodMatch(getScreenList()) && !isPausedView() && OfflineLevelWallet.enabled && OfflineLevelWallet.getWalletCount() <= 0 && !Game.isAdsPurchased && !AdManager.isAdShowing() && !dialogs.DialogManager.isShowing() && !PlatformService.isNetworkAvailable()) {
                try {
                    // Lookup or display errors are printed and swallowed, so the frame goes on.
                    if(LevelInfo.getCurrentLevel().getIndex() >= OfflineLevelWallet.showAfterLevel)
                        showScreen(getScreenNoInternet());
                }catch(Exception e){ e.printStackTrace();}

            }
        }

    }

    /**
     * Reports the active view's screenChanged flag, which the offline check treats as paused.
     */
    public final boolean isPausedView() {
        if (ViewGameplay2.getInstance() != null)
            return (ViewGameplay2.getInstance().screenChanged);
        return (ViewGameplay.getInstance().screenChanged);
    }

    /**
     * An empty stack always passes. The food match screen counts only under ViewGameplay2; under
     * ViewGameplay a non-empty stack always fails.
     */
    public static boolean isListEmptyOrFoodMatch(ArrayList list) {
        if(list.size() == 0) return true;
        if (ViewGameplay2.getInstance() != null) {
            return screenFoodMatch != null && list.contains(screenFoodMatch);
        }
        return false;
    }

    /**
     * Power-ups and the stopwatch tick every frame. The objective, spawn and forced-clear timers
     * advance only when a tutorial hand exists and is not showing a target, so with no
     * TutorialHand instance none of them run. The objective timer advances by the level's time
     * ratio, and handleCustomerTimeout runs when advance returns true.
     */
    public void updateGamePlay() {

        updatePowerUps();

        if(stopWatch != null)
            stopWatch.tickFrame();

        if (TutorialHand.getInstance() != null && !TutorialHand.getInstance().isShowingTarget()) {
            if (objectiveTimer != null && objectiveTimer.advance(LevelObjectivesInfo.getCurrentObjective().getLevelTimeRatioForCurrentLevel()))
                handleCustomerTimeout();

            if (customerSpawnTimer.tickFrame()) {
                CafeCustomer.removeLeavingCustomers();
                customerSpawnTimer.stop();
            }

            if (forceLevelClearTimer != null && forceLevelClearTimer.tickFrame()) {
                forceLevelClear();
            }
        }

        // Wave counting runs regardless of the tutorial guard, but it is skipped after deallocate.
        if(customerWaves != null)
            customerWaves.updateWaveCount();
    }

    /**
     * Shuts down the loader thread, releases each screen that exists and then the live-event
     * panel, and runs resetStatics last. Assets already queued on the executor may still run after
     * shutdown; it only refuses new tasks.
     */
    public void deallocate() {
        if (executor != null)
            executor.shutdown();
        executor = null;
        powerUpCountFont = null;
        customerSpawner = null;
        skeleton = null;
        collisionSpine = null;
        cafeTable = null;
        customerWaves = null;
        if (screenLevelObjective != null)
            screenLevelObjective.deallocate();
        screenLevelObjective = null;

        if (screenNoInternet != null)
            screenNoInternet.deallocate();
        screenNoInternet = null;

        if (screenInsufficientCoins != null)
            screenInsufficientCoins.deallocate();
        screenInsufficientCoins = null;

        if (screenNextLevelTransition != null)
            screenNextLevelTransition.deallocate();
        screenNextLevelTransition = null;

        if(screenFoodMatchNotEnoughCoins != null)
            screenFoodMatchNotEnoughCoins.deallocate();
        screenFoodMatchNotEnoughCoins = null;

        if (screenLiveEventQuitWarning != null)
            screenLiveEventQuitWarning.deallocate();
        screenLiveEventQuitWarning = null;

        if (screenWarning != null)
            screenWarning.deallocate();
        screenWarning = null;

        if (screenPause != null)
            screenPause.deallocate();
        screenPause = null;

        if (screenFoodMatch != null)
            screenFoodMatch.deallocate();
        screenFoodMatch = null;

        if (screenFmOrderComplete != null)
            screenFmOrderComplete.deallocate();
        screenFmOrderComplete = null;

        if (screenFoodMatchToGameTransition != null)
            screenFoodMatchToGameTransition.deallocate();
        screenFoodMatchToGameTransition = null;

        if (screenGameOver != null)
            screenGameOver.deallocate();
        screenGameOver = null;

        if (screenLevelClear != null)
            screenLevelClear.deallocate();
        screenLevelClear = null;

        if (screenSaveYourProgress != null)
            screenSaveYourProgress.deallocate();
        screenSaveYourProgress = null;

        customerSpawner = null;
        if (liveEventPanel!=null) {
            liveEventPanel.deallocate();
            liveEventPanel=null;
        }


        resetStatics();
    }

    /**
     * Resumes the live-event panel's screens when a panel exists.
     */
    public static void updateLiveEventTimer(){
        if(liveEventPanel != null)
            liveEventPanel.resumeScreens();
    }

    /**
     * Level clear and game over call this every frame, also on levels without a live event.
     */
    public static void updateLiveEventPanel(){
        // The check on the panel means levels without a live event are covered.
        if (liveEventPanel != null) liveEventPanel.updateTopScreen();
    }

    /**
     * Reads the story map's show time under ViewGameplay2, otherwise the level's hide-food show
     * time.
     */
    public static float getLevelMinSpeed() {
        if(ViewGameplay2.getInstance() != null)
            return ViewGameplay2.getInstance().cafeStoryMap.getShowTime();
        else
            return LevelInfo.getCurrentLevel().getHideFoodShowTime();
    }

    /**
     * Reads the map's hide time, or the level's hide-food hide time without ViewGameplay2.
     */
    public static float getLevelDuration() {
        if(ViewGameplay2.getInstance() != null)
            return ViewGameplay2.getInstance().cafeStoryMap.getHideTime();
        else
            return LevelInfo.getCurrentLevel().getHideFoodHideTime();
    }

    /**
     * Uses showAdThenScreen with the afterLoadingScreen place, and only when the game enables an
     * ad after loading.
     */
    public static void onLoadingComplete() {
        if(Game.isShowAdAfterLoading())
            showAdThenScreen("afterLoadingScreen");
    }

    /**
     * Starts the wave at the given index on the wave controller.
     */
    public static void setCustomerWaveCount(int index) {
        customerWaves.startWave(index);
    }

    /**
     * Requires customerWaves to be non-null, so it must not be called after deallocate.
     */
    public void drawCustomerWaves(PolygonSpriteBatch polyBatch) {

        customerWaves.render(polyBatch);
    }

    /**
     * The same ViewGameplay2-first choice, returned as a GameView for the live-event panel.
     */
    public static GameView getGameView() {
        return ViewGameplay2.getInstance() != null ? ViewGameplay2.getInstance() : ViewGameplay.getInstance();
    }

    /**
     * The order matters. Events are reloaded for the highest selectable level, and their assets
     * are queued on the executor. The panel is created next, because checkLiveEventNotification
     * reads it at the end.
     */
    public static void startLiveEvents(){
        LiveEventsSystem.reloadEvents(LevelInfo.getMaxSelectableLevel());
        loadLiveEventAssets();
        createLiveEventPanel();
        LiveEventsSystem.setRemoveEventOnLose(true);
        checkLiveEventNotification();
    }

    /**
     * Draws only with the level-attributes debug flag on and no screen open, as text lines at the
     * left edge from 75% to 89% of screen height. Goals are the target score times a percent over
     * 100: a target of 1000 with 80 gives 800.0.
     */
    public static void drawDebugInfo(PolygonSpriteBatch polyBatch) {
        if (Debug.levelAttributes && getScreenList() != null && getScreenList().size() == 0) {
            if ((ForceLevelClearInfo.limitPrimaryCustomersInQueue || LevelObjectivesInfo.isLimitPrimaryCustomersInQueue())) {
                String info = "Primary Customers In Queue : " + Wave.getWaveProgress();
                Bitmap.drawTextAt(polyBatch, info, GameManager.screenWidth * 0, GameManager.screenHeight * 0.75f, Point.ZERO);
            }

            String customerMoveSpeedStr = "Customer Move Speed : ";
            if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
                customerMoveSpeedStr += LevelObjectivesInfo.getCurrentObjective().getCustomerMoveSpeedForCurrentLevel();
            }
            else {
                customerMoveSpeedStr += ForceLevelClearInfo.getMovementSpeedForCurrentLevel();
            }
            Bitmap.drawTextAt(polyBatch, customerMoveSpeedStr, GameManager.screenWidth * 0, GameManager.screenHeight * 0.77f, Point.ZERO);

            String customerCount = "Customers served : " + ScoreManager.getRetryCount();

            Bitmap.drawTextAt(polyBatch, customerCount, GameManager.screenWidth * 0, GameManager.screenHeight *  0.79f, Point.ZERO);
            String star3Goal = "Level CLear Goal : ";
            if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
                star3Goal = "Level CLear 3 star Goal : ";
                star3Goal += ScoreManager.getTargetScore() * (LevelObjectivesInfo.getCurrentObjective().getThreeStarPercentForCurrentLevel() / 100f);
            } else {
                star3Goal += ScoreManager.getTargetScore() * (ForceLevelClearInfo.get3StarCompletionPercentage() / 100f);
            }
            Bitmap.drawTextAt(polyBatch, star3Goal, GameManager.screenWidth * 0, GameManager.screenHeight *  0.81f, Point.ZERO);

            if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
                Bitmap.drawTextAt(polyBatch, "Level CLear 2 star Goal : " + ScoreManager.getTargetScore() * (LevelObjectivesInfo.getCurrentObjective().getTwoStarPercentForCurrentLevel() / 100f), GameManager.screenWidth * 0, GameManager.screenHeight * 0.83f, Point.ZERO);

                Bitmap.drawTextAt(polyBatch, "Level CLear 1 star Goal : " + ScoreManager.getTargetScore() * (LevelObjectivesInfo.getCurrentObjective().getOneStarPercentForCurrentLevel() / 100f), GameManager.screenWidth * 0, GameManager.screenHeight * 0.85f, Point.ZERO);
            }
            if (GamePlayInfo.forceLevelClearTimer != null && forceLevelClearTimer.isRunning()) {
                Bitmap.drawTextAt(polyBatch, "Forced Lv Clr timer : " + forceLevelClearTimer.getWholeSeconds(), GameManager.screenWidth * 0, GameManager.screenHeight * 0.87f, Point.ZERO);
            }
            if (stopWatch != null && stopWatch.isRunning()) {
                Bitmap.drawTextAt(polyBatch, "Stop Watch : " + stopWatch.getWholeSeconds(), GameManager.screenWidth * 0, GameManager.screenHeight * 0.89f, Point.ZERO);
            }

        }
    }

    /**
     * Paints the story map's entities, or the PolygonMap when that exists.
     */
    public static void drawPolygonMap(PolygonSpriteBatch polyBatch) {
        if (ViewGameplay2.getInstance() != null) {
            ViewGameplay2.getInstance().cafeStoryMap.paintEntities(polyBatch);
        } else {
            if (PolygonMap.getInstance() != null)
                PolygonMap.getInstance().paint(polyBatch);
        }
    }

    /**
     * The panel's screens and its overlay are drawn by separate methods, so the caller decides
     * their layering.
     */
    public static void drawLiveEvent(PolygonSpriteBatch polyBatch){
        if (liveEventPanel != null) {
            liveEventPanel.renderScreens(polyBatch);
        }
    }

    public static void drawLiveEventOverlay(PolygonSpriteBatch polyBatch){
        if (liveEventPanel != null) {
            liveEventPanel.renderOverlay(polyBatch);
        }
    }

    public static Screen getScreenNoInternet() {
        return screenNoInternet;
    }

    /**
     * Always cancels live-event notifications first, then schedules new ones only if every guard
     * passes: the panel is unfinished, endTime is nonzero, time remains, the state is not 1, the
     * player is participating, the intro has been shown and a config exists. The elapsed time is
     * now minus (endTime minus duration). With endTime 10000, duration 4000 and now 7000, that
     * gives 1000.
     */
    public static void checkLiveEventNotification() {
        LiveEventsSystem.cancelNotifications();
        if (liveEventPanel != null && !liveEventPanel.isFinished()) {
            LiveEvent liveEvent = liveEventPanel.liveEvent;
            if (liveEvent.endTime == 0) {
                return;
            }

            long timeRemaining = liveEvent.getTimeRemaining();
            int eventState = liveEvent.getEventState();
            if (timeRemaining > 0 && eventState != 1) {
                boolean participating = liveEvent.isParticipating();
                if (!participating) return;
                boolean introShown = liveEvent.isIntroShown();
                if (!introShown) return;
                LiveEventData liveData = liveEvent.data;
                String data = liveData.getNotificationConfig();
                if (data == null) return;
                LoadingTimeTracker.miscLoadTimer.resetTimestamp();
                NotificationManager.refreshScheduledNotifications();
                long timeLeft = (liveEvent.endTime - liveData.duration);
                long timeElapsed = PlatformService.getCurrentTime() - timeLeft;
                LiveEventsSystem.scheduleNotifications(data, timeElapsed);
                LoadingTimeTracker.miscLoadTimer.logElapsed("live event noti");
            }
        }
    }

    /**
     * A queued event takes priority: the panel is built for the first one and finished at once.
     * Otherwise the first active event gets a live panel. With neither, the panel stays null.
     */
    public static void createLiveEventPanel() {
        ArrayList activeEvents = LiveEventsSystem.getActiveEvents(true);
        ArrayList pendingEvents = LiveEventsSystem.getQueuedEvents();
        liveEventPanel = null;

        if (pendingEvents != null && pendingEvents.size() > 0) {
            LiveEvent liveEvent = (LiveEvent) pendingEvents.get(0);

            liveEventPanel = new LiveEventPanel(GamePlayInfo.getGameView(), liveEvent);
            liveEventPanel.finish();
        } else if (activeEvents != null && activeEvents.size() > 0) {
            LiveEvent liveEvent = (LiveEvent) activeEvents.get(0);
            liveEventPanel = new LiveEventPanel(GamePlayInfo.getGameView(), liveEvent);
        }
    }

    /**
     * Returns at once when levelToStartFrom equals 99999999. Otherwise it queues bundle loading on
     * the executor. For active events, then queued events, it merges the bundle lists of all
     * events without data before preloading any of them. The current event's data is handled last.
     * Any exception is printed inside the task, so the worker thread survives.
     */
    public static void loadLiveEventAssets() {
        if (LiveEventsSystem.levelToStartFrom == 99999999)
            return;
        Runnable bundleLoader = new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList activeEvents = LiveEventsSystem.getActiveEvents(false);
                    if (activeEvents != null) {
                        // The platform list exposes its backing java.util.ArrayList as items,
                        // which allows the enhanced for loop.
                        for (LiveEvent liveEvent : (java.util.ArrayList<LiveEvent>) activeEvents.items) {
                            if (LiveEventsSystem.isDataAvailable(liveEvent.data))
                                continue;
                            AssetsBundleManager.mergeBundleList(liveEvent.data.getAssetPath());
                        }
                        for (LiveEvent liveEvent : (java.util.ArrayList<LiveEvent>) activeEvents.items) {
                            if (LiveEventsSystem.isDataAvailable(liveEvent.data))
                                continue;
                            AssetsBundleManager.preload(liveEvent.data.getAssetKey(), true, false);
                        }
                    }
                    ArrayList pendingEvents = LiveEventsSystem.getQueuedEvents();
                    if (pendingEvents != null) {
                        for (LiveEvent liveEvent : (java.util.ArrayList<LiveEvent>) pendingEvents.items) {
                            if (LiveEventsSystem.isDataAvailable(liveEvent.data))
                                continue;
                            AssetsBundleManager.mergeBundleList(liveEvent.data.getAssetPath());
                        }
                        for (LiveEvent liveEvent : (java.util.ArrayList<LiveEvent>) pendingEvents.items) {
                            if (LiveEventsSystem.isDataAvailable(liveEvent.data))
                                continue;
                            AssetsBundleManager.preload(liveEvent.data.getAssetKey(), true, false);
                        }
                    }
                    LiveEventData eventData = LiveEventsSystem.getCurrentEventData();
                    if (eventData != null && !LiveEventsSystem.isDataAvailable(eventData)) {
                        AssetsBundleManager.mergeBundleList(eventData.getAssetPath());
                        AssetsBundleManager.preload(eventData.getAssetKey(), true, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executor.execute(bundleLoader);
    }

    /**
     * Only while the panel has an active screen. The stage file is preferred: stage 2 gives
     * "<assetPath>/bg/levelClearBG2.png". The plain levelClearBG.png is used when the stage file
     * is missing, and null when neither exists.
     */
    public static String getLevelClearBackground(){
        if(liveEventPanel != null && liveEventPanel.hasActiveScreen()){
            String path = liveEventPanel.liveEvent.data.getAssetPath() + "/bg/levelClearBG.png";
            String stagePath = liveEventPanel.liveEvent.data.getAssetPath() + "/bg/levelClearBG" + liveEventPanel.liveEvent.getStage() + ".png";
            if(LoadResources.fileExists(stagePath))
                return stagePath;
            else if(LoadResources.fileExists(path))
                return path;

        }
        return null;
    }

}
