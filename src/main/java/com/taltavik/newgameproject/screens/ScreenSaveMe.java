/*
 * Offers the player a paid continue when a gameplay attempt fails, then either resumes play or
 * falls through to the game-over screen. The screen owns a main skeleton with named bones that
 * anchor the text, and a nested ProgressBar skeleton that follows the "barBone" bone. On entry,
 * onEnter records impression counts in Storage, fixes the price and picks the per-level animation
 * ids with configureLevel. After that, onAnimationComplete and pointerReleased move between the
 * enter, idle, ok-click, close-click and exit animations. The animation ids are static, so they
 * are shared by every instance and hold whatever the most recent configureLevel call set.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.views.GamePlayInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenSaveMe extends Screen implements GUIObjectEventListener {

	/**
	 * Count of all save-me impressions. onEnter reloads it from Storage and adds one each time, so
	 * the stored value is the real source.
	 */
	public static int totalImpressions = 0;


	/**
	 * Loaded once in the constructor and incremented and saved on every entry.
	 */
	public int sameLevelImpressions; // persisted through Storage
	public static String analyticsPlace;
	/**
	 * Set to true on each entry. This class never clears it.
	 */
	public static boolean impressionStarted = false;

	public static int levelEnterAnimId;
	public static int okClickAnimId;
	public static int levelIdleAnimId;
	public static int closeClickAnimId;
	public static int levelExitAnimId;
	public SpineSkeleton skeleton;
	public CollisionSpine collision;
	public ProgressBar progressBar;

	public String reason;
	public int cost;
	/** The save-me price the player's "saveMe" event read from remote config for this attempt. */
	public static int saveMeCost;

	public static void setSaveMeCost(int cost) {
		saveMeCost = cost;
	}
	public Bone gemsBone, titleBone, gemCostBone, textBone, centerBone,formationBone;
	public int levelIndex;

	public ScreenSaveMe(int id, GameView gv, String name) {
		super(id, gv, name);
		BitmapCacher.loadSaveMeResources();
		skeleton = new SpineSkeleton(this, BitmapCacher.saveMeSkeletonResources);
		bindBones();
		collision = new CollisionSpine(skeleton.skeleton);
		// The bar is anchored to the main skeleton's "barBone", so it can move and scale with that
		// bone's world transform.
		progressBar = new ProgressBar(skeleton.skeleton.findBone("barBone"), BitmapCacher.progressBarSkeletonResources);
		skeleton.update();

		collision.update();
		// A missing key reads as "0", so the first run starts counting from zero.
		sameLevelImpressions = Integer.parseInt(Storage.get("sameLevelSaveMeImpression", "0"));
	}

	public static int loadTotalImpressions() {
		return Integer.parseInt(Storage.get("totalSaveMeImpressions", "0"));
	}


	private void bindBones() {

		gemsBone = skeleton.skeleton.findBone("gems");
		titleBone = skeleton.skeleton.findBone("title");
		gemCostBone = skeleton.skeleton.findBone("gemCost");
		textBone = skeleton.skeleton.findBone("text1");
		centerBone = skeleton.skeleton.findBone("center");
		formationBone = skeleton.skeleton.findBone("formation");
	}
	@Override
	public void paint(PolygonSpriteBatch batch) {
		// Order of drawing: the main skeleton, then the bar over it, then the collision drawing,
		// then the price and coin-total labels on top.
		SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
		progressBar.drawProgress(batch);
		collision.paint(batch, Point.ZERO);
		Game.defaultFont.drawCenteredAtBone(batch, "~"+cost, gemsBone);
		drawScore(batch);
	}



	public void pointerMoved(int x, int y, int pointerId) {

	}

	@Override
	public void pointerPressed(int x, int y, int pointerId) {

	}

	@Override
	public void pointerReleased(int x, int y, int pointerId) {
		// Input is taken only while the idle loop plays. Taps during enter, click or exit
		// animations are ignored, which stops a second ok tap from starting another claim before
		// the first one finishes.
		if (skeleton.currentAnimation == levelIdleAnimId) {
			String boxName = collision.getCollisionName(x, y);
			if (boxName.equals("okBox")) {
				// The click animations only change state here. The real action (claim or exit)
				// runs in onAnimationComplete once they finish.
				skeleton.setAnimationLoop(okClickAnimId, false);
			} else if (boxName.equals("closeBox")) {
				skeleton.setAnimationLoop(closeClickAnimId, false);
			}
		}

	}

	@Override
	public void update() {
		progressBar.updatePosition();
		skeleton.skeleton.setX((GameManager.screenWidth / 2));
		skeleton.skeleton.setY((GameManager.screenHeight / 2));
		skeleton.update();
		collision.update();
	}

	public void onStringInput(String name) {

	}

	public void onGesture(int gestureId, int pointerId, String[] value) {

	}


	/**
	 * Shows the player's current coin total, formatted by Utility.formatCount, at the "gemCost"
	 * bone. The price itself is drawn at the "gems" bone in paint.
	 */
	public final void drawScore(PolygonSpriteBatch spriteBatch) {
		String score = Utility.formatCount(ScoreManager.getTotalCoins());
		Game.defaultFont.drawCenteredAtBone(spriteBatch, "" + score, gemCostBone);
	}

	/**
	 * Charges the price only when the balance covers it. For example, with cost 1000 and 1200
	 * coins, 1000 is removed, leaving 200, and a sink event is sent. With 900 coins nothing
	 * happens, and because onAnimationComplete has already restarted the idle loop, the player can
	 * tap again.
	 */
	public final void claimReward() {
		int gems =ScoreManager.getTotalCoins();
		int gemsCost = cost;
		if (gems >= gemsCost) {
			SoundManager.playSoundEffect(153, false);
			ScoreManager.removeTotalCoins(gemsCost);
			ScoreManager.sendCurrencySinkEvent("SaveMe", gemsCost, LevelInfo.getCurrentLevel().getIndex() + "");

			logSaveMeEvent(ProgressBar.getPercent(progressBar), "saveMeFirst");

			// The screen is cleared before gameplay resumes, so it no longer draws or receives
			// input once play continues.
			gameView.setScreen(null);
			GamePlayInfo.resumeGameplay();
		}
	}

	public final void logPrimaryEvent(int completeAfter) {
		try {
			DictionaryKeyValue eventData = new DictionaryKeyValue();
		} catch (Exception e) {
			Debug.print("Error While Creating Analytics View gamePlay Event");
		}
	}

	public final void logPlaceEvent() {
		try {
			DictionaryKeyValue eventData = new DictionaryKeyValue();
			eventData.put("place", analyticsPlace);
		} catch (Exception e) {
			Debug.print("Error While Creating Analytics View gamePlay Event");
		}
	}

	public final void logSecondaryEvent(int completeAfter) {
		try {
			DictionaryKeyValue eventData = new DictionaryKeyValue();
		} catch (Exception e) {
			Debug.print("Error While Creating Analytics View gamePlay Event");
		}
	}

	public final void logSaveMeEvent(int completeAfter, String place) {
		try {
			DictionaryKeyValue eventData = new DictionaryKeyValue();
		} catch (Exception e) {
			Debug.print("Error While Creating Analytics View gamePlay Event");
		}
	}

	/**
	 * Builds the five animation names from the index. For example, index 3 gives "level3_enter",
	 * "level3_idle" and so on. This must run before the enter animation starts, because the
	 * completion callbacks compare against these ids.
	 */
	public final void configureLevel(int index) {
		this.levelIndex = index;
		levelEnterAnimId = PlatformService.getAnimationId("level" + index + "_enter");
		levelIdleAnimId = PlatformService.getAnimationId("level" + index + "_idle");
		levelExitAnimId = PlatformService.getAnimationId("level" + index + "_exit");
		okClickAnimId = PlatformService.getAnimationId("level" + index+ "_okClick");
		closeClickAnimId = PlatformService.getAnimationId("level" + index+ "_closeClick");
	}

	@Override
	public void deallocate() {
		if (skeleton != null)
			skeleton.deallocate();
		progressBar = null;
	}


	
	@Override
	public boolean onGUIObjectPressed(Button guiObject) {
		
		return false;
	}

	@Override
	public boolean onGUIObjectReleased(Button guiObject) {
		
		return false;
	}

	@Override
	public void onAnimationEvent(int animationId, float time, String eventName) {
		super.onAnimationEvent(animationId, time, eventName);
	}

	@Override
	public void onAnimationComplete(int id) {
		if (id == levelEnterAnimId) {
			skeleton.setAnimationLoop(levelIdleAnimId, true);
		} else if (id == closeClickAnimId) {
			skeleton.setAnimationLoop(levelExitAnimId,false);
		} else if (id==okClickAnimId) {
			skeleton.setAnimationLoop(levelIdleAnimId,true);
			claimReward();
		}else if(id == levelExitAnimId){
			logPrimaryEvent(ProgressBar.getPercent(progressBar));
			gameView.setScreen(null);
			GamePlayInfo.showGameOverScreen();
		}
	}

	@Override
	public void onEnter() {
		// show() sets the bar visible and sets its percent to 90, which the configureLevel choice
		// below depends on.
		progressBar.show();

		sameLevelImpressions++;
		Storage.save("sameLevelSaveMeImpression", sameLevelImpressions + "");
		// The price is fixed at 1000 on every entry and is not read from saveMeCost.
		cost = 1000;
		reason = "Out of customers";
		// Since show() has just made the bar visible, this resolves to the level-3 animation set.
		configureLevel(progressBar.isVisible() ? 3 : 1);
		skeleton.setAnimationLoop(levelEnterAnimId, false);
		skeleton.update();
		skeleton.update();
		impressionStarted = true;

		logPlaceEvent();
		logSecondaryEvent(ProgressBar.getPercent(progressBar));

		// Reloading from Storage before adding one keeps the count correct across app restarts,
		// even though the static field starts at 0.
		totalImpressions = loadTotalImpressions() + 1;
		Storage.save("totalSaveMeImpressions", totalImpressions + "");
	}

	@Override
	public void onExit() {

	}

	public void loadResources() {

	}


	public void onScreenSelected(int screenId) {

	}


	public void onScreenDeselected(int screenId) {

	}

	@Override
	public void pause() {


	}

	@Override
	public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
		super.paintOverlay(polygonSpriteBatch);
	}

	@Override
	public void paintBackground(PolygonSpriteBatch polygonSpriteBatchs) {
		// Unlike the reward screen, this paints the map with no null check, so a map instance must
		// exist while this screen is shown.
		PolygonMap.getInstance().paint(polygonSpriteBatchs);
	}

	/**
	 * A second skeleton that shows a percentage. It is placed at the anchor bone of the owning
	 * screen and plays an enter animation chosen by the percent bucket, followed by a looping idle
	 * animation.
	 */
	public class ProgressBar implements AnimationEventListener {
		public SpineSkeleton skeleton;
		public int percent;
		public int idleAnimId, enterAnimId;
		public Bone percentageBone;
		public boolean visible;
		public final Bone anchorBone;

		public ProgressBar(Bone anchorBone, SkeletonResources skeletonResources) {
			skeleton = new SpineSkeleton(this, skeletonResources);
			this.anchorBone = anchorBone;
			percentageBone = skeleton.skeleton.findBone("percentage");
		}


		public static int getPercent(ProgressBar progressBar) {
			return progressBar.percent;
		}

		@Override
		public void animationEventOfSkeleton(int animationId, float time, String eventName) {

		}

		@Override
		public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

		}

		@Override
		public void animationStateCompleteOfSkeleton(int id) {
			if (id == enterAnimId) {
				skeleton.setAnimationLoop(idleAnimId, true);
			}
		}

		public boolean isVisible() {
			return visible;
		}

		public void show() {
			visible = false;
			percent = 90;
			visible = true;
			setPercent(percent);
		}

		public void drawProgress(PolygonSpriteBatch polygonSpriteBatch) {
			if (!isVisible()) return;
			SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
			// The label scale is the anchor bone's getWorldScaleX() multiplied by the bar root's getWorldScaleX().
			float _fontScale = anchorBone.getWorldScaleX() * skeleton.skeleton.getRootBone().getWorldScaleX();
			Game.whiteFont.drawCenteredAtBoneScaled(polygonSpriteBatch, "" + percent + "%", percentageBone, _fontScale);
		}

		public final void setPercent(int percent) {
			this.percent = percent;
			// integer division drops the units digit; result is clamped to 10..100
			int typePercent = Math.round(percent / 10) * 10;
			if (typePercent == 0)
				typePercent = 10;
			else if (typePercent > 100)
				typePercent = 100;
			enterAnimId = PlatformService.getAnimationId("enter_" + typePercent);
			idleAnimId = PlatformService.getAnimationId("idle");
			skeleton.setAnimationLoop(enterAnimId, false);

		}

		public void updatePosition() {
			if (!isVisible()) return;
			// Copies the anchor's world position and x-scale onto the bar's root each frame, so
			// the bar tracks animation of the main skeleton. Nothing happens while the bar is
			// hidden.
			skeleton.skeleton.setX(anchorBone.getWorldX());
			skeleton.skeleton.setY(anchorBone.getWorldY());
			skeleton.skeleton.getRootBone().setScaleX(anchorBone.getWorldScaleX());
			skeleton.update();
		}
	}

}
