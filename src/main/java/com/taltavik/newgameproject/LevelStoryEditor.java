/*
 * Duplicates existing levels of a level-info JSON story under new numbered names and writes the
 * result sorted by level number. addLevelsToFolder reads levelInfo.json from a folder and
 * addLevelsToStory appends the copies. sortAndSaveLevelInfo then orders the story entries
 * numerically and writes them to newLevelInfo.json in the same folder. Level names must have the
 * form prefix-number, since both sorters parse the part after the first dash as an integer.
 * Checked exceptions are rethrown unchecked through sneakyThrow.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

import utils.ObjectList;

public abstract class LevelStoryEditor {
    /**
     * startFromLevel is a zero-based index into the sorted names. Example: with ten levels, start
     * 2 and add 3, the third to fifth levels are copied to 1-11, 1-12 and 1-13.
     */
    public static JSONObject addLevelsToStory(JSONObject mainObject, int startFromLevel, int levelsToAdd) {
        try {
            JSONObject copy = new JSONObject(mainObject, JSONObject.getNames(mainObject));

            JSONObject levelInfo = copy.getJSONObject("levelInfo");
            JSONObject story = levelInfo.getJSONObject("story");

            ObjectList allLevelNames = new ObjectList();
            Iterator<String> keys = story.keys();
            while (keys.hasNext()) {
                allLevelNames.add(keys.next());
            }
            allLevelNames.sort(new Comparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    return compareNames(name1, name2);
                }

                // Compares the number after the first dash, so "1-9" sorts before "1-10". A name
                // without a dash, or with a non-numeric part, throws.
                private int compareNames(String l1, String l2) {
                    int levelNumber1 = Integer.parseInt(l1.split("-")[1]);
                    int levelNumber2 = Integer.parseInt(l2.split("-")[1]);
                    if (levelNumber1 < levelNumber2) return -1;
                    if (levelNumber1 > levelNumber2) return 1;
                    return 0;
                }

            });

            int levelsCount = allLevelNames.size();
            // New levels are numbered after the current count, always with the prefix "1-".
            int copyingToLevel = levelsCount + 1;
            // The exception is caught at once, printed and rethrown, so the loop does not run.
            if (startFromLevel + levelsToAdd > levelsCount) {
                try {
                    throw new Exception("Incorrect startFromLevel given, the number of levelsToAdd exceeds the current number of levels");
                } catch (Exception e) {
                    e.printStackTrace();
                    throw sneakyThrow(e);
                }
            }
            for (int i = 0; i < levelsToAdd; i++) {
                // The guard above keeps i + startFromLevel below levelsCount.
                String level = (String) allLevelNames.get(i + startFromLevel);
                String newLevel = "1-" + copyingToLevel;
                JSONObject newLevelObject = story.getJSONObject(level);
                JSONObject newLevelObjectCopy = new JSONObject(newLevelObject, JSONObject.getNames(newLevelObject));

                // Only fields already present are renumbered; copiedFromLevel records the source
                // name.
                if (newLevelObjectCopy.has("name")) {
                    newLevelObjectCopy.put("name", "Mission " + copyingToLevel);
                }
                if (newLevelObjectCopy.has("displayName")) {
                    newLevelObjectCopy.put("displayName", "LEVEL " + copyingToLevel);
                }
                if (newLevelObjectCopy.has("Mission")) {
                    newLevelObjectCopy.put("Mission", "" + copyingToLevel);
                }
                newLevelObjectCopy.put("copiedFromLevel", "" + level);


                // Adding to the story inside the loop does not affect the iteration, because the
                // names were collected beforehand.
                story.put(newLevel, newLevelObjectCopy);
                copyingToLevel++;
            }
            return copy;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void addLevelsToFolder(String pathToLevelInfo, int start, int count) {
        try {
            // Any failure in reading, copying or saving is printed and swallowed, so callers get
            // no error.
            JSONObject levelInfoObj = JsonMerger.readJsonFile(pathToLevelInfo + "/" + "levelInfo.json");
            JSONObject newObj = addLevelsToStory(levelInfoObj, start, count);
            JsonValue jsonValue = JsonMerger.toJsonValue(newObj);
            sortAndSaveLevelInfo(pathToLevelInfo, jsonValue);
            System.out.println("Adding new Levels completed successfully.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sortAndSaveLevelInfo(String pathToLevelInfo, JsonValue jsonValue) {
        // The written object holds the story entries directly, without the levelInfo and story
        // wrappers.
        JsonValue sortedJsonValue = new JsonValue(JsonValue.ValueType.object);
        ArrayList<JsonValue> levelsList = new ArrayList<>();
        JsonValue levelInfo = jsonValue.get("levelInfo");
        JsonValue story = levelInfo.get("story");
        for (int i = 0; i < story.size; i++) {
            levelsList.add(story.get(i));
        }

        Collections.sort(levelsList, new Comparator<JsonValue>() {
            @Override
            public int compare(JsonValue o1, JsonValue o2) {
                return compareNames(o1, o2);
            }

            private int compareNames(JsonValue o1, JsonValue o2) {
                String l1 = o1.name;
                String l2 = o2.name;
                // Uses the same numeric ordering as addLevelsToStory, applied to each value's name
                // string.
                int levelNumber1 = Integer.parseInt(l1.split("-")[1]);
                int levelNumber2 = Integer.parseInt(l2.split("-")[1]);
                if (levelNumber1 < levelNumber2) return -1;
                if (levelNumber1 > levelNumber2) return 1;
                return 0;
            }

        });
        for (int i = 0; i < levelsList.size(); i++) {
            JsonValue story1 = levelsList.get(i);
            // Old sibling and parent links are cleared before relinking, so each entry joins the
            // sorted chain on its own.
            story1.prev = null;
            story1.next = null;
            story1.parent = null;
            sortedJsonValue.addChild(story1);
        }
        // Writes newLevelInfo.json next to the source, overwriting any earlier file and leaving
        // levelInfo.json unchanged.
        FileHandle fileHandle = Gdx.files.local(pathToLevelInfo + "/" + "newLevelInfo.json");
        JsonValue.PrettyPrintSettings settings = new JsonValue.PrettyPrintSettings();
        settings.outputType = JsonWriter.OutputType.json;
        fileHandle.writeString(sortedJsonValue.prettyPrint(settings), false);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged.
        // Callers write "throw sneakyThrow(...)" only to satisfy the compiler.
        throw (T) throwable;
    }
}
