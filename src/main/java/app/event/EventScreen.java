/*
 * Runs a live-event progress screen by loading one skeleton asset into several renderers: the main
 * screen, an optional path, a popup overlay, and one per checkpoint. It builds checkpoint objects
 * from the current stage's reward data and picks animation ids from the event's mode, stage number
 * and status. Control moves mostly through animation completion: taps only start click animations,
 * and onAnimationComplete then chains tutorial popups, collects checkpoints, or pushes reward,
 * info, next-stage and event-over screens held by the parent. setEvent must run before initialize,
 * and initialize must run before update and paint; deallocate releases renderers and bitmaps.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotPaintListener;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import app.ability.PlayerProfile;
import collision.CollisionBoxFactory;
import debug.DebugLog;
import util.GameUtils;
import util.ObjectList;
import util.SkeletonListener;

import java.util.Comparator;

/**
 * Implements SlotPaintListener so the path skeleton and the checkpoints can be drawn from inside
 * named slots of the main skeleton (see paintSlot), which places them within its draw order rather
 * than on top of it.
 */
public class EventScreen extends GameScreen implements SlotPaintListener {
    public final ScreenHolder parent;
    /**
     * The popup is parked on this id whenever no tutorial popup is showing; paintOverlay and
     * pointerReleased test for it.
     */
    public static final int BLANK_ANIM = GameUtils.getId("blank");
    /**
     * The event whose state drives every decision here; it is read from loadAssets onward, so it
     * must be set before initialize.
     */
    public LiveEvent progress;
    /**
     * Checkpoints in config order, keeping only reward data that has at least one reward; the
     * search helpers below scan them in this order.
     */
    public ObjectList checkpoints;
    /**
     * Holds Integer indices into checkpoints, sorted by RewardData.order; painting and hit testing
     * follow this order.
     */
    public ObjectList visibleCheckpoints;
    public Bitmap avatarBitmap;
    public Bitmap frameBitmap;
    /**
     * Read from the event config key "mainScreen" in loadAssets, defaulting to 1, and applied to
     * root bones every frame.
     */
    public float uiScale = 1f;
    /**
     * Set by an animation event in animationEventOfSkeleton and cleared again by initialize.
     */
    public boolean avatarHidden;
    public Renderer mainSkeleton;
    /**
     * Collision boxes of the main skeleton; tap handling maps positions to box names such as
     * "close_box" through it.
     */
    public CollisionBoxFactory mainRenderer;
    public Renderer pathSkeleton;
    public Renderer popup;
    public CollisionBoxFactory popupRenderer;
    /**
     * Queue of tutorial popup names such as "tutorial1"; the head is the popup currently playing,
     * and it is removed when its exit animation finishes.
     */
    public ObjectList popupAnimNames;
    /**
     * These three ids are derived from the queue head by appending "_enter", "_idle" and "_exit".
     */
    public int popupEnterAnim;
    public int popupIdleAnim;
    public int popupExitAnim;
    public EventPanel popupTask;
    /**
     * Set when play is tapped with nothing to collect, or when a stage completes and another stage
     * follows; the exit-animation handler consumes and clears it.
     */
    public boolean exitPending;
    /**
     * Animation time at which updateAvatarBar freezes the path animation, computed in
     * applyProgressAnimation.
     */
    public float pathLengthOut;
    public EventPanel generalPanel;
    public EventPanel pathPanel;
    public EventPanel objectivePanel;
    public EventPanel buttonTask;
    public Sprite2 plusOne;
    public Sprite2 bonusPlus100;
    public Bone avatarBone;
    public Bone progressBone;
    public Bone panelBone;
    public Bone pathPanelBone;
    /**
     * These slots stay null when the config names no slot; paint then draws the path and the
     * checkpoints directly instead of through paintSlot.
     */
    public Slot pathSlot;
    public Slot checkpointSlot;
    public boolean loaded;
    /**
     * Keeps openNextScreen from pushing the event-over screen more than once per initialize,
     * because update checks the timer every frame.
     */
    public boolean transitionStarted;
    /**
     * Ids of the main skeleton's animations, filled by resolveAnimIds from the stage, checkpoint
     * and status.
     */
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public int pathId;
    public int closeClickId;
    public int playClickId;
    public int infoClickId;

    public EventScreen(int id, ScreenManager sm, ScreenHolder parent, String mapName) {
        super(id, sm, mapName);
        this.parent = parent;
    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        // The root scale is set before the frame update so world transforms reflect the current
        // uiScale, and the boxes are refreshed afterward so hit tests match what is drawn.
        mainSkeleton.skeleton.getRootBone().setScale(uiScale);
        mainSkeleton.updateFrame();
        mainRenderer.updateBoxes();
        popup.skeleton.getRootBone().setScale(uiScale);
        popup.updateFrame();
        popupRenderer.updateBoxes();

        // Updates the path skeleton after the main one, because its panel bone copies the main
        // panel bone's world scale.
        updateAvatarBar();

        // Once the timer runs out, the event-over screen opens, unless the parent is busy or the
        // status is 2; transitionStarted stops this from repeating every frame.
        if (progress.getTimeLeft() <= 0 && !parent.isBusy() && progress.getStatus() != 2 && !transitionStarted) {
            openNextScreen();
        }

        // Status 2 forces the exit animation, and the currentAnimation check stops it from
        // restarting each frame.
        if (progress.getStatus() == 2 && mainSkeleton.currentAnimation != exitAnim) {
            mainSkeleton.setAnimation(exitAnim, false);
        }

        // Checkpoints follow bones of the main skeleton, so their layout is refreshed only after
        // that skeleton's frame update.
        for (int i = 0; i < checkpoints.size(); i++) {
            ((Checkpoint) checkpoints.get(i)).updateLayout();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onStateChanged(int oldState, int newState, String[] extraData) {

    }

    @Override
    public void onAnimationComplete(int anim) {
        // A finished popup enter loops the idle animation until the player taps the "tutorialBox"
        // box in pointerReleased.
        if (anim == popupEnterAnim) {
            popup.setAnimation(popupIdleAnim, true);

        } else if (anim == popupExitAnim) {
            // When a popup exits, its name is dropped from the queue; if another name remains, say
            // "tutorial2", its ids become "tutorial2_enter", "tutorial2_idle" and
            // "tutorial2_exit", and a new panel task is built for it.
            popupAnimNames.remove(0);
            if (popupAnimNames.size() > 0) {
                String nextPopup = (String) popupAnimNames.get(0);
                popupEnterAnim = GameUtils.getId(nextPopup + "_enter");
                popupIdleAnim = GameUtils.getId(nextPopup + "_idle");
                popupExitAnim = GameUtils.getId(nextPopup + "_exit");
                popup.setAnimation(popupEnterAnim, false);
                popupTask = new EventPanel(progress, nextPopup, popup);

            } else {
                // With the queue empty, the tutorial is recorded as shown, so the next loadAssets
                // clears the queue, and the popup returns to the blank animation.
                progress.markTutorialShown();
                popup.setAnimation(BLANK_ANIM, true);
            }

        } else if (anim == enterAnim) {
            // When the main enter animation finishes, at most one action runs: pending tutorial
            // popups come first, then status 1 opens the next screen, then an automatic collect if
            // one of the checks allows it.
            if (popupAnimNames.size() > 0) {
                String nextPopup = (String) popupAnimNames.get(0);
                popupEnterAnim = GameUtils.getId(nextPopup + "_enter");
                popupIdleAnim = GameUtils.getId(nextPopup + "_idle");
                popupExitAnim = GameUtils.getId(nextPopup + "_exit");
                popup.setAnimation(popupEnterAnim, false);
                popupTask = new EventPanel(progress, nextPopup, popup);

            } else if (progress.getStatus() == 1) {
                if (!transitionStarted) {
                    openNextScreen();
                }

            } else if (shouldCollectCheckpoint() || shouldCollectPathCheckpoint()) {
                // Either check returning true implies findCollectableCheckpoint is non-null here.
                findCollectableCheckpoint().collect();
            }

            // The main skeleton always settles into idle after its enter animation, whichever
            // branch ran above.
            mainSkeleton.setAnimation(idleAnim, true);
            // In checkpoint mode, displayed progress catches up to real progress unless the goal
            // has already been reached.
            if (progress.config.checkpointMode && !progress.hasReached(progress.config.goal)) {
                progress.syncProgressOnScreen();
            }

        } else if (anim == closeClickId) {
            // Close only plays the exit animation; the exit branch below decides where to go.
            mainSkeleton.setAnimation(exitAnim, false);

        } else if (anim == playClickId) {
            // Play collects the first unclaimed, unlocked checkpoint. Checkpoint mode opens the
            // reward screen at once, while path mode plays the checkpoint's exit, and
            // Checkpoint.animationStateCompleteOfSkeleton opens the reward when that exit
            // finishes. With nothing to collect, the screen exits with exitPending set.
            Checkpoint checkpoint = findCollectableCheckpoint();
            if (checkpoint != null) {
                mainSkeleton.setAnimation(idleAnim, true);
                if (progress.config.checkpointMode) {
                    openCheckpointReward(checkpoint);

                } else {
                    checkpoint.collect();
                }

            } else {
                exitPending = true;
                mainSkeleton.setAnimation(exitAnim, false);
            }

        } else if (anim == infoClickId) {
            // Returns to idle first so the screen is interactive again when the info screen is
            // popped.
            mainSkeleton.setAnimation(idleAnim, true);
            parent.infoScreen.setEvent(progress);
            ScreenNavigator.pushScreen(parent.infoScreen);

        } else if (anim == exitAnim) {
            // The parent is notified first; then, if time has run out, the event completes and the
            // screen closes. Otherwise exitPending or status 1 is handled, and any other case just
            // closes the screen.
            parent.onEventScreenClosed();
            if (canAutoAdvance()) {
                LiveEventManager2.completeEvent(progress);
                GameFlow.closeEventScreen();
                if (progress.hasParticipationReward()) {
                    parent.rewardStageScreen.setupParticipation(progress);
                    ScreenNavigator.pushScreen(parent.rewardStageScreen);
                }

            } else if (exitPending || progress.getStatus() == 1) {
                exitPending = false;
                // With status 1, the event completes and closes only once no collectable
                // checkpoint remains.
                if (progress.getStatus() == 1) {
                    if (findCollectableCheckpoint() == null) {
                        LiveEventManager2.completeEvent(progress);
                        GameFlow.closeEventScreen();
                        if (progress.hasParticipationReward()) {
                            parent.rewardStageScreen.setupParticipation(progress);
                            ScreenNavigator.pushScreen(parent.rewardStageScreen);
                        }
                    }

                } else if (isEventComplete() && progress.hasNextStage()) {
                    progress.setStageNumber(progress.getStageNumber() + 1);
                    progress.setStageCompleted(false);
                    parent.nextStageScreen.setEvent(progress);
                    parent.showScreen(parent.nextStageScreen);
                }

            } else {
                GameFlow.closeEventScreen();
            }
        }

        // This is checked separately from the chain above. When a path segment finishes, path mode
        // collects any collectable checkpoint, and if displayed progress is still below the
        // maximum, the next segment is chosen and animated. For example, with thresholds 10 and 50
        // and displayed progress 30, updatePathAnim picks the checkpoint at 50.
        if (anim == pathId) {
            Checkpoint checkpoint = findCollectableCheckpoint();
            if (!progress.config.checkpointMode && checkpoint != null) {
                checkpoint.collect();
            }

            if (progress.getProgressOnScreen() < progress.getMaxProgress(false)) {
                updatePathAnim();
                applyProgressAnimation();
            }
        }
    }

    @Override
    public void deallocate() {
        // Each resource is disposed only if present and then nulled, so deallocate tolerates a
        // partially loaded screen or a second call.
        if (mainSkeleton != null) {
            mainSkeleton.dispose();
        }
        mainSkeleton = null;
        if (mainRenderer != null) {
            mainRenderer.dispose();
        }
        mainRenderer = null;
        if (pathSkeleton != null) {
            pathSkeleton.dispose();
        }
        pathSkeleton = null;
        // Bones and slots belong to the disposed skeletons, so only the references are dropped.
        avatarBone = null;
        progressBone = null;
        panelBone = null;
        pathPanelBone = null;
        if (avatarBitmap != null) {
            avatarBitmap.dispose();
        }
        avatarBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.dispose();
        }
        frameBitmap = null;
        pathSlot = null;
        checkpointSlot = null;
        if (checkpoints != null) {
            for (int i = 0; i < checkpoints.size(); i++) {
                ((Checkpoint) checkpoints.get(i)).dispose();
            }
        }
        checkpoints = null;
        if (popup != null) {
            popup.dispose();
        }
        popup = null;
        if (popupRenderer != null) {
            popupRenderer.dispose();
        }
        popupRenderer = null;
    }

    @Override
    public void initialize() {
        // Assets must load first, because checkpoint creation looks up bones and slots on
        // mainSkeleton and the path setup uses pathSkeleton.
        loadAssets();
        transitionStarted = false;
        avatarHidden = false;
        loaded = false;
        // An expired timer forces status 1 before anything reads the status, so the animation ids,
        // panels and button below all take their status-1 variants.
        if (progress.getTimeLeft() <= 0 && progress.getStatus() != 1) {
            progress.setStatus(1);
        }

        // Checkpoints must exist before updatePathAnim and applyProgressAnimation, which search
        // them by threshold.
        createCheckpoints();
        resolveAnimIds();
        if (!progress.config.checkpointMode) {
            updatePathAnim();
            applyProgressAnimation();
        }

        // The main skeleton is posed in its enter animation before the panels below are built
        // against it.
        mainSkeleton.setAnimation(enterAnim, false);
        mainSkeleton.updateFrame();
        mainSkeleton.updateFrame();
        generalPanel = new EventPanel(progress, "taskEventScreen_general", mainSkeleton);
        if (!progress.config.checkpointMode) {
            pathPanel = new EventPanel(progress, "taskEvent_path", pathSkeleton);
        }

        // Status 1 selects the "objectiveLost" panel; every other status selects
        // "objectiveOngoing".
        if (progress.getStatus() == 1) {
            objectivePanel = new EventPanel(progress, "taskEventScreen_objectiveLost", mainSkeleton);
        } else {
            objectivePanel = new EventPanel(progress, "taskEventScreen_objectiveOngoing", mainSkeleton);
        }

        // The button panel depends on the checkpoints and status set up above, so it is built
        // last.
        createButtonTask();
        LiveEventTracker.sendScreenEvent(progress);

        // Debug buttons that add progress to the event.
        if (DebugLog.enabled && !GameConfig.releaseBuild) {
            plusOne = Sprite2.create(1, "+1 player progress", (int) (GameManager.screenWidth * 0.2F), (int) (GameManager.screenHeight * 0.1F + GameManager.topOffset), 270, 70);
            plusOne.activate();
            bonusPlus100 = Sprite2.create(1, "+100 player progress", (int) (GameManager.screenWidth * 0.2F), (int) (GameManager.screenHeight * 0.15F + GameManager.topOffset), 300, 70);
            bonusPlus100.activate();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isBackKeyBlocked() {
        // Back is blocked during any tutorial popup phase and during the main enter animation;
        // isInputBlocked applies the same rule.
        return popup.currentAnimation == popupIdleAnim || popup.currentAnimation == popupEnterAnim || popup.currentAnimation == popupExitAnim || mainSkeleton.currentAnimation == enterAnim;
    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public boolean isInputBlocked() {
        return popup.currentAnimation == popupIdleAnim || popup.currentAnimation == popupEnterAnim || popup.currentAnimation == popupExitAnim || mainSkeleton.currentAnimation == enterAnim;
    }

    @Override
    public void onBackPressed() {
        // Back acts only from idle, so it cannot cut into a click or exit animation; it plays the
        // same close click that "close_box" triggers.
        if (mainSkeleton.currentAnimation == idleAnim) {
            mainSkeleton.setAnimation(closeClickId, false);
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch g) {
        GameFlow.paintBackground(g);
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // Paint order sets the layering: main skeleton and its boxes, then the path and
        // checkpoints unless a slot already draws them, then the avatar, the panels, and finally
        // the reward bubbles on top.
        Renderer.paintSkeleton(g, mainSkeleton.skeleton);
        mainRenderer.paint(g, Point.ORIGIN);
        if (pathSkeleton != null && pathSlot == null) {
            Renderer.paintSkeleton(g, pathSkeleton.skeleton);
        }

        if (checkpointSlot == null) {
            for (int i = 0; i < visibleCheckpoints.size(); i++) {
                int index = (Integer) visibleCheckpoints.get(i);
                ((Checkpoint) checkpoints.get(index)).paint(g);
            }
        }

        if (!avatarHidden) {
            // The avatar and its frame share one bone and one scale: 0.2 × uiScale × the bone's
            // world X scale. For example, uiScale 1.5 and a bone scale of 2 give 0.6.
            Bitmap.drawAtBone(g, avatarBitmap, avatarBone, uiScale * 0.2F * avatarBone.getWorldScaleX());
            Bitmap.drawAtBone(g, frameBitmap, avatarBone, uiScale * 0.2F * avatarBone.getWorldScaleX());
        }

        paintPanels(g, uiScale);
        for (int i = 0; i < visibleCheckpoints.size(); i++) {
            int index = (Integer) visibleCheckpoints.get(i);
            ((Checkpoint) checkpoints.get(index)).paintBubble(g);
        }

        if (DebugLog.enabled) {
            Bitmap.drawString(g, GameUtils.getName(mainSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.75F, Point.ORIGIN);
            Bitmap.drawString(g, progress.config.name, GameManager.screenWidth / 2, GameManager.screenHeight * 0.95F, Point.ORIGIN);
        }

        if (plusOne != null) {
            plusOne.paint(g);
        }
        if (bonusPlus100 != null) {
            bonusPlus100.paint(g);
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        // The overlay is drawn only while a popup is active. It first dims the whole screen with
        // black at alpha 180, extended 500 pixels past every edge so screen offsets stay covered.
        if (popup.currentAnimation != BLANK_ANIM) {
            Bitmap.fillRect(g, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 180);
            Renderer.paintSkeleton(g, popup.skeleton);
            popupRenderer.paint(g, Point.ORIGIN);
            if (DebugLog.enabled) {
                Bitmap.drawString(g, GameUtils.getName(popup.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.85F, Point.ORIGIN);
            }

            if (popupTask != null) {
                popupTask.paint(g, uiScale);
            }
        }
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Taps are ignored unless the main skeleton is idle, which also blocks taps during click,
        // enter and exit animations.
        if (mainSkeleton.currentAnimation != idleAnim) {
            return;
        }

        // With no popup showing, the debug buttons are handled first, then the main boxes and then
        // the checkpoints.
        if (popup.currentAnimation == BLANK_ANIM) {
            if (plusOne != null && plusOne.contains(x, y)) {
                String rewardType = progress.getProgressTypes()[0];
                progress.addProgress(rewardType, 1);
                // Rebuilds the screen so the added debug progress shows up in the checkpoints,
                // animations and panels.
                initialize();
            }
            if (bonusPlus100 != null && bonusPlus100.contains(x, y)) {
                String rewardType = progress.getProgressTypes()[0];
                progress.addProgress(rewardType, 100);
                initialize();
            }

            // A box name only starts a click animation; the matching work runs when that animation
            // completes in onAnimationComplete.
            String touchedBox = mainRenderer.getTouchedBoxName(x, y);
            if (touchedBox.equals("close_box")) {
                mainSkeleton.setAnimation(closeClickId, false);
            } else if (touchedBox.equals("play_box")) {
                mainSkeleton.setAnimation(playClickId, false);
            } else if (touchedBox.equals("info_box")) {
                mainSkeleton.setAnimation(infoClickId, false);
            }

            // Checkpoints are tested in reverse paint order, so the one drawn on top wins, and the
            // break stops after the first hit.
            for (int i = visibleCheckpoints.size() - 1; i >= 0; i--) {
                int index = (Integer) visibleCheckpoints.get(i);
                Checkpoint checkpoint = (Checkpoint) checkpoints.get(index);
                if (checkpoint.isTouched(x, y)) {
                    checkpoint.onTouched();
                    break;
                }
            }

        } else if (popup.currentAnimation == popupIdleAnim) {
            // While a popup idles, only a tap on "tutorialBox" dismisses it, by playing its exit
            // animation.
            ObjectList touchedBoxes = popupRenderer.getTouchedBoxNames(x, y);
            if (touchedBoxes != null && touchedBoxes.contains("tutorialBox")) {
                popup.setAnimation(popupExitAnim, false);
            }
        }
    }

    @Override
    public void paintSlot(Slot slot, PolygonSpriteBatch g, Point point) {
        // Called for the slots registered in loadAssets and createCheckpoints, so the path
        // skeleton or the checkpoints are drawn at that slot's place in the main skeleton's order.
        if (slot == pathSlot) {
            if (pathSkeleton != null) {
                Renderer.paintSkeleton(g, pathSkeleton.skeleton);
            }
        } else if (slot == checkpointSlot) {
            for (int i = 0; i < visibleCheckpoints.size(); i++) {
                int index = (Integer) visibleCheckpoints.get(i);
                ((Checkpoint) checkpoints.get(index)).paint(g);
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float totalDuration, String eventName) {
        // Event 60 hides the player avatar.
        if (trackIndex == 60) {
            avatarHidden = true;
        }
    }

    /**
     * Must be called before initialize, since loading, checkpoints and animation ids all read this
     * event.
     */
    public void setEvent(LiveEvent liveEvent) {
        progress = liveEvent;
    }

    /**
     * Passes the current stage number and this checkpoint's reward data to the reward screen
     * before pushing it.
     */
    public final void openCheckpointReward(Checkpoint checkpoint) {
        RewardStage rewardStageScreen = parent.rewardStageScreen;
        rewardStageScreen.setupCheckpointReward(progress, progress.getStageNumber(), checkpoint.reward);
        ScreenNavigator.pushScreen(parent.rewardStageScreen);
    }

    /**
     * In checkpoint mode, a checkpoint is collected automatically only when exactly one is
     * collectable.
     */
    public final boolean shouldCollectCheckpoint() {
        Checkpoint checkpoint = findCollectableCheckpoint();
        return progress.config.checkpointMode && checkpoint != null && getCollectableCheckpoints().size() == 1;
    }

    /**
     * In path mode, a checkpoint is collected automatically when more than one is collectable, or
     * when the first one's threshold is below the player's points. For example, a threshold of 100
     * with 120 points gives true.
     */
    public final boolean shouldCollectPathCheckpoint() {
        Checkpoint checkpoint = findCollectableCheckpoint();
        return !progress.config.checkpointMode && checkpoint != null && (getCollectableCheckpoints().size() > 1 || checkpoint.reward.threshold < progress.player.points);
    }

    /**
     * Sets pathLengthOut to the fraction of the segment that progress covers, between the previous
     * threshold and the next checkpoint. For example, with thresholds 10 and 50 and progress 30,
     * the ratio is (30-10)/(50-10) = 0.5, so the path holds at half its duration. Progress at or
     * past 50 gives the full duration.
     */
    private void applyProgressAnimation() {
        float totalLength = pathSkeleton.skeleton.getData().a(pathId).getDuration();
        Checkpoint currentCheckpoint = checkpointAt(progress.getProgressOnScreen());
        float previousCheckpoint = lastCheckpointBefore(progress.getProgressOnScreen());
        float currentCheckpointValue = currentCheckpoint.reward.threshold;
        if (progress.getProgress() >= currentCheckpointValue) {
            pathLengthOut = totalLength;
        } else {
            float ratio = (progress.getProgress() - previousCheckpoint) / (currentCheckpointValue - previousCheckpoint);
            pathLengthOut = ratio * totalLength;
        }

        // At maximum progress, the path jumps straight to its target time without playing.
        if (progress.isProgressAtMax()) {
            pathSkeleton.setAnimationTime(pathLengthOut);
            pathSkeleton.updateFrame();
            pathSkeleton.updateFrame();

        } else if (!progress.isProgressAtMax()) {
            // Otherwise the animation snaps to displayed progress with time scale 0, so the frame
            // updates pose it without advancing, and updateAvatarBar then plays it up to
            // pathLengthOut. Equal thresholds give a ratio of 1, which avoids dividing by zero.
            float ratio = currentCheckpointValue > previousCheckpoint ? (progress.getProgressOnScreen() - previousCheckpoint) / (currentCheckpointValue - previousCheckpoint) : 1f;
            float pathLength = totalLength * ratio;
            pathSkeleton.setAnimationTime(pathLength);
            float prevTimeScale = pathSkeleton.getTimeScale();
            pathSkeleton.setTimeScale(0f);
            pathSkeleton.updateFrame();
            pathSkeleton.updateFrame();
            pathSkeleton.setTimeScale(prevTimeScale);
            // Displayed progress moves at most to this checkpoint's threshold; the rest is shown
            // when the path finishes and onAnimationComplete moves to the next segment.
            if (progress.getProgress() > currentCheckpointValue) {
                progress.setProgressOnScreen(currentCheckpointValue);
            } else {
                progress.syncProgressOnScreen();
            }
        }
    }

    /**
     * Returns the threshold of the last checkpoint in list order whose threshold is at or below
     * the point, or 0 if there is none. For example, thresholds 10, 50 and 100 with point 60 give
     * 50.
     */
    private float lastCheckpointBefore(float point) {
        int lastPoint = 0;
        for (int i = 0; i < checkpoints.size(); i++) {
            if (point >= ((Checkpoint) checkpoints.get(i)).reward.threshold) {
                lastPoint = ((Checkpoint) checkpoints.get(i)).reward.threshold;
            }
        }
        return lastPoint;
    }

    /**
     * The event is complete when every checkpoint is unlocked and none is left unclaimed.
     */
    public boolean isEventComplete() {
        return getLockedCheckpoints().size() == 0 && findCollectableCheckpoint() == null;
    }

    /**
     * Builds a new list on each call, so callers may keep or change it freely.
     */
    public final ObjectList getCollectableCheckpoints() {
        ObjectList checkpoints1 = new ObjectList();
        for (int i = 0; i < checkpoints.size(); i++) {
            if (!((Checkpoint) checkpoints.get(i)).claimed && ((Checkpoint) checkpoints.get(i)).unlocked) {
                checkpoints1.add(checkpoints.get(i));
            }
        }
        return checkpoints1;
    }

    /**
     * Returns the first checkpoint whose threshold is strictly above the value, or the last one
     * otherwise. For example, thresholds 10, 50 and 100 with value 50 give the checkpoint at 100,
     * and any value of 100 or more also gives it.
     */
    public final Checkpoint checkpointAt(float value) {
        for (int i = 0; i < checkpoints.size(); i++) {
            if (value < ((Checkpoint) checkpoints.get(i)).reward.threshold) {
                return (Checkpoint) checkpoints.get(i);
            }
        }
        return (Checkpoint) checkpoints.getLast();
    }

    public final ObjectList getLockedCheckpoints() {
        ObjectList checkpoints1 = new ObjectList();
        for (int i = 0; i < checkpoints.size(); i++) {
            if (!((Checkpoint) checkpoints.get(i)).unlocked) {
                checkpoints1.add(checkpoints.get(i));
            }
        }
        return checkpoints1;
    }

    /**
     * Returns the first match in config order, the same checkpoint that play and the automatic
     * collect act on.
     */
    public final Checkpoint findCollectableCheckpoint() {
        for (int i = 0; i < checkpoints.size(); i++) {
            Checkpoint checkpoint = (Checkpoint) checkpoints.get(i);
            if (!checkpoint.claimed && checkpoint.unlocked) {
                return checkpoint;
            }
        }
        return null;
    }

    /**
     * Rebuilds both lists from the current stage's reward data; entries with an empty rewards
     * array get no checkpoint and are left out of the display order too.
     */
    public final void createCheckpoints() {
        checkpoints = new ObjectList();
        visibleCheckpoints = new ObjectList();
        ObjectList allCheckpoints = new ObjectList();
        ObjectList items = (ObjectList) progress.config.checkpointsByStage.get(progress.stage);
        for (int i = 0; i < items.size(); i++) {
            RewardData rewardData = (RewardData) items.get(i);
            if (rewardData.rewards.length > 0) {
                checkpoints.add(new Checkpoint(rewardData));
                allCheckpoints.add(rewardData);
            }
        }

        // The slot is hooked up only when the config names a non-empty slot; otherwise paint draws
        // the checkpoints directly.
        String checkpointBone = progress.config.checkpointSlotName;
        if (checkpointBone != null && !checkpointBone.equals("")) {
            checkpointSlot = mainSkeleton.skeleton.findSlot(checkpointBone);
            checkpointSlot.b(this);
        }

        // Checkpoint indices are stored in display order.
        allCheckpoints.sort(new Comparator() {
            public int compareRewards(RewardData lhs, RewardData rhs) {
                return lhs.order < rhs.order ? -1 : (lhs.order > rhs.order ? 1 : 0);
            }

            @Override
            public int compare(Object object, Object object2) {
                return compareRewards((RewardData) object, (RewardData) object2);
            }
        });

        // Maps each sorted reward back to its position in checkpoints by id. Rewards that share an
        // id would add more than one index.
        for (int i = 0; i < allCheckpoints.size(); i++) {
            for (int j = 0; j < checkpoints.size(); j++) {
                if (((Checkpoint) checkpoints.get(j)).reward.id == ((RewardData) allCheckpoints.get(i)).id) {
                    visibleCheckpoints.add(j);
                }
            }
        }
    }

    public void loadAssets() {
        // Falls back to a scale of 1 when the config has no "mainScreen" entry.
        uiScale = (Float) progress.config.scales.get("mainScreen", 1f);
        // The same skeleton data feeds the main, path, popup and checkpoint renderers; each gets
        // its own Renderer, so each plays its own animation.
        SkeletonLoader assetFile = GameAssets.loadSkeleton(progress.config.getAssetFolder() + "/eventScreen_skeleton");
        mainSkeleton = new Renderer(this, assetFile);
        mainRenderer = new CollisionBoxFactory(mainSkeleton.skeleton);
        panelBone = mainSkeleton.skeleton.findBone("panelMain");
        // Centred on screen and shifted down by the parent's vertical offset; the path and popup
        // skeletons use the same position.
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2 + parent.getScreenOffsetY());
        mainSkeleton.updateFrame();
        mainSkeleton.updateFrame();
        // Checkpoint mode takes the avatar and progress bones from the main skeleton. Path mode
        // creates a separate path skeleton that provides those bones and its own panel bone, which
        // updateAvatarBar scales to match the main one.
        if (progress.config.checkpointMode) {
            avatarBone = mainSkeleton.skeleton.findBone("playerAvatar");
            progressBone = mainSkeleton.skeleton.findBone("playerProgress");

        } else {
            pathSkeleton = new Renderer(this, assetFile);
            pathSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + parent.getScreenOffsetY());
            avatarBone = pathSkeleton.skeleton.findBone("playerAvatar");
            progressBone = pathSkeleton.skeleton.findBone("playerProgress");
            pathPanelBone = pathSkeleton.skeleton.findBone("panelMain");
            String pathBone = progress.config.pathSlotName;
            if (pathBone != null && !pathBone.equals("")) {
                pathSlot = mainSkeleton.skeleton.findSlot(pathBone);
                pathSlot.b(this);
            }
        }

        // Uses the event player's avatar name, replaced by the profile's avatar name when the
        // player has no custom avatar.
        String avatarId = progress.player.getAvatarName();
        if (!progress.player.hasCustomAvatar()) {
            avatarId = PlayerProfile.getAvatarName();
        }

        String avatarPath = progress.config.getAssetFolder() + "/avatars/" + avatarId + ".png";
        avatarBitmap = new Bitmap(avatarPath);
        String framePath = progress.config.getAssetFolder() + "/avatars/playerFrame.png";
        frameBitmap = new Bitmap(framePath);

        // The popup starts blank, so no overlay is drawn until a tutorial enter animation starts.
        popup = new Renderer(this, assetFile);
        popup.setAnimation(BLANK_ANIM, false);
        popup.skeleton.setX(GameManager.screenWidth / 2);
        popup.skeleton.setY(GameManager.screenHeight / 2 + parent.getScreenOffsetY());
        popup.updateFrame();
        popupRenderer = new CollisionBoxFactory(popup.skeleton);
        // Tutorial popups are queued only until progress records them as shown.
        popupAnimNames = collectAnimNames(popup);
        if (progress.tutorialShown) {
            popupAnimNames.clear();
        }
    }

    /**
     * Adds one "tutorial" entry for each animation whose name contains both "tutorial" and
     * "_idle", built from the number GameMathUtils.extractNumber pulls from the name, in skeleton
     * data order.
     */
    private ObjectList collectAnimNames(Renderer skeleton) {
        ObjectList animNames = new ObjectList();
        Array animations = skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            String animName = ((Animation) animations.get(i)).getName();
            if (animName.contains("tutorial") && animName.contains("_idle")) {
                animNames.add("tutorial" + GameMathUtils.extractNumber(animName));
            }
        }
        return animNames;
    }

    /**
     * Counts the dismissal, then leaves through the normal exit-animation handling.
     */
    public void dismiss() {
        progress.setDismissCount(progress.getDismissCount() + 1);
        mainSkeleton.setAnimation(exitAnim, false);
    }

    /**
     * Re-reads the unlocked and claimed state from progress. If that completes the event, the
     * completion count rises: the last stage completes the event right away, while an earlier one
     * sets exitPending so the exit handler advances the stage. The button panel is then rebuilt to
     * match.
     */
    public void refreshCheckpoints() {
        for (int i = 0; i < checkpoints.size(); i++) {
            ((Checkpoint) checkpoints.get(i)).refresh();
        }

        if (isEventComplete()) {
            progress.setCompletionCount(progress.getCompletionCount() + 1);
            if (!progress.hasNextStage()) {
                LiveEventManager2.completeEvent(progress);

            } else {
                exitPending = true;
            }

            mainSkeleton.setAnimation(exitAnim, false);
        }

        createButtonTask();
    }

    /**
     * Checkpoint panels are drawn in display order after the main panels, and the path panel
     * exists only in path mode.
     */
    public final void paintPanels(PolygonSpriteBatch g, float scale) {
        objectivePanel.paint(g, scale);
        generalPanel.paint(g, scale);
        buttonTask.paint(g, scale);

        for (int i = 0; i < visibleCheckpoints.size(); i++) {
            int index = (Integer) visibleCheckpoints.get(i);
            ((Checkpoint) checkpoints.get(index)).paintPanel(g);
        }

        if (pathPanel != null) {
            pathPanel.paint(g, scale);
        }

        if (DebugLog.enabled) {
            progress.paintDebug(g);
        }
    }

    /**
     * The button priority is: collect if any checkpoint is collectable, then the status-1 button,
     * then play.
     */
    public final void createButtonTask() {
        if (findCollectableCheckpoint() != null) {
            buttonTask = new EventPanel(progress, "taskEvent_button_collect", mainSkeleton);

        } else if (progress.getStatus() == 1) {
            buttonTask = new EventPanel(progress, "taskEvent_button_lost", mainSkeleton);

        } else {
            buttonTask = new EventPanel(progress, "taskEvent_button_play", mainSkeleton);
        }
    }

    /**
     * Runs every frame from update and has no effect in checkpoint mode, where there is no path
     * skeleton.
     */
    private void updateAvatarBar() {
        if (pathSkeleton != null) {
            // Hold the path animation once it reaches the current progress.
            if (pathSkeleton.getAnimationTime() >= pathLengthOut) {
                pathSkeleton.setTimeScale(0f);
            } else {
                pathSkeleton.setTimeScale(1f);
            }
            pathSkeleton.skeleton.getRootBone().setScale(uiScale);
            // The path panel bone copies the main panel bone's world scale, so both panels resize
            // together during main animations.
            pathPanelBone.setScale(panelBone.getWorldScaleX());
            pathSkeleton.updateFrame();
        }
    }

    /**
     * Checkpoint mode builds names such as "stage2_checkPoint3" plus a suffix and the variation
     * number. For example, variation 1 before the goal is reached gives the enter animation
     * "stage2_checkPoint3_win_enter1" and the idle "stage2_checkPoint3_idle1". Status 1 switches
     * the base to the next checkpoint index for the enter, idle and exit ids alike.
     */
    private void resolveAnimIds() {
        playClickId = GameUtils.getId("playClick");
        closeClickId = GameUtils.getId("closeClick");
        infoClickId = GameUtils.getId("infoClick");
        if (progress.config.checkpointMode) {
            int currentCheckpoint = progress.getCheckpointIndex();
            String baseAnim = "stage" + progress.getStageNumber() + "_checkPoint" + currentCheckpoint;
            // The variation is appended as text; an index of 0 never uses the "_win" enter
            // variant.
            String variation = "" + progress.currentAnimationVariation;

            if (currentCheckpoint > 0) {
                if (progress.getStatus() == 1) {
                    baseAnim = "stage" + progress.getStageNumber() + "_checkPoint" + (currentCheckpoint + 1);
                    enterAnim = GameUtils.getId(baseAnim + "_lose_enter" + variation);
                } else if (progress.hasReached(progress.config.goal)) {
                    enterAnim = GameUtils.getId(baseAnim + "_enter" + variation);
                } else {
                    enterAnim = GameUtils.getId(baseAnim + "_win_enter" + variation);
                }

                idleAnim = GameUtils.getId(baseAnim + "_idle" + variation);
                exitAnim = GameUtils.getId(baseAnim + "_exit" + variation);

            } else {
                if (progress.getStatus() == 1) {
                    baseAnim = "stage" + progress.getStageNumber() + "_checkPoint" + (currentCheckpoint + 1);
                    enterAnim = GameUtils.getId(baseAnim + "_lose_enter" + variation);

                } else {
                    enterAnim = GameUtils.getId(baseAnim + "_enter" + variation);
                }

                idleAnim = GameUtils.getId(baseAnim + "_idle" + variation);
                exitAnim = GameUtils.getId(baseAnim + "_exit" + variation);
            }

        } else {
            // Path mode uses only the stage number, as in "stage1_enter".
            String baseAnim = "stage" + progress.getStageNumber();
            enterAnim = GameUtils.getId(baseAnim + "_enter");
            idleAnim = GameUtils.getId(baseAnim + "_idle");
            exitAnim = GameUtils.getId(baseAnim + "_exit");
        }
    }

    /**
     * Picks the path segment that leads to the checkpoint ahead of displayed progress, and
     * prefixes the stage when stagePaths is set. For example, stage 1 with checkpoint id 2 gives
     * "stage1_path_checkpoint2".
     */
    private void updatePathAnim() {
        Checkpoint currentCheckpoint = checkpointAt(progress.getProgressOnScreen());
        if (progress.config.stagePaths) {
            pathId = GameUtils.getId("stage" + progress.getStageNumber() + "_path_checkpoint" + currentCheckpoint.reward.id);
        } else {
            pathId = GameUtils.getId("path_checkpoint" + currentCheckpoint.reward.id);
        }
        pathSkeleton.setAnimation(pathId, false);
        pathSkeleton.updateFrame();
        pathSkeleton.updateFrame();
    }

    /**
     * The flag is set before the push, so the update check cannot fire again.
     */
    private void openNextScreen() {
        transitionStarted = true;
        parent.eventOverScreen.setEvent(progress);
        ScreenNavigator.pushScreen(parent.eventOverScreen);
    }

    /**
     * The same timer condition as in update, but without the transitionStarted guard.
     */
    private boolean canAutoAdvance() {
        return progress.getTimeLeft() <= 0 && !parent.isBusy() && progress.getStatus() != 2;
    }

    /**
     * Each reward becomes a small skeleton attached to the main skeleton bone "checkPoint<id>".
     * Its claimed and unlocked flags pick one of three animation sets, and it uses the outer
     * screen's progress, uiScale and openCheckpointReward.
     */
    public class Checkpoint implements SkeletonListener {
        public RewardData reward;
        public int enterAnim;
        public int idleAnim;
        public Renderer renderer;
        public CollisionBoxFactory collision;
        public RewardBubble bubble;
        public boolean unlocked;
        public boolean claimed;
        public int exitAnim;
        public Bone parentBone;
        public Bone bubbleBone;
        public Bone goalBone;
        public EventPanel panel;

        public Checkpoint(RewardData rewardData) {
            reward = rewardData;
            SkeletonLoader assetFile = GameAssets.loadSkeleton(progress.config.getAssetFolder() + "/eventScreen_skeleton");
            parentBone = mainSkeleton.skeleton.findBone("checkPoint" + rewardData.id);
            // Unlocked once progress reaches the threshold; claimed when progress lists this
            // reward's id.
            unlocked = progress.getProgress() >= rewardData.threshold;
            claimed = progress.getClaimedCheckpoints().contains(rewardData.id);

            renderer = new Renderer(this, assetFile);
            renderer.skeleton.x(parentBone);
            collision = new CollisionBoxFactory(renderer.skeleton);
            // The ids must be resolved before the enter animation is set on the next lines.
            updateAnimIds();
            renderer.setAnimation(enterAnim, false);
            renderer.updateFrame();
            renderer.updateFrame();
            collision.updateBoxes();
            bubbleBone = renderer.skeleton.findBone("rewardBubbleBone");
            goalBone = renderer.skeleton.findBone("checkPoint_goal");
            bubble = new RewardBubble(bubbleBone, rewardData.rewards);
            // The panel name includes the reward id, for example "taskEventScreen_checkpoint2".
            panel = new EventPanel(rewardData, progress, "taskEventScreen_checkpoint" + rewardData.id, renderer);
        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int animId) {

        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float totalDuration, String eventName) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {
            // After the enter animation, the checkpoint loops its idle animation. An unclaimed
            // checkpoint finishing its exit opens the reward screen, which ends the collect path.
            if (trackIndex == enterAnim) {
                renderer.setAnimation(idleAnim, true);
            }

            if (!claimed && trackIndex == exitAnim) {
                openCheckpointReward(this);
            }
        }

        public void dispose() {
            if (renderer != null) {
                renderer.dispose();
            }
            renderer = null;
            if (collision != null) {
                collision.dispose();
            }
            collision = null;
            if (bubble != null) {
                bubble.dispose();
            }
            bubble = null;
            parentBone = null;
            bubbleBone = null;
            goalBone = null;
        }

        public boolean isTouched(int x, int y) {
            // Only the "reward_box" box counts, claimed checkpoints never respond, and a disposed
            // checkpoint has a null renderer.
            return renderer != null && collision.getTouchedBoxName(x, y).equals("reward_box") && !claimed;
        }

        public void onTouched() {
            // A locked checkpoint shows its reward bubble instead of collecting.
            if (unlocked) {
                collect();
            } else {
                bubble.show();
            }
        }

        public void paint(PolygonSpriteBatch gameGraphics1) {
            Renderer.paintSkeleton(gameGraphics1, renderer.skeleton);
            collision.paint(gameGraphics1, Point.ORIGIN);
            if (DebugLog.enabled) {
                Bitmap.drawScaledString(gameGraphics1, (renderer.getState()) + "", bubbleBone.getWorldX(), bubbleBone.getWorldY() + 100f, Point.ORIGIN, 0.7F);
            }
        }

        public void paintBubble(PolygonSpriteBatch g) {
            if (bubble != null) {
                bubble.paint(g);
                if (DebugLog.enabled) {
                    Bitmap.drawScaledString(g, "RB", bubbleBone.getWorldX(), bubbleBone.getWorldY(), Point.ORIGIN, bubbleBone.getWorldScaleX());
                }
            }
        }

        public void paintPanel(PolygonSpriteBatch g) {
            panel.paint(g, uiScale);
        }

        public void collect() {
            // Collecting only plays the exit animation; the reward opens when it finishes.
            renderer.setAnimation(exitAnim, false);
        }

        /**
         * Re-reads the flags from progress and jumps to the idle animation of the new set without
         * replaying its enter.
         */
        public void refresh() {
            unlocked = progress.getProgress() >= reward.threshold;
            claimed = progress.getClaimedCheckpoints().contains(reward.id);
            if (renderer != null) {
                updateAnimIds();
                renderer.setAnimation(idleAnim, true);
                renderer.updateFrame();
            }
        }

        public final void updateAnimIds() {
            // Claimed checkpoints use the single "_claimed" animation for all three ids. For
            // example, the prefix "cp2" with the checkpoint unlocked gives "cp2_highlight_enter",
            // "cp2_highlight_idle" and "cp2_highlight_exit".
            if (claimed) {
                enterAnim = GameUtils.getId(reward.animationPrefix + "_claimed");
                idleAnim = GameUtils.getId(reward.animationPrefix + "_claimed");
                exitAnim = GameUtils.getId(reward.animationPrefix + "_claimed");

            } else if (unlocked) {
                enterAnim = GameUtils.getId(reward.animationPrefix + "_highlight_enter");
                idleAnim = GameUtils.getId(reward.animationPrefix + "_highlight_idle");
                exitAnim = GameUtils.getId(reward.animationPrefix + "_highlight_exit");

            } else {
                enterAnim = GameUtils.getId(reward.animationPrefix + "_enter");
                idleAnim = GameUtils.getId(reward.animationPrefix + "_idle");
                exitAnim = GameUtils.getId(reward.animationPrefix + "_exit");
            }
        }

        /**
         * Called every frame from update to keep the checkpoint on its parent bone, scaled by
         * uiScale times that bone's world X scale, with its boxes and bubble updated to match.
         */
        public void updateLayout() {
            renderer.skeleton.x(parentBone);
            renderer.skeleton.getRootBone().setScale(uiScale * parentBone.getWorldScaleX());
            renderer.updateFrame();
            collision.updateBoxes();
            bubble.update(1.0F);
        }

        @Override
        public String toString() {
            return "RewardCheckpoint{checkPoint=" + reward + ", parentBone=" + parentBone + '}';
        }
    }
}
