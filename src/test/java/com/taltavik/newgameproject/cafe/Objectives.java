/*
 * Test helper for the cafe tests. startGdx brings up a headless libGDX application with storage
 * and the extension client. load publishes CONFIG under "levelObjectives" in
 * Game.remoteConfigValues, clears the objective choice and reloads. play only sets the current
 * level, so a test calls load first and then play to move to other levels under the same loaded
 * config. All the state it sets is static: LevelInfo.currentLevel, Game.remoteConfigValues and the
 * LevelObjectivesInfo fields.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/** Test support: Gdx without GL, and the objectives config served as the remote-config value. */
final class Objectives {

    /**
     * Levels 1-100 have objectives, 101-200 not. earnCoins applies to levels ending in 5; special
     * waves run from level 23 on levels ending in 5, with a boss set and a mini-boss set in turn.
     */
    static final String CONFIG = """
        {
          "enableObjectives": { "level 1-100": true, "level 101-200": false },
          "specialWaves": {
            "enable": true,
            "levelsEndsWith": { "level 23-max": "5" },
            "customerProperties": {
              "set1": { "waves": ["normal", "boss"], "formations": ["f1", "f2"] },
              "set2": { "waves": ["normal", "miniBoss"], "formations": ["f1", "f2"] }
            },
            "animSequence": ["a1", "a2"],
            "animLoop": ["l1", "l2"],
            "animInAPK": ["a1"],
            "blankAnimsList": ["l2"],
            "levelAttributes": { "coinRewardMultiplier": 1.5, "spawnCustomerDelay": 4 }
          },
          "showMiddleWave": { "level 1-20": true },
          "multipleWaves_normal": {
            "enable": true,
            "set1": { "applyOnLevelEndsWith": "2,7", "waves": ["3", "4"], "levelRange": "10-30" }
          },
          "objectives": {
            "earnCoins": {
              "applyOnLevelsThatEndWith": "5",
              "noOfCustomerWaves": 3,
              "spawnCustomersAfterWaveStartDelayTime": "3|5|8",
              "levelTime": { "level 1-20": "120-90-5", "level 21-40": "60" },
              "maxNoOfFoodsPerCustomerLevelRanges": { "level 1-20": { "singleCustomer": 1, "tripleCustomer": 4 } },
              "LevelClear3StarPercent": { "level 1-20": 90 },
              "LevelClear2StarPercent": { "level 1-20": 50 },
              "LevelClear1StarPercent": { "level 1-20": 20 }
            },
            "serveCustomers": {},
            "serveDishes": {}
          }
        }
        """;

    private Objectives() {
    }

    static void startGdx() {
        // The headless app is created only while Gdx.app is null, so several test classes that
        // call startGdx in one run reuse the first app.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
        // The client interface is assigned before ExtensionGDX.initialize runs.
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();
    }

    /** Makes level (1-based) current and loads CONFIG the way the splash does. */
    static void load(int level) {
        play(level);
        // A fresh dictionary drops values that earlier tests put there, such as the replaced or
        // minimal "levelObjectives" strings in LevelObjectivesInfoTest.
        Game.remoteConfigValues = new DictionaryKeyValue();
        Game.remoteConfigValues.put("levelObjectives", CONFIG);
        // Clearing both choices keeps an earlier test's preferred or last-picked objective from
        // steering this load.
        LevelObjectivesInfo.preferredObjectiveType = null;
        LevelObjectivesInfo.currentObjectiveName = null;
        LevelObjectivesInfo.loadObjectives(false);
    }

    static void play(int level) {
        // Level takes a zero-based index: play(15) makes Level(14) current, which the tests read
        // as level 15.
        LevelInfo.currentLevel = new Level(level - 1);
    }
}
