package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.cafe.BossBGAnim;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/**
 * The boss wave of level 3, as the shipped objectives set it: once the level's objective ends,
 * the warning plays, the tables go, the boss table comes with the boss customer under the boss
 * lights, the boss takes the table and orders, and when the boss is gone the level ends: with
 * nothing earned, as here, on the game-over screen.
 */
class SpecialWaveBossTest {

    static CafeCustomer boss() {
        for (int i = 0; i < CafeCustomer.allCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) CafeCustomer.allCustomers.get(i);
            if (customer.isFinalCustomer) return customer;
        }
        return null;
    }

    @Test
    void theWarningBringsTheBossToItsTableAndTheLevelEndsAfterIt() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitForLevelOne();

            // Level 3 as the level select or the debug key 159 opens it, with offline levels left
            // in the wallet from earlier online play.
            GameRunner.onRenderThread(() -> {
                Storage.saveString("numberOfOfflineLevelsInWallet", "3");
                OfflineLevelWallet.loadWalletCount();
                LevelInfo.selectLevel(2);
                Game.setCurrentLevelId(500);
                return null;
            });
            GameRunner.waitFor("level 3 past its objective panel", 120, () -> GameRunner.onRenderThread(
                    () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.getInstance().screenStack != null
                            && LevelInfo.getCurrentLevel().getLevelNumber() == 3 && ViewGameplay.getInstance().screenStack.size() == 0
                            && GamePlayInfo.objectiveTimer != null));
            assertTrue(GameRunner.onRenderThread(() -> LevelObjectivesInfo.isSpecialWaveLevel(3)), "the boss ending of the shipped objectives");
            assertTrue(GameRunner.onRenderThread(GamePlayInfo::isFormationActive));

            // The objective is met: the level does not end, the warning comes instead.
            GameRunner.onRenderThread(() -> {
                GamePlayInfo.completeObjective();
                GamePlayInfo.checkLevelComplete();
                return null;
            });
            GameRunner.waitFor("the warning", 10, () -> GameRunner.onRenderThread(
                    () -> GamePlayInfo.getCurrentScreen() == GamePlayInfo.getScreenWarning()));
            assertTrue(GameRunner.onRenderThread(() -> !GamePlayInfo.getPlayer().isLevelEnded()));

            // Its end despawns the tables; the last one gone brings the boss table and the boss.
            GameRunner.waitFor("the boss at its table", 30, () -> GameRunner.onRenderThread(() -> {
                CafeCustomer boss = boss();
                return boss != null && boss.table != null && boss.table.isSpecial;
            }));
            assertEquals(1, (int) GameRunner.onRenderThread(() -> CafeTable.allTables.size()), "only the boss table is left");
            assertNotNull(BossBGAnim.instance, "the boss lights");
            assertTrue(GameRunner.onRenderThread(GamePlayInfo::isCustomerWaveActive));
            GameRunner.waitFor("the boss's order", 20, () -> GameRunner.onRenderThread(() -> boss().state == 4));

            // The boss leaves unserved: the wave is over, and with no coins earned the level is
            // lost (level 3 has the game-over screen).
            GameRunner.onRenderThread(() -> {
                boss().collectAndRemove();
                GamePlayInfo.checkLevelComplete();
                return null;
            });
            GameRunner.waitFor("the game-over screen", 20, () -> GameRunner.onRenderThread(
                    () -> GamePlayInfo.getCurrentScreen() == GamePlayInfo.screenGameOver));
        } finally {
            GameRunner.stop();
        }
    }
}
