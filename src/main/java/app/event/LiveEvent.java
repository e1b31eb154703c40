/*
 * Tracks one player's progress in a single live event that is described by a LiveEventData. It
 * holds the current stage, progress toward the stage objective, claimed checkpoint rewards or
 * puzzle pieces, AI opponents, tutorial flags and the stage and event timers. Most mutators end
 * with saveState, which writes the fields used by the event type (RaceEvent, PuzzleEvent or
 * TaskEvent) as a serialized map under "liveEventData_" plus the event id; loadState reads the
 * same keys back, with defaults. Stage-scoped lookups index config maps by the stage field, so
 * stage has to be set (reset sets it to 1) before they run. Ranking merges playerEntry with
 * enemyProgress: entries that hold a saved rank come first, and the rest follow ordered by
 * progress.
 */
package app.event;

import app.bundles.AssetBundleManager;
import app.debug.DebugLog;
import app.flow.GameFlow;
import app.shop.TimeFormat;
import app.util.GameUtils;
import app.util.ObjectList;
import app.util.ObjectMap;
import app.util.Preferences;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;

import java.util.Comparator;

public class LiveEvent {
    /**
     * Key into every per-stage config map (stageCheckPoints, stageObjectives, stageDurations,
     * stageEntryFees, stageOpponents, stageMessages); reset sets it to 1 and loadState defaults it
     * to "1".
     */
    public int stage;
    /**
     * Set by advanceToStage to the stage being left.
     */
    public int previousStage;
    public int stagesWon;
    public int stagesLost;
    /**
     * Highest stage at which setParticipating ran; isLocked compares stage against it to decide
     * whether a repeated stage skips its entry fee.
     */
    public int latestStageParticipated;
    /**
     * Absolute deadline in the same units as GameUtils.currentTime; start and InfiniteBoosterEvent
     * participation set it to now plus config.duration.
     */
    public long endTime;

    /**
     * AI opponents; this is null until loadAvatars runs or loadState finds stored enemies, which
     * is why several loops test it for null.
     */
    public ObjectList<LiveEventPlayer> enemyProgress;
    public boolean participating;

    // AI
    public boolean assignedAI;
    /**
     * Time at which prepareStage assigned opponents; it is persisted only for RaceEvent and
     * PuzzleEvent.
     */
    public long startTimeAI;

    public boolean mainScreenTutorialsShown;
    public boolean introScreenTutorialsShown;
    public boolean infoScreenTutorialShown;

    /**
     * The value 2 marks the event as finished for this class: saveState stops writing, and
     * canClaimReward and isActive return false.
     */
    public int eventState;
    // True once state 2 is stored; saveState writes nothing more while the state stays 2.
    boolean completedStateStored;
    /**
     * Displayed progress, which can trail playerEntry.progress; isProgressAtMax and isBehindBy
     * compare the two values.
     */
    public float playerProgressOnScreen;
    /**
     * TaskEvent claims: maps a stage number string to the checkpoint ids claimed in that stage,
     * joined by "&".
     */
    public ObjectMap rewardsClaimed;
    /**
     * PuzzleEvent pieces; null until loadState (PuzzleEvent) or resetProgress creates it, and
     * addPuzzlePiece ignores adds while it is null.
     */
    public ObjectList<Integer> puzzlePiecesClaimed;

    public LiveEventData config;
    public LiveEventPlayer playerEntry;
    /**
     * Start of the current stage timer; isTimeUp and drawInfo add getStageDuration to it to get
     * the stage deadline.
     */
    public long stageStartTime;

    /**
     * Animation variation in use; previousAnimationVariation keeps the one before it, so
     * pickNextAnimationVariation can avoid repeating it.
     */
    public int currentAnimationVariation;
    public int previousAnimationVariation;

    /**
     * Baseline for the clearLevel entry condition in canStart, where the target is this value plus
     * the condition.
     */
    public int levelsPlayedAtStartOfEvent;    //set this to the current largest level.
    public boolean introShown = false;

    /**
     * Only config and an empty playerEntry are set here; every other field keeps its Java default
     * until loadState, reset or start fills it.
     */
    public LiveEvent(LiveEventData data) {
        this.config = data;
        playerEntry = new LiveEventPlayer();
    }

    /**
     * Resolves a path under config.assetFolder: the internal "liveEventsServerAssets" tree when
     * isDownloaded reports true, otherwise the local "assets_bundles_extracted" copy.
     */
    public FileHandle loadAsset(String filePath) {
        if (LiveEventManager2.isDownloaded(config)) {
            return Gdx.files.internal("liveEventsServerAssets/" + config.assetFolder + "/" + filePath);
        } else {
            return Gdx.files.local("assets_bundles_extracted/liveEventsServerAssets/" + config.assetFolder + "/" + filePath);
        }
    }

    public String[] getRewardNames() {
        return config.participationRewards;
    }

    /**
     * Returns null when config has no path attachments for the current stage.
     */
    public String[] getStageNames() {
        if (config.stagePathAttachments.containsKey(stage)) {
            return (String[]) config.stagePathAttachments.get(stage);
        }
        return null;
    }

    /**
     * The float progress is cast, so fractions are truncated; for example 7.9 becomes 7.
     */
    public int getProgress() {
        return (int) playerEntry.progress;
    }

    public float getProgressOnScreen() {
        return playerProgressOnScreen;
    }

    public int getPreviousStage() {
        return previousStage;
    }

    public ObjectList getPuzzlePieces() {
        return puzzlePiecesClaimed;
    }

    /**
     * Collects the positive puzzlePieceId values of the current stage's checkpoints and skips ids
     * of zero or below. The stage must have a checkpoint list, because the loop dereferences it.
     */
    public ObjectList getRewardedStageIds() {
        ObjectList<Integer> rewardedStageIds = new ObjectList<>();
        LiveEventCheckPoint liveEventCheckPoint;
        ObjectList<LiveEventCheckPoint> stageRewards = (ObjectList<LiveEventCheckPoint>) config.stageCheckPoints.get(getStage());
        for (int i = 0; i < stageRewards.size(); i++) {
            liveEventCheckPoint = stageRewards.get(i);
            int rewardTemp = liveEventCheckPoint.puzzlePieceId;
            if (rewardTemp > 0) {
                rewardedStageIds.add(rewardTemp);
            }
        }
        return rewardedStageIds;
    }

    /**
     * Rolls repeatedly until the draw differs from previousAnimationVariation, so consecutive
     * picks differ whenever the range is above 1; a range of 1 or less always gives 1.
     */
    public int pickNextAnimationVariation() {
        int variationRange = config.animationVariationRange;
        if (variationRange > 1) {
            int nextAnimationVariation;
            do {
                nextAnimationVariation = GameUtils.randomInRange(1, variationRange + 1);
            } while (nextAnimationVariation == previousAnimationVariation);

            return nextAnimationVariation;
        } else {
            return 1;
        }
    }

    /**
     * Candidates are the checkpoint numbers 1..N of the current stage that are not already taken.
     * When the given entry has its own pieces, only those exclude a number; otherwise this event's
     * rewarded ids and claimed pieces do. For example, with 4 checkpoints and {1,3} taken, the
     * result is 2 or 4 at random, and 0 when nothing is free. The parameter hides the playerEntry
     * field.
     */
    public int pickAvailableAvatar(LiveEventPlayer playerEntry) {
        int numCheckpointsInStage = ((ObjectList) config.stageCheckPoints.get(this.stage)).size();

        ObjectList<Integer> avatars = new ObjectList<>();
        ObjectList<Integer> rewardedStageIds = new ObjectList<>();
        ObjectList<Integer> puzzlePiecesClaimedIndexes = new ObjectList<>();
        if (playerEntry.hasPuzzlePieces()) {
            puzzlePiecesClaimedIndexes = playerEntry.getPuzzlePieces();
        } else {
            rewardedStageIds = getRewardedStageIds();
            puzzlePiecesClaimedIndexes = getPuzzlePieces();
        }

        for (int i = 1; i <= numCheckpointsInStage; i++) {
            if (!puzzlePiecesClaimedIndexes.contains(i) && !rewardedStageIds.contains(i)) {
                avatars.add(i);
            }
        }

        if (avatars.size() > 0) {
            return avatars.get(GameUtils.randomInt(avatars.size()));
        }
        return 0;
    }

    /**
     * Only ranks 1 to 3 have reward tables; any other rank gives null.
     */
    public String[] getTypedRewards(int rank, int rewardId) {
        switch (rank) {
            case 1:
                return (String[]) config.rank1Rewards.get(rewardId);
            case 2:
                return (String[]) config.rank2Rewards.get(rewardId);
            case 3:
                return (String[]) config.rank3Rewards.get(rewardId);
            default:
                return null;
        }
    }

    /**
     * The map value is unboxed, so the current stage needs an entry in stageDurations.
     */
    public long getStageDuration() {
        return (Long) config.stageDurations.get(this.stage);
    }

    /**
     * Builds the list in three layers. Participation messages are added only for the type
     * "participationRewardMessage". Current-stage messages whose placeToShow equals the type come
     * next. The global textToShow entries are used only as a fallback when both earlier layers
     * added nothing.
     */
    public ObjectList getRewardsByType(String type) {
        ObjectList<TextToShow> toReturn = new ObjectList<>();

        if (type.equals("participationRewardMessage")) { // if we are asking participation messages
            if (config.participationRewardMessages != null) {
                for (int i = 0; i < config.participationRewardMessages.length; i++) {
                    toReturn.add(config.participationRewardMessages[i]);
                }
            }
        }

        if (config.stageMessages != null && config.stageMessages.size() > 0) {
            // Once stageMessages is non-empty, an array for the current stage is required, because
            // its length is read.
            TextToShow[] stageMessagesTemp = (TextToShow[]) config.stageMessages.get(this.stage);
            for (int i = 0; i < stageMessagesTemp.length; i++) {
                TextToShow textToShowTemp = (TextToShow) stageMessagesTemp[i];
                if (textToShowTemp.placeToShow.equals(type)) {
                    toReturn.add(textToShowTemp);
                }
            }
        }

        if (toReturn.size() == 0) {
            if (config.textToShow != null) {
                for (int i = 0; i < config.textToShow.length; i++) {
                    TextToShow textToShowTemp = config.textToShow[i];
                    if (textToShowTemp.placeToShow.equals(type)) {
                        toReturn.add(textToShowTemp);
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * In debug builds, an unset endTime (0) prints a stack trace without stopping. The value
     * returned is endTime minus now, which is negative once the deadline has passed.
     */
    public long getTimeRemaining() {
        if (DebugLog.enabled && endTime == 0) {
            try {
                throw new RuntimeException("endTime == 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return endTime - GameUtils.currentTime();
    }

    /**
     * Reports true when stageObjectives has an entry for the stage after the current one.
     */
    public boolean isNextStageUnlocked() {
        return isLevelCleared(this.stage + 1);
    }

    public boolean hasRewardNames() {
        return getRewardNames() != null && getRewardNames().length > 0;
    }

    /**
     * Checks only whether an objective is configured for the index; player progress is not
     * consulted.
     */
    public boolean isLevelCleared(int levelIndex) {
        boolean levelCompleted = config.stageObjectives.containsKey(levelIndex);
        return levelCompleted;
    }

    public boolean hasRewardsOfType(String type) {
        if (getRewardsByType(type) == null || getRewardsByType(type).size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * For RaceEvent and PuzzleEvent, a task is pending when progress reaches the raw objective
     * count and the player ranks in the top 3. For TaskEvent, a task is pending when any
     * current-stage checkpoint has been reached but is not claimed. For example, progress 12 with
     * goals 5, 10 and 20 and only checkpoint 1 claimed gives true through checkpoint 2.
     */
    public boolean hasPendingTask() {
        if (config.eventType.equals("RaceEvent") || config.eventType.equals("PuzzleEvent")) {
            int myRank = getRank();
            float currentStageTarget = getTargetValue(false);
            if (getProgress() >= currentStageTarget && myRank < 4) {
                return true;
            }
        } else if (config.eventType.equals("TaskEvent")) {

            ObjectList<LiveEventCheckPoint> stageRewards = (ObjectList<LiveEventCheckPoint>) config.stageCheckPoints.get(getStage());

            for (int i = 0; i < stageRewards.size(); i++) {
                LiveEventCheckPoint liveEventCheckPoint = stageRewards.get(i);

                float currentStageTarget = liveEventCheckPoint.goal;
                if (getProgress() >= currentStageTarget && !getClaimedPieces().contains(liveEventCheckPoint.checkPointId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the opponent list, sized by getStageTime for the current stage, and clears the
     * player's saved rank so that getRankOf falls back to ordering by progress.
     */
    public void loadAvatars() {
        playerEntry.setSavedRank(0);
        enemyProgress = new ObjectList<>();

        int opponentsCount = getStageTime(this.stage);

        FileHandle f = loadAsset("avatars");

        FileHandle files[] = f.list();

        ObjectList<Integer> fileNames = new ObjectList<Integer>();

        // Avatar files are expected to be named "avatar" followed by digits; the text after the
        // first six characters is parsed, so "avatar12" becomes 12, and a non-numeric remainder
        // makes parseInt throw.
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].nameWithoutExtension();
            if (fileName.contains("avatar")) {
                int startIndex = 6;
                int endIndex = fileName.length();
                String number = fileName.substring(startIndex, endIndex);
                fileNames.add(Integer.parseInt(number));
            }
        }

        // The untouched copy refills the pool once it empties, so a number repeats only after
        // every file has been used. With 3 files and 5 opponents, the first 3 opponents get
        // distinct avatars.
        ObjectList<Integer> seedlist = fileNames.copy();

        //add AI profiles
        for (int i = 0; i < opponentsCount; i++) {
            if (fileNames.size() == 0) {
                fileNames = new ObjectList<>(seedlist);
            }

            // Removing the picked number keeps it from being reused before the pool is refilled.
            Integer fileNum = fileNames.pick();
            fileNames.remove(fileNum);

            String avatarURI = "avatar" + fileNum;
            // The opponents added so far are passed in, so the name pick can take them into
            // account.
            String uName = LiveEventManager2.pickUserName(enemyProgress);

            LiveEventPlayer entry = new LiveEventPlayer(uName, avatarURI, true);
            enemyProgress.add(entry);
        }
    }

    public boolean isIntroShown() {
        return introShown;
    }

    /**
     * Uses exact float equality, so the displayed value must be set from progress itself (as
     * resetProgressOnScreen does) to count as at max.
     */
    public boolean isProgressAtMax() {
        return playerProgressOnScreen == playerEntry.progress;
    }

    /**
     * True when the gap between real and displayed progress is below the offset; for example,
     * progress 10 shown as 8 with an offset of 3 gives 2 < 3, which is true.
     */
    public boolean isBehindBy(int offset) {
        return playerEntry.progress - playerProgressOnScreen < offset;
    }

    public boolean isParticipating() {
        return participating;
    }

    /**
     * The baseline is recorded before canStart runs. Because of that, a clearLevel condition above
     * 0 cannot pass here: with 40 levels cleared and a condition of 3, the target is 43. The state
     * is saved whether or not participation began.
     */
    public void start() {
        introShown = true;
        levelsPlayedAtStartOfEvent = LevelManager.getLatestClearedLevel();  //set this to the current largest level.
        endTime = GameUtils.currentTime() + config.duration;

        if (canStart()) {
            setParticipating(true);
            LiveEventManager2.queueParticipationReward(this);
            GameFlow.updateLiveEvent();
        }

        saveState();
    }

    /**
     * Debug overlay. The task line is wrapped in a try because the current objective may be
     * missing or short, and any exception just drops that line. Lines stack 25 units apart from
     * 83% of the screen height.
     */
    public void drawInfo(PolygonSpriteBatch pbb) {
        float startX = GameManager.screenWidth * 0.01f;
        float refY = GameManager.screenHeight * 0.83f;

        ObjectList<String> lines = new ObjectList<>();

        try {
            lines.add("live event obj: " + getCurrentTask()[0] + "-" + getCurrentTask()[1]);
        } catch (Exception e) {

        }

        lines.add("participating: " + participating);
        if (config.eventType.equals("RaceEvent") || config.eventType.equals("PuzzleEvent")) {
            long maxStageDuration = getStageDuration();
            long deadline = stageStartTime + maxStageDuration;
            long millis = deadline - GameUtils.currentTime();
            // The remaining time is clamped at 0 once the stage deadline has passed.
            millis = millis < 0 ? 0 : millis;
            lines.add("stage time remaining: " + TimeFormat.formatShortDuration(millis));
        }

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Bitmap.drawDebugTextScaled(pbb, line, startX, refY + 25f * i, 0.8f);
        }
    }

    /**
     * Resets stage counters and sets infoScreenTutorialShown to true. Progress, participation and
     * eventState are not touched.
     */
    public void reset() {
        stage = 1;
        previousStage = 0;
        latestStageParticipated = 0;
        stagesWon = 0;
        stagesLost = 0;
        introShown = false;
        infoScreenTutorialShown = true;
        saveState();
    }

    public boolean isCheckpointEnabled() {
        return config.paintPath;
    }

    /**
     * Ignores duplicates, but saves even when nothing was added.
     */
    public void addPuzzlePiece(int pieceIdentifier) {
        if (puzzlePiecesClaimed != null && !puzzlePiecesClaimed.contains(pieceIdentifier)) {
            puzzlePiecesClaimed.add(pieceIdentifier);
        }
        saveState();
    }

    /**
     * Applies only to participating RaceEvent or PuzzleEvent entries that are not in state 2. It
     * returns true when three entries hold saved ranks 1 to 3 without the player, or when the
     * stage time is up. For example, if two enemies hold ranks 1 and 2 and the player holds 3,
     * only the timer can allow a claim.
     */
    public boolean canClaimReward() {
        if (getEventState() != 2 && participating) {
            if (config.eventType.equals("RaceEvent") || config.eventType.equals("PuzzleEvent")) {
                ObjectList<LiveEventPlayer> dataEntries = new ObjectList<>();

                dataEntries.add(playerEntry);
                dataEntries.addAll(enemyProgress);

                ObjectList<LiveEventPlayer> playersTop3 = new ObjectList<>();
                for (int i = 0; i < dataEntries.size(); i++) {
                    int rankTemp = dataEntries.get(i).savedRank;
                    if (rankTemp == 1 || rankTemp == 2 || rankTemp == 3) {
                        playersTop3.add(dataEntries.get(i));
                    }
                }

                if (playersTop3.size() >= 3 && !playersTop3.contains(playerEntry)) {
                    return true;
                } else if (isTimeUp()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves both deadlines earlier by the same amount, so the stage and event timers expire
     * sooner; values of zero or less are ignored.
     */
    public void rewindTime(long millis) {
        if (millis > 0) {
            stageStartTime -= millis;
            endTime -= millis;
            saveState();
        }
    }

    /**
     * Does nothing when no save exists, because "---" is the missing-key sentinel. Values are
     * stored as strings, so each one is parsed, and malformed text throws. RaceEvent and
     * PuzzleEvent read the same keys, with PuzzleEvent adding pieces; TaskEvent reads animation
     * variations and claims but no AI or timing fields; other types read only the completion flag.
     */
    public void loadState() {
        String eventID = "liveEventData_" + config.eventId;

        String loadStr = Preferences.getString(eventID, "---");
        if (!loadStr.equals("---")) {
            // The second argument must match the one saveState passes to ObjectMap.serialize.
            ObjectMap data = ObjectMap.deserialize(loadStr, "qxz");
            if (config.eventType.equals("RaceEvent")) {
                stage = Integer.parseInt((String) data.getOrDefault("stage", "1"));
                previousStage = Integer.parseInt((String) data.getOrDefault("previousStage", "0"));
                latestStageParticipated = Integer.parseInt((String) data.getOrDefault("latestStageParticipated", "0"));
                stagesWon = Integer.parseInt((String) data.getOrDefault("numberOfStagesWon", "0"));
                stagesLost = Integer.parseInt((String) data.getOrDefault("numberOfStagesLost", "0"));
                introShown = Boolean.parseBoolean((String) data.getOrDefault("introShown", "false"));
                endTime = Long.parseLong((String) data.getOrDefault("endTime", "0"));

                playerEntry = new LiveEventPlayer();
                playerEntry.progress = Float.parseFloat((String) data.getOrDefault("playerProgress", "0"));
                playerEntry.savedRank = Integer.parseInt((String) data.getOrDefault("playerRank", "0"));
                playerEntry.enemyAI = false;

                participating = Boolean.parseBoolean((String) data.getOrDefault("par", "false"));
                assignedAI = Boolean.parseBoolean((String) data.getOrDefault("assignedAI", "false"));
                mainScreenTutorialsShown = Boolean.parseBoolean((String) data.getOrDefault("mainScreenTutorialsShown", "false"));
                introScreenTutorialsShown = Boolean.parseBoolean((String) data.getOrDefault("introScreenTutorialsShown", "false"));
                infoScreenTutorialShown = Boolean.parseBoolean((String) data.getOrDefault("infoScreenTutorialShown", "false"));
                startTimeAI = Long.parseLong((String) data.getOrDefault("startTimeAI", "0"));
                // When the key is missing, the stage timer restarts at load time.
                stageStartTime = Long.parseLong((String) data.getOrDefault("stageStartTime", "" + GameUtils.currentTime()));
                playerProgressOnScreen = Float.parseFloat((String) data.getOrDefault("playerProgressOnScreen", "0"));
                levelsPlayedAtStartOfEvent = Integer.parseInt((String) data.getOrDefault("levelsPlayedAtStartOfEvent", "0"));
                eventState = Integer.parseInt((String) data.getOrDefault("eventState", "0"));

                // "NA" is what serializeEnemies writes for no opponents; in that case
                // enemyProgress keeps whatever value it already had.
                String enemyDataList = (String) data.getOrDefault("enemyProgress", "NA");

                if (!enemyDataList.equals("NA")) {
                    String enemyProgressIndices[] = enemyDataList.split(",");

                    enemyProgress = new ObjectList<>(enemyProgressIndices.length);

                    for (int i = 0; i < enemyProgressIndices.length; i++) {
                        // Each comma-separated segment is one opponent, as written by
                        // LiveEventPlayer.serialize in serializeEnemies.
                        LiveEventPlayer entry = new LiveEventPlayer(enemyProgressIndices[i]);
                        enemyProgress.add(entry);
                    }
                }
            } else if (config.eventType.equals("PuzzleEvent")) {
                stage = Integer.parseInt((String) data.getOrDefault("stage", "1"));
                previousStage = Integer.parseInt((String) data.getOrDefault("previousStage", "0"));
                latestStageParticipated = Integer.parseInt((String) data.getOrDefault("latestStageParticipated", "0"));
                stagesWon = Integer.parseInt((String) data.getOrDefault("numberOfStagesWon", "0"));
                stagesLost = Integer.parseInt((String) data.getOrDefault("numberOfStagesLost", "0"));
                introShown = Boolean.parseBoolean((String) data.getOrDefault("introShown", "false"));
                endTime = Long.parseLong((String) data.getOrDefault("endTime", "0"));

                playerEntry = new LiveEventPlayer();
                playerEntry.progress = Float.parseFloat((String) data.getOrDefault("playerProgress", "0"));
                playerEntry.savedRank = Integer.parseInt((String) data.getOrDefault("playerRank", "0"));
                playerEntry.enemyAI = false;

                participating = Boolean.parseBoolean((String) data.getOrDefault("par", "false"));
                assignedAI = Boolean.parseBoolean((String) data.getOrDefault("assignedAI", "false"));
                mainScreenTutorialsShown = Boolean.parseBoolean((String) data.getOrDefault("mainScreenTutorialsShown", "false"));
                introScreenTutorialsShown = Boolean.parseBoolean((String) data.getOrDefault("introScreenTutorialsShown", "false"));
                infoScreenTutorialShown = Boolean.parseBoolean((String) data.getOrDefault("infoScreenTutorialShown", "false"));
                startTimeAI = Long.parseLong((String) data.getOrDefault("startTimeAI", "0"));
                stageStartTime = Long.parseLong((String) data.getOrDefault("stageStartTime", "" + GameUtils.currentTime()));
                playerProgressOnScreen = Float.parseFloat((String) data.getOrDefault("playerProgressOnScreen", "0"));
                levelsPlayedAtStartOfEvent = Integer.parseInt((String) data.getOrDefault("levelsPlayedAtStartOfEvent", "0"));
                eventState = Integer.parseInt((String) data.getOrDefault("eventState", "0"));

                String enemyDataList = (String) data.getOrDefault("enemyProgress", "NA");

                if (!enemyDataList.equals("NA")) {
                    String enemyProgressIndices[] = enemyDataList.split(",");

                    enemyProgress = new ObjectList<>(enemyProgressIndices.length);

                    for (int i = 0; i < enemyProgressIndices.length; i++) {
                        LiveEventPlayer entry = new LiveEventPlayer(enemyProgressIndices[i]);
                        enemyProgress.add(entry);
                    }
                }

                // The list is always recreated. "---" means no pieces; otherwise ids are joined by
                // "|", which has to be escaped because split takes a regex.
                puzzlePiecesClaimed = new ObjectList<>();
                String puzzlesStr = (String) data.getOrDefault("puzzlePiecesClaimed", "---");
                if (!puzzlesStr.equals("---")) {
                    String[] rewardsCp1 = puzzlesStr.split("\\|");
                    for (int k = 0; k < rewardsCp1.length; k++) {
                        puzzlePiecesClaimed.add(Integer.parseInt(rewardsCp1[k]));
                    }
                }
            } else if (config.eventType.equals("TaskEvent")) {
                stage = Integer.parseInt((String) data.getOrDefault("stage", "1"));
                previousStage = Integer.parseInt((String) data.getOrDefault("previousStage", "0"));
                latestStageParticipated = Integer.parseInt((String) data.getOrDefault("latestStageParticipated", "0"));
                stagesWon = Integer.parseInt((String) data.getOrDefault("numberOfStagesWon", "0"));
                stagesLost = Integer.parseInt((String) data.getOrDefault("numberOfStagesLost", "0"));
                introShown = Boolean.parseBoolean((String) data.getOrDefault("introShown", "false"));
                endTime = Long.parseLong((String) data.getOrDefault("endTime", "0"));

                playerEntry = new LiveEventPlayer();
                playerEntry.progress = Float.parseFloat((String) data.getOrDefault("playerProgress", "0"));
                playerEntry.enemyAI = false;
                participating = Boolean.parseBoolean((String) data.getOrDefault("par", "false"));
                mainScreenTutorialsShown = Boolean.parseBoolean((String) data.getOrDefault("mainScreenTutorialsShown", "false"));
                introScreenTutorialsShown = Boolean.parseBoolean((String) data.getOrDefault("introScreenTutorialsShown", "false"));
                infoScreenTutorialShown = Boolean.parseBoolean((String) data.getOrDefault("infoScreenTutorialShown", "false"));
                playerProgressOnScreen = Float.parseFloat((String) data.getOrDefault("playerProgressOnScreen", "0"));
                currentAnimationVariation = Integer.parseInt((String) data.getOrDefault("currentAnimationVariation", "0"));
                previousAnimationVariation = Integer.parseInt((String) data.getOrDefault("previousAnimationVariation", "0"));
                eventState = Integer.parseInt((String) data.getOrDefault("eventState", "0"));
                levelsPlayedAtStartOfEvent = Integer.parseInt((String) data.getOrDefault("levelsPlayedAtStartOfEvent", "0"));

                // When the key holds "---", rewardsClaimed keeps its previous value, which may be
                // null.
                String rewardsClaimedTemp = (String) data.getOrDefault("rewardsClaimedOnCheckpoint", "---");
                if (!rewardsClaimedTemp.equals("---")) {
                    rewardsClaimed = ObjectMap.deserializePairs(rewardsClaimedTemp, "\\|", "-");
                }
            }
            // Mirrors the loaded state, so a stored completed state is not rewritten by the next
            // saveState.
            completedStateStored = eventState == 2;
        }
    }

    /**
     * Only TaskEvent can complete. Checkpoints without rewards are skipped, and the first rewarded
     * checkpoint that is still unclaimed returns false. The result is true only when at least one
     * rewarded checkpoint exists and all of them are claimed, so a stage with no rewarded
     * checkpoints gives false.
     */
    public boolean isTaskCompleted() {
        if (!participating) {
            return false;
        }
        if (config.eventType.equals("TaskEvent")) {
            ObjectList<LiveEventCheckPoint> stageRewards = (ObjectList<LiveEventCheckPoint>) config.stageCheckPoints.get(stage);
            boolean allClaimed = false;
            for (int i = 0; i < stageRewards.size(); i++) {
                LiveEventCheckPoint cp = stageRewards.get(i);

                if (cp.rewardList != null && cp.rewardList.length > 0) {
                    if (!getClaimedPieces().contains(cp.checkPointId)) { // not claimed yet
                        return false;
                    }
                    allClaimed = true;
                }
            }
            return allClaimed;
        } else { // for other event types
            return false;
        }
    }

    /**
     * Lets each opponent update its progress against this event; a null list is skipped.
     */
    public void notifyEntriesStart() {
        for (int i = 0; enemyProgress != null && i < enemyProgress.size(); i++) {
            LiveEventPlayer dataEntry = enemyProgress.get(i);
            dataEntry.updateProgress(this);
        }
    }

    /**
     * Checks the download state first, then the global override, then whether the asset bundle is
     * preloaded.
     */
    public boolean isAvailable() {
        if (LiveEventManager2.isDownloaded(config)) return true;
        if (GameConfig.liveEventsAlwaysAvailable) return true;
        else return AssetBundleManager.isPreloaded(config.getAssetCacheName());
    }

    /**
     * Lets each opponent check its rank against this event; a null list is skipped.
     */
    public void notifyEntriesEnd() {
        for (int i = 0; enemyProgress != null && i < enemyProgress.size(); i++) {
            LiveEventPlayer dataEntry = enemyProgress.get(i);
            dataEntry.checkRank(this);
        }
    }

    /**
     * Returns early once opponents are assigned, so they persist across calls until
     * setParticipating(false) clears assignedAI. Profiles are chosen for the stage and the
     * player's level, and profile i goes to opponent i, so the profile list must be at least as
     * long as enemyProgress.
     */
    public final void prepareStage() {
        if (assignedAI) {
            return;
        }

        startTimeAI = GameUtils.currentTime();

        int playerLevel = LevelManager.getCurrentLevel().getLevelNumber();

        ObjectList<AIProfile> configList = LiveEventManager2.pickAiProfiles(stage, playerLevel);
        ObjectList<String> interpolatedNames = LiveEventManager2.getInterpolationNames();

        loadAvatars(); // choose avatars to assign to the AI

        for (int i = 0; i < enemyProgress.size(); i++) {
            LiveEventPlayer player = enemyProgress.get(i);
            String name = interpolatedNames.pick();
            player.resetProgress();
            player.applyData(configList.get(i), name);
        }

        assignedAI = true;
    }

    /**
     * Starts a new clearLevel baseline and zeroes real and displayed progress, pieces and
     * opponents. It does not save; advanceToStage saves after calling it.
     */
    public void resetProgress() {
        levelsPlayedAtStartOfEvent = LevelManager.getLatestClearedLevel();  //set this to the current largest level.
        playerEntry.progress = 0;
        playerProgressOnScreen = 0;
        puzzlePiecesClaimed = new ObjectList<>();

        for (int i = 0; enemyProgress != null && i < enemyProgress.size(); i++) {
            enemyProgress.get(i).resetProgress();
        }
    }

    public int getRank() {
        return getRankOf(playerEntry);
    }

    /**
     * Nothing is written once eventState 2 is stored, which keeps that saved state. Types other than
     * the three below save an empty map under the same key.
     */
    public void saveState() {
        if (eventState == 2 && completedStateStored) {
            return;
        }
        // The first save in state 2 sets the flag and still writes, and later saves stop at the
        // guard; any other state clears the flag.
        completedStateStored = eventState == 2;

        ObjectMap data = new ObjectMap();
        if (config.eventType.equals("RaceEvent")) {
            data.put("stage", "" + stage);
            data.put("previousStage", "" + previousStage);
            data.put("latestStageParticipated", "" + latestStageParticipated);
            data.put("numberOfStagesWon", "" + stagesWon);
            data.put("numberOfStagesLost", "" + stagesLost);
            data.put("introShown", "" + introShown);

            data.put("playerProgress", "" + playerEntry.progress);
            // Holds "NA" when there are no opponents, which is the sentinel loadState checks for.
            data.put("enemyProgress", "" + serializeEnemies());
            data.put("endTime", "" + endTime);
            data.put("par", "" + participating);
            data.put("assignedAI", "" + assignedAI);
            data.put("startTimeAI", "" + startTimeAI);
            data.put("playerProgressOnScreen", "" + playerProgressOnScreen);
            data.put("playerRank", "" + playerEntry.getSavedRank());
            data.put("stageStartTime", "" + stageStartTime);
            data.put("levelsPlayedAtStartOfEvent", "" + levelsPlayedAtStartOfEvent);
            data.put("mainScreenTutorialsShown", "" + mainScreenTutorialsShown);
            data.put("introScreenTutorialsShown", "" + introScreenTutorialsShown);
            data.put("infoScreenTutorialShown", "" + infoScreenTutorialShown);
            data.put("eventState", "" + eventState);
        } else if (config.eventType.equals("PuzzleEvent")) {
            data.put("stage", "" + stage);
            data.put("previousStage", "" + previousStage);
            data.put("latestStageParticipated", "" + latestStageParticipated);
            data.put("numberOfStagesWon", "" + stagesWon);
            data.put("numberOfStagesLost", "" + stagesLost);
            data.put("introShown", "" + introShown);

            data.put("playerProgress", "" + playerEntry.progress);
            data.put("enemyProgress", "" + serializeEnemies());
            data.put("endTime", "" + endTime);
            data.put("par", "" + participating);
            data.put("assignedAI", "" + assignedAI);
            data.put("startTimeAI", "" + startTimeAI);
            data.put("playerProgressOnScreen", "" + playerProgressOnScreen);
            data.put("playerRank", "" + playerEntry.getSavedRank());
            data.put("stageStartTime", "" + stageStartTime);
            data.put("levelsPlayedAtStartOfEvent", "" + levelsPlayedAtStartOfEvent);

            // Ids are joined by "|"; for example [2,5,7] becomes "2|5|7", and a null or empty list
            // becomes "---".
            String puzzleClaimStr = "";
            if (puzzlePiecesClaimed != null && puzzlePiecesClaimed.size() > 0) {
                for (int i = 0; i < puzzlePiecesClaimed.size(); i++) {
                    puzzleClaimStr += puzzlePiecesClaimed.get(i);
                    if (i < puzzlePiecesClaimed.size() - 1) {
                        puzzleClaimStr += "|";
                    }
                }
            } else {
                puzzleClaimStr = "---";
            }
            data.put("puzzlePiecesClaimed", "" + puzzleClaimStr);
            data.put("mainScreenTutorialsShown", "" + mainScreenTutorialsShown);
            data.put("introScreenTutorialsShown", "" + introScreenTutorialsShown);
            data.put("infoScreenTutorialShown", "" + infoScreenTutorialShown);
            data.put("eventState", "" + eventState);
        } else if (config.eventType.equals("TaskEvent")) {
            data.put("stage", "" + stage);
            data.put("previousStage", "" + previousStage);
            data.put("latestStageParticipated", "" + latestStageParticipated);
            data.put("numberOfStagesWon", "" + stagesWon);
            data.put("numberOfStagesLost", "" + stagesLost);
            data.put("introShown", "" + introShown);

            data.put("playerProgress", "" + playerEntry.progress);
            data.put("endTime", "" + endTime);
            data.put("par", "" + participating);
            data.put("playerProgressOnScreen", "" + playerProgressOnScreen);
            data.put("currentAnimationVariation", "" + currentAnimationVariation);
            data.put("previousAnimationVariation", "" + previousAnimationVariation);

            data.put("eventState", "" + eventState);
            data.put("levelsPlayedAtStartOfEvent", "" + levelsPlayedAtStartOfEvent);

            // The separators must match those loadState passes to deserializePairs, where "|" is
            // escaped as a regex.
            String rewardsClaimedTemp = ObjectMap.serializePairs(rewardsClaimed, "|", "-");

            if (rewardsClaimed != null && rewardsClaimed.size() > 0) {
                data.put("rewardsClaimedOnCheckpoint", "" + rewardsClaimedTemp);
            } else {
                data.put("rewardsClaimedOnCheckpoint", "---");
            }
            data.put("mainScreenTutorialsShown", "" + mainScreenTutorialsShown);
            data.put("introScreenTutorialsShown", "" + introScreenTutorialsShown);
            data.put("infoScreenTutorialShown", "" + infoScreenTutorialShown);
        }

        // The second argument must match the one loadState passes to ObjectMap.deserialize.
        String saveStr = ObjectMap.serialize(data, "qxz");
        String eventID = "liveEventData_" + config.eventId;
        Preferences.putString(eventID, saveStr);
    }

    /**
     * Returns 1 when there are no opponents. Otherwise, entries with a nonzero saved rank are
     * pulled out and placed first in rank order 1 to 3, and the rest follow sorted by progress.
     * The 1-based position of the entry is returned. For example, if enemy A holds saved rank 1,
     * enemy B has 10 and the player has 8, the order is A, B, player, so the player is rank 3. An
     * entry with a saved rank above 3, or one overwritten by a duplicate rank, is not placed and
     * gets 0.
     */
    public int getRankOf(LiveEventPlayer dataEntry) {
        if (enemyProgress == null || enemyProgress.size() == 0) {
            return 1;
        }

        ObjectList<LiveEventPlayer> dataEntries = new ObjectList<>();

        dataEntries.add(playerEntry);

        if (enemyProgress != null && enemyProgress.size() > 0) {
            dataEntries.addAll(enemyProgress);
        }

        ObjectMap<Integer, LiveEventPlayer> progressListPNP = new ObjectMap<>();
        for (int i = 0; i < dataEntries.size(); i++) {
            LiveEventPlayer dataEntryTemp = dataEntries.get(i);
            int savedRank = dataEntryTemp.getSavedRank();

            if (savedRank != 0) {
                progressListPNP.put(savedRank, dataEntryTemp);
                // Removing the entry here leaves only unranked entries for the sort.
                dataEntries.removeIndex(i);
                i--; // shift index by (-1) to avoid skipping
            }
        }

        // sort the remaining entries by progress, highest first
        dataEntries.sort(new Comparator<LiveEventPlayer>() {
            public int compareByProgress(LiveEventPlayer progressEntry1, LiveEventPlayer progressEntry2) {
                float progress1 = progressEntry1.progress;
                float progress2 = progressEntry2.progress;

                // Ties compare as 0, so equal progress leaves the relative order to the sort.
                if (progress1 > progress2) {
                    return -1;
                } else if (progress1 < progress2) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(LiveEventPlayer o1, LiveEventPlayer o2) {
                return compareByProgress(o1, o2);
            }
        });

        ObjectList<LiveEventPlayer> playersSorted = new ObjectList<>();

        if (progressListPNP.size() > 0) {
            for (int i = 1; i <= 3; i++) {
                LiveEventPlayer pNP = progressListPNP.get(i);
                if (pNP != null) {
                    playersSorted.add(pNP);
                }
            }
        }

        playersSorted.addAll(dataEntries);

        //rank
        for (int i = 0; i < playersSorted.size(); i++) {
            LiveEventPlayer iterator = playersSorted.get(i);
            if (iterator == dataEntry) {
                return i + 1;
            }
        }

        return 0;
    }

    /**
     * Appends the piece under the given stage id with "&"; for example, recordReward(2,1) then
     * recordReward(2,4) stores "1&4". Duplicates are not checked.
     */
    public void recordReward(int rewardIdentifier, int rewardPiece) {
        if (rewardsClaimed == null) {
            rewardsClaimed = new ObjectMap();
        }

        if (rewardsClaimed.containsKey("" + rewardIdentifier)) { // replace existing string
            String rewObtained = (String) rewardsClaimed.get("" + rewardIdentifier);
            rewObtained += "&" + rewardPiece;
            rewardsClaimed.put("" + rewardIdentifier, rewObtained);
        } else {
            rewardsClaimed.put("" + rewardIdentifier, "" + rewardPiece);
        }

        saveState();
    }

    /**
     * Always false unless config.removeEventOnLose is set.
     */
    public boolean isActive() {
        if (config.removeEventOnLose) {
            return isParticipating() && getEventState() != 2;
        } else {
            return false;
        }
    }

    /**
     * Saves at once; setting 2 triggers the last write before saveState stops.
     */
    public void setEventState(int liveEventClaimed) {
        this.eventState = liveEventClaimed;
        saveState();
    }

    /**
     * && binds before ||, so the event is locked when a repeated stage skips its fee or when a
     * completed event does. When locked, getCurrentTaskArgs gives null and canStart returns true.
     */
    public final boolean isLocked() {
        return (LiveEventManager2.disableEntryFeeForRepeatedStages && stage <= latestStageParticipated ||
                (LiveEventManager2.disableEntryFeeForRepeatedEvents && LiveEventManager2.isCompleted(this)));
    }

    /**
     * Setting state 0 first turns saving back on, because a stored state of 2 would otherwise
     * block the saves that follow.
     */
    public void advanceToStage(int stage) {
        setEventState(0);
        this.previousStage = this.stage;
        this.stage = stage;
        resetProgress();
        saveState();
    }

    /**
     * The avatar number comes from randomInRange rather than the avatars folder. Unlike
     * prepareStage, this applies the profile and runs updateProgress straight away.
     */
    public final LiveEventPlayer createAvatar(AIProfile profile) {
        ObjectList<String> names = LiveEventManager2.getInterpolationNames();

        String avatarURL = "avatar" + GameUtils.randomInRange(1, 5);
        String name = LiveEventManager2.pickUserName(enemyProgress);

        LiveEventPlayer ai = new LiveEventPlayer(name, avatarURL, true);
        ai.applyData(profile, names.pick());
        ai.updateProgress(this);
        return ai;
    }

    public void setStagesLost(int stagesLost) {
        this.stagesLost = stagesLost;
        saveState();
    }

    /**
     * Reads the current stage's entry fee as [key, number], and entry is open when either part is
     * missing. Otherwise, only a TaskEvent without playCheckPointEnterAnims can pass: clearLevel
     * needs the latest cleared level to reach baseline plus condition, and unlockLevel needs the
     * current level number to reach the condition. Every other case is false.
     */
    public boolean canStart() {

        String key = null;
        int condition = 0;

        String[] lastTask = getCurrentTaskArgs();
        if (lastTask != null) {
            key = lastTask[0];
            condition = Integer.parseInt(lastTask[1]);
        }

        if (key == null || condition == 0) {
            return true;    //if either key or condition is missing, there is no specified way to block entry
        }
        if (config.eventType.equals("TaskEvent") && !config.playCheckPointEnterAnims) {
            if (key.equals("clearLevel")) {
                int finalLvl = levelsPlayedAtStartOfEvent + condition;
                if (LevelManager.getLatestClearedLevel() >= finalLvl) {
                    return true;
                }
            } else if (key.equals("unlockLevel")) {
                if (LevelManager.getCurrentLevel().getLevelNumber() >= condition) {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }

    public void setStagesWon(int stagesWon) {
        this.stagesWon = stagesWon;
        saveState();
    }

    public ObjectList getStageRewardList() {
        return (ObjectList) config.stageCheckPoints.get(stage);
    }

    /**
     * latestStageParticipated rises whether the flag is set or cleared. Joining a RaceEvent or
     * PuzzleEvent assigns opponents and restarts the stage timer, while an InfiniteBoosterEvent
     * restarts the event deadline. Leaving clears assignedAI, so the next join assigns new
     * opponents.
     */
    public void setParticipating(boolean participating) {
        this.participating = participating;
        if (latestStageParticipated < stage) {
            latestStageParticipated = stage;
        }

        if (participating) {
            if (config.eventType.equals("RaceEvent") || config.eventType.equals("PuzzleEvent")) {
                prepareStage();
                stageStartTime = GameUtils.currentTime();
            } else if (config.eventType.equals("InfiniteBoosterEvent")) {
                endTime = GameUtils.currentTime() + config.duration;
            }
        } else {
            assignedAI = false;
        }

        // Rotates the variations so the new pick differs from the one just in use.
        if (previousAnimationVariation != currentAnimationVariation) {
            previousAnimationVariation = currentAnimationVariation;
        }

        currentAnimationVariation = pickNextAnimationVariation();
        saveState();
    }

    /**
     * Splits the current stage's entry, for example "1&4" into [1,4]; it returns an empty list
     * when there are no claims.
     */
    public ObjectList<Integer> getClaimedPieces() {
        ObjectList<Integer> dataToReturn = new ObjectList<>();
        // rewarded piece
        if (rewardsClaimed != null && rewardsClaimed.size() > 0) {
            String rewObtainedTemp = (String) rewardsClaimed.getOrDefault("" + stage, "");
            if (!rewObtainedTemp.equals("")) {
                String[] rewObtained = rewObtainedTemp.split("&");
                for (int k = 0; k < rewObtained.length; k++) {
                    dataToReturn.add(Integer.parseInt(rewObtained[k]));
                }
            }
        }
        return dataToReturn;
    }

    public void markInfoShown() {
        infoScreenTutorialShown = true;

        saveState();
    }

    /**
     * Returns the id of the last checkpoint, in list order, whose goal the progress has reached,
     * or 0 if none. For example, goals 5, 10 and 20 with progress 12 give the second checkpoint's
     * id.
     */
    public int getCurrentRewardId() {
        int progress = (int) playerEntry.progress;
        int checkPointIdAtProgress = 0;
        ObjectList<LiveEventCheckPoint> stageRewards = (ObjectList<LiveEventCheckPoint>) config.stageCheckPoints.get(getStage());

        for (int i = 0; i < stageRewards.size(); i++) {
            LiveEventCheckPoint checkPoint = stageRewards.get(i);
            if (progress >= checkPoint.goal) {
                checkPointIdAtProgress = checkPoint.checkPointId;
            }
        }
        return checkPointIdAtProgress;
    }

    public void markIntroShown() {
        introScreenTutorialsShown = true;
        saveState();
    }

    public int getStage() {
        return stage;
    }

    public void markMainScreenShown() {
        mainScreenTutorialsShown = true;
        saveState();
    }

    /**
     * Opponents are joined by commas, which loadState splits on, so a serialized opponent must not
     * contain a comma; an empty list gives "NA".
     */
    public final String serializeEnemies() {
        StringBuilder builder = new StringBuilder();

        if (enemyProgress == null || enemyProgress.size() == 0) {
            return "NA";
        }

        for (int i = 0; enemyProgress != null && i < enemyProgress.size(); i++) {
            LiveEventPlayer dataEntry = enemyProgress.get(i);

            String profileString = dataEntry.serialize();
            builder.append(profileString);

            if (i < enemyProgress.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    /**
     * The stage counts as over only strictly after the deadline.
     */
    public boolean isTimeUp() {
        long deadline = stageStartTime + getStageDuration();
        return GameUtils.currentTime() > deadline;
    }

    /**
     * A locked event reports no entry fee.
     */
    public String[] getCurrentTaskArgs() {
        if (isLocked()) {
            return null;
        }
        return (String[]) config.stageEntryFees.get(stage);
    }

    /**
     * Progress counts only while participating, and only for the action named by the current
     * objective. It is clamped to the objective count; for example, with an objective of
     * [clearLevel, 10], progress 8 plus 5 becomes 13 and is then capped at 10. The state is saved
     * only when the action matched.
     */
    public void addProgress(String action, int quantity) {
        if (!participating) {
            return;
        }

        String[] currentTask = getCurrentTask();
        if (action.equals(currentTask[0])) {
            int progressRequired = Integer.parseInt(currentTask[1]);

            float progress = playerEntry.progress += quantity;
            if (progress > progressRequired) {
                playerEntry.progress = progressRequired;
            }

            saveState();
        }
    }

    public int getEventState() {
        return eventState;
    }

    /**
     * Snaps the displayed progress to the real value and saves, which makes isProgressAtMax true.
     */
    public void resetProgressOnScreen() {
        setProgressOnScreen(playerEntry.progress);
    }

    /**
     * Reads config.stageOpponents for the given stage, or 0 when that map is null; loadAvatars
     * uses it as the opponent count.
     */
    public final int getStageTime(int stage) {

        if (config.stageOpponents != null) {
            return (int) config.stageOpponents.get(stage);
        }

        return 0;
    }

    public void setProgressOnScreen(float progressOnScreen) {
        this.playerProgressOnScreen = progressOnScreen;

        saveState();
    }

    @Override
    public String toString() {
        return "LiveEvent{" +
                "eventID=" + config.eventId +
                "currentStage=" + stage +
                '}';
    }

    public int getStagesLost() {
        return stagesLost;
    }

    /**
     * For a participating RaceEvent or PuzzleEvent, trims or extends the opponents to the
     * configured count. New ones use the first opponent's difficulty and region, and the slice
     * ends one before the last profile. For example, 10 profiles with 2 missing give subList(7,9),
     * which is indices 7 and 8. A variation beyond a shrunken range is then re-picked.
     */
    public void syncEnemies() {
        if ((config.eventType.equals("RaceEvent") || config.eventType.equals("PuzzleEvent")) && participating) {
            int stagesForOpponent = (int) config.stageOpponents.get(stage);

            int currEnemyCount = enemyProgress.size();

            if (currEnemyCount > stagesForOpponent) {
                enemyProgress = enemyProgress.subList(0, stagesForOpponent);
            } else if (stagesForOpponent > currEnemyCount) {

                LiveEventPlayer newEnemyTemp = enemyProgress.get(0);
                String difficultyTemp = newEnemyTemp.getDifficulty();
                String region = newEnemyTemp.getRegion();

                ObjectList<AIProfile> profileListToAdd = LiveEventManager2.getAiProfilesFor(difficultyTemp, region);
                profileListToAdd = profileListToAdd.subList(profileListToAdd.size() - 1 - (stagesForOpponent - currEnemyCount), profileListToAdd.size() - 1);

                for (int i = 0; i < profileListToAdd.size(); i++) {
                    LiveEventPlayer dataEntry = createAvatar(profileListToAdd.get(i));
                    enemyProgress.add(dataEntry);
                }
            }
        }

        if (currentAnimationVariation > config.animationVariationRange) {
            currentAnimationVariation = pickNextAnimationVariation();
        }
    }

    public int getStagesWon() {
        return stagesWon;
    }

    /**
     * Returns the objective as [key, count] for the current stage, or null when none is
     * configured.
     */
    public String[] getCurrentTask() {
        return (String[]) config.stageObjectives.get(stage);
    }

    public String[] getTaskArgs(int stage) {
        return (String[]) config.stageObjectives.get(stage);
    }

    /**
     * With the flag set and a clearLevel objective, converts the remaining count into an absolute
     * level number; for example, 40 levels cleared, an objective of 10 and progress 4 give 46.
     * Otherwise it returns the raw count. The local variable named stage holds the objective key.
     */
    public int getTargetValue(boolean isRaceEvent) {
        String[] task = getCurrentTask();
        String stage = task[0];
        int obj = Integer.parseInt(task[1]);

        if (stage.equals("clearLevel") && isRaceEvent) {
            int target = (int) (LevelManager.getLatestClearedLevel() + (obj - playerEntry.progress));
            return target;
        }
        return obj;
    }

    /**
     * Builds "name-progress" pairs joined by commas, with no trailing comma.
     */
    public String serializeEnemyIds() {
        String data = "";
        for (int i = 0; i < enemyProgress.size(); i++) {
            data += enemyProgress.get(i).getUserName() + "-" + enemyProgress.get(i).getProgress() + (i != enemyProgress.size() - 1 ? "," : "");
        }
        return data;
    }
}
