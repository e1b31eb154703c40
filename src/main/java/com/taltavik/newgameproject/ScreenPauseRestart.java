/*
 * Runs a pause overlay that draws a full-screen overlay bitmap and acts on three buttons when a
 * touch is released. Continue spends stamina according to the current game mode and closes the
 * overlay only if the spend succeeds; the rewarded-ad button requests an ad with the stamina
 * reward key; close removes the overlay from the current view. Touch presses only trigger button
 * click feedback, and most other view callbacks are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class ScreenPauseRestart extends GuiSubGameView {
	public Bitmap backgroundBitmap;
	public Bitmap titleBitmap;
	public Bitmap panelBitmap;
	public Bitmap resumeBitmap;
	public Bitmap extraBitmap;
	public Bitmap staminaBitmap;
	public Bitmap buttonBitmap;
	public GameFont font;
	public Button continueButton;
	public Button rewardAdButton;
	public Button closeButton;

	public boolean disposing;

	@Override @SuppressWarnings("Duplicates") public void resume() {}
	public void onPermissionResult(int code, int item, String[] results) {}
	@Override public void onNotification(int code, String data) {}
	@Override public void onHide() {}

	@SuppressWarnings("Duplicates") public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float dt) {}
	@Override public void pause() {}
	@Override @SuppressWarnings("Duplicates") public void paint3D(ModelBatch modelBatch) {}
	@Override @SuppressWarnings("Duplicates") public void paint(PolygonSpriteBatch spriteBatch) {
		// Stretches the cached overlay bitmap over the whole screen; no buttons or panels are
		// drawn here.
		Bitmap. drawStretched(spriteBatch, BitmapCacher.overlayBitmap, 0, 0, 0, 0,0, GameManager.screenWidth, GameManager.screenHeight);
	}
	@Override public void update() {}

	@Override public void onKeyDown(int keyCode, int x) {}
	@Override public void onKeyUp(int keyCode, int x) {}
	@Override public void onScroll(int x, int y) {}
	@Override public void pointerDragged(int pointerId, int x, int y) {}
	public void pointerMoved(int pointerId, int x, int y) {}
	public void pointerCancelled(int pointerId, int x, int y) {}
	@Override public boolean onKeyDown(int keyCode) {return false;}
	@Override public boolean onKeyUp(int keyCode) {return false;}
	public void onResize(int x, int y) {}

	@Override public boolean onTouchRelease(int x, int y, int pointerId) {
		boolean handled = false;

		if (continueButton.contains(x, y)) {
			continueButton.onClick();
			handled = true;
			// The stamina listener is cleared on every continue tap, whether or not stamina is
			// then spent.
			PlayerProfile.setStaminaListener(null);
			GameMode gameMode = LevelInfo.currentGameMode;
			if (gameMode != null) {
				// Mode 1001 charges the current level's stamina cost and area-based modes the
				// area's cost; if useStamina returns false, or for any other mode, the overlay
				// stays open.
				if (1001 == gameMode.id) {
					if(PlayerProfile.useStamina(LevelInfo.getCurrentLevel().getStaminaCost())) {
						exitPauseScreen();
					}
				} else if (gameMode.areaBased) {
					if(PlayerProfile.useStamina(AreaInfo.currentArea.details.staminaCost)) {
						exitPauseScreen();
					}
				}

			}
		}else if (rewardAdButton.contains(x, y)) {
			rewardAdButton.onClick();
			// The overlay is not closed here; only the ad request is made.
			Game.showRewardedAd(StoreConstants.RewardsOnAdReturn.staminaKey, null, "pauseStamina");
			handled = true;
		}else if (closeButton.contains(x, y)) {
			handled = true;
			exitPauseScreen();
		}

		return handled;

	}

	// The view steps of GameView; GameManager drives this sub view through update and paint.
	@Override public void render(PolygonSpriteBatch spriteBatch) { paint(spriteBatch); }
	@Override public void onFrameUpdate() { update(); }
	@Override public void onShow() {}
	@Override public void onExternalCommand(int command, int data, String[] aData) {}

	/**
	 * Removes this overlay from GameManager's current view.
	 */
	public void exitPauseScreen(){
		GameManager.currentView.removeSubGameView(this);
	}

	@Override @SuppressWarnings("Duplicates") public boolean onTouchPress(int x, int y, int pointerId) {
		boolean handled = false;

		// Press only runs click feedback; the actions wait for onTouchRelease.
		if (rewardAdButton.contains(x, y)) {
			rewardAdButton.onClick();
			handled = true;
		}else if (continueButton.contains(x, y)) {
			continueButton.onClick();
			handled = true;
		}

		return handled;
	}

	public void disposeResources() {
		// The disposing flag blocks reentry while resources are released; each field is disposed
		// only if set and then nulled, so a second call finds nothing left to dispose.
		if (this.disposing) {
			return;
		}
		this.disposing = true;

		if (this.backgroundBitmap != null) {
			this.backgroundBitmap.dispose();
		}
		this.backgroundBitmap = null;

		if (this.titleBitmap != null) {
			this.titleBitmap.dispose();
		}
		this.titleBitmap = null;

		if (this.panelBitmap != null) {
			this.panelBitmap.dispose();
		}
		this.panelBitmap = null;

		if (this.resumeBitmap != null) {
			this.resumeBitmap.dispose();
		}
		this.resumeBitmap = null;

		if (this.extraBitmap != null) {
			this.extraBitmap.dispose();
		}
		this.extraBitmap = null;

		if (this.staminaBitmap != null) {
			this.staminaBitmap.dispose();
		}
		this.staminaBitmap = null;

		if (this.buttonBitmap != null) {
			this.buttonBitmap.dispose();
		}
		this.buttonBitmap = null;

		if (this.closeButton != null) {
			this.closeButton.deallocate();
		}
		this.closeButton = null;

		if (this.continueButton != null) {
			this.continueButton.deallocate();
		}
		this.continueButton = null;

		if (this.rewardAdButton != null) {
			this.rewardAdButton.deallocate();
		}
		this.rewardAdButton = null;

		// The flag is reset so a later call can run again.
		this.disposing = false;
	}

	@Override
	public void deallocate() {

		// These bitmaps and the font are disposed without null checks, so they must be set; the
		// extra and stamina bitmaps are optional.
		buttonBitmap.dispose();
		font.dispose();
		backgroundBitmap.dispose();
		titleBitmap.dispose();
		panelBitmap.dispose();
		resumeBitmap.dispose();
		buttonBitmap = null;
		backgroundBitmap = null;
		titleBitmap = null;
		panelBitmap = null;
		resumeBitmap = null;
		if(extraBitmap != null) {
			extraBitmap.dispose();
			extraBitmap = null;
		}
		if(staminaBitmap != null) {
			staminaBitmap.dispose();
			staminaBitmap = null;
		}
	}
}
