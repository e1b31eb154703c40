/*
 * Shows a live event's entry popup, checks or charges its entry fee, and hands control to the
 * event's own screen. update2 prepares each visit: it builds the three popup skeletons, reads the
 * fee from the event's current task arguments, picks the intro text and starts the enter
 * animation. From there onAnimationComplete runs a state machine. Enter leads to idle plus any
 * tutorial cards, and a play press goes through tryPayRequirement to enterEvent, which either
 * shows the searching popup or exits at once. The exit animation then routes to the race, puzzle,
 * task or info screen and pops this screen. Touches count only while the intro is idle, and
 * whether the tutorial popup is on BLANK decides if the intro buttons or the tutorial cards get
 * them.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import app.ability.PlayerProfile;
import app.debug.DebugLog;
import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import app.screens.Panel;
import collision.CollisionBoxFactory;
import collision.CollisionShape;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.util.GameUtils;
import app.util.ObjectList;

public class EventEntryPopup extends GameScreen {

	/**
	 * Hash of the empty animation that hides the searching and tutorial popups; while
	 * tutorialPopup is on it, the intro buttons take touches and drawOverlay skips the tutorial
	 * layer.
	 */
	public static final int BLANK = GameUtils.hashOf("blank");

	public final LiveEventManager screenManager;

	public Renderer introPopup;
	public Renderer searchingPopup;
	public Renderer tutorialPopup;

	public BoneTextDisplay introPanel;
	public BoneTextDisplay tutorialPanel;

	public LiveEvent event;
	/**
	 * Entry fee set in update2 from the event's current task arguments: a type such as clearLevel,
	 * unlockLevel or coins, plus its number; a null type or a zero value means no fee.
	 */
	public String requirementType;
	public int requirementValue;
	/**
	 * Root-bone scale for all three popups, read in initPopups and applied in start; the text
	 * panels also draw with it.
	 */
	public float popupScale = 1;

	public CollisionBoxFactory introHitTester;
	public CollisionBoxFactory tutorialHitTester;

	public int enterAnim, idleAnim, exitAnim;
	public int playClickAnim;
	public int closeClickAnim;
	/**
	 * Rebuilt from the name at the head of tutorialNames each time a tutorial card enters.
	 */
	public int tutorialEnterAnim, tutorialIdleAnim, tutorialExitAnim;

	/**
	 * Tutorial names still to show; index 0 is the card on screen, removed when its exit animation
	 * finishes.
	 */
	public ObjectList tutorialNames;

	public int searchingIdleAnim;
	/**
	 * When true, the exit animation leads into the event's screen instead of back to the game;
	 * update2 sets it from participation and onAnimationComplete clears it when it acts on it.
	 */
	public boolean eventStartPending;
	/**
	 * True when the event stage has not moved past the previous stage; selects the fail text for
	 * the intro panel.
	 */
	public boolean entryFeeUnmet;

	public float avatarScale = 0.25f;
	public Bitmap avatarBitmap;
	public Bitmap avatarFrameBitmap;
	public Bone avatarBone;

	public EventEntryPopup(int instanceID, ScreenManager screenManager, LiveEventManager eventScreenManager, String eventName) {
		super(instanceID, screenManager, eventName);
		this.screenManager = eventScreenManager;
	}

	/**
	 * Must run before any animation is set or compared against these fields; update2 calls it
	 * after initPopups and before the enter animation starts.
	 */
	private void loadAnimIds() {
		enterAnim = GameUtils.hashOf("popup1_enter");
		idleAnim = GameUtils.hashOf("popup1_idle");
		exitAnim = GameUtils.hashOf("popup1_exit");
		playClickAnim = GameUtils.hashOf("popup1_playClick");
		closeClickAnim = GameUtils.hashOf("popup1_closeClick");
		searchingIdleAnim = GameUtils.hashOf("searching_idle");
	}

	@Override
	public void start() {
		// Applies the configured scale and refreshes each skeleton and its hit boxes, so touch
		// areas match what is drawn.
		this.introPopup.skeleton.getRootBone().setScale(popupScale);
		this.introPopup.update();
		this.introHitTester.update();

		this.searchingPopup.skeleton.getRootBone().setScale(popupScale);
		this.searchingPopup.update();

		this.tutorialPopup.skeleton.getRootBone().setScale(popupScale);
		this.tutorialPopup.update();
		this.tutorialHitTester.update();

		// event timed out before it was completed
		if (event.getTimeRemaining() <= 0 && event.getEventState() != 2) {
			// Completes the event on the spot when time is up and its state is anything but 2,
			// then closes the intro unless it is already exiting, so the exit path pops the
			// screen.
			LiveEventManager2.completeEvent(event);
			if (introPopup.currentState != exitAnim) {
				introPopup.setAnimation(exitAnim, false);
			}
		}
	}

	public final boolean hasNoRequirement() {
		// A zero value counts as no fee, so coins with 0 lets the player straight in.
		return requirementType == null || requirementValue == 0;
	}

	/**
	 * On failure the intro goes back to its looping idle so the buttons respond again.
	 */
	public final void handlePlayClick() {
		if (tryPayRequirement()) {
			enterEvent();
		} else {
			introPopup.setAnimation(idleAnim, true);
		}
	}

	/**
	 * Returns true when the player may enter; the coins case also takes the fee here.
	 */
	public final boolean tryPayRequirement() {
		if (hasNoRequirement()) {
			return true;
		}

		if (requirementType.equals("clearLevel")) {
			// Counts levels cleared since the event started: with 12 played at start and a value
			// of 3, the latest cleared level must reach 15.
			int neededLevel = event.levelsPlayedAtStartOfEvent + requirementValue;

			if (LevelManager.getLatestClearedLevel() >= neededLevel) {
				return true;
			} else {
				// Not yet reached: opens the level-clear screen and pops this popup; no later
				// branch matches clearLevel, so the method ends returning false.
				GameFlow.runLevelClearScreen();
				screenManager.requestPop();
			}
		}

		if (requirementType.equals("unlockLevel")) {

			// Compares the current level number to the value itself, e.g. level 8 against a value
			// of 10 does not pass.
			if (LevelManager.getCurrentLevel().getLevelNumber() >= requirementValue) {
				return true;
			} else {
				GameFlow.runLevelClearScreen();
				screenManager.requestPop();
			}
		}

		if (requirementType.equals("coins")) {
			float totalCoins = CoinManager.getTotalCoins();
			if (totalCoins >= requirementValue) {
				// The fee is taken from the total and reported as a sink named entryFee_, the
				// event id, _stage and the stage number.
				CoinManager.spendTotalCoins(requirementValue);
				CoinManager.sendLiveEventSink("entryFee_" + event.config.eventId + "_stage" + event.getStage(), requirementValue, LevelData.getHudLevelText());
				return true;
			} else {
				// Too few coins: opens the pause flow with a panel whose reset enters the event,
				// and returns false so the intro returns to idle.
				GameFlow.showPauseWith(createLiveEventListener(requirementValue));
				return false;
			}
		}

		// Any other requirement type never lets the player enter.
		return false;
	}

	/**
	 * Gives a text panel for the type only when the fee is already met and the event has that
	 * task; a coins fee or an unmet level gives null, so the caller keeps its default panel.
	 */
	public final BoneTextDisplay createTutorialPanel(String type) {
		if (hasNoRequirement()) {
			if (event.isTaskAvailable(type)) {
				return new BoneTextDisplay(event, type, introPopup);
			}
		} else if (requirementType.equals("clearLevel")) {
			int neededLevel = event.levelsPlayedAtStartOfEvent + requirementValue;

			if (LevelManager.getLatestClearedLevel() >= neededLevel && event.isTaskAvailable(type)) {
				return new BoneTextDisplay(event, type, introPopup);
			}
		} else if (requirementType.equals("unlockLevel")) {
			if (LevelManager.getCurrentLevel().getLevelNumber() >= requirementValue && event.isTaskAvailable(type)) {
				return new BoneTextDisplay(event, type, introPopup);
			}
		}
		return null;
	}

	/**
	 * Current over needed, for tracking: clearLevel with 14 cleared and 15 needed gives 14/15, and
	 * coins print as a float, such as 250.0/300; null with no fee or an unknown type.
	 */
	public String getRequirementProgress() {
		if (hasNoRequirement()) {
			return null;
		} else if (requirementType.equals("clearLevel")) {
			int neededLevel = event.levelsPlayedAtStartOfEvent + requirementValue;
			return LevelManager.getLatestClearedLevel() + "/" + neededLevel;
		} else if (requirementType.equals("unlockLevel")) {
			return LevelManager.getCurrentLevel().getLevelNumber() + "/" + requirementValue;
		} else if (requirementType.equals("coins")) {
			return (float) CoinManager.getTotalCoins() + "/" + requirementValue;
		}
		return null;
	}

	/**
	 * Panel for the pause flow in the coins case; its reset calls enterEvent and its title carries
	 * the event id.
	 */
	public final Panel createLiveEventListener(int requirementValue) {
		return new Panel() {

			@Override
			public void reset() {
				enterEvent();
			}

			@Override
			public CountdownTimer getPanel() {
				return null;
			}

			@Override
			public String getTitle() {
				return "LiveEvent_" + event.config.eventId;
			}

			@Override
			public boolean isVisible() {
				return true;
			}
		};
	}

	/**
	 * Keeps one entry per animation name that contains both tutorial and _idle, built as tutorial
	 * plus what GameMathUtils.parseDigits returns for that name, in the skeleton data's order.
	 */
	public final ObjectList collectTutorialNames(Renderer roomSkeleton) {
		ObjectList tutorials = new ObjectList();

		Array ani = roomSkeleton.skeleton.getData().getAnimations();
		for (int i = 0; i < ani.size; i++) {
			String name = ((Animation) ani.get(i)).getName();
			if (name.contains("tutorial") && name.contains("_idle")) {
				tutorials.add("tutorial" + GameMathUtils.parseDigits(name));
			}
		}
		return tutorials;
	}

	/**
	 * All three popups share one skeleton asset and are placed at half of screenWidth and
	 * screenHeight. Intro and tutorial are shifted by the manager's delay.
	 */
	public void initPopups() {
		// Scale for introScreen from the event config, defaulting to 1.
		popupScale = (Float) event.config.overallScale.getValue("introScreen", 1f);

		// One loaded skeleton asset backs all three renderers, each keeping its own pose and
		// animation.
		SkeletonLoader eventPopupSkeleton = GameAssets.getSkeleton(event.config.getAssetFolderPath() + "/intro_skeleton");

		// intro popup
		this.introPopup = new Renderer(this, eventPopupSkeleton);
		this.introHitTester = new CollisionBoxFactory(introPopup.skeleton);
		this.introPopup.skeleton.setX(GameManager.screenWidth / 2);
		this.introPopup.skeleton.setY(GameManager.screenHeight / 2 + screenManager.getDelay());
		introPopup.update();
		introPopup.update();

		// searching popup
		this.searchingPopup = new Renderer(this, eventPopupSkeleton);
		// The searching popup starts hidden on BLANK until enterEvent asks for it.
		this.searchingPopup.setAnimation(BLANK, false);
		this.searchingPopup.skeleton.setX(GameManager.screenWidth / 2);
		this.searchingPopup.skeleton.setY(GameManager.screenHeight / 2);
		this.searchingPopup.update();

		// tutorial popup
		this.tutorialPopup = new Renderer(this, eventPopupSkeleton);
		this.tutorialPopup.setAnimation(BLANK, false);
		this.tutorialPopup.skeleton.setX(GameManager.screenWidth / 2);
		this.tutorialPopup.skeleton.setY(GameManager.screenHeight / 2 + screenManager.getDelay());
		this.tutorialPopup.update();
		this.tutorialHitTester = new CollisionBoxFactory(tutorialPopup.skeleton);
		// Names come from the tutorial skeleton and are shuffled when the event's
		// introScreenTutorialsShown flag is set.
		this.tutorialNames = collectTutorialNames(tutorialPopup);
		if (event.introScreenTutorialsShown) {
			tutorialNames.shuffle();
		}

		avatarScale = (Float) event.config.overallScale.getValue("introScreenAvatar", avatarScale);
		// The avatar sits on the avatar1 bone of the searching skeleton, so it is drawn only with
		// that popup.
		avatarBone = searchingPopup.skeleton.findBone("avatar1");
		avatarBitmap = GameAssets.getBitmap(event.config.getAssetFolderPath() + "/avatars/" + PlayerProfile.getAvatar() + ".png");
		avatarFrameBitmap = GameAssets.getBitmap(event.config.getAssetFolderPath() + "/avatars/" + "playerFrame.png");
	}

	public void drawAvatar(PolygonSpriteBatch spriteBatch) {
		// Picture first and frame on top, both at avatarScale times the bone's world X scale, e.g.
		// 0.25 times 2 gives 0.5.
		Bitmap.drawBitmapOnBoneScaled(spriteBatch, avatarBitmap, avatarBone, avatarScale * avatarBone.getWorldScaleX());
		Bitmap.drawBitmapOnBoneScaled(spriteBatch, avatarFrameBitmap, avatarBone, avatarScale * avatarBone.getWorldScaleX());
	}

	@Override
	public void load() {
		// Disposes whichever renderers and hit testers exist and nulls the fields; initPopups in
		// update2 builds new ones.
		if (introPopup != null) {
			introPopup.dispose();
		}
		introPopup = null;
		if (searchingPopup != null) {
			searchingPopup.dispose();
		}
		searchingPopup = null;
		if (tutorialPopup != null) {
			tutorialPopup.dispose();
		}
		tutorialPopup = null;
		if (introHitTester != null) {
			introHitTester.dispose();
		}
		introHitTester = null;
		if (tutorialHitTester != null) {
			tutorialHitTester.dispose();
		}
		tutorialHitTester = null;
	}

	/**
	 * While the searching popup idles, the screen reports itself transparent and paused.
	 */
	@Override
	public boolean isTransparent() {
		return searchingPopup.currentState == searchingIdleAnim;
	}

	@Override
	public boolean isPaused() {
		return searchingPopup.currentState == searchingIdleAnim;
	}

	@Override
	public void onShow() {
		// Only an idle intro is closed here; one still entering or playing a click is left alone.
		if (introPopup.currentState == idleAnim) {
			introPopup.setAnimation(exitAnim, false);
		}
	}

	@Override
	public void onBack() {
		// Back acts like the play button: during the enter animation only when no tutorial will
		// appear, or once idle.
		if (introPopup.currentState == enterAnim && tutorialNames.size() == 0) {
			handlePlayClick();
		} else if (introPopup.currentState == idleAnim) {
			handlePlayClick();
		}
	}

	@Override
	public void onMessage(String message) {}

	@Override
	public void onCommand(int command0, int command1, String[] extraData) {}

	@Override
	public void onAnimationComplete(int animId) {
		// Tutorial chain: an entered card settles into idle, and an exited one is dropped so the
		// next card enters with a fresh text panel.
		if (animId == tutorialEnterAnim) {
			tutorialPopup.setAnimation(tutorialIdleAnim, true);
		} else if (animId == tutorialExitAnim) {
			tutorialNames.removeAt(0);// first entry is the one being played now
			if (tutorialNames.size() > 0) {
				String name = (String) tutorialNames.get(0);// get next
				tutorialEnterAnim = GameUtils.hashOf(name + "_enter");
				tutorialIdleAnim = GameUtils.hashOf(name + "_idle");
				tutorialExitAnim = GameUtils.hashOf(name + "_exit");
				tutorialPopup.setAnimation(tutorialEnterAnim, false);
				this.tutorialPanel = new BoneTextDisplay(event, name, tutorialPopup);
			} else {
				// Last card gone: the intro is marked shown and the tutorial layer returns to
				// BLANK, handing touches back to the intro buttons.
				event.markIntroShown();
				tutorialPopup.setAnimation(BLANK, true);
			}
		}

		// The first tutorial card, if any, enters over the intro as the intro starts idling.
		if (animId == enterAnim) {
			if (tutorialNames.size() > 0) {
				String name = (String) tutorialNames.get(0);// get next
				tutorialEnterAnim = GameUtils.hashOf(name + "_enter");
				tutorialIdleAnim = GameUtils.hashOf(name + "_idle");
				tutorialExitAnim = GameUtils.hashOf(name + "_exit");
				tutorialPopup.setAnimation(tutorialEnterAnim, false);
				this.tutorialPanel = new BoneTextDisplay(event, name, tutorialPopup);
			}
			introPopup.setAnimation(idleAnim, true);
		} else if (animId == closeClickAnim) {
			introPopup.setAnimation(exitAnim, false);
		} else if (animId == playClickAnim) {
			handlePlayClick();
		} else if (animId == exitAnim) {
			// After an entry the exit routes onward: an event whose info tutorial was already
			// shown goes straight to its own screen, queued on the manager, and any other goes to
			// the info screen first.
			if (eventStartPending) {
				eventStartPending = false;
				searchingPopup.setAnimation(BLANK, true);

				LiveEvent current = event;

				if ("RaceEvent".equals(current.config.eventType)) {
					if (current.infoScreenTutorialShown) {
						screenManager.raceScreen.openRace(current);
						screenManager.queueScreen(screenManager.raceScreen);
					} else {
						screenManager.infoScreen.setEvent(current);
						ScreenRouter.route(screenManager.infoScreen);
					}
				} else if ("PuzzleEvent".equals(current.config.eventType)) {
					if (current.infoScreenTutorialShown) {
						screenManager.puzzleScreen.setRace(current);
						screenManager.queueScreen(screenManager.puzzleScreen);
					} else {
						screenManager.infoScreen.setEvent(current);
						ScreenRouter.route(screenManager.infoScreen);
					}
				} else if ("TaskEvent".equals(current.config.eventType)) {
					if (current.infoScreenTutorialShown) {
						screenManager.taskScreen.setTaskEvent(current);
						screenManager.queueScreen(screenManager.taskScreen);
					} else {
						screenManager.infoScreen.setEvent(current);
						ScreenRouter.route(screenManager.infoScreen);
					}
				}

			} else {
				// Closed without entering: the game refreshes its customer queue.
				GameFlow.updateCustomerQueue();
			}

			// Both paths end by popping this popup.
			screenManager.requestPop();

		} else if (animId == searchingIdleAnim) {
			// Searching idle plays once; its end takes the same exit path as an entry without the
			// searching popup.
			eventStartPending = true;
			introPopup.setAnimation(exitAnim, false);
		}
	}

	@Override
	public void onKey(int key) {}

	@Override
	public void onTouchDown(int pointer, int x, int y) {}

	@Override
	public void onTouchDrag(int pointer, int x, int y) {
		// Input is read on drag rather than on down or up, and only while the intro is idle.
		if (introPopup.currentState != idleAnim)
			return;
		// With no tutorial showing, the intro's close and play boxes respond; while a card idles,
		// only a tutorialBox hit closes it.
		if (tutorialPopup.currentState == BLANK) {
			String name = introHitTester.getNameAt(x, y);
			if (name.equals("close_box")) {
				introPopup.setAnimation(closeClickAnim, false);
			} else if (name.equals("play_box")) {
				introPopup.setAnimation(playClickAnim, false);
			}
		} else if (tutorialPopup.currentState == tutorialIdleAnim) {
			CollisionShape tutorialHit = tutorialHitTester.getBoxAt(x, y);
			if (tutorialHit.hasTag("tutorialBox")) {
				tutorialPopup.setAnimation(tutorialExitAnim, false);
			}
		}
	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {}

	@Override
	public void update2() {
		// An event whose intro has not been shown is started before anything below reads it.
		if (!event.isIntroShown()) {
			event.start();
		}

		initPopups();

		// Arguments are type then value, e.g. coins and 300 give a 300-coin fee; a value that is
		// not an integer makes parseInt throw.
		String[] entryFee = this.event.getCurrentTaskArgs();
		if (entryFee == null) {
			requirementType = null;
			requirementValue = 0;
		} else {
			requirementType = entryFee[0];
			requirementValue = Integer.parseInt(entryFee[1]);
		}
		// Already participating means the exit leads straight into the event's screen.
		eventStartPending = event.isParticipating();

		loadAnimIds();
		// A stage at or below the previous one selects the fail text, e.g. stage 2 after a
		// previous stage of 2.
		this.entryFeeUnmet = event.getStage() <= event.getPreviousStage();
		if (entryFeeUnmet) {
			introPanel = new BoneTextDisplay(event, "introFailScreen", introPopup);
			// When the fee is already met, this task-specific panel replaces the default text.
			BoneTextDisplay override = createTutorialPanel("introFailScreen_entryFeeLevelReachedOrDoesNotExist");
			if (override != null) {
				introPanel = override;
			}
		} else {
			introPanel = new BoneTextDisplay(event, "introScreen", introPopup);
			BoneTextDisplay override = createTutorialPanel("introScreen_entryFeeLevelReachedOrDoesNotExist");
			if (override != null) {
				introPanel = override;
			}
		}

		introPopup.setAnimation(enterAnim, false);
		this.introPopup.update();
		introPopup.update();
		// Arrival is reported with the fee progress string, or null when there is no fee.
		LiveEventTracker.sendArrivalEvent(event, getRequirementProgress());

	}

	@Override
	public void unload() {}

	@Override
	public void render(PolygonSpriteBatch spriteBatch) {
		// The game level stays drawn beneath the popup.
		GameFlow.drawLevel(spriteBatch);
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch spriteBatch) {
		// Intro skeleton, its hit boxes and its text panel at popupScale; debug mode adds the
		// event info and the current animation name.
		Renderer.drawSkeleton(spriteBatch, introPopup.skeleton);
		introHitTester.draw(spriteBatch, Point.ORIGIN);
		introPanel.draw(spriteBatch, popupScale);
		if (DebugLog.enabled) {
			event.drawInfo(spriteBatch);
			Bitmap.drawTextCentered(spriteBatch, GameUtils.nameOf(introPopup.currentState), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f,
					Point.ORIGIN);
		}
	}

	@Override
	public void drawOverlay(PolygonSpriteBatch spriteBatch) {
		if (searchingPopup.currentState == searchingIdleAnim) {
			// Dark backdrop drawn 500 units beyond each edge of the screenWidth by screenHeight
			// area, at alpha 180.
			Bitmap.drawPixelAt(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 180);
			Renderer.drawSkeleton(spriteBatch, searchingPopup.skeleton);
			drawAvatar(spriteBatch);
		}
		// The tutorial layer gets its own dark backdrop whenever it is not BLANK, and its panel is
		// skipped until the first card creates one.
		if (tutorialPopup.currentState != BLANK) {
			Bitmap.drawPixelAt(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 180);
			Renderer.drawSkeleton(spriteBatch, tutorialPopup.skeleton);
			tutorialHitTester.draw(spriteBatch, Point.ORIGIN);
			if (tutorialPanel != null)
				tutorialPanel.draw(spriteBatch, popupScale);
			if (DebugLog.enabled)
				Bitmap.drawTextCentered(spriteBatch, GameUtils.nameOf(tutorialPopup.currentState), GameManager.screenWidth / 2,
						GameManager.screenHeight * 0.85f, Point.ORIGIN);
		}
	}

	public void setEvent(LiveEvent liveEvent) {
		this.event = liveEvent;
	}

	/**
	 * Marks participation, queues the participation reward and refreshes the live-event state
	 * before any animation starts.
	 */
	public final void enterEvent() {
		event.setParticipating(true);
		LiveEventManager2.queueParticipationReward(event);
		GameFlow.updateLiveEvent();

		// Race, puzzle and check-point events go through the searching popup and start from reset,
		// saved progress; others set eventStartPending and exit right away.
		if ("RaceEvent".equals(event.config.eventType) || "PuzzleEvent".equals(event.config.eventType) || event.config.playCheckPointEnterAnims) {
			searchingPopup.setAnimation(searchingIdleAnim, false);

			event.resetProgress();
			event.saveState();
		} else {
			eventStartPending = true;
			introPopup.setAnimation(exitAnim, false);
		}
	}

}
