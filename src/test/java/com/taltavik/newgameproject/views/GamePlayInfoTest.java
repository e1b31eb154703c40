/*
 * Sets static level, objective and score state by hand under a headless backend, then calls
 * GamePlayInfo.handleLevelClear. It checks that a level with an objective which earns no star
 * starts the game-over timer instead of clearing.
 */
package com.taltavik.newgameproject.views;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.LevelObjective;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What ends a level: level clear by its stars, or the time-out that leads to game over. */
class GamePlayInfoTest {

    @BeforeAll
    static void startGdx() {
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @Test
    void aLevelEndingWithoutAStarWaitsForTheGameOverTimerWhenItHasObjectives() {
        // Level(4) falls inside the range 1 to 10 set next, so this level has an objective.
        LevelInfo.currentLevel = new Level(4);
        LevelObjectivesInfo.enableByLevel = new DictionaryKeyValue<>();
        LevelObjectivesInfo.enableByLevel.put(new int[]{1, 10}, true);
        LevelObjectivesInfo.onlyEnableForNewUsers = false;
        LevelObjectivesInfo.specialWavesEnabled = false;
        // The serveCustomers objective carries no earnCoins percent, so the star threshold is not
        // lowered the way the 20 percent setting lowers it.
        LevelObjectivesInfo.currentObjective = new LevelObjective(new JsonReader().parse("{\"serveCustomers\": {}}").child);
        ScoreManager.targetScore = 200;
        ScoreManager.totalCoins = 200;
        // 60 of a 200 target is 30 percent, below the share that earns a star.
        ScoreManager.bonusScore = 60;
        // GamePlayInfo is constructed before its static customerWaves and gameOverTimer are used
        // below.
        new GamePlayInfo();
        GamePlayInfo.customerWaves.reset();

        GamePlayInfo.handleLevelClear();
        assertTrue(GamePlayInfo.gameOverTimer.isRunning(), "30% of the goal: no star");
    }
}
