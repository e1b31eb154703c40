/*
 * Holds the runtime state of one live event described by a LiveEventData: current stage, the local
 * player's and AI opponents' progress, stage and event timers, claimed rewards and tutorial flags.
 * State is stored in Storage under "liveEventData_" plus the event id, as a dictionary joined with
 * "qxz", and the fields written depend on the event type (RaceEvent, PuzzleEvent or TaskEvent);
 * loadState reads back the same keys with defaults. Most mutators change a field and then call
 * saveState at once, so storage tracks every step. start and setParticipating begin participation,
 * and for race and puzzle events build opponents through assignEnemyProfiles and initEnemyPlayers.
 * getRankOf combines saved ranks with progress order to place players.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.Comparator;

/**
 * Public fields can be assigned directly, but only the setters and mutators here follow a change
 * with saveState, so a direct assignment is not stored until some later save.
 */
public class LiveEvent {
    public LiveEventData data;
    /**
     * Key into the per-stage maps of data (objectives, checkPoints, stageDurations, entryFees,
     * opponentCounts, pathAttachments); reset sets 1 and loadState defaults to 1, while a fresh
     * instance holds 0 until one of them runs.
     */
    public int currentStage;
    /**
     * Set by setStage to the stage being left.
     */
    public int previousStage;

    /**
     * Stays null until initEnemyPlayers runs or loadState finds stored enemy progress, which is
     * why several loops below test it for null.
     */
    public ArrayList<LiveEventPlayer> enemyPlayers;
    public LiveEventPlayer player;
    /**
     * Absolute time in milliseconds from PlatformService.getTimeMillis plus data.duration; 0 means
     * not yet set, which getTimeRemaining reports in debug builds.
     */
    public long endTime;
    public boolean participating;
    public int stagesWon;
    public int stagesLost;
    /**
     * Highest stage for which setParticipating ran; isRestricted compares currentStage against it
     * to waive entry fees on repeated stages.
     */
    public int latestStageParticipated;
    /**
     * Guards assignEnemyProfiles so opponents are built once; setParticipating(false) clears it so
     * the next join rebuilds them.
     */
    public boolean assignedAI;
    public long startTimeAI;
    public boolean mainScreenTutorialShown;
    public boolean introScreenTutorialShown;
    public boolean infoScreenTutorialShown;
    /**
     * The value 2 acts as a final state: saveState stops writing after storing it once, and
     * shouldShowPrize and isAvailableToShow return false. setStage sets it back to 0.
     */
    public int eventState;
    // True once state 2 is stored; saveState writes nothing more while the state stays 2.
    boolean completedStateStored;
    /**
     * Displayed progress, kept separately from player.progress; isProgressBehind and
     * hasPlayerReachedScreenProgress compare the two.
     */
    public float playerProgressOnScreen;
    /**
     * String keys written by addRewardClaim, each mapping to claim indices joined with "&";
     * getClaimedCheckpoints reads the entry keyed by the current stage.
     */
    public DictionaryKeyValue rewardsClaimed;
    /**
     * Claimed piece ids as integers; null until loadState restores a PuzzleEvent or
     * resetStageState runs, and addPuzzlePiece adds nothing while it is null.
     */
    public ArrayList puzzlePiecesClaimed;
    /**
     * The stage ends at stageStartTime plus getStageTime; setParticipating sets it for race and
     * puzzle events and reduceTime moves it earlier.
     */
    public long stageStartTime;
    /**
     * Chosen by pickRandomStage, so it is 1 when the range is 1 or less and otherwise a value
     * drawn between 1 and the range.
     */
    public int currentAnimationVariation;
    public int previousAnimationVariation;
    /**
     * Snapshot of the latest cleared level; clearLevel entry fees and stage resets measure from
     * it.
     */
    public int levelsPlayedAtStartOfEvent;
    public boolean introShown;

    /**
     * Only stores the data and a fresh local player; saved progress comes from loadState, which
     * replaces the player object, and enemyPlayers stays null.
     */
    public LiveEvent(LiveEventData data){
        this.data = data;
        player = new LiveEventPlayer();
    }

    /**
     * When LiveEventsSystem reports the data as available the path resolves inside the internal
     * assets; otherwise it points into the local folder of extracted asset bundles under the same
     * event folder.
     */
    public FileHandle getAssetHandle(String elementPath){
        if(LiveEventsSystem.isDataAvailable(data)){
            return Gdx.files.internal("liveEventsServerAssets/"+this.data.assetFolder+"/"+elementPath);
        }
        return Gdx.files.local("assets_bundles_extracted/liveEventsServerAssets/"+this.data.assetFolder+"/"+elementPath);
    }

    /**
     * Returns null when the current stage has no attachment entry.
     */
    public String[] getPathAttachments(){
        if(this.data.pathAttachments.containsKey(this.currentStage)){
            return this.data.pathAttachments.get(this.currentStage);
        }
        return null;
    }

    /**
     * Returns the participation rewards array; hasEventTags treats null and empty alike.
     */
    public String[] getEventTags(){
        return this.data.participationRewards;
    }

    /**
     * The cast truncates toward zero, so a progress of 7.9 gives 7.
     */
    public int getPlayerProgressInt(){
        return (int) this.player.progress;
    }

    public float getPlayerProgressOnScreen(){
        return this.playerProgressOnScreen;
    }

    /**
     * Each call writes storage, so every update of the displayed value is stored.
     */
    public void setProgressOnScreen(float progress){
        this.playerProgressOnScreen = progress;
        this.saveState();
    }

    /**
     * Makes the displayed value equal to the real progress, after which
     * hasPlayerReachedScreenProgress returns true.
     */
    public void syncProgressOnScreen(){
        this.setProgressOnScreen(this.player.progress);
    }

    public int getPreviousStage(){
        return this.previousStage;
    }

    public ArrayList getPuzzlePiecesClaimed(){
        return this.puzzlePiecesClaimed;
    }

    /**
     * Collects the positive puzzlePieceId values of the current stage's checkpoints;
     * pickUnclaimedStage leaves these ids out of its random choice.
     */
    public ArrayList getCheckpointEndValues(){
        ArrayList puzzleEndV = new ArrayList();
        ArrayList checkpoints = (ArrayList) this.data.checkPoints.get(this.getStage());
        for (int i = 0; i < checkpoints.size(); i++) {
            int pieceId = ((LiveEventCheckPoint) checkpoints.get(i)).puzzlePieceId;
            if (pieceId > 0){
                puzzleEndV.add(pieceId);
            }
        }
        return puzzleEndV;
    }

    /**
     * With a range above 1 it draws again until the result differs from
     * previousAnimationVariation, so two joins in a row get different variations; a range of 1 or
     * less returns 1 without drawing.
     */
    public int pickRandomStage(){
        int variations = this.data.animationVariationRange;
        if(variations > 1){
            int rnd = PlatformService.randomInt(1,variations+1);
            while (rnd == this.previousAnimationVariation){
                rnd = PlatformService.randomInt(1,this.data.animationVariationRange+1);
            }
            return rnd;
        }

        return 1;
    }

    /**
     * Candidates are the indices 1 to the number of current-stage checkpoints that are not yet
     * taken: an enemy excludes its own collected indices, the local player excludes claimed pieces
     * and the checkpoint piece ids. For example, 4 checkpoints with claimed [2] and piece ids [4]
     * leave [1, 3], and one of them is returned at random; 0 means nothing is left.
     */
    public int pickUnclaimedStage(LiveEventPlayer player){
        int totalCheckpoints = ((ArrayList) this.data.checkPoints.get(this.currentStage)).size();
        ArrayList pieces = new ArrayList();
        ArrayList puzzleEndV = new ArrayList();
        ArrayList claimedCheckpoints = new ArrayList();
        if(player.isEnemy()){
            pieces = player.getCollectedIndices();
        }else{
            puzzleEndV = this.getCheckpointEndValues();
            pieces = this.getPuzzlePiecesClaimed();
        }
        for (int i = 1; i <= totalCheckpoints; i++) {
            if(!pieces.contains(i) && !puzzleEndV.contains(i)){
                claimedCheckpoints.add(i);
            }
        }
        if(claimedCheckpoints.size() > 0){
            int rndIndex = PlatformService.randomIndex(claimedCheckpoints.size());
            return (int) claimedCheckpoints.get(rndIndex);
        }
        return 0;
    }

    /**
     * Ranks 1 to 3 select the matching reward list and index picks an entry in it; any other rank
     * returns null.
     */
    public String[] getRewardStrings(int rank, int index){

        switch (rank){
            case 1:{
                return this.data.rank1Rewards.get(index);
            }
            case 2:{
                return this.data.rank2Rewards.get(index);

            }
            case 3:{
                return this.data.rank3Rewards.get(index);
            }
            default:
                return null;
        }
    }

    /**
     * Duration of the current stage in milliseconds, used by isStageTimeExpired and the debug
     * overlay.
     */
    public long getStageTime(){
        return (long) this.data.stageDurations.get(this.currentStage);
    }

    /**
     * Gathers texts in three passes: participation messages only when type is
     * "participationRewardMessage", then current-stage texts whose placeToShow matches, and only
     * if both gave nothing, the event-wide textToShow entries that match. The participation pass
     * adds the raw message array entries, while the other passes add TextToShow objects, so
     * callers may get both kinds in one list.
     */
    public ArrayList getTextsToShow(String type){
        ArrayList texts = new ArrayList();
        if(type.equals("participationRewardMessage")){
            if(this.data.participationRewardMessage != null){
                for (int i = 0; i < this.data.participationRewardMessage.length; i++) {
                    texts.add(this.data.participationRewardMessage[i]);
                }
            }
        }
        // When stageTexts is non-empty it must hold an array for the current stage, since the loop
        // reads its length directly.
        if(this.data.stageTexts != null && this.data.stageTexts.size() > 0){
            TextToShow[] stageTextsToShow = this.data.stageTexts.get(this.currentStage);
            for (int i = 0; i < stageTextsToShow.length; i++) {
                TextToShow tts = stageTextsToShow[i];
                if(tts.placeToShow.equals(type)){
                    texts.add(tts);
                }
            }
        }
        // Event-wide texts act only as a fallback and are skipped once any earlier pass found a
        // match.
        if(texts.size() == 0){
            TextToShow[] textToShow = this.data.textToShow;
            if(textToShow != null){
                for (int i = 0; i < textToShow.length; i++) {
                    if(textToShow[i].placeToShow.equals(type)){
                        texts.add(textToShow[i]);
                    }
                }
            }
        }
        return texts;
    }

    /**
     * The result is not clamped and turns negative once endTime has passed; with endTime still 0
     * it is a large negative number.
     */
    public long getTimeRemaining(){
        if (Debug.topLevelDebug && this.endTime == 0){
            // The exception is thrown and caught at once only to print a stack trace in debug
            // builds; execution then continues normally.
            try {
                throw new RuntimeException("endTime == 0");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return this.endTime - PlatformService.getTimeMillis();
    }

    /**
     * Clears the local player's saved rank and creates as many AI opponents as opponentCounts
     * gives for the current stage. Avatars come from files in the event's avatars folder, drawn
     * without repeats; when the pool is empty it is refilled from the copy, so with 3 avatar files
     * and 5 opponents the first 3 are distinct and the last 2 repeat.
     */
    public void initEnemyPlayers(){
        this.player.setSavedRank(0);
        this.enemyPlayers = new ArrayList();
        int opponents = this.getStageCount(this.currentStage);
        FileHandle handle = this.getAssetHandle("avatars");
        FileHandle[] files = handle.list();
        ArrayList avatars = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].nameWithoutExtension();
            if(name.contains("avatar")){
                // Parses the characters after the six-letter prefix as the avatar number, so
                // "avatar12" yields 12.
                avatars.add(Integer.parseInt(name.substring(6, name.length())));
            }
        }
        ArrayList cloneList = avatars.copy();
        for (int i = 0; i < opponents; i++) {
            if(avatars.size() == 0){
                avatars = new ArrayList(cloneList);
            }
            Integer selected = (Integer) avatars.randomElement();
            avatars.remove(selected);
            String avatar = "avatar" + selected;
            // The list built so far is passed in, letting pickUserName see names already given.
            String userName = LiveEventsSystem.pickUserName(this.enemyPlayers);
            this.enemyPlayers.add(new LiveEventPlayer(userName, avatar, true));
        }

    }

    public boolean isNextStageUnlocked(){
        return this.isStageUnlocked(this.currentStage+1);
    }

    /**
     * A stage counts as unlocked once data.objectives holds an entry for it.
     */
    public boolean isStageUnlocked(int stage){
        return data.objectives.containsKey(stage);
    }

    /**
     * The level snapshot is taken before checkStageRequirements, so a clearLevel fee with a
     * positive goal cannot pass here since the latest cleared level equals the snapshot. Only when
     * the requirement passes does the player join and get the participation reward queued; either
     * way endTime and the intro flag are stored.
     */
    public void start() {
        introShown = true;
        this.levelsPlayedAtStartOfEvent = LevelInfo.getLatestLevelCleared();
        this.endTime = PlatformService.getTimeMillis() + this.data.duration;
        if(checkStageRequirements()) {
            this.setParticipating(true);
            LiveEventsSystem.queueParticipationReward(this);
            GamePlayInfo.checkLiveEventNotification();
        }
        this.saveState();
    }

    /**
     * Draws the debug lines from 1% of screen width and 83% of height, 25 units apart at scale
     * 0.8.
     */
    public void drawDebugInfo(PolygonSpriteBatch g){
        float x = GameManager.screenWidth* 0.01f;
        float y = GameManager.screenHeight * 0.83f;
        ArrayList lines = new ArrayList();
        // The objective line is dropped, with no error shown, when the current requirement is
        // missing or too short.
        try{
            lines.add("live event obj: "+this.getCurrentRequirement()[0]+"-"+this.getCurrentRequirement()[1]);
        }catch (Exception e){
        }
        lines.add("participating: "+participating);
        if(data.eventType.equals("RaceEvent") || data.eventType.equals("PuzzleEvent")){
            // Clamped to 0 so an expired stage shows zero instead of a negative duration.
            long remainingStageMs = stageStartTime + getStageTime() - PlatformService.getTimeMillis();
            if(remainingStageMs < 0){
                remainingStageMs = 0;
            }
            lines.add("stage time remaining: "+ Time.formatCompactDuration(remainingStageMs));

        }

        for (int i = 0; i < lines.size(); i++) {
            Bitmap.drawTextScaled(g,(String) lines.get(i),x, y+ i*25f,0.8f);
        }

    }

    /**
     * getTextsToShow always returns a list, possibly empty, and each of the two calls builds it
     * again.
     */
    public boolean hasTextsToShow(String placeToShow){
        return this.getTextsToShow(placeToShow) != null && this.getTextsToShow(placeToShow).size() > 0;
    }

    /**
     * Returns to stage 1 with cleared counters; participating, endTime, progress and eventState
     * are left as they are, and the info tutorial is marked as shown rather than cleared.
     */
    public void reset(){
        this.currentStage = 1;
        this.previousStage = 0;
        this.latestStageParticipated = 0;
        this.stagesWon = 0;
        this.stagesLost = 0;
        this.introShown = false;
        this.infoScreenTutorialShown = true;
        this.saveState();
    }

    public boolean isFlagSet(){
        return data.paintPath;
    }

    /**
     * Race and puzzle events: true when progress reached the current objective goal and getRank
     * returns below 4, which includes 0 when the player is not found. Task events: true when any
     * current-stage checkpoint has its goal reached but its id is not claimed; for goals 5, 10, 20
     * with ids 1, 2, 3, progress 12 and claimed [1], checkpoint 2 makes it true. Other types
     * return false.
     */
    public boolean hasPendingReward(){
        if("RaceEvent".equals(data.eventType) || "PuzzleEvent".equals(data.eventType)) {
            int rank = this.getRank();
            int target = this.getRemainingTarget(false);
            if(this.getPlayerProgressInt() >= target && rank < 4){
                return true;
            }
        }else if("TaskEvent".equals(data.eventType)) {
            ArrayList checkPoints = (ArrayList) this.data.checkPoints.get(this.currentStage);
            for (int i = 0; i < checkPoints.size(); i++) {
                LiveEventCheckPoint checkpoint = (LiveEventCheckPoint) checkPoints.get(i);
                if(this.getPlayerProgressInt() >= checkpoint.goal && !this.getClaimedCheckpoints().contains(checkpoint.id)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasEventTags(){
        return this.getEventTags() != null && this.getEventTags().length > 0;
    }

    public int getStage() {
        return currentStage;
    }

    /**
     * Duplicates and a null list add nothing, but state is saved either way.
     */
    public void addPuzzlePiece(int  id){
        if(this.puzzlePiecesClaimed != null && !this.puzzlePiecesClaimed.contains(id))
        {
            this.puzzlePiecesClaimed.add(id);
        }
        this.saveState();
    }

    /**
     * Race and puzzle events only: true when three players hold saved ranks 1 to 3 and the local
     * player is not among them, or when the stage time has run out. Finished events,
     * non-participants and other types return false.
     */
    public boolean shouldShowPrize(){
        if(this.getEventState() == 2 || !participating) return false;
        if("RaceEvent".equals(data.eventType) || "PuzzleEvent".equals(data.eventType)){
            ArrayList players = new ArrayList();
            players.add(this.player);
            players.addAllList(enemyPlayers);
            ArrayList top3 = new ArrayList();
            for (int i = 0; i < players.size(); i++) {
                int rank = ((LiveEventPlayer) players.get(i)).savedRank;
                if(rank == 1 || rank == 2 || rank == 3){
                    top3.add(players.get(i));
                }

            }
            if(top3.size() >= 3 && !top3.contains(this.player)){
                return true;
            }
            if(this.isStageTimeExpired()){
                return true;
            }
        }
        return false;
    }

    /**
     * Moving both times back by val brings the stage end and the event end closer by the same
     * amount; a value of 60000 makes each one minute sooner. Zero or negative values change and
     * save nothing.
     */
    public void reduceTime(long val){
        if(val > 0)
        {
            this.stageStartTime -= val;
            this.endTime -= val;
            this.saveState();
        }
    }

    /**
     * Does nothing when no state was stored, since "---" is the read default. Each branch restores
     * exactly the keys saveState writes for that event type, with a default for each missing key.
     * For types other than the three, only completedStateStored is set.
     */
    public void loadState(){
        String savedState = Storage.getString("liveEventData_"+this.data.eventID , "---");
        if(!savedState.equals("---")){
            DictionaryKeyValue dkv = DictionaryKeyValue.parseWithSeparator(savedState, "qxz");
            if (this.data.eventType.equals("RaceEvent")) {
                this.currentStage = Integer.parseInt((String) dkv.getOrDefault("stage", "1"));
                this.previousStage = Integer.parseInt((String) dkv.getOrDefault("previousStage", "0"));
                this.latestStageParticipated = Integer.parseInt((String) dkv.getOrDefault("latestStageParticipated", "0"));
                this.stagesWon = Integer.parseInt((String) dkv.getOrDefault("numberOfStagesWon", "0"));
                this.stagesLost = Integer.parseInt((String) dkv.getOrDefault("numberOfStagesLost", "0"));
                this.introShown = Boolean.parseBoolean((String) dkv.getOrDefault("introShown", "false"));
                this.endTime = Long.parseLong((String) dkv.getOrDefault("endTime", "0"));
                // A new player object replaces the old one, so any reference taken before loading
                // no longer follows the stored state.
                this.player = new LiveEventPlayer();
                this.player.progress = Float.parseFloat((String) dkv.getOrDefault("playerProgress", "0"));
                this.player.savedRank = Integer.parseInt((String) dkv.getOrDefault("playerRank", "0"));
                player.isEnemyAI = false;
                this.participating = Boolean.parseBoolean((String) dkv.getOrDefault("par", "false"));
                this.assignedAI = Boolean.parseBoolean((String) dkv.getOrDefault("assignedAI", "false"));
                this.mainScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("mainScreenTutorialsShown", "false"));
                this.introScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("introScreenTutorialsShown", "false"));
                this.infoScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("infoScreenTutorialShown", "false"));
                this.startTimeAI = Long.parseLong((String) dkv.getOrDefault("startTimeAI", "0"));
                // A missing stage start defaults to the current time, which starts the stage clock
                // afresh.
                this.stageStartTime = Long.parseLong((String) dkv.getOrDefault("stageStartTime", PlatformService.getTimeMillis() + ""));
                this.playerProgressOnScreen = Float.parseFloat((String) dkv.getOrDefault("playerProgressOnScreen", "0"));
                this.levelsPlayedAtStartOfEvent = Integer.parseInt((String) dkv.getOrDefault("levelsPlayedAtStartOfEvent", "0"));
                this.eventState = Integer.parseInt((String) dkv.getOrDefault("eventState", "0"));
                // "NA" is what serializeEnemyProgress writes when there are no enemies; in that
                // case enemyPlayers is left as it was.
                String ep = (String) dkv.getOrDefault("enemyProgress", "NA");
                if (!ep.equals("NA")) {
                    String[] split = ep.split(",");
                    this.enemyPlayers = new ArrayList(split.length);
                    for (int i = 0; i < split.length; i++) {
                        // Each comma-separated entry is handed to the LiveEventPlayer string
                        // constructor, the counterpart of LiveEventPlayer.serialize.
                        LiveEventPlayer p = new LiveEventPlayer(split[i]);
                        this.enemyPlayers.add(p);
                    }
                }
            }else if (this.data.eventType.equals("PuzzleEvent")) {
                this.currentStage = Integer.parseInt((String) dkv.getOrDefault("stage", "1"));
                this.previousStage = Integer.parseInt((String) dkv.getOrDefault("previousStage", "0"));
                this.latestStageParticipated = Integer.parseInt((String) dkv.getOrDefault("latestStageParticipated", "0"));
                this.stagesWon = Integer.parseInt((String) dkv.getOrDefault("numberOfStagesWon", "0"));
                this.stagesLost = Integer.parseInt((String) dkv.getOrDefault("numberOfStagesLost", "0"));
                this.introShown = Boolean.parseBoolean((String) dkv.getOrDefault("introShown", "false"));
                this.endTime = Long.parseLong((String) dkv.getOrDefault("endTime", "0"));
                this.player = new LiveEventPlayer();
                this.player.progress = Float.parseFloat((String) dkv.getOrDefault("playerProgress", "0"));
                this.player.savedRank = Integer.parseInt((String) dkv.getOrDefault("playerRank", "0"));
                player.isEnemyAI = false;
                this.participating = Boolean.parseBoolean((String) dkv.getOrDefault("par", "false"));
                this.assignedAI = Boolean.parseBoolean((String) dkv.getOrDefault("assignedAI", "false"));
                this.mainScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("mainScreenTutorialsShown", "false"));
                this.introScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("introScreenTutorialsShown", "false"));
                this.infoScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("infoScreenTutorialShown", "false"));
                this.startTimeAI = Long.parseLong((String) dkv.getOrDefault("startTimeAI", "0"));
                this.stageStartTime = Long.parseLong((String) dkv.getOrDefault("stageStartTime", PlatformService.getTimeMillis() + ""));
                this.playerProgressOnScreen = Float.parseFloat((String) dkv.getOrDefault("playerProgressOnScreen", "0"));
                this.levelsPlayedAtStartOfEvent = Integer.parseInt((String) dkv.getOrDefault("levelsPlayedAtStartOfEvent", "0"));
                this.eventState = Integer.parseInt((String) dkv.getOrDefault("eventState", "0"));
                String ep = (String) dkv.getOrDefault("enemyProgress", "NA");
                if (!ep.equals("NA")) {
                    String[] split = ep.split(",");
                    this.enemyPlayers = new ArrayList(split.length);
                    for (int i = 0; i < split.length; i++) {
                        LiveEventPlayer p = new LiveEventPlayer(split[i]);
                        this.enemyPlayers.add(p);
                    }
                }
                // After a PuzzleEvent load the list is never null; the stored "---" means no
                // pieces, otherwise ids are joined with "|".
                this.puzzlePiecesClaimed = new ArrayList();
                String pieceClaimed = (String) dkv.getOrDefault("puzzlePiecesClaimed", "---");
                if (!pieceClaimed.equals("---")) {
                    String[] split = pieceClaimed.split("\\|");
                    for (int i = 0; i < split.length; i++) {
                        this.puzzlePiecesClaimed.add(Integer.parseInt(split[i]));
                    }
                }
            }else if ("TaskEvent".equals(this.data.eventType)) {
                // Task events store no rank, AI, stage start time or enemy data, so those fields
                // keep their current values here.
                this.currentStage = Integer.parseInt((String) dkv.getOrDefault("stage", "1"));
                this.previousStage = Integer.parseInt((String) dkv.getOrDefault("previousStage", "0"));
                this.latestStageParticipated = Integer.parseInt((String) dkv.getOrDefault("latestStageParticipated", "0"));
                this.stagesWon = Integer.parseInt((String) dkv.getOrDefault("numberOfStagesWon", "0"));
                this.stagesLost = Integer.parseInt((String) dkv.getOrDefault("numberOfStagesLost", "0"));
                this.introShown = Boolean.parseBoolean((String) dkv.getOrDefault("introShown", "false"));
                this.endTime = Long.parseLong((String) dkv.getOrDefault("endTime", "0"));
                this.player = new LiveEventPlayer();
                this.player.progress = Float.parseFloat((String) dkv.getOrDefault("playerProgress", "0"));
                player.isEnemyAI = false;
                this.participating = Boolean.parseBoolean((String) dkv.getOrDefault("par", "false"));
                this.mainScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("mainScreenTutorialsShown", "false"));
                this.introScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("introScreenTutorialsShown", "false"));
                this.infoScreenTutorialShown = Boolean.parseBoolean((String) dkv.getOrDefault("infoScreenTutorialShown", "false"));
                this.playerProgressOnScreen = Float.parseFloat((String) dkv.getOrDefault("playerProgressOnScreen", "0"));
                this.currentAnimationVariation = Integer.parseInt((String) dkv.getOrDefault("currentAnimationVariation", "0"));
                this.previousAnimationVariation = Integer.parseInt((String) dkv.getOrDefault("previousAnimationVariation", "0"));
                this.eventState = Integer.parseInt((String) dkv.getOrDefault("eventState", "0"));
                this.levelsPlayedAtStartOfEvent = Integer.parseInt((String) dkv.getOrDefault("levelsPlayedAtStartOfEvent", "0"));
                String rewards = (String) dkv.getOrDefault("rewardsClaimedOnCheckpoint", "---");
                if (!rewards.equals("---")) {
                    // The stored form is key-dash-value pairs joined with "|", the inverse of
                    // toStringDelimited in saveState.
                    this.rewardsClaimed = DictionaryKeyValue.parseDelimited(rewards, "\\|", "-");
                }
            }
            // Loading a finished event marks it as already stored, so later saveState calls leave
            // its record untouched.
            this.completedStateStored = this.eventState == 2;
        }

    }

    /**
     * Strictly after the end: with a start of 1000 and a duration of 500, the stage counts as
     * expired from 1501.
     */
    public boolean isStageTimeExpired(){
        long endTime = this.stageStartTime + this.getStageTime();
        return PlatformService.getTimeMillis() > endTime;
    }

    /**
     * Returns null when isRestricted waives the fee; otherwise the current stage's fee as an
     * objective name followed by a goal string.
     */
    public String[] getStageRequirement(){
        if(this.isRestricted()){
            return null;
        }
        return this.data.entryFees.get(this.currentStage);
    }

    /**
     * Index 0 is the requirement id and index 1 the goal as a numeric string, as applyProgress and
     * getRemainingTarget parse it.
     */
    public String[] getCurrentRequirement(){
        return this.data.objectives.get(this.currentStage);
    }

    public String[] getRequirement(int stage){
        return this.data.objectives.get(stage);
    }

    /**
     * Ready when the data is already available, in debug mode, or when the event's asset bundle
     * has been preloaded.
     */
    public boolean isAssetsReady(){
        return LiveEventsSystem.isDataAvailable(data) || Game.isDebugMode || AssetsBundleManager.isPreloaded(data.getAssetKey());
    }

    public boolean isParticipating(){
        return this.participating;
    }

    /**
     * Ignored unless participating and the id matches the current objective; the value is added
     * and capped at the goal, so goal 10, progress 8 and val 5 give 10. Negative values are not
     * floored, and only a matching call saves.
     */
    public void applyProgress(String requirementId, int val){
        if(!participating){
            return;
        }
        String[] requirement = this.getCurrentRequirement();
        if(requirementId.equals(requirement[0])){
            int goal = Integer.parseInt(requirement[1]);
            this.player.progress+= val;
            if(this.player.progress > goal){
                this.player.progress = goal;
            }
            this.saveState();
        }
    }

    /**
     * TaskEvent only: true when at least one current-stage checkpoint carries rewards and every
     * such checkpoint id is claimed. Checkpoints without rewards are ignored, and a stage with
     * none of them returns false.
     */
    public boolean hasCompletedAllCheckpoints(){
        if(!participating){
            return false;
        }
        boolean claimedAll = false;
        if("TaskEvent".equals(this.data.eventType)) {
            claimedAll = true;
            boolean rewardedCheckpointExists = false;
            ArrayList checkpoints = (ArrayList) this.data.checkPoints.get(this.currentStage);
            for (int i = 0; i < checkpoints.size(); i++) {
                LiveEventCheckPoint checkpoint = (LiveEventCheckPoint) checkpoints.get(i);
                if(checkpoint.rewards != null && checkpoint.rewards.length > 0){
                    rewardedCheckpointExists = true;
                    if(!this.getClaimedCheckpoints().contains(checkpoint.id)){
                        claimedAll = false;
                        break;
                    }
                }
            }
            if(!rewardedCheckpointExists){
                claimedAll = false;
            }
        }
        return claimedAll;
    }

    public int getStagesWon(){
        return this.stagesWon;
    }

    public void setStagesWon(int stagesWon){
        this.stagesWon = stagesWon;
        this.saveState();
    }

    public void setStagesLost(int stagesLost){
        this.stagesLost = stagesLost;
        this.saveState();
    }

    /**
     * Lets each opponent update its progress for this event; does nothing while enemyPlayers is
     * null.
     */
    public void onEnemyStageStart(){
        for (int i = 0; this.enemyPlayers != null && i < this.enemyPlayers.size(); i++) {
            this.enemyPlayers.get(i).updateProgress(this);
        }
    }

    public int getStagesLost(){
        return this.stagesLost;
    }

    /**
     * Lets each opponent check its completion for this event; does nothing while enemyPlayers is
     * null.
     */
    public void onEnemyStageEnd(){
        for (int i = 0; this.enemyPlayers != null && i < this.enemyPlayers.size(); i++) {
            this.enemyPlayers.get(i).checkCompletion(this);
        }
    }

    /**
     * Runs once until assignedAI is cleared: records the AI start time, gets profiles for the
     * current stage and level number, rebuilds the opponents, then gives each a reset progress,
     * the profile at the same position and a random name. The profile list must be at least as
     * long as the opponent count. It saves nothing itself; setParticipating saves afterwards.
     */
    public final void assignEnemyProfiles(){
        if(assignedAI){
            return;
        }
        startTimeAI = PlatformService.getTimeMillis();
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        ArrayList profiles =  LiveEventsSystem.selectAIProfiles(this.currentStage, currentLevel);
        ArrayList names = LiveEventsSystem.getInterpolationNames();
        this.initEnemyPlayers();
        for (int i = 0; i < enemyPlayers.size(); i++) {
            LiveEventPlayer enemy = enemyPlayers.get(i);
            String name = (String) names.randomElement();
            enemy.resetProgress();
            enemy.applyProfile((AIProfile) profiles.get(i), name);
        }
        assignedAI = true;
    }

    /**
     * Sets a fresh baseline for a stage: new level snapshot, zero real and displayed progress, no
     * pieces, and reset progress for each opponent. Saved ranks are kept and nothing is saved
     * here; setStage saves after calling it.
     */
    public void resetStageState(){
        this.levelsPlayedAtStartOfEvent = LevelInfo.getLatestLevelCleared();
        this.player.progress = 0;
        this.playerProgressOnScreen = 0;
        this.puzzlePiecesClaimed = new ArrayList();
        for (int i = 0; this.enemyPlayers != null && i < this.enemyPlayers.size(); i++) {
            this.enemyPlayers.get(i).resetProgress();
        }
    }

    /**
     * Appends the index to the key's existing entry with "&", so key "3" holding "1" becomes "1&2"
     * after claiming 2; repeated indices are not checked.
     */
    public void addRewardClaim(int checkPointId, int claimIndex){
        if(this.rewardsClaimed == null){
            this.rewardsClaimed = new DictionaryKeyValue();
        }
        if(this.rewardsClaimed.containsKey(checkPointId+"")){
            String newString = ((String) this.rewardsClaimed.get(checkPointId+"")) + "&"+claimIndex;
            this.rewardsClaimed.put(checkPointId+"", newString);
        }else{
            this.rewardsClaimed.put(checkPointId+"", ""+claimIndex);
        }
        this.saveState();
    }

    public int getRank(){
        return getRankOf(player);
    }
    /**
     * Builds the field set for the event type, joins it with "qxz" and writes it under the event's
     * key; for other event types the dictionary stays empty before writing.
     */
    public void saveState(){
        // Event state 2 freezes the stored data once it is stored. Nothing written after that point persists.
        if(eventState == 2 && completedStateStored){
            return;
        }
        // The first save while the state is 2 still goes through and sets the flag, so the final
        // state itself gets stored once.
        completedStateStored = eventState == 2;
        DictionaryKeyValue dkv = new DictionaryKeyValue();
        if ("RaceEvent".equals(this.data.eventType)) {
            dkv.put("stage" , currentStage+"");
            dkv.put("previousStage" , previousStage+"");
            dkv.put("latestStageParticipated" , latestStageParticipated+"");
            dkv.put("numberOfStagesWon", stagesWon+"");
            dkv.put("numberOfStagesLost", stagesLost+"");
            dkv.put("introShown", introShown+"");
            dkv.put("playerProgress", player.progress+"");
            dkv.put("enemyProgress", this.serializeEnemyProgress());
            dkv.put("endTime",endTime+"");
            dkv.put("par",participating + "");
            dkv.put("assignedAI", assignedAI+"");
            dkv.put("startTimeAI", startTimeAI+"");
            dkv.put("playerProgressOnScreen", playerProgressOnScreen+"");
            dkv.put("playerRank", player.getSavedRank()+"");
            dkv.put("stageStartTime",stageStartTime+"");
            dkv.put("levelsPlayedAtStartOfEvent", levelsPlayedAtStartOfEvent+"");
            dkv.put("mainScreenTutorialsShown",mainScreenTutorialShown+"");
            dkv.put("introScreenTutorialsShown",introScreenTutorialShown+"");
            dkv.put("infoScreenTutorialShown", infoScreenTutorialShown+"");
            dkv.put("eventState", eventState+"");
        }
        else if ("PuzzleEvent".equals(this.data.eventType)) {
            dkv.put("stage" , currentStage+"");
            dkv.put("previousStage" , previousStage+"");
            dkv.put("latestStageParticipated" , latestStageParticipated+"");
            dkv.put("numberOfStagesWon", stagesWon+"");
            dkv.put("numberOfStagesLost", stagesLost+"");
            dkv.put("introShown", introShown+"");
            dkv.put("playerProgress", player.progress+"");
            dkv.put("enemyProgress", this.serializeEnemyProgress());
            dkv.put("endTime",endTime+"");
            dkv.put("par",participating + "");
            dkv.put("assignedAI", assignedAI+"");
            dkv.put("startTimeAI", startTimeAI+"");
            dkv.put("playerProgressOnScreen", playerProgressOnScreen+"");
            dkv.put("playerRank", player.getSavedRank()+"");
            dkv.put("stageStartTime",stageStartTime+"");
            dkv.put("levelsPlayedAtStartOfEvent", levelsPlayedAtStartOfEvent+"");
            // Ids are joined with "|", so [3, 5] becomes "3|5"; an empty or null list is written
            // as "---", which loadState treats as no pieces.
            String claimedIndices = "---";
            if(this.puzzlePiecesClaimed != null && this.puzzlePiecesClaimed.size() > 0){
                claimedIndices = "";
                for (int i = 0; i < this.puzzlePiecesClaimed.size(); i++) {
                    claimedIndices+=this.puzzlePiecesClaimed.get(i);
                    if(i < this.puzzlePiecesClaimed.size()-1){
                        claimedIndices+="|";
                    }
                }
            }
            dkv.put("puzzlePiecesClaimed", claimedIndices+"");
            dkv.put("mainScreenTutorialsShown",mainScreenTutorialShown+"");
            dkv.put("introScreenTutorialsShown",introScreenTutorialShown+"");
            dkv.put("infoScreenTutorialShown", infoScreenTutorialShown+"");
            dkv.put("eventState", eventState+"");
        }
        else if ("TaskEvent".equals(this.data.eventType)) {
            dkv.put("stage" , currentStage+"");
            dkv.put("previousStage" , previousStage+"");
            dkv.put("latestStageParticipated" , latestStageParticipated+"");
            dkv.put("numberOfStagesWon", stagesWon+"");
            dkv.put("numberOfStagesLost", stagesLost+"");
            dkv.put("introShown", introShown+"");
            dkv.put("playerProgress", player.progress+"");
            dkv.put("endTime",endTime+"");
            dkv.put("par",participating + "");
            dkv.put("playerProgressOnScreen", playerProgressOnScreen+"");
            dkv.put("currentAnimationVariation",currentAnimationVariation+"");
            dkv.put("previousAnimationVariation",previousAnimationVariation+"");
            dkv.put("eventState", eventState+"");
            dkv.put("levelsPlayedAtStartOfEvent", levelsPlayedAtStartOfEvent+"");
            String out = DictionaryKeyValue.toStringDelimited(this.rewardsClaimed, "|", "-");
            // "---" stands for no claims, the same marker loadState checks for.
            if(this.rewardsClaimed != null && this.rewardsClaimed.size() > 0){

                dkv.put("rewardsClaimedOnCheckpoint",""+out);
            }else{
                dkv.put("rewardsClaimedOnCheckpoint","---");
            }
            dkv.put("mainScreenTutorialsShown",mainScreenTutorialShown+"");
            dkv.put("introScreenTutorialsShown",introScreenTutorialShown+"");
            dkv.put("infoScreenTutorialShown", infoScreenTutorialShown+"");
        }
        String savedState = DictionaryKeyValue.toStringWithSeparator(dkv, "qxz");
        Storage.saveString("liveEventData_"+data.eventID, savedState);
    }
    /**
     * Requires the data's removeEventOnLose flag, participation, and a state other than 2.
     */
    public boolean isAvailableToShow(){
        return this.data.removeEventOnLose && this.isParticipating() && this.getEventState() != 2;
    }
    public int getEventState(){
        return this.eventState;
    }
    /**
     * Setting 2 stores the final state once and stops later writes; setStage relies on setting 0
     * to lift that stop.
     */
    public void setEventState(int state){
        this.eventState =state;
        this.saveState();
    }
    /**
     * Returns 1 when there are no opponents. Otherwise players with a saved rank are pulled out
     * and placed first in rank order 1, 2, 3, then the rest follow by falling progress, and the
     * answer is the 1-based position of lep by identity. Example: enemy A with saved rank 1, enemy
     * B with progress 8 and the player with progress 5 give [A, B, player], so the player is 3.
     * Players saved with a rank above 3 are not placed, and a player not placed returns 0.
     */
    public int getRankOf(LiveEventPlayer lep){
        if(enemyPlayers == null || enemyPlayers.size() ==0){
            return 1;
        }
        ArrayList allPlayers = new ArrayList();
        allPlayers.add(this.player);
        if(this.enemyPlayers != null && this.enemyPlayers.size() > 0){
            allPlayers.addAllList(this.enemyPlayers);
        }
        // players with a saved rank keep it, the rest are ordered by progress after them
        DictionaryKeyValue savedRanks = new DictionaryKeyValue();

        for (int i = 0; i < allPlayers.size(); i++) {
            LiveEventPlayer p = (LiveEventPlayer) allPlayers.get(i);
            int ranking = p.getSavedRank();
            if(ranking != 0){

                savedRanks.put(ranking, p);
                // Stepping i back after removing keeps the next player from being skipped.
                allPlayers.removeAt(i);
                i--;
            }


        }

        // Orders by falling progress; equal progress compares as equal.
        allPlayers.sort(new Comparator<LiveEventPlayer>() {
            @Override
            public int compare(LiveEventPlayer a, LiveEventPlayer b) {
                float progA = a.progress;
                float progB = b.progress;
                if(progA > progB){
                    return -1;
                }else if(progA < progB){
                    return 1;
                }else{
                    return 0;
                }
            }
        });

        ArrayList finalSorted = new ArrayList();
        if(savedRanks.size() > 0){
            // Only saved ranks 1 to 3 are read back.
            for (int i = 1; i <= 3; i++) {
                LiveEventPlayer player = (LiveEventPlayer) savedRanks.get(i);
                if(player != null){
                    finalSorted.add(player);
                }

            }
        }

        finalSorted.addAllList(allPlayers);

        for (int i = 0; i < finalSorted.size(); i++) {
            if((LiveEventPlayer)finalSorted.get(i) == lep ){
                return i+1;
            }
        }

        return 0;
    }

    /**
     * The entry fee is waived when repeating a stage already joined, or when repeating a completed
     * event, each only if its LiveEventsSystem switch is on; && binds tighter than || here.
     */
    public final boolean isRestricted(){
        return LiveEventsSystem.disableEntryFeeForRepeatedStages && currentStage <= latestStageParticipated || LiveEventsSystem.disableEntryFeeForRepeatedEvents && LiveEventsSystem.isCompleted(this);
    }

    /**
     * No fee, or a goal of 0, passes at once. Otherwise only a TaskEvent without checkpoint enter
     * animations can pass: clearLevel needs the latest cleared level to reach the snapshot plus
     * the goal (snapshot 40 and goal 3 need 43), and unlockLevel needs the current level number to
     * reach the goal. Every other case fails.
     */
    public boolean checkStageRequirements(){
        String[] ob =  this.getStageRequirement();
        String objective = null;
        int goal = 0;
        if(ob != null){
            objective = ob[0];
            goal = Integer.parseInt(ob[1]);
        }
        if(objective!= null && goal != 0){
            if("TaskEvent".equals(data.eventType) && !data.playCheckPointEnterAnims){

                if(objective.equals("clearLevel")){
                    int targetLevel = levelsPlayedAtStartOfEvent+goal;
                    if(LevelInfo.getLatestLevelCleared() >= targetLevel){
                        return true;
                    }
                }
                else if(objective.equals("unlockLevel")){
                    if(LevelInfo.getCurrentLevel().getLevelNumber() >= goal){
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
    /**
     * Produces name-dash-progress entries joined with ","; enemyPlayers must be non-null.
     * saveState stores serializeEnemyProgress instead.
     */
    public String serializeEnemyPlayers(){
        String s = "";
        for (int i = 0; i < enemyPlayers.size(); i++) {
            s+=enemyPlayers.get(i).getUserName()+"-"+enemyPlayers.get(i).getProgress();
            if(i != enemyPlayers.size()-1){
                s+=",";
            }
        }
        return s;
    }
    /**
     * Setting the state to 0 first saves once and lifts the state-2 stop, so the save after the
     * stage change and stage reset is written.
     */
    public void setStage(int stageId){
       this.setEventState(0);
       this.previousStage = this.currentStage;
       this.currentStage = stageId;
       this.resetStageState();
       this.saveState();
    }

    /**
     * "NA" for no opponents, matching loadState; otherwise each opponent's serialize output joined
     * with ",", so that output must not contain a comma or loadState would split it wrongly.
     */
    public final String serializeEnemyProgress(){
        StringBuilder sb = new StringBuilder();
        if(enemyPlayers == null || enemyPlayers.size() == 0){
            return "NA";
        }
        for (int i = 0; enemyPlayers != null && i < enemyPlayers.size(); i++) {
            sb.append(enemyPlayers.get(i).serialize());

            if(i < enemyPlayers.size()-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }
    /**
     * Reads the entry keyed by the current stage and splits it on "&" into integers, so "1&2"
     * gives [1, 2]; it is empty when nothing is recorded.
     */
    public ArrayList getClaimedCheckpoints(){

        ArrayList checkPoints = new ArrayList();
        if(this.rewardsClaimed != null && this.rewardsClaimed.size() > 0){

            String checkpts = (String) this.rewardsClaimed.getOrDefault(this.currentStage+"","");

            if(!checkpts.equals("")){
                String [] arr = checkpts.split("&");
                for (int i = 0; i < arr.length; i++) {
                    checkPoints.add(Integer.parseInt(arr[i]));
                }
            }
        }
        return checkPoints;
    }
    public ArrayList getCheckpoints(){
        return (ArrayList) this.data.checkPoints.get(this.currentStage);
    }
    /**
     * Number of opponents for the given stage; 0 when the data has no opponent counts at all.
     */
    public final int getStageCount(int stage){
        DictionaryKeyValue opponentCounts = this.data.opponentCounts;
        if(opponentCounts != null){
            return (Integer) opponentCounts.get(stage);
        }
        return 0;
    }
    /**
     * Avatar number comes from randomInt with bounds 1 and 5, and the user name from pickUserName
     * against the current opponents. updateProgress runs before returning, so the new opponent's
     * progress is set at creation rather than at the next onEnemyStageStart.
     */
    public final LiveEventPlayer createEnemyPlayer(AIProfile profile){
        ArrayList names = LiveEventsSystem.getInterpolationNames();
        String avatar = "avatar"+PlatformService.randomInt(1,5);
        String userName = LiveEventsSystem.pickUserName(this.enemyPlayers);
        LiveEventPlayer enemy =new LiveEventPlayer(userName, avatar, true);
        enemy.applyProfile(profile,(String) names.randomElement());
        enemy.updateProgress(this);
        return enemy;
    }
    /**
     * For participating race and puzzle events, brings the opponent count in line with the current
     * stage: extras are cut from the end, missing ones are created from the profiles matching the
     * first opponent's discount and group. It saves nothing itself.
     */
    public void fixupStageState(){
        if(this.data.eventType.equals("RaceEvent") || this.data.eventType.equals("PuzzleEvent")) {
            if(this.participating) {
                int stageRequiredPlayersCount = (int) this.data.opponentCounts.get(this.currentStage);
                int currentPlayersCount =this.enemyPlayers.size();
                if(currentPlayersCount > stageRequiredPlayersCount){
                    this.enemyPlayers = this.enemyPlayers.subList(0,stageRequiredPlayersCount);
                }
                else if(stageRequiredPlayersCount > currentPlayersCount){
                    // Adding opponents requires at least one existing opponent, since its settings
                    // choose the profile list.
                    LiveEventPlayer firstPlayer = this.enemyPlayers.get(0);
                    ArrayList pr = LiveEventsSystem.getAIProfiles(firstPlayer.getDiscount(), firstPlayer.getGroupName());
                    // Takes as many profiles as are missing from the end of the list, leaving out
                    // the last one: with 6 profiles and 2 missing, indices 3 and 4 are used.
                    ArrayList extraActors =pr.subList(pr.size()-1-(stageRequiredPlayersCount-currentPlayersCount), pr.size()-1);
                    for (int i = 0; i < extraActors.size(); i++) {
                        LiveEventPlayer newPlayer = createEnemyPlayer((AIProfile) extraActors.get(i));
                        this.enemyPlayers.add(newPlayer);
                    }
                }
            }
        }
        // A stored variation beyond the current range is replaced by a new pick.
        if(currentAnimationVariation > data.animationVariationRange){
            this.currentAnimationVariation = pickRandomStage();
        }

    }
    public void setMainTutorialShown(){
        this.mainScreenTutorialShown = true;
        this.saveState();
    }
    public void setIntroTutorialShown(){
        this.introScreenTutorialShown = true;
        this.saveState();
    }
    public void setInfoTutorialShown(){
        this.infoScreenTutorialShown = true;
        this.saveState();
    }
    /**
     * Raises latestStageParticipated to the current stage whatever the flag is. Joining a race or
     * puzzle event builds opponents and starts the stage clock; joining an InfiniteBoosterEvent
     * restarts endTime. Leaving clears assignedAI so opponents are rebuilt on the next join. Each
     * call then moves the current variation into previous and picks a new one that differs from
     * it, and saves.
     */
    public void setParticipating(boolean participating){
        this.participating = participating;
        if(this.latestStageParticipated < this.currentStage){
            this.latestStageParticipated = this.currentStage;
        }
        if(participating) {
            if(this.data.eventType.equals("RaceEvent") || this.data.eventType.equals("PuzzleEvent")) {
                this.assignEnemyProfiles();
                this.stageStartTime = PlatformService.getTimeMillis();
            }
            else if(this.data.eventType.equals("InfiniteBoosterEvent")){
                this.endTime = PlatformService.getTimeMillis()+this.data.duration;
            }
        }else{
            assignedAI = false;
        }
        if(previousAnimationVariation != currentAnimationVariation){
            previousAnimationVariation = currentAnimationVariation;
        }
        currentAnimationVariation = pickRandomStage();

        this.saveState();
    }
    public boolean isIntroShown(){
        return this.introShown;
    }
    /**
     * True when real progress is less than limit ahead of the displayed value: progress 10,
     * displayed 7 and limit 5 give a gap of 3, so true.
     */
    public boolean isProgressBehind(int limit){
        return this.player.progress - this.playerProgressOnScreen < limit;
    }
    /**
     * Exact float comparison, so only an equal assignment such as syncProgressOnScreen makes it
     * true.
     */
    public boolean hasPlayerReachedScreenProgress(){
        return this.playerProgressOnScreen == player.progress;
    }

    /**
     * Returns the id of the last checkpoint in list order whose goal the truncated progress has
     * reached, or 0 when none: goals 5, 10, 20 with progress 12 give the id of the checkpoint at
     * 10.
     */
    public int getCurrentCheckpointId(){
        int progress = (int) player.progress;
        int reachedCheckpointId = 0;
        ArrayList checkPoints = (ArrayList) data.checkPoints.get(this.getStage());

        for (int i = 0; i < checkPoints.size(); i++) {
            LiveEventCheckPoint checkpoint = (LiveEventCheckPoint) checkPoints.get(i);
            if(progress >= checkpoint.goal){
                reachedCheckpointId = checkpoint.id;
            }
        }
        return reachedCheckpointId;
    }

    /**
     * For a clearLevel objective with returnLevelNumber set, turns the remaining count into a
     * level number: latest cleared 40, goal 10 and progress 4 give 46. Otherwise the raw goal is
     * returned.
     */
    public int getRemainingTarget(boolean returnLevelNumber){
        String[] currentObjective = this.getCurrentRequirement();
        String type = currentObjective[0];
        int target = Integer.parseInt(currentObjective[1]);

        if (type.equals("clearLevel") && returnLevelNumber){
            return (int) (LevelInfo.getLatestLevelCleared() + (target - player.progress));
        }

        return target;
    }

    @Override
    public String toString() {
        return "LiveEvent{" +
                "eventID=" + data.eventID  +
                "currentStage=" + currentStage +
                '}';
    }
}
