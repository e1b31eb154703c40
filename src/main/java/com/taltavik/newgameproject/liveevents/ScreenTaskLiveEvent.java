/*
 * Drives a live-event task screen built from Spine skeletons: a main panel skeleton, an optional
 * path skeleton that animates progress toward the next checkpoint, a stage overlay skeleton that
 * plays tutorials, and one skeleton per reward checkpoint. onShow loads the skeletons, builds the
 * checkpoint list, picks animation ids and creates the texts. onFrameUpdate advances every
 * skeleton each frame. onAnimationComplete turns finished enter, click, tutorial, path and exit
 * animations into tutorials, reward claims, screen switches and stage changes. Touches only act
 * while the main skeleton idles, and a non-blank stage overlay takes them first. The checkpoints
 * list and visibleCheckpointIndices are shared by drawing, hit testing and the reward queries.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotPaintListener;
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
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Comparator;

/**
 * Implements SlotPaintListener so that paintSlot can draw the path skeleton, or the checkpoint
 * skeletons, inside slots of the main skeleton instead of drawing them directly in render.
 */
public class ScreenTaskLiveEvent extends Screen implements SlotPaintListener {
    /**
     * While the stage skeleton plays this animation the overlay is hidden: renderOverlay draws
     * nothing, and onTouchUp passes touches on to the main panel.
     */
    public static final int blankAnimId = PlatformService.getAnimationId("blank");
    public final LiveEventPanel panel;
    public float scale = 1.0f;
    public LiveEvent event;
    /**
     * Only the current stage's checkpoints that have at least one reward, in data order;
     * getPassedThreshold and findNextCheckpoint scan them in this order.
     */
    public ArrayList<RewardCheckpoint> checkpoints;
    /**
     * Indices into checkpoints, sorted by each checkpoint's orderIndex; they set the order in
     * which checkpoints, labels and bubbles are drawn and the reverse order used for hit testing.
     */
    public ArrayList<Integer> visibleCheckpointIndices;
    /**
     * Set when an animation event with id 60 reaches this screen, and reset in onShow; once set,
     * the player avatar and frame are no longer drawn.
     */
    public boolean eventFired;
    public SpineSkeleton stageSkeleton;
    public CollisionSpine stageCollision;
    /**
     * Queue of tutorial base names; the head is the tutorial currently playing on the stage
     * skeleton and is removed when its exit animation completes.
     */
    public ArrayList<String> tutorialAnimations;
    public int tutorialEnterId;
    public int tutorialIdleId;
    public int tutorialExitId;
    public TextBlock tutorialText;
    /**
     * Set when play is pressed with nothing to claim, or when refreshCheckpoints finds all rewards
     * claimed and the next stage unlocked; the main exit completion reads it and clears it.
     */
    public boolean exitRequested;
    public TextBlock generalText;
    public TextBlock pathText;
    public TextBlock objectiveText;
    public TextBlock buttonText;
    public Button debugPlus1Button;
    public Button debugPlus100Button;
    /**
     * Stops onFrameUpdate from opening the lose popup again on every frame once it has been opened
     * during this showing.
     */
    public boolean rewardShown;
    public int mainEnterId;
    public int mainIdleId;
    public int mainExitId;
    public int closeClickId;
    public int playClickId;
    public int infoClickId;
    public int pathAnimId;
    public SpineSkeleton mainSkeleton;
    public CollisionSpine mainCollision;
    public SpineSkeleton pathSkeleton;
    /**
     * The value to which the Animation time must be set to update the progress bar.
     */
    public float progressWidth;
    /**
     * Bones that place the avatar; they come from the main skeleton when checkpoint enter
     * animations are used, otherwise from the path skeleton.
     */
    public Bone playerAvatarBone;
    public Bone playerProgressBone;
    public Bone panelMainBone;
    public Bone pathPanelBone;
    public Bitmap avatarBitmap;
    public Bitmap avatarFrameBitmap;
    /**
     * When non-null the path skeleton is drawn through paintSlot at this slot's place in the main
     * skeleton, and render skips drawing it.
     */
    public Slot pathSlot;
    /**
     * When non-null the checkpoint skeletons are drawn through paintSlot at this slot, and render
     * skips drawing them.
     */
    public Slot tutorialSlot;
    public boolean initialized;

    /**
     * The panel supplies the other screens this one switches to (lose popup, info, reward, intro)
     * and the top margin; setEvent must be called before onShow.
     */
    public ScreenTaskLiveEvent(int id, GameView gameView, LiveEventPanel panel, String name) {
        super(id, gameView, name);
        this.panel = panel;
    }

    /**
     * Sets progressWidth to the target path-animation time and poses the path at its start.
     * Example: goals 10, 20, 30, on-screen progress 12, player progress 15, animation length 2:
     * passed threshold 10, next goal 20, progressWidth = (15 - 10) / 10 * 2 = 1.0, start time = 2
     * * (12 - 10) / 10 = 0.4, and updatePanelProgress then plays it from 0.4 to 1.0.
     */
    private void updateProgressBar() {
        // Reads the length of the animation chosen by updatePathAnimation, so that method must run
        // first.
        float maxWidth = pathSkeleton.skeleton.getData().findAnimation(PlatformService.idToString(pathAnimId)).getDuration();
        RewardCheckpoint nextCheckpoint = findNextCheckpoint(event.getPlayerProgressOnScreen());
        float passedThreshold = getPassedThreshold(event.getPlayerProgressOnScreen());
        float nextThreshold = nextCheckpoint.checkPoint.goal;
        // Player already at or past the next goal: the bar fills completely, so the path animation
        // can finish and fire its completion in onAnimationComplete.
        if (event.getPlayerProgressInt() >= nextThreshold) {
            this.progressWidth = maxWidth;
        } else {
            this.progressWidth = ((event.getPlayerProgressInt() - passedThreshold) / (nextThreshold - passedThreshold)) * maxWidth;
        }
        // Screen progress already caught up: jump straight to the target time with no animated
        // fill.
        if (event.hasPlayerReachedScreenProgress()) {
            pathSkeleton.setAnimationTime(progressWidth);
            pathSkeleton.update();
            pathSkeleton.update();
        } else if (!event.hasPlayerReachedScreenProgress()) {
            // When progress is past every goal, findNextCheckpoint returns the last checkpoint and
            // the passed threshold equals its goal, so the guard picks the full width instead of
            // dividing by zero.
            float time = nextThreshold > passedThreshold ? maxWidth * ((event.getPlayerProgressOnScreen() - passedThreshold) / (nextThreshold - passedThreshold)) : maxWidth;
            pathSkeleton.setAnimationTime(time);
            // With speed at zero the updates pose the skeleton at the set time without moving it
            // on; the old speed is restored so updatePanelProgress can animate the fill.
            float oldSpeed = pathSkeleton.getSpeed();
            pathSkeleton.setSpeed(0.0f);
            pathSkeleton.update();
            pathSkeleton.update();
            pathSkeleton.setSpeed(oldSpeed);
            // On-screen progress is capped at the next goal so each path animation covers one
            // segment. Example: goals 10, 20, 30, on-screen 5, player 25: on-screen becomes 20,
            // and when the path animation ends the next segment, toward 30, is set up.
            if (event.getPlayerProgressInt() > nextThreshold)
                event.setProgressOnScreen(nextThreshold);
            else
                event.syncProgressOnScreen();
        }
    }

    /**
     * Returns the goal of the last checkpoint, in list order, whose goal is at or below progress,
     * or 0 when none is. Example: goals 10, 20, 30 and progress 25 give 20.
     */
    private float getPassedThreshold(float progress) {
        int passedThreshold = 0;
        for (int i = 0; i < checkpoints.size(); i++) {
            if (progress >= checkpoints.get(i).checkPoint.goal) {
                passedThreshold = checkpoints.get(i).checkPoint.goal;
            }

        }
        return passedThreshold;
    }


    /**
     * Builds tutorial base names from the skeleton's animations whose names contain both
     * "tutorial" and "_idle", as "tutorial" followed by the name's digits from
     * Utility.extractDigits; onAnimationComplete appends _enter, _idle and _exit to these. Order
     * follows the skeleton data.
     */
    private ArrayList<String> collectTutorialAnimations(SpineSkeleton skeleton) {
        ArrayList<String> tutorialAnimationsFromSkeleton = new ArrayList<String>();
        Array<Animation> animations = skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            String name = animations.get(i).getName();
            if (name.contains("tutorial") && name.contains("_idle"))
                tutorialAnimationsFromSkeleton.add("tutorial" + Utility.extractDigits(name));
        }
        return tutorialAnimationsFromSkeleton;
    }

    /**
     * Picks the path animation for the segment ending at the next checkpoint, e.g. stage 2 and
     * checkpoint id 3 give "stage2_path_checkpoint3" or "path_checkpoint3". It does not loop, so
     * its completion reaches onAnimationComplete, which chains the next segment.
     */
    private void updatePathAnimation() {
        RewardCheckpoint nextCheckpoint = findNextCheckpoint(event.getPlayerProgressOnScreen());
        if (event.data.useStageWisePathAnim)
            pathAnimId = PlatformService.getAnimationId("stage" + event.getStage() + "_path_checkpoint" + nextCheckpoint.checkPoint.id);
        else
            pathAnimId = PlatformService.getAnimationId("path_checkpoint" + nextCheckpoint.checkPoint.id);
        pathSkeleton.setAnimationLoop(pathAnimId, false);
        pathSkeleton.update();
        pathSkeleton.update();
    }


    /**
     * Sets rewardShown first so the per-frame check in onFrameUpdate does not open the popup
     * again.
     */
    private void openStageScreen() {
        rewardShown = true;
        panel.losePopupScreen.setLiveEvent(event);
        view.setScreen(panel.losePopupScreen);
    }
    /**
     * True when time has run out, no lose popup is pending and the event state is not 2.
     */
    private boolean isReadyToExit() {
        return event.getTimeRemaining() <= 0 && !panel.hasLosePopup() && event.getEventState() != 2;
    }
    private void updatePanelProgress() {
        // Keeps the path skeleton in sync with the main panel.
        if(pathSkeleton!=null) {
            // Plays the path forward at normal speed until it reaches progressWidth, then holds it
            // there; this is the animated fill set up by updateProgressBar.
            if (pathSkeleton.getAnimationTime() >= progressWidth)
                pathSkeleton.setSpeed(0f);
            else
                pathSkeleton.setSpeed(1f);
            pathSkeleton.skeleton.getRootBone().setScale(scale);
            // Copies the main panel bone's world scale so the path's panel follows the main
            // panel's animated scaling.
            pathPanelBone.setScale(panelMainBone.getWorldScaleX());
            pathSkeleton.update();
        }
    }

    /**
     * Draw order: main skeleton, path (unless painted in a slot), checkpoints (unless painted in a
     * slot), avatar, texts and labels, then reward bubbles last so they sit above everything else.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, mainSkeleton.skeleton);
        mainCollision.paint(polygonSpriteBatch, Point.ZERO);
        if (pathSkeleton != null && pathSlot == null)
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, pathSkeleton.skeleton);
        if (tutorialSlot == null) {
            for (int i = 0; i < visibleCheckpointIndices.size(); i++) {
                int checkpointIdx = visibleCheckpointIndices.get(i);
                checkpoints.get(checkpointIdx).renderCheckpoint(polygonSpriteBatch);
            }
        }
        if (!eventFired) {
            // Avatar size is 0.2 × screen scale × bone world scale; e.g. scale 1 and bone scale
            // 1.5 draw at 0.3. Avatar and frame share the bone so they stay aligned.
            Bitmap.drawBoneBitmapScaled(polygonSpriteBatch, avatarBitmap, playerAvatarBone, scale * 0.2f * playerAvatarBone.getWorldScaleX());
            Bitmap.drawBoneBitmapScaled(polygonSpriteBatch, avatarFrameBitmap, playerAvatarBone, scale * 0.2f * playerAvatarBone.getWorldScaleX());
        }
        renderTexts(polygonSpriteBatch, scale);
        for (int i = 0; i < visibleCheckpointIndices.size(); i++) {
            int checkpointIdx = visibleCheckpointIndices.get(i);
            checkpoints.get(checkpointIdx).renderRewardBubble(polygonSpriteBatch);
        }
        if (Debug.topLevelDebug) {

            String currentAnimationName = PlatformService.getAnimationName(mainSkeleton.currentAnimation);
            Bitmap.drawTextCentered(polygonSpriteBatch, currentAnimationName, GameManager.screenWidth / 2, GameManager.screenHeight * 0.75f, Point.ZERO);


            Bitmap.drawTextCentered(polygonSpriteBatch, event.data.eventID, GameManager.screenWidth / 2, GameManager.screenHeight * 0.95f, Point.ZERO);

        }

        if (debugPlus1Button != null) {
            debugPlus1Button.paint(polygonSpriteBatch);
        }

        if (debugPlus100Button != null) {
            debugPlus100Button.paint(polygonSpriteBatch);
        }
    }

    /**
     * Only while the stage skeleton is not blank: darkens the screen with black at alpha 180,
     * extended 500 pixels past each edge, then draws the stage skeleton and the tutorial text over
     * it.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (stageSkeleton.currentAnimation != blankAnimId) {
            Bitmap.drawPixelRectInt(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 180);
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, stageSkeleton.skeleton);
            stageCollision.paint(polygonSpriteBatch, Point.ZERO);
            if (Debug.topLevelDebug) {
                String currentAnimationName = PlatformService.getAnimationName(stageSkeleton.currentAnimation);
                Bitmap.drawTextCentered(polygonSpriteBatch, currentAnimationName, GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f, Point.ZERO);

            }
            if (tutorialText != null)
                tutorialText.renderTexts(polygonSpriteBatch, scale);
        }

    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Touches are ignored while the main panel is entering, exiting or playing a click
        // animation.
        if (mainSkeleton.currentAnimation != mainIdleId)
            return;
        // An active overlay swallows every touch; only a tap on "tutorialBox" while the tutorial
        // idles starts its exit, which onAnimationComplete turns into the next tutorial.
        if (stageSkeleton.currentAnimation != blankAnimId) {
            if (stageSkeleton.currentAnimation == tutorialIdleId) {
                ArrayList<String> collisions = stageCollision.getNamesAt(x, y);
                if (collisions != null && collisions.contains("tutorialBox"))
                    stageSkeleton.setAnimationLoop(tutorialExitId, false);
            }
            return;
        }
        if (debugPlus1Button != null && debugPlus1Button.contains(x, y)) {
            // Debug buttons add progress to the first entry of the current requirement, then run
            // onShow again so skeletons, checkpoints and texts are rebuilt from the new progress.
            String requirementAction= event.getCurrentRequirement()[0];
            event.applyProgress(requirementAction,1);
            onShow();
        }
        if (debugPlus100Button != null && debugPlus100Button.contains(x, y)) {
            String requirementAction= event.getCurrentRequirement()[0];
            event.applyProgress(requirementAction, 100);
            onShow();
        }
        // Only the click animation starts here; closing, playing or opening info happens when that
        // animation completes in onAnimationComplete.
        String eventScreenCollisionArea = mainCollision.getCollidingBoxName(x, y);
        if (eventScreenCollisionArea.equals("close_box"))
            mainSkeleton.setAnimationLoop(closeClickId, false);
        else if (eventScreenCollisionArea.equals("play_box"))
            mainSkeleton.setAnimationLoop(playClickId, false);
        else if (eventScreenCollisionArea.equals("info_box"))
            mainSkeleton.setAnimationLoop(infoClickId, false);
        // Walks the visible order backwards so the checkpoint drawn last, on top, gets the tap,
        // and stops after the first hit so only one checkpoint reacts.
        for (int k = visibleCheckpointIndices.size() - 1; k >= 0; k--) {
            int checkpointIdx = visibleCheckpointIndices.get(k);
            RewardCheckpoint checkpoint = checkpoints.get(checkpointIdx);
            if (checkpoint.hitsRewardBox(x, y)) {
                checkpoint.collectOrOpen();
                break;
            }
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFrameUpdate() {
        // Root scale is set before each update so bone world transforms use the current screen
        // scale.
        mainSkeleton.skeleton.getRootBone().setScale(scale);
        mainSkeleton.update();
        mainCollision.update();
        stageSkeleton.skeleton.getRootBone().setScale(scale);
        stageSkeleton.update();
        stageCollision.update();
        updatePanelProgress();
        // Same test as isReadyToExit plus rewardShown, so the lose popup opens once per showing.
        if (event.getTimeRemaining() <= 0 && !panel.hasLosePopup() && event.getEventState() != 2 && !rewardShown) {
            openStageScreen();
        }
        // In event state 2 the main exit animation starts once; the check against mainExitId keeps
        // it from restarting each frame.
        if (event.getEventState() == 2 && mainSkeleton.currentAnimation != mainExitId)
            mainSkeleton.setAnimationLoop(mainExitId, false);
        // Runs after the main skeleton update so each checkpoint follows its parent bone's current
        // world position and scale.
        for (int i = 0; i < checkpoints.size(); i++) {
            checkpoints.get(i).updateBone();
        }
    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] args) {

    }

    /**
     * True when no checkpoint is locked and none is unlocked but unclaimed; also true with no
     * checkpoints at all.
     */
    public boolean allRewardsClaimed() {
        return getLockedCheckpoints().size() == 0 && getFirstClaimableCheckpoint() == null;
    }

    /**
     * Returns a new list of the checkpoints that are unlocked and not yet claimed.
     */
    public final ArrayList<RewardCheckpoint> getUnclaimedCheckpoints() {
        ArrayList<RewardCheckpoint> unclaimedCheckpoints = new ArrayList<RewardCheckpoint>();
        for (int i = 0; i < checkpoints.size(); i++) {
            if (!checkpoints.get(i).claimed && checkpoints.get(i).unlocked)
                unclaimedCheckpoints.add(checkpoints.get(i));
        }
        return unclaimedCheckpoints;
    }

    /**
     * First checkpoint in list order whose goal is strictly above the progress, else the last one.
     * Example: goals 10, 20, 30 with progress 20 give 30; progress 35 gives 30.
     */
    public final RewardCheckpoint findNextCheckpoint(float playerProgressOnScreen) {
        for (int i = 0; i < checkpoints.size(); i++) {
            if (playerProgressOnScreen < checkpoints.get(i).checkPoint.goal)
                return checkpoints.get(i);
        }
        return checkpoints.peekLast();
    }

    public final ArrayList<RewardCheckpoint> getLockedCheckpoints() {
        ArrayList<RewardCheckpoint> unclaimedCheckpoints = new ArrayList<RewardCheckpoint>();
        for (int i = 0; i < checkpoints.size(); i++) {
            if (!checkpoints.get(i).unlocked)
                unclaimedCheckpoints.add(checkpoints.get(i));
        }
        return unclaimedCheckpoints;
    }

    /**
     * Callers check for null, except the main-enter branch of onAnimationComplete, where
     * isSingleCheckpointLeft or isNonStageRewardPending has already proved one exists.
     */
    public final RewardCheckpoint getFirstClaimableCheckpoint() {
        for (int i = 0; i < checkpoints.size(); i++) {
            RewardCheckpoint checkpoint = checkpoints.get(i);
            if (!checkpoint.claimed && checkpoint.unlocked)
                return checkpoint;
        }
        return null;
    }

    /**
     * Needs mainSkeleton loaded, because each RewardCheckpoint reads its parent bone from it, so
     * onShow calls this after loadSkeletons. Example of the ordering: ids 1, 2, 3 with orderIndex
     * 2, 0, 1 give visible indices [1, 2, 0].
     */
    public final void buildCheckpoints() {
        checkpoints = new ArrayList<RewardCheckpoint>();
        visibleCheckpointIndices = new ArrayList<Integer>();
        ArrayList<LiveEventCheckPoint> tempCheckpoints = new ArrayList<LiveEventCheckPoint>();
        ArrayList<LiveEventCheckPoint> checkPoints = event.data.checkPoints.get(event.currentStage);
        for (int i = 0; i < checkPoints.size(); i++) {
            LiveEventCheckPoint checkPoint = checkPoints.get(i);
            if (checkPoint.rewards.length > 0) {
                checkpoints.add(new RewardCheckpoint(checkPoint));
                tempCheckpoints.add(checkPoint);
            }
        }
        // An empty or null slot name leaves tutorialSlot unset, and render then draws the
        // checkpoints directly.
        String slot = event.data.paintRewardOnSlot;
        if (slot != null && !slot.equals("")) {
            tutorialSlot = mainSkeleton.skeleton.findSlot(slot);
            SpineSkeleton.setSlotPaintListener(tutorialSlot, this);
        }
        tempCheckpoints.sort(new Comparator<LiveEventCheckPoint>() {
            @Override
            public int compare(LiveEventCheckPoint a, LiveEventCheckPoint b) {
                int orderA = a.orderIndex;
                int orderB = b.orderIndex;
                if (orderA < orderB)
                    return -1;
                if (orderA > orderB)
                    return 1;
                return 0;
            }
        });
        // Maps each sorted checkpoint back to its position in checkpoints by id; every checkpoint
        // with a matching id adds an index.
        for (int i = 0; i < tempCheckpoints.size(); i++) {
            for (int j = 0; j < checkpoints.size(); j++) {
                if (checkpoints.get(j).checkPoint.id == tempCheckpoints.get(i).id)
                    visibleCheckpointIndices.add(j);
            }
        }

    }

    public void loadSkeletons() {
        // Screen scale comes from the event's "mainScreen" entry, default 1.0; the main, path and
        // stage skeletons all share the same cached skeleton resources.
        scale = event.data.overallScale.getOrDefault("mainScreen", 1.0f);
        SkeletonResources skeletonData = BitmapCacher.getCachedSkeleton(event.data.getAssetPath() + "/eventScreen_skeleton");
        mainSkeleton = new SpineSkeleton(this, skeletonData);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        panelMainBone = mainSkeleton.skeleton.findBone("panelMain");
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        mainSkeleton.update();
        mainSkeleton.update();

        // With checkpoint enter animations no path skeleton is created, and the avatar bones are
        // taken from the main skeleton.
        if (event.data.playCheckPointEnterAnims) {
            playerAvatarBone = mainSkeleton.skeleton.findBone("playerAvatar");
            playerProgressBone = mainSkeleton.skeleton.findBone("playerProgress");
        } else {
            pathSkeleton = new SpineSkeleton(this, skeletonData);
            pathSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + panel.getTopMargin());
            playerAvatarBone = pathSkeleton.skeleton.findBone("playerAvatar");
            playerProgressBone = pathSkeleton.skeleton.findBone("playerProgress");
            pathPanelBone = pathSkeleton.skeleton.findBone("panelMain");
            // The path skeleton may be painted on a slot of the main skeleton

            String slot = event.data.paintPathOnSlot;
            if (slot != null && !slot.equals("")) {
                pathSlot = mainSkeleton.skeleton.findSlot(slot);
                SpineSkeleton.setSlotPaintListener(pathSlot, this);
            }
        }

        // Falls back to the profile's avatar when the event player has none; the image is loaded
        // from the event's avatars folder.
        String playerAvatar = event.player.getAvatar();
        if (!event.player.hasAvatar()) {
            playerAvatar = PlayerProfile.getAvatar();
        }
        String avatarPath = event.data.getAssetPath() + "/avatars/" + playerAvatar + ".png";
        avatarBitmap = new Bitmap(avatarPath);
        String avatarFramePath = event.data.getAssetPath() + "/avatars/playerFrame.png";
        avatarFrameBitmap = new Bitmap(avatarFramePath);
        stageSkeleton = new SpineSkeleton(this, skeletonData);
        // The stage skeleton starts blank so the overlay stays hidden until a tutorial starts
        // after the main enter animation.
        stageSkeleton.setAnimationLoop(blankAnimId, false);
        stageSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        stageSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        stageSkeleton.update();
        stageCollision = new CollisionSpine(stageSkeleton.skeleton);
        tutorialAnimations = collectTutorialAnimations(stageSkeleton);
        // Emptying the queue when the tutorial was already shown makes the main enter completion
        // skip the tutorials.
        if (event.mainScreenTutorialShown)
            tutorialAnimations.clear();
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventData) {//event id =60
        // Every skeleton built with this screen as its listener reports here; only this id has an
        // effect.
        if (animationId == 60)
            eventFired = true;
    }

    @Override
    public void onAnimationComplete(int id) {
        // Tutorial enter leads into its looping idle, which waits for a tap on the tutorial box.
        if (id == tutorialEnterId) {
            stageSkeleton.setAnimationLoop(tutorialIdleId, true);
        } else if (id == tutorialExitId) {
            // Drops the finished tutorial; the next one starts with its own texts, or, when none
            // is left, the event records the tutorial as shown and the overlay goes blank.
            tutorialAnimations.removeAt(0);
            if (tutorialAnimations.size() > 0) {
                String tutorialPath = tutorialAnimations.get(0);
                tutorialEnterId = PlatformService.getAnimationId(tutorialPath + "_enter");
                tutorialIdleId = PlatformService.getAnimationId(tutorialPath + "_idle");
                tutorialExitId = PlatformService.getAnimationId(tutorialPath + "_exit");
                stageSkeleton.setAnimationLoop(tutorialEnterId, false);

                tutorialText = new TextBlock(event, tutorialPath, stageSkeleton);
            } else {
                event.setMainTutorialShown();
                stageSkeleton.setAnimationLoop(blankAnimId, true);
            }
        } else if (id == mainEnterId) {
            // After the main panel enters: tutorials first; else state 1 opens the lose popup;
            // else a pending reward is claimed automatically. The panel then idles in every case.
            if (tutorialAnimations.size() > 0) {
                String tutorialPath = tutorialAnimations.get(0);
                tutorialEnterId = PlatformService.getAnimationId(tutorialPath + "_enter");
                tutorialIdleId = PlatformService.getAnimationId(tutorialPath + "_idle");
                tutorialExitId = PlatformService.getAnimationId(tutorialPath + "_exit");
                stageSkeleton.setAnimationLoop(tutorialEnterId, false);
                tutorialText = new TextBlock(event, tutorialPath, stageSkeleton);
            } else if (event.getEventState() == 1) {
                panel.losePopupScreen.setLiveEvent(event);
                view.setScreen(panel.losePopupScreen);
            } else if (isSingleCheckpointLeft() || isNonStageRewardPending()) {
                //check and collect rewards if progress was gained.
                getFirstClaimableCheckpoint().playClaimAnimation();
            }
            mainSkeleton.setAnimationLoop(mainIdleId, true);
            // On-screen progress is synced only when it is not behind by more than the configured
            // gap; otherwise it stays for the enter animations to show.
            if (event.data.playCheckPointEnterAnims && !event.isProgressBehind(event.data.checkPointEnterAnimsGap))
                event.syncProgressOnScreen();
        } else if (id == closeClickId) {
            mainSkeleton.setAnimationLoop(mainExitId, false);
        } else if (id == playClickId) {
            // Play claims the first claimable reward: with enter animations the reward screen
            // opens directly, otherwise the chest exit animation plays and its completion opens
            // it. With nothing to claim the panel exits.
            RewardCheckpoint firstClaimableCheckpoint = getFirstClaimableCheckpoint();
            if (firstClaimableCheckpoint != null) {
                mainSkeleton.setAnimationLoop(mainIdleId, true);
                if (event.data.playCheckPointEnterAnims)
                    showRewardScreen(firstClaimableCheckpoint);
                else
                    firstClaimableCheckpoint.playClaimAnimation();
            } else {
                exitRequested = true;
                mainSkeleton.setAnimationLoop(mainExitId, false);
            }
        } else if (id == infoClickId) {
            mainSkeleton.setAnimationLoop(mainIdleId, true);
            panel.infoScreen.setLiveEvent(event);
            view.setScreen(panel.infoScreen);
        } else if (id == mainExitId) {
            // The panel is asked to pop before any of the branches below decide what follows.
            panel.requestPop();
            if (isReadyToExit()) {
                LiveEventsSystem.completeEvent(event);
                GamePlayInfo.popTopScreen();
                if (event.hasEventTags()) {
                    panel.rewardScreen.setParticipationEvent(event);
                    view.setScreen(panel.rewardScreen);
                }
            } else if (exitRequested || event.getEventState() == 1) {
                exitRequested = false;
                if (event.getEventState() == 1) {
                    if (getFirstClaimableCheckpoint() == null) {
                        LiveEventsSystem.completeEvent(event);
                        GamePlayInfo.popTopScreen();
                        if (event.hasEventTags()) {
                            panel.rewardScreen.setParticipationEvent(event);
                            view.setScreen(panel.rewardScreen);
                        }
                    }
                } else if (allRewardsClaimed()) {
                    if (event.isNextStageUnlocked()) {
                        event.setStage(event.getStage() + 1);
                        event.setParticipating(false);
                        panel.introScreen.setLiveEvent(event);
                        panel.queueScreen(panel.introScreen);
                    }
                }
            } else {
                GamePlayInfo.popTopScreen();
            }

        }
        // Checked separately from the chain above. A finished path segment claims the first
        // claimable reward when there are no enter animations, and sets up the next segment while
        // on-screen progress is below the remaining target.
        if (id == pathAnimId) {
            RewardCheckpoint firstClaimableCheckpoint = getFirstClaimableCheckpoint();
            if (!event.data.playCheckPointEnterAnims && firstClaimableCheckpoint != null)
                firstClaimableCheckpoint.playClaimAnimation();
            if (event.getPlayerProgressOnScreen() < event.getRemainingTarget(false)) {
                updatePathAnimation();
                updateProgressBar();
            }
        }

    }

    /**
     * True only with enter animations and exactly one unlocked, unclaimed checkpoint.
     */
    public final boolean isSingleCheckpointLeft() {
        RewardCheckpoint firstClaimableCheckpoint = getFirstClaimableCheckpoint();
        return event.data.playCheckPointEnterAnims && firstClaimableCheckpoint != null && getUnclaimedCheckpoints().size() == 1;
    }

    /**
     * Without enter animations: true when several rewards are claimable, or when the single one's
     * goal is below player progress. Example: one claimable with goal 10 gives false at progress
     * 10 and true at 12.
     */
    public final boolean isNonStageRewardPending() {
        RewardCheckpoint firstClaimableCheckpoint = getFirstClaimableCheckpoint();
        return !event.data.playCheckPointEnterAnims && firstClaimableCheckpoint != null && (getUnclaimedCheckpoints().size() > 1 || firstClaimableCheckpoint.checkPoint.goal < event.player.progress);
    }

    /**
     * Counts a lost stage and starts the main exit; the exit completion in onAnimationComplete
     * then decides where to go.
     */
    public void advanceStage() {
        event.setStagesLost(event.getStagesLost() + 1);
        mainSkeleton.setAnimationLoop(mainExitId, false);
    }

    /**
     * Re-reads each checkpoint's unlock and claim state and switches its chest animations. When
     * all rewards are claimed it counts a won stage, then completes the event or sets
     * exitRequested so the exit completion advances the stage.
     */
    public void refreshCheckpoints() {
        for (int i = 0; i < checkpoints.size(); i++)
            checkpoints.get(i).refreshState();
        if (allRewardsClaimed()) {
            event.setStagesWon(event.getStagesWon() + 1);
            if (!event.isNextStageUnlocked())
                LiveEventsSystem.completeEvent(event);
            else
                exitRequested = true;
            mainSkeleton.setAnimationLoop(mainExitId, false);
        }
        updateButtonText();
    }

    @Override
    public void onShow() {
        // Order matters: skeletons first, then checkpoints (which need main-skeleton bones), then
        // animation ids, which the path setup and the main enter animation use.
        loadSkeletons();
        rewardShown = false;
        eventFired = false;
        initialized = false;
        // A timed-out event is forced into state 1, which selects the lose enter animation, the
        // lost objective text and the lost button text below.
        if (event.getTimeRemaining() <= 0 && event.getEventState() != 1)
            event.setEventState(1);
        buildCheckpoints();
        setupAnimationIds();
        if (!event.data.playCheckPointEnterAnims) {
            updatePathAnimation();
            updateProgressBar();
        }
        mainSkeleton.setAnimationLoop(mainEnterId, false);
        mainSkeleton.update();
        mainSkeleton.update();
        generalText = new TextBlock(event, "taskEventScreen_general", mainSkeleton);
        if (!event.data.playCheckPointEnterAnims)
            pathText = new TextBlock(event, "taskEvent_path", pathSkeleton);
        if (event.getEventState() == 1) {
            objectiveText = new TextBlock(event, "taskEventScreen_objectiveLost", mainSkeleton);
        } else {
            objectiveText = new TextBlock(event, "taskEventScreen_objectiveOngoing", mainSkeleton);
        }
        updateButtonText();
        LiveEventAnalytics.sendScreenEvent(event);

        // Debug buttons for adding player progress.
        if (Debug.topLevelDebug && !Game.isReleaseBuild) {
            int debugx = (int) (0.2f * GameManager.screenWidth);
            int debugy = (int) (0.1f * GameManager.screenHeight + GameManager.offsetX);
            debugPlus1Button = Button.createTextButton(1, "+1 player progress", debugx, debugy, 270, 70);
            debugPlus1Button.activate();
            debugPlus100Button = Button.createTextButton(1, "+100 player progress", debugx, (int) (0.15f * GameManager.screenHeight + GameManager.offsetX), 300, 70);
            debugPlus100Button.activate();
        }
    }

    /**
     * Builds the main animation names. Example: stage 2, checkpoint id 3, variation 1, not lost
     * and not behind gives "stage2_checkPoint3_win_enter1" with idle "stage2_checkPoint3_idle1";
     * in state 1 all three names use checkpoint id 4, e.g. "stage2_checkPoint4_lose_enter1".
     * Checkpoint 0 never uses the win variant, and without enter animations the names are just
     * "stage2_enter" and so on.
     */
    private void setupAnimationIds() {
        playClickId = PlatformService.getAnimationId("playClick");
        closeClickId = PlatformService.getAnimationId("closeClick");
        infoClickId = PlatformService.getAnimationId("infoClick");
        if (event.data.playCheckPointEnterAnims) {
            int checkpointId = event.getCurrentCheckpointId();
            String variationName = "stage" + event.getStage() + "_checkPoint" + checkpointId;

            String variationId = "" + event.currentAnimationVariation;
            if (checkpointId > 0) {
                if (event.getEventState() == 1) {
                    variationName = "stage" + event.getStage() + "_checkPoint" + (checkpointId + 1);
                    mainEnterId = PlatformService.getAnimationId(variationName + "_lose_enter" + variationId);
                } else if (event.isProgressBehind(event.data.checkPointEnterAnimsGap)) {
                    mainEnterId = PlatformService.getAnimationId(variationName + "_enter" + variationId);
                } else {
                    mainEnterId = PlatformService.getAnimationId(variationName + "_win_enter" + variationId);
                }
                mainIdleId = PlatformService.getAnimationId(variationName + "_idle" + variationId);
                mainExitId = PlatformService.getAnimationId(variationName + "_exit" + variationId);
            } else {
                if (event.getEventState() == 1) {
                    variationName = "stage" + event.getStage() + "_checkPoint" + (checkpointId + 1);
                    mainEnterId = PlatformService.getAnimationId(variationName + "_lose_enter" + variationId);
                } else {
                    mainEnterId = PlatformService.getAnimationId(variationName + "_enter" + variationId);
                }
                mainIdleId = PlatformService.getAnimationId(variationName + "_idle" + variationId);
                mainExitId = PlatformService.getAnimationId(variationName + "_exit" + variationId);
            }
        } else {
            String variationName = "stage" + event.getStage();
            mainEnterId = PlatformService.getAnimationId(variationName + "_enter");
            mainIdleId = PlatformService.getAnimationId(variationName + "_idle");
            mainExitId = PlatformService.getAnimationId(variationName + "_exit");
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isReady() {
        // True while any tutorial animation plays or the main panel is still entering.
        return (stageSkeleton.currentAnimation == tutorialIdleId) || (stageSkeleton.currentAnimation == tutorialEnterId) || (stageSkeleton.currentAnimation == tutorialExitId) || mainSkeleton.currentAnimation == mainEnterId;
    }

    public void onSoundEvent(int soundId) {

    }

    public void onSoundEventEnded(int soundId) {

    }

    @Override
    public boolean isDone() {
        // Same condition as isReady.
        return (stageSkeleton.currentAnimation == tutorialIdleId) || (stageSkeleton.currentAnimation == tutorialEnterId) || (stageSkeleton.currentAnimation == tutorialExitId) || mainSkeleton.currentAnimation == mainEnterId;

    }

    @Override
    public void onBackPressed() {
        // Acts like tapping close, and only while the panel idles, so the exit goes through the
        // same click-complete path.
        if (mainSkeleton.currentAnimation == mainIdleId)
            mainSkeleton.setAnimationLoop(closeClickId, false);
    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }

    /**
     * Needs objectiveText, generalText and buttonText already created by onShow; the path text
     * exists only without checkpoint enter animations.
     */
    public final void renderTexts(PolygonSpriteBatch polygonSpriteBatch, float scale) {
        objectiveText.renderTexts(polygonSpriteBatch, scale);
        generalText.renderTexts(polygonSpriteBatch, scale);
        buttonText.renderTexts(polygonSpriteBatch, scale);
        for (int i = 0; i < visibleCheckpointIndices.size(); i++) {
            int checkpointIdx = visibleCheckpointIndices.get(i);
            checkpoints.get(checkpointIdx).renderLabel(polygonSpriteBatch);
        }
        if (pathText != null) {
            pathText.renderTexts(polygonSpriteBatch, scale);
        }
        if (Debug.topLevelDebug)
            event.drawDebugInfo(polygonSpriteBatch);
    }

    @Override
    public void deallocate() {
        // Each resource is null-checked before it is disposed, so this can run before onShow has
        // loaded anything or a second time.
        if (mainSkeleton != null)
            mainSkeleton.dispose();
        mainSkeleton = null;
        if (mainCollision != null)
            mainCollision.deallocate();
        mainCollision = null;
        if (pathSkeleton != null)
            pathSkeleton.dispose();
        pathSkeleton = null;
        playerAvatarBone = null;
        playerProgressBone = null;
        panelMainBone = null;
        pathPanelBone = null;
        if (avatarBitmap != null)
            avatarBitmap.dispose();
        avatarBitmap = null;
        if (avatarFrameBitmap != null)
            avatarFrameBitmap.dispose();
        avatarFrameBitmap = null;
        pathSlot = null;
        tutorialSlot = null;
        for (int i = 0; checkpoints != null && i < checkpoints.size(); i++) {
            checkpoints.get(i).deallocate();
        }
        checkpoints = null;
        if (stageSkeleton != null)
            stageSkeleton.dispose();
        stageSkeleton = null;
        if (stageCollision != null)
            stageCollision.deallocate();
        stageCollision = null;
    }

    /**
     * Priority: a claimable reward shows the collect text, then state 1 shows the lost text,
     * otherwise the play text; it needs the checkpoints built first.
     */
    public final void updateButtonText() {
        if (getFirstClaimableCheckpoint() != null)
            buttonText = new TextBlock(event, "taskEvent_button_collect", mainSkeleton);
        else if (event.getEventState() == 1)
            buttonText = new TextBlock(event, "taskEvent_button_lost", mainSkeleton);
        else
            buttonText = new TextBlock(event, "taskEvent_button_play", mainSkeleton);
    }

    public void setEvent(LiveEvent event) {
        this.event = event;
    }

    /**
     * Hands the reward screen the event, its stage and this checkpoint's data, then switches to
     * it.
     */
    public final void showRewardScreen(RewardCheckpoint checkpoint) {
        panel.rewardScreen.setCheckPointEvent(event, event.getStage(), checkpoint.checkPoint);
        view.setScreen(panel.rewardScreen);
    }

    @Override
    public void paintSlot(Slot slot, PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Called for the slots registered in buildCheckpoints and loadSkeletons; other slots get
        // nothing drawn.
        if (slot == pathSlot) {
            if (pathSkeleton != null)
                SpineSkeleton.drawAtOrigin(polygonSpriteBatch, pathSkeleton.skeleton);
        } else if (slot == tutorialSlot) {
            for (int i = 0; i < visibleCheckpointIndices.size(); i++) {
                int checkpointIdx = visibleCheckpointIndices.get(i);
                checkpoints.get(checkpointIdx).renderCheckpoint(polygonSpriteBatch);
            }
        }
    }

    /**
     * A reward checkpoint with its own chest skeleton and collision boxes from the event's shared
     * skeleton resources, placed at the main skeleton's "checkPoint" + id bone. As an inner class
     * it reads the outer event, mainSkeleton and scale.
     */
    public class RewardCheckpoint implements AnimationEventListener {
        public LiveEventCheckPoint checkPoint;
        public Bone parentBone;
        public boolean unlocked;
        public boolean claimed;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public Bone rewardBubbleBone;
        public Bone goalBone;
        public LiveEventRewardBubble rewardBubble;
        public int enterAnimId;
        public int idleAnimId;
        public int exitAnimId;
        public TextBlock label;

        public RewardCheckpoint(LiveEventCheckPoint checkpoint) {
            checkPoint = checkpoint;
            SkeletonResources skeletonData = BitmapCacher.getCachedSkeleton(event.data.getAssetPath() + "/eventScreen_skeleton");
            parentBone = mainSkeleton.skeleton.findBone("checkPoint" + checkpoint.id);
            // Unlocked as soon as player progress reaches the goal; claimed when the event's
            // claimed list holds this id. Together these choose the animation set.
            unlocked = event.getPlayerProgressInt() >= checkpoint.goal;
            claimed = event.getClaimedCheckpoints().contains(checkpoint.id);
            skeleton = new SpineSkeleton(this, skeletonData);
            skeleton.skeleton.setPosition(parentBone.getWorldX(), parentBone.getWorldY());
            collision = new CollisionSpine(skeleton.skeleton);
            selectAnimations();
            skeleton.setAnimationLoop(enterAnimId, false);
            skeleton.update();
            skeleton.update();
            collision.update();
            rewardBubbleBone = skeleton.skeleton.findBone("rewardBubbleBone");
            goalBone = skeleton.skeleton.findBone("checkPoint_goal");
            rewardBubble = new LiveEventRewardBubble(rewardBubbleBone, checkpoint.rewards);
            label = new TextBlock(checkpoint, event, "taskEventScreen_checkpoint" + checkpoint.id, skeleton);
        }

        @Override
        public void animationEventOfSkeleton(int id, float time, String eventData) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            // Enter always leads into the looping idle. Once an unclaimed chest finishes its exit
            // animation, the reward screen opens; claimed chests never open it.
            if (animationId == enterAnimId) {
                skeleton.setAnimationLoop(idleAnimId, true);
            }
            if (!claimed) {
                if (animationId == exitAnimId)
                    ScreenTaskLiveEvent.this.showRewardScreen(this);
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int forwardCount) {

        }

        /**
         * Only an unclaimed chest's "reward_box" counts; after deallocate it always returns false.
         */
        public boolean hitsRewardBox(int x, int y) {
            if (skeleton == null)
                return false;
            String collisionArea = collision.getCollidingBoxName(x, y);
            if (collisionArea.equals("reward_box") && !claimed)
                return true;
            return false;
        }

        public void deallocate() {
            if (skeleton != null)
                skeleton.dispose();
            skeleton = null;
            if (collision != null)
                collision.deallocate();
            collision = null;
            if (rewardBubble != null)
                rewardBubble.deallocate();
            rewardBubble = null;
            parentBone = null;
            rewardBubbleBone = null;
            goalBone = null;
        }

        /**
         * Unlocked chests start the exit animation that ends in the reward screen; locked ones
         * only play their reward bubble animation.
         */
        public void collectOrOpen() {
            if (unlocked) {
                playClaimAnimation();
            } else {
                rewardBubble.playBubbleAnim();
            }
        }

        public void renderCheckpoint(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);

            collision.paint(spriteBatch, Point.ZERO);
            if (Debug.topLevelDebug) {
                Bitmap.drawTextCenteredScaled(spriteBatch, "" + skeleton.getAnimationName(),
                        rewardBubbleBone.getWorldX(),
                        rewardBubbleBone.getWorldY() + 100,
                        Point.ZERO,
                        0.7f);
            }
        }

        public void renderRewardBubble(PolygonSpriteBatch spriteBatch) {
            if (rewardBubble != null) {
                rewardBubble.render(spriteBatch);
                if (Debug.topLevelDebug) {
                    Bitmap.drawTextCenteredScaled(spriteBatch, "RB",
                            rewardBubbleBone.getWorldX(),
                            rewardBubbleBone.getWorldY(),
                            Point.ZERO,
                            rewardBubbleBone.getWorldScaleX());
                }
            }
        }

        public void renderLabel(PolygonSpriteBatch spriteBatch) {
            label.renderTexts(spriteBatch, scale);
        }

        /**
         * Non-looping so its completion reaches animationStateCompleteOfSkeleton.
         */
        public void playClaimAnimation() {
            skeleton.setAnimationLoop(exitAnimId, false);
        }

        @Override
        public String toString() {
            return "RewardCheckpoint{" +
                    "checkPoint=" + checkPoint +
                    ", parentBone=" + parentBone +
                    '}';
        }

        /**
         * Re-reads unlock and claim state and jumps straight to the new idle animation, skipping
         * enter.
         */
        public void refreshState() {
            unlocked = event.getPlayerProgressInt() >= checkPoint.goal;
            claimed = event.getClaimedCheckpoints().contains(checkPoint.id);
            if (skeleton != null) {
                selectAnimations();
                skeleton.setAnimationLoop(idleAnimId, true);
                skeleton.update();
            }
        }

        /**
         * Claimed wins over unlocked; claimed uses one animation for all three ids. Example:
         * chestAnim "chest", unlocked and unclaimed, gives "chest_highlight_enter",
         * "chest_highlight_idle" and "chest_highlight_exit".
         */
        public final void selectAnimations() {
            if (claimed) {
                enterAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_claimed");
                idleAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_claimed");
                exitAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_claimed");
            } else if (unlocked) {
                enterAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_highlight_enter");
                idleAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_highlight_idle");
                exitAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_highlight_exit");
            } else {
                enterAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_enter");
                idleAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_idle");
                exitAnimId = PlatformService.getAnimationId(checkPoint.chestAnim + "_exit");
            }
        }

        /**
         * Follows the parent bone each frame with scale = screen scale × parent world scale, e.g.
         * 1.2 × 0.5 = 0.6; the bubble is kept at scale 1.
         */
        public void updateBone() {
            skeleton.skeleton.setPosition(parentBone.getWorldX(), parentBone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(scale * parentBone.getWorldScaleX());
            skeleton.update();
            collision.update();
            rewardBubble.setScale(1.0f);
        }
    }
}
