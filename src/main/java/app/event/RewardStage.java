/*
 * Screen that plays the reward animation for a live event, either as a participation reward or as
 * a winner or checkpoint reward. A caller picks the mode with setupParticipation or setupWinner.
 * update2 then resets per-showing state, loads the event's skeleton, works out the rank and
 * animation ids, builds hidden reward icons, records and tracks the reward, and grants every item
 * to the player profile. Skeleton callbacks drive the rest: the enter animation leads into a
 * looping idle, animation event 4 unhides the icons, and a drag during idle marks them shown. When
 * the exit animation ends, the matching event screen is notified and this screen is popped.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.ability.PlayerProfile;
import app.debug.DebugLog;
import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import app.util.GameUtils;
import app.util.ObjectList;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

public class RewardStage extends GameScreen {

    public Renderer skeleton;
    /**
     * Looked up by name in loadSkeleton each time a skeleton is built.
     */
    public Bone rewardsBone, stageBone, stageNumberBone, coinCostBone;
    public LiveEvent event;
    public int stageNumber;
    /**
     * Ids come from GameUtils.getAnimationId in loadAnimationIds and are compared with
     * skeleton.currentAnimation and animation-complete ids.
     */
    public int enterAnim;   // animation to play on enter
    public int idleAnim;    // animation to loop while the reward screen is shown
    public int exitAnim;   // animation to play on exit
    /**
     * A non-null checkpoint reward takes precedence over rank and participation, both for the
     * reward list and for the animation names.
     */
    public LiveEventCheckPoint reward;
    public ObjectList rewardItems; // items in the reward
    public boolean isParticipation = false;
    /**
     * X positions computed in start, one for each reward icon.
     */
    public float[] itemPositions;
    public BoneTextDisplay participationText;
    /**
     * Set in update2: 0 for participation, event.getRank() otherwise.
     */
    public int rank; // the rank of the player, used to load rewards
    public int elapsed;
    public int pendingCount;
    public boolean active, rewardsShown; // rewardsShown: has the user touched the screen to reveal the rewards
    /**
     * Used to notify the race, puzzle or task screen and to pop this screen when it is not on the
     * controller.
     */
    public final LiveEventManager eventManager;

    public RewardStage(int index, ScreenManager screenManager, LiveEventManager eventManager, String name) {
        super(index, screenManager, name);
        this.eventManager = eventManager;
    }

    @Override
    public void update2() {

        // Reset on every setup, since the same screen object is reused for later rewards.
        elapsed = 0;
        pendingCount = 0;
        rewardsShown = false;
        active = true;

        // Runs before the rank is set and before the animation ids and items, because those later
        // steps depend on the skeleton and on the rank chosen just below.
        loadSkeleton();  // animation data must be loaded first
        if (isParticipation){
            rank = 0;
            // Participation rewards remove the event's pending reward and queue the event for
            // cleanup right away.
            LiveEventManager2.removePendingReward(event);
            LiveEventManager2.addToCleanUpQueue(event);
        }
        else {
            rank = event.getRank();
        }
        loadAnimationIds();
        createItems();


        // Only checkpoint rewards are recorded, keyed by the event's current stage and the
        // checkpoint id.
        if(reward!=null) event.recordReward(event.stage, reward.checkPointId);

        // The enter animation does not loop; its completion starts the idle loop in
        // onAnimationComplete.
        skeleton.setAnimation(enterAnim, false);
        skeleton.update();
        skeleton.update();

        if (isParticipation) {
            LiveEventTracker.sendParticipationEvent(event);
        } else {
            LiveEventTracker.sendRewardEvent(event, reward, stageNumber);
        }
        // Items are granted here, at setup, whether or not the user ever drags to reveal them.
        reportRewards();
    }

    public void loadSkeleton() {
        // The skeleton path comes from the event's asset path, and the skeleton is centered on
        // screen.
        SkeletonLoader s = GameAssets.getSkeleton(event.config.getAssetPath() + "/reward_skeleton");

        skeleton = new Renderer(this, s);
        skeleton.spineSkeleton.setX(GameManager.screenWidth / 2);
        skeleton.spineSkeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        skeleton.update();

        rewardsBone = skeleton.spineSkeleton.findBone("rewards");
        stageBone = skeleton.spineSkeleton.findBone("stageBone");
        stageNumberBone = skeleton.spineSkeleton.findBone("stageNumber");
        coinCostBone = skeleton.spineSkeleton.findBone("coinCost");

        if (isParticipation) {
            // Only participation shows configured text, and it builds it with no checkpoint, so
            // its texts must not use '#checkpointTarget'.
            participationText = new BoneTextDisplay(event, "participationRewardMessage", skeleton);
        } else participationText = null;
    }

    // create reward objects
    public final void createItems() {
        rewardItems = new ObjectList();
        GameAssets.initPackBoosters();

        String[] rewardList;
        // Source order: checkpoint reward list, then the event's participation reward names, then
        // the typed rewards for rank and stage.
        if (reward != null) {
            rewardList = reward.rewardList;
        } else if (isParticipation) {
            rewardList = event.getRewardNames();
        } else {
            rewardList = event.getTypedRewards(rank, stageNumber);
        }

        for (int a = 0; a < rewardList.length; a++) {
            // Each entry is "type-count", for example "coins-500" giving type coins and count 500;
            // a missing '-' or a non-numeric count throws.
            String[] split = rewardList[a].split("-");
            String type = split[0];
            int count = Integer.parseInt(split[1]);
            RewardIcon r = new RewardIcon(type, null, count, true, GameAssets.packBoostersSkeleton, 100);
            r.setCountFont(GameConfig.rewardFont, 0.4f);
            // Icons start hidden and are revealed by animation event 4.
            r.hidden = true;
            rewardItems.add(r);
        }
    }

    @Override
    public void start() {
        skeleton.update();
        // Positions are spaced around the rewards bone's X using the event's configured spacing;
        // each icon then takes the bone's Y and X scale.
        itemPositions = GameMathUtils.spacedPositions(rewardsBone.getWorldX(), rewardItems.size(), event.config.rewardSpacing);
        for (int i = 0; i < rewardItems.size(); i++) {
            RewardIcon item = (RewardIcon) rewardItems.get(i);
            item.updateTransform(itemPositions[i], rewardsBone.getWorldY(), rewardsBone.getWorldScaleX());
        }

        // If the rewards were already revealed during idle, the exit animation starts straight
        // away.
        if(isIdleDone()) {
            skeleton.setAnimation(exitAnim, false); // rewards already revealed, leave the screen
        }
    }

    /*
     * Whether the rewards have been revealed while the idle animation plays
     * */
    public final boolean isIdleDone(){
        return (rewardsShown && skeleton.currentAnimation == idleAnim);
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Releases the previous showing: disposes the skeleton and each icon, then drops every
     * reference that update2 rebuilds.
     */
    @Override
    public void load() {
        reward = null;
        coinCostBone = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        rewardsBone = null;
        stageBone = null;
        stageNumberBone = null;
        for (int i = 0; rewardItems != null && i < rewardItems.size(); i++) {
            ((RewardIcon) rewardItems.get(i)).dispose();
        }
        rewardItems = null;
    }

    @Override
    public void unload() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        GameFlow.renderGame(spriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {

        // Draw order: skeleton, stage label and number on their bones, participation text,
        // unrevealed icons, then the player's abbreviated coin total on the coinCost bone.
        Renderer.drawSkeleton(spriteBatch, skeleton.spineSkeleton);

        GameConfig.stageFont.drawText(spriteBatch, "Stage", stageBone.getWorldX(), stageBone.getWorldY(), stageBone.getWorldScaleX());
        GameConfig.stageFont.drawText(spriteBatch, "" + stageNumber, stageNumberBone.getWorldX(), stageNumberBone.getWorldY(), stageNumberBone.getWorldScaleX());

        if (participationText != null) participationText.draw(spriteBatch, 1);

        // Icons are drawn only until the user reveals them.
        if(!rewardsShown) {
            for (int i = 0; i < rewardItems.size(); i++) {
                RewardIcon item = (RewardIcon) rewardItems.get(i);
                item.draw(spriteBatch); // using hidden property to hide items until run of the animation event
            }
        }

        String totalCoins = GameMathUtils.abbreviateInt(CoinManager.getTotalCoins());
        GameConfig.whiteFont2.drawOnBone(spriteBatch, totalCoins + "", coinCostBone);

        if (DebugLog.showAnimName) Bitmap.drawTextCentered(spriteBatch, GameUtils.getAnimationName(skeleton.currentAnimation), GameManager.screenWidth / 2, 0.9f * GameManager.screenHeight, Point.DEFAULT);

    }

    // called for each reward once the rewards are revealed; does nothing here
    public final void onRewardItem(String rewardType, int rewardQuantity, Point rewardPoint) {

    }


    /**
     * Passes each icon's type, count and skeleton position to onRewardItem, which is empty here.
     */
    public void sendRewards() {
        for (int i = 0; i < rewardItems.size(); i++) {
            RewardIcon r = (RewardIcon) rewardItems.get(i);
            int count = r.count;
            Point point = new Point(r.animator.spineSkeleton.getX(), r.animator.spineSkeleton.getY());
            onRewardItem(r.iconName, count, point);
        }
    }


    @Override
    public void onAnimationEvent(int event, float time, String name) {
        // Only animation event 4 is handled: it unhides every icon.
        if(event == 4) {
            for (int i = 0; i < rewardItems.size(); i++) {
                RewardIcon item = (RewardIcon) rewardItems.get(i);
                item.hidden = false;
            }
        }
    }

    // exit screen once animation is finished
    @Override
    public void onAnimationComplete(int event) {
        // Enter leads into the looping idle; the end of exit closes the screen.
        if(event == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
        }
        else if(event == exitAnim) {
            if (reward != null) reward = null;

            // Race and puzzle screens are told only about winner rewards; the task screen is told
            // in both modes.
            if ("RaceEvent".equals(this.event.config.type)) {
                if (!isParticipation) eventManager.raceScreen.onRaceRewardClosed();
            } else if ("PuzzleEvent".equals(this.event.config.type)) {
                if (!isParticipation) eventManager.puzzleScreen.onPuzzleRewardClosed();
            } else if ("TaskEvent".equals(this.event.config.type)) {
                eventManager.taskScreen.onTaskRewardClosed();
            }
            // Pops from the controller when this screen is on it, otherwise asks the event manager
            // to pop.
            if (controller.contains(this)) {
                controller.pop();
            } else {
               eventManager.requestPop();
            }

            // After a participation reward the game flow is refreshed for whichever screen is now
            // current.
            if (isParticipation) {
                GameFlow.refresh();
                GameFlow.onScreenChanged(GameManager.currentCanvas.getCurrentScreen());
            }
        }

    }

    @Override
    public void onKey(int a) {

    }

    @Override
    public void onTouchDown(int _x, int _y, int id) {
    }

    @Override
    public void onTouchUp(int _x, int _y, int id) {
    }

    @Override
    public void onTouchDrag(int x, int y, int pointerId) {
        // A drag during idle reveals the rewards once; rewardsShown makes later drags do nothing.
        if(skeleton.currentAnimation == idleAnim && !rewardsShown) {
            sendRewards();
            rewardsShown = true;
        }
    }

    @Override
    public void onMessage(String _string) {

    }

    @Override
    public void onCommand(int a, int b, String[] str) {

    }

    @Override
    public void onShow() {
        // If the screen is shown again while still idling, it goes straight to the exit animation.
        if(skeleton.currentAnimation == idleAnim) {
            skeleton.setAnimation(exitAnim, false);
        }
    }


    /**
     * Must be called before update2, which reads event and isParticipation; participation has no
     * stage and no checkpoint.
     */
    public void setupParticipation(LiveEvent event) {
        this.event = event;
        stageNumber = 0;
        reward = null;
        isParticipation = true;
    }

    /**
     * Must be called before update2; a null reward falls back to rank-based rewards and
     * animations.
     */
    public void setupWinner(LiveEvent event, int stageNumber, LiveEventCheckPoint reward){
        this.event = event;
        this.stageNumber = stageNumber;
        this.reward = reward;
        isParticipation = false;
    }


    /**
     * A checkpoint reward builds its names from its rewardScreenAnim prefix: prefix P gives
     * P_enter, P_idle and P_exit. Participation uses fixed names. Otherwise rank 1 and rank 2 get
     * their own set, and any other rank, including 0, uses the 3rdWinner set.
     */
    private void loadAnimationIds() {
        if (reward != null) {
            enterAnim = GameUtils.getAnimationId(reward.rewardScreenAnim+"_enter");
            idleAnim = GameUtils.getAnimationId(reward.rewardScreenAnim+"_idle");
            exitAnim = GameUtils.getAnimationId(reward.rewardScreenAnim+"_exit");
        } else if (isParticipation) {
            enterAnim = GameUtils.getAnimationId("participationReward_enter");
            idleAnim = GameUtils.getAnimationId("participationReward_idle");
            exitAnim = GameUtils.getAnimationId("participationReward_exit");
        } else {
            if (rank == 1) {
                enterAnim = GameUtils.getAnimationId("1stWinner_enter");
                idleAnim = GameUtils.getAnimationId("1stWinner_idle");
                exitAnim = GameUtils.getAnimationId("1stWinner_exit");
            } else if (rank == 2) {
                enterAnim = GameUtils.getAnimationId("2ndWinner_enter");
                idleAnim = GameUtils.getAnimationId("2ndWinner_idle");
                exitAnim = GameUtils.getAnimationId("2ndWinner_exit");
            } else {
                enterAnim = GameUtils.getAnimationId("3rdWinner_enter");
                idleAnim = GameUtils.getAnimationId("3rdWinner_idle");
                exitAnim = GameUtils.getAnimationId("3rdWinner_exit");
            }
        }
    }

    public final void reportRewards() {
        for (int i = 0; i < rewardItems.size(); i++) {
            RewardIcon item = (RewardIcon) rewardItems.get(i);

            String rewardType = item.iconName;
            int rewardQuantity = item.count;

            // The quantity is passed as a string, and "eventReward" marks the grant's source.
            PlayerProfile.grantItem(rewardType, rewardQuantity + "", "eventReward");
        }
    }

}
