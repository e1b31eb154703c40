/*
 * Builds one JSON file from two: source1.json and source2.json under a directory are read with
 * org.json and merged key by key, with source2 winning. The merged object is converted to a libGDX
 * JsonValue by re-parsing its text. It is then written with its top-level keys sorted to
 * output.json under the same directory. Input comes from internal files and output goes to local
 * storage, replacing any earlier output. Only the top level is merged; a nested object in source2
 * replaces the matching one from source1 whole.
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

public class MergeJsonFiles {

    public static JsonValue toJsonValue(JSONObject jsonObject)
    {
        Json json = new Json();
        JsonReader jsonReader = new JsonReader();
        // The org.json object is serialized to text and parsed again by the libGDX reader, giving
        // a separate tree of JsonValue nodes.
        return jsonReader.parse(jsonObject.toString());
    }

    public static void mergeSourceFiles(String path) {
        try {
            JSONObject json1 = readJsonFile(path+"/source1.json");
            JSONObject json2 = readJsonFile(path+"/source2.json");

            JSONObject mergedObject = mergeObjects(json1, json2);

            writeSortedJson(path,toJsonValue(mergedObject));

            System.out.println("Merge completed successfully.");
        } catch (IOException e) {
            // Only IOException is caught here; a JSONException from parsing propagates to the
            // caller.
            e.printStackTrace();
        }
    }

    public static JSONObject mergeObjects(JSONObject target, JSONObject source) {
        // getNames returns null for an object with no keys, so an empty names array is passed
        // instead; the result is a new object holding the target's top-level entries, so adding
        // source keys leaves the target's own key set unchanged.
        JSONObject mergedObject = new JSONObject(target,
                JSONObject.getNames(target) == null ? new String[0] : JSONObject.getNames(target));

        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();

            if (mergedObject.has(key)) {
                // On a key in both files, source wins, whatever value type it holds.
                mergedObject.put(key, source.get(key));
            } else {
                mergedObject.put(key, source.get(key));
            }
        }

        return mergedObject;
    }

    public static JSONObject readJsonFile(String filePath) throws IOException {
        // Try-with-resources closes the reader whether parsing succeeds or throws.
        try (Reader reader = Gdx.files.internal(filePath).reader()) {
            JSONTokener jsonTokener = new JSONTokener(reader);
            return new JSONObject(jsonTokener);
        }
    }

    public static void writeSortedJson(String path,JsonValue mergedObject) {

        JsonValue sortedMergedObject = new JsonValue(JsonValue.ValueType.object);

        ArrayList<JsonValue> sortedList = new ArrayList<>();
        // Children are gathered into a list so Collections.sort can order them by name before the
        // new object is built.
        for (int i = 0; i < mergedObject.size; i++) {
            sortedList.add(mergedObject.get(i));
        }


        Collections.sort(sortedList, new Comparator<JsonValue>() {
            @Override
            public int compare(JsonValue o1, JsonValue o2) {
                // String.compareTo orders by UTF-16 code unit, so uppercase names sort before
                // lowercase ones, for example "Zeta" before "alpha".
                return o1.name.compareTo(o2.name);
            }
        });

        for (int i = 0; i < sortedList.size(); i++) {
            JsonValue jsonValueChild = sortedList.get(i);
            // clear the links into the old tree before re-adding the child
            jsonValueChild.prev = null;
            jsonValueChild.next = null;
            jsonValueChild.parent= null;
            sortedMergedObject.addChild(jsonValueChild);
        }

        String outputPath = path+"/output.json";
        FileHandle fileHandle = Gdx.files.local(outputPath);
        JsonValue.PrettyPrintSettings settings = new JsonValue.PrettyPrintSettings();
        // OutputType.json writes standard quoted JSON, and the false argument to writeString
        // overwrites the file instead of appending.
        settings.outputType = JsonWriter.OutputType.json;
        fileHandle.writeString(sortedMergedObject.prettyPrint(settings), false);
    }
}
