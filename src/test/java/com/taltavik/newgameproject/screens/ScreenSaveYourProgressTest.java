/*
 * Drives the save-your-progress screen from the level-select map through two failed sign-ins:
 * first with no server on server.url, then with a local HTTP server on the same port. The screen's
 * state field is checked after each tap. Before every tap the test waits until this screen is
 * current and its renderer shows the idle animation for the present state, so each tap lands on a
 * fully shown screen. A close from SignInFail goes back to LogIn, and a close from LogIn empties
 * the map's screen stack.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * Save your progress (530) from the map's button, with no server: the sign-in stand-in fails, so
 * Facebook shows the failure, close returns to the sign-in choice and close again to the map.
 * With the server up, Facebook asks the sign-in stand-in too, and fails the same way.
 */
class ScreenSaveYourProgressTest {

    @Test
    void mapsSaveButtonOpensItFacebookFailsAndCloseReturnsToTheMap() throws Exception {
        int port;
        // The system picks a free port here. It stays unanswered until the server binds it partway
        // through the test.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        HttpServer server = null;
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            // AdComplete false with AdTime set to now marks an ad as started and not finished. The
            // level-select test uses the same pair to send the splash on to the map.
            GameRunner.onRenderThread(() -> {
                Storage.saveString("AdComplete", "false");
                Storage.saveString("AdTime", String.valueOf(PlatformService.currentTimeMillis()));
                return null;
            });
            GameRunner.waitFor("the level-select map", 60, () -> GameManager.currentView instanceof ViewLevelSelectDynamic);
            ViewLevelSelectDynamic map = (ViewLevelSelectDynamic) GameManager.currentView;
            // The save button is tapped only after the map reports itself active.
            GameRunner.waitFor("the map's buttons", 60, () -> map.active);

            GameRunner.tap((int) map.saveProgressButton.getX(), (int) map.saveProgressButton.getY());
            ScreenSaveYourProgress save = map.saveProgressScreen;
            waitForIdle(save, "the save-your-progress screen");
            // The screen opens in the LogIn state before any provider is chosen.
            assertEquals(ScreenSaveYourProgress.ScreenState.LogIn, save.state);

            tapBox(save, "facebook_box");
            GameRunner.waitFor("the sign-in failure", 10, () -> save.state == ScreenSaveYourProgress.ScreenState.SignInFail);
            waitForIdle(save, "the failure shown");
            // A close from SignInFail returns to LogIn rather than leaving the screen.
            tapBox(save, "close_box");
            GameRunner.waitFor("the sign-in choice again", 10, () -> save.state == ScreenSaveYourProgress.ScreenState.LogIn);
            waitForIdle(save, "the sign-in choice shown");

            // This is the same port as server.url, so from here on the network answers.
            // CloudAuth.signInFacebook always completes with success false, so the online attempt
            // still ends in SignInFail.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            tapBox(save, "facebook_box");
            GameRunner.waitFor("the online sign-in failure", 10, () -> save.state == ScreenSaveYourProgress.ScreenState.SignInFail);
            waitForIdle(save, "the online failure shown");
            tapBox(save, "close_box");
            GameRunner.waitFor("the sign-in choice once more", 10, () -> save.state == ScreenSaveYourProgress.ScreenState.LogIn);
            waitForIdle(save, "the sign-in choice shown again");
            // A close from LogIn leaves the screen, so the map's stack becomes empty.
            tapBox(save, "close_box");
            GameRunner.waitFor("the map", 10, () -> GameRunner.onRenderThread(() -> map.screenStack.size() == 0));
        } finally {
            if (server != null) server.stop(0);
            GameRunner.stop();
        }
    }

    private static void waitForIdle(ScreenSaveYourProgress save, String what) {
        // renderer is checked for null before its animation is read. Comparing with currentIdle
        // waits out the transition that follows each state change.
        GameRunner.waitFor(what, 20, () -> GameRunner.onRenderThread(
                () -> save.renderer != null && save.view.getCurrentScreen() == save && save.renderer.currentAnimation == save.currentIdle));
    }

    private static void tapBox(ScreenSaveYourProgress save, String name) {
        // Hit boxes come from save.hitBoxes, and the centre is computed on the render thread.
        int[] p = GameRunner.onRenderThread(() -> GameRunner.boxCentre(save.hitBoxes, name));
        GameRunner.tap(p[0], p[1]);
    }
}
