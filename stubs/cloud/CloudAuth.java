/*
 * Stand-in for the cloud-save account sign-in (Google, Facebook, Amazon) that the save-your-progress
 * screen talks to. Nobody is ever signed in: user ids read "---", sign-in reports failure and
 * sign-out reports success.
 */
package cloud;

public class CloudAuth {
    public static boolean enabled;
    public static boolean debugMode;
    public static String serverResponse = "";

    public static String getGoogleUserId() {
        return "---";
    }

    public static String getFacebookUserId() {
        return "---";
    }

    public static String getAmazonUserId() {
        return "---";
    }

    /** The sign-in providers the service offers, comma separated; none here. */
    public static String getProviderList() {
        return null;
    }

    public static void signInGoogle(ProgressCallback callback) {
        callback.onComplete(false, false);
    }

    public static void signInFacebook(ProgressCallback callback) {
        callback.onComplete(false, false);
    }

    public static void signOutGoogle(SignOutCallback callback) {
        callback.onResult(true);
    }

    public static void signOutFacebook(SignOutCallback callback) {
        callback.onResult(true);
    }

    /** Drops a sign-in or sign-out still waiting for the service; there never is one. */
    public static void cancel() {
    }
}
