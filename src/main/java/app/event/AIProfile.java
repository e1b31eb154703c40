/*
 * Builds an AI opponent profile from a "<duration>|<percent>" string plus a group name and
 * difficulty level. The duration goes through TimeFormat.parseDuration, and the percent is cleaned
 * into an int; both are kept in public fields.
 */
package app.event;

import app.shop.TimeFormat;

public class AIProfile {
    public int completionPercent;
    public long timeToComplete;
    public int difficultyLevel;
    public String groupName;


    public AIProfile(String profileData,String groupName,int difficultyLevel) {
        // Format: "<duration>|<percent>", the percent part may carry "stop" and "%"
        String[] parts = profileData.split("\\|");
        // Without a "|" the percent stays 0. With one, a part such as "stop75%" is stripped to
        // "75", but any other leftover text makes parseInt throw NumberFormatException.
        int percent = 0;
        if(parts.length > 1) {
            parts[1] = parts[1].replace("stop","");
            parts[1] = parts[1].replace("%","");
            percent = Integer.parseInt(parts[1]);
        }
        long timeToComplete = TimeFormat.parseDuration(parts[0]);
        this.completionPercent = percent;
        this.timeToComplete = timeToComplete;
        this.groupName = groupName;
        this.difficultyLevel = difficultyLevel;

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
