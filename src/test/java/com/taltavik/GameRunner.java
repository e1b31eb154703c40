package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeDrinkContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import org.json.JSONObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the real program for tests that need its window: started once per JVM the way
 * DesktopLauncher.main starts it, on a thread of its own. The working directory must be
 * android/assets (surefire's is); user.home decides where the preferences go.
 */
public final class GameRunner {

    private static Thread thread;
    private static volatile Throwable failure;
    /** Set by a test that starts the program over what an earlier run saved: the preferences stay. */
    public static boolean keepPreferences;

    private GameRunner() {
    }

    /**
     * Opens the window on the first call, as a fresh install: the preferences earlier test
     * classes left under user.home are removed first. Later calls find it running.
     */
    public static synchronized void start() {
        if (thread != null) return;
        if (!keepPreferences) deleteAll(new java.io.File(System.getProperty("user.home"), ".prefs"));
        thread = new Thread(() -> {
            try {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setTitle("Cafe Story");
                config.setWindowedMode(720, 1280);
                new Lwjgl3Application(new GameGDX(new ExtensionGameClientInterface()), config);
            } catch (Throwable t) {
                failure = t;
            }
        }, "game");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts the program with the backend's remote config holding params and the shipped
     * levelRangeAssets switched on (the level-range path), and applies it as the game fetches it.
     */
    public static void startLevelRange(JSONObject params) throws java.io.IOException {
        params.put("levelRangeAssets", new JSONObject(java.nio.file.Files.readString(java.nio.file.Path.of("remote_config_defaults.json")))
                .getJSONObject("levelRangeAssets").put("enable", true));
        ExtensionManager.backendResponse = new JSONObject().put("remote_config", new JSONObject().put("params", params));
        start();
        waitFor("the window", 60, () -> Gdx.app != null);
        onRenderThread(() -> {
            RemoteConfigManager.loadFromBackend();
            return null;
        });
    }

    /** Polls the condition every 50 ms until it holds, and fails after timeoutSeconds. */
    public static void waitFor(String what, int timeoutSeconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (failure != null) fail("the program stopped while waiting for " + what, failure);
            if (System.currentTimeMillis() > end) fail("timed out after " + timeoutSeconds + " s waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** Waits until level 1 (a fresh start's first level) has loaded, with no screen over it and its customers sent. */
    public static void waitForLevelOne() {
        waitFor("level 1's gameplay", 90, () -> GameManager.currentView instanceof ViewGameplay);
        waitFor("the end of loading", 90, () -> onRenderThread(
                () -> ViewGameplay.getInstance().screenStack.size() == 0 && !GamePlayInfo.customerSpawnTimer.isRunning()));
    }

    /** Runs the task on the render thread between two frames and returns its result. */
    public static <T> T onRenderThread(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("task on the render thread failed", e);
        }
    }

    /**
     * A touch pressed and released at window pixels (y down), on the render thread. The window is
     * opened at the 720x1280 design size, so these are design coordinates.
     */
    public static void tap(int x, int y) {
        onRenderThread(() -> GameGDX.instance.touchDown(x, y, 0, 0));
        onRenderThread(() -> GameGDX.instance.touchUp(x, y, 0, 0));
    }

    /**
     * Closes the window and waits for the program's thread to end. The program's statics stay as
     * they are, so it is not started again in the same JVM.
     */
    public static synchronized void stop() throws InterruptedException {
        if (thread == null) return;
        Gdx.app.postRunnable(() -> Gdx.app.exit());
        thread.join(30000);
        if (thread.isAlive()) fail("the program did not exit");
    }

    /** Removes a file or a folder with all it holds. */
    public static void deleteAll(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) for (java.io.File child : children) deleteAll(child);
        file.delete();
    }

    /**
     * Where a player taps next, in window pixels (the camera shows the 720x1280 map whole): a
     * held food that a taken order wants goes to its table, a table whose customers wave gets its
     * order taken, and else a food that a taken order wants is fetched from its container.
     */
    public static int[] nextTap() {
        Player player = GamePlayInfo.getPlayer();
        if (player.isLevelEnded()) return null;
        // In the first level of a fresh install the tutorial hand points; only its target takes taps.
        TutorialHand hand = TutorialHand.getInstance();
        if (hand != null && hand.hasTarget() && hand.target.collision != null) return centre(hand.target);
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.allTables.get(i);
            for (int c = 0; c < table.customers.size(); c++) {
                CafeCustomer customer = (CafeCustomer) table.customers.get(c);
                for (int o = 0; o < customer.foodOrders.size(); o++) {
                    CafeFoodOrder order = (CafeFoodOrder) customer.foodOrders.get(o);
                    if (order.state == 7 && (player.leftHand.containsDish(order.info.name) || player.rightHand.containsDish(order.info.name))) {
                        return centre(table);
                    }
                }
            }
        }
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.allTables.get(i);
            for (int c = 0; c < table.customers.size(); c++) {
                CafeCustomer customer = (CafeCustomer) table.customers.get(c);
                if (customer.state == 3 && !table.isBusy) return centre(table);
            }
        }
        if (player.leftHand.getOrderCount() + player.rightHand.getOrderCount() > 0) return null;
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.allTables.get(i);
            for (int c = 0; c < table.customers.size(); c++) {
                CafeCustomer customer = (CafeCustomer) table.customers.get(c);
                for (int o = 0; o < customer.foodOrders.size(); o++) {
                    CafeFoodOrder order = (CafeFoodOrder) customer.foodOrders.get(o);
                    if (order.state != 7) continue;
                    GameEntity food = (GameEntity) PolygonMap.entityMap.get("CafeFoodContainer_" + order.info.name);
                    if (food != null) return centre(food);
                    CafeDrinkContainer drink = (CafeDrinkContainer) PolygonMap.entityMap.get("CafeDrinkContainer_" + order.info.name);
                    if (drink != null && drink.getReadySlot() != null) return centre(drink);
                }
            }
        }
        return null;
    }

    /** Taps nextTap's points, each once the player stands still, until done holds (render thread). */
    public static void playByTaps(String what, int timeoutSeconds, Callable<Boolean> done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (!onRenderThread(done)) {
            if (System.currentTimeMillis() > end) fail("timed out after " + timeoutSeconds + " s playing " + what);
            int[] tap = onRenderThread(GameRunner::nextTap);
            if (tap == null) {
                Thread.sleep(300);
                continue;
            }
            tap(tap[0], tap[1]);
            Thread.sleep(400);
            waitFor("the player to arrive", 20, () -> onRenderThread(() -> GamePlayInfo.getPlayer().destinationPoints.size() == 0));
            Thread.sleep(300);
        }
    }

    public static int[] centre(GameEntity entity) {
        return new int[]{(int) ((entity.collision.getMinX() + entity.collision.getMaxX()) / 2),
                (int) ((entity.collision.getMinY() + entity.collision.getMaxY()) / 2)};
    }

    /** The middle of the named box of a screen's skeleton, in window pixels (render thread). */
    public static int[] boxCentre(CollisionSpine collision, String name) {
        for (int i = 0; i < collision.polygons.getBoundingBoxes().size; i++) {
            if (!collision.polygons.getBoundingBoxes().get(i).getName().equals(name)) continue;
            FloatArray v = collision.polygons.getPolygons().get(i);
            float x = 0, y = 0;
            for (int j = 0; j < v.size; j += 2) {
                x += v.get(j);
                y += v.get(j + 1);
            }
            return new int[]{(int) (x / (v.size / 2)), (int) (y / (v.size / 2))};
        }
        throw new AssertionError("no " + name);
    }

    /** Waits for a showing desktop dialog with the title, other than the one given. */
    public static JDialog waitForDialog(String title, JDialog other) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("the dialog " + title, 60, () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window != other && window.isShowing()
                        && title.equals(((JDialog) window).getTitle())) {
                    found.set((JDialog) window);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** What a dialog shows: its message and its buttons' labels. */
    public static Object[] dialogShows(JDialog dialog) throws Exception {
        AtomicReference<Object[]> shown = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            shown.set(new Object[]{pane.getMessage(), pane.getOptions()});
        });
        return shown.get();
    }

    /** Presses the dialog's button with the text, as the player's click does, and waits for the dialog to close. */
    public static void press(JDialog dialog, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(dialog, text).doClick());
        waitFor("the dialog to close", 10, () -> !dialog.isShowing());
    }

    private static JButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && text.equals(((JButton) component).getText())) return (JButton) component;
            if (component instanceof Container) {
                JButton button = button((Container) component, text);
                if (button != null) return button;
            }
        }
        return null;
    }
}
