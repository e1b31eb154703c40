package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.platform.GameGDX;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the real program for tests that need its window: started once per JVM the way
 * DesktopLauncher.main starts it, on a thread of its own. The working directory must be
 * android/assets (surefire's is); user.home decides where the preferences go.
 */
public final class GameRunner {

    private static Thread thread;
    private static volatile Throwable failure;

    private GameRunner() {
    }

    /**
     * Opens the window on the first call, as a fresh install: the preferences earlier test
     * classes left under user.home are removed first. Later calls find it running.
     */
    public static synchronized void start() {
        if (thread != null) return;
        deleteAll(new java.io.File(System.getProperty("user.home"), ".prefs"));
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

    private static void deleteAll(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) for (java.io.File child : children) deleteAll(child);
        file.delete();
    }
}
