/*
 * Drives the running program through GameRunner from the splash to the map, into the credits and
 * back, polling the current view after each step. The stored ad values move the splash on, taps go
 * to each button's own position, and the window is closed in finally whatever fails.
 */
package app.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.Test;

/** Credits (502): opened by the map's credits button; its back button returns to the map (505). */
class CreditsViewTest {

    @Test
    void mapsCreditsButtonOpensTheCreditsAndBackReturnsToTheMap() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            // An ad that has not completed within 30 s sends the splash to the map.
            GameRunner.onRenderThread(() -> {
                // The writes run on the render thread between frames, as the game's own do; the
                // Callable returns null only because onRenderThread needs a result.
                Storage.saveString("AdComplete", "false");
                Storage.saveString("AdTime", String.valueOf(PlatformService.currentTimeMillis()));
                return null;
            });
            GameRunner.waitFor("the level-select map", 60, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
            ViewLevelSelectDynamic map = (ViewLevelSelectDynamic) GameManager.currentView;
            // Having the map as the current view is not enough; its buttons are tapped only once
            // active is set.
            GameRunner.waitFor("the map's buttons", 60, () -> map.active);

            // The map's backButton field is the button that opens the credits here; its position
            // is used as window pixels, which match design coordinates at this window size.
            GameRunner.tap((int) map.backButton.getX(), (int) map.backButton.getY());
            GameRunner.waitFor("the credits", 30, () -> GameManager.currentView instanceof CreditsView);
            CreditsView credits = (CreditsView) GameManager.currentView;
            assertEquals(502, credits.viewType);

            Button back = credits.backButton;
            GameRunner.tap((int) back.getX(), (int) back.getY());
            GameRunner.waitFor("the map again", 30, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
        } finally {
            GameRunner.stop();
        }
    }
}
