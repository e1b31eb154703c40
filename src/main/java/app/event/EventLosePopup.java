/*
 * Shows the popup telling the player a live event was lost or ran out of time, then hands control
 * back to the event's screen. update2 builds the skeleton and message through createPopup, plays
 * the enter animation and reports the failure. Animation completion then runs enter, idle, an OK
 * press or back, and exit. On exit the race, puzzle or task screen is told to move on, and the
 * popup leaves through the router when it was routed, or is popped otherwise.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.debug.DebugLog;
import app.flow.GameFlow;
import app.entities.SkeletonLoader;
import collision.CollisionBoxFactory;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.util.GameUtils;

public class EventLosePopup extends GameScreen {

	/**
	 * Hash ids of the lose skeleton's animations, compared in onAnimationComplete, onShow, onBack
	 * and the touch handler.
	 */
	public static final int ENTER_ANIM = GameUtils.hashOf("enter");
	public static final int IDLE_ANIM = GameUtils.hashOf("idle");
	public static final int EXIT_ANIM = GameUtils.hashOf("exit");
	public static final int OK_PRESS_ANIM = GameUtils.hashOf("okPress");
	public Renderer popupSkeleton;
	public CollisionBoxFactory hitTester;
	public final LiveEventManager screenManager;
	public LiveEvent event;
	public BoneTextDisplay messagePanel;
	public float popupScale = 1;

	public EventLosePopup(int instanceId, ScreenManager screenManager, LiveEventManager eventScreenManager, String eventName) {
		super(instanceId, screenManager, eventName);
		this.screenManager = eventScreenManager;
	}

	@Override
	public void start() {
		// Re-applies scale and centre on each start, refreshing the hit boxes last so they line up
		// with the drawn pose.
		popupSkeleton.skeleton.getRootBone().setScale(popupScale);
		popupSkeleton.skeleton.setX(GameManager.screenWidth / 2);
		this.popupSkeleton.skeleton.setY(GameManager.screenHeight / 2);
		this.popupSkeleton.update();
		hitTester.update();
	}

	@Override
	public void onMessage(String message) {}

	@Override
	public void onCommand(int command0, int command1, String[] extraData) {}

	@Override
	public void onAnimationComplete(int animId) {
		if (animId == ENTER_ANIM) {
			popupSkeleton.setAnimation(IDLE_ANIM, true);
		} else if (animId == OK_PRESS_ANIM) {
			popupSkeleton.setAnimation(EXIT_ANIM, false);
		} else if (animId == EXIT_ANIM) {
			if ("RaceEvent".equals(event.config.eventType)) {
				// The screen for the event's type is told to move on before this popup leaves.
				screenManager.raceScreen.startPuzzle();
			} else if ("PuzzleEvent".equals(event.config.eventType)) {
				screenManager.puzzleScreen.refreshStage();
			} else if ("TaskEvent".equals(event.config.eventType)) {
				screenManager.taskScreen.finish();
			}
			// A routed popup continues the router's queue; one pushed directly asks the manager to
			// pop it.
			if (ScreenRouter.isRouted(this)) {
				ScreenRouter.routeNext();
			} else {
				screenManager.requestPop();
			}
		}
	}

	@Override
	public void load() {
		// Disposes the skeleton and hit tester if present and clears both; createPopup makes new
		// ones.
		if (this.popupSkeleton != null)
			this.popupSkeleton.dispose();
		this.popupSkeleton = null;
		if (this.hitTester != null)
			this.hitTester.dispose();
		this.hitTester = null;
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	public void createPopup() {
		popupScale = (Float) event.config.overallScale.getValue("eventLosePopup", 1f);

		SkeletonLoader eventPopupSkeleton = GameAssets.getSkeleton(event.config.getAssetFolderPath() + "/lostEvent_skeleton");
		this.popupSkeleton = new Renderer(this, eventPopupSkeleton);
		this.hitTester = new CollisionBoxFactory(popupSkeleton.skeleton);
		this.popupSkeleton.skeleton.setX(GameManager.screenWidth / 2);
		this.popupSkeleton.skeleton.setY(GameManager.screenHeight / 2);
		popupSkeleton.update();
		popupSkeleton.update();
		hitTester.update();

		// Zero or negative time remaining picks the timeout text, otherwise the generic lose text.
		if (event.getTimeRemaining() <= 0) {
			// event time ran out
			this.messagePanel = new BoneTextDisplay(event, "eventScreen_eventTimedOut", this.popupSkeleton);
		} else {
			// event failed
			this.messagePanel = new BoneTextDisplay(event, "eventScreen_eventLoseScreen", this.popupSkeleton);
		}
	}

	public void setEvent(LiveEvent event) {
		this.event = event;
	}

	@Override
	public void update2() {
		createPopup();
		popupSkeleton.setAnimation(ENTER_ANIM, false);
		popupSkeleton.update();
		popupSkeleton.update();

		// The failure is reported on each update2, after the popup is set up.
		LiveEventTracker.sendFailedEvent(event);
	}

	@Override
	public void unload() {

	}

	@Override
	public void onShow() {
		// Shown again while idle, the popup skips the OK press and exits directly.
		if (popupSkeleton.currentState == IDLE_ANIM) {
			popupSkeleton.setAnimation(EXIT_ANIM, false);
		}
	}

	@Override
	public void onBack() {
		// Back while idle does the same as onShow: straight to exit.
		if (popupSkeleton.currentState == IDLE_ANIM) {
			popupSkeleton.setAnimation(EXIT_ANIM, false);
		}
	}

	@Override
	public void onKey(int key) {}

	@Override
	public void onTouchDown(int pointer, int x, int y) {}

	@Override
	public void onTouchDrag(int pointer, int x, int y) {
		// Only the idle popup responds; an ok_box hit starts the press animation, whose end leads
		// to exit.
		if (popupSkeleton.currentState != IDLE_ANIM)
			return;
		String name = hitTester.getNameAt(x, y);
		if (name.equals("ok_box")) {
			popupSkeleton.setAnimation(OK_PRESS_ANIM, false);
		}
	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {

	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch) {
		GameFlow.drawLevel(spriteBatch);
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch spriteBatch) {
		Renderer.drawSkeleton(spriteBatch, popupSkeleton.skeleton);
		hitTester.draw(spriteBatch, Point.ORIGIN);
		messagePanel.draw(spriteBatch, popupScale);
		if (DebugLog.enabled)
			Bitmap.drawDebugText(spriteBatch, GameUtils.nameOf(popupSkeleton.currentState), GameManager.screenWidth / 2,
					GameManager.screenHeight * 0.9f);
	}
}
