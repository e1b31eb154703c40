/*
 * Runs a race-style live event screen for the event held in racer. update2 sets the screen up: it
 * resets the flags, builds a main renderer and a tutorial overlay renderer from the event
 * skeleton, creates one RaceEntry per participant, loads the stage animation ids and plays the
 * stage enter animation. start advances every skeleton and checks for time-outs, and the render
 * methods draw the level, the panel, the entries and the overlay. Taps in onTouchDrag mostly start
 * a click animation, and the action itself runs in onAnimationComplete once that animation ends.
 * The flags playRequested, hasNextStage and leaveRequested carry decisions from those handlers to
 * the stage-exit handling, and load disposes everything that update2 built.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import collision.CollisionBoxFactory;
import app.ability.PlayerProfile;
import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import app.shop.TimeFormat;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.util.GameUtils;
import app.util.ObjectList;
import app.util.SkeletonListener;

/**
 * A screen that receives the completion of the main and overlay animations through
 * onAnimationComplete, with each RaceEntry keeping its own car, path and chest renderers.
 */
public class RaceEventScreen2 extends GameScreen {

    //state flags

    public boolean hasNextStage;
    /**
     * Set when the play click animation completes. The stage-exit handler clears it, and so does
     * update2.
     */
    public boolean playRequested;
    /**
     * Set by leaveToMap so that start routes to the lose popup only once. update2 resets it on
     * each rebuild.
     */
    public boolean leaveRequested;

    //animation IDs

    public int stageEnterId;
    /**
     * The three stage ids come from the current stage number, e.g. stage 2 gives "stage2_enter",
     * "stage2_idle" and "stage2_exit". They are refreshed only by loadIds.
     */
    public int stageIdleId;
    public int stageExitId;
    public int closeClickId;
    public int playClickId;
    public int infoClickId;
    /**
     * These hold the ids of the tutorial step at the head of tutorialSteps and are recomputed
     * whenever a step starts.
     */
    public int tutorialEnterId;
    public int tutorialIdleId;
    public int tutorialExitId;


    //skeleton variables

    public Renderer mainScreen;
    /**
     * A second renderer built from the same skeleton, used only as the tutorial overlay. While it
     * plays blankId it is neither drawn nor hit-tested.
     */
    public Renderer rewardScreen;



    //collision

    public CollisionBoxFactory mainPanel;
    /**
     * Hit boxes of the overlay skeleton, checked for "tutorialBox" and "tutorialBox2" while a
     * tutorial is idle.
     */
    public CollisionBoxFactory rewardPanel;

    //object lists & bones

    public Bone panelBone;

    /**
     * RaceEntry objects, with index 0 for the player and the enemies after it in
     * racer.enemyProgress order.
     */
    public ObjectList entries;
    /**
     * Base names such as "tutorial2". The head of the list is the step currently shown, and each
     * finished step is removed from the front.
     */
    public ObjectList tutorialSteps;

    // BoneTextDisplay

    public BoneTextDisplay generalText;
    public BoneTextDisplay objectiveText;
    public BoneTextDisplay actionButton;
    public BoneTextDisplay tutorialBubble;


    /**
     * Debug-only sprites, created in buildScreens only when debug logging is on and startup logs
     * are off. Otherwise they stay null, which the update, render and touch code all check.
     */
    public Sprite2 progressButton;
    public Sprite2 progressButtonBig;

    /**
     * Read from the event's "mainScreen" setting (default 1) and applied to root bones, texts and
     * entries on every start and draw.
     */
    public float scale = 1f;

    /**
     * While the overlay plays this id it counts as empty: drawOverlay returns early and taps fall
     * through to the main panel.
     */
    public static final int blankId = GameUtils.idOf("blank");


    /**
     * Supplies the sibling screens (intro, lose popup, info, reward), the vertical offset from
     * getDelay, and the queue and pop requests.
     */
    public final LiveEventManager parent;
    /**
     * Must be set through setRacer before update2, because almost every method reads it.
     */
    public LiveEvent racer;

    //constructor

    public RaceEventScreen2(int i, ScreenManager controller, LiveEventManager parent, String name) {
        // Only stores the parent. Renderers, entries and ids are created later by update2, which
        // must run before start or any drawing.
        super(i, controller, name);
        this.parent = parent;
    }

    // getters

    public static LiveEvent getRacer(RaceEventScreen2 raceEventScreen2) {
        return raceEventScreen2.racer;
    }

    public static LiveEventManager getParent(RaceEventScreen2 raceEventScreen2) {
        return raceEventScreen2.parent;
    }

    public static float getScale(RaceEventScreen2 raceEventScreen2) {
        return raceEventScreen2.scale ;
    }


    // private methods

    private boolean isCollectable() {
        // True when progress has reached the target and the rank is below 4. For example, progress
        // 50 of target 50 gives true at rank 2 and false at rank 4.
        int rank = racer.getRank();
        float mainMax = racer.getTargetValue(false);
        float mainCur = racer.getProgress();
        if (mainCur >= mainMax && rank < 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans every animation name in the skeleton data. Each name containing both "tutorial" and
     * "_idle" adds "tutorial" plus the digits taken by GameMathUtils.parseDigits, so
     * "tutorial2_idle" adds "tutorial2". Steps keep the order of the skeleton's animation list.
     */
    private ObjectList findTutorialSteps(Renderer screen) {
        ObjectList result = new ObjectList();
        Array<Animation> animations = screen.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            String name = animation.getName();

            if (name.contains("tutorial") && name.contains("_idle")) {
                String base = "tutorial" + GameMathUtils.parseDigits(name);
                result.add(base);
            }
        }

        return result;
    }

    private void startNextStage() {
        // Reached when the event state is 1 at stage exit. The event restarts at stage 1, counts
        // one more lost stage and queues the intro screen for it.
        racer.advanceToStage(1);
        racer.setParticipating(false);
        racer.setStagesLost(racer.getStagesLost() + 1);
        parent.introScreen.setEvent(racer);
        parent.queueScreen(parent.introScreen);
    }

    private void buildEntries() {
        // The player is added first, so each index matches a numbered bone and animation set.
        // Index 2, for example, uses bones "AI3_icon" and "avatar3" and, for an enemy, animations
        // "AICar2_enter" and "AI_path2".
        entries = new ObjectList();
        ObjectList players = new ObjectList();

        players.add(racer.playerEntry);
        players.addAll(racer.enemyProgress);

        for (int i = 0; i < players.size(); i++) {
            LiveEventPlayer player = (LiveEventPlayer) players.get(i);
            RaceEntry entry = new RaceEntry(player, i);
            entries.add(entry);
        }
    }

    private void drawMain(PolygonSpriteBatch spriteBatch) {
       // The main skeleton and panel are drawn first, then every chest, car and path, then every
       // avatar in a separate pass so that avatars sit above all cars. Both loops run backwards,
       // so entry 0 (the player) is drawn last and on top within each pass.
       Renderer.drawSkeleton(spriteBatch, mainScreen.skeleton);
        mainPanel.draw(spriteBatch, Point.ZERO);

        for (int i = entries.size() - 1; i >= 0; i--) {
            RaceEntry entry = (RaceEntry) entries.get(i);
            entry.drawRewardAndCar(spriteBatch,scale);
        }

        for (int i = entries.size() - 1; i >= 0; i--) {
            RaceEntry entry = (RaceEntry) entries.get(i);
            entry.drawAvatars(spriteBatch);
        }
    }

    private void drawPanels(PolygonSpriteBatch spriteBatch) {
        // The texts and each entry's name and car labels go over everything drawMain produced.
        generalText.draw(spriteBatch,scale);
        objectiveText.draw(spriteBatch,scale);
        actionButton.draw(spriteBatch,scale);

        for (int i = entries.size() - 1; i >= 0; i--) {
            RaceEntry entry = (RaceEntry) entries.get(i);
            entry.drawNameAndCar(spriteBatch);
        }
    }


    private void updateActionButton() {
        // State 1 picks the "lost" button key. Otherwise "collect" is used when isCollectable
        // holds and "play" when it does not. A new display is built on each call instead of
        // changing the old one.
        if (racer.getEventState() == 1) {
            actionButton = new BoneTextDisplay(racer, "raceEvent_button_lost", mainScreen);
        } else if (isCollectable()) {
            actionButton = new BoneTextDisplay(racer, "raceEvent_button_collect", mainScreen);
        } else {
            actionButton = new BoneTextDisplay(racer, "raceEvent_button_play", mainScreen);
        }
    }

    private void loadIds(){
        // The stage ids use racer.getStage() at the time of the call, so after completeStage
        // advances the stage they keep the finished stage's names until update2 runs again.
        stageEnterId = GameUtils.idOf("stage" + racer.getStage() + "_enter");
        stageIdleId = GameUtils.idOf("stage" + racer.getStage() + "_idle");
        stageExitId = GameUtils.idOf("stage" + racer.getStage() + "_exit");
        closeClickId = GameUtils.idOf( "closeClick");
        playClickId = GameUtils.idOf("playClick");
        infoClickId = GameUtils.idOf("infoClick");
    }

    private void leaveToMap() {
        // The flag is raised before routing so that start does not route again on its next call
        // while time is still out.
        leaveRequested = true;
        parent.losePopupScreen.setEvent(racer);
        ScreenRouter.route(parent.losePopupScreen);
    }

    private void completeStage() {
        // The reward screen is set up with the stage just finished, before stagesWon grows and
        // before the stage advances.
        parent.rewardScreen.setupWinner(racer, racer.getStage(), null);
        ScreenRouter.route(parent.rewardScreen);
        racer.setStagesWon(racer.getStagesWon() + 1);
        LiveEventManager2.removePendingReward(racer);

        // With the next stage unlocked, the event advances and hasNextStage makes the stage-exit
        // handler queue the intro. Otherwise the whole event is completed.
        if (racer.isNextStageUnlocked()) {
            racer.advanceToStage(racer.getStage() + 1);
            racer.setParticipating(false);
            hasNextStage = true;
        } else {
            LiveEventManager2.completeEvent(racer);
        }
    }

    /**
     * Returns true when the event's time has run out, the lose popup is
     * not showing and the event state is not 2.
     */
    private boolean shouldAutoExit() {
        // The same three tests are repeated inline in start, together with leaveRequested. This
        // method is used only when the stage exit completes.
        return racer.getTimeRemaining() <= 0
                && !parent.isLosePopupShown()
                && racer.getEventState() != 2;
    }


    // override methods


    @Override
    public void onPause() {

    }

    /**
     * Each call reapplies the scale to both root bones, advances both skeletons and their panels,
     * updates the entries, and then checks the time-out and state-2 cases.
     */
    @Override
    public void start() {

        mainScreen.skeleton.getRootBone().setScale(scale);
        mainScreen.advance();
        mainPanel.update();
        rewardScreen.skeleton.getRootBone().setScale(scale);
        rewardScreen.advance();
        rewardPanel.update();


        // Entries update after mainScreen has advanced because updateAnimations copies panelBone's
        // world scale into each path panel.
        for (int i = 0; i < entries.size(); i++) {
            RaceEntry entry = (RaceEntry) entries.get(i);
            entry.updateAnimations(scale);
        }


        // Time ran out while idle: show the lose popup.
        if (mainScreen.currentAnim == stageIdleId
                && racer.getTimeRemaining() <= 0
                && !parent.isLosePopupShown()
                && racer.getEventState() != 2
                && !leaveRequested) {
            // leaveToMap raises leaveRequested, so this branch fires once until update2 resets the
            // flag.
            leaveToMap();
        }

        // State 2 forces the exit animation. Checking currentAnim stops it from restarting on
        // every call.
        if (racer.getEventState() == 2 && mainScreen.currentAnim != stageExitId) {
            mainScreen.playAnimation(stageExitId, false);
        }


        if (progressButton != null) {

            progressButton.update();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int cmd, int id, String[] args) {

    }

    /**
     * Returns the first entry whose player is not enemy AI, which is index 0 after buildEntries.
     * It returns null only if every entry is AI.
     */
    public final RaceEntry findNextUnfinishedEntry() {
        for(int i = 0; i < entries.size(); i++)
        {
            if(!RaceEntry.getEntry((RaceEntry)entries.get(i)).isEnemyAI())
            {
               return (RaceEntry)entries.get(i);
            }
        }

        return null;
    }

    public void buildScreens() {
        scale = (Float) racer.config.settings.getFloat("mainScreen", 1.0f);

        // --- main event screen ---
        SkeletonLoader skeletonLoader = GameAssets.getSkeleton(racer.config.getBasePath() + "/eventScreen_skeleton");
        // Both renderers share one SkeletonLoader and are given this screen, whose
        // onAnimationComplete handles their ids.
        mainScreen = new Renderer(this, skeletonLoader);
        mainPanel = new CollisionBoxFactory(mainScreen.skeleton);
        panelBone = mainScreen.skeleton.findBone("panelMain");

        // Centered horizontally. Vertically it is shifted by parent.getDelay, the same offset used
        // by the entries and the debug text.
        mainScreen.skeleton.setX(GameManager.screenWidth / 2);
        mainScreen.skeleton.setY(GameManager.screenHeight / 2 + parent.getDelay());

        mainScreen.advance();
        mainScreen.advance();

        // The debug buttons exist only with debug logging on and startup logs off. Their y
        // positions add GameManager.offsetX to a fraction of the screen height.
        if (Debug.DebugLog.enabled&&!GameConfig.showStartupLogs) {
            progressButton = Sprite2.createText(1, "+1 player progress", (int)(GameManager.screenWidth * 0.8f), (int)(GameManager.screenHeight * 0.1f + GameManager.offsetX), 270, 70);
            progressButton.update();
            progressButtonBig = Sprite2.createText(1, "+100 player progress", (int)(GameManager.screenWidth * 0.8f), (int)(GameManager.screenHeight * 0.15f + GameManager.offsetX), 300, 70);
            progressButtonBig.update();
        }

        // --- overlay screen for the tutorials ---
        rewardScreen = new Renderer(this, skeletonLoader);
        // The overlay starts on blankId, so it stays hidden and lets taps through until a tutorial
        // step starts.
        rewardScreen.playAnimation(blankId, false);
        rewardScreen.skeleton.setX(GameManager.screenWidth / 2);
        rewardScreen.skeleton.setY(GameManager.screenHeight / 2 + parent.getDelay());
        rewardScreen.advance();
        rewardPanel = new CollisionBoxFactory(rewardScreen.skeleton);

        // --- tutorial setup ---
        tutorialSteps = findTutorialSteps(rewardScreen);
        // When the tutorials were already shown, the list is emptied, so the stage-enter
        // completion goes straight to the lose-popup check and idle.
        if (racer.mainScreenTutorialsShown) {
            tutorialSteps.clear();
        }
    }



    public void playExit() {
               mainScreen.playAnimation(stageExitId, false);
    }

    public void checkCompletion() {
        // Called by the player entry when its victory animation completes. Progress at or above
        // the target completes the stage.
        if (racer.getProgress() >= racer.getTargetValue(false)) {
            completeStage();
        }
    }


    public void exitAndUpdateButton() {
        mainScreen.playAnimation(stageExitId, false);
        updateActionButton();
    }

    public void setRacer(LiveEvent racer) {
        // Must be called before update2, since buildScreens, buildEntries and loadIds all read the
        // event.
        this.racer = racer;
    }

    public final boolean isTutorialPlaying() {
        // True while the overlay plays any of the current step's three animations. It drives
        // isPaused and isTransparent.
        int anim = rewardScreen.currentAnim;
        return anim == tutorialIdleId || anim == tutorialEnterId || anim == tutorialExitId;
    }

    @Override
    public void onAnimationComplete(int animationId) {

        // tutorial enter finished -> switch to idle
        if (animationId == tutorialEnterId) {
            // The idle animation loops until a tap on "tutorialBox" starts the exit.
            rewardScreen.playAnimation(tutorialIdleId, true);


        }

        // tutorial exit finished -> remove current tutorial step and advance chain
        else if (animationId == tutorialExitId) {
            // A finished step leaves the front of the list. With steps [tutorial1, tutorial2], the
            // completion of tutorial1's exit leaves [tutorial2] and starts "tutorial2_enter" with
            // a new bubble.
            tutorialSteps.removeIndex(0);

            if (tutorialSteps.size() > 0) {
                String nextStep = (String) tutorialSteps.get(0);
                tutorialEnterId = GameUtils.idOf(nextStep + "_enter");
                tutorialIdleId = GameUtils.idOf(nextStep + "_idle");
                tutorialExitId = GameUtils.idOf(nextStep + "_exit");
                rewardScreen.playAnimation(tutorialEnterId, false);
                tutorialBubble = new BoneTextDisplay(racer, nextStep, rewardScreen);

            } else {
                // With no steps left, the event is marked as shown and the overlay goes back to
                // blank.
                racer.markMainScreenShown();
                rewardScreen.playAnimation(blankId, true);

            }
        }

        // stage enter finished -> start first tutorial step or show the lose popup, then go to idle
        else if (animationId == stageEnterId) {
            // Tutorials start only after the stage enter completes, so the main panel is in place
            // behind them. In every case the main screen then loops its idle animation.
            if (tutorialSteps.size() > 0) {
                String firstStep = (String) tutorialSteps.get(0);
                tutorialEnterId = GameUtils.idOf(firstStep + "_enter");
                tutorialIdleId = GameUtils.idOf(firstStep + "_idle");
                tutorialExitId = GameUtils.idOf(firstStep + "_exit");
                rewardScreen.playAnimation(tutorialEnterId, false);
                tutorialBubble = new BoneTextDisplay(racer, firstStep, rewardScreen);

            } else if (racer.getEventState() == 1) {
                // Reached only when no tutorial is pending and the event state is 1 (the state for
                // which update2 chooses the "...objectiveLost" text).
                parent.losePopupScreen.setEvent(racer);
                ScreenRouter.route(parent.losePopupScreen);
            }
            mainScreen.playAnimation(stageIdleId, true);
        }

        // close button pressed -> play the exit animations of the entries and the screen
        else if (animationId == closeClickId) {
            // The close click only starts exits. What follows is decided when the stage exit
            // completes.
            for (int i = 0; i < entries.size(); i++) {
                RaceEntry entry = (RaceEntry) entries.get(i);
                entry.playExit();
            }
            mainScreen.playAnimation(stageExitId, false);
        }

        // play button pressed -> remember it and exit the screen
        else if (animationId == playClickId) {
            playRequested = true;
            mainScreen.playAnimation(stageExitId, false);
        }

        // info button pressed -> go to info screen
        else if (animationId == infoClickId) {
            // The main screen goes back to its idle loop before routing, so it is idle when the
            // info screen returns.
            mainScreen.playAnimation(stageIdleId, true);
            parent.infoScreen.setEvent(racer);
            ScreenRouter.route(parent.infoScreen);
        }

        // stage exit finished -> close the event or open the next screen
        else if (animationId == stageExitId) {
            // The screen is popped first. Then exactly one branch runs, in this order: time-out,
            // lost state, unlocked next stage, requested play, and otherwise a queue refresh.
            parent.requestPop();
            if (shouldAutoExit()) {
                // On time-out the event is completed and the queue refreshed. The participation
                // reward is shown only when the event has reward names.
                LiveEventManager2.completeEvent(racer);
                GameFlow.updateCustomerQueue();
                if (racer.hasRewardNames()) {
                    parent.rewardScreen.setupParticipation(racer);
                    ScreenRouter.route(parent.rewardScreen);
                }
            } else if (racer.getEventState() == 1) {
                startNextStage();
            } else if (hasNextStage) {
                hasNextStage = false;
                parent.introScreen.setEvent(racer);
                parent.queueScreen(parent.introScreen);
            } else if (playRequested) {
                // Play only clears the flag here. No further screen is routed.
                playRequested = false;
            } else {
                GameFlow.updateCustomerQueue();
            }
        }
    }

    @Override
    public void load() {
        // Disposes and nulls every renderer, panel and entry. The null checks let it run before
        // update2 has built anything, or twice in a row.
        if (mainScreen != null) {
            mainScreen.dispose();
        }
        mainScreen = null;
        if (mainPanel != null) {
            mainPanel.dispose();
        }
        mainPanel = null;
        if (rewardScreen != null) {
            rewardScreen.dispose();
        }
        rewardScreen = null;
        if (rewardPanel != null) {
            rewardPanel.dispose();
        }
        rewardPanel = null;

        panelBone = null;

        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                RaceEntry entry = (RaceEntry) entries.get(i);
                entry.dispose();
            }
        }
        entries = null;
    }



    @Override
    public void unload() {

    }

    @Override
    public void update2() {
        // Rebuilds the whole screen from the event state. The state promotion comes before the
        // texts and button are chosen, and buildScreens comes before the BoneTextDisplays that
        // read mainScreen.
        leaveRequested = false;
        racer.notifyEntriesStart();
        racer.notifyEntriesEnd();
        // When the event can claim its reward, its state becomes 1, which then selects the
        // "objectiveLost" text and the "lost" button key below.
        if (racer.canClaimReward() && racer.getEventState() != 1) {
            racer.setEventState(1);
        }
        buildScreens();
        playRequested = false;
        hasNextStage = false;
        buildEntries();
        // loadIds has to run before the enter animation starts, because stageEnterId comes from
        // it.
        loadIds();

        // Completion of this animation starts the tutorial chain or the idle loop in
        // onAnimationComplete.
        mainScreen.playAnimation(stageEnterId, false);
        mainScreen.advance();
        mainScreen.advance();

        generalText = new BoneTextDisplay(racer, "raceEventScreen_general", mainScreen);

        if (racer.getEventState() == 1) {
            objectiveText = new BoneTextDisplay(racer, "raceEventScreen_objectiveLost", mainScreen);
        } else {
            objectiveText = new BoneTextDisplay(racer, "raceEventScreen_objectiveOngoing", mainScreen);
        }

        updateActionButton();
        LiveEventTracker.sendScreenEvent(racer);
    }

    @Override
    public boolean isTransparent() {
        // The screen counts as transparent while a tutorial plays or while the player's car runs
        // its victory or moving animation.
        return isTutorialPlaying() || findNextUnfinishedEntry().isVictoryPlaying();
    }

    @Override
    public void onKey(int key) {

    }

    @Override
    public boolean isPaused() {
        return isTutorialPlaying();
    }

    @Override
    public void onShow() {
        // Acts only when the main screen is idle, the player's car is not in victory and the
        // overlay is blank. It then starts the close click, so the rest follows the normal close
        // path.
        if (mainScreen.currentAnim != stageIdleId||findNextUnfinishedEntry().isVictoryPlaying()||rewardScreen.currentAnim != blankId) {
            return;
        }

        mainScreen.playAnimation(closeClickId, false);
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // The level is drawn beneath, and the event UI is drawn in renderOverlay and drawOverlay.
        GameFlow.drawLevel(spriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        // Reward bubbles are drawn last so they cover the panels and entries.
        drawMain(spriteBatch);
        drawPanels(spriteBatch);
        for (int i = 0; i < entries.size(); i++) {
            RaceEntry entry = (RaceEntry) entries.get(i);
            entry.drawBubble(spriteBatch);

        }

        // Debug text shows the current main animation name and, per entry, a two-line block spaced
        // 60 pixels apart by index.
        if (Debug.DebugLog.enabled) {
            Bitmap.drawText(spriteBatch, GameUtils.nameOf(mainScreen.currentAnim), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f + parent.getDelay(), Point.ZERO);
            if (progressButton != null) {
                progressButton.render(spriteBatch);
            }
            if (progressButtonBig != null) {
                progressButtonBig.render(spriteBatch);
            }
            racer.drawInfo(spriteBatch);

            if (!GameConfig.showStartupLogs&&Debug.DebugLog.enabled) {
                for (int i = 0; i < entries.size(); i++) {
                    RaceEntry entry = (RaceEntry) entries.get(i);
                    entry.drawDebugInfo(spriteBatch, GameManager.screenWidth * 0.5f, GameManager.offsetX + GameManager.screenHeight * 0.3f + parent.getDelay() + i * 60);
                }
            }
        }

        if (Debug.DebugLog.enabled) {
            Bitmap.drawText(spriteBatch, GameUtils.nameOf(mainScreen.currentAnim), GameManager.screenWidth / 2, GameManager.screenHeight * 0.75f + parent.getDelay(), Point.ZERO);
            Bitmap.drawText(spriteBatch, racer.config.title, GameManager.screenWidth / 2, GameManager.screenHeight * 0.95f + parent.getDelay(), Point.ZERO);
        }

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        // While the overlay is blank nothing is drawn. This also hides a tutorialBubble left over
        // from the last step.
        if (rewardScreen.currentAnim == blankId) {
            return;
        }
             Renderer.drawSkeleton(spriteBatch, rewardScreen.skeleton);
             rewardPanel.draw(spriteBatch, Point.ZERO);
        if (Debug.DebugLog.enabled) {
            Bitmap.drawText(spriteBatch, GameUtils.nameOf(rewardScreen.currentAnim), GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f + parent.getDelay(), Point.ZERO);
        }
        if (tutorialBubble != null) {
            tutorialBubble.draw(spriteBatch,scale);
        }
    }


    @Override
    public void onTouchDown(int pointer, int xDiff, int yDiff) {

    }

    @Override
    public void onTouchUp(int pointer, int xDiff, int yDiff) {


    }

    @Override
    public void onTouchDrag(int pointer, int xDiff, int yDiff) {
        // Taps are ignored unless the main screen is idle and the player's car is not in victory.
        if (mainScreen.currentAnim != stageIdleId||findNextUnfinishedEntry().isVictoryPlaying()) {
            return;
        }

        // While the overlay is visible, taps count only during tutorial idle. A hit on
        // "tutorialBox2" closes the whole tutorial and the tap falls through, a hit on
        // "tutorialBox" starts the step exit, and any other tap is swallowed.
        if (rewardScreen.currentAnim != blankId) {
            if (rewardScreen.currentAnim != tutorialIdleId) {
                return;
            }
            ObjectList hits = rewardPanel.hitTestAll(xDiff, yDiff);
            if (hits == null || !hits.contains("tutorialBox2")) {
                if (hits != null && hits.contains("tutorialBox")) {
                    rewardScreen.playAnimation(tutorialExitId, false);
                }
                return;
            }
            // closing the last tutorial box; the tap then also goes to the main panel
            tutorialSteps.removeIndex(0);
            rewardScreen.playAnimation(blankId, false);
            racer.markMainScreenShown();
        }

        // Each named box starts its click animation. The actual close, play or info action runs
        // when that animation completes.
        String hitName = mainPanel.hitName(xDiff, yDiff);


        if (hitName.equals("close_box")) {
            mainScreen.playAnimation(closeClickId, false);
        } else if (hitName.equals("play_box")) {
            mainScreen.playAnimation(playClickId, false);
        } else if (hitName.equals("info_box")) {
            mainScreen.playAnimation(infoClickId, false);
        }
        // Check progress buttons (debug feature)
        if (progressButton != null && progressButton.containsPoint(xDiff, yDiff)) {
            // Debug: adds 1 (or 100 below) to the task type in the first element of
            // getCurrentTask, then rebuilds the screen through update2.
            String currentTaskType = racer.getCurrentTask()[0];
            racer.addProgress(currentTaskType, 1);
            update2();
        }
        if(progressButtonBig!=null&&progressButtonBig.containsPoint(xDiff, yDiff)){
            String currentTaskType = racer.getCurrentTask()[0];
            racer.addProgress(currentTaskType, 100);
            update2();
        }

        // Check each race entry
        for (int i = 0; i < entries.size(); i++) {
            RaceEntry entry = (RaceEntry) entries.get(i);

            // Check rank button — instantly advances the racer
            if (entry.rankButton != null && entry.rankButton.containsPoint(xDiff, yDiff)) {
                // Debug: adds the duration parsed from "10M" to that player's startTime,
                // recomputes its progress, saves, and rebuilds the screen.
                long jumpMs = TimeFormat.parseDuration("10M");
                RaceEntry.getEntry(entry).startTime += jumpMs;
                RaceEntry.getEntry(entry).updateProgress(racer);
                racer.saveState();
                update2();

            }

        }

        for (int i = 0; i < entries.size(); i++) {
            RaceEntry entry = (RaceEntry) entries.get(i);
            // Check reward box
            if (entry.isRewardBoxHit(xDiff, yDiff)) {
                entry.useReward();

                break;

            }

        }


    }

    /**
     * An inner class that reads the outer racer, parent, scale and panelBone. It gets a path, a
     * car and, for top-three ranks, a chest renderer, and passes itself to each so that
     * animationStateCompleteOfSkeleton runs their sequences.
     */
    public class RaceEntry implements SkeletonListener {
        /**
         * carMovingId and carVictoryId are set only for the player entry.
         */
        public int carEnterId;
        public int carMovingId;
        public int carIdleId;
        public int carExitId;
        public int carVictoryId;
        public int pathId;
        public int chestEnterId;
        public int chestIdleId;
        public int chestExitId;
        /**
         * Track time in the path animation that matches this player's progress. The path stops
         * once its time reaches this value.
         */
        public float targetTime;
        public boolean reachedTarget = false;
        public LiveEventPlayer player;
        public int rank;
        public Renderer pathScreen;
        public Bone iconBone;
        public Bone avatarBone;
        public Bone rewardBone;
        public Bone rewardBubbleBone;
        public Bone pathPanelBone;
        public Renderer carScreen;
        public Sprite2 rankButton;
        public Renderer chestScreen;
        public CollisionBoxFactory chestPanel;
        public RewardBubble rewardBubble;
        public Bitmap avatar;
        public Bitmap avatarFrame;
        /**
         * Set by updateAnimations when the path reaches targetTime. It ends the player car's
         * moving loop.
         */
        public boolean arrived;
        public BoneTextDisplay carText;
        public BoneTextDisplay nameText;

        public RaceEntry(LiveEventPlayer player, int index) {
            this.player = player;
            // For the non-AI entry the event's own progress is compared, and for an AI its own.
            // Reaching the target fixes the final rank.
            rank = racer.getPlayerRank(player);
            int target = racer.getTargetValue(false);
            float playerProgress = player.getProgress();
            if ((!player.isEnemyAI() ? racer.getProgress() : playerProgress) >= target) {
                reachedTarget = true;
                this.player.setFinalRank(rank);
            }
            // Called after rank and reachedTarget are set, because AI victory variants and chest
            // names depend on them.
            loadAnimationIds(index);
            SkeletonLoader skeletonLoader = GameAssets.getSkeleton(racer.config.getBasePath() + "/eventScreen_skeleton");
            pathScreen = new Renderer(this, skeletonLoader);
            pathScreen.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + parent.getDelay());
            Skeleton skeleton = pathScreen.skeleton;
            // Bones are numbered from 1, so index 0 uses "AI1_icon", "avatar1", "reward1" and
            // "rewardBubble1".
            int number = index + 1;
            iconBone = skeleton.findBone("AI" + number + "_icon");
            avatarBone = pathScreen.skeleton.findBone("avatar" + number);
            rewardBone = pathScreen.skeleton.findBone("reward" + number);
            rewardBubbleBone = pathScreen.skeleton.findBone("rewardBubble" + number);
            pathPanelBone = pathScreen.skeleton.findBone("panelMain");
            pathScreen.playAnimation(pathId, false);
            pathScreen.advance();
            pathScreen.advance();
            carScreen = new Renderer(this, skeletonLoader);
            carScreen.skeleton.x(iconBone);
            carScreen.playAnimation(carEnterId, false);
            carScreen.advance();
            carScreen.advance();
            // The debug "+10M" button exists only on AI entries.
            if (player.isEnemyAI() && Debug.DebugLog.enabled) {
                rankButton = Sprite2.createText(1, " +10M", (int) (GameManager.screenWidth * 0.15f), 0, 100, 40);
                rankButton.update();
            }
            // The player always qualifies, and an AI only if it has not reached the target.
            // Inside, only ranks 1 to 3 get a chest and a reward bubble for that rank and the
            // current stage.
            if (!player.isEnemyAI() || player.isEnemyAI() && !reachedTarget) {
                // only the first three ranks get a treasure chest
                if (rank == 1 || rank == 2 || rank == 3) {
                    chestScreen = new Renderer(this, skeletonLoader);
                    chestPanel = new CollisionBoxFactory(chestScreen.skeleton);
                    chestScreen.playAnimation(chestEnterId, false);
                    chestScreen.advance();
                    chestScreen.advance();
                    chestPanel.update();
                    rewardBubble = new RewardBubble(rewardBubbleBone, racer.getReward(rank, racer.getStage()));
                }
            }
            // The player entry uses the profile avatar with "playerFrame", and AI entries use
            // their own avatar with "opponentFrame".
            String avatarName = this.player.getAvatarName();
            String frameName;
            if (!this.player.isEnemyAI()) {
                avatarName = PlayerProfile.getAvatarName();
                frameName = "playerFrame";
            } else {
                frameName = "opponentFrame";
            }
            avatar = GameAssets.loadBitmap(racer.config.getBasePath() + "/avatars/" + avatarName + ".png");
            avatarFrame = GameAssets.loadBitmap(racer.config.getBasePath() + "/avatars/" + frameName + ".png");
            syncPathProgress();
            arrived = false;
            if (this.player.isEnemyAI()) {
                // AI text keys carry the index, e.g. "raceEvent_AICar2".
                carText = new BoneTextDisplay(racer, "raceEvent_AICar" + index, carScreen);
                nameText = new BoneTextDisplay(racer, "raceEvent_AIName" + index, pathScreen);
            } else {
                carText = new BoneTextDisplay(racer, "raceEvent_playerCar", carScreen);
                nameText = new BoneTextDisplay(racer, "raceEvent_playerName", pathScreen);
            }
            applyAttachments();
        }

        public static LiveEventPlayer getEntry(RaceEntry raceEntry) {
            return raceEntry.player;
        }

        /**
         * targetTime scales progress to the path length. For example, progress 30 of target 60 on
         * a 4-second path gives 2 seconds.
         */
        private void syncPathProgress() {
            float duration = pathScreen.skeleton.getData().a(pathId).getDuration();
            targetTime = player.getProgress() / racer.getTargetValue(false) * duration;
            // On the player's first view, the path starts at the progress seen last time and then
            // plays up to targetTime, animating the gain. For example, seen 20 of 60 on a 3-second
            // path starts at 1 second. Every other case jumps straight to targetTime.
            if (!player.isEnemyAI() && !racer.isProgressSeen()) {
                if (!racer.isProgressSeen()) {
                    // start the player's path at the progress shown last time
                    float seenTime = duration * (racer.getSeenProgress() / racer.getTargetValue(false));
                    pathScreen.setTrackTime(seenTime);
                    pathScreen.advance();
                    pathScreen.advance();
                    racer.markProgressSeen();
                }
            } else {
                pathScreen.setTrackTime(targetTime);
                pathScreen.advance();
                pathScreen.advance();
            }
        }

        private void applyAttachments() {
            // Each "slot-attachment" string sets one attachment on the path skeleton. A string
            // without a dash passes null as the attachment. A failing entry is printed and
            // skipped, so the rest still apply.
            String[] attachments = racer.getAttachmentOverrides();
            if (attachments != null) {
                for (int i = 0; i < attachments.length; i++) {
                    // entries have the form "slot-attachment"
                    String[] parts = attachments[i].split("-");
                    String slot = parts[0];
                    String attachment = parts.length > 1 ? parts[1] : null;
                    try {
                        pathScreen.skeleton.setAttachment(slot, attachment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void animationEventOfSkeleton(int animationId, float time, String event) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            // AI cars go from enter to an idle loop. The player car goes enter, then moving
            // (repeated until arrived), then idle. When the path completes, victory plays and the
            // chest exits; when victory completes, checkCompletion runs and the car idles. For
            // every entry the chest enter leads to the chest idle loop.
            if (player.isEnemyAI()) {
                if (animationId == carEnterId) {
                    carScreen.playAnimation(carIdleId, true);
                }
            } else if (animationId == carEnterId) {
                carScreen.playAnimation(carMovingId, false);
            } else if (animationId == carMovingId) {
                if (arrived) {
                    carScreen.playAnimation(carIdleId, true);
                } else {
                    carScreen.playAnimation(carMovingId, false);
                }
            } else if (animationId == pathId) {
                carScreen.playAnimation(carVictoryId, false);
                if (chestScreen != null) {
                    chestScreen.playAnimation(chestExitId, false);
                }
            } else if (animationId == carVictoryId) {
                checkCompletion();
                carScreen.playAnimation(carIdleId, true);
            }
            if (chestScreen != null && animationId == chestEnterId) {
                chestScreen.playAnimation(chestIdleId, true);
            }
        }

        /**
         * Releases the bitmaps, the renderers and the chest panel and bubble, then nulls the bone
         * references.
         */
        public void dispose() {
            if (avatar != null) {
                avatar.dispose();
            }
            avatar = null;
            if (avatarFrame != null) {
                avatarFrame.dispose();
            }
            avatarFrame = null;
            if (carScreen != null) {
                carScreen.dispose();
            }
            carScreen = null;
            if (pathScreen != null) {
                pathScreen.dispose();
            }
            pathScreen = null;
            if (chestScreen != null) {
                chestScreen.dispose();
            }
            chestScreen = null;
            if (chestPanel != null) {
                chestPanel.dispose();
            }
            chestPanel = null;
            if (rewardBubble != null) {
                rewardBubble.dispose();
            }
            rewardBubble = null;
            avatarBone = null;
            iconBone = null;
            rewardBone = null;
            pathPanelBone = null;
        }

        public boolean isVictoryPlaying() {
            int anim = carScreen.currentAnim;
            // True during victory, or during moving while the path is still short of targetTime.
            return anim == carVictoryId || anim == carMovingId && pathScreen.getTrackTime() < targetTime;
        }

        public boolean isRewardBoxHit(int x, int y) {
            // False without a chest, before hitName is consulted.
            return chestScreen != null && chestPanel.hitName(x, y).equals("reward_box");
        }

        public void useReward() {
            // Called only after isRewardBoxHit returned true. That needs a chest, and rewardBubble
            // is created together with the chest.
            rewardBubble.open();
        }

        public void drawAvatars(PolygonSpriteBatch spriteBatch) {
            // The avatar and its frame share one size: avatar bone scale times path panel scale
            // times screen scale.
            Bitmap.drawAtBone(spriteBatch, avatar, avatarBone, avatarBone.getWorldScaleX() * pathPanelBone.getWorldScaleX() * scale);
            Bitmap.drawAtBone(spriteBatch, avatarFrame, avatarBone, avatarBone.getWorldScaleX() * pathPanelBone.getWorldScaleX() * scale);
        }

        public void drawDebugInfo(PolygonSpriteBatch spriteBatch, float x, float y) {
            if (!GameConfig.showStartupLogs && Debug.DebugLog.enabled) {
                String playerName = PlayerProfile.getPlayerName();
                String nameLine = "Name " + (player.isEnemyAI() ? player.getName() : playerName) + "  Anim =" + carScreen.getAnimationName();
                Bitmap.drawText(spriteBatch, nameLine, x, y, Point.ZERO);
                Bitmap.drawText(spriteBatch, "rank" + rank + "(" + player.getProgress() + ") " + (player.isEnemyAI() ? player.getDetails() : ""), x, y + 25.0f, Point.ZERO);
                if (rankButton != null) {
                    rankButton.render(spriteBatch);
                }
            }
        }

        public void drawNameAndCar(PolygonSpriteBatch spriteBatch) {
            // The car label scales with the icon bone and the name with the avatar bone.
            carText.draw(spriteBatch, iconBone.getWorldScaleX() * scale);
            nameText.draw(spriteBatch, avatarBone.getWorldScaleX() * scale);
            if (Debug.DebugLog.enabled) {
                Bitmap.drawScaledText(spriteBatch, player.getProgressText(racer), iconBone.getWorldX(), iconBone.getWorldY(), Point.ZERO, 0.8f);
            }
        }

        public void drawBubble(PolygonSpriteBatch spriteBatch) {
            if (rewardBubble != null) {
                rewardBubble.draw(spriteBatch);
            }
        }

        public void drawRewardAndCar(PolygonSpriteBatch spriteBatch, float scale) {
            // Order is chest, then car, then path if visible, so the path lies over the car.
            if (chestScreen != null) {
                Renderer.drawSkeleton(spriteBatch, chestScreen.skeleton);
                chestPanel.draw(spriteBatch, Point.ZERO);
            }
            Renderer.drawSkeleton(spriteBatch, carScreen.skeleton);
            if (racer.isPathVisible()) {
                Renderer.drawSkeleton(spriteBatch, pathScreen.skeleton);
            }
        }

        public void playExit() {
            carScreen.playAnimation(carExitId, false);
            // Skips a chest whose exit is already playing, e.g. one that started when the path
            // completed.
            if (chestScreen != null && chestScreen.currentAnim != chestExitId) {
                chestScreen.playAnimation(chestExitId, false);
            }
        }

        /**
         * For an unfinished AI at index 1 this gives "AICar1_enter", "AICar1_idle", "AICar1_exit"
         * and "AI_path1". Chest ids are computed for every rank, e.g. "treasureChest2_enter" for
         * rank 2, even when no chest is built.
         */
        public final void loadAnimationIds(int index) {
            if (player.isEnemyAI()) {
                if (reachedTarget) {
                    carEnterId = GameUtils.idOf("AICar" + index + "_victoryEntry");
                    carIdleId = GameUtils.idOf("AICar" + index + "_victoryIdle");
                    carExitId = GameUtils.idOf("AICar" + index + "_victoryExit");
                } else {
                    carEnterId = GameUtils.idOf("AICar" + index + "_enter");
                    carIdleId = GameUtils.idOf("AICar" + index + "_idle");
                    carExitId = GameUtils.idOf("AICar" + index + "_exit");
                }
                pathId = GameUtils.idOf("AI_path" + index);
            } else {
                carEnterId = GameUtils.idOf("playerCar_enter");
                carMovingId = GameUtils.idOf("playerCar_moving");
                carIdleId = GameUtils.idOf("playerCar_idle");
                carExitId = GameUtils.idOf("playerCar_exit");
                carVictoryId = GameUtils.idOf("playerCar_victory");
                pathId = GameUtils.idOf("player_path");
            }
            chestEnterId = GameUtils.idOf("treasureChest" + rank + "_enter");
            chestIdleId = GameUtils.idOf("treasureChest" + rank + "_idle");
            chestExitId = GameUtils.idOf("treasureChest" + rank + "_exit");
        }

        public void updateAnimations(float scale) {
            // The debug button follows the avatar bone on each call.
            if (rankButton != null) {
                rankButton.setPosition(avatarBone.getWorldX(), avatarBone.getWorldY());
                rankButton.update();
            }
            carScreen.skeleton.x(iconBone);
            // The car scales with the icon bone's world scale times the screen scale.
            carScreen.skeleton.getRootBone().setScale(iconBone.getWorldScaleX() * scale, iconBone.getWorldScaleY() * scale);
            carScreen.advance();
            // stop the path once the car has reached its progress
            if (pathScreen.getTrackTime() >= targetTime) {
                // The path pauses once it reaches targetTime, and runs at normal speed while it is
                // short of it.
                pathScreen.setTimeScale(0.0f);
                // arrived is set only if the car is not idle yet. The moving loop reads it on its
                // next completion.
                if (!arrived && carScreen.currentAnim != carIdleId) {
                    arrived = true;
                }
            } else {
                pathScreen.setTimeScale(1.0f);
            }
            pathScreen.skeleton.getRootBone().setScale(scale);
            // The path panel copies the main panel's world scale, so each entry's path follows the
            // main panel's scaling.
            pathPanelBone.setScale(panelBone.getWorldScaleX());
            pathScreen.advance();
            if (chestScreen != null) {
                // The chest, its hit boxes and its reward bubble follow the reward bone and the
                // screen scale.
                chestScreen.skeleton.x(rewardBone);
                chestScreen.skeleton.getRootBone().setScale(rewardBone.getWorldScaleX() * scale);
                chestScreen.advance();
                chestPanel.update();
                rewardBubble.update(scale);
            }
        }
    }
}
