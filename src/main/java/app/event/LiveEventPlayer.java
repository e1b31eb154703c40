/*
 * Holds one live event participant's state: progress, saved rank, collected checkpoints and the
 * pacing data used to simulate AI opponents. updateProgress derives progress from the wall clock
 * elapsed since the event's AI start (shifted by this player's startTime offset), measured against
 * the current task target and a per-type baseline, shaped by a named interpolation and capped by
 * stopPercent. Progress only ever rises between resets. serialize and the String constructor share
 * a slash-separated format whose trailing fields are optional.
 */
package app.event;

import com.taltavik.gamemanager.GameMathUtils;
import app.shop.TimeFormat;
import util.GameUtils;
import util.ObjectList;

public class LiveEventPlayer {
    public String userName;
    public int difficulty;
    public String region;
    public float progress;
    public long timeToComplete;
    public long startTime; // Offset added to the current time when measuring this player's progress

    public String avatar;
    public String interpolation;
    public int savedRank;
    public int stopPercent;
    /**
     * Reward values reached so far, kept free of duplicates by addCheckpoint.
     */
    public ObjectList checkpoints;

    public boolean enemyAI;


    public LiveEventPlayer(String userName, String avatar, boolean isEnemyAI) {
        this.userName = userName;
        this.avatar = avatar;
        this.enemyAI = isEnemyAI;
        timeToComplete = 0;
        interpolation = "linear";
        savedRank = 0;
        stopPercent = 0;
        region = "NA";
        difficulty = 0;
        checkpoints = new ObjectList();
    }

    public void applyData(AIProfile profile, String interpolationStr) {
        this.region = profile.groupName;
        this.difficulty = profile.difficultyLevel;
        this.timeToComplete = profile.timeToComplete;
        this.stopPercent = profile.completionPercent;
        this.interpolation = interpolationStr;
    }

    public void addCheckpoint(int reward) {
        if(checkpoints == null) return;
        // A null list, left by the no-argument constructor, is ignored; a reward already present
        // is not added again.
        if(checkpoints.contains(reward)) return;

        checkpoints.add(reward);
    }

    public String getAvatar() {
        return avatar;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getRegion() {
        return region;
    }

    public float getProgress() {
        // Truncates toward zero, so stored progress 7.9 is reported as 7.0.
        return (int) progress;
    }

    public ObjectList getCheckpoints() {
        return checkpoints;
    }

    public int getSavedRank() {
        return savedRank;
    }

    public String formatTimeLeft(LiveEvent event) {
        // Formats startTime + now - event.startTimeAI, the time elapsed on this player's shifted
        // clock since the AI start.
        long remTime = startTime + GameUtils.currentTimeMillis() - event.startTimeAI;
        return TimeFormat.formatHms(remTime);
    }


    public String getUserName() {
        return userName;
    }

    public boolean isEnemyAI() {
        return enemyAI;
    }

    public void updateProgress(LiveEvent event) {

        // Zero timeToComplete means no pacing data, and progress is left unchanged.
        if (timeToComplete == 0) return;
        long timePerTask = timeToComplete;
        TimeFormat.getShortDuration(timePerTask);
        long timePerTaskForPlayer = timeToComplete;

        long startTimeAI = event.startTimeAI;
        long currentAITime = startTime +  GameUtils.currentTimeMillis();
        long elapsedTime = (currentAITime - startTimeAI);

        // The current task is read as [type, target]; the target is parsed as an int.
        String[] currentTask = event.getCurrentTask();
        String taskType = currentTask[0];
        int taskValue = Integer.parseInt(currentTask[1]);
        float baseline = ((Integer) LiveEventManager2.baselineValues.get(taskType)).intValue();

        // Combined with the next lines, the fraction equals
        // elapsed*baseline/(taskValue*timeToComplete). With taskValue 100, baseline 10 and
        // timeToComplete 3,600,000 ms, required is 36,000,000, so 18,000,000 ms elapsed gives 50
        // units and a fraction of 0.5.
        float timeBasedRequiredTaskValue = taskValue * timePerTaskForPlayer / baseline;
        // Cast to int so simulated progress moves in whole task units.
        float timeBasedPlayerTaskValue = (int) ((taskValue * elapsedTime) / timeBasedRequiredTaskValue);
        float targetProgressFrac = timeBasedPlayerTaskValue / taskValue;
        // Clamped into 0..1, which covers a clock before the AI start (negative elapsed) and a run
        // past the full target.
        targetProgressFrac = GameMathUtils.clamp(0, 1, targetProgressFrac);

        // The linear fraction is reshaped by the curve named in interpolation before being scaled
        // back to task units.
        targetProgressFrac = LiveEventManager2.toInterpolation(interpolation).apply(targetProgressFrac);

        float resultValue = targetProgressFrac * (float)taskValue;

        // Cap the progress if the AI is stopping it early their run
        if(stopPercent > 0) {
            // With taskValue 100 and stopPercent 75, the cutoff is 75, so this AI never goes past
            // 75 units.
            float cutoffVal = (int)(taskValue * stopPercent / 100f);
            if(resultValue > cutoffVal) {
                resultValue = cutoffVal;
            }
        }

        // Progress only increases, and is stored truncated to a whole number.
        if(resultValue > progress)
            progress = (int)resultValue;
    }

    public void checkRank(LiveEvent event){
        int reqProgress = Integer.parseInt(event.getCurrentTask()[1]);
        int rank = event.getRankOf(this);
        // The rank is saved only once the task target is reached; before that the earlier
        // savedRank is kept.
        if (progress >= reqProgress) {
            setSavedRank(rank);
        }
    }

    public void resetProgress() {
        progress = 0;
        // savedRank, startTime and pacing data survive a reset.
        checkpoints = new ObjectList();
    }

    public void setSavedRank(int savedRank) {
        this.savedRank = savedRank;
    }



    public String toSummary() {
        return "ttc_" + TimeFormat.formatLongDuration(timeToComplete) + ",d_" + difficulty + "," + region + ",stop"+ stopPercent + "%";
    }

    public String serialize(){
        // Field order is userName, avatar, progress, timeToComplete, interpolation, savedRank,
        // stopPercent, D<difficulty>G<region>, startTime, then '|'-joined checkpoints only when
        // there are any; text fields must not contain '/'.
        String data =  userName +"/"+ avatar +"/"+ progress +"/"+ timeToComplete
                +"/"+ interpolation +"/"+ savedRank +"/"+ stopPercent
                +"/"+ "D" + difficulty + "G" + region + "/" +startTime;
        if(checkpoints != null && checkpoints.size() > 0) {
            String checkpointStr = "";
            for(int i = 0; i < checkpoints.size(); i++) {
                checkpointStr += checkpoints.get(i);
                if(i < checkpoints.size() - 1)
                    checkpointStr += "|";
            }
            data += "/" + checkpointStr;
        }
        return data;
    }

    @Override
    public String toString() {
        return "LiveEventPlayer{" +
                "userName='" + userName + '\'' +
                ", progress=" + progress +
                ", avatar='" + avatar + '\'' +
                ", isEnemyAI=" + enemyAI +
                ", timeToComplete=" + timeToComplete +
                ", interpolationStr=" + interpolation +
                ", savedRank=" + savedRank +
                '}';
    }

    /**
     * The first four fields are required. Fields missing from shorter strings keep Java defaults
     * here (null interpolation and region, zeros), not the defaults set by the three-argument
     * constructor.
     */
    public LiveEventPlayer(String serialized) {
        String[] params = serialized.split("/");
        userName = params[0];
        avatar = params[1];
        progress = Float.parseFloat(params[2]);
        timeToComplete = Long.parseLong(params[3]);
        if(params.length >= 5){
            interpolation = params[4];
        }
        if(params.length >= 6){
            savedRank = Integer.parseInt(params[5]);
        }
        if(params.length >= 7){
            stopPercent = Integer.parseInt(params[6]);
        }
        if(params.length >= 8){
            // For "D3GEU", removing 'D' gives "3GEU" and splitting on 'G' gives difficulty 3 and
            // region "EU".
            String[] clues = params[7].replace("D", "").split("G");
            difficulty = Integer.parseInt(clues[0]);
            region = clues[1];
        }
        if(params.length >= 9){
            startTime = Long.parseLong(params[8]);
        }

        // If in the saved data a set of checkpoints has been saved, read it
        checkpoints = new ObjectList();
        if(params.length >= 10){

            // The pipe is escaped because String.split takes a regular expression.
            String[] checkpointArray = params[9].split("\\|");
            for(int i = 0; i < checkpointArray.length; i++) {
                checkpoints.add(Integer.parseInt(checkpointArray[i]));
            }
        }

        // Any player rebuilt from a string is treated as an enemy AI.
        enemyAI = true;
    }

    /**
     * Leaves checkpoints null, which addCheckpoint tolerates.
     */
    public LiveEventPlayer() {

    }
}
