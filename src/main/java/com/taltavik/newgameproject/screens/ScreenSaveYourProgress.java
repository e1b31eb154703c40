/*
 * Runs a modal cloud-sync dialog in which each visual state is a set of Spine animations on one
 * shared skeleton, and most transitions fire when an animation completes rather than when a call
 * is made. A touch on a named hit box starts a press or close animation. When that animation
 * completes, onAnimationComplete either starts a provider sign-in or sign-out, or switches the
 * state through applyState and plays the new enter animation. CloudAuth callbacks report results
 * as integer codes in loginStep and pendingAction, and onFrameUpdate turns those codes into state
 * changes; it also turns a timer expiry into a failure. onEnter must run before input is handled,
 * because it resets the flags, picks the login layout and sets the starting state.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.collisions.CollisionSpine;

import cloud.CloudAuth;
import cloud.CloudConfig;
import cloud.ProgressCallback;
import cloud.SignOutCallback;

import com.taltavik.platform.DictionaryKeyValue;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.RIRecorder.RIGamePlayRecorder;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Button;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import java.util.HashMap;

/**
 * Cloud Sync login screen.
 * <p>
 * Lets the player sign in to or out of Google or Facebook to save progress.
 * An Amazon sign-in is only reflected in the signed-in label.
 */
public class ScreenSaveYourProgress extends Screen {

    /**
     * Each id below is resolved once by name, when the class loads. Every group of enter, idle,
     * exit, close and press ids belongs to one login layout (chosen by applyButtonAnims) or to one
     * dialog state (chosen by applyState).
     */
    public static int loginEnter = PlatformService.idOf("login_enter");
    public static int loginIdle = PlatformService.idOf("login_idle");
    public static int loginExit = PlatformService.idOf("login_exit");
    public static int loginClosePress = PlatformService.idOf("login_close_press");
    public static int loginGooglePress = PlatformService.idOf("login_google_press");
    public static int loginFbPress = PlatformService.idOf("login_fb_press");

    /**
     * Login layout used when the provider map has "fb" but not "google".
     */
    public static int loginFbEnter = PlatformService.idOf("login_fb_enter");
    public static int loginFbIdle = PlatformService.idOf("login_fb_idle");
    public static int loginFbExit = PlatformService.idOf("login_fb_exit");
    public static int loginFbClosePress = PlatformService.idOf("login_fb_close_press");
    public static int loginFbLoginPress = PlatformService.idOf("login_fb_login_press");

    /**
     * Login layout used when the provider map has "google" but not "fb".
     */
    public static int loginGoogleEnter = PlatformService.idOf("login_google_enter");
    public static int loginGoogleIdle = PlatformService.idOf("login_google_idle");
    public static int loginGoogleExit = PlatformService.idOf("login_google_exit");
    public static int loginGoogleClosePress = PlatformService.idOf("login_google_close_press");
    public static int loginGoogleLoginPress = PlatformService.idOf("login_google_login_press");

    /**
     * applyState uses this group or the Facebook group below for LogOut, depending on logInType.
     */
    public static int logoutGoogleEnter = PlatformService.idOf("logout_google_enter");
    public static int logoutGoogleIdle = PlatformService.idOf("logout_google_idle");
    public static int logoutGoogleExit = PlatformService.idOf("logout_google_exit");
    public static int logoutGoogleClosePress = PlatformService.idOf("logout_google_close_press");
    public static int logoutGoogleLogoutPress = PlatformService.idOf("logout_google_logout_press");

    public static int logoutFbEnter = PlatformService.idOf("logout_fb_enter");
    public static int logoutFbIdle = PlatformService.idOf("logout_fb_idle");
    public static int logoutFbExit = PlatformService.idOf("logout_fb_exit");
    public static int logoutFbClosePress = PlatformService.idOf("logout_fb_close_press");
    public static int logoutFbLogoutPress = PlatformService.idOf("logout_fb_logout_press");

    public static int successfulEnter = PlatformService.idOf("successful_enter");
    public static int successfulIdle = PlatformService.idOf("successful_idle");
    public static int successfulExit = PlatformService.idOf("successful_exit");
    public static int successfulClosePress = PlatformService.idOf("successful_close_press");
    public static int successfulContinuePress = PlatformService.idOf("successful_continue_press");

    public static int failEnter = PlatformService.idOf("fail_enter");
    public static int failIdle = PlatformService.idOf("fail_idle");
    public static int failExit = PlatformService.idOf("fail_exit");
    public static int failClosePress = PlatformService.idOf("fail_close_press");
    public static int failTryAgainPress = PlatformService.idOf("fail_try_again_press");

    public static int logOutFailEnter = PlatformService.idOf("log_out_fail_enter");
    public static int logOutFailIdle = PlatformService.idOf("log_out_fail_idle");
    public static int logOutFailExit = PlatformService.idOf("log_out_fail_exit");
    public static int logOutFailClosePress = PlatformService.idOf("log_out_fail_close_press");
    public static int logOutFailTryAgainPress = PlatformService.idOf("log_out_fail_try_again_press");

    /**
     * This state has two press ids instead of one. onTouchDown plays yes and no directly and
     * onAnimationComplete has its own branches for them, so applyState sets no currentPress here.
     */
    public static int areyousureEnter = PlatformService.idOf("areyousure_enter");
    public static int areyousureIdle = PlatformService.idOf("areyousure_idle");
    public static int areyousureExit = PlatformService.idOf("areyousure_exit");
    public static int areyousureClosePress = PlatformService.idOf("areyousure_close_press");
    public static int areyousureYesPress = PlatformService.idOf("areyousure_yes_press");
    public static int areyousureNoPress = PlatformService.idOf("areyousure_no_press");

    public static int disconnectedEnter = PlatformService.idOf("disconnected_enter");
    public static int disconnectedIdle = PlatformService.idOf("disconnected_idle");
    public static int disconnectedExit = PlatformService.idOf("disconnected_exit");
    public static int disconnectedClosePress = PlatformService.idOf("disconnected_close_press");
    public static int disconnectedContinuePress = PlatformService.idOf("disconnected_continue_press");

    /**
     * Sign-out progress codes: 1 means a request is in flight, 8 a success and 9 a failure, both
     * set by the sign-out callbacks. 7 means the result has been handled by onFrameUpdate().
     */
    public int pendingAction;
    /**
     * Sign-in progress codes: 0 means idle, 1 in flight, 2 success and 3 failure. The callbacks
     * and onAnimationComplete set these codes, and onFrameUpdate() consumes 2 and 3.
     */
    public int loginStep;
    /**
     * Set when the logout press finishes; the next completed exit animation then opens the
     * AreYouSure confirmation.
     */
    public boolean signOutPending;
    /**
     * Set after a successful sign-out; the next completed exit animation then opens the
     * Disconnected state.
     */
    public boolean disconnectedPending;
    /**
     * Debug-only control: it is drawn and hit-tested only while Debug.debugOverlayEnabled is set.
     */
    public Button cloudSyncButton;
    /**
     * This class only writes it, from resolveSignedInKey in initialize, onEnter and onExit.
     */
    public String signedInKey;
    /**
     * Slot name passed with subtitleKey to setAttachment in paint. It is null until applyState
     * first runs, and paint skips the call while it is null.
     */
    public String textType;
    public String subtitleKey;
    /**
     * Set by dismissFailure so that the completed exit animation leads back to LogIn (sign-in
     * failure) or to LogOut (sign-out failure).
     */
    public boolean signInFailPending;
    public boolean signOutFailPending;
    /**
     * While running, touches and the back key are ignored. initialize and onEnter create a
     * 5-second timer, and the sign-in and sign-out callbacks replace it with one of the duration
     * they supply.
     */
    public Timer timer;
    /**
     * A nonzero value changes the debug button text and limits touches to the close box. This
     * class only reads it.
     */
    public int cloudSyncId;
    /**
     * Login layout ids set by applyButtonAnims from the provider map. applyState copies the first
     * four into the current ids for LogIn.
     */
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public int closeAnim;
    public int googlePressAnim;
    public int fbPressAnim;
    /**
     * One skeleton serves every state. Comparing its currentAnimation with currentIdle decides
     * whether touch and back input is accepted.
     */
    public SpineSkeleton renderer;
    /**
     * Built from the skeleton; hitTest returns the name of the box under a point.
     */
    public CollisionSpine hitBoxes;
    /**
     * Animations of the active state. onAnimationComplete checks a finished id against enter,
     * exit, close and press in that order, so when two of them share an id the first match wins.
     */
    public int currentEnter;
    public int currentIdle;
    public int currentExit;
    public int currentClose;
    /**
     * applyState leaves this unchanged for LogIn and AreYouSure, so in those states it keeps the
     * id from the previous state.
     */
    public int currentPress;
    /**
     * logInType is null in LogIn until a provider box is pressed. applyState treats any value
     * other than Facebook as Google.
     */
    public ScreenState state;
    public LogInType logInType;

    /**
     * Builds the skeleton, hit boxes and timer once through initialize. The dialog state is set
     * later, by onEnter.
     */
    public ScreenSaveYourProgress(int id, GameView view, String screenName) {
        super(id, view, screenName);
        initialize();
    }

    /**
     * Static, so assets can be loaded before any instance exists.
     */
    public static void loadAssets() {
        BitmapCacher.loadCloudSyncSkeleton();
    }

    /**
     * Static analytics helper. The coin total is turned into a string by concatenation, and any
     * exception is printed and then dropped.
     */
    public static void logSaveButtonImpression() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("level", LevelInfo.getCurrentLevel().getDisplayNumber());
            params.put("currency", "" + ScoreManager.getTotalCoins());

            AnalyticsManager.logEvent("Save_Progress_Button_Impression", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps state, and logInType for provider-specific states, onto the current ids and the
     * subtitle key. textType and subtitleKey are reset first, so LogIn and LogOut pass a null key.
     * Example: SignInFail with Facebook selects the fail ids and "facebook_fail".
     */
    private void applyState() {
        textType = "text";
        subtitleKey = null;
        // Java throws NullPointerException when switching on a null enum, so callers must assign
        // state before calling this.
        switch (state) {
            // Uses the layout chosen by applyButtonAnims, so that must run first; onEnter calls it
            // before applyState.
            case LogIn:
                currentEnter = enterAnim;
                currentIdle = idleAnim;
                currentExit = exitAnim;
                currentClose = closeAnim;
                break;
            // Any logInType other than Facebook, including null, takes the Google branch.
            case LogOut:
                if (logInType == LogInType.Facebook) {
                    currentEnter = logoutFbEnter;
                    currentIdle = logoutFbIdle;
                    currentExit = logoutFbExit;
                    currentClose = logoutFbClosePress;
                    currentPress = logoutFbLogoutPress;
                } else {
                    currentEnter = logoutGoogleEnter;
                    currentIdle = logoutGoogleIdle;
                    currentExit = logoutGoogleExit;
                    currentClose = logoutGoogleClosePress;
                    currentPress = logoutGoogleLogoutPress;
                }
                break;
            case Successful:
                currentEnter = successfulEnter;
                currentIdle = successfulIdle;
                currentExit = successfulExit;
                currentClose = successfulClosePress;
                currentPress = successfulContinuePress;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_successful" : "google_successful";
                break;
            case SignInFail:
                currentEnter = failEnter;
                currentIdle = failIdle;
                currentExit = failExit;
                currentClose = failClosePress;
                currentPress = failTryAgainPress;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_fail" : "google_fail";
                break;
            case SignOutFail:
                currentEnter = logOutFailEnter;
                currentIdle = logOutFailIdle;
                currentExit = logOutFailExit;
                currentClose = logOutFailClosePress;
                currentPress = logOutFailTryAgainPress;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_signout_fail" : "google_signout_fail";
                break;
            case AreYouSure:
                currentEnter = areyousureEnter;
                currentIdle = areyousureIdle;
                currentExit = areyousureExit;
                currentClose = areyousureClosePress;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_signout_text" : "google_signout_text";
                break;
            case Disconnected:
                currentEnter = disconnectedEnter;
                currentIdle = disconnectedIdle;
                currentExit = disconnectedExit;
                currentClose = disconnectedClosePress;
                currentPress = disconnectedContinuePress;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_disconnect" : "google_disconnect";
                break;
        }
    }

    @Override
    public void onFrameUpdate() {
        // Timeout handling runs before the result checks below, so a timeout found here is shown
        // as a failure in this same call. When timer.tickFrame() returns true, the pending
        // request is cancelled. A sign-in still in progress (loginStep 1) becomes a failure (3).
        // Otherwise a sign-out still in progress (pendingAction 1) becomes a failure (9).
        if (timer.tickFrame()) {
            timer.stop();
            cloud.CloudAuth.cancel();
            if (loginStep == 1) {
                loginStep = 3;
            } else if (pendingAction == 1) {
                pendingAction = 9;
            }
        }
        if (pendingAction == 8) {
            // Sign-out succeeded: the Disconnected screen follows once the exit animation completes.
            timer.stop();
            // 7 marks the result as consumed, so this branch runs once per result. The next
            // sign-out sets 1 again through onProgress or onRetry.
            pendingAction = 7;
            renderer.setAnimationLoop(currentExit, false);
            disconnectedPending = true;
        } else if (pendingAction == 9) {
            timer.stop();
            pendingAction = 7;
            renderer.setAnimationLoop(currentExit, false);
            state = ScreenState.SignOutFail;
            applyState();
            renderer.setAnimationLoop(currentEnter, false);
            renderer.update();
            renderer.update();
        }
        // The sign-in result is handled after the sign-out result, so when both are set in one
        // frame the sign-in state is applied last. Example: pendingAction 9 with loginStep 2 sets
        // SignOutFail first, then Successful.
        if (loginStep == 2) {
            timer.stop();
            // Resetting to 0 consumes the result so it is applied only once.
            loginStep = 0;
            state = ScreenState.Successful;
            applyState();
            renderer.setAnimationLoop(currentEnter, false);
            renderer.update();
            renderer.update();
        } else if (loginStep == 3) {
            timer.stop();
            loginStep = 0;
            state = ScreenState.SignInFail;
            applyState();
            // Unlike the success branch, this one adds no extra updates and relies only on the
            // update below.
            renderer.setAnimationLoop(currentEnter, false);
        }
        // Runs on every frame after any state switch, so the hit boxes follow the current pose.
        renderer.update();
        hitBoxes.update();
    }

    @Override
    public void onMessage(String theMessage) {
    }

    @Override
    public void onCommand(int command, int data, String[] args) {
    }

    /**
     * Returns the label key of the signed-in provider, checking Google, then
     * Facebook, then Amazon; "saveYourProgress" when none is signed in.
     */
    public final String resolveSignedInKey() {
        // Treats both null and "---" as no user. Example: a Google id of "---" with a real
        // Facebook id returns "facebook_signedin".
        String key;
        String gId = CloudAuth.getGoogleUserId();
        if (gId != null && !gId.equals("---")) {
            key = "google_signedin";
        } else {
            String fbId = CloudAuth.getFacebookUserId();
            if (fbId != null && !fbId.equals("---")) {
                key = "facebook_signedin";
            } else {
                String azId = CloudAuth.getAmazonUserId();
                key = (azId != null && !azId.equals("---")) ? "amazon" : "saveYourProgress";
            }
        }
        return key;
    }

    /**
     * Builds a provider-name map that drives the login button layout: seeded
     * from the configured sign-in buttons (default "fb,google") and extended
     * with the providers listed by CloudAuth.
     */
    public final DictionaryKeyValue buildProviderMap() {
        String defaultProviders = Game.cloudSyncSignInButtonText;
        if (defaultProviders == null) defaultProviders = "fb,google";

        // Starts from the configured names, so both default providers are present even when
        // CloudAuth lists none.
        DictionaryKeyValue map = Utility.splitToDictionary(defaultProviders, ",");

        String providers = CloudAuth.getProviderList();
        if (providers != null) {
            String[] providerNames = providers.split(",");
            for (int i = 0; i < providerNames.length; i++) {
                // Each listed provider gets a count: an existing key's Integer value goes up by
                // one and a new key starts at 1. Example: "fb,google" plus "google,apple" adds 1
                // to google and adds apple at 1. applyButtonAnims reads only key presence, so the
                // counts do not change the layout.
                map.put(providerNames[i], map.containsKey(providerNames[i]) ? (Integer) map.get(providerNames[i]) + 1 : 1);
            }
        }
        return map;
    }

    /**
     * Sign-in callback: onProgress starts the timeout timer, onComplete
     * records success (2) or failure (3) unless the sign-in was cancelled.
     */
    public final ProgressCallback progressCallback() {
        // Each call builds a new callback bound to this screen instance.
        return new ProgressCallback() {
            @Override
            public void onProgress(float durationSec) {
                // Replaces the timer with one of the provider's duration, so the timeout in
                // onFrameUpdate uses it instead of the 5-second default.
                timer = new Timer(durationSec);
                timer.start();
                loginStep = 1;
            }

            @Override
            public void onComplete(boolean success, boolean cancelled) {
                // A cancelled sign-in leaves loginStep unchanged. A step of 1 then ends only
                // through the timeout in onFrameUpdate().
                if (!cancelled) {
                    loginStep = success ? 2 : 3;
                }
            }

            @Override
            public void onImage(HashMap hashMap, Texture texture) {
            }
        };
    }

    public void initialize() {

        // The skeleton asset must be loaded before the SpineSkeleton is built from it.
        BitmapCacher.loadCloudSyncSkeleton();
        renderer = new SpineSkeleton(this, BitmapCacher.cloudSyncSkeleton);

        hitBoxes = new CollisionSpine(renderer.skeleton);

        // Places the dialog at the centre of the screen.
        renderer.skeleton.setX(GameManager.screenWidth / 2);
        renderer.skeleton.setY(GameManager.screenHeight / 2);

        // Two updates pose the skeleton before any animation is set.
        renderer.update();
        renderer.update();

        // Default timeout; the callbacks replace it with their own duration.
        timer = new Timer(5f);

        // Debug button placed at half the width and 20% of the height, 270 by 50.
        cloudSyncButton = Button.createText(1, "Load Cloud Sync ID", (int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.2f), 270, 50);
        signedInKey = resolveSignedInKey();
    }

    /**
     * Runs after a close press and after the "no" press. It plays the exit animation and marks
     * which failure is being closed. In any other state only the exit plays, and its completion
     * goes through the later branches of onAnimationComplete: AreYouSure returns to LogOut, and
     * anything else closes the screen.
     */
    public final void dismissFailure() {
        renderer.setAnimationLoop(currentExit, false);
        if (state == ScreenState.SignInFail) signInFailPending = true;
        else if (state == ScreenState.SignOutFail) signOutFailPending = true;
    }

    /**
     * Handles a finished press animation according to the state. LogOut plays the exit and then
     * asks for confirmation; AreYouSure starts the sign-out for logInType. SignInFail retries the
     * sign-in and SignOutFail retries the sign-out. Every other state plays the exit, which closes
     * the screen.
     */
    public final void onRetry() {
        if (state == ScreenState.LogOut) {
            renderer.setAnimationLoop(currentExit, false);
            signOutPending = true;
        } else if (state == ScreenState.AreYouSure) {
            if (logInType == LogInType.Facebook) {
                startFacebookSignOut();
            } else {
                startGoogleSignOut();
            }
        } else if (state == ScreenState.SignInFail) {
            // The step and timer are set before the call. Without a network, onComplete runs
            // synchronously and overwrites the step with 3 in the same call.
            loginStep = 1;
            timer.start();
            if (logInType == LogInType.Facebook) {
                startFacebookSignIn();
            } else {
                startGoogleSignIn();
            }
        } else if (state == ScreenState.SignOutFail) {
            // Marking the sign-out as in flight lets the timeout turn it into a failure. The
            // AreYouSure branch above leaves this to the callback's onProgress.
            pendingAction = 1;
            timer.start();
            if (logInType == LogInType.Facebook) {
                startFacebookSignOut();
            } else {
                startGoogleSignOut();
            }
        } else {
            renderer.setAnimationLoop(currentExit, false);
        }
    }

    /**
     * Chooses the layout by key presence only. Both keys, or neither, give the combined layout. A
     * single key gives that provider's layout, which sets only its own press id and leaves the
     * other at its earlier value.
     */
    public final void applyButtonAnims(DictionaryKeyValue providers) {
        if (providers.containsKey("fb") && providers.containsKey("google")) {
            enterAnim = loginEnter;
            idleAnim = loginIdle;
            exitAnim = loginExit;
            closeAnim = loginClosePress;
            googlePressAnim = loginGooglePress;
            fbPressAnim = loginFbPress;
        } else if (providers.containsKey("fb")) {
            enterAnim = loginFbEnter;
            idleAnim = loginFbIdle;
            exitAnim = loginFbExit;
            closeAnim = loginFbClosePress;
            fbPressAnim = loginFbLoginPress;
        } else if (providers.containsKey("google")) {
            enterAnim = loginGoogleEnter;
            idleAnim = loginGoogleIdle;
            exitAnim = loginGoogleExit;
            closeAnim = loginGoogleClosePress;
            googlePressAnim = loginGoogleLoginPress;
        } else {
            enterAnim = loginEnter;
            idleAnim = loginIdle;
            exitAnim = loginExit;
            closeAnim = loginClosePress;
            googlePressAnim = loginGooglePress;
            fbPressAnim = loginFbPress;
        }
    }

    /**
     * Without a network, the callback's onComplete(false, false) runs at once and sets loginStep
     * 3, which onFrameUpdate shows as SignInFail on its next run. No onProgress timer is created
     * in that case.
     */
    public final void startFacebookSignIn() {
        ProgressCallback progressCallback = progressCallback();
        if (!PlatformService.hasNetwork()) {
            progressCallback.onComplete(false, false);
        } else {
            CloudAuth.signInFacebook(progressCallback);
        }
    }

    /**
     * Same flow as the Facebook sign-in, using CloudAuth's Google sign-in.
     */
    public final void startGoogleSignIn() {
        ProgressCallback progressCallback = progressCallback();
        if (!PlatformService.hasNetwork()) {
            progressCallback.onComplete(false, false);
        } else {
            CloudAuth.signInGoogle(progressCallback);
        }
    }

    /**
     * No network check here; the result arrives only through the callback.
     */
    public final void startFacebookSignOut() {
        CloudAuth.signOutFacebook(new SignOutCallback() {
            @Override
            public void onProgress(float durationSec) {
                // The provider-supplied duration replaces the timer, and pendingAction 1 arms the
                // timeout branch in onFrameUpdate().
                timer = new Timer(durationSec);
                timer.start();
                pendingAction = 1;
            }

            @Override
            public void onResult(boolean success) {
                // 8 and 9 are picked up by onFrameUpdate() on its next call.
                pendingAction = success ? 8 : 9;
            }
        });
    }

    /**
     * Same flow as the Facebook sign-out, with CloudAuth's Google sign-out.
     */
    public final void startGoogleSignOut() {
        CloudAuth.signOutGoogle(new SignOutCallback() {
            public void onProgress(float durationSec) {
                timer = new Timer(durationSec);
                timer.start();
                pendingAction = 1;
            }

            public void onResult(boolean success) {
                pendingAction = success ? 8 : 9;
            }
        });
    }

    /**
     * Acts as the transition table. A finished enter animation loops idle, which is the only time
     * input is accepted. A finished exit checks the pending flags in a fixed order. A finished
     * close or press animation runs the matching action.
     */
    @Override
    public void onAnimationComplete(int anim) {
        if (anim == currentEnter) {
            renderer.setAnimationLoop(currentIdle, true);
        } else if (anim == currentExit) {
            // The flags are checked before the state, so a pending flag decides the next state.
            // Example: after a successful sign-out, disconnectedPending routes the exit to
            // Disconnected.
            if (signOutFailPending) {
                signOutFailPending = false;
                state = ScreenState.LogOut;
                applyState();
                renderer.setAnimationLoop(currentEnter, false);
            } else if (signInFailPending) {
                signInFailPending = false;
                state = ScreenState.LogIn;
                logInType = null;
                applyState();
                renderer.setAnimationLoop(currentEnter, false);
            } else if (signOutPending) {
                signOutPending = false;
                state = ScreenState.AreYouSure;
                applyState();
                renderer.setAnimationLoop(currentEnter, false);
            } else if (disconnectedPending) {
                disconnectedPending = false;
                state = ScreenState.Disconnected;
                applyState();
                renderer.setAnimationLoop(currentEnter, false);
            } else if (state == ScreenState.AreYouSure) {
                state = ScreenState.LogOut;
                applyState();
                renderer.setAnimationLoop(currentEnter, false);
            } else {
                // Any other exit closes the screen. Example: the Successful continue press reaches
                // onRetry's last branch, whose exit ends here.
                view.closeScreen();
            }
        } else if (anim == currentClose) {
            dismissFailure();
        } else if (anim == currentPress) {
            onRetry();
        } else if (anim == fbPressAnim) {
            renderer.setAnimationLoop(currentIdle, true);
            loginStep = 1;
            timer.start();
            startFacebookSignIn();
        } else if (anim == googlePressAnim) {
            renderer.setAnimationLoop(currentIdle, true);
            loginStep = 1;
            timer.start();
            startGoogleSignIn();
        } else if (anim == areyousureYesPress) {
            onRetry();
        } else if (anim == areyousureNoPress) {
            dismissFailure();
        }
    }

    @Override
    public void deallocate() {
        // Releases the skeleton; the screen cannot be painted or updated after this without
        // initialize.
        if (renderer != null) renderer.dispose();
        renderer = null;
        hitBoxes = null;
    }

    @Override
    public void onEnter() {
        // The layout is chosen from the provider map before applyState runs, because LogIn copies
        // those ids.
        signedInKey = resolveSignedInKey();
        applyButtonAnims(buildProviderMap());
        if (cloudSyncId == 0) {
            cloudSyncButton.setText("Load Cloud Sync ID", 300);
        } else {
            cloudSyncButton.setText("Cloud Sync ID Loaded: " + cloudSyncId, 410);
        }
        // A fresh timer that is not yet started, so input stays open until a request starts it.
        timer = new Timer(5f);
        loginStep = 0;
        textType = null;
        subtitleKey = null;
        signInFailPending = false;
        signOutFailPending = false;
        signOutPending = false;
        disconnectedPending = false;

        // Google is checked first, so when both providers have ids the Google logout dialog is
        // shown.
        String gId = CloudAuth.getGoogleUserId();
        if (gId != null && !gId.equals("---")) {
            state = ScreenState.LogOut;
            logInType = LogInType.Google;
            applyState();
        } else {
            String fbId = CloudAuth.getFacebookUserId();
            if (fbId != null && !fbId.equals("---")) {
                state = ScreenState.LogOut;
                logInType = LogInType.Facebook;
                applyState();
            } else {
                // No provider signed in: show the login options.
                state = ScreenState.LogIn;
                logInType = null;
                applyState();
            }
        }
        // Every visit starts with the chosen state's enter animation; idle follows when it
        // completes.
        renderer.setAnimationLoop(currentEnter, false);
    }

    /**
     * State and logInType are converted by concatenation, and a missing logInType is left out of
     * the event. Any exception is replaced by a fixed log message.
     */
    public void sendViewEvent() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("ScreenName", this.screenName);
            params.put("level", "" + LevelInfo.getCurrentLevel().getDisplayNumber());
            params.put("screenState", "" + state);
            if (logInType != null) {
                params.put("loginType", "" + logInType);
            }

            AnalyticsManager.logEvent("game_view_screen", params, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onExit() {
        // Refreshes the label key, since a sign-in or sign-out may have happened during the visit.
        signedInKey = resolveSignedInKey();
    }

    @Override
    public void keyPressed(int keycode) {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is timed. Otherwise it acts like the close box, but only
        // from idle.
        if (timer.isRunning()) return;
        if (renderer.currentAnimation == currentIdle) {
            renderer.setAnimationLoop(currentClose, false);
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        GamePlayInfo.drawPolygonMap(batch);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Dims the whole screen with black at alpha 210 over a rectangle 500 pixels past each
        // edge.
        Bitmap.drawPixelAt(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);

        SpineSkeleton.drawAtOrigin(batch, renderer.skeleton);
        // Runs after the skeleton is drawn, so a new subtitle first appears in the next paint.
        if (textType != null) renderer.skeleton.setAttachment(textType, subtitleKey);

        // Records the state and subtitle key as one centred string, for example "SignInFail
        // google_fail".
        RIGamePlayRecorder.recordText(state+" "+subtitleKey, GameManager.screenWidth / 2.0f - Bitmap.gameFont.getWidth(state+" "+subtitleKey) / 2.0f, GameManager.screenHeight / 2.0f - Bitmap.gameFont.getHeight() / 2.0f, 1.6f, 6);

        hitBoxes.paint(batch, Point.origin);

        // Debug overlay showing the animation, state, login type, server response and sync URL.
        if (Debug.debugOverlayEnabled) {
            Bitmap.drawDebugTextScaled(batch, "anim: " + PlatformService.getAnimName(renderer.currentAnimation), 0, GameManager.screenHeight * 0.7f, 0.8f);
            Bitmap.drawDebugTextScaled(batch, "screenState: " + state.name(), 0, GameManager.screenHeight * 0.74f, 0.8f);
            Bitmap.drawDebugTextScaled(batch, "logInType: " + (logInType == null ? "null" : logInType.name()), 0, GameManager.screenHeight * 0.78f, 0.8f);

            cloudSyncButton.drawText(batch);
            Bitmap.drawDebugTextScaled(batch, "serverResponse: " + CloudAuth.serverResponse, 0f, GameManager.screenHeight * .82f, 0.8f);
            Bitmap.drawDebugTextScaled(batch, "CLOUD_SYNC_URL: " + CloudConfig.syncUrl, 0f, GameManager.screenHeight * .86f, 0.8f);
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Only the debug button responds to touch-up, and only with the overlay enabled.
        if (Debug.debugOverlayEnabled) {
            if (cloudSyncButton.containsPoint(x, y)) {
                PlatformService.showMessage(405, "Enter Cloud Sync Table ID");
            }
        }
    }

    @Override
    public void onTouchDown(int pointer, int touchX, int touchY) {
        // Touches act only while the current idle loops and no timer runs; each action starts when
        // its animation completes.
        if (timer.isRunning()) return;

        if (renderer.currentAnimation == currentIdle) {
            String boxName = hitBoxes.hitTest(touchX, touchY);
            // With a nonzero cloudSyncId, only the close box responds.
            if (cloudSyncId != 0) {
                if (boxName.equals("close_box")) {
                    renderer.setAnimationLoop(currentClose, false);
                }
                return;
            }
            // Continue and try-again both play the press animation; onRetry then picks the action
            // by state.
            if (boxName.equals("continue_box") || boxName.equals("tryAgain_box")) {
                renderer.setAnimationLoop(currentPress, false);
            } else if (boxName.equals("close_box")) {
                renderer.setAnimationLoop(currentClose, false);
            } else if (boxName.equals("logout")) {
                renderer.setAnimationLoop(currentPress, false);
            } else if (boxName.equals("facebook_box")) {
                // In LogIn, the provider is recorded before its press plays so completion starts
                // the matching sign-in. In LogOut, the provider box acts like the logout box.
                if (state == ScreenState.LogIn) {
                    logInType = LogInType.Facebook;
                    renderer.setAnimationLoop(fbPressAnim, false);
                } else if (state == ScreenState.LogOut) {
                    renderer.setAnimationLoop(currentPress, false);
                }
            } else if (boxName.equals("google_box")) {
                if (state == ScreenState.LogIn) {
                    logInType = LogInType.Google;
                    renderer.setAnimationLoop(googlePressAnim, false);
                } else if (state == ScreenState.LogOut) {
                    renderer.setAnimationLoop(currentPress, false);
                }
            } else if (boxName.equals("yes_box")) {
                renderer.setAnimationLoop(areyousureYesPress, false);
            } else if (boxName.equals("no_box")) {
                renderer.setAnimationLoop(areyousureNoPress, false);
            }
        }
    }

    /**
     * Two providers can be chosen here; null means none has been chosen yet.
     */
    public enum LogInType {
        Google,
        Facebook;

    }

    /**
     * Each value selects one group of animations and subtitle keys in applyState.
     */
    public enum ScreenState {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected;

    }

}
