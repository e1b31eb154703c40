/*
 * Runs the in-game pause overlay: a Spine skeleton whose collision boxes act as resume, restart,
 * exit and sound, music and vibration toggles, drawn over the chef, HUD and an optional live-event
 * screenshot. A resume, restart or exit tap disables input, stores a pendingAction code (2, 3 or
 * 1) and plays that button's one-shot animation. When the animation completes, onAnimationEvent
 * either acts at once (resume), asks for live-event quit confirmation, or sets exitRequested. From
 * then on update only calls processPendingAction each frame. External commands feed in through
 * onExternalCommand, for example 2006 sets pendingAction 6, which is acted on after the enter
 * animation ends.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import trail.TrailManager;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenPause extends Screen {
    /**
     * Action codes used by processPendingAction: 1 exit, 2 resume, 3 restart, 6 after command
     * 2006; -999 matches none of them.
     */
    public int pendingAction;
    /**
     * Frame counter for the delay in processPendingAction; only incremented there.
     */
    public int delayCounter;
    public SpineSkeleton skeleton;
    public boolean isPaused;
    /**
     * False while a resume, restart or exit animation is in flight, so a second tap cannot queue
     * another action; restored in onEnter or when a live-event warning is accepted.
     */
    public boolean inputEnabled;
    /**
     * Once true, update skips all normal per-frame work and calls processPendingAction instead.
     */
    public boolean exitRequested;
    /**
     * Only loaded in onEnter when a live event is active. When present, it replaces the dark
     * overlay drawn in render.
     */
    public Bitmap screenshot;
    public Bone missionNameBone;
    public Button debugNextButton;
    public CollisionSpine collision;
    public boolean initialized = false;

    public ScreenPause(int id, GameView view) {
        super(id, view, "ScreenPause");
        init();
    }

    @Override
    public void render(PolygonSpriteBatch batch) {

        CafeChef chef = CafeChef.getInstance();
        if (chef != null) {
            chef.renderChef(batch);
        }
        if (WaveEventPanel.getInstance() != null) {
            WaveEventPanel.getInstance().drawDebugInfo(batch);
        }
        if (screenshot != null) {
            Bitmap.drawBitmapCenteredScaled(batch, screenshot, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1);
        }

        HUDManager.coinHud.render(batch);

        if (screenshot == null)
            Bitmap.drawPixelRect(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);

        // The level name is drawn at 1.5x, centred on the missionName bone. For a text width of
        // 100 and height 20, it starts 75 px left of and 15 px below the bone.
        String levelName = LevelInfo.getCurrentLevel().getLevelName();
        if (LevelObjectivesInfo.isBonusLevel()) levelName = "Bonus Mission";
        Game.levelClearFont.drawScaled(batch, levelName, missionNameBone.getWorldX() - Game.levelClearFont.getWidth(levelName) / 2.0f * 1.5f, missionNameBone.getWorldY() - Game.levelClearFont.getHeight() / 2.0f * 1.5f, 1.5f);

        GamePlayInfo.drawLiveEvent(batch);
        GamePlayInfo.drawLiveEventOverlay(batch);

        if (debugNextButton != null)
            debugNextButton.paint(batch);

    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // When the live event has ended, taps only go to the live-event panel and the pause
        // buttons ignore them, even if input is enabled.
        if (GamePlayInfo.isLiveEventEnded()) {
            GamePlayInfo.setLiveEventPosition(x, y);
            return;
        }
        GamePlayInfo.setLiveEventPosition(x, y);
        if (!inputEnabled) {
            return;
        }
        String collisionID = collision.getCollidedBoxName(x, y);
        // The collided box name is compared against fixed names; a tap outside every box matches
        // none of the branches.
        if (collisionID.equals("resume_box")) {
            inputEnabled = false;
            pendingAction = 2;
            skeleton.setAnimation(Constants.pauseAnimConstants.resume, 1);
        } else if (collisionID.equals("restart_box")) {
            inputEnabled = false;
            pendingAction = 3;
            skeleton.setAnimation(Constants.pauseAnimConstants.restart, 1);
        } else if (collisionID.equals("exit_box")) {
            inputEnabled = false;
            pendingAction = 1;
            skeleton.setAnimation(Constants.pauseAnimConstants.exit, 1);
        } else if (collisionID.equals("sound_box")) {
            // The toggles do not disable input and change nothing yet: the off or on animation is
            // picked from the current setting, and the setting flips in onAnimationEvent when that
            // animation ends.
            if (PlayerProfile.isSfxEnabled()) {
                skeleton.setAnimation(Constants.pauseAnimConstants.soundOff, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.soundOn, 1);
            }
        } else if (collisionID.equals("music_box")) {
            if (PlayerProfile.isMusicEnabled()) {
                skeleton.setAnimation(Constants.pauseAnimConstants.musicOff, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.musicOn, 1);
            }
        } else if (collisionID.equals("vibration_box")) {
            if (PlayerProfile.vibrationEnabled) {
                skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOff, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOn, 1);

            }
        }
        // The debug NEXT button exists only when Debug.topLevelDebug was set at init, and is
        // checked even when the tap also hit a pause box.
        if (debugNextButton != null) {
            if (debugNextButton.contains(x, y)) {
                Game.setCurrentLevelId(500);
            }
        }
    }

    /** Pushed: onShow sets up the plain skeleton, then onEnter the entry (paused, live event). */
    @Override
    public void show() {
        onShow();
        onEnter();
    }

    @Override
    public void onShow() {
        // The plain pause skeleton is set up here; onEnter may replace it with the live-event
        // skeleton right after.
        setupSkeleton(BitmapCacher.pauseSkeleton);
        skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
    }

    @Override
    public void update() {
        // A pending action is retried every frame until it completes; the skeleton, collision
        // boxes and icons stop updating meanwhile.
        if (exitRequested) {
            processPendingAction();
            return;
        }
        GamePlayInfo.updateLiveEventTimer();
        GamePlayInfo.updateLiveEventPanel();
        // Recentred every frame at half of GameManager.screenWidth and GameManager.screenHeight.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);

        collision.update();
        skeleton.update();

        // The icons are re-read from PlayerProfile every frame, so settings changed elsewhere also
        // show here.
        updateSoundIcon();
        updateMusicIcon();
        updateVibrationIcon();
    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onExternalCommand(int commandID, int result, String[] args) {
        // Command 2006 does not leave straight away: the enter animation plays, and its end with
        // pendingAction 6 sets exitRequested.
        if (commandID == 2006) {
            pendingAction = 6;
            skeleton.setAnimation(Constants.pauseAnimConstants.enter, 1);
        } else if (commandID == 1) {
            // For commands 1 and 3, result 0 plays the enter animation. Any other result sets
            // pendingAction to -999, which processPendingAction ignores, and loops the waiting
            // animation.
            if (result == 0) {
                skeleton.setAnimation(Constants.pauseAnimConstants.enter, 1);
            } else {
                pendingAction = -999;
                playLoopAnimation();
            }
        } else if (commandID == 3) {
            if (result == 0) {
                skeleton.setAnimation(Constants.pauseAnimConstants.enter, 1);
            } else {
                pendingAction = -999;
                playLoopAnimation();
            }
        } else if (commandID == 4) {
            if (result == 0) {
                // Command 4 with result 0 buys the in-game life item, or shows a message with the
                // allowed maximum when the base life key is maxed out.
                if (!InformationCenter.isMaxedOut(StoreConstants.Gadgets.lifeKey)) {
                    ShopManagerV2.purchase(StoreConstants.Gadgets.lifeKey + "InGame", 100, 0);
                } else {
                    PlatformService.showMessage("Sorry.", "Maximum " + InformationCenter.getMaxCount(StoreConstants.Gadgets.lifeKey + "InGame") + " " + InformationCenter.getItemName(StoreConstants.Gadgets.lifeKey + "InGame") + " allowed.");
                }
            }
        } else if (commandID == 5) {
            if (result == 0) {
                ShopManagerV2.purchase(StoreConstants.Gadgets.bulletsKey, 100, 1);
            }
        }
    }

    /**
     * The id is the animation id that raised the warning, either exit or restart. Accepting keeps
     * the pause screen open and re-enables input. Dismissing carries out the exit (through
     * exitRequested) or the restart.
     */
    public final IScreenWarningListener createWarningListener(int id) {
        return new IScreenWarningListener() {
            @Override
            public void onWarningAccepted() {
                inputEnabled = true;
                skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
            }

            @Override
            public void onWarningDismissed() {
                if (id == Constants.pauseAnimConstants.exit) {
                    exitRequested = true;
                } else if (id == Constants.pauseAnimConstants.restart) {
                    GamePlayInfo.goToNextLevel();
                    TrailManager.getInstance().dispose();
                }
            }
        };
    }

    public void init() {
        BitmapCacher.loadPauseScreen();
        if (Debug.topLevelDebug) {
            // The debug button sits at 20% of screen width and 15% of screen height, sized to the
            // "NEXT" text plus 10 px.
            debugNextButton = Button.createButton(567, "NEXT", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.15f), Bitmap.gameFont.getWidth("NEXT") + 10, Bitmap.gameFont.getHeight() + 10);
        }

    }

    public final void processPendingAction() {
        if (pendingAction == 2) {
            onExitAnimComplete();
        } else if (pendingAction == 3) {
            // The post-increment returns while delayCounter was 0 or 1, so restart and exit act on
            // the third call.
            if (delayCounter++ < 2) {
                return;
            }
            GamePlayInfo.goToNextLevel();
        } else if (pendingAction == 1) {
            if (delayCounter++ < 2) {
                return;
            }
            Game.isPaused = false;
            Game.setCurrentLevelId(505);
            TrailManager.getInstance().dispose();
        } else if (pendingAction == 6) {
            // Unlike exit and restart, action 6 has no frame delay.
            Game.isPaused = false;
            Game.setCurrentLevelId(517);
            StackOfViewsEntered.clear();
        }
    }

    public void updateMusicIcon() {
        if (PlayerProfile.isMusicEnabled()) {
            skeleton.skeleton.setAttachment("music", "MUSIC");
        } else {
            skeleton.skeleton.setAttachment("music", "MUSIC_off");
        }
    }

    public final void playLoopAnimation() {
        skeleton.setAnimation(Constants.pauseAnimConstants.waiting, -1);
    }

    public void updateSoundIcon() {
        if (PlayerProfile.isSfxEnabled()) {
            skeleton.skeleton.setAttachment("sound", "SOUND");
        } else {
            skeleton.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void updateVibrationIcon() {
        if (PlayerProfile.vibrationEnabled) {
            skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    /**
     * True only when a live event is active and the player is taking part in it; otherwise exit
     * and restart proceed without a warning.
     */
    public final boolean hasActiveMissionWarning() {
        if (!GamePlayInfo.isLiveEventActive()) {
            return false;
        }
        return GamePlayInfo.getLiveEventPanel().liveEvent.isParticipating();
    }

    /** A button's click animation has ended: its action runs in onAnimationEvent. */
    @Override
    public void onAnimationComplete(int animationId) {
        onAnimationEvent(animationId);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // Resume acts on completion. Exit and restart proceed only when no live-event warning
        // applies, and transition does nothing.
        if (animationId == Constants.pauseAnimConstants.resume) {
            onExitAnimComplete();
        } else if (animationId == Constants.pauseAnimConstants.exit) {
            if (hasActiveMissionWarning()) {
                GamePlayInfo.showLiveEventQuitWarning(createWarningListener(animationId));
            } else {
                exitRequested = true;
            }
        } else if (animationId == Constants.pauseAnimConstants.transition) {

        } else if (animationId == Constants.pauseAnimConstants.restart) {
            if (hasActiveMissionWarning()) {
                GamePlayInfo.showLiveEventQuitWarning(createWarningListener(animationId));
            } else {
                GamePlayInfo.goToNextLevel();
                TrailManager.getInstance().dispose();
            }
        } else if (animationId == Constants.pauseAnimConstants.musicOff || animationId == Constants.pauseAnimConstants.musicOn) {

            // MusicManager.stopTrack is passed as the callback and is also called straight after the toggle.
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled(), true, new Runnable() {

                @Override
                public void run() {
                    MusicManager.stopTrack();
                }
            });
            updateMusicIcon();
            MusicManager.stopTrack();
        } else if (animationId == Constants.pauseAnimConstants.soundOff || animationId == Constants.pauseAnimConstants.soundOn) {
            PlayerProfile.setSfxEnabled(!PlayerProfile.isSfxEnabled());
            updateSoundIcon();

            SoundManager.stopAll();

        } else if (animationId == Constants.pauseAnimConstants.vibrationOff || animationId == Constants.pauseAnimConstants.vibrationOn) {
            // The compound XOR flips PlayerProfile.vibrationEnabled in place before the call, so a
            // true flag is stored as false and false is passed on.
            PlayerProfile.setVibrationEnabled(PlayerProfile.vibrationEnabled ^= true);
            updateVibrationIcon();
        } else if (animationId == Constants.pauseAnimConstants.enter && pendingAction == 6) {
            exitRequested = true;
        }
    }

    /** Static hooks of the cleanup lists; the pause screen keeps nothing static to clear. */
    public static void noOpPause() {
    }

    public static void noOpResume() {
    }

    /**
     * Static and shared by resume through both the tap path and processPendingAction. It clears
     * the shown screen, resets controller input, pauses sound effects and stops music.
     */
    public static void onExitAnimComplete() {
        GamePlayInfo.showScreen(null);
        ControllerManager.reset();
        Debug.logInfo("--------------------on exit Anim complete");
        SoundManager.pauseAll();
        MusicManager.stop();
    }

    @Override
    public void onEnter() {
        // The live-event panel is pointed at this screen before the skeleton choice, so the same
        // flag drives both the panel and the choice between the two skeletons.
        GamePlayInfo.setLiveEventScreen(this);
        if (GamePlayInfo.isLiveEventActive()) {
            setupSkeleton(BitmapCacher.pauseLiveEventSkeleton);
            String screenshotPath = GamePlayInfo.getLevelClearBackground();
            if (screenshotPath != null) {
                screenshot = new Bitmap(screenshotPath);
            }
        } else {
            setupSkeleton(BitmapCacher.pauseSkeleton);
        }
        // Clearing exitRequested and re-enabling input make the screen usable again after an
        // earlier action.
        exitRequested = false;
        inputEnabled = true;
        MusicManager.requestPause();
        skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
        // Game.isPaused stays true until onHide or an exit through processPendingAction resets it.
        Game.isPaused = true;
    }

    @Override
    public void onHide() {
        // Disabling input here keeps taps from acting on a hidden pause screen.
        Game.isPaused = false;
        isPaused = false;
        inputEnabled = false;
    }

    public void onPause(int i) {

    }

    public void onResume(int i) {

    }

    @Override
    public void deallocate() {
        // The screenshot is disposed separately and nulled so render no longer draws it.
        Deallocator.deallocate(this, null, false);
        if (screenshot != null) {
            screenshot.dispose();
            screenshot = null;
        }
    }

    private void setupSkeleton(SkeletonResources resources) {
        // A new skeleton, collision and missionName bone are built only when the resources change,
        // as when switching between the plain and live-event skeletons. With the same resources,
        // the current skeleton and its animation are kept.
        if (skeleton == null || skeleton.resources != resources) {
            skeleton = new SpineSkeleton(this, resources);
            collision = new CollisionSpine(skeleton.skeleton);
            skeleton.setAnimation(Constants.pauseAnimConstants.idle, 1);
            missionNameBone = skeleton.skeleton.findBone("missionName");
        }
    }

    public void onSizeChanged(int oldW, int oldH) {
    }

    /** Back acts as written in onDispose. */
    @Override
    public void onBackPressed() {
        onDispose();
    }

    @Override
    public void onDispose() {
        // Back is ignored while the countdown animation plays; otherwise it acts like a resume
        // tap, disabling input and setting pendingAction 2.
        if (skeleton.currentAnimation == PlatformService.getAnimationId("countdown")) {
            return;
        }

        inputEnabled = false;
        pendingAction = 2;
        skeleton.setAnimation(Constants.pauseAnimConstants.resume, 1);
    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }
}
