/*
 * Holds one participant of a live event, either the local user or an AI opponent, and advances an
 * AI's progress with time. updateProgress works out progress from the time passed since the
 * event's AI start, using the timing set by applyProfile, and never lets progress fall. serialize
 * and the String constructor form a slash-separated text round trip, and every player rebuilt from
 * text is marked as AI.
 */
package com.taltavik.newgameproject.liveevents;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class LiveEventPlayer {
    public String avatar;
    /**
     * Stored as a float, but updateProgress only ever assigns whole numbers; serialize writes it
     * with a decimal part, e.g. 12.0.
     */
    public float progress;
    public boolean isEnemyAI;
    public String userName;
    public long timeToComplete;
    /**
     * Percent of the requirement at which updateProgress caps this player; 0 means no cap.
     */
    public int stopPercent;
    public int discount;
    public String groupName;
    public String interpolation;
    public int savedRank;
    /**
     * Integer indices; addCollectedIndex keeps them free of duplicates.
     */
    public ArrayList collectedIndices;
    /**
     * Added to the platform clock wherever this player reads the time, shifting this player's
     * timeline.
     */
    public long timeOffset;

    public LiveEventPlayer(String userName, String avatar, boolean isEnemyAI) {
        this.userName = userName;
        this.avatar = avatar;
        this.isEnemyAI = isEnemyAI;
        this.timeToComplete = 0;
        interpolation = "linear";
        this.savedRank = 0;
        stopPercent = 0;
        groupName = "NA";
        discount = 0;
        collectedIndices = new ArrayList();
    }

    /**
     * Copies the profile's timing and group, and stores its difficultyLevel as discount.
     */
    public void applyProfile(AIProfile profile, String interpolation) {
        groupName = profile.groupName;
        discount = profile.difficultyLevel;
        timeToComplete = profile.timeToComplete;
        stopPercent = profile.percent;
        this.interpolation = interpolation;
    }

    public void addCollectedIndex(int index) {
        if (collectedIndices != null && !collectedIndices.contains(index)) {
            collectedIndices.add(index);
        }
    }
    /** The player made for the local user has no avatar until one is assigned. */
    public boolean hasAvatar() {
        return avatar != null;
    }

    public String getAvatar(){
        return avatar;
    }

    public int getDiscount() {
        return discount;
    }

    public String getGroupName() {
        return groupName;
    }

    public float getProgress() {
        // Truncates toward zero, so 7.9 reads as 7.0.
        return (int)progress;
    }

    public ArrayList getCollectedIndices() {
        return collectedIndices;
    }

    public int getSavedRank() {
        return savedRank;
    }

    /**
     * Formats the time elapsed since the event's AI start on this player's shifted clock, counting
     * up rather than down.
     */
    public String getTimeLeftText(LiveEvent liveEvent) {
        long elapsed = PlatformService.getCurrentTime() + timeOffset - liveEvent.startTimeAI;
        return Time.formatHoursMinutesSeconds(elapsed);
    }

    public String getUserName() {
        return userName;
    }

    public boolean isEnemy() {
        return isEnemyAI;
    }

    /**
     * A player with timeToComplete 0, the constructor default, never advances here.
     */
    public void updateProgress(LiveEvent liveEvent) {
        if (timeToComplete == 0) return;

        Time.formatCompactDuration(timeToComplete);

        long startTime =  liveEvent.startTimeAI;
        long currTime = PlatformService.getCurrentTime() + timeOffset;

        String reqKey = liveEvent.getCurrentRequirement()[0];
        int req = Integer.parseInt(liveEvent.getCurrentRequirement()[1]);
        float requiredTime = LiveEventsSystem.baselineValues.get(reqKey);

        // This reduces to elapsed × requiredTime / timeToComplete, truncated: elapsed 30000,
        // timeToComplete 60000 and requiredTime 10 give 5. With req 10 the fraction below is 0.5,
        // limited to 0..1, reshaped by the named interpolation and scaled back by req.
        float progressOverTime = (int)(((currTime - startTime) * req) / ((timeToComplete * req) / requiredTime));
        float progressPercent = req;
        float progressPercentOverTime = Utility.clamp(0, 1, progressOverTime / progressPercent);

        progressOverTime = LiveEventsSystem.getInterpolation(interpolation).apply(progressPercentOverTime) * progressPercent;

        // For example stopPercent 80 with req 10 caps progress at 8, short of the requirement.
        if (stopPercent > 0) {
            float stopAtPercent = (int) (req * stopPercent / 100.0f);
            if (progressOverTime > stopAtPercent) {
                progressOverTime = stopAtPercent;
            }
        }

        // Progress only rises, so a smaller result never lowers what is already stored.
        if (progressOverTime > progress) {
            progress = (int) progressOverTime;
        }
    }

    /**
     * The rank is looked up on every call but saved only once progress reaches the requirement.
     */
    public void checkCompletion(LiveEvent liveEvent) {
        int req = Integer.parseInt(liveEvent.getCurrentRequirement()[1]);
        int rank = liveEvent.getRankOf(this);
        if (progress >= req) {
            setSavedRank(rank);
        }
    }

    public void resetProgress() {
        progress = 0;
        collectedIndices = new ArrayList();
    }

    public void setSavedRank(int rank) {
        savedRank = rank;
    }

    /**
     * Gives a compact line such as ttc_<duration>,d_2,groupA,stop80%.
     */
    public String toSummaryString() {
        String ttcStr = "ttc_" + Time.formatDurationLong(timeToComplete);
        String stopStr = "stop" + stopPercent + "%";
        return ttcStr + ",d_" + discount + "," + groupName + "," + stopStr;
    }

    /**
     * Field order must match the String constructor: name, avatar, progress, timeToComplete,
     * interpolation, rank, stop percent, D<discount>G<group>, offset, then any indices joined by
     * |, e.g. 3|7|9. A null avatar is written as the text null.
     */
    public String serialize() {
        String encoded = userName + "/" + avatar + "/" + progress + "/" + timeToComplete + "/" + interpolation+"/"+ savedRank + "/" + stopPercent + "/D" + discount + "G" + groupName + "/" + timeOffset;
        if (collectedIndices != null && collectedIndices.size() > 0) {
            String indicesStr = "";
            for (int i = 0; i < collectedIndices.size(); i++) {
                indicesStr += collectedIndices.get(i);
                if (i < collectedIndices.size() - 1) indicesStr += "|";
            }
            encoded += "/" + indicesStr;
        }
        return encoded;
    }

    @Override
    public String toString() {
        return "LiveEventPlayer{" +
                "userName='" + userName + '\'' +
                ", progress=" + progress +
                ", avatar='" + avatar + '\'' +
                ", isEnemyAI=" + isEnemyAI +
                ", timeToComplete=" + timeToComplete +
                ", interpolationStr=" + interpolation +
                ", savedRank=" + savedRank +
                '}';
    }

    public LiveEventPlayer() {
    }

    /**
     * Reads the serialize layout. Fields after index 3 are optional and keep their defaults when
     * missing, and the index list is present only when it was non-empty.
     */
    public LiveEventPlayer(String data) {
        String[] splits = data.split("/");
        userName = splits[0];
        avatar = splits[1];
        progress = Float.parseFloat(splits[2]);
        timeToComplete = Long.parseLong(splits[3]);
        if (splits.length >= 5) interpolation = splits[4];
        if (splits.length >= 6) savedRank = Integer.parseInt(splits[5]);
        if (splits.length >= 7) stopPercent = Integer.parseInt(splits[6]);
        if (splits.length >= 8) {
            // For example D2Gfast becomes 2Gfast once D is removed, then splits at G into discount
            // 2 and group fast.
            String[] discountGroup = splits[7].replace("D", "").split("G");
            discount = Integer.parseInt(discountGroup[0]);
            groupName = discountGroup[1];
        }
        if (splits.length >= 9) {
            timeOffset = Long.parseLong(splits[8]);
        }

        collectedIndices = new ArrayList();
        if (splits.length >= 10) {
            String[] indices = splits[9].split("\\|");
            for (int i = 0; i < indices.length; i++) {
                collectedIndices.add(Integer.parseInt(indices[i]));
            }
        }
        isEnemyAI = true;
    }
}
