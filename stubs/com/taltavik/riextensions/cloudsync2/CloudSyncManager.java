/*
 * Stand-in for the riextensions cloud save and sign-in (Facebook / Google) SDK. Nobody is ever
 * signed in: sign-in reports failure, user names read "---", nothing is synced.
 */
package com.taltavik.riextensions.cloudsync2;

public class CloudSyncManager {
    public static boolean enabled;
    /** The service is there (its save-your-progress buttons show); signing in through it fails. */
    public static boolean isAvailable = true;
    public static boolean isDebug;
    public static String serverResponse;

    public static String getFacebookUserName() {
        return "---";
    }

    public static String getGoogleUserName() {
        return "---";
    }

    public static void signInFacebook(SignInListener listener) {
        listener.onSignInComplete(false, false);
    }

    public static void signInGoogle(SignInListener listener) {
        listener.onSignInComplete(false, false);
    }

    public static void signOutFacebook(SignOutListener listener) {
        listener.onSignOutComplete(true);
    }

    public static void signOutGoogle(SignOutListener listener) {
        listener.onSignOutComplete(true);
    }
}
