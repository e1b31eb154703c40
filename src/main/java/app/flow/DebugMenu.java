/*
 * Draws a debug overlay with Facebook and Google login buttons, a level-progress button, an
 * add-coins button and a delete button, plus text lines showing cloud auth state and device info.
 * On every frame draw relabels each login button from the current user name. handleTouch tests the
 * touch point against the same sprite rectangles and then logs in or out, unlocks and selects the
 * next level, or adds coins. Both methods read static state in CloudAuth, LevelManager and
 * CoinManager, so the menu keeps no state of its own beyond its sprites.
 */
package app.flow;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ExtensionManager;
import app.device.AppUtils;
import app.cloud.CloudAuth;
import app.cloud.CloudConfig;
import app.cloud.ProgressCallback;
import app.cloud.SignOutCallback;

import java.util.HashMap;

/**
 * Positions scale with GameManager.screenWidth and GameManager.screenHeight, so layout follows
 * those values.
 */
public class DebugMenu
{
    /**
     * These field initializers run once, when the menu is constructed, so the screen size at that
     * moment fixes each button's place and a later size change does not move them.
     */
    public Sprite2 googleLoginButton = Sprite2.createText(1, "GOOGLE LOG IN", (int) (GameManager.screenWidth * 0.4f), (int) (GameManager.screenHeight * 0.20f), 200, 100);
    public Sprite2 fbLoginButton = Sprite2.createText(1, "FB LOG IN", (int) (GameManager.screenWidth * 0.4f), (int) (GameManager.screenHeight * 0.34f), 200, 100);
    public Sprite2 progressButton = Sprite2.createText(1, "Progress Level", (int) (GameManager.screenWidth * 0.7f), (int) (GameManager.screenHeight * 0.55f), 300, 100);
    public Sprite2 addCoinsButton = Sprite2.createText(1, "Add Coins", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.69f), 300, 100);
    public Sprite2 deleteButton = Sprite2.createText(1, "delete", (int) (GameManager.screenWidth * 0.8f), (int) (GameManager.screenHeight * 0.17f), 120, 50);

    public void draw(PolygonSpriteBatch spriteBatch)
    {
        String text = "enabled " + CloudAuth.enabled;
        Bitmap.drawTextCenteredScaled(spriteBatch, text, GameManager.screenWidth * 0.1f, (GameManager.screenHeight * 0.05f), Point.ZERO, 1.0f);
        Bitmap.drawTextCenteredScaled(spriteBatch, CloudConfig.statusText, GameManager.screenWidth / 2, (GameManager.screenHeight * 0.07f), Point.ZERO, 1.0f);

        String fbname = CloudAuth.getFacebookUserName();
        // A null name, or the placeholder "---" in any letter case, counts as signed out, and the
        // button then offers login. Any other value is shown in the label, and the button then
        // acts as a logout.
        if (fbname == null || fbname.equalsIgnoreCase("---"))
        {
            fbLoginButton.name = "FB LOG IN";
            fbLoginButton.render(spriteBatch);
        }
        else
        {
            fbLoginButton.name = "LOG OUT: " + fbname;
            fbLoginButton.render(spriteBatch);

        }

        // The variable fbname is reused here to hold the Google user name.
        fbname = CloudAuth.getGoogleUserName();
        if (fbname == null || fbname.equalsIgnoreCase("---"))
        {
            googleLoginButton.name = "GOOGLE LOG IN";
            googleLoginButton.render(spriteBatch);
        }
        else
        {
            googleLoginButton.name = "GOOGLE LOG OUT: " + fbname;
            googleLoginButton.render(spriteBatch);

        }
        // The level, coin and debug-text items sit inside a try whose catch ignores any exception.
        // A failure partway through therefore skips the rest of this block while draw still
        // returns normally.
        try
        {
            int maxLevel = com.taltavik.newgameproject.LevelManager.getMaxSelectableLevel();
            progressButton.name = "Progress Level. current: " + maxLevel;
            progressButton.render(spriteBatch);
            addCoinsButton.name = "Add Coins, Current: " + com.taltavik.newgameproject.CoinManager.getTotalCoins();
            addCoinsButton.render(spriteBatch);
            deleteButton.render(spriteBatch);
            Bitmap.drawDebugText(spriteBatch, "serverRes: " + CloudAuth.serverResponse, 0, GameManager.screenHeight * .8f);
            Bitmap.drawDebugText(spriteBatch, "installation_id: " + AppUtils.getInstallationId(), 0, GameManager.screenHeight * .83f);
            Bitmap.drawDebugText(spriteBatch, "launch count: " + ExtensionManager.launchCount, 0, GameManager.screenHeight * .86f);

        }
        catch (Exception e)
        {
        }

    }

    /**
     * Each button is tested on its own, so one touch inside overlapping rectangles would run more
     * than one action. The method returns false whichever button was hit.
     */
    public boolean handleTouch(int x, int y)
    {
        if (fbLoginButton != null && fbLoginButton.containsPoint(x, y))
        {
            String name = CloudAuth.getFacebookUserName();
            // The same signed-in test that draw uses chooses between logout and login. The
            // callbacks passed here ignore both progress and completion, so the result shows only
            // through the names read on the next draw.
            if(name!=null && !name.equalsIgnoreCase("---"))
            {
                CloudAuth.facebookLogout(new SignOutCallback()
                {
                    @Override
                    public void onProgress(float f)
                    {

                    }

                    @Override
                    public void onComplete(boolean success)
                    {
                    }

                });
            }
            else
                CloudAuth.facebookLogin(new ProgressCallback()
                {
                    @Override
                    public void onProgress(float f)
                    {

                    }

                    @Override
                    public void onComplete(boolean success, boolean hasGuiChanges)
                    {
                    }

                    @Override
                    public void onUserInfo(HashMap messengerFriends, Texture userImage)
                    {

                    }
                });

        }
        if (googleLoginButton != null && googleLoginButton.containsPoint(x, y))
        {
            String name = CloudAuth.getGoogleUserName();
            if(name!=null && !name.equalsIgnoreCase("---"))
            {
                CloudAuth.googleLogout(new SignOutCallback()
                {
                    @Override
                    public void onProgress(float f)
                    {

                    }
                    @Override
                    public void onComplete(boolean success)
                    {

                    }

                });
            }
            else
                CloudAuth.googleLogin(new ProgressCallback()
                {
                    @Override
                    public void onProgress(float f)
                    {
                    }
                    @Override
                    public void onComplete(boolean success, boolean hasGuiChanges)
                    {
                    }
                    @Override
                    public void onUserInfo(HashMap messengerFriends, Texture userImage)
                    {

                    }
                });
        }

        if (progressButton != null && progressButton.containsPoint(x, y))
        {
            // unlockNextLevel runs before getNextLevel is read, and the index of the level that
            // getNextLevel returns is then passed to selectLevel.
            com.taltavik.newgameproject.LevelManager.unlockNextLevel();
            com.taltavik.newgameproject.LevelManager.selectLevel(com.taltavik.newgameproject.LevelManager.getNextLevel().getIndex());
        }
        if (addCoinsButton != null && addCoinsButton.containsPoint(x, y))
        {
            // Each tap adds a fixed 100 to the coin total that the Add Coins label displays.
            com.taltavik.newgameproject.CoinManager.addTotalCoins(100);
        }
        if (deleteButton != null && deleteButton.containsPoint(x, y))
        {
        }

        return false;
    }
}
