/*
 * Loads the live-event configuration (remote JSON, or a bundled file as fallback), builds the
 * static catalogues of events, AI opponents and ladder orders, and decides which events are active
 * or waiting to pay a participation reward. Everything is kept in static fields that
 * parseEventTypes, parseAiProfiles and parseMisc rebuild, so loadEventData must run before
 * activateEvents and the lookups. Progress that must survive restarts lives in Preferences as
 * comma-separated id lists, where "---" marks an empty list. Events move through the linear ladder
 * first and then the looping ladder. A cooldown applies after each looping step, and finished
 * events are queued for asset clean-up.
 */
package app.event;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.riextensions.DeviceInfo;
import app.ability.PlayerProfile;
import app.analytics.Analytics;
import app.bundles.AssetBundleManager;
import app.data.ParamMap;
import app.debug.DebugLog;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.flow.GameplayView;
import app.math.ArrayUtil;
import app.notifications.LocalNotifications;
import app.util.AssetCheck;
import app.util.GameUtils;
import app.util.ObjectIterator;
import app.util.ObjectList;
import app.util.ObjectMap;
import app.util.Preferences;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LiveEventManager2 {

    /**
     * When non-null, activateEvents skips the start-level and cooldown gates and keeps only this
     * event, getCurrentEvent returns it directly, and cleanUpPendingEvents leaves its data alone.
     */
    public static String focusedEventId;
    /**
     * Maps event id to the number of times it was completed, stored as a decimal string and
     * persisted whole under "completedLiveEvents" by markCompleted.
     */
    public static ObjectMap<String, String> completedEventCounts;
    /**
     * Per-type catalogues filled by parseEventTypes in JSON order; each entry is also indexed in
     * allEvents.
     */
    public static ObjectList<LiveEventData> infiniteBoosterEvents, taskEvents, raceEvents, puzzleEvents, seasonalEvents;
    /**
     * Every parsed event by id across all types; if two entries share an id, the one parsed later
     * replaces the earlier one.
     */
    public static ObjectMap<String, LiveEventData> allEvents;
    /**
     * activeEvents is built by activateEvents; pendingEvents holds events with an unclaimed
     * participation reward, built by checkPendingRewards.
     */
    public static ObjectList<LiveEvent> activeEvents, pendingEvents;
    /**
     * Fonts loaded by preloadFonts, keyed as eventId + "/" + font name and read back by
     * getEventImage.
     */
    public static ObjectMap<String, Object> eventImages;
    public static ObjectList<AIProfile> aiProfiles;
    /**
     * Holds the four keys read in parseAiProfiles: earnCoins, serveCustomers, clearLevel and
     * serveDishes.
     */
    public static ObjectMap<String, Integer> baselineValues;
    /**
     * Keys are int[] level ranges, so pickAiProfiles finds a match by iterating and comparing
     * bounds rather than by get; values hold one difficulty per stage, index 0 for stage 1.
     */
    public static ObjectMap<int[], int[]> levelRangeDifficulties;
    /**
     * Highest difficulty number seen among the AI profile names during the last parseAiProfiles.
     */
    public static int maxDifficulty;

    /**
     * Both orders map a ladder place to a comma-separated list of event ids; the first id found in
     * allEvents is the one used.
     */
    public static ObjectMap<Integer, String> linearEventsOrder;
    public static ObjectMap<Integer, String> loopingEventsOrder;
    public static int levelToStartFrom;
    public static boolean disableEntryFeeForRepeatedStages;
    public static boolean disableEntryFeeForRepeatedEvents;
    public static ObjectList<String> userNames;
    public static ObjectMap<String, String> avatarToCountry;
    /**
     * Breadcrumb string that activateEvents resets to "1" and extends with "x"-prefixed markers as
     * it takes each branch.
     */
    public static String debugTrace = "0";
    /**
     * Set by activateEvents; true only when no event is focused and the placement level is below
     * levelToStartFrom.
     */
    public static boolean isBeforeStartLevel;

    /**
     * Membership in completedEventCounts means the event has been finished at least once; the
     * count itself is not checked.
     */
    public static boolean isCompleted(LiveEvent event) {
        return completedEventCounts.containsKey(event.config.eventId);
    }

    /**
     * Compares the time since the last looping-ladder advance with the cooldown saved at that
     * moment. Example: progressed at 1000, cooldown 500, now 1200 gives 200 < 500, so the cooldown
     * holds. With both keys unset (both "0"), the difference is never negative, so there is no
     * cooldown.
     */
    public static boolean isInCoolDown() {
        long lastEventProgressTime = Long.parseLong(Preferences.getString("liveEventLadderProgressedTime", "0"));
        long coolDownTime = Long.parseLong(Preferences.getString("liveEventCoolDownTime", "0"));
        long currentTime = GameUtils.now();
        if (currentTime - lastEventProgressTime < coolDownTime) {
            return true;
        }
        return false;
    }

    /**
     * Analytics failures are caught and logged so that reactivating an event in activateEvents is
     * never interrupted.
     */
    public static void sendReactivateAnalytics(LiveEvent activeEvent) {
        try {
            ParamMap analyticsParams = new ParamMap();
            analyticsParams.put("eventID", activeEvent.config.eventId);
            Analytics.sendEvent("liveEventReactivateAnalytic", analyticsParams, false);
        } catch (Exception e) {
            DebugLog.error("Error While Creating Analytics View gamePlay Event");
        }
    }


    /**
     * Wraps a single event in a list so it can reuse the batch font loader.
     */
    public static void preloadEventFonts(LiveEvent event) {
        ObjectList<LiveEvent> liveEventObjects = new ObjectList<>();
        liveEventObjects.add(event);
        preloadFonts(liveEventObjects);
    }

    /**
     * Gathers every TextToShow from the participation reward messages, all stage messages and the
     * general texts, then loads each distinct font once. Example: event "e1" with font "gold" gets
     * key "e1/gold" and is loaded from <asset folder>/fonts/gold/fonts, but only if fonts.png
     * exists there.
     */
    public static void preloadFonts(ObjectList<LiveEvent> activeEvents) {
        for (int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent activeEvent = activeEvents.get(i);
            if (activeEvent != null) {
                ObjectList<TextToShow> textToPreloadObjects = new ObjectList<>();
                TextToShow[] rewardTextArray = activeEvent.config.participationRewardMessages;
                if (rewardTextArray != null) {
                    for (int index = 0; index < rewardTextArray.length; index++)
                        textToPreloadObjects.add(rewardTextArray[index]);
                }
                ObjectMap<Integer, TextToShow[]> stageTextMap = activeEvent.config.stageMessages;
                if (stageTextMap != null) {
                    ObjectIterator<Integer> iterator = stageTextMap.keyIterator();
                    while (iterator.hasNext()) {
                        int stageCompleted = iterator.next();
                        TextToShow[] stageTextToShowArray = stageTextMap.get(stageCompleted);
                        // Each stage entry's array is read without a null check; only the map
                        // itself is guarded.
                        for (int index = 0; index < stageTextToShowArray.length; index++)
                            textToPreloadObjects.add(stageTextToShowArray[index]);
                    }
                }
                if (activeEvent.config.textToShow != null) {
                    for (int index = 0; index < activeEvent.config.textToShow.length; index++) {
                        textToPreloadObjects.add(activeEvent.config.textToShow[index]);
                    }
                }
                for (int index = 0; index < textToPreloadObjects.size(); index++) {
                    TextToShow textToShow = textToPreloadObjects.get(index);
                    String eventImageKey = activeEvent.config.eventId + "/" + textToShow.font;
                    String fontPath = activeEvent.config.getAssetFolderPath() + "/fonts/" + textToShow.font + "/" + "fonts";
                    // A font already loaded for this event, whether from an earlier text in this
                    // loop or an earlier call, is not loaded again.
                    if (!eventImages.containsKey(eventImageKey)) {
                        try {
                            // Fonts are loaded only when the event's assets are present, either as
                            // a bundled folder or as a preloaded bundle cache. Otherwise
                            // getEventImage falls back to the game's default font of that name.
                            if (isDownloaded(activeEvent.config) || AssetBundleManager.isPreloaded(activeEvent.config.getAssetCacheName())) {
                                if (AssetCheck.exists(fontPath + ".png")) {
                                    SpriteFont spriteFont = new SpriteFont(fontPath);
                                    eventImages.put(eventImageKey, spriteFont);
                                }
                            }
                        } catch (Exception e) {
                            // A failed font load is printed and skipped so the remaining fonts
                            // still load.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Full reload: parses the event catalogue, AI profiles and ladder settings, then rebuilds
     * active and pending events for the given level. The parse order matters: parseEventTypes
     * creates the empty activeEvents and pendingEvents lists that activateEvents and
     * checkPendingRewards append to, and parseMisc sets levelToStartFrom, which both of them read.
     */
    public static void loadEventData(int currentLevel) {

        String data = null;
        JsonValue eventsJsonValue;
        try {
            data = GameConfig.getRemoteString("liveEvents");
        } catch (Exception e) {
            DebugLog.log("ERROR IN SEND DATA EVENTS", (short) 4);
            e.printStackTrace();
        }

        // The bundled file wraps the data in a "liveEvents" object, whereas the remote string is
        // parsed as the events object itself.
        if (GameConfig.remoteConfigDisabled || data == null || data.equals("")) {
            eventsJsonValue = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/liveEvents.json")).get("liveEvents");
        } else {
            eventsJsonValue = new JsonReader().parse(data);
        }

        parseEventTypes(eventsJsonValue);
        parseAiProfiles(eventsJsonValue);
        parseMisc(eventsJsonValue);

        ScreenManager screenManager = GameManager.currentCanvas;

        // Queued asset clean-up runs only while a gameplay canvas is current.
        if (screenManager instanceof GameplayView || screenManager instanceof GameplayScreen)
            cleanUpPendingEvents();


        activateEvents(currentLevel);
        checkPendingRewards(currentLevel);
    }

    /**
     * Exact match against the comma-separated pending-reward list, so "e1" does not match "e10".
     */
    public static boolean isPendingParticipationReward(LiveEvent activeEvent) {
        String pendingEventIds = Preferences.getString("pendingParticipationRewardLiveEvents", "---");

        if (pendingEventIds.equals("---"))
            return false;

        String[] eventIds = pendingEventIds.split(",");
        if (GameMathUtils.arrayContainsExact(eventIds, activeEvent.config.eventId)) {
            return true;
        }
        return false;
    }

    /**
     * Builds one AIProfile per avatar. The difficulty comes from the profile block name with
     * "difficulty level" removed (case-insensitive, since the name is lowercased first), so
     * "Difficulty Level 3" gives 3, and the group comes from each child array's name. Then it
     * reads the baseline values and the per-level-range stage difficulties.
     */
    public static void parseAiProfiles(JsonValue eventsJsonValue) {
        maxDifficulty = 0;
        aiProfiles = new ObjectList<>();
        JsonValue aiValue = eventsJsonValue.get("AI");
        JsonValue.JsonIterator diffOfAiList = aiValue.get("profiles").iterator();
        while (diffOfAiList.hasNext()) {
            JsonValue ai = diffOfAiList.next();
            int difficultyLevel = Integer.parseInt(ai.name.toLowerCase().replace("difficulty level", "").trim());
            if (difficultyLevel > maxDifficulty) {
                maxDifficulty = difficultyLevel;
            }
            JsonValue.JsonIterator groupsOfAis = ai.iterator();
            while (groupsOfAis.hasNext()) {
                JsonValue group = groupsOfAis.next();
                String groupName = group.name;
                String[] avatars = group.asStringArray();
                for (int i = 0; i < avatars.length; i++) {
                    String avatar = avatars[i];
                    AIProfile profile = new AIProfile(avatar, groupName, difficultyLevel);
                    aiProfiles.add(profile);
                }
            }
        }

        baselineValues = new ObjectMap<>();
        // All four baseline keys must be present; a missing one makes get return null and the
        // asInt call fail.
        JsonValue baselineValuesJsonValue = aiValue.get("baselineValues");
        baselineValues.put("earnCoins", baselineValuesJsonValue.get("earnCoins").asInt());
        baselineValues.put("serveCustomers", baselineValuesJsonValue.get("serveCustomers").asInt());
        baselineValues.put("clearLevel", baselineValuesJsonValue.get("clearLevel").asInt());
        baselineValues.put("serveDishes", baselineValuesJsonValue.get("serveDishes").asInt());


        levelRangeDifficulties = new ObjectMap<>();
        JsonValue.JsonIterator levelRangeDifficultyValues = aiValue.get("levelRangeDifficultyValues").iterator();
        while (levelRangeDifficultyValues.hasNext()) {
            JsonValue levelRangeDifficultyJsonValue = levelRangeDifficultyValues.next();
            String levelRange = levelRangeDifficultyJsonValue.name;
            // The range name minus "level" goes to GameMathUtils.parseIntRange; pickAiProfiles
            // reads [0] and [1] as inclusive bounds.
            int[] levelRangeInts = GameMathUtils.parseIntRange(levelRange.replace("level", "").trim());
            int length = levelRangeDifficultyJsonValue.size;
            int[] stageDifficultyInts = new int[length];

            // Reads stage1Difficulty, stage2Difficulty and so on, up to the number of children; a
            // value such as "Level 2" or "group 2" becomes 2 once it is lowercased and both words
            // are stripped.
            for (int i = 0; i < length; i++) {
                stageDifficultyInts[i] = Integer.parseInt(levelRangeDifficultyJsonValue.get("stage" + (i + 1) + "Difficulty").asString().toLowerCase().replace("level", "").replace("group", "").trim());
            }
            levelRangeDifficulties.put(levelRangeInts, stageDifficultyInts);
        }

    }

    /**
     * Resets every catalogue and the active, pending and image collections, then restores
     * completion counts from Preferences and parses each event-type array that is present. Because
     * activeEvents is replaced here, loaded events from before are dropped until activateEvents
     * runs again.
     */
    public static void parseEventTypes(JsonValue eventsJsonValue) {
        eventImages = new ObjectMap<>();
        infiniteBoosterEvents = new ObjectList<>();
        taskEvents = new ObjectList<>();
        raceEvents = new ObjectList<>();
        puzzleEvents = new ObjectList<>();
        seasonalEvents = new ObjectList<>();

        activeEvents = new ObjectList<>();
        pendingEvents = new ObjectList<>();
        completedEventCounts = new ObjectMap<>();
        allEvents = new ObjectMap<>();

        String completedEvents = Preferences.getString("completedLiveEvents", "---");
        if (!completedEvents.equals("---") && !completedEvents.equals("")) {
            completedEventCounts = ObjectMap.deserialize(completedEvents);
        }

        LiveEventData eventConfig;
        JsonValue eventJsonArray;
        if (eventsJsonValue.has("infiniteBoosterEvents")) {
            eventJsonArray = eventsJsonValue.get("infiniteBoosterEvents");
            if (eventJsonArray != null) {
                JsonValue.JsonIterator jsonIterator = eventJsonArray.iterator();
                while (jsonIterator.hasNext()) {
                    JsonValue eventJsonValue = jsonIterator.next();
                    eventConfig = new LiveEventData(eventJsonValue);
                    // The type label passed to parseStages is the same string that
                    // queueParticipationReward later compares against config.eventType.
                    eventConfig.parseStages("InfiniteBoosterEvent", eventJsonValue);
                    infiniteBoosterEvents.add(eventConfig);
                    allEvents.put(eventConfig.eventId, eventConfig);
                }
            }
        }

        if (eventsJsonValue.has("taskEvents")) {
            eventJsonArray = eventsJsonValue.get("taskEvents");
            if (eventJsonArray != null) {
                JsonValue.JsonIterator jsonIterator = eventJsonArray.iterator();
                while (jsonIterator.hasNext()) {
                    JsonValue eventJsonValue = jsonIterator.next();
                    eventConfig = new LiveEventData(eventJsonValue);
                    eventConfig.parseStages("TaskEvent", eventJsonValue);
                    taskEvents.add(eventConfig);
                    allEvents.put(eventConfig.eventId, eventConfig);
                }
            }
        }

        if (eventsJsonValue.has("raceEvents")) {
            eventJsonArray = eventsJsonValue.get("raceEvents");
            if (eventJsonArray != null) {
                JsonValue.JsonIterator jsonIterator = eventJsonArray.iterator();
                while (jsonIterator.hasNext()) {
                    JsonValue eventJsonValue = jsonIterator.next();
                    eventConfig = new LiveEventData(eventJsonValue);
                    eventConfig.parseStages("RaceEvent", eventJsonValue);
                    raceEvents.add(eventConfig);
                    allEvents.put(eventConfig.eventId, eventConfig);
                }
            }
        }

        if (eventsJsonValue.has("puzzleEvents")) {
            eventJsonArray = eventsJsonValue.get("puzzleEvents");
            if (eventJsonArray != null) {
                JsonValue.JsonIterator jsonIterator = eventJsonArray.iterator();
                while (jsonIterator.hasNext()) {
                    JsonValue eventJsonValue = jsonIterator.next();
                    eventConfig = new LiveEventData(eventJsonValue);
                    eventConfig.parseStages("PuzzleEvent", eventJsonValue);
                    puzzleEvents.add(eventConfig);
                    allEvents.put(eventConfig.eventId, eventConfig);
                }
            }
        }

        if (eventsJsonValue.has("seasonalEvents")) {
            eventJsonArray = eventsJsonValue.get("seasonalEvents");
            if (eventJsonArray != null) {
                JsonValue.JsonIterator jsonIterator = eventJsonArray.iterator();
                while (jsonIterator.hasNext()) {
                    JsonValue eventJsonValue = jsonIterator.next();
                    eventConfig = new LiveEventData(eventJsonValue);
                    // seasonal events get no stage parsing
                    seasonalEvents.add(eventConfig);
                    allEvents.put(eventConfig.eventId, eventConfig);
                }
            }
        }
    }

    /**
     * levelToStartFrom, linearEventsOrder, loopingEventsOrder and userNames are required. The two
     * entry-fee flags are optional and keep their previous static values when absent. Ladder place
     * names must parse as integers.
     */
    public static void parseMisc(JsonValue eventsJsonValue) {
        JsonValue miscValue = eventsJsonValue.get("misc");
        levelToStartFrom = miscValue.get("levelToStartFrom").asInt();
        if (miscValue.has("disableEntryFeeForRepeatedStages"))
            disableEntryFeeForRepeatedStages = miscValue.get("disableEntryFeeForRepeatedStages").asBoolean();
        if (miscValue.has("disableEntryFeeForRepeatedEvents"))
            disableEntryFeeForRepeatedEvents = miscValue.get("disableEntryFeeForRepeatedEvents").asBoolean();

        linearEventsOrder = new ObjectMap<>();
        JsonValue.JsonIterator linearIterator = miscValue.get("linearEventsOrder").iterator();
        while (linearIterator.hasNext()) {
            JsonValue lEIObject = linearIterator.next();
            int placeInLadder = Integer.parseInt(lEIObject.name);
            String taskId = lEIObject.asString();
            linearEventsOrder.put(placeInLadder, taskId);
        }

        loopingEventsOrder = new ObjectMap<>();
        JsonValue.JsonIterator loopingIterator = miscValue.get("loopingEventsOrder").iterator();
        while (loopingIterator.hasNext()) {
            JsonValue lEIObject = loopingIterator.next();
            int placeInLadder = Integer.parseInt(lEIObject.name);
            String taskId = lEIObject.asString();
            loopingEventsOrder.put(placeInLadder, taskId);
        }


        userNames = new ObjectList<>();
        userNames.addAll(miscValue.get("userNames").asStringArray());

        avatarToCountry = new ObjectMap<>();
        String userCountry = DeviceInfo.userCountry;


        // The JSON name is the avatar and the value is the country, but the map is stored country
        // to avatar so that the device country can look up an avatar; if several avatars list the
        // same country, the last one wins.
        if (miscValue.has("avatarToCountryMapping")) {
            JsonValue.JsonIterator linearIterator2 = miscValue.get("avatarToCountryMapping").iterator();
            while (linearIterator2.hasNext()) {
                JsonValue lEIObject = linearIterator2.next();
                String avatar = lEIObject.name;
                String country = lEIObject.asString();
                avatarToCountry.put(country, avatar);
            }
        }

        // Sets the player avatar from the device country, using "avatar1" when the country has no
        // mapping.
        if (avatarToCountry.containsKey(userCountry)) {
            PlayerProfile.setAvatar(avatarToCountry.get(userCountry));
        } else {
            PlayerProfile.setAvatar("avatar1");
        }
    }

    /**
     * Removes every occurrence of the id from a comma-separated list. Example: "a,b,a,c" minus "a"
     * gives "b,c". Removing the only id returns "" rather than "---", and "---" itself is returned
     * unchanged.
     */
    public static String removeIdFromList(String csVSList, String eventId) {
        if (csVSList.equals("---"))
            return csVSList;

        ObjectList<String> eventIds = new ObjectList<>();
        String[] rewardedEventIds = csVSList.split(",");
        for (int i = 0; i < rewardedEventIds.length; i++) {
            eventIds.add(rewardedEventIds[i]);
        }
        for (int i = 0; i < eventIds.size(); i++) {
            if (eventIds.get(i).equals(eventId)) {
                eventIds.removeAt(i);
                i--;
            }
        }
        StringBuilder rewardedEventIdsBuilder = new StringBuilder();
        for (int i = 0; i < eventIds.size(); i++) {
            if (i > 0) {
                rewardedEventIdsBuilder.append(",");
            }
            rewardedEventIdsBuilder.append(eventIds.get(i));
        }
        return rewardedEventIdsBuilder.toString();
    }

    /**
     * Updates both the persisted pending-reward list and the in-memory pendingEvents, removing all
     * entries with this id.
     */
    public static void removePendingReward(LiveEvent event) {
        Preferences.putString("pendingParticipationRewardLiveEvents", LiveEventManager2.removeIdFromList(Preferences.getString("pendingParticipationRewardLiveEvents", "---"), event.config.eventId));
        for (int i = 0; i < pendingEvents.size(); i++) {
            if (event.config.eventId.equals(pendingEvents.get(i).config.eventId)) {
                pendingEvents.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Applies state 1 to every active event that reports isActive.
     */
    public static void updateActiveEvents() {
        for (int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent activeEvent = activeEvents.get(i);
            if (activeEvent.isActive())
                activeEvent.setEventState(1);
        }
    }


    /**
     * Each key of the JSON is a delay in hours from the original request. Example: key "1.5" gives
     * 5,400,000 ms, and with 600,000 ms already elapsed it is scheduled 4,800,000 ms from now.
     * Notifications whose time has passed are skipped and use no ID.
     */
    public static void scheduleNotifications(String notifsJson, long timeElapsedSinceRequest) {
        int notificationID = 2000;
        ObjectList<Integer> notifIDs = new ObjectList<>();
        try {
            JSONObject allNotifications = new JSONObject(notifsJson);
            Iterator<String> allNotificationsIterator = allNotifications.keys();

            while (allNotificationsIterator.hasNext()) {
                String key = allNotificationsIterator.next();    // hours
                long delayMs = (long) (Float.parseFloat(key) * 60 * 60 * 1000);

                delayMs = delayMs - timeElapsedSinceRequest;

                if (delayMs <= 0) // the scheduled time has already passed
                    continue;

                JSONObject content = allNotifications.getJSONObject(key);
                String title = content.getString("title");
                JSONArray allMessages = content.getJSONArray("message");
                // One message is chosen at random from the "message" array of each entry.
                int index = ArrayUtil.randomIndex(allMessages.length());
                String text = allMessages.getString(index);

                String icon = content.has("image_url") ? content.getString("image_url") : null;
                String banner = content.has("banner") ? content.getString("banner") : null;
                String bannerExpanded = content.has("banner_expanded") ? content.getString("banner_expanded") : null;
                String customStyle = content.has("customStyle") ? content.getString("customStyle") : null;

                JSONObject payload = new JSONObject();
                if (content.has("payload")) {
                    payload = content.getJSONObject("payload");
                }

                // IDs start at 2000 and increase by one for each notification actually scheduled,
                // so clearNotifications can cancel them all from the saved list.
                LocalNotifications.schedule(notificationID, delayMs, title, text, icon, banner, bannerExpanded, bannerExpanded, customStyle, payload.toString());

                notifIDs.add(notificationID);
                notificationID++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The saved ID list is only overwritten when something was scheduled; otherwise any
        // earlier list stays for clearNotifications.
        if (notifIDs.size() > 0) {
            Preferences.putString("liveEventNotifIDs", notifIDs.toString());
        }
    }

    /**
     * Stored as the text "true" or "false"; activateEvents parses it and resets it to false after
     * one use.
     */
    public static void setRemoveEventOnLose(boolean remove) {
        String value = "" + remove;
        Preferences.putString("removeEventOnLose", "" + value);
    }

    /**
     * Walks activeEvents and adds the points only to events whose state is 0.
     */
    public static void applyToPendingEvents(String attribute, int points) {
        for (int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent e = activeEvents.get(i);
            if (e.getEventState() == 0) {
                e.addProgress(attribute, points);
            }
        }
    }

    /**
     * Increments the stored completion count. Example: absent becomes "1", and "2" becomes "3".
     * The whole map is re-serialized on every call.
     */
    public static void markCompleted(LiveEvent event) {
        String eventId = event.config.eventId;
        if (completedEventCounts.containsKey(eventId)) {
            int count = Integer.parseInt(completedEventCounts.get(eventId));
            count++;
            completedEventCounts.put(eventId, "" + count);
        } else {
            completedEventCounts.put(eventId, 1 + "");
        }
        Preferences.putString("completedLiveEvents", ObjectMap.serialize(completedEventCounts));
    }

    /**
     * Only race and puzzle events in which no stage was won get a participation reward. The id is
     * added to the persisted list at most once, and pendingEvents is then rebuilt from scratch.
     * Passing -1 bypasses the start-level gate in checkPendingRewards.
     */
    public static void queueParticipationReward(LiveEvent event) {
        if (event.getStagesWon() != 0)
            return;
        String eventType = event.config.eventType;
        if (!"RaceEvent".equals(eventType) && !"PuzzleEvent".equals(eventType))
            return;

        String pendingEventIds = Preferences.getString("pendingParticipationRewardLiveEvents", "---");
        if (!GameMathUtils.arrayContainsExact(pendingEventIds.split(","), event.config.eventId))
            Preferences.putString("pendingParticipationRewardLiveEvents", appendId(pendingEventIds, event.config.eventId));

        pendingEvents = new ObjectList<>();
        checkPendingRewards(-1);
    }

    /**
     * Appends without a duplicate check; cleanUpPendingEvents processes and clears the whole queue
     * in one pass.
     */
    public static void addToCleanUpQueue(LiveEvent event) {
        Preferences.putString("cleanUpPendingLiveEventsQueue", appendId(Preferences.getString("cleanUpPendingLiveEventsQueue", "---"), event.config.eventId));
    }

    /**
     * Treats "---" as the empty list. Example: ("---", "e1") gives "e1", and ("e1", "e2") gives
     * "e1,e2". An empty id leaves the list unchanged.
     */
    public static String appendId(String list, String id) {
        if (id.equals("")) {
            return list;
        }
        if (list.equals("---")) {
            list = id;
        } else {
            list += "," + id;
        }
        return list;
    }

    /**
     * Checks for the event's asset folder among the internal files, as opposed to a downloaded
     * bundle cache.
     */
    public static boolean isDownloaded(LiveEventData config) {
        return Gdx.files.internal(config.getAssetFolderPath()).exists();
    }

    /**
     * Cancels each ID saved by scheduleNotifications, then marks the list empty so a second call
     * does nothing.
     */
    public static void clearNotifications() {
        String eventNotif = Preferences.getString("liveEventNotifIDs", "---");
        if (eventNotif.equals("---")) {
            return;
        }
        ObjectList<Integer> notifIDs = GameMathUtils.parseIntSet(eventNotif);
        for (int i = 0; i < notifIDs.size(); i++) {
            LocalNotifications.cancel(notifIDs.get(i));
        }
        Preferences.putString("liveEventNotifIDs", "---");
    }


    /**
     * Rebuilds the active event list for the current placement level. Previously activated events
     * are restored from Preferences; if none remain, the next event from the ladder is started,
     * and then each event's state is settled. The list is appended to, not cleared, so it relies
     * on parseEventTypes having just replaced activeEvents.
     */
    public static void activateEvents(int placementLevel) {
        debugTrace = "1";
        isBeforeStartLevel = false;
        // A focused event bypasses both the start-level gate and the cooldown.
        if (focusedEventId == null) {
            isBeforeStartLevel = placementLevel < levelToStartFrom;
            if (isBeforeStartLevel)
                return;
            if (isInCoolDown())
                return;
        }

        boolean removeEventOnLose = Boolean.parseBoolean(Preferences.getString("removeEventOnLose", "false"));
        String activatedEvents = Preferences.getString("activatedEvents", "---");
        debugTrace += "x" + activatedEvents;

        if (!activatedEvents.equals("---")) {
            String[] activatedEventIds = activatedEvents.split(",");
            for (int i = 0; i < activatedEventIds.length; i++) {
                String eventId = activatedEventIds[i];
                // Ids that no longer exist in the catalogue are skipped but stay in the
                // "activatedEvents" preference.
                LiveEventData config = allEvents.get(eventId);
                if (config != null) {
                    LiveEvent activeEvent = new LiveEvent(config);
                    activeEvent.loadState();
                    // A restored event still at stage 0 is reported as a reactivation and reset
                    // before its opponents are synced and its state is saved.
                    if (activeEvent.stage == 0) {
                        sendReactivateAnalytics(activeEvent);
                        activeEvent.reset();
                    }
                    activeEvent.syncEnemies();
                    activeEvent.saveState();
                    activeEvents.add(activeEvent);
                }
            }
        }

        // Keeps only the focused event; if it was not among the restored ones, the list empties
        // and the block below starts it.
        if (focusedEventId != null) {
            for (int i = 0; i < activeEvents.size(); i++) {
                if (!activeEvents.get(i).config.eventId.equals(focusedEventId)) {
                    activeEvents.removeAt(i);
                    i--;
                }
            }
        }

        // Starts a new event only when nothing is active, and records its id in "activatedEvents"
        // so the next call restores it instead.
        if (activeEvents.size() == 0) {
            debugTrace += "x2";
            LiveEventData config = getCurrentEvent();
            if (config != null) {
                debugTrace += "x3" + config.eventId;
                LiveEvent activeEvent = new LiveEvent(config);
                activeEvent.reset();
                String activated = Preferences.getString("activatedEvents", "---");
                activated = appendId(activated, config.eventId);
                Preferences.putString("activatedEvents", activated);
                activeEvents.add(activeEvent);
            }
        }
        for (int i = 0; i < activeEvents.size(); i++) {
            LiveEvent activeEvent = activeEvents.get(i);
            activeEvent.notifyEntriesStart();
            activeEvent.notifyEntriesEnd();

            debugTrace += "x4";

            // Java precedence groups this as (removeEventOnLose && isActive) || canClaimReward,
            // and that group is gated by the intro having been shown and time remaining.
            // Otherwise, a finished task with no further stage unlocked completes the event.
            if (activeEvent.isIntroShown() && activeEvent.getTimeRemaining() > 0 &&
                    (removeEventOnLose && activeEvent.isActive() || activeEvent.canClaimReward())) {
                activeEvent.setEventState(1);
                debugTrace += "x5";
            } else if (activeEvent.isTaskCompleted() && !activeEvent.isNextStageUnlocked()) {
                completeEvent(activeEvent);
                debugTrace += "x6";
            }
        }

        // The lose flag is consumed by a single activation pass.
        if (removeEventOnLose) {
            debugTrace += "x7";
            setRemoveEventOnLose(false);
        }
    }

    /**
     * Deletes saved state and asset bundles for each queued event except the focused one, then
     * clears the whole queue. Unknown ids and the focused id are therefore dropped from the queue,
     * not kept.
     */
    public static void cleanUpPendingEvents() {
        String pendingCleanUp = Preferences.getString("cleanUpPendingLiveEventsQueue", "---");
        if (pendingCleanUp.equals("---")) {
            return;
        }
        String[] pendingCompleted = pendingCleanUp.split(",");
        for (int i = 0; i < pendingCompleted.length; i++) {
            String pendingEventId = pendingCompleted[i];
            LiveEventData pendingEvent = allEvents.get(pendingEventId);
            if (pendingEvent != null && !pendingEvent.eventId.equals(focusedEventId))
                cleanUpEvent(pendingEvent);
        }
        Preferences.putString("cleanUpPendingLiveEventsQueue", "---");
    }

    /**
     * A placement of -1 skips the start-level gate. Example: with levelToStartFrom 5, placement 3
     * returns early, but -1 proceeds. An event is added only when it is not already active and
     * still has reward names; entries already in pendingEvents are not checked.
     */
    public static void checkPendingRewards(int placementLevel) {
        if (placementLevel > -1 && placementLevel < levelToStartFrom)
            return;
        String pendingRewardedEventsQueue = Preferences.getString("pendingParticipationRewardLiveEvents", "---");
        if (!pendingRewardedEventsQueue.equals("---")) {
            String[] pendingRewardEvents = pendingRewardedEventsQueue.split(",");
            for (int i = 0; i < pendingRewardEvents.length; i++) {
                String eventId = pendingRewardEvents[i];

                LiveEventData config = allEvents.get(eventId);
                if (config == null) {
                    continue;
                }
                LiveEvent activeEvent = new LiveEvent(config);
                activeEvent.loadState();
                if (!containsEvent(activeEvents, activeEvent)) {
                    if (activeEvent.hasRewardNames()) {
                        pendingEvents.add(activeEvent);
                    }
                }
            }
        }
    }

    /**
     * Assumes allEvents has been built; getActiveEventOrNull is the variant that also accepts a
     * null catalogue.
     */
    public static LiveEventData getCurrentEvent() {
        if (allEvents.size() == 0)
            return null;
        if (focusedEventId != null)
            return allEvents.get(focusedEventId);
        return resolveCurrentEvent();
    }

    /**
     * Matches by event id, so distinct LiveEvent objects for the same config count as equal.
     */
    public static boolean containsEvent(ObjectList<LiveEvent> events, LiveEvent event) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).config.eventId.equals(event.config.eventId))
                return true;
        }
        return false;
    }

    /**
     * Records the completion, moves the id from the activated list to the current-loop completed
     * list and sets state 2. Assets are queued for clean-up unless a participation reward is still
     * pending. Then the ladder advances.
     */
    public static void completeEvent(LiveEvent activeEvent) {
        markCompleted(activeEvent);
        String linearEventsCompleted = appendId(Preferences.getString("completedLiveEventsCurrentLoop", "---"), activeEvent.config.eventId);

        Preferences.putString("completedLiveEventsCurrentLoop", linearEventsCompleted);
        String activatedEvents = Preferences.getString("activatedEvents", "---");
        activatedEvents = removeIdFromList(activatedEvents, activeEvent.config.eventId);
        Preferences.putString("activatedEvents", activatedEvents);
        activeEvent.setEventState(2);
        GameFlow.clearCaches();
        if (!LiveEventManager2.isPendingParticipationReward(activeEvent)) {
            LiveEventManager2.addToCleanUpQueue(activeEvent);
        }

        // On the looping ladder, the place advances only when every id listed at the current place
        // is in the current-loop completed list. Example: place 2 lists "e3,e4" and the completed
        // list is "e1,e3", so nothing changes; once e4 completes, the place becomes 3 and the
        // cooldown starts. A place with no entry never advances.
        int level = Integer.parseInt(Preferences.getString("placeInLiveEventLoopingLadder", "-999"));
        if (level != -999) {
            String eventsInNextLevel = loopingEventsOrder.get(level);
            if (eventsInNextLevel != null) {
                String eventsToCompleteInCurrentLevel[] = eventsInNextLevel.split(",");
                for (int i = 0; i < eventsToCompleteInCurrentLevel.length; i++) {
                    if (!GameMathUtils.arrayContainsExact(linearEventsCompleted.split(","), eventsToCompleteInCurrentLevel[i])) {
                        return;
                    }
                }
                level++;
                Preferences.putString("placeInLiveEventLoopingLadder", level + "");
                Preferences.putString("liveEventLadderProgressedTime", GameUtils.now() + "");
                Preferences.putString("liveEventCoolDownTime", "" + activeEvent.config.coolDownTime);
            }
        } else {
            // On the linear ladder, every completion advances the place by one, starting from the
            // default of 1, and no cooldown is set.
            level = Integer.parseInt(Preferences.getString("placeInLiveEventLinearLadder", "1"));
            level++;
            Preferences.putString("placeInLiveEventLinearLadder", "" + level);
        }
    }

    /**
     * Drops the event collections; the ladder orders, baselines, level ranges and settings are
     * kept. The null-tolerant getters then return null.
     */
    public static void clearAll() {
        eventImages = null;
        infiniteBoosterEvents = null;
        taskEvents = null;
        raceEvents = null;
        puzzleEvents = null;
        seasonalEvents = null;
        activeEvents = null;
        pendingEvents = null;
        completedEventCounts = null;
        allEvents = null;
        aiProfiles = null;
        userNames = null;
    }

    /**
     * Removes the per-event saved data and deletes its asset bundle cache.
     */
    public static void cleanUpEvent(LiveEventData pendingEvent) {
        Preferences.remove("liveEventData_" + pendingEvent.eventId);
        AssetBundleManager.deleteBundle(pendingEvent.getAssetCacheName());
    }

    /**
     * Finds the first level range, in map iteration order, that contains levelNumber and takes the
     * difficulty for the 1-based stageNumber; with no matching range the difficulty stays 1.
     * Profiles at that difficulty are grouped by group name, and one group is returned at random.
     * Example: range [1,10] holding [2,3] with level 7 and stage 2 gives difficulty 3.
     */
    public static ObjectList<AIProfile> pickAiProfiles(int stageNumber, int levelNumber) {
        int difficultyLevel = 1;
        ObjectIterator<int[]> keysIterator = levelRangeDifficulties.keyIterator();
        while (keysIterator.hasNext()) {
            int[] levelRange1 = keysIterator.next();
            int minLevel = levelRange1[0];
            int maxLevel = levelRange1[1];
            if (levelNumber >= minLevel && levelNumber <= maxLevel) {
                int[] GroupStageDiff = levelRangeDifficulties.get(levelRange1);
                int index = stageNumber - 1;

                // A stage number beyond the configured stages fails the array lookup, which is
                // rethrown as a RuntimeException.
                try {
                    difficultyLevel = GroupStageDiff[index];
                } catch (Exception E) {
                    throw new RuntimeException(E);
                }
                break;
            }
        }


        ObjectMap<String, ObjectList<AIProfile>> groupMap = new ObjectMap<>();

        for (int i = 0; i < aiProfiles.size(); i++) {
            AIProfile aiProfile = aiProfiles.get(i);
            if (aiProfile.difficultyLevel == difficultyLevel) {
                ObjectList<AIProfile> profilesInThisGroup = groupMap.get(aiProfile.groupName);
                if (profilesInThisGroup == null) {
                    profilesInThisGroup = new ObjectList<>();
                    profilesInThisGroup.add(aiProfile);
                    groupMap.put(aiProfile.groupName, profilesInThisGroup);
                } else {
                    profilesInThisGroup.add(aiProfile);
                    groupMap.put(aiProfile.groupName, profilesInThisGroup);
                }
            }
        }
        int randomGroupToPick = GameUtils.randomIndex(groupMap.size());
        String key = (String) groupMap.keyArray()[randomGroupToPick];
        return groupMap.get(key);
    }


    /**
     * Returns a new list of the profiles matching both difficulty and group, in parse order; the
     * list is empty when none match.
     */
    public static ObjectList<AIProfile> getAiProfilesFor(int diffLevel, String groupName) {
        ObjectList<AIProfile> aiProfilesList = new ObjectList<>();
        for (int i = 0; i < aiProfiles.size(); i++) {
            AIProfile profile = aiProfiles.get(i);
            if (profile.difficultyLevel == diffLevel && profile.groupName.equals(groupName))
                aiProfilesList.add(profile);
        }

        return aiProfilesList;
    }

    /**
     * Returns null before loading or after clearAll. Otherwise it returns the copy, minus
     * unavailable events when checkAvailability is set.
     */
    public static ObjectList<LiveEvent> getActiveEvents(boolean checkAvailability) {
        if (activeEvents == null) {
            return null;
        }

        ObjectList<LiveEvent> availableEvents = activeEvents.copy();
        for (int i = 0; i < availableEvents.size(); i++) {
            LiveEvent event = availableEvents.get(i);
            if (checkAvailability && !event.isAvailable()) {
                availableEvents.removeAt(i);
                i--;
            }
        }
        return availableEvents;
    }

    /**
     * Uses the font that preloadFonts stored for this event; if there is none, it uses the game
     * font of the same name.
     */
    public static SpriteFont getEventImage(LiveEvent activeEvent, String imageIdentifier) {
        Object spriteFont = (eventImages != null ? eventImages.get(activeEvent.config.eventId + "/" + imageIdentifier) : null);
        return (spriteFont != null) ? (SpriteFont) spriteFont : GameConfig.getFontByName(imageIdentifier);
    }

    /**
     * Unknown names fall back to linear; a null name makes the string switch throw a
     * NullPointerException.
     */
    public static Interpolation toInterpolation(String interpolationName) {
        switch (interpolationName) {
            case "linear":
                return Interpolation.linear;
            case "circle":
                return Interpolation.circle;
            case "circleIn":
                return Interpolation.circleIn;
            case "circleOut":
                return Interpolation.circleOut;
            case "exp5":
                return Interpolation.exp5;
            case "exp5In":
                return Interpolation.exp5In;
            case "exp5Out":
                return Interpolation.exp5Out;
            case "fade":
                return Interpolation.fade;
            case "fastSlow":
                return Interpolation.fastSlow;
            case "pow2":
                return Interpolation.pow2;
            case "pow2In":
                return Interpolation.pow2In;
            case "pow2InInverse":
                return Interpolation.pow2InInverse;
            case "pow2Out":
                return Interpolation.pow2Out;
            case "pow2OutInverse":
                return Interpolation.pow2OutInverse;
            case "pow3":
                return Interpolation.pow3;
        }
        return Interpolation.linear;
    }

    /**
     * The same fifteen names that toInterpolation recognises, in alphabetical order.
     */
    public static ObjectList<String> getInterpolationNames() {
        ObjectList<String> interpolationNames = new ObjectList<>();
        interpolationNames.add("circle");
        interpolationNames.add("circleIn");
        interpolationNames.add("circleOut");
        interpolationNames.add("exp5");
        interpolationNames.add("exp5In");
        interpolationNames.add("exp5Out");
        interpolationNames.add("fade");
        interpolationNames.add("fastSlow");
        interpolationNames.add("linear");
        interpolationNames.add("pow2");
        interpolationNames.add("pow2In");
        interpolationNames.add("pow2InInverse");
        interpolationNames.add("pow2Out");
        interpolationNames.add("pow2OutInverse");
        interpolationNames.add("pow3");
        return interpolationNames;
    }

    /**
     * Returns the first catalogue event listed at this linear place. Example: "e5,e6" with e5
     * unknown returns e6. It returns null when the place has no entry or none of its ids are
     * known.
     */
    public static LiveEventData getLinearEvent(int placeInLadder) {
        String taskEvents = linearEventsOrder.get(placeInLadder);
        if (taskEvents == null) {
            return null;
        }
        String[] eventIds = taskEvents.split(",");
        LiveEventData config = null;
        for (int i = 0; i < eventIds.length; i++) {
            String taskEventId = eventIds[i];
            config = allEvents.get(taskEventId);
            if (config != null) {
                return config;
            }
        }
        return null;
    }

    /**
     * Walks looping places upward until one lists a known event. On reaching a place with no
     * entry, it wraps once: it resets the saved looping place to 1, clears the current-loop
     * completed list and uses the first linear place's ids. Running past the end a second time
     * returns null. The wrap writes Preferences even though the caller only asked for a lookup.
     */
    public static LiveEventData getLoopingEvent(int placeInLadder) {
        LiveEventData config = null;
        boolean wrapped = false;
        while (config == null) {
            String taskEvents = loopingEventsOrder.get(placeInLadder);
            if (taskEvents == null) { // past the end of the looping order: start over
                if (wrapped)
                    return null;
                wrapped = true;
                taskEvents = linearEventsOrder.get(1);
                Preferences.putString("placeInLiveEventLoopingLadder", 1 + "");
                Preferences.putString("completedLiveEventsCurrentLoop", "---");
                placeInLadder = 1;
            }
            String[] eventIds = taskEvents.split(",");
            for (int i = 0; i < eventIds.length; i++) {
                String taskEventId = eventIds[i];
                config = allEvents.get(taskEventId);
                if (config != null) {
                    return config;
                }
            }
            placeInLadder++;
        }
        return config;
    }

    /**
     * Same as getCurrentEvent, but returns null when the catalogue is null, such as after
     * clearAll.
     */
    public static LiveEventData getActiveEventOrNull() {
        if (allEvents == null || allEvents.size() == 0) {
            return null;
        }
        if (focusedEventId != null)
            return allEvents.get(focusedEventId);
        return resolveCurrentEvent();
    }

    /**
     * Uses the looping ladder once its place has been saved. Otherwise it reads the linear place,
     * defaulting to 1. When the linear order has no event there, it switches permanently to
     * looping place 1 and starts a fresh loop.
     */
    public static LiveEventData resolveCurrentEvent() {
        int level = Integer.parseInt(Preferences.getString("placeInLiveEventLoopingLadder", "-999"));
        LiveEventData returnConfig = null;
        if (level != -999) {
            returnConfig = getLoopingEvent(level);
        } else {
            level = Integer.parseInt(Preferences.getString("placeInLiveEventLinearLadder", "1"));
            returnConfig = getLinearEvent(level);
            if (returnConfig != null) {
                return returnConfig;
            }

            Preferences.putString("placeInLiveEventLoopingLadder", 1 + "");
            Preferences.putString("completedLiveEventsCurrentLoop", "---");
            returnConfig = getLoopingEvent(1);
        }
        return returnConfig;
    }

    /**
     * Returns null before loading or after clearAll; otherwise a list of pending events that
     * report themselves available.
     */
    public static ObjectList<LiveEvent> getPendingEventsFiltered() {
        if (pendingEvents == null) {
            return null;
        }
        ObjectList<LiveEvent> availablePendingEvents = pendingEvents.copy();
        for (int i = 0; i < availablePendingEvents.size(); i++) {
            LiveEvent pendingEvent = availablePendingEvents.get(i);
            if (!pendingEvent.isAvailable()) {
                availablePendingEvents.removeAt(i);
                i--;
            }
        }
        return availablePendingEvents;
    }

    /**
     * Picks at random from the configured names that no current ladder player uses. When the list
     * is missing, empty or fully taken, it returns "user" plus a random suffix.
     */
    public static String pickUserName(ObjectList<LiveEventPlayer> ladderPlayers) {
        if (userNames != null && userNames.size() > 0) {
            ObjectList<String> clonedNames = new ObjectList<>();
            clonedNames.addAll(userNames);
            if (ladderPlayers.size() > 0) {
                for (int i = 0; i < clonedNames.size(); i++) {
                    String clonedUserName = clonedNames.get(i);
                    for (int j = 0; j < ladderPlayers.size(); j++) {
                        String playerName = ladderPlayers.get(j).getUserName();
                        if (playerName.equals(clonedUserName)) {
                            clonedNames.removeAt(i);
                            i--;
                            break;
                        }
                    }
                }
            }
            if (clonedNames.size() > 0) {
                int index = GameUtils.randomInt(0, clonedNames.size());
                return clonedNames.get(index);
            }
        }
        return "user" + GameUtils.randomSuffix();
    }
}
