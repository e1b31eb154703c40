/*
 * Runs a try-out of one shop gun in its own view, with id 524. enterGunTry stores the current view
 * type and the selected item name in statics, then switches to the view. initializeView looks the
 * gun up by that name, adds and equips it for the active player, and builds the pause button.
 * Input goes to the superclass and then to ControllerManager. The pause dialog (id 2022) stops
 * music and sounds; a result of 1 pops the entered-views stack and returns to the stored view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewGunTry extends GUIGameView {

    /**
     * Created in initializeView; paint and pointerReleased dereference it, so they depend on
     * initializeView having run first.
     */
    public static Button pauseButton;
    /**
     * Written by enterGunTry and read both by initializeView, to find the gun, and by deallocate,
     * to release the GUIData item.
     */
    public static String gunName;
    public static int returnViewId;

    public ViewGunTry() {
        super(524);
        ControllerManager.setPlayer(ViewGameplay.playerQuery.getActivePlayer(), ViewGameplay.playerQuery.getActivePlayer().controllerId);
    }

    /**
     * Releases the button only if it exists but always clears the static, so a second call does
     * nothing.
     */
    public static void releasePauseButton() {
        if (pauseButton != null) {
            pauseButton.release();
        }
        pauseButton = null;
    }

    public static void enterGunTry() {
        // This is read before Game.changeViewTo so that it holds the type of the view the player
        // came from, which returnToPreviousView later goes back to.
        returnViewId = GameManager.currentView.viewType;
        gunName = GUIData.getSelectedItemName();
        Game.changeViewTo(524);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
        ControllerManager.paint(polygonSpriteBatch);
        pauseButton.paint(polygonSpriteBatch);
    }

    @Override
    public void onBackKey() {
        showPauseMenu();
    }

    @Override
    public void onPause() {
        showPauseMenu();
    }

    @Override
    public void keyReleased(int i, int i2) {
        super.keyReleased(i, i2);
        ControllerManager.keyReleased(i, i2);
    }

    @Override
    public void keyPressed(int i, int i2) {
        super.keyPressed(i, i2);
        ControllerManager.keyPressed(i, i2);
    }

    @Override
    public void pointerDragged(int i, int i2, int i3) {
        super.pointerDragged(i, i2, i3);
        ControllerManager.pointerDragged(i, i2, i3);
    }

    @Override
    public void pointerPressed(int i, int i2, int i3) {
        super.pointerPressed(i, i2, i3);
        ControllerManager.pointerPressed(i, i2, i3);
    }

    @Override
    public void pointerReleased(int i, int i2, int i3) {
        super.pointerReleased(i, i2, i3);
        ControllerManager.pointerReleased(i, i2, i3);
        // The press is forwarded to the controllers before the hit test, so a release on the
        // button reaches both; i2 and i3 are used as x and y.
        if (pauseButton.contains(i2, i3)) {
            showPauseMenu();
        }
    }

    @Override
    public void onSubViewClosed(GuiSubGameView subGameView)  {
        super.onSubViewClosed(subGameView);
        // Resumes the music and sounds that showPauseMenu paused when it opened the dialog.
        MusicManager.resumeTrack();
        SoundManager.resumeAll();
    }

    @Override
    public void onDialogResult(int i, int i2, String[] strArr) {
        // Only results from the dialog that showPauseMenu opens with id 2022 are handled; any
        // other result, including 0, leaves the try-out running.
        if (i == 2022) {
            if (i2 == 1) {
                // The entry is popped from the views stack before the view changes.
                StackOfViewsEntered.pop();
                returnToPreviousView();
            }
        }
    }

    @Override
    public void createScreen() {
        BitmapCacher.loadScaleConfig("Configs/GameObjects/Scales.csv");
        screen = new GunTryScreen(2012, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        HUDManager.init();
        Gun gun = GunAndMeleeItems.getGun(gunName);
        // Special guns also get a trial inventory entry that carries their current and maximum
        // ammo.
        if (gun.gunType == Gun.TYPE_SPECIAL) {
            PlayerInventory.addTrialGun(gun.name, gun.ammo, gun.maxAmmo);
        }
        ControllerManager.setEnabled(true);

        ControllerManager.setPlayer(ViewGameplay.playerQuery.getActivePlayer(), ViewGameplay.playerQuery.getActivePlayer().controllerId);
        // The gun is added before it is equipped, for the player that was just bound to the
        // controllers.
        PlayerInventory.addGun(gun, ViewGameplay.playerQuery.getActivePlayer());
        PlayerInventory.equipGun(gun, ViewGameplay.playerQuery.getActivePlayer());

        Bitmap bitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // Example: with a screen 1280 wide and a 64-pixel-high image, the arguments are x 640 and
        // y 32.
        pauseButton = Button.createFromBitmap(111, GameManager.screenWidth / 2, bitmap.getHeight() / 2, bitmap);
    }

    @Override
    public void onViewExit() {
        ControllerManager.release();
    }

    @Override
    public void releaseAssets() {
        // The updating flag blocks re-entry while super.releaseAssets is running.
        if (updating) return;
        updating = true;
        super.releaseAssets();
        updating = false;
    }

    @Override
    public void deallocate() {
        super.deallocate();
        GUIData.releaseItem(gunName);
    }

    public void returnToPreviousView() {
        Game.changeViewTo(returnViewId);
    }

    public final void showPauseMenu() {
        // No new dialog is opened while a sub view is open, so a pause request made while the
        // dialog is showing pauses nothing twice.
        if (subViews.size() > 0) return;
        MusicManager.pauseTrack();
        SoundManager.pauseAll();
        PlatformService.showDialog(2022, "PAUSED", "PAUSED GAME", new String[]{"Resume", " Exit"}, new String[]{});
    }

    public boolean updating = false;
}
