/*
 * Static helpers that turn a LiveEvent's current state into analytics events. Each send method
 * builds a KeyValueMap of parameters chosen by config.eventType, reading stage, task, rank,
 * progress and time from the event, and passes it to Analytics.send under one of the fixed event
 * names. Each send catches any exception and only prints it, so analytics failures never reach the
 * caller. Nested try blocks around the objective let the other parameters still go out when the
 * task lookup fails. An unrecognised event type still sends the event, with an empty parameter
 * map.
 */
package app.event;

import app.analytics.Analytics;
import app.data.ObjectList;
import app.shop.TimeFormat;
import collections.KeyValueMap;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.LevelData;

public abstract class LiveEventTracker {
    /**
     * Names under which events are sent to Analytics; the keys below name the parameters inside
     * each event.
     */
    public static String arrivalScreenEvent = "Live_Event_Arrival_Screen";
    public static String screenEvent = "Live_Event_Screen";
    public static String rewardEvent = "Live_Event_Reward";
    public static String failedEvent = "Live_Event_Failed";
    public static String participationEvent = "Live_Event_Participation";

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
     * Joins elements with commas and no spaces, e.g. [a, b, c] gives "a,b,c"; null or empty input
     * gives an empty string. Elements go through string concatenation, so a null element appears
     * as "null".
     */
    public static String joinList(ObjectList list){
        String res = "";
        if(list != null){
            for(int i=0; i<list.size(); i++){
                res += list.get(i);
                if(i != list.size()-1){
                    res += ",";
                }
            }
        }
        return res;
    }

    /**
     * Same joining rule as joinList, for a String array.
     */
    public static String joinArray(String[] list){
        String res = "";
        if(list != null){
            for(int i=0; i<list.length; i++){
                res += list[i];
                if(i != list.length-1){
                    res += ",";
                }
            }
        }
        return res;
    }

    /**
     * Sends the failure event with stage, objective, progress and clamped remaining time; race and
     * puzzle events also include the rank.
     */
    public static void sendFailedEvent(LiveEvent event){
        try {
            KeyValueMap<String,Object> eventParameters = new KeyValueMap<>();
            // eventType is set only by LiveEventData.parseStages, so before that call it is null
            // and no branch matches.
            String eventType = event.config.eventType;

            if("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType)){
                String objective = "";

                try {
                    // The objective is the first two task entries joined by "-"; if getCurrentTask
                    // fails, the parameter is sent as an empty string instead.
                    objective = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];
                } catch (Exception e){
                    e.printStackTrace();
                }

                eventParameters.put(eventNameKey, event.config.eventId);
                eventParameters.put(stageNumberKey, event.getStage());
                eventParameters.put(objectiveKey, objective);

                eventParameters.put(playerRankKey, event.getRank());
                eventParameters.put(playerProgressKey, event.getProgress());

                long remainingTime = event.getTimeRemaining();
                // A negative remaining time is clamped to 0 before formatting, so an expired event
                // reports zero.
                remainingTime = remainingTime > 0l ? remainingTime : 0l;
                eventParameters.put(eventTimeRemainingKey, TimeFormat.formatShortDuration(remainingTime));
            }
            else if("TaskEvent".equals(eventType)){
                String objective = "";

                try {
                    objective = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];
                } catch (Exception e){
                    e.printStackTrace();
                }

                eventParameters.put(eventNameKey, event.config.eventId);
                eventParameters.put(stageNumberKey, event.getStage());
                eventParameters.put(objectiveKey, objective);

                eventParameters.put(playerProgressKey, event.getProgress());

                long remainingTime = event.getTimeRemaining();
                remainingTime = remainingTime > 0l ? remainingTime : 0l;
                eventParameters.put(eventTimeRemainingKey, TimeFormat.formatShortDuration(remainingTime));
            }
            Analytics.send(failedEvent, eventParameters, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sent for all three staged types. The objective is omitted when the task lookup throws, and
     * the entry fee is "---" when getCurrentTaskArgs is null. oldComplaceny is added as "progress"
     * only when non-null.
     */
    public static void sendArrivalEvent(LiveEvent event, String oldComplaceny){
        try {
            KeyValueMap<String,Object> eventParameters = new KeyValueMap<>();
            LiveEventData config = event.config;
            String eventType = config.eventType;

            if("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType) || "TaskEvent".equals(eventType)){
                eventParameters.put(eventNameKey, config.eventId);
                eventParameters.put(stageNumberKey, event.getStage());

                try {
                    String objective = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];
                    eventParameters.put(objectiveKey, objective);
                } catch (Exception e){
                    e.printStackTrace();
                }

                String entryFee = "---";
                if(event.getCurrentTaskArgs() != null){
                    // The entry fee is the first two task args joined by "-".
                    entryFee = event.getCurrentTaskArgs()[0] + "-" + event.getCurrentTaskArgs()[1];
                }
                eventParameters.put(entryFeeKey, entryFee);

                if(oldComplaceny != null){
                    eventParameters.put("progress", ""+oldComplaceny);
                }
                eventParameters.put("level", ""+ LevelData.getHudLevelText());
            }

            Analytics.send(arrivalScreenEvent, eventParameters, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only race and puzzle events get the event name, the reward names and the current coin total;
     * task events send an empty map.
     */
    public static void sendParticipationEvent(LiveEvent event){
        try {
            KeyValueMap<String,Object> eventParameters = new KeyValueMap<>();
            LiveEventData config = event.config;
            String eventType = config.eventType;

            if("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType)){

                eventParameters.put(eventNameKey, config.eventId);

                // Reward names are joined by commas; a null array gives "".
                eventParameters.put(eventRewardsKey, joinArray(event.getRewardNames()));
                eventParameters.put("currency", CoinManager.getTotalCoins());

            }

            Analytics.send(participationEvent, eventParameters, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Race and puzzle rewards use the caller's stage and the event's current rank to look up the
     * typed rewards and task args. Task rewards instead report the given checkpoint's id and
     * reward list with the event's own current stage. The checkPoint argument is read only for
     * task events.
     */
    public static void sendRewardEvent(LiveEvent event, LiveEventCheckPoint checkPoint, int stage){
        try {
            KeyValueMap<String,Object> eventParameters = new KeyValueMap<>();
            LiveEventData config = event.config;
            String eventType = config.eventType;

            if("RaceEvent".equals(eventType) || "PuzzleEvent".equals(eventType)) {
                // Rank is read once, so the rank parameter and the reward lookup use the same
                // value.
                int rank = event.getRank();

                eventParameters.put(eventNameKey, event.config.eventId);
                eventParameters.put(stageNumberKey, stage);
                eventParameters.put(playerRankKey, rank);
                eventParameters.put(eventRewardsKey, joinArray(event.getTypedRewards(rank, stage)));



                try {
                    // A failure in getTaskArgs drops only the objective parameter.
                    String objective = event.getTaskArgs(stage)[0] + "-" + event.getTaskArgs(stage)[1];
                    eventParameters.put(objectiveKey, objective);
                } catch (Exception e){
                    e.printStackTrace();
                }

                eventParameters.put("currency", CoinManager.getTotalCoins());
            } else if("TaskEvent".equals(eventType)){
                eventParameters.put(eventNameKey, config.eventId);
                eventParameters.put(stageNumberKey, event.getStage());
                eventParameters.put(checkpointNumberKey, checkPoint.checkPointId);

                eventParameters.put(eventRewardsKey, joinArray(checkPoint.rewardList));

                try {
                    String objective = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];
                    eventParameters.put(objectiveKey, objective);
                } catch (Exception e){
                    e.printStackTrace();
                }

                eventParameters.put("currency", CoinManager.getTotalCoins());
            }

            Analytics.send(rewardEvent, eventParameters, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Race, puzzle and task events each report stage, objective, progress, remaining time and HUD
     * level. Race and puzzle add stage duration, rank and opponent ids; puzzle and task add the
     * current reward id; task also adds claimed checkpoints.
     */
    public static void sendScreenEvent(LiveEvent event){
        try {
            KeyValueMap<String,Object> eventParameters = new KeyValueMap<>();
            String eventType = event.config.eventType;

            if("RaceEvent".equals(eventType)){
                // Unlike the other senders, the objective here has no try block of its own, so a
                // failing getCurrentTask skips the whole screen event through the outer catch.
                String objective = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];

                eventParameters.put(eventNameKey, event.config.eventId);
                eventParameters.put(stageNumberKey, event.getStage());
                eventParameters.put(stageDurationKey, TimeFormat.formatShortDuration(event.getStageDuration()));
                eventParameters.put(objectiveKey, objective);

                eventParameters.put(playerRankKey, event.getRank());
                eventParameters.put(playerProgressKey, event.getProgress());
                eventParameters.put(opponentProgressKey, event.serializeEnemyIds());

                long remainingTime = event.getTimeRemaining();
                remainingTime = remainingTime > 0l ? remainingTime : 0l;
                eventParameters.put(eventTimeRemainingKey, TimeFormat.formatShortDuration(remainingTime));
                eventParameters.put("level", ""+LevelData.getHudLevelText());
            }
            else if("PuzzleEvent".equals(eventType)){
                String objective = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];

                eventParameters.put(eventNameKey, event.config.eventId);
                eventParameters.put(stageNumberKey, event.getStage());
                eventParameters.put(stageDurationKey, TimeFormat.formatShortDuration(event.getStageDuration()));
                eventParameters.put(objectiveKey, objective);

                eventParameters.put(playerRankKey, event.getRank());
                eventParameters.put(playerProgressKey, event.getProgress());
                eventParameters.put(opponentProgressKey, event.serializeEnemyIds());
                eventParameters.put(currentCheckpointKey, event.getCurrentRewardId());

                long remainingTime = event.getTimeRemaining();
                remainingTime = remainingTime > 0l ? remainingTime : 0l;
                eventParameters.put(eventTimeRemainingKey, TimeFormat.formatShortDuration(remainingTime));
                eventParameters.put("level", ""+LevelData.getHudLevelText());
            }
            else if("TaskEvent".equals(eventType)){
                String objective = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];
                ObjectList claimedCheckpoints = event.getClaimedPieces();

                eventParameters.put(eventNameKey, event.config.eventId);
                eventParameters.put(stageNumberKey, event.getStage());
                eventParameters.put(objectiveKey, objective);

                eventParameters.put(playerProgressKey, event.getProgress());
                eventParameters.put(currentCheckpointKey, event.getCurrentRewardId());

                // Claimed checkpoints are sent only when at least one exists, joined by commas.
                if(claimedCheckpoints!=null && claimedCheckpoints.size() > 0){
                    eventParameters.put(claimedCheckpointsKey, joinList(claimedCheckpoints));
                }

                long remainingTime = event.getTimeRemaining();
                remainingTime = remainingTime > 0l ? remainingTime : 0l;
                eventParameters.put(eventTimeRemainingKey, TimeFormat.formatShortDuration(remainingTime));
                eventParameters.put("level", ""+LevelData.getHudLevelText());
            }

            Analytics.send(screenEvent, eventParameters, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
