/*
 * Debug screen for cloud sync. render draws the sync status text and five buttons, and it relabels
 * each login button from that provider's current user name. handleTouch tests a touch against each
 * button. A hit starts sign-in or sign-out, unlocks and selects the next level, or adds 100 coins.
 * Labels are recomputed on every render, and handleTouch reads the user names again at touch time,
 * so both follow the live sign-in state. handleTouch returns false in every case.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListener;
import com.taltavik.riextensions.cloudsync2.SignOutListener;
import com.taltavik.platform.PlatformService;

import java.util.HashMap;

public class CloudSyncDebugScreen {

    /**
     * Positions are scaled from screenWidth and screenHeight once, when the screen object is built.
     * Later changes to those values do not move the buttons.
     */
    public Button googleLoginButton = Button.create(1, "GOOGLE LOG IN", (int) (GameManager.screenWidth * 0.4f), (int) (GameManager.screenHeight * 0.2f), 200, 100);
    public Button facebookLoginButton = Button.create(1, "FB LOG IN", (int) (GameManager.screenWidth * 0.4f), (int) (GameManager.screenHeight * 0.34f), 200, 100);
    public Button progressLevelButton = Button.create(1, "Progress Level", (int) (GameManager.screenWidth * 0.7f), (int) (GameManager.screenHeight * 0.55f), 300, 100);
    public Button addCoinsButton = Button.create(1, "Add Coins", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.69f), 300, 100);
    public Button deleteButton = Button.create(1, "delete", (int) (GameManager.screenWidth * 0.8f), (int) (GameManager.screenHeight * 0.17f), 120, 50);

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawScaledString(polygonSpriteBatch, "enabled " + CloudSyncManager.enabled, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f, Point.ZERO, 1);
        Bitmap.drawScaledString(polygonSpriteBatch, CloudSyncUtils.statusMessage, GameManager.screenWidth / 2, GameManager.screenHeight * 0.07f, Point.ZERO, 1);
        // "---" means no user is signed in
        String res = CloudSyncManager.getFacebookUserName();
        // A null name is treated like "---", so the button then shows the login label.
        if (res != null && !res.equalsIgnoreCase("---")) {
            // The name is reassigned each frame before painting, so the label follows the sign-in
            // state without any stored flag.
            facebookLoginButton.name = "LOG OUT: " + res;
            facebookLoginButton.paint(polygonSpriteBatch);
        } else {
            facebookLoginButton.name = "FB LOG IN";
            facebookLoginButton.paint(polygonSpriteBatch);
        }
        res = CloudSyncManager.getGoogleUserName();
        if (res != null && !res.equalsIgnoreCase("---")) {
            googleLoginButton.name = "GOOGLE LOG OUT: " + res;
            googleLoginButton.paint(polygonSpriteBatch);
        } else {
            googleLoginButton.name = "GOOGLE LOG IN";
            googleLoginButton.paint(polygonSpriteBatch);
        }
        // An exception from any call in this block is swallowed. The buttons and text after the
        // failing call are then not drawn in that frame, and rendering tries again on the next
        // one.
        try {
            // If getCurrentLevel returns null, the resulting NullPointerException lands in the
            // catch below.
            int level = LevelInfo.getCurrentLevel().getIndex();
            progressLevelButton.name = "Progress Level. current: " + level;
            progressLevelButton.paint(polygonSpriteBatch);
            addCoinsButton.name = "Add Coins, Current: " + ScoreManager.getTotalCoins();
            addCoinsButton.paint(polygonSpriteBatch);
            deleteButton.paint(polygonSpriteBatch);

            Bitmap.drawString(polygonSpriteBatch, "serverRes: " + CloudSyncManager.serverResponse, 0, GameManager.screenHeight * 0.8f);
            Bitmap.drawString(polygonSpriteBatch, "installation_id: " + PlatformService.getInstallationId(), 0, GameManager.screenHeight * 0.83f);
            Bitmap.drawString(polygonSpriteBatch, "launch count: " + ExtensionManager.launchCount, 0, GameManager.screenHeight * 0.86f);
        } catch (Exception ignored) {
        }
    }

    public boolean handleTouch(int x, int y) {
        // Each button is tested separately, with no early return, so a touch inside overlapping
        // areas would trigger every one of them.
        if (facebookLoginButton != null && facebookLoginButton.isClicked(x, y)) {
            // The name is read again at touch time with the same rule as render: signed in means
            // sign out, otherwise sign in.
            String res = CloudSyncManager.getFacebookUserName();
            if (res != null && !res.equalsIgnoreCase("---")) {
                // The listener bodies are empty. The label changes on a later render, through
                // getFacebookUserName.
                CloudSyncManager.signOutFacebook(new SignOutListener() {
                    @Override
                    public void onSignOutComplete(boolean success) {
                    }
                });
            } else {
                CloudSyncManager.signInFacebook(new SignInListener() {
                    @Override
                    public void onUserInfoReceived(HashMap response, Texture profileImage) {

                    }

                    @Override
                    public void onSignInComplete(boolean success, boolean reload) {
                    }
                });
            }
        }

        if (googleLoginButton != null && googleLoginButton.isClicked(x, y)) {
            // Same toggle as above, for the other provider.
            String res = CloudSyncManager.getGoogleUserName();
            if (res != null && !res.equalsIgnoreCase("---")) {
                CloudSyncManager.signOutGoogle(new SignOutListener() {
                    @Override
                    public void onSignOutComplete(boolean success) {
                    }
                });
            } else {
                CloudSyncManager.signInGoogle(new SignInListener() {
                    @Override
                    public void onUserInfoReceived(HashMap response, Texture profileImage) {

                    }

                    @Override
                    public void onSignInComplete(boolean success, boolean reload) {
                    }
                });
            }
        }

        if (progressLevelButton != null && progressLevelButton.isClicked(x, y)) {
            // The unlock runs first, so getLatestLevelCleared is read after it and sees any change
            // the unlock made.
            LevelInfo.unlockNextLevel();
            LevelInfo.selectLevel(LevelInfo.getLatestLevelCleared());
        }


        if (addCoinsButton != null && addCoinsButton.isClicked(x, y)) {
            // Each tap adds 100 coins. The label shows the new total on the next render.
            ScoreManager.addTotalCoins(100);
        }

        if (deleteButton != null) {
            deleteButton.isClicked(x, y);
        }

        // Returns false no matter which button handled the touch.
        return false;
    }
}
