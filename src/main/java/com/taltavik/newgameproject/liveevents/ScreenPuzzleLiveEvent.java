/*
 * Runs the puzzle screen of a live event. A main Spine skeleton plays stage enter, idle, exit and
 * win animations. A bar skeleton stops at the player's fraction of the way to the next checkpoint,
 * a reward skeleton follows the bar's reward bone, a puzzle skeleton plays the reveal of a piece,
 * and a tutorial skeleton overlays help. setLiveEvent must come before onShow, which rebuilds
 * every skeleton, the player rows, the checkpoint, the animation ids and the texts in a fixed
 * order. After that, onAnimationComplete drives the flow: a touch starts a click animation, and
 * the end of each animation opens the next screen, reveals a piece or leaves.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenPuzzleLiveEvent extends Screen {
    /**
     * Set through setLiveEvent; onShow and nearly every method after it dereference this without a
     * null check.
     */
    public LiveEvent liveEvent;
    /**
     * Supplies the top margin, the lose popup, info, reward and intro screens, and the queue and
     * pop requests that this screen hands control to.
     */
    public final LiveEventPanel panel;
    /**
     * All four skeletons, plus puzzleSkeleton, are built from the same cached eventScreen skeleton
     * resources and differ only in the animation each one plays.
     */
    public SpineSkeleton mainSkeleton, barSkeleton, rewardSkeleton, tutorialSkeleton;
    public CollisionSpine mainCollision, rewardCollision, tutorialCollision;
    public TextBlock generalText, objectiveText, buttonText, tutorialText;
    public ArrayList players, tutorialAnimations;
    /**
     * barMainBone is rescaled to panelMainBone's world scale each frame, and the reward skeleton
     * is moved onto barRewardBone, so the bar and reward follow the panel.
     */
    public Bone panelMainBone, barMainBone, barRewardBone, rewardBubbleBone;
    /**
     * barFraction is a time in seconds within the bar animation, not a 0..1 ratio;
     * updateBarProgress derives it and updateBar freezes the bar there.
     */
    public float scale = 1f, barFraction;
    /**
     * Stage ids depend on the current stage, point ids on nextCheckpoint.chestAnim, and tutorial
     * ids on the current tutorial entry, so each must be rebuilt when its source changes.
     */
    public int stageEnterId, stageIdleId, stageExitId, closeClickId, playClickId, infoClickId, pointEnterId, pointIdleId, pointExitId;
    public int stageWinEnterId, stageWinIdleId, stageWinExitId, barAnimationId, tutorialEnterId, tutorialIdleId, tutorialExitId, puzzleEnterId;
    /**
     * The tutorial skeleton sits on this animation whenever no tutorial is showing; renderGui,
     * onTouchUp and onBackPressed test for it.
     */
    public static final int blankAnimationId = PlatformService.convertStringToId("blank");
    /**
     * lostShown stops update from opening the lose popup again on every frame of one showing, and
     * pendingReward tells the exit handler to queue the intro for the next stage.
     */
    public boolean reachedGoal, initialized, playClicked, pendingReward, lostShown;
    public LiveEventCheckPoint nextCheckpoint;
    public LiveEventRewardBubble rewardBubble;
    public SpineSkeleton puzzleSkeleton;
    /**
     * Gates drawing of puzzleSkeleton; startPuzzle sets it, while resumeStage and
     * loadRewardSkeleton clear it.
     */
    public boolean puzzleActive;
    /**
     * Both stay null unless loadSkeletons runs with debug on in a non-release build, so every use
     * checks for null.
     */
    public Button plusOneButton, plusHundredButton;

    public ScreenPuzzleLiveEvent(int id, GameView view, LiveEventPanel panel, String name) {
        super(id, view, name);
        this.panel = panel;
    }

    // Accessors used by PlayerInfo
    public static LiveEvent getLiveEvent(ScreenPuzzleLiveEvent screen) {
        return screen.liveEvent;
    }

    /**
     * Delegates to findNextCheckpoint, so it returns the first checkpoint whose goal is strictly
     * above target, not one sitting exactly at target.
     */
    public static LiveEventCheckPoint checkpointAt(ScreenPuzzleLiveEvent screen, float target) {
        return screen.findNextCheckpoint(target);
    }

    public static SpineSkeleton getMainSkeleton(ScreenPuzzleLiveEvent screen) {
        return screen.mainSkeleton;
    }

    public static float getScale(ScreenPuzzleLiveEvent screen) {
        return screen.scale;
    }

    /**
     * Turns each animation whose name holds both "tutorial" and "_idle" into the base name
     * "tutorial" plus the digits Utility.extractDigits takes from it, in the order of the skeleton
     * data. For "tutorial2_idle" the entry is "tutorial2", and the enter, idle and exit names are
     * rebuilt from it later.
     */
    private ArrayList collectTutorialAnimations(SpineSkeleton skeleton) {

        ArrayList ids = new ArrayList();
        Array animations = skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            String name = ((Animation) animations.get(i)).getName();
            if (name.contains("tutorial") && name.contains("_idle")) {
                ids.add("tutorial" + Utility.extractDigits(name));
            }
        }
        return ids;
    }

    /**
     * Needs liveEvent and nextCheckpoint already set, so onShow calls it after findNextCheckpoint,
     * and resumeStage calls it after updateBarProgress has moved to the next checkpoint. For stage
     * 2 the ids come from names such as "stage2_enter" and "stage2_win_exit".
     */
    private void loadAnimationIds() {
        playClickId = PlatformService.convertStringToId("playClick");
        closeClickId = PlatformService.convertStringToId("closeClick");
        infoClickId = PlatformService.convertStringToId("infoClick");
        String normalStageName = "stage" + liveEvent.getStage();
        stageEnterId = PlatformService.convertStringToId(normalStageName + "_enter");
        stageIdleId = PlatformService.convertStringToId(normalStageName + "_idle");
        stageExitId = PlatformService.convertStringToId(normalStageName + "_exit");
        stageWinEnterId = PlatformService.convertStringToId(normalStageName + "_win_enter");
        stageWinIdleId = PlatformService.convertStringToId(normalStageName + "_win_idle");
        stageWinExitId = PlatformService.convertStringToId(normalStageName + "_win_exit");
        pointEnterId = PlatformService.convertStringToId(nextCheckpoint.chestAnim + "_enter");
        pointIdleId = PlatformService.convertStringToId(nextCheckpoint.chestAnim + "_idle");
        pointExitId = PlatformService.convertStringToId(nextCheckpoint.chestAnim + "_exit");
    }

    /**
     * Chooses the normal exit while on-screen progress is below the target and the win exit
     * otherwise; both end in the same exit branch of onAnimationComplete.
     */
    private void playExitAnimation() {
        if (liveEvent.getPlayerProgressOnScreen() < liveEvent.getRemainingTarget(false)) {
            mainSkeleton.setAnimationLoop(stageExitId, false);
        } else {
            mainSkeleton.setAnimationLoop(stageWinExitId, false);
        }
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // Skeletons are drawn before the texts so the labels sit on top of the panel art, and the
        // reward bubble is drawn last of all.
        drawSkeletons(g);
        drawTexts(g);
        if (rewardBubble != null) rewardBubble.render(g);
        if (Debug.topLevelDebug) {
            Bitmap.drawString(g, PlatformService.convertIdToString(mainSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f + panel.getTopMargin(), Point.ZERO);
            if (plusOneButton != null) plusOneButton.paint(g);
            if (plusHundredButton != null) plusHundredButton.paint(g);
            liveEvent.drawDebugInfo(g);
            if (!Game.isReleaseBuild && Debug.topLevelDebug)
                for (int i = 0; i < players.size(); i++) {
                    PlayerInfo pi = (PlayerInfo) players.get(i);
                    pi.drawDebugInfo(g, GameManager.screenWidth * 0.5f, GameManager.offsetX + GameManager.screenHeight * 0.3f + i * 60 + panel.getTopMargin());
                }
            Bitmap.drawTextScaled(g, "RB", rewardBubbleBone.getWorldX(), rewardBubbleBone.getWorldY(), Point.ZERO, rewardBubbleBone.getWorldScaleX());
        }
        if (Debug.topLevelDebug) {
            Bitmap.drawString(g, PlatformService.convertIdToString(mainSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.75f, Point.ZERO);
            Bitmap.drawString(g, liveEvent.data.eventID, GameManager.screenWidth / 2, GameManager.screenHeight * 0.95f, Point.ZERO);
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {
        GamePlayInfo.drawPolygonMap(g);
    }

    @Override
    public void renderGui(PolygonSpriteBatch g) {
        // With no tutorial playing, nothing is drawn on the GUI layer.
        if (tutorialSkeleton.currentAnimation == blankAnimationId) return;
        SpineSkeleton.drawAtOrigin(g, tutorialSkeleton.skeleton);
        tutorialCollision.paint(g, Point.ZERO);
        if (Debug.topLevelDebug)
            Bitmap.drawString(g, PlatformService.convertIdToString(tutorialSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f, Point.ZERO);
        if (tutorialText != null) tutorialText.renderTexts(g, scale);
    }

    @Override
    public void onKeyEvent(int keyEvent, int keyCode, int mode) {
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        // Touches are ignored during enter, exit, win and click animations; the screen takes input
        // only while the stage idle animation loops.
        if (mainSkeleton.currentAnimation != stageIdleId) return;
        // While a tutorial shows, only its idle phase takes touches. "tutorialBox2" drops the
        // whole tutorial, and the same touch then falls through to the panel buttons.
        // "tutorialBox" plays the exit, which onAnimationComplete turns into the next entry. Any
        // other touch is used up here.
        if (tutorialSkeleton.currentAnimation != blankAnimationId) {
            if (tutorialSkeleton.currentAnimation != tutorialIdleId) return;
            ArrayList colliders = tutorialCollision.getNamesAt(x, y);
            if (colliders != null && colliders.contains("tutorialBox2")) {
                // Only the current entry is removed; no exit completion follows the switch to
                // blank, so any later entries are not played, and setMainTutorialShown makes
                // loadSkeletons clear them on the next show.
                tutorialAnimations.removeAt(0);
                tutorialSkeleton.setAnimationLoop(blankAnimationId, false);
                liveEvent.setMainTutorialShown();
            } else {
                if (colliders != null && colliders.contains("tutorialBox"))
                    tutorialSkeleton.setAnimationLoop(tutorialExitId, false);
                return;
            }
        }
        // A hit only starts a click animation; the close, play or info action itself runs when
        // that animation completes in onAnimationComplete.
        String collider = mainCollision.getCollidedBox(x, y);
        if (collider.equals("close_box")) mainSkeleton.setAnimationLoop(closeClickId, false);
        else if (collider.equals("play_box")) mainSkeleton.setAnimationLoop(playClickId, false);
        else if (collider.equals("info_box")) mainSkeleton.setAnimationLoop(infoClickId, false);
        // The debug buttons add 1 or 100 to the first requirement stat, then onShow rebuilds the
        // whole screen to show the new progress.
        if (plusOneButton != null && plusOneButton.contains(x, y)) {
            String statName = liveEvent.getCurrentRequirement()[0];
            liveEvent.applyProgress(statName, 1);
            onShow();
        }
        if (plusHundredButton != null && plusHundredButton.contains(x, y)) {
            String statName = liveEvent.getCurrentRequirement()[0];
            liveEvent.applyProgress(statName, 100);
            onShow();
        }
        // The debug +10M button on an enemy row moves that enemy's clock by ten minutes,
        // recomputes its progress, saves, and rebuilds the screen.
        for (int i = 0; i < players.size(); i++) {
            PlayerInfo info = (PlayerInfo) players.get(i);
            if (info.bonusButton != null && info.bonusButton.contains(x, y)) {
                long dur = Time.parseDuration("10M");
                info.player.timeOffset += dur;
                info.player.updateProgress(liveEvent);
                liveEvent.saveState();
                onShow();
            }
        }
        if (isRewardBoxTouched(x, y)) hideRewardBubble();
    }

    public void onSoundEvent(int soundEventId) {
    }

    public void onSoundInterrupted(int soundEventId) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void update() {
        // The root bone scale is set before each update so the new world transforms, which
        // collisions, texts and bones read, use the current scale.
        mainSkeleton.skeleton.getRootBone().setScale(scale);
        mainSkeleton.update();
        mainCollision.update();
        tutorialSkeleton.skeleton.getRootBone().setScale(scale);
        tutorialSkeleton.update();
        tutorialCollision.update();
        // updateBar runs before updateRewardSkeleton at the end of this method, so the reward
        // skeleton reads the barRewardBone values from this frame's bar update.
        updateBar();
        for (int i = 0; i < players.size(); i++) ((PlayerInfo) players.get(i)).updateBonusButton(scale);
        // The lose popup opens at most once per showing: only during the stage idle loop, once
        // time has run out, with no lose popup already up, with the event not in state 2 and
        // lostShown still false.
        if (mainSkeleton.currentAnimation == stageIdleId) {
            if (liveEvent.getTimeRemaining() <= 0 && !panel.hasLosePopup() && liveEvent.getEventState() != 2 && !lostShown)
                showLostPopup();
        }

        // In state 2 the exit is forced; the guard keeps it from restarting every frame, which
        // would stop the exit from ever completing.
        if (liveEvent.getEventState() == 2) {
            if (mainSkeleton.currentAnimation != stageExitId && mainSkeleton.currentAnimation != stageWinExitId)
                playExitAnimation();
        }
        if (plusOneButton != null) plusOneButton.update();
        updateRewardSkeleton();
    }

    @Override
    public void onEventEnded(String id) {
    }

    @Override
    public void onExternalCommand(int commandId, int value, String[] args) {
    }

    /**
     * Drives the screen's flow: each completed animation chooses the next animation, screen or
     * state change. The bar, point and puzzle checks below are separate ifs, so they are tested
     * even when an earlier branch matched.
     */
    @Override
    public void onAnimationComplete(int id) {
        if (id == tutorialEnterId) tutorialSkeleton.setAnimationLoop(tutorialIdleId, true);
        else if (id == tutorialExitId) {
            tutorialAnimations.removeAt(0);
            if (tutorialAnimations.size() > 0) {
                String animation = (String) tutorialAnimations.get(0);
                tutorialEnterId = PlatformService.convertStringToId(animation + "_enter");
                tutorialIdleId = PlatformService.convertStringToId(animation + "_idle");
                tutorialExitId = PlatformService.convertStringToId(animation + "_exit");
                tutorialSkeleton.setAnimationLoop(tutorialEnterId, false);
                tutorialText = new TextBlock(liveEvent, animation, tutorialSkeleton);
            } else {
                liveEvent.setMainTutorialShown();
                tutorialSkeleton.setAnimationLoop(blankAnimationId, true);
            }
        } else if (id == stageEnterId) {
            if (tutorialAnimations.size() > 0) {
                String animation = (String) tutorialAnimations.get(0);
                tutorialEnterId = PlatformService.convertStringToId(animation + "_enter");
                tutorialIdleId = PlatformService.convertStringToId(animation + "_idle");
                tutorialExitId = PlatformService.convertStringToId(animation + "_exit");
                tutorialSkeleton.setAnimationLoop(tutorialEnterId, false);
                tutorialText = new TextBlock(liveEvent, animation, tutorialSkeleton);
            } else {
                if (liveEvent.getEventState() == 1) {
                    panel.losePopupScreen.setLiveEvent(liveEvent);
                    view.showScreen(panel.losePopupScreen);
                }
            }
            mainSkeleton.setAnimationLoop(stageIdleId, true);
        } else if (id == closeClickId) {
            playExitAnimation();
        } else if (id == playClickId) {
            // playClicked tells the exit handler not to pop this screen when the exit completes.
            playClicked = true;
            playExitAnimation();
        } else if (id == infoClickId) {
            // The stage returns to idle first, so touches work again after the info screen closes.
            mainSkeleton.setAnimationLoop(stageIdleId, true);
            panel.infoScreen.setLiveEvent(liveEvent);
            view.showScreen(panel.infoScreen);
        } else if (id == stageExitId || id == stageWinExitId) {
            // After either exit, the pop is requested first. Then one of four paths runs: with
            // time out, no lose popup and state not 2, the event completes, the screen pops and a
            // participation reward may show; a lost event restarts at stage 1; a pending reward
            // queues the intro; otherwise the screen pops unless play was clicked.
            panel.requestPop();
            if (canProceed()) {
                LiveEventsSystem.completeEvent(liveEvent);
                GamePlayInfo.popTopScreen();
                if (liveEvent.hasEventTags()) {
                    panel.rewardScreen.setParticipationEvent(liveEvent);
                    view.showScreen(panel.rewardScreen);
                }
            } else if (liveEvent.getEventState() == 1) advanceEvent();
            else {
                if (pendingReward) {
                    pendingReward = false;
                    panel.introScreen.setLiveEvent(liveEvent);
                    panel.queueScreen(panel.introScreen);
                } else if (playClicked) playClicked = false;
                else GamePlayInfo.popTopScreen();
            }
        } else if (id == stageWinEnterId) {
            // The win idle loops while claimIfReached may grant the stage reward and open the
            // reward screen.
            mainSkeleton.setAnimationLoop(stageWinIdleId, true);
            claimIfReached();
        }
        if (id == barAnimationId) {
            // Once every checkpoint has a piece, the stage resumes and moves toward the win.
            // Otherwise on-screen progress is synced if the goal was reached, and the reveal of
            // the next piece starts.
            if (liveEvent.getPuzzlePiecesClaimed().size() == liveEvent.getCheckpoints().size()) resumeStage();
            else {
                if (reachedGoal) liveEvent.syncProgressOnScreen();
                startPuzzle();
            }
        }
        if (id == pointEnterId) rewardSkeleton.setAnimationLoop(pointIdleId, true);
        // When the piece reveal ends, resumeStage sets up the bar for the next segment or starts
        // the win.
        if (id == puzzleEnterId) resumeStage();
    }

    @Override
    public boolean isReady() {
        // True while any tutorial animation plays, while the win enter plays, or once the goal was
        // reached at the last onShow.
        return tutorialSkeleton.currentAnimation == tutorialIdleId
                || tutorialSkeleton.currentAnimation == tutorialEnterId
                || tutorialSkeleton.currentAnimation == tutorialExitId
                || mainSkeleton.currentAnimation == stageWinEnterId
                || reachedGoal;
    }

    @Override
    public boolean isDone() {
        // Same condition as isReady.
        return tutorialSkeleton.currentAnimation == tutorialIdleId
                || tutorialSkeleton.currentAnimation == tutorialEnterId
                || tutorialSkeleton.currentAnimation == tutorialExitId
                || mainSkeleton.currentAnimation == stageWinEnterId
                || reachedGoal;
    }

    public void onSoundEventEnded() {
    }

    @Override
    public void onBackPressed() {
        // Back behaves like a touch on close, but only when the panel is idle and no tutorial is
        // showing, so the exit still runs through onAnimationComplete.
        if (mainSkeleton.currentAnimation == stageIdleId && tutorialSkeleton.currentAnimation == blankAnimationId)
            mainSkeleton.setAnimationLoop(closeClickId, false);
    }

    @Override
    public void onShow() {
        // reachedGoal compares the player's raw progress, not the on-screen progress, with the
        // target, and is computed before the rebuild below changes anything.
        reachedGoal = liveEvent.player.getProgress() >= liveEvent.getRemainingTarget(false);
        lostShown = false;
        liveEvent.onEnemyStageStart();
        liveEvent.onEnemyStageEnd();
        // An event due to show its prize is switched to state 1, which later picks the lost texts
        // and the lose popup path.
        if (liveEvent.shouldShowPrize() && liveEvent.getEventState() != 1)
            liveEvent.setEventState(1);
        // Order matters: PlayerInfo reads bones of the main and bar skeletons, so skeletons load
        // first. Players are created before findNextCheckpoint because their constructor can
        // advance on-screen progress. The reward skeleton needs barRewardBone. Animation ids need
        // nextCheckpoint. setupBar sets barAnimationId before updateBarProgress looks up its
        // duration.
        loadSkeletons();
        playClicked = false;
        pendingReward = false;
        initialized = false;
        createPlayers();
        nextCheckpoint = findNextCheckpoint(liveEvent.getPlayerProgressOnScreen());
        loadRewardSkeleton();
        updatePuzzleImages();
        applyOverrides();
        loadAnimationIds();
        setupBar();
        updateBarProgress();
        // The win enter plays straight away only if the goal is reached and every checkpoint
        // already has its piece; otherwise the normal enter runs and the bar and puzzle steps come
        // first.
        if (reachedGoal && liveEvent.getCheckpoints().size() == liveEvent.getPuzzlePiecesClaimed().size())
            mainSkeleton.setAnimationLoop(stageWinEnterId, false);
        else mainSkeleton.setAnimationLoop(stageEnterId, false);
        // The main skeleton is posed before the TextBlocks below are built from it.
        mainSkeleton.update();
        mainSkeleton.update();
        // The chest for the new nextCheckpoint plays its enter, and onAnimationComplete then loops
        // its idle.
        rewardSkeleton.setAnimationLoop(pointEnterId, false);
        rewardSkeleton.update();
        rewardSkeleton.update();
        rewardCollision.update();
        generalText = new TextBlock(liveEvent, "raceEventScreen_general", mainSkeleton);
        // A lost event (state 1) gets the lost objective text; every other state gets the ongoing
        // one.
        if (liveEvent.getEventState() == 1)
            objectiveText = new TextBlock(liveEvent, "raceEventScreen_objectiveLost", mainSkeleton);
        else objectiveText = new TextBlock(liveEvent, "raceEventScreen_objectiveOngoing", mainSkeleton);
        createButtonText();
        LiveEventAnalytics.sendScreenEvent(liveEvent);
    }

    @Override
    public void deallocate() {
        // Each resource is released only if present and then nulled, so deallocate can run before
        // onShow or twice without failing.
        if (mainSkeleton != null) mainSkeleton.dispose();
        mainSkeleton = null;
        if (mainCollision != null) mainCollision.deallocate();
        mainCollision = null;
        if (rewardSkeleton != null) rewardSkeleton.dispose();
        rewardSkeleton = null;
        if (rewardCollision != null) rewardCollision.deallocate();
        rewardCollision = null;
        if (barSkeleton != null) barSkeleton.dispose();
        barSkeleton = null;
        if (puzzleSkeleton != null) puzzleSkeleton.dispose();
        puzzleSkeleton = null;
        if (tutorialSkeleton != null) tutorialSkeleton.dispose();
        tutorialSkeleton = null;
        if (tutorialCollision != null) tutorialCollision.deallocate();
        tutorialCollision = null;
        if (rewardBubble != null) rewardBubble.deallocate();
        rewardBubble = null;
        panelMainBone = null;
        barMainBone = null;
        barRewardBone = null;
        rewardBubbleBone = null;
        for (int i = 0; players != null && i < players.size(); i++) ((PlayerInfo) players.get(i)).deallocate();
        players = null;
    }

    public final void showLostPopup() {
        // lostShown is set before the popup opens so the check in update cannot open it again.
        lostShown = true;
        panel.losePopupScreen.setLiveEvent(liveEvent);
        view.showScreen(panel.losePopupScreen);
    }

    public final void grantReward() {
        // The reward screen gets the current stage before the stage number is advanced below.
        panel.rewardScreen.setCheckPointEvent(liveEvent, liveEvent.getStage(), null);
        view.showScreen(panel.rewardScreen);
        liveEvent.setStagesWon(liveEvent.getStagesWon() + 1);
        LiveEventsSystem.removePendingReward(liveEvent);
        // With the next stage unlocked, the event moves on a stage, participation is reset, and
        // pendingReward makes the exit handler queue the intro; otherwise the whole event
        // completes here.
        if (liveEvent.isNextStageUnlocked()) {
            liveEvent.setStage(liveEvent.getStage() + 1);
            liveEvent.setParticipating(false);
            pendingReward = true;
        } else LiveEventsSystem.completeEvent(liveEvent);
    }

    /**
     * Used by drawFlags to hide every flag while any win animation plays.
     */
    public boolean isWinAnimating() {
        int current = mainSkeleton.currentAnimation;
        return current == stageWinEnterId
                || current == stageWinIdleId
                || current == stageWinExitId;
    }

    /**
     * Slots run 1..N over the checkpoints. A slot listed as claimed shows its piece and the others
     * show a default. At stage 3, claimed slot 2 gets "puzzle3/2" and unclaimed slot 2 gets
     * "puzzle3/default2".
     */
    public final void updatePuzzleImages() {
        ArrayList checkpoints = liveEvent.getCheckpoints();
        ArrayList claimed = liveEvent.getPuzzlePiecesClaimed();
        for (int i = 0; i < checkpoints.size(); i++) {
            int slot = i + 1;
            if (claimed.contains(slot))
                mainSkeleton.skeleton.setAttachment("puzzle/" + slot, "puzzle" + liveEvent.getStage() + "/" + slot);
            else mainSkeleton.skeleton.setAttachment("puzzle/" + slot, "puzzle" + liveEvent.getStage() + "/default" + slot);
        }
    }

    /**
     * True once time has run out, no lose popup is up and the event is not in state 2; the exit
     * handler then completes the event.
     */
    public final boolean canProceed() {
        return liveEvent.getTimeRemaining() <= 0 && !panel.hasLosePopup() && liveEvent.getEventState() != 2;
    }

    /**
     * A lost event returns to stage 1, counts one more stage lost, and queues the intro instead of
     * showing it at once.
     */
    public final void advanceEvent() {
        liveEvent.setStage(1);
        liveEvent.setParticipating(false);
        liveEvent.setStagesLost(liveEvent.getStagesLost() + 1);
        panel.introScreen.setLiveEvent(liveEvent);
        panel.queueScreen(panel.introScreen);
    }

    public void claimIfReached() {
        // Compares the player's integer progress, not the on-screen progress, with the target.
        if (liveEvent.getPlayerProgressInt() >= liveEvent.getRemainingTarget(false)) grantReward();
    }

    /**
     * The bar runs at normal speed until getAnimationTime() reaches barFraction, then it is
     * frozen with speed 0. The bar's visible fill therefore stops at the progress point.
     */
    public final void updateBar() {
        if (barSkeleton != null) {
            if (barSkeleton.getAnimationTime() >= barFraction) barSkeleton.setSpeed(0f);
            else barSkeleton.setSpeed(1f);
            // The bar is rescaled each frame to follow the screen scale and the panel bone's world
            // scale, so it keeps its size against the panel.
            barSkeleton.skeleton.getRootBone().setScale(scale);
            barMainBone.setScale(panelMainBone.getWorldScaleX());
            barSkeleton.update();
        }
    }

    /**
     * The bar covers one checkpoint segment. With goals 100, 250, 400, integer progress 180 and
     * on-screen progress 120, the segment is 100..250 (length 150) and barFraction is
     * (180-100)/150 = 0.53 of the duration. If the screen has not caught up, the bar starts at
     * (120-100)/150 = 0.13 and runs until updateBar freezes it at 0.53. Integer progress of 250 or
     * more fills it to the end.
     */
    public final void updateBarProgress() {
        float totalSeconds = barSkeleton.skeleton.getData().findAnimation(PlatformService.idToString(barAnimationId)).getDuration();
        nextCheckpoint = findNextCheckpoint(liveEvent.getPlayerProgressOnScreen());
        float guiGoal = lowerCheckpoint(liveEvent.getPlayerProgressOnScreen());
        // When on-screen progress is past every goal, findNextCheckpoint returns the last
        // checkpoint and lowerCheckpoint returns that same goal, so segment is 0; the t
        // computation below then falls back to 1.
        float segment = nextCheckpoint.goal - guiGoal;
        if (liveEvent.getPlayerProgressInt() >= nextCheckpoint.goal) barFraction = totalSeconds;
        else barFraction = ((liveEvent.getPlayerProgressInt() - guiGoal) / segment) * totalSeconds;
        // When the screen already matches real progress, the bar jumps straight to barFraction
        // with nothing to animate.
        if (liveEvent.hasPlayerReachedScreenProgress()) {
            barSkeleton.setAnimationTime(barFraction);
            barSkeleton.update();
            barSkeleton.update();
        } else if (!liveEvent.hasPlayerReachedScreenProgress()) {
            float t = segment > 0 ? (liveEvent.getPlayerProgressOnScreen() - guiGoal) / segment : 1.0f;
            float seek = t * totalSeconds;
            barSkeleton.setAnimationTime(seek);
            barSkeleton.update();
            barSkeleton.update();
            // Unless the goal was reached, on-screen progress moves by at most one checkpoint:
            // progress past the next goal is capped at that goal, and the remaining segments
            // follow after the piece reveal and resumeStage.
            if (!reachedGoal) {
                if (liveEvent.getPlayerProgressInt() > nextCheckpoint.goal)
                    liveEvent.setProgressOnScreen(nextCheckpoint.goal);
                else liveEvent.syncProgressOnScreen();
            }
        }
    }

    public final void drawTexts(PolygonSpriteBatch g) {
        generalText.renderTexts(g, scale);
        objectiveText.renderTexts(g, scale);
        buttonText.renderTexts(g, scale);
        // Rows are drawn from last to first, so index 0, the local player, lands on top.
        for (int i = players.size() - 1; i >= 0; i--) ((PlayerInfo) players.get(i)).drawName(g);
    }

    public final void drawSkeletons(PolygonSpriteBatch g) {
        // Layer order from bottom up: panel, flags, avatars, the puzzle reveal while active, bar,
        // then the reward skeleton on top of the bar.
        SpineSkeleton.drawAtOrigin(g, this.mainSkeleton.skeleton);
        this.mainCollision.paint(g, Point.ZERO);
        for (int i = players.size() - 1; i >= 0; i--) ((PlayerInfo) players.get(i)).drawFlags(g);
        for (int i = players.size() - 1; i >= 0; i--) ((PlayerInfo) players.get(i)).drawAvatar(g, scale);
        if (puzzleActive) SpineSkeleton.drawAtOrigin(g, this.puzzleSkeleton.skeleton);
        if (barSkeleton != null) SpineSkeleton.drawAtOrigin(g, this.barSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(g, this.rewardSkeleton.skeleton);
        this.rewardCollision.paint(g, Point.ZERO);
    }

    public final void setupBar() {
        // The bar animation is "stage<N>_bar" for the current stage and plays once; updateBar
        // controls its speed afterwards.
        barAnimationId = PlatformService.convertStringToId("stage" + this.liveEvent.getStage() + "_bar");
        barSkeleton.setAnimationLoop(barAnimationId, false);
        barSkeleton.update();
        barSkeleton.update();
    }

    public final void createButtonText() {
        // Precedence: lost text first, then collect once the goal is reached with a rank below 4,
        // then play.
        if (liveEvent.getEventState() == 1)
            buttonText = new TextBlock(liveEvent, "raceEvent_button_lost", mainSkeleton);
        else if (isCollectable())
            buttonText = new TextBlock(liveEvent, "raceEvent_button_collect", mainSkeleton);
        else buttonText = new TextBlock(liveEvent, "raceEvent_button_play", mainSkeleton);
    }

    public boolean isRewardBoxTouched(int x, int y) {
        // Returns false after deallocate or before the reward skeleton exists.
        if (rewardSkeleton == null) return false;
        return rewardCollision.getCollidedBox(x, y).equals("reward_box");
    }

    /**
     * Each entry has the form "slot-attachment" and is applied to the bar skeleton. "barFill-gold"
     * sets slot barFill to attachment gold; a bare "barFill" passes null, which in Spine clears
     * the slot; in "a-b-c" only a and b are used. A failed entry is printed and the rest are still
     * applied.
     */
    public final void applyOverrides() {
        String[] overrides = liveEvent.getPathAttachments();
        if (overrides == null) return;
        for (int i = 0; i < overrides.length; i++) {
            String[] parts = overrides[i].split("-");
            String value = null;
            String name = parts[0];
            if (parts.length > 1) value = parts[1];
            try {
                barSkeleton.skeleton.setAttachment(name, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadSkeletons() {
        // The event data can scale the whole screen under the key "mainScreen"; without it, the
        // scale is 1.
        scale = liveEvent.data.overallScale.get("mainScreen", 1f);
        SkeletonResources assets = BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/eventScreen_skeleton");
        mainSkeleton = new SpineSkeleton(this, assets);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        panelMainBone = mainSkeleton.skeleton.findBone("panelMain");
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        // Main, bar, tutorial and puzzle skeletons share one origin at the screen center, shifted
        // by the panel's top margin, so their bones line up.
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        mainSkeleton.update();
        mainSkeleton.update();

        if (Debug.topLevelDebug && !Game.isReleaseBuild) {
            plusOneButton = Button.createButton(1, "+1 player progress", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.1f + GameManager.offsetX), 270, 70);
            plusOneButton.update();
            plusHundredButton = Button.createButton(1, "+100 player progress", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.15f + GameManager.offsetX), 300, 70);
            plusHundredButton.update();
        }

        barSkeleton = new SpineSkeleton(this, assets);
        barSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + panel.getTopMargin());
        barMainBone = barSkeleton.skeleton.findBone("barMain");
        tutorialSkeleton = new SpineSkeleton(this, assets);
        // The tutorial starts parked on blank; the stage enter completion decides whether a
        // tutorial entry plays.
        tutorialSkeleton.setAnimationLoop(blankAnimationId, false);
        tutorialSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        tutorialSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        tutorialSkeleton.update();
        tutorialCollision = new CollisionSpine(tutorialSkeleton.skeleton);
        tutorialAnimations = collectTutorialAnimations(tutorialSkeleton);
        // With the tutorial already seen, the list is emptied, so the stage enter goes straight to
        // idle.
        if (liveEvent.mainScreenTutorialShown) tutorialAnimations.clear();
    }

    /**
     * The local player is always row 0 and enemies follow in their list order; the index picks
     * avatar, crown, frame and flag slot index+1, and resumeStage relies on row 0 being the local
     * player.
     */
    public final void createPlayers() {
        players = new ArrayList();
        ArrayList all = new ArrayList();
        all.add(liveEvent.player);
        all.addAllList(liveEvent.enemyPlayers);
        for (int i = 0; i < all.size(); i++) {
            LiveEventPlayer p = (LiveEventPlayer) all.get(i);
            PlayerInfo info = new PlayerInfo(p, i);
            players.add(info);
        }
    }

    /**
     * Returns the first checkpoint in list order whose goal is strictly greater than target, or
     * the last one when none is. With goals 100, 250, 400, target 100 gives 250 and target 450
     * gives 400.
     */
    public final LiveEventCheckPoint findNextCheckpoint(float target) {
        ArrayList checkpoints = liveEvent.getCheckpoints();
        for (int i = 0; i < checkpoints.size(); i++)
            if (target < ((LiveEventCheckPoint) checkpoints.get(i)).goal)
                return (LiveEventCheckPoint) checkpoints.get(i);
        return (LiveEventCheckPoint) checkpoints.peekLast();
    }

    /**
     * Returns the goal of the last checkpoint in list order whose goal is at most target, or 0
     * when none is. With goals 100, 250, 400, target 120 gives 100 and target 50 gives 0.
     */
    public final float lowerCheckpoint(float target) {
        ArrayList checkpoints = liveEvent.getCheckpoints();
        int result = 0;
        for (int i = 0; i < checkpoints.size(); i++)
            if (target >= ((LiveEventCheckPoint) checkpoints.get(i)).goal)
                result = ((LiveEventCheckPoint) checkpoints.get(i)).goal;
        return result;
    }

    public final boolean isCollectable() {
        int rank = liveEvent.getRank();
        float remaining = liveEvent.getRemainingTarget(false);
        // Collectable means the player's integer progress reached the target and the player's rank
        // is below 4.
        return liveEvent.getPlayerProgressInt() >= remaining && rank < 4;
    }

    public final void loadRewardSkeleton() {
        // Needs barSkeleton from loadSkeletons, since the reward skeleton is placed on the bar's
        // reward bone.
        barRewardBone = barSkeleton.skeleton.findBone("barReward");
        SkeletonResources assets = BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/eventScreen_skeleton");
        rewardSkeleton = new SpineSkeleton(this, assets);
        rewardSkeleton.skeleton.setPosition(barRewardBone.getWorldX(), barRewardBone.getWorldY());
        rewardCollision = new CollisionSpine(rewardSkeleton.skeleton);
        rewardBubbleBone = rewardSkeleton.skeleton.findBone("rewardBubbleBone");
        int rank = liveEvent.getRankOf(liveEvent.player);
        // A reward bubble is built only for ranks below 4, from the reward strings for that rank
        // at the current stage.
        if (rank < 4) rewardBubble = new LiveEventRewardBubble(rewardBubbleBone, liveEvent.getRewardStrings(rank, liveEvent.getStage()));
        puzzleSkeleton = new SpineSkeleton(this, BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/eventScreen_skeleton"));
        puzzleSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + panel.getTopMargin());
        // The puzzle skeleton is created hidden; startPuzzle shows it.
        puzzleActive = false;
    }

    public void hideRewardBubble() {
        if (rewardBubble != null) rewardBubble.playBubbleAnim();
    }

    public final void updateRewardSkeleton() {
        // The reward skeleton follows barRewardBone every frame. Its scale is the screen scale
        // times the bone's world scale, so 0.8 and 1.25 give 1.0.
        rewardSkeleton.skeleton.setPosition(barRewardBone.getWorldX(), barRewardBone.getWorldY());
        rewardSkeleton.skeleton.getRootBone().setScale(scale * barRewardBone.getWorldScaleX());
        rewardSkeleton.update();
        rewardCollision.update();
        if (rewardBubble != null) rewardBubble.setScale(1f);
        puzzleSkeleton.update();
        puzzleSkeleton.skeleton.getRootBone().setScale(scale);
    }

    public final void startPuzzle() {
        // The piece comes from pickUnclaimedStage unless the checkpoint names one with a positive
        // puzzlePieceId. A result of 0 or less does nothing: puzzleActive stays false and no
        // puzzle enter completion follows.
        int requestedStage = liveEvent.pickUnclaimedStage(liveEvent.player);
        if (nextCheckpoint.puzzlePieceId > 0) requestedStage = nextCheckpoint.puzzlePieceId;
        if (requestedStage <= 0) return;
        liveEvent.addPuzzlePiece(requestedStage);
        // For stage 2 and piece 3 the reveal animation is "stage2_puzzle3_enter".
        puzzleEnterId = PlatformService.convertStringToId("stage" + liveEvent.getStage() + "_puzzle" + requestedStage + "_enter");
        puzzleSkeleton.setAnimationLoop(puzzleEnterId, false);
        puzzleSkeleton.update();
        puzzleActive = true;
    }

    /**
     * Hides the reveal. If progress is still below the target, it rebuilds the bar for the next
     * segment, reloads the local player's flags so the new piece appears, refreshes the chest ids
     * and replays the chest enter; otherwise it starts the win. The puzzle images are refreshed in
     * both cases.
     */
    public final void resumeStage() {
        puzzleActive = false;
        if (liveEvent.getPlayerProgressOnScreen() < liveEvent.getRemainingTarget(false)) {
            setupBar();
            updateBarProgress();
            PlayerInfo.loadFlagsFor((PlayerInfo) players.get(0), 0);
            loadAnimationIds();
            rewardSkeleton.setAnimationLoop(pointEnterId, false);
            rewardSkeleton.update();
            rewardSkeleton.update();
        } else mainSkeleton.setAnimationLoop(stageWinEnterId, false);
        updatePuzzleImages();
    }

    public void refreshExitAnimation() {
        playExitAnimation();
    }

    public void resetState() {
        playExitAnimation();
        createButtonText();
    }

    public void setLiveEvent(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
    }

    /**
     * One row per participant: avatar, frame, crown, flags and name, placed on bones of the main
     * and bar skeletons, plus a debug button that changes time.
     */
    public class PlayerInfo implements AnimationEventListener {
        public Bitmap avatarImage, frameImage, crownImage;
        public LiveEventPlayer player;
        public int rank;
        public ArrayList flagImages;
        public ArrayList flagBones;
        public Bone avatarBone, crownBone;
        public Button bonusButton;
        public TextBlock nameText;

        /**
         * Needs the outer screen's liveEvent and skeletons already loaded. For the local player it
         * also claims pieces for checkpoints the progress has passed but that lack a piece, moving
         * on-screen progress to each claimed goal; enemies get collected indices the same way.
         */
        public PlayerInfo(LiveEventPlayer player, int avatarIndex) {
            this.player = player;
            this.rank = getLiveEvent(ScreenPuzzleLiveEvent.this).getRankOf(player);
            int guiGoal = getLiveEvent(ScreenPuzzleLiveEvent.this).getRemainingTarget(false);
            float score = player.getProgress();
            if (!player.isEnemy()) {
                score = getLiveEvent(ScreenPuzzleLiveEvent.this).getPlayerProgressInt();
                int pieces = getLiveEvent(ScreenPuzzleLiveEvent.this).getPuzzlePiecesClaimed().size();
                LiveEventCheckPoint checkpoint = checkpointAt(ScreenPuzzleLiveEvent.this, score);
                // Piece count is compared with the id of the next checkpoint. With ids 1..3, goals
                // 100, 250, 400, no pieces and score 260, the next checkpoint has id 3, so three
                // checkpoints are checked: 100 and 250 are passed and get pieces, 400 does not.
                if (pieces < checkpoint.id) {
                    int missing = checkpoint.id - pieces;
                    for (int i = 0; i < missing; i++) {
                        LiveEventCheckPoint cp = (LiveEventCheckPoint) getLiveEvent(ScreenPuzzleLiveEvent.this).getCheckpoints().get(i + pieces);
                        // The local player needs to be strictly past a goal; a score exactly on it
                        // counts only when the pause screen is current, in the branch below.
                        if (score > cp.goal) {
                            int image = getLiveEvent(ScreenPuzzleLiveEvent.this).pickUnclaimedStage(getLiveEvent(ScreenPuzzleLiveEvent.this).player);
                            if (cp.puzzlePieceId > 0) image = cp.puzzlePieceId;
                            if (image > 0) {
                                getLiveEvent(ScreenPuzzleLiveEvent.this).addPuzzlePiece(image);
                                getLiveEvent(ScreenPuzzleLiveEvent.this).setProgressOnScreen(cp.goal);
                            }
                        } else if (GamePlayInfo.getCurrentScreen() instanceof ScreenPause) {
                            if (score >= cp.goal) {
                                int image = getLiveEvent(ScreenPuzzleLiveEvent.this).pickUnclaimedStage(getLiveEvent(ScreenPuzzleLiveEvent.this).player);
                                if (cp.puzzlePieceId > 0) image = cp.puzzlePieceId;
                                if (image > 0) {
                                    getLiveEvent(ScreenPuzzleLiveEvent.this).addPuzzlePiece(image);
                                    getLiveEvent(ScreenPuzzleLiveEvent.this).setProgressOnScreen(cp.goal);
                                }
                            }
                        }
                    }
                }
            } else {
                int collected = player.getCollectedIndices().size();
                LiveEventCheckPoint checkpoint = checkpointAt(ScreenPuzzleLiveEvent.this, score);
                if (collected < checkpoint.id) {
                    int missing = checkpoint.id - collected;
                    for (int i = 0; i < missing; i++) {
                        LiveEventCheckPoint cp = (LiveEventCheckPoint) getLiveEvent(ScreenPuzzleLiveEvent.this).getCheckpoints().get(i + collected);
                        // Enemies count a checkpoint once the score is at or above its goal, with
                        // no screen condition.
                        if (score >= cp.goal) {
                            int image = getLiveEvent(ScreenPuzzleLiveEvent.this).pickUnclaimedStage(player);
                            if (cp.puzzlePieceId > 0) image = cp.puzzlePieceId;
                            if (image > 0) player.addCollectedIndex(image);
                        }
                    }
                }
            }
            // Rank is saved only when the score reaches the target.
            if (score >= guiGoal) player.setSavedRank(rank);
            Skeleton skeleton = getMainSkeleton(ScreenPuzzleLiveEvent.this).skeleton;
            int slot = avatarIndex + 1;
            avatarBone = skeleton.findBone("avatar" + slot);
            crownBone = getMainSkeleton(ScreenPuzzleLiveEvent.this).skeleton.findBone("crown" + slot);
            if (player.isEnemy() && Debug.topLevelDebug) {
                bonusButton = Button.createButton(1, " +10M", (int) (GameManager.screenWidth * 0.15f), 0, 100, 40);
                bonusButton.update();
            }
            String avatarFileName = this.player.getAvatar();
            if (!this.player.isEnemy()) avatarFileName = PlayerProfile.getAvatar();
            this.avatarImage = BitmapCacher.getCachedBitmap(getLiveEvent(ScreenPuzzleLiveEvent.this).data.getAssetPath() + "/avatars/" + avatarFileName + ".png");
            this.frameImage = BitmapCacher.getCachedBitmap(getLiveEvent(ScreenPuzzleLiveEvent.this).data.getAssetPath() + "/avatars/frame" + slot + ".png");
            if (this.rank < 4) this.crownImage = BitmapCacher.getCachedBitmap(getLiveEvent(ScreenPuzzleLiveEvent.this).data.getAssetPath() + "/avatars/crown" + this.rank + ".png");
            // Enemy name keys use the row index, so the first enemy, at row 1, reads
            // "raceEvent_AIName1"; the local player uses a fixed key.
            if (this.player.isEnemy())
                this.nameText = new TextBlock(getLiveEvent(ScreenPuzzleLiveEvent.this), "raceEvent_AIName" + (avatarIndex), barSkeleton);
            else
                this.nameText = new TextBlock(getLiveEvent(ScreenPuzzleLiveEvent.this), "raceEvent_playerName", barSkeleton);
            // Flags load after the pieces above are claimed, so they include them.
            loadFlags(avatarIndex);
        }

        public static void loadFlagsFor(PlayerInfo info, int index) {
            info.loadFlags(index);
        }

        public static LiveEventPlayer getPlayer(PlayerInfo info) {
            return info.player;
        }

        /**
         * alpha multiplies each bone's getWorldScaleX() value for the draw; callers pass the screen scale.
         */
        public void drawAvatar(PolygonSpriteBatch g, float alpha) {
            // Avatar and frame share avatarBone, so the frame always sits over the picture at the
            // same scale.
            Bitmap.drawAtBone(g, this.avatarImage, this.avatarBone, this.avatarBone.getWorldScaleX() * alpha);
            Bitmap.drawAtBone(g, this.frameImage, this.avatarBone, this.avatarBone.getWorldScaleX() * alpha);
            if (this.crownImage != null) Bitmap.drawAtBone(g, this.crownImage, this.crownBone, this.crownBone.getWorldScaleX() * alpha);
        }

        /**
         * The second line is drawn 25 below the first.
         */
        public void drawDebugInfo(PolygonSpriteBatch g, float x, float y) {
            if (!Game.isReleaseBuild && Debug.topLevelDebug) {
                String text = "";
                String playerName = PlayerProfile.getPlayerName();
                text += "Name " + (this.player.isEnemy() ? this.player.getUserName() : playerName);
                Bitmap.drawString(g, text, x, y, Point.ZERO);
                text = "rank" + this.rank + "(" + this.player.getProgress() + ") ";
                text += this.player.isEnemy() ? this.player.toSummaryString() : "";
                Bitmap.drawString(g, text, x, y + 25f, Point.ZERO);
                if (this.bonusButton != null) this.bonusButton.paint(g);
            }
        }

        @Override
        public void animationStateCompleteOfSkeleton(int skeletonIndex) {
        }

        @Override
        public void animationEventOfSkeleton(int skeletonIndex, float time, String eventName) {
        }

        @Override
        public void animationInterruptedOfSkeleton(int entryIndex, int oldEntryIndex) {
        }

        public void deallocate() {
            // Each image is disposed only if present and then nulled, so a second call does
            // nothing.
            if (this.avatarImage != null) this.avatarImage.dispose();
            this.avatarImage = null;
            if (this.frameImage != null) this.frameImage.dispose();
            this.frameImage = null;
            if (this.crownImage != null) this.crownImage.dispose();
            this.crownImage = null;
            if (this.flagImages != null) {
                for (int i = 0; i < flagImages.size(); i++) ((Bitmap) flagImages.get(i)).dispose();
                this.flagImages = null;
            }
            this.flagBones = null;
            this.avatarBone = null;
            this.crownBone = null;
        }

        public void drawFlags(PolygonSpriteBatch g) {
            // Flags are hidden while any win animation plays and drawn at the screen scale
            // otherwise.
            if (!isWinAnimating()) {
                for (int i = 0; i < flagImages.size(); i++)
                    Bitmap.drawAtBone(g, (Bitmap) flagImages.get(i), (Bone) flagBones.get(i), getScale(ScreenPuzzleLiveEvent.this));
            }
        }

        public void drawName(PolygonSpriteBatch g) {
            // The name scales with the avatar bone's world scale times the screen scale, so it
            // shrinks and grows with the avatar.
            nameText.renderTexts(g, avatarBone.getWorldScaleX() * getScale(ScreenPuzzleLiveEvent.this));
            if (Debug.topLevelDebug)
                Bitmap.drawTextScaled(g, player.getTimeLeftText(getLiveEvent(ScreenPuzzleLiveEvent.this)), avatarBone.getWorldX(), avatarBone.getWorldY(), Point.ZERO, 0.8f);
        }

        /**
         * One flag per collected stage, all using this row's image "flag<index+1>.png", each
         * placed at bone "flag<stage>". Row 0 with stages 2 and 5 puts flag1.png on flag2 and
         * flag5.
         */
        public final void loadFlags(int index) {
            flagImages = new ArrayList();
            flagBones = new ArrayList();
            ArrayList collected;
            if (this.player.isEnemy()) collected = this.player.getCollectedIndices();
            else collected = getLiveEvent(ScreenPuzzleLiveEvent.this).getPuzzlePiecesClaimed();
            for (int i = 0; i < collected.size(); i++) {
                int collectedStage = (Integer) collected.get(i);
                String flagPath = getLiveEvent(ScreenPuzzleLiveEvent.this).data.getAssetPath() + "/avatars/flag" + (index + 1) + ".png";
                flagImages.add(BitmapCacher.getCachedBitmap(flagPath));
                flagBones.add(getMainSkeleton(ScreenPuzzleLiveEvent.this).skeleton.findBone("flag" + collectedStage));
            }
        }

        public void updateBonusButton(float scale) {
            if (bonusButton != null) {
                // The debug button is moved onto the avatar bone each frame, so it tracks the row
                // as the skeleton animates.
                bonusButton.setPosition(avatarBone.getWorldX(), avatarBone.getWorldY());
                bonusButton.update();
            }
        }
    }
}
