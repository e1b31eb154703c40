/*
 * Builds and runs the screen for a staged race event. update2 reads the LiveEvent and rebuilds the
 * event, bar, reward, puzzle and tutorial skeletons, plus one RankAvatar per racer, then picks the
 * opening animation. start advances those skeletons and eases the progress bar toward barProgress.
 * Taps only start click animations. onAnimationComplete does the navigation: it chains animations
 * by hash (enter to idle, click to exit, bar to puzzle to finishRound) and, when an exit animation
 * ends, decides whether to finish the event, restart after a loss, open the next stage or go back.
 * The hash fields must be reloaded with loadStageHashes whenever the stage index or currentRank
 * changes, because completion handling compares against them.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.entities.SkeletonLoader;
import app.shop.TimeFormat;
import app.ability.PlayerProfile;
import app.screens.PauseScreen;
import app.flow.GameFlow;
import collision.CollisionBoxFactory;
import util.GameUtils;
import util.ObjectList;
import util.SkeletonListener;

public class RaceEventScreen extends GameScreen
{
    /**
     * Host that supplies the sibling result, info, reward and next-stage screens, the vertical
     * offset used to place every skeleton, and the isPlaying check used before opening overlays.
     */
    public final LiveEventManager screenHost;
    public LiveEvent race;
    public Renderer eventSkeleton;
    public CollisionBoxFactory eventRenderer;
    public boolean puzzleShown;
    public Renderer barSkeleton;
    /**
     * Animation time at which the bar should stop. updateRewardBar computes it, and updateBarFill
     * compares the bar's current time against it.
     */
    public float barProgress;
    public Bone barMainBone;
    public Bone barRewardBone;
    /**
     * Checkpoint being filled toward, found from the saved progress. Its name selects the rank
     * animations, and its puzzle value can force which puzzle startPuzzle reveals.
     */
    public LiveEventCheckPoint currentRank;
    public RewardBubble rewardBubble;
    public Renderer rewardSkeleton;
    public CollisionBoxFactory rewardRenderer;
    public Bone mainPanelBone;
    public Bone rewardBubbleBone;
    public ObjectList avatars;
    public Sprite2 progressButton;
    public Sprite2 progressButton100;
    public ObjectList tutorialAnims;
    public Renderer tutorialSkeleton;
    public CollisionBoxFactory tutorialRenderer;
    public BoneTextDisplay overlayText;
    public Renderer puzzleSkeleton;
    /**
     * Set by collectReward when another stage exists. It is consumed when the exit animation ends,
     * which switches to the next-stage screen.
     */
    public boolean rewardPending = false;
    /**
     * Whether the player's own progress has reached the target. It is computed at the start of
     * update2. It keeps the screen transparent and paused, and it stops updateRewardBar from
     * writing saved progress.
     */
    public boolean targetReached = false;
    public boolean advanceLocked = false;
    public BoneTextDisplay generalButton;
    public BoneTextDisplay objectiveButton;
    public BoneTextDisplay mainButton;
    /**
     * Set by openRaceOverlay so that start does not reopen the result screen on every call.
     * update2 clears it.
     */
    public boolean puzzleBlocked;
    /**
     * Set by the play click so that the exit animation only clears this flag instead of calling
     * GameFlow.goBack.
     */
    public boolean playRequested;
    /**
     * The tutorial skeleton shows this animation when no tutorial step is active. drawOverlay,
     * onShow2 and onTouchDrag test for it.
     */
    public static final int blankAnim = GameUtils.hashOf("blank");
    /**
     * Used as a scale factor rather than a time rate: it sets the root bone scale of the skeletons
     * and multiplies the draw scale of buttons, avatars and names. initScreen reads it from the
     * "mainScreen" setting, defaulting to 1.
     */
    public float animSpeed = 1.0f;
    public int puzzleEnterHash;
    public int closeClickHash;
    public int stageEnterHash;
    public int stageExitHash;
    public int stageIdleHash;
    public int stageWinEnterHash;
    public int stageWinExitHash;
    public int stageWinIdleHash;
    public int playClickHash;
    public int infoClickHash;
    public int rankExitHash;
    public int rankIdleHash;
    public int rankEnterHash;
    public int barHash;
    public int tutorialEnterHash;
    public int tutorialExitHash;
    public int tutorialIdleHash;

    public RaceEventScreen(int id, GameCanvas canvas, LiveEventManager host, String name)
    {
        super(id, canvas, name);
        screenHost = host;
    }

    /**
     * Disposes the skeletons, collision factories, reward bubble and avatar bitmaps, and nulls
     * each reference so that the next initScreen and update2 build fresh ones. Each step is
     * null-checked, so it can run before any setup has happened.
     */
    @Override
    public void load() {
        if(eventSkeleton != null)
            eventSkeleton.dispose();
        eventSkeleton = null;
        if(eventRenderer != null)
            eventRenderer.dispose();
        eventRenderer = null;
        if(rewardSkeleton != null)
            rewardSkeleton.dispose();
        rewardSkeleton = null;
        if(rewardRenderer != null)
            rewardRenderer.dispose();
        rewardRenderer = null;
        if(barSkeleton != null)
            barSkeleton.dispose();
        barSkeleton = null;
        if(puzzleSkeleton != null)
            puzzleSkeleton.dispose();
        puzzleSkeleton = null;
        if(tutorialSkeleton != null)
            tutorialSkeleton.dispose();
        tutorialSkeleton = null;
        if(tutorialRenderer != null)
            tutorialRenderer.dispose();
        tutorialRenderer = null;

        if(rewardBubble != null)
            rewardBubble.dispose();
        rewardBubble = null;
        mainPanelBone = null;
        barMainBone = null;
        barRewardBone = null;
        rewardBubbleBone = null;
        for (int i = 0; avatars != null && i < avatars.size(); i++) {
            ((RankAvatar) avatars.get(i)).dispose();
        }
        avatars = null;
    }

    @Override
    public void unload() {

    }

    @Override
    public void start() {
        // The root scale is reapplied before each update so that the skeleton draws at animSpeed
        // even after initScreen replaces it.
        eventSkeleton.skeleton.getRootBone().setScale(animSpeed);
        eventSkeleton.update();
        eventRenderer.update();

        tutorialSkeleton.skeleton.getRootBone().setScale(animSpeed);
        tutorialSkeleton.update();
        tutorialRenderer.update();

        // The bar is advanced here because updateBarFill freezes it once its time reaches
        // barProgress.
        updateBarFill();
        for (int i = 0; i < avatars.size(); i++) {
            ((RankAvatar) avatars.get(i)).update(animSpeed);
        }

        // Once time runs out while the stage is idling, the result screen opens. openRaceOverlay
        // sets puzzleBlocked, so this fires once per update2.
        if (eventSkeleton.currentAnimId == stageIdleHash && race.getTimeLeft() <= 0L
                && !screenHost.isPlaying()
                && race.getState() != 2 && !puzzleBlocked)
             openRaceOverlay();

        // leave the screen once the event has ended
        if(race.getState() == 2 ){
            // An exit is started only if neither exit animation is already playing, so the running
            // exit is not restarted on later calls.
            int id = eventSkeleton.currentAnimId;
            if( id != stageExitHash && id != stageWinExitHash )
                playStageExit();
        }
        if( progressButton != null )
            progressButton.update();

        updateRewardAnim();
    }

    @Override
    public void onKey(int key) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int value, String[] args) {

    }

    /**
     * True while a tutorial step is entering, idling or exiting, while the win-enter animation
     * plays, or once the player has reached the target. isPaused uses the same test.
     */
    @Override
    public boolean isTransparent() {
        return tutorialSkeleton.currentAnimId == tutorialIdleHash
                || tutorialSkeleton.currentAnimId == tutorialEnterHash
                || tutorialSkeleton.currentAnimId == tutorialExitHash
                || eventSkeleton.currentAnimId == stageWinEnterHash
                || targetReached;
    }

    @Override
    public boolean isPaused() {
        return tutorialSkeleton.currentAnimId == tutorialIdleHash
                || tutorialSkeleton.currentAnimId == tutorialEnterHash
                || tutorialSkeleton.currentAnimId == tutorialExitHash
                || eventSkeleton.currentAnimId == stageWinEnterHash
                || targetReached;
    }

    @Override
    public void onShow() {

    }

    /**
     * Maps race progress onto the bar within the current rank's segment, which runs from
     * getRankThreshold(saved) to currentRank.progress. Example: with a bar length of 2.0, a
     * segment of 100..200 and progress 150, barProgress = (150-100)/(200-100)*2.0 = 1.0. Any
     * progress at or past 200 gives the full 2.0.
     */
    public final void updateRewardBar() {
        float hash = barSkeleton.skeleton.getData().a(barHash).getDuration();         // the bar's full length
        currentRank = rankFor(this, race.getSavedProgress());                 // the rank we're currently filling toward
        float wasHash = getRankThreshold(race.getSavedProgress());   // progress threshold where the previous rank started
        float subA = wasHash;
        final float subB = currentRank.progress;              // end progress of the current rank
        // target = how far into the current segment, scaled to the bar's length.
        if(race.getProgress() >= subB)
            barProgress = hash;
        else
            barProgress = ((race.getProgress() - subA) / (subB - subA)) * hash;

        // When progress is synced, the bar is set straight to its target, so no fill animation
        // plays.
        if (race.isProgressSynced()) {
            barSkeleton.setProgress(barProgress);
            barSkeleton.update();
            barSkeleton.update();
        }else if (!race.isProgressSynced()) {
            float max = hash;
            // An empty or inverted segment (subB <= subA) gives a ratio of 1, so the bar starts
            // full instead of dividing by zero.
            float ratio = subB > subA ? (race.getSavedProgress() - subA) / (subB - subA) : 1.0f;
            float progress = max * ratio;
            barSkeleton.setProgress(progress);
            barSkeleton.update();
            barSkeleton.update();
            // Saved progress is written only while the target is not reached. It is capped at the
            // segment end subB when progress has passed it.
            if( !targetReached ){
                if( (race.getProgress() > subB ) ){
                    race.setSavedProgress(subB);
                }else
                    race.saveProgress();
            }

        }
    }
    /**
     * A reward can be collected when progress has reached the target and the race's current rank
     * is below 4.
     */
    public final boolean canCollectReward() {
        int jRank = race.getCurrentRank();
        float rewardTrack = race.getTargetProgress(false);
        return race.getProgress() >= rewardTrack && jRank < 4;
    }
    // the first checkpoint whose progress is above the given value, or the last one
    public final LiveEventCheckPoint findRankForScore(float score) {
        ObjectList rewards = race.getCheckPoints();
        for(int i = 0; i < rewards.size(); i++) {
            if( score < ((LiveEventCheckPoint)rewards.get(i)).progress )
                return (LiveEventCheckPoint)rewards.get(i);
        }
        return (LiveEventCheckPoint) rewards.last();
    }
    // the lowest progress needed for the current rank, i.e. the previous checkpoint (or 0 before the first)
    public final float getRankThreshold(float track) {
        ObjectList rts = race.getCheckPoints();
        float rtPrev = 0;
        for(int j = 0; j < rts.size(); j++) {
            if( track >= ((LiveEventCheckPoint)rts.get(j)).progress )
                rtPrev = ((LiveEventCheckPoint)rts.get(j)).progress;
        }
        return rtPrev;
    }
    /**
     * After a loss, the race goes back to stage 1 uncleared, the loss count increases by one, and
     * control moves to the next-stage screen.
     */
    public final void handleStageLost() {
        race.setStageIndex(1);
        race.setStageCleared(false);
        race.setLossCount(race.getLossCount() + 1);
        screenHost.nextStageScreen.prepare(race);
        screenHost.switchTo(screenHost.nextStageScreen);
    }
    /**
     * barHash depends on the stage index. It must be set before updateRewardBar reads its duration
     * and before onAnimationComplete compares against it.
     */
    public final void setupBar() {
        barHash = GameUtils.hashOf("stage" + race.getStageIndex() + "_bar");
        barSkeleton.setAnimation(barHash, false);
        barSkeleton.update();
        barSkeleton.update();
    }
    /**
     * The player is added first (index 0), then the opponents in order. The index picks each
     * avatar's bones, frame image and name key, and finishRound relies on the player being at
     * index 0.
     */
    public final void createAvatars() {
        avatars = new ObjectList();
        ObjectList avatarsTemp = new ObjectList();
        avatarsTemp.add(race.player);
        avatarsTemp.addAll(race.opponents);
        for(int i = 0; i < avatarsTemp.size(); i++) {
            LiveEventPlayer avatarData = (LiveEventPlayer)avatarsTemp.get(i);
            RankAvatar record = new RankAvatar(avatarData, i);
            avatars.add(record);
        }
    }
    /**
     * The reward skeleton is anchored to the bar's "barReward" bone. The puzzle skeleton is
     * centred on screen and stays hidden until startPuzzle sets puzzleShown.
     */
    public final void createRewardScreen() {
        barRewardBone = barSkeleton.skeleton.findBone("barReward");
        rewardSkeleton = new Renderer(this, GameAssets.getSkeleton(race.config.getFolder() + "/eventScreen_skeleton"));
        rewardSkeleton.skeleton.x(barRewardBone);
        rewardRenderer = new CollisionBoxFactory(rewardSkeleton.skeleton);
        rewardBubbleBone = rewardSkeleton.skeleton.findBone("rewardBubbleBone");
        int jRank = race.getRankOf(race.player);
        // The bubble exists only for player ranks below 4. Every later use checks rewardBubble for
        // null.
        if( jRank < 4)
            rewardBubble = new RewardBubble(rewardBubbleBone, race.getReward(jRank, race.getStageIndex()));
        puzzleSkeleton = new Renderer(this, GameAssets.getSkeleton(race.config.getFolder() + "/eventScreen_skeleton"));
        puzzleSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + screenHost.getOffsetY());
        puzzleShown = false;
    }
    /**
     * Creates the event, bar and tutorial skeletons from one loader, centred on screen and offset
     * by the host's Y. It also reads animSpeed and builds the queue of tutorial steps. It must run
     * before createAvatars, which looks up bones on eventSkeleton and barSkeleton.
     */
    public void initScreen() {
        animSpeed = (float) race.config.settings.get("mainScreen", 1.0f);
        SkeletonLoader s = GameAssets.getSkeleton(race.config.getFolder() + "/eventScreen_skeleton");
        eventSkeleton = new Renderer(this, s);
        eventRenderer = new CollisionBoxFactory(eventSkeleton.skeleton);
        mainPanelBone = eventSkeleton.skeleton.findBone("panelMain");
        eventSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        eventSkeleton.skeleton.setY(GameManager.screenHeight / 2 + screenHost.getOffsetY());
        eventSkeleton.update();
        eventSkeleton.update();

        // The debug progress buttons are created only with debug logging on and startup logs off.
        // Everything that uses them checks for null.
        if( Debug.DebugLog.enabled && !GameConfig.showStartupLogs){

            progressButton = Sprite2.createText(
                    1,
                    "+1 player progress",
                    (int)(GameManager.screenWidth * 0.2f),
                    (int)(GameManager.screenHeight * 0.10f + GameManager.offsetX),
                    270,
                    70
            );
            progressButton.update();

            progressButton100 = Sprite2.createText(
                    1,
                    "+100 player progress",
                    (int)(GameManager.screenWidth * 0.2f),
                    (int)(GameManager.screenHeight * 0.15f + GameManager.offsetX),
                    300,
                    70
            );
            progressButton100.update();
        }

        barSkeleton = new Renderer(this, s);
        barSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + screenHost.getOffsetY());
        barMainBone = barSkeleton.skeleton.findBone("barMain");

        tutorialSkeleton = new Renderer(this, s);
        tutorialSkeleton.setAnimation(blankAnim, false);
        tutorialSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        tutorialSkeleton.skeleton.setY(GameManager.screenHeight / 2 + screenHost.getOffsetY());
        tutorialSkeleton.update();
        tutorialRenderer = new CollisionBoxFactory(tutorialSkeleton.skeleton);
        tutorialAnims = collectTutorialAnims(tutorialSkeleton);
        // Once the tutorial has been seen, the queue is emptied, so stage-enter completion skips
        // straight to idle.
        if(race.tutorialSeen)
            tutorialAnims.clear();
    }

    /**
     * True only when a reward skeleton exists and its collision tag at (x, y) is "reward_box".
     */
    public boolean isRewardBoxAt(int x, int y) {
        String tag = "";
        if(rewardSkeleton != null)
            tag = rewardRenderer.getTagAt(x, y);
        return rewardSkeleton != null && tag.equals("reward_box");
    }
    /**
     * The event can be finished once no time is left, no game is playing and the state is not 2.
     * This is the same test start uses to open the result overlay.
     */
    public final boolean canFinishRace(){
        if( race.getTimeLeft() > 0 )
            return false;
        if( screenHost.isPlaying() )
            return false;
        if( race.getState() == 2)
            return false;
        return true;
    }
    /**
     * The main button text is chosen in this order: lost state (1) first, then collectable reward,
     * then play.
     */
    public final void createFinishButton() {
        if( race.getState() == 1){
            mainButton = new BoneTextDisplay(race, "raceEvent_button_lost", eventSkeleton);
        } else if( canCollectReward() ){
            mainButton = new BoneTextDisplay(race, "raceEvent_button_collect", eventSkeleton);
        } else
            mainButton = new BoneTextDisplay(race, "raceEvent_button_play", eventSkeleton);
    }
    /**
     * Runs when the bar animation ends with every checkpoint done, or when a puzzle's enter
     * animation ends. Below the target, it rebuilds the bar and the player's flags for the new
     * progress and replays the rank-enter animation. Otherwise it starts the win-enter animation.
     */
    public final void finishRound() {
        puzzleShown = false;
        if (race.getSavedProgress() < race.getTargetProgress(false)){
            setupBar();
            updateRewardBar();
            RankAvatar.rebuildFlags((RankAvatar) avatars.get(0), 0);
            // Hashes are reloaded after updateRewardBar because that call may have moved
            // currentRank, and the rank animations are named after it.
            loadStageHashes();
            rewardSkeleton.setAnimation(rankEnterHash, false);
            rewardSkeleton.update();
            rewardSkeleton.update();
        } else
            eventSkeleton.setAnimation(stageWinEnterHash, false);
        // Redraws the puzzle slots so that a newly completed puzzle shows its image.
        swapPuzzleImages();
    }

    public void refreshStage() {
        playStageExit();
    }
    public void checkRewardReached() {
        if (race.getProgress() >= race.getTargetProgress(false))
            collectReward();
    }
    public void tickRewardBubble() {
        if (rewardBubble != null)
            rewardBubble.onTap();
    }
    /**
     * Uses the win exit once saved progress has reached the target, and the normal exit otherwise.
     * onAnimationComplete handles both the same way.
     */
    private void playStageExit() {
        int nextHash = race.getSavedProgress() < race.getTargetProgress(false)?stageExitHash:stageWinExitHash;
        eventSkeleton.setAnimation(nextHash, false);
    }
    public void resumeStage() {
        playStageExit();
        createFinishButton();
    }
    /**
     * The reward skeleton scale combines animSpeed with the world scale of the bar's reward bone,
     * so it grows and shrinks with the bar.
     */
    public final void updateRewardAnim() {
        rewardSkeleton.skeleton.x(barRewardBone);
        rewardSkeleton.skeleton.getRootBone().setScale(animSpeed * barRewardBone.getWorldScaleX());
        rewardSkeleton.update();
        rewardRenderer.update();
        if( rewardBubble != null)
            rewardBubble.update(1.0f);
        puzzleSkeleton.update();
        puzzleSkeleton.skeleton.getRootBone().setScale(animSpeed);
    }

    /**
     * Full rebuild, run on entry and again after the debug progress and time buttons. The order
     * matters: ranks are refreshed before the avatars read them, currentRank is set before
     * loadStageHashes uses its name, and setupBar runs before updateRewardBar.
     */
    @Override
    public void update2() {
        // Based on the player's own progress, read before the players are refreshed.
        targetReached = race.player.getProgress() >= race.getTargetProgress(false);
        puzzleBlocked = false;

        race.refreshPlayers();
        race.updateRanks();

        // A failed race is moved into state 1 once. That state then selects the lost texts and the
        // handleStageLost path.
        if( race.hasFailed() && race.getState() != 1)
            race.setState(1);

        initScreen();
        playRequested = false;
        rewardPending = false;
        advanceLocked = false;

        createAvatars();
        currentRank = rankFor(this, race.getSavedProgress());
        createRewardScreen();
        swapPuzzleImages();
        applyBarAttachments();
        loadStageHashes();
        setupBar();
        updateRewardBar();

        // The win entry plays only when the target is reached and the completed puzzle count
        // equals the checkpoint count.
        if( targetReached && race.getCheckPoints().size() == race.getCompletedPuzzles().size() )
            eventSkeleton.setAnimation(stageWinEnterHash, false);
        else
            eventSkeleton.setAnimation(stageEnterHash, false);
        eventSkeleton.update();
        eventSkeleton.update();
        rewardSkeleton.setAnimation(rankEnterHash, false);
        rewardSkeleton.update();
        rewardSkeleton.update();
        rewardRenderer.update();
        generalButton = new BoneTextDisplay(race, "raceEventScreen_general", eventSkeleton);
        if( race.getState() == 1){
            objectiveButton = new BoneTextDisplay(race, "raceEventScreen_objectiveLost", eventSkeleton);
        } else
            objectiveButton = new BoneTextDisplay(race, "raceEventScreen_objectiveOngoing", eventSkeleton);
        createFinishButton();
        LiveEventTracker.sendScreenEvent(race);
    }
    /**
     * Shows the reward screen for the current stage, counts the collection and saves. If another
     * stage follows, it advances the stage index and sets rewardPending so the next exit opens
     * that stage. Otherwise it finishes the event.
     */
    public final void collectReward() {
        screenHost.rewardScreen.setReward(race, race.getStageIndex(), null);
        ScreenManager.show(screenHost.rewardScreen);
        race.setCollectCount(race.getCollectCount() + 1);

        LiveEventStore.save(race);
        if( race.hasNextStage()){
            race.setStageIndex(race.getStageIndex()+1);
            race.setStageCleared(false);
            rewardPending = true;
        } else
            LiveEventStore.finish(race);
    }
    /**
     * For example, the entry "gold-left" calls setAttachment("gold", "left"). An entry without a
     * dash passes null as the second value, and any text after a second dash is ignored.
     */
    public final void applyBarAttachments() {
        // entries have the form "name-slot"
        String[] te = race.getBarAttachments();
        if (te != null) {
            for (int j = 0; j < te.length; j++) {
                String[] parts = te[j].split("-");
                String name = parts[0];
                String slot = parts.length > 1 ? parts[1] : null;
                try {
                    // a stale/renamed attachment name must not crash the whole screen
                    barSkeleton.skeleton.setAttachment(name, slot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Keeps each animation whose name contains both "tutorial" and "_idle", storing it as
     * "tutorial" followed by what GameMathUtils.parseDigits returns for that name. The results are
     * queued in skeleton-data order, and later suffixed with _enter, _idle and _exit.
     */
    private ObjectList collectTutorialAnims(Renderer skel) {
        ObjectList found = new ObjectList();
        com.badlogic.gdx.utils.Array<Animation> anims = skel.skeleton.getData().getAnimations();
        for (int i = 0; i < anims.size; i++) {
            String name = anims.get(i).getName();
            if( name.contains("tutorial") && name.contains("_idle") ){
                name = "tutorial" + GameMathUtils.parseDigits(name);
                found.add(name);
            }
        }
        return found;
    }
    /**
     * For stage 2 this gives the hashes of "stage2_enter", "stage2_idle", "stage2_exit" and their
     * "_win_" forms. The rank hashes come from currentRank.name, so currentRank must be set first.
     */
    private void loadStageHashes() {
        playClickHash = GameUtils.hashOf( "playClick");
        closeClickHash = GameUtils.hashOf( "closeClick");
        infoClickHash = GameUtils.hashOf( "infoClick");
        final String base = "stage" + race.getStageIndex();
        stageEnterHash   = GameUtils.hashOf( base + "_enter");
        stageIdleHash    = GameUtils.hashOf( base + "_idle");
        stageExitHash    = GameUtils.hashOf( base + "_exit");
        stageWinEnterHash   = GameUtils.hashOf( base + "_win_enter");
        stageWinIdleHash    = GameUtils.hashOf( base + "_win_idle");
        stageWinExitHash    = GameUtils.hashOf( base + "_win_exit");
        rankEnterHash   = GameUtils.hashOf( currentRank.name + "_enter");
        rankIdleHash    = GameUtils.hashOf( currentRank.name + "_idle");
        rankExitHash    = GameUtils.hashOf( currentRank.name + "_exit");
    }
    /**
     * Sets puzzleBlocked before showing the result screen, so start does not show it again.
     */
    public final void openRaceOverlay() {
        puzzleBlocked = true;
        screenHost.resultScreen.setEvent( race );
        ScreenManager.show( screenHost.resultScreen );
    }
    /**
     * Drives the screen's flow from animation completions. The first chain handles tutorial steps,
     * stage entry, clicks and exits. The later independent ifs handle the bar, rank and puzzle
     * animations.
     */
    @Override
    public void onAnimationComplete(int hash) {
        if( hash == tutorialEnterHash){
            tutorialSkeleton.setAnimation(tutorialIdleHash, true);
        } else if( hash == tutorialExitHash) {
            // The finished step is removed from the head of the queue. The next step starts with
            // its own overlay text, or, when the queue is empty, the tutorial is marked done and
            // the skeleton returns to blank.
            tutorialAnims.remove(0);
            if(tutorialAnims.size() > 0){
                String name = (String) tutorialAnims.get(0);
                tutorialEnterHash = GameUtils.hashOf(name + "_enter");
                tutorialIdleHash = GameUtils.hashOf(name + "_idle");
                tutorialExitHash = GameUtils.hashOf(name + "_exit");
                tutorialSkeleton.setAnimation(tutorialEnterHash, false);
                overlayText = new BoneTextDisplay(race, name, tutorialSkeleton);
            } else {
                race.finishTutorial();
                tutorialSkeleton.setAnimation(blankAnim, true);
            }
        } else if( hash == stageEnterHash){
            // After the stage enters, the first queued tutorial step starts. With no steps left, a
            // lost race shows the result screen. Either way, the stage loops its idle animation.
            if(tutorialAnims.size() > 0){
                String name = (String) tutorialAnims.get(0);
                tutorialEnterHash = GameUtils.hashOf(name + "_enter");
                tutorialIdleHash = GameUtils.hashOf(name + "_idle");
                tutorialExitHash = GameUtils.hashOf(name + "_exit");
                tutorialSkeleton.setAnimation(tutorialEnterHash, false);
                overlayText = new BoneTextDisplay(race, name, tutorialSkeleton);
            } else if(race.getState() == 1) {
                screenHost.resultScreen.setEvent(race);
                ScreenManager.show(screenHost.resultScreen);
            }
            eventSkeleton.setAnimation(stageIdleHash, true);
        } else if( hash == closeClickHash){
            playStageExit();
        } else if( hash == playClickHash){
            playRequested = true;
            playStageExit();
        } else if( hash == infoClickHash){
            eventSkeleton.setAnimation(stageIdleHash, true);
            screenHost.infoScreen.setEvent(race);
            ScreenManager.show(screenHost.infoScreen);
        } else if (hash == stageExitHash || hash == stageWinExitHash) {
            screenHost.closeScreen();
            if( canFinishRace()){
                LiveEventStore.finish(race);
                GameFlow.goBack();
                if(race.hasPendingReward()){
                    screenHost.rewardScreen.showPending(race);
                    ScreenManager.show(screenHost.rewardScreen);
                }
            } else if( race.getState() == 1){
                handleStageLost();
            } else if( rewardPending ){
                rewardPending = false;
                screenHost.nextStageScreen.prepare(race);
                screenHost.switchTo(screenHost.nextStageScreen);
            } else if( playRequested){
                playRequested = false;
            } else {
                GameFlow.goBack();
            }
        } else if( hash == stageWinEnterHash){
            eventSkeleton.setAnimation(stageWinIdleHash, true);
            checkRewardReached();
        }

        // These checks are separate ifs, so they still run when an earlier branch also matched the
        // same hash.
        if( hash == barHash){
            // When the bar finishes and every checkpoint has its puzzle, the round ends. Otherwise
            // progress is saved once the target is reached, and the next puzzle is revealed.
            if (race.getCompletedPuzzles().size() == race.getCheckPoints().size())
                finishRound();
            else{
                if( targetReached )
                    race.saveProgress();
                startPuzzle();
            }
        }
        if( hash == rankEnterHash)
            rewardSkeleton.setAnimation(rankIdleHash, true);
        if( hash == puzzleEnterHash)
            finishRound();
    }
    /**
     * Uses the race's next puzzle unless the current rank fixes one above 0. An index of 0 or
     * below means there is nothing to reveal, so puzzleShown stays unchanged.
     */
    public final void startPuzzle() {
        int index = race.getNextPuzzle(race.player);
        int jRank = currentRank.puzzle;
        if( jRank > 0)
            index = jRank;
        if( index <= 0 )
            return;

        race.addPuzzle(index);
        puzzleEnterHash = GameUtils.hashOf("stage" + race.getStageIndex() +"_puzzle" + index + "_enter");
        puzzleSkeleton.setAnimation(puzzleEnterHash, false);
        puzzleSkeleton.update();
        puzzleShown = true;
    }
    /**
     * Slots are numbered from 1 because j is incremented before use. For stage 2 with three
     * checkpoints, a completed puzzle 3 shows "puzzle2/3", and an incomplete one shows
     * "puzzle2/default3".
     */
    public final void swapPuzzleImages() {
        ObjectList puzzleTarget = race.getCheckPoints();
        ObjectList puzzleComplete = race.getCompletedPuzzles();
        int j = 0;
        while (j < puzzleTarget.size()) {
            j++;
            if (puzzleComplete.contains(j))
                eventSkeleton.skeleton.setAttachment("puzzle/"+ j, "puzzle" + race.getStageIndex() +"/" + j);
            else
                eventSkeleton.skeleton.setAttachment("puzzle/"+ j, "puzzle" + race.getStageIndex() +"/default" + j);
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        GameFlow.drawGame(batch);
    }

    /**
     * Draws the base layer, then the buttons and names, then the reward bubble, with debug text on
     * top when logging is enabled.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {

        drawBase(batch);

        drawOverlays(batch);
        if( rewardBubble != null)
            rewardBubble.draw(batch);
        if( Debug.DebugLog.enabled ){
            Bitmap.drawTextCentered( batch, GameUtils.nameOf( eventSkeleton.currentAnimId ),
                    GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f + screenHost.getOffsetY(), Point.ZERO);
            if( progressButton != null )
                progressButton.draw( batch );
            if( progressButton100 != null )
                progressButton100.draw( batch );
            race.drawDebug(batch);
            if( !GameConfig.showStartupLogs && Debug.DebugLog.enabled ){
                for(int i = 0; i < avatars.size(); i++) {
                    ((RankAvatar)avatars.get(i)).drawDebug(batch, GameManager.screenWidth * 0.5f,
                            (GameManager.offsetX) + (GameManager.screenHeight * 0.3f) + (i * 60) + screenHost.getOffsetY());
                }
            }
            Bitmap.drawTextCenteredScaled(batch, "RB", rewardBubbleBone.getWorldX(), rewardBubbleBone.getWorldY(), Point.ZERO, rewardBubbleBone.getWorldScaleX());
        }

        if( Debug.DebugLog.enabled ){
            Bitmap.drawTextCentered( batch, GameUtils.nameOf( eventSkeleton.currentAnimId ), GameManager.screenWidth / 2, GameManager.screenHeight * 0.75f, Point.ZERO);
            Bitmap.drawTextCentered( batch, race.config.name, GameManager.screenWidth / 2, GameManager.screenHeight * 0.95f, Point.ZERO);
        }

    }

    /**
     * The layer order is: event skeleton, its boxes, flags, avatars, the puzzle when shown, the
     * bar, then the reward skeleton.
     */
    public final void drawBase(PolygonSpriteBatch b) {
        Renderer.renderSkeleton(b, eventSkeleton.skeleton);
        eventRenderer.draw(b, Point.ZERO);

        // Iterating in reverse draws index 0, the player, last, so it sits above the opponents.
        for(int i = avatars.size() - 1; i >= 0; i--)
            ((RankAvatar)avatars.get(i)).drawFlags(b);

        for(int i = avatars.size() - 1; i >= 0; i--)
            ((RankAvatar)avatars.get(i)).drawAvatar(b, animSpeed);

        if (puzzleShown)
            Renderer.renderSkeleton(b, puzzleSkeleton.skeleton);

        if( barSkeleton != null)
            Renderer.renderSkeleton(b, barSkeleton.skeleton);
        Renderer.renderSkeleton(b, rewardSkeleton.skeleton);
        rewardRenderer.draw(b, Point.ZERO);
    }
    /**
     * True while any of the three win animations is playing. drawFlags uses it to hide the flags
     * during the win sequence.
     */
    public boolean isRewardAnimating() {
        return eventSkeleton.currentAnimId == stageWinEnterHash || eventSkeleton.currentAnimId == stageWinIdleHash
                || eventSkeleton.currentAnimId == stageWinExitHash;
    }
    public final void drawOverlays(PolygonSpriteBatch b) {

        generalButton.draw(b, animSpeed);
        objectiveButton.draw(b, animSpeed);
        mainButton.draw(b, animSpeed);

        for(int i = avatars.size() - 1; i >= 0; i--)
            ((RankAvatar)avatars.get(i)).drawName(b);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch b) {
        // The tutorial layer is drawn only while a tutorial step is active, with its text on top.
        if (tutorialSkeleton.currentAnimId != blankAnim) {
            Renderer.renderSkeleton(b, tutorialSkeleton.skeleton);
            tutorialRenderer.draw(b, Point.ZERO);

            if( Debug.DebugLog.enabled )
                Bitmap.drawTextCentered( b, GameUtils.nameOf( tutorialSkeleton.currentAnimId ), GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f, Point.ZERO);
            if (overlayText != null)
                overlayText.draw(b, animSpeed);
        }
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
    }
    @Override
    public void onTouchUp(int id, int x, int y) {

    }
    /**
     * Input is ignored unless the stage is idling. While a tutorial step is shown, only its boxes
     * respond. Button boxes only start click animations, and the resulting navigation runs in
     * onAnimationComplete.
     */
    @Override
    public void onTouchDrag(int id, int x, int y) {
        if( eventSkeleton.currentAnimId != stageIdleHash )
            return;
        // while a tutorial is shown, only its boxes react
        if( tutorialSkeleton.currentAnimId != blankAnim){
            if( tutorialSkeleton.currentAnimId != tutorialIdleHash )
                return;
            ObjectList tags = tutorialRenderer.getTagsAt(x, y);
            // A tap outside "tutorialBox2" only plays the step's exit, and only when it lands on
            // "tutorialBox". In both cases the rest of the input is skipped.
            if( tags == null || !tags.contains("tutorialBox2") ){
                if( tags != null && tags.contains("tutorialBox") )
                    tutorialSkeleton.setAnimation(tutorialExitHash, false);
                return;
            }
            // A tap on "tutorialBox2" drops the current step, blanks the tutorial and marks it
            // finished, then falls through to the stage buttons.
            tutorialAnims.remove(0);
            tutorialSkeleton.setAnimation( blankAnim, false );
            race.finishTutorial();
        }
        String tag = eventRenderer.getTagAt(x, y);
        if( tag.equals("close_box"))
            eventSkeleton.setAnimation(closeClickHash, false);
        else if( tag.equals("play_box"))
            eventSkeleton.setAnimation(playClickHash, false);
        else if( tag.equals("info_box"))
            eventSkeleton.setAnimation(infoClickHash, false);
        // The debug buttons add 1 or 100 progress to the first stage name and rebuild the whole
        // screen through update2.
        if( progressButton != null && progressButton.contains( x, y )){
            String[] stages = race.getStageNames();
            String stage = stages[0];
            race.addProgress( stage, 1 );
            update2();
        }

        if( progressButton100 != null && progressButton100.contains( x, y )){
            String[] stages = race.getStageNames();
            String stage = stages[0];
            race.addProgress( stage, 100 );
            update2();
        }
        for(int i = 0; i < avatars.size(); i++){
            RankAvatar a = (RankAvatar)avatars.get(i);

            // The debug button adds ten minutes to that racer's time and rebuilds the screen.
            if( a.addTimeButton != null && a.addTimeButton.contains(x, y)){
                long t = TimeFormat.parseDuration("10M");
                RankAvatar.getEntry(a).time += t;
                RankAvatar.getEntry(a).update(race);
                race.onPlayersChanged();
                update2();
            }
        }

        if( isRewardBoxAt(x, y) )
            tickRewardBubble();
    }

    /**
     * barProgress is a time within the bar animation. Once the bar's time reaches it, the time
     * scale drops to 0 and the fill holds. If barProgress moves ahead, the scale returns to 1 and
     * the fill resumes.
     */
    public final void updateBarFill() {
        if( barSkeleton != null ){
            // stop the bar once it has reached its target
            if( barSkeleton.getTime() >= barProgress){
                barSkeleton.setTimeScale(0.0f);
            } else {
                barSkeleton.setTimeScale(1.0f);
            }
            barSkeleton.skeleton.getRootBone().setScale( animSpeed );
            // The bar's main bone copies the main panel's world scale, so the bar keeps the
            // panel's size.
            barMainBone.setScale( mainPanelBone.getWorldScaleX() );
            barSkeleton.update();
        }
    }

    /**
     * One racer's portrait, frame, crown, completed-puzzle flags and name, placed on bones
     * numbered from the racer's avatar index.
     */
    public class RankAvatar implements SkeletonListener {
        public LiveEventPlayer entry;
        public int rank;
        public Bitmap avatarBitmap;
        public Bitmap frameBitmap;
        public Bitmap crownBitmap;
        public Bone avatarBone;
        public Bone crownBone;
        public ObjectList flagBitmaps;
        public ObjectList flagBones;
        public Sprite2 addTimeButton;
        public BoneTextDisplay nameText;
        /**
         * Before loading images, the constructor makes the racer's completed puzzles match the
         * number of checkpoints its progress has passed.
         */
        public RankAvatar(LiveEventPlayer jAvatarData, int avatarIndex) {
            entry = jAvatarData;
            rank = getRace(RaceEventScreen.this).getRankOf(jAvatarData);
            long jTarget = getRace(RaceEventScreen.this).getTargetProgress(false);
            float finalProgress = jAvatarData.getProgress();
            if( !jAvatarData.isBot() ){
                finalProgress = getRace(RaceEventScreen.this).getProgress();
                int stageRank = getRace(RaceEventScreen.this).getCompletedPuzzles().size();
                int progressRank = rankFor(RaceEventScreen.this, finalProgress).puzzleCount;
                // Example: with 1 puzzle completed and progress whose rank has a puzzle count of
                // 3, checkpoints 1 and 2 are checked, and a puzzle is added for each one that
                // progress has passed.
                if (stageRank < progressRank) {
                    int syncCount = progressRank - stageRank;
                    for(int i = 0; i < syncCount; i++) {
                        LiveEventCheckPoint rtCheck = (LiveEventCheckPoint)getRace(RaceEventScreen.this)
                                .getCheckPoints().get(i + stageRank);
                        // The player must be strictly past a checkpoint, unless the current screen
                        // is a PauseScreen, in which case reaching it is enough.
                        if( (finalProgress > rtCheck.progress)
                            || (GameFlow.getCurrentScreen() instanceof PauseScreen && finalProgress >= rtCheck.progress) ){
                            int n = getRace(RaceEventScreen.this).getNextPuzzle( getRace(RaceEventScreen.this).player );
                            int m = rtCheck.puzzle;
                            // A checkpoint's own puzzle, when above 0, replaces the race's next
                            // puzzle. The saved progress then moves up to that checkpoint.
                            if( m > 0)
                                n = m;
                            if( n > 0){
                                getRace(RaceEventScreen.this).addPuzzle(n);
                                getRace(RaceEventScreen.this).setSavedProgress( rtCheck.progress );
                            }
                        }
                    }
                }
            } else {
                // Bots only need to reach a checkpoint, and each gets the race's next puzzle for
                // that bot.
                int stageRank = jAvatarData.getPuzzles().size();
                int progressRank = rankFor(RaceEventScreen.this, finalProgress).puzzleCount;
                if (stageRank < progressRank) {
                    int syncCount = progressRank - stageRank;
                    for(int i = 0; i < syncCount; i++) {
                        LiveEventCheckPoint rtCheck = (LiveEventCheckPoint)getRace(RaceEventScreen.this)
                                .getCheckPoints().get(i + stageRank);
                        if((finalProgress >= rtCheck.progress)){
                            jAvatarData.addPuzzle(getRace(RaceEventScreen.this).getNextPuzzle( jAvatarData ));
                        }
                    }
                }
            }
            if( finalProgress >= jTarget )
                entry.setFinalRank(rank);
            // Bone and frame numbers start at 1, so avatar index 0 uses "avatar1", "crown1" and
            // "frame1.png".
            avatarBone = getEventSkeleton( RaceEventScreen.this ).skeleton.findBone("avatar" + (avatarIndex + 1) );
            crownBone = getEventSkeleton( RaceEventScreen.this ).skeleton.findBone("crown" + (avatarIndex + 1) );
            if( jAvatarData.isBot() && Debug.DebugLog.enabled){
                addTimeButton = Sprite2.createText(1, " +10M",
                        (int)(GameManager.screenWidth * 0.15f),
                        0,
                        100,
                        40);
                addTimeButton.update();
            }
            String name = entry.getAvatar();
            String n = name;
            // The player's portrait comes from the profile instead of the event entry.
            if( !entry.isBot())
                n = PlayerProfile.getAvatar();

            avatarBitmap = GameAssets.getBitmap(getRace(RaceEventScreen.this).config.getFolder() + "/avatars/" + n + ".png");
            frameBitmap = GameAssets.getBitmap(getRace(RaceEventScreen.this).config.getFolder() + "/avatars/frame" + (avatarIndex + 1) +".png");
            // Only ranks below 4 get a crown. drawAvatar checks crownBitmap for null.
            if(rank < 4)
                crownBitmap = GameAssets.getBitmap(getRace(RaceEventScreen.this).config.getFolder() + "/avatars/crown" + rank +".png");

            // Bot names are keyed by avatar index. The player is index 0, so bots start at
            // "raceEvent_AIName1".
            if( entry.isBot() )
                nameText = new BoneTextDisplay( getRace(RaceEventScreen.this), "raceEvent_AIName"+(avatarIndex), barSkeleton );
            else
                nameText = new BoneTextDisplay( getRace(RaceEventScreen.this), "raceEvent_playerName", barSkeleton );

            buildFlags(avatarIndex);
        }

        public static void rebuildFlags(RankAvatar avatar, int avatarIndex) {
            avatar.buildFlags(avatarIndex);
        }
        public static LiveEventPlayer getEntry(RankAvatar avatar) {
            return avatar.entry;
        }
        /**
         * Builds two parallel lists, one entry per completed puzzle: the avatar's flag image and
         * the event bone "flag" + puzzle id. For example, completed puzzles [2, 5] put this
         * avatar's flag on bones "flag2" and "flag5".
         */
        public final void buildFlags(int avatarIndex) {
            flagBitmaps = new ObjectList();
            flagBones = new ObjectList();
            ObjectList flagIds;
            if( entry.isBot())
                flagIds = entry.getPuzzles();
            else
                flagIds = getRace(RaceEventScreen.this).getCompletedPuzzles();
            for(int i = 0; i < flagIds.size(); i++) {
                int f = (Integer)flagIds.get(i);
                flagBitmaps.add(GameAssets.getBitmap(getRace(RaceEventScreen.this).config.getFolder() + "/avatars/flag" + (avatarIndex + 1) + ".png" ));

                flagBones.add(getEventSkeleton( RaceEventScreen.this ).skeleton.findBone("flag" + f));
            }
        }

        /**
         * Disposes the bitmaps and clears the bone references. The lists are not rebuilt here, so
         * the avatar is not drawn again afterwards.
         */
        public void dispose() {
            if(avatarBitmap != null)
                avatarBitmap.dispose();
            avatarBitmap = null;
            if(frameBitmap != null)
                frameBitmap.dispose();
            frameBitmap = null;
            if(crownBitmap != null)
                crownBitmap.dispose();
            crownBitmap = null;
            if(flagBitmaps != null){
                for(int i = 0; i < flagBitmaps.size(); i++)
                    ((Bitmap)flagBitmaps.get(i)).dispose();
                flagBitmaps = null;
            }
            flagBones = null;
            avatarBone = null;
            crownBone = null;
        }

        /**
         * The portrait and frame share the avatar bone. Both are scaled by the bone's world scale
         * times f2.
         */
        public void drawAvatar(PolygonSpriteBatch b, float f2) {
            Bitmap.drawAtBone(b, this.avatarBitmap, this.avatarBone, this.avatarBone.getWorldScaleX() * f2);
            Bitmap.drawAtBone(b, this.frameBitmap, this.avatarBone, this.avatarBone.getWorldScaleX() * f2);
            if( this.crownBitmap != null)
                Bitmap.drawAtBone(b, this.crownBitmap, this.crownBone, this.crownBone.getWorldScaleX() * f2);
        }

        /**
         * The flags are hidden while a win animation plays.
         */
        public void drawFlags(PolygonSpriteBatch b) {
            if( !isRewardAnimating() )
                for(int i = 0; i < flagBitmaps.size(); i++)
                    Bitmap.drawAtBone(b, (Bitmap)flagBitmaps.get(i), (Bone)flagBones.get(i), getAnimSpeed(RaceEventScreen.this));
        }

        public void drawName(PolygonSpriteBatch b) {
            nameText.draw(b, avatarBone.getWorldScaleX() * getAnimSpeed( RaceEventScreen.this ));
            if( Debug.DebugLog.enabled )
                Bitmap.drawTextCenteredScaled( b, entry.getLabel( getRace(RaceEventScreen.this) ), avatarBone.getWorldX(), avatarBone.getWorldY(), Point.ZERO, 0.8f );
        }
        public void drawDebug(PolygonSpriteBatch b, float x, float y) {
            if( !GameConfig.showStartupLogs && Debug.DebugLog.enabled ){
                String str = "";
                String defaultPlayerName = PlayerProfile.getDefaultPlayerName();
                Bitmap.drawTextCentered( b, "Name " + (entry.isBot() ? entry.getName() : defaultPlayerName), x, y, Point.ZERO);
                str = str + "rank" + rank;
                Bitmap.drawTextCentered( b, str + "(" + entry.getProgress() + ") " + (entry.isBot() ? entry.getDebugInfo() : ""), x, y + 25, Point.ZERO);
                if( addTimeButton != null){
                    addTimeButton.draw(b);
                }
            }
        }
        /**
         * Keeps the debug time button on the avatar bone. The speed argument is not read.
         */
        public void update(float speed) {
            if( addTimeButton != null){
                addTimeButton.setPosition(avatarBone.getWorldX(), avatarBone.getWorldY());
                addTimeButton.update();
            }
        }

        @Override
        public void animationEventOfSkeleton(int skeletonHash, float index, String playerHash) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationHash, int eventID) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationHash) {

        }
    }
    /**
     * If the screen is shown again while it is idling with no tutorial, it plays the close click,
     * which leads to its exit animation.
     */
    @Override
    public void onShow2() {
        if( eventSkeleton.currentAnimId == stageIdleHash && tutorialSkeleton.currentAnimId == blankAnim )
            eventSkeleton.setAnimation(closeClickHash, false);
    }
    public static Renderer getEventSkeleton(RaceEventScreen screen) {
        return screen.eventSkeleton;
    }
    public static float getAnimSpeed(RaceEventScreen screen) {
        return screen.animSpeed;
    }
    /**
     * Lets RankAvatar look up the checkpoint for a progress value through the outer screen.
     */
    public static LiveEventCheckPoint rankFor(RaceEventScreen screen, float stage) {
        return screen.findRankForScore(stage);
    }
    public static LiveEvent getRace(RaceEventScreen screen) {
        return screen.race;
    }
    /**
     * Must be called before update2, which reads race throughout.
     */
    public void setRace(LiveEvent jRace) {
        race = jRace;
    }
}
