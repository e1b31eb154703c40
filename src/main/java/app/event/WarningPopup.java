/*
 * Shows a yes/no warning over a live event and reports the answer to a ConfirmListener. The
 * skeleton is built once in the constructor, and update2 clears the answer and plays the enter
 * animation. Touches while idle choose yes, no or close, each leading to exit. On exit the
 * listener gets onConfirm only after yes and onCancel otherwise, before the router moves to the
 * next screen, so setListener must be called before the exit animation ends.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.screens.ConfirmListener;
import collision.CollisionBoxFactory;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Renderer;
import app.util.GameUtils;

public class WarningPopup extends GameScreen {

	public int enterAnim = GameUtils.hashOf("warning_enter");
	public int idleAnim = GameUtils.hashOf("warning_idle");
	public int exitAnim = GameUtils.hashOf("warning_exit");

	public int closeClickAnim = GameUtils.hashOf("close_click");
	public int yesClickAnim = GameUtils.hashOf("yes_click");
	public int noClickAnim = GameUtils.hashOf("no_click");

	public Renderer popup;
	public CollisionBoxFactory hitTester;
	public ConfirmListener listener2;
	/**
	 * Set only by the yes animation and reset in update2, so an earlier answer does not carry into
	 * the next showing.
	 */
	public boolean confirmed;

	public WarningPopup(ScreenManager screenManager) {
		super(555, screenManager);

		// The warning asset is loaded before its skeleton is wrapped in the renderer.
		GameAssets.initLiveEventWarning();
		this.popup = new Renderer(this, GameAssets.liveEventWarningSkeleton);
		this.hitTester = new CollisionBoxFactory(popup.skeleton);
		this.popup.skeleton.setX(GameManager.screenWidth / 2);
		this.popup.skeleton.setY(GameManager.screenHeight / 2);
		hitTester.update();
		popup.update();
	}

	@Override
	public void start() {
		this.popup.skeleton.setX(GameManager.screenWidth / 2);
		this.popup.skeleton.setY(GameManager.screenHeight / 2);
		hitTester.update();
		popup.update();
	}

	public void setListener(ConfirmListener listener) {
		listener2 = listener;
	}

	@Override
	public void onMessage(String message) {}

	@Override
	public void onCommand(int command0, int command1, String[] extraData) {}

	@Override
	public void onAnimationComplete(int animId) {
		if (animId == enterAnim) {
			popup.setAnimation(idleAnim, true);
		} else if (animId == yesClickAnim) {
			popup.setAnimation(exitAnim, false);
			// Stored now but read only when the exit animation finishes.
			confirmed = true;
		} else if (animId == noClickAnim) {
			popup.setAnimation(exitAnim, false);
		} else if (animId == closeClickAnim) {
			popup.setAnimation(exitAnim, false);
		} else if (animId == exitAnim) {
			if (confirmed) {
				// The listener runs first, then the router moves on.
				listener2.onConfirm();
			} else {
				listener2.onCancel();
			}
			ScreenRouter.routeNext();
		}
	}

	@Override
	public void load() {
		// Releases the hit tester and disposes the renderer if present, leaving both fields null.
		if (this.hitTester != null)
			this.hitTester.release();
		this.hitTester = null;
		if (this.popup != null)
			this.popup.dispose();
		this.popup = null;
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public void update2() {
		confirmed = false;
		popup.setAnimation(enterAnim, false);
		popup.update();

	}

	@Override
	public void unload() {
		// The listener is dropped when the screen unloads, so a new one must be set before the
		// next showing.
		this.listener2 = null;
	}

	@Override
	public void onShow() {
		// Shown again while idle counts as close, so the listener will get onCancel.
		if (popup.currentState == idleAnim) {
			popup.setAnimation(closeClickAnim, false);
		}
	}

	@Override
	public void onKey(int key) {}

	@Override
	public void onTouchDown(int pointer, int x, int y) {}

	@Override
	public void onTouchDrag(int pointer, int x, int y) {
		// Touches count only while idle; each button plays its click animation, and the click's
		// end starts the exit.
		if (popup.currentState == idleAnim) {
			String name = hitTester.getNameAt(x, y);
			if (name.equals("closeBox")) {
				popup.setAnimation(closeClickAnim, false);
			} else if (name.equals("yesBox")) {
				popup.setAnimation(yesClickAnim, false);
			} else if (name.equals("noBox")) {
				popup.setAnimation(noClickAnim, false);
			}
		}
	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {

	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch) {
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch spriteBatch) {
		Renderer.drawSkeleton(spriteBatch, popup.skeleton);
		hitTester.draw(spriteBatch, Point.ORIGIN);
	}

}
