/*
 * Shows a live event reward screen, either for a rank or checkpoint result or for taking part,
 * driven by a Spine skeleton's enter, idle and exit animations. The caller picks the mode with
 * setParticipationEvent or setCheckPointEvent before the screen is shown. onShow then loads the
 * skeleton, rank, animation ids and reward icons for that mode, records the claim, sends analytics
 * and grants the rewards to the profile at once. Icons follow the "rewards" bone each update and
 * appear on an animation event. A touch during idle collects them, the exit animation then plays,
 * and when it completes the panel's event screen is notified and this screen is popped.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenLiveEventReward extends Screen {
    /**
     * Owns the race, puzzle and task screens told about the result when the exit animation ends,
     * and pops this screen when it is not the active one.
     */
    public final LiveEventPanel panel;
    public LiveEvent liveEvent;
    public LiveEventCheckPoint checkPoint;
    public boolean initialized;
    /***
     * Whether we are getting a reward for participating in this event.
     */
    public boolean isParticipation = false;
    /**
     * Zero for participation, otherwise the event rank; loadAnimationIds picks the winner
     * animation variant from it.
     */
    public int rank;
    /**
     * Recomputed on every update, one X value per reward icon.
     */
    public float[] iconXPositions;
    /**
     * Animation ids from PlatformService.getAnimationId, compared both with
     * skeleton.currentAnimation and with the track id passed to onAnimationComplete.
     */
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public SpineSkeleton skeleton;
    public Bone rewardsBone;
    public Bone stageBone;
    public Bone stageNumberBone;
    public ArrayList<LiveEventRewardIcon> rewardIcons;
    public TextBlock textBlock;
    /**
     * Set by the first touch during idle; it hides the icons and, together with the idle
     * animation, starts the exit animation.
     */
    public boolean rewardsCollected;
    public int elapsedTime;
    /**
     * Drawn at the stageNumber bone; setParticipationEvent sets it to 0.
     */
    public int stageNumber;
    public int iconIndex;
    public Bone coinCostBone;


    @Override
    public void renderBackground(PolygonSpriteBatch g) {
        // Draws the gameplay polygon map behind this screen's backdrop.
        GamePlayInfo.drawPolygonMap(g);
    }

    public ScreenLiveEventReward(int id, GameView gameView, LiveEventPanel panel, String name) {
        super(id, gameView, name);
        this.panel = panel;
    }

    @Override
    public boolean hasBackdrop() {
        return true;
    }

    @Override
    public void update() {

        // The skeleton is advanced first so the bone world positions read below belong to this
        // frame.
        skeleton.update();
        // One X per icon is derived from the rewards bone's world X, the icon count and the
        // event's rewardGap; each icon then takes the bone's world Y and X scale, so the icons
        // move with the animated bone.
        iconXPositions = Utility.spacedPositions(rewardsBone.getWorldX(), rewardIcons.size(), liveEvent.data.rewardGap);
        for (int i = 0; i < rewardIcons.size(); i++) {
            rewardIcons.get(i).setTransform(iconXPositions[i], rewardsBone.getWorldY(), rewardsBone.getWorldScaleX());
        }

        // The same check also runs in onFrameUpdate, so either loop can start the exit.
        if (isAtIdle()) {
            skeleton.setAnimationLoop(exitAnim, false);
        }

    }

    @Override
    public void onNotification(String notificationName) {

    }

    @Override
    public void onExternalCommand(int id, int val, String[] args) {
    }

    @Override
    public void deallocate() {
        checkPoint = null;
        coinCostBone = null;
        // The null checks cover deallocation of a screen whose onShow never loaded the skeleton or
        // icons.
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        rewardsBone = null;
        stageBone = null;
        stageNumberBone = null;

        for (int i = 0; rewardIcons != null && i < rewardIcons.size(); i++) {
            rewardIcons.get(i).deallocate();
        }
        rewardIcons = null;
    }

    @Override
    public void onAnimationEvent(int time, float weight, String eventName) {
        // Only the event at time 4 matters, whatever its name; it reveals the icons that
        // loadRewardIcons created hidden.
        if (time == 4) {
            for (int i = 0; i < rewardIcons.size(); i++) {
                rewardIcons.get(i).hidden = false;
            }
        }
    }

    @Override
    public void onAnimationComplete(int trackId) {
        // Enter leads into a looping idle; exit closes the screen.
        if (trackId == enterAnim) {
            skeleton.setAnimationLoop(idleAnim, true);
        } else if (trackId == exitAnim) {
            if (checkPoint != null) {
                checkPoint = null;
            }
            String eventType = liveEvent.data.eventType;
            if ("RaceEvent".equals(eventType)) {
                // Race and puzzle screens are updated only for rank or checkpoint rewards, while
                // task checkpoints are refreshed in both modes.
                if (!isParticipation) panel.raceScreen.playExitAndRefresh();
            } else if ("PuzzleEvent".equals(eventType)) {
                if (!isParticipation) panel.puzzleScreen.resetState();
            } else if ("TaskEvent".equals(eventType)) {
                panel.taskScreen.refreshCheckpoints();
            }
            // Pops directly when this is the active screen, otherwise the panel is asked to pop
            // it.
            if (gameView.isScreenActive(this)) gameView.popScreen();
            else panel.requestPop();
            // After a participation reward, a new live event panel is built and the screen now
            // current in the current view is registered as the live event screen.
            if (isParticipation) {
                GamePlayInfo.createLiveEventPanel();
                GamePlayInfo.setLiveEventScreen(GameManager.currentView.getCurrentScreen());
            }

        }
    }

    @Override
    public void onShow() {
        // Order matters: the mode must already be set, loadSkeleton must run before anything reads
        // bones, and rank must be known before the animation ids and icons are chosen from it.
        elapsedTime = 0;
        iconIndex = 0;
        rewardsCollected = false;
        initialized = true;
        loadSkeleton();
        if (isParticipation) {
            rank = 0;
            // A participation reward removes the event's pending reward and queues the event for
            // cleanup.
            LiveEventsSystem.removePendingReward(liveEvent);
            LiveEventsSystem.queueCleanup(liveEvent);
        } else {
            rank = liveEvent.getRank();
        }
        loadAnimationIds();
        loadRewardIcons();
        if (checkPoint != null) {
            // Records a claim for the event's current stage and this checkpoint's id.
            liveEvent.addRewardClaim(liveEvent.currentStage, checkPoint.id);
        }

        skeleton.setAnimationLoop(enterAnim, false);
        skeleton.update();
        skeleton.update();
        if (isParticipation) {
            LiveEventAnalytics.sendParticipationEvent(liveEvent);
        } else {
            LiveEventAnalytics.sendRewardEvent(liveEvent, checkPoint, stageNumber);
        }
        // Rewards go to the profile as soon as the screen shows; the later touch only hides the
        // icons and calls the particle hook.
        grantRewardsToProfile();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        // Only a touch released during idle counts, and only the first one.
        if (skeleton.currentAnimation == idleAnim && !rewardsCollected) {
            spawnRewardParticles();
            rewardsCollected = true;
        }
    }

    public void onPointerDown(int pointerId) {

    }

    public void onPointerUp(int pointerId) {

    }

    @Override
    public void onFrameUpdate() {
        if (isAtIdle()) {
            skeleton.setAnimationLoop(exitAnim, false);
        }
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        SpineSkeleton.drawAtOrigin(g, skeleton.skeleton);

        // Both stage labels are drawn at their bones, scaled by each bone's world X scale.
        Game.font2Asset.drawCenteredScaled(g, "Stage", stageBone.getWorldX(), stageBone.getWorldY(), stageBone.getWorldScaleX());
        Game.font2Asset.drawCenteredScaled(g, stageNumber + "", stageNumberBone.getWorldX(), stageNumberBone.getWorldY(), stageNumberBone.getWorldScaleX());
        if (textBlock != null) {
            textBlock.renderTexts(g, 1.0f);
        }

        if (!rewardsCollected) {
            for (int i = 0; i < rewardIcons.size(); i++) {
                rewardIcons.get(i).render(g);
            }
        }

        // Shows the player's total coin count at the coinCost bone.
        String coinCost = Utility.formatCount(ScoreManager.getTotalCoins());
        Game.whiteFont2.drawCenteredAtBone(g, coinCost + "", coinCostBone);

        // Debug
        if (Debug.topLevelDebug) {
            Bitmap.drawTextCentered(g, PlatformService.getAnimationName(skeleton.currentAnimation),
                    GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f, Point.ZERO);
        }


    }

    public void loadSkeleton() {

        // The skeleton comes from the bitmap cache at the event's asset path plus
        // "/reward_skeleton" and is centred on the screen.
        SkeletonResources r = BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/reward_skeleton");
        skeleton = new SpineSkeleton(this, r);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        skeleton.update();

        // update and render use these bones without null checks, so the skeleton must define all
        // four names.
        rewardsBone = skeleton.skeleton.findBone("rewards");
        stageBone = skeleton.skeleton.findBone("stageBone");
        stageNumberBone = skeleton.skeleton.findBone("stageNumber");
        coinCostBone = skeleton.skeleton.findBone("coinCost");

        // Only participation has a text block, built from the "participationRewardMessage" key;
        // render skips a null block.
        if (isParticipation) {
            textBlock = new TextBlock(liveEvent, "participationRewardMessage", skeleton);
        } else {
            textBlock = null;
        }
    }

    /**
     * Must be called before onShow; participation has stage 0 and no checkpoint.
     */
    public void setParticipationEvent(LiveEvent event) {
        this.liveEvent = event;
        stageNumber = 0;
        checkPoint = null;
        isParticipation = true;
    }

    public void setCheckPointEvent(LiveEvent event, int stageNumber, LiveEventCheckPoint checkPoint) {
        this.liveEvent = event;
        this.stageNumber = stageNumber;
        this.checkPoint = checkPoint;
        isParticipation = false;

    }

    private void grantRewardsToProfile() {
        // Each icon becomes one profile reward with its count as a string and "eventReward" as the
        // source.
        for (int i = 0; i < rewardIcons.size(); i++) {
            LiveEventRewardIcon icon = rewardIcons.get(i);

            // Grant the reward to the player profile
            PlayerProfile.applyReward(icon.iconName, icon.count + "", "eventReward");
        }
    }

    private void loadRewardIcons() {
        rewardIcons = new ArrayList<>();
        String[] parts;

        // The booster pack skeleton is loaded before every icon is built with it.
        BitmapCacher.loadPackBoosters();
        // A checkpoint's own rewards win; otherwise participation uses the event tags and a rank
        // result uses the rank and stage reward strings.
        if (checkPoint != null) {
            String[] locationParts;
            locationParts = checkPoint.rewards;
            parts = locationParts;
        } else if (isParticipation) {
            parts = liveEvent.getEventTags();
        } else {
            parts = liveEvent.getRewardStrings(rank, stageNumber);
        }

        String icon;
        String countString;
        int count;
        LiveEventRewardIcon rewardIcon;
        for (int i = 0; i < parts.length; i++) {
            // Each entry has the form name-count, e.g. "gem-3" gives icon "gem" and count 3;
            // without a dash the index 1 access throws, a non-numeric count throws
            // NumberFormatException, and parts after a second dash are ignored.
            String[] parts2 = parts[i].split("-");
            icon = parts2[0];
            countString = parts2[1];
            count = Integer.parseInt(countString);
            rewardIcon = new LiveEventRewardIcon(icon, null, count, true, BitmapCacher.packBoostersSkeleton, 100);
            rewardIcon.setFont(Game.rewardFont, 0.4f);
            // Stays hidden until the animation event in onAnimationEvent.
            rewardIcon.hidden = true;
            rewardIcons.add(rewardIcon);
        }
    }

    private boolean isAtIdle() {
        return rewardsCollected && skeleton.currentAnimation == idleAnim;
    }

    private void loadAnimationIds() {

        if (checkPoint != null) {
            // The checkpoint's rewardScreenAnim is a prefix, e.g. "x" gives "x_enter", "x_idle"
            // and "x_exit".
            enterAnim = PlatformService.getAnimationId(checkPoint.rewardScreenAnim + "_enter");
            idleAnim = PlatformService.getAnimationId(checkPoint.rewardScreenAnim + "_idle");
            exitAnim = PlatformService.getAnimationId(checkPoint.rewardScreenAnim + "_exit");
        } else if (isParticipation) {
            enterAnim = PlatformService.getAnimationId("participationReward_enter");
            idleAnim = PlatformService.getAnimationId("participationReward_idle");
            exitAnim = PlatformService.getAnimationId("participationReward_exit");
        } else {
            // Rank 1 and 2 have their own animations; any other rank, including 0 or above 3, uses
            // the third place set.
            if (rank == 1) {
                enterAnim = PlatformService.getAnimationId("1stWinner_enter");
                idleAnim = PlatformService.getAnimationId("1stWinner_idle");
                exitAnim = PlatformService.getAnimationId("1stWinner_exit");
            } else if (rank == 2) {
                enterAnim = PlatformService.getAnimationId("2ndWinner_enter");
                idleAnim = PlatformService.getAnimationId("2ndWinner_idle");
                exitAnim = PlatformService.getAnimationId("2ndWinner_exit");
            } else {
                enterAnim = PlatformService.getAnimationId("3rdWinner_enter");
                idleAnim = PlatformService.getAnimationId("3rdWinner_idle");
                exitAnim = PlatformService.getAnimationId("3rdWinner_exit");
            }
        }
    }

    /**
     * Spawns particles for each reward icon, starting at the icon's position.
     */
    public void spawnRewardParticles() {


        for (int i = 0; i < rewardIcons.size(); i++) {
            LiveEventRewardIcon icon = rewardIcons.get(i);
            // Get reward information
            int amount = icon.count;

            // Each particle starts at the icon skeleton's position.
            Point startPosition = new Point(icon.skeleton.skeleton.getX(), icon.skeleton.skeleton.getY());
            onRewardParticleSpawned(icon.iconName, amount, startPosition);
        }
    }

    // Particle hook for a single reward; currently does nothing.
    public final void onRewardParticleSpawned(String rewardName, int amount, Point position) {


    }
}
