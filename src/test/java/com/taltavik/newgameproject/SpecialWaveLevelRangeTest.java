package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.cafe.BossBGAnim;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import server.GameServer;

/**
 * The special wave of level 3 on the level-range path, which SpecialWaveBossTest's classic boss
 * level does not reach: the shipped objectives' special-wave entries are switched on by the
 * backend's remote config (they ship off, since the classic path has no wave panel). The wave
 * panel enters; serving the first wave's tables moves it to the mini-boss wave, whose one boss
 * table takes a mini boss; after the mini boss the warning brings the boss, and once the boss is
 * served with the level's coins earned the panel ends the waves, plays its win and the level
 * clears.
 */
class SpecialWaveLevelRangeTest {

    private static CafeCustomer seated(boolean miniBoss, boolean boss) {
        for (int i = 0; i < CafeCustomer.allCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) CafeCustomer.allCustomers.get(i);
            if (customer.isBonusCustomer == miniBoss && customer.isFinalCustomer == boss
                    && customer.table != null && customer.animation != null && !customer.shouldRemove()) return customer;
        }
        return null;
    }

    private static String panelAnim() {
        return PlatformService.getAnimationName(WaveEventPanel.instance.animation.currentAnimation);
    }

    @Test
    void thePanelRunsTheWavesMiniBossAndBossToTheLevelClear() throws Exception {
        GameServer server = new GameServer(0, new File("../../stubs/server/bundles"),
                Files.createTempDirectory("uploads").toFile());
        server.start();
        System.setProperty("server.url", server.url());
        JSONObject objectives = new JSONObject(Files.readString(Path.of("jsonFiles/cafe/levelObjectives.json")))
                .getJSONObject("levelObjectives");
        objectives.getJSONObject("specialWaves").put("enable", true);
        try {
            GameRunner.startLevelRange(new JSONObject().put("levelObjectives", objectives.toString()));
            GameRunner.waitFor("level 1 in ViewGameplay2", 150, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay2 && ViewGameplay2.getInstance().screenStack.size() == 0));

            // Level 3 as the level select opens it.
            GameRunner.onRenderThread(() -> {
                Storage.saveString("numberOfOfflineLevelsInWallet", "3");
                OfflineLevelWallet.loadWalletCount();
                LevelInfo.selectLevel(2);
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("level 3 with its wave panel", 120, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay2 && LevelInfo.getCurrentLevel().getLevelNumber() == 3
                            && ViewGameplay2.getInstance().screenStack.size() == 0 && WaveEventPanel.instance != null));
            assertSame(WaveEventPanel.instance, GameRunner.onRenderThread(() -> ViewGameplay2.getInstance().cafeStoryMap.waveEventPanel));
            assertEquals(3, (int) GameRunner.onRenderThread(() -> WaveEventPanel.instance.waveCount), "normal, mini-boss and boss waves");
            GameRunner.waitFor("the panel's enter played", 20, () -> GameRunner.onRenderThread(() -> panelAnim().equals("stage1_idle")));
            assertEquals(3, (int) GameRunner.onRenderThread(() -> CafeTable.allTables.size()), "the first wave's formation");

            // The first wave's customers are served as they sit, once the spawner has sent the
            // wave's last group (a wave ends when nobody waits or sits unserved, and no player
            // serves a group within the second before the next one comes): the panel moves to the
            // next wave, whose formation is the one boss table of the mini boss.
            long end = System.currentTimeMillis() + 90_000;
            while (GameRunner.onRenderThread(() -> WaveEventPanel.instance.waveIndex) < 1) {
                assertTrue(System.currentTimeMillis() < end, "the first wave did not end");
                GameRunner.onRenderThread(() -> {
                    CustomerSpawner spawner = GamePlayInfo.customerSpawner;
                    CafeCustomer customer = seated(false, false);
                    if (customer != null && spawner.groupIndex >= ((ArrayList) spawner.waves.get(0)).size()) customer.collectAndRemove();
                    return null;
                });
                Thread.sleep(500);
            }
            GameRunner.waitFor("the mini boss's table", 30, () -> GameRunner.onRenderThread(
                    () -> panelAnim().equals("stage1_idle") && CafeTable.allTables.size() == 1));
            assertTrue(GameRunner.onRenderThread(() -> ((CafeTable) CafeTable.allTables.get(0)).isBossTable));
            GameRunner.waitFor("the mini boss at its table", 60, () -> GameRunner.onRenderThread(() -> seated(true, false) != null));
            assertTrue(GameRunner.onRenderThread(() -> seated(true, false).animation.spineSkeleton.skeletonPath.contains("BossCustomer")),
                    "the mini boss has a boss customer's skeleton");

            // The mini boss served ends the customer waves: the warning comes, the panel shows the
            // boss wave and the boss takes the boss table under the lights.
            GameRunner.onRenderThread(() -> {
                seated(true, false).collectAndRemove();
                GamePlayInfo.checkLevelComplete();
                return null;
            });
            GameRunner.waitFor("the warning", 20, () -> GameRunner.onRenderThread(
                    () -> GamePlayInfo.getCurrentScreen() == GamePlayInfo.getScreenWarning()));
            assertEquals(2, (int) GameRunner.onRenderThread(() -> WaveEventPanel.instance.waveIndex));
            GameRunner.waitFor("the boss at its table", 40, () -> GameRunner.onRenderThread(() -> seated(false, true) != null));
            assertNotNull(BossBGAnim.instance, "the boss lights");

            // The boss served with the level's coins earned: the panel ends the waves, plays its
            // win and the level clears.
            GameRunner.onRenderThread(() -> {
                ScoreManager.setBonusScore(ScoreManager.getTargetScore());
                seated(false, true).collectAndRemove();
                GamePlayInfo.checkLevelComplete();
                return null;
            });
            GameRunner.waitFor("the panel's win", 30, () -> GameRunner.onRenderThread(() -> panelAnim().equals("stage1_win_idle")));
            assertTrue(GameRunner.onRenderThread(() -> WaveEventPanel.instance.specialFormationShown), "the reward shows");
            GameRunner.waitFor("the level clear", 30, () -> GameRunner.onRenderThread(
                    () -> GamePlayInfo.getCurrentScreen() == GamePlayInfo.screenLevelClear));
        } finally {
            GameRunner.stop();
            server.stop();
        }
    }
}
