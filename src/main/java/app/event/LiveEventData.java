/*
 * Reads one live event's configuration from a libGDX JsonValue into public fields. The constructor
 * takes the settings shared by every event type, with defaults for most keys. parseStages must
 * then be called with the event type to fill the per-stage maps, which are keyed by stage number
 * from 1. parseMessages turns nested message blocks into TextToShow arrays for both steps. Which
 * stage maps exist depends on the type passed to parseStages; a map that type does not build stays
 * null unless an earlier call created it.
 */
package app.event;

import app.data.ObjectList;
import app.data.ObjectMap;
import app.shop.TimeFormat;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

public class LiveEventData {
    public String eventId;
    public long startDate;
    public long endDate;
    public boolean paintPath;
    public String[] participationRewards;
    public TextToShow[] participationRewardMessages;
    public boolean removeEventOnLose;
    public String paintPathOnSlot;
    public String paintRewardOnSlot;
    public boolean playCheckPointEnterAnims;
    public int checkPointEnterAnimsGap;
    public int animationVariationRange;
    public String boosterName;

    /**
     * Maps each child key of "overallScale" to its float value; it stays empty, not null, when the
     * key is missing.
     */
    public ObjectMap<String, Object> overallScale;
    public String assetFolder;

    public float rewardGap;
    public long duration;
    public long coolDownTime;

    /**
     * These per-stage maps are keyed by stage number starting at 1 and are created only by
     * parseStages; stageEntryFees has no entry for a stage whose fee is "---".
     */
    public ObjectMap<Integer,String[]> stageObjectives;
    public ObjectMap<Integer,String[]> stageEntryFees;
    public ObjectMap<Integer,String[]> stagePathAttachments;
    public ObjectMap<Integer,Integer> stageOpponents;
    public ObjectMap<Integer, Long> stageDurations;
    public ObjectMap<Integer,TextToShow[]> stageMessages;
    public ObjectMap<Integer,ObjectList<LiveEventCheckPoint>> stageCheckPoints;
    public ObjectMap<Integer,String[]> rank1Rewards;
    public ObjectMap<Integer,String[]> rank2Rewards;
    public ObjectMap<Integer,String[]> rank3Rewards;

    public boolean useStageWisePathAnim;
    public TextToShow[] textToShow;

    public String eventType;
    public String notificationConfig;

    public LiveEventData(JsonValue info){
        // The event id is the JSON member's own key, not a field inside it.
        eventId = info.name;
        if(info.has("startDate")) startDate = info.getLong("startDate");
        if(info.has("endDate")) endDate = info.getLong("endDate");
        paintPath = false;
        if(info.has("paintPath")) paintPath = info.getBoolean("paintPath");
        participationRewards = null;
        // Rewards are a comma-separated string, e.g. "a,b" becomes ["a","b"]; null means the key
        // was absent.
        if(info.has("participationReward")) participationRewards = info.getString("participationReward").split(",");
        participationRewardMessages = null;
        if(info.has("participationRewardMessage"))
            participationRewardMessages = parseMessages(info);

        removeEventOnLose = false;
        if(info.has("removeEventOnLose")) removeEventOnLose = info.getBoolean("removeEventOnLose");
        paintPathOnSlot = null;
        if(info.has("paintPathOnSlot")) paintPathOnSlot = info.getString("paintPathOnSlot");
        paintRewardOnSlot = null;
        if(info.has("paintRewardOnSlot")) paintRewardOnSlot = info.getString("paintRewardOnSlot");
        playCheckPointEnterAnims = false;
        checkPointEnterAnimsGap = 1;
        // The gap is read only when the play flag key exists; otherwise it stays 1 whatever the
        // JSON says.
        if(info.has("playCheckPointEnterAnims")){
            playCheckPointEnterAnims = info.getBoolean("playCheckPointEnterAnims");
            checkPointEnterAnimsGap = info.getInt("checkPointEnterAnimsGap",1);
        }
        animationVariationRange = 1;
        if(info.has("animationVariationRange")){
            animationVariationRange = info.getInt("animationVariationRange");
        }
        overallScale = new ObjectMap<>();
        if(info.has("overallScale")){
            JsonValue.JsonIterator iterator = info.get("overallScale").iterator();
            while(iterator.hasNext()){
                JsonValue file = iterator.next();
                overallScale.put(file.name, file.asFloat());
            }
        }
        // rewardGap falls back to 180 and assetFolder to an empty string when missing.
        rewardGap = info.getFloat("rewardGap",180f);
        assetFolder = info.getString("assetFolder", "");
        // "duration" has no default: libGDX get returns null for a missing key, so asString throws
        // a NullPointerException and the whole constructor fails.
        duration = TimeFormat.parseDuration(info.get("duration").asString());
        // A missing cool-down is parsed from "0".
        coolDownTime = TimeFormat.parseDuration(info.getString("coolDownTime", "0"));
        if(info.has("useStageWisePathAnim")){
            useStageWisePathAnim = info.getBoolean("useStageWisePathAnim", false);
        }
        // parseMessages prefers "textToShow" over "participationRewardMessage", so when both keys
        // exist the participationRewardMessages built above also come from "textToShow".
        if(info.get( "textToShow")!=null)
            textToShow = parseMessages(info);

        if(info.has("notificationConfig")) {
            // Keeps the whole "notificationConfig" subtree re-serialized as plain JSON text
            // instead of as a parsed value.
            notificationConfig = info.get("notificationConfig").toJson(JsonWriter.OutputType.json);
        }
    }
    public String getNotificationConfig(){
        return notificationConfig;
    }

    public String getAssetFolderPath(){
        // Both asset names join a fixed prefix with assetFolder, one using "/" and the other "_"
        // as the separator.
        return "liveEventsServerAssets/" + assetFolder;
    }

    public String getAssetCacheName(){
        return "liveEventsServerAssets_" + assetFolder;
    }

    /**
     * With "textToShow" present, walks three levels (stage, category, item) and builds one
     * TextToShow per item with its category and stage nodes. Otherwise it walks the two levels of
     * "participationRewardMessage" and passes that node as the stage. Items keep JSON order, and
     * an empty array results when neither key exists.
     */
    public final TextToShow[] parseMessages(JsonValue info){
        ObjectList<TextToShow> result = new ObjectList<>();
        JsonValue textToShow = info.get("textToShow");
        if(textToShow != null){
            JsonValue.JsonIterator iterator = textToShow.iterator();
            while(iterator.hasNext()){
                JsonValue stage = iterator.next();
                JsonValue.JsonIterator iterator2 = stage.iterator();
                while(iterator2.hasNext()){
                    JsonValue category = iterator2.next();
                    JsonValue.JsonIterator iterator3 = category.iterator();
                    while(iterator3.hasNext()){
                        JsonValue item = iterator3.next();
                        TextToShow message = new TextToShow(item, category, stage);
                        result.add(message);
                    }
                }
            }

        } else {
            JsonValue messages = info.get("participationRewardMessage");
            if(messages != null) {
                JsonValue.JsonIterator iterator2 = messages.iterator();
                while (iterator2.hasNext()) {
                    JsonValue category = iterator2.next();
                    JsonValue.JsonIterator iterator3 = category.iterator();
                    while (iterator3.hasNext()) {
                        JsonValue item = iterator3.next();
                        TextToShow message = new TextToShow(item, category, messages);
                        result.add(message);
                    }
                }
            }
        }

        // Copies into a plain array so callers get a fixed-size TextToShow[].
        TextToShow[] res = new TextToShow[result.size()];
        for(int i=0; i<result.size(); i++){
            res[i] = result.get(i);
        }

        return res;
    }

    /**
     * Stores the type as eventType, then parses stages only for "RaceEvent", "PuzzleEvent" and
     * "TaskEvent", or reads the booster name for "InfiniteBoosterEvent"; any other type only sets
     * eventType. Each call replaces the maps its type builds.
     */
    public void parseStages(String type, JsonValue info){
        eventType = type;
        // Check eventType
        if(type.equals("RaceEvent")){
            this.rank1Rewards = new ObjectMap<Integer, String[]>();
            this.rank2Rewards = new ObjectMap<Integer, String[]>();
            this.rank3Rewards = new ObjectMap<Integer, String[]>();
            stageObjectives = new ObjectMap<Integer, String[]>();
            stageEntryFees = new ObjectMap<Integer, String[]>();
            this.stagePathAttachments = new ObjectMap<>();
            stageMessages = new ObjectMap<Integer, TextToShow[]>();
            stageOpponents = new ObjectMap<Integer, Integer>();
            stageDurations = new ObjectMap<>();

            // Stages are read as "stage1", "stage2" and so on until the first missing number, so a
            // gap such as a missing "stage3" hides every later stage.
            int stageNum = 1;
            while(true) {
                // Try and access the next stage
                JsonValue stage = info.get("stage" + stageNum);

                // No more stages
                if (stage == null) {
                    break;
                }

                // objective, entryFee and the three rank reward keys are required: a missing one
                // makes get return null and the parse throws.
                String objective = stage.get("objective").asString();
                String entryFee = stage.get("entryFee").asString();
                String[] pathAttachments = null;
                if(stage.has("pathAttachments")){
                    pathAttachments = stage.get("pathAttachments").asStringArray();
                }

                // The null attachment list is stored too, so a stage without "pathAttachments"
                // still has a key that maps to null.
                stagePathAttachments.put(stageNum, pathAttachments);

                // Each rank reward string is split on commas into that stage's reward list.
                String rewardString = stage.get("rank1Rewards").asString();
                rank1Rewards.put(stageNum, rewardString.split(","));

                rewardString = stage.get("rank2Rewards").asString();
                rank2Rewards.put(stageNum, rewardString.split(","));

                rewardString = stage.get("rank3Rewards").asString();
                rank3Rewards.put(stageNum, rewardString.split(","));

                // Opponent count defaults to 3 when the stage omits it.
                int opponentCount = stage.getInt("opponents", 3);
                stageOpponents.put(stageNum, opponentCount);

                // The objective splits on "-", e.g. "collect-20" gives ["collect","20"]; an entry
                // fee of "---" marks a free stage and leaves no map entry.
                stageObjectives.put(stageNum, objective.split("-"));
                if(!entryFee.equals("---")){
                    stageEntryFees.put(stageNum, entryFee.split("-"));
                }

                // Stage messages come from the stage's own "textToShow" block through
                // parseMessages.
                if(stage.has("textToShow")) {
                    TextToShow[] messages = parseMessages(stage);
                    stageMessages.put(stageNum, messages);
                }

                // Stage time defaults to the "2H" duration string when "stageDuration" is absent.
                Long stageTime = TimeFormat.parseDuration(stage.getString("stageDuration", "2H"));
                stageDurations.put(stageNum, stageTime);

                stageNum++;

            }
        }

        // Puzzle stages read the same keys as race stages but also build numbered checkpoints, and
        // their objective takes its target from the last checkpoint.
        if(type.equals("PuzzleEvent")){
            this.rank1Rewards = new ObjectMap<Integer, String[]>();
            this.rank2Rewards = new ObjectMap<Integer, String[]>();
            this.rank3Rewards = new ObjectMap<Integer, String[]>();
            stageObjectives = new ObjectMap<Integer, String[]>();
            stageEntryFees = new ObjectMap<Integer, String[]>();
            this.stagePathAttachments = new ObjectMap<>();
            stageMessages = new ObjectMap<Integer, TextToShow[]>();
            stageCheckPoints = new ObjectMap<Integer, ObjectList<LiveEventCheckPoint>>();
            stageOpponents = new ObjectMap<Integer, Integer>();
            stageDurations = new ObjectMap<>();

            int stageNum = 1;
            while(true) {
                // Try and access the next stage
                JsonValue stage = info.get("stage" + stageNum);

                // No more stages
                if (stage == null) {
                    break;
                }

                String entryFee = stage.get("entryFee").asString();
                String[] pathAttachments = null;

                if(stage.has("pathAttachments"))
                    pathAttachments = stage.get("pathAttachments").asStringArray();
                stagePathAttachments.put(stageNum, pathAttachments);

                String rewardString = stage.get("rank1Rewards").asString();
                rank1Rewards.put(stageNum, rewardString.split(","));

                rewardString = stage.get("rank2Rewards").asString();
                rank2Rewards.put(stageNum, rewardString.split(","));

                rewardString = stage.get("rank3Rewards").asString();
                rank3Rewards.put(stageNum, rewardString.split(","));

                int opponentCount = stage.getInt("opponents", 3);
                stageOpponents.put(stageNum, opponentCount);

                ObjectList<LiveEventCheckPoint> checkPoints = new ObjectList<>();
                // Init checkpoints
                int cp = 1;
                // Checkpoints "checkPoint1", "checkPoint2" and so on are read until the first
                // missing number. Each gets its number as both id and order index, an empty reward
                // list, and -1 as piece id unless "puzzlePieceID" is given.
                while(true){
                    JsonValue checkPoint = stage.get("checkPoint" + cp);

                    if(checkPoint == null){
                        break;
                    }

                    int goal = checkPoint.get("goal").asInt();

                    String[] rewardList = new String[0];
                    String chestAnim = "";
                    if(checkPoint.has("chestAnim")){
                        chestAnim = checkPoint.get("chestAnim").asString();
                    }
                    String rewardScreenAnim = "";
                    if(checkPoint.has("rewardScreenAnim")){
                        rewardScreenAnim = checkPoint.get("rewardScreenAnim").asString();
                    }
                    int puzzlePieceId = -1;
                    if(checkPoint.has("puzzlePieceID")){
                        puzzlePieceId = checkPoint.getInt("puzzlePieceID");
                    }
                    checkPoints.add(new LiveEventCheckPoint(cp, goal, rewardList, chestAnim, rewardScreenAnim, cp, puzzlePieceId));
                    cp++;
                }
                // The stage objective gets the last checkpoint's goal appended, e.g. objective
                // "collect" with a final goal of 50 becomes "collect-50" and splits to
                // ["collect","50"].
                String objective = stage.get("objective").asString() + "-" + checkPoints.last().goal;

                stageObjectives.put(stageNum, objective.split("-"));
                if(!entryFee.equals("---")){
                    stageEntryFees.put(stageNum, entryFee.split("-"));
                }
                stageCheckPoints.put(stageNum, checkPoints);

                if(stage.has("textToShow")) {
                    TextToShow[] messages = parseMessages(stage);
                    stageMessages.put(stageNum, messages);
                }

                Long stageTime = TimeFormat.parseDuration(stage.getString("stageDuration", "2H"));
                stageDurations.put(stageNum, stageTime);

                stageNum++;

            }
        }


        // Task stages build only objectives, entry fees, messages and checkpoints; rank rewards,
        // opponents, path attachments and durations are not set here.
        if(type.equals("TaskEvent")){
            stageObjectives = new ObjectMap<Integer, String[]>();
            stageEntryFees = new ObjectMap<Integer, String[]>();
            stageMessages = new ObjectMap<Integer, TextToShow[]>();
            stageCheckPoints = new ObjectMap<Integer, ObjectList<LiveEventCheckPoint>>();

            int stageNum = 1;
            while(true) {
                // Try and access the next stage
                JsonValue stage = info.get("stage" + stageNum);

                // No more stages
                if (stage == null) {
                    break;
                }

                ObjectList<LiveEventCheckPoint> checkPoints = new ObjectList<>();
                // Init checkpoints
                JsonValue drawOrderValue = stage.get("drawOrder");
                String drawOrderString = drawOrderValue.asString();
                String[] drawOrder = drawOrderString.split(",");
                int cp = 1;
                while(true){
                    String cpString = "checkPoint" + cp;

                    JsonValue checkPoint = stage.get("checkPoint" + cp);

                    if(checkPoint == null){
                        break;
                    }

                    int goal = checkPoint.get("goal").asInt();

                    String reward = checkPoint.get("reward").asString();

                    // The order index is the position of this checkpoint's key in drawOrder; e.g.
                    // with "checkPoint2,checkPoint1", checkPoint1 gets 1. A key that is not listed
                    // keeps 0, and with duplicates the last position wins.
                    int orderIndex = 0;
                    for(int i=0; i<drawOrder.length; i++){
                        if(drawOrder[i].equals(cpString)){
                            orderIndex = i;
                        }
                    }

                    String[] rewardList = new String[0];
                    String chestAnim = "";
                    String rewardScreenAnim = "";
                    // A reward of "---" means no reward. Only a real reward list requires
                    // "chestAnim" and "rewardScreenAnim", which otherwise stay empty strings.
                    if(!reward.equals("---")){
                        rewardList = reward.split(",");

                        chestAnim = checkPoint.get("chestAnim").asString();
                        rewardScreenAnim = checkPoint.get("rewardScreenAnim").asString();
                    }

                    checkPoints.add(new LiveEventCheckPoint(cp, goal, rewardList, chestAnim, rewardScreenAnim, orderIndex));
                    cp++;
                }
                String objective = stage.get("objective").asString() + "-" + checkPoints.last().goal;

                stageObjectives.put(stageNum, objective.split("-"));
                if(stage.has("textToShow")) {
                    TextToShow[] messages = parseMessages(stage);
                    stageMessages.put(stageNum, messages);
                }

                // The entry fee is read after the checkpoints here, with the same "---" rule as
                // the other types.
                String entryFee = stage.get("entryFee").asString();
                if(!entryFee.equals("---")){
                    stageEntryFees.put(stageNum, entryFee.split("-"));
                }

                stageCheckPoints.put(stageNum, checkPoints);
                stageNum++;
            }
        }

        // Booster events have no stages; only the required "booster" key is read.
        if(type.equals("InfiniteBoosterEvent")){
            this.boosterName = info.get("booster").asString();
        }
    }

    @Override
    public String toString() {
        return "LiveEventData{" +
                "eventID='" + eventId + '\'' +
                '}';
    }



}
