/*
 * Runs the level-clear result screen: it rates the level from 0 to 3 stars by bonus score against
 * target score, credits the coin reward once per entry, and draws a Spine skeleton whose bones
 * place the stars, the coin text and the buttons. onEnter, reached through show, picks the normal
 * or live-event skeleton and the enter and idle animations, then starts an enter timer and, if
 * enabled, an auto-exit timer. Touches hit-test collision boxes and play click animations, and
 * onAnimationComplete acts when each one ends. Rewarded-ad payouts are posted back to the render
 * thread through the listener built in initialize.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.PositionSpec;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import trail.TrailManager;
import com.taltavik.newgameproject.cafe.ForceLevelClearInfo;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.menu.AdEventListener;
import ui.TargetSelector;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputMapping;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;
import collections.ConcurrentObjectMap;

import java.util.HashMap;
import java.util.Map;

public class ScreenLevelClear extends Screen implements GUIObjectEventListener {
	/**
	 * Screen position of the live-event button, copied from Game.liveEventComingSoonBtnPos by
	 * initEventButton.
	 */
	public static int eventX;
	public static int eventY;
	public boolean isInitialized = false;

	public static float defaultRewardScale;

	/**
	 * When true, onEnter starts autoExitTimer, so the screen leaves by itself through
	 * exitLevelClear once that timer fires.
	 */
	public static boolean shouldStartTimer;
	/**
	 * Filled by loadStarAnimIds on every onEnter; only the first three count as rating animations
	 * in isStarAnimId.
	 */
	public static int oneStarAnimId, twoStarAnimId, threeStarAnimId, victoryStarAnimId, defeatStarAnimId;
	/**
	 * Raised by setPendingExit and cleared again at the start of each onEnter's scoring step.
	 */
	public static boolean pendingExit;

	public LevelNode saveProgressButton, eventButton, mergeButton;
	public Bone eventTextBone;

	public Timer enterTimer;
	public int enterAnimId;
	public int idleAnimId;
	public GameFont font;

	public SpineSkeleton levelSkeleton;
	public CollisionSpine collision;
	public AdEventListener adListener;
	public RateMePopUp rateMePopUp;

	public SpineSkeleton starSkeleton;
	public Bone victoryBone;

	public int starRating;

	public Bone amountBone;
	public Bone coinRewardBarBone;
	public Bone multiplierBone;
	public Bone multiplierTextBone;
	/**
	 * True only when onEnter finds a positive ad multiplier and the double-coin button shown;
	 * render draws the "Get ..." label only while it holds.
	 */
	public boolean doubleCoinsEnabled;
	public Timer exitDelayTimer;
	public Bitmap background;
	/**
	 * Click animations: the matching action runs in onAnimationComplete when the clip ends, not on
	 * the touch itself.
	 */
	public static final int watchAdsClickId = PlatformService.getAnimId("watchAdsClick");
	public static final int nextClickId = PlatformService.getAnimId("nextClick");
	/**
	 * The noBar pair is used when the double-coin offer is shown, the withoutAD pair when it is
	 * not; onEnter and awardDoubleCoins choose between them.
	 */
	public static final int enterNoBarAnimId = PlatformService.getAnimId("levelClearEnter_noBar");
	public static final int idleNoBarAnimId = PlatformService.getAnimId("levelClearIdle_noBar");
	public static final int enterNoAdAnimId = PlatformService.getAnimId("levelClearEnter_withoutAD_noBar");
	public static final int idleNoAdAnimId = PlatformService.getAnimId("levelClearIdle_withoutAD_noBar");
	public Bone buttonsBone;
	/**
	 * Coins credited in onEnter after the objective multiplier or fixed reward is applied;
	 * awardDoubleCoins computes the ad bonus from it.
	 */
	public int baseCoins;
	/**
	 * Objective coin multiplier, reset to 1 on each onEnter; render multiplies the bonus score by
	 * it to show the earned amount.
	 */
	public Float coinMultiplier = 1F;
	/**
	 * Built once with 2.0 seconds and started only when shouldStartTimer is set.
	 */
	public Timer autoExitTimer;

	/**
	 * Loads the screen's bitmaps, builds the star skeleton, ad listener, popup, selector and
	 * optional save button through initialize, then loads victory sounds; the level skeleton
	 * itself is only created later in onEnter or onShow.
	 */
	public ScreenLevelClear(int id, GameView gameView) {
		super(id, gameView, "ScreenLevelClear");
		BitmapCacher.loadLevelClearScreen();
		initialize();
		SoundManager.loadVictorySounds();
		autoExitTimer = new Timer(2.0F);

	}

	public static void onStartEmpty() {
	}

	public static void onStopEmpty() {
	}

	/**
	 * Static entry used by the ad listener's posted Runnable, so the payout runs on the render
	 * thread rather than the ad callback's thread.
	 */
	public static void onAdRewardEarned(ScreenLevelClear clear) {
		clear.awardDoubleCoins();
	}

	/**
	 * Rates the level by bonus score as a percent of target score. 3 stars come first from the raw
	 * percent or the objective thresholds; the 2- and 1-star tests use the percent rounded up, so
	 * 121 of 200 (60.5%) becomes 61 and earns 2 stars, while 80 of 200 (40%) stays at 40 and earns
	 * none unless an objective threshold passes. A zero target gives infinity and 3 stars for a
	 * positive bonus, or NaN for a zero bonus, which fails every percent comparison here.
	 */
	public static int calculateStarRating() {
		if (Game.isFirstLaunch)
			return 3;

		LevelInfo.getCurrentLevel();
		int earnedCoins = ScoreManager.getBonusScore();
		int totalCoins = ScoreManager.getTargetScore();
		float progressPercentage = earnedCoins * 100f / totalCoins;
		int percentage = (int) Math.ceil(progressPercentage);

		// Any one of three routes gives 3 stars: a full score, a forced clear that reaches its own
		// 3-star percent, or the level objectives' 3-star threshold.
		if (progressPercentage >= 100 || (GamePlayInfo.isForceLevelClearing() && progressPercentage >= ForceLevelClearInfo.get3StarCompletionPercentage()) || LevelObjectivesInfo.isAboveThreeStarPercent(progressPercentage)) {
			return 3;
		}
		if (percentage > 60 || LevelObjectivesInfo.isAboveTwoStarPercent(progressPercentage)) {
			return 2;
		}
		if (percentage > 40 || LevelObjectivesInfo.isAboveOneStarPercent(progressPercentage)) {
			return 1;
		}
		return 0;
	}

	public static void setPendingExit() {

		pendingExit = true;
	}

	/**
	 * Compresses each key to its first letter plus its length, so "score=5;level=3" becomes
	 * "s5=5;l5=3" in HashMap order. Keys that compress alike collide and the later value wins
	 * ("score" and "stars" both become "s5"). Only the text between the first and second "=" is
	 * kept as the value. A segment without "=" or with an empty key throws, and so does an empty
	 * input, because splitting it leaves one empty segment.
	 */
	public static String normalizeLiveEventData(String data) {
		String[] splitter = data.split(";");
		Map<String, String> map = new HashMap<>();

		// split every "key=value" segment
		for (String seg : splitter) {
			String[] inSplit = seg.split("=");
			String key = inSplit[0];
			String value = inSplit[1];

			// create the new key format
			key = key.charAt(0) + String.valueOf(key.length());

			// save it to our map, after normalizing
			map.put(key, value);
		}

		// rebuild the data
		StringBuilder builder = new StringBuilder();
		// Output order is the map's iteration order, not the order of the input.
		for (Map.Entry<String, String> kvp : map.entrySet()) {
			builder.append(kvp.getKey());
			builder.append("=");
			builder.append(kvp.getValue());
			builder.append(";");
		}

		// remove the last ; (if we have content)
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}

		return builder.toString();
	}

	public static void loadStarAnimIds() {
		oneStarAnimId = PlatformService.getAnimId("1Star");
		twoStarAnimId = PlatformService.getAnimId("2Star");
		threeStarAnimId = PlatformService.getAnimId("3Star");
		victoryStarAnimId = PlatformService.getAnimId("victoryStarIdle");
		defeatStarAnimId = PlatformService.getAnimId("defeatStarIdle");
	}

	/**
	 * Besides logging, this unlocks the next level, or stores enableRandomLevels after the last
	 * level, and notifies live events only when updateLatestCleared reports a change. Two events
	 * follow: Level_Clear with progress counts, then Level_Clear_2 with live-event details when a
	 * panel exists. The reported currency is the stored total plus this level's reward, with the
	 * fixed reward replacing the bonus score when enabled.
	 */
	public static void sendLevelClearAnalytics() {
		if (LevelInfo.getCurrentLevel().getIndex() < LevelInfo.getLevelCount() - 1) {
			LevelInfo.unlockNextLevel();
		} else {
			Storage.save("enableRandomLevels", "true");
		}
		if (LevelInfo.updateLatestCleared(LevelInfo.getCurrentLevel().getLevelNumber())) {
			LiveEventsSystem.notifyActiveEvents("clearLevel", 1);
		}
		try {
			int coins = ScoreManager.getBonusScore();
			if (Game.isFixedCoinRewardEnabled) {
				coins = Game.getFixedCoinReward(LevelInfo.getCurrentLevel().getLevelNumber());
			}
			DictionaryKeyValue data = new DictionaryKeyValue<>();
			data.put("lives", "NA");
			data.put("currency", "" + (ScoreManager.getTotalCoins() + coins));
			data.put("level", "" + LevelInfo.getCurrentLevel().getLevelName());
			data.put("unlockedLevel", LevelInfo.lastUnlockedLevel);
			data.put("attempt", ScoreManager.getRetryCount());
			data.put("servedCustomers", ScoreManager.getCollectedCount());
			AnalyticsManager.logEvent("Level_Clear", data, false);

			data = new DictionaryKeyValue<>();

			// current live event
			if (GamePlayInfo.getLiveEventPanel() != null) {
				String name = GamePlayInfo.getLiveEventPanel().liveEvent.data.eventID;
				data.put("live_event", "" + name);
				data.put("installation_id", "" + PlatformService.getInstallationId());

				// retrieve data for the current live event
				try {
					// Stored data uses "qxz" as its separator; it becomes ";" and braces and
					// spaces are removed before normalizing. The "---" default holds no "=", so
					// normalizing throws, this catch handles it and "data" is simply not sent.
					String cur = Storage.load("liveEventData_" + name, "---");
					cur = cur.replace("qxz", ";");
					cur = cur.replace("{", "");
					cur = cur.replace("}", "");
					cur = cur.replace(" ", "");

					// normalize the live event data
					cur = normalizeLiveEventData(cur);

					// send it up
					data.put("data", "" + cur);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// send up the data_2 information
				data.put("data_2", "" + LiveEventsSystem.debugTrace);
			}

			// send up the data
			AnalyticsManager.logEvent("Level_Clear_2", data, false);
		} catch (Exception e) {
			Debug.print("Error While Creating Analytics Level clear Event");
		}
	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch) {

		// A live-event background is drawn with the gameplay recorder paused; without one, the
		// coin HUD stays visible under a dark overlay (alpha 230) that overshoots the screen by
		// 500 px on each side.
		if (background != null) {
			RIGamePlayRecorder.paused = true;
			Bitmap.drawCentered(spriteBatch, background, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1);
			RIGamePlayRecorder.paused = false;
		} else {
			HUDManager.coinHud.render(spriteBatch);
			Bitmap.drawPixelRect(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 230);
		}
		SpineSkeleton.drawAtOrigin(spriteBatch, levelSkeleton.skeleton);
			collision.paint(spriteBatch, Point.ZERO);
			String currentLevel = "" + LevelInfo.getCurrentLevel().getLevelName();
			Bone bone = levelSkeleton.skeleton.findBone("currentLevel");

			// Levels flagged needsReset show "Bonus Mission" instead of their name; exitLevelClear
			// treats them like the last level.
			if (LevelInfo.getCurrentLevel().needsReset) {
				currentLevel = "Bonus Mission";
			}

			font.drawCenteredAtBone(spriteBatch, currentLevel, bone);

			// Displayed reward is the bonus score times the objective multiplier, truncated,
			// unless a fixed reward replaces it; after awardDoubleCoins rewrites the bonus score
			// the shown figure changes with it.
			int coinRewardCount = (int) (ScoreManager.getBonusScore() * coinMultiplier);

			if (Game.isFixedCoinRewardEnabled) {
				coinRewardCount = Game.getFixedCoinReward(LevelInfo.getCurrentLevel().getLevelNumber());
			}

			String earnedCoin = "" + coinRewardCount;
			bone = levelSkeleton.skeleton.findBone("coin");
			Game.font5Asset.drawScaled(spriteBatch, earnedCoin, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX());
			if (doubleCoinsEnabled) {
				if (Game.isLevelClearAdRewardMultiplierEnabled) {
					int multiplier = (int) Game.getLevelClearAdRewardMultiplier();
					// The multiplier is truncated to an int first. Example: shown 100, baseCoins
					// 100, multiplier 3 gives 100 + 100 × 2 = 300.
					int amountToBeWithAd = coinRewardCount + baseCoins * (multiplier - 1);
					// The exact total is drawn at multiplierTextBone, the generic "Nx coins" text
					// at amountBone.
					if (Game.isShowActualRewardAmount) {
						String getText = "Get " + amountToBeWithAd;
						Game.rewardFont.drawCenteredAtBoneScaled(spriteBatch, getText, multiplierTextBone, 1.4F);
					} else {
						String getText = "Get " + multiplier + "x coins";
						Game.rewardFont.drawCenteredAtBoneScaled(spriteBatch, getText, amountBone, 1.4F);
					}

				}
			}

			SpineSkeleton.drawAtOrigin(spriteBatch, starSkeleton.skeleton);
			GamePlayInfo.drawLiveEvent(spriteBatch);

			if (saveProgressButton != null) {
				saveProgressButton.paint(spriteBatch);
			}

			if (mergeButton != null) {
				mergeButton.paint(spriteBatch);
			}

			// The two text lines sit 10 px above and below the event button's text bone.
			if (LiveEventsSystem.belowStartLevel) {
				if (eventButton != null) {
					eventButton.paint(spriteBatch);
					Game.whiteFont.drawScaled(spriteBatch, "Unlock", eventTextBone.getWorldX(), eventTextBone.getWorldY() - 10, eventTextBone.getWorldScaleX());
					Game.whiteFont.drawScaled(spriteBatch, "Level " + LiveEventsSystem.levelToStartFrom, eventTextBone.getWorldX(), eventTextBone.getWorldY() + 10, eventTextBone.getWorldScaleX());
				}
			}

			GamePlayInfo.drawLiveEventOverlay(spriteBatch);
			// The popup is drawn last so it covers everything, with recording paused as for the
			// background.
			if (rateMePopUp.shouldShow) {
				RIGamePlayRecorder.paused = true;
				rateMePopUp.render(spriteBatch);
				RIGamePlayRecorder.paused = false;
			}
	}

	@Override
	public void onKeyEvent(int keyCode, int action, int source) {

	}

	/**
	 * Input is handled in order of priority: an open rate-me popup takes the touch, then an active
	 * live-event screen. Otherwise the live-event panel sees the touch and it also reaches the
	 * collision boxes and buttons.
	 */
	@Override
	public void onTouchDown(int pointer, int x, int y) {
		if (rateMePopUp.shouldShow) {
			rateMePopUp.onTouchDown(pointer, x, y);
			return;
		}
		if (GamePlayInfo.getLiveEventPanel() != null && GamePlayInfo.getLiveEventPanel().hasActiveScreen()) {
			GamePlayInfo.getLiveEventPanel().onTouch(x, y);
			return;
		}
		if (GamePlayInfo.getLiveEventPanel() != null) GamePlayInfo.getLiveEventPanel().onTouch(x, y);
		String boxName = collision.getCollidingBox(x, y);
		//game skeleton click
		if (boxName.equals("resume_box")) {
			levelSkeleton.setAnimation(nextClickId, 1);
			//make gameplay ready for next level
			GamePlayInfo.setLevelIndex(1);

		}
		if (boxName.equals("watchAds_box")) {
			levelSkeleton.setAnimation(watchAdsClickId, 1);
		}
		if (saveProgressButton != null) {
			saveProgressButton.containsPoint(x, y);
		}
		if (mergeButton != null) {
			mergeButton.checkTouch(x, y);
		}
	}


	@Override
	public void onTouchUp(int pointer, int x, int y) {
		// Only the popup reacts to release; the buttons are released through onGUIObjectReleased.
		if (rateMePopUp.shouldShow) {
			rateMePopUp.onTouchUp(pointer, x, y);
		}
	}

	/** Pushed: the entry is written in onEnter (onShow only sets the skeleton up again). */
	@Override
	public void show() {
		onEnter();
	}

	/**
	 * Always rebuilds the normal skeleton with the merge button at minPoint, even after a
	 * live-event entry; rebuilding also refreshes every bone field, and the attachments are
	 * reapplied because a new skeleton starts with its defaults.
	 */
	@Override
	public void onShow() {
		initSkeleton(BitmapCacher.levelClearSkeleton);
		initMergeButton(FoodMatchInfo.minPoint);
		levelSkeleton.setAnimationLoop(idleAnimId, true);
		playStarAnimation();
		updateAdAnimations();
	}

	@Override
	public void onFrameUpdate() {

		// Plays the victory sound once, 0.5 s after entry, then stops the timer so it cannot fire
		// again.
		if (enterTimer != null) {
			if (enterTimer.tickFrame()) {
				enterTimer.stop();
				SoundManager.playSound(Constants.SOUND.victory, 1.0f, false);
			}
		}

		// exit from level clear automatically(if enabled)
		if (autoExitTimer.tickFrame()) {
			exitLevelClear();
			autoExitTimer.stop();
		}

		GamePlayInfo.updateLiveEventPanel();
		if (buttonSelector != null) {
			buttonSelector.update();
		}
		GamePlayInfo.updateLiveEventTimer();
		PlayerWallet.flushWallet();

		// The star skeleton follows the victory bone's world position and scale every frame,
		// before either skeleton updates.
		starSkeleton.skeleton.setX(victoryBone.getWorldX());
		starSkeleton.skeleton.setY(victoryBone.getWorldY());
		starSkeleton.skeleton.getRootBone().setScale(victoryBone.getWorldScaleX());

		levelSkeleton.update();
		starSkeleton.update();
		collision.update();
		if (buttonsBone != null) {
			buttonsBone.setPosition(buttonsBone.getWorldX(), levelSkeleton.skeleton.getY() - GameManager.offsetX);
		}
		if (LiveEventsSystem.belowStartLevel) {
			if (eventButton != null) {
				eventButton.spineSkeleton.skeleton.getRootBone().setScale(Game.liveEventComingSoonBtnScale);
				eventButton.update();
			}
		}
		if (saveProgressButton != null) {
			saveProgressButton.update();
		}
		if (mergeButton != null) {
			mergeButton.update();
		}

	}

	@Override
	public void onEventEnded(String eventID) {

	}

	@Override
	public void onExternalCommand(int command, int data, String[] args) {

	}

	/**
	 * Runs only when Game.isRunAssetBundlesDeletingCode is set. Three groups of asset names chosen
	 * from the preloaded checksums are removed and saved one by one; an exception in any group
	 * stops the rest and is only printed.
	 */
	public final void unloadLevelAssets() {

		if (!Game.isRunAssetBundlesDeletingCode) {
			return;
		}

		try {
			// use the concurrent version
			ConcurrentObjectMap assets = AssetsBundleManager.preloadedChecksums;

			// clear unused foodmatch assets
			ArrayList keys = FoodMatchInfo.getServerAssetNames(assets);
			for (int i = 0; i < keys.size(); i++) {
				AssetsBundleManager.removeChecksumAndSave((String) keys.get(i));
			}

			// clear level range assets
			keys = LevelRangeAssets.filterUnloadedAssets(assets);
			for (int i = 0; i < keys.size(); i++) {
				AssetsBundleManager.removeChecksumAndSave((String) keys.get(i));
			}

			// clear level objectives asset
			keys = LevelObjectivesInfo.getUnusedWaveEventAssets(assets);
			for (int i = 0; i < keys.size(); i++) {
				AssetsBundleManager.removeChecksumAndSave((String) keys.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the button only when the level-range value is true, using "93,1126" when no position
	 * is configured. When it is false the field keeps whatever button an earlier entry made. Off
	 * mobile and test devices the button is dropped in either case.
	 */
	public final void initEventButton() {
		boolean liveEventsEnabled = (boolean) Game.liveEventComingSoonBtnLvlRange.getValue();
		if (liveEventsEnabled) {
			if (Game.liveEventComingSoonBtnPos == null)
				Game.liveEventComingSoonBtnPos = new PositionSpec("93,1126");
			eventX = (int) Game.liveEventComingSoonBtnPos.getX();
			eventY = (int) Game.liveEventComingSoonBtnPos.getY();

			// Four animation names: two for the idle states, two for the pressed states.
			String mapButtonAnims[] = {"event", "event", "eventPreassed", "eventPreassed",};
			eventButton = LevelNode.create(1, new SpineSkeleton(null, BitmapCacher.buttonsSkeleton), eventX, eventY, mapButtonAnims, this);
			eventTextBone = eventButton.spineSkeleton.skeleton.findBone("text");
		}

		if (!PlatformService.isMobile() && !PlatformService.isTestDevice()) {
			eventButton = null;
		}

	}

	/**
	 * Pays the ad bonus and switches to the animations without the double-coin bar. Example:
	 * baseCoins 50 with multiplier 2 gives adPrice 50 and totalPrice 100; the dialog shows 100 but
	 * only 50 is added, because the base was already credited in onEnter, and the bonus score
	 * becomes 100. With a fixed reward, basePrice uses that reward while adPrice is still based on
	 * baseCoins.
	 */
	public final void awardDoubleCoins() {
		int coins = ScoreManager.getBonusScore();
		if (Game.isAdsPurchased) {

			enterAnimId = enterNoAdAnimId;
			idleAnimId = idleNoAdAnimId;
		} else {
			enterAnimId = enterNoBarAnimId;
			idleAnimId = idleNoBarAnimId;
		}
		if (Game.isAdsPurchased) {
			doubleCoinsEnabled = false;
		}

		levelSkeleton.setAnimationLoop(idleAnimId, true);

		levelSkeleton.update();
		levelSkeleton.update();

		float multiplier = Game.getLevelClearAdRewardMultiplier() - 1;
		int basePrice = baseCoins;
		if (Game.isFixedCoinRewardEnabled) {
			basePrice = Game.getFixedCoinReward(LevelInfo.getCurrentLevel().getLevelNumber());
		}
		int adPrice = (int) (baseCoins * multiplier);
		int totalPrice = basePrice + adPrice;

		// award the coins
		PlatformService.showDialog(1, "Congratulations", "Congratulations!! You earned total " + totalPrice + " Coins", new String[]{"Ok"}, null, new boolean[]{true});
		ScoreManager.addTotalCoins(adPrice);
		ScoreManager.setBonusScore(totalPrice);
		ScoreManager.sendCurrencySourceEvent("levelClear_doubleCoins", adPrice, LevelInfo.getCurrentLevel().getLevelName());
	}

	/**
	 * The merge button exists only while the food-match tutorial is active; null makes render,
	 * touch, update and exitLevelClear skip it.
	 */
	public final void initMergeButton(PositionSpec targetPoint) {
		if (FoodMatchInfo.tutorialActive) {
			String mapMergeButtonAnims[] = {"mergeCafe_idle", "mergeCafe_idle", "mergeCafe_press", "mergeCafe_press",};
			mergeButton = LevelNode.create(1, new SpineSkeleton(null, BitmapCacher.levelClearButtonsSkeleton), targetPoint.getX(), targetPoint.getY(), mapMergeButtonAnims, this);
			mergeButton.scale = targetPoint.getScale();
		} else {
			mergeButton = null;
		}
	}

	public void initialize() {
		BitmapCacher.loadLevelClearScreen();

		starSkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
		starSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
		starSkeleton.update();

		defaultRewardScale = 0.5F;

		// Ad callbacks may arrive off the render thread, so the reward is handed to
		// Gdx.app.postRunnable; failure and close are ignored.
		adListener = new AdEventListener() {
			@Override
			public void onRewardEarned() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						onAdRewardEarned(ScreenLevelClear.this);
					}
				});
			}

			@Override
			public void onAdFailed() {

			}

			@Override
			public void onAdClosed() {

			}
		};
		if (font == null) {
			font = Game.levelClearFont;
		}

		rateMePopUp = new RateMePopUp();
		buttonSelector = new TargetSelector();
		// The save-progress button is built only when its range value is true; its position falls
		// back to "190,102+offset".
		if ((Boolean) Game.saveProgressBtnRange.getValue()) {
			if (Game.cloudSyncBtnPosition == null)
				Game.cloudSyncBtnPosition = new PositionSpec("190,102+offset");
			String mapSaveButtonAnims[] = {"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed",};
			saveProgressButton = LevelNode.create(1, new SpineSkeleton(null, BitmapCacher.buttonsSkeleton), Game.cloudSyncBtnPosition.getX(), Game.cloudSyncBtnPosition.getY(), mapSaveButtonAnims, this);
		}

	}

	/**
	 * Replaces the level skeleton, centres it and builds collision boxes from it; the skeleton is
	 * updated before the bone lookups. Spine's findBone returns null for a missing bone, and only
	 * buttonsBone is null-checked later.
	 */
	public final void initSkeleton(SkeletonResources boxSpine) {
		levelSkeleton = new SpineSkeleton(this, boxSpine);
		levelSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
		collision = new CollisionSpine(levelSkeleton.skeleton);
		levelSkeleton.update();
		amountBone = levelSkeleton.skeleton.findBone("amount");
		coinRewardBarBone = levelSkeleton.skeleton.findBone("coinRewardBar");
		buttonsBone = levelSkeleton.skeleton.findBone("buttons");
		victoryBone = levelSkeleton.skeleton.findBone("victoryBone");
		multiplierTextBone = levelSkeleton.skeleton.findBone("multiplierText");
		multiplierBone = levelSkeleton.skeleton.findBone("multiplier");
	}

	/**
	 * Only the three rating clips count; the victory and defeat idle loops do not.
	 */
	public boolean isStarAnimId(int animId) {
		if (animId == oneStarAnimId || animId == twoStarAnimId || animId == threeStarAnimId) {
			return true;
		}
		return false;
	}

	public final void onShowEmpty () {}

	@Override
	public void deallocate() {
		// The background bitmap is disposed separately and nulled so it cannot be drawn after
		// disposal.
		Deallocator.deallocate(this, null, false);
		if (background != null) {
			background.dispose();
			background = null;
		}
	}

	/**
	 * Plays the rating clip once; its completion switches to the looping victory idle. A rating of
	 * 0 plays nothing.
	 */
	public final void playStarAnimation() {
		switch (starRating) {
			case 0:
				break;
			case 1:
				starSkeleton.setAnimationLoop(oneStarAnimId, false);
				break;
			case 2:
				starSkeleton.setAnimationLoop(twoStarAnimId, false);
				break;
			case 3:
				starSkeleton.setAnimationLoop(threeStarAnimId, false);
				break;
		}
	}

	@Override
	public boolean onGUIObjectPressed(Button guiObj) {
		return false;
	}

	@Override
	public boolean onGUIObjectReleased(Button guiObj) {

		// Buttons are matched by id; both branches return false.
		if (saveProgressButton != null && guiObj.getId() == saveProgressButton.getId()) {
			gameView.showScreen(GamePlayInfo.getScreenSaveYourProgress());
		} else if (mergeButton != null && guiObj.getId() == mergeButton.getId()) {
			onMergeClicked();
		}
		return false;
	}

	@Override
	public void onAnimationEvent(int animationId, float time, String eventName) {
		super.onAnimationEvent(animationId, time, eventName);
	}

	/**
	 * Completion handlers drive the screen's flow. A rating clip hands over to the victory loop.
	 * The next-click clip either opens the food-match screen or exits. The watch-ads clip requests
	 * the rewarded ad. The enter clip starts the stars and the idle loop.
	 */
	@Override
	public void onAnimationComplete(int animID) {
		if (isStarAnimId(animID)) {
			starSkeleton.setAnimationLoop(victoryStarAnimId, true);
		}

		if (animID == nextClickId) {
			//check for merge level
			if (FoodMatchInfo.isCurrentLevelFoodMatch()) {
				GamePlayInfo.showFoodMatchScreen();
			} else {
				exitLevelClear();
			}
			return;
		}
		if (animID == watchAdsClickId) {
			Game.showRewardedAd("DoubleEarnedReward", adListener, "LvlClrScrn-DoubleEarnedReward");
			return;
		}
		if (animID == enterAnimId) {
			playStarAnimation();
			levelSkeleton.setAnimationLoop(idleAnimId, true);
			return;
		}
	}

	/**
	 * Order matters. The skeleton must exist before updateAdAnimations and the enter animation.
	 * Star ids must be loaded before playStarAnimation runs when the enter clip ends. The reward
	 * is credited here, once per entry.
	 */
	@Override
	public void onEnter() {
		initEventButton();
		GamePlayInfo.levelStarted = false;
		LiveEventsSystem.belowStartLevel = false;
		GamePlayInfo.setLiveEventScreen(this);
		LevelObjectivesInfo.updateCurrentObjectiveName();

		// Live events swap in their own background, skeleton and the maxPoint merge position.
		if (GamePlayInfo.isLiveEventActive()) {
			String backPath = GamePlayInfo.getLevelClearBackground();
			if (backPath != null) {
				background = new Bitmap(backPath);
			}
			initSkeleton(BitmapCacher.levelClearLiveEventSkeleton);
			initMergeButton(FoodMatchInfo.maxPoint);
		} else {
			initSkeleton(BitmapCacher.levelClearSkeleton);
			initMergeButton(FoodMatchInfo.minPoint);
		}


		if (Game.getLevelClearAdRewardMultiplier() > 0 && Game.isWatchAdDoubleCoinButtonShown()) {
			//if need to enable double coins
			doubleCoinsEnabled = true;
			enterAnimId = enterNoBarAnimId;
			idleAnimId = idleNoBarAnimId;
		} else {
			enterAnimId = enterNoAdAnimId;
			idleAnimId = idleNoAdAnimId;
			doubleCoinsEnabled = false;
		}

		loadStarAnimIds();

		updateAdAnimations();

		// Asset bundles are preloaded and unused ones removed only when Game.pendingLevelId is not
		// -999.
		if (Game.pendingLevelId != -999) {
			Level level = LevelInfo.getCurrentLevel();

			if (LevelInfo.getBundleName() != null) {
				AssetsBundleManager.preload(LevelInfo.getBundleName(), true, true);

				String folder = GameObjectInfo.getFolder(LevelInfo.getCurrentLevel().getIndex());

				if (folder != null) {
					AssetsBundleManager.preload(folder, true, true);
				}
			}

			unloadLevelAssets();
		}
		// Without purchased ads, the "middle" ad is requested unless it is already loaded or
		// loading.
		if (!Game.isAdsPurchased) {
			if (!AdManager.isAdLoaded("middle") && !AdManager.isAdLoading("middle")) {
				AdManager.loadAd("middle");
			}
		}

		pendingExit = false;
		starRating = calculateStarRating();
		PlayerProfile.recordWin();

		// Example: a bonus of 40 with an objective multiplier of 1.5 credits 60; a fixed reward
		// replaces either figure. A missing coinRewardMultiplier attribute unboxes null and
		// throws.
		baseCoins = ScoreManager.getBonusScore();
		coinMultiplier = 1F;
		if (LevelObjectivesInfo.isEnabledForLevel(LevelInfo.getCurrentLevel().getLevelNumber())) {
			coinMultiplier = (Float) LevelObjectivesInfo.getLevelAttributes().get("coinRewardMultiplier");
			baseCoins = (int) (baseCoins * coinMultiplier);
		}

		if (Game.isFixedCoinRewardEnabled) {
			baseCoins = Game.getFixedCoinReward(LevelInfo.getCurrentLevel().getLevelNumber());
		}

		// Zero or negative rewards are neither credited nor logged.
		if (baseCoins > 0) {
			ScoreManager.addTotalCoins(baseCoins);
			ScoreManager.sendCurrencySourceEvent("levelClear", baseCoins, LevelInfo.getCurrentLevel().getLevelName());
		}

		if (GamePlayInfo.getLiveEventPanel() != null && !GamePlayInfo.getLiveEventPanel().isBgMusicPlaying()) {
			MusicManager.resumeTrack();
		}
		InputMapping.setEnabled(true);
		enterTimer = new Timer(0.5F);
		enterTimer.start();
		LevelInfo.saveLevelStars(starRating);
		onShowEmpty();
		// The enter clip plays once; its completion in onAnimationComplete starts the stars and
		// the idle loop.
		levelSkeleton.setAnimationLoop(enterAnimId, false);
		levelSkeleton.update();

		//rating pop up enabled
		rateMePopUp.incrementPromptCount();
		if (shouldStartTimer) {
			autoExitTimer.start();
		}
		//show post notification runtime permission popup
		PostNotificationRuntimePermissionManager.checkPermission(LevelInfo.getCurrentLevel().getIndex() + 1);
		exitDelayTimer = new Timer(0.1F);
		exitDelayTimer.start();

		if (saveProgressButton != null) {
			ScreenSaveYourProgress.logSaveButtonImpression();
		}

	}

	@Override
	public void pause() {

	}

	@Override
	public void keyPressed(int keyCode) {
		if (buttonSelector != null) {
			buttonSelector.onKeyPressed(keyCode);
			// Key 118 on a selected button is replayed as a touch at the button's centre, so
			// selection goes through the same hit tests as touch.
			if (keyCode == 118 && buttonSelector.getSelected() != null) {
				onTouchDown(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
			}
		}
	}

	@Override
	public void keyReleased(int keyCode) {
		// Mirrors keyPressed so the popup also receives the release at the selected button's
		// centre.
		if (buttonSelector != null) {
			buttonSelector.onActionPressed(keyCode);
			if (keyCode == 118 && buttonSelector.getSelected() != null) {
				onTouchUp(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
			}
		}
	}

	@Override
	public void onPointerMoved(int x, int y) {
		// Pointer motion only updates the selector's target.
		if (buttonSelector != null) {
			buttonSelector.onPointerUp(x, y);
		}
	}

	@Override
	public void resume() {
	}

	@Override
	public void paintOverlay(PolygonSpriteBatch spriteBatch) {
		GamePlayInfo.drawPolygonMap(spriteBatch);
	}

	public final void sendMergeClickAnalytics() {
		try {
			DictionaryKeyValue parameters = new DictionaryKeyValue();
			AnalyticsManager.logEvent("mergeBtnClick", parameters, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares exitLevelClear's rule: advance unless this is the last level or a needsReset level,
	 * else change to view 505. It updates food-match state first and logs the click afterwards.
	 */
	public final void onMergeClicked() {
		FoodMatchInfo.updateLevelState();

		// go to the next level unless this is the last or a bonus level
		if (LevelInfo.getCurrentLevel().getIndex() < LevelInfo.getLevelCount() - 1 && !LevelInfo.getCurrentLevel().needsReset) {
			GamePlayInfo.advanceToNextLevel();
			GameManager.isFirstLaunch = true;
		} else {
			Game.changeViewTo(505);
		}
		sendMergeClickAnalytics();
	}

	/**
	 * Also disposes the trail manager's instance after the view changes.
	 */
	public void exitLevelClear() {
		FoodMatchInfo.updateForScreen(mergeButton != null);

		// go to the next level unless this is the last or a bonus level
		if (LevelInfo.getCurrentLevel().getIndex() < LevelInfo.getLevelCount() - 1 && !LevelInfo.getCurrentLevel().needsReset) {
			GamePlayInfo.advanceToNextLevel();
			GameManager.isFirstLaunch = true;
		} else {
			Game.changeViewTo(505);
		}
		TrailManager.getInstance().dispose();
	}

	/**
	 * Swaps the watchAds attachment on the ad-multiplier flag; coin2 shows coin1 only when the
	 * exact reward amount is displayed, otherwise it is cleared.
	 */
	public final void updateAdAnimations() {

		if (Game.isLevelClearAdRewardMultiplierEnabled) {
			levelSkeleton.skeleton.setAttachment("watchAds", "watchAds");
		} else {
			levelSkeleton.skeleton.setAttachment("watchAds", "defaultWatchAds");
		}
		if (Game.isLevelClearAdRewardMultiplierEnabled && Game.isShowActualRewardAmount) {
			levelSkeleton.skeleton.setAttachment("coin2", "coin1");
		} else {
			levelSkeleton.skeleton.setAttachment("coin2", null);
		}
	}


}
