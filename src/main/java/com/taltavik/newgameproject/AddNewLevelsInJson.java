/*
 * Duplicates existing story levels in a level-info JSON and writes the story back out sorted by
 * level number. addLevelsToFolder reads levelInfo.json from the given folder through
 * MergeJsonFiles and passes it to addLevels. It then converts the result to a libGDX JsonValue and
 * hands it to writeSortedLevelInfo, which writes newLevelInfo.json. Both sorts order level keys
 * shaped like "1-7" by the integer in their second dash-separated part, so a key without such a
 * part makes parsing throw.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.platform.ArrayList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class AddNewLevelsInJson {

    /**
     * Copies levelsToAdd consecutive levels, starting at zero-based position startFromLevel in the
     * number-sorted story, into new keys numbered after the current count. For example, with keys
     * 1-1 to 1-10, startFromLevel 2 and levelsToAdd 3, the check passes (5 is not above 10), and
     * levels 1-3, 1-4 and 1-5 are copied to 1-11, 1-12 and 1-13.
     */
    public static JSONObject addLevels(JSONObject JsonToLoad, final int startFromLevel, final int levelsToAdd) {
		// Builds a new object holding the input's top-level keys; the story object fetched below
		// is then extended in place with the new entries.
		final JSONObject jsonObject = new JSONObject(JsonToLoad,JSONObject.getNames(JsonToLoad));
		JSONObject levelInfo = jsonObject.getJSONObject("levelInfo");
		final JSONObject story = levelInfo.getJSONObject("story");
		com.taltavik.platform.ArrayList<String> levelNames = new com.taltavik.platform.ArrayList<>();
        Iterator<String> iterator = story.keys();
        while (iterator.hasNext()){
        	levelNames.add(iterator.next());
		}
		// Key iteration order of a JSONObject is unspecified, so the names are sorted numerically;
		// a plain string sort would put 1-10 before 1-2.
		levelNames.sort(new Comparator<String>(){
			public int compare(String o1, String o2)
			{
				int number1 = Integer.parseInt(o1.split("-")[1]);
				int number2 = Integer.parseInt(o2.split("-")[1]);
				if(number1 < number2){
					return -1;
				} else if(number1 > number2){
					return 1;
				}
				else return 0;
			}
		});
		int _levelNo = levelNames.size();

		// New numbers continue from count + 1, so with ten existing levels the first copy becomes
		// 1-11.
		int newLevelNo = _levelNo + 1;
		int levelNo = startFromLevel;
		// Rejects ranges that would read past the end of the sorted name list.
		if(startFromLevel + levelsToAdd > _levelNo){
			throw new IllegalArgumentException("Incorrect startFromLevel given, the number of levelsToAdd exceeds the current number of levels");
		}
		for (int i = 0; i < levelsToAdd; i++) {
			String currentLevelName = levelNames.get(levelNo++);
			// Every new key uses the 1- prefix whatever the source key's prefix is.
			String newLevelName = "1" + "-" + newLevelNo;
			JSONObject currentLevelInfo = story.getJSONObject(currentLevelName);
			JSONObject newLevelInfo = new JSONObject(currentLevelInfo,JSONObject.getNames(currentLevelInfo));
			// name, displayName and Mission are rewritten only when the copy already has them,
			// while copiedFromLevel is always added to record the source key.
			if (newLevelInfo.has("name")) {
				newLevelInfo.put("name", "Mission " + newLevelNo);
			}
			if (newLevelInfo.has("displayName")) {
				newLevelInfo.put("displayName", "LEVEL " + newLevelNo);
			}

			if (newLevelInfo.has("Mission")) {
				newLevelInfo.put("Mission", newLevelNo + "");
			}

			newLevelInfo.put("copiedFromLevel", currentLevelName + "");
			story.put(newLevelName, newLevelInfo);
			newLevelNo++;
		}
		return jsonObject;
    }

    /**
     * Errors from reading, converting or writing are printed and not rethrown, so the caller gets
     * no signal of failure; the success message prints only when every step finished.
     */
    public static void addLevelsToFolder(String pathOfAppFolder, int startFromLevel, int levelsToAdd) {
        try {
            String pathToLevelFile1 = pathOfAppFolder + "/" + "levelInfo.json";
            JSONObject json1 = MergeJsonFiles.readJsonFile(pathToLevelFile1);
            JSONObject helpTargetJson = addLevels(json1, startFromLevel, levelsToAdd);
			JsonValue json = MergeJsonFiles.toJsonValue(helpTargetJson);
			writeSortedLevelInfo(pathOfAppFolder, json);
            System.out.println("Adding new Levels completed successfully." );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Writes the story entries, sorted by level number, as the top-level members of
	 * newLevelInfo.json in local storage; the levelInfo and story wrappers are not kept in the
	 * output.
	 */
	public static void writeSortedLevelInfo(String pathOfAppFolder, JsonValue json){
		JsonValue output = new JsonValue(JsonValue.ValueType.object);
		java.util.ArrayList<JsonValue> levelWithoutSortedList = new java.util.ArrayList<JsonValue>();
		JsonValue storyObject = json.get("levelInfo").get("story");
		for (int i = 0; i < storyObject.size; i++) {
			levelWithoutSortedList.add(storyObject.get(i));
		}
		Collections.sort(levelWithoutSortedList, new Comparator<JsonValue>() {
			@Override
			public int compare(JsonValue o1, JsonValue o2) {
				int number1 = Integer.parseInt(o1.name.split("-")[1]);
				int number2 = Integer.parseInt(o2.name.split("-")[1]);
				if (number1 < number2) {
					return -1;
				} else if (number1 > number2) {
					return 1;
				} else
					return 0;
			}
		});
		for (int i = 0; i < levelWithoutSortedList.size(); i++) {
			JsonValue v = levelWithoutSortedList.get(i);
			// Each child still links to its old siblings and parent; clearing the links makes
			// addChild append just this one value instead of pulling in the rest of the old chain.
			v.prev = null;
			v.next = null;
			v.parent = null;
			output.addChild(v);
		}
		// writeString with append false overwrites any existing file, and OutputType.json keeps
		// names quoted so the output is standard JSON.
		Gdx.files.local(pathOfAppFolder + "/" + "newLevelInfo.json").writeString(output.prettyPrint(new JsonValue.PrettyPrintSettings() {{
			outputType = JsonWriter.OutputType.json;
		}}), false);
	}
}
