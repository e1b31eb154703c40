package com.taltavik.newgameproject.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/** The level-select map (505): a button per level; a drag or a locked level opens nothing, level 1 opens. */
class LevelSelectViewTest {

    @Test
    void splashAfterAnUnfinishedAdOpensTheMapWhereOnlyLevelOneOpens() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            // An ad that has not completed within 30 s sends the splash to the map, not to level 1.
            GameRunner.onRenderThread(() -> {
                Storage.saveString("AdComplete", "false");
                Storage.saveString("AdTime", String.valueOf(PlatformService.currentTimeMillis()));
                return null;
            });
            GameRunner.waitFor("the level-select map", 60, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
            ViewLevelSelectDynamic map = (ViewLevelSelectDynamic) GameManager.currentView;
            GameRunner.waitFor("the map's buttons", 60, () -> map.active);

            int levels = GameRunner.onRenderThread(() -> LevelInfo.levels.size());
            assertEquals(levels, map.levelButtons.length);
            for (int i = 0; i < levels; i++) assertEquals(i + 1, map.levelButtons[i].levelNumber);
            LevelSelectButton first = map.levelButtons[0];
            LevelSelectButton second = map.levelButtons[1];
            GameRunner.waitFor("levels 1 and 2 on screen", 10, () -> first.onScreen && second.onScreen);

            // A drag that ends on level 1's button is no tap; on a fresh install level 2 is locked,
            // so its tap plays the press and stays on the map.
            int x = (int) first.position.x;
            int y = (int) first.position.y;
            GameRunner.onRenderThread(() -> GameGDX.instance.touchDown(x, y - 30, 0, 0));
            for (int step = 1; step <= 4; step++) {
                int dragY = y - 30 + step * 15;
                GameRunner.onRenderThread(() -> GameGDX.instance.touchDragged(x, dragY, 0));
            }
            GameRunner.onRenderThread(() -> GameGDX.instance.touchUp(x, y + 30, 0, 0));
            GameRunner.tap((int) second.position.x, (int) second.position.y);
            GameRunner.waitFor("level 2's press played", 10,
                    () -> GameManager.sessionCounter == 500 || second.animation.animationState == 1);
            assertNotEquals(500, GameManager.sessionCounter, "gameplay requested");
            assertSame(map, GameManager.currentView);

            GameRunner.tap((int) first.position.x, (int) first.position.y);
            GameRunner.waitFor("level 1", 30, () -> GameManager.currentView instanceof ViewGameplay);
            assertEquals(1, (int) GameRunner.onRenderThread(() -> LevelInfo.getCurrentLevel().getLevelNumber()));
        } finally {
            GameRunner.stop();
        }
    }
}
