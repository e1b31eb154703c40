/*
 * Stand-in for the Play Games sign-in result handler. GameManager.onActivityResult calls it when
 * the sign-in activity (PlatformService.signInRequestCode) returns success. No sign-in activity
 * exists on desktop, so the player is never signed in; a call only records and logs it.
 */
package login;

import com.badlogic.gdx.Gdx;

public class LoginManager {
    /** Set once the platform has reported a successful sign-in; never set on desktop. */
    public static boolean signedIn;

    public static void onLoginSuccess() {
        signedIn = true;
        if (Gdx.app != null) Gdx.app.log("LoginManager", "sign-in reported successful");
    }
}
