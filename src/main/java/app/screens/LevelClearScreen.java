/*
 * Runs the screen shown after a level is won. On show() it rates the level with zero to three
 * stars and credits the level's coins. It also picks enter and idle animations based on whether a
 * rewarded-ad bonus is offered, and starts loading bundles and an ad for what comes next. Each
 * frame, start() drives the timers, pins the star skeleton to the main skeleton's victory bone and
 * updates the buttons, while renderOverlay() draws the skeletons, coin amounts and level name.
 * Touches on named hit boxes play click animations, and onAnimationComplete() acts when those end,
 * either advancing the level or requesting the rewarded ad.
 */
package app.screens;

import analytics.Analytics;
import app.ability.AbilityManager;
import app.ability.Player;
import app.bundles.AssetBundleManager;
import app.collections.GameRecorder;
import app.entities.SkeletonLoader;
import app.event.LiveEventManager2;
import app.flow.GameFlow;
import app.flow.LevelRangeManager;
import app.orders.FoodMatchManager;
import collections.ConcurrentObjectMap;
import collections.ObjectMap;
import collision.CollisionBoxFactory;
import device.AppUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.EventSink;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PositionSpec;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelBundles;
import com.taltavik.newgameproject.LevelData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSessionTracker;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.newgameproject.screens.ScreenSaveYourProgress;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import com.taltavik.platform.inputmapping.ControllerInput;
import com.taltavik.riextensions.admanager.AdManager;

import gameplay.hud.HudButtons;
import ui.RewardedAdListener;
import ui.TargetSelector;
import trail.TrailManager;
import tutorial.ForceLevelClearConfig;
import tutorial.LevelObjectives;
import util.AnimationListener;
import util.GameUtils;
import util.ObjectList;
import util.Preferences;
import util.ProgressTracker;

import java.util.HashMap;
import java.util.Map;

public class LevelClearScreen extends GameScreen implements AnimationListener {

    /**
     * Static copies of the coming-soon button position, written by initLiveEventBubble() from the
     * configured or default position.
     */
    public static int levelIdW;
    public static int comingSoonY;

    public static float coinRewardScale;

    public static void resetCoinRewardState() {
    }

    public static void clearLevelClearState() {
    }

    /**
     * Animation ids are resolved once, when the class loads, and compared against the ids passed
     * to onAnimationComplete().
     */
    public static final int WATCH_ADS_CLICK = GameUtils.getAnimationId("watchAdsClick");

    public static final int ENTER_NO_BAR_ID = GameUtils.getAnimationId("levelClearEnter_noBar");
    public static final int IDLE_NO_BAR_ID = GameUtils.getAnimationId("levelClearIdle_noBar");

    public static final int NEXT_CLICK = GameUtils.getAnimationId("nextClick");
    /**
     * When true, show() starts exitTimer, so start() leaves the screen by itself two seconds later
     * without a tap.
     */
    public static boolean isReady;
    /**
     * Entry animation played by show(); when it completes, onAnimationComplete() plays the star
     * animation and loops idleAnimId.
     */
    public int currentAnimId;
    public int idleAnimId;
    public static final int ENTER_NO_AD_NO_BAR_ID = GameUtils.getAnimationId("levelClearEnter_withoutAD_noBar");

    /**
     * Filled by loadStarIds() during show(); isStarId() checks only the three fill animations, not
     * the two idle loops.
     */
    public static int star1Id;
    public static int star2Id;
    public static int star3Id;
    public static int victoryStarIdleId;
    public static int defeatStarIdleId;

    public static boolean adShown;
    public LevelNode saveProgressButton;
    public CountdownTimer fadeInTimer;
    /**
     * Star rating from computeStarRating(), in the range 0 to 3, also stored through
     * LevelManager.setStarsEarned().
     */
    public int starCount;
    public Bitmap backgroundImage;
    /**
     * Objective coin multiplier for the current level, reset to 1.0 on each show();
     * renderOverlay() multiplies pending coins by it for the displayed amount.
     */
    public Float coinMultiplier = 1.0f;
    public CountdownTimer delayTimer;
    /**
     * Coins credited by show(): pending coins times the objective multiplier, or the fixed reward
     * when that mode is on.
     */
    public int coinsEarned;
    /**
     * Bones found by name in initSkeleton(); Spine's findBone returns null when a skeleton lacks
     * the bone, and only buttonsBone is null-checked before use.
     */
    public Bone amountBone;
    public Bone coinRewardBarBone;
    public Bone buttonsBone;
    public Bone multiplierTextBone;
    public Bone multiplierBone;
    public static final int IDLE_NO_AD_NO_BAR_ID = GameUtils.getAnimationId("levelClearIdle_withoutAD_noBar");
    public LevelNode unlockButton;
    public Bone unlockBone;
    public LevelNode mergeCafeButton;
    public Bone victoryBone;
    /**
     * Built once in initScreen() and repositioned every frame onto victoryBone, so the stars
     * follow the main skeleton's animation.
     */
    public Renderer starsSkeleton;
    /**
     * Rebuilt on every show() and onResume() from whichever level-clear skeleton matches the
     * background mode.
     */
    public Renderer mainSkeleton;
    /**
     * Hit boxes built from the main skeleton; onTouchUp() asks it for the box name under a touch.
     */
    public CollisionBoxFactory overlayMenu;
    public SpriteFont levelText;
    public ScreenHolder popup;
    /**
     * True when the rewarded double-coin offer is shown; renderOverlay() draws the "Get ..." text
     * only while it is set.
     */
    public boolean showDoubleReward;
    public RewardedAdListener callback;
    public CountdownTimer exitTimer;
    public boolean exiting = false;

    /**
     * Screen assets are initialised before initScreen(), which builds the star skeleton from them.
     * The two-second exit timer is created here but only started by show() when isReady is set.
     */
    public LevelClearScreen(int id, ScreenManager screenManager) {
        super(id, screenManager, "ScreenLevelClear");

        GameAssets.initLevelClearScreen();
        initScreen();
        AudioManager.loadVictorySound();
        exitTimer = new CountdownTimer(2.0f);
    }


    /**
     * Derives stars from the share of the coin target reached. A first session always gets three.
     * Example: 45 pending of a target of 80 gives 56.25 percent, rounded up to 57. That is not
     * above 60 but is above 40, so it returns 1 unless threshold D or E says more. Because of the
     * ceiling, 60.1 percent becomes 61 and earns two stars.
     */
    public static int computeStarRating() {
        if (GameConfig.isFirstSession) {
            return 3;
        }

        LevelManager.getCurrentLevel();

        // Float division: a zero target with positive pending coins yields infinity and so three
        // stars below.
        float percent = CoinManager.getPendingCoins() * 100f / CoinManager.getCoinTarget();

        int roundedPercent = (int) Math.ceil(percent);

        if (percent >= 100f) {
            return 3;
        }

        // While the level is ending, a configurable lower percentage is enough for three stars.
        if (GameFlow.isLevelEnding() && percent >= ForceLevelClearConfig.getThreeStarPercent()) {
            return 3;
        }


        if (LevelObjectives.isAboveThresholdE(percent)) return 3;
        else if (roundedPercent > 60 || LevelObjectives.isAboveThresholdD(percent))
            return 2;
        else if (roundedPercent > 40 || LevelObjectives.isAboveThresholdC(percent))
            return 1;
        else
            return 0;
    }

    /**
     * Rebuilds a key=value list separated by semicolons, shortening each key to its first
     * character plus its length. Example: "alpha=1;beta=2" becomes "a5=1;b4=2". Keys that shorten
     * alike keep only the last value, and output order follows HashMap iteration, not input order.
     * A part without "=", or an empty key, throws an index exception, which the caller catches.
     */
    public static String compactEntries(String input) {
        String[] parts = input.split(";");
        Map<String, String> merged = new HashMap<String, String>();
        for (String part : parts) {
            String[] kv = part.split("=");
            String key = kv[0];
            String value = kv[1];
            String mergedKey = key.charAt(0) + String.valueOf(key.length());
            merged.put(mergedKey, value);
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : merged.entrySet()) {
            result.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append(";");
        }
        if (result.length() > 0) {
            result.setLength(result.length() - 1);
        }
        return result.toString();
    }

    public static void loadStarIds() {
        star1Id = GameUtils.getAnimationId("1Star");
        star2Id = GameUtils.getAnimationId("2Star");
        star3Id = GameUtils.getAnimationId("3Star");
        victoryStarIdleId = GameUtils.getAnimationId("victoryStarIdle");
        defeatStarIdleId = GameUtils.getAnimationId("defeatStarIdle");
    }

    /**
     * Unlocks the next level, or on the last level turns on random levels instead, then logs two
     * analytics events. Live events are credited only when saveLatestCleared() accepts the level
     * number. Any failure while building the events is caught and logged once, so the unlock above
     * still stands.
     */
    public static void sendLevelClearAnalytics() {
        if (LevelManager.getCurrentLevel().getLevelIndex() < LevelManager.getLevelCount() - 1) {
            LevelManager.unlockNextLevel();


        } else {
            Preferences.put("enableRandomLevels", "true");
        }
        // report the cleared level to the live events
        if (LevelManager.saveLatestCleared(LevelManager.getCurrentLevel().getLevelNumber())) {
            LiveEventManager2.applyToPendingEvents("clearLevel", 1);
        }
        try {
            int coins = CoinManager.getPendingCoins();
            if (GameConfig.fixedCoinRewardEnabled) {
                coins = GameConfig.getFixedCoinReward(LevelManager.getCurrentLevel().getLevelNumber());
            }
            ObjectMap parameters = new ObjectMap();
            parameters.put("lives", "NA");
            // Reported currency is the current total plus this level's coins, the fixed reward
            // replacing pending coins when that mode is on.
            parameters.put("currency", "" + (CoinManager.getTotalCoins() + coins));
            parameters.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());

            parameters.put("unlockedLevel", LevelManager.getMaxSelectableLevel());
            parameters.put("attempt", GameFlow.getLevelNumber());
            parameters.put("servedCustomers", CoinManager.getHitCount());

            Analytics.logEvent("Level_Clear", parameters, false);

            ObjectMap parameters1 = new ObjectMap();
            if (GameFlow.getLevelSession() != null) {
                // add live event parameters
                String eventId = GameFlow.getLevelSession().liveEvent.config.id;
                parameters1.put("live_event", "" + eventId);
                parameters1.put("installation_id", "" + AppUtils.getInstallationId());
                try {
                    String eventData = Preferences.get("liveEventData_" + eventId, "---");
                    // The stored event data is flattened to the semicolon and equals form that
                    // compactEntries() splits on.
                    eventData = eventData.replace("qxz", ";").replace("{", "").replace("}", "").replace(" ", "");
                    parameters1.put("data", "" + compactEntries(eventData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when the data entry above failed, since that failure is caught
                // separately.
                parameters1.put("data_2", "" + LiveEventManager2.debugTrace);
            }
            Analytics.logEvent("Level_Clear_2", parameters1, false);
        } catch (Exception e) {
            Debug.DebugLog.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Rebuilds the main skeleton and the merge-cafe button, which also replaces the hit boxes. It
     * then goes straight to the idle loop and reapplies the stars and ad attachments, skipping the
     * entry animation.
     */
    @Override
    public void onResume() {
        if (GameFlow.hasLevelBackground()) {
            initSkeleton(GameAssets.levelClearSkeletonAlt);
            initMergeCafeButton(FoodMatchManager.allRestaurantsAlt);
        } else {
            initSkeleton(GameAssets.levelClearSkeleton);
            initMergeCafeButton(FoodMatchManager.allRestaurants);
        }
        mainSkeleton.setAnimation(idleAnimId, true);
        showStarsForRating();
        updateAdButtons();
    }

    /**
     * Per-frame update. initSkeleton() must have run first, because victoryBone is read without a
     * null check.
     */
    @Override
    public void start() {
        // Fires once, half a second after show(), to play the victory sound; stopping the timer
        // keeps it from firing again.
        if (fadeInTimer != null && fadeInTimer.advanceOne()) {
            fadeInTimer.stop();
            AudioManager.playSound(ObjectTypes.sounds.levelClear, 1.0f, false);
        }

        // Only advances when show() started the timer, which needs isReady.
        if (exitTimer.advanceOne()) {
            advanceAfterClear();
            exitTimer.stop();
        }

        GameFlow.updateLevelSession();
        if (listener != null) {
            listener.update();
        }

        GameFlow.notifyLevelEnd();
        CoinManager.persistAll();

        // Uses the victory bone's world transform from the previous mainSkeleton.update(), so the
        // stars lag by at most one frame.
        starsSkeleton.skeleton.setX(victoryBone.getWorldX());
        starsSkeleton.skeleton.setY(victoryBone.getWorldY());
        starsSkeleton.skeleton.getRootBone().setScale(victoryBone.getWorldScaleX());

        mainSkeleton.update();
        starsSkeleton.update();
        overlayMenu.update();

        if (buttonsBone != null) {
            buttonsBone.setPosition(buttonsBone.getWorldX(), mainSkeleton.skeleton.getY() - GameManager.offsetX);
        }

        if (LiveEventManager2.isBeforeStartLevel) {
            if (unlockButton != null) {
                unlockButton.scene.skeleton.getRootBone().setScale(GameConfig.liveEventComingSoonBtnScale);
                unlockButton.update();
            }
        }

        if (saveProgressButton != null) {
            // A failure to set the attachment is ignored so the button still updates below.
            try {
                String bNameB = GameFlow.saveProgressScreen.buttonAttachment;

                saveProgressButton.scene.skeleton.setAttachment("botton", bNameB);


            } catch (Exception e) {
            }
            saveProgressButton.update();
        }
        if (mergeCafeButton != null) {
            mergeCafeButton.update();
        }
    }

    @Override
    public void onMessage(String event) {
    }

    @Override
    public void onCommand(int id, int args, String[] arg) {
    }

    /**
     * Asks the food-match, level-range and objective systems which bundles they need given the
     * loaded ones, and preloads each name. An exception stops the remaining preloads and is only
     * printed.
     */
    public final void preloadLevelBundles() {
        if (GameConfig.preloadBundlesEnabled) {
            try {
                ConcurrentObjectMap loadedBundles = AssetBundleManager.loadedBundles;
                ObjectList restaurantBundles = FoodMatchManager.getRequiredBundles(loadedBundles);
                for (int i = 0; i < restaurantBundles.size(); i++) {
                    AssetBundleManager.preload((String) restaurantBundles.get(i));
                }
                ObjectList rangeBundles = LevelRangeManager.getRequiredBundles(loadedBundles);
                for (int i = 0; i < rangeBundles.size(); i++) {
                    AssetBundleManager.preload((String) rangeBundles.get(i));
                }
                ObjectList objectiveBundles = LevelObjectives.getRequiredBundles(loadedBundles);
                for (int i = 0; i < objectiveBundles.size(); i++) {
                    AssetBundleManager.preload((String) objectiveBundles.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the live-event "Unlock Level" button at a configured position, or a default one that
     * is stored back into GameConfig for later calls. The button is then dropped on builds that
     * are neither internal nor test devices, so only those draw or update it.
     */
    public final void initLiveEventBubble() {
        if ((Boolean) GameConfig.liveEventComingSoonBtnRange.getValue()) {
            if (GameConfig.liveEventComingSoonBtnPosition == null) {
                GameConfig.liveEventComingSoonBtnPosition = new PositionSpec("93,1126");
            }
            levelIdW = (int) GameConfig.liveEventComingSoonBtnPosition.getX();
            comingSoonY = (int) GameConfig.liveEventComingSoonBtnPosition.getY();
            unlockButton = LevelNode.createLevelNode(1,
                    GameAssets.buttonsSkeleton,
                    levelIdW, comingSoonY,
                    new String[]{"event", "event", "eventPreassed", "eventPreassed"}, this
            );

            unlockBone = unlockButton.scene.skeleton.findBone("text");
        }
        if (!GameUtils.isInternalBuild() && !AppUtils.isTestDevice()) {
            unlockButton = null;
        }
    }

    /**
     * Static entry used by the rewarded-ad callback's runnable to apply the reward to this screen
     * instance.
     */
    public static void grantRewardFor(LevelClearScreen self) {
        self.awardLevelClearCoins();
    }

    /**
     * Grants the extra coins of the rewarded ad and shows the total earned.
     */
    public final void awardLevelClearCoins() {
        int sourcePendingCoins = CoinManager.getPendingCoins();
        // With the double-coin button removed, the no-ad variants are used and the reward text is
        // hidden. Otherwise the no-bar variants are used.
        if (GameConfig.isRemoveDoubleCoinButton()) {
            currentAnimId = ENTER_NO_AD_NO_BAR_ID;
            idleAnimId = IDLE_NO_AD_NO_BAR_ID;
        } else {
            currentAnimId = ENTER_NO_BAR_ID;
            idleAnimId = IDLE_NO_BAR_ID;
        }
        if (GameConfig.isRemoveDoubleCoinButton()) showDoubleReward = false;
        mainSkeleton.setAnimation(idleAnimId, true);
        mainSkeleton.update();
        mainSkeleton.update();

        // One is subtracted because the base coins were already credited in show(). The cast
        // truncates, so 45 coins with a 2.5 multiplier add 67, not 67.5.
        float x2Multiplier = GameConfig.getLevelClearAdRewardMultiplier() - 1;
        int levelCoinsBase = GameConfig.fixedCoinRewardEnabled
                ? GameConfig.getFixedCoinReward(LevelManager.getCurrentLevel().getLevelNumber())
                : coinsEarned;
        // coinsEarned already includes any objective multiplier or fixed reward from show(), and
        // so does levelCoinsBase. With 40 pending, a 1.5 multiplier and an ad multiplier of 3,
        // the dialog shows 60 + 120 = 180.
        int rewardAmount = (int) (coinsEarned * x2Multiplier);
        int totalReward = levelCoinsBase + rewardAmount;
        String msg = "Congratulations!! You earned total " + totalReward + " Coins";
        GameUtils.showDialog(1, "Congratulations", msg, new String[]{"Ok"}, null, new boolean[]{true});
        // Only the bonus is added to the total, since the base was credited when the screen was
        // shown.
        CoinManager.addTotalCoins(rewardAmount);
        CoinManager.setPendingCoins(totalReward);
        CoinManager.sendCurrencySource("levelClear_doubleCoins", rewardAmount, LevelManager.getCurrentLevel().getDisplayName());
    }

    /**
     * Creates a locked merge-cafe button, scaled by the position spec, only while the food-match
     * tutorial is active. Otherwise the field is null, and advanceAfterClear() then leaves food
     * matching unpaused.
     */
    public final void initMergeCafeButton(PositionSpec positionSpec) {
        if (FoodMatchManager.isTutorialActive()) {
            String[] anim = {"mergeCafe_idle", "mergeCafe_idle", "mergeCafe_press", "mergeCafe_press"};
            mergeCafeButton = LevelNode.createLevelNode(1, GameFlow.mainMenu.mergeCafeSkeleton,
                    positionSpec.getX(),
                    positionSpec.getY(),
                    anim, this);
            mergeCafeButton.forcedScale = positionSpec.getScale();
            mergeCafeButton.locked = true;
        } else {
            mergeCafeButton = null;
        }
    }

    /**
     * One-time setup from the constructor: centred star skeleton, ad callback, level font, popup,
     * controller target selector and, when enabled, the save-progress button.
     */
    public void initScreen() {
        GameAssets.loadScreenAssets();
        starsSkeleton = new Renderer(this, GameAssets.victoryStarSkeleton);
        starsSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        starsSkeleton.update();

        coinRewardScale = 0.5f;

        callback = new RewardedAdListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onRewardEarned() {
                // libGDX postRunnable defers the coin grant and skeleton changes to the render
                // thread on the next frame.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        LevelClearScreen.grantRewardFor(LevelClearScreen.this);
                    }
                });
            }
        };

        // Keeps a font assigned earlier, falling back to the configured level-clear font only when
        // none is set.
        if (levelText == null)
            levelText = GameConfig.levelClearFont;
        popup = new ScreenHolder();

        listener = new TargetSelector();
        if (GameConfig.isSaveProgressEnabled()) {
            // A missing position gets a default that is stored back into GameConfig.
            if (GameConfig.cloudSyncBtnPosition == null) {
                GameConfig.cloudSyncBtnPosition = new PositionSpec("190,102+offset");
            }
            saveProgressButton = LevelNode.createLevelNode(
                    1,
                    GameAssets.buttonsSkeleton,
                    GameConfig.cloudSyncBtnPosition.getX(),
                    GameConfig.cloudSyncBtnPosition.getY(),
                    new String[]{"saveYourProgress", "saveYourProgress",
                            "saveYourProgressPreassed", "saveYourProgressPreassed"},
                    this
            );
        }
    }

    /**
     * Replaces the renderer and hit boxes each call and looks up the bones the rest of the screen
     * positions content on; lookups return null for bones the skeleton lacks.
     */
    public final void initSkeleton(SkeletonLoader loader) {
        mainSkeleton = new Renderer(this, loader);
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        overlayMenu = new CollisionBoxFactory(mainSkeleton.skeleton);
        mainSkeleton.update();

        amountBone = mainSkeleton.skeleton.findBone("amount");
        coinRewardBarBone = mainSkeleton.skeleton.findBone("coinRewardBar");
        buttonsBone = mainSkeleton.skeleton.findBone("buttons");
        victoryBone = mainSkeleton.skeleton.findBone("victoryBone");
        multiplierTextBone = mainSkeleton.skeleton.findBone("multiplierText");
        multiplierBone = mainSkeleton.skeleton.findBone("multiplier");
    }

    public boolean isStarId(int id) {
        return (id == star1Id || id == star2Id || id == star3Id);
    }

    public final void sendMergeClickEvent() {
        try {
            Analytics.logEvent("mergeBtnClick", new ObjectMap(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the food-match request, then advances like advanceAfterClear(): the next level unless
     * the current one is last or flagged, otherwise the result screen.
     */
    public final void onMergeButtonPressed() {
        FoodMatchManager.requestStart();
        if (LevelManager.getCurrentLevel().getLevelIndex() < LevelManager.getLevelCount() - 1 && !LevelManager.getCurrentLevel().flagged) {
            GameFlow.advanceLevel();
            GameManager.isFirstLaunch = true;
        } else {
            GameFlow.showResultScreen();
        }
        sendMergeClickEvent();
    }

    /**
     * Pauses food matching while the merge-cafe button exists, then moves to the next level or the
     * result screen, and clears the trail effects.
     */
    public void advanceAfterClear() {
        FoodMatchManager.setPaused(mergeCafeButton != null);
        if (LevelManager.getCurrentLevel().getLevelIndex() < LevelManager.getLevelCount() - 1 && !LevelManager.getCurrentLevel().flagged) {
            GameFlow.advanceLevel();
            GameManager.isFirstLaunch = true;
        } else {
            GameFlow.showResultScreen();
        }
        TrailManager.getInstance().reset();
    }

    /**
     * Chooses the ad button art by whether the multiplier offer is enabled; the coin2 slot is
     * emptied with a null attachment unless the actual reward amount is shown.
     */
    public final void updateAdButtons() {
        if (GameConfig.levelClearAdRewardMultiplierEnabled) {
            mainSkeleton.skeleton.setAttachment("watchAds", "watchAds");
        } else {
            mainSkeleton.skeleton.setAttachment("watchAds", "defaultWatchAds");
        }
        if (GameConfig.levelClearAdRewardMultiplierEnabled && GameConfig.showActualRewardAmount) {
            mainSkeleton.skeleton.setAttachment("coin2", "coin1");
        } else {
            mainSkeleton.skeleton.setAttachment("coin2", null);
        }
    }

    public final void onShown() {
    }

    /**
     * A rating of 0 matches no case, so the star skeleton keeps whatever animation it had.
     */
    public final void showStarsForRating() {
        switch (starCount) {
            case 3:
                starsSkeleton.setAnimation(star3Id, false);
                break;
            case 2:
                starsSkeleton.setAnimation(star2Id, false);
                break;
            case 1:
                starsSkeleton.setAnimation(star1Id, false);
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
        super.onAnimationEvent(trackIndex, time, event);
    }

    @Override
    public boolean onSpritePressed(Sprite2 sprite2) {
        return false;
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == Player.activeAnimationId || Player.pathFollowEnabled) ;
        if (isStarId(id)) {
            starsSkeleton.setAnimation(victoryStarIdleId, true);
        }
        if (id == NEXT_CLICK) {
            if (GameFlow.isLevelFailed()) {
                // A failed level is handled by the level flow instead of advancing.
                GameFlow.updateLevel();
            } else {
                advanceAfterClear();
            }
        } else if (id == WATCH_ADS_CLICK) {
            // The reward arrives later through callback, which posts awardLevelClearCoins() to the
            // render thread.
            GameConfig.showRewardedAd("DoubleEarnedReward", callback, "LvlClrScrn-DoubleEarnedReward");
        } else if (id == currentAnimId) {
            showStarsForRating();
            mainSkeleton.setAnimation(idleAnimId, true);
        }
    }

    @Override
    public boolean onSpriteReleased(Sprite2 sprite2) {
        if (saveProgressButton != null && sprite2.getId() == saveProgressButton.getId()) {
            controller.showScreen(GameFlow.getSaveProgressScreen());
        } else if (mergeCafeButton != null && sprite2.getId() == mergeCafeButton.getId()) {
            onMergeButtonPressed();
        }
        return false;
    }

    /**
     * Releases the background bitmap created by show(), so a later show() with a background path
     * loads a fresh one.
     */
    @Override
    public void load() {
        EventSink.dispatch(this, null, false);

        if (backgroundImage != null) {
            backgroundImage.dispose();
            backgroundImage = null;
        }
    }

    /**
     * Prepares the screen for display. It sets up the live-event button and pause state, builds
     * the skeleton for the background mode, picks animations, then loads bundles and the middle
     * ad. Next it rates the level, credits its coins, finishes the level session if still open,
     * starts the timers and plays the entry animation.
     */
    @Override
    public void show() {
        initLiveEventBubble();
        GameFlow.isPaused = false;
        LiveEventManager2.setActive(false);
        GameFlow.setActiveScreen(this);
        LevelObjectives.onLevelCleared();
        if (GameFlow.hasLevelBackground()) {
            String backgroundPath = GameFlow.getLevelBackgroundPath();
            if (backgroundPath != null) {
                backgroundImage = new Bitmap(backgroundPath);
            }
            initSkeleton(GameAssets.levelClearSkeletonAlt);
            initMergeCafeButton(FoodMatchManager.allRestaurantsAlt);
        } else {
            initSkeleton(GameAssets.levelClearSkeleton);
            initMergeCafeButton(FoodMatchManager.allRestaurants);
        }
        // The rewarded bonus is offered only with a positive multiplier and an available offer;
        // that choice selects both the animations and the reward text.
        if (GameConfig.getLevelClearAdRewardMultiplier() > 0.0f && GameConfig.isDoubleCoinOfferAvailable()) {
            currentAnimId = ENTER_NO_BAR_ID;
            idleAnimId = IDLE_NO_BAR_ID;
            showDoubleReward = true;
        } else {
            currentAnimId = ENTER_NO_AD_NO_BAR_ID;
            idleAnimId = IDLE_NO_AD_NO_BAR_ID;
            showDoubleReward = false;
        }
        loadStarIds();
        updateAdButtons();
        // This sentinel mode skips loading and preloading bundles entirely.
        if (GameConfig.assetBundleMode != -999) {
            LevelData levelData = LevelManager.getCurrentLevel();
            if (levelData.getBundleName() != null) {
                AssetBundleManager.load(levelData.getBundleName(), null);
                String companionBundle = LevelBundles.getCompanionBundle(LevelManager.getCurrentLevel().getLevelIndex());
                if (companionBundle != null) {
                    // The companion bundle loads with the level bundle passed in, so it is
                    // requested after the level bundle.
                    AssetBundleManager.load(companionBundle, AssetBundleManager.get(levelData.getBundleName()));
                }
            }
            preloadLevelBundles();
        }
        // Requests the middle ad only when no-ads isn't purchased and it is neither loaded nor
        // loading, avoiding duplicate requests.
        if (!GameConfig.noAdsPurchased && !AdManager.isAdLoaded("middle") && !AdManager.isAdLoading("middle")) {
            AdManager.loadAd("middle");
        }
        adShown = false;
        starCount = computeStarRating();
        AbilityManager.reset();
        this.coinsEarned = CoinManager.getPendingCoins();
        coinMultiplier = 1.0f;
        if (LevelObjectives.hasCoinMultiplier(LevelManager.getCurrentLevel().getLevelNumber())) {
            Float multiplier = coinMultiplier = (Float) LevelObjectives.getLevelConfig().get("coinRewardMultiplier");
            // The cast truncates: 25 pending with a 1.5 multiplier credits 37.
            this.coinsEarned = (int) (this.coinsEarned * multiplier);
        }
        // A fixed reward overrides both the pending coins and the objective multiplier.
        if (GameConfig.fixedCoinRewardEnabled) {
            this.coinsEarned = GameConfig.getFixedCoinReward(LevelManager.getCurrentLevel().getLevelNumber());
        }
        if (coinsEarned > 0) {
            CoinManager.addTotalCoins(coinsEarned);
            CoinManager.sendCurrencySource("levelClear", coinsEarned, LevelManager.getCurrentLevel().getDisplayName());
        }
        if (GameFlow.getLevelSession() != null && !GameFlow.getLevelSession().isCompleted()) {
            LevelSessionTracker.finishSession();
        }
        ControllerInput.setEnabled(true);
        (fadeInTimer = new CountdownTimer(0.5f)).start();
        LevelManager.setStarsEarned(starCount);
        onShown();
        mainSkeleton.setAnimation(currentAnimId, false);
        mainSkeleton.update();
        popup.reset();
        if (isReady) {
            exitTimer.start();
        }
        // Reports the level as a 1-based number from the 0-based index.
        ProgressTracker.onLevelReached(LevelManager.getCurrentLevel().getLevelIndex() + 1);
        (delayTimer = new CountdownTimer(0.1f)).start();
        if (saveProgressButton != null) {
            ScreenSaveYourProgress.refreshState();
        }
    }

    @Override
    public void unload() {
    }

    @Override
    public void onKey(int e) {
        // Every key reaches the selector first, so its selection is current when read below.
        if (listener != null) {
            listener.onKeyPressed(e);
            // this key acts as a drag at the selected target
            if (e == 118) {
                if (listener.getSelected() != null) {
                    onTouchDrag(0, (int) listener.getSelected().getX(), (int) listener.getSelected().getY());
                }
            }
        }
    }

    @Override
    public void onResize(int to3x, int to3y) {
        if (listener != null) {
            listener.onPointerUp(to3x, to3y);
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        GameFlow.drawLevel(batch);
    }

    /**
     * With a background image, it is drawn centred and recorded; otherwise the coin HUD is drawn
     * under a dark translucent fill reaching 500 pixels past each screen edge. The skeleton, texts
     * and buttons follow, stars after the main skeleton so they sit on top, and the popup is drawn
     * last.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (backgroundImage != null) {
            GameRecorder.setEnabled(true);
            Bitmap.drawBitmapCentered(batch, backgroundImage, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1.0f);
            GameRecorder.setEnabled(false);
        } else {
            HudButtons.coinHud.draw(batch);
            Bitmap.drawPixelAt(batch, -500, -500, GameManager.screenWidth + 2 * 500, GameManager.screenHeight + 2 * 500, 0, 0, 0, 230);
        }
        Renderer.drawSkeleton(batch, mainSkeleton.skeleton);
        overlayMenu.draw(batch, Point.ZERO);

        String levelNumber = "" + LevelManager.getCurrentLevel().getDisplayName();
        Bone LevelBone = mainSkeleton.skeleton.findBone("currentLevel");
        // Flagged levels show "Bonus Mission" instead of their display name.
        if (LevelManager.getCurrentLevel().flagged) levelNumber = "Bonus Mission";
        levelText.drawOnBone(batch, levelNumber, LevelBone);

        // Mirrors the amount shown in show(): pending coins times the objective multiplier, or the
        // fixed reward when enabled.
        int coin2x = (int) (CoinManager.getPendingCoins() * coinMultiplier);
        if (GameConfig.fixedCoinRewardEnabled) {
            coin2x = GameConfig.getFixedCoinReward(LevelManager.getCurrentLevel().getLevelNumber());
        }
        String levelCoins = "" + coin2x;
        Bone coinBone = mainSkeleton.skeleton.findBone("coin");
        GameConfig.font5.drawCentered(batch, levelCoins, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());

        if (showDoubleReward && GameConfig.levelClearAdRewardMultiplierEnabled) {
            int rewardMultiplier = (int) GameConfig.getLevelClearAdRewardMultiplier();
            // Example with coin2x and coinsEarned both 60 and a multiplier of 3: total is 60 + 60
            // × 2 = 180, shown as "Get 180". The multiplier is truncated to an int here.
            int total = coin2x + coinsEarned * (rewardMultiplier - 1);

            if (GameConfig.showActualRewardAmount) {
                String rewardText = "Get " + total;
                GameConfig.purpleFont.drawOnBoneRightAligned(batch, rewardText, multiplierTextBone, 1.4f);
            } else {
                String rewardText = "Get " + rewardMultiplier + "x coins";
                GameConfig.purpleFont.drawOnBoneScaled(batch, rewardText, amountBone, 1.4f);
            }
        }

        Renderer.drawSkeleton(batch, starsSkeleton.skeleton);

        GameFlow.drawLevelSession(batch);

        if (saveProgressButton != null) {
            saveProgressButton.draw(batch);
        }
        if (mergeCafeButton != null) {
            mergeCafeButton.draw(batch);
        }
        if (LiveEventManager2.isBeforeStartLevel) {
            if (unlockButton != null) {
                unlockButton.draw(batch);
                Bone textBone = unlockBone;
                String str1 = "Unlock";
                GameConfig.whiteFont.drawCentered(batch, str1, textBone.getWorldX(), textBone.getWorldY() - 10, textBone.getWorldScaleX());

                str1 = "Level " + LiveEventManager2.levelToStartFrom;
                GameConfig.whiteFont.drawCentered(batch, str1, textBone.getWorldX(), textBone.getWorldY() + 10, textBone.getWorldScaleX());
            }
        }

        GameFlow.drawLevelOverlay(batch);

        if (popup.visible) {
            GameRecorder.setEnabled(true);
            popup.draw(batch);
            GameRecorder.setEnabled(false);
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
    }

    /**
     * An open popup consumes the touch. Otherwise, while the level isn't marked complete, the
     * touched hit box starts a click animation whose action runs on completion, and the buttons
     * get the touch.
     */
    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (popup.visible) {
            popup.onTouchUp(pointer, x, y);
            return;
        }
        if (GameFlow.isLevelComplete()) {
            GameFlow.setLevelOffset(x, y);
        } else {
            GameFlow.setLevelOffset(x, y);
            String temp;
            temp = overlayMenu.getBoxAt(x, y);
            if (temp.equals("resume_box")) {
                // Advancing happens only after NEXT_CLICK finishes, in onAnimationComplete().
                mainSkeleton.playAnimation(NEXT_CLICK, 1);
                GameFlow.setLevelNumber(1);
            }
            if (temp.equals("watchAds_box")) {
                mainSkeleton.playAnimation(WATCH_ADS_CLICK, 1);
            }
            if (saveProgressButton != null) {
                saveProgressButton.onTouchUp(x, y);
            }
            if (mergeCafeButton != null) {
                mergeCafeButton.onTouchUp(x, y);
            }
        }
    }

    @Override
    public void onTouchDrag(int pointer, int x, int y) {
        // Drags matter only to an open popup; the screen itself has no drag handling.
        if (popup.visible) popup.onTouchDrag(pointer, x, y);
    }
}
