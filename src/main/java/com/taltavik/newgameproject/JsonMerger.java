/*
 * Merges two JSON files from one directory and writes the result sorted by key. mergeSourceFiles
 * reads source1.json and source2.json with readJsonFile, combines them with mergeJson so that
 * source2 wins on shared keys, converts the org.json object into a libGDX JsonValue by re-parsing
 * its text, then hands it to sortAndWriteOutput. That method rebuilds the root with its children
 * in key order and writes output.json. Inputs are read as internal files, while the output is
 * written as a local file.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonMerger {

    public static JsonValue toJsonValue(JSONObject object) {
        new Json();
        // The conversion goes through the serialized text, so the returned tree is a new parse and
        // shares no nodes with the org.json object.
        return new JsonReader().parse(object.toString());
    }

    public static void mergeSourceFiles(String sourceDirectory) {

        try {
            String source1FilePath = sourceDirectory + "/source1.json";
            String source2FilePath = sourceDirectory + "/source2.json";

            JSONObject source1 = readJsonFile(source1FilePath);
            JSONObject source2 = readJsonFile(source2FilePath);

            JSONObject result = mergeJson(source1, source2);

            JsonValue json = toJsonValue(result);
            sortAndWriteOutput(sourceDirectory, json);

            System.out.println("Merge completed successfully.");

        } catch (IOException e) {
            // Only I/O failures are caught here; a malformed file makes the JSONObject constructor
            // throw an unchecked JSONException that escapes to the caller.
            e.printStackTrace();
        }
    }

    public static JSONObject mergeJson(JSONObject source1, JSONObject source2) {

        // Keys from source2 replace source1's whole value, of any type, with no deep merge.
        JSONObject merged = new JSONObject(source1,
                JSONObject.getNames(source1) == null ? new String[0] : JSONObject.getNames(source1));
        // source1's keys are copied first, so a key found only in source1 keeps its value and the
        // result holds the union of both key sets.
        for (Iterator<String> it = source2.keys(); it.hasNext(); ) {
            String key = it.next();

            if (merged.has(key)) {
                merged.put(key, source2.get(key));
            } else {
                merged.put(key, source2.get(key));
            }
        }
        return merged;
    }

    public static JSONObject readJsonFile(String filePath) throws IOException {

        // The path is resolved as an internal file, and the reader is closed in finally even when
        // parsing throws.
        FileHandle fileHandle = Gdx.files.internal(filePath);
        Reader reader = fileHandle.reader();
        try {
            JSONTokener parse = new JSONTokener(reader);
            JSONObject object = new JSONObject(parse);
            return object;
        } finally {
            reader.close();
        }
    }

    public static void sortAndWriteOutput(String sourceDirectory, JsonValue json) {

        // A fresh object root is needed because addChild builds a new sibling chain. Example:
        // children "b", "a", "c" are written as a, b, c.
        JsonValue outputData = new JsonValue(JsonValue.ValueType.object);
        ArrayList<JsonValue> list = new ArrayList<>();

        // Add all children to the list
        for (int i = 0; i < json.size; i++) {
            list.add(json.get(i));
        }

        // Sort the list by name in lexicographical order
        Collections.sort(list, new Comparator<JsonValue>() {
            @Override
            public int compare(JsonValue o1, JsonValue o2) {
                // Children of a parsed JSON object carry their key as name, so name is set for
                // every entry here.
                return o1.name.compareTo(o2.name);
            }
        });

        // Detach each child from its old links and add it to the output
        for (int i = 0; i < list.size(); i++) {
            JsonValue val = list.get(i);
            val.prev = null;
            val.next = null;
            val.parent = null;
            outputData.addChild(val);
        }
        FileHandle fileHandle = Gdx.files.local(sourceDirectory + "/output.json");

        JsonValue.PrettyPrintSettings settings = new JsonValue.PrettyPrintSettings();
        settings.outputType = JsonWriter.OutputType.json;

        String outputOfProfile = outputData.prettyPrint(settings);
        // The false flag overwrites any earlier output.json instead of appending.
        fileHandle.writeString(outputOfProfile, false);
    }

}
