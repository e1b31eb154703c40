/*
 * Runs a race live event screen that shows the local player and the enemy racers moving along a
 * track toward the stage target. onEnter updates the event state, builds two skeletons from one
 * cached skeleton resource, and creates one PlayerPanel per racer; the main skeleton carries the
 * screen, and the race skeleton carries the tutorial overlay. Each frame, update scales and
 * advances the skeletons and panels, and render and renderGui draw them in layers. Flow is driven
 * by finished animations: a tap starts a click or tutorial animation, and onAnimationComplete then
 * picks the next stage animation, sibling screen, reward, replay or pop. Each PlayerPanel reacts
 * to its own skeletons' completions and can call back into tryClaimReward.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Screen of a race live event, showing the race track with the progress of the player and the opponents.
 */
public class ScreenRaceLiveEvent extends Screen {

    /**
     * Owning panel; it supplies the sibling screens (lose popup, reward, intro, info) and the top
     * margin added to every skeleton's Y.
     */
    public final LiveEventPanel panel;
    /**
     * Has to be set through setLiveEvent before onEnter, because almost every method dereferences
     * it.
     */
    public LiveEvent liveEvent;
    /**
     * Read from the event data in loadSkeletons, defaulting to 1.0. It is applied to root bones
     * every update and passed to all text rendering.
     */
    public float scale = 1f;
    /**
     * Set by claimReward when the next stage unlocks. It is consumed when the stage exit animation
     * completes, which queues the intro screen.
     */
    public boolean rewardPending;
    /**
     * Set when the play click animation finishes. When the stage exit completes, this flag is
     * cleared and the screen is not popped locally.
     */
    public boolean playClicked;
    /**
     * Keeps update from opening the lose popup more than once per onEnter, since update runs every
     * frame.
     */
    public boolean infoShown;

    /**
     * Index 0 holds the local player's panel because createPlayerPanels adds that player first;
     * enemies follow in event order. Entries are raw objects cast to PlayerPanel.
     */
    public ArrayList playerPanels;
    public SpineSkeleton mainSkeleton;
    public CollisionSpine mainCollision;
    /**
     * Each PlayerPanel copies this bone's world X scale onto its own panelMain bone in applyScale.
     */
    public Bone panelMainBone;
    /**
     * A second instance of the main skeleton's resource. While it plays the blank animation,
     * renderGui skips it and taps reach the main boxes.
     */
    public SpineSkeleton raceSkeleton;
    public CollisionSpine raceCollision;


    /**
     * Queue of tutorial id strings; the head entry is the tutorial currently on screen, and it is
     * removed when that tutorial exits or is skipped.
     */
    public ArrayList tutorialAnimations;

    /**
     * Resolved from the queue head in onAnimationComplete; they keep the int default of 0 until a
     * tutorial starts.
     */
    public int tutorialEnterAnimation;
    public int tutorialIdleAnimation;
    public int tutorialExitAnimation;

    /**
     * Debug-only buttons, created in loadSkeletons for non-release debug builds and null
     * otherwise, so every use checks for null.
     */
    public Button plusOneButton;
    public Button plusHundredButton;

    /**
     * Bound to mainSkeleton and rebuilt in onEnter. tutorialText is bound to raceSkeleton and is
     * created each time a tutorial enters.
     */
    public TextBlock generalText;
    public TextBlock objectiveText;
    public TextBlock buttonText;
    public TextBlock tutorialText;

    /**
     * Resolved per stage in loadAnimationIds from names of the form stage<N>_enter, _idle and
     * _exit.
     */
    public int stageEnterAnimation;
    public int stageIdleAnimation;
    public int stageExitAnimation;
    public int closeClickAnimation;
    public int playClickAnimation;
    public int infoClickAnimation;
    /**
     * Id of the "blank" animation, which serves as the marker for a hidden race overlay.
     */
    public static final int blankAnimationId = PlatformService.animationId("blank");


    /**
     * Skeletons, panels and the event stay null here; setLiveEvent and then onEnter have to run
     * before update or render.
     */
    public ScreenRaceLiveEvent(int vID, GameView view, LiveEventPanel panel, String pID) {
        super(vID, view, pID);
        this.panel = panel;
    }

    /**
     * Static accessors used by the inner PlayerPanel through ScreenRaceLiveEvent.this.
     */
    public static LiveEvent getLiveEvent(ScreenRaceLiveEvent screen) {
        return screen.liveEvent;
    }

    public static LiveEventPanel getPanel(ScreenRaceLiveEvent screen) {
        return screen.panel;
    }

    public static float getScale(ScreenRaceLiveEvent screen) {
        return screen.scale;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEnter() {
        // Cleared so the lose popup can open again in this visit.
        infoShown = false;
        // Enemy stage hooks run before createPlayerPanels reads ranks and progress, so whatever
        // they change is visible to the panels.
        liveEvent.onEnemyStageStart();
        liveEvent.onEnemyStageEnd();

        // Forces state 1 when a prize should show. The objective and button texts below then take
        // their state-1 keys.
        if (liveEvent.shouldShowPrize() && liveEvent.getEventState()!=1) {
            liveEvent.setEventState(1);
        }

        // loadSkeletons has to come before the panels are built and before update runs, because
        // panels read the outer panelMain bone and update uses both collisions. Both flags are
        // reset on every call, including the debug re-entries from onTouchUp.
        loadSkeletons();
        playClicked = false;
        rewardPending = false;

        createPlayerPanels();
        loadAnimationIds();

        // Needs the stage ids from loadAnimationIds. The enter animation plays once; its
        // completion moves to idle and may start a tutorial. The two updates pose the bones before
        // the text blocks are bound to mainSkeleton.
        mainSkeleton.setAnimationLoop(stageEnterAnimation, false);
        mainSkeleton.update();
        mainSkeleton.update();

        generalText = new TextBlock(liveEvent, "raceEventScreen_general", mainSkeleton);
        if (liveEvent.getEventState() == 1) {
            objectiveText = new TextBlock(liveEvent, "raceEventScreen_objectiveLost", mainSkeleton);
        } else {
            objectiveText = new TextBlock(liveEvent, "raceEventScreen_objectiveOngoing", mainSkeleton);
        }
        updateButtonText();
        // Sent on every onEnter, including the debug re-entries triggered from onTouchUp.
        LiveEventAnalytics.sendScreenEvent(liveEvent);
    }

    @Override
    public void onExit() {

    }

    @Override
    public void update() {

        //Main skeleton contains all the main elements of this event screen
        mainSkeleton.skeleton.getRootBone().setScale(scale);
        // The collision is updated after the skeleton so that hit areas follow this frame's pose.
        mainSkeleton.update();
        mainCollision.update();

        //Race skeleton shows the tutorial animations
        raceSkeleton.skeleton.getRootBone().setScale(scale);
        raceSkeleton.update();
        raceCollision.update();

        // Runs after the main skeleton update because applyScale copies the main panelMain bone's
        // fresh world scale.
        for (int i = 0; i < playerPanels.size(); i++) {
            ((PlayerPanel) playerPanels.get(i)).applyScale(scale);
        }

        // Opens the lose popup once the stage is idling and time has run out, unless a lose popup
        // already exists, the state is 2, or the popup was already shown. Example: at 0 ms
        // remaining in state 0, the first idle frame sets infoShown and switches screens.
        if (mainSkeleton.currentAnimation == stageIdleAnimation
                && liveEvent.getTimeRemaining() <= 0
                && !panel.hasLosePopup()
                && liveEvent.getEventState()!=2
                && !infoShown) {

            infoShown = true;
            panel.losePopupScreen.setLiveEvent(liveEvent);
            view.setScreen(panel.losePopupScreen);
        }

        // State 2 forces the exit animation. The currentAnimation check stops it from restarting
        // every frame.
        if (liveEvent.getEventState() == 2 && mainSkeleton.currentAnimation != stageExitAnimation ) {
            mainSkeleton.setAnimationLoop(stageExitAnimation, false);
        }
        // Only the +1 debug button is updated per frame; the +100 button was updated once at
        // creation.
        if (plusOneButton != null) {
            plusOneButton.update();
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        // Layer order: main skeleton, panel skeletons, avatars, screen texts, panel texts, then
        // reward bubbles on top. Panel loops run backwards so index 0, the local player, is drawn
        // over the enemies.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, mainSkeleton.skeleton);
        mainCollision.draw(polygonSpriteBatch, Point.ZERO);
        for (int i = playerPanels.size() - 1; i >= 0; i--) {
            ((PlayerPanel) playerPanels.get(i)).drawSkeletons(polygonSpriteBatch, scale);
        }
        for (int i = playerPanels.size() - 1; i >= 0; i--) {
            ((PlayerPanel) playerPanels.get(i)).drawAvatars(polygonSpriteBatch);
        }
        generalText.renderTexts(polygonSpriteBatch, scale);
        objectiveText.renderTexts(polygonSpriteBatch, scale);
        buttonText.renderTexts(polygonSpriteBatch, scale);
        for (int i = playerPanels.size() - 1; i >= 0; i--) {
            ((PlayerPanel) playerPanels.get(i)).drawPanelTexts(polygonSpriteBatch);
        }

        // Bubbles are drawn in forward order after everything else, so no skeleton or text covers
        // them.
        for (int i = 0; i < playerPanels.size(); i++) {
            ((PlayerPanel) playerPanels.get(i)).drawRewardBubble(polygonSpriteBatch);
        }

        // Debug overlay showing the current main animation name, the debug buttons and per-panel
        // state.
        if (Debug.topLevelDebug) {
            Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService.animationName(mainSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f + panel.getTopMargin(), Point.ZERO);
            if (plusOneButton != null) {
                plusOneButton.render(polygonSpriteBatch);
            }

            if (plusHundredButton != null) {
                plusHundredButton.render(polygonSpriteBatch);
            }

            liveEvent.drawDebugInfo(polygonSpriteBatch);

            // Also excludes release builds, even when top-level debug is on.
            if (!Game.isReleaseBuild && Debug.topLevelDebug) {
                for (int i = 0; i < playerPanels.size(); i++) {
                    ((PlayerPanel) playerPanels.get(i)).drawDebugInfo(polygonSpriteBatch, GameManager.screenWidth * 0.5f, GameManager.offsetX + GameManager.screenHeight * 0.3f + panel.getTopMargin() + i * 60);
                }
            }
        }

        if (Debug.topLevelDebug) {
            Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService.animationName(mainSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight *0.75f + panel.getTopMargin(), Point.ZERO);
            Bitmap.drawTextCentered(polygonSpriteBatch, liveEvent.data.eventID, GameManager.screenWidth / 2, GameManager.screenHeight *0.95f + panel.getTopMargin(), Point.ZERO);
        }


    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn in the GUI pass so the tutorial overlay sits above everything from render; it is
        // skipped entirely while blank.
        if (raceSkeleton.currentAnimation != blankAnimationId) {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, raceSkeleton.skeleton);
            raceCollision.draw(polygonSpriteBatch, Point.ZERO);
            if (Debug.topLevelDebug) {
                Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService.animationName(raceSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight *0.85f + panel.getTopMargin(), Point.ZERO);
            }
            if (tutorialText != null) {
                tutorialText.renderTexts(polygonSpriteBatch, scale);
            }
        }

    }


    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int touchNumber, int x, int y) {

    }

    @Override
    public void onTouchUp(int touchNumber, int x, int y) {
        // Taps are ignored unless the stage idles and the player's race is not done, so clicks
        // during enter, exit or the car run do nothing. getPlayerPanel's result is dereferenced
        // without a null check.
        if (mainSkeleton.currentAnimation != stageIdleAnimation || getPlayerPanel().isRaceDone()) {
            return;
        }
        // Taps go through when the overlay is blank or a tutorial is idling; during tutorial enter
        // or exit they are dropped.
        if (raceSkeleton.currentAnimation == blankAnimationId || raceSkeleton.currentAnimation==tutorialIdleAnimation ) {
            ArrayList names;
            if (raceSkeleton.currentAnimation==tutorialIdleAnimation){
                // A hit on tutorialBox2 removes the current queue entry, hides the overlay and
                // marks the tutorial shown, then falls through so the same tap can also hit a main
                // box. A hit on tutorialBox plays the exit, whose completion advances the queue.
                // Any other tap during the tutorial is swallowed.
                names=raceCollision.getNamesAt(x,y);
                if (names!=null && names.contains("tutorialBox2")){
                    tutorialAnimations.removeAt(0);
                    raceSkeleton.setAnimationLoop(blankAnimationId, false);
                    liveEvent.setMainTutorialShown();
                }else if (names!=null && names.contains("tutorialBox")){
                    raceSkeleton.setAnimationLoop(tutorialExitAnimation,false);
                    return;
                }else {
                    return;
                }
            }

            // Each main box only starts its click animation; the real action runs when that
            // animation completes in onAnimationComplete.
            String name = mainCollision.getNameAt(x, y);

            if (name.equals("close_box")) {
                mainSkeleton.setAnimationLoop(closeClickAnimation, false);
            } else if (name.equals("play_box")) {
                mainSkeleton.setAnimationLoop(playClickAnimation, false);
            } else if (name.equals("info_box")) {
                mainSkeleton.setAnimationLoop(infoClickAnimation, false);
            }
            // Debug: adds progress to the first factor of the current requirement, then calls
            // onEnter to rebuild skeletons, panels and texts with the new values.
            if (plusOneButton != null && plusOneButton.contains(x, y)) {
                String requirementFactor = liveEvent.getCurrentRequirement()[0];
                liveEvent.applyProgress(requirementFactor, 1);
                onEnter();
            }
            if (plusHundredButton != null && plusHundredButton.contains(x, y)) {
                String requirementFactor = liveEvent.getCurrentRequirement()[0];
                liveEvent.applyProgress(requirementFactor, 100);
                onEnter();
            }

            for (int i = 0; i < playerPanels.size(); i++) {
                PlayerPanel panel = (PlayerPanel) playerPanels.get(i);
                if (panel.plusTenButton != null && panel.plusTenButton.contains(x, y)) {
                    // Debug: moves that enemy's clock ten minutes forward, recomputes its
                    // progress, saves the event and rebuilds the screen.
                    long timeOffset = Time.parseDuration("10M");
                    panel.player.timeOffset += timeOffset;
                    panel.player.updateProgress(liveEvent);
                    liveEvent.saveState();
                    onEnter();
                }
            }

            // The first panel whose chest is hit dismisses its bubble, and the scan stops there.
            for (int i = 0; i < playerPanels.size(); i++) {
                PlayerPanel panel = (PlayerPanel) playerPanels.get(i);
                if (panel.isRewardBoxHit(x, y)) {
                    panel.dismissBubble();
                    return;
                }
            }

        }
    }


    @Override
    public void onHide() {

    }

    @Override
    public void onFocusChanged(int hasFocus) {

    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    public void onEvent(String event) {

    }

    @Override
    public void onExternalCommand(int code, int data, String[] values) {

    }

    /**
     * The overlay counts as a tutorial while it plays any of the three ids resolved for the
     * current queue head.
     */
    public final boolean isTutorialActive() {
        return raceSkeleton.currentAnimation == tutorialIdleAnimation
                || raceSkeleton.currentAnimation == tutorialEnterAnimation
                || raceSkeleton.currentAnimation == tutorialExitAnimation;
    }

    /**
     * Computed from the tutorial overlay and the local player's panel; isDone uses the tutorial
     * check alone.
     */
    @Override
    public boolean isReady() {
        return isTutorialActive() || getPlayerPanel().isRaceDone();
    }

    @Override
    public boolean isDone() {
        return isTutorialActive();
    }

    /**
     * Returns the first panel whose player is not an enemy, or null if there is none. Callers in
     * this class do not check for null.
     */
    public final PlayerPanel getPlayerPanel() {
        for (int i = 0; i < playerPanels.size(); i++) {
            if (!PlayerPanel.getPlayer((PlayerPanel) playerPanels.get(i)).isEnemy()) {
                return (PlayerPanel) playerPanels.get(i);
            }
        }
        return null;
    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }

    // =====================================================================
    // Lifecycle methods
    // =====================================================================

    /**
     * Loads the spine skeletons and wires up collision overlays + debug button
     * positions. Called from onEnter().
     */
    public void loadSkeletons() {
        // Key "mainScreen" in the event's overall-scale data, falling back to 1.0.
        scale = liveEvent.data.overallScale.get("mainScreen", 1.0F);
        // The main, race and panel skeletons are all instances of this one cached resource under
        // the event's asset path.
        SkeletonResources cachedSkeleton = BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/eventScreen_skeleton");

        mainSkeleton = new SpineSkeleton(this, cachedSkeleton);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        panelMainBone = mainSkeleton.skeleton.findBone("panelMain");
        // Both skeletons are centered horizontally and placed at half the screen height plus the
        // panel's top margin.
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        mainSkeleton.update();
        mainSkeleton.update();

        if (Debug.topLevelDebug && !Game.isReleaseBuild) {
            // Debug buttons sit at 80% of the width and at 10% and 15% of the height, each shifted
            // by offsetX.
            plusOneButton = Button.create(1, "+1 player progress", (int) (0.8f * GameManager.screenWidth), (int) (0.1f * GameManager.screenHeight + GameManager.offsetX), 270, 70);
            plusOneButton.update();
            plusHundredButton = Button.create(1, "+100 player progress", (int) (0.8f * GameManager.screenWidth), (int) (0.15f * GameManager.screenHeight + GameManager.offsetX), 300, 70);
            plusHundredButton.update();
        }

        // Starts blank so that nothing draws in renderGui and taps pass through until a tutorial
        // is started.
        raceSkeleton = new SpineSkeleton(this, cachedSkeleton);
        raceSkeleton.setAnimationLoop(blankAnimationId, false);
        raceSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        raceSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        raceSkeleton.update();
        raceCollision = new CollisionSpine(raceSkeleton.skeleton);
        // Cleared when the event already recorded the main tutorial, so the stage enter completion
        // goes straight to idle.
        tutorialAnimations=buildTutorialList(raceSkeleton);
        if (liveEvent.mainScreenTutorialShown){
            tutorialAnimations.clear();
        }
    }

    /**
     * Collects one id per animation whose name contains both "tutorial" and "_idle", keeping the
     * skeleton data's order. The id is "tutorial" plus what Utility.extractDigits returns for the
     * name; the _enter, _idle and _exit suffixes are added back when the tutorial is resolved.
     */
    private ArrayList buildTutorialList(SpineSkeleton skeleton) {
        ArrayList list = new ArrayList();
        Array all = skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < all.size; i++) {
            String name = ((Animation) all.get(i)).getName();
            if (name.contains("tutorial") && name.contains("_idle")) {
                list.add("tutorial" + Utility.extractDigits(name));
            }
        }
        return list;
    }

    /**
     * The click ids are fixed names; the stage ids follow the current stage. Example: stage 3
     * gives stage3_enter, stage3_idle and stage3_exit. onEnter calls this on every entry, so a
     * stage change made elsewhere is picked up there.
     */
    private void loadAnimationIds() {
        playClickAnimation = PlatformService.animationId("playClick");
        closeClickAnimation = PlatformService.animationId("closeClick");
        infoClickAnimation = PlatformService.animationId("infoClick");

        String stagePrefix = "stage" + liveEvent.getStage();
        stageEnterAnimation = PlatformService.animationId(stagePrefix + "_enter");
        stageIdleAnimation = PlatformService.animationId(stagePrefix + "_idle");
        stageExitAnimation = PlatformService.animationId(stagePrefix + "_exit");
    }

    /**
     * Plays the stage-exit animation, which drives the exit-screen flow.
     */
    public void playExitAnimation() {
        // Completion of this animation runs the stage-exit branch of onAnimationComplete.
        mainSkeleton.setAnimationLoop(stageExitAnimation, false);
    }

    /**
     * Shows the reward screen if the player has reached the target.
     */
    public void tryClaimReward() {
        // Called from the player panel when its victory animation finishes. It compares the int
        // player progress with the remaining target.
        if (liveEvent.getPlayerProgressInt() >= liveEvent.getRemainingTarget(false)) {
            claimReward();
        }
    }

    /**
     * Plays the exit animation and refreshes the button text.
     */
    public void playExitAndRefresh() {
        // The button text is rebuilt while the exit plays, from the state at the time of the call.
        mainSkeleton.setAnimationLoop(stageExitAnimation, false);
        updateButtonText();
    }

    /**
     * Sets the live event this screen will display.
     *
     * @param event the LiveEvent to show
     */
    public void setLiveEvent(LiveEvent event) {
        liveEvent = event;
    }

    // =====================================================================
    // UI helpers
    // =====================================================================

    /**
     * Creates a PlayerPanel for the player and for each enemy.
     */
    @SuppressWarnings("unchecked")
    private void createPlayerPanels() {
        // The list index becomes each panel's id, which selects bone and animation names. Example:
        // the player is id 0 and uses bones AI1_icon and avatar1; the first enemy is id 1 and uses
        // AI2_icon and AICar1 animations.
        playerPanels = new ArrayList();

        ArrayList allPlayers = new ArrayList();
        allPlayers.add(liveEvent.player);
        allPlayers.addAllList(liveEvent.enemyPlayers);

        for (int i = 0; i < allPlayers.size(); i++) {
            LiveEventPlayer player = (LiveEventPlayer) allPlayers.get(i);
            PlayerPanel panel = new PlayerPanel(player, i);
            playerPanels.add(panel);
        }
    }

    /**
     * Updates buttonText based on current event state and reward eligibility.
     */
    private void updateButtonText() {
        // Priority: state 1 shows the lost text, then a collectable reward shows collect, and
        // anything else shows play.
        if (liveEvent.getEventState() == 1) {
            buttonText = new TextBlock(liveEvent, "raceEvent_button_lost", mainSkeleton);
        } else if (canCollectReward()) {
            buttonText = new TextBlock(liveEvent, "raceEvent_button_collect", mainSkeleton);
        } else {
            buttonText = new TextBlock(liveEvent, "raceEvent_button_play", mainSkeleton);
        }
    }

    /**
     * Returns true if the player has reached the target with a rank below 4.
     */
    private boolean canCollectReward() {
        // Example: progress 120 against a target of 100 at rank 2 gives true; the same progress at
        // rank 4 gives false.
        int finishedRank = liveEvent.getRank();
        float target = liveEvent.getRemainingTarget(false);
        return liveEvent.getPlayerProgressInt() >= target && finishedRank < 4;
    }

    // =====================================================================
    // Navigation helpers
    // =====================================================================

    /**
     * Shows the reward screen and advances to the next stage or completes the event.
     */
    private void claimReward() {
        // The reward screen is configured and shown first. Then stagesWon is counted and the
        // pending reward is removed. If the next stage is unlocked, the stage advances and
        // rewardPending makes the later stage exit queue the intro screen; otherwise the event is
        // completed.
        panel.rewardScreen.setCheckPointEvent(liveEvent, liveEvent.getStage(), null);
        view.setScreen(panel.rewardScreen);
        liveEvent.setStagesWon(liveEvent.getStagesWon() + 1);
        LiveEventsSystem.removePendingReward(liveEvent);
        if (liveEvent.isNextStageUnlocked()) {
            liveEvent.setStage(liveEvent.getStage() + 1);
            liveEvent.setParticipating(false);
            rewardPending = true;
        } else {
            LiveEventsSystem.completeEvent(liveEvent);
        }
    }

    /**
     * Restarts the event from stage 1 after a loss.
     */
    private void replayEvent() {
        // Resets to stage 1, clears participation, counts one more lost stage, and queues the
        // intro screen rather than switching to it.
        liveEvent.setStage(1);
        liveEvent.setParticipating(false);
        liveEvent.setStagesLost(liveEvent.getStagesLost() + 1);
        panel.introScreen.setLiveEvent(liveEvent);
        panel.queueScreen(panel.introScreen);
    }

    /**
     * Returns true if the event time is over, no lose popup is shown and the event state is not 2.
     */
    private boolean isReadyToFinish() {
        // Uses the same time, popup and state checks as update's lose-popup trigger, without the
        // idle and infoShown checks.
        return liveEvent.getTimeRemaining() <= 0
                && !panel.hasLosePopup()
                && liveEvent.getEventState() != 2;
    }

    @Override
    public void deallocate() {
        // Disposes and nulls the skeletons, collisions and panels. onEnter has to run again before
        // update, render or touch handling, since all of them dereference these fields.
        if (mainSkeleton != null) {
            mainSkeleton.dispose();
        }
        mainSkeleton = null;
        if (mainCollision != null) {
            mainCollision.deallocate();
        }
        mainCollision = null;
        if (raceSkeleton != null) {
            raceSkeleton.dispose();
        }
        raceSkeleton = null;
        if (raceCollision != null) {
            raceCollision.deallocate();
        }
        raceCollision = null;
        panelMainBone = null;
        if (playerPanels != null) {
            for (int i = 0; i < playerPanels.size(); i++) {
                ((PlayerPanel) playerPanels.get(i)).deallocate();
            }
        }
        playerPanels = null;
    }

    /**
     * Acts as the screen's state machine, keyed by which animation id just finished. Tutorial
     * enter leads to tutorial idle. Tutorial exit leads to the next tutorial or to a hidden
     * overlay. Stage enter leads to stage idle. A click animation leads to its action, and stage
     * exit decides where the screen goes next.
     */
    @Override
    public void onAnimationComplete(int animation) {
        if (animation == tutorialEnterAnimation) {
            raceSkeleton.setAnimationLoop(tutorialIdleAnimation, true);
        } else if (animation == tutorialExitAnimation) {
            // Drops the finished tutorial. If more remain, the new head's enter, idle and exit ids
            // are resolved and its text is bound to the race skeleton; otherwise the event records
            // the tutorial as shown.
            tutorialAnimations.removeAt(0);
            if (tutorialAnimations.size() > 0) {
                String tutorialID = (String) tutorialAnimations.get(0);
                tutorialEnterAnimation = PlatformService.animationId(tutorialID + "_enter");
                tutorialIdleAnimation = PlatformService.animationId(tutorialID + "_idle");
                tutorialExitAnimation = PlatformService.animationId(tutorialID + "_exit");
                raceSkeleton.setAnimationLoop(tutorialEnterAnimation, false);
                tutorialText = new TextBlock(liveEvent, tutorialID, raceSkeleton);
            } else {
                liveEvent.setMainTutorialShown();
                raceSkeleton.setAnimationLoop(blankAnimationId, true);
            }
        } else if (animation == stageEnterAnimation) {
            // A queued tutorial takes precedence over the lose popup. In every case the main
            // skeleton then loops idle, which is the state that allows taps.
            if (tutorialAnimations.size() > 0) {
                String tutorialID = (String) tutorialAnimations.get(0);
                tutorialEnterAnimation = PlatformService.animationId(tutorialID + "_enter");
                tutorialIdleAnimation = PlatformService.animationId(tutorialID + "_idle");
                tutorialExitAnimation = PlatformService.animationId(tutorialID + "_exit");
                raceSkeleton.setAnimationLoop(tutorialEnterAnimation, false);
                tutorialText = new TextBlock(liveEvent, tutorialID, raceSkeleton);
            } else if (liveEvent.getEventState() == 1) {
                //Show the lose Screen if player has lost
                panel.losePopupScreen.setLiveEvent(liveEvent);
                view.setScreen(panel.losePopupScreen);
            }
            mainSkeleton.setAnimationLoop(stageIdleAnimation, true);
        } else if (animation == closeClickAnimation) {
            // Close plays each panel's car and chest exit together with the stage exit.
            for (int i = 0; i < playerPanels.size(); i++) {
                ((PlayerPanel) playerPanels.get(i)).resetToIdle();
            }
            mainSkeleton.setAnimationLoop(stageExitAnimation, false);
        } else if (animation == playClickAnimation) {
            playClicked = true;
            mainSkeleton.setAnimationLoop(stageExitAnimation, false);
        } else if (animation == infoClickAnimation) {
            // Info returns the main skeleton to idle before switching, so the screen is
            // interactive again when it comes back.
            mainSkeleton.setAnimationLoop(stageIdleAnimation, true);
            panel.infoScreen.setLiveEvent(liveEvent);
            view.setScreen(panel.infoScreen);
        } else if (animation == stageExitAnimation) {
            // requestPop runs before any branch. An expired event is checked first, so it finishes
            // even if it was lost or has a reward pending. The remaining branches are a loss
            // replay, a pending stage reward, a play click, and otherwise popping the screen.
            panel.requestPop();

            if (isReadyToFinish()) {
                LiveEventsSystem.completeEvent(liveEvent);
                GamePlayInfo.popTopScreen();
                if (liveEvent.hasEventTags()) {
                    panel.rewardScreen.setParticipationEvent(liveEvent);
                    view.setScreen(panel.rewardScreen);
                }
            } else if (liveEvent.getEventState() == 1) {
                //Start New Play if player has lost
                replayEvent();
            } else if (rewardPending) {
                rewardPending = false;
                panel.introScreen.setLiveEvent(liveEvent);
                panel.queueScreen(panel.introScreen);
            } else if (playClicked) {
                playClicked = false;
            } else {
                //Otherwise leave the event screen
                GamePlayInfo.popTopScreen();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close box, but only while idling, before the player's race is done and with
        // no tutorial overlay shown.
        if (mainSkeleton.currentAnimation == stageIdleAnimation
                && !getPlayerPanel().isRaceDone()
                && raceSkeleton.currentAnimation == blankAnimationId) {
            mainSkeleton.setAnimationLoop(closeClickAnimation, false);
        }
    }

    /**
     * One racer's visuals. A progress skeleton's path animation time stands for progress, a car
     * skeleton follows that path's icon bone, and for ranks 1 to 3 a chest skeleton and reward
     * bubble are added. The panel also holds avatar and frame bitmaps and text blocks, and it
     * listens to its own skeletons' completions to chain car animations.
     */
    public class PlayerPanel implements AnimationEventListener {

        public LiveEventPlayer player;
        /**
         * Target time in the path animation: progress divided by the remaining target, times the
         * path's duration.
         */
        public float progressWidth;
        public int rank;
        public boolean isVictory = false;
        /**
         * Latched in applyScale once the path time reaches progressWidth, which lets the player's
         * moving loop end in idle.
         */
        public boolean reachedEnd;
        //Animation IDs
        public int enterAnimation;
        public int movingAnimation;
        public int idleAnimation;
        public int exitAnimation;
        public int victoryAnimation;
        public int pathAnimation;
        public int chestEnterAnimation;
        public int chestIdleAnimation;
        public int chestExitAnimation;

        //Bitmaps
        public Bitmap avatarBitmap;
        public Bitmap frameBitmap;

        //Collisions
        public CollisionSpine rewardCollision;

        //Bones
        public Bone rewardBone;
        public Bone aiIconBone;
        public Bone rewardBubbleBone;
        public Bone panelMainBone;
        public Bone avatarBone;

        //Texts
        public TextBlock carText;
        public TextBlock nameText;

        //Skeletons
        public SpineSkeleton carSkeleton;
        public SpineSkeleton progressSkeleton;
        public SpineSkeleton rewardSkeleton;

        //Buttons
        public Button plusTenButton;

        public LiveEventRewardBubble rewardBubble;


        /**
         * Rank and isVictory are computed before loadPanelAnimations because the animation names
         * depend on both. The local player is measured by the event's int progress and enemies by
         * their own progress; a finished racer has its rank saved.
         */
        public PlayerPanel(LiveEventPlayer player, int id) {
            this.player = player;

            rank = getLiveEvent(ScreenRaceLiveEvent.this).getRankOf(player);
            int target = getLiveEvent(ScreenRaceLiveEvent.this).getRemainingTarget(false);
            float progress = player.getProgress();
            if (!player.isEnemy()) progress = getLiveEvent(ScreenRaceLiveEvent.this).getPlayerProgressInt();
            if (progress >= target) {
                isVictory = true;
                player.setSavedRank(rank);
            }
            loadPanelAnimations(id);

            SkeletonResources cachedSkeleton = BitmapCacher.getCachedSkeleton(getLiveEvent(ScreenRaceLiveEvent.this).data.getAssetPath() + "/eventScreen_skeleton");

            // Placed at the same center as the main skeleton so that the path and panel bones line
            // up with the screen.
            progressSkeleton = new SpineSkeleton(this, cachedSkeleton);
            progressSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + getPanel(ScreenRaceLiveEvent.this).getTopMargin());
            // Bone names use the 1-based index; id 0 uses AI1_icon, avatar1, reward1 and
            // rewardBubble1.
            aiIconBone = progressSkeleton.skeleton.findBone("AI" + (id + 1) + "_icon");
            avatarBone = progressSkeleton.skeleton.findBone("avatar" + (id + 1));
            rewardBone = progressSkeleton.skeleton.findBone("reward" + (id + 1));
            rewardBubbleBone = progressSkeleton.skeleton.findBone("rewardBubble" + (id + 1));
            panelMainBone = progressSkeleton.skeleton.findBone("panelMain");
            // The path is played once, not looped; its completion drives the player's victory.
            progressSkeleton.setAnimationLoop(pathAnimation, false);
            progressSkeleton.update();
            progressSkeleton.update();

            carSkeleton = new SpineSkeleton(this, cachedSkeleton);
            // The car starts on the path's icon bone. applyScale keeps moving it there each frame.
            carSkeleton.skeleton.setPosition(aiIconBone.getWorldX(), aiIconBone.getWorldY());
            carSkeleton.setAnimationLoop(enterAnimation, false);
            carSkeleton.update();
            carSkeleton.update();

            if (player.isEnemy() && Debug.topLevelDebug) {
                plusTenButton = Button.create(1, " +10M", (int) (0.15f * GameManager.screenWidth), 0, 100, 40);
                plusTenButton.update();
            }

            // The condition comes down to "not an enemy, or not victorious", so finished enemies
            // get no chest. Example: an unfinished enemy at rank 2 gets a chest playing
            // treasureChest2_enter.
            if (!player.isEnemy() || (player.isEnemy() && !isVictory)) {
                if (rank == 1 || rank == 2 || rank == 3) {
                    rewardSkeleton = new SpineSkeleton(this, cachedSkeleton);
                    rewardCollision = new CollisionSpine(rewardSkeleton.skeleton);
                    rewardSkeleton.setAnimationLoop(chestEnterAnimation, false);
                    rewardSkeleton.update();
                    rewardSkeleton.update();
                    rewardCollision.update();

                    rewardBubble = new LiveEventRewardBubble(rewardBubbleBone, getLiveEvent(ScreenRaceLiveEvent.this).getRewardStrings(rank, getLiveEvent(ScreenRaceLiveEvent.this).getStage()));
                }
            }

            // The local player uses the profile avatar and playerFrame; enemies use their own
            // avatar and opponentFrame. Both load from avatars/<id>.png under the event's asset
            // path.
            String avatarID = player.getAvatar();
            String frameID;
            if (!player.isEnemy()) {
                avatarID = PlayerProfile.getAvatar();
                frameID = "playerFrame";
            } else {
                frameID = "opponentFrame";
            }
            avatarBitmap = BitmapCacher.getCachedBitmap(getLiveEvent(ScreenRaceLiveEvent.this).data.getAssetPath() + "/avatars/" + avatarID + ".png");
            frameBitmap = BitmapCacher.getCachedBitmap(getLiveEvent(ScreenRaceLiveEvent.this).data.getAssetPath() + "/avatars/" + frameID + ".png");

            // Needs progressSkeleton and pathAnimation, so it has to follow their setup above.
            updateProgress();

            reachedEnd = false;


            // Enemy text keys carry the panel id, for example raceEvent_AICar1; the player uses
            // fixed keys.
            if (player.isEnemy()) {
                carText = new TextBlock(getLiveEvent(ScreenRaceLiveEvent.this), "raceEvent_AICar" + id, carSkeleton);
                nameText = new TextBlock(getLiveEvent(ScreenRaceLiveEvent.this), "raceEvent_AIName" + id, progressSkeleton);
            } else {
                carText = new TextBlock(getLiveEvent(ScreenRaceLiveEvent.this), "raceEvent_playerCar", carSkeleton);
                nameText = new TextBlock(getLiveEvent(ScreenRaceLiveEvent.this), "raceEvent_playerName", progressSkeleton);
            }

            applyAttachments();
        }

        /**
         * Example: progress 50, target 200 and a 4 s path give a progressWidth of 1.0 s. For the
         * local player who has not reached the on-screen progress, the path is first set to the
         * previously shown progress and synced, so applyScale's speed control animates from there
         * up to progressWidth. A target of 0 gives an infinite or NaN width under float division.
         */
        private void updateProgress() {
            float totalDuration = progressSkeleton.skeleton.getData().findAnimation(PlatformService.idToString(pathAnimation)).getDuration();
            progressWidth = (player.getProgress() / getLiveEvent(ScreenRaceLiveEvent.this).getRemainingTarget(false)) * totalDuration;
            if (!player.isEnemy() && !getLiveEvent(ScreenRaceLiveEvent.this).hasPlayerReachedScreenProgress()) {
                if (!getLiveEvent(ScreenRaceLiveEvent.this).hasPlayerReachedScreenProgress()) {
                    float animationTime = totalDuration * (getLiveEvent(ScreenRaceLiveEvent.this).getPlayerProgressOnScreen() / getLiveEvent(ScreenRaceLiveEvent.this).getRemainingTarget(false));
                    progressSkeleton.setAnimationTime(animationTime);
                    progressSkeleton.update();
                    progressSkeleton.update();
                    getLiveEvent(ScreenRaceLiveEvent.this).syncProgressOnScreen();
                }
            } else {
                progressSkeleton.setAnimationTime(progressWidth);
                progressSkeleton.update();
                progressSkeleton.update();
            }
        }

        /**
         * Each entry has the form "slot-attachment". Example: "a-b-c" sets slot a to attachment b,
         * and an entry without a dash passes a null attachment. A failing entry is printed and
         * skipped, so the remaining entries still apply.
         */
        private void applyAttachments() {
            String[] currentStageStrings = getLiveEvent(ScreenRaceLiveEvent.this).getPathAttachments();

            if (currentStageStrings != null) {
                for (int i = 0; i < currentStageStrings.length; i++) {
                    String current = currentStageStrings[i];
                    String[] frags = current.split("-");
                    String slotName = frags[0];
                    String attachmentName = frags.length > 1 ? frags[1] : null;
                    try {
                        progressSkeleton.skeleton.setAttachment(slotName, attachmentName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Static accessor used by the outer screen's getPlayerPanel.
         */
        public static LiveEventPlayer getPlayer(PlayerPanel panel) {
            return panel.player;
        }

        /**
         * An enemy car goes from enter to an idle loop. The player car chains enter to moving, and
         * moving repeats until reachedEnd, then idles. Path completion starts the victory and the
         * chest exit, and victory completion tries to claim the reward before idling. Any chest
         * goes from enter to an idle loop.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            if (player.isEnemy()) {
                if (animationId == enterAnimation) {
                    carSkeleton.setAnimationLoop(idleAnimation, true);
                }
            } else {
                if (animationId == enterAnimation) {
                    carSkeleton.setAnimationLoop(movingAnimation, false);
                } else if (animationId == movingAnimation) {
                    if (reachedEnd) {
                        carSkeleton.setAnimationLoop(idleAnimation, true);
                    } else {
                        carSkeleton.setAnimationLoop(movingAnimation, false);
                    }
                } else if (animationId == pathAnimation) {
                    carSkeleton.setAnimationLoop(victoryAnimation, false);
                    if (rewardSkeleton != null) {
                        rewardSkeleton.setAnimationLoop(chestExitAnimation, false);
                    }
                } else if (animationId == victoryAnimation) {
                    tryClaimReward();
                    carSkeleton.setAnimationLoop(idleAnimation, true);
                }
            }
            if (rewardSkeleton != null && animationId == chestEnterAnimation) {
                rewardSkeleton.setAnimationLoop(chestIdleAnimation, true);
            }
        }

        @Override
        public void animationEventOfSkeleton(int animationId, float time, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

        }

        /**
         * Releases and nulls the bitmaps, skeletons, collision and bubble; any draw or applyScale
         * afterwards would dereference null.
         */
        public void deallocate() {
            if (avatarBitmap != null) {
                avatarBitmap.dispose();
            }
            avatarBitmap = null;
            if (frameBitmap != null) {
                frameBitmap.dispose();
            }
            frameBitmap = null;
            if (carSkeleton != null) {
                carSkeleton.dispose();
            }
            carSkeleton = null;
            if (progressSkeleton != null) {
                progressSkeleton.dispose();
            }
            progressSkeleton = null;
            if (rewardSkeleton != null) {
                rewardSkeleton.dispose();
            }
            rewardSkeleton = null;
            if (rewardCollision != null) {
                rewardCollision.deallocate();
            }
            rewardCollision = null;
            if (rewardBubble != null) {
                rewardBubble.deallocate();
            }
            rewardBubble = null;
            avatarBone = null;
            aiIconBone = null;
            rewardBone = null;
            panelMainBone = null;
        }

        /**
         * Example: an unfinished enemy with id 2 gets AICar2_enter, AICar2_idle, AICar2_exit and
         * AI_path2, while a finished one gets the victory variants. The player uses fixed names,
         * and only the player's panel sets moving and victory. Chest names use rank, so rank has
         * to be set first; rank 1 gives treasureChest1_enter.
         */
        public final void loadPanelAnimations(int id) {
            if (player.isEnemy()) {
                if (isVictory) {
                    enterAnimation = PlatformService.animationId("AICar" + id + "_victoryEntry");
                    idleAnimation = PlatformService.animationId("AICar" + id + "_victoryIdle");
                    exitAnimation = PlatformService.animationId("AICar" + id + "_victoryExit");
                } else {
                    enterAnimation = PlatformService.animationId("AICar" + id + "_enter");
                    idleAnimation = PlatformService.animationId("AICar" + id + "_idle");
                    exitAnimation = PlatformService.animationId("AICar" + id + "_exit");
                }
                pathAnimation = PlatformService.animationId("AI_path" + id);
            } else {
                enterAnimation = PlatformService.animationId("playerCar_enter");
                movingAnimation = PlatformService.animationId("playerCar_moving");
                idleAnimation = PlatformService.animationId("playerCar_idle");
                exitAnimation = PlatformService.animationId("playerCar_exit");
                victoryAnimation = PlatformService.animationId("playerCar_victory");
                pathAnimation = PlatformService.animationId("player_path");
            }
            chestEnterAnimation = PlatformService.animationId("treasureChest" + rank + "_enter");
            chestIdleAnimation = PlatformService.animationId("treasureChest" + rank + "_idle");
            chestExitAnimation = PlatformService.animationId("treasureChest" + rank + "_exit");
        }

        /**
         * Checked on the local player's panel by onTouchUp, onBackPressed and isReady.
         */
        public boolean isRaceDone() {
            // Done once the victory plays, or while the car is still moving and the path's
            // time is still short of progressWidth.
            return carSkeleton.currentAnimation == victoryAnimation
                    || (carSkeleton.currentAnimation == movingAnimation && progressSkeleton.getAnimationTime() < progressWidth);
        }

        /**
         * Returns false when the panel has no chest; otherwise it hit-tests the chest collision
         * for reward_box.
         */
        public boolean isRewardBoxHit(int x, int y) {
            if (rewardSkeleton == null) return false;
            return rewardCollision.getNameAt(x, y).equals("reward_box");
        }

        /**
         * The bubble exists whenever the chest does, and isRewardBoxHit returns false without a
         * chest, so taps reach this only when the bubble is non-null.
         */
        public void dismissBubble() {
            rewardBubble.playBubbleAnim();
        }

        /**
         * The chest is drawn beneath the car. The progress skeleton is drawn only while the
         * event's flag is set.
         */
        public void drawSkeletons(PolygonSpriteBatch pbatch, float scale) {
            if (rewardSkeleton != null) {
                SpineSkeleton.drawAtOrigin(pbatch, rewardSkeleton.skeleton);
                rewardCollision.draw(pbatch, Point.ZERO);
            }
            SpineSkeleton.drawAtOrigin(pbatch, carSkeleton.skeleton);
            if (getLiveEvent(ScreenRaceLiveEvent.this).isFlagSet()) {
                SpineSkeleton.drawAtOrigin(pbatch, progressSkeleton.skeleton);
            }
        }

        public void drawAvatars(PolygonSpriteBatch pbatch) {
            // Avatar and frame follow the avatar bone, scaled with the panel and the screen scale.
            Bitmap.drawBoneBitmapScaled(pbatch, avatarBitmap, avatarBone, avatarBone.getWorldScaleX() * panelMainBone.getWorldScaleX() * getScale(ScreenRaceLiveEvent.this));
            Bitmap.drawBoneBitmapScaled(pbatch, frameBitmap, avatarBone, avatarBone.getWorldScaleX() * panelMainBone.getWorldScaleX() * getScale(ScreenRaceLiveEvent.this));
        }

        /**
         * Prints the name, car animation, rank and progress, and for enemies their summary, in
         * non-release debug builds.
         */
        public void drawDebugInfo(PolygonSpriteBatch pbatch, float x, float y) {
            if (!Game.isReleaseBuild && Debug.topLevelDebug) {
                String playerName = PlayerProfile.getPlayerName();
                Bitmap.drawTextCentered(pbatch, "Name " + (player.isEnemy() ? player.getUserName() : playerName) + "  Anim =" + carSkeleton.getAnimationName(), x, y, Point.ZERO);
                Bitmap.drawTextCentered(pbatch, "rank" + rank + "(" + player.getProgress() + ") " + (player.isEnemy() ? (player.toSummaryString()) : ""), x, y + 25, Point.ZERO);
                if (plusTenButton != null) {
                    plusTenButton.render(pbatch);
                }
            }
        }

        /**
         * Car text scales with the icon bone and name text with the avatar bone, each times the
         * screen scale.
         */
        public void drawPanelTexts(PolygonSpriteBatch pBatch) {
            carText.renderTexts(pBatch, aiIconBone.getWorldScaleX() * getScale(ScreenRaceLiveEvent.this));
            nameText.renderTexts(pBatch, avatarBone.getWorldScaleX() * getScale(ScreenRaceLiveEvent.this));
            if (Debug.topLevelDebug) {
                Bitmap.drawTextCenteredScaled(pBatch, player.getTimeLeftText(getLiveEvent(ScreenRaceLiveEvent.this)), aiIconBone.getWorldX(), aiIconBone.getWorldY(), Point.ZERO, 0.8f);
            }
        }

        public void drawRewardBubble(PolygonSpriteBatch pbatch) {
            if (rewardBubble != null) {
                rewardBubble.render(pbatch);
            }
        }

        /**
         * Called when the close click completes. It plays the car's exit and starts the chest exit
         * unless it is already playing.
         */
        public void resetToIdle() {
            carSkeleton.setAnimationLoop(exitAnimation, false);
            if (rewardSkeleton != null && rewardSkeleton.currentAnimation != chestExitAnimation) {
                rewardSkeleton.setAnimationLoop(chestExitAnimation, false);
            }
        }

        /**
         * Runs every frame from update. The car reads icon bone positions from the previous
         * progress update, since progressSkeleton is updated further down.
         */
        public void applyScale(float scale) {
            if (plusTenButton != null) {
                plusTenButton.setPosition(avatarBone.getWorldX(), avatarBone.getWorldY());
                plusTenButton.update();
            }

            carSkeleton.skeleton.setPosition(aiIconBone.getWorldX(), aiIconBone.getWorldY());
            carSkeleton.skeleton.getRootBone().setScale(
                    aiIconBone.getWorldScaleX() * scale,
                    aiIconBone.getWorldScaleY() * scale);
            carSkeleton.update();

            // Path speed is 1 until the time reaches progressWidth and 0 afterwards, which stops
            // the path at the racer's progress. reachedEnd is latched only while the car is not
            // idling.
            if (progressSkeleton.getAnimationTime() >= progressWidth) {
                progressSkeleton.setSpeed(0);
                if (!reachedEnd && carSkeleton.currentAnimation != idleAnimation) {
                    reachedEnd = true;
                }
            } else {
                progressSkeleton.setSpeed(1);
            }

            // The root takes the screen scale, and the panel bone copies the main screen's
            // panelMain world scale, so panels resize with the main panel.
            progressSkeleton.skeleton.getRootBone().setScale(scale);
            // Match the panel bone to the main screen's panel bone
            panelMainBone.setScale(ScreenRaceLiveEvent.this.panelMainBone.getWorldScaleX());
            progressSkeleton.update();

            // The chest follows the reward bone. The bubble is non-null here because it is created
            // together with the chest.
            if (rewardSkeleton != null) {
                rewardSkeleton.skeleton.setPosition(rewardBone.getWorldX(), rewardBone.getWorldY());
                rewardSkeleton.skeleton.getRootBone().setScale(rewardBone.getWorldScaleX() * scale);
                rewardSkeleton.update();
                rewardCollision.update();
                rewardBubble.setScale(scale);
            }
        }


    }


}
