/*
 * Parses one live event's JSON config into public fields that are read elsewhere. The constructor
 * uses the event's name as its id and reads the fields shared by every type, with defaults for
 * most optional keys. parseEventDetails must then be called with the type to fill the per-stage
 * maps, which stay null until it runs. Stages are read as "stage1", "stage2" and so on until the
 * first missing number, and every stage map is keyed by that number, starting at 1. Text blocks in
 * both the event and its stages go through parseTextToShow.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class LiveEventData {
    public String assetFolder;

    public String eventType;
    public String eventID;

    /**
     * Parsed with Time.parseDuration from the required "duration" string; if that key is missing,
     * the constructor throws.
     */
    public long duration;
    /**
     * Taken as raw longs from the JSON and left at 0 when absent.
     */
    public long startDate, endDate;
    public long coolDownTime;
    public boolean paintPath;
    public String[] participationRewards;

    public TextToShow[] participationRewardMessage;
    public boolean removeEventOnLose;
    public String paintPathOnSlot;
    public String paintRewardOnSlot;

    public boolean useStageWisePathAnim;
    public boolean playCheckPointEnterAnims;
    public int     checkPointEnterAnimsGap;

    public int animationVariationRange;
    public float rewardGap;


    /**
     * Per-stage arrays: objectives and entry fees are split on "-", and rank rewards are split on
     * ",", so "a-b" becomes {"a","b"}.
     */
    public DictionaryKeyValue<Integer, String[]> objectives, entryFees;
    public DictionaryKeyValue<Integer, String[]> rank1Rewards,rank2Rewards,rank3Rewards;
    public DictionaryKeyValue<Integer, String[]> pathAttachments;
    public DictionaryKeyValue<String, Float> overallScale;
    public DictionaryKeyValue<Integer, TextToShow[]> stageTexts;
    public String boosterName;
    public DictionaryKeyValue<Integer,Integer> opponentCounts;
    /**
     * Checkpoints of each stage in file order, filled only for PuzzleEvent and TaskEvent.
     */
    public DictionaryKeyValue<Integer,ArrayList<LiveEventCheckPoint>> checkPoints;
    /**
     * Filled only for RaceEvent and PuzzleEvent, with each stage defaulting to "2H".
     */
    public DictionaryKeyValue<Integer,Long> stageDurations;

    public String notificationConfig;
    public TextToShow[] textToShow;
    /** Looping events count clearLevel progress from the event start rather than as level numbers. */
    public boolean isLooping;

    public String getNotificationConfig() {
        return notificationConfig;
    }

    public LiveEventData(JsonValue event) {
        this.eventID = event.name;
        if(event.has("startDate")) startDate = event.getLong("startDate");
        if(event.has("endDate")) endDate = event.getLong("endDate");

        paintPath = false;
        if(event.has("paintPath"))paintPath = event.getBoolean("paintPath");


        participationRewards = null;

        // A comma list becomes an array, so "a,b" gives {"a","b"}. The field stays null when the
        // key is absent.
        if(event.has("participationReward")) participationRewards = event.getString("participationReward").split(",");

        participationRewardMessage = null;

        // parseTextToShow looks at "textToShow" first, so when the event has both keys this field
        // receives the textToShow entries.
        if(event.has("participationRewardMessage")) participationRewardMessage = parseTextToShow(event);

        removeEventOnLose = false;
        if(event.has("removeEventOnLose")) removeEventOnLose = event.getBoolean("removeEventOnLose");

        paintPathOnSlot = null;
        if(event.has("paintPathOnSlot")) paintPathOnSlot = event.getString("paintPathOnSlot");

        paintRewardOnSlot = null;
        if(event.has("paintRewardOnSlot")) paintRewardOnSlot = event.getString("paintRewardOnSlot");

        playCheckPointEnterAnims = false;
        checkPointEnterAnimsGap = 1;
        // The gap is read only when the flag key exists, and it defaults to 1 even then.
        if(event.has("playCheckPointEnterAnims")) {
            playCheckPointEnterAnims = event.getBoolean("playCheckPointEnterAnims");
            checkPointEnterAnimsGap = event.getInt("checkPointEnterAnimsGap",1);
        }

        animationVariationRange = 1;
        if(event.has("animationVariationRange")) animationVariationRange = event.getInt("animationVariationRange");

        // Always a map, empty when the key is absent, so readers need no null check. Each child's
        // name maps to its float value.
        overallScale = new DictionaryKeyValue<>();
        if(event.has("overallScale")) {
            JsonValue overallScaleJson = event.get("overallScale");

            for (JsonValue val : overallScaleJson) {
                overallScale.put(val.name, val.asFloat());
            }
        }

        // Fallbacks when keys are absent: rewardGap is 180, assetFolder is empty and the cooldown
        // is parsed from "0".
        rewardGap = event.getFloat("rewardGap", 180);
        this.assetFolder=event.getString("assetFolder","");
        duration = Time.parseDuration(event.get("duration").asString());
        this.coolDownTime=Time.parseDuration(event.getString("coolDownTime","0"));
        // When the key is absent, the field keeps its default of false.
        if(event.has("useStageWisePathAnim")) this.useStageWisePathAnim=event.getBoolean("useStageWisePathAnim",false);
        if(event.get("textToShow") != null) textToShow = parseTextToShow(event);
        isLooping = event.getBoolean("isLooping", false);

        // Kept as JSON text rather than parsed, re-serialized in standard JSON output form.
        if(event.has("notificationConfig")) { this.notificationConfig = event.get("notificationConfig").toJson(JsonWriter.OutputType.json); }
    }

    /**
     * Key and path share the folder but differ in separator: folder "x" gives
     * "liveEventsServerAssets_x" here and "liveEventsServerAssets/x" below.
     */
    public String getAssetKey() {
        return "liveEventsServerAssets_" + this.assetFolder;
    }

    public String getAssetPath() {
        return "liveEventsServerAssets/" + this.assetFolder;
    }

    // Reads "textToShow" (bundle > section > entry) or, if absent, "participationRewardMessage" (section > entry)
    public final TextToShow[] parseTextToShow(JsonValue event) {
        TextToShow tempText;
        JsonValue jsonValue;
        ArrayList<TextToShow> array = new ArrayList<>();

        jsonValue = event.get("textToShow");

        if (jsonValue != null) {

            // Three nesting levels; each entry is built with its enclosing section and bundle.
            for (JsonValue bundle : jsonValue) {
                for (JsonValue section : bundle) {
                    for (JsonValue tempVal : section) {
                        tempText = new TextToShow(tempVal, section, bundle);
                        array.add(tempText);
                    }
                }
            }
        } else {

            // Consulted only when "textToShow" is absent. Here the top-level value itself is
            // passed as the bundle argument.
            jsonValue = event.get("participationRewardMessage");

            if (jsonValue != null) {

                for (JsonValue section : jsonValue) {
                    for (JsonValue tempVal : section) {
                        tempText = new TextToShow(tempVal, section, jsonValue);
                        array.add(tempText);
                    }

                }
            }
        }

        // Copies into an exact-size array. When neither key exists, the result is a zero-length
        // array, not null.
        TextToShow[] participationRewardMessage = new TextToShow[array.size()];

        for (int i = 0; i < array.size(); i++) {
            participationRewardMessage[i] = array.get(i);
        }

        return participationRewardMessage;
    }

    /**
     * Sets eventType and builds only the maps that type uses; maps used by other types keep what
     * they held, which is null on a fresh object. Type names must match exactly, and an unknown
     * type sets only eventType.
     */
    public void parseEventDetails(String eventType, JsonValue event) {
        this.eventType = eventType;

        if (eventType.equals("RaceEvent")) {
            this.rank1Rewards = new DictionaryKeyValue<>();
            this.rank2Rewards = new DictionaryKeyValue<>();
            this.rank3Rewards = new DictionaryKeyValue<>();

            objectives = new DictionaryKeyValue<>();
            entryFees = new DictionaryKeyValue<>();
            pathAttachments = new DictionaryKeyValue<>();
            this.stageTexts = new DictionaryKeyValue<>();
            this.opponentCounts=new DictionaryKeyValue<>();
            this.stageDurations=new DictionaryKeyValue<>();

            // There is no upper bound: the loop stops at the first missing stageN, so a gap in the
            // numbering hides all later stages.
            for (int i = 1; ; i++) {
                JsonValue stage = event.get("stage" + i);
                long stageDuration;

                if (stage == null) break;
                String objective = stage.get("objective").asString();
                String entryFee = stage.get("entryFee").asString();
                // A stage without pathAttachments still gets an entry, mapped to null.
                String [] pathAttachment = null;
                if(stage.has("pathAttachments")) pathAttachment = stage.get("pathAttachments").asStringArray();
                this.pathAttachments.put(i, pathAttachment);
                String rank1Rewards = stage.get("rank1Rewards").asString();
                this.rank1Rewards.put(i,rank1Rewards.split(","));
                String rank2Rewards = stage.get("rank2Rewards").asString();
                this.rank2Rewards.put(i,rank2Rewards.split(","));
                String rank3Rewards = stage.get("rank3Rewards").asString();
                this.rank3Rewards.put(i,rank3Rewards.split(","));

                // The opponent count defaults to 3 per stage.
                int opponents=stage.getInt("opponents",3);
                this.opponentCounts.put(i,opponents);

                objectives.put(i, objective.split("-"));
                // "---" means no entryFees entry is stored for that stage.
                if (!entryFee.equals("---"))
                    entryFees.put(i, entryFee.split("-"));

                if(stage.has("textToShow")) {
                    TextToShow[] stageMessage = parseTextToShow(stage);
                    stageTexts.put(i, stageMessage);
                }
                // A missing stageDuration falls back to "2H", parsed with Time.parseDuration.
                stageDuration = Time.parseDuration(stage.getString("stageDuration", "2H"));
                stageDurations.put(i , stageDuration);
            }
        }
        if (eventType.equals("PuzzleEvent")) {
            this.rank1Rewards = new DictionaryKeyValue<>();
            this.rank2Rewards = new DictionaryKeyValue<>();
            this.rank3Rewards = new DictionaryKeyValue<>();

            objectives = new DictionaryKeyValue<>();
            entryFees = new DictionaryKeyValue<>();
            pathAttachments = new DictionaryKeyValue<>();
            this.stageTexts = new DictionaryKeyValue<>();
            this.opponentCounts=new DictionaryKeyValue<>();
            this.stageDurations=new DictionaryKeyValue<>();

            checkPoints = new DictionaryKeyValue<>();

            // Reads the same per-stage fields as RaceEvent, but the objective's goal comes from
            // the checkpoints and each stage also gets a checkpoint list.
            for (int i = 1; ; i++) {
                JsonValue stage = event.get("stage" + i);

                if (stage == null) break;



                String entryFee = stage.get("entryFee").asString();
                String [] pathAttachment = null;
                if(stage.has("pathAttachments")) pathAttachment = stage.get("pathAttachments").asStringArray();
                this.pathAttachments.put(i, pathAttachment);
                String rank1Rewards = stage.get("rank1Rewards").asString();
                this.rank1Rewards.put(i,rank1Rewards.split(","));
                String rank2Rewards = stage.get("rank2Rewards").asString();
                this.rank2Rewards.put(i,rank2Rewards.split(","));
                String rank3Rewards = stage.get("rank3Rewards").asString();
                this.rank3Rewards.put(i,rank3Rewards.split(","));

                int opponents=stage.getInt("opponents",3);
                this.opponentCounts.put(i,opponents);


                ArrayList<LiveEventCheckPoint> tempCheckPoints=new ArrayList<>();

                for (int j = 1; ; j++) {
                    JsonValue checkPoint = stage.get("checkPoint" + j);
                    if (checkPoint == null) {
                        // the stage objective's goal is the goal of the last checkpoint
                        int finalGoal=tempCheckPoints.peekLast().goal;
                        // For example, stage objective "x" with a last checkpoint goal of 30 gives
                        // "x-30", which is split into {"x","30"}.
                        String obejective = stage.get("objective").asString() + "-" + finalGoal;
                        objectives.put(i, obejective.split("-"));
                        if (!entryFee.equals("---"))
                            entryFees.put(i, entryFee.split("-"));

                        checkPoints.put(i, tempCheckPoints);
                        if(stage.has("textToShow")) {
                            TextToShow[] stageMessage = parseTextToShow(stage);
                            stageTexts.put(i, stageMessage);
                        }
                        long stageDuration = Time.parseDuration(stage.getString("stageDuration", "2H"));
                        stageDurations.put(i , stageDuration);

                        break;
                    } else {
                        int goal = checkPoint.get("goal").asInt();

                        // Puzzle checkpoints always get an empty reward array; no "reward" key is
                        // read.
                        String[] reward = new String[]{};

                        String chestAnim = "";
                        if(checkPoint.has("chestAnim")) chestAnim = checkPoint.get("chestAnim").asString();

                        String rewardAnim = "";
                        if(checkPoint.has("rewardScreenAnim")) rewardAnim = checkPoint.get("rewardScreenAnim").asString();

                        int puzzlePieceId = -1;

                        if(checkPoint.has("puzzlePieceID")) puzzlePieceId = checkPoint.getInt("puzzlePieceID");

                        // The checkpoint number j serves as both the id and the order index.
                        tempCheckPoints.add(new LiveEventCheckPoint(j, goal, reward, chestAnim, rewardAnim, j, puzzlePieceId));
                    }
                }
            }
        }

        // This branch builds only objectives, entry fees, stage texts and checkpoints; rank
        // rewards, path attachments, opponent counts and stage durations are not assigned.
        if (eventType.equals("TaskEvent")) {
            objectives = new DictionaryKeyValue<>();
            entryFees = new DictionaryKeyValue<>();
            this.stageTexts = new DictionaryKeyValue<>();
            checkPoints = new DictionaryKeyValue<>();
            String drawOrder;
            for (int i = 1; ; i++) {
                JsonValue stage = event.get("stage" + i);

                if (stage == null) break;

                ArrayList<LiveEventCheckPoint> tempCheckPoints=new ArrayList<>();
                // "drawOrder" is required. It is a comma list of checkpoint names that sets each
                // checkpoint's order index below.
                drawOrder=stage.get("drawOrder").asString();

                String[] drawOrders=drawOrder.split(",");

                for (int j = 1; ; j++) {
                    String chestId="checkPoint"+j;
                    JsonValue checkPoint = stage.get("checkPoint" + j);
                    if (checkPoint == null) {
                        // the stage objective's goal is the goal of the last checkpoint
                        int finalGoal=tempCheckPoints.peekLast().goal;
                        String obejective = stage.get("objective").asString() + "-" + finalGoal;
                        objectives.put(i, obejective.split("-"));

                        if(stage.has("textToShow")) {
                            TextToShow[] stageMessage = parseTextToShow(stage);
                            stageTexts.put(i, stageMessage);
                        }

                        // The entry fee is read after the checkpoints, and as in the other types,
                        // "---" stores nothing.
                        String entryFee = stage.get("entryFee").asString();
                        if (!entryFee.equals("---"))
                            entryFees.put(i, entryFee.split("-"));

                        checkPoints.put(i, tempCheckPoints);

                        break;
                    } else {
                        int goal = checkPoint.get("goal").asInt();

                        String reward = checkPoint.get("reward").asString();
                        int drawOrder1=0;
                        // The order index is the position of this checkpoint's name in drawOrder,
                        // with the last match winning and 0 if the name is absent. With
                        // "checkPoint2,checkPoint1", checkPoint1 gets 1 and checkPoint2 gets 0.
                        for(int k=0 ; k<drawOrders.length ; k++)
                            if(drawOrders[k].equals(chestId))
                                drawOrder1=k;
                        String[] rewards = new String[]{};
                        String chestAnim="", rewardScreenAnim = "";

                        // A "---" reward leaves an empty reward array and empty animation names.
                        // Any other value is split on commas and then requires both chestAnim and
                        // rewardScreenAnim.
                        if(!reward.equals("---")) {
                            rewards= reward.split(",");
                            chestAnim=checkPoint.get("chestAnim").asString();
                            rewardScreenAnim=checkPoint.get("rewardScreenAnim").asString();

                        }
                        // Uses the constructor without a piece id, so task checkpoints keep
                        // puzzlePieceId -1.
                        tempCheckPoints.add(new LiveEventCheckPoint(j, goal, rewards, chestAnim, rewardScreenAnim,drawOrder1));
                    }
                }
            }
        }
        // This type reads no stages, only its required "booster" name.
        if(eventType.equals("InfiniteBoosterEvent")) {
            this.boosterName=event.get("booster").asString();
        }
    }

    @Override
    public String toString() {
        return "LiveEventData{" +
                "eventID='" + eventID + '\'' +
                '}';
    }
}
