package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.StaticInitializer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The merge tool as a developer runs it: with StaticInitializer.mergeJsonEnabled the program's start
 * merges jsonMerge/source2.json over source1.json into jsonMerge/output.json, keys sorted, and exits.
 */
class MergeJsonFilesTest {

    @Test
    void theStartMergesTheSourcesIntoSortedOutputAndExits() throws Exception {
        File output = new File("jsonMerge/output.json");
        output.delete();
        StaticInitializer.mergeJsonEnabled = true;
        GameRunner.start();
        try {
            GameRunner.waitFor("output.json written", 60, () -> readable(output));
            JSONObject merged = new JSONObject(Files.readString(output.toPath()));
            JSONObject first = new JSONObject(Files.readString(new File("jsonMerge/source1.json").toPath()));
            JSONObject second = new JSONObject(Files.readString(new File("jsonMerge/source2.json").toPath()));

            // A key in both files takes the second file's object whole; the others are kept.
            assertEquals(3, merged.getJSONObject("levelInfo").length());
            assertEquals(second.getJSONObject("levelInfo").toString(), merged.getJSONObject("levelInfo").toString());
            assertEquals(first.getJSONObject("food").toString(), merged.getJSONObject("food").toString());
            assertEquals(second.getJSONObject("Drinks").toString(), merged.getJSONObject("Drinks").toString());

            List<String> keys = new ArrayList<>();
            for (String line : Files.readAllLines(output.toPath())) {
                if (line.startsWith("\"")) keys.add(line.split("\"")[1]);
            }
            assertEquals(List.of("Drinks", "food", "levelInfo"), keys, "top-level keys in name order");
        } finally {
            GameRunner.stop();
        }
    }

    @Test
    void aKeyInBothFilesTakesTheSecondFilesValueOfAnyType() {
        JSONObject merged = MergeJsonFiles.mergeObjects(
                new JSONObject("{\"version\": 1, \"name\": \"old\", \"levels\": [1, 2]}"),
                new JSONObject("{\"version\": 2, \"name\": \"new\", \"levels\": [3]}"));
        assertEquals(2, merged.getInt("version"));
        assertEquals("new", merged.getString("name"));
        assertEquals("[3]", merged.getJSONArray("levels").toString());
    }

    /** The file is there and holds a whole JSON object (it is written at once, then the program exits). */
    static boolean readable(File file) {
        try {
            new JSONObject(Files.readString(file.toPath()));
            return true;
        } catch (Exception notYet) {
            return false;
        }
    }
}
