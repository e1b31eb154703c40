/*
 * Keeps the game's live events as static shared state. reloadEvents reads the event configuration
 * from remote config, or from a bundled JSON file when none is available, then parses event
 * definitions, AI opponent profiles and ladder settings, restores or starts active events, and
 * queues events that still owe a participation reward. Progress between sessions lives in Storage:
 * comma-separated ID strings where "---" marks an empty list, ladder positions, and a cooldown
 * timestamp. completeEvent moves the player along a linear ladder and then along a looping ladder
 * that wraps back to its start. The parse methods must run before activation, because activation
 * reads eventDataById, levelToStartFrom and both order maps.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveEventsSystem {
    /**
     * When non-null, activateEvents skips the start-level and cooldown checks and drops every
     * other active event, pickDefaultEventData and getCurrentEventData return this event, and
     * cleanUpPendingEvents keeps its stored data.
     */
    public static String forcedEventId;
    /**
     * Maps event ID to how many times that event has been completed, with the count held as a
     * decimal string; it is loaded from the "completedLiveEvents" key in parseEventData and
     * written back in comma format by recordCompletion.
     */
    public static DictionaryKeyValue<String, String> completedEvents;
    /**
     * These five lists are rebuilt by parseEventData, one per JSON section, and every definition
     * in them is also registered in eventDataById.
     */
    public static ArrayList<LiveEventData> infiniteBoosterEvents;
    public static ArrayList<LiveEventData> taskEvents;
    public static ArrayList<LiveEventData> raceEvents;
    public static ArrayList<LiveEventData> puzzleEvents;
    public static ArrayList<LiveEventData> seasonalEvents;
    /**
     * Lookup used to turn stored ID strings back into definitions; stored IDs that the current
     * configuration lacks resolve to null and are skipped where they are read back from the stored
     * lists.
     */
    public static DictionaryKeyValue<String, LiveEventData> eventDataById;
    /**
     * Events currently running, rebuilt by activateEvents after parseEventData empties the list;
     * content code reads them through getActiveEvents.
     */
    public static ArrayList<LiveEvent> activeEvents;
    /**
     * Events that are not active but still have a queued participation reward, filled by
     * queuePendingEvents and read through getQueuedEvents.
     */
    public static ArrayList<LiveEvent> pendingEvents;
    /**
     * Keyed by "eventID/fontName", so two events that use the same font name each get their own
     * loaded font; parseEventData replaces the map on every reload.
     */
    public static DictionaryKeyValue<String, GameFont> eventFonts;
    /**
     * Flat list built by parseAIProfiles; each entry carries its difficulty level and group name,
     * which selectAIProfiles and getAIProfiles filter on.
     */
    public static ArrayList<AIProfile> aiProfiles;
    /**
     * Holds the four fixed keys read from the AI "baselineValues" section.
     */
    public static DictionaryKeyValue<String, Integer> baselineValues;
    /**
     * Keys are level ranges whose elements 0 and 1 selectAIProfiles treats as an inclusive minimum
     * and maximum; it finds a range by walking the keys and testing those bounds, then calls get
     * with the same key array the iterator returned.
     */
    public static DictionaryKeyValue<int[], int[]> difficultyByLevelRange;
    /**
     * The highest N among the "difficulty level N" profile groups, recomputed from zero on each
     * parse.
     */
    public static int maxDifficulty;
    /**
     * Ladder position to a comma-separated list of candidate event IDs; the first ID at a position
     * that eventDataById knows is the event used there.
     */
    public static DictionaryKeyValue<Integer, String> linearEventsOrder;
    /**
     * Same shape as linearEventsOrder; a position counts as finished only when every ID listed
     * there appears in the current loop's completion list, as checked by completeEvent.
     */
    public static DictionaryKeyValue<Integer, String> loopingEventsOrder;
    /**
     * Places below this value stop activateEvents and queuePendingEvents, unless an event is
     * forced or the place is -1.
     */
    public static int levelToStartFrom;
    /**
     * Both flags are assigned only when the misc section has the key, so a reload without the key
     * keeps the previous value.
     */
    public static boolean disableEntryFeeForRepeatedStages;
    public static boolean disableEntryFeeForRepeatedEvents;
    /**
     * Pool of opponent names that pickUserName draws from.
     */
    public static ArrayList<String> userNames;
    /**
     * Filled by swapping each JSON entry's name and value, and queried with the country code, so
     * its keys are the JSON values and its values are the avatar IDs passed to
     * PlayerProfile.setAvatar.
     */
    public static DictionaryKeyValue<String, String> avatarToCountry;
    /**
     * Set by activateEvents on every call; it stays false when an event is forced, because the
     * level check is skipped.
     */
    public static boolean belowStartLevel = false;
    /**
     * Breadcrumb string: activateEvents resets it to "1" and appends an "x" marker for each branch
     * it takes.
     */
    public static String debugTrace = "0";

    /**
     * Both stored values default to "0", so before any looping group has finished the elapsed time
     * is compared against zero and the result is false. For example, progress saved at 1,000,000
     * ms with a cooldown of 60,000 and a current time of 1,030,000 gives 30,000 elapsed, which is
     * below 60,000, so the method returns true. The cooldown is compared against a difference of
     * millisecond clocks, so it is taken in milliseconds.
     */
    public static boolean isInCoolDown() {
        long lastUpdateTime = Long.parseLong(Storage.getString("liveEventLadderProgressedTime", "0"));
        long coolDownDuration = Long.parseLong(Storage.getString("liveEventCoolDownTime", "0"));

        long timeElapsed = PlatformService.currentTimeMillis() - lastUpdateTime;

        return timeElapsed < coolDownDuration;
    }

    /**
     * Any exception from building or logging the analytics event is swallowed and only logged, so
     * activateEvents continues restoring events.
     */
    public static void sendReactivateAnalytics(LiveEvent event) {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue<>();
            data.put("eventID", event.data.eventID);
            AnalyticsManager.logEvent("liveEventReactivateAnalytic", data, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Wraps a single event in a one-element list so that the same loading rules as loadEventFonts
     * apply.
     */
    public static void loadEventFont(LiveEvent event) {
        ArrayList<LiveEvent> toLoad = new ArrayList<LiveEvent>();
        toLoad.add(event);
        loadEventFonts(toLoad);
    }

    public static void loadEventFonts(ArrayList<LiveEvent> events) {
        // Load the event specific fonts used by the texts of each event

        for (int i = 0; events != null && i < events.size(); i++) {
            // A null events list ends the loop at once, and null entries are skipped.
            LiveEvent event = events.get(i);
            if (event == null) continue;

            // Gathers every text from the participation reward message, from each stage's text
            // array, and from textToShow into one list, so a font is looked up for each of them.
            ArrayList<TextToShow> textData = new ArrayList<TextToShow>();
            if (event.data.participationRewardMessage != null) {
                for (int j = 0; j < event.data.participationRewardMessage.length; j++) {
                    textData.add(event.data.participationRewardMessage[j]);
                }
            }
            if (event.data.stageTexts != null) {
                // Stage keys are cast to Integer, and each key's value is an array of texts that
                // is appended in full.
                Iterator it = event.data.stageTexts.keyIterator();
                while (it.hasNext()) {
                    TextToShow[] stage = event.data.stageTexts.get((Integer) it.next());
                    for (int j = 0; j < stage.length; j++) {
                        textData.add(stage[j]);
                    }
                }
            }

            if (event.data.textToShow != null) {
                for (int j = 0; j < event.data.textToShow.length; j++) {
                    textData.add(event.data.textToShow[j]);
                }
            }

            // The key check skips fonts already loaded for this event. For example, asset path
            // "ev" and font "title" give the key "eventID/title" and the base path
            // "ev/fonts/title/fonts", whose ".png" file must exist before the font is loaded.
            for (int j = 0; j < textData.size(); j++) {
                TextToShow textToShow = textData.get(j);
                String key = event.data.eventID + "/" + textToShow.fontName;
                String assetPath = event.data.getAssetPath() + "/fonts/" + textToShow.fontName + "/fonts";
                if (eventFonts.containsKey(key)) continue;
                try {
                    // A font loads only when the event's asset folder exists internally or its
                    // asset bundle is preloaded; otherwise nothing is stored and getEventFont
                    // falls back to the game font. An exception during loading is printed and the
                    // loop moves on to the next text.
                    if (isDataAvailable(event.data) || AssetsBundleManager.isPreloaded(event.data.getAssetKey())) {
                        if (LoadResources.fileExists(assetPath + ".png")) {
                            eventFonts.put(key, new GameFont(assetPath));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * place is the player's progress value that activateEvents compares against levelToStartFrom
     * before starting or restoring events.
     */
    public static void reloadEvents(int place) {
        String liveEventsDataStr = null;
        // A failure to read remote config is logged and treated as if no remote string were
        // available, which selects the bundled file below.
        try {
            liveEventsDataStr = Game.getRemoteConfigString("liveEvents");
        } catch (Exception e) {
            Debug.logWithLevel("ERROR IN SEND DATA EVENTS", (short) 4);
            e.printStackTrace();
        }

        JsonValue root;
        // The remote string is parsed as the event sections themselves, while the bundled file
        // keeps those sections under a top-level "liveEvents" entry.
        if (!Game.isRemoteConfigDisabled && liveEventsDataStr != null && !liveEventsDataStr.equals("")) {
            root = new JsonReader().parse(liveEventsDataStr);
        } else {
            root = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/liveEvents.json")).get("liveEvents");
        }

        // parseEventData empties activeEvents and pendingEvents and rebuilds eventDataById, and
        // parseMisc sets levelToStartFrom and the order maps; all of these must be in place before
        // activateEvents runs.
        parseEventData(root);
        parseAIProfiles(root);
        parseMisc(root);

        // Stored data of events queued for cleanup is deleted only while a gameplay view is
        // current.
        if (GameManager.currentView instanceof ViewGameplay || GameManager.currentView instanceof ViewGameplay2) cleanUpPendingEvents();
        // Activation runs first so that queuePendingEvents can skip events that are already
        // active.
        activateEvents(place);
        queuePendingEvents(place);
    }

    /**
     * Uses an exact match against the split ID list, with "---" meaning an empty list. For
     * example, a stored value of "a,b" and an event ID "b" give true, while an event ID "ab" gives
     * false.
     */
    public static boolean hasPendingReward(LiveEvent event) {
        String queuedIds = Storage.getString("pendingParticipationRewardLiveEvents", "---");
        if (queuedIds.equals("---")) {
            return false;
        } else if (Utility.arrayContainsExact(queuedIds.split(","), event.data.eventID)) {
            return true;
        }
        return false;
    }

    public static void parseAIProfiles(JsonValue root) {
        // Parse "profiles", "baselineValues" and "levelRangeDifficultyValues" sections from JSON into respective data
        // structures for later quick access

        maxDifficulty = 0;
        // Also resets the profile list, so a reload replaces the profiles rather than appending to
        // them.
        aiProfiles = new ArrayList<AIProfile>();
        JsonValue ai = root.get("AI");

        // Profiles. Tend to be of format:<Group name> : <profile list1>, <profile list 2>
        JsonValue profiles = ai.get("profiles");
        // A child named "Difficulty Level 3" is lowercased, has "difficulty level" stripped and is
        // trimmed, which leaves 3. A name that does not reduce to an integer throws
        // NumberFormatException, which escapes reloadEvents.
        for (JsonValue difficultyLevel : profiles) {
            int level = Integer.parseInt(difficultyLevel.name.toLowerCase().replace("difficulty level", "").trim());
            if (level > maxDifficulty) {
                maxDifficulty = level;
            }

            // Each group child is an array of script paths, and one AIProfile is created per path,
            // so a group becomes several profiles sharing the same name and level.
            for (JsonValue profileGroup : difficultyLevel) {
                String profileGroupName = profileGroup.name;
                String[] names = profileGroup.asStringArray();
                for (int j = 0; j < names.length; j++) {
                    String scriptPath = names[j];
                    AIProfile p = new AIProfile(scriptPath, profileGroupName, level);
                    aiProfiles.add(p);
                }
            }
        }

        // Baseline AI values
        baselineValues = new DictionaryKeyValue<String, Integer>();
        // Each of the four keys must be present, because the value read for a missing key is null
        // and asInt is called on it directly.
        JsonValue baselineValuesData = ai.get("baselineValues");
        baselineValues.put("earnCoins", baselineValuesData.get("earnCoins").asInt());
        baselineValues.put("serveCustomers", baselineValuesData.get("serveCustomers").asInt());
        baselineValues.put("clearLevel", baselineValuesData.get("clearLevel").asInt());
        baselineValues.put("serveDishes", baselineValuesData.get("serveDishes").asInt());

        // Level to difficulty mapping data
        // tends to be of format: level <levelRangeStart>-<levelRangeEnd> : stage1Difficulty:x, stage2Difficulty:x, stage3Difficulty:x,...
        difficultyByLevelRange = new DictionaryKeyValue<int[], int[]>();
        JsonValue levelRangeDifficultyValues = ai.get("levelRangeDifficultyValues");
        for (JsonValue range : levelRangeDifficultyValues) {
            //Parse level range
            String rangeStr = range.name.replace("level", "").trim();
            // "level 1-10" is reduced to "1-10" before parsing, and the result is used as the map
            // key.
            int[] levelRange = Utility.parseIntRange(rangeStr);

            //Parse stage difficulty values for level range
            int numStages = range.size;
            // The number of stages is the number of children, and stage values are read from
            // "stage1Difficulty" up to "stageNDifficulty" in order. A value such as "Group 2" or
            // "level 2" is lowercased and stripped to 2.
            int[] difficultyLevels = new int[numStages];
            for (int i = 0; i < numStages; i++) {
                JsonValue stageData = range.get("stage" + (i + 1) + "Difficulty");
                String valueStr = stageData.asString().toLowerCase().replace("level", "").replace("group", "").trim();
                difficultyLevels[i] = Integer.parseInt(valueStr);
            }
            //Store level stage difficulty array based on level range
            difficultyByLevelRange.put(levelRange, difficultyLevels);
        }
    }

    public static void parseEventData(JsonValue root) {
        // Parse the event sections from JSON into respective data structures for further use.
        // Store resulting lists locally.
        eventFonts = new DictionaryKeyValue<String, GameFont>();
        // Active and pending events are reset here as well, so after parsing, reloadEvents must
        // run activation again to fill them.
        infiniteBoosterEvents = new ArrayList<LiveEventData>();
        taskEvents = new ArrayList<LiveEventData>();
        raceEvents = new ArrayList<LiveEventData>();
        puzzleEvents = new ArrayList<LiveEventData>();
        seasonalEvents = new ArrayList<LiveEventData>();

        activeEvents = new ArrayList<LiveEvent>();
        pendingEvents = new ArrayList<LiveEvent>();
        completedEvents = new DictionaryKeyValue<String, String>();
        eventDataById = new DictionaryKeyValue<String, LiveEventData>();
        // Completion counts are restored from storage; either "---" or an empty string leaves the
        // new empty map in place.
        String completedEventData = Storage.getString("completedLiveEvents", "---");
        if (!completedEventData.equals("---") && !completedEventData.equals("")) {
            completedEvents = DictionaryKeyValue.parseComma(completedEventData);
        }

        // Every typed section follows the same steps: build the definition from the child, parse
        // its type-specific details under a fixed type string, add it to its list, and register it
        // by ID.
        if (root.has("infiniteBoosterEvents")) {
            JsonValue events = root.get("infiniteBoosterEvents");
            if (events != null) {
                for (JsonValue child : events) {
                    LiveEventData eventData = new LiveEventData(child);
                    eventData.parseEventDetails("InfiniteBoosterEvent", child);
                    infiniteBoosterEvents.add(eventData);
                    eventDataById.put(eventData.eventID, eventData);
                }
            }
        }

        if (root.has("taskEvents")) {
            JsonValue events = root.get("taskEvents");
            if (events != null) {
                for (JsonValue child : events) {
                    LiveEventData eventData = new LiveEventData(child);
                    eventData.parseEventDetails("TaskEvent", child);
                    taskEvents.add(eventData);
                    eventDataById.put(eventData.eventID, eventData);
                }
            }
        }

        if (root.has("raceEvents")) {
            JsonValue events = root.get("raceEvents");
            if (events != null) {
                for (JsonValue child : events) {
                    LiveEventData eventData = new LiveEventData(child);
                    eventData.parseEventDetails("RaceEvent", child);
                    raceEvents.add(eventData);
                    eventDataById.put(eventData.eventID, eventData);
                }
            }
        }

        if (root.has("puzzleEvents")) {
            JsonValue events = root.get("puzzleEvents");
            if (events != null) {
                for (JsonValue child : events) {
                    LiveEventData eventData = new LiveEventData(child);
                    eventData.parseEventDetails("PuzzleEvent", child);
                    puzzleEvents.add(eventData);
                    eventDataById.put(eventData.eventID, eventData);
                }
            }
        }

        // Seasonal entries are only constructed; no parseEventDetails call or type string is
        // applied to them.
        if (root.has("seasonalEvents")) {
            JsonValue events = root.get("seasonalEvents");
            if (events != null) {
                for (JsonValue child : events) {
                    LiveEventData eventData = new LiveEventData(child);
                    seasonalEvents.add(eventData);
                    eventDataById.put(eventData.eventID, eventData);
                }
            }
        }
    }

    public static void parseMisc(JsonValue root) {
        // levelToStartFrom, linearEventsOrder, loopingEventsOrder and userNames are read without a
        // has() check, so the misc section must contain them.
        JsonValue misc = root.get("misc");
        levelToStartFrom = misc.get("levelToStartFrom").asInt();
        if (misc.has("disableEntryFeeForRepeatedStages")) {
            disableEntryFeeForRepeatedStages = misc.get("disableEntryFeeForRepeatedStages").asBoolean();
        }

        if (misc.has("disableEntryFeeForRepeatedEvents")) {
            disableEntryFeeForRepeatedEvents = misc.get("disableEntryFeeForRepeatedEvents").asBoolean();
        }

        linearEventsOrder = new DictionaryKeyValue<Integer, String>();
        JsonValue linearOrderData = misc.get("linearEventsOrder");
        for (JsonValue item : linearOrderData) {
            // JSON names are position numbers written as strings, for example "1": "a,b" becomes
            // the entry 1 → "a,b".
            int index = Integer.parseInt(item.name);
            String value = item.asString();
            linearEventsOrder.put(index, value);
        }

        loopingEventsOrder = new DictionaryKeyValue<Integer, String>();
        JsonValue loopingOrderData = misc.get("loopingEventsOrder");
        for (JsonValue item : loopingOrderData) {
            int index = Integer.parseInt(item.name);
            String value = item.asString();
            loopingEventsOrder.put(index, value);
        }

        userNames = new ArrayList<String>();
        userNames.addArray(misc.get("userNames").asStringArray());

        avatarToCountry = new DictionaryKeyValue<String, String>();
        // The device's country code is the lookup key into avatarToCountry.
        String playerAvatarID = ExtensionManager.countryCode;
        if (misc.has("avatarToCountryMapping")) {
            JsonValue avatarMapping = misc.get("avatarToCountryMapping");
            for (JsonValue item : avatarMapping) {
                String key = item.name;
                String value = item.asString();
                avatarToCountry.put(value, key);
            }
        }

        //Override player avatar if mapped
        if (avatarToCountry.containsKey(playerAvatarID)) {
            // The avatar is set on every reload: to the mapped avatar when the country code is
            // mapped, and otherwise to "avatar1".
            PlayerProfile.setAvatar(avatarToCountry.get(playerAvatarID));
        } else {
            PlayerProfile.setAvatar("avatar1");
        }
    }

    /**
     * Splits the list, drops every element equal to value, and joins the rest with commas. For
     * example, "a,b,a" with value "a" gives "b". "---" is returned unchanged, and removing the
     * only element gives an empty string.
     */
    public static String removeFromList(String listStr, String value) {
        if (listStr.equals("---")) return listStr;

        ArrayList<String> list = new ArrayList<String>();
        String[] elements = listStr.split(",");
        for (int i = 0; i < elements.length; i++) {
            list.add(elements[i]);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(value)) {
                list.removeAt(i);
                i--;
            }
        }

        StringBuilder listStrBuild = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                listStrBuild.append(",");
            }
            listStrBuild.append(list.get(i));
        }
        return listStrBuild.toString();
    }

    public static void removePendingReward(LiveEvent event) {
        // The stored queue and the in-memory pending list are both purged of this event's ID.
        String queuedIds = Storage.getString("pendingParticipationRewardLiveEvents", "---");
        queuedIds = removeFromList(queuedIds, event.data.eventID);
        Storage.saveString("pendingParticipationRewardLiveEvents", queuedIds);

        for (int i = 0; i < pendingEvents.size(); i++) {
            if (event.data.eventID.equals(pendingEvents.get(i).data.eventID)) {
                pendingEvents.removeAt(i);
                // Stepping the index back after removeAt keeps the element that shifted into this
                // slot from being skipped.
                i--;
            }
        }
    }

    /**
     * Moves each active event whose isAvailableToShow is true into state 1, the same state
     * activateEvents sets for events that have a prize to show.
     */
    public static void pauseEligibleEvents() {
        for (int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent event = activeEvents.get(i);
            if (event.isAvailableToShow()) {
                event.setEventState(1);
            }
        }
    }

    /**
     * jsonStr is an object whose keys are hours from the start of the event, and each value needs
     * a "title" and a "message" array; timeDuration is the time in milliseconds already elapsed.
     * IDs start at 2000 and rise by one for each notification scheduled.
     */
    public static void scheduleNotifications(String jsonStr, long timeDuration) {
        ArrayList<Integer> notificationIds = new ArrayList<Integer>();

        try {
            JSONObject json = new JSONObject(jsonStr);

            int notificationID = 2000;
            java.util.Iterator<?> keys = json.keys();
            while (keys.hasNext()) {

                // Keys are hours from now; notifications already due are skipped
                String key = (String) keys.next();
                // For example, key "24" with timeDuration 3,600,000 gives 86,400,000 − 3,600,000 =
                // 82,800,000 ms until sending; a key whose time has already passed gives zero or
                // less and is skipped.
                long timeToSend = (long) (Float.parseFloat(key) * 60 * 60 * 1000) - timeDuration;
                if (timeToSend <= 0) continue;

                JSONObject data = json.getJSONObject(key);
                String title = data.getString("title");

                JSONArray messageList = data.getJSONArray("message");
                // One message is picked at random, using an index from
                // PlatformService.getRandomInt bounded by the number of messages.
                String message = messageList.getString(PlatformService.getRandomInt(messageList.length()));

                String imageURL = (data.has("image_url")) ? data.getString("image_url") : null;
                String bannerURL = (data.has("banner")) ? data.getString("banner") : null;
                String interactiveImageURL = (data.has("banner_expanded")) ? data.getString("banner_expanded") : null;
                String customStyle = (data.has("customStyle")) ? data.getString("customStyle") : null;
                // A missing payload becomes an empty JSON object, so its string form is still
                // passed on.
                JSONObject payload = (data.has("payload")) ? data.getJSONObject("payload") : new JSONObject();

                NotificationManager.scheduleNotification(notificationID, timeToSend, title, message, imageURL ,bannerURL, interactiveImageURL, interactiveImageURL, customStyle, payload.toString());
                notificationIds.add(notificationID);
                notificationID++;
            }
        } catch (Exception e) {
            // A parse error stops scheduling the remaining keys, but the IDs already scheduled are
            // still saved below.
            e.printStackTrace();
        }

        // The ID list is saved only when at least one notification was scheduled; otherwise the
        // previously stored list stays in place for cancelNotifications.
        if (notificationIds.size() > 0) {
            Storage.saveString("liveEventNotifIDs", notificationIds.toString());
        }
    }

    /**
     * Stored as "true" or "false"; activateEvents reads the flag once and resets it to false at
     * the end of the pass.
     */
    public static void setRemoveEventOnLose(boolean value) {
        Storage.saveString("removeEventOnLose", "" + value);
    }

    /**
     * Only events in state 0 receive progress; events in any other state are skipped.
     */
    public static void notifyActiveEvents(String infiniteBoosterID, int completionValue) {
        for (int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent event = activeEvents.get(i);
            if (event.getEventState() != 0) continue;
            event.applyProgress(infiniteBoosterID, completionValue);
        }
    }

    /**
     * Increments the stored count, for example "2" becomes "3", or starts it at "1", then writes
     * the whole map back to storage.
     */
    public static void recordCompletion(LiveEvent event) {
        if (completedEvents.containsKey(event.data.eventID)) {
            int value = Integer.parseInt(completedEvents.get(event.data.eventID)) + 1;
            completedEvents.put(event.data.eventID, "" + value);
        } else {
            completedEvents.put(event.data.eventID, "1");
        }
        Storage.saveString("completedLiveEvents", DictionaryKeyValue.toStringComma(completedEvents));
    }

    public static void queueParticipationReward(LiveEvent event) {
        // Only race and puzzle events that finished with zero stages won qualify; hasPendingReward
        // keeps the same ID from being queued twice.
        if (event.getStagesWon() == 0 && ("RaceEvent".equals(event.data.eventType) || "PuzzleEvent".equals(event.data.eventType))) {
            String queuedIds = Storage.getString("pendingParticipationRewardLiveEvents", "---");
            if (!hasPendingReward(event)) {
                queuedIds = appendToList(queuedIds, event.data.eventID);
                Storage.saveString("pendingParticipationRewardLiveEvents", queuedIds);
            }

            // The pending list is rebuilt from storage with place -1, which skips the start-level
            // check in queuePendingEvents.
            pendingEvents = new ArrayList<LiveEvent>();
            queuePendingEvents(-1);
        }
    }

    public static void queueCleanup(LiveEvent event) {
        // Appends without checking for duplicates; cleanUpPendingEvents clears the whole queue
        // once it has processed it.
        String queuedIds = Storage.getString("cleanUpPendingLiveEventsQueue", "---");
        queuedIds = appendToList(queuedIds, event.data.eventID);
        Storage.saveString("cleanUpPendingLiveEventsQueue", queuedIds);
    }

    /**
     * For example, ("---", "a") gives "a", ("a", "b") gives "a,b", and an empty value returns the
     * list unchanged.
     */
    public static String appendToList(String listStr, String value) {
        if (value.equals("")) {
            return listStr;
        } else if (listStr.equals("---")) {
            return value; //list created. new entry to go in as first element
        }

        //existing list (as string) has at least one element. add new entry to end
        return listStr + "," + value;
    }

    /**
     * After this call, getActiveEvents, getQueuedEvents, pauseEligibleEvents, notifyActiveEvents,
     * getEventFont and getCurrentEventData check for null; most other methods need reloadEvents to
     * run first.
     */
    public static void deallocate() {
        // Clean up lists
        eventFonts = null;
        infiniteBoosterEvents = null;
        taskEvents = null;
        raceEvents = null;
        puzzleEvents = null;
        seasonalEvents = null;
        activeEvents = null;
        pendingEvents = null;
        completedEvents = null;
        eventDataById = null;
        aiProfiles = null;
        userNames = null;
    }

    public static boolean isDataAvailable(LiveEventData eventData) {
        // Checks only that the event's asset path exists among the internal files.
        return Gdx.files.internal(eventData.getAssetPath()).exists();
    }

    public static void cancelNotifications() {
        // "---" means no notifications are recorded; after cancelling, the key is reset to "---",
        // so a second call returns early.
        String notifIDs = Storage.getString("liveEventNotifIDs", "---");
        if (notifIDs.equals("---")) return;

        ArrayList<Integer> listIDs = Utility.parseBracketedIntList(notifIDs);

        for (int i = 0; i < listIDs.size(); i++) {
            int id = listIDs.get(i);
            NotificationManager.cancelNotification(id);
        }
        Storage.saveString("liveEventNotifIDs", "---");
    }


    //------------------------------------------------------------------------------------------------------------------
    // Internal system methods
    //------------------------------------------------------------------------------------------------------------------

    public static void activateEvents(int place) {
        // Resets the breadcrumb; each branch below appends its own marker.
        debugTrace = "1";

        // reset back to default
        belowStartLevel = false;

        // Without a forced event, a place below the start level or an active cooldown returns
        // early and leaves activeEvents as it is, which is empty straight after a reload.
        if (forcedEventId == null) {
            belowStartLevel = place < levelToStartFrom;
            if (belowStartLevel) return;

            // Check for progress cooldown limit before new event pending state
            if (isInCoolDown()) {
                return;
            }
        }

        // Read once here and cleared at the end, so the flag affects only a single activation
        // pass.
        boolean cleanupOnReward = Boolean.parseBoolean(Storage.getString("removeEventOnLose", "false"));

        String activatedEventsListStr = Storage.getString("activatedEvents", "---");
        debugTrace += "x" + activatedEventsListStr;
        if (!activatedEventsListStr.equals("---")) {
            String[] activatedEventIDs = activatedEventsListStr.split(",");
            for (int i = 0; i < activatedEventIDs.length; i++) {
                String activatedEventId = activatedEventIDs[i];
                // Activate event. To access, check list of ActiveEvents.
                LiveEventData eventData = eventDataById.get(activatedEventId);
                // IDs that the current configuration lacks are skipped, so their stored state is
                // neither restored nor saved here.
                if (eventData != null) {
                    // Create actual event shell and initialize from storage
                    LiveEvent event = new LiveEvent(eventData);
                    // A restored event still at stage 0 is treated as a restart: reactivation
                    // analytics are sent and the event is reset before its state is fixed up and
                    // saved.
                    event.loadState();

                    if (event.currentStage == 0) {
                        sendReactivateAnalytics(event);
                        event.reset();
                    }

                    event.fixupStageState();
                    event.saveState();
                    activeEvents.add(event);
                }
            }
        }

        // If an event is forced, remove the others
        if (forcedEventId != null) {
            // Removes every other event, including ones just restored from storage; the index
            // steps back after each removal.
            for (int i = 0; i < activeEvents.size(); i++) {
                if (activeEvents.get(i).data.eventID.equals(forcedEventId)) continue;
                activeEvents.removeAt(i);
                i--;
            }
        }

        // If no events currently active, activate the next eligible event
        if (activeEvents.size() == 0) {
            // With nothing active, the forced event or the next ladder event is reset and added to
            // the stored activated list, so the next activation restores it from storage.
            debugTrace+= "x2";
            LiveEventData eventData = pickDefaultEventData();
            if (eventData != null) {
                debugTrace+= "x3" + eventData.eventID;
                LiveEvent event = new LiveEvent(eventData);
                event.reset();
                Storage.saveString("activatedEvents", appendToList(Storage.getString("activatedEvents", "---"), eventData.eventID));
                activeEvents.add(event);
            }
        }

        for (int i = 0; i < activeEvents.size(); i++) {
            LiveEvent event = activeEvents.get(i);

            // Both enemy stage hooks run for each active event on every activation pass, start
            // before end.
            event.onEnemyStageStart();
            event.onEnemyStageEnd();

            debugTrace+= "x4";

            // An event moves to state 1 when its intro has been shown, time remains, and either
            // the lose-cleanup flag is set and it is available to show, or it has a prize to show.
            // Otherwise, an event that has finished all checkpoints with no further stage unlocked
            // is completed.
            if (event.isIntroShown() && event.getTimeRemaining() > 0 && ((cleanupOnReward && event.isAvailableToShow()) || event.shouldShowPrize())) {
                event.setEventState(1);
                debugTrace+= "x5";
            } else if (event.hasCompletedAllCheckpoints() && !event.isNextStageUnlocked()) {
                completeEvent(event);
                debugTrace+= "x6";
            }
        }

        if (cleanupOnReward) {
            debugTrace+= "x7";
            setRemoveEventOnLose(false);
        }
    }

    public static void cleanUpPendingEvents() {
        // Remove stored data of the events queued for cleanup, except the forced event
        String pendingCleanupListStr = Storage.getString("cleanUpPendingLiveEventsQueue", "---");
        // "---" means nothing is queued for cleanup.
        if (pendingCleanupListStr.equals("---")) return;

        String[] eventsToCleanup = pendingCleanupListStr.split(",");
        for (int i = 0; i < eventsToCleanup.length; i++) {
            String eventId = eventsToCleanup[i];
            LiveEventData eventData = eventDataById.get(eventId);
            // Unknown IDs and the forced event's ID are skipped.
            if (eventData != null && !eventData.eventID.equals(forcedEventId)) {
                removeEventData(eventData);
            }
        }

        // The whole queue is cleared after the pass, so skipped IDs are not tried again.
        Storage.saveString("cleanUpPendingLiveEventsQueue", "---");
    }

    public static void queuePendingEvents(int place) {
        // Load events with pending participation rewards that are not active
        if (place > -1 && place < levelToStartFrom) return;

        // For example, place 3 with levelToStartFrom 5 returns at once, while place -1 always
        // continues.
        String queuedIds = Storage.getString("pendingParticipationRewardLiveEvents", "---");
        if (!queuedIds.equals("---")) {
            String[] ids = queuedIds.split(",");
            for (int i = 0; i < ids.length; i++) {
                String eventId = ids[i];
                LiveEventData eventData = eventDataById.get(eventId);
                if (eventData != null) {
                    LiveEvent event = new LiveEvent(eventData);
                    event.loadState();
                    // Events that are already active or that have no event tags are not queued.
                    if (!containsEvent(activeEvents, event) && event.hasEventTags()) {
                        pendingEvents.add(event);
                    }
                }
            }
        }

    }

    /**
     * Unlike getCurrentEventData, this assumes eventDataById is not null.
     */
    public static LiveEventData pickDefaultEventData() {
        if (eventDataById.size() == 0) return null;

        // Pick the forced event if set
        if (forcedEventId != null) {
            return eventDataById.get(forcedEventId);
        }

        // Pick event based on progressing through event data ladder
        return getNextEventData();
    }

    /**
     * Matches by event ID, so two distinct LiveEvent objects built from the same definition count
     * as the same event.
     */
    public static boolean containsEvent(ArrayList<LiveEvent> eventList, LiveEvent event) {
        for (int i = 0; i < eventList.size(); i++) {
            LiveEvent listEvent = eventList.get(i);
            if (listEvent.data.eventID.equals(event.data.eventID)) {
                return true;
            }
        }
        return false;
    }

    public static void completeEvent(LiveEvent event) {
        // Steps run in order: count the completion, add the ID to the current loop's list, drop it
        // from the activated list, set state 2, and refresh the gameplay display.
        recordCompletion(event);

        String completedListStr = Storage.getString("completedLiveEventsCurrentLoop", "---");
        completedListStr = appendToList(completedListStr, event.data.eventID);
        Storage.saveString("completedLiveEventsCurrentLoop", completedListStr);

        String activatedListStr = Storage.getString("activatedEvents", "---");
        activatedListStr = removeFromList(activatedListStr, event.data.eventID);
        Storage.saveString("activatedEvents", activatedListStr);

        event.setEventState(2);
        GamePlayInfo.refreshLiveEvents();

        // While a participation reward is still queued, the event's data is not queued for
        // removal.
        if (!hasPendingReward(event)) {
            queueCleanup(event);
        }

        // Set next level ladder progress
        int ladderPlace = Integer.parseInt(Storage.getString("placeInLiveEventLoopingLadder", "-999"));
        // -999 means the looping ladder has not started yet, so the linear branch runs.
        if (ladderPlace != -999) {
            // On a looping event, check if all current looping events have been completed.
            String groupedEventsStr = loopingEventsOrder.get(ladderPlace);
            // A looping position missing from loopingEventsOrder returns here without changing the
            // ladder.
            if (groupedEventsStr == null) return;

            // For example, the group "a,b" with the loop list "x,a" lacks "b", so the ladder stays
            // put. Once every ID is present, the place advances and the time and cooldown are
            // stored, which makes isInCoolDown block new activations.
            boolean allEventsCompleted = true;
            String[] groupedEventIds = groupedEventsStr.split(",");
            for (int i = 0; i < groupedEventIds.length; i++) {
                String groupedEventId = groupedEventIds[i];
                if (!Utility.arrayContainsExact(completedListStr.split(","), groupedEventId)) {
                    allEventsCompleted = false;
                    break;
                }
            }
            if (allEventsCompleted) {
                ladderPlace = ladderPlace + 1;
                Storage.saveString("placeInLiveEventLoopingLadder", "" + ladderPlace);
                Storage.saveString("liveEventLadderProgressedTime", "" + PlatformService.currentTimeMillis());
                Storage.saveString("liveEventCoolDownTime", "" + event.data.coolDownTime);
            }
        } else {
            // On Linear events, just progress to next list item
            ladderPlace = Integer.parseInt(Storage.getString("placeInLiveEventLinearLadder", "1"));
            // The linear ladder moves one position for each completed event, with no group check
            // and no cooldown.
            Storage.saveString("placeInLiveEventLinearLadder", "" + (ladderPlace + 1));
        }
    }

    public static void removeEventData(LiveEventData eventData) {
        // Deletes the event's stored state under "liveEventData_" plus its ID, together with its
        // extracted asset bundle.
        Storage.remove("liveEventData_" + eventData.eventID);
        AssetsBundleManager.deleteExtractedBundle(eventData.getAssetKey());
    }

    public static ArrayList<AIProfile> selectAIProfiles(int stage, int place) {
        // Given the current stage of the level for an event, find the associated difficulty that should be used from the data structure to allow the generating of the AI profiles that will play versus.
        // One of the difficulty groups will be randomly picked
        int difficultyToFetch = 1;
        // Difficulty stays 1 when no range contains place; otherwise the first matching range
        // found by the iterator is used. For example, range [1,10] mapped to [2,3,5] with place 7
        // and stage 2 gives difficulty 3. A stage outside the array throws RuntimeException.
        Iterator keysIterator = difficultyByLevelRange.keyIterator();
        while (keysIterator.hasNext()) {
            int[] currentKey = (int[]) keysIterator.next();
            int minVal = currentKey[0];
            int maxVal = currentKey[1];

            if (place >= minVal && place <= maxVal) {
                int[] difficulties = difficultyByLevelRange.get(currentKey);
                try {
                    //stage index is 1 based
                    difficultyToFetch = difficulties[stage-1];
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            }
        }

        // Group the profiles of that difficulty and return a random group
        DictionaryKeyValue<String, ArrayList<AIProfile>> groups = new DictionaryKeyValue<>();

        // Profiles at the chosen difficulty are grouped by group name; the put in the else branch
        // stores the same list again under its key.
        for (int i = 0; i < aiProfiles.size(); i++) {
            AIProfile aiProfile = aiProfiles.get(i);
            if (aiProfile.difficultyLevel == difficultyToFetch) {
                //add profile to groups
                ArrayList<AIProfile> group = groups.get(aiProfile.groupName);
                if (group == null) {
                    group = new ArrayList<AIProfile>();
                    group.add(aiProfile);
                    groups.put(aiProfile.groupName, group);
                } else {
                    group.add(aiProfile);
                    groups.put(aiProfile.groupName, group);
                }
            }
        }

        //Choose group and return
        int randomGroup = PlatformService.randomIndex(groups.size());
        String groupKey = (String) groups.keyArray()[randomGroup];
        return groups.get(groupKey);
    }

    public static ArrayList<AIProfile> getAIProfiles(int difficulty, String groupName) {
        // Returns a new list of the profiles matching both difficulty and group name; it is empty
        // when none match.
        ArrayList<AIProfile> group = new ArrayList<AIProfile>();
        for (int i = 0; i < aiProfiles.size(); i++) {
            AIProfile profile = aiProfiles.get(i);
            if (profile.difficultyLevel == difficulty && profile.groupName.equals(groupName)) {
                group.add(profile);
            }
        }
        return group;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Content API
    //------------------------------------------------------------------------------------------------------------------

    public static ArrayList<LiveEvent> getActiveEvents(boolean mustMeetConditions) {
        // Return a copy of the active events; if mustMeetConditions is true, only those whose assets are ready

        if (activeEvents == null) return null;

        // When mustMeetConditions is true, entries whose isAssetsReady is false are removed from
        // the list returned by copy(), stepping the index back after each removal.
        ArrayList<LiveEvent> activeEventsCopy = activeEvents.copy();
        for (int i = 0; i < activeEventsCopy.size(); i++) {
            LiveEvent event = activeEventsCopy.get(i);

            if (mustMeetConditions && !event.isAssetsReady()) {
                activeEventsCopy.removeAt(i);
                i--;
                continue;
            }
        }
        return activeEventsCopy;
    }

    public static GameFont getEventFont(LiveEvent event, String fontName) {
        // Looks for the event's own font first, then falls back to the game's font with the same
        // name.
        if (eventFonts != null) {
            GameFont font = eventFonts.get(event.data.eventID + "/" + fontName);
            if (font != null) return font;
        }

        return Game.getFontByName(fontName);
    }

    public static Interpolation getInterpolation(String interpolationName) {
        // Names that are not listed, including null-free unknown strings, map to linear.
        return switch (interpolationName) {
            case "circle" -> Interpolation.circle;
            case "circleIn" -> Interpolation.circleIn;
            case "circleOut" -> Interpolation.circleOut;
            case "exp5" -> Interpolation.exp5;
            case "exp5In" -> Interpolation.exp5In;
            case "exp5Out" -> Interpolation.exp5Out;
            case "fade" -> Interpolation.fade;
            case "fastSlow" -> Interpolation.fastSlow;
            case "linear" -> Interpolation.linear;
            case "pow2" -> Interpolation.pow2;
            case "pow2In" -> Interpolation.pow2In;
            case "pow2InInverse" -> Interpolation.pow2InInverse;
            case "pow2Out" -> Interpolation.pow2Out;
            case "pow2OutInverse" -> Interpolation.pow2OutInverse;
            case "pow3" -> Interpolation.pow3;
            default -> Interpolation.linear;
        };
    }

    public static ArrayList<String> getInterpolationNames() {
        // Holds the same names, in the same order, as the cases in getInterpolation, so the two
        // methods must be changed together.
        ArrayList<String> list = new ArrayList<String>();
        list.add("circle");
        list.add("circleIn");
        list.add("circleOut");
        list.add("exp5");
        list.add("exp5In");
        list.add("exp5Out");
        list.add("fade");
        list.add("fastSlow");
        list.add("linear");
        list.add("pow2");
        list.add("pow2In");
        list.add("pow2InInverse");
        list.add("pow2Out");
        list.add("pow2OutInverse");
        list.add("pow3");
        return list;
    }

    // Get the first known event data at the given place of the linear ladder
    public static LiveEventData getLinearEventData(int place) {
        String eventListStr = linearEventsOrder.get(place);
        // Unknown IDs are skipped; the method returns null when the position is missing or none of
        // its IDs is known.
        if (eventListStr != null) {
            String[] eventIDs = eventListStr.split(",");
            for (int i = 0; i < eventIDs.length; i++) {
                String eventId = eventIDs[i];
                LiveEventData eventData = eventDataById.get(eventId);
                if (eventData != null) return eventData;
            }
        }

        return null;
    }

    public static LiveEventData getLoopingEventData(int place) {
        // Starts the lookup unwrapped, so one wrap back to the start of the ladder is allowed.
        return getLoopingEventData(place, false);
    }

    private static LiveEventData getLoopingEventData(int place, boolean wrapped) {
        // When the position is missing on the first pass, the list at position 1 of
        // linearEventsOrder is used instead, and the looping place and the current loop's
        // completions are reset. On the second pass, a missing position returns null, which bounds
        // the recursion.
        String eventListStr = loopingEventsOrder.get(place);
        if (eventListStr == null) {
            if (wrapped) return null;
            wrapped = true;
            eventListStr = linearEventsOrder.get(1);
            Storage.saveString("placeInLiveEventLoopingLadder", 1 + "");
            Storage.saveString("completedLiveEventsCurrentLoop", "---");
            place = 1;
        }

        String[] eventIDs = eventListStr.split(",");
        for (int i = 0; i < eventIDs.length; i++) {
            String eventId = eventIDs[i];
            LiveEventData eventData = eventDataById.get(eventId);
            if (eventData != null) {
                return eventData;
            }
        }

        // No known ID at this position moves the lookup to the next one; the stored looping place
        // is not updated for skipped positions.
        return getLoopingEventData(place + 1, wrapped);
    }

    /**
     * Get a data representing base information about the current progress pointer in the ladder
     */
    public static LiveEventData getCurrentEventData() {
        // Null-safe version of pickDefaultEventData, for callers that may run before a reload or
        // after deallocate.
        if (eventDataById == null || eventDataById.size() == 0) return null;
        // Pick the forced event if set
        if (forcedEventId != null) {
            return eventDataById.get(forcedEventId);
        }
        // Pick event based on progressing through event data ladder
        return getNextEventData();
    }

    public static LiveEventData getNextEventData() {
        // Use the looping ladder once started, otherwise the linear ladder until it is exhausted
        int ladderPlace = Integer.parseInt(Storage.getString("placeInLiveEventLoopingLadder", "-999"));
        // -999 is the "looping not started" sentinel written nowhere else but by the switch below
        // and getLoopingEventData's wrap.
        if (ladderPlace != -999) {
            return getLoopingEventData(ladderPlace);
        }
        ladderPlace = Integer.parseInt(Storage.getString("placeInLiveEventLinearLadder", "1"));
        LiveEventData linearLadderEvent = getLinearEventData(ladderPlace);
        if (linearLadderEvent != null) {
            return linearLadderEvent;
        }
        // For example, a linear ladder with positions 1 to 5 at place 6 yields no event, so the
        // looping ladder starts at 1 with an empty loop list, and later calls take the looping
        // branch.
        Storage.saveString("placeInLiveEventLoopingLadder", 1 + "");
        Storage.saveString("completedLiveEventsCurrentLoop", "---");
        return getLoopingEventData(1);
    }

    public static ArrayList<LiveEvent> getQueuedEvents() {
        // Return a copy of the pending events whose assets are ready

        if (pendingEvents == null) return null;

        // Entries whose isAssetsReady is false are removed from the list returned by copy().
        ArrayList<LiveEvent> activeEventsCopy = pendingEvents.copy();
        for (int i = 0; i < activeEventsCopy.size(); i++) {
            LiveEvent event = activeEventsCopy.get(i);

            if (!event.isAssetsReady()) {
                activeEventsCopy.removeAt(i);
                i--;
                continue;
            }
        }
        return activeEventsCopy;
    }

    public static String pickUserName(ArrayList<LiveEventPlayer> players) {
        // With no name pool, a generated "user" name is returned.
        if (userNames == null || userNames.size() <= 0) return "user" + PlatformService.randomNumber();

        ArrayList<String> allNames = new ArrayList<>();
        allNames.addAllList(userNames);

        // Return any name from list if players list hasn't been defined
        if (players.size() <= 0) {
            // allNames is a full copy of userNames here, so both lists have the same size.
            return allNames.get(PlatformService.randomRange(0, userNames.size()));
        }

        // Filter out names already in use
        for (int i = 0; i < allNames.size(); i++) {
            // Removes each name that any player already uses, stepping the index back after each
            // removal.
            String name = allNames.get(i);
            for (int j = 0; j < players.size(); j++) {
                LiveEventPlayer player = players.get(j);

                if (player.getUserName().equals(name)) {
                    allNames.removeAt(i);
                    i--;
                    break;
                }
            }
        }

        // If any available names, pick one at random
        if (allNames.size() > 0) {
            // A random unused name is returned when any remain; otherwise a generated name is
            // used.
            return allNames.get(PlatformService.randomRange(0, allNames.size()));
        }

        // Finally, a non-unique user-name
        return "user" + PlatformService.randomNumber();
    }

    public static boolean isCompleted(LiveEvent event) {
        // True once the event has been completed at least once; counts are never cleared between
        // loops, unlike completedLiveEventsCurrentLoop.
        return completedEvents.containsKey(event.data.eventID);
    }
}
