package com.taltavik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The start of a player at the last level with random levels on: the splash opens a bonus level. */
class StartBonusLevelTest {

    @Test
    void lastLevelWithRandomLevelsGoesFromTheSplashIntoABonusLevel() throws Exception {
        // What earlier runs saved: 14 of the 15 shipped levels unlocked, random levels switched on
        // by a level clear.
        GameRunner.deleteAll(new File(System.getProperty("user.home"), ".prefs"));
        new Lwjgl3Preferences("com.taltavik.CafeStory", ".prefs/").putString("lastLevelUnlocked_NEW", "14")
                .putString("latestLevelClearedStorage", "13").putString("enableRandomLevels", "true").flush();
        GameRunner.keepPreferences = true;
        GameRunner.start();
        try {
            GameRunner.waitFor("the level after the splash", 90, () -> GameManager.currentView instanceof ViewGameplay);
            String name = GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelName());
            assertTrue(name.startsWith("Bonus Mission"), "level: " + name);
        } finally {
            GameRunner.stop();
        }
    }
}
