/*
 * Turns a live event's configured texts for one message key into fonts attached to skeleton bones
 * and draws them at those bones. The constructor fetches the TextToShow list, replaces "#"
 * placeholders with values from the event, the profile and the level info, and groups the
 * resulting StringFont entries per bone in boneTexts. Those values are fixed once built. On each
 * render every bone's list is centred at the bone's world position and scale, with
 * "#timeRemaining" filled in again each frame from the event. A debug toggle instead draws each
 * bone's configuration path.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

import java.util.regex.Matcher;

public class TextBlock {
    public final String messageKey;
    /**
     * Null when the three-argument constructor is used; only the "#checkpointTarget" placeholder
     * reads it.
     */
    public final LiveEventCheckPoint checkPoint;
    public final LiveEvent liveEvent;
    public final ArrayList<TextToShow> textsToShow;
    /**
     * Maps each Bone to an ArrayList of StringFont in configuration order.
     */
    public DictionaryKeyValue boneTexts;

    public TextBlock(LiveEvent event, String messageKey, SpineSkeleton skeleton) {
        this(null, event, messageKey, skeleton);
    }

    public TextBlock(LiveEventCheckPoint checkPoint, LiveEvent event, String messageKey, SpineSkeleton skeleton) {
        this.messageKey = messageKey;
        this.checkPoint = checkPoint;
        boneTexts = new DictionaryKeyValue();
        liveEvent = event;
        // event must not be null, since both this call and the placeholder values use it.
        textsToShow = event.getTextsToShow(messageKey);
        addTextsToBones(event, textsToShow, skeleton);
    }

    /**
     * Texts whose bone is missing are logged and skipped; several texts on one bone are appended
     * to the same list and drawn together.
     */
    public final void addTextsToBones(LiveEvent liveEvent, ArrayList<TextToShow> textsToShow, SpineSkeleton skeleton) {
        if (textsToShow != null && textsToShow.size() > 0) {
            for (int i = 0; i < textsToShow.size(); i++) {
                TextToShow currentText = textsToShow.get(i);
                String resolvedText = resolvePlaceholders(currentText.text, liveEvent);
                Bone bone = skeleton.skeleton.findBone(currentText.boneName);
                if (bone == null) {
                    Debug.logInfo("TEXT TO SHOW BONE NOT FOUND: " + currentText.boneName);
                    continue;
                }
                if (boneTexts.containsKey(bone)) {
                    ArrayList<StringFont> currentTextsToShow = (ArrayList<StringFont>) boneTexts.get(bone);
                    StringFont newText = new StringFont(LiveEventsSystem.getEventFont(liveEvent, currentText.fontName), resolvedText);
                    newText.setTextScale(currentText.scale);
                    currentTextsToShow.add(newText);
                } else {
                    StringFont newText = new StringFont(LiveEventsSystem.getEventFont(liveEvent, currentText.fontName), resolvedText);
                    newText.setTextScale(currentText.scale);
                    ArrayList<StringFont> bonePriceTexts = new ArrayList<>();
                    bonePriceTexts.add(newText);
                    boneTexts.put(bone, bonePriceTexts);
                }
            }
        }


    }

    /**
     * Linear search by bone data name that returns the first matching entry or null; render uses
     * it only in debug mode.
     */
    public final TextToShow findTextToShow(Bone bone) {
        for (int i = 0; textsToShow != null && i < textsToShow.size(); i++) {
            TextToShow text = textsToShow.get(i);
            if (text.boneName.equals(bone.getData().getName())) {
                return text;
            }
        }
        return null;
    }

    public void renderTexts(PolygonSpriteBatch g, float scale) {
        if (boneTexts == null) {
            return;
        }
        // A negative scale is treated as its magnitude.
        scale = Math.abs(scale);

        Iterator iterator = boneTexts.iterator2();

        while (iterator.hasNext()) {
            Bone key = (Bone) iterator.next();
            ArrayList<StringFont> list = (ArrayList<StringFont>) boneTexts.get(key);
            // In debug mode the configuration path of the bone's text is drawn instead of the
            // texts.
            if (Debug.debugKeyToggleZ) {
                TextToShow text = findTextToShow(key);
                if (text != null) {

                    Bitmap.drawTextCenteredColored(g, text.placePath, key.getWorldX(), key.getWorldY(), Point.ZERO, 0.8f, 1, 200, 32);
                }
            } else {
                // The stored list keeps the "#timeRemaining" template; a resolved copy is built
                // for each frame.
                list = applyTimeRemaining(list);
                GameFont.centerStringFonts(list, key.getWorldScaleX()*scale);
                GameFont.drawStringFonts(g, list, key.getWorldX(), key.getWorldY());
            }
        }
    }

    /**
     * Text without '#' comes back unchanged; otherwise each placeholder is checked and replaced in
     * turn through regex replaceAll.
     */
    public String resolvePlaceholders(String text, LiveEvent currentLiveEvent) {
        if (!text.contains("#")) {
            return text;
        }

        if (text.contains("#objectiveTarget")) {
            // The remaining target, with the argument true when the event does not loop.
            text = text.replaceAll("#objectiveTarget", currentLiveEvent.getRemainingTarget(!currentLiveEvent.data.isLooping)+"");
        }

        if (text.contains("#objectiveStartLevel")) {

            // The level cleared when the event began: e.g. latest cleared 120 with progress 15
            // gives "105".
            text = text.replaceAll("#objectiveStartLevel", LevelInfo.getLatestLevelCleared() - currentLiveEvent.getPlayerProgressInt() + "");
        }

        if (text.contains("#currentStage")) {

            text = text.replaceAll("#currentStage", currentLiveEvent.currentStage + "");
        }

        if (text.contains("#coinSymbol")) {

            text = text.replaceAll("#coinSymbol", "~");
        }

        // The checkpoint goal, offset by the starting level for a non-looping clearLevel event:
        // goal 10, latest cleared 120 and progress 15 give 10 + 105 = "115". checkPoint must be
        // set for this placeholder.
        if (text.contains("#checkpointTarget")) {
            String requirementAction = currentLiveEvent.getCurrentRequirement()[0];
            int target = checkPoint.goal;
            int latestLevelCleared = LevelInfo.getLatestLevelCleared() - currentLiveEvent.getPlayerProgressInt();
            if (requirementAction.equals("clearLevel")) {
                if (!currentLiveEvent.data.isLooping) {
                    target += latestLevelCleared;
                }
            }
            text = text.replaceAll("#checkpointTarget", target + "");
        }

        // Puzzle events show "progress/target", non-looping clearLevel events show the latest
        // cleared level, and everything else shows the raw progress number.
        if (text.contains("#playerProgress")) {

            String requirementAction = currentLiveEvent.getCurrentRequirement()[0];
            int playerProgress = currentLiveEvent.getPlayerProgressInt();
            String val = playerProgress + "";
            if ("PuzzleEvent".equals(currentLiveEvent.data.eventType)) {
                val = playerProgress + "/" + currentLiveEvent.getRemainingTarget(false);
            } else {
                if (requirementAction.equals("clearLevel")) {
                    if (!currentLiveEvent.data.isLooping) {
                        int latestLevelCleared = LevelInfo.getLatestLevelCleared();
                        val = latestLevelCleared + "";
                    }
                }
            }
            text = text.replaceAll("#playerProgress", val);
        }

        // Only the first index matched in this else-if chain is replaced per call, so a text
        // holding both "#AIProgress1" and "#AIProgress2" keeps the second. Each value follows the
        // player rules, except that non-looping clearLevel adds levelsPlayedAtStartOfEvent, e.g.
        // 100 + 7 gives "107".
        if (text.contains("#AIProgress") && currentLiveEvent.enemyPlayers != null) {
            String requirementAction = currentLiveEvent.getCurrentRequirement()[0];
            int levelsPlayedAtStartOfEvent = currentLiveEvent.levelsPlayedAtStartOfEvent;
            if (text.contains("#AIProgress1") && currentLiveEvent.enemyPlayers.size() > 0) {
                int aIProgress = (int) currentLiveEvent.enemyPlayers.get(0).getProgress();
                String val = aIProgress + "";
                if ("PuzzleEvent".equals(currentLiveEvent.data.eventType)) {
                    val = aIProgress + "/" + currentLiveEvent.getRemainingTarget(false);
                } else {
                    if (requirementAction.equals("clearLevel")) {
                        if (!currentLiveEvent.data.isLooping) {
                            val = (levelsPlayedAtStartOfEvent + aIProgress) + "";
                        }
                    }
                }
                text = text.replaceAll("#AIProgress1", val);
            } else if (text.contains("#AIProgress2") && currentLiveEvent.enemyPlayers.size() > 1) {
                int aIProgress = (int) currentLiveEvent.enemyPlayers.get(1).getProgress();
                String val = aIProgress + "";
                if ("PuzzleEvent".equals(currentLiveEvent.data.eventType)) {
                    val = aIProgress + "/" + currentLiveEvent.getRemainingTarget(false);
                } else {

                    if (requirementAction.equals("clearLevel")) {
                        if (!currentLiveEvent.data.isLooping) {
                            val = (levelsPlayedAtStartOfEvent + aIProgress) + "";
                        }
                    }
                }
                text = text.replaceAll("#AIProgress2", val);
            } else if (text.contains("#AIProgress3") && currentLiveEvent.enemyPlayers.size() > 2) {
                int aIProgress = (int) currentLiveEvent.enemyPlayers.get(2).getProgress();
                String val = aIProgress + "";
                if ("PuzzleEvent".equals(currentLiveEvent.data.eventType)) {
                    val = aIProgress + "/" + currentLiveEvent.getRemainingTarget(false);
                } else {

                    if (requirementAction.equals("clearLevel")) {
                        if (!currentLiveEvent.data.isLooping) {
                            val = (levelsPlayedAtStartOfEvent + aIProgress) + "";
                        }
                    }
                }
                text = text.replaceAll("#AIProgress3", val);
            } else if (text.contains("#AIProgress4") && currentLiveEvent.enemyPlayers.size() > 3) {
                int aIProgress = (int) currentLiveEvent.enemyPlayers.get(3).getProgress();
                String val = aIProgress + "";

                if ("PuzzleEvent".equals(currentLiveEvent.data.eventType)) {
                    val = aIProgress + "/" + currentLiveEvent.getRemainingTarget(false);
                } else {

                    if (requirementAction.equals("clearLevel")) {
                        if (!currentLiveEvent.data.isLooping) {
                            val = (levelsPlayedAtStartOfEvent + aIProgress) + "";
                        }
                    }
                }
                text = text.replaceAll("#AIProgress4", val);
            }
        }

        if (text.contains("#playerName")) {

            // quoteReplacement keeps '$' or '\' in the player name literal in the regex
            // replacement.
            text = text.replaceAll("#playerName", Matcher.quoteReplacement(PlayerProfile.getPlayerName()));
        }

        // As with progress, only the first matching AI name index is replaced per call.
        if (text.contains("#AIName") && currentLiveEvent.enemyPlayers != null) {
            if (text.contains("#AIName1") && currentLiveEvent.enemyPlayers.size() > 0) {
                String aIName1 = currentLiveEvent.enemyPlayers.get(0).getUserName();

                text = text.replaceAll("#AIName1", aIName1);
            } else if (text.contains("#AIName2") && currentLiveEvent.enemyPlayers.size() > 1) {
                String aIName2 = currentLiveEvent.enemyPlayers.get(1).getUserName();

                text = text.replaceAll("#AIName2", aIName2);
            } else if (text.contains("#AIName3") && currentLiveEvent.enemyPlayers.size() > 2) {
                String aIName3 = currentLiveEvent.enemyPlayers.get(2).getUserName();

                text = text.replaceAll("#AIName3", aIName3);
            } else if (text.contains("#AIName4") && currentLiveEvent.enemyPlayers.size() > 3) {
                String aIName4 = currentLiveEvent.enemyPlayers.get(3).getUserName();

                text = text.replaceAll("#AIName4", aIName4);
            }
        }

        if (text.contains("#entryFee")) {
            String[] stageRequirement = currentLiveEvent.getStageRequirement();
            // With no stage requirement the whole text becomes empty, discarding the substitutions
            // made above.
            if (stageRequirement == null) {
                return "";
            }
            String entryRequirement = stageRequirement[0];
            // coins gives "~" plus the amount, e.g. "~500"; clearLevel adds the levels played at
            // the event start; unlockLevel gives "Level " plus the number; any other kind leaves
            // the placeholder replaced by nothing.
            int entryFeeAmount = Integer.parseInt(stageRequirement[1]);
            String value = "";
            if (entryRequirement.equals("coins")) {
                value = "~" + entryFeeAmount;
            } else if (entryRequirement.equals("clearLevel")) {
                value = (currentLiveEvent.levelsPlayedAtStartOfEvent + entryFeeAmount) + "";
            } else if (entryRequirement.equals("unlockLevel")) {
                value = "Level " + entryFeeAmount;
            }
            text = text.replaceAll("#entryFee", value);
        }

        return text;
    }

    /**
     * Without a "#timeRemaining" entry the same list is returned. Otherwise a new list shares the
     * untouched entries and holds copies of the templated ones with the time filled in. A negative
     * remaining time makes that copy's text empty.
     */
    public final ArrayList<StringFont> applyTimeRemaining(ArrayList<StringFont> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).text.contains("#timeRemaining")) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            ArrayList<StringFont> finalList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                StringFont stringFont;
                if (list.get(i).text.contains("#timeRemaining")) {
                    String template = list.get(i).text;
                    String val = "";
                    if (liveEvent.getTimeRemaining() >= 0) {
                        val = template.replaceAll("#timeRemaining", Time.formatCompactDuration(liveEvent.getTimeRemaining()));
                    }
                    stringFont = new StringFont(list.get(i));
                    stringFont.setText(val);

                } else {
                    stringFont = list.get(i);
                }
                finalList.add(stringFont);
            }
            return finalList;
        }
        return list;
    }
}
