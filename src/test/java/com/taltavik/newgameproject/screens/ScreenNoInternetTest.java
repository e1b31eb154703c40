/*
 * Runs the whole game against a local port that nobody listens on, so network checks fail. It then
 * drives the offline wallet and the no-internet screen with taps. Remote config and the stored
 * wallet count are set on the render thread, and the test waits for the level restart to spend the
 * last level. Only later does it bind an HTTP server to that same port so that the next try-again
 * succeeds. State is read through GameRunner.onRenderThread so each check sees one frame's values.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * Offline (no server at server.url): a level start spends a level of the offline wallet; with the
 * wallet empty the no-internet screen (423) blocks play; "try again" keeps it while no server
 * answers, "no ads" buys nothing, and once a local server answers "try again" closes it for good:
 * the offline check, every 2 s, does not push it again while the server answers.
 */
class ScreenNoInternetTest {

    @Test
    void anEmptyWalletBlocksPlayOfflineUntilTheServerAnswers() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. Closing the socket at once leaves that port
        // unanswered until the server binds it later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        HttpServer server = null;
        GameRunner.start();
        try {
            waitForLevel();
            assertFalse(PlatformService.isNetworkAvailable(), "no server answers");
            // The remote config shows the wall from the first level on; one level left in the wallet.
            GameRunner.onRenderThread(() -> {
                // The config caps the wallet at 3 offline levels. The stored count is 1, and
                // loadWalletCount rereads it so the in-memory wallet matches before the level
                // changes.
                Game.remoteConfigValues.put(ExtensionConstants.OFFLINE_LEVEL_WALLET_CONFIG,
                        "{\"enabled\":\"true\",\"maxOfflineLevelCount\":\"3\",\"OfflineLevelCountIncrementPerOnlinePlayedLevel\":\"1\",\"show_after_level\":\"0\"}");
                Storage.saveString("numberOfOfflineLevelsInWallet", "1");
                OfflineLevelWallet.loadWalletCount();
                Game.setCurrentLevelId(500);
                return null;
            });
            // Starting level 500 offline spends the one level, so the count falls from 1 to 0. The
            // next line checks the saved copy as well.
            GameRunner.waitFor("the level started again", 60, () -> GameRunner.onRenderThread(() -> OfflineLevelWallet.getWalletCount() == 0));
            assertEquals("0", GameRunner.onRenderThread(() -> Storage.getString("numberOfOfflineLevelsInWallet", "")));

            // The view check runs off the render thread and short-circuits, so the current screen
            // is only queried once gameplay is the current view.
            GameRunner.waitFor("the no-internet screen", 60, () -> GameManager.currentView instanceof ViewGameplay
                    && GameRunner.onRenderThread(() -> ViewGameplay.getInstance().getCurrentScreen() == GamePlayInfo.screenNoInternet));
            // Taps are sent only after the skeleton has reached its idle animation, once the entry
            // animation is done.
            GameRunner.waitFor("its entry", 10, () -> GameRunner.onRenderThread(
                    () -> GamePlayInfo.screenNoInternet.skeleton.currentAnimation == ScreenNoInternet.idleAnimation));

            tapBox("tryAgain_box");
            tapBox("noAd_box");
            // The 1.5 s pause lets both taps be handled. With no server answering, the wall must
            // still be the current screen.
            Thread.sleep(1500);
            GameRunner.onRenderThread(() -> {
                assertEquals(GamePlayInfo.screenNoInternet, ViewGameplay.getInstance().getCurrentScreen(), "still offline");
                assertFalse(Game.isAdsPurchased, "the billing stand-in buys nothing");
                return null;
            });

            // Binding the chosen port makes server.url answer. Every path gets status 200, and -1
            // means an empty body.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            tapBox("tryAgain_box");
            GameRunner.waitFor("the screen closed", 10, () -> GameRunner.onRenderThread(
                    () -> ViewGameplay.getInstance().getCurrentScreen() != GamePlayInfo.screenNoInternet));
            // Five seconds spans at least two of the 2 s offline checks, so a wall pushed again
            // would show up in the screen stack.
            Thread.sleep(5000);
            assertFalse(GameRunner.onRenderThread(() -> ViewGameplay.getInstance().screenStack.contains(GamePlayInfo.screenNoInternet)), "the wall stays closed online");
        } finally {
            // Stopping the server and the game in finally leaves nothing running for later tests,
            // even when an assertion fails.
            if (server != null) server.stop(0);
            GameRunner.stop();
        }
    }

    private static void waitForLevel() {
        // Loading counts as over once no screen is stacked over gameplay and the customer spawn
        // timer has stopped. Each wait allows 90 s for the first start.
        GameRunner.waitFor("gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
        GameRunner.waitFor("the end of loading", 90, () -> GameRunner.onRenderThread(
                () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));
    }

    private static void tapBox(String name) {
        // The box centre is worked out on the render thread from the screen's collision data. The
        // tap at those window coordinates is then sent from the test thread.
        int[] p = GameRunner.onRenderThread(() -> GameRunner.boxCentre(GamePlayInfo.screenNoInternet.collision, name));
        GameRunner.tap(p[0], p[1]);
    }
}
