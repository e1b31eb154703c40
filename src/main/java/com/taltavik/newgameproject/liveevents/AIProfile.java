/*
 * Parses a profile string into timeToComplete with Time.parseDuration and an optional percent, and
 * stores the given group name and difficulty level alongside them; toString leaves percent out.
 */
package com.taltavik.newgameproject.liveevents;

import com.taltavik.newgameproject.shop.Time;

public class AIProfile {
    public long timeToComplete;
    public int difficultyLevel;
    public String groupName;
    public int percent;

    // profile format: "<duration>|<percent>", percent may carry "stop" and "%" markers
    public AIProfile(String profile, String gName, int diffLevel) {
        String[] split = profile.split("\\|");
        // With no "|" part, percent stays 0. Otherwise the markers are stripped before parsing, so
        // "40%stop" gives 40, and any other leftover text makes parseInt throw.
        if (split.length > 1) {
            split[1] = split[1].replace("stop", "");
            split[1] = split[1].replace("%", "");
            this.percent = Integer.parseInt(split[1]);
        }
        this.timeToComplete = Time.parseDuration(split[0]);

        this.groupName = gName;
        this.difficultyLevel = diffLevel;
    }

    @Override
    public String toString() {
        return "AIProfile{" +
                "timeToComplete=" + timeToComplete +
                ", difficultyLevel=" + difficultyLevel +
                ", groupName='" + groupName + '\'' +
                '}';
    }
}
