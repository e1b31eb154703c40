package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.StaticInitializer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The add-levels tool as a developer runs it: with StaticInitializer.addNewLevelsEnabled the
 * program's start copies the 500 story levels from position 999 of abc/levelInfo.json after its
 * last level, writes the story sorted by number to abc/newLevelInfo.json, and exits.
 */
class AddNewLevelsInJsonTest {

    @Test
    void theStartAppendsCopiedLevelsInNumberOrderAndExits() throws Exception {
        File output = new File("abc/newLevelInfo.json");
        output.delete();
        StaticInitializer.addNewLevelsEnabled = true;
        GameRunner.start();
        try {
            GameRunner.waitFor("newLevelInfo.json written", 60, () -> MergeJsonFilesTest.readable(output));
            JSONObject story = new JSONObject(Files.readString(output.toPath()));
            int before = new JSONObject(Files.readString(new File("abc/levelInfo.json").toPath()))
                    .getJSONObject("levelInfo").getJSONObject("story").length();
            assertEquals(before + 500, story.length());

            // The first copy is the level at position 999 (level 1000), renumbered after the last.
            JSONObject copy = story.getJSONObject("1-" + (before + 1));
            assertEquals("1-1000", copy.getString("copiedFromLevel"));
            assertEquals("Mission " + (before + 1), copy.getString("name"));
            assertEquals("LEVEL " + (before + 1), copy.getString("displayName"));
            assertEquals(String.valueOf(before + 1), copy.getString("Mission"));
            assertEquals("1-1499", story.getJSONObject("1-" + (before + 500)).getString("copiedFromLevel"));

            // Written in level-number order: 1-9 before 1-10.
            String text = Files.readString(output.toPath());
            assertEquals(true, text.indexOf("\"1-9\"") < text.indexOf("\"1-10\""));
            assertEquals(true, text.indexOf("\"1-" + before + "\"") < text.indexOf("\"1-" + (before + 1) + "\""));
        } finally {
            GameRunner.stop();
        }
    }
}
