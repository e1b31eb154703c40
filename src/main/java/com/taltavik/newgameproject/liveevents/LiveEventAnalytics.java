/*
 * Turns a live event's current state into analytics payloads. Each send method reads the event's
 * data, stage, requirement, rank, progress and remaining time, fills a fresh string-keyed
 * dictionary using the shared key names, and passes it to AnalyticsManager.logEvent under one of
 * the five event names. Which fields go in depends on data.eventType, and a type a method does not
 * handle gets an empty dictionary that is still logged. Every send method catches any exception
 * and prints it, so a failure never reaches the caller; it only drops the whole event or one
 * field.
 */
package com.taltavik.newgameproject.liveevents;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class LiveEventAnalytics {
    /**
     * Each send method logs under exactly one of these five event names.
     */
    public static String arrivalScreenEvent = "Live_Event_Arrival_Screen";
    public static String screenEvent = "Live_Event_Screen";
    public static String rewardEvent = "Live_Event_Reward";
    public static String failedEvent = "Live_Event_Failed";
    public static String participationEvent = "Live_Event_Participation";

    /**
     * Keys shared by the payloads; "progress", "level" and "currency" are written as literals in
     * the methods instead.
     */
    public static String eventNameKey = "eventName";
    public static String stageNumberKey = "stageNumber";
    public static String entryFeeKey = "entryFee";
    public static String objectiveKey = "objective";
    public static String playerProgressKey = "playerProgress";
    public static String opponentProgressKey = "opponentProgress";
    public static String playerRankKey = "playerRank";
    public static String stageDurationKey = "stageDuration";
    public static String currentCheckpointKey = "currentCheckpoint";
    public static String claimedCheckpointsKey = "claimedCheckpoints";
    public static String checkpointNumberKey = "checkpointNumber";
    public static String eventRewardsKey = "eventRewards";
    public static String eventTimeRemainingKey = "eventTimeRemaining";


    /**
     * All members are static, so an instance carries no state.
     */
    public LiveEventAnalytics() {

    }
    /**
     * Joins the ids with commas and no trailing separator, so [2, 5, 7] gives "2,5,7". A null or
     * empty list gives "". Each id is appended by string concatenation, which writes its decimal
     * value.
     */
    public static String joinList(ArrayList<Integer> ckPoints) {
        String joinedCkPoints = "";
        if(ckPoints != null) {
            for(int i = 0; i < ckPoints.size(); i++) {
                joinedCkPoints += ckPoints.get(i);
                if(i != ckPoints.size()-1) joinedCkPoints += ",";
            }

        }
        return joinedCkPoints;
    }


    /**
     * Same joining rule as joinList but for a string array, so {"a","b"} gives "a,b". A null or
     * zero-length array gives "".
     */
    public static String joinArray(String[] rewards) {
        String rewardsCount = "";
        if(rewards != null) {
            for(int i = 0; i < rewards.length; i++) {
                rewardsCount += rewards[i];
                if(i != rewards.length-1) rewardsCount += ",";
            }

        }
        return rewardsCount;
    }

    /**
     * Race and Puzzle payloads carry the player's rank; TaskEvent payloads have the same fields
     * without rank.
     */
    public static void sendFailedEvent(LiveEvent event) {
        try {
            DictionaryKeyValue<String, Object> failedEventDictionary = new DictionaryKeyValue<>();
            String eventType = event.data.eventType;
            if ("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType)) {
                String objective = "";
                // getCurrentRequirement is called twice and its first two entries are joined with
                // a dash. If it throws or has fewer than two entries, the trace is printed and
                // objective stays "", so the key is still sent, empty.
                try {
                    objective = event.getCurrentRequirement()[0] + "-" + event.getCurrentRequirement()[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                failedEventDictionary.put(eventNameKey, event.data.eventID);
                failedEventDictionary.put(stageNumberKey, event.getStage());
                failedEventDictionary.put(objectiveKey, objective);
                failedEventDictionary.put(playerRankKey, event.getRank());
                failedEventDictionary.put(playerProgressKey, event.getPlayerProgressInt());
                long timeRemaining = event.getTimeRemaining();
                // Clamps an overrun timer to zero before formatting, so an expired event reports a
                // zero duration rather than a negative one.
                timeRemaining = timeRemaining > 0 ? timeRemaining : 0;
                failedEventDictionary.put(eventTimeRemainingKey, Time.formatCompactDuration(timeRemaining));
            } else if("TaskEvent".equals(eventType)) {
                String objective = "";
                try {
                    objective = event.getCurrentRequirement()[0] + "-" + event.getCurrentRequirement()[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                failedEventDictionary.put(eventNameKey, event.data.eventID);
                failedEventDictionary.put(stageNumberKey, event.getStage());
                failedEventDictionary.put(objectiveKey, objective);
                failedEventDictionary.put(playerProgressKey, event.getPlayerProgressInt());
                long timeRemaining = event.getTimeRemaining();
                timeRemaining = timeRemaining > 0 ? timeRemaining : 0;
                failedEventDictionary.put(eventTimeRemainingKey, Time.formatCompactDuration(timeRemaining));
            }


            // Logged even when the type matched neither branch, in which case the dictionary is
            // empty.
            AnalyticsManager.logEvent(LiveEventAnalytics.failedEvent, failedEventDictionary, false);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * eventState, when not null, is sent under "progress". The other fields come from the event
     * and the current level title.
     */
    public static void sendArrivalScreenEvent(LiveEvent event, String eventState) {
        try {
            DictionaryKeyValue<String, Object> arrivalScreenDictionary = new DictionaryKeyValue<>();
            LiveEventData data = event.data;
            String eventType = data.eventType;
            if("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType) || "TaskEvent".equals(eventType)) {
                arrivalScreenDictionary.put(eventNameKey, data.eventID);
                arrivalScreenDictionary.put(stageNumberKey, event.getStage());

                // Unlike sendFailedEvent, a failed objective lookup here leaves the objective key
                // out rather than sending an empty string.
                try {
                    String objective = event.getCurrentRequirement()[0] + "-" + event.getCurrentRequirement()[1];
                    arrivalScreenDictionary.put(objectiveKey, objective);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "---" is sent when getStageRequirement returns null. Otherwise its first two
                // entries are joined with a dash, as for the objective.
                String entryFeeText = "---";
                if (event.getStageRequirement() != null) entryFeeText = event.getStageRequirement()[0] + "-" + event.getStageRequirement()[1];
                arrivalScreenDictionary.put(entryFeeKey, entryFeeText);

                if(eventState != null) arrivalScreenDictionary.put("progress", "" + eventState);
                // Prefixing with "" makes the value a String, and a null title becomes "null".
                arrivalScreenDictionary.put("level", "" + Level.getTitle());
            }
            AnalyticsManager.logEvent(LiveEventAnalytics.arrivalScreenEvent, arrivalScreenDictionary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only Race and Puzzle events get fields: the event id, the comma-joined event tags under the
     * rewards key and the player's total coins. Other types, TaskEvent included, log an empty
     * dictionary.
     */
    public static void sendParticipationEvent(LiveEvent event) {
        try {
            DictionaryKeyValue<String, Object> participationDictionary = new DictionaryKeyValue<>();
            LiveEventData data = event.data;
            String eventType = data.eventType;
            if ("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType)) {
                participationDictionary.put(eventNameKey, data.eventID);
                participationDictionary.put(eventRewardsKey, joinArray(event.getEventTags()));
                participationDictionary.put("currency", ScoreManager.getTotalCoins());
            }
            AnalyticsManager.logEvent(LiveEventAnalytics.participationEvent, participationDictionary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * currentStage is passed in, so Race and Puzzle rewards describe that stage rather than the
     * event's current one. chkPoint is read only in the TaskEvent branch, where a null one throws
     * and the outer catch drops the event.
     */
    public static void sendRewardEvent(LiveEvent event, LiveEventCheckPoint chkPoint, int currentStage) {
        try {
            DictionaryKeyValue<String, Object> rewadEventDictionary = new DictionaryKeyValue<>();
            LiveEventData data = event.data;
            String eventType = data.eventType;
            if("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType)) {
                // Rank is read once and reused for the rank field and the reward lookup, so both
                // describe the same rank.
                int personalRank = event.getRank();
                rewadEventDictionary.put(eventNameKey, event.data.eventID);
                rewadEventDictionary.put(stageNumberKey, currentStage);
                rewadEventDictionary.put(playerRankKey, personalRank);

                rewadEventDictionary.put(eventRewardsKey, joinArray(event.getRewardStrings(personalRank, currentStage) ) );

                try {
                    // Uses the requirement of currentStage; the TaskEvent branch below uses
                    // getCurrentRequirement instead.
                    String objective = event.getRequirement(currentStage)[0] + "-" + event.getRequirement(currentStage)[1];
                    rewadEventDictionary.put(objectiveKey, objective);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rewadEventDictionary.put("currency", ScoreManager.getTotalCoins());
            } else if("TaskEvent".equals(eventType)) {
                rewadEventDictionary.put(eventNameKey, data.eventID);
                rewadEventDictionary.put(stageNumberKey, event.getStage());
                // TaskEvent rewards come straight from the checkpoint: its id, and its reward
                // strings joined with commas.
                rewadEventDictionary.put(checkpointNumberKey, chkPoint.id);
                rewadEventDictionary.put(eventRewardsKey, joinArray(chkPoint.rewards));
                try {
                    String objective = event.getCurrentRequirement()[0] + "-" + event.getCurrentRequirement()[1];
                    rewadEventDictionary.put(objectiveKey, objective);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rewadEventDictionary.put("currency", ScoreManager.getTotalCoins());
            }

            AnalyticsManager.logEvent(LiveEventAnalytics.rewardEvent, rewadEventDictionary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Has no inner try, so a failing requirement lookup aborts the whole payload, and the outer
     * catch means nothing is logged for that call.
     */
    public static void sendScreenEvent(LiveEvent event) {
        try {
            DictionaryKeyValue<String, Object> liveScreenDict = new DictionaryKeyValue<>();
            LiveEventData data = event.data;
            String eventType = data.eventType;
            String objective = "";
            long timeRemaining = 0;

            // Race and Puzzle payloads match, except that Puzzle also sends the current checkpoint
            // id. Both include the stage duration and the opponents as serialized by the event.
            if ("RaceEvent".equals(eventType)) {
                objective = event.getCurrentRequirement()[0] + "-" + event.getCurrentRequirement()[1];
                liveScreenDict.put(eventNameKey, event.data.eventID);
                liveScreenDict.put(stageNumberKey, event.getStage());
                liveScreenDict.put(stageDurationKey, Time.formatCompactDuration(event.getStageTime()));

                liveScreenDict.put(objectiveKey, objective);
                liveScreenDict.put(playerRankKey, event.getRank());
                liveScreenDict.put(playerProgressKey, event.getPlayerProgressInt());
                liveScreenDict.put(opponentProgressKey, event.serializeEnemyPlayers());

                timeRemaining = event.getTimeRemaining();
                timeRemaining = timeRemaining > 0 ? timeRemaining : 0;
                liveScreenDict.put(eventTimeRemainingKey, Time.formatCompactDuration(timeRemaining));
                liveScreenDict.put("level", "" + Level.getTitle());
            } else if("PuzzleEvent".equals(eventType)) {
                objective = event.getCurrentRequirement()[0] + "-" + event.getCurrentRequirement()[1];
                liveScreenDict.put(eventNameKey, event.data.eventID);
                liveScreenDict.put(stageNumberKey, event.getStage());
                liveScreenDict.put(stageDurationKey, Time.formatCompactDuration(event.getStageTime()));

                liveScreenDict.put(objectiveKey, objective);
                liveScreenDict.put(playerRankKey, event.getRank());
                liveScreenDict.put(playerProgressKey, event.getPlayerProgressInt());
                liveScreenDict.put(opponentProgressKey, event.serializeEnemyPlayers());

                liveScreenDict.put(currentCheckpointKey, event.getCurrentCheckpointId());

                timeRemaining = event.getTimeRemaining();
                timeRemaining = timeRemaining > 0 ? timeRemaining : 0;
                liveScreenDict.put(eventTimeRemainingKey, Time.formatCompactDuration(timeRemaining));
                liveScreenDict.put("level", "" + Level.getTitle());

            } else if("TaskEvent".equals(eventType)) {
                objective = event.getCurrentRequirement()[0] + "-" + event.getCurrentRequirement()[1];
                // Claimed checkpoint ids are added only when the list is non-empty, so with none
                // claimed the key is absent rather than "".
                ArrayList<Integer> ckPoints = event.getClaimedCheckpoints();
                liveScreenDict.put(eventNameKey, event.data.eventID);
                liveScreenDict.put(stageNumberKey, event.getStage());
                liveScreenDict.put(objectiveKey, objective);
                liveScreenDict.put(playerProgressKey, event.getPlayerProgressInt());
                liveScreenDict.put(currentCheckpointKey, event.getCurrentCheckpointId());
                if(ckPoints != null &&  ckPoints.size() > 0) {
                    liveScreenDict.put(claimedCheckpointsKey, joinList(ckPoints) );
                }
                timeRemaining = event.getTimeRemaining();
                timeRemaining = timeRemaining > 0 ? timeRemaining : 0;
                liveScreenDict.put(eventTimeRemainingKey, Time.formatCompactDuration(timeRemaining));
                liveScreenDict.put("level", "" + Level.getTitle());
            }
            AnalyticsManager.logEvent(LiveEventAnalytics.screenEvent, liveScreenDict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
